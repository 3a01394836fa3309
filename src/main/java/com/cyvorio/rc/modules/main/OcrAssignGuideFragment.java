/*
 * Shows a guide page inside the sliding fragment stack; tapping its close view opens the
 * undone-homework detail page with a copy of this page's arguments, finishes the guide, records
 * per user that the guide was closed and sends a stats event.
 */
package com.cyvorio.rc.modules.main;

import android.os.Bundle;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.homework.HomeworkDetailUndoneFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

public class OcrAssignGuideFragment extends BaseFragment<MainNavigationFragment>  {

    @Override
    public void onCreateImpl(Bundle bundle) {
        super.onCreateImpl(bundle);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle bundle) {
        return View.inflate(getActivity(), R.layout.fragment_ocr_assign_guide,null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle bundle) {
        super.onViewCreatedImpl(view, bundle);
        getUIFragmentHelper().getTitleBarWidget().setTitle("作业本");
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail page gets its own copy of the arguments the guide was opened with, so
                // that page receives the same homework data the guide got.
                Bundle bundle = new Bundle(getArguments());
                HomeworkDetailUndoneFragment mFragment = BaseFragment.newFragment(getActivity(),
                        HomeworkDetailUndoneFragment.class);
                mFragment.setArguments(bundle);
                // The detail page is shown before the guide finishes, so the detail page replaces
                // the guide on the stack.
                showFragment(mFragment);
                finish();
                // The flag key is per user id, as the homework list reads it, so each account sees
                // the guide once; set only on close, so leaving another way shows it again.
                PrefsUtils.putBoolean("ocr_guide_show" + AppUtils.getUserId(), true);
                // Reports the close under a fixed stats code; the other two arguments are passed
                // through as they are.
                StatsReporter.sendStats("600001",null,false);

            }
        });
    }
}
