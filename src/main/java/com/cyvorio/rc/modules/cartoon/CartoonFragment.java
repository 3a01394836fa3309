/*
 * Shows the cartoon list screen. onProcess requests a CartoonList, and onGet rebuilds a merged
 * adapter: a poster header comes first, then a three-column grid of cartoons. Tapping a cartoon
 * runs UnzipTask, which unpacks the local archive in the background and then opens
 * CartoonReaderFragment with the page file list; the buy action opens a purchase dialog instead. A
 * DownloadManager listener, registered from view creation until view destruction, redraws the row
 * whose download changed. The card count first shows the StudyCardView bonus and is replaced by
 * the server count once a response arrives.
 */
package com.cyvorio.rc.modules.cartoon;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.cyvorio.rc.widgets.SimpleRecycleView;
import com.solsabex.framework.codec.UrlUtils;
import com.solsabex.framework.data.DataResponse;
import com.solsabex.framework.network.RequestBuilder;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.imageloader.base.display.ImageViewDisplayer;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.PrefsUtils;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.CartoonList;
import com.cyvorio.rc.base.utils.ApiUrls;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.commons.service.StudyCardView;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.cartoon2.CartoonAdapter;
import com.cyvorio.rc.modules.cartoon.dialog.CartoonBuyDialog;
import com.cyvorio.rc.modules.cartoon.parser.CartoonUnpacker;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;

import java.io.File;
import java.util.ArrayList;

/**
 * 漫画列表页
 */
public class CartoonFragment extends BaseFragment<MainNavigationFragment> {

    /**
     * Set from the annotated layout id and already used in onViewCreatedImpl, so these views must
     * be bound before that method runs.
     */
    @AttachViewId(R.id.cartoon_back)
    private View backView;
    @AttachViewId(R.id.cartoon_cardcnt)
    private TextView cardCountView;
    @AttachViewId(R.id.cartoon_list)
    private SimpleRecycleView cartoonList;

    /**
     * Inflated once per view creation and reused by every onGet as the single-view item at adapter
     * position 0.
     */
    private View headerView;
    private ImageView headPhoto;
    /**
     * The adapter actually attached to the RecyclerView; it holds the header adapter followed by
     * listAdapter, so list index i sits at merged position i + 1.
     */
    private com.cyvorio.rc.widgets.SimpleRecycleView.MergeAdapter headerAdapter;
    /**
     * Replaced by a new instance on every successful load and null before the first one, which
     * refreshItem checks.
     */
    private CartoonAdapter listAdapter;
    /**
     * Kept so a second tap is ignored while an unpack is still running.
     */
    private UnzipTask unzipTask;

