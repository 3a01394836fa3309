/*
 * Shows one reading book's details and drives its unlock, download and open flow. The book id from
 * the arguments feeds a detail request. Its result lands in onGet, which fills the views, stores
 * bookInfo and bookPath, and calls refreshBookState. Tapping the cover runs onUnlockClicked, which
 * branches on bookInfo.status into a VIP prompt, a payment page, an unlock-cost dialog, or the
 * energy, local-file, network and download checks; a confirmed unlock goes through the same
 * onProcess/onGet pair under UNLOCK_REQUEST_ID, then reloads the detail with AUTO_LOAD_FLAG so the
 * flow continues without a second tap. Download progress arrives through downloadListener, is
 * posted to progressHandler and drawn in progressView, and a finished download opens
 * BookReaderFragment.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.BookInfo;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.reading.dialog.ReadingNoticeDialog;
import com.cyvorio.rc.modules.reading.guide.ReadingBookDetailGuide;
import com.cyvorio.rc.modules.studycard.ReadingStudyCardPaymentFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.modules.history.ProgressCircleView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.io.File;
import java.util.HashMap;

public class BookDetailFragment extends BaseFragment<MainNavigationFragment> {
    private static final String TAG = BookDetailFragment.class.getSimpleName();
    /**
     * Request code passed as what to loadData; onProcess, onGet and onFail use it to tell the
     * unlock call apart, and any other code is handled as the detail request.
     */
    private static int UNLOCK_REQUEST_ID = 1000;
    @AttachViewId(R.id.book_detail_back)
    private View backView;
    @AttachViewId(R.id.book_detail_ticket_plus_view)
    private View ticketPlusView;
    @AttachViewId(R.id.status_content)
    private View statusContent;// 中间状态框
    @AttachViewId(R.id.status_viewstub)
    private ViewStub statusViewStub;
    @AttachViewId(R.id.status_img)
    private ImageView statusImg;
    @AttachViewId(R.id.drop_img)
    private ImageView dropImg;// 下载的书的动画图片
    @AttachViewId(R.id.book_card_img)
    private ImageView bookCardImg;
    @AttachViewId(R.id.pass_icon)
    private ImageView passIcon;
    @AttachViewId(R.id.hand_layout)
    private View handLayout;
    @AttachViewId(R.id.hand_light)
    private ImageView handLight;
    @AttachViewId(R.id.hand)
    private ImageView hand;
    @AttachViewId(R.id.book_img)
    private ImageView bookImg;
    @AttachViewId(R.id.book_name)
    private TextView bookName;
    @AttachViewId(R.id.book_level)
    private TextView bookLevel;
    @AttachViewId(R.id.reading_count)
    private TextView readingCount;
    @AttachViewId(R.id.book_summary)
    private TextView bookSummary;    // 描述
    @AttachViewId(R.id.reward)
    private TextView rewardText;
    @AttachViewId(R.id.jifen)
    private TextView jifenText;
    @AttachViewId(R.id.ticket_text)
    private TextView ticketText;
    @AttachViewId(R.id.prize_layout)
    private View prizeLayout;
    @AttachViewId(R.id.top_right_icon)
    private ImageView topRightIcon;
    /**
     * Download URL of the book, copied from bookInfo.bookBag; the task id, the zip path and the
     * unzip path are all derived from it, so a detail load must set it before any download or file
     * check.
     */
    private String bookPath;

    private AnimatorSet animatorSet;
    /**
     * Both hand animations are loaded lazily in startHandAnimation and reused on later calls.
     */
    private Animation abilityBtnAnimation;
    private DownloadManager downloadManager;
    /**
     * Task for this book, looked up in refreshBookState or created by startDownload; isDownloading
     * and updateDownloadProgress read it, and onDestroyViewImpl cancels it.
     */
    private DownloadTask downloadTask;
    private String taskKey;
    /**
     * Ring inflated from statusViewStub on first need; it stays null while the book has status 1
     * or is already unzipped.
     */
    private ProgressCircleView progressView;

    private BookInfo bookInfo;
    private Animation handAnimation;
    private int bookId;
    /**
     * Marker passed to the detail reload after an unlock; onGet compares the first extra parameter
     * with it to decide whether to continue straight into onUnlockClicked.
     */
    private static boolean AUTO_LOAD_FLAG = true;


    /**
     * Combined with the user name so the guide appears once per user; showGuide writes false under
     * the combined key.
     */
    private final String guideSpKey = "sp_reading_book_detail_guide_v2";

    /**
     * Puts a failed task back to status 0 with zero sizes and deletes the partial zip, so the next
     * tap starts from scratch; status 0 is not in isDownloading's set, so a new download is
     * allowed.
     */
    private void resetDownloadTask(DownloadTask task) {
        task.setStatus(0);
        task.setDownloadedSize(0);
        task.setTotalSize(0);
        FileUtils2.deleteFile(FileUtils2.getZipPath(bookPath));
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        downloadManager = DownloadManager.getInstance();
        // The listener is removed in onDestroyViewImpl and also after a successful download in
        // onComplete.
        downloadManager.addListener(downloadListener);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.fragment_book_detail, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        // Each opening is tracked together with the current role id, which is stored per user id.
        HashMap<String, String> map = new HashMap<>();
        map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
        AnalyticsUtils.trackEvent("new_books_details", map);
        // Defaults to 0 when the argument is absent; both request URLs are built from it.
        bookId = getArguments().getInt("bookId", 0);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
                finish();
            }
        });

        bookImg.setOnClickListener(bookImgClickListener);
        ticketPlusView.setOnClickListener(new DebouncedClickListener(2) {
            @Override
            public void onDebouncedClick(View view) {
                super.onDebouncedClick(view);
                AnalyticsUtils.trackEventName("new_books_details_buycard");
                Bundle b = new Bundle();
                // Payment source 1 is the same value onFriendsDataChange requires before it shows
                // the daily reward dialog.
                b.putInt("reading_payment_from", 1);
                //学习卡
                if (PrefsUtils.getBoolean("isStudyCardUser", false)) {
                    ReadingStudyCardPaymentFragment f = newFragment(getActivity(), ReadingStudyCardPaymentFragment.class);
                    f.setCallback(new ReadingStudyCardPaymentFragment.CompletionListener() {
                        @Override
                        public void onDone() {
                            loadDefaultData(2);
                        }
                    });
                    f.setArguments(b);
                    showFragment(f);
                } else {
                    ReadingPaymentFragment f = newFragment(getActivity(), ReadingPaymentFragment.class);
                    f.setArguments(b);
                    showFragment(f);
                }
            }
        });
        bookLevel.setOnClickListener(new DebouncedClickListener(2) {
            @Override
            public void onDebouncedClick(View view) {
                super.onDebouncedClick(view);
                // createCenterDialog can return null, so the dialog is used only after a check;
                // here it only explains the level label.
                final ReadingNoticeDialog dialog = (ReadingNoticeDialog) BaseDialog.createCenterDialog(getActivity(), ReadingNoticeDialog.class, 40);
                if (dialog != null) {
                    dialog.showLevelLayout(true);
                    dialog.setConfirmButton("我知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show(BookDetailFragment.this);
                }
            }
        });
        // Starts the detail request; the page is filled when onGet runs.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
        // The flag defaults to true, so a user with no stored value sees the guide; showGuide
        // stores false afterwards.
        if (PrefsUtils.getBoolean(guideSpKey + AppUtils.getUserName(), true)) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showGuide();
                }
            });
        }
    }

    @Override
    public DataResponse onProcess(int what, int type, Object... params) {
        // Runs the GET chosen by what and returns the parsed response to the framework; the unlock
        // call parses into a plain DataResponse, the detail call into BookInfo.
        super.onProcess(what, type, params);
        DataResponse response = null;
        if (what == UNLOCK_REQUEST_ID) {
            String url = ApiUrls.getUnlockBookUrl(bookId);
            response = new RequestBuilder<DataResponse>().get(url, new DataResponse(), -1L);
        } else {
            String url = ApiUrls.getBookDetailUrl(bookId);
            response = new RequestBuilder<BookInfo>().get(url, new BookInfo(), -1L);
        }
        return response;
    }

    @Override
    public void onGet(int what, int type, DataResponse response, Object... params) {
        super.onGet(what, type, response, params);
        if (what == UNLOCK_REQUEST_ID) {
            // Unlock succeeded: toast, fly-in animation, then a detail reload tagged with
            // AUTO_LOAD_FLAG so onGet re-enters onUnlockClicked with the new status, and finally
            // linked fragments are told about the unlock.
            Logger.d(TAG, "result: " + response.toString());
            ToastUtil.showToast(getActivity(), "解锁成功");
            startDownloadAnimation();
            loadDefaultData(2, AUTO_LOAD_FLAG);
            ReadingFriendsNotifier.notifyBookUnlock(BookDetailFragment.this);
        } else {
            // The cast relies on onProcess having parsed every non-unlock request into a BookInfo.
            bookInfo = (BookInfo) response;
            if (bookInfo != null) {
                bookPath = bookInfo.bookBag;
                bookName.setText(bookInfo.bookName);
                bookLevel.setText(bookInfo.category);
                readingCount.setText(bookInfo.readCnt + "次阅读");
                // The summary is left blank when the description is empty or the literal text
                // null.
                bookSummary.setText((TextUtils.isEmpty(bookInfo.bookDesc) || TextUtils.equals("null", bookInfo.bookDesc)) ? "" : bookInfo.bookDesc);
                if (bookInfo.integral > 0) {//积分
                    jifenText.setText("+" + bookInfo.integral);
                } else {
                    jifenText.setVisibility(View.GONE);
                }
                // Award types 3, 4 and 5 pick a left icon for the reward text; bounds are set
                // first because setCompoundDrawables draws nothing without them, and any other
                // type leaves the current icon.
                switch (bookInfo.awardType) {//奖励
                    case 3:
                        Drawable golden = getResources().getDrawable(R.drawable.icon_reading_detail_golden);
                        golden.setBounds(0, 0, golden.getIntrinsicWidth(), golden.getIntrinsicHeight());
                        rewardText.setCompoundDrawables(golden, null, null, null);
                        break;
                    case 4:
                        Drawable power = getResources().getDrawable(R.drawable.icon_science_dialog_power);
                        power.setBounds(0, 0, power.getIntrinsicWidth(), power.getIntrinsicHeight());
                        rewardText.setCompoundDrawables(power, null, null, null);

                        break;

                    case 5:
                        Drawable card = getResources().getDrawable(R.drawable.icon_science_dialog_cartoon_card);
                        card.setBounds(0, 0, card.getIntrinsicWidth(), card.getIntrinsicHeight());
                        rewardText.setCompoundDrawables(card, null, null, null);
                        break;
                }
                rewardText.setText("+" + bookInfo.awardCnt);
                ticketText.setText(bookInfo.couponCnt + "");
                // The prize row is hidden for status 3, the same status that shows the pass icon
                // in refreshBookState.
                prizeLayout.setVisibility(bookInfo.status != 3 ? View.VISIBLE : View.GONE);
                topRightIcon.setVisibility(bookInfo.isVip == 1 ? View.VISIBLE : View.GONE);
                ImageLoader.getInstance().loadImage(bookInfo.imgUrl, new RoundedImageDisplayer(bookImg, 38), R.drawable.bg_reading_book_detail, null);

                // Updates lock icon, hand animation and download ring for the new status before
                // the auto-continue check below.
                refreshBookState();
                // Only a reload carrying AUTO_LOAD_FLAG, as the unlock branch sends, continues
                // into onUnlockClicked; plain loadDefaultData(2) calls from payments and
                // broadcasts just refresh the page. If the reloaded status is no longer 1, the
                // energy and download branch runs without another tap.
                if (params.length > 0 && params[0] != null && (Boolean) params[0] == AUTO_LOAD_FLAG) {
                    onUnlockClicked();
                }
            }
        }
    }

    /**
     * Flies dropImg from the book card's screen position to the status box while shrinking it to
     * nothing over 1000 ms, plays a sound at the start and hides the image again when the
     * animation ends.
     */
    private void startDownloadAnimation() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dropImg.setVisibility(View.VISIBLE);
                // Screen coordinates of both views are read when the runnable runs, so the path
                // follows the current layout.
                int[] startLocation = new int[2];
                bookCardImg.getLocationOnScreen(startLocation);
                int[] targetLocation = new int[2];
                statusContent.getLocationOnScreen(targetLocation);

                animatorSet = new AnimatorSet();
                animatorSet.playTogether(
                        ObjectAnimator.ofFloat(dropImg, "translationX", startLocation[0], targetLocation[0]),
                        ObjectAnimator.ofFloat(dropImg, "translationY", startLocation[1], targetLocation[1]),
                        ObjectAnimator.ofFloat(dropImg, "scaleX", 1f, 0f),
                        ObjectAnimator.ofFloat(dropImg, "scaleY", 1f, 0f)
                );
                animatorSet.setDuration(1000);
                animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                animatorSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        getUIFragmentHelper().playAudio("music/ability/ability_crystal.MP3", false);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        dropImg.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animatorSet.start();
            }
        });
    }

    @Override
    public void onFail(int what, int type, DataResponse response, Object... params) {
        // A missing response or empty raw result ends here, with no base failure handling and no
        // toast.
        if (response == null || TextUtils.isEmpty(response.getRawResult())) {
            return;
        }
        if (what == UNLOCK_REQUEST_ID) {
            // This raw result is handled as an already-unlocked book: the detail is reloaded and a
            // matching toast shown, skipping the base failure handling; any other unlock failure
            // gets the base handling plus a failure toast.
            if ("66011".equalsIgnoreCase(response.getRawResult())) {
                loadDefaultData(2);
                ToastUtil.showToast(getActivity(), "图书已经解锁");
            } else {
                super.onFail(what, type, response, params);
                ToastUtil.showToast(getActivity(), "解锁失败");
            }
        } else {
            super.onFail(what, type, response, params);
        }
    }

    @Override
    public void onDestroyViewImpl() {
        // Stops everything that could touch views after they are gone: the running task, the hand
        // animations, download callbacks and any queued progress messages.
        super.onDestroyViewImpl();
        if (downloadTask != null) {
            downloadTask.cancel();
        }
        stopHandAnimation();
        downloadManager.removeListener(downloadListener);
        progressHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Callbacks from DownloadManager; only progress and completion carry logic.
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {

        @Override
        public void onReady(DownloadTask downloadTask) {

        }

        @Override
        public void onStart(DownloadTask downloadTask, long downloadedBytes, long totalBytes) {

        }

        @Override
        public void onProgress(DownloadTask downloadTask, long downloadedBytes, long totalBytes) {
            // Progress is forwarded only while the task runs, as message 1 with the byte counts
            // narrowed to int in arg1 and arg2.
            if (downloadTask.isRunning()) {
                progressHandler.obtainMessage(1, (int) downloadedBytes, (int) totalBytes).sendToTarget();
            }
        }

        @Override
        public void onComplete(final DownloadTask task, final int status) {
            // Completion handling is posted to the UI thread because it changes views and opens a
            // fragment.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Status 0 hides the status box, opens the reader and stops further download
                    // callbacks for this page; 1 and 2 toast a failure and reset the task so it
                    // can be retried; other values do nothing.
                    switch (status) {
                        case 0:
                            statusContent.setVisibility(View.GONE);
                            openBookReader();
                            downloadManager.removeListener(downloadListener);
                            progressHandler.removeCallbacksAndMessages(null);
                            break;
                        case 1:
                        case 2:
                            ToastUtil.showToast(getContext().getApplicationContext(), "下载失败");
                            resetDownloadTask(task);
                            break;
                    }
                }
            });
        }
    };

    /**
     * Created without a Looper, so messages run on the looper of the thread that constructs the
     * fragment; message 1 carries downloaded and total bytes.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateDownloadProgress(msg.arg1, msg.arg2);
                    break;
            }
        }
    };

    /**
     * Starts the hand and light animations, loading each from resources only once; called from
     * refreshBookState and whenever setVisibleToUser reports the page visible.
     */
    private void startHandAnimation() {
        if (handLight != null) {
            if (handAnimation == null) {
                handAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_reading_hand);
            }
            hand.startAnimation(handAnimation);
        }

        if (hand != null) {
            if (abilityBtnAnimation == null) {
                abilityBtnAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_ability_btn);
            }
            handLight.startAnimation(abilityBtnAnimation);
        }
    }

    /**
     * Clears both animations; called when the page is hidden and when its view is destroyed.
     */
    private void stopHandAnimation() {
        if (hand != null)
            hand.clearAnimation();
        if (handLight != null)
            handLight.clearAnimation();
    }

    /**
     * Shared by the cover tap and the post-unlock auto-continue. Status 1 leads to unlocking: a
     * VIP-only book for a user with no stored VIP type opens the VIP dialog, otherwise too few
     * coupons open payment and enough coupons open the cost dialog. Any other status leads to
     * reading: energy first, then an existing unzipped folder opens the reader, else a download
     * starts after the network checks.
     */
    private void onUnlockClicked() {
        if (bookInfo != null) {
            if (bookInfo.status == 1) {

                // vipType defaults to 0 when never stored, so a user without that preference is
                // treated like one with type 0.
                if (bookInfo.isVip == 1 && PrefsUtils.getInt("vipType" + AppUtils.getUserName(), 0) == 0) {
                    showVipUnlockDialog();
                }

                else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
                    AnalyticsUtils.trackEvent("new_books_unlock", map);
                    // Example: needing 2 coupons with 1 held opens payment; needing 1 with 1 held
                    // opens the cost dialog.
                    if (bookInfo.needCouponCnt > bookInfo.couponCnt) {
                        Bundle b = new Bundle();
                        AnalyticsUtils.trackEventName("new_books_nocard_buycard");
                        b.putInt("reading_payment_from", 1);
                        ReadingPaymentFragment f = newFragment(getActivity(), ReadingPaymentFragment.class);
                        f.setArguments(b);
                        showFragment(f);
                    } else {
                        showUnlockCostDialog();
                    }
                }
            } else {
                //先检查体力
                if (!getUIFragmentHelper().hasEnoughEnergy()) {
                    ToastUtil.showToast(getActivity(), "体力不足");
                    return;
                }
                //检查本地下载情况
                if (new File(FileUtils2.getUnzipPath(bookPath)).exists()) {
                    openBookReader();
                } else {//下载或者继续下载
                    // On mobile data the choice moves to showMobileDataDialog, which repeats the
                    // empty-path and in-progress checks below before calling startDownload.
                    if (NetworkUtil.isNetworkAvailable(getActivity())) {
                        if (NetworkUtil.isMobileNetwork(getActivity())) {
                            showMobileDataDialog();
                        } else {
							if (TextUtils.isEmpty(bookPath)) {
								ToastUtil.showToast(getActivity(), "书籍地址为空");
							} else {
								// Keeps a second tap from adding another task for the same book
								// while one is in progress.
								if (!isDownloading()) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
                                    AnalyticsUtils.trackEvent("new_books_download", map);
									startDownload();
                                } else {
                                    ToastUtil.showToast(getContext(), "正在下载...");
                                }
                            }
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), "网络不可用");
                    }
                }
            }
        }
    }

    /**
     * Task statuses 4, 1 and 2 count as in progress; no task or any other status lets a download
     * start.
     */
    public boolean isDownloading() {
        if (downloadTask != null) {
            int status = downloadTask.getStatus();
            if (status == 4 || status == 1 || status == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Converts bytes into a 0 to 100 value for progressView, whose max is 100. Example: 300 of
     * 1200 bytes gives 300 * 100 / 1200 = 25; a zero or negative count on either side shows 0.
     */
    private void updateDownloadProgress(int downloadedBytes, int totalBytes) {
        if (downloadTask != null) {
            if (totalBytes > 0 && downloadedBytes > 0) {
                // Multiplying before dividing keeps integer precision; dividing first would give 0
                // for every partial download.
                int progress = downloadedBytes * 100 / totalBytes;
                progressView.setProgress(progress);
            } else {
                progressView.setProgress(0);
            }
        }
    }

    /**
     * Expects bookInfo to be set; onGet calls it only after a non-null check.
     */
    public void refreshBookState() {
        if (bookInfo.status == 3) {
            passIcon.setVisibility(View.VISIBLE);
            handLayout.setVisibility(View.GONE);
        } else {
            startHandAnimation();
        }
        if (bookInfo.status == 1) {
            statusContent.setVisibility(View.VISIBLE);
            statusImg.setBackgroundResource(R.drawable.icon_reading_detail_lock);
        } else {
            // Only a book not yet unzipped needs the ring and a task lookup; an unzipped book is
            // opened directly by onUnlockClicked.
            if (!new File(FileUtils2.getUnzipPath(bookPath)).exists()) {
                // A ViewStub can be inflated only once, so the ring is kept and reused on later
                // refreshes.
                if (progressView == null) {
                    progressView = (ProgressCircleView) statusViewStub.inflate();
                    progressView.setMax(100);
                }
                // Reattaches to a task DownloadManager already holds for this URL, so reopening
                // the page can show earlier progress.
                taskKey = downloadManager.getTaskId(bookPath);
                downloadTask = downloadManager.getTask(taskKey);
                if (downloadTask != null) {
                    int status = downloadTask.getStatus();
                    switch (status) {
                        // Only status 3 restores the stored sizes into the ring; other statuses
                        // leave it as it is.
                        case 3:
                            updateDownloadProgress((int) downloadTask.getDownloadedSize(), (int) downloadTask.getTotalSize());
                            break;
                    }
                }
            }
        }
    }

    /**
     * Expects progressView to exist, which refreshBookState ensures for a book that is neither
     * status 1 nor unzipped, the only case that reaches here. Shows the status box with an
     * indeterminate ring, hides the status image and registers a task that downloads bookPath to
     * its zip path; exceptions are caught and printed.
     */
    public void startDownload() {
        try {
            statusContent.setVisibility(View.VISIBLE);
            progressView.indeterminate = true;
            progressView.mode = 1;
            statusImg.setVisibility(View.GONE);
            // Local key; the taskKey field keeps the value set in refreshBookState from the same
            // bookPath.
            String taskKey = downloadManager.getTaskId(bookPath);
            downloadTask = downloadManager.addTask(taskKey, "read_book_task", bookPath, FileUtils2.getZipPath(bookPath));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Offered when a VIP-only book is tapped by a user with no VIP type; the title is the stored
     * current role name, the icon is the book's role avatar, and confirming opens
     * VipCenterFragment.
     */
    public void showVipUnlockDialog() {
        final ReadingNoticeDialog dialog = (ReadingNoticeDialog) BaseDialog.createCenterDialog(getActivity(), ReadingNoticeDialog.class, 40);
        if (dialog != null) {
            dialog.setTitle(PrefsUtils.getString("sp_current_role_name" + AppUtils.getUserId(), ""));
            dialog.setSubTitle("特定职业需要开通会员才能解锁，开通会员还有更多优惠，去看看吧~");
            dialog.setVipVisibility(View.VISIBLE);
            dialog.setIconUrl(bookInfo.getRoleAvatar());
            dialog.setConfirmButton("开通会员", new DebouncedClickListener(2) {
                @Override
                public void onDebouncedClick(View view) {
                    super.onDebouncedClick(view);
                    VipCenterFragment fragment = newFragment(getActivity(), VipCenterFragment.class);
                    showFragment(fragment);
                    dialog.dismiss();
                }
            });
            dialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show(this);
        }

    }

    /**
     * Confirming sends the unlock request under UNLOCK_REQUEST_ID; its result comes back through
     * onGet or onFail.
     */
    private void showUnlockCostDialog() {
        final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
        if (dialog != null) {
            dialog.setIconResource(R.drawable.icon_reading_unlock);
            dialog.setShowClose(false);
            dialog.setTitle("阅读此书将消耗您的");
            dialog.setTitleStyle(getResources().getColor(R.color.color_899fb3), 16, true);

            //两者皆有
            View v = View.inflate(getActivity(), R.layout.dialog_reading_bookcard_and_power, null);
            TextView cardCountView = (TextView) v.findViewById(R.id.card_count);
            if (bookInfo.status == 2) {
                cardCountView.setVisibility(View.GONE);
            }
            dialog.setCustomViews(new View[]{v});
            dialog.setOkButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    loadData(UNLOCK_REQUEST_ID, 2);
                }
            });

            dialog.setCancelButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show(this);
        }
    }

    /**
     * Asks before downloading over mobile data, showing the book size formatted by FileUtils2;
     * confirming runs the same empty-path, in-progress and tracking steps as the Wi-Fi branch of
     * onUnlockClicked.
     */
    public void showMobileDataDialog() {
        ReadingNoticeDialog dialog = (ReadingNoticeDialog) BaseDialog.createCenterDialog(getActivity(), ReadingNoticeDialog.class, 40);
        dialog.setIconResource(R.drawable.dialog_icon02);
        dialog.setTitle("当前无WIFI,是否允许使用流量下载？");
        dialog.setSubTitle("缓存该图书需要消耗：" + FileUtils2.formatSize(bookInfo.bookSize));
        dialog.setConfirmButton("确认", new DebouncedClickListener(2) {
            @Override
            public void onDebouncedClick(View view) {
                super.onDebouncedClick(view);
                dialog.dismiss();
                if (TextUtils.isEmpty(bookPath)) {
                    ToastUtil.showToast(getActivity(), "书籍地址为空");
                } else {
                    if (!isDownloading()) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
                        AnalyticsUtils.trackEvent("new_books_download", map);
                        startDownload();
                    } else {
                        ToastUtil.showToast(getContext(), "正在下载。。。");
                    }
                }
            }
        });
        dialog.setCancelButton("取消", new DebouncedClickListener(2) {
            @Override
            public void onDebouncedClick(View v) {
                super.onDebouncedClick(v);
                dialog.dismiss();
            }
        });
        dialog.show(this);
    }

    /**
     * The cover tap enters the same flow the post-unlock auto-continue uses.
     */
    private View.OnClickListener bookImgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onUnlockClicked();
        }
    };

    /**
     * Resets the ring so it keeps no spinning or finished state for a later return, then opens the
     * reader with the whole bookInfo as a serializable argument.
     */
    private void openBookReader() {
        if (progressView != null) {
            progressView.indeterminate = false;
            progressView.setProgress(0);
        }
        Bundle args = new Bundle();
        args.putSerializable("bundle_args_book_info", bookInfo);
        BookReaderFragment readerFragment = newFragment(getActivity(), BookReaderFragment.class);
        readerFragment.setArguments(args);
        showFragment(readerFragment);
    }

    /**
     * Tracks visibility so a reward dialog can wait while the page is not shown.
     */
    private boolean visibleToUser = false;

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        this.visibleToUser = visibleToUser;
        if (visibleToUser)
            startHandAnimation();
        else
            stopHandAnimation();
        // A reward broadcast that arrived while hidden is shown now; showDailyRewardDialog clears
        // the pending flag.
        if (visibleToUser && pendingRewardDialog) {
            showDailyRewardDialog(awardCount, remindTime);
        }
    }

    @Override
    public boolean onKeyDown(int type, KeyEvent event) {
        // Marks the page hidden on back, so a reward broadcast arriving during exit is deferred
        // instead of shown.
        if (type == KeyEvent.KEYCODE_BACK) {
            visibleToUser = false;
        }
        return super.onKeyDown(type, event);
    }

    /**
     * Highlights the status box under a dimmed overlay with the book detail guide, then records
     * under the per-user key that the guide was shown.
     */
    private void showGuide() {

        new GuideBuilder(getActivity())
                .setTargetView(statusContent)
                .setAlpha(180).setHighlightPadding(10).setShape(2)
                .addComponent(new ReadingBookDetailGuide())
                .show(this);
        PrefsUtils.putBoolean(guideSpKey + AppUtils.getUserName(), false);
    }

    /**
     * Reward data from the show-card broadcast, kept until the dialog can be shown.
     */
    private int awardCount;
    private String remindTime;
    private int paymentFrom;
    private boolean pendingRewardDialog;

    @Override
    public void onFriendsDataChange(Intent friendsData) {
        super.onFriendsDataChange(friendsData);
        // Dispatches on the action: a pass with the prop collected, or a read-next request, closes
        // this page; a pay success or an unlock elsewhere reloads the detail; a show-card request
        // stores the reward data.
        String action = friendsData.getStringExtra(BroadcastActions.ACTION_KEY);
        if ("friend_action_reading_get_result".equals(action)) {
            BookPassInfo bookPassInfo = (BookPassInfo) friendsData.getSerializableExtra("friend_data_reading_get_result");
            if (bookPassInfo != null) {
                if (bookPassInfo.isPass && bookPassInfo.isGetProp) {
                    finish();
                }
            }
        } else if ("com.cyvorio.rc.action_reading_pay_success".equals(action)) {
            loadDefaultData(2);
        } else if ("action_book_unlock".equals(action)) {
            loadDefaultData(2);
        } else if ("action_read_next".equals(action)) {
            finish();
        } else if ("com.cyvorio.rc.action_reading_show_card_dialog".equals(action)) {
            awardCount = friendsData.getIntExtra("reading_award_count", 0);
            remindTime = friendsData.getStringExtra("reading_remind_time");
            paymentFrom = friendsData.getIntExtra("reading_payment_from", 0);

            // Only payment source 1, the value this page puts in its payment arguments, leads to
            // the dialog; other sources only overwrite the stored values.
            if (paymentFrom == 1) {
                //支付完成，如果可见，则显示
                if (visibleToUser) {
                    showDailyRewardDialog(awardCount, remindTime);
                } else {
                    pendingRewardDialog = true;
                }
            }

        }
    }

    /**
     * Clears the pending flag first, so one broadcast shows the dialog once. The card count fills
     * a format string, and an empty remind time makes its line invisible while keeping its space.
     */
    private void showDailyRewardDialog(int remindCount, String remindTime) {
        pendingRewardDialog = false;
        final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 20);
        if (dialog != null) {
            dialog.setIconResource(R.drawable.icon_reading_rewards);
            dialog.setShowClose(false);
            dialog.setTitle("每日奖励");
            dialog.setTitleStyle(getResources().getColor(com.cyvorio.dotread.R.color.color_ff6536), 18, true);
            View v = View.inflate(getActivity(), R.layout.dialog_reading_rewards_month, null);
            TextView cardCountView = (TextView) v.findViewById(R.id.card_count);
            TextView remindTimeView = (TextView) v.findViewById(R.id.remmind_time);
            cardCountView.setText(String.format(getActivity().getString(R.string.reading_reward_cardcount), remindCount));
            if (TextUtils.isEmpty(remindTime)) {
                remindTimeView.setVisibility(View.INVISIBLE);
            } else {
                remindTimeView.setVisibility(View.VISIBLE);
                remindTimeView.setText(remindTime);
            }
            dialog.setCustomViews(new View[]{v});
            dialog.setOkButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show(this);
        }
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{BookRackFragment.class, BookListFragment.class};
    }
}
