/*
 * Shows the ranking list for one course section and game era. onCreateViewImpl reads "secionInfo"
 * and "gameEra" from the arguments, inflates a layout whose root is the ListView itself, and
 * attaches RankAdapter. onViewCreatedImpl starts the default load. onProcess then fetches
 * HomeworkRankInfo for the section and era, and onGet passes its rankList to the adapter. Rows for
 * ranks "1", "2" and "3" show a gold, silver or bronze crown in place of the number and a
 * highlighted name. Every other row shows its number with a grey name.
 */
package com.cyvorio.rc.modules.blockade;

import android.content.Context;
import com.solsabex.framework.data.DataResponse;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.rc.base.bean.HomeworkRankInfo;
import com.cyvorio.rc.base.bean.SectionStatusInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.network.BaseObject;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;
import com.solsabex.framework.utils.ImageLoader;

public class RankFragment extends BaseFragment<MainNavigationFragment> {
    private ListView rankListView;
    private RankAdapter rankAdapter;
    private SectionStatusInfo.SectionRecord sectionInfo;
    private String gameEra;

    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Same "secionInfo" key spelling that MissionListFragment uses for the section record. The
        // era is read under "gameEra".
        sectionInfo = (SectionStatusInfo.SectionRecord) getArguments().getSerializable("secionInfo");
        gameEra = getArguments().getString("gameEra");

        getTitleBar().setTitle("排名");
        // The cast requires the root of layout_mission_rank to be a ListView. That ListView is
        // returned directly as the fragment's view.
        rankListView = (ListView) View.inflate(this.getActivity(), com.cyvorio.rc.student.pk.R.layout.layout_mission_rank, null);
        rankAdapter = new RankAdapter(this.getActivity());
        rankListView.setAdapter(rankAdapter);

        return rankListView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onGet(int type, int id, DataResponse result, Object... params) {
        super.onGet(type, id, result);

        // The cast assumes onGet only ever receives the HomeworkRankInfo built in onProcess. No
        // other request type is issued here.
        HomeworkRankInfo rankInfo = (HomeworkRankInfo) result;

        rankAdapter.setItems(rankInfo.rankList);
    }

    @Override
    public DataResponse onProcess(int type, int id, Object... arg) {
        // The ranking is fetched per section and per era, both from the arguments.
        String url = ApiUrls.getSectionRankUrl(sectionInfo.courseSectionId, gameEra);
        HomeworkRankInfo result = new RequestBuilder<HomeworkRankInfo>()
                .get(url, new HomeworkRankInfo(), -1);

        return result;
    }

    class RankAdapter extends BaseListAdapter<HomeworkRankInfo.RankItem> {

        public RankAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.layout_mission_rank_list_item, null);
                holder = new RankViewHolder();
                holder.panelLayout = (RelativeLayout) convertView.findViewById(R.id.rl_rank_item_panel);
                holder.indexText = (TextView) convertView.findViewById(R.id.rank_list_item_index);
                holder.userIcon = (ImageView) convertView.findViewById(R.id.rank_list_item_usericon);
                holder.tiaraImage = (ImageView) convertView.findViewById(R.id.rank_list_item_tiara);
                holder.userNameText = (TextView) convertView.findViewById(R.id.rank_list_item_username);
                holder.vipView = convertView.findViewById(R.id.rank_list_item_isvip);
                holder.schoolText = (TextView) convertView.findViewById(R.id.rank_list_item_school);
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            final HomeworkRankInfo.RankItem rankItem = getItem(position);
            // The number is always written, even when it is hidden below, so it shows up again if
            // the row is recycled into the default branch.
            holder.indexText.setText(rankItem.rank + "");
            // rank is matched as exact strings. For example, "01" or " 1" falls through to the
            // default branch and shows the plain number. Every branch sets the crown visibility,
            // the index visibility and the name colour, so a recycled row never keeps the previous
            // row's look.
            if ("1".equals(rankItem.rank)) {
                holder.tiaraImage.setVisibility(View.VISIBLE);
                holder.indexText.setVisibility(View.GONE);
                holder.tiaraImage.setImageResource(R.drawable.rank_list_item_tiara_gold);
                holder.userNameText.setTextColor(context.getResources().getColor(R.color.color_main));
            } else if ("2".equals(rankItem.rank)) {
                holder.tiaraImage.setVisibility(View.VISIBLE);
                holder.indexText.setVisibility(View.GONE);
                holder.tiaraImage.setImageResource(R.drawable.rank_list_item_tiara_silver);
                holder.userNameText.setTextColor(context.getResources().getColor(R.color.color_main));
            } else if ("3".equals(rankItem.rank)) {
                holder.tiaraImage.setVisibility(View.VISIBLE);
                holder.indexText.setVisibility(View.GONE);
                holder.tiaraImage.setImageResource(R.drawable.rank_list_item_tiara_bronze);
                holder.userNameText.setTextColor(context.getResources().getColor(R.color.color_main));
            }else {
                holder.tiaraImage.setVisibility(View.GONE);
                holder.indexText.setVisibility(View.VISIBLE);
                // The default grey comes from the dotread R class, while the highlight colour
                // above comes from the pk R class.
                holder.userNameText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_4d4d4d));
            }

            ImageLoader.getInstance().loadImage(rankItem.headPhoto, new ImageViewDisplayer(holder.userIcon.getContext(), holder.userIcon),
                    R.drawable.default_student, null);
            // The photo, name and VIP badge are bound the same way for every rank.
            holder.userNameText.setText(rankItem.userName);
            // Set both ways because rows are recycled.
            holder.vipView.setVisibility(rankItem.isVip ? View.VISIBLE : View.GONE);
            bindSchoolText(holder.schoolText, rankItem);
            return convertView;
        }

        public void bindSchoolText(TextView textView, HomeworkRankInfo.RankItem rankItem) {
            // An empty school clears the text, so a recycled row never shows the school from a
            // previous item.
            if (!TextUtils.isEmpty(rankItem.school)) {
                textView.setText(rankItem.school);
            } else {
                textView.setText("");
            }
        }

        /**
         * Holds the row's views after the first lookup. It is stored as the row's tag and read
         * back for recycled rows.
         */
        class RankViewHolder {
            public RelativeLayout panelLayout;
            public TextView indexText;
            public ImageView userIcon;
            public ImageView tiaraImage;
            public TextView userNameText;
            public View vipView;
            public TextView schoolText;
        }
    }
}
