/*
 * Runs a fixed practice puzzle, 1 + 1, with an on-screen keypad, a running seconds timer and a
 * toggleable draft pad. Keypad presses build the answer in answerBuilder and redraw the question.
 * Tapping next checks it: only the answer "2" builds a canned ExerciseResult, opens
 * SasResultFragment with it and closes this screen, while any other answer shows a red-marked tip
 * and a dialog. A Handler re-posts itself every second to advance elapsedSeconds, which also
 * becomes the result's spend time, until onDestroyImpl removes its messages.
 */
package com.cyvorio.rc.modules.sas;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.ExerciseResult;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.player.keyboard.KeyBoard;
import com.cyvorio.rc.commons.player.keyboard.KeyBoardGrid;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.play.KeyboardManager;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DraftPaperView;

public class SasFakePlayFragment extends BaseFragment<MainNavigationFragment> {

	@AttachViewId(R.id.tv_play_homework_cost_time)
	private TextView costTimeText;

	@AttachViewId(R.id.tv_play_homework_draft)
	private View draftButton;
	
	@AttachViewId(R.id.dpv_play_homework)
	private DraftPaperView draftPaperView;
	
	@AttachViewId(R.id.iv_play_homework_draft_close)
	private View draftCloseView;
	
	@AttachViewId(R.id.tv_play_homework_draft_clear)
	private TextView draftClearView;

	@AttachViewId(R.id.fl_play_keyboard_panel)
	private ViewGroup keyboardPanel;
	
	@AttachViewId(R.id.question)
	private TextView questionText;
	
	@AttachViewId(R.id.tv_play_next)
	private TextView nextButton;
	
	@AttachViewId(R.id.wrong_tip)
	private TextView wrongTipText;
	
	/**
	 * keyboardType starts at -1 so the first setKeyboardType call always differs and builds a
	 * keypad.
	 */
	private KeyboardManager playHelper = new KeyboardManager();
	private int keyboardType = -1;
	
	private StringBuilder answerBuilder = new StringBuilder();
	
	/**
	 * One listener serves the back button, the next button and the three draft controls, switching
	 * on view id; opening the draft pad hides the draft button and shows the pad with its close
	 * and clear controls, and closing reverses that.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ib_play_homework_back:
				finish();
				break;
			case R.id.tv_play_homework_draft_clear:
				draftPaperView.clear();
				break;
			case R.id.iv_play_homework_draft_close:
				draftButton.setVisibility(View.VISIBLE);
				draftPaperView.setVisibility(View.GONE);
				draftCloseView.setVisibility(View.GONE);
				draftClearView.setVisibility(View.GONE);
				break;
			case R.id.tv_play_next:
				checkAnswer();
				break;
			case R.id.tv_play_homework_draft:
				draftButton.setVisibility(View.GONE);
				draftPaperView.setVisibility(View.VISIBLE);
				draftCloseView.setVisibility(View.VISIBLE);
				draftClearView.setVisibility(View.VISIBLE);
				break;
			}
		}
		
	};
	
	/**
	 * Any key press hides the wrong-answer tip again. "delete" clears the whole answer rather than
	 * one character, and other keys append only while the answer is under 10 characters, so typing
	 * 1, 2 then delete shows "1 + 1 = ( )".
	 */
	private KeyBoard.KeyDownListener keyListener = new KeyBoard.KeyDownListener() {
		
		@Override
		public void onKeyDown(String key) {
			wrongTipText.setVisibility(View.INVISIBLE);
			if ("delete".equals(key)) {
				answerBuilder.setLength(0);
				questionText.setText("1 + 1 = ( " + answerBuilder + ")");
			} else {
				if (answerBuilder.length() < 10) {
					answerBuilder.append(key);
					questionText.setText("1 + 1 = ( " + answerBuilder + ")");
				}
			}
		}
	};

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getUIFragmentHelper().getTitleBar().setTitleVisible(false);
		View rootView = View.inflate(getActivity(), R.layout.layout_sas_fake_play, null);
		keyboardPanel = (ViewGroup) rootView.findViewById(R.id.fl_play_keyboard_panel);
		return rootView;
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

