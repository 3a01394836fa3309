package com.solsabex.framework.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.cyvorio.framework.app.widget.EmptyView;
import com.cyvorio.framework.app.widget.LoadingView;
import com.cyvorio.framework.app.widget.TitleBar;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.app.fragment.bean.UrlModelPair;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.error.ErrorCodeMapper;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.manager.ServiceManager;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.ServiceProvider;
import com.solsabex.framework.service.ui.UIHelperService;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A page of the app. Subclasses fill the on...Impl steps; the base builds the page around the
 * content (title bar, loading and empty views), binds the annotated fields, runs the load cycle
 * (loadData: onPreAction, onProcess off the main thread, then onGet or onFail on it), and opens
 * and closes pages through the host activity's stack.
 *
 * @param <T> the type of the helper the "ui_helper_svs" service makes for the page
 */
public class BaseFragment<T extends FragmentHost> extends Fragment implements UIFragment, FragmentParent {

    private static final String TAG = "BaseFragment";

    /** Title styles: a title bar above the content, or none. */
    public static final int TITLE_STYLE_BAR = 0;
    public static final int TITLE_STYLE_NONE = 1;

    /** The updateType of loadDefaultData: the loading view covers the page while it runs. */
    public static final int UPDATE_TYPE_DEFAULT = 1;

    private static final long ANIMATION_DURATION = 300;
    private static final String RETRY = "重试";

    private T helper;
    private RelativeLayout rootView;
    private View contentView;
    private TitleBar titleBar;
    private LoadingView loadingView;
    private EmptyView emptyView;

    private int titleStyle = TITLE_STYLE_BAR;
    private boolean slideable;
    private boolean disableTouch;
    private boolean enableScroll;
    private AnimationType animationType = AnimationType.RIGHT_TO_LEFT;
    private FragmentParent parent;
    private SceneResultListener sceneResultListener;
    private SlidingPaneLayout.PanelSlideListener panelSlideListener;

    private boolean inited;
    private boolean finishing;
    private boolean lazyLoad;
    private boolean lazyLoaded;
    private boolean visibleToUser = true;
    private int runningLoads;

    /** Makes the fragment of class clz, which must be a BaseFragment with an empty constructor. */
    public static <F> F newFragment(Context context, Class<F> clz) {
        return clz.cast(Fragment.instantiate(context, clz.getName()));
    }

    // ---- lifecycle -------------------------------------------------------------------------

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            onAttachImpl((Activity) context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindServices();
        onCreateImpl(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = new RelativeLayout(getActivity());
        rootView.setClickable(true);
        ViewProvider provider = getHelperViewProvider();

        titleBar = provider.createTitleBar(this);
        titleBar.setId(View.generateViewId());
        rootView.addView(titleBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                titleBar.getLayoutParams() != null ? titleBar.getLayoutParams().height : RelativeLayout.LayoutParams.WRAP_CONTENT));
        titleBar.setVisibility(titleStyle == TITLE_STYLE_BAR ? View.VISIBLE : View.GONE);

        // the empty and loading views are there for the page's own view to set up (ClassPkDetailFragment's margins), and lie over it
        emptyView = provider.createEmptyView(this);
        emptyView.setBaseUIFragment(this);
        emptyView.setVisibility(View.GONE);
        loadingView = provider.createLoadingView(this);
        loadingView.setBaseUIFragment(this);
        loadingView.setVisibility(View.GONE);
        contentView = onCreateViewImpl(savedInstanceState);
        if (contentView != null && enableScroll) {
            ScrollView scroll = new ScrollView(getActivity());
            scroll.setFillViewport(true);
            scroll.addView(contentView);
            rootView.addView(scroll, belowTitle());
        } else if (contentView != null) {
            rootView.addView(contentView, belowTitle());
        }
        rootView.addView(emptyView, belowTitle());
        rootView.addView(loadingView, belowTitle());
        T h = getUIFragmentHelper();
        if (slideable && !disableTouch && (h == null || h.getSlideableWidth() >= 0)) {
            return wrapInSlidingPane(rootView, h == null ? 0 : h.getSlideableWidth());
        }
        return rootView;
    }

