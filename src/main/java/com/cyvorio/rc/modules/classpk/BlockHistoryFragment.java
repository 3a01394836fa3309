/*
 * Shows a class's PK summary (win count, total fights, the president's avatar, name and VIP badge)
 * above an embedded history list, and lets a class leader open, close or launch a class PK. The
 * "class_info" argument is read once in onCreateImpl and passed to the child BlockListFragment,
 * whose OnDataLoadedListener fills the header after each list load. The title-bar icon's selected
 * state mirrors the class's open state. A toggle goes through loadDefaultData(2); onProcess posts
 * the flipped state, and onGet writes it to ClassInfo, the local database and the icon. onFail
 * only shows a mapped error toast and leaves the state unchanged.
 */
package com.cyvorio.rc.modules.classpk;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.database.DataBaseManager;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.imageloader.display.target.ImageViewTarget;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.App;
import com.cyvorio.rc.base.bean.PkHistory;
import com.cyvorio.rc.base.database.dao.ClassDao;
import com.cyvorio.rc.base.database.model.ClassInfo;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.AboutDialog;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.BlockNotOpenDialog;
import com.cyvorio.rc.modules.base.dialog.LaunchBlockDialog;
import com.cyvorio.rc.modules.base.dialog.TellPromoteDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import org.json.JSONObject;

