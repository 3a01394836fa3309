/*
 * Dialog that lets the user pick how many levels to open with study cards and shows the card cost
 * of that choice. setData builds the level list in descending order from maxLevels down to
 * minLevels, then calls setupViews, which wires the two buttons, fills a RecyclerView and adds a
 * scroll listener that picks the selected row when scrolling stops. selectedLevel is an adapter
 * position, and adapter position 0 is an empty row, so the chosen level is always
 * levels.get(selectedLevel - 1). refreshCount multiplies that level by cardPrice and shows either
 * the use button or the charge button, depending on ownedCards. Both buttons pass the chosen level
 * count to the LevelSelectListener.
 */
package com.cyvorio.rc.modules.studycard;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

/**
 * 卡券模块开通关卡的提示弹框
 */
public class StudyCardLevelDialog extends BaseDialog {
    /**
     * View types returned by getItemViewType; TYPE_CURRENT makes the selected row inflate its own
     * highlighted layout.
     */
    private static int TYPE_NORMAL=1;
    private static int TYPE_CURRENT=2;

    private TextView useCardNumView;
    private TextView tipView;
    private TextView useCardButton;
    private TextView chargeCardButton;
    private TextView titleView;
    private LevelAdapter adapter;
    /**
     * Level counts as strings, largest first; the entry at index i is shown at adapter position i
     * + 1.
     */
    private ArrayList<String> levels=new ArrayList<>();


    /**
     * Adapter position of the highlighted row, not a level value; setData starts it at
     * levels.size(), the last row, which holds the minimum level.
     */
    private int selectedLevel=0;
    private int minLevels=0;
    private int ownedCards=0;
    private int cardPrice=0;
    private String title="";
    private LevelSelectListener listener;
    private RecyclerView levelList;


    @Override
    public View onCreateView() {
        // The views found here are used by setupViews, so this method must run before setData.
        View view =View.inflate(getActivityIn(),R.layout.study_card_open_maplevel_dialog,null);
        useCardNumView=(TextView)view.findViewById(R.id.tv_use_study_card_num);
        tipView=(TextView)view.findViewById(R.id.tv_open_tip);
        useCardButton=(TextView)view.findViewById(R.id.tv_use_study_card);
        chargeCardButton=(TextView)view.findViewById(R.id.tv_charge_study_card);
        titleView=(TextView)view.findViewById(com.cyvorio.exercise.R.id.tv_dialog_title);
        levelList=(RecyclerView)view.findViewById(R.id.rlv_level_count);
        return view;
    }

    /**
    * 设置视图
    */

