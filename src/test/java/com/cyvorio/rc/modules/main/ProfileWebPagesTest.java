package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertTrue;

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
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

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
}
