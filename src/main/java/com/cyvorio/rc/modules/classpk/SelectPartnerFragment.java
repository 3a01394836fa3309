/*
 * Lets a student pick teammates for a class battle and then starts it. onCreateImpl reads the
 * battle mode and the two class infos from the arguments. onViewCreatedImpl shows a versus header
 * in mode 11 and starts action 1 to load the member list. onGet pre-selects the current user. Row
 * taps keep three things in step: selectedStudents, each member's isFriend flag and the chip row
 * in selectedPartnerList. refreshSelection enables the bottom button once the count reaches
 * App.classPkTeamSize. The button then either posts action 3 to start the battle (mode 11) or
 * opens SearchOpponentDialog; either way the fragment closes and opens ClassPkDetailFragment.
 */
package com.cyvorio.rc.modules.classpk;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.base.widget.HScrollLinearLayout;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.ClassInfo;
import com.cyvorio.rc.base.bean.PkHistory;
import com.cyvorio.rc.base.bean.PkRankInfo;
import com.cyvorio.rc.base.bean.PkRankInfo.MemberRank;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.classpk2.PartnerListAdapter;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.SearchOpponentDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SelectPartnerFragment extends BaseFragment<MainNavigationFragment> {
	@AttachViewId(R.id.selected_partner_list)
	private HScrollLinearLayout selectedPartnerList;
	@AttachViewId(R.id.partner_list)
	private ListView partnerList;
	@AttachViewId(R.id.partner_class_info_layout)
	private View classInfoLayout;	// 总班级信息, 班级头像之类
	@AttachViewId(R.id.bottom_btn)
	private TextView bottomButton;

	private PartnerListAdapter partnerAdapter;
	/**
	 * The chosen members, created in onViewCreatedImpl before the list is loaded. Its size drives
	 * the bottom button, and App.classPkTeamSize caps it.
	 */
	private List<MemberRank> selectedStudents;

	private ImageView myClassIcon;
	private TextView myClassNameText;
	private TextView mySchoolNameText;
	private ImageView oppositeClassIcon;
	private TextView oppositeClassNameText;
	private TextView oppositeSchoolNameText;
	private TextView pkCountText;

	private OnItemClickListener partnerClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MemberRank member = (MemberRank) parent.getItemAtPosition(position);
			// Members with bothHave false cannot be picked; a toast shows they are busy in another
			// class.
			if (!member.bothHave) {
				ToastUtil.showToast(getActivity(), member.userName + "在其它班参展中");
			} else {
				// Below the team size, a tap toggles the member in or out. At full size only
				// deselecting is allowed. A tap on an unselected member then changes nothing,
				// because the removeSelectedView call below finds no chip for them.
				if (selectedStudents.size() < App.classPkTeamSize) {
					if (member.isFriend) {
						selectedStudents.remove(member);
					} else {
						selectedStudents.add(member);
					}
					// The flag is flipped after the list changes, so isFriend always matches
					// membership in selectedStudents.
					member.isFriend = !member.isFriend;
					refreshSelection();
				} else if (selectedStudents.size() == App.classPkTeamSize && member.isFriend) {
                    // 已选满时允许退选
					selectedStudents.remove(member);
					member.isFriend = !member.isFriend;
					refreshSelection();
				}

				// The chip row follows the flag. With a team size of 3 and one member chosen,
				// tapping a new member adds them and a chip; tapping them again removes both.
				if(member.isFriend) {
                    addSelectedView(member);
                } else {
                    removeSelectedView(member);
                }
			}
		}
	};

	@Override
	public void onCreateImpl(Bundle savedInstanceState) {
		super.onCreateImpl(savedInstanceState);
		setSlideable(true);

        if (getArguments() != null) {
            // Only the value 11 selects the direct-challenge path. Any other value, including the
            // default 0 when the key is absent, leads to the opponent search dialog.
            if(getArguments().containsKey("positive_or_negative")) {
                battleMode = getArguments().getInt("positive_or_negative");
            }

            if (getArguments().containsKey("class_info")) {
                // Two different ClassInfo types are used here: one for the player's own class and
                // a bean type for the opponent.
                myClassInfo = (com.cyvorio.rc.base.database.model.ClassInfo) getArguments().getSerializable("class_info");
            }

            if(getArguments().containsKey("opposite_class_info")) {
                oppositeClassInfo = (com.cyvorio.rc.base.bean.ClassInfo) getArguments().getSerializable(
                        "opposite_class_info");
            }
        }

	}

	@Override
	public View onCreateViewImpl(Bundle savedInstanceState) {
		View v = View.inflate(getActivity(), R.layout.layout_select_partiner,
				null);
		return v;
	}
	private com.cyvorio.rc.base.database.model.ClassInfo myClassInfo;
	private com.cyvorio.rc.base.bean.ClassInfo oppositeClassInfo;
	private int battleMode;
	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
		getUIFragmentHelper().getTitleBar().setTitle("选择群战队友");

		// The header is shown in mode 11, but its contents are filled only when both class infos
		// arrived.
		classInfoLayout.setVisibility(battleMode == 11 ? View.VISIBLE : View.GONE);

        if(battleMode == 11 && myClassInfo != null && oppositeClassInfo != null) {
            myClassIcon = (ImageView) view.findViewById(R.id.classpk_detail_my);
            myClassNameText = (TextView) view.findViewById(R.id.classpk_detail_my_classname);
            mySchoolNameText = (TextView) view.findViewById(R.id.classpk_detail_my_schoolname);
            view.findViewById(R.id.classpk_detail_my_count).setVisibility(View.GONE);

            if (myClassInfo.headPhoto != null) {
                ImageLoader.getInstance().loadImage(
                        myClassInfo.headPhoto, new ImageViewTarget(myClassIcon),
                        R.drawable.default_class_headphoto, null);
            }
            if (myClassInfo.className != null) {
                myClassNameText.setText(myClassInfo.className);
            }
            if (myClassInfo.schoolName != null) {
                mySchoolNameText.setText(myClassInfo.schoolName);
            }

            oppositeClassIcon = (ImageView) view.findViewById(R.id.classpk_detail_other);
            oppositeClassNameText = (TextView) view.findViewById(R.id.classpk_detail_other_classname);
            oppositeSchoolNameText = (TextView) view.findViewById(R.id.classpk_detail_other_schoolname);
            view.findViewById(R.id.classpk_detail_opposite_count).setVisibility(View.GONE);

            if (oppositeClassInfo.headPhoto != null) {
                ImageLoader.getInstance().loadImage(
                        oppositeClassInfo.headPhoto, new ImageViewTarget(oppositeClassIcon),
                        R.drawable.default_class_headphoto, null);
            }
            if (oppositeClassInfo.className != null) {
                oppositeClassNameText.setText(oppositeClassInfo.className);
            }
            if (oppositeClassInfo.schoolName != null) {
                oppositeSchoolNameText.setText(oppositeClassInfo.schoolName);
            }

            pkCountText = (TextView) view.findViewById(R.id.pk_count_text);
            // Shows the team size on both sides; a size of 5 reads "5 V 5".
            pkCountText.setText(App.classPkTeamSize + " V " + App.classPkTeamSize);
        }

		partnerAdapter = new PartnerListAdapter(getActivity());
		partnerList.setAdapter(partnerAdapter);
		partnerList.setOnItemClickListener(partnerClickListener);

		// Created before loadData(1, 0) below, because onGet adds the current user to this list.
		selectedStudents = new ArrayList<MemberRank>();

		bottomButton.setEnabled(false);
		bottomButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                if(battleMode == 11) {
                    AnalyticsUtils.trackEventName("b_class_fight_list_begin");
                    loadData(3, 0);
                    // Disabled right after the request is queued so a second tap cannot post the
                    // start again.
                    v.setEnabled(false);
                } else {
                    AnalyticsUtils.trackEventName("b_class_fight_launch_search");
                    // create can return null, so the dialog is used only when it exists.
                    SearchOpponentDialog dialog = (SearchOpponentDialog) BaseDialog.create(getActivity(), SearchOpponentDialog.class, 10);
                    if(dialog != null) {
                        dialog.setClassInfo(myClassInfo);
                        dialog.setStudents(selectedStudents);
                        dialog.setChallengeListener(new SearchOpponentDialog.OnChallengeStartedListener() {
                            @Override
                            public void onChallengeStarted(ClassInfo pkInfo) {
                                // Closes this picker first, then opens the detail page for the
                                // battle the dialog started.
                                finish();
                                pushPkDetail(pkInfo);
                            }
                        });
                        dialog.show(SelectPartnerFragment.this);
                    }
                }
			}
		});

		loadData(1, 0);
	}

    /** 发起战斗后直接跳转到战斗详情**/
    private void pushPkDetail(ClassInfo info) {
        // Builds a history entry with pkResult 0 from the player's own class and the opponent's
        // info, including the opponent's pkId. The detail page reads it under "bundle_pkiteminfo".
        // This requires myClassInfo to be set.
        PkHistory.PkHistoryItem item = new PkHistory.PkHistoryItem(); // 构造Item
        item.pkId = info.pkId;
        item.pkResult = 0;
        item.classId = myClassInfo.classId;
        item.className = myClassInfo.className;
        item.schoolName = myClassInfo.schoolName;
        item.headPhoto = myClassInfo.headPhoto;
        item.pkClassId = info.classId;
        item.pkClassName = info.className;
        item.pkSchoolName = info.schoolName;
        item.pkHeadPhoto = info.headPhoto;

        Bundle b = new Bundle();
        b.putSerializable("bundle_pkiteminfo", item);
        ClassPkDetailFragment fragment = ClassPkDetailFragment.newFragment(getActivity(), ClassPkDetailFragment.class);
        fragment.setArguments(b);
        showFragment(fragment);
    }

	private void refreshSelection() {
		partnerAdapter.notifyDataSetChanged();
		// A full team shows "start battle" in mode 11 or "search opponent" otherwise. A short team
		// shows how many are missing: team size 5 with 2 chosen gives "need 3 more teammates".
		if (selectedStudents.size() == App.classPkTeamSize) {
            if(battleMode == 11) {
                bottomButton.setText("开战");
            } else {
                bottomButton.setText("搜索对手");
            }
			bottomButton.setEnabled(true);
		} else {
			bottomButton.setText("还需要选择"
					+ (App.classPkTeamSize - selectedStudents.size()) + "名队友");
			bottomButton.setEnabled(false);
		}
	}
	
	@Override
	public DataResponse onProcess(int action, int type, Object... params) {
		DataResponse response = null;
        // The list is requested only when the player's own class is known; otherwise the base
        // result is used. The opponent is passed by its pkId, or as null when there is no
        // opponent.
        if (1 == action && myClassInfo != null) {
            String oppositeClassId = oppositeClassInfo != null ? oppositeClassInfo.pkId + "" : null;
            String url = ApiUrls.getPkPartnerListUrl(myClassInfo.classId, oppositeClassId);
            response = new RequestBuilder<PkRankInfo>().get(url, new PkRankInfo(), -1);
        } else if(3 == action) {
            String students = null;
            // Joins the non-null student ids with commas, then cuts at the last comma. For
            // example, ids a and b build "a,b," and are sent as "a,b". If every id is null,
            // students stays null.
            if (selectedStudents != null && !selectedStudents.isEmpty()) {
                StringBuffer ids = new StringBuffer();
                for (MemberRank member : selectedStudents) {
                    if (member.studentId != null) {
                        ids.append(member.studentId).append(",");
                    }
                }
                if (ids.length() > 0) {
                    students = ids.subSequence(0, ids.lastIndexOf(",")).toString();
                }
            }
            // Any exception while building or posting the start request falls back to the base
            // class's onProcess.
            try {
                JSONObject jsonObject = ApiUrls.buildCommonParams();
                jsonObject.put("classId", myClassInfo.classId);
                jsonObject.put("students", students);
                jsonObject.put("pkId", oppositeClassInfo.pkId);
                response = new RequestBuilder<DataResponse>().post(ApiUrls.getStartClassPkUrl(), null, jsonObject.toString(), new DataResponse());
            } catch (Exception e) {
                response = super.onProcess(action, type, params);
            }
        } else {
            response = super.onProcess(action, type, params);
        }
		return response;
	}

	@Override
	public void onGet(int action, int type, DataResponse dataResponse, Object... params) {
		showContent();

		if (1 == action) {
			PkRankInfo rank = (PkRankInfo) dataResponse;

			// The current user's row is marked as selected and as president, then added to the
			// list and the chip row. The loop stops at the first match, before the adapter is
			// filled and the button label is refreshed.
			for (MemberRank member : rank.members) {

				if (member.studentId.equals(AppUtils.getUserInfo().userId)) {
					member.isFriend = true;
					member.isPresident = true;
					selectedStudents.add(member);
					addSelectedView(member);
					break;
				}
			}

			partnerAdapter.setItems(rank.members);
			refreshSelection();
		}

		if(3 == action) {
			// 通知关联页面刷新数据
			notifyFriendsDataChange(new Bundle());
            ToastUtil.showToast(getActivity(), "战斗的号角已经吹响，同学们赶快去挑战");
            finish();
            // Opens the detail page using the opponent bean, whose pkId identifies the battle just
            // started.
            pushPkDetail(oppositeClassInfo);
		}
	}

	private void addSelectedView(final MemberRank member) {
		View v = View.inflate(getActivity(),
				R.layout.layout_class_selected_student_list_item, null);
		ImageView headImg = (ImageView) v
				.findViewById(R.id.selected_student_head_image);
		ImageLoader.getInstance().loadImage(member.headPhoto,
				new ImageViewTarget(headImg),
				R.drawable.default_student, null);

        selectedPartnerList.addItemView(v);
		// The student id tag lets removeSelectedView find this chip again with findViewWithTag.
		v.setTag(member.studentId);
        v.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a chip deselects that member, the same as tapping their row again.
                removeSelectedView(member);
            }
        });
	}

	private void removeSelectedView(MemberRank member) {
		// Searches the first child of selectedPartnerList for the chip. If no chip matches, the
		// flag, the list and the button are all left unchanged.
		View v = selectedPartnerList.getChildAt(0).findViewWithTag(member.studentId);
		if (v != null) {
			selectedPartnerList.removeItemView(v);
			member.isFriend = false;
			selectedStudents.remove(member);
			refreshSelection();
		}
	}

	@Override
	public void onFail(int action, int type, DataResponse dataResponse, Object... params) {
		super.onFail(action, type, dataResponse);
		// For every failed action the mapped error hint is shown as a toast. Only action 3 also
		// restores the content view first.
		if (3 == action) {
			showContent();
		}

		String errMsg = ErrorCodeMapper.getInstance().getErrorHint(dataResponse.getRawResult(), dataResponse.getErrorDescription());
        ToastUtil.showToast(getActivity(), errMsg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
		return new Class[] { BlockListFragment.class };
	}
}
