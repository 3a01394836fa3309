/*
 * Customer-service centre screen that runs a chain of requests through the fragment's loadData,
 * onProcess and onGet cycle, with messageHandler codes matching the action types. Opening the view
 * posts code 3; its reply decides whether the chat service is initialised and the banner shown,
 * then posts code 2, whose reply fills the category grid and hot-question list. Code 1 fetches a
 * chat account and logs into CallCenterService; it is sent only when the user taps to contact
 * support while not logged in. Once logged in, a tap opens a KefuChatFragment, and a local
 * broadcast plus the notifier's state toggle the unread chat icon.
 */
package com.cyvorio.rc.modules.cscenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.activity.model.UserInfo;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.framework.app.widget.AccuracGridView;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.LocalBroadcastUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.cyvorio.rc.App;
import com.cyvorio.rc.modules.callback.SafeClickListener;
import com.cyvorio.rc.modules.cscenter.callcenter.CallCenterService;
import com.cyvorio.rc.modules.cscenter.callcenter.KefuConfig;
import com.cyvorio.rc.modules.cscenter.callcenter.KefuPreferences;
import com.cyvorio.rc.modules.cscenter.bean.AccountInfo;
import com.cyvorio.rc.modules.cscenter.bean.CsCenterInfo;
import com.cyvorio.rc.modules.cscenter.bean.SuccessInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.ArrayList;

/*
* 客服中心
*/
public class CsCenterFragment extends BaseFragment<MainNavigationFragment> implements View.OnClickListener{
    private ImageView chatIcon;
    /**
     * Set when a code-1 account request is sent and cleared in the action-1 reply, so repeated
     * taps while waiting send at most one request.
     */
    private boolean pendingLogin = false;

    private TextView contactView;
    private AccuracGridView problemGrid;
    private LinearLayout hotProblemContainer;
    private UnreadReceiver unreadReceiver;
    private ProblemAdapter problemAdapter;
    private CallCenterService callCenterService;
    private boolean loginChecked = false;

    private LinearLayout contactContainer;

    private LinearLayout bannerContainer;
    /**
     * Banner height cached on the first scroll callback; 0 means not measured yet, so it is
     * re-read on each scroll until the banner reports a non-zero height.
     */
    private int bannerHeight;

    private CustomizedScrollView scrollView;

