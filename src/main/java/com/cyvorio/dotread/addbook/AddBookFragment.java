/*
 * Shows the books for one grade and publisher pair in a grid, lets the user pick another pair from
 * a popup, and lets them add, open or buy a book. Each loadData type matches a branch in onProcess
 * and onGet: 1 adds a book, 2 fetches the publisher list and opens the popup, and any other value
 * fetches the book list. When the list holds SDK books, the fragment chains syncOrder, then
 * getAllBookList, then bindBookItems, and only then fills the grid. Popup callbacks set
 * publisherChanged and skipDismissHandling, and the dismiss listener reads them. A paid SDK book
 * is reopened through pendingOpenBook once the fragment is visible again.
 */
package com.cyvorio.dotread.addbook;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.app.fragment.SceneResultListener;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.service.navigate.exception.FragmentNotFoundException;
import com.solsabex.framework.utils.BaseApp;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.cyvorio.base.service.log.LogService;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.adapter.BookAddAdapter;
import com.cyvorio.dotread.core.AppUtils;
import com.cyvorio.dotread.core.DotReadConstants;
import com.cyvorio.dotread.core.DotReadUrls;
import com.cyvorio.dotread.model.DotReadTag;
import com.cyvorio.dotread.model.HotAreaEvent;
import com.cyvorio.dotread.guide.AddBookStepOneGuide;
import com.cyvorio.dotread.guide.AddBookStepThreeGuide;
import com.cyvorio.dotread.guide.AddBookStepTwoGuide;
import com.cyvorio.dotread.model2.BookListResponse;
import com.cyvorio.dotread.model2.PublisherListResponse;
import com.cyvorio.dotread.model2.ShelfResponse;
import com.cyvorio.dotread.setting.PopupHelper;
import com.cyvorio.dotread.widgets.SelectPublisherView;
import com.cyvorio.rc.commons.dialog.StatsReporter;
import com.cyvorio.rc.commons.service.Analytics;
import com.cyvorio.rc.commons.widgets.guide.GuideBuilder;
import com.cyvorio.rc.commons.widgets.guide.GuidePage;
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

/**
 * As the popup's OnSelectListener, it receives onBack, onAddBook and onPublisherSelected, and each
 * of these dismisses the popup after setting the flags the dismiss listener reads.
 */
public class AddBookFragment extends BaseFragment implements SelectPublisherView.OnSelectListener {

    private static final String TAG = AddBookFragment.class.getSimpleName();

    // 视图
    private View rootView;
    private TextView titleView;
    private GridView gridView;
    private View backView;
    private View titleLayout;
    private View arrowView;

    // 数据
    private int gradeId;
    /**
     * Together with gradeId, selects the book list URL in onProcess; both are replaced when a
     * publisher is chosen. A gradeId of 0 means no pair is chosen yet.
     */
    private int publisherId;
    private PublisherListResponse publisherData;
    private BookListResponse bookListData;
    /**
     * SDK book sections keyed as "gradename sectionname" with a single space between them;
     * bindBookItems looks entries up with that key.
     */
    private HashMap<String, BookList.BookGradeSection> gradeSections = new HashMap<>();
    /**
     * Only assigned, from the static BookListResponse.productMap, when the list has SDK books;
     * startPayment reads it by book id.
     */
    private HashMap<String, ShelfResponse.ProductInfo> productMap;
    /**
     * Student id from the book list response, passed to the SDK's syncOrder.
     */
    private String orderKey;

    // 弹窗
    private PopupWindow publisherPopup;
    /**
     * Pair chosen in the popup, stored by onPublisherSelected and applied by the dismiss listener.
     */
    private PublisherListResponse.GradePublisher selectedGrade;
    private boolean publisherChanged = false;
    /**
     * Starts true, so a dismissal that no callback prepared does nothing. Only onBack and
     * onPublisherSelected set it to false.
     */
    private boolean skipDismissHandling = true;

    // 支付与统计
    private boolean pendingOpenBook;
    /**
     * Last SDK book the user tapped; it is kept so that setVisibleToUser can open it after a
     * successful payment.
     */
    private BookList.Item pendingBook;
    private Analytics umengService;
    private LogService logService;

