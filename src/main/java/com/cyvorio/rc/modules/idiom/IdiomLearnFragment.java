/*
 * Shows the learning page for one idiom. onViewCreatedImpl reads a Phrase and a package id from
 * the arguments, builds the pinyin word cells and the content sections, and wires up clicks and
 * scrolling. Tapping the name plays its pronunciation through the player bus, and audioListener
 * watches that bus for the same URL to toggle the mic animations and clickability. The story
 * button runs action 10, whose onProcess reuses or downloads the story audio and then opens
 * IdiomReadStoryFragment. For an unlearned idiom, one of two pending flags arms a star reward. The
 * reward is paid by reporting action 1000 and showing a dialog after the matching listen action.
 */
package com.cyvorio.rc.modules.idiom;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.solsabex.framework.http.NameValuePair;
import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.player.PlayerService;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.io.download.FileDownloader;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.IntegralProgress;
import com.cyvorio.rc.base.bean.Phrase;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.service.CommonView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.ObservableScrollView;

import java.io.File;
import java.util.ArrayList;

/**
 * 成语学习页
 */
public class IdiomLearnFragment extends BaseFragment<MainNavigationFragment> {

	/**
	 * titlebar的蒙层
	 */
	@AttachViewId(R.id.idiom_learn_titlebar_mask)
	private ImageView titlebarMask;

	/**
	 * 返回按钮
	 */
	@AttachViewId(R.id.idiom_learn_back)
	private ImageView backButton;

	/**
	 * 标题栏的成语
	 */
	@AttachViewId(R.id.idiom_learn_idiom_title_text)
	private TextView titleText;

	/**
	 * 发音按钮(白色)
	 */
	@AttachViewId(R.id.idiom_learn_sound_btn_white)
	private ImageView soundButtonWhite;

	/**
	 * 提前置入的幽灵标题栏
	 */
	@AttachViewId(R.id.title_bar_ghost)
	private RelativeLayout titleBarGhost;

	/**
	 * 幽灵标题栏的渐变背景
	 */
	@AttachViewId(R.id.title_bg_ghost)
	private View titleBgGhost;

	/**
	 * 成语名字区域
	 */
	@AttachViewId(R.id.rl_idiom_learn_name)
	private RelativeLayout nameLayout;

	/**
	 * 成语名字所在的layout
	 */
	@AttachViewId(R.id.idiom_learn_idiom_text_name)
	private LinearLayout idiomTextNameContainer;

	/**
	 * 发音按钮(红色)，默认的，没有动画的
	 */
	@AttachViewId(R.id.idiom_learn_sound_btn_red)
	private ImageView soundButtonRed;

	/**
	 * 点击播放提示
	 */
	@AttachViewId(R.id.idiom_learn_sound_text)
	private TextView soundText;

	/**
	 * 成语的来源说明
	 */
	@AttachViewId(R.id.idiom_learn_idiom_text_name_feature)
	private TextView idiomTextNameFeature;

	/**
	 * 滚动LayOut
	 */
	@AttachViewId(R.id.idiom_learn_scroll)
	private ObservableScrollView scrollView;

	/**
	 * 全部滚动内容
	 */
	@AttachViewId(R.id.idiom_learn_scroll_ll)
	private LinearLayout scrollContent;

	/**
	 * 滚动内容中的标题
	 */
	@AttachViewId(R.id.idiom_learn_scroll_item_header)
	private View scrollItemHeader;

	/**
	 * 收听按钮
	 */
	@AttachViewId(R.id.idiom_learn_listen_btn)
	private TextView listenButton;

	/**
	 * 收听按钮的外层
	 */
	@AttachViewId(R.id.idiom_learn_listen_btn_p)
	private RelativeLayout listenButtonLayout;

	/**
	 * 背景音
	 */
	@SystemService("srv_bg_audio")
	private CommonView bgAudioService;

	/**
	 * 播放总线
	 */
	@SystemService("player_bus")
	private PlayerService playerBus;