    private StudyCardView cardManager;

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Looked up here because onViewCreatedImpl reads the card bonus from it right away.
        cardManager = (StudyCardView) getSystemService("com.cyvorio.card");
        return View.inflate(getActivity(), R.layout.layout_cartoon, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);
        headerView = View.inflate(getActivity(), R.layout.layout_cartoon_header, null);
        headPhoto = (ImageView) headerView.findViewById(R.id.cartoon_headphoto);
        int width = DensityUtils.getScreenWidth(getActivity());
        // Placeholder height keeps a 640:350 ratio until the poster loads, e.g. width 1080 gives
        // 1080 * 350 / 640 = 590 after integer division.
        int height = width * 350 / 640;
        headPhoto.getLayoutParams().width = width;
        headPhoto.getLayoutParams().height = height;
        // CENTER_INSIDE fits the default drawable into the placeholder box; onLoadComplete
        // switches to CENTER_CROP once a real bitmap arrives.
        headPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        GridLayoutManager mgr = new GridLayoutManager(getActivity(), 3);
        mgr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 头图占满一行
                if (position == 0) {
                    return 3;
                }
                return 1;
            }
        });
        cartoonList.setLayoutManager(mgr);
        cartoonList.setItemAnimator(new DefaultItemAnimator());
        headerAdapter = new com.cyvorio.rc.widgets.SimpleRecycleView.MergeAdapter(getActivity());
        cartoonList.setAdapter(headerAdapter);
        backView.setOnClickListener(backClickListener);
        // Must stay paired with removeListener in onDestroyViewImpl, or the manager keeps calling
        // back into a destroyed view.
        DownloadManager.getInstance().addListener(downloadListener);
        getEmptyView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the empty view retries the same default load.
                loadDefaultData(UPDATE_TYPE_DEFAULT);
            }
        });
        // Shows the locally known bonus immediately; onGet overwrites it with the server count.
        cardCountView.setText(cardManager.getCardBonus() + "");
        loadDefaultData(UPDATE_TYPE_DEFAULT);
    }

    @Override
    public void onDestroyViewImpl() {
        super.onDestroyViewImpl();
        DownloadManager.getInstance().removeListener(downloadListener);
    }

    @Override
    public void onPreAction(int actionType, int loaderTpe) {
        super.onPreAction(actionType, loaderTpe);
        // Only loader type 1 empties the list and hides the title before the request runs.
        if (loaderTpe == 1) {
            headerAdapter.clearAdapters();
            getUIFragmentHelper().getTitleBar().setTitleVisible(false);
        }
    }

    @Override
    public DataResponse onProcess(int actionType, int loaderTpe,
                                  Object... params) {
        super.onProcess(actionType, loaderTpe, params);
        String url = ApiUrls.getCartoonListUrl();
        RequestBuilder<CartoonList> pb = new RequestBuilder<CartoonList>();
        // onGet casts the returned response back to CartoonList, so the type built here must match
        // that cast.
        return pb.get(url, new CartoonList(), -1L);
    }

    @Override
    public void onGet(int actionType, int loaderType, DataResponse response,
                      Object... params) {
        super.onGet(actionType, loaderType, response, params);

        CartoonList cartoonData = (CartoonList) response;

        // The server count replaces the displayed bonus and is pushed into the card service, and
        // coinsPerCard is persisted in preferences.
        cardCountView.setText(cartoonData.cardCount + "");
        cardManager.setCardGiveNum(cartoonData.cardCount);
        PrefsUtils.putInt("coinsPerCard", cartoonData.coinsPerCard);

        // The poster is only (re)loaded for loader type 1; other loads keep the current header
        // image.
        if (loaderType == 1) {
            ImageLoader.getInstance().loadImage(cartoonData.poster, new ImageViewDisplayer(getContext(), headPhoto), R.drawable.cartoon_default, new ImageLoadListener() {
                @Override
                public void onProgressUpdate(String url, View view, int current, int total) {

                }

                @Override
                public void onLoadComplete(String url, Bitmap bmp, Object extraInfo) {
                    if (bmp != null) {
                        int width = DensityUtils.getScreenWidth(getActivity());
                        // Height follows the bitmap's aspect ratio at full screen width, e.g.
                        // screen 1080 and bitmap 750x400 give 1080 * 400 / 750 = 576; multiplying
                        // before dividing keeps integer precision.
                        int height = width * bmp.getHeight() / bmp.getWidth();
                        headPhoto.getLayoutParams().width = width;
                        headPhoto.getLayoutParams().height = height;
                        headPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    } else {
                        // With no bitmap, the placeholder size is kept and the default drawable
                        // stays centered.
                        headPhoto.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                }
            });

        }

        // Clearing first means repeated loads do not stack headers or lists; the header is added
        // first so it lands at position 0, the one spanning all three columns.
        headerAdapter.clearAdapters();
        headerAdapter.addAdapter(new com.cyvorio.rc.widgets.SimpleRecycleView.SingleViewAdapter(getActivity(), headerView, 0));

        listAdapter = new CartoonAdapter(getActivity(), 1);
        listAdapter.setItemListener(itemListener);

        getUIFragmentHelper().getTitleBar().setTitleVisible(false);
        // The list content is set before listAdapter is appended to the merged adapter.
        listAdapter.setItems(cartoonData.cartoons);
        headerAdapter.addAdapter(listAdapter);
    }

    @Override
    public void onGetCache(int loaderType, int dataType, DataResponse response) {
        super.onGetCache(loaderType, dataType, response);
    }

    @Override
    public void onFail(int actionType, int loaderTpe,
                       DataResponse response, Object... params) {
        super.onFail(actionType, loaderTpe, response, params);
        // On a failed type-1 load, a fixed title text is shown because the list title stays hidden
        // otherwise.
        if (loaderTpe == 1) {
            getUIFragmentHelper().getTitleBar().setTitle("布克漫画");
        }
    }

    /**
     * Takes two string parameters, the archive path and the output folder; it unpacks and lists
     * pages in doInBackground, then opens the reader on the UI thread. running is set in
     * onPreExecute and cleared in both branches of showResult.
     */
    private class UnzipTask extends AsyncTask<String, Void, Object> {

        private CartoonList.Cartoon cartoonItem;
        private CartoonUnpacker parser = new CartoonUnpacker();
        /**
         * AsyncTask.execute calls onPreExecute on the calling thread, so running is already true
         * when onItemClick returns.
         */
        private boolean running = false;

        public UnzipTask(CartoonList.Cartoon cartoon) {
            this.cartoonItem = cartoon;
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Paired with showContent in showResult, which hides the loading state whatever the
            // outcome.
            CartoonFragment.this.getLoadingView().showDefaultLoading();
            running = true;
        }

        @Override
        protected Object doInBackground(String... params) {
            return parseCartoon(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // result is null when unpacking fails, which showResult treats the same as an empty
            // list.
            showResult((ArrayList<String>) result);
        }

        protected ArrayList<String> parseCartoon(String... params) {
            // Parameter order must match the execute call in onItemClick: archive first, folder
            // second.
            File zipfile = new File(params[0]);
            File finder = new File(params[1]);

            boolean success = CartoonFileUtils.prepareCartoonFiles(zipfile, finder);
            if (success) {
                // Page files are listed by the "cartoon_" prefix inside the output folder.
                return CartoonFileUtils.listPageFiles("cartoon_", finder);
            }

            return null;
        }

        protected void showResult(ArrayList<String> images) {
            super.onPostExecute(images);
            CartoonFragment.this.showContent();
            // A null or empty page list counts as failure and shows a toast instead of opening the
            // reader.
            if (images != null && !images.isEmpty()) {
                // Arguments for the reader: title, episode name, page file list and its size, two
                // flags and the questionnaire URL.
                Bundle bundle = new Bundle();
                bundle.putString("key_cartoon_title", cartoonItem.title);
                bundle.putString("key_cartoon_episode", cartoonItem.episodeName);
                bundle.putStringArrayList("key_cartoon_files", images);
                bundle.putInt("key_cartoon_num", images.size());
                bundle.putBoolean("key_cartoom_guide", true);
                bundle.putBoolean("key_cartoon_from", true);
                bundle.putString("bundle_key_questionnaires_url", cartoonItem.investigateUrl);

                // The fragment may have been detached while the task ran; the reader is then not
                // shown, but running is still cleared.
                if (getActivity() != null) {
                    CartoonReaderFragment readerFragment = CartoonReaderFragment.newFragment(getActivity(),
                            CartoonReaderFragment.class);
                    readerFragment.setArguments(bundle);
                    showFragment(readerFragment);
                }
                running = false;
            } else {
                running = false;
                ToastUtil.showToast(getActivity(), "漫画解析失败");
            }
        }
    }

    private CartoonAdapter.CartoonItemListener itemListener = new CartoonAdapter.CartoonItemListener() {
        @Override
        public void onItemClick(CartoonList.Cartoon item) {
            String filePath = item.filePath;
            // Both paths derive from the file name of filePath in the cartoon folder: if that name
            // is ep1, pages go to folder ep1 and the archive is ep1.bkc.
            File destfile = new File(StorageUtils.getCartoonDir(), UrlUtils.getFileName(filePath));
            String onlydir = destfile.getAbsolutePath();
            File source = new File(StorageUtils.getCartoonDir(), UrlUtils.getFileName(filePath) + ".bkc");
            // An AsyncTask runs only once, so each tap creates a new task, and a tap during a
            // running unpack is dropped.
            if (unzipTask == null || !unzipTask.isRunning()) {
                unzipTask = new UnzipTask(item);
                unzipTask.execute(source.getAbsolutePath(), onlydir);
            }
        }

        @Override
        public void onItemBuy(CartoonList.Cartoon item) {
            CartoonBuyDialog dialog = (CartoonBuyDialog) BaseDialog
                    .createCenterDialog(getActivity(), CartoonBuyDialog.class, 30);
            dialog.bindCartoon(item);
            dialog.show(CartoonFragment.this);
        }
    };

    /**
     * Every callback redraws the matching row; onStart redraws only when the task already reports
     * success.
     */
    private DownloadTask.DownloadTaskListener downloadListener = new DownloadTask.DownloadTaskListener() {

        @Override
        public void onReady(DownloadTask task) {
            refreshItem(task);
        }

        @Override
        public void onProgress(DownloadTask task, long offset, long contentLen) {
            refreshItem(task);
        }

        @Override
        public void onComplete(DownloadTask task, int error) {
            refreshItem(task);
        }

        @Override
        public void onStart(DownloadTask task, long offset, long contentLen) {
            // Only a task that has already succeeded is refreshed at its start; every completion
            // is refreshed in onComplete.
            if (task.isSuccess()) {
                refreshItem(task);
            }
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the back view uses this listener, and it closes the fragment.
            switch (v.getId()) {
                case R.id.cartoon_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Switches to the UI thread before touching adapters. It finds the first list item whose
     * download task id equals the task's id and refreshes only that row. Items without a filePath
     * are skipped, and nothing happens before the first load because listAdapter is then null.
     */
    private void refreshItem(final DownloadTask task) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listAdapter != null) {
                    for (int i = 0; i < listAdapter.getItemCount(); i++) {
                        CartoonList.Cartoon item = listAdapter.getItem(i);
                        if (!TextUtils.isEmpty(item.filePath)) {
                            // The id is computed from the item's filePath so it can be matched
                            // against the id the download task reports.
                            String temp = DownloadManager.getInstance().getTaskId(item.filePath);
                            if (temp.equals(task.getTaskId())) {
                                // 位置 0 是头图
                                headerAdapter.notifyItemChanged(i + 1);
                                return;
                            }
                        }
                    }
                }
            }
        });

    }

    @Override
    public void setVisibleToUser(boolean isVisibleToUser) {
        super.setVisibleToUser(isVisibleToUser);
        // Re-reads the bonus each time the screen becomes visible after initialization, so the
        // count reflects changes made while hidden.
        if (isInited() && isVisibleToUser) {
            cardCountView.setText(cardManager.getCardBonus() + "");
        }
    }

    @Override
    public void onFriendsDataChange(Intent args) {
        super.onFriendsDataChange(args);
        // A friend data change reloads the list with loader type 2.
        loadDefaultData(2);
    }
}