public class BlockHistoryFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * Deserialized from the "class_info" argument and never replaced, so its openState is changed
     * in place after a successful toggle; only the start-button handler checks it for null.
     */
    private ClassInfo classInfo;
    private TextView winCountText;
    private TextView allPkCountText;
    private ImageView presidentHeadImage;
    private ImageView presidentHeadFrame;
    private TextView presidentNameText;
    private TextView rulesText;
    /**
     * The title bar's icon view, whose selected state stands for "PK open"; the toggle request,
     * the toasts, the dialogs and the analytics events all read it, and it is flipped only in
     * toggleBlockOpen after the server accepts a change.
     */
    private ImageView switchImage;
    private View startBlockBtn;
    private View aboutPresidentView;
    /**
     * Badge on the about-president entry, shown until the user opens that dialog once.
     */
    private View pkHistoryRedPoint;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        if (getArguments() != null && getArguments().containsKey("class_info")) {
            classInfo = (ClassInfo) getArguments().getSerializable("class_info");
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.layout_block_history, null);
        winCountText = (TextView) view.findViewById(R.id.win_count_text);
        allPkCountText = (TextView) view.findViewById(R.id.all_pk_count_text);

        rulesText = (TextView) view.findViewById(R.id.class_block_desc);
        rulesText.setOnClickListener(clickListener);
        // Html.fromHtml underlines the label so it reads as a link; tapping it opens the rules web
        // page.
        rulesText.setText(Html.fromHtml("<u>查看规则</u>"));

        presidentHeadImage = (ImageView) view.findViewById(R.id.president_head_image);
        presidentHeadFrame = (ImageView) view.findViewById(R.id.president_head_frame);
        presidentNameText = (TextView) view.findViewById(R.id.president_name_text);
        startBlockBtn = view.findViewById(R.id.start_block_btn);
        startBlockBtn.setOnClickListener(clickListener);
        // Hidden until the first list load, when onDataLoaded shows it only for class leaders.
        startBlockBtn.setVisibility(View.GONE);
        aboutPresidentView = view.findViewById(R.id.about_president);
        aboutPresidentView.setOnClickListener(clickListener);
        pkHistoryRedPoint = view.findViewById(R.id.class_pk_history_red_point);
        // The default of true means a user who has never opened the about-president dialog sees
        // the badge; the key ends with the user name, so each account keeps its own flag.
        if (PrefsUtils.getBoolean("PREFERENCE_SHOW_RED_POINT_1" + AppUtils.getUserName(), true)) {
            pkHistoryRedPoint.setVisibility(View.VISIBLE);
        } else {
            pkHistoryRedPoint.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setTitle("班群大乱斗");
        // The right title button is the open/close toggle; class size is checked first, then
        // leadership, and only a leader reaches the network toggle.
        getUIFragmentHelper().getTitleBar().setRightButton(R.drawable.block_switch_btn_bg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Classes below App.classPkTeamSize students cannot join, so they get a prompt
                // instead of a toggle; classInfo must be set from the "class_info" argument or
                // this dereference fails.
                if (classInfo.studentCount < App.classPkTeamSize) {
                    TellPromoteDialog promoteDialog = (TellPromoteDialog) BaseDialog.createCenterDialog(getActivity(), TellPromoteDialog.class,
                            35);
                    promoteDialog.setNameVisible(false);
                    promoteDialog.setTips("班群达到" + App.classPkTeamSize + "人时可以参与班群大乱斗");
                    promoteDialog.show(BlockHistoryFragment.this);
                } else {
                    if (classInfo.leaderFlag.equals("1")) {
                        // onProcess here ignores the type and always posts the toggle, so this
                        // call is what starts the state change.
                        loadDefaultData(2);
                        // The event is chosen from the state before the toggle: a selected (open)
                        // icon means the leader is closing the PK, so "b_class_fight_off" is sent,
                        // even if the request later fails.
                        if (switchImage.isSelected()) {
                            AnalyticsUtils.trackEventName("b_class_fight_off");
                        } else {
                            AnalyticsUtils.trackEventName("b_class_fight_on");
                        }
                    } else {
                        TellPromoteDialog promoteDialog = (TellPromoteDialog) BaseDialog.createCenterDialog(getActivity(), TellPromoteDialog.class,
                                30);
                        promoteDialog.setPromoteName(classInfo);
                        // The tip wording follows the current state: a selected icon asks the
                        // leader to close the PK, an unselected one to open it.
                        promoteDialog.setTips("班群大乱斗功能只有小队长可以" + (switchImage.isSelected() ? "关闭" : "开启") + "，快去告诉你们班的小队长");
                        promoteDialog.show(BlockHistoryFragment.this);
                    }
                }

            }
        });
        int padding = DensityUtils.dip2px(9f);
        // The icon view gets 9dp of padding, converted to pixels, on all four sides.
        switchImage = getUIFragmentHelper().getTitleBar().getIconView();
        switchImage.setPadding(padding, padding, padding, padding);
        // A null openState leaves the icon at its default unselected state, which the rest of the
        // code treats as closed; only "1" selects it.
        if (classInfo.openState != null) {
            switchImage.setSelected(classInfo.openState.equals("1"));
        }
        // The child list gets the same arguments bundle, so it reads the same "class_info" and
        // queries this class's history.
        BlockListFragment listFragment = BaseFragment.newFragment(getActivity(), BlockListFragment.class);
        listFragment.setArguments(getArguments());
        // Called by the child after each successful load (initial, pull-to-refresh, retry or
        // friends-data change), so the header reflects the latest response.
        listFragment.setDataListener(new BlockListFragment.OnDataLoadedListener() {
            @Override
            public void onDataLoaded(PkHistory data) {
                // Appending "" turns the count into text; an int passed to setText would be looked
                // up as a string resource id.
                winCountText.setText(data.pkWinCount + "");

                allPkCountText.setText("已战斗" + data.pkCount + "次");

                PkHistory.PresidentInfo president = data.president;
                if (president != null) {
                    ImageLoader.getInstance().loadImage(president.headPhoto, new ImageViewTarget(presidentHeadImage),
                            R.drawable.default_student, null);
                    // A null or empty name shows the placeholder "暂无" instead of a blank label.
                    if (president.name == null || president.name.isEmpty()) {
                        presidentNameText.setText("暂无");
                    } else {
                        presidentNameText.setText(president.name);
                    }

                    // Pure mode is a per-user preference: it suppresses the avatar frame and the
                    // VIP colour and badge here, and further down the rules link, the about entry
                    // and the red point.
                    boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false);
                    if (!isPure && !TextUtils.isEmpty(president.headPhotoFrame)) {
                        ImageLoader.getInstance().loadImage(AppUtils.defaultIfEmpty(president.headPhotoFrame, 0), presidentHeadFrame, 0);
                        presidentHeadFrame.setVisibility(View.VISIBLE);
                    }
                    if (!isPure && president.isVip) {
                        Drawable drawable = null;
                        // vipType 1 gets the deadline colour, the normal VIP badge and a tap that
                        // opens VipCenterFragment; 2 and 3 share red text and the super VIP badge;
                        // any other value leaves the drawable null, so no badge is attached.
                        switch (president.vipType) {
                            case 1:
                                presidentNameText.setTextColor(getResources().getColor(com.cyvorio.dotread.R.color.color_rank_deadline));
                                presidentNameText.setOnClickListener(clickListener);
                                drawable = getResources().getDrawable(R.drawable.is_vip_img);
                                break;
                            case 2:
                            case 3:
                                presidentNameText.setTextColor(Color.RED);
                                drawable = getResources().getDrawable(R.drawable.super_vip_img);
                                break;
                        }
                        if (drawable != null) {
                            // setCompoundDrawables draws nothing without bounds, so the badge is
                            // first sized to its minimum width and height.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            presidentNameText.setCompoundDrawables(null, null, drawable, null);
                            presidentNameText.setCompoundDrawablePadding(DensityUtils.dip2px(4));
                        }
                    }

                }

                // A leader sees the launch button; everyone else sees the about-president entry
                // instead.
                if ("1".equals(classInfo.leaderFlag)) {
                    startBlockBtn.setVisibility(View.VISIBLE);
                    aboutPresidentView.setVisibility(View.GONE);
                } else {
                    startBlockBtn.setVisibility(View.GONE);
                    aboutPresidentView.setVisibility(View.VISIBLE);
                }

                // This runs after the leader check, so pure mode hides the about entry even when
                // the branch above has just made it visible.
                if (PrefsUtils.getBoolean("config_setting_is_pure" + AppUtils.getUserName(), false)) {
                    rulesText.setVisibility(View.GONE);
                    aboutPresidentView.setVisibility(View.GONE);
                    pkHistoryRedPoint.setVisibility(View.GONE);
                }
            }
        });

        // The listener is set before this commit, so the child's first load, which starts once its
        // view is created, already has a listener to report to.
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(R.id.list_layout, listFragment);
        transaction.commit();
    }

    @Override
    public DataResponse onProcess(int type, int page, Object... objects) {
        // Requests the opposite of the current open state of the class PK
        String url = ApiUrls.getBlockToggleUrl();
        try {
            JSONObject jsonObject = ApiUrls.buildCommonParams();
            jsonObject.put("classId", classInfo.classId);
            // Example: a selected (open) icon sends "0" and an unselected one sends "1".
            jsonObject.put("openClassPk", switchImage.isSelected() ? "0" : "1");
            return new RequestBuilder<>().post(url, null, jsonObject.toString(), new DataResponse());
        } catch (Exception e) {

        }

        return null;
    }

    @Override
    public void onGet(int type, int page, DataResponse result, Object... params) {
        super.onGet(type, page, result);

        toggleBlockOpen(type, page, result);
    }

    private void toggleBlockOpen(int type, int page, DataResponse result) {
        // Runs after a successful post while the icon still shows the old state. With an open
        // (selected) class, openState becomes "0", the ClassDao row matching classId is updated,
        // the toast says closed, and only then is the icon deselected. Flipping the icon before
        // these lines would invert both the stored value and the toast.
        classInfo.openState = switchImage.isSelected() ? "0" : "1";
        DataBaseManager.getInstance().getDao(ClassDao.class).update(classInfo, "classid = ?", new String[] {classInfo.classId});
        if (switchImage.isSelected()) {
            ToastUtil.showToast(getActivity(), "班级已关闭");
        } else {
            ToastUtil.showToast(getActivity(), "班级已开启");
        }
        switchImage.setSelected(!switchImage.isSelected());
    }

    @Override
    public void onFail(int type, int page, DataResponse result, Object... params) {
        super.onFail(type, page, result);
        // The raw response and error description are mapped to a user-facing hint; the icon and
        // stored state are left as they were.
        String errorMsg = ErrorCodeMapper.getInstance().getErrorHint(result.getRawResult(), result.getErrorDescription());
        ToastUtil.showToast(getActivity(), errorMsg);
    }

    /**
     * Shared by the rules link, the start button, the about-president entry and the VIP name
     * label; the switch picks the action by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.start_block_btn:
                    // Without a ClassInfo the tap is ignored entirely, including the analytics
                    // event.
                    if (classInfo != null) {
                        AnalyticsUtils.trackEventName("b_class_fight_launch");
                        // Same gate order as the title toggle: too few students gets a prompt
                        // first, then non-leaders are told to ask their leader.
                        if (classInfo.studentCount < App.classPkTeamSize) {
                            TellPromoteDialog promoteDialog = (TellPromoteDialog) BaseDialog.createCenterDialog(getActivity(), TellPromoteDialog.class,
                                    35);
                            promoteDialog.setNameVisible(false);
                            promoteDialog.setTips("班群达到" + App.classPkTeamSize + "人时可以参与班群大乱斗");
                            promoteDialog.show(BlockHistoryFragment.this);
                        } else {
                            if ("1".equals(classInfo.leaderFlag)) {
                                // A leader whose PK is closed is offered to open it; choice 1 runs
                                // the same toggle as the title button, and other choices do
                                // nothing here.
                                if (!switchImage.isSelected()) {
                                    BlockNotOpenDialog notOpenDialog = (BlockNotOpenDialog) BaseDialog.createCenterDialog(getActivity(),
                                            BlockNotOpenDialog.class, 35);
                                    notOpenDialog.setOnChoiceListener(new BlockNotOpenDialog.OpenChoiceListener() {
                                        @Override
                                        public void onChoice(int choice) {
                                            if (choice == 1) {
                                                loadDefaultData(2);
                                            }
                                        }
                                    });
                                    notOpenDialog.show(BlockHistoryFragment.this);
                                } else {
                                    // This dialog comes from BaseDialog.create rather than
                                    // createCenterDialog and may be null, in which case the launch
                                    // is skipped silently.
                                    LaunchBlockDialog launchDialog = (LaunchBlockDialog) BaseDialog.create(getActivity(), LaunchBlockDialog.class, 10);
                                    if (launchDialog == null) {
                                        return;
                                    }
                                    launchDialog.setClassInfo(classInfo);
                                    launchDialog.show(BlockHistoryFragment.this);
                                }
                            } else {
                                TellPromoteDialog promoteDialog = (TellPromoteDialog) BaseDialog.createCenterDialog(getActivity(), TellPromoteDialog.class,
                                        35);
                                promoteDialog.setPromoteName(classInfo);
                                promoteDialog.setTips("班群大乱斗功能只有小队长可以发起，快去告诉你们班的小队长");
                                promoteDialog.show(BlockHistoryFragment.this);
                            }
                        }
                    }
                    break;
                case R.id.about_president:
                    BaseDialog dialog = BaseDialog.createCenterDialog(getActivity(), AboutDialog.class,
                            30);
                    dialog.show(BlockHistoryFragment.this);
                    // Hiding the badge and writing false for this user keeps it hidden on later
                    // visits, since onCreateViewImpl reads the same key.
                    pkHistoryRedPoint.setVisibility(View.GONE);
                    PrefsUtils.putBoolean("PREFERENCE_SHOW_RED_POINT_1" + AppUtils.getUserName(), false);
                    break;
                case R.id.class_block_desc:
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "班群战规则");
                    bundle.putString("weburl", ApiUrls.getRuleUrl());
                    getUIFragmentHelper().openWebPage(bundle);
                    break;
                // The listener is attached to the name only for vipType 1 presidents in
                // onDataLoaded, so other names do not react to taps.
                case R.id.president_name_text:
                    BlockHistoryFragment.this.showFragment(BaseFragment.newFragment(getActivity(), VipCenterFragment.class));
                    break;
            }
        }
    };
}