    private void setupViews(){
        titleView.setText(title);
        tipView.setText("一次性最少开通"+minLevels+"关\n开通自学服务前，请先征求父母同意");
        useCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    // Turns the adapter position back into a list index, because position 0 is the
                    // blank row.
                    int level=Integer.parseInt(levels.get(selectedLevel-1));
                    listener.onUseCard(level);
                }
            }
        });
        chargeCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener!=null){
                    int level=Integer.parseInt(levels.get(selectedLevel-1));
                    listener.onChargeCard(level);
                }
            }
        });
        levelList.setLayoutManager(new LinearLayoutManager(getActivityIn()));
        adapter=new LevelAdapter();
        levelList.setAdapter(adapter);
        // Scrolls to the starting selection 100 ms later through a posted task instead of
        // immediately.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                levelList.scrollToPosition(selectedLevel);
                Logger.d("alex.chen","scrollToPosition"+selectedLevel);
            }
        },100L);
        // 90 dp converted to pixels; this is the cut-off for the bottom edge of the last visible
        // row.
        final int limit = DensityUtils.dip2px(90.0F);
        levelList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        // Example: if the last visible position is 4 and its bottom is at 80 dp (≤
                        // 90), position 4 is selected; if its bottom is at 120 dp, position 3 is
                        // selected.
                        int lastVisabelPoiton = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        View view = layoutManager.findViewByPosition(lastVisabelPoiton);
                        if (view != null) {
                            if(view.getBottom()<=limit){
                                selectedLevel = lastVisabelPoiton;
                            }else{
                                selectedLevel = lastVisabelPoiton - 1;
                            }
                            // The final row (position levels.size()) is always selected once it is
                            // visible, overriding the threshold so the minimum level can be
                            // reached.
                            if(lastVisabelPoiton==levels.size()){
                                selectedLevel=lastVisabelPoiton;
                                Logger.d("alex.chen","lastVisabelPoiton"+selectedLevel);
                            }
                            recyclerView.scrollToPosition(selectedLevel);
                            // Rebinding all rows makes getItemViewType run again, so the
                            // highlighted layout moves to the new selection before the cost is
                            // recounted.
                            adapter.notifyDataSetChanged();
                            refreshCount();
                        }
                    }

                }
            }
        });
        refreshCount();
    }


    /**
    * 更新开通所需学习卡的数目
    */

    private void refreshCount(){
        // Example: levels ["5","4","3"] with selectedLevel 2 gives level 4; with cardPrice 10 the
        // count is 40, and ownedCards 30 < 40 shows the charge button and hides the use button.
        int count=Integer.parseInt(levels.get(selectedLevel-1))*cardPrice;
        useCardNumView.setText(""+count);
        if(ownedCards<count){
            chargeCardButton.setVisibility(View.VISIBLE);
            useCardButton.setVisibility(View.GONE);
        }else{
            chargeCardButton.setVisibility(View.GONE);
            useCardButton.setVisibility(View.VISIBLE);
        }
    }


    /**
    * 传递数据
    */

    public void setData(String title,int minLeves,int maxLevels,int ownedCards,int cardPrice,LevelSelectListener listener){
        // Example: minLeves 3 and maxLevels 5 give ["5","4","3"]; selectedLevel becomes 3, the row
        // showing "3".
        for(int i=maxLevels;i>=minLeves;i--){
            levels.add(String.valueOf(i));
        }
        selectedLevel=levels.size();
        this.minLevels=minLeves;
        this.ownedCards=ownedCards;
        this.cardPrice=cardPrice;
        this.listener=listener;
        this.title=title;
        Logger.d("alex.chen","setDatas"+selectedLevel);
        // Calls setupViews immediately, so the views from onCreateView must already exist.
        setupViews();
    }

    /**
    * 关卡选择监听
    */

    public interface LevelSelectListener{
        void onUseCard(int leves);
        void onChargeCard(int levels);
    }


    /**
    * 关卡数目的Adapter
    */

    private class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.LevelViewHolder> {

        @Override
        public int getItemCount() {
            // One extra row on top of the level entries: the blank row at position 0.
            return levels.size()+1;
        }

        @Override
        public int getItemViewType(int position) {
            return position==selectedLevel?TYPE_CURRENT:TYPE_NORMAL;
        }

        @Override
        public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType==TYPE_CURRENT? new LevelViewHolder(View.inflate(parent.getContext(),R.layout.study_card_choose_level_item, null)):
                     new LevelViewHolder(View.inflate(parent.getContext(),R.layout.study_card_choose_level_item_normal, null));
        }

        @Override
        public void onBindViewHolder(LevelViewHolder holder, int position) {
            if(holder instanceof LevelViewHolder){

                // Position 0 stays empty; every other position shows the entry one index earlier
                // in levels.
                if(position!=0){
                    holder.levelText.setText(levels.get(position-1));
                }else{
                    holder.levelText.setText("");
                }
            }

        }

        class LevelViewHolder extends RecyclerView.ViewHolder{
            TextView levelText;
            public LevelViewHolder(View itemView) {
                super(itemView);
                levelText=(TextView)itemView.findViewById(R.id.tv_level_count);

            }
        }

    }

}
