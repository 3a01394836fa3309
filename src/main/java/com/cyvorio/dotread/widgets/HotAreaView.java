/*
 * Shows one tappable hot area of a read-along page and drives playback through the shared
 * DotReadPlayer singleton and the EventBus. bind() stores the page detail and the host's list
 * position. A click then either marks a repeat start or end, queues the segment as pending while
 * audio plays, or passes the item to the host's setCurrentItem. Completion events restore the
 * background and post the next Position, PlaySourceEvent or SelectEvent, which other instances
 * receive and answer by clicking themselves. Each instance registers on the bus when built and
 * unregisters when detached, and bind() must run before events arrive, since the handlers
 * dereference item.
 */
package com.cyvorio.dotread.widgets;

import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.addbook.DotReadPageFragment;
import com.cyvorio.dotread.core.DotReadPlayer;
import com.cyvorio.dotread.model.DotReadConfig;
import com.cyvorio.dotread.model.HotAreaToggleEvent;
import com.cyvorio.dotread.model.ModeEvent;
import com.cyvorio.dotread.model.Offset;
import com.cyvorio.dotread.model.PlaySourceEvent;
import com.cyvorio.dotread.model.Position;
import com.cyvorio.dotread.model.SelectEvent;
import com.cyvorio.dotread.model2.PageInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 点读热点区域
 */
public class HotAreaView extends LinearLayout {

    private static final String TAG = HotAreaView.class.getSimpleName();
    /**
     * Page detail set by bind(); null until then.
     */
    private PageInfo.PageDetail item;
    private View hotArea;
    private DotReadPlayer player;
    private final DotReadPageFragment host;
    /**
     * Index passed to bind(); it is copied into the PlaySegment that a click queues during
     * playback.
     */
    private int position;

    //显示或隐藏热区
    @Subscribe
    public void showHotAreaEvent(HotAreaToggleEvent event) {
        // Resets every hot area except the one matching the player's current page and section, so
        // that area keeps its clicked look; with no current item, all of them are reset.
        if (player.getCurrentItem() == null || item.pageIndex != player.getCurrentItem().pageNo || item.trackIndex != player.getCurrentItem().sectionNo) {
            refreshState();
        }
    }

    //复读播放完成
    @Subscribe
    public void againReadOverEvent(DotReadConfig event) {
        // Only the areas marking the repeat start or end are reset, to the plain or hidden look
        // chosen by pref_show_hot_area (shown by default).
        if ((player.getPreItem().pageNo == item.pageIndex && player.getPreItem().sectionNo == item.trackIndex) || (player.getNextItem().pageNo == item.pageIndex && player.getNextItem().sectionNo == item.trackIndex)) {
            if (PrefsUtils.getBoolean("pref_show_hot_area", true)) {
                hotArea.setBackgroundResource(R.drawable.hot_area_unclicked);
            } else {
                // Resource id 0 removes the background, hiding the area.
                hotArea.setBackgroundResource(0);
            }
        }
    }

    /**
     * play next audio
     */
    @Subscribe
    public void playNextAudioEvent(Offset offset) {
        // Offset carries the page in row and the section in column; the matching area replays its
        // own click, so the same mode checks as a tap apply.
        if (item.pageIndex == offset.row && item.trackIndex == offset.column) {
            hotArea.callOnClick();
        }
    }

