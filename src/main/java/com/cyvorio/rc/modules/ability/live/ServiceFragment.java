/*
 * Lists course service items in a vertical RecyclerView below a back button and a title. Callers
 * fill the public dataList and serviceTitle before the view is created. onViewCreatedImpl reads
 * both once, builds a ServiceDetailAdapter and hands it the list. The back button closes the
 * fragment.
 */
package com.cyvorio.rc.modules.ability.live;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.cyvorio.rc.base.bean.CourseDetail;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class ServiceFragment extends BaseFragment<FragmentHost> implements View.OnClickListener{

    @AttachViewId(R.id.iv_live_back_btn)
    private View backButton;

    @AttachViewId(R.id.tv_live_title)
    private TextView titleView;

    @AttachViewId(R.id.lv_live_service)
    private RecyclerView recyclerView;

    /**
     * Set from outside before the view is created; later changes to the field are not passed to
     * the adapter.
     */
    public List<CourseDetail.CourseServiceItem> dataList;
    /**
     * An empty default, so the title falls back to the built-in text unless a caller sets it.
     */
    public String serviceTitle = "";
    private ServiceDetailAdapter adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_zlivedetail_service, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        backButton.setOnClickListener(this);
        // A null or empty serviceTitle falls back to the fixed default title.
        titleView.setText(TextUtils.isEmpty(serviceTitle) ? "服务说明" : serviceTitle);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new ServiceDetailAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setServices(dataList);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so the single case is the only
        // path that closes the fragment.
        switch (v.getId()) {
            case R.id.iv_live_back_btn:
                finish();
        }
    }

}
