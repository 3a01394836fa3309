/*
 * Runs the launch screen: it decides between the login screen, the main page or an ad page, and
 * tells the host through a SplashCallback. onViewCreatedImpl may first log in with a ticket from
 * the arguments, and both paths then reach dispatchNext. dispatchNext either shows today's cached
 * ad with a skip countdown or plays the default animation, and schedules the next step as Handler
 * messages. Those messages come back through handleMessage on this fragment, which forwards
 * loginMessage and an ACTION_ value to the listener. When the cached ad is not from today, a
 * background load fetches a new banner into SplashCache for a later launch.
 */
package com.cyvorio.rc.modules.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.activity.model.UserInfo;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.text.HtmlUtils;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.bean.BannerInfo;
import com.cyvorio.rc.base.bean.LoginResult;
import com.cyvorio.rc.base.database.model.UserItem;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.TimeFormatUtils;
import com.cyvorio.rc.commons.core.scoring.SpeechEvaluator;
import com.cyvorio.rc.modules.login.account.LoginCallback;
import com.cyvorio.rc.modules.login.account.LoginService;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.student.pk.R;

import java.io.Serializable;

/**
 * 闪屏页面
 */
public class SplashFragment extends BaseFragment<MainNavigationFragment> implements Handler.Callback {
    /** 进入登录的页面 */
    public final static int ACTION_LOGIN = 2;
    /** 进入主页 */
    public final static int ACTION_MAIN = 3;
    /** 进入广告详情页 */
    public final static int ACTION_BANNER = 4;

    /**
     * Internal Handler message codes, kept separate from the public ACTION_ values that are handed
     * to the listener.
     */
    private final static int DISPATCH_LOGIN = 35;
    private final static int DISPATCH_SKIP = 36;
    private final static int DISPATCH_BANNER = 37;
    private final static int DISPATCH_COUNTDOWM = 38;

    /**
     * Starting value for the skip button's countdown; the countdown message runs once per second
     * from this value down to zero.
     */
    private final static int COUNTDOWN_TIME = 5;

    @AttachViewId(R.id.lottie_splash_ani)
    private LottieAnimationView splashAnimation;

    @AttachViewId(R.id.advertise_img)
    private ImageView adImage;

    @AttachViewId(R.id.skip_text)
    private TextView skipText;

    /**
     * Looked up by name in onCreateImpl and may be null, so every login-state check tests it
     * first.
     */
    private LoginService loginService;
    private SpeechEvaluator voxEvalService;

    /**
     * Rebuilt and loaded in onViewCreatedImpl; it decides whether an ad is shown and is rewritten
     * when an ad is shown or a new one arrives.
     */
    private SplashCache splashCache;
    private Handler handler;
    /**
     * Kept as strings because they are only used to build the ad list URL.
     */
    private String screenWidth;
    private String screenHeight;
    /**
     * Decremented by each countdown message and ends at -1 once the countdown has finished.
     */
    private int countdown = COUNTDOWN_TIME;
    private String ticket;
    /**
     * Sent to the listener before every navigation. It stays null unless a ticket login ran; that
     * login sets it to the user's extra note on success or to "NPSS_LOGIN_ERROR" on failure.
     */
    private String loginMessage;
    private SplashFragment.SplashCallback listener;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // The launch screen cannot be slid away and shows no title bar.
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        loginService = (LoginService) getSystemService("com.knownbox.wb.teacher_login_service");
        voxEvalService = (SpeechEvaluator) getSystemService("vox_eval_srv");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_splash, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels + "";
        screenHeight = dm.heightPixels + "";

        // The fragment is its own Handler callback, so delayed navigation and the countdown are
        // all handled in handleMessage.
        handler = new Handler(this);

        //读取缓存
        splashCache = new SplashCache();
        splashCache.load();