    //音频播放完成
    @Subscribe
    public void playAudioCompletedEvent(ModeEvent event) {
        // Only the area that just finished reacts, and nothing happens while the player is paused.
        if (item.pageIndex == event.mode.pageNo && item.trackIndex == event.mode.sectionNo && !player.paused) {
            DotReadPlayer.PlaySegment startItem = player.getPreItem();
            DotReadPlayer.PlaySegment endItem = player.getNextItem();
            // In mode 2 the range endpoints keep their start or end marker; every other finished
            // area returns to the plain look.
            if (player.getMode() == 2 && startItem.pageNo == this.item.pageIndex && startItem.sectionNo == this.item.trackIndex) {
                hotArea.setBackgroundResource(R.drawable.hot_area_select_start_positon);
            } else if (player.getMode() == 2 && endItem.pageNo == this.item.pageIndex && endItem.sectionNo == this.item.trackIndex) {
                hotArea.setBackgroundResource(R.drawable.hot_area_select_end_position);
            } else {
                if (player.getMode() == 0) {
                    // Clearing the current item in mode 0 makes the next HotAreaToggleEvent reset
                    // every area.
                    player.setCurrentItem(null);
                }
                if (PrefsUtils.getBoolean("pref_show_hot_area", true)) {
                    hotArea.setBackgroundResource(R.drawable.hot_area_unclicked);
                } else {
                    hotArea.setBackgroundResource(0);
                }
            }

            // A tap made during playback was queued by the click listener; it takes priority over
            // automatic advance, is re-posted as an Offset, and is then cleared so it plays once.
            DotReadPlayer.PlaySegment position = player.getPendingItem();
            if (position != null) {
                EventBus.getDefault().post(new Offset(position.pageNo, position.sectionNo));
                player.setPendingItem(null);
            } else {
                // Mode 1 walks forward, with mode.type acting as the last section number of the
                // page: finishing section 3 of 5 posts Position(page, 4), while finishing 5 of 5
                // asks for page + 1.
                if (player.mode == 1) {//点读
                    if (!player.paused && !player.stopRequested) {

                        if (event.mode.sectionNo + 1 <= event.mode.type) {
                            EventBus.getDefault().post(new Position(event.mode.pageNo, event.mode.sectionNo + 1));
                        } else {
                            EventBus.getDefault().post(new PlaySourceEvent(event.mode.pageNo + 1, PlaySourceEvent.PlaySource.FROM_PLAY_AUDIO));
                        }

                    }

                } else if (player.mode == 2) {//复读
                    if (!player.paused && !player.stopRequested) {
                        // If the range ends on a later page, advance as in mode 1; on the end
                        // page, advance only up to nextItem's section. For example, with end
                        // section 4, finishing 3 posts section 4 and finishing 4 posts
                        // SELECT_FINISH.
                        if (player.getNextItem().pageNo > event.mode.pageNo) {
                            if (event.mode.sectionNo + 1 <= event.mode.type) {
                                EventBus.getDefault().post(new Position(event.mode.pageNo, event.mode.sectionNo + 1));
                            } else {
                                EventBus.getDefault().post(new PlaySourceEvent(event.mode.pageNo + 1, PlaySourceEvent.PlaySource.FROM_PLAY_AUDIO));
                            }
                        } else {
                            if (event.mode.sectionNo + 1 <= player.getNextItem().sectionNo) {
                                EventBus.getDefault().post(new Position(event.mode.pageNo, event.mode.sectionNo + 1));
                            } else {
                                EventBus.getDefault().post(new SelectEvent(SelectEvent.SelectState.SELECT_FINISH));
                            }
                        }
                    }
                }
            }
        }
    }

    //play Audio.
    @Subscribe
    public void playAudioEvent(Position event) {
        // Position carries the page in left and the section in top.
        if (event.left == item.pageIndex && event.top == item.trackIndex) {
            hotArea.callOnClick();
        }
    }

    public HotAreaView(DotReadPageFragment host) {
        super(host.getContext());
        this.host = host;
        // Singleton shared by all hot areas, so mode and segments changed by one are seen by all.
        player = DotReadPlayer.getInstance(getContext());
        // Layout is inflated before registering because the handlers touch hotArea.
        initHotArea();
        EventBus.getDefault().register(this);
    }

    /**
     * 修改点读热点区域颜色
     */
    public void refreshState() {
        DotReadPlayer.PlaySegment startItem = player.getPreItem();
        DotReadPlayer.PlaySegment endItem = player.getNextItem();
        // Mode 2 endpoints keep their current marker; other areas fall back to the
        // preference-driven look.
        if (player.getMode() == 2 && ((startItem.pageNo == this.item.pageIndex && startItem.sectionNo == this.item.trackIndex) || (endItem.pageNo == this.item.pageIndex && endItem.sectionNo == this.item.trackIndex))) {

        } else {
            if (PrefsUtils.getBoolean("pref_show_hot_area", true)) {
                hotArea.setBackgroundResource(R.drawable.hot_area_unclicked);
            } else {
                hotArea.setBackgroundResource(0);
            }
        }
    }