    /**
     * Kept so that later taps reuse the chat page while it is still added.
     */
    private KefuChatFragment kefuChatFragment;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true); // 支持右滑返回上一页面

        // Fetched once here and used by the login, init and chat-opening paths below.
        callCenterService = (CallCenterService) getSystemService("service_call_center");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.cs_center_layout, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        getUIFragmentHelper().getTitleBar().setTitle(getString(R.string.cs_center_title));
        getUIFragmentHelper().getTitleBar().setBackBtnVisible(true);
        getUIFragmentHelper().getTitleBar().setMenuText("建议", new SafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                FeedbackFragment feedbackFragment = newFragment(getActivity(), FeedbackFragment.class);
                showFragment(feedbackFragment);
            }
        });
        bindViews(view);

        problemAdapter = new ProblemAdapter(getActivity());
        problemGrid.setAdapter(problemAdapter);
        problemGrid.setFocusable(false);
        problemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the tab list last handed to the adapter by showCenterInfo.
                CsCenterInfo.Tab problemItem = problemAdapter.getItems().get(position);
                Bundle bundle = new Bundle();
                bundle.putString("title", problemItem.getName());
                // The questions travel in the Bundle as a parcelable list, so getQuestions must
                // return an ArrayList of Parcelable items.
                bundle.putParcelableArrayList("content", problemItem.getQuestions());
                ProblemListFragment problemListFragment = newFragment(getActivity(), ProblemListFragment.class);
                problemListFragment.setArguments(bundle);
                showFragment(problemListFragment);
            }
        });
        contactView.setOnClickListener(this);

        unreadReceiver = new UnreadReceiver();
        IntentFilter kefuFilter = new IntentFilter();
        kefuFilter.addAction("action_kefu_unread_count");
        // Paired with the unregister in onDestroyImpl.
        LocalBroadcastUtils.registerReceiver(unreadReceiver, kefuFilter);
        // With no notifier, chatIcon keeps whatever visibility the layout gave it.
        if (UIProvider.getInstance().getNotifier() != null) {
            if (UIProvider.getInstance().getNotifier().hasNotification()) {
                this.chatIcon.setVisibility(View.VISIBLE);
            } else {
                this.chatIcon.setVisibility(View.GONE);
            }
        }
        // Starts the request chain with code 3; its reply posts code 2.
        messageHandler.sendEmptyMessage(3);
    }

    private void bindViews(View view) {
        contactView = (TextView) view.findViewById(R.id.cs_contact);
        chatIcon = (ImageView) view.findViewById(R.id.chat_message);
        problemGrid = (AccuracGridView) view.findViewById(R.id.problem_classification_grid);
        hotProblemContainer = (LinearLayout) view.findViewById(R.id.hot_problem_all);

        contactContainer = (LinearLayout) view.findViewById(R.id.contact_cs_container);
        contactContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCustomerService();
            }
        });

        bannerContainer = (LinearLayout) view.findViewById(R.id.banner_container);
        scrollView = (CustomizedScrollView) view.findViewById(R.id.scroll_content);
        // The banner starts hidden until the code-3 reply decides otherwise; this also clears any
        // scroll listener.
        updateBannerVisibility(false);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Matches the registration made in onViewCreatedImpl.
        LocalBroadcastUtils.unregisterReceiver(unreadReceiver);
    }

    @Override
    public void onPreAction(int actionType, int taskId) {
        // Hides the loading view for every action type before the base pre-action runs.
        getLoadingView().setVisibility(View.INVISIBLE);
        super.onPreAction(actionType, taskId);
    }

    @Override
    public DataResponse onProcess(int actionType, int taskId, Object... params) {
        if (actionType == 1) {
            RequestBuilder<AccountInfo> request = new RequestBuilder<AccountInfo>();
            String url = ServerUrls.getEasemobRegistUrl();
            DataResponse response = request.get(url, new AccountInfo(), -1);
            return response;
        }
        if (actionType == 2) {
            RequestBuilder<CsCenterInfo> request = new RequestBuilder<CsCenterInfo>();
            String url = ServerUrls.getQuestionListUrl();
            DataResponse response = request.get(url, new CsCenterInfo(), -1);
            return response;
        }
        // Any action type other than 1 or 2 (here code 3) falls through to the show-customer
        // request.
        RequestBuilder<SuccessInfo> request = new RequestBuilder<SuccessInfo>();
        String url = ServerUrls.getShowCustomerUrl();
        DataResponse response = request.get(url, new SuccessInfo(), -1);
        return response;
    }

    @Override
    public void onGet(int actionType, int taskId, DataResponse response, Object... params) {
        super.onGet(actionType, taskId, response, params);
        // Each cast relies on the action type matching the response class built for it in
        // onProcess.
        if (2 == actionType) {
            CsCenterInfo csCenterInfo = (CsCenterInfo) response;
            showCenterInfo(csCenterInfo);
        } else if(1 == actionType){
            AccountInfo accountInfo = (AccountInfo) response;
            pendingLogin = false;
            // An empty user name or password stops here; pendingLogin is already cleared, so the
            // next tap sends a new request.
            if (TextUtils.isEmpty(accountInfo.getUserName()) || TextUtils.isEmpty(accountInfo
                    .getPassWord())) {
                return;
            }
            // The account name is stored even when the service is already logged in; only the
            // login call below is skipped.
            KefuPreferences.getInstance().setCustomerAccount(accountInfo.getUserName());
            // The callback ignores every outcome, so after a failed login a new attempt starts
            // only when the user taps again and code 1 is sent.
            if (!callCenterService.isLoggedIn()) {
                callCenterService.login(getActivity(), accountInfo.getUserName(), accountInfo.getPassWord(), new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }
                });
            }
        }else if(3 == actionType){
            final SuccessInfo info = (SuccessInfo) response;
            // The chat service is initialised only when the server reports success; the banner
            // follows the same flag, and the grid request (code 2) is posted either way.
            if(info.getSuccess() && callCenterService != null){
                callCenterService.init(BaseApp.getAppContext());
            }
            updateBannerVisibility(info.getSuccess());
            messageHandler.sendEmptyMessage(2);
        }
    }

    private void updateBannerVisibility(boolean success) {
        // Pure mode is stored per device under a key built from the cached serial; when it is on,
        // the banner stays hidden even if the server allows it.
        boolean isPure = PrefsUtils.getBoolean("config_setting_is_pure" + DeviceUtils.getCachedSerial(), false);
        if (success && !isPure) {
            bannerContainer.setVisibility(View.VISIBLE);

            scrollView.setScrollViewListener(new CustomizedScrollView.ScrollListener() {
                @Override
                public void onScrollChanged(int l, int t, boolean clampedX,
                                            boolean clampedY) {

                    if (bannerHeight == 0) {
                        bannerHeight = bannerContainer.getHeight();
                    }
                    // The floating contact bar appears once the scroll offset reaches the banner
                    // height; with a 300px banner, t = 299 hides it and t = 300 shows it.
                    if (t >= bannerHeight) {
                        contactContainer.setVisibility(View.VISIBLE);
                    } else {
                        contactContainer.setVisibility(View.GONE);
                    }
                }
            });


        } else {
            // Removing the listener leaves the contact bar at its last visibility.
            bannerContainer.setVisibility(View.GONE);
            scrollView.setScrollViewListener(null);
        }
    }

    private void showCenterInfo(final CsCenterInfo cscenterInfo){
        // Replaces the grid's tabs and rebuilds the hot list from scratch, so a repeated reply
        // does not duplicate rows.
        problemAdapter.setItems(cscenterInfo.getTabs());
        hotProblemContainer.removeAllViews();

        final ArrayList<CsCenterInfo.HotProblemItem> hotItems = cscenterInfo.getHotItems();
        for(int i = 0; i < hotItems.size(); i++){
            CsCenterInfo.HotProblemItem hotItem = hotItems.get(i);
            View itemView = View.inflate(getActivity(), R.layout.cs_hot_issues_item, null);
            View problem_item_self = itemView.findViewById(R.id.problem_item_self);
            TextView problem_title = (TextView) itemView.findViewById(R.id.hot_issue_item_text);
            // A null item leaves the title empty, and clicking that row does nothing.
            if(hotItem != null) {
                problem_title.setText(hotItem.getTitle());
            }
            // The row index is stored as a tag and unboxed on click to find the item in the
            // captured hotItems list.
            problem_item_self.setTag(i);
            problem_item_self.setOnClickListener(new View.OnClickListener() {
                @Override
            public void onClick(View v) {
                    int position = (int) v.getTag();
                    CsCenterInfo.HotProblemItem hotProblemItem = hotItems.get(position);
                    if (hotProblemItem == null) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("navigation", "问题详情");
                    bundle.putString("title", hotProblemItem.getTitle());
                    String content = hotProblemItem.getContent();
                    bundle.putString("content", content);
                    bundle.putStringArrayList("picUrl", hotProblemItem.getPicUrls());
                    ProblemDetailFragment problemDetailFragment = newFragment(getActivity(), ProblemDetailFragment.class);
                    problemDetailFragment.setArguments(bundle);
                    showFragment(problemDetailFragment);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            hotProblemContainer.addView(itemView, lp);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the contact text is routed here; the contact bar has its own listener, and both
        // lead to openCustomerService.
        if (v.getId() == R.id.cs_contact) {
           openCustomerService();
        }
    }

    private void openCustomerService() {
        // When not logged in, every tap shows the toast, but only a tap with no request pending
        // posts code 1.
        if (!callCenterService.isLoggedIn()) {
            ToastUtil.showToast(getActivity(), "小象助手正在登陆，请稍后...");
            if (pendingLogin) {
                return;
            }
            messageHandler.sendEmptyMessage(1);
            return;
        }

        UIProvider.getInstance().checkConversationState();
        boolean isDone = KefuPreferences.getInstance().isFlagEnabled("kefu_info_conversation_over");
        // The conversation-over flag and a greeting type travel to the chat page in its arguments,
        // along with the visitor fields added below.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOver", isDone);
        bundle.putString("type", "您好");

        // Opening the chat clears the unread marker.
        chatIcon.setVisibility(View.GONE);
        fillVisitorArgs(bundle);
        // A new chat page with fresh arguments is made only when none exists or the old one is no
        // longer added; otherwise the existing page is shown again with its first arguments.
        if(kefuChatFragment == null || !kefuChatFragment.isAdded()){
            kefuChatFragment = newFragment(getActivity(), KefuChatFragment.class);
            kefuChatFragment.setArguments(bundle);
        }
        showFragment(kefuChatFragment);
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Rechecks the notifier each time the page becomes visible; chatIcon is null until the
        // view is bound.
        if (isVisibleToUser && chatIcon != null) {
            if (UIProvider.getInstance().getNotifier() != null && UIProvider.getInstance().getNotifier().hasNotification()) {
                this.chatIcon.setVisibility(View.VISIBLE);
            } else {
                this.chatIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Message codes double as loadData action types, so each request is started from a posted
     * message.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Checked again because login may have finished between the tap and this
                    // message.
                    if (!callCenterService.isLoggedIn()) {
                        loadData(1, UPDATE_TYPE_DEFAULT);
                        pendingLogin = true;
                    }
                    break;
                case 2:
                    loadData(2, UPDATE_TYPE_DEFAULT);
                    break;
                case 3:
                    loadData(3, UPDATE_TYPE_DEFAULT);
                    break;
            }
        }
    };

    /**
     * The service number and the hidden-nickname flag are always set; visitor info carrying the
     * user name is added only when the app has a user.
     */
    private void fillVisitorArgs(Bundle bundle) {
        bundle.putString("extra_service_im_number", KefuConfig.getCustomerServiceId());
        bundle.putBoolean("extra_show_nick", false);
        UserInfo appInfo = App.getUserInfo();
        if (appInfo == null) {
            return;
        }
        VisitorInfo visitorInfo = new VisitorInfo();
        visitorInfo.name(appInfo.userName);
        bundle.putParcelable("extra_visitor_info", visitorInfo);
    }

    /**
     * Shows the chat marker for a positive unread count and hides it for zero, a missing extra or
     * any other action.
     */
    private class UnreadReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "action_kefu_unread_count".equals(intent.getAction())) {
                int unreadCount = intent.getIntExtra("unreadCount", 0);
                if (unreadCount > 0) {
                    chatIcon.setVisibility(View.VISIBLE);
                } else {
                    chatIcon.setVisibility(View.GONE);
                }
            } else {
                chatIcon.setVisibility(View.GONE);
            }
        }
    }
}
