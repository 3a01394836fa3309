/*
 * Represents one tappable area of a dot-read page and reacts over the default EventBus to the
 * shared DotReadPlayer's state. A user tap, or an event naming this area's page and track, runs
 * clickListener. That listener checks the mode 2 range limits, queues the area if audio is already
 * playing, or highlights it and asks DotReadPageFragment.playArea to start it. When a segment
 * finishes, the matching view resets its background and decides what plays next: a queued item,
 * the next section or page in mode 1, or the next section up to the range end in mode 2. Each view
 * registers in its constructor and unregisters when detached from the window.
 */
package com.cyvorio.rc.modules.playnative.base.question.dotread;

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
import com.cyvorio.dotread.model.PlaySourceEvent;
import com.cyvorio.dotread.model.Position;
import com.cyvorio.dotread.model.SelectEvent;
import com.cyvorio.dotread.model2.PageInfo;
import com.cyvorio.rc.student.pk.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HotAreaView extends LinearLayout {
    private static final String TAG = HotAreaView.class.getSimpleName();

    private View areaView;
    private PageInfo.PageDetail areaInfo;
    /**
     * The owning page fragment; accepted taps are passed to its playArea.
     */
    private final DotReadPageFragment fragment;
    private DotReadPlayer readController;

    /**
     * Holds the size value given to bind; it is used only as the first PlaySegment argument for a
     * queued area.
     */
    private int pageIndex;

    @Subscribe
    public void showHotAreaEvent(HotAreaToggleEvent event) {
        updateBackground();
    }

    @Subscribe
    public void againReadOverEvent(DotReadConfig event) {
        // If this area was the start or end of the range, its highlight returns to the plain look,
        // or to no background when pref_show_hot_area is off.
        if ((readController.getPreItem().pageNo == areaInfo.pageIndex && readController.getPreItem().sectionNo == areaInfo.trackIndex)
                || ((readController.getNextItem().pageNo == areaInfo.pageIndex
                && readController.getNextItem().sectionNo == areaInfo.trackIndex))) {
            if (PrefsUtils.getBoolean("pref_show_hot_area", true))
                areaView.setBackgroundResource(R.drawable.hot_area_unclicked);
            else
                areaView.setBackgroundResource(0);
        }
    }

    /**
     * 播放下一条可点读音频
     */
    @Subscribe
    public void playNextAudioEvent(Offset event) {
        // Offset is posted for a queued area after the previous segment completes; a matching row
        // and column replays the tap through clickListener, bypassing the mode 1 toast.
        if (areaInfo.pageIndex == event.row && areaInfo.trackIndex == event.column) {
            clickListener.onClick(areaView);
        }
    }

    /**
     * 播放完成事件
     */
    @Subscribe
    public void playAudioCompletedEvent(ModeEvent event) {
        // Only the view of the finished segment acts, and nothing happens while the player is
        // paused.
        if (areaInfo.pageIndex == event.mode.pageNo && areaInfo.trackIndex == event.mode.sectionNo) {
            if (!readController.paused) {
                DotReadPlayer.PlaySegment startItem = readController.getPreItem();
                DotReadPlayer.PlaySegment endItem = readController.getNextItem();
                // Mode 2 endpoints keep their start or end highlight; any other area goes back to
                // plain.
                if (readController.getMode() == 2 && startItem.pageNo == areaInfo.pageIndex && startItem.sectionNo == areaInfo.trackIndex) {
                    areaView.setBackgroundResource(R.drawable.hot_area_select_start_positon);
                } else if (readController.getMode() == 2 && endItem.pageNo == areaInfo.pageIndex && endItem.sectionNo == areaInfo.trackIndex) {
                    areaView.setBackgroundResource(R.drawable.hot_area_select_end_position);
                } else {
                    if (PrefsUtils.getBoolean("pref_show_hot_area", true))
                        areaView.setBackgroundResource(R.drawable.hot_area_unclicked);
                    else
                        areaView.setBackgroundResource(0);
                }
                // A queued tap takes priority over automatic advance: it is re-posted as an Offset
                // and cleared, so the next completion advances normally.
                DotReadPlayer.PlaySegment toPlayItem = readController.getPendingItem();
                if (toPlayItem != null) {
                    EventBus.getDefault().post(new Offset(toPlayItem.pageNo, toPlayItem.sectionNo));
                    readController.setPendingItem(null);
                } else {
                    if (readController.mode == 1) {//连读
                        if (!readController.paused && !readController.stopRequested) {
                            // In mode 1, type bounds the section numbers: finishing section 3 with
                            // type 5 posts Position for section 4, while finishing section 5 asks
                            // for the next page.
                            if (event.mode.sectionNo + 1 <= event.mode.type) {
                                EventBus.getDefault().post(new Position(event.mode.pageNo, event.mode.sectionNo + 1));
                            } else {
                                EventBus.getDefault().post(new PlaySourceEvent(event.mode.pageNo + 1, PlaySourceEvent.PlaySource.FROM_PLAY_AUDIO));
                            }
                        }
                    } else if (readController.mode == 2) {
                        if (!readController.paused && !readController.stopRequested) {
                            // In mode 2, a range that ends on a later page runs through this page
                            // as in mode 1. On the end page, playback stops after the end item's
                            // section; for example, with end section 4 it plays 2, 3 and 4, then
                            // posts SELECT_FINISH.
                            if (readController.getNextItem().pageNo > event.mode.pageNo) {
                                if (event.mode.sectionNo + 1 <= event.mode.type) {
                                    EventBus.getDefault().post(new Position(event.mode.pageNo, event.mode.sectionNo + 1));
                                } else {
                                    EventBus.getDefault().post(new PlaySourceEvent(event.mode.pageNo + 1, PlaySourceEvent.PlaySource.FROM_PLAY_AUDIO));
                                }
                            } else {
                                if (event.mode.sectionNo + 1 <= readController.getNextItem().sectionNo) {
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
    }

    @Subscribe
    public void playAudioEvent(Position event) {
        // Position uses left as the page and top as the area number.
        if (event.left == areaInfo.pageIndex && event.top == areaInfo.trackIndex) {
            clickListener.onClick(areaView);
        }
    }

    /**
     * initView runs before registration so that readController and areaView exist when events
     * arrive.
     */
    public HotAreaView(Context context, DotReadPageFragment fragment) {
        super(context);
        this.fragment = fragment;
        initView();
        EventBus.getDefault().register(this);
    }

    /**
     * Applies the hot-area visibility preference to every area except mode 2 range endpoints,
     * which keep their highlight.
     */
    public void updateBackground() {
        DotReadPlayer.PlaySegment startItem = readController.getPreItem();
        DotReadPlayer.PlaySegment endItem = readController.getNextItem();
        if (!(readController.getMode() == 2 &&
                ((startItem.pageNo == areaInfo.pageIndex && startItem.sectionNo == areaInfo.trackIndex)
                        || (endItem.pageNo == areaInfo.pageIndex && endItem.sectionNo == areaInfo.trackIndex)))) {
            if (PrefsUtils.getBoolean("pref_show_hot_area", true))
                areaView.setBackgroundResource(R.drawable.hot_area_unclicked);
            else
                areaView.setBackgroundResource(0);
        }
    }

    public void initView() {
        View hotAreaView = inflate(getContext(), R.layout.layout_hot_area, this);
        readController = DotReadPlayer.getInstance(getContext());
        areaView = hotAreaView.findViewById(R.id.v_hot_area);
        // pref_show_hot_area defaults to true; when it is off, the area stays tappable but has no
        // background.
        if (!PrefsUtils.getBoolean("pref_show_hot_area", true))
            areaView.setBackgroundResource(0);

        areaView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A user tap is refused during mode 1 continuous reading; events that call
                // clickListener directly are not blocked.
                if (readController.getMode() == 1) {
                    ToastUtil.showToast(getContext(), "连读结束后才可以点读哦！");
                } else {
                    clickListener.onClick(areaView);
                }
            }
        });
    }

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(final View v) {
            // While the player is paused, both real and simulated taps are ignored.
            if (!readController.paused) {
                DotReadPlayer.PlaySegment preItem = readController.getPreItem();
                DotReadPlayer.PlaySegment nextItem = readController.getNextItem();
                // In mode 2, only areas between the start and end items, compared by page and then
                // by section, may play; for example, with start (2,3) and end (4,1), (2,2) and
                // (4,2) are refused while (3,7) is allowed.
                if (readController.getMode() == 2 &&
                        (areaInfo.pageIndex < preItem.pageNo || areaInfo.pageIndex > nextItem.pageNo
                                || (areaInfo.pageIndex == preItem.pageNo && areaInfo.trackIndex < preItem.sectionNo)
                                || (areaInfo.pageIndex == nextItem.pageNo && areaInfo.trackIndex > nextItem.sectionNo))) {
                    ToastUtil.showToast(getContext(), "该点读热区不在复读区域内");
                } else {
                    // While audio plays, the area is queued and the current audio stopped; when a
                    // completion event arrives, playAudioCompletedEvent re-posts the queued area
                    // as an Offset.
                    if (readController.isPlaying()) {
                        Logger.d(TAG, "isPlaying:" + true);
                        readController.setPendingItem(new DotReadPlayer.PlaySegment(pageIndex, areaInfo.pageIndex,
                                areaInfo.trackIndex, areaInfo.audioStart, areaInfo.audioEnd, areaInfo.audioOffset));
                        readController.stopPreAudio();
                    } else {
                        if (readController.getMode() == 2 && preItem.pageNo == areaInfo.pageIndex && preItem.sectionNo == areaInfo.trackIndex) {
                            v.setBackgroundResource(R.drawable.hot_area_select_start_positon_clicked);
                        } else if (readController.getMode() == 2 && nextItem.pageNo == areaInfo.pageIndex && nextItem.sectionNo == areaInfo.trackIndex) {
                            v.setBackgroundResource(R.drawable.hot_area_select_end_position_clicked);
                        } else {
                            v.setBackgroundResource(R.drawable.hot_area_clicked);
                        }
                        // The highlight is set before playback and reset by the completion event.
                        fragment.playArea(areaInfo);
                    }
                }
            }
        }
    };

    public void bind(PageInfo.PageDetail dataInfo, int size) {
        // Event handlers read areaInfo, so bind must run before the view receives events.
        this.pageIndex = size;
        this.areaInfo = dataInfo;
        if (readController.getMode() == 2) {
            // In mode 2, the range-start area plays as soon as it is bound, so the page holding
            // the range start begins there when rendered.
            if (areaInfo.pageIndex == readController.getPreItem().pageNo && areaInfo.trackIndex == readController.getPreItem().sectionNo) {
                areaView.setBackgroundResource(R.drawable.hot_area_select_start_positon);
                clickListener.onClick(areaView);
            } else if (areaInfo.pageIndex == readController.getNextItem().pageNo && areaInfo.trackIndex == readController.getNextItem().sectionNo) {
                areaView.setBackgroundResource(R.drawable.hot_area_select_end_position);
            }
        }
        Logger.d(TAG, "hotAreaViewPage:" + dataInfo.pageIndex);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops removed areas, for example after renderHotAreas clears the
        // layout, from answering events.
        EventBus.getDefault().unregister(this);
    }
}
