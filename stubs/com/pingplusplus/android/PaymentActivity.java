package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Ping++ payment SDK's payment screen, which no registry serves. It takes the
 * charge that the app hands it and answers at once, as the SDK does, through setResult with
 * RESULT_OK and the extras "pay_result" and "error_msg". It never pays: the answer is "fail"
 * ("unpaid"), unless a test has called {@link #answerNext} before, which sets the answer for the
 * next payment only.
 */
public class PaymentActivity extends Activity {

    private static String nextResult;

    /**
     * For tests only: the pay_result ("success", "cancel", "fail", "invalid") of the next payment.
     */
    public static void answerNext(String payResult) {
        nextResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = nextResult != null ? nextResult : "fail";
        nextResult = null;
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "fail".equals(result) ? "unpaid" : "");
        setResult(RESULT_OK, data);
        finish();
    }
}