        getUIFragmentHelper().playMusic("music/sas_play_bgm.mp3", true);

		nextButton.setOnClickListener(clickListener);
		view.findViewById(R.id.ib_play_homework_back).setOnClickListener(clickListener);
		draftButton.setOnClickListener(clickListener);
		draftCloseView.setOnClickListener(clickListener);
		draftClearView.setOnClickListener(clickListener);

		// The keypad is built before the first timer tick is queued; that tick fires one second
		// later and shows 0 seconds.
		setKeyboardType(5);
		timerHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public void onDestroyImpl() {
		super.onDestroyImpl();
		// Dropping all pending messages stops the self-re-posting timer; without it the Handler
		// would keep ticking after the fragment is gone.
		timerHandler.removeCallbacksAndMessages(null);
		getUIFragmentHelper().stopMusic();
	}

	private void checkAnswer() {
		String answer = answerBuilder.toString();
		if (answer.equals("2")) {
			ExerciseResult result = new ExerciseResult();
			result.throughResult = true;
			result.knowId = "";
			result.addIntegral = 0;
			result.awardIntegral = 200;
			result.coin = 0;
			result.moreRound = false;
			result.totalCardNum = 5;
			result.rightRate = 100f;
			// Converts counted seconds to milliseconds: after five ticks elapsedSeconds is 5,
			// giving 5000.
			result.spendTime = elapsedSeconds * 1000;
			result.power = "500";

			Bundle args = new Bundle();
			args.putSerializable("bundle_args_result_info", result);
			// The boot flag key is suffixed with the current user name, making the flag per user.
			args.putBoolean("bundle_args_sasfake_boot" + AppUtils.getUserName(), true);
			SasResultFragment fragment = newFragment(getActivity(), SasResultFragment.class);
			fragment.setArguments(args);
			showFragment(fragment);
			finish();
		} else {
			wrongTipText.setVisibility(View.VISIBLE);
			SpannableString tipString = new SpannableString(wrongTipText.getText());
			// Colors the sixth character of the tip text red (span 5 to 6), so the tip text must
			// be at least six characters long.
			tipString.setSpan(new ForegroundColorSpan(0xffff0000), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			wrongTipText.setText(tipString);
			// The dialog has one confirm button whose handler only dismisses it; the typed answer
			// is kept so the player can correct it.
			DialogHelper.showMessageDialog(getActivity(), "", "确定", "", "答案不正确再仔细想想吧", new DialogHelper.OnDialogItemSelectListener() {
				
				@Override
				public void onItemSelected(BaseDialog dialog, int which) {
					if (dialog != null) {
						if (dialog.isShown()) {
							dialog.dismiss();
						}
					}
				}
			}).show(SasFakePlayFragment.this);
		}
	}
	
	/**
	 * Rebuilds the keypad only when the type changes; the panel is emptied first, and type 7
	 * leaves it empty with no key listener attached.
	 */
	private void setKeyboardType(int keyboardType){
		if(this.keyboardType != keyboardType){
			this.keyboardType = keyboardType;
			keyboardPanel.removeAllViews();
			if (this.keyboardType != 7) {
				KeyBoardGrid keyBoardGrid = playHelper.createKeyboard(getActivity(), this.keyboardType);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				keyboardPanel.addView(keyBoardGrid, params);
				keyBoardGrid.setKeyDownListener(keyListener);
			}
		}
	}
	
	int elapsedSeconds = 0;
	/**
	 * Shows the current count, then increments it; it always returns true, so the timer never
	 * stops on its own.
	 */
	protected boolean tickSeconds() {
			String tickText = TimeFormatUtils.formatSeconds(elapsedSeconds++);
			costTimeText.setText(tickText);
	        return true;
	}
	
	private Handler timerHandler = new Handler() {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (tickSeconds()) {
					
					timerHandler.sendEmptyMessageDelayed(1, 1000);
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
		return new Class[] {PuzzleFragment.class, SasRecordFragment.class};
	}
}
