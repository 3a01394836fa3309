/*
 * Shows the reading group page, where the user can claim a group award and reading cards. When the
 * view is created it loads the award status, then sets the reward button's text, state and
 * background from hasReceived and canGetAward. When joinStatus is 3 it switches the page to the
 * card layout. onProcess and onGet branch on the same load type: 0 fetches the status, 11 claims
 * cards, and any other value, including 10 from the reward button, claims the super VIP award. A
 * scroll listener shows the step header once the marker line scrolls above the status bar.
 */
package com.cyvorio.rc.modules.reading;

import android.view.LayoutInflater;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.AwardStatusInfo;
import com.cyvorio.rc.base.bean.TaskStatusInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ObservableScrollView;

/**
 * 描述 读书群加群页面
 */
public class ReadingGroupInfoFragment extends BaseFragment<MainNavigationFragment> implements
        View.OnClickListener, ObservableScrollView.ScrollViewListener {

    @AttachViewId(R.id.tv_reading_group_reward_receive)
    private TextView mTvRewardReceive; //领取奖励按钮

    @AttachViewId(R.id.iv_reading_group_back)
    private ImageView mIvBack; //返回按钮

    @AttachViewId(R.id.osv_reading_group)
    private ObservableScrollView mObservableScrollView; //可监听滚动的ScrollView

    @AttachViewId(R.id.iv_reading_group_line)
    private ImageView mIvLineShow; //步骤标题显隐

    @AttachViewId(R.id.ll_reading_group_step)
    private LinearLayout mLlStep; //步骤标题栏显隐

    @AttachViewId(R.id.ll_reading_desc_panel)
    private LinearLayout mLlDescPanel; //活动描述

    @AttachViewId(R.id.tv_reading_group_receive_cards)
    private TextView mTvReceiveCards; //领取阅读卡

    @AttachViewId(R.id.iv_reading_group_top_banner)
    private ImageView mIvTopBanner; //顶部Banner

    /**
     * Reused buffer for getLocationInWindow, so scrolling allocates nothing; index 1 holds the
     * window y.
     */
    private int[] location = new int[2]; //步骤标题显示
    /**
     * Set true only in the received-and-claimable status case; after that a tap shows the repeat
     * toast instead of sending a request.
     */
    private boolean isReceived; //领取奖励的标记

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);

    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_reading_group_info, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        mTvRewardReceive.setOnClickListener(this);
        mIvBack.setOnClickListener(this);
        mTvReceiveCards.setOnClickListener(this);
        mObservableScrollView.setScrollViewListener(this);

        // 网络获取领取奖励状态
        loadDefaultData(UPDATE_TYPE_DEFAULT);

    }

    @Override
    public DataResponse onProcess(int loadType, int pageNo, Object... objects) {
        DataResponse response;
        // Every load type besides 0 and 11 falls into the last branch, so adding a new type needs
        // its own branch here and in onGet.
        if (loadType == LOAD_DATA_INFO) {
            String url = ApiUrls.getAwardInfoUrl();
            response = new RequestBuilder<AwardStatusInfo>().get(url, new AwardStatusInfo(), -1L);
        } else if (loadType == LOAD_DATA_CARD) {
            String url = ApiUrls.getReceiveCardsUrl();
            // Parsed as a plain DataResponse, because the card branch in onGet never reads the
            // body.
            response = new RequestBuilder<DataResponse>().get(url, new DataResponse(), -1L);
        } else {
            String url = ApiUrls.getSuperVipAwardUrl();
            response = new RequestBuilder<TaskStatusInfo>().get(url, new TaskStatusInfo(), -1L);
        }

        return response;
    }

    @Override
    public void onGet(int loadType, int pageNo, DataResponse result, Object... items) {
        super.onGet(loadType, pageNo, result, items);

        if (loadType == LOAD_DATA_INFO) {
            //领取奖励状态
            AwardStatusInfo awardStatusInfo = (AwardStatusInfo) result;
            // Four outcomes: received and claimable gives a gray, still-enabled "received" button;
            // received and not claimable, or not received and not claimable, gives a disabled "not
            // receivable" button; not received and claimable gives an enabled claim button.
            if (awardStatusInfo.hasReceived) {
                if (awardStatusInfo.canGetAward) {
                    // 已领取， 可领取
                    isReceived = true;
                    mTvRewardReceive.setEnabled(true);
                    mTvRewardReceive.setBackgroundResource(R.drawable.reading_group_info_btn_gray);
                    mTvRewardReceive.setText(R.string.reading_group_has_received);
                } else {
                    // 已领取,不可领取
                    mTvRewardReceive.setEnabled(false);
                    mTvRewardReceive.setText(R.string.reading_group_not_receive);
                }

            } else {
                if (awardStatusInfo.canGetAward) {
                    // 未领取,可领取
                    mTvRewardReceive.setEnabled(true);
                    mTvRewardReceive.setText(R.string.reading_group_receive);
                } else {
                    // 未领取, 不可领取
                    mTvRewardReceive.setEnabled(false);
                    mTvRewardReceive.setText(R.string.reading_group_not_receive);
                }

            }

            // joinStatus为3时显示领取阅读卡
            if (awardStatusInfo.joinStatus == 3) {
                mIvTopBanner.setImageResource(R.drawable.reading_group_info_receive_cards_top);
                mLlDescPanel.setVisibility(View.GONE);
                mTvReceiveCards.setVisibility(View.VISIBLE);
            }

        } else if (loadType == LOAD_DATA_CARD) {

            // 领取阅读卡
            mTvReceiveCards.setOnClickListener(null);
            mTvReceiveCards.setText(R.string.reading_group_can_receive_cards);
            mTvReceiveCards.setTextColor(ContextCompat.getColor(getContext(), R.color.color_899fb3));
            mTvReceiveCards.setBackgroundResource(R.drawable.graded_gray_btn);

        } else {
            // 点击领取奖励
            TaskStatusInfo taskStatusInfo = (TaskStatusInfo) result;
            // Only status 1 counts as success; any other value leaves the button as it was and
            // shows no message.
            if (taskStatusInfo.status == 1) {

                // 领取成功
                mTvRewardReceive.setEnabled(false);
                mTvRewardReceive.setText(R.string.reading_group_has_received);
                ToastUtil.showToast(getActivity(), "领取成功");

                ReadingFriendsNotifier.notifyGroupAwardState(this);
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_reading_group_back:
                // 返回
                finish();
                break;
            case R.id.tv_reading_group_reward_receive:

                // isReceived comes only from the status load, not from a successful claim here,
                // which instead disables the button.
                if (!isReceived) {
                    AnalyticsUtils.trackEventName("b_books_super_lingqu_jiaqunye");

                    loadData(LOAD_DATA_RECEIVE, 2);
                } else {
                    // 领取奖励已领取过
                    ToastUtil.showToast(getContext(),
                            getString(R.string.reading_group_repeat_award));
                }
                break;
            case R.id.tv_reading_group_receive_cards:
                // 领取阅读卡
                loadData(LOAD_DATA_CARD, 2);
                break;

        }
    }


    /**
     * LOAD_DATA_RECEIVE is never tested by name; it works because it is neither 0 nor 11.
     */
    static final int LOAD_DATA_RECEIVE = 10;
    static final int LOAD_DATA_INFO = 0;
    static final int LOAD_DATA_CARD = 11;

    @Override
    public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
        mIvLineShow.getLocationInWindow(location);
        // Subtracts the status bar height from the line's window y. With a 60 px status bar, a
        // line at y 100 gives 40 (header hidden), and a line at y 40 gives -20 (header shown).
        if (location[1] - AppUtils.getStatusBarHeight() >= 0) {
            // 隐藏标题栏
            mLlStep.setVisibility(View.GONE);
        } else {
            // 显示标题栏
            mLlStep.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 监听数据变化的 friends tag
     */
    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return new Class[]{ReadingRoleInfoFragment.class};
    }

}
