/*
 * Shows a pull-to-refresh list of arena levels for one grade and marks the player's current level.
 * onViewCreatedImpl reads the level name and grade number from the arguments before the first load
 * starts. onProcess then builds the request URL from that grade and fetches a RankList. onGet
 * fills the adapter and scrolls to the row whose levelName matches, while onFail only stops the
 * refresh spinner. The adapter compares each row with the same levelName field to highlight it,
 * and tapping any row closes the fragment.
 */
package com.cyvorio.rc.modules.arena;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.RankList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

public class ArenaIntroFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.arena_intro_lv)
    private ListView listView;

    @AttachViewId(R.id.arena_intro_sp)
    private SwipeRefreshLayout refreshLayout;

    private IntroAdapter adapter;

    /**
     * Read from the "key_grade_num" argument; onProcess uses it to choose which level list to
     * request.
     */
    private int gradeNum;

    /**
     * Read from the "key_level_name" argument; onGet and getView compare each item's levelName
     * with it to find the current level.
     */
    private String levelName;

    @Override
    protected Animation getAnimationIn() {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    @Override
    protected Animation getAnimationOut() {
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_arena_intro, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // The arguments must be set before the view is created, or getArguments() returns null
        // here. A missing name gives null, and TextUtils.equals then matches only items whose
        // levelName is also null. A missing grade key reads as 0.
        levelName = getArguments().getString("key_level_name");
        gradeNum = getArguments().getInt("key_grade_num");
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads with load mode 2 instead of UPDATE_TYPE_DEFAULT. Both
                // onGet and onFail clear the spinner afterwards.
                loadDefaultData(2);
            }
        });
        refreshLayout.setColorSchemeResources(R.color.color_main);
        adapter = new IntroAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping any row closes the fragment, whichever position was tapped.
                finish();
            }
        });
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onPreAction(int actionType, int loadMode) {
        super.onPreAction(actionType, loadMode);
        // Colour 0 is fully transparent ARGB, so the framework's loading view does not hide the
        // list behind it.
        getLoadingView().setBackgroundColor(0);
    }

    @Override
    public DataResponse onProcess(int actionType, int loadMode, Object... objects) {
        // The grade number is the only input to the request; actionType, loadMode and objects are
        // ignored.
        String url = ApiUrls.getArenaLevelListUrl(gradeNum);
        return new RequestBuilder<RankList>().get(url, new RankList(), -1);
    }

    @Override
    public void onGet(int actionType, int loadMode, DataResponse response, Object... objects) {
        super.onGet(actionType, loadMode, response, objects);
        // The spinner is cleared before the empty check, so an empty or null response still ends
        // the refresh gesture.
        refreshLayout.setRefreshing(false);
        RankList data = (RankList) response;

        // On an empty or null result the method returns before setItems, so any rows already in
        // the adapter stay on screen.
        if(data == null || data.items == null || data.items.isEmpty()){
            return;
        }

        adapter.setItems(data.items);

        // The first match wins. For example, with items A, B and C and levelName "B", the loop
        // calls setSelection(1) and stops.
        for (int i = 0 ; i < data.items.size(); i++) {
            RankList.RankItem item = data.items.get(i);
            if (TextUtils.equals(levelName, item.levelName)) {
                listView.setSelection(i);
                break;
            }
        }
    }

    @Override
    public void onFail(int actionType, int loadMode, DataResponse response, Object... objects) {
        super.onFail(actionType, loadMode, response, objects);
        refreshLayout.setRefreshing(false);
    }

    private class IntroAdapter extends BaseListAdapter<RankList.RankItem> {

        public IntroAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard holder reuse: a new row is inflated and tagged with its holder only when
            // there is no recycled view to reuse.
            IntroItemHolder holder = null;
            if(convertView == null){
                convertView = View.inflate(context, R.layout.layout_arena_intro_item, null);
                holder = new IntroItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (IntroItemHolder) convertView.getTag();
            }
            RankList.RankItem item = getItem(position);
            holder.titleView.setText(item.levelName);
            holder.cupsView.setText(item.cups);
            // The integral value is appended to a fixed label, so an integral of 5 shows as that
            // label followed by 5.
            holder.integralView.setText("积分+" + item.integral);
            ImageLoader.getInstance().loadImage(item.photo, holder.iconView, 0);

            // Selection is set in both branches because rows are recycled. Without the else, a
            // reused row would keep the highlight from the current level.
            if (TextUtils.equals(levelName, item.levelName)) {
                holder.titleView.setSelected(true);
            } else {
                holder.titleView.setSelected(false);
            }

            return convertView;
        }

        private class IntroItemHolder {
            public TextView titleView;
            public TextView cupsView;
            public TextView integralView;
            public ImageView iconView;

            public IntroItemHolder(View convertView) {
                titleView = (TextView) convertView.findViewById(R.id.arena_intro_title);
                cupsView = (TextView) convertView.findViewById(R.id.arena_intro_cups);
                integralView = (TextView) convertView.findViewById(R.id.arena_intro_integral);
                iconView = (ImageView) convertView.findViewById(R.id.arena_intro_icon);
            }
        }
    }
}
