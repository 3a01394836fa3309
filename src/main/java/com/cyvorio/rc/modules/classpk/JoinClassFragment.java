/*
 * Lets a student look up a class by its invite code and then join that class. Tapping search
 * checks the network and runs action 1, whose onProcess stores the code in inviteCode and fetches
 * the class details; onGet then fills the info panel and enables the join button. Tapping join
 * runs action 2, which posts the stored code. On success, onGet saves any returned classes through
 * ClassDao, broadcasts a class change and closes the fragment. onFail shows the no-class view for
 * a failed lookup, or an error dialog or toast for a failed join.
 */
package com.cyvorio.rc.modules.classpk;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.network.NetworkProvider;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.ClassListResult;
import com.cyvorio.rc.base.bean.ClassTeacherInfo;
import com.cyvorio.rc.base.database.dao.ClassDao;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.arena.ArenaRankPagerFragment;
import com.cyvorio.rc.modules.blockade.rank.AbilityRankFragment2;
import com.cyvorio.rc.modules.homework.HomeworkListFragment;
import com.cyvorio.rc.modules.main.ClassGroupFragment;
import com.cyvorio.rc.modules.main.HomeworkFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CleanableEditText;

import org.json.JSONObject;

public class JoinClassFragment extends BaseFragment<MainNavigationFragment> {

