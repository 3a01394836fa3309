/*
 * Shows a web page in a HybirdWebView, taking the URL, title, title colour, background song and
 * flags from the fragment arguments. onCreateViewImpl reads the arguments and sets up the title
 * bar in one of three ways: graded with a pay button, titled, or hidden. It then wraps the
 * inherited web client, adds the login token to app-host URLs that lack one, and loads the page.
 * The lifecycle methods pass resume, pause and destroy on to the web view, and finish decides
 * whether the music stops. A load error shows a retry view and holds back showContent until the
 * retry. Payment broadcasts call the stored JavaScript callback.
 */
package com.cyvorio.rc.modules.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.DelegateWebViewClient;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.callback.BridgeWebFragment;
import com.cyvorio.rc.modules.graded.GradedPayFragment2;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;

@Scene("web")
public class WebFragment extends BridgeWebFragment {
	
	/** 标题 tag */
	private static final String TAG_TITLE = "title";
	/** 标题颜色 */
	private static final String TAG_TITLE_COLOR = "titleColor";
	/** 网址 tag */
	private static final String TAG_WEBURL = "weburl";
	/** 歌曲 tag */
	private static final String TAG_SONG = "song";
	/** 上一个页面是否是网页 */
	private static final String TAG_IS_PREVIOUS_WEB = "isPreviousWeb";
	/** 是否是精品课标记 */
	private static final String TAG_IS_GRADED = "isGraded";
	private String mTitle;
	private int mTitleColor;
	private String mWebUrl;
	private String mSong;
	private HybirdWebView mWebView;
	/**
	 * Starts true but is replaced from the arguments in onCreateViewImpl; finish reads it together
	 * with mIsPreviousWeb to decide whether to stop the music.
	 */
	private boolean mIsPreviousPlayBGM = true;
	private boolean mIsPreviousWeb;
	private boolean mIsGraded;

	private RcTitleBar mTitleBar;

	@Override
	public void onCreateImpl(Bundle bundle) {
		super.onCreateImpl(bundle);
		// Without arguments the page stays slidable. "payment_come_from" defaults to 3 and goes
		// into the inherited mFrom.
		if (getArguments() != null) {
			setSlideable(getArguments().getBoolean("slidable", true));
			mFrom = getArguments().getInt("payment_come_from", 3);
		} else {
			setSlideable(true);
		}
	}

