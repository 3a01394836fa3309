package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.student.pk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;

/** The profile's entries to web pages: each opens the web page at its own page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class ProfileWebPagesTest {

    private AppRun app;

    @Before
    public void pointAtTheBackend() throws IOException {
        app = new AppRun();
    }

    @After
    public void stopTheBackend() {
        app.stop();
    }

    /** The web view inside view; null when it holds none. */
    static WebView webView(View view) {
        for (int i = 0; !(view instanceof WebView) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof WebView ? (WebView) view : null;
    }

    /** Clicks the entry: the web page opens and loads url (with the query the app adds). */
    private void opens(int entry, String url) {
        app.click(entry);
        assertTrue(app.top() instanceof WebFragment);
        String loaded = Shadows.shadowOf(webView(app.top().getView())).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(url));
        ((WebFragment) app.top()).finish();
        app.settle(300);
    }

    @Test
    public void eachEntryOpensItsPage() {
        app.logIn();
        app.click(R.id.main_tab_profile);
        app.settle(500);
        opens(R.id.profile_card, app.backend.url() + "/page/MyCard.html");
        opens(R.id.profile_invite, app.backend.url() + "/page/MyInvite.html");
        opens(R.id.profile_market, app.backend.url() + "/page/coinsmall/CoinsMall.html");
        opens(R.id.profile_booker_new_product, app.backend.url() + "/kickstarter/dist/production/product-list");
        opens(R.id.profile_cartoon, "https://cdn.example/ss/html/20180327111424_2115.html");
    }

    /**
     * A page asks for the parent client that isn't installed: its installer is downloaded from the page's
     * address and handed to the system installer as an address of the app's provider that it may read (a plain
     * file address is refused from Android 7 on).
     */
    @Test
    public void aPageHandsTheDownloadedParentClientToTheInstaller() throws Exception {
        app.backend.serveUpload("/parent.apk", "parent client".getBytes("utf-8"));
        app.logIn();
        app.click(R.id.main_tab_profile);
        app.settle(500);
        app.click(R.id.profile_card);
        WebView page = webView(app.top().getView());
        Shadows.shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "hybrid://openParentClient?minVersion=3&url="
                + android.net.Uri.encode(app.backend.url() + "/parent.apk"));
        ShadowApplication shadow = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(app.waitFor(() -> shadow.peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadow.peekNextStartedActivity().getAction())));
        Intent install = shadow.getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // the provider serves the downloaded file at that address
        try (android.database.Cursor served = RuntimeEnvironment.getApplication().getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(served.moveToFirst());
            assertEquals("parentRC3.apk", served.getString(served.getColumnIndex(android.provider.OpenableColumns.DISPLAY_NAME)));
            assertEquals("parent client".length(), served.getLong(served.getColumnIndex(android.provider.OpenableColumns.SIZE)));
        }
    }
}
