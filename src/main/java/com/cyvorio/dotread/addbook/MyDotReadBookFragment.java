/*
 * Shows the user's shelf of dot-read books in a grid and lets them add, open, delete and pay for
 * books. A type-0 load GETs the shelf into onGet. If the response has a productMap and hasSdkBook
 * is set, the chain is syncBookOrder, then loadBookList, then bindBookSections, then showBookList;
 * otherwise onGet calls showBookList directly. Grid taps open the add page, a DotReadFragment, or
 * an SDK book through RJBookManager. An SdkEvent of type 2 closes the SDK activity and opens the
 * payment scene. A payment result sets pendingOpenBook, and setVisibleToUser reopens pendingBook
 * the next time the fragment becomes visible. Deleting goes through showDeleteDialog, a type-1
 * POST and a reload.
 */
package com.cyvorio.dotread.addbook;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.SceneResultListener;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.base.service.log.LogService;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.adapter.MyBookAdapter;
import com.cyvorio.dotread.core.AppUtils;
import com.cyvorio.dotread.core.DotReadConstants;
import com.cyvorio.dotread.core.DotReadUrls;
import com.cyvorio.dotread.model.HotAreaEvent;
import com.cyvorio.dotread.guide.MyDotReadGuide;
import com.cyvorio.dotread.model2.ShelfResponse;
import com.cyvorio.dotread.setting.CommonDialog;
import com.cyvorio.dotread.setting.CommonDialogBuilder;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.rjsz.booksdk.RJBookManager;
import com.rjsz.booksdk.bean.BookList;
import com.rjsz.booksdk.callback.ReqCallBack;
import com.rjsz.booksdk.event.SdkEvent;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDotReadBookFragment extends BaseFragment {
    private GridView gridView;
    private LinearLayout emptyLayout;
    private View editButton;
    private LinearLayout addBookLayout;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyTitleView;
    private RelativeLayout titleLayout;
    private View backButton;
    private LinearLayout emptyAddLayout;
    private MyBookAdapter bookAdapter;
    private LinearLayout editFinishLayout;
    /**
     * Latest shelf response from onGet. setEditMode, openAddBookPage and bindBookSections read it
     * without a null check, so they need a completed shelf load first.
     */
    private ShelfResponse bookListData;
    /**
     * Maps the key gradename + " " + sectionname to the SDK section. It is rebuilt by loadBookList
     * and read by bindBookSections.
     */
    private HashMap<String, BookList.BookGradeSection> sectionMap = new HashMap<>();
    private static final String TAG = MyDotReadBookFragment.class.getSimpleName();
    /**
     * Set by setVisibleToUser and cleared by openAddBookPage. handleSdkEvent acts only while this
     * is true.
     */
    private boolean isVisibleToUser;
    /**
     * Product info keyed by book id, kept from the shelf response only on the SDK path.
     * startPayment looks up the tapped book's product here.
     */
    private HashMap<String, ShelfResponse.ProductInfo> productMap;
    private String userId;
    /**
     * Set by the payment result callback and consumed once in setVisibleToUser, which then opens
     * pendingBook.
     */
    private boolean pendingOpenBook;
    /**
     * SDK item of the last tapped SDK book. It can be null when bindBookSections found no match.
     */
    private BookList.Item pendingBook;
    private Dialog dialog;

    private Analytics umengService;
    private LogService logService;

    /**
     * Any HotAreaEvent reloads the shelf with action 2, the same action used after a delete.
     * Delivery needs the register call in onCreateImpl.
     */
    @Subscribe
    public void refreshEvent(HotAreaEvent e) {
        loadData(0, 2);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Paired with the unregister in onDestroyImpl so events stop once the fragment is
        // destroyed.
        EventBus.getDefault().register(this);
        // Both services are looked up by name here and are used by every click handler and payment
        // step, so they must exist before any view is clicked.
        umengService = (Analytics) getSystemService("service_umeng");
        logService = (LogService) getSystemService("srv_log");
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_my_dot_read_book_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        initViews(view);
        // Type 0 is handled in onProcess as the shelf GET, and its result arrives in onGet.
        loadData(0, UPDATE_TYPE_DEFAULT);
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gv);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);
        editButton = view.findViewById(R.id.v_edit);
        addBookLayout = (LinearLayout) view.findViewById(R.id.ll_add);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl);
        emptyTitleView = (TextView) view.findViewById(R.id.tv_empty_title);
        titleLayout = (RelativeLayout) view.findViewById(R.id.rl_title);
        backButton = view.findViewById(R.id.v_back);
        emptyAddLayout = (LinearLayout) view.findViewById(R.id.ll_empty_add);
        editFinishLayout = (LinearLayout) view.findViewById(R.id.ll_edit_finish);
        // Swipe refresh starts disabled. When a refresh does fire, the listener reloads through
        // loadDefaultData.
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_main));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        });
        backButton.setOnClickListener(clickListener);
        addBookLayout.setOnClickListener(clickListener);
        emptyAddLayout.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        editFinishLayout.setOnClickListener(clickListener);
        // The back button is shown only in the student app.
        if (!AppUtils.isStudentApp()) {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * 点击事件
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Both add areas log the same two events before opening the add page. The edit and
            // finish controls toggle edit mode.
            if (id == R.id.v_back) {
                finish();
            } else if (id == R.id.ll_add) {
                umengService
                        .onEvent("dot_read_add_book_from_shielf");
                logService.logEvent(DotReadConstants.readingStatId,
                        "", null, null);
                openAddBookPage();
            } else if (id == R.id.ll_empty_add) {
                umengService
                        .onEvent("dot_read_add_book_from_shielf");
                logService.logEvent(DotReadConstants.readingStatId,
                        "", null, null);
                openAddBookPage();
            } else if (id == R.id.v_edit) {
                setEditMode(true);
            } else if (id == R.id.ll_edit_finish) {
                setEditMode(false);
            }
        }
    };

    /**
     * 设置为编辑模式
     *
     * @param isEditMode
     */
    private void setEditMode(boolean isEditMode) {
        // Edit mode is shown only by these visibilities, and the grid click listener ignores taps
        // while editButton is GONE. This needs bookListData and bookAdapter, which are set only
        // after a load that found books.
        editButton.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        addBookLayout.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        editFinishLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        // Marks every shelf item, including the blank add tile that showBookList appended, then
        // resets the adapter so the items redraw.
        for (ShelfResponse.ShelfBook book : bookListData.shelfItems) {
            book.isChecked = isEditMode;
        }
        bookAdapter.setItems(bookListData.shelfItems);
    }

    /**
     * 隐藏非正式布局
     */
    @Override
    public void showContent() {
        // Only hides the loading and empty overlays, leaving the shelf views as showEmptyState
        // left them.
        getLoadingView().setVisibility(View.GONE);
        getEmptyView().setVisibility(View.GONE);
    }

    /**
     * 首次加载时，若列表已有书籍则让loadingView背景透明
     *
     * @param loadType
     * @param loadAction
     */
    @Override
    public void onPreAction(int loadType, int loadAction) {
        super.onPreAction(loadType, loadAction);
        // When loadAction is 1 and the adapter already holds items, the loading overlay turns
        // transparent so the current grid stays visible behind it.
        if (loadAction == 1 && bookAdapter != null && bookAdapter.getItems().size() != 0) {
            getLoadingView().setBackgroundColor(0x00000000);
        }
    }

    @Override
    public DataResponse onProcess(int type, int action, Object... objects) {
        // Type 0 GETs the shelf into a ShelfResponse. Type 1 POSTs a body of the form {"bookid":
        // id}, where objects[0] is the id passed by showDeleteDialog. Other types go to the base
        // class.
        switch (type) {
            case 0:
                return new RequestBuilder<ShelfResponse>().get(DotReadUrls.getShelfBooksUrl(),
                                new ShelfResponse(), -1L);
            case 1:
                JSONObject json = new JSONObject();
                try {
                    // A JSONException here is only printed, and the request is still sent with
                    // whatever the object holds.
                    json.put("bookid", objects[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return new RequestBuilder<DataResponse>().post(DotReadUrls.getRemoveBookUrl(), null, json.toString(),
                                new DataResponse());
            default:
                return super.onProcess(type, action, objects);
        }
    }

    @Override
    public void onGet(int type, int action, DataResponse result,
                      Object... objects) {
        super.onGet(type, action, result, objects);
        // A delete success hides the finish bar and reloads the shelf. The reload's showBookList
        // then makes the edit and add buttons visible again through showEmptyState, which ends
        // edit mode.
        if (type == 1) {
            ToastUtil.showToast(getContext(), "删除成功");
            editFinishLayout.setVisibility(View.GONE);
            loadDefaultData(2);
        } else {
            // Any type other than 1 is treated as the shelf result. The SDK path keeps productMap
            // and studentId and shows a transparent loading overlay while the SDK calls run.
            bookListData = (ShelfResponse) result;
            if (bookListData!=null&&bookListData.productMap != null && bookListData.hasSdkBook) {
                productMap = bookListData.productMap;
                userId = bookListData.studentId;
                Logger.d(TAG, "userId:" + userId);
                getLoadingView().showDefaultLoading();
                getLoadingView().setBackgroundColor(0x00000000);

                // syncBookOrder starts only while a context is still attached. Otherwise the
                // loading overlay stays up and no list is shown.
                if (getContext() != null) {
                    syncBookOrder();
                }

            } else {
                showBookList(bookListData);
            }
        }
    }

    @Override
    public void onFail(int type, int action, DataResponse result,
                       Object... objects) {
        super.onFail(type, action, result, objects);
        // Only a failed shelf load stops the swipe spinner. A failed delete leaves it as it is.
        if (type == 0) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Syncs the SDK orders for userId, then fetches the SDK book list. On failure it shows a toast
     * and the error view on the UI thread, but only if the fragment is still inited.
     */
    private void syncBookOrder() {
        if (getActivity() != null) {
            RJBookManager.getInstance().syncOrder(getActivity(), userId, new ReqCallBack() {
                @Override
                public void onReqSuccess(final Object result) {
                    String json = (String) result;
                    Logger.d(TAG, "同步订单接口返回的json" + json);
                    loadBookList();
                }

                @Override
                public void onReqFailed(final int errorCode, final String errorMsg) {
                    Logger.d(TAG, "同步订单接口返回的错误码" + errorCode + "错误信息" + errorMsg);
                    if (isInited()) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(getActivity(), "同步人教数据失败");
                                getLoadingView().setVisibility(View.GONE);
                                getEmptyView().showError(errorCode + "", errorMsg);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Fetches every SDK book list, fills sectionMap, then binds and shows the shelf.
     */
    private void loadBookList() {
        if (getActivity() != null) {
            RJBookManager.getInstance().getAllBookList(getActivity(), new ReqCallBack() {
                @Override
                public void onReqSuccess(final Object result) {
                    final BookList bookList = (BookList) result;
                    // Result is ignored once the activity is finishing; an empty SDK list still
                    // shows the shelf and hides the loading view.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        if (bookList.booklist != null && bookList.booklist.size() != 0) {
                            List<BookList.BookGrade> booklist = bookList.booklist;
                            // The map is cleared only when the new list is non-empty, so an empty
                            // SDK response keeps the previous sections for binding.
                            if (!sectionMap.isEmpty()) {
                                sectionMap.clear();
                            }
                            // Each section of each grade gets one key. For example, gradename "G1"
                            // with sectionname "S1" gives the key "G1 S1"; a later duplicate key
                            // replaces the earlier one.
                            for (BookList.BookGrade grade : booklist) {
                                for (BookList.BookGradeSection section : grade.grade) {
                                    sectionMap.put(grade.gradename + " " + section.sectionname, section);
                                }
                            }
                        }
                        bindBookSections();
                        getLoadingView().setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReqFailed(final int errorCode, final String errorMsg) {
                    Log.i(TAG, "获取书籍接口返回的错误码" + errorCode + "错误信息" + errorMsg);
                    if (isInited()) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast(getActivity(), "加载失败");
                                getLoadingView().setVisibility(View.GONE);
                                getEmptyView().showError(errorCode + "", errorMsg);
                            }
                        });
                    }
                }
            });
        }
    }

    private void bindBookSections() {
        // Only books with isSdkBook equal to 1 are bound. Others keep whatever bookItem they had.
        for (ShelfResponse.ShelfBook book : bookListData.shelfItems) {
            if (book.isSdkBook == 1) {
                Logger.d(TAG, "grade:" + book.grade);
                // Shelf grades use "·" between grade and section, while sectionMap keys join
                // gradename and sectionname with a space, so the dot is swapped for a space to
                // match. A grade with no matching key gives a null section here and is skipped.
                BookList.BookGradeSection section = sectionMap.get(book.grade.replace("·", " "));
                if (section != null) for (BookList.Item item : section.section) {
                    // Every item whose bookid equals the shelf book id is assigned, so if a
                    // section lists the id twice, the last one wins. For example, a shelf grade
                    // "G1·S1" looks up "G1 S1", then scans that section's items for the id.
                    if (item.bookid.equals(book.bookId)) {
                        book.bookItem = item;
                    }
                }
            }
        }
        showBookList(bookListData);
    }

    /**
     * 显示点读列表
     *
     * @param shelf
     */
    private void showBookList(final ShelfResponse shelf) {
        // An empty shelf shows the empty layout. The guide then appears only in the student app,
        // and only while this user's guide flag (default true) has not been cleared by showGuide.
        if (shelf.shelfItems.size() == 0) {
            showEmptyState(true);
            if (PrefsUtils.getBoolean(
                    "my_dot_read_book_guid" + BaseApp.getUserInfo().userId, true)
                    && AppUtils.isStudentApp()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showGuide();
                    }
                });
            }
        } else {
            showEmptyState(false);
            // A new adapter is built on every load. A blank ShelfBook is appended to the shelf
            // list itself as the trailing add tile, so bookListData.shelfItems also contains it
            // afterwards.
            bookAdapter = new MyBookAdapter(this);
            ShelfResponse.ShelfBook addItem = new ShelfResponse.ShelfBook();
            shelf.shelfItems.add(addItem);
            bookAdapter.setItems(shelf.shelfItems);
            gridView.setAdapter(bookAdapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are ignored in edit mode. Every other tap first sends module stats
                    // carrying the tapped item's bookId.
                    if (editButton.getVisibility() != View.GONE) {
                        umengService
                                .onEvent(DotReadConstants.dianduModule);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("bookId", shelf.shelfItems.get(position).bookId);
                        StatsReporter.sendStats(DotReadConstants.sourceId, map, false);
                        // For non-SDK items the last grid position is the appended add tile, so it
                        // opens the add page. Any other position opens DotReadFragment with the
                        // book id.
                        if (bookAdapter.getItem(position).isSdkBook == 0) {
                            if (position == gridView.getCount() - 1) {
                                umengService
                                        .onEvent("dot_read_add_book_from_shielf");
                                logService.logEvent(DotReadConstants.readingStatId,
                                        "", null, null);
                                openAddBookPage();
                            } else {
                                umengService
                                        .onEvent("dot_read_click_book");
                                logService.logEvent(DotReadConstants.clickBookStatId,
                                        "", null, null);
                                Bundle bundle = new Bundle();
                                bundle.putString("intent_dotread_book_id",
                                        shelf.shelfItems.get(position).bookId);
                                DotReadFragment dotReadFragment = BaseFragment
                                        .newFragment(getActivity(),
                                                DotReadFragment.class);
                                dotReadFragment.setArguments(bundle);
                                showFragment(dotReadFragment);
                            }
                        } else {
                            umengService
                                    .onEvent("b_diandu_book_list_item");
                            logService.logEvent(DotReadConstants.bookListItemStatId, "", null, null);
                            // SDK books remember their item for the payment flow. The checks run
                            // in order: no network shows a toast, a missing item (no match in
                            // bindBookSections) shows a failure toast, and otherwise the book
                            // opens.
                            pendingBook = bookAdapter.getItem(position).bookItem;
                            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                                ToastUtil.showToast(getContext(), "暂无网络，请稍后再试");
                            } else if (pendingBook == null) {
                                ToastUtil.showToast(getContext(), "加载失败");
                            } else if (RJBookManager.getInstance().getBookState(getContext(), pendingBook.bookid) != 1) {
                                Logger.d(TAG, "体验模式打开");
                                RJBookManager.getInstance().openBook(getContext(), pendingBook, true, true);
                            } else {
                                Logger.d(TAG, "购买在线模式打开");
                                RJBookManager.getInstance().openBook(getContext(), pendingBook, false, true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 展示引导
     */
    private void showGuide() {
        Logger.d(TAG, "showguid");
        // The guide runs only while the empty add area is visible. It highlights that area, then
        // clears this user's guide flag so it is not shown again.
        if (emptyAddLayout.getVisibility() != View.GONE) {
            new GuideBuilder(getActivity()).setTargetView(emptyAddLayout)
                    .setAlpha(180).setHighlightCorner(30).setHighlightPadding(-2).addComponent(new MyDotReadGuide())
                    .show(this);
            PrefsUtils.putBoolean("my_dot_read_book_guid" + BaseApp.getUserInfo().userId, false);
        }
    }

    private void openAddBookPage() {
        // Clearing isVisibleToUser makes handleSdkEvent ignore SDK events while the add page is on
        // top. The page starts from the last search grade and publisher kept in the shelf
        // response.
        isVisibleToUser = false;
        Bundle bundle = new Bundle();
        bundle.putInt("intent_grade_id", bookListData.lastSearchGradeId);
        bundle.putInt("intent_publisher_id", bookListData.lastSearchPublisherId);
        bundle.putString("intent_publisher_title", bookListData.lastSearchPublisherTitle);
        bundle.putString("intent_grade_title", bookListData.lastSearchGradeTitle);
        AddBookFragment dotReadFragment = BaseFragment
                .newFragment(getActivity(),
                        AddBookFragment.class);
        dotReadFragment.setArguments(bundle);
        showFragment(dotReadFragment);
    }

    /**
     * 显示空状态
     *
     * @param isEmpty
     */
    private void showEmptyState(boolean isEmpty) {
        // Toggles the shelf controls and the empty layout as opposites. An empty shelf also
        // removes the title background by passing resource 0.
        editButton.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        addBookLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        refreshLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        emptyTitleView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        titleLayout.setBackgroundResource(isEmpty ? 0
                : R.drawable.bg_my_read_title);
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 展示确认是否删除的对话框
     */
    public void showDeleteDialog(final String bookId) {
        // Any dialog that is still showing is dismissed first, so only one delete dialog is open
        // at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new CommonDialogBuilder()
                .withContext(getContext())
                .withContent("确定删除课本吗？")
                .withIcon(R.drawable.ic_confirm_dialog)
                .withButtons("确定", "取消", new CommonDialog.ButtonClickListener() {
                    @Override
                    public void onConfirm() {
                        // Starts the type-1 POST in onProcess with bookId as objects[0]. Success
                        // is handled in onGet.
                        loadData(1, 2, bookId);
                    }

                    @Override
                    public void onCancel() {
                        dialog.dismiss();
                    }
                }).build();
        dialog.show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSdkEvent(final SdkEvent event) {
        // Runs on the main thread and acts only while the fragment is visible and the event type
        // is 2. It logs the pay stats and finishes the SDK activity carried by the event.
        if (isVisibleToUser && event.eventType == 2) {
            umengService.onEvent("b_diandu_book_read_pay");
            logService.logEvent(DotReadConstants.bookReadPayStatId,
                    "", null, null);
            event.activity.finish();
            // startPayment runs 200 ms later on the grid's handler, after the SDK activity has
            // been asked to finish.
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPayment(event.bookId);
                }
            }, 200);
        }
    }

    /**
     * 开始支付
     *
     * @param bookId
     */
    private void startPayment(String bookId) {
        Bundle paymentBundle = new Bundle();
        // Nothing happens when productMap has no entry for the book id. Otherwise the bundle
        // carries the product's id, title, subtitle and origin price, with the VIP and ad fields
        // left empty or false.
        ShelfResponse.ProductInfo product = productMap.get(bookId);
        if (product != null) {
            paymentBundle.putString("productID", product.productId);
            paymentBundle.putString("product_name", product.title);
            paymentBundle.putString("product_desc", product.subTitle);
            paymentBundle.putString("product_price", product.originPrice);
            paymentBundle.putInt("payment_come_from", 23);
            paymentBundle.putString("vip_price", "");
            paymentBundle.putBoolean("is_vip", false);

            paymentBundle.putString("ad_title", "");
            paymentBundle.putString("ad_desc", "");
            paymentBundle.putString("ad_url", "");
            paymentBundle.putBoolean("ad_is_show", false);
            // Outside the student app, the bundle also names the unlock and pay-verify endpoints.
            if (!AppUtils.isStudentApp()) {
                paymentBundle.putString("product_pay_url", "ss/parse-package/unlock");
                paymentBundle.putString("product_pay_verify", "ss/parse-package/pay-verify");
            }
            // Opens the doPay scene. Its result callback logs the success stats and sets
            // pendingOpenBook. If no such scene exists, the exception is only printed and no
            // payment opens.
            try {
                ((BaseFragment) getUIFragmentHelper().openScene("doPay",
                        paymentBundle))
                        .setSceneResultListener(new SceneResultListener() {
                            @Override
                            public void onResult(boolean result, Bundle paymentBundle) {
                                umengService
                                        .onEvent("b_diandu_book_read_pay_succeed");
                                logService.logEvent(DotReadConstants.bookReadPaySucceedStatId,
                                        "", null, null);
                                pendingOpenBook = true;
                            }
                        });
            } catch (FragmentNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setVisibleToUser(boolean visibleToUser) {
        super.setVisibleToUser(visibleToUser);
        // Records visibility for handleSdkEvent. Each time the fragment becomes visible after
        // init, the shelf reloads.
        isVisibleToUser = visibleToUser;
        if (visibleToUser && isInited()) {
            Logger.d(TAG, "loaddata");
            loadDefaultData(UPDATE_TYPE_DEFAULT);
            if (pendingOpenBook) {
                // The flag is cleared before pendingBook opens, so a completed payment opens the
                // book only once, with both flags false.
                pendingOpenBook = false;
                RJBookManager.getInstance().openBook(getContext(), pendingBook, false, false);
            }
            // This checks the shelf from before the reload just started. Unlike showBookList, the
            // guide here shows only outside the student app, after a 500 ms delay.
            if (bookListData != null) {
                if (bookListData.shelfItems.size() == 0
                        && PrefsUtils.getBoolean("my_dot_read_book_guid"
                        + BaseApp.getUserInfo().userId, true)
                        && !AppUtils.isStudentApp()) {
                    ThreadUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGuide();
                        }
                    }, 500);

                }
            }
        }
    }
}