	@Override
	public View onCreateViewImpl(Bundle bundle) {
		// With no arguments no view is built and mWebView stays null, which is why reload and
		// onDestroyViewImpl check it.
		if (getArguments() == null) {
			return null;
		}
		mTitle = getArguments().getString(TAG_TITLE);
		mTitleColor = getArguments().getInt(TAG_TITLE_COLOR);
		mWebUrl = getArguments().getString(TAG_WEBURL);
		mSong = getArguments().getString(TAG_SONG);
		mIsPreviousPlayBGM = getArguments().getBoolean("");
		mIsPreviousWeb = getArguments().getBoolean(TAG_IS_PREVIOUS_WEB);
		mIsGraded = getArguments().getBoolean(TAG_IS_GRADED);
		if (!TextUtils.isEmpty(mSong)) {
			getUIFragmentHelper().playMusic(mSong, true);
		}

		if (mWebUrl != null && mWebUrl.contains("hideTitleBar=true")) {
			// 链接要求隐藏标题栏时不显示标题
			mTitle = "";
		}

		// Graded mode sets the title bar to 58dp high and shows the title even when it is empty.
		// It clears the menu text and restyles that text view as an orange button with
		// 13/13/25/15dp margins; tapping it opens GradedPayFragment2.
		if (mIsGraded) {
			if (mTitleColor != 0) {
				getUIFragmentHelper().getTitleBar().setTitleBgColor(mTitleColor);
			}
			mTitleBar = getUIFragmentHelper().getTitleBarWidget();
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mTitleBar.getLayoutParams();
			params.height = DensityUtils.dip2px(58.0F);
			mTitleBar.setLayoutParams(params);
			mTitleBar.setTitleVisible(true);
			mTitleBar.setTitle(mTitle);

			final TextView fatherMenuTextView = mTitleBar.getFatherMenuTextView();
			mTitleBar.setMenuText("", null);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fatherMenuTextView.getLayoutParams();
			lp.topMargin = DensityUtils.dip2px(13.0F);
			lp.bottomMargin = DensityUtils.dip2px(13.0F);
			lp.leftMargin = DensityUtils.dip2px(25.0F);
			lp.rightMargin = DensityUtils.dip2px(15.0F);
			fatherMenuTextView.setLayoutParams(lp);
			fatherMenuTextView.setBackgroundResource(com.cyvorio.rc.student.pk.R.drawable.bg_graded_orange_btn_light);
			fatherMenuTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GradedPayFragment2 payFragment2 = BaseFragment.newFragment(getActivity(), GradedPayFragment2.class);
					showFragment(payFragment2);
				}
			});
		} else if (!TextUtils.isEmpty(mTitle)) {
			getTitleBar().setTitleVisible(true);
			getTitleBar().setTitle(mTitle);
			if (mTitleColor != 0) {
				getUIFragmentHelper().getTitleBar().setTitleBgColor(mTitleColor);
			}
			getUIFragmentHelper().getTitleBar().setTitleMoreEnable(true);
		} else {
			getTitleBar().setTitleVisible(false);
		}
		
		
		mWebView = new HybirdWebView(getActivity());
		// Subclasses can supply the URL by overriding getPageUrl, which returns null here.
		if (TextUtils.isEmpty(mWebUrl)) {
			mWebUrl = getPageUrl();
		}
		setWebView(mWebView);
		mWebView.setWebViewClient(new DelegateWebViewClient(mWebViewClient) {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// hideTitleBar=true hides the bar but still lets the wrapped client handle the
				// load. A tel: link opens the dialer and returns true, so the web view does not
				// load it.
				if (url.contains("hideTitleBar=true")) {
					getTitleBar().setTitleVisible(false);
				} else if (!TextUtils.isEmpty(url) && url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					return true;
				}

				return super.shouldOverrideUrlLoading(view, url);
			}

		});
		// The token is added only to a non-empty app-host URL with no "token=" yet. For example
		// "/p?a=1" becomes "/p?a=1&token=T", and "/p" becomes "/p?token=T".
		if (!TextUtils.isEmpty(mWebUrl) && !mWebUrl.contains("token=") && ApiUrls.isAppHost(mWebUrl)) {
			if (mWebUrl.contains("?")) {
				mWebUrl += "&token=" + AppUtils.getToken();
			} else {
				mWebUrl += "?token=" + AppUtils.getToken();
			}
		}
		mWebView.loadUrl(mWebUrl);
		mWebView.setBackgroundColor(Color.WHITE);
		return mWebView;
	}

	/**
	 * Does nothing before the view is created.
	 */
	public void reload() {
		if (mWebView != null)
			mWebView.reload();
	}

	@SuppressLint("NewApi")
	@Override
	public void onResumeImpl() {
		super.onResumeImpl();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onResume();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onPauseImpl() {
		super.onPauseImpl();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mWebView.onPause();
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		if (mWebView != null) {
			mWebView.destroy();
		}
	}

	public void finish() {
		super.finish();
		if (mIsPreviousWeb && !mIsPreviousPlayBGM) {
			// 从web来到web，且上一个web的bgm没有播放，则关闭网页时，不关闭bgm
			return;
		}
		getUIFragmentHelper().stopMusic();
	}

	/**
	 * Default fallback URL source for onCreateViewImpl; subclasses override it to return their
	 * page.
	 */
	public String getPageUrl() {
		return null;
	}

	@Override
	public void showContent() {
		if (mWebUrl != null && mWebUrl.equals(mFailingUrl)) {
			return;
		}
		super.showContent();
	}

	/**
	 * Set by onError and cleared to "" by the retry button, so showContent works again for the
	 * reloaded page.
	 */
	private String mFailingUrl;

	@Override
	public void onError(int pErrCode, String pDescription, String pFailingUrl) {
		super.onError(pErrCode, pDescription, pFailingUrl);
		mFailingUrl = pFailingUrl;
		// The retry click clears the failing URL before reloading, so the next showContent is not
		// blocked.
		getUIFragmentHelper().getEmptyView()
				.showEmpty(com.cyvorio.dotread.R.drawable.empty_error, "页面加载失败", "", "", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mFailingUrl = "";
						mWebView.reload();
					}
				});
	}

	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		// The callback runs only for the study-card success action or the web pay result action,
		// and only when an inherited callback name is stored. It is passed "success" and "1".
		if (intent != null) {
			String action = intent.getStringExtra(BroadcastActions.ACTION_KEY);
			// 学习卡支付成功后，回调给网页端
			if ((BroadcastActions.studyCardPaySuccessAction.equals(action)
					|| "com.cyvorio.rc.action_web_pay_result".equals(action))
					&& !TextUtils.isEmpty(mStudyCardBuyCallback)) {
				runJs(mStudyCardBuyCallback, "success", "1");
			}
		}
	}

}
