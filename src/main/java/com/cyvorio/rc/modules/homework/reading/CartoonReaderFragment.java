/*
 * Shows a downloaded picture book as swipeable pages kept in step with its narration audio. When
 * the view is created, the download card fetches the resource; on success the unzipped folder is
 * read for page images, an mp3 and a timing text file, the pager is filled and playback starts.
 * Player progress callbacks map the audio position to a page through the timing lines' start times
 * and turn the pager; swipes and seek-bar drags go the other way and seek the player to that
 * page's start time. A main-looper Handler runs delayed control hiding, loading hiding, debounced
 * seeks and a one-second polling loop, while mIsDueToPageChange and mIsPageScrolling keep the two
 * directions from undoing each other. Reading time and the last page are written to preferences
 * under keys built from the url and the user id.
 */
package com.cyvorio.rc.modules.homework.reading;

import com.nineoldandroids.view.ViewHelper;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.PlaybackListener;
import com.solsabex.framework.service.player.listener.ProgressListener;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.base.lyric.LyricController;
import com.cyvorio.rc.base.lyric.model.Lyric;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.modules.cartoon.CartoonFileUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SelectedReadingDownloadCard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CartoonReaderFragment extends BaseFragment<MainNavigationFragment> {

	/**
	 * Replaced by loadPages with the unzipped page files; its size is the page count shown by
	 * updateProgress, so it reads 0 until loading finishes.
	 */
	private ArrayList<String> mImagePaths=new ArrayList<String>();
	/**音频路径*/
	private String mAudioPath = "";
	private boolean mPlaying = false;
	/**
	 * Bubble x position: set from the seek bar's window x once layout is done, then shifted by
	 * thumb movement in updateProgress.
	 */
	private float mStartX = 0;
	private CartoonPagerAdapter mPagerAdapter;
	/**
	 * Set on any pager scroll and cleared when a user-driven turn settles; while set, deferred
	 * seeks in MSG_UPDATE_TIME are dropped.
	 */
	private boolean mIsPageScrolling;

	@AttachViewId(R.id.view_pager) private ViewPager mViewPager;
	@AttachViewId(R.id.read_back) private View mBackView;
	@AttachViewId(R.id.read_top_layout) private View mTopLayout;
	@AttachViewId(R.id.read_play_icon) private ImageView mPlayIcon;
	@AttachViewId(R.id.read_bubble) private TextView mBubbleText;
	@AttachViewId(R.id.cartoon_reader_title) private TextView mTitleText;
	@AttachViewId(R.id.cartoon_reader_progress) private TextView txt_progress;
	@AttachViewId(R.id.cartoon_reader_max) private TextView txt_max;
	@AttachViewId(R.id.cartoon_reader_seekbar) private SeekBar mSeekBar;
	@AttachViewId(R.id.seek_bar_layout) private ViewGroup mSeekBarLayout;

	@SystemService("player_bus") 
	PlayerService mPlayerService;

	@SystemService("srv_bg_audio") 
	CommonView mLoadingView;
	@SystemService("audio")
	private AudioManager audioManager;

	@AttachViewId(R.id.download_card)
	private SelectedReadingDownloadCard mDownloadCard;

	/**
	 * 翻页是否由播放进度引起
	 */
	private boolean mIsDueToPageChange = false;

	/**
	 * Resource url from the arguments; it drives the download, the unzip folder and every per-book
	 * preference key.
	 */
	private String url;
	private int bookSize = 0;
	
	/**
	 * Parsed timing file: line N's start time is where page N begins in the audio, so pages and
	 * lines are matched by index.
	 */
	private Lyric pageInfo;

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// Both arguments are read without checks; a missing book_size reads as 0.
		url =getArguments().getString("resource_url");
		bookSize = getArguments().getInt("book_size");
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_read_book, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		// Registered here and unregistered in onDestroyViewImpl; the two calls must stay paired.
		registerVolumeReceiver();
		checkSilentMode();
		setupViews();
	}

	/**
	 * 初始化页面
	 */
	private void setupViews () {

		// The pager stays hidden and the download card shown until the download callback reports
		// success.
		mViewPager.setVisibility(View.GONE);
		mDownloadCard.setVisibility(View.VISIBLE);
		mSeekBarLayout.setVisibility(View.INVISIBLE);

		mTitleText.setText("阅读练习");
		mPlayIcon.setOnClickListener(mClickListener);
		mBackView.setOnClickListener(mClickListener);
		// Shows page 1 of 1 before any pages exist.
		updateProgress(0, 1,"onCreate..");
		mSeekBar.setOnSeekBarChangeListener(mSeekBarListener);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.addOnPageChangeListener(mPageChangeListener);

		// Posted so it runs after layout; read earlier, the window location would not yet be set.
		mSeekBar.post(new Runnable() {

			@Override
			public void run() {
				int[] location = new int[2];
				mSeekBar.getLocationInWindow(location);

				mStartX = location[0];
				ViewHelper.setX(mBubbleText, mStartX);
			}
		});

		// The same listener instances are removed in onDestroyViewImpl, so these fields must not
		// be reassigned.
		mPlayerService.getListeners().addProgressListener(mPlayProgressListener);
		mPlayerService.getListeners().addStateListener(mPlayStateListener);
		mPlayerService.getListeners().addPlaybackListener(mSeekListener);

		setControlsVisible(true);

		// Start mark in seconds per user; accumulateReadingTime subtracts it to add to the total.
		long currentTS = System.currentTimeMillis() / 1000;
		PrefsUtils.putLong("sp_reading_book_start_time" + AccountManager.getUserId(), currentTS);
		Logger.d("DownloadCard: ", url);
		// Only success is handled; on failure the card stays visible and nothing is loaded.
		mDownloadCard.startSingleDownload(url, bookSize, new SelectedReadingDownloadCard.ResultCallback() {
			@Override
			public void onResult(boolean success) {
				if(success) {
					// Clears every pending message, including the 5 second control-hide timer and
					// the loading hide, before the reader appears.
					handler.removeCallbacksAndMessages(null);
					showReaderAfterDownload();
				}
			}
		});
		// Taps on the card toggle the top bar and seek bar the same way page taps do.
		mDownloadCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(controlsVisible) {
					setControlsVisible(false);
				}else{
					setControlsVisible(true);
				}
			}
		});
	}

	private boolean controlsVisible;

	@Override
	public void onResumeImpl() {
		super.onResumeImpl();
		// The loading view is hidden 100 ms after each resume.
		handler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 100);

		// mLastIsPlaying is only written in onStop, so playback continues after a stop only if it
		// was playing then.
		if (mLastIsPlaying) {
			resumePlayback();
		}

		// Resume time in milliseconds; read_spend_time is measured from here.
		mAudioRecorder = System.currentTimeMillis();
	}

	private boolean mLastIsPlaying;//在onStop()时保存上次播放状态

	@Override
	public void setVisibleToUser(boolean visibleToUser) {
		super.setVisibleToUser(visibleToUser);
		try {
			if (visibleToUser) {
				if (mLastIsPlaying) {
					resumePlayback();
				}
			} else {
				pausePlayback();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		// Recorded before pausing so it holds the state the user left, not the paused one.
		mLastIsPlaying = mPlaying;

		stopProgressTimer();
		pausePlayback();
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// Adds the seconds since the last start mark to the stored total before leaving.
		accumulateReadingTime();

		// Seconds since the last resume plus mLastTime; resumed 90000 ms ago with mLastTime 0
		// stores 90.
		PrefsUtils.putLong("read_spend_time" + url + AccountManager.getUserId(), (System.currentTimeMillis() - mAudioRecorder) / 1000 + mLastTime);
		PrefsUtils.putInt("read_last_index" + url + AccountManager.getUserId(), currentPage);

		if (mLoadingView != null) {
			mLoadingView.showLoading();
		}

		// Detaching the adapter lets the pager destroy its pages, which frees their bitmaps in
		// destroyItem.
		mViewPager.setAdapter(null);
		mViewPager.addOnPageChangeListener(null);
		LyricController.getInstance().clearLyric();

		if (mPlayerService != null) {
			mPlayerService.getListeners().removeProgressListener(mPlayProgressListener);
			mPlayerService.getListeners().removeStateListener(mPlayStateListener);
			mPlayerService.getListeners().removePlaybackListener(mSeekListener);
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		unregisterVolumeReceiver();
	}

	/**
	 * Builds every path from the unzip folder and the first part of the parsed key: for a key k,
	 * audio is k.mp3, pages are files starting with "k-" and timing is k.txt.
	 */
	private void loadPages() {

		mAudioPath = FileUtils2.getUnzipPath(url)+"/"+FileUtils2.parseKey(url)[0] + ".mp3";
		mImagePaths = CartoonFileUtils.listPageFiles(FileUtils2.parseKey(url)[0] + "-" ,new File(FileUtils2.getUnzipPath(url)));

		File file = new File(FileUtils2.getUnzipPath(url)+"/"+FileUtils2.parseKey(url)[0] + ".txt");
		LyricController.getInstance().loadLyric(file);

		pageInfo=LyricController.getInstance().getLyric();

		// The checks below run only when the environment is 1; otherwise the adapter is built from
		// whatever was found.
		if (ApiUrls.getEnvironment() == 1) {
			// A null context means the fragment is detached, so it returns without toasting or
			// building the adapter.
			if (getContext() == null) {
				return;
			}
			if (!file.exists()) {
				ToastUtil.showToast(getContext(), "error_90001");
				finish();
				return;
			}
			//若图片列表为空
			if (mImagePaths == null) {
				ToastUtil.showToast(getContext(), "error_90002");
				finish();
				return;
			}
			if (mImagePaths.size() == 0) {
				ToastUtil.showToast(getContext(), "error_90002");
				finish();
				return;
			}
			//若lyric为空
			if (pageInfo == null || pageInfo.getLines() == null || pageInfo.getLines().size() == 0) {
				ToastUtil.showToast(getContext(), "error_90003");
				finish();
				return;
			}
			if (pageInfo != null && pageInfo.getLines() != null && pageInfo.getLines().size() == 0) {
				ToastUtil.showToast(getContext(), "error_90003");
				finish();
				return;
			}
			//若图片数量与lyric数量不同
			if (pageInfo.getLines().size() != mImagePaths.size()) {
				ToastUtil.showToast(getContext(), "error_90004");
				finish();
				return;
			}
		}
		mPagerAdapter = new CartoonPagerAdapter();
		mPagerAdapter.setImagePaths(mImagePaths);
		mViewPager.setAdapter(mPagerAdapter);
	}
	
	/**
	 * Adds now minus the stored start (both in seconds) to the per-user total, then moves the
	 * start to now so a later call counts only new time. Example: start 1000, now 1060, total 200
	 * gives total 260 and start 1060.
	 */
	public static void accumulateReadingTime() {
		long currentTS = System.currentTimeMillis() / 1000;
		PrefsUtils.putLong("sp_reading_book_end_time" + AccountManager.getUserId(), currentTS);

		long startTS = PrefsUtils.getLong("sp_reading_book_start_time" + AccountManager.getUserId(), -1);
		PrefsUtils.putLong("sp_reading_book_start_time" + AccountManager.getUserId(), currentTS);

		long sumTS = PrefsUtils.getLong("sp_reading_book_total_time" + AccountManager.getUserId(), -1);
		// A missing total counts as 0.
		if( sumTS == -1) {
			sumTS = 0;
		}
		sumTS += (currentTS - startTS);
		PrefsUtils.putLong("sp_reading_book_total_time" + AccountManager.getUserId(), sumTS);
	}

	/**
	 * Debounce: any pending seek is removed and the new one fires after 500 ms, so during quick
	 * swipes only the last target is sought; the target rides in arg1.
	 */
	private void schedulePlayerUpdate (int progress) {

		handler.removeMessages(MSG_UPDATE_TIME);
		Message msg = handler.obtainMessage(MSG_UPDATE_TIME, progress, 132321);
		handler.sendMessageDelayed(msg, 500);

	}

	private long mAudioRecorder;

	private long mLastTime;

	/**
	 * fromSeek true marks the turn as caused by playback, so the idle handler only restarts
	 * polling instead of seeking the player back.
	 */
	private void goToPage(int index, boolean fromSeek) {
		if ( (mViewPager != null || index <= 0)) {
			mIsDueToPageChange = fromSeek;
			mViewPager.setCurrentItem(index, true);

			// Spend time and page index are saved on each turn as well as in onDestroyViewImpl.
			PrefsUtils.putLong("read_spend_time" + url + AccountManager.getUserId(), (System.currentTimeMillis() - mAudioRecorder) / 1000 + mLastTime);
			PrefsUtils.putInt("read_last_index" + url + AccountManager.getUserId(), currentPage);
		}
	}

	private int currentPage = 0;

	// 根据播放时间查找所在页，找不到时返回-1
	private int pageIndexAt(long time) {
		// Returns -1 for a -1 time, a missing timing file, an empty line list or a time past
		// totalDuration.
		int i=-1;
		if(time==-1){
			return -1;
		}
		if(pageInfo==null || pageInfo.getLines()==null){
			return -1;
		}
		// Returns 0 before the first start, a-1 at the first line starting after time, and the
		// last index only if 0 < time <= totalDuration. Example: starts 0, 5000, 9000: time 6000
		// gives 1, time 5000 gives 1, time 9500 with totalDuration 20000 gives 2.
		for (int a = 0; a < pageInfo.getLines().size(); a++) {
			if (a == 0 && time < pageInfo.getLines().get(a).getStartTime()) {
				return 0;
			}
			if(pageInfo.getLines().get(a).getStartTime()>time){
				return a-1;
			}
			if(a==pageInfo.getLines().size()-1) {
				if (time > 0 && time <= totalDuration) {
					return a;
				}
			}
		}
		return i;
	}

	/**
	 * Falls back to 0 when the timing data is absent, the page is past the end or its line is
	 * null.
	 */
	private long pageStartTime(int page){
		if(pageInfo == null || pageInfo.getLines() == null || page >= pageInfo.getLines().size() || pageInfo.getLines().get(page) == null){
			return 0;
		}
		return pageInfo.getLines().get(page).getStartTime();
	}

	/**
	 * The index is clamped to size and shown 1-based; index 2 of 5 shows "3" and "/5".
	 */
	private void updateProgress(int index, int size, String loc) {
		if (index > size) {
			index = size;
		}
		mBubbleText.setText("第" + (index + 1) + "页");
		txt_progress.setText((index + 1)+"");
		txt_max.setText("/"+size);
		// getThumb needs API 16. The bubble moves by the thumb's change since the last call: left
		// 40 after 10 shifts it 30 px.
		if (Build.VERSION.SDK_INT >= 16) {
			Rect r = mSeekBar.getThumb().getBounds();

			mStartX += r.left - mLastThumbX;

			ViewHelper.setTranslationX(mBubbleText, mStartX);

			mLastThumbX = r.left;
		}

	}

	/**
	 * Both values are cast to int for the SeekBar.
	 */
	private void updateSeekBar(long progress, long total) {
		mSeekBar.setMax((int) total);
		mSeekBar.setProgress((int) progress);
	}

	/**
	 * mPlaying drives the play button's play/pause choice and is captured in onStop.
	 */
	private void setPlayIcon(boolean playing) {
		mPlaying = playing;
		mPlayIcon.setImageResource(playing ? R.drawable.ic_selected_reading_pause
				: R.drawable.ic_selected_reading_play);
	}

	/**
	 * The seek bar stays hidden while the download card is showing; showing restarts the 5 second
	 * auto-hide, and hiding also hides the page bubble.
	 */
	private void setControlsVisible(boolean visible) {

		controlsVisible = visible;

		if (visible) {
			if(mDownloadCard.getVisibility() == View.VISIBLE){
				mSeekBarLayout.setVisibility(View.INVISIBLE);
			}else {
				mSeekBarLayout.setVisibility(View.VISIBLE);
			}
			mTopLayout.setVisibility(View.VISIBLE);
			handler.removeMessages(MSG_HIDE_CONTROLS);
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
		} else {
	    	mTopLayout.setVisibility(View.INVISIBLE);
	    	mSeekBarLayout.setVisibility(View.INVISIBLE);
			mBubbleText.setVisibility(View.INVISIBLE);
		}
	    
	}

	/**
	 * Delay for restartProgressTimer(true).
	 */
	private static final int DEFAULT_PROGRESS_DELAY = 1000;

	private static final int MSG_HIDE_LOADING = 0x0004;

	/**
	 * Pending ticks are removed first so only one polling chain exists; each tick re-posts itself
	 * every 1000 ms in the handler.
	 */
	private void restartProgressTimer(boolean delay) {
		if (handler != null) {

			handler.removeMessages(MSG_UPDATE_PROGRESS);
			if (delay) {
				handler.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS, DEFAULT_PROGRESS_DELAY);
			} else {
				handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
			}
		}
	}

	/**
	 * Removing the message ends the self re-posting chain.
	 */
	private void stopProgressTimer() {
		if (handler != null) {
			handler.removeMessages(MSG_UPDATE_PROGRESS);
		}
	}

	/**
	 * Closes the reader when the reading result broadcast reports both isPass and isGetProp.
	 */
	@Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);

        String action = intent.getStringExtra(BroadcastActions.extraAction);
        if ("friend_action_reading_get_result".equals(action)) {

            BookPassInfo bookPassInfo = (BookPassInfo) intent.getSerializableExtra("friend_data_reading_get_result");
            if(bookPassInfo != null && bookPassInfo.isPass && bookPassInfo.isGetProp) {
                finish();
            }
        }

    }

	/**
	 * itemId is used as the current position and progress as the total; totalDuration is written
	 * before the UI-thread work so pageIndexAt sees it.
	 */
	private ProgressListener mPlayProgressListener = new ProgressListener() {
		@Override
		public void onProgress(final long itemId, final long progress) {
			totalDuration = progress;
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					int index = pageIndexAt(itemId);
					// The pager only turns when the position crosses into another page; the seek
					// bar updates on every callback.
					if (index != currentPage) {
						goToPage(index, true);
						updateProgress(index, mImagePaths.size(), "onPlayProgressChange");
					}
					updateSeekBar(itemId, progress);
				}
			});
		}
	};

	/**
	 * Bound to the main looper, so every case runs on the UI thread whichever thread posted it.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Re-posts itself every second until stopProgressTimer removes it.
			case MSG_UPDATE_PROGRESS:
				pollPlaybackState();
				Message m=handler.obtainMessage(MSG_UPDATE_PROGRESS);
				handler.sendMessageDelayed(m, 1000);
				break;
			case MSG_UPDATE_TIME:
				try {
					// A seek that fires while a scroll is in progress is dropped.
					if (!mIsPageScrolling) {
						mPlayerService.seekTo(msg.arg1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_HIDE_CONTROLS:
				setControlsVisible(false);
				break;
			case MSG_HIDE_LOADING:
				if (mLoadingView != null) {
					mLoadingView.hideLoading();
				}
				break;
			default:
				break;
			}
		}
	};

	private static final int MSG_UPDATE_PROGRESS = 0x0001;
	private static final int MSG_UPDATE_TIME = 0x0002;
	private static final int MSG_HIDE_CONTROLS = 0x0005;

	/**
	 * 总时长
	 */
	private long totalDuration = 0;

	/**
	 * Each state number only switches the play icon and polling; the icon change is posted to the
	 * UI thread.
	 */
	private StateListener mPlayStateListener = new StateListener() {

		@Override
		public void onStateChanged(AudioRequest item, int state) {

			switch (state) {

				case 4:
					restartProgressTimer(false);

					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setPlayIcon(true);
						}
					});
					break;
				// For -1 and 7 polling stops, the player moves on with next() and the controls are
				// shown again.
				case -1:
				case 7:
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setPlayIcon(false);
						}
					});

					try {
						stopProgressTimer();
						mPlayerService.next();

						setControlsVisible(true);

					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				case 5:
				case 6:
				case 8:

					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setPlayIcon(false);
						}
					});

					break;
				default:
					break;
			}
		}
	};
	/**
	 * After a seek completes, the bar snaps to the current page's start, the label refreshes and
	 * polling restarts; the bubble stays only while the bar is pressed.
	 */
	private PlaybackListener mSeekListener = new PlaybackListener() {

		@Override
		public void onResult(boolean success) {
			updateSeekBar(pageStartTime(currentPage), mSeekBar.getMax());
			updateProgress(currentPage, mImagePaths.size(), "onSeekComplete..");
			restartProgressTimer(false);
			if (!mSeekBar.isPressed()) {
				mBubbleText.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPosition(long position) {
		}

	};
	/**
	 * Tracks the selected page and, once a scroll settles, decides whether the player must follow
	 * the pager.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int positon) {
			currentPage = positon;

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Any scroll, user or programmatic, pauses polling so progress callbacks from polling
			// don't fight the scroll.
			mIsPageScrolling = true;
			stopProgressTimer();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// On settle, a user swipe seeks the player to the new page's start after the debounce;
			// a playback-driven turn only clears its flag and resumes polling.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				if (!mIsDueToPageChange) {
					mIsPageScrolling = false;
					schedulePlayerUpdate((int)pageStartTime(currentPage));
				}else {
					mIsDueToPageChange = false;
					restartProgressTimer(false);
				}
			}

		}

	};

	private SeekBar.OnSeekBarChangeListener mSeekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Re-arms the 5 second hide that onStartTrackingTouch cancelled.
			handler.sendEmptyMessageDelayed(MSG_HIDE_CONTROLS, 5000);
			int progress = seekBar.getProgress();
			int index=pageIndexAt(progress);
			// Polling restarts only when a page turn settles, so it restarts here when the page
			// does not change (the pager takes -1 as item 0).
			if (Math.max(index, 0) == mViewPager.getCurrentItem()) {
				restartProgressTimer(false);
			}
			goToPage(index, false);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			mBubbleText.setVisibility(View.VISIBLE);
			handler.removeMessages(MSG_HIDE_CONTROLS);
			stopProgressTimer();
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The label and bubble refresh only after the thumb moves more than 10 px from where
			// the bubble was last placed.
			if (Build.VERSION.SDK_INT >= 16 && (Math.abs(mLastThumbX - mSeekBar.getThumb().getBounds().left) > 10)) {
				int index = pageIndexAt(progress);
				if (index != currentPage) {
					updateProgress(index, mImagePaths.size(), "onSeekBarProgressChanged..");
				} else {
					updateProgress(currentPage, mImagePaths.size(), "onSeekBarProgressChanged..");
				}
			}

		}
	};

	/**
	 * Thumb left edge when the bubble was last moved; updateProgress shifts the bubble by the
	 * difference.
	 */
	private float mLastThumbX = 0;

	/**
	 * Each page is a RelativeLayout holding one ImageView; the returned view is itself the page
	 * key.
	 */
	class CartoonPagerAdapter extends PagerAdapter {

		private List<String> mImagePaths;

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return createPageView(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public int getCount() {
			return mImagePaths == null ? 0 : mImagePaths.size();
		}

		/**
		 * Builds a gray full-size container with a centered ImageView, then loads the page file
		 * asynchronously; a null bitmap shows the default cartoon on white.
		 */
		public View createPageView(ViewGroup container, int position) {

			RelativeLayout layout = new RelativeLayout(container.getContext());
			layout.setBackgroundColor(getResources().getColor(com.cyvorio.dotread.R.color.color_f0f0f0));
			final ImageView imageView = new ImageView(container.getContext());

			imageView.setId(R.id.img);
			final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			layout.addView(imageView, layoutParams);
			// The same params object already added with the view is widened to MATCH_PARENT and
			// reapplied, keeping the center rule.
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			imageView.setLayoutParams(layoutParams);

			File file = new File(mImagePaths.get(position));
			ImageLoader.getInstance().loadImage(Uri.fromFile(file).toString(), null, 0, new ImageLoadListener(){
				@Override
				public void onProgressUpdate(String imageUri, View view, int current, int total) {
				}
				@Override
				public void onLoadComplete(String imageUri, Bitmap bitmap, Object tag) {
					if (null != bitmap) {
						imageView.setImageBitmap(bitmap);
					} else {
						imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						imageView.setImageResource(R.drawable.cartoon_default);
						imageView.setBackgroundColor(Color.WHITE);
					}
				}
			});

			// Taps on the page toggle the controls, mirroring the download card's handler.
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(controlsVisible) {
						setControlsVisible(false);
					}else{
						setControlsVisible(true);
					}
				}
			});
			
			// The page must be added to the container here; the pager then matches it through
			// isViewFromObject.
			container.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			return layout;
		}

		/**
		 * Removes the page, clears its image and recycles the bitmap unless already recycled; any
		 * error is logged rather than thrown.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			ImageLoader.getInstance();
			container.removeView(((View) object));
			try {
				ImageView imageView=(ImageView)((RelativeLayout) object).findViewById(R.id.img);
				if(imageView!=null){
					ImageView img=(ImageView)((RelativeLayout) object).getChildAt(0);
					Drawable bitmap = img.getDrawable();
					img.setImageBitmap(null);
					if (bitmap instanceof BitmapDrawable && !(((BitmapDrawable) bitmap).getBitmap().isRecycled())) {
						Bitmap bitmap2=((BitmapDrawable)bitmap).getBitmap();
						bitmap2.recycle();
					}
				}

			}catch (Throwable e) {
				Logger.e("CartoonReaderFragment", e.toString());
			}finally {
				System.gc();
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Keeps the caller's list reference, so getCount follows that list.
		 */
		public void setImagePaths(ArrayList<String> paths) {
			mImagePaths = paths;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
		}

	}

	private void pollPlaybackState() {
		try {
			mPlayerService.stopPlayback();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts the unzipped mp3 as a new request and shows the pause icon right away without waiting
	 * for a state callback.
	 */
	private void startPlayback() {
		AudioRequest request = new AudioRequest(false, "", mAudioPath);
		try {
			mPlayerService.play(request);
			setPlayIcon(true);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Player errors here and in pausePlayback are printed, not thrown, so lifecycle callbacks
	 * continue.
	 */
	private void resumePlayback() {
		if (mPlayerService != null) {
			try {
				mPlayerService.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void pausePlayback() {
		if (mPlayerService != null) {
			try {
				mPlayerService.pause();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.root_layout:
					if(mViewPager.getCurrentItem() == mImagePaths.size()){

					}
					break;
				case R.id.read_back:
					getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
					finish();
					break;
				// Toggles on mPlaying; the icon itself is updated later by the state listener.
				case R.id.read_play_icon:
					AnalyticsUtils.trackEventName("new_books_record");
					getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
					if (!mPlaying) {
						try {
							mPlayerService.play();
						} catch (Exception e) {
							e.printStackTrace();
						}


					} else {
							try {
								mPlayerService.pause();
							} catch (Exception e) {
								e.printStackTrace();
							}

					}
					break;
			}
		}
	};

	/**
	 * The silent toast appears at most once per fragment instance, from either this check or the
	 * volume receiver.
	 */
	private boolean showSilentWarning = true;

	/**
	 * 通知手机当前是否处于静音状态
	 */
	private void checkSilentMode() {
		// Warns only when the music stream volume is 0 as the view opens.
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if(streamVolume == 0 && showSilentWarning) {
			ToastUtil.showToast(getContext(), "静音模式");
			showSilentWarning = false;
		}
	}

	private VolumeChangeReceiver volumeIntentReceiver = new VolumeChangeReceiver();

	/**
	 * Repeats the silent check whenever the system volume changes while the view exists.
	 */
	private class VolumeChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
				int streamVolume = audioManager.getStreamVolume(3);
				if (showSilentWarning && streamVolume == 0) {
					ToastUtil.showToast(getContext(), "静音模式");
					showSilentWarning = false;
				}
			}
		}
	}


	private void registerVolumeReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
		getActivity().registerReceiver(volumeIntentReceiver, intentFilter);
	}

	private void unregisterVolumeReceiver() {
		if(volumeIntentReceiver != null) {
			getActivity().unregisterReceiver(volumeIntentReceiver);
		}
	}


	/**
	 * Order matters: the pager is shown, pages loaded, the label set from currentPage (0 on first
	 * load) and only then is playback started with the path loadPages set.
	 */
	private void showReaderAfterDownload() {

		mViewPager.setVisibility(View.VISIBLE);
		mDownloadCard.setVisibility(View.GONE);
		mSeekBarLayout.setVisibility(View.VISIBLE);

		loadPages();

		updateProgress(currentPage, mImagePaths.size(), "onPlayProgressChange");

		startPlayback();
	}

}
