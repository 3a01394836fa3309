/*
 * Lets the user pick a reading role from a grid filled from the server, using the base fragment's
 * action cycle: loadData leads to onPreAction, onProcess on the request side, and onGet with the
 * result. Action 1 fetches the role list, shows it and may open a one-time sex dialog. Confirming
 * that dialog updates the logged-in user in memory and in the database, broadcasts the change,
 * redraws the grid and posts the new sex as action 2. Tapping a role stores its id and name per
 * user, opens the role info page with the tapped position, and closes this page.
 */
package com.cyvorio.rc.modules.reading;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.http.NameValuePair;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.LoginResult;
import com.cyvorio.rc.base.bean.ReadingMediaInfo;
import com.cyvorio.rc.base.database.dao.UserDao;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.arena.freepractice.FreePracticeFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.blockade.EraPageFragment;
import com.cyvorio.rc.modules.blockade.rank.RankListFragment;
import com.cyvorio.rc.modules.homework.HomeworkRankFragment;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.ProfileFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AccountManager;
import com.cyvorio.rc.modules.profile.ModifyUserInfoFragment;
import com.cyvorio.rc.modules.blockade.RankFragment;
import com.cyvorio.rc.modules.extra.SchoolRankFragment;
import com.cyvorio.rc.modules.reading.dialog.ReadingDialog;
import com.cyvorio.rc.modules.reading.level.RoleInfo;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.ArrayList;

public class SelectRoleFragment extends BaseFragment<MainNavigationFragment> implements OnItemClickListener {

	@AttachViewId(R.id.back_btn)
	private View backButton;
	
	@AttachViewId(R.id.role_gridView)
	private GridView roleGridView;
	
	/**
	 * Set by the action 1 result; action 2 reuses it to refresh the grid rather than reading its
	 * own response.
	 */
	private ReadingMediaInfo roleList;
	
