/*
 * Tests the framework's page base and its host, NavigateActivity, under Robolectric with BaseApp.
 * The test pages subclass BaseFragment or BaseListFragment and record their callbacks in lists
 * that the tests read. setUp clears animations, registers a service under "test_service" and
 * builds the activity. show() creates a page, shows it on the activity and idles the main looper
 * so the page is in place. Loads run off the main thread, so tests wait for them with
 * FrameworkTestSupport.idleUntil until the expected entries appear.
 */
package com.solsabex.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.cyvorio.framework.annotation.SystemService;
import com.nineoldandroids.animation.ValueAnimator;
import com.solsabex.framework.annotation.AttachViewStrId;
import com.solsabex.framework.annotation.Scene;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.app.fragment.BaseDialogFragment;
import com.solsabex.framework.app.fragment.BaseListFragment;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.FragmentHost;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.service.ServiceLocatorHolder;
import com.solsabex.framework.service.ServiceRegistry;
import com.solsabex.framework.utils.BaseApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The page base and its host: the load cycle, view and service binding, and the page stack.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class BaseFragmentTest {

    /**
     * A fresh activity is built for each test in setUp.
     */
    private NavigateActivity activity;

    /** A page whose loads succeed for action 1, answer an error for 2 and throw for 3. */
    public static class PageFragment extends BaseFragment<FragmentHost> {
        /**
         * Holds the callbacks in order as strings such as "pre1", "get1x" and "fail210002".
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * This is volatile because it is written on the thread that runs onProcess and read on the
         * test thread.
         */
        volatile Thread processThread;

        /**
         * The framework fills these three fields. The test checks them against the views built in
         * onCreateViewImpl and the service registered in setUp.
         */
        @AttachViewId(R.id.main_container)
        TextView byId;
        @AttachViewStrId("main_subpage_container")
        View byName;
        @SystemService("test_service")
        StringBuilder service;

        @Override
        public View onCreateViewImpl(Bundle savedInstanceState) {
            LinearLayout content = new LinearLayout(getActivity());
            TextView text = new TextView(getActivity());
            text.setId(R.id.main_container);
            content.addView(text);
            View other = new View(getActivity());
            other.setId(R.id.main_subpage_container);
            content.addView(other);
            return content;
        }

        @Override
        public void onPreAction(int action, int updateType) {
            // super runs first so the base class's own pre-action handling still happens.
            super.onPreAction(action, updateType);
            calls.add("pre" + action);
        }

        @Override
        public DataResponse onProcess(int action, int updateType, Object... params) {
            // Recorded so the test can check that the load did not run on the main looper's
            // thread.
            processThread = Thread.currentThread();
            if (action == 3) {
                throw new IllegalStateException("broken");
            }
            // Action 1 gets 0 with empty strings, which the test expects to end in onGet. Any
            // other action gets 1 and "10002", which ends in onFail as the raw result, for example
            // "fail210002".
            return new DataResponse(action == 1 ? 0 : 1, action == 1 ? "" : "10002", "");
        }

        @Override
        public void onGet(int action, int updateType, DataResponse result, Object... params) {
            super.onGet(action, updateType, result, params);
            // params[0] is the first load parameter, so loadData(1, ..., "x") records "get1x".
            calls.add("get" + action + params[0]);
        }

        @Override
        public void onFail(int action, int updateType, DataResponse result, Object... params) {
            super.onFail(action, updateType, result, params);
            calls.add("fail" + action + result.getRawResult());
        }

        @Override
        public void onError(Throwable e) {
            // For action 3 this records "errorbroken".
            calls.add("error" + e.getMessage());
        }

        @Override
        public void onFriendsDataChange(Intent intent) {
            // Records the notice's "action" extra, for example "friendpaid".
            calls.add("friend" + intent.getStringExtra("action"));
        }
    }

    /** A page whose notices go to the open PageFragments. */
    public static class NoticeFragment extends BaseFragment<FragmentHost> {
        @Override
        @SuppressWarnings("unchecked")
        public Class<? extends BaseFragment<?>>[] getFriendsTags(Bundle bundle) {
            // A raw array is used because Java cannot create a generic array, hence the unchecked
            // warning.
            return new Class[]{PageFragment.class};
        }
    }

    /** A page that notices address by its scene name. */
    @Scene("notes")
    public static class ScenePage extends PageFragment {
    }

    /** A page whose notices go to the open pages of the scene "notes". */
    public static class SceneNoticeFragment extends BaseFragment<FragmentHost> {
        @Override
        public String[] getFriendIds(Bundle bundle) {
            // The name matches the @Scene value on ScenePage.
            return new String[]{"notes"};
        }
    }

    /** A list whose first page is a-b-c and whose next page is d-e, then nothing new (d-e again). */
    public static class ListPage extends BaseListFragment<FragmentHost, String> {
        /**
         * Holds the update type of each onProcess call in order. parseResult reads the last one,
         * so it must run after that call.
         */
        final List<Integer> updateTypes = new ArrayList<Integer>();

        @Override
        protected BaseListAdapter<String> createAdapter() {
            return new BaseListAdapter<String>(getActivity()) {
                @Override
                public View getView(int position, View convertView, android.view.ViewGroup parent) {
                    TextView text = new TextView(getActivity());
                    text.setText(getItem(position));
                    return text;
                }
            };
        }

        @Override
        public DataResponse onProcess(int action, int updateType, Object... params) {
            updateTypes.add(updateType);
            // The response is empty; the items come from parseResult.
            return new DataResponse();
        }

        @Override
        public List<String> parseResult(DataResponse result) {
            // As the app's lists read it: update type 2 asks for the page after the last item.
            return updateTypes.get(updateTypes.size() - 1) == 2 ? Arrays.asList("d", "e") : Arrays.asList("a", "b", "c");
        }

        List<String> items() {
            return adapter.getItems();
        }
    }

    @Before
    public void setUp() {
        // endless animations that earlier pages left running would hold up this page's own
        ValueAnimator.clearAllAnimations();
        // Replacing the locator makes @SystemService("test_service") resolve to this
        // StringBuilder.
        ServiceRegistry registry = new ServiceRegistry();
        registry.putService("test_service", new StringBuilder("registered"));
        ServiceLocatorHolder.getInstance().setLocator(registry);
        // setup() drives the activity through creation, start and resume.
        activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
    }

    private <F extends BaseFragment<?>> F show(Class<F> clz) {
        F fragment = BaseFragment.newFragment(activity, clz);
        activity.showFragment(fragment);
        // Idling lets the show finish so the page's views exist on return.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void loadCycleRunsOffTheMainThreadAndEndsInGetOrFail() throws Exception {
        final PageFragment page = show(PageFragment.class);

        page.loadData(1, BaseFragment.UPDATE_TYPE_DEFAULT, "x");
        // The loading view is checked right after loadData, before the looper runs.
        assertEquals(View.VISIBLE, page.getLoadingView().getVisibility());
        FrameworkTestSupport.idleUntil(() -> page.calls.contains("get1x"));
        assertFalse(page.processThread == Looper.getMainLooper().getThread());
        assertEquals(View.GONE, page.getLoadingView().getVisibility());

        // Trace of calls: pre1 and get1x, then pre2 and fail210002, then pre3, errorbroken and a
        // fail3 entry, giving seven in total. That is why index 5 is the error and index 6 is the
        // fail.
        page.loadData(2, 2, "y");
        FrameworkTestSupport.idleUntil(() -> page.calls.contains("fail210002"));
        page.loadData(3, BaseFragment.UPDATE_TYPE_DEFAULT, "z");
        FrameworkTestSupport.idleUntil(() -> page.calls.size() == 7);
        assertEquals("errorbroken", page.calls.get(5));
        assertTrue(page.calls.get(6).startsWith("fail3"));
        // The failed load leaves the empty view showing.
        assertEquals(View.VISIBLE, page.getEmptyView().getVisibility());
        assertEquals("pre1", page.calls.get(0));
    }

    @Test
    public void annotatedFieldsAreBoundToViewsAndServices() {
        PageFragment page = show(PageFragment.class);

        assertNotNull(page.byId);
        assertEquals(R.id.main_container, page.byId.getId());
        assertNotNull(page.byName);
        assertEquals(R.id.main_subpage_container, page.byName.getId());
        assertEquals("registered", page.service.toString());
    }

    @Test
    public void pagesStackOnShowAndLeaveOnFinishAndBack() {
        PageFragment first = show(PageFragment.class);
        PageFragment second = BaseFragment.newFragment(activity, PageFragment.class);
        // A page shown from another page gets that page as its parent.
        first.showFragment(second);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isAdded());
        assertSame(first, second.getParent());

        second.finish();
        // A second of looper time lets the delayed removal run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(second.isAdded());
        assertTrue(first.isAdded());

        PageFragment third = show(PageFragment.class);
        // The back key must be consumed (true) and must remove only the top page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(third.isAdded());
        assertTrue(first.isAdded());

        PageFragment fourth = show(PageFragment.class);
        // Clearing removes the page above first, but the test expects first to stay.
        activity.clearFragments();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fourth.isAdded());
        assertTrue(first.isAdded());
    }

    @Test
    public void noticesReachTheNamedPagesOnly() {
        PageFragment page = show(PageFragment.class);
        NoticeFragment notice = show(NoticeFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("action", "paid");

        notice.notifyFriendsDataChange(bundle);
        // The page notifying with its own friend settings must add nothing, so calls stays at one
        // entry.
        page.notifyFriendsDataChange(bundle);

        assertEquals(1, page.calls.size());
        assertEquals("friendpaid", page.calls.get(0));

        // ScenePage is also a PageFragment, but the scene-addressed notice must reach only it and
        // not page.
        ScenePage scenePage = show(ScenePage.class);
        show(SceneNoticeFragment.class).notifyFriendsDataChange(bundle);
        assertEquals(1, page.calls.size());
        assertEquals(Arrays.asList("friendpaid"), scenePage.calls);
    }

    @Test
    public void backKeyCancelsTheDialogOnTop() {
        show(PageFragment.class);
        BaseDialogFragment<?> dialog = show(BaseDialogFragment.class);
        final List<BaseDialogFragment<?>> cancelled = new ArrayList<BaseDialogFragment<?>>();
        // Each cancelled dialog is added to the list.
        dialog.setOnCancelListener(cancelled::add);
        assertTrue(dialog.isShown());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, cancelled.size());
        assertFalse(dialog.isShown());
        // Hiding happens at once, but the dialog is removed only after a second of looper time.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void listLoadsNextPagesAtItsEndUntilAPageBringsNothingNew() throws Exception {
        final ListPage page = show(ListPage.class);

        page.loadDefaultData();
        // Trace: the default load (type 1) gives a-b-c, the list end asks type 2 for d-e, and a
        // further type 2 gets d-e again, which is nothing new, so the loads stop.
        FrameworkTestSupport.idleUntil(() -> page.updateTypes.size() >= 3 && !page.isLoading());
        // An extra second shows that no fourth load is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), page.items());
        assertEquals(Arrays.asList(1, 2, 2), page.updateTypes);
    }
}
