/*
 * Shows the user's practice record as a paged list, ten records per request. The first load, a
 * change notice from linked fragments, or scrolling to the list end each trigger a request.
 * loadDefaultData hands off to the base class. Its callbacks here build the request in onProcess
 * and pass replies from onGetCache or onGet to showResult. The type argument picks the mode: 1
 * replaces the list from the start, and 2 appends the page after the last shown item. The
 * noMoreData flag is set on an empty reply and cleared by a type 1 pre-action; it stops further
 * page requests.
 */
package com.cyvorio.rc.modules.sas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.ListLoadingMoreFooter;
import com.solsabex.framework.app.widget.LoadMoreListView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ThreadUtils;
import com.cyvorio.rc.base.bean.PracticeResult;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.sas.a.RecordAdapter;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class SasRecordFragment extends BaseFragment<MainNavigationFragment> {

	@AttachViewId(R.id.sas_record_count)
	private TextView countView;
	@AttachViewId(R.id.sas_record_title)
	private TextView titleView;
	@AttachViewId(R.id.sas_record_list)
	private LoadMoreListView recordList;

	//适配器
	private RecordAdapter adapter;
	private ListLoadingMoreFooter footer;
	//无更多数据
	private boolean noMoreData = false;
	//控制加载更多
	private LoadMoreListView.OnLastItemVisibleListener loadMoreListener
	= new LoadMoreListView.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Type 2 asks for the page after the last shown item; onProcess builds that
				// cursor.
				if (noMoreData) {
					showToast(getActivity(), "已经到底了哦");
				}else {
					loadDefaultData(2);
				}
			}
		};

	//防止重复弹出Toast
	private Toast toast = null;

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		return View.inflate(getActivity(), R.layout.layout_sas_record, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);

		titleView.setText("答题纪录");
		recordList.setOnLastItemVisibleListener(loadMoreListener);
		footer = new ListLoadingMoreFooter(getActivity());
		footer.setImageResourceId(R.drawable.loading);
		// The footer spinner rotates at constant speed and repeats forever. It starts here and is
		// later only shown or hidden through setLoadingFootVisible.
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_rotate_loading);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.RESTART);

		footer.getImageView().startAnimation(anim);
		footer.setText("");
		recordList.setLoadingFooter(footer);

		adapter = new RecordAdapter(getActivity());
		recordList.setAdapter(adapter);
		//默认隐藏加载更多
		recordList.setLoadingFootVisible(false);
		//加载默认数据
		loadDefaultData(UPDATE_TYPE_DEFAULT);
	}

	@Override
	public void onPreAction(int action, int type) {
		super.onPreAction(action, type);
		// Only a full reload clears the end-of-data flag, so a refresh can page again after the
		// list was used up.
		if (type == 1) {
			noMoreData = false;
		}
		showContent();
	}

	@Override
	public DataResponse onProcess(int action, int type, Object... params) {
		// Shows the loading footer for this request; showResult hides it again when a reply
		// arrives.
		setLoadingVisible(true);
		String url = null;
		// Type 1 always fetches the newest page of 10 with cursor -1. Other types use the last
		// shown item's nextFromId as the cursor and fall back to -1 when the list is empty.
		// Example: a last item with nextFromId 57 gives getPracticeRecordUrl(57, 10). Long.valueOf
		// throws NumberFormatException if nextFromId is not a decimal number.
		if (type == 1) {
			url = ApiUrls.getPracticeRecordUrl(-1, 10);
		}else {
			long lastItemId = -1;
			if (adapter.getCount() == 0) {
				url = ApiUrls.getPracticeRecordUrl(-1, 10);
			}else {
				PracticeResult.PowerItem item = adapter.getItem(adapter.getCount() - 1);
				lastItemId = Long.valueOf(item.nextFromId).longValue();
				url = ApiUrls.getPracticeRecordUrl(lastItemId, 10);
			}
		}
		return new RequestBuilder<PracticeResult>().get(url, new PracticeResult(), -1);
	}

	@Override
	public void onGetCache(int action, int type, DataResponse resultObj) {
		super.onGetCache(action, type, resultObj);
		showResult(action, type, resultObj);
	}

	@Override
	public void onGet(int action, int type, DataResponse resultObj,
					  Object... params) {
		super.onGet(action, type, resultObj, params);
		showResult(action, type, resultObj);
	}

	/**
	 * 设置结果展示
	 */
	private void showResult(int action, int type, DataResponse resultObj) {
		setLoadingVisible(false);
		// The cast matches the PracticeResult request built in onProcess.
		PracticeResult result = (PracticeResult) resultObj;
		List<PracticeResult.PowerItem> datas = result.powerList;
		// A null or empty list counts as the end of data for either type, and the count text is
		// then left as it was.
		if (datas != null && !datas.isEmpty()) {
			if (type == 1) {
				adapter.setItems(datas);
				if (adapter.getCount() > 0) {
					// After a replace the list scrolls back to the top so the newest records show.
					recordList.setSelection(0);
				}
			}else if (type == 2) {
				adapter.addItems(datas);
			}
			countView.setText(result.practiceNum + "次闯关");
		}else {
			if (type == 2) {
				showToast(getActivity(), "已经到底了哦");
			}
			noMoreData = true;
		}
	}
	
	/**
	 * 设置加载更多按钮的显示
	 */
	private void setLoadingVisible(final boolean flag) {
		// Both onProcess and showResult change the footer only through this posted runnable, so
		// the change happens when the runnable runs rather than at the call.
		ThreadUtils.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				recordList.setLoadingFootVisible(flag);
			}
		}, 0);
	}

	@Override
	public void onFriendsDataChange(Intent intent) {
		super.onFriendsDataChange(intent);
		// Any change notice from linked fragments reloads with the default update type.
		loadDefaultData(UPDATE_TYPE_DEFAULT);
	};

	/**
	 * 防止显示多个Toast
	 */
	private void showToast(Context context , String hintStr){
		// Cancels the previous toast before making a new one, so repeated hits at the list end
		// replace the message instead of queuing several.
		if(toast == null){
			toast = Toast.makeText(context, hintStr, Toast.LENGTH_SHORT);
		}else {
			toast.cancel();
			toast = Toast.makeText(context, hintStr, Toast.LENGTH_SHORT);
		}
		toast.setGravity(Gravity.CENTER,0,0);
		toast.show();
	}
}