    // 传递数据
    private String gradeTitle;
    private String publisherTitle;
    /**
     * When true, taps, purchase starts and payment successes also send ad statistics.
     */
    private boolean fromAd = false;

    /**
     * 刷新课本列表
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void addBookListRefreshEvent(DotReadTag tag) {
        // Any DotReadTag posted on the EventBus reloads data; the same call runs after a
        // successful payment.
        loadDefaultData(2);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        // Needed for both @Subscribe methods to receive events; it is paired with the unregister
        // call in onDestroyImpl.
        EventBus.getDefault().register(this);
        umengService = (Analytics) getSystemService("service_umeng");
        logService = (LogService) getSystemService("srv_log");
        Bundle arguments = this.getArguments();
        if (arguments != null) {
            // Missing keys leave gradeId at 0, which makes onViewCreatedImpl open the publisher
            // chooser instead of loading books.
            gradeId = arguments.getInt("intent_grade_id");
            publisherId = arguments.getInt("intent_publisher_id");
            gradeTitle = arguments.getString("intent_grade_title");
            publisherTitle = arguments.getString("intent_publisher_title");
            fromAd = arguments.getBoolean("is_from_ad", false);
        }
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        return View.inflate(getContext(), R.layout.layout_add_book_fragment, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        initViews(view);

        // No pair chosen: the title shows a placeholder, the arrow is hidden, and the publisher
        // list loads in default mode, so the popup fills the screen.
        if (gradeId == 0) {
            titleView.setText("请选择教育出版社");
            arrowView.setVisibility(View.GONE);
            loadData(2, UPDATE_TYPE_DEFAULT);
        } else {
            setTitleText(gradeTitle, publisherTitle);
            // A pair is known from the arguments, so its title is shown and the book list (type 0)
            // loads straight away.
            loadData(0, UPDATE_TYPE_DEFAULT);
        }
    }

    private void initViews(View view) {
        titleLayout = view.findViewById(R.id.ll_add_book_title);
        titleView = (TextView) view.findViewById(R.id.tv_add_book_title);
        arrowView = view.findViewById(R.id.v_arrow);
        gridView = (GridView) view.findViewById(R.id.gv);
        backView = view.findViewById(R.id.v_back);
        rootView = view.findViewById(R.id.ll_root);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                umengService.onEvent("dot_read_click_select_publisher");
                logService.logEvent(DotReadConstants.LOG_CLICK_SELECT_PUBLISHER, "", null, null);
                setArrowIcon(R.drawable.ic_arrow_up);
                // Type 2 with loadDataType 2 makes onGet open a 500dp popup below the title
                // instead of a full-screen one.
                loadData(2, 2);
            }
        });
    }

    private void setArrowIcon(final int resourceId) {
        // Called from popup and click callbacks, so the view change is posted to the UI thread.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrowView.setVisibility(View.VISIBLE);
                arrowView.setBackgroundResource(resourceId);
            }
        });
    }

    private void showPublisherPopup(int windowMode) {
        // A new popup is built on each call and replaces the field, so later callbacks act on the
        // latest one.
        publisherPopup = PopupHelper.showPublisherPopup(getActivity(), publisherData,
                gradeId, this, windowMode, titleView.getText().toString());
        // A full-screen popup slides up from the bottom; a partial-height popup opens with no
        // animation.
        if (windowMode == WindowManager.LayoutParams.MATCH_PARENT) {
            publisherPopup.setAnimationStyle(R.style.popupwindow_anim_bottom_to_top_style);
        } else {
            publisherPopup.setAnimationStyle(0);
        }
        publisherPopup.update();
        // Shown only if not already showing, so a reload while the popup is open does not show it
        // twice.
        if (!publisherPopup.isShowing()) {
            publisherPopup.showAtLocation(titleLayout, Gravity.TOP | Gravity.CENTER, 0, 0);
        }

        publisherPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setArrowIcon(R.drawable.ic_arrow_down);
                // Handled only if a callback cleared skipDismissHandling. After onBack
                // (publisherChanged false) the fragment closes. After onPublisherSelected the new
                // pair is logged, the title and ids are replaced, and the book list reloads.
                if (!skipDismissHandling) {
                    if (!publisherChanged) {
                        finish();
                    } else {
                        umengService.onEvent("dot_read_selected_publisher");
                        HashMap<String, String> gradePublisherParams = new HashMap<>();
                        gradePublisherParams.put("grade", selectedGrade.gradeTitle);
                        gradePublisherParams.put("publisher", selectedGrade.publisher.name);
                        logService.logEvent(DotReadConstants.LOG_SELECT_PUBLISHER, AppUtils.toJsonString(gradePublisherParams), null, null);
                        gradeTitle = selectedGrade.gradeTitle;
                        setTitleText(selectedGrade.gradeTitle, selectedGrade.publisher.name);
                        gradeId = selectedGrade.gradeId;
                        publisherId = selectedGrade.publisherId;
                        loadData(0, 2);
                    }
                    // Restores the defaults so that a later dismissal, such as one from onAddBook,
                    // is ignored until a callback sets the flags again.
                    skipDismissHandling = true;
                    publisherChanged = false;
                }
            }
        });
    }

    @Override
    public void showContent() {
        getLoadingView().setVisibility(View.GONE);
        getEmptyView().setVisibility(View.GONE);
    }

    @Override
    public DataResponse onProcess(int type, int loadDataType, Object... objects) {
        DataResponse response = null;
        // 1: 添加课本，2: 出版社列表，其他: 课本列表
        if (type == 1) {
            JSONObject object = new JSONObject();
            try {
                object.put("bookid", objects[0]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Posts a JSON body holding the book id from the first extra argument, which addBook
            // passes through loadData.
            response = new RequestBuilder<DataResponse>().post(DotReadUrls.getAddBookUrl(), null, object.toString(), new DataResponse());
        } else if (type == 2) {
            response = new RequestBuilder<>().get(DotReadUrls.getAllGradePublishersUrl(), new PublisherListResponse(), -1L);
        } else {
            response = new RequestBuilder<>().get(DotReadUrls.getGradePublisherBooksUrl(gradeId, publisherId), new BookListResponse(), -1L);
        }
        return response;
    }

    @Override
    public void onGet(int type, int loadDataType, DataResponse result, Object... objects) {
        super.onGet(type, loadDataType, result, objects);
        // 添加并加载全部书籍
        if (type == 1) {
            ToastUtil.showToast(getContext(), "添加课本成功");
            // After a successful add, the book list reloads and a HotAreaEvent tells subscribers
            // to refresh.
            loadData(0, 2);
            // 书籍抽屉书籍刷新
            EventBus.getDefault().post(new HotAreaEvent());
            // 加载出版社数据
        } else if (type == 2) {
            publisherData = (PublisherListResponse) result;
            // Default mode opens the popup full screen; any other mode gives it a height of 500dp
            // converted to pixels.
            if (loadDataType == UPDATE_TYPE_DEFAULT) {
                showPublisherPopup(WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                showPublisherPopup(DensityUtils.dip2px(500.0F));
            }
        } else {
            bookListData = (BookListResponse) result;

            // SDK books need their SDK item objects before they can be opened, so a loading view
            // with a transparent background stays over the grid while orders sync and the SDK list
            // loads. Lists without SDK books are shown at once.
            if (BookListResponse.hasSdkBook) {
                productMap = BookListResponse.productMap;
                orderKey = bookListData.studentId;
                getLoadingView().showDefaultLoading();
                getLoadingView().setBackgroundColor(0);
                if (getContext() != null) {
                    syncBookOrder();
                }
            } else {
                showBookList(bookListData);
            }
        }
    }

    private void syncBookOrder() {
        if (getActivity() != null) {
            // On success, the SDK book list is fetched next. On failure, the chain stops and an
            // error view replaces the loading view.
            RJBookManager.getInstance().syncOrder(getActivity(), orderKey, new ReqCallBack() {

                @Override
                public void onReqSuccess(Object result) {
                    String json = (String) result;
                    Logger.d(TAG, "同步订单接口返回的json" + json);

                    loadAllBooks();
                }

                @Override
                public void onReqFailed(int errorCode, String errorMsg) {
                    Logger.d(TAG, "同步订单接口返回的错误码" + errorCode + "错误信息" + errorMsg);
                    // The toast and error views are updated only when isInited() is true.
                    if (isInited()) {
                        ToastUtil.showToast(getActivity(), "同步人教数据失败");
                        getLoadingView().setVisibility(View.GONE);
                        getEmptyView().showError("" + errorCode, errorMsg);
                    }
                }
            });
        }
    }

    private void loadAllBooks() {
        if (getActivity() != null) {
            RJBookManager.getInstance().getAllBookList(getActivity(), new ReqCallBack() {
                @Override
                public void onReqSuccess(Object result) {
                    // The result is dropped if the activity is gone or finishing.
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        BookList bookList = (BookList) result;
                        if (bookList.booklist != null && bookList.booklist.size() != 0) {
                            List<BookList.BookGrade> booklist = bookList.booklist;
                            // Cleared so that sections from an earlier load do not stay under old
                            // keys. A null or empty SDK list leaves the map as it was.
                            if (!gradeSections.isEmpty()) {
                                gradeSections.clear();
                            }
                            // 以“年级 学期”为键缓存课本分组
                            for (BookList.BookGrade bookGrade : booklist) {
                                for (BookList.BookGradeSection bookGradeSection : bookGrade.grade) {
                                    // For example, grade name "A级" and section "B" are stored
                                    // under the key "A级 B".
                                    gradeSections.put(bookGrade.gradename + " " + bookGradeSection.sectionname, bookGradeSection);
                                }
                            }
                        }
                        // Runs even when the SDK list was empty. Unmatched SDK items then keep a
                        // null bookItem, and a tap on one of them shows "加载失败".
                        bindBookItems();
                        getLoadingView().setVisibility(View.GONE);
                    }
                }

                @Override
                public void onReqFailed(int errorCode, String errorMsg) {
                    Log.i(TAG, "获取书籍接口返回的错误码" + errorCode + "错误信息" + errorMsg);
                    if (isInited()) {
                        ToastUtil.showToast(getActivity(), "加载失败");
                        getLoadingView().setVisibility(View.GONE);
                        getEmptyView().showError("" + errorCode, errorMsg);
                    }
                }
            });
        }
    }

    private void bindBookItems() {
        // Only items flagged isSdkBook == 1 are matched. All of them look up the same section,
        // whose key is derived from the current gradeTitle.
        for (BookListResponse.BookListItem item : bookListData.books) {
            if (item.isSdkBook == 1) {
                Logger.d(TAG, "grade:" + gradeTitle.replace("级", "级 "));
                // Inserting a space after "级" turns a title such as "A级B" into the key "A级 B", the
                // same form loadAllBooks builds.
                BookList.BookGradeSection gradeSection = gradeSections.get(gradeTitle.replace("级", "级 "));
                if (gradeSection == null) {
                    continue;
                }
                List<BookList.Item> items = gradeSection.section;
                for (BookList.Item element : items) {
                    // The loop does not stop at the first match, so if two SDK items share a book
                    // id, the last one is attached.
                    if (element.bookid.equals(item.bookId)) {
                        item.bookItem = element;
                    }
                }
            }
        }
        showBookList(bookListData);
    }

    @Override
    public void onFail(int type, int loadDataType, DataResponse result, Object... objects) {
        super.onFail(type, loadDataType, result, objects);

    }

    private void showBookList(final BookListResponse result) {
        // A new adapter replaces the old one on every load; the click listener reads items from
        // this adapter.
        final BookAddAdapter adapter = new BookAddAdapter(this);
        adapter.setItems(result.books);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                umengService.onEvent(DotReadConstants.dianduModule);
                HashMap<String, String> map = new HashMap<>();
                map.put("bookId", adapter.getItem(position).bookId);
                StatsReporter.sendStats(DotReadConstants.sourceId, map, false);
                // A book flagged 0 opens inside this app through DotReadFragment using its id. Any
                // other flag goes through the SDK and needs an attached bookItem.
                if (adapter.getItem(position).isSdkBook == 0) {
                    umengService.onEvent("dot_read_click_book");
                    logService.logEvent(DotReadConstants.clickBookStatId, "", null, null);

                    if (fromAd) {
                        umengService.onEvent("diandu_ad_click_openfreebook");
                        StatsReporter.sendStats("1263", null, false);
                    }

                    Bundle args = new Bundle();
                    args.putString("intent_dotread_book_id", adapter.getItem(position).bookId);
                    DotReadFragment fragment = newFragment(getActivity(), DotReadFragment.class);
                    fragment.setArguments(args);
                    showFragment(fragment);

                } else {
                    umengService.onEvent("b_diandu_book_list_item");
                    logService.logEvent(DotReadConstants.bookListItemStatId, "", null, null);

                    if (fromAd) {
                        umengService.onEvent("diandu_ad_click_openbook");
                        StatsReporter.sendStats("1264", null, false);
                    }

                    pendingBook = adapter.getItem(position).bookItem;

                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        ToastUtil.showToast(getContext(), "暂无网络，请稍后再试");
                    } else if (pendingBook == null) {
                        ToastUtil.showToast(getContext(), "加载失败");
                    } else {
                        // A book state of 1 opens the book with the third argument set to false,
                        // logged as the purchased online mode. Any other state passes true, logged
                        // as trial mode.
                        if (RJBookManager.getInstance().getBookState(getContext(), pendingBook.bookid) != 1) {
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
        // 第一次进入添加课本展示蒙层引导
        if (PrefsUtils.getBoolean("add_book_guide_step_one" + BaseApp.getUserInfo().userId, true)) {
            // after the grid's layout: the guide points at its first book
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    // An empty grid has no first child to point at, so no guide is shown.
                    if (gridView.getChildAt(0) != null) {
                        showGuide("one");
                    }
                }
            });
        }
    }

    /**
     * Shows one step of a three-step overlay. Steps one and two highlight views inside the first
     * grid cell, and step three highlights the title. Dismissing a step shows the next one through
     * the GuideListener.
     */
    private void showGuide(String tag) {
        GuidePage guidePage;
        View view;
        if (TextUtils.equals("one", tag)) {
            guidePage = new AddBookStepOneGuide();
            view = gridView.getChildAt(0).findViewById(R.id.ll_add);
        } else if (TextUtils.equals("two", tag)) {
            guidePage = new AddBookStepTwoGuide();
            view = gridView.getChildAt(0).findViewById(R.id.iv_book);
        } else {
            guidePage = new AddBookStepThreeGuide();
            view = titleView;
        }

        GuideBuilder builder = new GuideBuilder(getActivity());
        builder.setTargetView(view).setAlpha(180).setHighlightPadding(30).addComponent(guidePage).setGuideListener(new GuideBuilder.GuideListener() {
            @Override
            public void onShown(String tag) {
            }

            @Override
            public void onDismiss(String tag) {
                if (tag.equals("one")) {
                    showGuide("two");
                } else if (tag.equals("two")) {
                    showGuide("three");
                }
            }

        }, tag).show(this);
        // Written on every step, so the guide does not start again after its first step has been
        // shown.
        PrefsUtils.putBoolean("add_book_guide_step_one" + BaseApp.getUserInfo().userId, false);
    }

