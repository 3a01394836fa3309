/*
 * Shows one puzzle full screen: a square rounded image, its name, its description and how many
 * days it took to finish. The screen fades in and out over 300 ms. setPuzzle must be called before
 * the view is created, and tapping anywhere on the root closes the screen.
 */
package com.cyvorio.rc.modules.sas;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.PuzzleGroupsInfo;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

/**
 * @description 单个拼图展示
 */
public class SasSinglePuzzleFragment extends BaseFragment<FragmentHost>{

	@AttachViewId(R.id.sas_single_puzzle_root)
	private RelativeLayout rootLayout;
	@AttachViewId(R.id.sas_single_puzzle_img)
	private ImageView imageView;
	@AttachViewId(R.id.sas_single_puzzle_name)
	private TextView nameView;
	@AttachViewId(R.id.sas_single_puzzle_description)
	private TextView descriptionView;
	@AttachViewId(R.id.sas_single_puzzle_progress)
	private TextView progressView;

	//拼图信息
	private PuzzleGroupsInfo.PuzzleInfo puzzle;
	//点击事件监听
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.sas_single_puzzle_root:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 设置显示的拼图
	 */
	public void setPuzzle(PuzzleGroupsInfo.PuzzleInfo puzzle) {
		// The puzzle is only read in onViewCreatedImpl, so a later call does not update a view
		// already shown; if none is set, the views keep their layout defaults.
		this.puzzle = puzzle;
	}

	@Override
	protected Animation getAnimationIn() {
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}
	
	@Override
	protected Animation getAnimationOut() {
		AlphaAnimation animation = new AlphaAnimation(1, 0);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		return animation;
	}

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(false);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_sas_single_puzzle, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// The image is a square as wide as the screen less a 16 dp margin on each side. For
		// example, a 1080 px wide screen at density 3 gives 1080 - 48 * 2 = 984 px.
		int picLenth = DensityUtils.getScreenWidth(getActivity()) - DensityUtils.dip2px(16) * 2;
		params.width = picLenth;
		params.height = picLenth;
		imageView.setLayoutParams(params);

		rootLayout.setOnClickListener(clickListener);

		if (puzzle != null) {
			// Loads puzzlePic with 20 dp rounded corners, passing sas_puzzle_all_grid_item_default
			// as the default drawable.
			ImageLoader.getInstance().loadImage(puzzle.puzzlePic, new RoundedImageDisplayer(imageView, DensityUtils.dip2px(20))
					, R.drawable.sas_puzzle_all_grid_item_default, null);
			nameView.setText(puzzle.puzzleName);
			descriptionView.setText(puzzle.puzzleDesc);
			// A finishTime of 0 means the puzzle is not finished.
			if (puzzle.finishTime == 0) {
				progressView.setText("未完成");
			}else {
				// Both times are multiplied by 1000 as long values, since the 1000l literal keeps
				// the product in long. One is added to the day count, so a count of 0 shows as
				// 1天完成拼图.
				long intervalDay = TimeFormatUtils.daysBetween(puzzle.addTime * 1000l, puzzle.finishTime * 1000l);
				progressView.setText((intervalDay + 1) + "天完成拼图");
			}
		}
	}
}
