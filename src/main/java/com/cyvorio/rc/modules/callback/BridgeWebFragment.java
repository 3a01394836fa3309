/*
 * Hosts a hybrid web page and answers the bridge calls its JavaScript makes, so that the page can
 * drive native screens, dialogs, sharing, payment, audio and stored values. onCallMethodImpl
 * receives each call as a method name plus a string table and first offers it to an optional
 * interceptor. It then handles a few cases inline and hands the rest to an inner JsMethods helper.
 * Most results go back to the page through runJs with a callback name that the page passed in.
 * Study card exchange is the one asynchronous path: a dialog confirm calls loadData, which leads
 * through onProcess and then onGet or onFail under the request type ACTION_TO_EXCHANGE_STUDY_CARD.
 */
package com.cyvorio.rc.modules.callback;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import cn.sharesdk.framework.Platform;

import com.solsabex.framework.session.SessionManager;
import com.solsabex.framework.app.fragment.AnimationType;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.BaseWebFragment;
import com.solsabex.framework.app.widget.HybirdWebView;
import com.solsabex.framework.audio.bean.AudioRequest;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.service.player.listener.StateListener;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.NumberUtils;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.AccountManager;
import com.cyvorio.base.service.share.ShareContent;
import com.cyvorio.base.service.share.ShareListener;
import com.cyvorio.base.service.share.ShareService2;
import com.cyvorio.dotread.addbook.MyDotReadBookFragment;
import com.cyvorio.exercise.ExerciseHomePageFragment;
import com.cyvorio.exercise.chinese.ExerciseChineseHomePageFragment;
import com.cyvorio.exercise.common.ExerciseUrls;
import com.cyvorio.exercise.english.ExerciseEnglishHomePageFragment;
import com.cyvorio.exercise.studycard.StudyCardDetailDialog2;
import com.cyvorio.exercise.studycard.StudyCardExchangeDialog;
import com.cyvorio.exercise.studycard.StudyCardInfo;
import com.cyvorio.exercise.studycard.StudyCardUseConfirmDialog;
import com.cyvorio.exercise.studycard.StudyCardUseSuccessDialog;
import com.cyvorio.rc.base.bean.HomeData;
import com.cyvorio.rc.base.bean.HomeworkList;
import com.cyvorio.rc.base.bean.LivingAddressInfo;
import com.cyvorio.rc.commons.dialog.DialogUtils;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.commons.core.events.ProgressView;
import com.cyvorio.rc.commons.widgets.RcTitleBar;
import com.cyvorio.rc.modules.ability.AbilityBuyFragment;
import com.cyvorio.rc.modules.ability.MainAbilityFragment;
import com.cyvorio.rc.modules.arena.ArenaPagerFragment;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.blockade.EraFragment;
import com.cyvorio.rc.modules.blockade2.BlockadeListFragment;
import com.cyvorio.rc.modules.blockade2.SelectMapFragment;
import com.cyvorio.rc.modules.graded.GradedMainFragment;
import com.cyvorio.rc.modules.graded.GradedNotifier;
import com.cyvorio.rc.modules.graded.GradedPayFragment2;
import com.cyvorio.rc.modules.graded.GradedTaskResultFragment;
import com.cyvorio.rc.modules.idiom.IdiomMainFragment;
import com.cyvorio.rc.modules.util.ApkDownloadTask;
import com.cyvorio.rc.modules.util.AppUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.living.award.ClassOptionPurchaseFragment;
import com.cyvorio.rc.modules.living.LivingCourseDetailFragment;
import com.cyvorio.rc.modules.living.TestIntroFragment;
import com.cyvorio.rc.modules.living.LivingOptOrderFragment;
import com.cyvorio.rc.modules.living.LiveOrderFragment;
import com.cyvorio.rc.modules.main.BlockadeFragment;
import com.cyvorio.rc.modules.main.MainFragment;
import com.cyvorio.rc.modules.main.WebFragment;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentListFragment;
import com.cyvorio.rc.modules.payment.PaymentMapsFragment;
import com.cyvorio.rc.modules.payment.PaymentStyleSelectFragment;
import com.cyvorio.rc.modules.payment.PkPaymentFragment;
import com.cyvorio.rc.modules.payment.SciencePackageFragment;
import com.cyvorio.rc.modules.profile.VipCenterFragment;
import com.cyvorio.rc.modules.reading.ReadingResultFragment;
import com.cyvorio.rc.modules.reading.SelectRoleFragment;
import com.cyvorio.rc.modules.science.ScienceMainFragment;
import com.cyvorio.rc.modules.studycard.StudyCardPayFragment;
import com.cyvorio.rc.modules.m.VideoPlayerFragment;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Web fragment whose navigation host is MainNavigationFragment. The service fields are set in
 * onCreateImpl, and bridge calls arrive later through onCallMethodImpl, so the services are looked
 * up before any call can use them.
 */
public class BridgeWebFragment extends BaseWebFragment<MainNavigationFragment> {
    /**
     * When this is set, it sees every bridge call first. A true result from it makes
     * onCallMethodImpl skip its own handling and return true.
     */
    private BridgeWebFragment.CallMethodInterceptListener mOnCallMethodInterceptListener;
    /**
     * Kept as a field so the purchase dialog created by openLivingPurchase stays reachable after
     * it is shown.
     */
    protected ClassOptionPurchaseFragment livingOptionPurchaseDialog;

    /**
     * Request type id that ties together the loadData call in exchangeStudyCard and the cases in
     * onProcess, onGet and onFail.
     */
    public static final int ACTION_TO_EXCHANGE_STUDY_CARD = 136;
    //学习卡兑换结果
    StudyCardInfo mStudyCardExchangeResult;
    //学习卡兑换Dialog
    StudyCardExchangeDialog studyCardExchangeDialog;
    //学习卡购买回调
    protected String mStudyCardBuyCallback;

    /**
     * Share, card and progress services come from the activity's getSystemService under custom
     * names, so the hosting activity must answer those names with objects of these types or the
     * casts fail.
     */
    private ShareService2 mShareService;
    private StudyCardView mCardService;
    private ProgressView mManualService;