    public void addBook(String bookId) {
        umengService.onEvent("dot_read_add_book");
        HashMap<String, String> map = new HashMap<>();
        map.put("bookId", bookId);
        logService.logEvent(DotReadConstants.LOG_ADD_BOOK, AppUtils.toJsonString(map), null, null);
        // Sends a type 1 request with the book id as its extra argument; onGet then reloads the
        // list with loadDataType 2.
        loadData(1, 2, bookId);
    }


    @Override
    public void onBack() {
        if (publisherPopup != null && publisherPopup.isShowing()) {
            // With skipDismissHandling false and publisherChanged false, the dismiss listener
            // closes the fragment.
            publisherChanged = false;
            skipDismissHandling = false;
            publisherPopup.dismiss();
        }
    }

    @Override
    public void onAddBook() {
        if (publisherPopup != null && publisherPopup.isShowing()) {
            // The popup closes with no further handling and the current pair stays.
            skipDismissHandling = true;
            publisherPopup.dismiss();
        }
    }

    @Override
    public void onPublisherSelected(PublisherListResponse.GradePublisher gradePublisher) {
        // A selection counts only while the popup is showing; the dismiss listener then applies
        // it.
        if (publisherPopup != null && publisherPopup.isShowing()) {
            selectedGrade = gradePublisher;
            publisherChanged = true;
            skipDismissHandling = false;
            publisherPopup.dismiss();
        }
    }