	/**
	 * 学习的数据
	 */
	private Phrase learnInfo;

	/**
	 * 成语故事音频在本地的存储路径
	 */
	private String audioPath;

	/**
	 * 红色麦克风动画
	 */
	private AnimationDrawable micAnimationRed;

	/**
	 * 白色麦克风动画
	 */
	private AnimationDrawable micAnimationWhite;

	/**
	 * 所学成语所属包 id
	 */
	private String packageId;

	/**
	 * 听读音的星星奖励是否还待领取
	 */
	private boolean wordPrizePending = false;

	/**
	 * 听故事的星星奖励是否还待领取
	 */
	private boolean storyPrizePending = false;

	/**
	 * 点击事件
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The ghost ids share cases with the real title bar ids, so both bars act the same
			// when clicked.
			switch (v.getId()) {
			case R.id.idiom_learn_back:
			case R.id.idiom_learn_back_ghost:
				// 返回
				finish();
				break;

			case R.id.idiom_learn_sound_btn_white:
			case R.id.idiom_learn_sound_btn_white_ghost:
			case R.id.rl_idiom_learn_name:
				// 点击成语名发音
				playPhraseAudio();
				// The word reward is paid only once. The flag is cleared before reporting, so a
				// later tap only replays the sound, and the hint text goes back to the plain
				// prompt.
				if (wordPrizePending) {
					wordPrizePending = false;
					soundText.setText("点击收听正确读音");
					requestLearnData();
					showStarPrizeDialog();
				}
				break;

			case R.id.idiom_learn_listen_btn:
				//听故事按钮
				AnalyticsUtils.trackEventName("b_phrase_list_learn_mp3");
				// Action 10 is handled in onPreAction and onProcess below, where the story audio
				// is fetched and the story page is opened.
				loadData(10, 2);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 滚动时，标题背景的变换效果
	 */
	private ObservableScrollView.ScrollViewListener scrollListener = new ObservableScrollView.ScrollViewListener() {

		@Override
		public void onScrollChanged(ObservableScrollView scrollView, int l, int t, int oldl, int oldt) {
			// The header height sets how far the page must scroll for the fade to finish.
			int itemTitleHeight = scrollItemHeader.getHeight();

			// 内容足够长时隐藏幽灵标题栏，由滚动控制标题渐变
			if (scrollContent.getHeight() - scrollView.getHeight() > DensityUtils.dip2px(55.0F)) {
				titleBgGhost.setVisibility(View.GONE);
				titleBarGhost.setVisibility(View.GONE);

				// Example: with a 200px header and t = 50, alpha is 0.25. The name area drops to
				// 0.75 opacity and shifts up 50px, while the mask, title and white mic fade in to
				// 0.25.
				if (t > 0 && t <= itemTitleHeight) {
					float alpha = (float) t / (float) itemTitleHeight;
					ViewHelper.setAlpha(nameLayout, 1.0F - alpha);
					ViewHelper.setTranslationY(nameLayout, -t);
					ViewHelper.setAlpha(titlebarMask, alpha);
					ViewHelper.setAlpha(titleText, alpha);
					ViewHelper.setAlpha(soundButtonWhite, alpha);
					soundButtonWhite.setVisibility(View.VISIBLE);
					nameLayout.setVisibility(View.VISIBLE);
				} else if (t <= 0) {
					// 滚动到顶部
					ViewHelper.setAlpha(nameLayout, 1.0F);
					ViewHelper.setTranslationY(nameLayout, 0);
					ViewHelper.setAlpha(titlebarMask, 0.0F);
					ViewHelper.setAlpha(titleText, 0.0F);
					ViewHelper.setAlpha(soundButtonWhite, 0.0F);
					// The white mic is made invisible, not just transparent, so it cannot take
					// taps while it is hidden at the top.
					soundButtonWhite.setVisibility(View.INVISIBLE);
					nameLayout.setVisibility(View.VISIBLE);
				} else {
					// 在滚动区域之后
					ViewHelper.setAlpha(nameLayout, 0);
					// Past the header, the name area stays shifted by the full header height and
					// is hidden, leaving the title bar to show the idiom.
					ViewHelper.setTranslationY(nameLayout, -itemTitleHeight);
					ViewHelper.setAlpha(titlebarMask, 1.0F);
					ViewHelper.setAlpha(titleText, 1.0F);
					ViewHelper.setAlpha(soundButtonWhite, 1.0F);
					soundButtonWhite.setVisibility(View.VISIBLE);
					nameLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				// 内容不足以滚动时显示幽灵标题栏
				titleBgGhost.setVisibility(View.VISIBLE);
				titleBarGhost.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	public void onCreateImpl(Bundle bundle) {
		super.onCreateImpl(bundle);
		setSlideable(true);
		setTitleStyle(TITLE_STYLE_NONE);
	}

	@Override
	public View onCreateViewImpl(Bundle bundle) {
		return View.inflate(getActivity(), R.layout.layout_idiom_learn, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		getUIFragmentHelper().playAudio("music/idiom_learn_bgm.mp3", true);
		backButton.setOnClickListener(clickListener);
		soundButtonWhite.setOnClickListener(clickListener);
		nameLayout.setOnClickListener(clickListener);
		listenButton.setOnClickListener(clickListener);
		scrollView.setScrollViewListener(scrollListener);
		// The player bus may be absent, so every add and remove is null-guarded. The listener is
		// registered here and in setVisibleToUser and onResumeImpl, and removed in
		// setVisibleToUser, onStopImpl and onDestroyViewImpl.
		if (playerBus != null) {
			playerBus.getListeners().addStateListener(audioListener);
		}
		// Both keys are read from getArguments() with no null check, so arguments must be set
		// before the view is created.
		packageId = getArguments().getString("bundle_args_package_id");
		learnInfo = (Phrase)getArguments().getSerializable("bundle_args_online_idiom_learn_info");
		// Without a Phrase no word cells, sections or reward flags are set up, though the click
		// and scroll listeners are already attached.
		if (learnInfo == null) {
			return;
		}

		// 故事音频
		if (TextUtils.isEmpty(learnInfo.storyAudioUrl)) {
			listenButtonLayout.setVisibility(View.GONE);
			if (!learnInfo.learned) {
				soundText.setText("听读音，得星星");
				wordPrizePending = true;
			}
		} else {
			listenButtonLayout.setVisibility(View.VISIBLE);
			if (!learnInfo.learned) {
				listenButton.setText("听故事，得星星");
				storyPrizePending = true;
			}
		}

		// 来自哪里
		if (!TextUtils.isEmpty(learnInfo.feature)) {
			idiomTextNameFeature.setVisibility(View.VISIBLE);
			// The feature text is trimmed for display; a null or empty feature hides the line.
			idiomTextNameFeature.setText(learnInfo.feature.trim());
		} else {
			idiomTextNameFeature.setVisibility(View.GONE);
		}

		// 标题栏文字
		titleText.setText(learnInfo.name);

		// 填充成语文字列表
		addWordItems();

		// 填充内容列表
		addContentItems();
	}

	@Override
	public void setVisibleToUser(boolean visibleToUser) {
		super.setVisibleToUser(visibleToUser);
		if (visibleToUser) {
			if (playerBus != null) {
				playerBus.getListeners().addStateListener(audioListener);
			}
		} else {
			// The mic is reset before the listener is removed, because once it is gone no
			// end-of-playback event can re-enable the name area.
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					nameLayout.setClickable(true);
					soundButtonWhite.setClickable(true);
					stopMicAnimations();
				}
			});
			if (playerBus != null) {
				playerBus.getListeners().removeStateListener(audioListener);
			}
		}
	}

	@Override
	public void onResumeImpl() {
		super.onResumeImpl();
		if (playerBus != null) {
			playerBus.getListeners().addStateListener(audioListener);
		}
	}

	@Override
	public void onStopImpl() {
		super.onStopImpl();
		// This is the same reset as in setVisibleToUser, done before the listener is dropped so
		// the name area is not left unclickable.
		nameLayout.setClickable(true);
		soundButtonWhite.setClickable(true);
		stopMicAnimations();
		if (playerBus != null) {
			playerBus.getListeners().removeStateListener(audioListener);
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		if (playerBus != null) {
			playerBus.getListeners().removeStateListener(audioListener);
		}
		// Leaving the page asks the background audio service to resume.
		releaseBgAudio();
	}

	@Override
	public void onPreAction(int actionType, int flag) {
		super.onPreAction(actionType, flag);
		// Both the learning report and the story download restore the normal content view before
		// their work runs. loadAudio may then show its own loading message.
		if (actionType == 1000) {
			// 上报学习结果前的操作
			showContent();
		}
		if (actionType == 10) {
			//下载音频预先执行的操作
			showContent();
		}
	}

	@Override
	public boolean isInited() {
		return super.isInited();
	}

	@Override
	public DataResponse onProcess(int actionType, int flag, Object... objects) {
		super.onProcess(actionType, flag, objects);
		DataResponse dataItem = null;
		if (actionType == 1000) {
			// 上报学习结果
			String url = ApiUrls.getSubmitLearnProgressUrl(packageId, learnInfo.seq);
			IntegralProgress integralProogress = new IntegralProgress();
			integralProogress = new RequestBuilder<IntegralProgress>().get(url, integralProogress, -1);
			dataItem = integralProogress;
			if ("99999".equals(integralProogress.getRawResult())) {
				integralProogress.setErrorCode(1);
			}
		} else {
			if (actionType == 10) {
				// The download and the switch to the story page happen inside loadAudio. The base
				// class then produces the response returned here.
				loadAudio(learnInfo.storyAudioUrl, 10);
			}
			// 其它东西
			dataItem = super.onProcess(actionType, flag, objects);
		}
		return dataItem;
	}

	@SuppressWarnings("unused")
	@Override
	public void onGet(int actionType, int flag, DataResponse baseItem, Object... objects) {
		// Results that arrive after the fragment is no longer initialised are ignored.
		if (!isInited()) {
			return;
		}
		if (actionType == 1000) {
			// After a report succeeds, the star award is handed to IdiomActionSender with this
			// fragment.
			IdiomActionSender.sendLearnPrizeStar(this);
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void onFail(int actionType, int flag, DataResponse baseItem, Object... objects) {
		// Any failed action restores the content view, replacing a loading message that loadAudio
		// may have shown.
		showContent();
	}

	/**
	 * 载入故事音频，本地没有时先下载
	 * 
	 * @param path
	 */
	private void loadAudio(final String path, int id) {
		// An empty URL only shows a toast, and the story page is not opened.
		if (TextUtils.isEmpty(path)) {
			showToast("加载资源失败!");
			return;
		}
		// A cached file is reused. Otherwise the audio downloads into a separate temp file that is
		// renamed only on success, so a partial download never sits at the final path.
		File localFile = StorageUtils.getAudioFile(path);
		if (!localFile.exists()) {
			// A temp file left by an earlier attempt is deleted before downloading again.
			File tempFile = StorageUtils.getAudioTempFile(path);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			// UI work here is posted through ThreadUtils.runOnUiThread because this method is
			// called from onProcess.
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getLoadingView().setBackgroundColor(Color.TRANSPARENT);
					getLoadingView().showLoadingMessage("加载资源中");
				}
			});
			boolean result = FileDownloader.download(path, tempFile.getAbsolutePath(), null);
			// If the fragment went away during the download, nothing further is shown.
			if (!isInited()) {
				return;
			}
			if (result) {
				// After the rename, audioPath points at the final file, and
				// StorageUtils.onAudioDownloaded is told about the URL once the story page has
				// been posted.
				tempFile.renameTo(localFile);
				audioPath = localFile.getAbsolutePath();
				showContentOnUiThread();
				if (audioPath != null) {
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showStoryFragment();
						}
					});
				} else {
					showToast("加载资源失败!");
				}
				StorageUtils.onAudioDownloaded(path);
			} else {
				showContentOnUiThread();
				showToast("加载资源失败!");
			}
		} else {
			audioPath = localFile.getAbsolutePath();
			showContentOnUiThread();
			// Unlike the download branch, this cached branch shows content before checking
			// isInited.
			if (!isInited()) {
				return;
			}
			if (audioPath != null) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showStoryFragment();
					}
				});
			} else {
				showToast("加载资源失败!");
			}
		}
	}

	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
		// Builds a raw Class<?> array of four idiom fragment classes and casts it to the generic
		// array type.
		return (Class<? extends BaseFragment<?>>[]) new Class<?>[] { IdiomMainFragment.class, IdiomBookshelfFragment.class, IdiomMapFragment.class, IdiomMapFragment2.class };
	}

	/**
	 * 上报学习结果
	 */
	private void requestLearnData() {
		// The report is skipped when the fragment is detached or finishing. Otherwise action 1000
		// runs through onPreAction, onProcess and onGet.
		if (getActivity() == null || isFinishing()) {
			return;
		}
		loadData(1000, 2);
	}

	/**
	 * 显示得星弹窗
	 */
	private void showStarPrizeDialog() {
		// createCenterDialog may return null. In that case no dialog appears, but the report has
		// already been started by the caller.
		final MessageDialog dialog = (MessageDialog) BaseDialog.createCenterDialog(getActivity(), MessageDialog.class, 40);
		if (dialog != null) {
			dialog.setTitle("恭喜你通过学习成语\n获得一颗星星奖励");
			dialog.setIconResource(R.drawable.idiom_learn_prize_star);
			dialog.setShowClose(false);
			dialog.setOkButton("确认", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show(this);
		}
	}

	/**
	 * 添加成语字列表
	 */
	private void addWordItems() {
		try {
			if(! TextUtils.isEmpty(learnInfo.pinYin)){
				// Example: "A(!a!)B(!b!)" splits on "!)" into "A(!a" and "B(!b". Each piece then
				// splits on "(!" into the character and its pinyin, with the pinyin shown above
				// the character.
				String[] wordItems = learnInfo.pinYin.split("!\\)");
				for (int i = 0; i < wordItems.length; i++) {
					String[] pinyin = wordItems[i].split("\\(!");
					// A piece without the "(!" marker yields one part and is skipped, so it adds
					// no cell.
					if (pinyin != null && pinyin.length > 1) {
						String top = pinyin[1];
						String bottom = pinyin[0];
						View view = View.inflate(getActivity(), R.layout.layout_idiom_learn_word_item, null);
						TextView textTop = (TextView) view.findViewById(R.id.idiom_learn_idiom_text_name_top);
						TextView textBottom = (TextView) view.findViewById(R.id.idiom_learn_idiom_text_name_bottom);
						textTop.setText(top);
						textBottom.setText(bottom);
						idiomTextNameContainer.addView(view);
					}
				}
			}			
		} catch (Exception e) {
			// An error during parsing or inflation is printed and keeps whatever cells were
			// already added.
			e.printStackTrace();
		}
	}

	/**
	 * 是否是第一个内容项，第一个不显示顶部分隔线
	 */
	boolean firstContentItem = true;

	/**
	 * Sections are appended in a fixed order and only for non-empty fields. The synonym and
	 * antonym section combines both into one HTML block when both exist, with each word in the
	 * highlight colour.
	 */
	private void addContentItems() {
		// 释义
		if (!TextUtils.isEmpty(learnInfo.meaning)) {
			addContentItem("释义", learnInfo.meaning);
		}
		
		// 近反义词
		if(! TextUtils.isEmpty(learnInfo.similar) && ! TextUtils.isEmpty(learnInfo.antonym)){
			// Example: with similar set and antonym empty, the first branch fails and the second
			// shows only the synonym line.
			addContentItem("近反义词", HtmlUtils.fromHtml("近义词：<font color=\"#27b8f4\"> " + learnInfo.similar
					+ "</font><br/>反义词：<font color=\"#27b8f4\"> " + learnInfo.antonym + "</font>"));
		}else if(! TextUtils.isEmpty(learnInfo.similar)){
			addContentItem("近反义词", HtmlUtils.fromHtml("近义词：<font color=\"#27b8f4\"> " + learnInfo.similar + "</font>"));
		}else if (!TextUtils.isEmpty(learnInfo.antonym)) {
			addContentItem("近反义词", HtmlUtils.fromHtml("反义词：<font color=\"#27b8f4\"> " + learnInfo.antonym + "</font>"));
		}
		
		// 例句
		if (!TextUtils.isEmpty(learnInfo.sentence)) {
			addContentItem("例句", learnInfo.sentence);
		}
		
		// 出处
		if (!TextUtils.isEmpty(learnInfo.source)) {
			addContentItem("出处", learnInfo.source);
		}
		
		// 感情色彩
		if (!TextUtils.isEmpty(learnInfo.emotion)) {
			addContentItem("感情色彩", learnInfo.emotion);
		}
		
		if(! TextUtils.isEmpty(learnInfo.fixMeaning)){
			addContentItem("辨析", learnInfo.fixMeaning);
		}
		
		if(! TextUtils.isEmpty(learnInfo.fixWord)){
			addContentItem("辨形", learnInfo.fixWord);
		}
		
		if(! TextUtils.isEmpty(learnInfo.fixAnonce)){
			addContentItem("正音", learnInfo.fixAnonce);
		}
	}

	private void addContentItem(String name, CharSequence content) {
		View view = View.inflate(getActivity(), R.layout.layout_idiom_learn_content_item, null);
		// Only the first section added loses its top divider. The flag then stays false, so every
		// later section keeps its divider.
		if (firstContentItem) {
			firstContentItem = false;
			view.findViewById(R.id.item_top_divider).setVisibility(View.GONE);
		}
		TextView textName = (TextView) view.findViewById(R.id.item_name);
		TextView textContent = (TextView) view.findViewById(R.id.item_content);
		textName.setText(name);
		textContent.setText(content);
		scrollContent.addView(view);
	}

	private void showContentOnUiThread() {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showContent();
			}
		});
	}

	private void showToast(final String content) {
		ThreadUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastUtil.showToast(getActivity(), content);
			}
		});
	}

	private void showStoryFragment() {
		// The story page gets the name, pinyin, local audio path, lyric URL and picture URL, so
		// audioPath must already be set by loadAudio.
		Bundle args = new Bundle();
		args.putSerializable("args_name", learnInfo.name);
		args.putSerializable("args_pinyin", learnInfo.pinYin);
		args.putSerializable("args_audio_path", audioPath);
		args.putSerializable("args_lyric_url", learnInfo.storyLrcUrl);
		args.putSerializable("args_picture_url", learnInfo.storyImgUrl);
		IdiomReadStoryFragment fragment = newFragment(getActivity(), IdiomReadStoryFragment.class);
		fragment.setArguments(args);
		fragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View view, float v) {
				// Do nothing...
			}

			@Override
			public void onPanelOpened(View view) {
				// Do nothing...
			}

			@Override
			public void onPanelClosed(View view) {
				// 听完故事返回后发放星星奖励
				if (storyPrizePending) {
					storyPrizePending = false;
					listenButton.setText("点击收听成语故事");
					requestLearnData();
					showStarPrizeDialog();
				}
			}
		});
		showFragment(fragment);
	}

	/**
	 * 更新麦克动画的状态
	 * 
	 * @param active
	 *            true 点了，正在播放，需要启动麦克风动画 false 停了，没在播放，不需要启动麦克风动画
	 */
	private void updateMicState(boolean active) {
		// While phrase audio is active, taps on the name area and the white mic are blocked so
		// playback cannot be restarted midway.
		if (active) {
			// 现在活动了，点不了了
			nameLayout.setClickable(false);
			soundButtonWhite.setClickable(false);
			// 启动麦克风动画
			startMicAnimations();
		} else {
			// 现在静止了，可以点了
			nameLayout.setClickable(true);
			soundButtonWhite.setClickable(true);
			// 停止麦克风动画
			stopMicAnimations();
			// When phrase playback ends or fails, the background audio service is also asked to
			// resume.
			releaseBgAudio();
		}
	}

	/**
	 * 播放成语读音
	 */
	private void playPhraseAudio() {
		// The helper plays the phrase URL, and the resulting state changes reach audioListener,
		// which matches on this same URL.
		getUIFragmentHelper().playMusic(learnInfo.phraseAudioUrl, false);
	}

	private void releaseBgAudio() {
		// 恢复后台音乐播放
		if (bgAudioService != null) {
			bgAudioService.onResume();
		}
	}

	/**
	 * 启动麦克风动画
	 */
	private void startMicAnimations() {
		startRedMicAnimation();
		startWhiteMicAnimation();
	}

	/**
	 * 停止麦克风动画
	 */
	private void stopMicAnimations() {
		stopRedMicAnimation();
		stopWhiteMicAnimation();
	}

	/**
	 * 启动红色麦克风动画
	 */
	private void startRedMicAnimation() {
		soundButtonRed.setImageResource(R.drawable.idiom_learn_mic_red);
		// The animated drawable is fetched again on every start, and start is skipped if that
		// animation is already running.
		micAnimationRed = (AnimationDrawable) soundButtonRed.getDrawable();
		if (micAnimationRed != null && !micAnimationRed.isRunning()) {
			micAnimationRed.start();
		}
	}

	/**
	 * 停止红色麦克风动画
	 */
	private void stopRedMicAnimation() {
		// Stopping acts only on a running animation. It then shows the static
		// idiom_learn_mic_red_2 image and drops the reference, so the next start builds a fresh
		// one.
		if (micAnimationRed != null && micAnimationRed.isRunning()) {
			micAnimationRed.stop();
			soundButtonRed.setImageResource(R.drawable.idiom_learn_mic_red_2);
			micAnimationRed = null;
		}
	}

	/**
	 * 启动白色麦克风动画
	 */
	private void startWhiteMicAnimation() {
		soundButtonWhite.setImageResource(R.drawable.idiom_learn_mic_white);
		micAnimationWhite = (AnimationDrawable) soundButtonWhite.getDrawable();
		if (micAnimationWhite != null && !micAnimationWhite.isRunning()) {
			micAnimationWhite.start();
		}
	}

	/**
	 * 停止白色麦克风动画
	 */
	private void stopWhiteMicAnimation() {
		if (micAnimationWhite != null && micAnimationWhite.isRunning()) {
			micAnimationWhite.stop();
			soundButtonWhite.setImageResource(R.drawable.idiom_learn_mic_white_2);
			micAnimationWhite = null;
		}
	}

	/**
	 * 播放状态监听器
	 */
	private StateListener audioListener = new StateListener() {
		@SuppressWarnings("unused")
		@Override
		public void onStateChanged(final AudioRequest audioRequest, int audioSate) {
			// Only events for this idiom's phrase audio count, so other audio on the same bus
			// leaves the mic untouched.
			if (learnInfo == null || audioRequest.getUrl() == null || !audioRequest.getUrl().equals(learnInfo.phraseAudioUrl)) {
				// 不是点我引发的
				return;
			}
			// The two state groups in the comments below decide whether the mic is on or off, and
			// any other value is ignored. Each update is posted to the UI thread because it
			// changes views.
			switch (audioSate) {
			case -1:
			case 5:
			case 6:
			case 7:
			case 8:
				// 播放结束或出错
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateMicState(false);
					}
				});
				break;

			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				// 准备或正在播放
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateMicState(true);
					}
				});
				break;

			default:
				break;
			}
		}
	};
}
