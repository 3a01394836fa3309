package com.cyvorio.rc.modules.sas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cyvorio.rc.App;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.payment.dialog.VipConfirmDialog;
import com.cyvorio.rc.student.pk.R;
import com.solsabex.framework.app.activity.NavigateActivity;
import com.solsabex.framework.app.activity.model.AccountInfo;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.PrefsUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

/** The adaptive-study VIP centre lists the server's packages and offers membership before paying. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class SasVipCenterFragmentTest {

    private static final String VIP_INFO = "{\"code\":\"success\",\"data\":{\"introduce\":[\"a\",\"b\",\"c\"],"
            + "\"buyAdaptNum\":12,\"userVipInfo\":{\"userName\":\"pupil\",\"isVip\":0},"
            + "\"adaptvipPackageList\":[{\"product_id\":\"p1\",\"title\":\"一个月\",\"origin_price\":\"120\","
            + "\"discount_price\":\"98\",\"vip_price\":\"88\",\"is_recommend\":1},"
            + "{\"product_id\":\"p2\",\"title\":\"一年\",\"origin_price\":\"999\",\"discount_price\":\"698\",\"vip_price\":\"600\"}]}}";

    private HttpServer server;
    private NavigateActivity activity;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = (exchange.getRequestURI().getPath().endsWith("/sas/vip-info") ? VIP_INFO
                    : "{\"code\":\"failure\"}").getBytes("utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        ApiUrls.setEnvironment(4);
        PrefsUtils.putString("user_http_location_shark", "http://127.0.0.1:" + server.getAddress().getPort());
        BaseApp.setAccountInfo(new AccountInfo("1001", "pupil", "t0k"));
        activity = Robolectric.buildActivity(NavigateActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        ApiUrls.setEnvironment(3);
        BaseApp.setAccountInfo(null);
    }

    private Fragment top() {
        List<Fragment> pages = activity.getSupportFragmentManager().getFragments();
        return pages.get(pages.size() - 1);
    }

    @Test
    public void packagesShowTheirPricesAndANonMemberIsOfferedMembership() throws Exception {
        SasVipCenterFragment page = BaseFragment.newFragment(activity, SasVipCenterFragment.class);
        activity.showFragment(page);
        shadowOf(Looper.getMainLooper()).idle();
        View view = page.getView();
        long end = System.currentTimeMillis() + 10000;
        while (view.findViewById(R.id.sas_super_vip_layout_0).getVisibility() != View.VISIBLE) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("一个月", ((TextView) view.findViewById(R.id.sas_vip_title_0)).getText().toString());
        assertEquals("原价 ¥98", ((TextView) view.findViewById(R.id.origin_price_txt_0)).getText().toString());
        assertEquals("会员价 ¥88", ((TextView) view.findViewById(R.id.coupon_price_txt_0)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.sas_super_vip_layout_1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.sas_super_vip_layout_2).getVisibility());

        view.findViewById(R.id.sas_vip_pay_0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(top() instanceof VipConfirmDialog);
    }
}