    private void setTitleText(String gradeTitle, String publisherTitle) {
        titleView.setText(gradeTitle + " · " + publisherTitle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleSdkEvent(final SdkEvent event) {
        // An event type of 2 starts a purchase. The SDK activity is finished, then payment starts
        // 200 ms later through the grid's handler.
        if (event.eventType == 2) {
            umengService.onEvent("b_diandu_book_read_pay");
            logService.logEvent(DotReadConstants.bookReadPayStatId, "", null, null);

            if (fromAd) {
                umengService.onEvent("diandu_ad_click_openbook_buy");
                StatsReporter.sendStats("1265", null, false);
            }

            event.activity.finish();
            gridView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startPayment(event.bookId);
                }
            }, 200L);
        }
    }

    private void startPayment(String bookid) {
        Bundle args = new Bundle();
        // If the book id has no product entry, nothing opens.
        ShelfResponse.ProductInfo productInfo = productMap.get(bookid);
        if (productInfo != null) {
            args.putString("productID", productInfo.productId);
            args.putString("product_name", productInfo.title);
            args.putString("product_desc", productInfo.subTitle);
            args.putString("product_price", productInfo.originPrice);
            // The student app tags the payment source as 23 and the other app as 4; only the other
            // app also passes its own pay and verify paths.
            if (AppUtils.isStudentApp()) {
                args.putInt("payment_come_from", 23);
            } else {
                args.putInt("payment_come_from", 4);
            }
            args.putString("vip_price", "");
            args.putBoolean("is_vip", false);
            args.putString("ad_title", "");
            args.putString("ad_desc", "");
            args.putString("ad_url", "");
            args.putBoolean("ad_is_show", false);
            if (!AppUtils.isStudentApp()) {
                args.putString("product_pay_url", "ss/parse-package/unlock");
                args.putString("product_pay_verify", "ss/parse-package/pay-verify");
            }
            try {
                BaseFragment payFragment = (BaseFragment) getUIFragmentHelper().openScene("doPay", args);
                // Only a successful result counts: it sets pendingOpenBook and reloads data. The
                // book itself opens in setVisibleToUser.
                payFragment.setSceneResultListener(new SceneResultListener() {
                    @Override
                    public void onResult(boolean isSucceed, Bundle bundle) {
                        if (!isSucceed) {
                            return;
                        }
                        umengService.onEvent("b_diandu_book_read_pay_succeed");
                        logService.logEvent(DotReadConstants.bookReadPaySucceedStatId, "", null, null);

                        if (fromAd) {
                            umengService.onEvent("diandu_ad_click_openbook_buy_ok");
                            StatsReporter.sendStats("1266", null, false);
                        }

                        pendingOpenBook = true;
                        loadDefaultData(2);
                    }
                });
            } catch (FragmentNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyImpl() {
        super.onDestroyImpl();
        // Matches the register call in onCreateImpl, so events stop reaching this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setVisibleToUser(boolean visible) {
        super.setVisibleToUser(visible);
        // 从支付页面返回时打开已购买的书籍
        if (visible && isInited() && pendingOpenBook) {
            pendingOpenBook = false;
            RJBookManager.getInstance().openBook(getContext(), pendingBook, false, false);
        }
    }
}
