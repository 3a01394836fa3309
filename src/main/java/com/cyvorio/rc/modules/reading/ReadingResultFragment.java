/*
 * Shows the outcome of a finished book: onCreateImpl reads the pass result and the book from the
 * arguments, and onViewCreatedImpl uses them to fill the page. It picks one of three layouts
 * (passed with a next book, failed, passed with no next book), then fills in the reward, the share
 * coins, the time spent and the per-question marks, plays a sound and broadcasts to friend
 * fragments. All button clicks go through one shared listener, and the next or retry action passes
 * through openNextBook's 30-minute reading check. Both the back button and the back key call
 * finish(), which clears this book's stored reading time and last index for the current user. The
 * highlight guide on the next button is shown once per user, tracked by a preference flag.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.BookInfo;
import com.cyvorio.rc.base.bean.BookPassInfo;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.dialog.ProtectEyeDialogHelper;
import com.cyvorio.rc.modules.reading.guide.ReadingResultGuide;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SnowFall;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class ReadingResultFragment extends BaseFragment<MainNavigationFragment> {

	/**
	 * Callback run by finish() before the stored reading data is removed; it runs only if one was
	 * registered through setOnFinishListener.
	 */
	public static interface OnFinishListener{

		/**
		 * 结束Fragment的监听
		 * */
		public void onFinish();
	}
	
	@AttachViewId(R.id.btn_back)
	private View backButton;

	@AttachViewId(R.id.btn_share)
	private TextView shareButton;

	@AttachViewId(R.id.question_answer)
	private View questionAnswerButton;
	
	@AttachViewId(R.id.next_name)
	private TextView nextNameText;
	
	@AttachViewId(R.id.award_layout)
	private View awardLayout;
	
	@AttachViewId(R.id.btn_next)
	private TextView nextButton;

	@AttachViewId(R.id.gold_text)
	private TextView goldText;

	@AttachViewId(R.id.jifen_text)
	private TextView jifenText;
	
	@AttachViewId(R.id.read_result_title)
	private TextView readResultTitleText;
	
	@AttachViewId(R.id.read_result)
	private TextView readResultText;
	
	@AttachViewId(R.id.question_result_1)
	private TextView questionResult1Text;
	
	@AttachViewId(R.id.question_result_2)
	private TextView questionResult2Text;
	
	@AttachViewId(R.id.question_result_3)
	private TextView questionResult3Text;
	
	@AttachViewId(R.id.read_result_img)
	private ImageView readResultImage;
	
	@AttachViewId(R.id.read_result_time)
	private TextView readResultTimeText;

	@AttachViewId(R.id.rl_share)
	private RelativeLayout shareLayout;

	@AttachViewId(R.id.iv_result_coin)
	private ImageView coinImage;

	@AttachViewId(R.id.iv_result_coinnum_bg)
	private ImageView coinNumBgImage;

	@AttachViewId(R.id.iv_result_coin_anim)
	private ImageView coinAnimImage;

	@AttachViewId(R.id.tv_share_coin)
	private TextView shareCoinText;
	
	@AttachViewId(R.id.reading_result_snowfall)
	private SnowFall snowFall;
	
	/**
	 * Set from the arguments in onCreateImpl and dereferenced without a null check when the view
	 * is built, so the argument must be present; a share-success broadcast overwrites its
	 * shareUrl.
	 */
	private BookPassInfo resultInfo;
	
	private BookInfo bookInfo;

	private OnFinishListener finishListener;

	/**
	 * The user id is appended to this key, so each user sees the guide once; an unset flag reads
	 * as true.
	 */
	private final String guideKey = "sp_reading_result_guide_v2";
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		// The same two argument keys are reused when the answer-detail page is opened from the
		// click listener.
		resultInfo = (BookPassInfo)getArguments().getSerializable("bundle_args_result_info");
		bookInfo = (BookInfo)getArguments().getSerializable("bundle_args_book_info");
	} 

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getContext(), R.layout.layout_read_book_result, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		HashMap<String,String> hashMap = new HashMap<>();
		// The role id is read from the per-user preference that SelectRoleFragment writes when a
		// role is tapped; an empty string is sent if none was chosen.
		hashMap.put("role", PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
		AnalyticsUtils.trackEvent("new_books_finish",hashMap);
		backButton.setOnClickListener(clickListener);
		questionAnswerButton.setOnClickListener(clickListener);
		// The three branches split on isPass and nextBookId: passed with nextBookId non-zero,
		// failed, or passed with nextBookId equal to 0.
		if(resultInfo.isPass && resultInfo.nextBookId != 0){//通过，并且有下一本
			// The reward row is shown only when gold or points are positive; otherwise it keeps
			// the visibility set in the layout.
			if(resultInfo.addIntegral > 0 || resultInfo.gold > 0){
				awardLayout.setVisibility(View.VISIBLE);
				goldText.setText(String.format(getString(R.string.reading_result_reward_gold), resultInfo.gold));
				jifenText.setText(String.format(getString(R.string.reading_result_reward_jifen), resultInfo.addIntegral));
			}
			
			nextNameText.setVisibility(View.VISIBLE);
			nextNameText.setText(resultInfo.bookName);
			nextButton.setText("继续下一本");
			
			snowFall.setSnowRes(new int[]{R.drawable.piece_1,R.drawable.piece_2,
					              R.drawable.piece_3,R.drawable.piece_4,
					              R.drawable.piece_5,R.drawable.piece_6,
					              R.drawable.piece_7,R.drawable.piece_8
					});
			snowFall.start(2);
		} else if(!resultInfo.isPass){//没通过
			readResultTitleText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_ff7070));
			readResultTitleText.setText("很遗憾 没有通过");
			readResultText.setText("再接再厉 加油哦");
			// INVISIBLE rather than GONE, so the row keeps its space and the layout does not
			// shift.
			awardLayout.setVisibility(View.INVISIBLE);
			nextButton.setText("重新阅读");
		} else {//通过，并且没下一本
			if(resultInfo.addIntegral > 0 || resultInfo.gold > 0){
				awardLayout.setVisibility(View.VISIBLE);
				goldText.setText(String.format(getString(R.string.reading_result_reward_gold), resultInfo.gold));
				jifenText.setText(String.format(getString(R.string.reading_result_reward_jifen), resultInfo.addIntegral));
			}
			// With no next book the button is hidden, so the passed branch of the click handler is
			// only reachable when a next book exists.
			nextButton.setVisibility(View.GONE);
			
			snowFall.setSnowRes(new int[]{R.drawable.piece_1,R.drawable.piece_2,
		              R.drawable.piece_3,R.drawable.piece_4,
		              R.drawable.piece_5,R.drawable.piece_6,
		              R.drawable.piece_7,R.drawable.piece_8
		});
			snowFall.start(2);
		} 
		
		// The share button appears only when a share URL exists, and the coin strip only when
		// sharing also pays coins. The click listener is attached below either way.
		if(!TextUtils.isEmpty(resultInfo.shareUrl)){
			if (resultInfo.shareCoin > 0) { // 显示分享得到的金币
				shareLayout.setVisibility(View.VISIBLE);
				// The animation starts only if the image actually carries a drawable; the null
				// check covers an image with none set.
				AnimationDrawable animationDrawable = (AnimationDrawable) coinAnimImage.getDrawable();
				if (animationDrawable != null) {
					animationDrawable.start();
				}
				coinAnimImage.setVisibility(View.VISIBLE);
				coinImage.setVisibility(View.VISIBLE);
				coinNumBgImage.setVisibility(View.VISIBLE);
				shareCoinText.setText("x" + resultInfo.shareCoin);
			}
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setText("分享");
		}
		shareButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		
		// Sex "2" selects the blue button background; any other value, including null, selects
		// red.
		if(TextUtils.equals(AppUtils.getLoginUser().sex, "2")){
			nextButton.setBackgroundResource(R.drawable.read_btn_blue);
		} else {
			nextButton.setBackgroundResource(R.drawable.read_btn_red);
		}
		
		// The stored value is a count of seconds. For example, 150 becomes 2 and is shown in the
		// minute format, 7200 becomes 120 and is capped at 99, and 45 becomes 0, so the raw 45 is
		// shown in the seconds format.
		long spendTimeL = PrefsUtils.getLong("read_spend_time" + bookInfo.bookId + AppUtils.getUserId(), 0);
		int spendTime = (int) (spendTimeL / 60);
		if (spendTime > 0) {
			readResultTimeText.setText(String.format(getActivity().getString(R.string.reading_result_time_min), spendTime > 99 ? 99 : spendTime));
		} else {
			readResultTimeText.setText(String.format(getActivity().getString(R.string.reading_result_time_sec), spendTimeL));
		}
		
		if(resultInfo.isPass == true){
			readResultImage.setBackgroundResource(R.drawable.icon_read_result_passed);
		} else {
			readResultImage.setBackgroundResource(R.drawable.icon_read_result_not_passed);
		}
		
		// Only the first three questions get a marker. Answers past the third are neither shown
		// nor able to clear rightAll.
		TextView[] textViews = new TextView[]{questionResult1Text, questionResult2Text, questionResult3Text};
		
		if(resultInfo.questionInfo.questionList != null){
			boolean rightAll = true;
			for(int i = 0; i < resultInfo.questionInfo.questionList.size(); i++){
				if(textViews.length > i){
					textViews[i].setVisibility(View.VISIBLE);
					// An answer is right when questionRemark equals rightAnswer; TextUtils.equals
					// also treats two nulls as equal.
					if(TextUtils.equals(resultInfo.questionInfo.questionList.get(i).questionRemark, resultInfo.questionInfo.questionList.get(i).rightAnswer)){
						textViews[i].setBackgroundResource(R.drawable.bg_read_result_right);
					} else {
						rightAll = false;
						textViews[i].setBackgroundResource(R.drawable.bg_read_result_wrong);
					}
				}
			}
			// The result sound and the unlock notice happen only when the question list is
			// non-null; an all-right result also broadcasts the book unlock.
			if(rightAll){
				getUIFragmentHelper().playAudio("music/science/science_result_success.mp3", false);
				ReadingFriendsNotifier.notifyBookUnlock(this);
			}else {
				getUIFragmentHelper().playAudio("music/science/science_result_fail.mp3", false);
			}
		}
		// The reading result is broadcast whether or not the question list was present.
		ReadingFriendsNotifier.notifyReadingResult(this, resultInfo);

		// showGuide clears this flag right after showing the guide, so it appears only the first
		// time this user reaches the page.
		if (PrefsUtils.getBoolean(guideKey+  AppUtils.getUserId(), true)) {
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showGuide();
				}
			});
		}
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
		// Stops any result or click sound still playing once the view goes away.
		getUIFragmentHelper().stopSound();
	}

	/**
	 * Notifies the listener and then removes the per-book time and last-index preferences, so a
	 * later reading of this book starts its time count from zero.
	 */
	@Override
	public void finish(){
		if(finishListener != null){
			finishListener.onFinish();
		}
		PrefsUtils.remove("read_spend_time" + bookInfo.bookId +
				AppUtils.getUserId());
		PrefsUtils.remove("read_last_index" + bookInfo.bookId +
				AppUtils.getUserId());// 删除记录章节ID
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// The click sound plays before the branch, for every button including unknown ids.
			getUIFragmentHelper().playAudio("music/science/science_click.mp3", false);
			switch (view.getId()) {
			case R.id.btn_share: //分享
				AnalyticsUtils.trackEventName("b_books_readingresult_share");
				Bundle bundle = new Bundle();
				bundle.putString("weburl", resultInfo.shareUrl);
				getUIFragmentHelper().openWebPage(bundle);
				break;
			case R.id.btn_next:
				if (resultInfo.isPass) {//阅读通过，必有下一本
					openNextBook(resultInfo.nextBookId);
				} else if (!resultInfo.isPass) {//没阅读通过，重新阅读
					// A failed result reopens the same book. bookId is a string here, so a
					// non-numeric id would throw NumberFormatException.
					openNextBook(Integer.parseInt(bookInfo.bookId));
				}
				break;
			case R.id.question_answer: //答题详情
				{
					Bundle bundle1 = new Bundle();
					bundle1.putSerializable("bundle_args_result_info", resultInfo);
					bundle1.putSerializable("bundle_args_book_info", bookInfo);

					
					// The answer-detail page receives the same result and book objects under the
					// same keys this fragment read them from.
					ReadingAnalyseFragment2 deailFragment =newFragment(getActivity(), ReadingAnalyseFragment2.class);
					deailFragment.setArguments(bundle1);
					showFragment(deailFragment);
				}
				break;

			case R.id.btn_back:
				// Friend fragments react to this read-next broadcast; this class is in its own tag
				// list and finishes on that action in onFriendsDataChange.
				ReadingFriendsNotifier.notifyReadNext(ReadingResultFragment.this);
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 显示阅读书籍界面
	 * @param bookId
	 */
	private void openNextBook(int bookId){
		// Times are in seconds. With a last end time of 1000 and now at 3000, the gap of 2000
		// exceeds 1800, so the running total is reset and the book opens. With now at 2000, the
		// total is checked instead, and a total of 1800 or more shows the eye-protection dialog
		// and does not open the book.
		long current = System.currentTimeMillis() / 1000;
		long lastTime = PrefsUtils.getLong("sp_reading_book_end_time" + AppUtils.getUserId(), 0L);
		
		if(current - lastTime > 1800){//距离上次阅读已经超过30分钟
			PrefsUtils.putLong("sp_reading_book_total_time" + AppUtils.getUserId(), (long)0);
			showBookFragment(bookId);
		} else {
			long totalTime = PrefsUtils.getLong("sp_reading_book_total_time" + AppUtils.getUserId(), 0L);
			
			if(totalTime >= 1800){//已经阅读超过30分钟
				ProtectEyeDialogHelper.showProtectEyeDialog(getActivity());
			} else {
				showBookFragment(bookId);
			}
		}
	}
	
	private void showBookFragment(int bookId){
		Bundle bundle1 = new Bundle();
		bundle1.putInt("bookId", bookId);

		// The book detail page gets only the numeric id; read-next is broadcast after it is shown
		// so friend pages can finish.
		BookDetailFragment deailFragment = BaseFragment.newFragment(getActivity(), BookDetailFragment.class);
		deailFragment.setArguments(bundle1);
		showFragment(deailFragment);
		ReadingFriendsNotifier.notifyReadNext(this);
	}

	public void setOnFinishListener(OnFinishListener listener){
		finishListener = listener;
	}

	/**
	 * Highlights the next button with a dimmed overlay and the guide component, then writes the
	 * flag so the guide is not shown again.
	 */
	private void showGuide() {
		GuideBuilder mGuideBuilder = new GuideBuilder(getActivity())
				.setTargetView(nextButton).setAlpha(180).setHighlightPadding(10)
				.setShape(2)
				.addComponent(new ReadingResultGuide());
		mGuideBuilder.show(this);
		PrefsUtils.putBoolean(guideKey + AppUtils.getUserId(), false);
	}

	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		// The action comes from the broadcast extra. The read-next and share-success cases are
		// checked independently, so a single intent could trigger both.
		String action = intent.getStringExtra(BroadcastActions.extraAction);
		if(TextUtils.equals("action_read_next", action)){
			finish();
		}
		// 分享成功回调
		if ( TextUtils.equals("friend_action_share_success", action)) {
			// The null check skips the share update when the view has not been bound.
			if (shareLayout != null) {

				String receivedUrl = intent
						.getStringExtra("received_url");
				if (!TextUtils.isEmpty(receivedUrl)) {
					try {
						// A decode failure keeps the raw URL. The result, even if null or empty,
						// replaces shareUrl, and the coin strip is hidden so the share reward is
						// shown only once.
						receivedUrl = URLDecoder.decode(receivedUrl, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				resultInfo.shareUrl = receivedUrl;
				shareLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle arguments) {
		// The fragments listed here exchange broadcasts with this page through
		// onFriendsDataChange.
		return new Class[] { ReadingRoleInfoFragment.class, BookDetailFragment.class, BookListFragment.class,
				BookRackFragment.class, ReadingResultFragment.class, AchievementDetailFragment.class, BookCenterFragment.class};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here so that it closes the page the same way as the back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ReadingFriendsNotifier.notifyReadNext(this);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