    /** Puts root over an empty pane, so that swiping it right reveals the page below and closes. */
    private View wrapInSlidingPane(View root, int slideableWidth) {
        HSlidingPaneLayout pane = new HSlidingPaneLayout(getActivity());
        pane.setSlideableWidth(slideableWidth);
        pane.setSliderFadeColor(Color.TRANSPARENT);
        pane.addView(new View(getActivity()), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pane.addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pane.setPanelSlideListener(new SlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                if (panelSlideListener != null) {
                    panelSlideListener.onPanelSlide(panel, slideOffset);
                }
            }

            @Override
            public void onPanelOpened(View panel) {
                finishWithOutAnim();
            }

            @Override
            public void onPanelClosed(View panel) {
            }
        });
        return pane;
    }

    /** The page has fully come in (its in-animation ended): its listener is told. */
    public void onPanelOpened(View panel) {
        if (panelSlideListener != null) {
            panelSlideListener.onPanelOpened(panel);
        }
    }

    /** Told as the page slides, (onPanelOpened) when it has come in, and (onPanelClosed) when the page closes. */
    public void setPanelSlideListener(SlidingPaneLayout.PanelSlideListener listener) {
        this.panelSlideListener = listener;
    }

    private RelativeLayout.LayoutParams belowTitle() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.BELOW, titleBar.getId());
        return lp;
    }

    private ViewProvider getHelperViewProvider() {
        T h = getUIFragmentHelper();
        ViewProvider provider = h == null ? null : h.detachVideo();
        return provider != null ? provider : new ViewProvider();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // a page without menu items keeps the menu that its own view code put on the bar
        if (getMenuItems() != null) {
            titleBar.setMenuItems(getMenuItems());
        }
        titleBar.setListener(new TitleBar.ItemListener() {
            @Override
            public void onViewClick(View v) {
            }

            @Override
            public void onMenuItemClick(MenuItem item) {
                BaseFragment.this.onMenuItemClick(item);
            }
        });
        inited = true;
        onViewCreatedImpl(view, savedInstanceState);
        Animation in = getAnimationIn();
        if (in != null) {
            in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    onPanelOpened(rootView);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(in);
        } else {
            onPanelOpened(rootView);
        }
        if (lazyLoad && visibleToUser) {
            doLazyLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeImpl();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseImpl();
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopImpl();
    }

    @Override
    public void onDestroyView() {
        onDestroyViewImpl();
        inited = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        onDestroyImpl();
        super.onDestroy();
    }

    public void onAttachImpl(Activity activity) {
    }

    public void onCreateImpl(Bundle savedInstanceState) {
    }

    /** The page's content view, below the title bar; null for none. */
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
    }

    public void onResumeImpl() {
    }

    public void onPauseImpl() {
    }

    public void onStopImpl() {
    }

    public void onDestroyViewImpl() {
    }

    public void onDestroyImpl() {
    }

    /** The items of the title bar's menu; none by default. */
    public List<MenuItem> getMenuItems() {
        return null;
    }

    /** An item of the title bar's menu was chosen. */
    public void onMenuItemClick(MenuItem item) {
    }

    /** Returns true when the page used the key; the back key otherwise closes the page. */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    // ---- binding ---------------------------------------------------------------------------

    /** Sets the @AttachViewId and @AttachViewStrId fields to the views under root. */
    private void bindViews(View root) {
        for (Class<?> c = getClass(); c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int id = 0;
                AttachViewId byId = field.getAnnotation(AttachViewId.class);
                if (byId != null) {
                    id = byId.value();
                } else {
                    AttachViewStrId byName = field.getAnnotation(AttachViewStrId.class);
                    if (byName != null) {
                        id = getResources().getIdentifier(byName.value(), "id", getActivity().getPackageName());
                    }
                }
                if (id != 0) {
                    setField(field, root.findViewById(id));
                }
            }
        }
    }

    /** Sets the @SystemService fields to the services registered under their names. */
    private void bindServices() {
        for (Class<?> c = getClass(); c != null && c != BaseFragment.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                SystemService service = field.getAnnotation(SystemService.class);
                if (service != null) {
                    setField(field, getSystemService(service.value()));
                }
            }
        }
    }

    private void setField(Field field, Object value) {
        if (value == null) {
            return;
        }
        try {
            field.setAccessible(true);
            field.set(this, value);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            Logger.e(TAG, "bind " + field.getName() + ": " + e);
        }
    }

    // ---- services and helper ---------------------------------------------------------------

    /** The service registered under name, else the platform's. */
    public Object getSystemService(String name) {
        ServiceProvider provider = ServiceManager.getInstance().getServiceProvider();
        Object service = provider == null ? null : provider.getService(name);
        if (service != null) {
            return service;
        }
        Context context = getActivity() != null ? getActivity() : BaseApp.getAppContext();
        return context == null ? null : context.getSystemService(name);
    }

    /** The page's helper, made once by the "ui_helper_svs" service; null when none is registered. */
    public T getUIFragmentHelper() {
        if (helper == null) {
            Object service = getSystemService("ui_helper_svs");
            if (service instanceof UIHelperService) {
                helper = ((UIHelperService) service).createUIHelper(this);
            }
        }
        return helper;
    }

    // ---- page parts ------------------------------------------------------------------------

    public RelativeLayout getRootView() {
        return rootView;
    }

    public View getContentView() {
        return contentView;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    public EmptyView getEmptyView() {
        return emptyView;
    }

    public void setTitleStyle(int titleStyle) {
        this.titleStyle = titleStyle;
        if (titleBar != null) {
            titleBar.setVisibility(titleStyle == TITLE_STYLE_BAR ? View.VISIBLE : View.GONE);
        }
    }

    /** Whether the page may be swiped away to go back. */
    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    /** No touch gesture closes the page: it is not swiped away, whatever setSlideable says. */
    public void setDisableTouch() {
        this.disableTouch = true;
    }

    /** Whether the content scrolls inside the page (in a ScrollView); set before the view is made. */
    public void setEnableScroll(boolean enableScroll) {
        this.enableScroll = enableScroll;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType == null ? AnimationType.ANIM_NONE : animationType;
    }

    /** The animation the page comes in with; by its AnimationType. */
    protected Animation getAnimationIn() {
        return slide(true);
    }

    /** The animation the page goes out with; by its AnimationType. */
    protected Animation getAnimationOut() {
        return slide(false);
    }

    private Animation slide(boolean in) {
        float x = 0;
        float y = 0;
        if (animationType == AnimationType.RIGHT_TO_LEFT) {
            x = 1;
        } else if (animationType == AnimationType.BOTTOM_TO_TOP) {
            y = 1;
        } else {
            return null;
        }
        Animation a = in
                ? new TranslateAnimation(Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, y, Animation.RELATIVE_TO_SELF, 0)
                : new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, x,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, y);
        a.setDuration(ANIMATION_DURATION);
        return a;
    }

    // ---- loading, empty and content states -------------------------------------------------

    /** Hides the loading and empty views, so the content shows. */
    public void showContent() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public boolean isLoading() {
        return runningLoads > 0;
    }

    /** The page's default load (action 0) with the default update type, which covers the page with the loading view. */
    public void loadDefaultData() {
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    /** The page's default load, action 0, with the update type given. */
    public void loadDefaultData(int updateType, Object... params) {
        loadData(0, updateType, params);
    }

    /**
     * Runs one load: onPreAction on the main thread, onProcess on a background thread, then onGet
     * (the result is available) or onFail (it is null or carries an error) on the main thread.
     * Nothing is delivered once the page is closed.
     */
    public void loadData(final int action, final int updateType, final Object... params) {
        if (!ThreadUtils.isMainThread()) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadData(action, updateType, params);
                }
            });
            return;
        }
        runningLoads++;
        onPreAction(action, updateType);
        Executor executor = getExecutor();
        (executor != null ? executor : (Executor) ThreadUtils::execute).execute(new Runnable() {
            @Override
            public void run() {
                DataResponse result;
                RuntimeException error = null;
                try {
                    result = onProcess(action, updateType, params);
                } catch (RuntimeException e) {
                    Logger.e(TAG, "onProcess " + action, e);
                    error = e;
                    result = new DataResponse(1, ErrorCodeMapper.CODE_PARSE, null);
                }
                final DataResponse response = result;
                final RuntimeException failure = error;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        runningLoads--;
                        if (finishing || getActivity() == null) {
                            return;
                        }
                        if (failure != null) {
                            onError(failure);
                        }
                        if (response != null && response.isAvailable()) {
                            if (response.isFromCache()) {
                                onGetCache(action, updateType, response);
                            }
                            onGet(action, updateType, response, params);
                        } else {
                            onFail(action, updateType, response, params);
                        }
                    }
                });
            }
        });
    }

    /** The executor the page's onProcess runs on; null for the framework's shared one. */
    protected Executor getExecutor() {
        return null;
    }

    /** Before a load, on the main thread: the default load shows the loading view. */
    public void onPreAction(int action, int updateType) {
        if (updateType == UPDATE_TYPE_DEFAULT && loadingView != null) {
            loadingView.showDefaultLoading();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /** A load's onProcess threw: told on the main thread, before onFail. */
    public void onError(Throwable e) {
    }

    /**
     * The load's work, on a background thread; returns its result. By default it GETs the load
     * that getRequestUrlModelPair describes, else it has nothing to do.
     */
    public DataResponse onProcess(int action, int updateType, Object... params) {
        UrlModelPair pair = getRequestUrlModelPair(action, updateType, params);
        if (pair != null && pair.model != null) {
            return new RequestBuilder<DataResponse>().get(pair.url, pair.model, -1L);
        }
        return new DataResponse();
    }

    /** The URL and answer of a load that needs only a GET; null for none. */
    public UrlModelPair getRequestUrlModelPair(int action, int updateType, Object... params) {
        return null;
    }

    /** A load succeeded: the content shows. */
    public void onGet(int action, int updateType, DataResponse result, Object... params) {
        showContent();
    }

    /** A load was answered from the request cache; onGet follows with the same answer. */
    public void onGetCache(int action, int updateType, DataResponse result) {
    }

    /**
     * A load failed: the default load shows the error in the empty view with a button that runs
     * the load again, other loads a toast.
     */
    public void onFail(final int action, final int updateType, DataResponse result, final Object... params) {
        showContent();
        String code = result == null ? null : result.getRawResult();
        String description = result == null ? null : result.getErrorDescription();
        if (updateType == UPDATE_TYPE_DEFAULT && emptyView != null) {
            emptyView.showEmpty(0, ErrorCodeMapper.getInstance().getErrorHint(code, description), RETRY, null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(action, updateType, params);
                        }
                    });
            emptyView.setVisibility(View.VISIBLE);
        } else {
            showFailMessage(result);
        }
    }

    /** Tells the user, in a toast, why the load that answered result failed. */
    public void showFailMessage(DataResponse result) {
        if (getActivity() != null) {
            ToastUtil.showToast(getActivity(), ErrorCodeMapper.getInstance().getErrorHint(
                    result == null ? null : result.getRawResult(), result == null ? null : result.getErrorDescription()));
        }
    }

    // ---- lazy load and visibility ----------------------------------------------------------

    /** The page loads (onLazyLoad) only when it first becomes visible, as pages in a pager do. */
    public void setLazyLoad() {
        lazyLoad = true;
    }

    public void doLazyLoad() {
        if (lazyLoaded || !inited) {
            return;
        }
        lazyLoaded = true;
        onLazyLoad();
    }

    protected void onLazyLoad() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        setVisibleToUser(isVisibleToUser);
        if (isVisibleToUser && lazyLoad) {
            doLazyLoad();
        }
    }

    /** The page became visible to the user (true) or stopped being (false). */
    public void setVisibleToUser(boolean visible) {
    }

    public boolean isInited() {
        return inited;
    }

    /** Whether the page is on screen: added, not closing, and its view shown. */
    public boolean isShown() {
        return isAdded() && !finishing && getView() != null && getView().isShown();
    }

    /** Whether the page's views still stand, so that an answer may update them. */
    public boolean isContentValid() {
        return isAdded() && !finishing && getView() != null;
    }

    public boolean isFinishing() {
        return finishing;
    }

    // ---- opening and closing pages ---------------------------------------------------------

    public void setParent(Activity activity, FragmentParent parent) {
        this.parent = parent;
    }

    /** The page this one was opened from, when it is a page. */
    public BaseFragment<?> getParent() {
        return parent instanceof BaseFragment ? (BaseFragment<?>) parent : null;
    }

    /** Shows fragment above this page, in the host activity's page stack. */
    public void showFragment(BaseFragment<?> fragment) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (fragment.parent == null) {
            fragment.setParent(activity, this);
        }
        if (activity instanceof NavigateActivity) {
            ((NavigateActivity) activity).showFragment(fragment);
        } else if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment).commitAllowingStateLoss();
        }
    }

    /** Closes every page of the host activity's stack above its root (the main page or the login choice). */
    public void removeAllFragment() {
        if (getActivity() instanceof NavigateActivity) {
            ((NavigateActivity) getActivity()).clearFragments();
        }
    }

    /** Closes the page: it goes out with its animation, then leaves the page stack. */
    public void finish() {
        Animation out = getAnimationOut();
        View view = getView();
        if (out == null || view == null || !isResumed()) {
            finishWithOutAnim();
            return;
        }
        if (finishing) {
            return;
        }
        view.startAnimation(out);
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishing = false;
                if (isAdded()) {
                    finishWithOutAnim();
                }
            }
        }, out.getDuration());
        finishing = true;
    }

    /** Closes the page at once: it leaves the page stack. */
    public void finishWithOutAnim() {
        if (finishing) {
            return;
        }
        finishing = true;
        Activity activity = getActivity();
        if (activity instanceof NavigateActivity) {
            ((NavigateActivity) activity).removeFragment(this);
        } else if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
        if (panelSlideListener != null) {
            panelSlideListener.onPanelClosed(rootView);
        }
    }

    /** Tells the listener set with setSceneResultListener how the scene ended. */
    public void setSceneResultListener(SceneResultListener listener) {
        this.sceneResultListener = listener;
    }

    public void callSceneResult(boolean succeeded, Bundle bundle) {
        if (sceneResultListener != null) {
            sceneResultListener.onResult(succeeded, bundle);
        }
    }

    // ---- friends' notices ------------------------------------------------------------------

    /**
     * Tells the pages this one names (of the classes of getFriendsTags, or with the scene names of
     * getFriendIds) that data changed: each open one gets onFriendsDataChange with the bundle.
     */
    public void notifyFriendsDataChange(Bundle bundle) {
        Activity activity = getActivity();
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        Class<?>[] tags = getFriendsTags(bundle);
        String[] ids = getFriendIds(bundle);
        List<Class<?>> tagList = tags == null ? new ArrayList<Class<?>>() : Arrays.<Class<?>>asList(tags);
        List<String> idList = ids == null ? new ArrayList<String>() : Arrays.asList(ids);
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        List<BaseFragment<?>> targets = new ArrayList<BaseFragment<?>>();
        collect(((FragmentActivity) activity).getSupportFragmentManager(), targets);
        for (BaseFragment<?> f : targets) {
            if (f == this) {
                continue;
            }
            Scene scene = f.getClass().getAnnotation(Scene.class);
            boolean named = scene != null && idList.contains(scene.value());
            for (Class<?> tag : tagList) {
                named |= tag != null && tag.isInstance(f);
            }
            if (named) {
                f.onFriendsDataChange(intent);
            }
        }
    }

    private static void collect(FragmentManager fm, List<BaseFragment<?>> out) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof BaseFragment) {
                out.add((BaseFragment<?>) f);
            }
            if (f != null && f.isAdded()) {
                collect(f.getChildFragmentManager(), out);
            }
        }
    }

    /** The classes of the pages this one's notices go to; none by default. */
    public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
        return null;
    }

    /** The scene names of the pages this one's notices go to; none by default. */
    public String[] getFriendIds(Bundle bundle) {
        return null;
    }

    /** The host activity got a new intent (a payment's return, say) while this page is on top. */
    public void onNewIntent(Intent intent) {
    }

    /** A friend page's notice; the intent's extras are its bundle. */
    public void onFriendsDataChange(Intent intent) {
    }
}
