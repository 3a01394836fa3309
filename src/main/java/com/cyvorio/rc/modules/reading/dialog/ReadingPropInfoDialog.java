/*
 * Shows the details of an avatar prop. onViewCreatedImpl does nothing when propInfo is null;
 * otherwise it logs a detail-view event and picks one of two layouts from propInfo.isShow. A
 * collected prop shows its name, formatted collect time, description and display image, with a
 * button that dismisses. An uncollected prop shows the disabled image and a prompt, with a button
 * that opens the book rack for roleId, roleName and level. Callers must assign these public fields
 * before the view is created.
 */
package com.cyvorio.rc.modules.reading.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.AvatarProp;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.reading.BookRackFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.DebouncedClickListener;

import java.util.HashMap;

public class ReadingPropInfoDialog extends BaseDialog {

	/**
	 * When null, the views keep their layout defaults, no event is logged and no button handler is
	 * attached.
	 */
	public AvatarProp propInfo;

	@AttachViewId(R.id.iv_prop)
	ImageView propIcon;
	@AttachViewId(R.id.tv_name)
	TextView nameView;
	@AttachViewId(R.id.tv_time)
	TextView timeView;
	@AttachViewId(R.id.tv_desc)
	TextView descView;

	@AttachViewId(R.id.btn_ok)
	Button okButton;

	@AttachViewId(R.id.has_not_gain_txt)
	TextView mHasNotGainTxt;

	/**
	 * Read only when the reading button is clicked, then passed to the book rack as fragment
	 * arguments.
	 */
	public String roleId;
	public String roleName;
	public int level;

	@Override
	public View onCreateView() {
		return View.inflate(getActivityIn(), R.layout.dialog_reading_prop_info, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
        if(propInfo!=null){
            HashMap<String,String> params = new HashMap<>();
            // Prefixing an empty string turns a null name into the text "null" instead of failing.
            params.put("propName",""+propInfo.name);
            AnalyticsUtils.trackEvent("new_books_item_details",params);
			if (propInfo.isShow) {
				nameView.setVisibility(View.VISIBLE);
				timeView.setVisibility(View.VISIBLE);
				mHasNotGainTxt.setVisibility(View.GONE);
				nameView.setText(propInfo.name);
				timeView.setText("收集时间：" + TimeFormatUtils.formatTime(propInfo.collectTime));
				descView.setText(propInfo.desc);
				ImageLoader.getInstance().loadImage(propInfo.getDisplayImgUrl(), propIcon, 0);
				if(TextUtils.equals(AppUtils.getUserInfo().themeType,"1")){
					okButton.setBackgroundResource(R.drawable.read_btn_red);
				}else{
					okButton.setBackgroundResource(R.drawable.read_btn_blue);
				}
				okButton.setText("我知道了");
				okButton.setOnClickListener(new DebouncedClickListener(2) {
					@Override
					public void onDebouncedClick(View view) {
						super.onDebouncedClick(view);
						dismiss();
					}
				});
			} else {
				nameView.setVisibility(View.GONE);
				timeView.setVisibility(View.GONE);
				mHasNotGainTxt.setVisibility(View.VISIBLE);
				descView.setText("你还没有获得该道具，\n 赶快去看书收集吧！");
				ImageLoader.getInstance().loadImage(propInfo.disabledImgUrl, propIcon, 0);
				// Visibility is set explicitly only in this branch; the collected branch relies on
				// the layout's own setting.
				okButton.setVisibility(View.VISIBLE);
				if(TextUtils.equals(AppUtils.getUserInfo().themeType,"1")){
					okButton.setBackgroundResource(R.drawable.read_btn_red);
				}else{
					okButton.setBackgroundResource(R.drawable.read_btn_blue);
				}
				okButton.setText("去读书");
				okButton.setOnClickListener(new DebouncedClickListener(2) {
					@Override
					public void onDebouncedClick(View view) {
						super.onDebouncedClick(view);

						//用户点击【去读书】
						HashMap<String,String> params = new HashMap<>();
						// Logs the click with the current role read from preferences, empty when
						// absent.
						params.put("role",PrefsUtils.getString("sp_current_role_id" + AppUtils.getUserId(), ""));
						AnalyticsUtils.trackEvent("b_books_listitem_details",params);

						Bundle bundle = new Bundle();
						bundle.putString("roleId", roleId);
						bundle.putString("roleName", roleName);
						// level is boxed and stored under the key "level" through putSerializable.
						bundle.putSerializable("level", level);
						BookRackFragment fragment = BaseFragment.newFragment(getActivityIn(),
								BookRackFragment.class);
						fragment.setArguments(bundle);
						showFragment(fragment);
						// Dismissed after the book rack is shown, so the dialog does not stay
						// above it.
						dismiss();
					}
				});
			}
		}
	}
}
