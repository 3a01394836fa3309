/*
 * Lists the players the user has beaten in one course section, in a pull-to-refresh list. The
 * section record and game type are read from arguments under "secionInfo" and "type" before the
 * base view is built. onProcess uses them to build the request URL. parseResult hands the
 * response's rankList to the base list machinery. On failure with nothing loaded, or whenever the
 * base shows its empty state, pull-to-refresh is disabled and a prompt to go challenge others is
 * shown. onGet turns pull-to-refresh back on after a successful load. LoserAdapter binds each rank
 * item's photo, name, VIP badge and level icon into a recycled row.
 */
package com.cyvorio.rc.modules.blockade;

import android.content.Context;
import com.solsabex.framework.data.DataResponse;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.network.BaseObject;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class LoserListFragment extends
        BaseListFragment<MainNavigationFragment, HomeworkRankInfo.RankItem> {
    private SectionStatusInfo.SectionRecord sectionInfo;
    private String gameType;

    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // This screen can be swiped away, unlike the level-up screen.
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("败将");

        // Arguments are required, and the key is spelled "secionInfo". MissionListFragment stores
        // the record under that same spelling, so both sides must change together.
        sectionInfo = (SectionStatusInfo.SectionRecord) getArguments().getSerializable("secionInfo");
        gameType = getArguments().getString("type");

        return super.onCreateViewImpl(savedInstanceState);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        setLoadingDrawable(R.drawable.loading);
        setLoadingAnimation(R.anim.anim_rotate_loading);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));

        // Loading starts as soon as the list view is set up. There is no wait for a user pull.
        refreshData();
    }

    @Override
    protected BaseListAdapter<HomeworkRankInfo.RankItem> createAdapter() {
        return new LoserAdapter(this.getActivity());
    }

    @Override
    public List<HomeworkRankInfo.RankItem> parseResult(DataResponse result) {
        // The cast assumes the response is the HomeworkRankInfo object that onProcess requested.
        HomeworkRankInfo homeworkParentRankInfo = (HomeworkRankInfo) result;
        return homeworkParentRankInfo.rankList;
    }

    @Override
    public DataResponse onProcess(int type, int id, Object... objects) {
        // sectionInfo comes from the arguments read in onCreateViewImpl. A missing record makes
        // this line fail.
        String url = ApiUrls.getMyLoserUrl(sectionInfo.courseSectionId, gameType);
        DataResponse result = new RequestBuilder<HomeworkRankInfo>()
                .get(url, new HomeworkRankInfo(), -1);
        return result;
    }

    @Override
    public void onGet(int type, int id, DataResponse result, Object... ft) {
        // Refresh is re-enabled here because showEmptyView disables it. Without this, a successful
        // load after an empty state would leave pulling turned off.
        refreshLayout.setEnabled(true);
        super.onGet(type, id, result, ft);
    }

    @Override
    public void onFail(int type, int id, DataResponse result, Object... objects) {
        super.onFail(type, id, result, objects);
        // The load indicator is stopped on every failure. The empty view is shown only when no
        // rows are held, so a failed refresh keeps the rows already on screen.
        listView.setLoadStatus(false);
        if (adapter.getItems() == null || adapter.getItems().isEmpty()) {
            showEmptyView();
        }
    }

    @Override
    protected void showEmptyView() {
        // Pulling is switched off while the empty state is shown. It stays off until a later onGet
        // turns it back on.
        refreshLayout.setEnabled(false);
        getUIFragmentHelper().getEmptyView().showEmpty(R.drawable.empty_no_loser, null, "你还没有击败任何小伙伴，快去挑战吧~", null, null);
    }

    class LoserAdapter extends BaseListAdapter<HomeworkRankInfo.RankItem> {

        public LoserAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LoserViewHolder holder;
            // Each row's views are looked up once and kept in a holder set as the view's tag.
            // Recycled rows reuse that holder.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_loser_list_item, null);
                holder = new LoserViewHolder();
                holder.headImage = (ImageView) convertView.findViewById(R.id.student_head_image);
                holder.nameText = (TextView) convertView.findViewById(R.id.student_name_text);
                holder.vipView = convertView.findViewById(R.id.student_vip);
                holder.levelImage = (ImageView) convertView.findViewById(R.id.student_level);
                convertView.setTag(holder);
            } else {
                holder = (LoserViewHolder) convertView.getTag();
            }
            HomeworkRankInfo.RankItem rankItem = getItem(position);
            // The photo loads asynchronously, with default_student as the placeholder.
            ImageLoader.getInstance().loadImage(rankItem.headPhoto, new ImageViewDisplayer(holder.headImage.getContext(), holder.headImage), R.drawable.default_student, null);
            holder.nameText.setText(rankItem.userName);
            // VIP visibility is set both ways so a recycled row does not keep the previous item's
            // badge.
            holder.vipView.setVisibility(rankItem.isVip ? View.VISIBLE : View.GONE);
            holder.levelImage.setImageResource(AppUtils.getLevelDrawableId(rankItem.gradeId));

            return convertView;
        }

        class LoserViewHolder {
            public ImageView headImage;
            public TextView nameText;
            public View vipView;
            public ImageView levelImage;
        }
    }
}
