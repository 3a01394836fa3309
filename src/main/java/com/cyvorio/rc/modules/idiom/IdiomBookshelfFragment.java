/*
 * Shows the phrases of one phrase package in a grid and lets the user open a phrase to learn it or
 * buy the package. onViewCreatedImpl reads the package id, sets up the adapter and calls
 * loadDefaultData. onProcess fetches the shelf for that id, and onGetCache and onGet both pass
 * their response to refreshData, which stores the package and updates the grid, unlock banner and
 * progress text. Unlocked phrases open IdiomLearnFragment, while locked ones and the unlock button
 * show a dialog that leads to PaymentListFragment. Star-prize and payment-success broadcasts
 * reload the shelf.
 */
package com.cyvorio.rc.modules.idiom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.cyvorio.rc.base.bean.Phrase;
import com.cyvorio.rc.base.bean.PhrasePackage;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.idiom.adapter.BookshelfAdapter;
import com.cyvorio.rc.modules.idiom.dialog.MessageDialog;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.modules.payment.PaymentListFragment;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.BroadcastActions;
import com.cyvorio.rc.student.pk.R;

import java.util.HashMap;

/**
 * 成语词典 - 书架
 */
public class IdiomBookshelfFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.idiom_map_back)
    private ImageView backButton;
    @AttachViewId(R.id.idiom_learn_progress)
    private TextView progressText;
    @AttachViewId(R.id.idiom_unlock_bookshelf_rl)
    private RelativeLayout unlockLayout;
    @AttachViewId(R.id.idiom_unlock_bookshelf_btn)
    private ImageView unlockButton;
    @AttachViewId(R.id.gv_idiom_bookshelf)
    private GridView bookshelfGrid;

    /**
     * Created in onViewCreatedImpl before the first load, because refreshData and the item click
     * listener both use it.
     */
    private BookshelfAdapter bookshelfAdapter;

    /** 成语书籍数据 */
    private PhrasePackage bookshelfData;

    /** 成语包id */
    private int packageId;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
        setTitleStyle(TITLE_STYLE_NONE);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // 播放背景音乐
        getUIFragmentHelper().playAudio("music/idiom_learn_bgm.mp3", true);
        // Inflated without a parent, so layout_ attributes on the layout's root are ignored.
        return View.inflate(getActivity(), R.layout.layout_idiom_bookshelf, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        bindBackButton();
        // Read with getInt, so a missing key yields 0; openLearnPage forwards the same id as a
        // String.
        packageId = getArguments().getInt("bundle_args_package_id");
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEventName("b_phrase_list_purchase_bottom");
                showPurchaseDialog();
            }
        });

        bookshelfAdapter = new BookshelfAdapter(getActivity());
        bookshelfGrid.setAdapter(bookshelfAdapter);
        bookshelfGrid.setOnItemClickListener(itemClickListener);
        // Runs last so that packageId and the adapter both exist by the time onProcess and
        // refreshData use them.
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    private void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onPreAction(int type, int tag) {
        super.onPreAction(type, tag);
        // Colour 0 is fully transparent, so the shelf layout behind the loading view stays
        // visible.
        getLoadingView().setBackgroundColor(0);
    }

    @Override
    public DataResponse onProcess(int type, int tag, Object... params) {
        super.onProcess(type, tag, params);
        // The request URL depends only on packageId; an empty PhrasePackage is handed to the
        // builder along with it.
        String url = ApiUrls.getBookshelfUrl(packageId);
        PhrasePackage result = new PhrasePackage();
        return new RequestBuilder<PhrasePackage>().get(url, result, -1L);
    }

    @Override
    public void onGetCache(int type, int tag, DataResponse result) {
        super.onGetCache(type, tag, result);
        // Cached and fresh responses take the same path, so whichever arrives later overwrites the
        // grid items, banner and progress text.
        refreshData(type, tag, result);
    }

    @Override
    public void onGet(int type, int tag, DataResponse result, Object... params) {
        super.onGet(type, tag, result, params);
        refreshData(type, tag, result);
    }

    /**
     * A null response only shows the content view and keeps any earlier data, and a response whose
     * phrases are null changes nothing. Otherwise the package is kept for the purchase dialog and
     * the banner hides when buyed is true. The progress reads "3/20" for learnProgress 3 and
     * totalProgress 20.
     */
    private void refreshData(int type, int tag, DataResponse result) {
        if (result == null) {
            showContent();
        } else {
            PhrasePackage data = (PhrasePackage) result;
            if (data.phrases != null) {
                bookshelfData = data;
                bookshelfAdapter.setItems(data.phrases);
                if (data.buyed) {
                    unlockLayout.setVisibility(View.GONE);
                } else {
                    unlockLayout.setVisibility(View.VISIBLE);
                }
                progressText.setText(data.learnProgress + "/" + data.totalProgress);
            }
        }
    }

    @Override
    public void onFriendsDataChange(Intent intent) {
        super.onFriendsDataChange(intent);
        // The action may be null; comparing from the constant side keeps such a broadcast from
        // throwing.
        String action = intent.getStringExtra(BroadcastActions.extraAction);
        // Both matching actions reload with update type 2, fetching the shelf again so the unlock
        // state and progress are current.
        if ("action_learn_prize_star".equals(action)) {
            // 获取奖励星星
            loadDefaultData(2);
        }
        // 支付成功
        if (BroadcastActions.idiomPaySuccessAction.equals(action)) {
            loadDefaultData(2);
        }
    }

    private void openLearnPage(Phrase item) {
        Bundle args = new Bundle();
        // Stored as a String here, although this fragment received the id as an int under the same
        // key.
        args.putString("bundle_args_package_id", String.valueOf(packageId));
        args.putSerializable("bundle_args_online_idiom_learn_info", item);

        IdiomLearnFragment fragment = newFragment(getActivity(),
                IdiomLearnFragment.class);
        fragment.setArguments(args);
        showFragment(fragment);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Every tap logs b_phrase_list_study, then a learn or a purchase event depending on
            // whether the phrase is unlocked.
            Phrase item = bookshelfAdapter.getItem(position);
            AnalyticsUtils.trackEventName("b_phrase_list_study");
            if (item.unlocked) {
                AnalyticsUtils.trackEventName("b_phrase_list_learn");
                openLearnPage(item);
            } else {
                // 弹出提示购买成语的对话框
                AnalyticsUtils.trackEventName("b_phrase_list_purchase");
                showPurchaseDialog();
            }
        }
    };

    private void showPurchaseDialog() {
        // A new dialog is built on each call; the final local lets the OK listener dismiss this
        // same dialog.
        final MessageDialog messageDialog = (MessageDialog) BaseDialog
                .createCenterDialog(getActivity(), MessageDialog.class, 40);
        messageDialog.setTitle("解锁该成语需要购买");
        messageDialog.setIconResource(R.drawable.dialog_idiom_map_locked);
        messageDialog.setDesc("购买之前必须告诉爸爸妈妈，否则发生的服务问题星河学堂有权不处理");
        messageDialog.setShowClose(false);
        messageDialog.setOkButton("解锁成语", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> evt = new HashMap<>();
                evt.put("packageId", String.valueOf(packageId));
                AnalyticsUtils.trackEvent("b_phrase_list_payment", evt);

                messageDialog.dismiss();
                Bundle bundle = new Bundle();
                // The payment list gets the loaded package's productId as its jump position;
                // bookshelfData is set by refreshData.
                bundle.putString("jump_position", bookshelfData.productId);
                PaymentListFragment fragment = newFragment(
                        getActivity(), PaymentListFragment.class);
                fragment.setArguments(bundle);
                showFragment(fragment);
            }
        });
        messageDialog.show(this);
    }
}