    /**
     * 初始化绘制热区view
     */
    public void initHotArea() {
        View view = inflate(getContext(), R.layout.layout_hot_area, this);
        hotArea = view.findViewById(R.id.v_hot_area);
        // With hot areas hidden, the background from the layout is removed; otherwise it is kept.
        if (!PrefsUtils.getBoolean("pref_show_hot_area", true)) {
            hotArea.setBackgroundResource(0);
        }
        hotArea.setOnClickListener(clickListener);
    }

    public void bind(PageInfo.PageDetail item, int position) {
        this.position = position;
        this.item = item;
        //复读模式下标记起点和终点
        if (player.getMode() == 2) {
            if (this.item.pageIndex == player.getPreItem().pageNo && this.item.trackIndex == player.getPreItem().sectionNo) {
                hotArea.setBackgroundResource(R.drawable.hot_area_select_start_positon);
                hotArea.callOnClick();
            } else if (this.item.pageIndex == player.getNextItem().pageNo && this.item.trackIndex == player.getNextItem().sectionNo) {
                hotArea.setBackgroundResource(R.drawable.hot_area_select_end_position);
            }
        }
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored while paused, including the self-clicks triggered by events.
            if (player.paused) {
                return;
            }
            //选择复读起点
            if (player.getMode() == 3) {
                v.setBackgroundResource(R.drawable.hot_area_select_start_positon);
                host.showStartMarker(item.trackLeft, item.trackTop);
                player.setPreItem(new DotReadPlayer.PlaySegment(item.pageIndex, item.trackIndex));
                player.setMode(4);
                EventBus.getDefault().post(new SelectEvent(SelectEvent.SelectState.SELECT_START_END));
                return;
            } else if (player.getMode() == 4) {//选择复读终点
                v.setBackgroundResource(R.drawable.hot_area_select_end_position);
                host.showEndMarker(item.trackLeft, item.trackTop);
                // Mode 4: this area becomes the end; the mode is not changed here.
                player.setNextItem(new DotReadPlayer.PlaySegment(item.pageIndex, item.trackIndex));
                EventBus.getDefault().post(new SelectEvent(SelectEvent.SelectState.SELECT_END_END));
                return;
            } else {
                DotReadPlayer.PlaySegment preItem = player.getPreItem();
                DotReadPlayer.PlaySegment nextItem = player.getNextItem();
                // Mode 2 compares by page, then by section. With a range from page 2 section 3 to
                // page 4 section 1, page 2 section 1 and page 4 section 2 only get a toast, while
                // any section of page 3 passes.
                if (player.getMode() == 2 && (item.pageIndex < preItem.pageNo || item.pageIndex > nextItem.pageNo || (item.pageIndex == preItem.pageNo && item.trackIndex < preItem.sectionNo)
                        || (item.pageIndex == nextItem.pageNo && item.trackIndex > nextItem.sectionNo))) {
                    ToastUtil.showToast(getContext(), "该点读热区不在复读区域内");
                    return;
                }

                // While audio plays, the tap is stored as the pending item and the previous audio
                // is stopped; playAudioCompletedEvent picks it up when the completion event
                // arrives.
                if (host.audioPlaying || player.isPlaying()) {
                    Logger.d(TAG, "isPlaying:true");
                    DotReadPlayer.PlaySegment position = new DotReadPlayer.PlaySegment(HotAreaView.this.position, item.pageIndex, item.trackIndex, item.audioStart, item.audioEnd, item.audioOffset);

                    player.setPendingItem(position);
                    player.stopPreAudio();
                } else {
                    // Marks the host as playing so further taps are queued instead.
                    host.audioPlaying = true;
                    if (player.getMode() == 2 && preItem.pageNo == item.pageIndex && preItem.sectionNo == item.trackIndex) {
                        v.setBackgroundResource(R.drawable.hot_area_select_start_positon_clicked);
                    } else if (player.getMode() == 2 && nextItem.pageNo == item.pageIndex && nextItem.sectionNo == item.trackIndex) {
                        v.setBackgroundResource(R.drawable.hot_area_select_end_position_clicked);
                    } else {
                        v.setBackgroundResource(R.drawable.hot_area_clicked);
                    }
                    host.setCurrentItem(item);
                }
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops a detached view from reacting to playback events.
        EventBus.getDefault().unregister(this);
    }
}
