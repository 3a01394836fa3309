/*
 * Sets up the customer-service chat client and reacts to incoming messages. init hands the app key
 * and tenant id to both the stored preferences and the client options. Only if the client reports
 * success does it then set up, in order, the UI provider, the notification text and the global
 * message listener. The listener sounds the notifier for every message and forwards two kinds of
 * ticket events to TicketEventManager.
 */
package com.cyvorio.rc.modules.cscenter.callcenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.solsabex.framework.utils.BaseApp;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.Notifier;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.easeui.util.CommonUtils;
import com.hyphenate.helpdesk.util.Log;
import com.cyvorio.rc.MainActivity;
import com.cyvorio.rc.base.database.model.BaseBean;
import com.cyvorio.rc.modules.cscenter.TicketEventManager;

import java.util.List;

import org.json.JSONObject;

public class CallCenterHelper {

    /**
     * Created eagerly when the class loads; getInstance just returns it.
     */
    public static CallCenterHelper instance = new CallCenterHelper();

    private CallCenterHelper() {
    }

    public static synchronized CallCenterHelper getInstance() {
        return instance;
    }

    /**
     * Null until ChatClient init succeeds; setupNotifier and getNotifier depend on it being set.
     */
    private UIProvider uiProvider;

    public void init(Context context) {
        ChatClient.Options options = new ChatClient.Options();

        KefuPreferences.getInstance().setAppKey(KefuConfig.getAppKey());
        KefuPreferences.getInstance().setTenantId(KefuConfig.getTenantId());
        options.setAppkey(KefuConfig.getAppKey()); // 设置应用标识
        options.setTenantId(KefuConfig.getTenantId()); // 设置租户标识

        try {
            // A false result skips all UI and listener setup without any error. An exception is
            // only printed, which also leaves uiProvider null.
            if (ChatClient.getInstance().init(context, options)) {
                ChatClient.getInstance().setDebugMode(true);
                uiProvider = UIProvider.getInstance();
                uiProvider.init(context);
                setupNotifier(context);
                setupEventHandling();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupNotifier(final Context context) {
        uiProvider.getNotifier().setNotificationInfoProvider(new Notifier.NotificationInfoProvider() {
            @Override
            public String getTitle(Message message) {
                return null;
            }

            @Override
            public int getSmallIcon(Message message) {
                return 0;
            }

            @Override
            public String getDisplayedText(Message message) {
                String digest = CommonUtils.getMessageDigest(message, context);

                if (message.getType() == Message.Type.TXT) {
                    // Replaces every bracketed run of two or three characters with a fixed
                    // placeholder; for example, in "ok [ab] [xyz] [long]" only "[long]" stays
                    // unchanged.
                    digest = digest.replaceAll("\\[.{2,3}\\]", "[表情]");
                }

                // The sender id is prefixed, e.g. "user1: hello".
                return message.getFrom() + ": " + digest;
            }

            @Override
            public String getLatestText(Message message, int fromUsersNum, int messageNum) {
                // The summary text is fixed and ignores the sender and message counts.
                return "小象回复您的问题啦，快去看看";
            }

            @Override
            public Intent getLaunchIntent(Message message) {
                BaseBean mBaseBean = new BaseBean();
                // Opening the notification starts MainActivity with a BaseBean of type -2 under
                // the "pushInfo" extra.
                mBaseBean.type = -2;
                Intent intent = new Intent(BaseApp.getAppContext(), MainActivity.class);
                intent.putExtra("pushInfo", mBaseBean);
                return intent;
            }
        });
    }

    private void setupEventHandling() {
        registerMessageListener();
    }

    /**
     * Holds the one listener added to the chat manager; it is set only by registerMessageListener.
     */
    protected ChatManager.MessageListener messageListener = null;


    /**
     * set global listener
     */
    protected void registerMessageListener() {
        messageListener = new ChatManager.MessageListener() {
            @Override
            public void onMessage(List<Message> messages) {
                for (Message message : messages) {
                    Log.i("EMCallCenterHelper", "onMessageReceived id : " + message.getMsgId());
                    // In init, the listener is registered only after uiProvider is assigned, so
                    // getNotifier finds it non-null here.
                    getNotifier().viberateAndPlayTone(message);


                    // Only notification messages whose event name is "TicketStatusChangedEvent" or
                    // "CommentCreatedEvent" go further; all other messages just sound the
                    // notifier.
                    if (message.isNotificationMessage()) {
                        // 判断是否是通知消息
                        String eventName = getEventName(message);
                        if (!TextUtils.isEmpty(eventName)) {
                            if (eventName.equals("TicketStatusChangedEvent") ||
                                    eventName.equals("CommentCreatedEvent")) {
                                // Stays null if any step of the weichat.event.ticket path is
                                // missing, and handleEvent is still called with that null.
                                JSONObject msgObject = null;
                                try {
                                    JSONObject ext = message.getJSONObjectAttribute("weichat");
                                    JSONObject event = ext.getJSONObject("event");
                                    msgObject = event.getJSONObject("ticket");
                                } catch (Exception e) {
                                }

                                TicketEventManager.getInstance().handleEvent(eventName, msgObject);
                            }
                        }
                    }
                }
            }

            @Override
            public void onCmdMessage(List<Message> messages) {
                for (Message message : messages) {
                    Log.d("EMCallCenterHelper", "收到透传消息");
                    //获取消息body
                    EMCmdMessageBody cmdMessageBody = (EMCmdMessageBody) message.getBody();
                    String action = cmdMessageBody.action();//获取透传的action
                    Log.d("EMCallCenterHelper", String.format("透传消息: action:%s,message:%s", action, message.toString()));
                }
            }

            @Override
            public void onMessageStatusUpdate() {

            }


            @Override
            public void onMessageSent() {

            }

        };
        ChatClient.getInstance().getChat().addMessageListener(messageListener);
    }

    /**
     * Returns null when the "weichat" attribute, its "event" object or the "eventName" field is
     * absent, or when reading any of them throws.
     */
    public String getEventName(Message message) {
        String eventName = null;
        try {
            JSONObject ext = message.getJSONObjectAttribute("weichat");
            if (ext != null && ext.has("event")) {
                JSONObject event = ext.getJSONObject("event");
                if (event != null && event.has("eventName")) {
                    eventName = event.getString("eventName");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventName;
    }

    /**
     * Throws if init did not succeed, because uiProvider is then still null.
     */
    public Notifier getNotifier() {
        return uiProvider.getNotifier();
    }


}
