/*
 * Runs one idiom-guessing level: the player taps character cells in a grid to fill four input
 * slots, and the typed answer is checked once the slots hold as many characters as the level's
 * fixWord. onDataReady sets up the board and, unless the first-run guide chain takes over, starts
 * the countdown from getKeyboard(); countdownListener and coldClockListener drive the clock
 * display. Three paid tools go through loadData, onProcess and onGet, keyed by action ids 2 to 4,
 * with action id 1 submitting the level result. The inherited homeworkInfo, cast to
 * PhraseUserInfo, is the shared state: the puzzle, the tool list and the tool counts. The finished
 * flag gates clicks, animations and tools after a correct answer.
 */
package com.cyvorio.rc.modules.idiom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.CharCell;
import com.cyvorio.rc.base.bean.IntegralProgress;
import com.cyvorio.rc.base.bean.PhraseUserInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.ClickThrottle;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.idiom.anim.ExplosionField;
import com.cyvorio.rc.modules.idiom.anim.IdiomMoveAnimation;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.idiom.dialog.ToolExchangeDialog;
import com.cyvorio.rc.modules.idiom.guide.PlayAnswerGuide;
import com.cyvorio.rc.modules.idiom.guide.PlayGuessGuide;
import com.cyvorio.rc.modules.idiom.guide.ToolsGuide;
import com.cyvorio.rc.modules.idiom.widget.IdiomGuessCellView;
import com.cyvorio.rc.modules.idiom.widget.IdiomGuessGridLayout;
import com.cyvorio.rc.modules.idiom.widget.IdiomTextView;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.PlayFragment;
import com.cyvorio.rc.modules.play.answer.DualCountdown;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.BadgeView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 猜成语关卡
 */
public class IdiomGuessFragment extends PlayFragment {

    @AttachViewId(R.id.tv_idiom_title)
    private TextView titleView;

    @AttachViewId(R.id.iv_idiom_guess_tools_1)
    private ImageView tool1Image;

    @AttachViewId(R.id.iv_idiom_guess_tools_2)
    private ImageView tool2Image;

    @AttachViewId(R.id.iv_idiom_guess_tools_3)
    private ImageView tool3Image;

    /**
     * Grid of candidate characters; it also tracks which cells are wrong (getWrongListSize,
     * explodeWrongCells) and can supply a right one (getOneRightCell).
     */
    @AttachViewId(R.id.girdLayout)
    private IdiomGuessGridLayout gridLayout;

    /**
     * guessView1 to guessView4 are the answer slots in reading order; every answer string in this
     * class joins their texts 1, 2, 3, 4.
     */
    @AttachViewId(R.id.tv_idiom_guess_1)
    private IdiomTextView guessView1;

    @AttachViewId(R.id.tv_idiom_guess_2)
    private IdiomTextView guessView2;

    @AttachViewId(R.id.tv_idiom_guess_3)
    private IdiomTextView guessView3;

    @AttachViewId(R.id.tv_idiom_guess_4)
    private IdiomTextView guessView4;

    @AttachViewId(R.id.parent)
    private RelativeLayout rootLayout;

    @AttachViewId(R.id.iv_idiom_guess_clock)
    private ImageView clockImage;

    @AttachViewId(R.id.tv_idiom_guess_clock)
    private TextView clockText;

    @AttachViewId(R.id.iv_back)
    private ImageView backButton;

    /**
     * Created in onCreateImpl but only attached to the tool images in refreshToolBadges, which
     * re-attaches them on every call.
     */
    private BadgeView badge1;
    private BadgeView badge2;
    private BadgeView badge3;

    @AttachViewId(R.id.iv_idiom_guess_image)
    private ImageView guessImage;

    @AttachViewId(R.id.ll_idiom_name)
    private LinearLayout nameLayout;

    @AttachViewId(R.id.iv_bg)
    private ImageView bgImage;

    /**
     * Set true only when a full correct answer is entered, and nothing in this class sets it back
     * to false, so from then on cell clicks, tool clicks and the return animations in
     * cellChangeListener are all ignored.
     */
    private boolean finished;
    /**
     * Read from the "guess_is_last_level" argument and only forwarded to
     * IdiomActionSender.sendGuessResult.
     */
    private boolean lastLevel; // 最后一关
    private String levelSeq;

    private MessageDialog exitDialog;

    /**
     * Cell clicks go ahead only while canClick() returns true; it is built with 400L.
     */
    private ClickThrottle clickThrottle = new ClickThrottle(400L);

