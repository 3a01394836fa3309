/*
 * Renders one book page as a Spine skeleton view. init loads the page's atlas and skeleton from
 * absolute paths built from folder and index, and reads that page's RoleConfig. When the skeleton
 * is set up, the skin follows the user's sex and the expression slots follow mode. Each read
 * record then switches its prop's slots to enabled or disabled attachments. The play methods run
 * one named animation on track 0 and then loop the idle animation. They do nothing until the
 * skeleton is loaded.
 */
package com.cyvorio.rc.modules.reading.role;

import android.graphics.Color;
import android.text.TextUtils;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.dd.spine.SpineView;
import com.esotericsoftware.spine.Animation;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.base.bean.AvatarProp;
import com.cyvorio.rc.base.utils.FileUtils2;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.reading.level.RoleConfig;
import com.cyvorio.rc.modules.util.AppUtils;

import java.util.List;

public class BookPage extends SpineView {

	private BaseFragment<MainNavigationFragment> callback;
	private String folder;
	private int index;
	/**
	 * mode picks both the expression set and the animation for playByMode. 1 means sad, 3 means
	 * happy, and 2 or any other value gives idle expressions with the click animation.
	 */
	private int mode;
	private List<AvatarProp> readRecords;

	private RoleConfig page;

	public BookPage(BaseFragment<MainNavigationFragment> callback, String folder, int index, int mode, List<AvatarProp> readRecords) {
		this.callback = callback;
		this.folder = folder;
		this.index = index;
		this.mode = mode;
		this.readRecords = readRecords;
	}

	@Override
	public void init() {
		// After super.init, loadPage sets the files and the page config that setupSkeleton,
		// getScale and the play methods read.
		super.init();
		loadPage(folder, index);
	}

	private void loadPage(String folder, int index) {
		// The colour is resolved before page is assigned, which is why parseBackgroundColor builds
		// its own RoleConfig.
		setBackgroundColor(parseBackgroundColor());
		setAtlasFile(FileUtils2.getAtlasPath(folder, index), Files.FileType.Absolute);
		setSkeletonFile(FileUtils2.getSkeletonPath(folder, index), Files.FileType.Absolute);

		page = new RoleConfig(folder, index);
	}

	@Override
	public void setupSkeleton() {
		// Sex "1" selects the girl skin, and any other value selects the boy skin.
		if("1".equals(AppUtils.getUserInfo().sex)) {
			setSkin(page.girlSkin);
		} else {
			setSkin(page.boySkin);
		}

		//拿到当前页的表情对应的列表
		List<RoleConfig.ExpressionSet.ExpressionSlot> expressionList;
		switch (mode) {
			case 1:
				expressionList = page.sadExpression.expressions;
				break;
			case 2:
				expressionList = page.idleExpression.expressions;
				break;
			case 3:
				expressionList = page.happyExpression.expressions;
				break;
			default:
				expressionList = page.idleExpression.expressions;
				break;
		}
		//根据模式设置表情
		for (int i = 0; i < expressionList.size(); i++) {
			setAttachment(expressionList.get(i).slot,expressionList.get(i).attachment);
		}

		//按道具是否显示选择对应的附件
		if(readRecords != null) {
			for(int i = 0; i < readRecords.size(); i++) {
				AvatarProp record = readRecords.get(i);
				RoleConfig.PropConfig config = page.props.get(record.propId);
				if(config == null) {
					continue;
				}
				for(int j = 0; j < config.slots.size(); j++) {
					if(record.isShow) {
						setAttachment(config.slots.get(j).slot, config.slots.get(j).enabledAttachment);
					} else {
						setAttachment(config.slots.get(j).slot, config.slots.get(j).disabledAttachment);
					}
				}
			}
		}
	}

	@Override
	public boolean isDebug() {
		return false;
	}

	@Override
	public float getScale() {
		// Fits the skeleton to the screen height, using visibleHeight when positive and 940
		// otherwise. For example, an 1880-pixel screen with no visibleHeight gives 1880 / 940 = 2.
		return page.visibleHeight > 0 ? Gdx.graphics.getHeight() / page.visibleHeight : Gdx.graphics.getHeight() / 940F;
	}

	/**
	 * Returns 0, a fully transparent colour, when the page defines none. Color.parseColor throws
	 * IllegalArgumentException for text it cannot parse.
	 */
	private int parseBackgroundColor() {
		RoleConfig page = new RoleConfig(folder, index);
		if(page != null) {
			String color = page.backgroundColor;
			if(!TextUtils.isEmpty(color)) {
				return Color.parseColor(color);
			}
		}
		return 0;
	}

	public void playIntro() {
		if(!isLoaded()) {
			return;
		}
		// If the skeleton data has no animation with this name, nothing changes.
		Animation animation = skeletonData.findAnimation(page.enterAnimation);
		if(animation != null && animationState != null) {
			animationState.setAnimation(0, animation, false);
			// The looping idle animation is queued with a delay equal to the intro's duration, so
			// idle takes over when the intro ends. The other play methods use the same pattern.
			animationState.addAnimation(0, page.idleAnimation, true, animation.getDuration());
		}
	}

	public void playOutro() {
		if(!isLoaded()) {
			return;
		}
		Animation animation = skeletonData.findAnimation(page.clickAnimation);
		if(animation != null && animationState != null) {
			animationState.setAnimation(0, animation, false);
			animationState.addAnimation(0, page.idleAnimation, true, animation.getDuration());
		}
	}


	/**根据当前模式播放相应动画
	 */
	public void playByMode() {
		if (isLoaded()) {
			Animation animation = null;
			// 1 plays the sad animation, 3 the happy one, and any other mode the click animation.
			switch (mode){
				case 1:
					animation = skeletonData.findAnimation( page.sadAnimation);
					break;
				case 2:
					animation = skeletonData.findAnimation( page.clickAnimation);
					break;
				case 3:
					animation = skeletonData.findAnimation( page.happyAnimation);
					break;
				default:
					animation = skeletonData.findAnimation( page.clickAnimation);
					break;
			}
			if (animation != null  && animationState != null) {
				animationState.setAnimation(0, animation, false);
				animationState.addAnimation(0, page.idleAnimation, true, animation.getDuration());
			}
		}
	}

	/**
	 * playHint and playReplay both play leadingWordAnimation and then return to idle in the same
	 * way.
	 */
	public void playHint() {
		if(!isLoaded()) {
			return;
		}
		Animation animation = skeletonData.findAnimation(page.leadingWordAnimation);
		if(animation != null && animationState != null) {
			animationState.setAnimation(0, animation, false);
			animationState.addAnimation(0, page.idleAnimation, true, animation.getDuration());
		}
	}

	public void playReplay() {
		if(!isLoaded()) {
			return;
		}
		Animation animation = skeletonData.findAnimation(page.leadingWordAnimation);
		if(animation != null && animationState != null) {
			animationState.setAnimation(0, animation, false);
			animationState.addAnimation(0, page.idleAnimation, true, animation.getDuration());
		}
	}

}
