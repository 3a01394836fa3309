/*
 * Fills a verification-code input from incoming SMS. onReceive turns the broadcast's PDUs into
 * messages and keeps those whose text contains a fixed marker string. From each kept message it
 * takes the first run of digits and writes it into the EditText handed in through setSmsCodeView.
 */
package com.cyvorio.rc.modules.login.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 手机短信接收和验证码填写处理类
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Stays null until setSmsCodeView is called; while it is null, matching messages are still
     * parsed but nothing is written.
     */
    private EditText smsCodeView;

    public void setSmsCodeView(EditText smsCodeView) {
        this.smsCodeView = smsCodeView;
    }

    /**
     * 收到消息后，解析验证码并填入输入框
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                try {
                    SmsMessage[] msgs = extractMessages(intent);
                    for (SmsMessage smg : msgs) {
                        if (smg != null) {
                            String content = smg.getDisplayMessageBody();
                            // Each part of a multipart message is checked on its own, so a later
                            // matching part overwrites the text set by an earlier one.
                            if (!TextUtils.isEmpty(content) && content.contains("晨光学堂")) {
                                String code = extractCode(content);
                                if (smsCodeView != null) {
                                    if (null != code) {
                                        // extractCode returns an empty string rather than null
                                        // when no digits are found, so such a message clears the
                                        // field.
                                        smsCodeView.setText("" + code);
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private SmsMessage[] extractMessages(Intent intent) {
        // 获得短信内容
        SmsMessage[] message = null;
        // If the "pdus" extra is missing, pdus is null and the exception that follows is caught
        // and printed in onReceive.
        Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
        byte[][] pdu = new byte[pdus.length][];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte[]) pdus[i];
        }
        message = new SmsMessage[pdu.length];
        for (int i = 0; i < pdu.length; i++) {
            message[i] = SmsMessage.createFromPdu(pdu[i]);
        }
        return message;
    }

    /**
     * Returns the first digit run anywhere in the text: for "code 4821, valid 5 min" it gives
     * "4821", not "5".
     */
    private String extractCode(String content) {
        // 拿到code
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(content);
        while (m.find()) {
            return m.group(0);
        }
        return "";
    }

}