    /**
     * Shared by the back button and the three tool images, and told apart by view id; each tool
     * index here matches userProps index and, plus 2, the loadData action id.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_back:
                    showExitDialog();
                    break;
                case R.id.iv_idiom_guess_tools_1:
                    if (!finished) {
                        // Tool 1 removes wrong cells, so with none left it only shows a toast and
                        // never opens the exchange or confirm dialog, even though
                        // refreshToolBadges merely dims it.
                        if (gridLayout.getWrongListSize() <= 0) {
                            ToastUtil.showToast(App.getAppContext(), "没有干扰项了");
                        } else {
                            // tryUseTool returns true when the count is 0 and it has opened the
                            // exchange dialog instead; only with stock left does the confirm
                            // dialog appear.
                            if (!tryUseTool(0)) {
                                showToolConfirm(0);
                            }
                        }
                    }
                    break;
                case R.id.iv_idiom_guess_tools_2:
                    if (!finished) {
                        if (!tryUseTool(1)) {
                            showToolConfirm(1);
                        }
                    }
                    break;
                case R.id.iv_idiom_guess_tools_3:
                    if (!finished) {
                        if (!tryUseTool(2)) {
                            showToolConfirm(2);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Called back by the four slots; only onCleared acts, sending the character from the cleared
     * slot back to its grid cell with moveCallback.
     */
    IdiomTextView.OnDataChangeListener cellChangeListener = new IdiomTextView.OnDataChangeListener() {
        @Override
        public void onFilled(View inputView, View destView, CharCell cell) {

        }

        @Override
        public void onCleared(View inputView, View destView, CharCell cell) {
            if (!finished) {
                // 播放文字从空input框移动回原地的动画
                IdiomMoveAnimation anim = new IdiomMoveAnimation(getActivity(), cell,
                        inputView, destView, moveCallback);
                anim.start();
            }
        }
    };

    /**
     * Used for the slot-to-grid return after a slot is cleared; when the move ends the grid cell
     * gets status 0 again, the same status restoreCallback gives on its return trips.
     */
    IdiomMoveAnimation.MoveAnimCallback<IdiomTextView, IdiomGuessCellView> moveCallback =
            new IdiomMoveAnimation.MoveAnimCallback() {
                @Override
                public void onMoveEnd(CharCell cell, View inputView, View destView) {
                    handleMoveEnd(cell, (IdiomTextView) inputView, (IdiomGuessCellView) destView);
                }

                @Override
                public void onMoveStart(CharCell cell, View inputView, View destView) {
                    handleMoveStart(cell, (IdiomTextView) inputView, (IdiomGuessCellView) destView);
                }

                public void handleMoveStart(CharCell cell, IdiomTextView inputView, IdiomGuessCellView destView) {

                }

                public void handleMoveEnd(CharCell cell, IdiomTextView inputView, IdiomGuessCellView destView) {
                    destView.setCellStatus(0);
                }
            };

