/*
 * Checks that PaymentOrderResult reads its encrypted answer with the secretKey and secretIv set on
 * it before parse. answer() builds a success reply whose resp field is an order JSON, encrypted
 * with AesCrypto and wrapped by ResponseDecoder.encode. read() parses that reply with KEY and IV.
 * An answer encrypted under the same key yields the order's id, status and gift section; under
 * another key, the order fields stay null.
 */
package com.cyvorio.rc.modules.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvorio.rc.modules.payment.order.PaymentOrderResult;
import com.cyvorio.rc.modules.util.AesCrypto;
import com.solsabex.framework.codec.ResponseDecoder;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** An order's answer is read with the key and IV that its own request sent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PaymentOrderResultTest {

    private static final String KEY = "0123456789abcdef0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    /**
     * Only the key varies here; the IV is always IV, so in the second test only the key differs
     * from the reader's.
     */
    private static JSONObject answer(String key) throws Exception {
        String order = "{\"id\":\"ch_1\",\"status\":\"unpaid\",\"gift\":{\"sectionID\":\"s9\"}}";
        return new JSONObject().put("code", "success")
                .put("resp", ResponseDecoder.encode(AesCrypto.encrypt(key.getBytes(), IV.getBytes(), order)));
    }

    private static PaymentOrderResult read(JSONObject answer) {
        PaymentOrderResult result = new PaymentOrderResult();
        // Both values are set before parse, because parse decodes resp with them.
        result.secretKey = KEY;
        result.secretIv = IV;
        result.parse(answer);
        return result;
    }

    @Test
    public void theOrderIsReadWithTheRequestsKey() throws Exception {
        PaymentOrderResult result = read(answer(KEY));
        assertEquals("ch_1", result.orderId);
        assertEquals("unpaid", result.status);
        assertEquals("s9", result.sectionId);
    }

    @Test
    public void anAnswerUnderAnotherKeyGivesNoOrder() throws Exception {
        // The test declares Exception, so a throwing parse would fail it; the test expects parse
        // to return with orderId and status left unset.
        PaymentOrderResult result = read(answer("ffffffffffffffffffffffffffffffff"));
        assertNull(result.orderId);
        assertNull(result.status);
    }
}
