/*
 * One hot spot laid over a page image, which plays its audio segment when tapped or when an
 * EventBus event names its page and track. Taps, Position events and Offset events for this area
 * all go through clickListener. That listener either queues the segment as pending and stops the
 * current audio, or marks the area clicked and asks the parent ListenTextQuestionAnalyzeView to
 * play it. When a segment finishes (ModeEvent), the matching area resets its background and then
 * moves playback on: it posts any pending segment as an Offset, posts a Position for the next
 * section in mode 1 or 2, or posts SELECT_FINISH at the end of the repeat range. Every handler
 * reads hotAreaData, which only bind sets.
 */
package com.cyvorio.rc.modules.homework.overview.listentext;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.solsabex.framework.log.Logger;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.dotread.core.DotReadPlayer;
import com.cyvorio.dotread.model.DotReadConfig;
import com.cyvorio.dotread.model.HotAreaToggleEvent;
import com.cyvorio.dotread.model.ModeEvent;
import com.cyvorio.dotread.model.Offset;
import com.cyvorio.dotread.model.Position;
import com.cyvorio.dotread.model.SelectEvent;
import com.cyvorio.dotread.model2.PageInfo;
import com.cyvorio.rc.student.pk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 单个热区
 */
public class HotAreaView extends LinearLayout {
    private static final String TAG = HotAreaView.class.getSimpleName();

    // 热区数据
    private PageInfo.PageDetail hotAreaData;
    /**
     * The page view that loads and plays the audio; clickListener hands it hotAreaData.
     */
    private final ListenTextQuestionAnalyzeView parentView;
    /**
     * Filled by bind and passed as the first PlaySegment argument when a tap is queued as pending.
     */
    private int pageIndex;
    /**
     * Shared player singleton; its mode, paused, stopRequested, pre/next items and pending item
     * are the state that all hot areas coordinate through.
     */
    private DotReadPlayer readManager = DotReadPlayer.getInstance(getContext());
    private View hotArea;

    /**
     * Any toggle of the show-hot-area preference repaints every area, but updateBackground leaves
     * the repeat-range markers in place.
     */
    @Subscribe
    public void showHotAreaEvent(HotAreaToggleEvent event) {
            updateBackground();
    }

    /**
     * 重头复读完成
     */
    @Subscribe
    public void againReadOverEvent(DotReadConfig event) {
        // Every area receives this event, but only the areas at the repeat range start (pre item)
        // or end (next item) reset, to the unclicked outline or to no background depending on
        // pref_show_hot_area (default true).
        if ((readManager.getPreItem().pageNo == hotAreaData.pageIndex && readManager
                .getPreItem().sectionNo == hotAreaData.trackIndex)
                || (readManager.getNextItem().pageNo == hotAreaData.pageIndex && readManager
                        .getNextItem().sectionNo == hotAreaData.trackIndex)) {
            if (PrefsUtils
                    .getBoolean("pref_show_hot_area", true)) {
                hotArea.setBackgroundResource(R.drawable.hot_area_unclicked);
            } else {
                hotArea.setBackgroundResource(0);
            }
        }
    }

    /**
     * 播放完一个播放一个
     */
    @Subscribe
    public void playNextAudioEvent(Offset o) {
        // Offset carries a pending segment posted on completion, with row as the page and column
        // as the track; the matching area replays it through clickListener, so the range check and
        // pending logic apply again.
        if (hotAreaData.pageIndex == o.row
                && hotAreaData.trackIndex == o.column) {
            clickListener.onClick(hotArea);
        }

    }