        // getArguments() must not be null here. Ticket login runs only when a ticket is present,
        // the service exists and no one is logged in yet. Its callback calls dispatchNext, so
        // dispatchNext runs on both paths.
        ticket = getArguments().getString("TICKET");
        if (!TextUtils.isEmpty(ticket) && loginService != null && !loginService.isLoggedIn()) {
            loginService.loginWithToken(ticket,loginCallback);
        }else {
            dispatchNext();
        }
    }

    /**
     * Reads the login state again each time, which makes it follow the result of a ticket login. A
     * logged-in user gets the ad or the animation; anyone else is sent to login after 3000 ms.
     */
    private void dispatchNext() {
        if(loginService != null && loginService.isLoggedIn()) {
            if (getActivity() instanceof NavigateActivity) {
                // Copies the stored user's id, name and token into the host activity when the host
                // is a NavigateActivity.
                UserItem userItem = AppUtils.getUserInfo();
                ((NavigateActivity) getActivity()).setAccountInfo(
                        new UserInfo(userItem.userId, userItem.userName, userItem.token));
            }

            // An ad is shown only if it was cached today and has not been shown yet, so each day's
            // ad appears at most once; the countdown then drives the skip button.
            if(!splashCache.isShown() && splashCache.isSavedToday()) { //展示广告
                splashAnimation.setVisibility(View.GONE);
                showAd(splashCache.getAd());
                handler.sendEmptyMessage(DISPATCH_COUNTDOWM);
            } else { //展示默认动画
                adImage.setVisibility(View.GONE);
                splashAnimation.setVisibility(View.VISIBLE);
                splashAnimation.playAnimation();
                // Without an ad, the default animation plays and the main page opens after 3000 ms
                // unless something else dispatches first.
                handler.sendEmptyMessageDelayed(DISPATCH_SKIP, 3000);
            }

            // A missing or stale cache starts a fetch. onGet only stores the result for a later
            // launch and does not change what is on screen now.
            if(!splashCache.isSavedToday()){ //拉取广告
                loadDefaultData(2, 0);
            }

        } else {
            //登陆
            handler.sendEmptyMessageDelayed(DISPATCH_LOGIN, 3000);
        }
    }

    @Override
    public void onPreAction(int actionType,int taskType) {
        super.onPreAction(actionType,taskType);
        showContent();
    }

    /**
     * A null banner leaves the screen untouched. The ad is marked shown only when it has a
     * picture, and that marking also rewrites the cache with today's date. Tapping the image is
     * wired only when a url exists, while the skip text is always wired.
     */
    private void showAd(BannerInfo bannerInfo){
        if(bannerInfo != null) {
            adImage.setVisibility(View.VISIBLE);
            if (splashAnimation.isAnimating()) {
                splashAnimation.cancelAnimation();
            }
            if (bannerInfo.pic != null) {
                ImageLoader.getInstance().loadImage(bannerInfo.pic, adImage, R.drawable.splash);
                splashCache.setShown(true);
            }
            if (bannerInfo.url != null) {
                adImage.setOnClickListener(clickListener);
            }

            // 设置主动跳过按钮
            skipText.setVisibility(View.VISIBLE);
            skipText.setOnClickListener(clickListener);
        }

    }

    @Override
    public DataResponse onProcess(int actionType,int taskType, Object... objects) {
        super.onProcess(actionType,taskType,objects);

        if(loginService != null){
            loginService.isLoggedIn();
        }

        //初始化声音测评服务
        voxEvalService.init(getActivity());

        // Builds the ad request from the screen size measured in onViewCreatedImpl, after the
        // speech evaluation service has been initialised with the activity in this same step.
        String url = ApiUrls.getAdListUrl(screenWidth, screenHeight);
        return new RequestBuilder<>().get(url, new BannerInfo(), -1);
    }

    @Override
    public void onGet(int actionType,int taskType, DataResponse object, Object... items) {
        super.onGet(actionType,taskType,object,items);
        BannerInfo bannerInfo = ((BannerInfo) object);
        // Only a banner with a non-empty openWindowID is cached. The throwaway ImageView only
        // serves as the target for preloading its picture.
        if(bannerInfo.openWindowID != null && bannerInfo.openWindowID.length() > 0){
            splashCache.cacheAd((BannerInfo) object, new ImageView(getActivity()));
        }
    }

    @Override
    public void onFail(int actionType,int taskType, DataResponse object, Object... items) {
        super.onFail(actionType,taskType, object, items);
        // Clears the loading state when the ad fetch fails; dispatchNext has already scheduled
        // navigation.
        showContent();
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        if (splashAnimation.isAnimating()) {
            splashAnimation.cancelAnimation();
            splashAnimation = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Reports every key event as handled.
        return true;
    }


    @Override
    public boolean handleMessage(Message msg) {
        if (msg != null) {
            // Each of the three dispatch codes first passes loginMessage and then the matching
            // ACTION_ value to the listener; with no listener set, nothing happens.
            switch (msg.what) {
                case DISPATCH_LOGIN:
                    if (listener != null) {
                        listener.onMessage(loginMessage);
                        listener.onAction(ACTION_LOGIN);
                    }
                    break;
                case DISPATCH_SKIP:
                    if (listener != null) {
                        listener.onMessage(loginMessage);
                        listener.onAction(ACTION_MAIN);
                    }
                    break;
                case DISPATCH_BANNER:
                    if (listener != null) {
                        listener.onMessage(loginMessage);
                        listener.onAction(ACTION_BANNER);
                    }
                    break;
                case DISPATCH_COUNTDOWM:
                    // Worked example starting from 5: the button shows 5, 4, 3, 2, 1 and 0 at
                    // one-second steps. After 0 is shown, the test 0 > 0 fails, so DISPATCH_SKIP
                    // is sent and the main page opens about five seconds after the ad appeared.
                    Spanned sp = HtmlUtils.fromHtml("<font color='#ffffff'>跳过 </font>"
                            + "<font color='#ff0000'>" + countdown + "</font>");
                    skipText.setText(sp);
                    if (countdown-- > 0) {
                        handler.sendEmptyMessageDelayed(DISPATCH_COUNTDOWM, 1000);
                    } else {
                        listener.onMessage(loginMessage);
                        handler.sendEmptyMessage(DISPATCH_SKIP);
                    }
                    break;
            }
        }
        // Returns true for every message, including unknown codes.
        return true;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.advertise_img:
                    // Removing the pending countdown message stops it from later sending its own
                    // skip after the user has already chosen.
                    handler.removeMessages(DISPATCH_COUNTDOWM);
                    handler.sendEmptyMessage(DISPATCH_BANNER);
                    break;
                case R.id.skip_text:
                    handler.removeMessages(DISPATCH_COUNTDOWM);
                    handler.sendEmptyMessage(DISPATCH_SKIP);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * The listener must be set before any dispatch message fires, otherwise the dispatch cases
     * have no effect.
     */
    public void setListener(SplashFragment.SplashCallback listener){
       this.listener = listener;
    }

    private LoginCallback loginCallback = new LoginCallback() {

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(LoginResult loginResult) {
            // Posted to the UI thread because the work touches views and the Handler.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // loginResult.user must not be null; its extraNote becomes the message passed
                    // along with the next action.
                    String splashMeassage = loginResult.user.extraNote;
                    loginMessage = splashMeassage;
                    showContent();
                    dispatchNext();
                }
            });
        }

        @Override
        public void onFailure(final String message) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(getActivity(),message);
                    // Marks the failure with a fixed message. dispatchNext then checks the login
                    // state again and, unless someone is already logged in, routes to login.
                    loginMessage = "NPSS_LOGIN_ERROR";
                    showContent();
                    dispatchNext();
                }
            });
        }
    };

    /**
     * Keeps one ad per user name in preferences under "splash_info" plus the name, as a single
     * string of date, shown flag and ad JSON joined by "#-!#".
     */
    public static class SplashCache implements Serializable {

        private BannerInfo ad;
        private String savedDate;
        private boolean shown;

        public void load() {
            // A value that splits into fewer than three parts leaves the fields at their defaults
            // (null ad and date, not shown), and isSavedToday then returns false.
            String info = PrefsUtils.getString("splash_info" + AppUtils.getUserName(), "");
            if(info != null && !info.isEmpty()){
                String[] caches = info.split("#-!#");
                if(caches.length >= 3) {
                    savedDate = caches[0];
                    shown = Boolean.parseBoolean(caches[1]);
                    ad = new BannerInfo(caches[2]);
                }
            }
        }

        public BannerInfo getAd(){
            return ad;
        }

        public void release() {

        }


        /**
         * Stores the ad with today's date. A fresh ad is written out as not shown yet.
         */
        public void cacheAd(BannerInfo info, ImageView imageView) {
            if(info != null) {
                ad = info;
                shown = false;
                //预加载 广告主图
                if (ad.pic != null) {
                    try {
                        ImageLoader.getInstance().loadImage(ad.pic, imageView, -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String adInfo = info.toJson();
                // The date is formatted from seconds; nothing is written if either the date or the
                // JSON is null.
                savedDate = TimeFormatUtils.formatDate(System.currentTimeMillis()/1000l);
                if(savedDate != null && adInfo != null) {
                    PrefsUtils.putString("splash_info" + AppUtils.getUserName(), (savedDate + "#-!#" + shown + "#-!#" + adInfo));
                }
            }
        }

        /**
         * Also stamps today's date again so the entry stays current, which is what keeps a shown
         * ad from reappearing the same day. With no ad, only the in-memory flag changes.
         */
        public void setShown(boolean show) {
            this.shown = show;
            if(ad != null) {
                String adInfo = ad.toJson();
                savedDate = TimeFormatUtils.formatDate(System.currentTimeMillis()/1000l);
                if(savedDate != null && adInfo != null) {
                    PrefsUtils.putString("splash_info" + AppUtils.getUserName(), (savedDate + "#-!#" + shown + "#-!#" + adInfo));
                }
            }
        }

        public boolean isShown() {
            return shown;
        }

        public boolean isSavedToday() {
            String currentDate = TimeFormatUtils.formatDate(System.currentTimeMillis()/1000l);
            // Gives false when today's date can't be formatted or no date was loaded.
            return currentDate != null && currentDate.equals(savedDate);
        }
    }

    /**
     * Implemented by the host; in every dispatch, onMessage is called before onAction.
     */
    public interface SplashCallback{

        void onAction(int action);

        void onMessage(String message);
    }

}