	private InputMethodManager inputMethodManager;
	private TextView schoolText;
	private TextView teacherText;
	private TextView classNameText;
	private TextView searchText;
	private ImageView classIcon;
	private View joinButton;
	private View networkErrorView;
	private View noClassInfoView;
	private View classInfoPanel;
	/**
	 * Set only by onProcess for action 1, from the code that was searched. The join request posts
	 * this value, so it holds the last looked-up code, not whatever the edit box shows now.
	 */
	private String inviteCode;
	/**
	 * Kept so that a dialog still on screen from an earlier failure can be dismissed before a new
	 * one is shown.
	 */
	private CommonDialog errorDialog;
	private CleanableEditText inviteCodeEdit;
	
	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);
		// Makes the window resize around the soft keyboard instead of panning it.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		getTitleBar().setTitle("加入新班群");
		return View.inflate(getActivity(), R.layout.layout_addclass, null);
	}
	
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		
		//加入班群按钮
		joinButton = view.findViewById(R.id.joinclass_classinfo_joinbtn);
		classIcon = (ImageView) view.findViewById(R.id.joinclass_classicon);
		joinButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnalyticsUtils.trackEventName("class_join_join_click");
				/** 埋点统计item_id=1197 点击加入班群的埋点数据收集  class_join_join_click */
				StatsReporter.sendStats("1197", null, false);
				// The field stays null until a lookup has reached onProcess, so joining before any
				// search only shows a toast.
				if(TextUtils.isEmpty(inviteCode)){
					Toast.makeText(getActivity(), "请输入邀请码", Toast.LENGTH_SHORT).show();
				}else{
					//隐藏键盘
					DensityUtils.hideSoftInput(getActivity());	//隐藏键盘
					// Action 2 takes no code parameter; onProcess reads the inviteCode field
					// instead.
					loadData(2, 2);
				}
			}
		});
		// Starts disabled. Only a successful lookup in onGet enables it.
		joinButton.setEnabled(false);
		
		//设置邀请码输入框InputType, 弹出数字键盘
		inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	//弹出输入框
		inviteCodeEdit = (CleanableEditText) view.findViewById(R.id.addclass_invitecode_edt);
		inviteCodeEdit.setHint("请填写老师提供的班群号");
		inviteCodeEdit.setPadding(DensityUtils.dip2px(10.0F), 0, 0, 0);
		inviteCodeEdit.setMaxLength(7);
    	inviteCodeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
    	// Each typed character must match the regex (underscore, letter or digit).
    	// TYPE_CLASS_NUMBER brings up the numeric keyboard, and setMaxLength caps the code at 7
    	// characters.
    	inviteCodeEdit.addInputFilter(new CleanableEditText.RegexInputFilter("[_A-Za-z0-9]"));
		inviteCodeEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit. It can only disable the join button: shortening "123456" to
				// "12345" disables it, but typing a sixth character never re-enables it without a
				// new lookup.
				updateJoinState();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable edit) {
				if(TextUtils.isEmpty(edit)){	//输入清空时隐藏班级信息
					classInfoPanel.setVisibility(View.GONE);
					// After the field is cleared, the keyboard is shown again so a new code can be
					// typed at once.
					inputMethodManager.showSoftInput(inviteCodeEdit.getEditText(), 0);
				}
			}
		});
		//申请焦点，弹出输入法
		inviteCodeEdit.setFocusable(true);
		inviteCodeEdit.requestFocus();
		
		//查询班级信息
		searchText = (TextView) view.findViewById(R.id.id_search_class_tv);
		classInfoPanel = view.findViewById(R.id.joinclass_classinfo_panel);
		schoolText = (TextView) view.findViewById(R.id.joinclass_school);	//学校
		teacherText = (TextView) view.findViewById(R.id.joinclass_teacher);	//老师
		classNameText = (TextView) view.findViewById(R.id.joinclass_class_namne_tv);	//班级名称
		networkErrorView =  view.findViewById(R.id.id_network_error);
		noClassInfoView = view.findViewById(R.id.id_no_class_info);
		// Has to run after the lookups above, because updateJoinState reads joinButton and calls
		// hideEmptyStates, which uses networkErrorView and noClassInfoView.
		updateJoinState();
		hideEmptyStates();
		//设置查询班级监听
		searchText.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/** 埋点统计item_id=1186 点击搜索按钮的埋点数据收集  class_join_search_click */
				AnalyticsUtils.trackEventName("class_join_search_click");
				StatsReporter.sendStats("1186", null, false);
				hideEmptyStates();
				// With no network, only the error view is shown and no request is made.
				if(!NetworkProvider.getInstance().getNetworkSensor().isNetworkAvailable()){ //检查网络
					networkErrorView.setVisibility(View.VISIBLE);
					return;
				}
				// A local copy that shadows the field. The field is only assigned later, inside
				// onProcess.
				String inviteCode = inviteCodeEdit.getText().toString();
				if(!TextUtils.isEmpty(inviteCode)){
					loadData(1, 2, inviteCode);
					DensityUtils.hideSoftInput(getActivity());
				}
			}
		});
	}
	
	/**
	 * 更新加入班级按钮的状态
	 */
	private void updateJoinState(){
		String invitecode = inviteCodeEdit.getText().toString();
		// A code that is empty or shorter than 6 characters disables joining. Longer codes leave
		// the button's state unchanged.
		if(TextUtils.isEmpty(invitecode) || invitecode.length() < 6){
			joinButton.setEnabled(false);
		}
		hideEmptyStates();
	}
	
	@Override
	public void onGet(int action, int type, DataResponse dataResponse, Object... params) {
		super.onGet(action, type, dataResponse);
		showContent();
		hideEmptyStates();
		if(action == 1){
			//班级信息
			classInfoPanel.setVisibility(View.VISIBLE);
			getUIFragmentHelper().getTitleBar().setTitleMoreEnable(true);
			// The cast holds because onProcess passes a ClassTeacherInfo into the action 1
			// request.
			ClassTeacherInfo classInfo = (ClassTeacherInfo) dataResponse;	
			schoolText.setText(classInfo.school);
			ImageLoader.getInstance().loadImage(classInfo.headPhoto, new ImageViewTarget(classIcon), R.drawable.icon_default_class, null);
			teacherText.setText("("+classInfo.teacherName+"老师)");
			classNameText.setText(classInfo.className);
			joinButton.setEnabled(true);
		} else if(action == 2){
			if(dataResponse != null){
				if(dataResponse instanceof ClassListResult){
					ClassListResult result = (ClassListResult) dataResponse;
					// Returned classes are inserted into the local database only when the response
					// is a ClassListResult. The broadcast and the success path run either way.
					DataBaseManager.getInstance().getDao(ClassDao.class).insert(result.classList);
				}
			}
			BroadcastActions.notifyClassChanged(this);
			// Uses the application context because finish() follows straight after.
			Toast.makeText(BaseApp.getAppContext(), "添加班群成功", Toast.LENGTH_LONG).show();
			finish();
		}
	}
	
	@Override
	public void onFail(int action, int type, DataResponse dataResponse, Object... params) {
		showContent();
		hideEmptyStates();
		if(action == 1){
			classInfoPanel.setVisibility(View.GONE);
			getUIFragmentHelper().getTitleBar().setTitleMoreEnable(false);
			noClassInfoView.setVisibility(View.VISIBLE);
		}else{
			// A non-empty raw result code is mapped to a readable hint. With no response or no
			// code, a generic failure toast is shown instead.
			if(dataResponse != null && !TextUtils.isEmpty(dataResponse.getRawResult())){
				String errMsg = ErrorCodeMapper.getInstance().getErrorHint(dataResponse.getRawResult(), dataResponse.getErrorDescription());
				if (errorDialog != null && errorDialog.isShown()) {
					errorDialog.dismiss();
				}
				String title = "";
				// Only raw code "20100" gets a title, which reads that the request was sent. Every
				// other code shows the dialog with an empty title.
				if (dataResponse.getRawResult().equals("20100")) {
					title = "请求已发送";
				}
				errorDialog = DialogHelper.showMessageDialog(getActivity(), title, "确定", null, errMsg,new DialogHelper.OnDialogItemSelectListener() {
					@Override
					public void onItemSelected(BaseDialog dialog, int index) { dialog.dismiss(); }});
				errorDialog.show(this);
			}else{
				Toast.makeText(getActivity(), "添加班群失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	
	@SuppressWarnings("unchecked")
	@Override
	public DataResponse onProcess(int action, int type, Object... params) {
		DataResponse response = null;
		if(action == 1){
			// Remembers the looked-up code so that a later join (action 2) posts the same code.
			inviteCode = (String) params[0];
			String classURL = ApiUrls.getClassInfoByCodeUrl(inviteCode);
			ClassTeacherInfo info = new ClassTeacherInfo();
			response = new RequestBuilder<ClassTeacherInfo>().get(classURL, info, -1L);
		}else if(action == 2){
			String url = ApiUrls.getClassJoinUrl();
			try {
				JSONObject jsonObject = ApiUrls.buildCommonParams();
				jsonObject.put("classcode", inviteCode);
				ClassListResult result = new ClassListResult();
				response = new RequestBuilder<DataResponse>().post(url, null, jsonObject.toString(), result);
			} catch (Exception e) {
				// If building or posting the join request throws, the base class's onProcess
				// result is returned instead.
				response = super.onProcess(action, type, params);
			}
		}else{
			response = super.onProcess(action, type, params);
		}
		return response;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
		return new Class[] { AbilityRankFragment2.class,
				             ArenaRankPagerFragment.class,
				             HomeworkListFragment.class,
				             ClassGroupFragment.class,
				             HomeworkFragment.class };
	}

	@Override
	public void onDestroyViewImpl() {
		super.onDestroyViewImpl();
	}
	
	/**
	 * Hides both the network-error view and the no-class view. It runs before each result is shown
	 * and on every text change, so a stale message never sits over new content.
	 */
	private void hideEmptyStates(){
		networkErrorView.setVisibility(View.GONE);
		noClassInfoView.setVisibility(View.GONE);
	}
}