    /**
     * Main input path: a tap moves the cell's character into an answer slot with
     * reverseMoveCallback, which checks the answer once enough characters are in place.
     */
    IdiomGuessGridLayout.OnCellClickListener cellClickListener = new IdiomGuessGridLayout.OnCellClickListener() {
        @Override
        public void onCellClick(final IdiomGuessCellView view, final CharCell cell, int row, int column) {
            // Cells whose index is 1 do not react to taps at all.
            if (cell.index != 1) {
                // A tap during any running IdiomMoveAnimation is dropped, so two characters never
                // fly to the same free slot at once.
                if (!IdiomMoveAnimation.isAnimating()) {
                    if (!finished && clickThrottle.canClick()) {
                        ((MainNavigationFragment) getUIFragmentHelper()).playAudio(
                                "music/idiom_play_click.mp3", false);
                        // When hasSameLength accepts the current input but it is not the answer,
                        // the placed characters are first sent back to the grid; items with index
                        // 2 stay in their slots.
                        if (isAnswerCorrect() && !isAnswerComplete()) {
                            // In this state findEmptyGuessView returns the first slot holding a
                            // returnable item, and that slot is the one the tapped character will
                            // take over.
                            final IdiomTextView emptyView = findEmptyGuessView();
                            playMoveAnimations(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                    super.onAnimationStart(animation);
                                    // The slot is given the new item as soon as the return
                                    // animations start, so that findEmptyGuessView and the final
                                    // answer check see it; the cell gets status 1 to show it has
                                    // been taken.
                                    emptyView.setGuessItem(view, cell);
                                    view.setCellStatus(1);
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    // Only after every old character is back in the grid does the
                                    // tapped one fly into the slot; reverseMoveCallback then
                                    // redraws it and checks the answer.
                                    new IdiomMoveAnimation(getActivity(), cell,
                                            view, emptyView, reverseMoveCallback).start();
                                }
                            });
                        } else {
                            // May be null once all four slots hold something; reverseMoveCallback
                            // checks destView for null, so the move still runs and only the answer
                            // check follows.
                            IdiomTextView emptyView = findEmptyGuessView();
                            view.setCellStatus(1);
                            IdiomMoveAnimation anim = new IdiomMoveAnimation(getActivity(), cell,
                                    view, emptyView, reverseMoveCallback);
                            anim.start();
                        }
                    }
                }
            }
        }
    };

    /**
     * Grid-to-slot move: the slot takes the item and is not clickable for the flight, then shows
     * its text and, once the input length matches fixWord, the answer is judged.
     */
    IdiomMoveAnimation.MoveAnimCallback<IdiomGuessCellView, IdiomTextView> reverseMoveCallback =
            new IdiomMoveAnimation.MoveAnimCallback() {
                @Override
                public void onMoveEnd(CharCell cell, View inputView, View destView) {
                    handleMoveEnd(cell, (IdiomGuessCellView) inputView, (IdiomTextView) destView);
                }

                @Override
                public void onMoveStart(CharCell cell, View inputView, View destView) {
                    handleMoveStart(cell, (IdiomGuessCellView) inputView, (IdiomTextView) destView);
                }

                public void handleMoveStart(CharCell cell, IdiomGuessCellView inputView, IdiomTextView destView) {
                    if (destView != null) {
                        destView.setGuessItem(inputView, cell);
                        destView.setClickable(false);
                    }
                }

                public void handleMoveEnd(CharCell cell, IdiomGuessCellView inputView, IdiomTextView destView) {
                    if (destView != null) {
                        destView.refreshText();
                        destView.setClickable(true);
                    }
                    // For a four-character fixWord this fires once the joined text of the four
                    // slots reaches length 4, whether or not the characters are right.
                    if (getInputLength() == ((PhraseUserInfo) homeworkInfo).phraseInfo.fixWord.length()) {
                        if (isAnswerComplete()) {
                            // 答案正确
                            finished = true;
                            getKeyboard().resume();
                            clearInputStyles();
                            // The shake is what submits the result: when it ends, shakeView calls
                            // setKeyboardEnabled(true), which runs loadData(1, ...).
                            shakeView(nameLayout);
                        } else {
                            ((MainNavigationFragment) getUIFragmentHelper()).playAudio(
                                    "music/idiom_play_guess_wrong.mp3", false);
                            // 答案错误
                            String answer = "" + guessView1.getText() + guessView2.getText() + guessView3.getText() + guessView4.getText();
                            // The toast reports how many characters IdiomPuzzleUtils.matchCount
                            // counts as right for the wrong answer.
                            int count = IdiomPuzzleUtils.matchCount(((PhraseUserInfo) homeworkInfo), answer);
                            ToastUtil.showToast(App.getAppContext(), "只对了" + count + "个字");
                            resetWrongInputs();
                        }
                    }
                }
            };

    /**
     * Called after the exchange dialog closes with either outcome; it only redraws the badges from
     * homeworkInfo, which the dialog was handed as toolData.
     */
    private ToolExchangeDialog.ResultListener answerDialogListener = new ToolExchangeDialog.ResultListener() {
        @Override
        public void onResult(boolean success) {
            refreshToolBadges();
        }
    };

    /**
     * Used by playMoveAnimations to send placed characters back to the grid: the slot is emptied
     * as the move starts and the grid cell goes back to status 0 as it ends.
     */
    IdiomMoveAnimation.MoveAnimCallback<IdiomTextView, IdiomGuessCellView> restoreCallback =
            new IdiomMoveAnimation.MoveAnimCallback() {
                @Override
                public void onMoveEnd(CharCell cell, View inputView, View destView) {
                    handleMoveEnd(cell, (IdiomTextView) inputView, (IdiomGuessCellView) destView);
                }

                @Override
                public void onMoveStart(CharCell cell, View inputView, View destView) {
                    handleMoveStart(cell, (IdiomTextView) inputView, (IdiomGuessCellView) destView);
                }

                public void handleMoveStart(CharCell cell, IdiomTextView inputView, IdiomGuessCellView destView) {
                    inputView.clearText(false);
                }

                public void handleMoveEnd(CharCell cell, IdiomTextView inputView, IdiomGuessCellView destView) {
                    destView.setCellStatus(0);
                }
            };

    /**
     * Main level clock, returned by createKeyboardConfig; each tick shows elapsedPeriod in seconds
     * and, when it runs out, ends the level with no result.
     */
    private DualCountdown.SimpleTimerCallback countdownListener = new DualCountdown.SimpleTimerCallback() {
        @Override
        public void onTick(int elapsedPeriod, int totalTime, boolean minuteGuess, boolean isBlasting) {
            super.onTick(elapsedPeriod, totalTime, minuteGuess, isBlasting);

            // While isBlasting, the text alternates red and white on each tick through blink; in
            // every other case it stays white.
            if (isBlasting) {
                if (blink) {
                    clockText.setTextColor(Color.RED);
                } else {
                    clockText.setTextColor(Color.WHITE);
                }
            } else {
                clockText.setTextColor(Color.WHITE);
            }

            // elapsedPeriod is in milliseconds, so 65000 shows as 65 seconds after
            // TimeFormatUtils.formatSeconds.
            String text = TimeFormatUtils.formatSeconds(elapsedPeriod / 1000);
            clockText.setText("" + text);
            blink = !blink;
        }

        private boolean blink;

        @Override
        public void onFinished(int elapsedPeriod) {
            super.onFinished(elapsedPeriod);
            clockText.setText("00:00");
            // A null progress reaches dispatchResult, but showResult skips IdiomActionSender when
            // progress is null.
            showResult(null);
        }
    };

    /**
     * Second timer, returned by createKeyboardOptions; tool 3's startAnswerTimer(30000) triggers
     * it, and tool 3 is unavailable and the clock icon changes for as long as it runs.
     */
    private DualCountdown.SimpleTimerCallback coldClockListener = new DualCountdown.SimpleTimerCallback() {
        @Override
        public void onStart(int totalTime) {
            super.onStart(totalTime);
            tool3Image.setEnabled(false);
            ViewHelper.setAlpha(tool3Image, 0.2f);
            clockImage.setImageResource(R.drawable.idiom_icon_cold_clock);
        }

        @Override
        public void onFinished(int elapsedPeriod) {
            super.onFinished(elapsedPeriod);
            tool3Image.setEnabled(true);
            ViewHelper.setAlpha(tool3Image, 1f);
            // The context is cast to Activity for ExplosionField; the normal clock icon is put
            // back only once the explosion animation ends.
            ExplosionField.attachToActivity((Activity) getContext())
                    .explodeViewWithListener(clockImage, new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            clockImage.setImageResource(R.drawable.idiom_guess_clock);
                        }
                    });
        }
    };

    /**
     * Lets callers hand in a finished IntegralProgress directly; it takes the same showResult path
     * as a successful submit.
     */
    public void bindData(Object data) {
        showResult((IntegralProgress) data);
    }

    @Override
    public void onDataReady(Object levelData) {
        // Entry point once the level data is loaded; levelData must be a PhraseUserInfo, the same
        // object read later as homeworkInfo.
        startLevel((PhraseUserInfo) levelData);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Both values come from the fragment arguments and are used only for the title and the
        // result sender.
        lastLevel = getArguments().getBoolean("guess_is_last_level");
        levelSeq = getArguments().getString("guess_level_seq");
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE); //设置导航栏类型
        badge1 = new BadgeView(getActivity());
        badge2 = new BadgeView(getActivity());
        badge3 = new BadgeView(getActivity());
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.idiom_layout_guess, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        titleView.setText("第" + levelSeq + "关");
        ((MainNavigationFragment) getUIFragmentHelper()).playAudio("music/idiom_play_bgm.mp3", true);
        bindClickListeners();
    }

    public void startLevel(PhraseUserInfo userInfo) {
        refreshBoard();
        if (!shouldShowGuide()) {
            // With no guide to show, the timer starts at once with 180000 and 10000; otherwise
            // guideListener starts it with the same values when the last guide closes.
            getKeyboard().start(180000, 10000);
        }
    }

    @Override
    public boolean hasKeyboard() {
        return true;
    }

    @Override
    public DualCountdown.SimpleTimerCallback createKeyboardConfig() {
        return countdownListener;
    }

    @Override
    public DualCountdown.SimpleTimerCallback createKeyboardOptions() {
        return coldClockListener;
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        // Data changes broadcast by these fragments reach onFriendsDataChange, which rebuilds the
        // board.
        return new Class[]{IdiomMapFragment.class, IdiomMapFragment2.class, IdiomMainFragment.class};
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // refreshBoard rebuilds the grid and clears the slots but leaves finished and the timers
        // as they are.
        refreshBoard();
    }

    /**
     * Confirm dialog for a tool that is in stock; the icon, title and subtitle come from the
     * tool's userProps entry.
     */
    private void showToolConfirm(final int index) {
        // The dialog's cancel listener calls getKeyboard().pause() again.
        getKeyboard().resume();
        final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 40);
        switch (index) {
            case 0:
                dialog.setIconResource(R.drawable.idiom_tools_1_big);
                break;
            case 1:
                dialog.setIconResource(R.drawable.idiom_tools_2_big);
                break;
            case 2:
                dialog.setIconResource(R.drawable.idiom_tools_3_big);
                break;
        }
        dialog.setTitle("" + ((PhraseUserInfo) homeworkInfo).userProps.get(index).name);
        dialog.setSubTitle("" + ((PhraseUserInfo) homeworkInfo).userProps.get(index).additional);
        dialog.setOkButton("确定", new View.OnClickListener() {
            // The clicked flag makes the OK button ask for the tool once per dialog even if tapped
            // twice before it is dismissed.
            boolean clicked;

            @Override
            public void onClick(View v) {
                if (!clicked) {
                    loadToolData(index);
                    refreshToolBadges();
                    dialog.dismiss();
                    clicked = true;
                }
            }
        });
        dialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(BaseDialogFragment<?> dialog) {
                getKeyboard().pause();
            }
        });
        dialog.show(IdiomGuessFragment.this);
    }

    /**
     * Maps tool index 0, 1, 2 to action ids 2, 3, 4, which onProcess turns into use-tool requests
     * and onGet into the tool effects; other indexes do nothing.
     */
    private void loadToolData(int index) {
        switch (index) {
            case 0:
                loadData(2, 2);
                break;
            case 1:
                loadData(3, 2);
                break;
            case 2:
                loadData(4, 2);
                break;
        }
    }

    /**
     * Turns a character position 0 to 3 into its slot; any other value gives null.
     */
    private IdiomTextView getGuessView(int position) {
        return position == 0 ? guessView1 : (position == 1 ? guessView2 :
                (position == 2 ? guessView3 : (position == 3 ? guessView4 : null)));
    }

    private void shakeView(View v) {
        // The pivot is the horizontal middle of the padded content, in integer division: width 301
        // with no padding gives 150. pivotY is the bottom content edge, so the view swings about
        // its base.
        float pivotX = (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()) / 2 + v.getPaddingLeft();
        float pivotY = v.getHeight() - v.getPaddingBottom();
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1000L);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting the keyboard enabled also submits the level, so this has to run only
                // once the shake has ended.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setKeyboardEnabled(true);
                    }
                }, 0);
            }
        });
        // The pivot animators hold one value so the pivot stays fixed, while rotationX swings 55,
        // -30, 15, -15 and settles at 0 over the one second.
        set.playTogether(ObjectAnimator.ofFloat(v, "pivotX", pivotX, pivotX, pivotX, pivotX, pivotX),
                ObjectAnimator.ofFloat(v, "pivotY", pivotY, pivotY, pivotY, pivotY, pivotY),
                ObjectAnimator.ofFloat(v, "rotationX", 55f, -30f, 15f, -15f, 0f));
        set.start();
    }

    /**
     * Returns true when the tool is used up and the exchange dialog was shown, so the caller must
     * not open the confirm dialog too.
     */
    private boolean tryUseTool(int index) {
        int count = ((PhraseUserInfo) homeworkInfo).userProps.get(index).amount;
        // Only a count of exactly 0 opens the exchange dialog.
        if (count == 0) {
            ToolExchangeDialog dialog = (ToolExchangeDialog) BaseDialog.createCenterDialog(
                    getActivity(), ToolExchangeDialog.class, 40);
            dialog.toolData = (PhraseUserInfo) homeworkInfo;
            dialog.toolIndex = index;
            dialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
                @Override
                public void onCancel(BaseDialogFragment<?> dialog) {
                    getKeyboard().pause();
                }
            });
            dialog.setResultListener(answerDialogListener);
            dialog.show(this);

            // The dialog's cancel listener calls getKeyboard().pause().
            getKeyboard().resume();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tool 2 effect: a right cell from the grid gets status 2 and moves into the slot given by its
     * item's startIndex.
     */
    private void highlightRightCell() {
        IdiomGuessCellView cellView = gridLayout.getOneRightCell();
        if (cellView != null) {
            cellView.setCellStatus(2);
            // A startIndex outside 0 to 3 gives a null slot, which reverseMoveCallback checks for.
            IdiomTextView guessView = getGuessView(cellView.getGuessItem().startIndex);
            IdiomMoveAnimation anim = new IdiomMoveAnimation(getActivity(), cellView.getGuessItem()
                    , cellView, guessView, reverseMoveCallback);
            anim.start();
        }
    }

    /**
     * Despite its name, this only asks IdiomPuzzleUtils.hasSameLength about the joined slot text;
     * cellClickListener and findEmptyGuessView use it to pick their branch.
     */
    private boolean isAnswerCorrect() {
        String answer = "" + guessView1.getText() + guessView2.getText() + guessView3.getText() + guessView4.getText();
        return IdiomPuzzleUtils.hasSameLength((PhraseUserInfo) homeworkInfo, answer);
    }

    private void resetWrongInputs() {
        guessView1.markWrong();
        guessView2.markWrong();
        guessView3.markWrong();
        guessView4.markWrong();
    }

    private void clearInputStyles() {
        guessView1.markRight();
        guessView2.markRight();
        guessView3.markRight();
        guessView4.markRight();
    }

    @Override
    public void onPreAction(int command, int stringId) {
        super.onPreAction(command, stringId);
        if (command == 1) {
            // For the submit action the loading view gets color 0, which is fully transparent, so
            // the board stays visible under it.
            getLoadingView().setBackgroundColor(0);
        }
    }

    /**
     * Action 1 submits the level result for this package and phrase seq; actions 2, 3 and 4 send
     * the use-tool request for userProps 0, 1 and 2. Any other id returns null.
     */
    @Override
    public DataResponse onProcess(int actionId, int context, Object... objects) {
        DataResponse data = null;
        switch (actionId) {
            case 1:
                return new RequestBuilder<>().get(ApiUrls.getSubmitPassProgressUrl(((PhraseUserInfo) homeworkInfo).packageId,
                        ((PhraseUserInfo) homeworkInfo).phraseInfo.seq), new IntegralProgress(), -1);
            case 2:
                data = new RequestBuilder<>().get(ApiUrls.getUseToolUrl(((PhraseUserInfo) homeworkInfo).userProps.get(0).id), new DataResponse(), -1);
                break;
            case 3:
                data = new RequestBuilder<>().get(ApiUrls.getUseToolUrl(((PhraseUserInfo) homeworkInfo).userProps.get(1).id), new DataResponse(), -1);
                break;
            case 4:
                data = new RequestBuilder<>().get(ApiUrls.getUseToolUrl(((PhraseUserInfo) homeworkInfo).userProps.get(2).id), new DataResponse(), -1);
                break;
        }
        return data;
    }

    @Override
    public void onGet(int actionId, int context, final DataResponse dataResponse, Object... objects) {
        super.onGet(actionId, context, dataResponse, objects);
        // Tool counts go down only here, after the server has accepted the use request.
        switch (actionId) {
            case 1:
                showResult((IntegralProgress) dataResponse);
                break;
            case 2:
                ((PhraseUserInfo) homeworkInfo).userProps.get(0).amount -= 1;
                refreshToolBadges();
                // Placed characters go back to the grid first, so the wrong cells are removed from
                // a full grid; the badges are refreshed again after that because tool 1's alpha
                // depends on the wrong-cell count.
                playMoveAnimations(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        gridLayout.explodeWrongCells();
                        refreshToolBadges();
                    }
                });
                ((MainNavigationFragment) getUIFragmentHelper()).playAudio(
                        "music/idiom_play_tool_1.mp3", false);
                break;
            case 3:
                ((PhraseUserInfo) homeworkInfo).userProps.get(1).amount -= 1;
                refreshToolBadges();
                playMoveAnimations(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The returns run first so the revealed right character has its slot free.
                        highlightRightCell();
                        refreshToolBadges();
                    }
                });
                ((MainNavigationFragment) getUIFragmentHelper()).playAudio(
                        "music/idiom_play_tool_2.mp3", false);
                break;
            case 4:
                ((PhraseUserInfo) homeworkInfo).userProps.get(2).amount -= 1;
                refreshToolBadges();
                // Starts the 30000 ms timer handled by coldClockListener.
                getKeyboard().startAnswerTimer(30000);
                ((MainNavigationFragment) getUIFragmentHelper()).playAudio(
                        "music/idiom_play_tool_3.mp3", false);
                break;
        }
    }

    @Override
    public void onFail(int actionId, int context, DataResponse dataResponse, Object... objects) {
        super.onFail(actionId, context, dataResponse, objects);
        // Only a failed submit has a fallback: the content is shown again and the player can retry
        // or leave. Failed tool requests change no counts.
        if (actionId == 1) {
            showContent();
            showRetryDialog();
        }
    }

    private CommonDialog resultDialog;

    public void showRetryDialog() {
        // An earlier retry dialog is dismissed first, so repeated failures keep only one on
        // screen.
        if (resultDialog != null && resultDialog.isInited()) {
            resultDialog.dismiss();
        }
        resultDialog = DialogHelper.showMessageDialog(getActivity(), "", "重新提交", "退出", "答题结果提交失败，请重试！", new DialogHelper.OnDialogItemSelectListener() {
            @Override
            public void onItemSelected(BaseDialog dialog, int index) {
                // Option 0 submits again with action 1; any other choice leaves through
                // finishCallback.
                if (index == 0) {
                    loadData(1, 2);
                } else {
                    finishCallback();
                }
                resultDialog.dismiss();
            }
        });
        if (resultDialog != null && !resultDialog.isShown()) {
            resultDialog.show(this);
        }
    }

    public void showResult(IntegralProgress progress) {
        // dispatchResult always runs, even with null on timeout; the guess result is sent only
        // when there is real progress.
        super.dispatchResult(progress);
        if (progress != null) {
            IdiomActionSender.sendGuessResult(this, progress, lastLevel,
                    ((PhraseUserInfo) homeworkInfo).phraseInfo.guessed);
        }
    }

    /**
     * Enabling the keyboard also submits the level with loadData(1, UPDATE_TYPE_DEFAULT). shakeView
     * calls this when its animation ends, so finishing the shake is what sends the result. Any other
     * caller of setKeyboardEnabled will submit as well.
     */
    @Override
    public void setKeyboardEnabled(boolean enabled) {
        super.setKeyboardEnabled(enabled);
        loadData(1, UPDATE_TYPE_DEFAULT);
    }

    /**
     * 绑定控件的点击事件
     */
    private void bindClickListeners() {
        backButton.setOnClickListener(toolClickListener);
        tool1Image.setOnClickListener(toolClickListener);
        tool2Image.setOnClickListener(toolClickListener);
        tool3Image.setOnClickListener(toolClickListener);
        guessView1.setOnDataChangeListener(cellChangeListener);
        guessView2.setOnDataChangeListener(cellChangeListener);
        guessView3.setOnDataChangeListener(cellChangeListener);
        guessView4.setOnDataChangeListener(cellChangeListener);
    }

    /**
     * 更新Fragment视图
     */
    private void refreshBoard() {
        // The order matters: refreshToolBadges reads the wrong-cell count from the grid, so the
        // grid has to be filled first.
        loadImages();
        fillGridCells();
        refreshToolBadges();
        resetGuessViewStates();
    }

    /**
     * 重置[猜成语]View的状态
     */
    private void resetGuessViewStates() {
        guessView1.clearText(false);
        guessView2.clearText(false);
        guessView3.clearText(false);
        guessView4.clearText(false);
    }

    /**
     * 刷新道具数量
     */
    private void refreshToolBadges() {
        badge1.setTargetView(tool1Image);
        badge2.setTargetView(tool2Image);
        badge3.setTargetView(tool3Image);

        badge1.setBadgeCount(((PhraseUserInfo) homeworkInfo).userProps.get(0).amount);
        badge2.setBadgeCount(((PhraseUserInfo) homeworkInfo).userProps.get(1).amount);
        badge3.setBadgeCount(((PhraseUserInfo) homeworkInfo).userProps.get(2).amount);

        // Tool 1 is only dimmed, not disabled, so a tap still reaches the toast in
        // toolClickListener.
        if (gridLayout.getWrongListSize() <= 0) {
            ViewHelper.setAlpha(tool1Image, 0.2f);
        } else {
            ViewHelper.setAlpha(tool1Image, 1f);
        }

        if (finished) {
            tool2Image.setEnabled(false);
            ViewHelper.setAlpha(tool2Image, 0.2f);
        } else {
            tool2Image.setEnabled(true);
            ViewHelper.setAlpha(tool2Image, 1f);
        }

        // Tool 3 is off while the timer status is STATUS_COLDING, which matches what
        // coldClockListener sets while it runs.
        if (getKeyboard().getStatus() == DualCountdown.TimerStatus.STATUS_COLDING) {
            tool3Image.setEnabled(false);
            ViewHelper.setAlpha(tool3Image, 0.2f);
        } else {
            tool3Image.setEnabled(true);
            ViewHelper.setAlpha(tool3Image, 1f);
        }
    }

    /**
     * 填充问题拼图的游戏板
     */
    private void fillGridCells() {
        // Builds the cells from the puzzle data and sets cellClickListener again, so a rebuilt
        // board keeps taking taps.
        ArrayList<CharCell> cells = IdiomPuzzleUtils.buildPuzzleCells((PhraseUserInfo) this.homeworkInfo);
        gridLayout.setItems(cells, 4, 6, true);
        gridLayout.setOnCellClickListener(cellClickListener);
    }

    /**
     * 加载图片
     */
    private void loadImages() {
        // The background loads by package id with idiom_result_bg as placeholder; the puzzle
        // picture passes 0 instead.
        ImageLoader.getInstance().loadImage(StorageUtils.getIdiomBackgroundUrl(((PhraseUserInfo) this.homeworkInfo).packageId),
                bgImage, R.drawable.idiom_result_bg);
        ImageLoader.getInstance().loadImage(StorageUtils.getIdiomPictureUrl(((PhraseUserInfo) this.homeworkInfo).phraseInfo.guessImgUrl),
                guessImage, 0);
    }

    /**
     * 获取答案长度
     */
    private int getInputLength() {
        // Length of the joined slot text, compared with fixWord's length in reverseMoveCallback
        // before the answer is judged.
        String answer = "" + guessView1.getText() + guessView2.getText() + guessView3.getText() + guessView4.getText();
        return answer.length();
    }

    /**
     * 判断答案是否正确
     */
    private boolean isAnswerComplete() {
        String answer = "" + guessView1.getText() + guessView2.getText() + guessView3.getText() + guessView4.getText();
        return IdiomPuzzleUtils.isAnswerEqual((PhraseUserInfo) this.homeworkInfo, answer);
    }

    /**
     * 播放移动动画
     */
    private void playMoveAnimations(AnimatorListenerAdapter listener) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<>();

        // Each slot holding an item whose index is not 2 gets a return move to the cell it came
        // from; the others stay put.
        if (guessView1.hasGuess()) {
            if (guessView1.getGuessItem().index != 2) {
                animators.add(new IdiomMoveAnimation(getActivity(), guessView1.getGuessItem(),
                        guessView1, guessView1.getFromView(), restoreCallback).createAnimator());
            }
        }
        if (guessView2.hasGuess()) {
            if (guessView2.getGuessItem().index != 2) {
                animators.add(new IdiomMoveAnimation(getActivity(), guessView2.getGuessItem(),
                        guessView2, guessView2.getFromView(), restoreCallback).createAnimator());
            }
        }
        if (guessView3.hasGuess()) {
            if (guessView3.getGuessItem().index != 2) {
                animators.add(new IdiomMoveAnimation(getActivity(), guessView3.getGuessItem(),
                        guessView3, guessView3.getFromView(), restoreCallback).createAnimator());
            }
        }
        if (guessView4.hasGuess()) {
            if (guessView4.getGuessItem().index != 2) {
                animators.add(new IdiomMoveAnimation(getActivity(), guessView4.getGuessItem(),
                        guessView4, guessView4.getFromView(), restoreCallback).createAnimator());
            }
        }

        // The first animator is the anchor of AnimatorSet.play and the rest are joined with
        // with(), so all returns run together. With none, the set is started with no children.
        int count = animators.size();
        AnimatorSet.Builder build = null;
        for (int index = 0; index < count; index++) {
            if (index == 0) {
                build = set.play(animators.get(index));
            } else {
                build.with(animators.get(index));
            }
        }
        set.addListener(listener);
        set.start();
    }

    /**
     * 查找[猜成语]View中空闲的输入框
     */
    private IdiomTextView findEmptyGuessView() {
        // Two modes: when hasSameLength accepts the input, the first slot holding a returnable
        // item is picked for replacement; otherwise the first slot with no item.
        if (isAnswerCorrect()) {
            if (guessView1.hasGuess() && guessView1.getGuessItem().index != 2) {
                return guessView1;
            } else if (guessView2.hasGuess() && guessView2.getGuessItem().index != 2) {
                return guessView2;
            } else if (guessView3.hasGuess() && guessView3.getGuessItem().index != 2) {
                return guessView3;
            } else if (guessView4.hasGuess() && guessView4.getGuessItem().index != 2) {
                return guessView4;
            }
        } else {
            if (!guessView1.hasGuess()) {
                return guessView1;
            } else if (!guessView2.hasGuess()) {
                return guessView2;
            } else if (!guessView3.hasGuess()) {
                return guessView3;
            } else if (!guessView4.hasGuess()) {
                return guessView4;
            }
        }
        // Null when no slot fits the mode in use; the callers pass it on as the move target.
        return null;
    }

    /**
     * True from the moment the first guide is scheduled until the tools guide closes; meanwhile
     * the back key is swallowed.
     */
    private boolean guideShowing = false;
    private GuideBuilder.GuideListener guideListener = new GuideBuilder.GuideListener() {
        @Override
        public void onShown(String key) {
        }

        @Override
        public void onDismiss(String key) {
            // Chains the guides in order guess, answer, tools; each step is chosen by the key the
            // finished guide was shown with.
            switch (key) {
                case "sp_show_idiom_guide_play_guess":
                    showAnswerGuide();
                    break;
                case "sp_show_idiom_guide_play_answer":
                    showToolsGuide();
                    break;
                case "sp_show_idiom_guide_play_tools":
                    guideShowing = false;
                    // Starts the level timer that startLevel skipped while the guides were
                    // showing.
                    getKeyboard().start(180000, 10000);
                    break;
            }
        }
    };

    private boolean canShowGuide() {
        // Needs the per-user "can show" flag to be true and the guess-guide key not to be true; an
        // absent key counts as false, so a fresh user passes.
        return PrefsUtils.getBoolean("sp_idiom_can_show_guide" + AppUtils.getUserName(), false)
                && !PrefsUtils.getBoolean("sp_show_idiom_guide_play_guess" + AppUtils.getUserName(), false);
    }

    private boolean shouldShowGuide() {
        // Returns true only if the guess guide was really scheduled, which tells startLevel to
        // leave starting the timer to guideListener.
        return canShowGuide() ? showGuessGuide() : false;
    }

    private boolean showGuessGuide() {
        if (PrefsUtils.getBoolean("sp_show_idiom_guide_play_guess" + AppUtils.getUserName(), true) &&
                rootLayout != null) {
            // When the key is absent, the default true lets it through; after the first run the
            // key is stored false, so the guide is never shown again for that user.
            guideShowing = true;
            // Shown 1 ms later through ThreadUtils.postDelayed, after startLevel has returned; the
            // key is cleared below without waiting for it.
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideBuilder builder = new GuideBuilder(getActivity());
                    builder.setTargetView(rootLayout).setAlpha(180).setAutoDismiss(true)
                            .addComponent(new PlayGuessGuide())
                            .setGuideListener(guideListener, "sp_show_idiom_guide_play_guess")
                            .show(IdiomGuessFragment.this);
                }
            }, 1L);
            PrefsUtils.putBoolean("sp_show_idiom_guide_play_guess" + AppUtils.getUserName(), false);
            return true;
        }
        return false;
    }

    private void showAnswerGuide() {
        // Runs only on dismissal of the guess guide; if this key is already false no guide
        // appears, and the chain ends here.
        if (PrefsUtils.getBoolean("sp_show_idiom_guide_play_answer" + AppUtils.getUserName(), true) &&
                rootLayout != null) {
            GuideBuilder builder = new GuideBuilder(getActivity());
            builder.setTargetView(rootLayout).setAlpha(180).setAutoDismiss(true)
                    .addComponent(new PlayAnswerGuide())
                    .setGuideListener(guideListener, "sp_show_idiom_guide_play_answer")
                    .show(this);
            // Stored false as soon as it is shown, so each user sees this guide at most once.
            PrefsUtils.putBoolean("sp_show_idiom_guide_play_answer" + AppUtils.getUserName(), false);
        }
    }

    private void showToolsGuide() {
        if (PrefsUtils.getBoolean("sp_show_idiom_guide_play_tools" + AppUtils.getUserName(), true) &&
                rootLayout != null) {
            GuideBuilder builder = new GuideBuilder(getActivity());
            builder.setTargetView(rootLayout).setAlpha(180).setAutoDismiss(true)
                    .addComponent(new ToolsGuide())
                    .setGuideListener(guideListener, "sp_show_idiom_guide_play_tools")
                    .show(this);
            // Cleared as soon as it is shown; dismissing it is what starts the level timer.
            PrefsUtils.putBoolean("sp_show_idiom_guide_play_tools" + AppUtils.getUserName(), false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed while guides run, so the level cannot be left before the timer starts.
        if (guideShowing && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showExitDialog() {
        // A visible old dialog is dismissed before a new one is made, so repeated back presses
        // keep only one on screen.
        if (exitDialog != null && exitDialog.isVisible()) {
            exitDialog.dismiss();
        }
        // As with the tool dialogs, resume() comes before showing and the cancel listener calls
        // pause().
        getKeyboard().resume();
        exitDialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 40);
        exitDialog.setTitle("是否退出游戏");
        exitDialog.setSubTitle("退出将不会获得任何奖励");
        exitDialog.setCancelButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
        exitDialog.setOkButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving runs finishCallback without submitting a result.
                finishCallback();
                exitDialog.dismiss();
            }
        });
        exitDialog.setOnCancelListener(new BaseDialogFragment.OnCancelListener() {
            @Override
            public void onCancel(BaseDialogFragment<?> dialog) {
                getKeyboard().pause();
            }
        });
        exitDialog.show(IdiomGuessFragment.this);
    }
}
