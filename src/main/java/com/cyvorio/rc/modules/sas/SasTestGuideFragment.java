/*
 * Shows the intro screen before the test and starts it. When the view is created, the dialog text
 * is partly recoloured. The go button checks login first: a logged-out user is sent to login,
 * otherwise PlaySceneFragment opens with this screen's arguments plus scene 7 and a
 * "params_from_sas_test" source tag. Either way the guide closes itself afterward. The screen also
 * reports every key event as handled and closes on any friends-data broadcast.
 */
package com.cyvorio.rc.modules.sas;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.session.SessionManager;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlaySceneFragment;
import com.cyvorio.rc.student.pk.R;

public class SasTestGuideFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener{

    @AttachViewId(R.id.sas_go_test)
    View goTestButton;

    @AttachViewId(R.id.sas_test_back)
    View backButton;

    @AttachViewId(R.id.sas_test_guid_desc_line_2)
    TextView guidDescView;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getTitleBar().setVisibility(View.GONE);
        return View.inflate(getActivity(), R.layout.layout_sas_test_guid, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        SpannableString sp = new SpannableString(guidDescView.getText());
        // Colours characters 7 to 9, since the end index 10 is exclusive. The text must be at
        // least 10 characters long, or setSpan throws.
        sp.setSpan(new ForegroundColorSpan(getResources().getColor(com.cyvorio.dotread.R.color.color_ff6666)),7,10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        guidDescView.setText(sp);

        goTestButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sas_test_back:
                finish();
                break;
            case R.id.sas_go_test:
                startTest();
                // Runs even when startTest only opened login, so the guide closes in both cases.
                finish();
                break;
        }
    }

    private void startTest(){
        if(!SessionManager.getInstance().getLoginService().isLogin()){
            getUIFragmentHelper().openLogin();
            return;
        }
        // The copy keeps the added scene and source keys out of this fragment's own argument
        // bundle.
        Bundle args = new Bundle(getArguments());
        args.putInt("bundle_args_scene", 7);
        args.putString("bundle_args_from" ,"params_from_sas_test");

        PlaySceneFragment fragment = newFragment(getActivity(),PlaySceneFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Every key event is reported as handled, so keys reaching this method do nothing here;
        // the on-screen back button is the way out.
        return true;
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        finish();
    }
}
