package com.cyvorio.rc.modules.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyvorio.rc.App;
import com.cyvorio.rc.AppRun;
import com.cyvorio.rc.student.pk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The profile's web pages open in the web page, at pages the backend serves. */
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

    /** Clicks the entry, checks the web page opened at the path and that the page is served. */
    private void opens(int entry, String path, String title) throws IOException {
        app.click(entry);
        assertTrue(app.top() instanceof WebFragment);
        String url = app.top().getArguments().getString("weburl");
        assertTrue(url, url.startsWith(app.backend.url() + "/" + path));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains(title));
        }
        ((WebFragment) app.top()).finish();
        app.settle(300);
    }

    @Test
    public void eachEntryOpensItsPage() throws IOException {
        app.logIn();
        app.click(R.id.main_tab_profile);
        app.settle(500);
        opens(R.id.profile_card, "page/MyCard.html", "我的奖励");
        opens(R.id.profile_invite, "page/MyInvite.html", "我的邀请");
        opens(R.id.profile_market, "page/coinsmall/CoinsMall.html", "金币商城");
        opens(R.id.profile_booker_new_product, "kickstarter/dist/production/product-list", "布克新品");
        app.click(R.id.profile_cartoon);
        assertTrue(app.top() instanceof WebFragment);
    }
}