	private RoleAdapter roleAdapter;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		setTitleStyle(TITLE_STYLE_NONE);
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.fragment_select_role, null);
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		AnalyticsUtils.trackEventName("new_books_first_choose");
		backButton.setOnClickListener(backClickListener);
		roleAdapter = new RoleAdapter(getContext());
		roleGridView.setAdapter(roleAdapter);
		roleGridView.setOnItemClickListener(this);
		loadData(1, 2);
	}
	
	@Override
	public void onPreAction(int actionType, int loadCount) {
		super.onPreAction(actionType, loadCount);
		// Only the role-list load shows the full loading view; the sex update runs without it.
		if(actionType == 1){
			getLoadingView().showDefaultLoading();
		}
	}
	
	@Override
	public DataResponse onProcess(int actionType, int loadCount, Object... params) {
		if (actionType == 1) {
			String url = ApiUrls.getRoleListUrl();
			ReadingMediaInfo mediaInfo = new ReadingMediaInfo();
			return new RequestBuilder<ReadingMediaInfo>().get(url, mediaInfo, -1L);
		} else if (actionType == 2) {
			String url = ApiUrls.getUpdateUserInfoUrl();

			ArrayList<NameValuePair> postData = new ArrayList<NameValuePair>();
			// The sex value arrives as the first extra parameter, passed by loadData(2, 2, sex)
			// from the dialog.
			postData.add(new NameValuePair("data", ApiUrls.buildPostData("sex", (String) params[0])));
			return new RequestBuilder<>().post(url, null, postData, new LoginResult());
		}
		return super.onProcess(actionType, loadCount, params);
	}
	
	@Override
	public void onGet(int actionType, int loadCount, DataResponse result, Object... params) {
		if (actionType == 1) {
			roleList = (ReadingMediaInfo) result;
			// A null result leaves the loading view in place and never offers the sex dialog.
			if (roleList != null) {
				showContent();
				roleAdapter.setItems(roleList.roleList);
				showSexDialog();
			}
		} else if (actionType == 2) {
			showContent();
			// The same list is set again so every cell redraws; placeholder images depend on the
			// sex that was just changed.
			roleAdapter.setItems(roleList.roleList);
		}
	}
	
	/*** 显示性别选择*/
	private void showSexDialog() {
		// The per-user flag is cleared as soon as the dialog is shown. The dialog has no close
		// button and ignores outside touches, so its confirm button is the way to dismiss it.
		if (PrefsUtils.getBoolean("key_first_time_to_show_sex_dialog" + AppUtils.getUserId(), true)) {
			final ReadingDialog dialog = (ReadingDialog) BaseDialog
					.createCenterDialog(getActivity(), ReadingDialog.class, 40);
			// Preselects the side matching the user's current sex.
			dialog.setSelectedSide(AppUtils.getLoginUser().sex);
			dialog.setTitle("确定职业性别");
			dialog.setSubTitle("可在设置页面随时更改性别");
			dialog.setMidTitleSize(12.0f);
			dialog.setContentLeftText("男");
			dialog.setShowCloseButton(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setLeftIconRes(R.drawable.sex_select_icon_boy);
			dialog.setContentRightText("女");
			dialog.setRightIconRes(R.drawable.sex_select_icon_girl);
			dialog.setRightButton("知道了", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap is ignored while a load is running or the page is finishing, and the
					// dialog then stays open.
					if (!isLoading() && !isFinishing()) {
						String sex = dialog.getSelectedSide();
						// The local user is changed and saved before the server call, so the grid
						// and other listeners see the new sex immediately.
						AppUtils.getLoginUser().sex = sex;
						saveCurrentUser();
						BroadcastActions.notifyUserInfoChange(SelectRoleFragment.this);
						roleAdapter.notifyDataSetChanged();
						loadData(2, 2, sex);
						dialog.dismiss();
					}
				}
			});
			dialog.showDialog();
			PrefsUtils.putBoolean("key_first_time_to_show_sex_dialog" + AppUtils.getUserId(), false);
		}
	}

	/**
	 * 保存当前用户信息，注意更改当前活动用户的信息时均需要保存一次
	 * */
	private void saveCurrentUser(){
		// 保存用户信息
		UserItem userItem = AppUtils.getLoginUser();
		// Writes the in-memory login user back to its row, matched by USERID.
		DataBaseManager.getInstance().getDao(UserDao.class).update(userItem, "USERID = ?", new String[]{userItem.userId});
	}
	
	private DebouncedClickListener backClickListener = new DebouncedClickListener(2) {

		@Override
		public void onDebouncedClick(View v) {
			super.onDebouncedClick(v);
			switch(v.getId()){
			case R.id.back_btn:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	private class RoleAdapter extends BaseListAdapter<RoleInfo>{

		public RoleAdapter(Context context) {
			super(context);
		}
		
		@Override
		public int getCount() {
			// An odd count is padded by one, so 5 roles become 6 cells; getView draws a null item
			// as the placeholder.
			int count = super.getCount();
			if(count % 2 != 0){//最后一行是单数，补一个占位项
				count += 1;
			}
			return count;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getActivity(), R.layout.reading_select_role_item, null);
				holder.roleImage = (ImageView)convertView.findViewById(R.id.role_img);
				holder.nameText = (TextView)convertView.findViewById(R.id.role_name);

				holder.vipIcon = (ImageView)convertView.findViewById(R.id.vip_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RoleInfo roleInfo = getItem(position);
			if(roleInfo != null){
				holder.nameText.setText(roleInfo.name);

				// Loads the role's level image with 5dp rounded corners, showing the default image
				// until it arrives.
				ImageLoader.getInstance().loadImage(roleInfo.getLevelImgUrl(), new RoundedImageDisplayer(holder.roleImage, DensityUtils.dip2px(5f)), R.drawable.reading_club_defaultb, null);

				// The new-role badge takes precedence over the VIP badge, which needs isVip to
				// equal "1".
				if (roleInfo.isUnplayed()) {
					holder.vipIcon.setVisibility(View.VISIBLE);
					holder.vipIcon.setImageResource(R.drawable.reading_club_new);
				} else if (TextUtils.equals(roleInfo.isVip, "1")) {
					holder.vipIcon.setVisibility(View.VISIBLE);
					holder.vipIcon.setImageResource(R.drawable.reading_club_vip);
				} else {
					holder.vipIcon.setVisibility(View.INVISIBLE);
				}
				// The same decoration is drawn on both sides of the role name.
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.reading_club_name, 0, R.drawable.reading_club_name, 0);
			} else {
				holder.vipIcon.setVisibility(View.INVISIBLE);
				holder.nameText.setText("更多角色还未登场");
				holder.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.nameText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_80728da3));

				// The placeholder image depends on sex: "1" gets one default image and any other
				// value the other.
				if (TextUtils.equals(AppUtils.getLoginUser().sex, "1")) {
					holder.roleImage.setImageResource(R.drawable.reading_club_defaultg);
				} else {
					holder.roleImage.setImageResource(R.drawable.reading_club_defaultb);
				}
			}
			
			return convertView;
		}
		
	}
	
	static class ViewHolder{
		TextView nameText;

		ImageView vipIcon;

		ImageView roleImage;//列表里面的角色头像
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		getUIFragmentHelper().playAudio("music/reading/reading_click.mp3", false);
		// A null item, such as the padding cell, makes the tap do nothing except play the click
		// sound.
		RoleInfo roleInfo = (RoleInfo) parent.getItemAtPosition(position);
		if (roleInfo != null) {
			// These per-user preferences are read back elsewhere, for example as the role sent
			// with the book-finish analytics event.
			PrefsUtils.putString("sp_current_role_id" + AppUtils.getUserId(), roleInfo.roleId);
			PrefsUtils.putString("sp_current_role_name" + AppUtils.getUserId(), roleInfo.name);

			Bundle bn = new Bundle();
			bn.putInt("args_loading_view_style", 1);
			bn.putInt("role_position", position);

			ReadingRoleInfoFragment roleInfoFragment = newFragment(getActivity(), ReadingRoleInfoFragment.class);
			roleInfoFragment.setArguments(bn);
			showFragment(roleInfoFragment);
			// The page closes after opening the role info page, so this page does not stay behind
			// it.
			finish();
		}
	}
	
	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
		// The fragments listed here exchange broadcasts with this page.
		return new Class[] { EraPageFragment.class, FreePracticeFragment.class, HomeworkRankFragment.class,
				BlockadeFragment.class, ProfileFragment.class, ModifyUserInfoFragment.class, RankListFragment.class,
				AccountManager.class, RankFragment.class, SchoolRankFragment.class
				};
	}
}
