/*
 * Shows one helpdesk conversation and lets the visitor send text into it. onCreateImpl reads the
 * conversation id from the arguments. The view then fills a plain string list through refresh and
 * registers a chat message listener, which onDestroyViewImpl removes again. Every message event
 * rebuilds the whole list on the UI thread through postRefresh. Sending only hands the text to the
 * chat manager and leaves the list update to those events. Without a chat manager, sending is
 * disabled and the list stays empty.
 */
package com.cyvorio.rc.modules.cscenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ThreadUtils;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.chat.ChatManager;
import com.hyphenate.chat.Message;
import com.hyphenate.helpdesk.easeui.UIProvider;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

/**
 * The chat with the customer service number given as "extra_service_im_number": the messages of
 * the conversation, and a box to write and send one. "type" is the greeting put in the box when
 * the last conversation is over ("isOver").
 */
public class KefuChatFragment extends BaseFragment<MainNavigationFragment> {

    @AttachViewId(R.id.kefu_message_list)
    private ListView messageList;
    @AttachViewId(R.id.kefu_input)
    private EditText inputEdit;
    @AttachViewId(R.id.kefu_send)
    private TextView sendButton;
    @AttachViewId(R.id.title_back)
    private TextView backText;

    /**
     * Both the key of the conversation to load and the sender id that marks a message as coming
     * from the service side.
     */
    private String serviceId;
    /**
     * Label for the visitor's own messages. It is null when the arguments carry no visitor info,
     * and refresh then uses 我.
     */
    private String visitorName;
    private ArrayAdapter<String> adapter;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
        serviceId = getArguments().getString("extra_service_im_number");
        VisitorInfo visitor = getArguments().getParcelable("extra_visitor_info");
        visitorName = visitor == null ? null : visitor.getName();
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getActivity(), R.layout.layout_kefu_chat, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        messageList.setAdapter(adapter);
        // A draft goes into the box only when the previous conversation is marked over and a
        // non-empty type text was passed.
        if (getArguments().getBoolean("isOver") && !TextUtils.isEmpty(getArguments().getString("type"))) {
            inputEdit.setText(getArguments().getString("type"));
        }
        backText.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        ChatManager chat = ChatClient.getInstance().chatManager();
        // Decided once, when the view is built: without a chat manager, the send button stays
        // disabled for the life of this view.
        sendButton.setEnabled(chat != null);
        if (chat != null) {
            chat.addMessageListener(messageListener);
        }
        if (UIProvider.getInstance().getNotifier() != null) {
            UIProvider.getInstance().getNotifier().reset();
        }
        refresh();
    }

    @Override
    public void onDestroyViewImpl() {
        // Removing the listener here pairs with the add in onViewCreatedImpl, so events that
        // arrive after the view is gone no longer reach this fragment's adapter.
        ChatManager chat = ChatClient.getInstance().chatManager();
        if (chat != null) {
            chat.removeMessageListener(messageListener);
        }
        super.onDestroyViewImpl();
    }

    private void refresh() {
        ChatManager chat = ChatClient.getInstance().chatManager();
        // The list is cleared before the chat manager check, so with no manager it shows empty
        // rather than stale.
        adapter.clear();
        if (chat == null) {
            return;
        }
        for (Message message : chat.getMessages(serviceId)) {
            // Any sender other than serviceId counts as the visitor. A message from serviceId
            // shows as 客服: text, and every other message shows under the visitor's name.
            boolean mine = !serviceId.equals(message.getFrom());
            String who = mine ? (visitorName != null ? visitorName : "我") : "客服";
            adapter.add(who + ": " + message.getBody());
        }
        // Scrolls to the newest message, which is the last one added.
        messageList.setSelection(adapter.getCount() - 1);
    }

    private void send() {
        String text = inputEdit.getText().toString().trim();
        ChatManager chat = ChatClient.getInstance().chatManager();
        if (text.length() == 0 || chat == null) {
            return;
        }
        chat.sendMessage(Message.createTxtSendMessage(text, serviceId));
        // The box is cleared right after the send call returns. The sent message shows up through
        // the listener's onMessageSent or status callbacks, not here.
        inputEdit.setText("");
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.kefu_send) {
                send();
            } else if (v.getId() == R.id.title_back) {
                finish();
            }
        }
    };

    private ChatManager.MessageListener messageListener = new ChatManager.MessageListener() {
        @Override
        public void onMessage(List<Message> messages) {
            postRefresh();
        }

        @Override
        public void onCmdMessage(List<Message> messages) {
        }

        @Override
        public void onMessageStatusUpdate() {
            postRefresh();
        }

        @Override
        public void onMessageSent() {
            postRefresh();
        }
    };

    private void postRefresh() {
        // Whatever thread the chat callbacks come on, the adapter is only touched on the UI
        // thread. isAdded skips the rebuild if the fragment was detached before the post runs.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    refresh();
                }
            }
        });
    }
}