    /**
     * 播放完成，更新背景
     */
    @Subscribe
    public void playAudioCompletedEvent(ModeEvent modeEvent) {
        // Only the area whose segment just finished handles completion, and nothing happens while
        // the player is paused.
        if (hotAreaData.pageIndex == modeEvent.mode.pageNo
                && hotAreaData.trackIndex == modeEvent.mode.sectionNo) {
            if (!readManager.paused) {
                DotReadPlayer.PlaySegment playSegment = readManager
                        .getPreItem();
                DotReadPlayer.PlaySegment nextItem = readManager
                        .getNextItem();
                // In mode 2 a finished area that bounds the repeat range gets its start or end
                // marker back; any other area gets the normal outline.
                if (readManager.getMode() == 2
                        && playSegment.pageNo == hotAreaData.pageIndex
                        && playSegment.sectionNo == hotAreaData.trackIndex) {
                    hotArea.setBackgroundResource(R.drawable.hot_area_select_start_positon);

                } else if (readManager.getMode() == 2
                        && nextItem.pageNo == hotAreaData.pageIndex
                        && nextItem.sectionNo == hotAreaData.trackIndex) {
                    hotArea.setBackgroundResource(R.drawable.hot_area_select_end_position);
                } else {
                    if (PrefsUtils.getBoolean("pref_show_hot_area", true)) {
                        hotArea.setBackgroundResource(R.drawable.hot_area_unclicked);
                    } else {
                        hotArea.setBackgroundResource(0);
                    }
                }

                // 先播放等待中的热区
                DotReadPlayer.PlaySegment pendingItem = readManager.getPendingItem();
                // A tap made during playback takes priority over automatic advance; pending is
                // cleared after posting so the next completion does not replay it.
                if (pendingItem != null) {
                    EventBus.getDefault().post(
                            new Offset(pendingItem.pageNo, pendingItem.sectionNo));
                    readManager.setPendingItem(null);
                } else {
                    // Mode 1 reads continuously; for example, finishing section 3 on a page whose
                    // type is 5 posts Position(page, 4), while finishing section 5 posts nothing
                    // and playback stops.
                    if (readManager.mode == 1) {
                        if (!readManager.paused) {
                            if (!readManager.stopRequested) {
                                // Continuous mode moves to the next section until the last section (type) on
                                // the same page; it never crosses to another page here.
                                if (modeEvent.mode.sectionNo + 1 <= modeEvent.mode.type) {
                                    EventBus.getDefault().post(
                                            new Position(modeEvent.mode.pageNo, modeEvent.mode.sectionNo + 1));
                                }
                            }
                        }
                    } else if (readManager.mode == 2) {
                        if (!readManager.paused) {
                            if (!readManager.stopRequested) {
                                // Mode 2 repeats from the pre item to the next item. If the range
                                // ends on a later page, playback advances within this page up to
                                // type; otherwise it advances up to the end section. With end
                                // section 4, finishing 3 posts Position(page, 4) and finishing 4
                                // posts SELECT_FINISH.
                                if (readManager.getNextItem().pageNo > modeEvent.mode.pageNo) {
                                    if (modeEvent.mode.sectionNo + 1 <= modeEvent.mode.type) {
                                        EventBus.getDefault().post(
                                                new Position(modeEvent.mode.pageNo, modeEvent.mode.sectionNo + 1));
                                    }
                                } else {
                                    if (modeEvent.mode.sectionNo + 1 <= readManager.getNextItem().sectionNo) {
                                        EventBus.getDefault().post(
                                                new Position(modeEvent.mode.pageNo, modeEvent.mode.sectionNo + 1));
                                    } else {
                                        EventBus.getDefault().post(
                                                new SelectEvent(SelectEvent.SelectState.SELECT_FINISH));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // 播放到本热区
    @Subscribe
    public void playAudioEvent(Position p) {
        // Here Position.left is the page and Position.top the track; the matching area plays as if
        // it had been tapped.
        if (p.left == hotAreaData.pageIndex && p.top == hotAreaData.trackIndex) {
            clickListener.onClick(hotArea);
        }
    }

    public HotAreaView(Context context, ListenTextQuestionAnalyzeView parentView) {
        super(context);
        this.parentView = parentView;
        setupView();
        // Registers at construction so events reach the area before it is attached;
        // onAttachedToWindow registers again only after a detach has unregistered it.
        EventBus.getDefault().register(this);
    }
    
    public void updateBackground() {
        DotReadPlayer.PlaySegment playSegment = readManager.getPreItem();
        DotReadPlayer.PlaySegment nextItem = readManager.getNextItem();
        // In mode 2 the repeat-range start and end areas are skipped so their start/end markers
        // survive the toggle.
        if (readManager.getMode() == 2 &&
                ((playSegment.pageNo == hotAreaData.pageIndex && playSegment.sectionNo == hotAreaData.trackIndex) ||
                (nextItem.pageNo == hotAreaData.pageIndex && nextItem.sectionNo == hotAreaData.trackIndex))) {
            // 复读起止热区保留原背景
        } else {
            if (PrefsUtils.getBoolean("pref_show_hot_area", true)) {
                hotArea.setBackgroundResource(R.drawable.hot_area_unclicked);
            } else {
                hotArea.setBackgroundResource(0);
            }
        }
    }

    public void setupView() {
        View contentView = View.inflate(getContext(), R.layout.layout_hot_area,
                this);
        hotArea = contentView.findViewById(R.id.v_hot_area);
        // When the preference is on, the layout's own background stays; only the off state clears
        // it.
        if (!PrefsUtils.getBoolean("pref_show_hot_area",
                true)) {
            hotArea.setBackgroundResource(0);
        }
        hotArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are refused while mode 1 continuous reading runs; event-driven plays skip
                // this check because they call clickListener directly.
                if (readManager.getMode() == 1) {
                    ToastUtil.showToast(getContext(),
                            "连读结束后才可以点读哦！");
                } else {
                    clickListener.onClick(hotArea);
                }
            }
        });
    }

    /**
     * In mode 2 the area at the range start gets the start marker and plays at once through
     * clickListener, so binding the page that holds the range start begins repeat playback; the
     * end area only gets its marker.
     */
    public void bind(PageInfo.PageDetail detail, int size, int pageIndex) {
        this.pageIndex = size;
        hotAreaData = detail;
        if (readManager.getMode() == 2) {
            if (hotAreaData.pageIndex == readManager.getPreItem().pageNo && hotAreaData.trackIndex == readManager.getPreItem().sectionNo) {
                    hotArea.setBackgroundResource(R.drawable.hot_area_select_start_positon);
                    clickListener.onClick(hotArea);
            } else if (hotAreaData.pageIndex == readManager.getNextItem().pageNo && hotAreaData.trackIndex == readManager.getNextItem().sectionNo) {
                hotArea.setBackgroundResource(R.drawable.hot_area_select_end_position);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters on detach so areas removed by the parent's setData stop receiving events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shared path for taps and event-driven plays; it does nothing while the player is paused.
     */
    private View.OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!readManager.paused) {
                DotReadPlayer.PlaySegment psPreItem = readManager.getPreItem();
                DotReadPlayer.PlaySegment psNextItem = readManager.getNextItem();

                // In mode 2, areas outside the range from pre to next are rejected, comparing page
                // first and then track. With a range from page 1 track 2 to page 2 track 3: page 1
                // track 1 is rejected, page 2 track 3 is allowed and page 2 track 4 is rejected.
                if (readManager.getMode() == 2
                        && ((hotAreaData.pageIndex < psPreItem.pageNo
                                || hotAreaData.pageIndex > psNextItem.pageNo)
                                || (hotAreaData.pageIndex == psPreItem.pageNo
                                        && hotAreaData.trackIndex < psPreItem.sectionNo)
                                || (hotAreaData.pageIndex == psNextItem.pageNo
                                        && hotAreaData.trackIndex > psNextItem.sectionNo))) {
                    ToastUtil.showToast(getContext(),
                            "该点读热区不在复读区域内");
                    return;
                }

                // While audio plays, the segment is queued and the current audio stopped;
                // playAudioCompletedEvent later picks up the pending item and posts it as an
                // Offset.
                if (readManager.isPlaying()) {
                    Logger.d(TAG, "isPlaying:true");
                    readManager.setPendingItem(new DotReadPlayer.PlaySegment(pageIndex,
                            hotAreaData.pageIndex, hotAreaData.trackIndex,
                            hotAreaData.audioStart, hotAreaData.audioEnd,
                            hotAreaData.audioOffset));
                    readManager.stopPreAudio();
                } else {
                    ListenTextQuestionAnalyzeView questionAnalyzeView = parentView;
                    // Otherwise the area is marked clicked and the parent resolves the audio file
                    // and starts the player.
                    v.setBackgroundResource(R.drawable.hot_area_clicked);
                    questionAnalyzeView.playHotArea(hotAreaData);
                }
            }
        }
    };
}
