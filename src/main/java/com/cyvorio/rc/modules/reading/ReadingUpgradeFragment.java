/*
 * Shows a list of upgrade introductions for one role. The caller sets the public roleId and
 * itemType fields and passes a "roleName" argument. On view creation these go to the title and a
 * new UpgradeAdapter, and loadData(1, 2) starts the request. onProcess fetches a ReadingItemList
 * for roleId when what is 1; onGet puts its readingItems into the adapter and, half a second
 * later, resets the list layout's margins. The fragment slides in from above.
 */
package com.cyvorio.rc.modules.reading;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseUIFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.ReadingItemList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.adapter.UpgradeAdapter;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;

public class ReadingUpgradeFragment extends BaseUIFragment<MainNavigationFragment> {

    @AttachViewId(R.id.lv_item)
    private ListView listView;
    @AttachViewId(R.id.iv_back)
    private ImageView backButton;
    @AttachViewId(R.id.tv_title)
    private TextView titleView;
    @AttachViewId(R.id.list_layout)
    private LinearLayout listLayout;

    private UpgradeAdapter adapter;
    private ReadingItemList pageData;
    public String roleName;
    /**
     * Copied into the adapter's userLevel once, in onViewCreatedImpl, so setting it later does not
     * reach the adapter.
     */
    public int itemType;
    /**
     * Read when the view is created, as the adapter subtitle, and again when the request URL is
     * built.
     */
    public String roleId;

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_reading_upgrade2, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // getArguments() must be non-null here, since no check is made.
        roleName = getArguments().getString("roleName");
        titleView.setText(roleName);
        adapter = new UpgradeAdapter(getActivity());
        adapter.userLevel = itemType;
        adapter.subtitle = roleId;
        listView.setAdapter(adapter);
        backButton.setOnClickListener(new DebouncedClickListener(2) {
            @Override
            public void onDebouncedClick(View v) {
                super.onDebouncedClick(v);
                finish();
            }
        });
        // The request for what 1 is built in onProcess and its result handled in onGet.
        loadData(1, 2);
    }

    @Override
    public DataResponse onProcess(int what, int pageNo, Object... objects) {
        if (what == 1) {
            DataResponse result;
            String url;
            url = ApiUrls.getUpgradeIntroduceUrl(roleId);
            RequestBuilder<ReadingItemList> requestBuilder = new RequestBuilder<>();
            ReadingItemList item = new ReadingItemList();
            result = requestBuilder.get(url, item, -1L);
            return result;
        } else {
            return super.onProcess(what, pageNo, objects);
        }
    }

    @Override
    public void onGet(int what, int pageNo, DataResponse dataResponse, Object... objects) {
        super.onGet(what, pageNo, dataResponse, objects);
        if(what == 1){
            // Relies on the response for what 1 being the ReadingItemList built in onProcess.
            pageData = (ReadingItemList) dataResponse;
            updateAdapter();
            listLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // 15dp margins on both sides and a negative 30dp bottom margin, so the list
                    // extends 30dp past its parent's bottom edge.
                    lp.setMargins(DensityUtils.dip2px(15), 0, DensityUtils.dip2px(15), -DensityUtils.dip2px(30));
                    listLayout.setLayoutParams(lp);
                    listLayout.requestLayout();
                }
            }, 500l);
        }
    }

    public void updateAdapter(){
        adapter.setItems(pageData.readingItems);
    }

    @Override
    protected Animation getAnimationIn() {
        // Starts one own height above its final place (Y from -1 to 0 relative to itself) and
        // slides down, speeding up over 1000ms.
        TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0f, Animation.RELATIVE_TO_SELF,
                0f,Animation.RELATIVE_TO_SELF, -1f,Animation.RELATIVE_TO_SELF, 0f);
        translate.setDuration(1000);
        translate.setInterpolator(new AccelerateInterpolator());
        return translate;
    }
}
