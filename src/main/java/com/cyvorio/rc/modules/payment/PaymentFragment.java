/*
 * Drives one payment from order creation to a result screen. onCreateImpl reads the channel,
 * product id, comeFrom code and live-course order id from the arguments. onViewCreatedImpl then
 * loads type 1: onProcess posts a create-order request to an endpoint chosen by comeFrom, and
 * onGet hands the returned charge to Ping++'s PaymentActivity. When that activity reports success,
 * a dialog starts type 2 verify requests, retried every two seconds by checkPaymentStatusAgain
 * while time and retries allow. The outcome is shown in a PaymentResultFragment, and the back key
 * is swallowed until allowBack is set.
 */
package com.cyvorio.rc.modules.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.widget.HSlidingPaneLayout;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.dialog.PaymentAfterDialog;
import com.cyvorio.rc.modules.payment.order.PaymentOrderResult;
import com.cyvorio.rc.student.pk.R;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.PingppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面：根据 payment_come_from 下单并调起 Ping++ 支付，之后再查询支付结果
 */
public class PaymentFragment extends BaseFragment<MainNavigationFragment> {
    /**
     * Passed unchanged to the create-order URL builder; verify requests always send "pingxx" as
     * the channel instead.
     */
    private String paymentChannel;
    /**
     * Empty until the first response that carries an order id, then kept, so every later verify
     * request uses that same id.
     */
    private String chargeOrderId;
    /**
     * Code from the caller's payment_come_from argument; onProcess picks the endpoint path from it
     * for both request types.
     */
    private int comeFrom;
    private String productId;
    /**
     * 直播课订购 的订单号
     */
    private String orderId;
    /**
     * Created in onViewCreatedImpl before the first loadData. onProcess writes the key and iv into
     * it and then replaces it with the object the post returns, so it must exist before onProcess
     * first runs.
     */
    private PaymentOrderResult orderResult;
    /**
     * 支付完成后再次查询支付结果的次数，如果失败,最多3次
     */
    private int retryCount = 1;
    /**
     * 开始查询支付结果的时间,超过60秒后就不再查询
     */
    private long startTime;