    /**
     * Starts true. pauseBgMusic sets it false, setVisibleToUser then pauses audio on each return
     * to view, and openNewWindow passes it on as isPlayBGM.
     */
    private boolean mIsPlayingBackground = true;
    /**
     * Only one alert is tracked: a new showAlert dismisses this one first if it is still shown.
     */
    private CommonDialog mCurrentDialog;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        // The superclass setup runs first, then the three services are fetched from the activity.
        // Any of them is null if the activity does not supply that name.
        super.onCreateImpl(savedInstanceState);
        mShareService = (ShareService2) getActivity().getSystemService("service_share");
        mCardService = (StudyCardView) getActivity().getSystemService("com.cyvorio.card");
        mManualService = (ProgressView) getActivity().getSystemService("com.cyvorio.wb_manual");
    }

    @Override
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle args) {
        return new Class[]{MainFragment.class, BridgeWebFragment.class,
                WebFragment.class, GradedTaskResultFragment.class,
                ReadingResultFragment.class, BlockadeFragment.class};
    }

    @Override
    public String[] getFriendIds(Bundle args) {
        // Friend ids, in addition to the friend classes, that take part in the same data-change
        // notifications.
        return new String[]{"exerciseHomePage", "exerciseSecondaryHomePage",
                "exerciseChinesePkHomePage", "exerciseChineseHomePage",
                "exerciseChineseSecondaryHomePage", "exercisePkHome"};
    }

    @Override
    public void onFriendsDataChange(Intent data) {
        // The superclass handles the notice first. This fragment then closes itself only for the
        // profile-market jump action, the same action the openSync*HomePage helpers send. Other
        // actions and a null intent leave it open.
        super.onFriendsDataChange(data);
        if (data != null) {
            String action = data.getStringExtra(BroadcastActions.ACTION_KEY);
            if (BroadcastActions.exerciseJumpFromProfileMarketAction.equals(action)) {
                finish();
            }
        }
    }

    @Override
    public void setWebView(HybirdWebView mWebView) {
        super.setWebView(mWebView);
        // WebView remote debugging can only be turned on from API 19, so older devices skip the
        // call. Once enabled, the setting applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= 19) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        WebSettings mWebSettings = mWebView.getSettings();
        String ua = mWebSettings.getUserAgentString();
        // Appends tokens to the existing user agent so the page can tell it runs inside this app.
        // For example, "Mozilla/5.0 ..." becomes "Mozilla/5.0 ... AppOS/android AppFrom/cyvoRio
        // AppVersion/" followed by the version name.
        mWebSettings.setUserAgentString(ua + " AppOS/android" + " AppFrom/cyvoRio" + " AppVersion/" + AccountManager.getVersionName(getActivity()));
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
    }

    @Override
    public boolean onCallMethodImpl(String method, Hashtable<String, String> params) {
        // Logs every method name at error level, whether or not it ends up being handled.
        Logger.e("yangzc", "onCallMethod : " + method);
        // The return value tells the web layer whether the call was handled. It stays true for
        // every known name and for intercepted calls, and only becomes false in the final else
        // branch.
        boolean flag = true;
        // The interceptor runs first. Only when it is absent or returns false does the built-in
        // dispatch below run.
        if (mOnCallMethodInterceptListener == null
                || !mOnCallMethodInterceptListener.intercept(method, params)) {
            // A fresh helper is created for each call. It keeps no state of its own and reads and
            // writes the outer fragment's fields, so nothing is lost between calls.
            final JsMethods jsMethods = new JsMethods();
            if ("doShare".equals(method)) {
                jsMethods.doShare(params.get("platform"), params.get("data"), params.get("jsCallBack"));
            } else if ("setCardCount".equals(method)) {
                // Integer.parseInt is strict: a missing or non-numeric cardCount throws
                // NumberFormatException out of this method, while setCartoonCardCnt and setCoin
                // below use NumberUtils.parseInt.
                jsMethods.setCardCount(Integer.parseInt(params.get("cardCount")));
            } else if ("updateManual".equals(method)) {
                jsMethods.updateManual(params.get("manualValue"));
            } else if ("showRightMenu".equals(method)) {
                // Unlike most branches, this one tolerates a null table and passes empty strings
                // for the menu text and the callback.
                jsMethods.showRightMenu(params == null ? "" : params.get("txt"), params == null ? "" : params.get("jsCallBack"));
            } else if ("doHomework".equals(method)) {
                jsMethods.doHomework(params.get("homeworkId"), params.get("subject"), params.get("jsCallBack"));
            } else if ("showAlert".equals(method)) {
                String title = params.get("title");
                String msg = params.get("msg");
                final String jsCallback = params.get("jsCallBack");
                String successTexts = params.get("confirmTxt");
                String errorTexts = params.get("cancelTxt");

                // Dismissing any alert still on screen keeps mCurrentDialog pointing at the only
                // visible alert.
                if (mCurrentDialog != null && mCurrentDialog.isShown()) {
                    mCurrentDialog.dismiss();
                }
                // The fixed default button texts are used only when both confirmTxt and cancelTxt
                // are empty. If only one is given, both page values are used as they are,
                // including the empty one.
                if (TextUtils.isEmpty(successTexts)&&TextUtils.isEmpty(errorTexts)) {
                    mCurrentDialog = DialogHelper.showMessageDialog(getActivity(), title,
                            "确定", "取消", msg, new DialogHelper.OnDialogItemSelectListener() {
                                @Override
                                public void onItemSelected(BaseDialog dialog, int index) {
                                    // Index 0 is the first (confirm) button and reports "confirm";
                                    // any other index reports "cancel". The dialog is then closed
                                    // from inside the callback.
                                    if (index == 0) {
                                        runJs(jsCallback, "confirm");
                                    } else {
                                        runJs(jsCallback, "cancel");
                                    }
                                    if (dialog != null && dialog.isShown()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                } else {
                    mCurrentDialog = DialogHelper.showMessageDialog(getActivity(), title,
                            successTexts, errorTexts, msg, new DialogHelper.OnDialogItemSelectListener() {
                                @Override
                                public void onItemSelected(BaseDialog dialog, int index) {
                                    // This branch uses the same index mapping as the default-text
                                    // branch, with the page's own button texts.
                                    if (index == 0) {
                                        runJs(jsCallback, "confirm");
                                    } else {
                                        runJs(jsCallback, "cancel");
                                    }
                                    if (dialog != null && dialog.isShown()) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
                // Both branches assign mCurrentDialog before this point, so it is shown with this
                // fragment as its host.
                mCurrentDialog.show(this);
            } else if ("openNewWindow".equals(method)) {
                // All four values are passed on as raw strings. openNewWindow decides how "0" for
                // hasAnim and "1" for slidable are read.
                jsMethods.openNewWindow(params.get("title"), params.get("url"), params.get("hasAnim"), params.get("slidable"));
            } else if ("playMusic".equals(method)) {
                String type = params.get("type");
                String name = params.get("name");
                // A non-empty name wins and loops only when looper is "1". Without a name, type
                // "0" loops the combat track, type "1" plays the click sound once, and any other
                // type plays nothing.
                if (!TextUtils.isEmpty(name)) {
                    getUIFragmentHelper().playMusic(name, "1".equals(params.get("looper")));
                } else if ("0".equals(type)) {
                    getUIFragmentHelper().playMusic("music/combat_music.mp3", true);
                } else if ("1".equals(type)) {
                    getUIFragmentHelper().playMusic("music/button_click.mp3", false);
                }
            } else if ("closeMusic".equals(method)) {
                // closeMusic does not stop playback. It switches to looping the talk track
                // instead.
                getUIFragmentHelper().playMusic("music/fem_talk.mp3", true);
            } else if ("playVideoStart".equals(method)) {
                // Both video start and stop go through the audio player. Start plays the mp3 URL,
                // and stop passes an empty URL with the "pause" action.
                jsMethods.playVideo(params.get("mp3"), params.get("jsCallBack"), "play");
            } else if ("playVideoStop".equals(method)) {
                jsMethods.playVideo("", params.get("jsCallBack"), "pause");
            } else if ("exit".equals(method)) {
                // With no parameters the page simply closes. The early return keeps the refresh
                // check below from reading a null table.
                if (params == null) {
                    finish();
                    return flag;
                }
                String isRefresh = params.get("refresh");
                finish();
                // The parent is reloaded only when refresh is "1" and the parent is a WebFragment.
                // The reload happens after finish has been requested.
                if ("1".equals(isRefresh)
                        && getParent() != null && (getParent() instanceof WebFragment)) {
                    ((WebFragment) getParent()).reload();
                }
            } else if ("openBrowser".equals(method)) {
                // An empty or missing URL is ignored. Otherwise the URL goes to the system as an
                // ACTION_VIEW intent, and whichever app handles that URI opens it.
                String url = params.get("url");
                if (!TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            } else if ("setCartoonCardCnt".equals(method)) {
                jsMethods.setCartoonCardCount(NumberUtils.parseInt(params.get("cardCount")));
            } else if ("setCoin".equals(method)) {
                String coin = params.get("coin");
                // NumberUtils.parseInt converts the coin text before it is stored as the card
                // bonus through the card service.
                mCardService.setCardBonus(NumberUtils.parseInt(coin));
            } else if ("pay".equals(method)) {
                // The page keys map to other names: title becomes the product name, price becomes
                // the product value, amount becomes the payment amount, and discountPrice becomes
                // the coupon price. The callback key is read as "jsCallback", not the "jsCallBack"
                // spelling used by the other branches.
                String productName = params.get("title");
                String productPrice = params.get("amount");
                String productID = params.get("productID");
                String productDesc = params.get("productDesc");
                String productValue = params.get("price");
                String couponPrice = params.get("discountPrice");
                String orderId = params.get("orderId");
                final String jsCallback = params.get("jsCallback");
                jsMethods.payOrder(productID, productName, productValue, couponPrice, productDesc, orderId, productPrice, jsCallback);
            } else if ("openCalculationMission".equals(method)) {
                jsMethods.openCalculationMission();
            } else if ("openVip".equals(method)) {
                jsMethods.openVip();
            } else if ("openBuyMapList".equals(method)) {
                jsMethods.openBuyMapList();
            } else if ("openTSelectMap".equals(method)) {
                jsMethods.openTSelectMap();
            } else if ("openSciencePackageList".equals(method)) {
                // Default page title, replaced only when the page sends a titleString key.
                String title = "科学嘉年华";
                if (params != null && params.containsKey("titleString"))
                    title = params.get("titleString");
                jsMethods.openSciencePackageList(title);
            } else if ("openScienceBuy".equals(method)) {
                jsMethods.openScienceBuy();
            } else if ("openEra".equals(method)) {
                // Builds the grade progress object from three page values. The object is sent
                // serialized to the era screen.
                HomeData.GradeProgress gradeProgress = new HomeData.GradeProgress();
                gradeProgress.grade = params.get("grade");
                gradeProgress.gameEra = params.get("era");
                gradeProgress.gradeName = params.get("gradeName");
                jsMethods.openEra(gradeProgress);
            } else if ("onButtonClick".equals(method)) {
                // Calls the empty hook below, so this method only has an effect in a subclass that
                // overrides onButtonClick.
                onButtonClick();
            } else if ("openBuyIdiomMost".equals(method)) {
                jsMethods.openBuyIdiomMost();
            } else if ("openBuyBrainMaster".equals(method)) {
                jsMethods.openBuyBrainMaster(params.get("level"));
            } else if ("openBuySas".equals(method)) {
                jsMethods.openBuySas();
            } else if ("openBuyPk".equals(method)) {
                jsMethods.openBuyPk();
            } else if ("openBuyAdvancedMagic".equals(method)) {
                jsMethods.openBuyAdvancedMagic();
            } else if ("openPk".equals(method)) {
                jsMethods.openPk();
            } else if ("openAbility".equals(method)) {
                jsMethods.openAbility();
            } else if ("openLivingDetail".equals(method)) {
                jsMethods.openLivingDetail(params);
            } else if ("openLivingPurchase".equals(method)) {
                jsMethods.openLivingPurchase(params);
            } else if ("openLivingNewOrderConfirm".equals(method)) {
                jsMethods.openLivingNewOrderConfirm(params);
            } else if ("openLivingOrder".equals(method)) {
                jsMethods.openLivingOrder(params);
            } else if ("openIdiomMainPage".equals(method)) {
                jsMethods.openIdiomMainPage();
            } else if ("openReadingBookPage".equals(method)) {
                jsMethods.openReadingBookPage();
            } else if ("openMainHomeWorkTab".equals(method)) {
                jsMethods.openMainHomeWorkTab();
            } else if ("openSyncMathHomePage".equals(method)) {
                jsMethods.openSyncMathHomePage();
            } else if ("openSyncChineseHomePage".equals(method)) {
                jsMethods.openSyncChineseHomePage();
            } else if ("openSyncEnglishHomePage".equals(method)) {
                jsMethods.openSyncEnglishHomePage();
            } else if ("openGradedMainPage".equals(method)) {
                jsMethods.openGradedMainPage();
            } else if ("openGradedBuyPage".equals(method)) {
                jsMethods.openGradedBuyPage();
            } else if ("openGradedExperience".equals(method)) {
                jsMethods.openGradedExperience();
            } else if ("returnAddressInfo".equals(method)) {
                // The address reaches the parent only when the parent implements Callback2.
                // Otherwise the values are read nowhere and dropped.
                if (getParent() != null && getParent() instanceof Callback2) {
                    LivingAddressInfo livingAddressInfo = new LivingAddressInfo();
                    livingAddressInfo.name = params.get("name");
                    livingAddressInfo.mobile = params.get("mobile");
                    livingAddressInfo.province = params.get("province");
                    livingAddressInfo.city = params.get("city");
                    livingAddressInfo.distinct = params.get("distinct");
                    livingAddressInfo.address = params.get("address");
                    ((Callback2) getParent()).onResult(this, livingAddressInfo);
                }
            } else if ("pauseBgMusic".equals(method)) {
                // Pauses now and clears the flag, so later returns to this page pause again and
                // child pages opened through openNewWindow get isPlayBGM false.
                getUIFragmentHelper().pauseAudio();
                mIsPlayingBackground = false;
            } else if ("playVideo".equals(method)) {
                // With no network, a toast is shown and nothing opens. On a mobile network the
                // warning toast is shown, but the player still opens.
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    if (NetworkUtil.isMobileNetwork(getActivity())) {
                        ToastUtil.showToast(getActivity(), "您正在使用移动网络");
                    }
                    String videoUrl = params.get("url");
                    String videoName = params.get("name");
                    Bundle args = new Bundle();
                    args.putString(VideoPlayerFragment.titleKey, videoName);
                    args.putString(VideoPlayerFragment.pathUriKey, videoUrl);
                    // The player is built through newFragment, and its title and URI are passed
                    // only through the argument bundle.
                    VideoPlayerFragment videoFragment = newFragment(getActivity(), VideoPlayerFragment.class);
                    videoFragment.setArguments(args);
                    showFragment(videoFragment);
                } else {
                    ToastUtil.showToast(getActivity(), "手机网络不通畅，暂时无法播放");
                }
            } else if ("getAppValue".equals(method)) {
                // Both value calls receive the whole parameter table. Each entry's key and value
                // are read as described in getAppValue and setAppValue.
                jsMethods.getAppValue(params);
            } else if ("setAppValue".equals(method)) {
                jsMethods.setAppValue(params);
            } else if ("gradedReceiveGold".equals(method)) {
                jsMethods.openGradedReceiveGold(params.get("gradedReceivedUrl"));
            } else if ("openxuetangtab".equals(method)) {
                jsMethods.openXuetangTab();
            } else if ("toDotRead".equals(method)) {
                jsMethods.openDotRead();
            } else if ("openLivingTestIntro".equals(method)) {
                jsMethods.openLivingTestIntro();
            } else if ("getNetworkStatus".equals(method)) {
                jsMethods.getNetworkStatus(params);
            } else if ("getAppVersion".equals(method)) {
                jsMethods.getAppVersion(params);
            } else if ("openParentClient".equals(method)) {
                // The app-launch-or-download decision is made entirely inside openParentClient.
                jsMethods.openParentClient(params);
            } else if ("exchageStudyCard".equals(method)) {
                //兑换学习卡
                jsMethods.exchangeStudyCard(params);
            } else if ("buyStudyCard".equals(method)) {
                //购买学习卡
                jsMethods.buyStudyCard(params.get("jsCallback"));
            } else {
                // Any method name not listed above is reported as unhandled.
                flag = false;
            }
            // Both returns give the same flag. This one ends the built-in dispatch, and the one
            // below covers calls the interceptor consumed.
            return flag;
        }
        return flag;
    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Runs only once the fragment is initialized. The first visible pass clears mIsFirstLoad
        // without notifying the page, and each later return calls the page's onVisible.
        if (isVisibleToUser && isInited()) {
            if (!mIsPlayingBackground) {
                // When the page has asked for background music to pause, it is paused again every
                // time the fragment becomes visible, since other screens may have resumed it.
                getUIFragmentHelper().pauseAudio();
            }
            if (!mIsFirstLoad) {
                runJs("onVisible");
            }
            mIsFirstLoad = false;
        }
    }

    /**
     * Empty hook reached through the onButtonClick bridge call, for subclasses to fill in.
     */
    public void onButtonClick() {

    }

    /**
     * Inner helpers that carry out bridge calls. As an inner class, each one uses the outer
     * fragment's services, fields, runJs and navigation methods.
     */
    public class JsMethods {
        public void doShare(final String platform, final String data, final String jsCallback) {
            // The data is parsed as raw JSON first, and on failure parsed again after URL
            // decoding. If the second parse also fails, only a stack trace is printed and no
            // callback runs.
            try {
                JSONObject dataJson = new JSONObject(data);
                shareContent(platform, dataJson, jsCallback);
            } catch (JSONException e) {
                try {
                    String newData = URLDecoder.decode(data);
                    JSONObject dataJson = new JSONObject(newData);
                    shareContent(platform, dataJson, jsCallback);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

            }
        }

        private void shareContent(final String platForm, JSONObject dataJson, final String jsCallback) {
            ShareContent shareContent = new ShareContent();
            // Missing keys become empty strings through optString. The description is read from
            // the key "decription", spelled that way.
            shareContent.text = dataJson.optString("text");
            shareContent.url = dataJson.optString("url");
            shareContent.description = dataJson.optString("decription");
            shareContent.imageUrl = dataJson.optString("imageUrl");
            shareContent.title = dataJson.optString("title");
            shareContent.titleUrl = dataJson.optString("titleUrl");
            shareContent.site = dataJson.optString("site");
            shareContent.siteUrl = dataJson.optString("siteUrl");
            // The callback gets "success", "fail" or "cancel" for the matching share outcome, and
            // only when a callback name was given.
            ShareListener listener = new ShareListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    if (!TextUtils.isEmpty(jsCallback)) {
                        runJs(jsCallback, "success");
                    }
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    if (!TextUtils.isEmpty(jsCallback)) {
                        runJs(jsCallback, "fail");
                    }
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    if (!TextUtils.isEmpty(jsCallback)) {
                        runJs(jsCallback, "cancel");
                    }
                }
            };
            // The platform code picks one of four share methods on the share service. Any other
            // code shares nothing, and the callback never runs.
            if ("QQ".equals(platForm)) {
                mShareService.shareToQQ(getActivity(), shareContent, listener);
            } else if ("QQZone".equals(platForm)) {
                mShareService.shareToQQZone(getActivity(), shareContent, listener);
            } else if ("WX".equals(platForm)) {
                mShareService.shareToWechat(getActivity(), shareContent, listener);
            } else if ("WXCircle".equals(platForm)) {
                mShareService.shareToWechatMoments(getActivity(), shareContent, listener);
            }
        }

        public void setCardCount(int cardCount) {
            // The card service may be null if the activity did not supply it, so the update is
            // skipped in that case.
            if (mCardService != null) {
                mCardService.setStudyCards(cardCount);
            }
        }

        public void setCartoonCardCount(int cardCount) {
            if (mCardService != null) {
                mCardService.setCardGiveNum(cardCount);
            }
        }

        public void updateManual(String value) {
            // An empty value resets the whiteboard. Otherwise the number is set as progress, and a
            // non-numeric value is ignored without any callback.
            if (TextUtils.isEmpty(value)) {
                getUIFragmentHelper().resetWhiteboard();
            } else {
                try {
                    mManualService.setProgress(Integer.parseInt(value));
                } catch (Exception ignore) {
                }
            }
        }

        public void openNewWindow(String title, String webUrl, String anim, String slidable) {
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("weburl", webUrl);
            // The page's flag is inverted: slidable "1" stores false, and any other value,
            // including a missing one, stores true.
            args.putBoolean("slidable", !"1".equals(slidable));
            // Copies this fragment's "from" argument onward, so getArguments must not be null
            // here.
            args.putString("from", getArguments().getString("from"));
            args.putBoolean("isPlayBGM", mIsPlayingBackground);
            args.putBoolean("isPreviousWeb", true);
            AnimationType animationType = AnimationType.RIGHT_TO_LEFT;
            // Only hasAnim "0" turns off the transition; every other value keeps the right-to-left
            // slide.
            if ("0".equals(anim)) {
                animationType = AnimationType.ANIM_NONE;
            }
            // The new page is opened with this fragment as its parent, which is how an exit with
            // refresh "1" from that page can reach a parent of WebFragment type.
            getUIFragmentHelper().openWebPageWithParent(args, BridgeWebFragment.this, animationType);
        }

        public void showRightMenu(String title, final String jsCallback) {
            ((RcTitleBar) getTitleBar()).setTitleAndListener(title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runJs(jsCallback);
                }
            });
        }

        public void doHomework(String homeworkId, String subjectId, final String jsCallback) {
            final HomeworkList.HomeworkInfo homeworkInfo = new HomeworkList.HomeworkInfo();
            homeworkInfo.homeworkId = homeworkId;
            homeworkInfo.subject = NumberUtils.parseInt(subjectId);
            // Any negative parsed subject becomes 0, so the subject passed to the dispatcher is
            // never negative.
            if (homeworkInfo.subject < 0) {
                homeworkInfo.subject = 0;
            }
            // A logged-out user is sent to login, and the page's callback is never called on that
            // path.
            if (!SessionManager.getInstance().getLoginService().isLogin()) {
                getUIFragmentHelper().openLogin();
            } else {
                getUIFragmentHelper().dispatchHomeworkPlay(homeworkInfo.homeworkId, homeworkInfo.subject, "params_from_homework", new MainNavigationFragment.ResultCallback() {
                    @Override
                    public void onResult(DataResponse result) {
                        // A non-null result is reported as "submit" and a null result as "cancel".
                        runJs(jsCallback, result != null ? "submit" : "cancel");
                    }
                });
            }
        }

        public void payOrder(final String productID, String productName, final String productValue, String couponPrice, final String productDesc, final String orderId, final String productPrice, final String jsCallback) {
            Bundle bundle = new Bundle();
            // The origin code comes from the protected field mFrom, so a subclass can change it.
            bundle.putInt("payment_come_from", mFrom);
            bundle.putString("productID", productID);
            bundle.putString("product_name", productName);
            bundle.putString("product_desc", productDesc);
            bundle.putString("product_price", productValue);
            bundle.putString("coupon_price", couponPrice);
            // VIP price is empty, discount is on and VIP is off for every web payment.
            bundle.putString("vip_price", "");
            bundle.putBoolean("is_with_discount", true);
            bundle.putBoolean("is_vip", false);
            bundle.putString("payment_tips", getResources().getString(R.string.payment_style_child_notice));
            /**广告参数设置start*/
            bundle.putString("ad_title", "");
            bundle.putString("ad_desc", "");
            bundle.putString("ad_url", "");
            bundle.putBoolean("ad_is_show", false);
            /**广告参数设置end*/

            bundle.putString("payment_order_id", orderId);
            bundle.putString("payment_amount", productPrice);

            PaymentStyleSelectFragment fragment = BaseFragment.newFragment(getActivity(), PaymentStyleSelectFragment.class);
            fragment.setArguments(bundle);
            // Payment outcomes reach the page as "success" or "fail" through the callback read
            // from the pay parameters.
            fragment.setmWebPayListener(new PaymentStyleSelectFragment.WebPayListener() {
                @Override
                public void onPaySuccess() {
                    runJs(jsCallback, "success");
                }

                @Override
                public void onPayFailed() {
                    runJs(jsCallback, "fail");
                }
            });
            showFragment(fragment);
        }

        public void openCalculationMission() {
            // Each of these openers shows its screen with no transition animation.
            BlockadeListFragment fragment = BaseFragment.newFragment(getActivity(), BlockadeListFragment.class);
            fragment.setAnimationType(AnimationType.ANIM_NONE);
            showFragment(fragment);
        }

        public void openTSelectMap() {
            SelectMapFragment fragment = BaseFragment.newFragment(getActivity(), SelectMapFragment.class);
            fragment.setAnimationType(AnimationType.ANIM_NONE);
            showFragment(fragment);
        }

        public void openBuyMapList() {
            PaymentMapsFragment fragment = BaseFragment.newFragment(getActivity(), PaymentMapsFragment.class);
            fragment.setAnimationType(AnimationType.ANIM_NONE);
            showFragment(fragment);
        }

        public void openVip() {
            VipCenterFragment fragment = BaseFragment.newFragment(getActivity(), VipCenterFragment.class);
            fragment.setAnimationType(AnimationType.ANIM_NONE);
            showFragment(fragment);
        }

        public void openBuyIdiomMost() {
            // Does nothing, with no message, when the user is not logged in. openBuyBrainMaster
            // and openBuySas follow the same rule.
            if (SessionManager.getInstance().getLoginService().isLogin()) {
                Bundle args = new Bundle();
                args.putString("jump_position", "-1");
                PaymentListFragment fragment = BaseFragment.newFragment(getActivity(), PaymentListFragment.class);
                fragment.setArguments(args);
                showFragment(fragment);
            }
        }

        public void openBuyBrainMaster(String level) {
            if (SessionManager.getInstance().getLoginService().isLogin()) {
                Bundle args = new Bundle();
                args.putString("level", level);
                // Sends both the page's level string and the stored level number, which defaults
                // to 0.
                args.putInt("args_level", PrefsUtils.getInt("pref_gmc_level", 0));
                // The stored study card flag decides whether the study card payment screen or the
                // regular payment screen opens. Both get the same arguments.
                boolean isStudyCardUser = PrefsUtils.getBoolean("isStudyCardUser", false);
                if (isStudyCardUser) {
                    StudyCardPayFragment fragment = BaseFragment.newFragment(getActivity(), StudyCardPayFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                } else {
                    com.cyvorio.rc.modules.payment.PaymentGmcFragment fragment = BaseFragment.newFragment(getActivity(), com.cyvorio.rc.modules.payment.PaymentGmcFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);
                }
            }
        }

        public void openBuySas() {
            if (SessionManager.getInstance().getLoginService().isLogin()) {
                com.cyvorio.rc.modules.sas.SasVipCenterFragment fragment = BaseFragment.newFragment(getActivity(), com.cyvorio.rc.modules.sas.SasVipCenterFragment.class);
                showFragment(fragment);
            }
        }

        public void openBuyPk() {
            // Unlike the buy screens above, this one and the ability screens open without a login
            // check.
            PkPaymentFragment fragment = BaseFragment.newFragment(getActivity(), PkPaymentFragment.class);
            showFragment(fragment);
        }

        public void openBuyAdvancedMagic() {
            // newFragment is static and is called through the subclass name; the result is held
            // only as a BaseFragment.
            BaseFragment fragment = AbilityBuyFragment.newFragment(getActivity(), AbilityBuyFragment.class);
            showFragment(fragment);
        }

        public void openPk() {
            ArenaPagerFragment fragment = BaseFragment.newFragment(getActivity(), ArenaPagerFragment.class);
            showFragment(fragment);
        }

        public void openAbility() {
            MainAbilityFragment fragment = BaseFragment.newFragment(getActivity(), MainAbilityFragment.class);
            showFragment(fragment);
        }

        public void openLivingDetail(Hashtable<String, String> params) {
            // A null table opens nothing. A missing courseId still opens the detail screen with a
            // null id.
            if (params != null) {
                String courseId = params.get("courseId");
                Bundle bundle = new Bundle();
                bundle.putString("living_task_course_id", courseId);
                LivingCourseDetailFragment fragment = BaseFragment.newFragment(getActivity(), LivingCourseDetailFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        }

        public void openLivingPurchase(Hashtable<String, String> params) {
            if (params != null) {
                // The purchase dialog is created and kept in livingOptionPurchaseDialog. String
                // concatenation turns a missing courseId or price into the text "null".
                livingOptionPurchaseDialog = (ClassOptionPurchaseFragment) BaseDialog.create(getActivity(), ClassOptionPurchaseFragment.class, 0);
                if (livingOptionPurchaseDialog != null) {
                    livingOptionPurchaseDialog.setCourseId("" + params.get("courseId"));
                    livingOptionPurchaseDialog.setDefaultPrice("" + params.get("price"));
                    livingOptionPurchaseDialog.setFrom("from_course_detail");
                    livingOptionPurchaseDialog.setAlign(8);
                    livingOptionPurchaseDialog.setAnimStyle(BaseDialogFragment.AnimStyle.STYLE_BOTTOM);
                    livingOptionPurchaseDialog.setCanceledOnTouchOutside(false);
                    livingOptionPurchaseDialog.show(BridgeWebFragment.this);
                }
            }
        }

        public void openLivingNewOrderConfirm(Hashtable<String, String> params) {
            // Requires a non-empty table, which is stricter than the other living openers that
            // only check for null.
            if (params != null && params.size() != 0) {
                String courseId = params.get("courseId");
                Bundle bundle = new Bundle();
                bundle.putString("params_course_id", courseId);
                bundle.putString("params_from", "from_course_detail");
                BaseFragment fragment = BaseFragment.newFragment(getActivity(), LivingOptOrderFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        }

        public void openLivingOrder(Hashtable<String, String> params) {
            if (params != null) {
                String classId = params.get("classId");
                String courseId = params.get("courseId");
                String productId = params.get("productId");
                Bundle bundle = new Bundle();
                bundle.putString("params_class_id", classId);
                bundle.putString("params_course_id", courseId);
                bundle.putString("params_product_id", productId);
                // The origin here is "from_class_detail", while openLivingNewOrderConfirm sends
                // "from_course_detail".
                bundle.putString("params_from", "from_class_detail");
                LiveOrderFragment fragment = BaseFragment.newFragment(getActivity(), LiveOrderFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        }

        public void openEra(HomeData.GradeProgress grade) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("grade", grade);
            // Built with Fragment.instantiate and an argument bundle, not newFragment, with the
            // grade object stored serialized under "grade".
            EraFragment fragment = (EraFragment) Fragment.instantiate(getActivity(), EraFragment.class.getName(), bundle);
            showFragment(fragment);
        }

        public void openSciencePackageList(String title) {
            Bundle bundle = new Bundle();
            bundle.putString("params_title", title);
            ScienceMainFragment fragment = (ScienceMainFragment) Fragment.instantiate(getActivity(), ScienceMainFragment.class.getName(), bundle);
            showFragment(fragment);
        }

        public void openScienceBuy() {
            Bundle bundle = new Bundle();
            SciencePackageFragment fragment = (SciencePackageFragment) Fragment.instantiate(getActivity(), SciencePackageFragment.class.getName(), bundle);
            showFragment(fragment);
        }

        public void openIdiomMainPage() {
            IdiomMainFragment fragment = BaseFragment.newFragment(getActivity(), IdiomMainFragment.class);
            showFragment(fragment);
        }

        public void openReadingBookPage() {
            SelectRoleFragment fragment = (SelectRoleFragment) Fragment.instantiate(getActivity(), SelectRoleFragment.class.getName());
            showFragment(fragment);
        }

        public void openMainHomeWorkTab() {
            Bundle bundle = new Bundle();
            // Tells friend fragments to switch tabs, sending tabId 1, and then removes all stacked
            // fragments so the tab host is shown.
            bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.tabChangeAction);
            bundle.putSerializable("tabId", 1);
            notifyFriendsDataChange(bundle);
            removeAllFragment();
        }

        public void openSyncMathHomePage() {
            String from = getArguments().getString("from");
            // When this page was opened from the PK home, no new screen is pushed. In every case,
            // the profile-market action is sent to friends, which closes friend web pages through
            // onFriendsDataChange.
            if (!BroadcastActions.exerciseJumpFromPkHomeAction.equals(from)) {
                ExerciseHomePageFragment fragment = (ExerciseHomePageFragment) Fragment.instantiate(getActivity(), ExerciseHomePageFragment.class.getName(), null);
                showFragment(fragment);
            }
            Bundle bundle = new Bundle();
            bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.exerciseJumpFromProfileMarketAction);
            notifyFriendsDataChange(bundle);
        }

        public void openSyncChineseHomePage() {
            String from = getArguments().getString("from");
            // The same rule as the maths page: the PK-home origin skips the push, and the
            // broadcast always follows.
            if (!BroadcastActions.exerciseJumpFromPkHomeAction.equals(from)) {
                ExerciseChineseHomePageFragment fragment = (ExerciseChineseHomePageFragment) Fragment.instantiate(getActivity(), ExerciseChineseHomePageFragment.class.getName(), null);
                showFragment(fragment);
            }
            Bundle bundle = new Bundle();
            bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.exerciseJumpFromProfileMarketAction);
            notifyFriendsDataChange(bundle);
        }

        public void openSyncEnglishHomePage() {
            String from = getArguments().getString("from");
            // The same rule again, for the English home page.
            if (!BroadcastActions.exerciseJumpFromPkHomeAction.equals(from)) {
                ExerciseEnglishHomePageFragment fragment = (ExerciseEnglishHomePageFragment) Fragment.instantiate(getActivity(), ExerciseEnglishHomePageFragment.class.getName(), null);
                showFragment(fragment);
            }
            Bundle bundle = new Bundle();
            bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.exerciseJumpFromProfileMarketAction);
            notifyFriendsDataChange(bundle);
        }

        public void openGradedMainPage() {
            GradedMainFragment fragment = BaseFragment.newFragment(getActivity(), GradedMainFragment.class);
            showFragment(fragment);
        }

        public void openGradedBuyPage() {
            GradedPayFragment2 fragment = BaseFragment.newFragment(getActivity(), GradedPayFragment2.class);
            showFragment(fragment);
        }

        public void openGradedExperience() {
            // Records an analytics event, then opens the same graded main screen as
            // openGradedMainPage.
            AnalyticsUtils.trackEventName("b_book_test_end_trial");
            GradedMainFragment fragment = BaseFragment.newFragment(getActivity(), GradedMainFragment.class);
            showFragment(fragment);
        }


        public void openGradedReceiveGold(String gradedReceivedUrl) {
            // Hands the URL to GradedNotifier together with this fragment as the source.
            GradedNotifier.notifyShareSuccess(BridgeWebFragment.this, gradedReceivedUrl);
        }

        public void getAppValue(Hashtable<String, String> params) {
            // Each entry names a stored key and the JS callback that receives it. For example,
            // {"k": "onK"} runs onK with "k" and the stored text, or "" if nothing is stored. A
            // null table throws here.
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String callback = entry.getValue();
                String value = PrefsUtils.getString(key, "");

                runJs(callback, key, value);
            }
        }

        public void setAppValue(Hashtable<String, String> params) {
            // Every entry is offered to saveSyncReadFlag, which stores only the current user's
            // sync-read key. All other keys are ignored.
            Set<Map.Entry<String, String>> entries = params.entrySet();
            for (Map.Entry<String, String> entry : entries) {
                String key = entry.getKey();
                String value = entry.getValue();
                saveSyncReadFlag(key, value);
            }
        }

        private void saveSyncReadFlag(String key, String value) {
            // The only key accepted is the user name followed by this suffix. For user "u1", that
            // is "u1/syncChineseAndEnglishRead".
            String SYNHINE_AND_ENGLISH = "/syncChineseAndEnglishRead";
            if (TextUtils.equals(AppUtils.getUserName() + SYNHINE_AND_ENGLISH, key)) {
                PrefsUtils.putString(AppUtils.getUserName() + SYNHINE_AND_ENGLISH, value);

                // Storing "1" also tells friend fragments to clear the rank red dot. Any other
                // value is saved without a notice.
                if (TextUtils.equals("1", value)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(BroadcastActions.ACTION_KEY, "com.cyvorio.rc.action_main_block_rank_red_gone");
                    notifyFriendsDataChange(bundle);
                }
            }
        }

        public void openXuetangTab() {
            Bundle bundle = new Bundle();
            bundle.putString(BroadcastActions.ACTION_KEY, BroadcastActions.tabChangeAction);
            // Same pattern as openMainHomeWorkTab, with tabId 2.
            bundle.putSerializable("tabId", 2);
            notifyFriendsDataChange(bundle);
            removeAllFragment();
        }

        public void playVideo(final String url, final String jsCallback, final String action) {
            // The state listener is built once and reused, so the callback it reports to is the
            // jsCallback from the first call that created it.
            if (mPlayStatusChangeListener == null) {
                mPlayStatusChangeListener = new StateListener() {

                    @Override
                    public void onStateChanged(AudioRequest request, int state) {
                        // 7: playback stopped
                        if (state == 7
                                && mPlayStatusChangeListener != null) {
                            runJs(jsCallback, "pause");
                            getUIFragmentHelper().stopAudio();
                            getUIFragmentHelper().removePlayerListener(mPlayStatusChangeListener);
                        }
                    }
                };
            }
            // "play" attaches the listener before starting the sound. Any other action stops audio
            // and detaches it.
            if ("play".equals(action)) {
                getUIFragmentHelper().addPlayerListener(mPlayStatusChangeListener);
                getUIFragmentHelper().playSound(url);
            } else {
                getUIFragmentHelper().stopAudio();
                getUIFragmentHelper().removePlayerListener(mPlayStatusChangeListener);
            }
        }

        public void getAppVersion(Hashtable<String, String> params) {
            // A null table gives an empty package name and an empty callback name.
            String packagename = params == null ? "" : params.get("packageName");
            String jsCallBack = params == null ? "" : params.get("jsCallBack");

            // The version code is sent to the page as decimal text.
            int versionCode = AppUtils.getAppVersionCode(packagename);
            runJs(jsCallBack, "" + versionCode);
        }

        public void getNetworkStatus(Hashtable<String, String> params) {
            String jsCallBack = params == null ? "" : params.get("jsCallBack");

            // 0: mobile network, 1: otherwise
            int status = 1;
            // Only a mobile connection gives 0. Wi-Fi and no connection both report 1.
            if (NetworkUtil.isMobileNetwork(getActivity())) {
                status = 0;
            }
            runJs(jsCallBack, "" + status);
        }

        public void openLivingTestIntro() {
            TestIntroFragment testIntroFragment = BaseFragment.newFragment(getActivity(), TestIntroFragment.class);
            showFragment(testIntroFragment);
        }

        public void openParentClient(Hashtable<String, String> params) {
            // Any failure inside, such as a missing or non-numeric minVersion, is caught and only
            // printed, and the page gets no reply.
            if (getActivity() != null) {
                try {
                    int minVersion = Integer.parseInt(params.get("minVersion"));
                    int versionCode = AppUtils.getAppVersionCode("cn.cyvorio.rc.parent");
                    // If the installed version code is at least minVersion, the app is launched
                    // through its launch intent. Otherwise the URL is downloaded as an APK.
                    if (versionCode >= minVersion) {
                        Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage("cn.cyvorio.rc.parent");
                        startActivity(intent);
                    } else {
                        String url = "" + params.get("url");
                        if (!TextUtils.isEmpty(url)) {
                            ApkDownloadTask downloadTask = new ApkDownloadTask("正在下载作业盒子家长端");
                            // The file name includes the minimum version, so minVersion 120 saves
                            // to parentRC120.apk in the external storage root.
                            File saveFile = new File(Environment.getExternalStorageDirectory(), "parentRC" + minVersion + ".apk");
                            downloadTask.execute(url, saveFile.getAbsolutePath());
                            ToastUtil.showToast(getActivity(), "正在下载作业盒子家长端...");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void openDotRead() {
            MyDotReadBookFragment fragment = BaseFragment.newFragment(getActivity(), MyDotReadBookFragment.class);
            showFragment(fragment);
        }

        /**
         * 兑换学习卡
         */
        public void exchangeStudyCard(final Hashtable<String, String> params) {
            // The dialog is kept in a field because onGet dismisses it after a successful
            // exchange. The card total shown comes from the card service.
            studyCardExchangeDialog = DialogUtils.showDropDialog(getActivity(), StudyCardExchangeDialog.class, 0);
            studyCardExchangeDialog.setData(params.get("title"), "", mCardService.getCardTotal(),
                    params.get("productId"), params.get("discountPrice"), params.get("couponPrice"),
                    params.get("vipPrice"), "1".equals(params.get("isVip")), "1".equals(params.get("withDiscount")));
            studyCardExchangeDialog.setUseListener(new StudyCardUseConfirmDialog.UseConfirmListener() {
                @Override
                public void onConfirm() {
                    // Argument order matters: productId, title, jsCallback and productFrom become
                    // params[0] to params[3], which onProcess, onGet and onFail read by index.
                    loadData(ACTION_TO_EXCHANGE_STUDY_CARD, 2,
                            params.get("productId"),
                            params.get("title"),
                            params.get("jsCallback"),
                            params.get("productFrom"));
                }
            });
            studyCardExchangeDialog.show(BridgeWebFragment.this);
            // The callback is stored only after the dialog is shown. It is kept as the study card
            // buy callback.
            mStudyCardBuyCallback = params.get("jsCallback");
        }

        /**
         * 购买学习卡
         *
         */
        public void buyStudyCard(String jsCallback) {
            StudyCardDetailDialog2 studyCardDetailDialog2 = DialogUtils.showDropDialog(getActivity(), StudyCardDetailDialog2.class, 0);
            studyCardDetailDialog2.show(BridgeWebFragment.this);
            // The purchase dialog gets no data here. Only the page callback is remembered in
            // mStudyCardBuyCallback.
            mStudyCardBuyCallback = jsCallback;
        }

    }

    @Override
    public DataResponse onProcess(int type, int querytype, Object... params) {
        DataResponse response = null;
        switch (type) {
            case ACTION_TO_EXCHANGE_STUDY_CARD:
                String mProductId = (String) params[0];
                String productFrom = (String) params[3];
                StudyCardInfo studyCardInfo = new StudyCardInfo();
                // The product id and source from loadData select the URL, and the response is
                // parsed into a new StudyCardInfo.
                response = new RequestBuilder<StudyCardInfo>().get(getStudyCardExchangeUrl(mProductId, productFrom), studyCardInfo, -1L);
                break;
            default:
                return super.onProcess(type, querytype, params);
        }
        return response;
    }

    private String getStudyCardExchangeUrl(String productId, String productFrom) {
        // A URL is built only when productFrom is "syncMath". For any other source, the method
        // returns null.
        String url = null;
        if ("syncMath".equals(productFrom))
            url = ExerciseUrls.getExerciseExchangeUrl(productId);
        return url;
    }

    @Override
    public void onGet(int type, int querytype, DataResponse result, Object... params) {
        // The superclass runs first. For an exchange, a non-null result updates both card counts,
        // shows the success dialog and then closes the exchange dialog.
        super.onGet(type, querytype, result, params);
        switch (type) {
            case ACTION_TO_EXCHANGE_STUDY_CARD:
                final String title = (String)params[1];
                final String jsCallback = (String) params[2];
                mStudyCardExchangeResult = (StudyCardInfo) result;
                if (mStudyCardExchangeResult != null) {
                    // The result's studyCardCount is stored as the reward count and givenCardCount
                    // as the card total.
                    mCardService.setRewardCount(mStudyCardExchangeResult.studyCardCount);
                    mCardService.setCardTotal(mStudyCardExchangeResult.givenCardCount);

                    showExchangeSuccessDialog(title, jsCallback);
                    studyCardExchangeDialog.dismiss();
                }
                break;
        }
    }

    @Override
    public void onFail(int type, int querytype, DataResponse result, Object... params) {
        // After the superclass, a failed exchange reports "fail" to the page, and only when a
        // callback name was given.
        super.onFail(type, querytype, result, params);
        switch (type) {
            case ACTION_TO_EXCHANGE_STUDY_CARD:
                final String jsCallback = (String) params[2];
                if (!TextUtils.isEmpty(jsCallback)) {
                    runJs(jsCallback, "fail");
                }
                break;
        }
    }

    /**
     * 兑换成功
     */
    private void showExchangeSuccessDialog(final String title, final String jsCallback) {
        // Confirming closes the dialog and then, if a callback was given, calls it with "success"
        // and "0".
        final StudyCardUseSuccessDialog successDialog = DialogUtils.showDropDialog(getActivity(), StudyCardUseSuccessDialog.class, 0);
        successDialog.setData(title, new StudyCardUseSuccessDialog.UseSuccessListener() {
            @Override
            public void onConfirm() {
                successDialog.dismiss();
                if (!TextUtils.isEmpty(jsCallback)) {
                    runJs(jsCallback, "success", "0");
                }
            }
        });
        successDialog.show(BridgeWebFragment.this);
    }

    /**
     * Lets outside code take over bridge calls before the built-in dispatch. Returning true means
     * the call is handled.
     */
    public interface CallMethodInterceptListener {
        boolean intercept(String method, Hashtable<String, String> params);
    }

    /**
     * Replaces any previous interceptor. Passing null brings back the built-in dispatch for every
     * call.
     */
    public void setOnCallMethodInterListener(CallMethodInterceptListener interListener) {
        mOnCallMethodInterceptListener = interListener;
    }

    /**
     * True until the first visible pass after initialization, which setVisibleToUser uses to skip
     * onVisible on first display.
     */
    private boolean mIsFirstLoad = true;
    /**
     * Created lazily by playVideo and shared by every play and stop call.
     */
    private StateListener mPlayStatusChangeListener;
    /**
     * Payment origin code sent by payOrder; protected so subclasses can set their own.
     */
    protected int mFrom = 3;

    @Override
    public void onPauseImpl() {
        // Leaving the screen stops audio and, if a video listener exists, detaches it from the
        // player.
        super.onPauseImpl();
        getUIFragmentHelper().stopAudio();
        if (mPlayStatusChangeListener != null) {
            getUIFragmentHelper().removePlayerListener(mPlayStatusChangeListener);
        }
    }
}