    /**
     * Read by onKeyDown. It is set true when the order request fails and when
     * checkPaymentStatusAgain gives up.
     */
    private boolean allowBack = false;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);

        // Ping++ logging is on for environment modes 1 and 4 and off for 2 and 3; any other mode
        // leaves PingppLog.DEBUG unchanged. A stored debug_env_mode takes precedence over the
        // build's environment.
        switch (PrefsUtils.getInt("debug_env_mode", ApiUrls.getEnvironment())) {
            case 1:
            case 4:
                PingppLog.DEBUG = true;
                break;
            case 2:
            case 3:
                PingppLog.DEBUG = false;
                break;
        }

        // Swipe-to-close and the title bar are turned off for the payment page.
        setSlideable(false);
        setTitleStyle(TITLE_STYLE_NONE);
        paymentChannel = getArguments().getString("payment_channel");
        productId = getArguments().getString("productID");
        comeFrom = getArguments().getInt("payment_come_from");
        orderId = getArguments().getString("payment_order_id");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        View contentView = View.inflate(getActivity(), R.layout.layout_payment, null);
        contentView.setBackgroundColor(Color.TRANSPARENT);
        return contentView;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        orderResult = new PaymentOrderResult();
        // Type 1 is the order step and starts as soon as the view exists; type 2, the verify step,
        // starts later from the after-payment dialog or a retry.
        loadData(1, UPDATE_TYPE_DEFAULT);
    }

    @Override
    public DataResponse onProcess(int type, int pageIndex, Object... objects) {
        // Each ApiUrls builder returns an array whose index 0 is the URL and index 1 is passed as
        // the post's third argument; indexes 2 and 3 are the secret key and iv.
        String[] sss = new String[]{};
        if (type == 1) {
            // comeFrom codes map to four order paths: unlock, VIP, live and parse-package. Only
            // the live path is given orderId.
            switch (comeFrom) {
                case 1:
                case 21: {
                    sss = ApiUrls.getPaymentUrl(productId, paymentChannel, "ss/unlock/unlock", null);
                    break;
                }
                case 2:
                case 5:
                case 7:
                case 8:
                case 17:
                case 18:
                case 19:
                case 20:
                case 22:
                case 24:
                case 32:
                case 33:
                case 34:
                    sss = ApiUrls.getPaymentUrl(productId, paymentChannel, "ss/vip/pay-vip", null);
                    break;
                case 3: {
                    sss = ApiUrls.getPaymentUrl(productId, paymentChannel, "ss/live/pay-live", orderId);
                    break;
                }
                case 4:
                case 6:
                case 9:
                case 16:
                case 23:
                case 25:
                case 35:
                    sss = ApiUrls.getPaymentUrl(productId, paymentChannel, "ss/parse-package/unlock", null);
                    break;

            }
        } else if (type == 2) {
            // Verify uses the matching pay-verify path for the charge order id. Here code 23 is
            // grouped with 1 and 21 on the unlock path.
            switch (comeFrom) {
                case 1:
                case 21:
                case 23: {
                    sss = ApiUrls.getChargePaymentUrl(chargeOrderId, "", "pingxx", "ss/unlock/pay-verify", null);
                    break;
                }
                case 2:
                case 5:
                case 7:
                case 8:
                case 17:
                case 18:
                case 19:
                case 20:
                case 22:
                case 24:
                case 32:
                case 33:
                case 34: {
                    sss = ApiUrls.getChargePaymentUrl(chargeOrderId, "", "pingxx", "ss/vip/pay-verify", null);
                    break;
                }
                case 3: {
                    sss = ApiUrls.getChargePaymentUrl(chargeOrderId, "", "pingxx", "ss/live/pay-verify", orderId);
                    break;
                }
                case 4:
                case 6:
                case 9:
                case 16:
                case 25:
                case 35:
                    sss = ApiUrls.getChargePaymentUrl(chargeOrderId, "", "pingxx", "ss/parse-package/pay-verify", null);
                    break;
            }
        }
        // The key and iv go onto the same object that post receives as its response holder. The
        // returned object then replaces orderResult.
        orderResult.secretKey = sss[2];
        orderResult.secretIv = sss[3];
        orderResult = new RequestBuilder<PaymentOrderResult>()
                .post(sss[0], null, sss[1], orderResult);
        return orderResult;
    }

    @Override
    public void onGet(int type, int pageIndex, DataResponse result, Object... objects) {
        PaymentOrderResult paymentOrderResult = (PaymentOrderResult) result;
        try {
            // The charge order id is captured only once, from the first response that has one.
            if (TextUtils.isEmpty(chargeOrderId) &&
                    !TextUtils.isEmpty(paymentOrderResult.orderId)) {
                chargeOrderId = orderResult.orderId;
            }
            if (type == 1) {
                // On the order step, status 80004 skips the payment screen and goes straight to
                // polling. Otherwise decryptedResult is passed to PaymentActivity as the charge
                // under request code 1, which onActivityResult handles.
                if (paymentOrderResult.status.equals("80004")) {
                    checkPaymentStatusAgain();
                } else {
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", paymentOrderResult.decryptedResult);
                    startActivityForResult(intent, 1);
                    super.onGet(type, pageIndex, result, objects);
                }
            } else if (type == 2) {
                // On the verify step, status 80003 schedules another check. Any other status ends
                // polling and shows the server's result.
                if (paymentOrderResult.status.equals("80003")) {
                    checkPaymentStatusAgain();
                } else {
                    super.onGet(type, pageIndex, result, objects);
                    showResult(paymentOrderResult.decryptedResult);
                }
            }
        } catch (Exception e) {
            // Any exception above, such as a null status, ends in an error message in the empty
            // view rather than a result page.
            e.printStackTrace();
            super.onGet(type, pageIndex, result, objects);
            getUIFragmentHelper().getEmptyView().showError(null, "服务器错误,获取数据失败");
        }
    }

    @Override
    public void onFail(int type, int pageIndex, DataResponse result, Object... objects) {
        // A failed verify request counts as one more attempt, not an error. A failed order request
        // only enables the back key.
        if (type == 2) {
            checkPaymentStatusAgain();
        } else {
            allowBack = true;
            super.onFail(type, pageIndex, result, objects);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent arriving at this fragment brings up the same confirm dialog as a successful
        // payment.
        showAfterPaymentDialog();
    }

    private void showAfterPaymentDialog() {
        getContentView().setBackgroundColor(Color.TRANSPARENT);
        // If the dialog cannot be created, nothing is shown and verification never starts.
        final PaymentAfterDialog dialog = (PaymentAfterDialog) BaseDialog.create(getActivity(), PaymentAfterDialog.class, 35);
        if (dialog != null) {
            dialog.setAlign(13);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The 60-second window restarts at the click, so time spent reading the dialog
                    // is not counted.
                    startTime = SystemClock.elapsedRealtime();
                    loadData(2, 2);
                }
            });
            dialog.show(PaymentFragment.this);
        }
    }

    /**
     * 客服端支付后,再次查询支付结果
     */
    private void checkPaymentStatusAgain() {
        // startTime is kept if the dialog already set it. It is only set here when polling starts
        // without the dialog, as on status 80004.
        if (startTime == 0) {
            startTime = SystemClock.elapsedRealtime();
        }
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each check waits 2 seconds first. retryCount starts at 1, so this branch runs at
                // most twice (1→2, 2→3) before the third call gives up, unless 60 seconds pass
                // first. Giving up shows a result built locally with status 99999.
                if ((SystemClock.elapsedRealtime() - startTime) < 60000 && retryCount < 3) {
                    retryCount++;
                    loadData(2, 2);
                } else {
                    allowBack = true;
                    showContent();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("status", "99999");
                        showResult(jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, 2000);
    }

    private void showResult(String data) {
        // The result fragment gets a copy of this fragment's arguments plus payment_result, which
        // is either the server's decrypted JSON or a status object built locally.
        Bundle bundle = new Bundle(getArguments());
        bundle.putString("payment_result", data);
        PaymentResultFragment resultFragment = (PaymentResultFragment) Fragment.instantiate(getActivity(), PaymentResultFragment.class.getName(), bundle);
        resultFragment.setPanelSlideListener(new HSlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            @Override
            public void onPanelOpened(View view) {
                // Once the result panel has fully opened over this page, the payment fragment
                // finishes itself.
                PaymentFragment.this.finish();
            }

            @Override
            public void onPanelClosed(View view) {

            }
        });
        showFragment(resultFragment);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the PaymentActivity started in onGet.
        if (requestCode == 1) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    String result = data.getExtras().getString("pay_result");
                    /* 处理返回值
                     * "success" - payment succeed
                     * "fail"    - payment failed
                     * "cancel"  - user canceld
                     * "invalid" - payment plugin not installed
                     */
                    String errorMsg = data.getExtras().getString("error_msg"); // 错误信息

                    // success and in_process both lead to the confirm dialog, whose click starts
                    // server verification; the client's result alone never reaches the result
                    // page.
                    if ("success".equals(result) || "in_process".equals(result)) {

                        showAfterPaymentDialog();
                    } else if ("cancel".equals(result)) {
                        ToastUtil.showToast(getActivity(), "取消支付");
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "20000");
                            jsonObject.put("message", errorMsg);
                            showResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("fail".equals(result)) {
                        // wx_app_not_support gets its own toast; every other failure message
                        // shares the generic one.
                        if ("wx_app_not_support".equals(errorMsg)) {
                            ToastUtil.showToast(getActivity(), "请先启动微信,然后再尝试");
                        } else {
                            ToastUtil.showToast(getActivity(), "支付失败,请重新支付");
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "20000");
                            jsonObject.put("message", errorMsg);
                            showResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if ("invalid".equals(result)) {
                        ToastUtil.showToast(getActivity(), "未安装微信客户端");

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "20000");
                            jsonObject.put("message", errorMsg);
                            showResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("status", "20000");
                            jsonObject.put("message", errorMsg);
                            showResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                // Any result code other than RESULT_OK closes the page without showing a result.
                case Activity.RESULT_CANCELED:
                case Activity.RESULT_FIRST_USER:
                default:
                    finish();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back passes to the framework only once allowBack is true. Every other key, and back
        // before that point, is consumed by returning true.
        if (keyCode == KeyEvent.KEYCODE_BACK && allowBack) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
