/*
 * Turns a list of cartoons into fixed-height cells for a SimpleRecycleView grid, and adds one
 * extra cell at the end that shows only a "more" icon. onBindViewHolder first hides every panel
 * and sets padding by position. It then sends bought cartoons to bindNormalItem and the rest to
 * bindLockedItem. Bought cells show the state of the DownloadManager task keyed by the cartoon's
 * filePath. A tap on their download panel either pauses that task or goes through requestDownload
 * (network checks, mobile-data confirmation) to performDownload, which adds the task. Opening and
 * buying are reported through the listener set with setItemListener.
 */
package com.cyvorio.rc.modules.cartoon2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.coretext.model.Units;
import com.solsabex.framework.log.Logger;
import com.solsabex.framework.download.DownloadManager;
import com.solsabex.framework.download.DownloadTask;
import com.solsabex.framework.imageloader.listener.ImageLoadListener;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.NetworkUtil;
import com.solsabex.framework.utils.ThreadUtils;
import com.solsabex.framework.utils.ToastUtil;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.CartoonList;
import com.cyvorio.rc.base.utils.StorageUtils;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.base.dialog.CommonDialog;
import com.cyvorio.rc.modules.util.AnalyticsUtils;
import com.cyvorio.rc.modules.util.DialogHelper;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.CircleProgressBar;
import com.cyvorio.rc.widgets.SimpleRecycleView;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.io.File;
import java.util.HashMap;

public class CartoonAdapter extends SimpleRecycleView.ItemListAdapter<CartoonList.Cartoon> {

    /**
     * The most recent mobile-network confirmation dialog; requestDownload dismisses it before
     * starting a new request, so at most one such dialog is shown by this adapter.
     */
    private CommonDialog dialog;

    /**
     * Receives taps on cartoon cells: onItemClick for bought cartoons, onItemBuy for locked ones;
     * the trailing "more" cell calls neither.
     */
    public static interface CartoonItemListener {
        void onItemClick(CartoonList.Cartoon cartoon);

        void onItemBuy(CartoonList.Cartoon cartoon);
    }

    /**
     * Returned by getItemViewType for every position, so all cells share one view type and
     * onCreateViewHolder ignores it.
     */
    private int viewType;

    private CartoonItemListener listener;

    /**
     * Height applied to every cell panel, derived from itemWidth in the constructor.
     */
    private int itemHeight;

    /**
     * Only used to derive itemHeight; panel widths themselves are MATCH_PARENT.
     */
    private int itemWidth;

    private DownloadManager downloadManager;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Sizes cells as a third of the screen width minus 40dp, the same 40dp that applyPadding
     * spreads across a row of three (10+5, 5+5, 5+10). Worked example: 1080px wide at
     * dip2px(40)=120 gives (1080-120)/3 = 320, and height 320*270/190 = 454 after integer
     * division.
     */
    public CartoonAdapter(Context context, int viewType) {
        super(context);
        this.viewType = viewType;
        itemWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtils.dip2px(40.0F)) / 3;
        itemHeight = itemWidth * 270 / 190;
        downloadManager = DownloadManager.getInstance();
    }

    public CartoonViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent; cell sizing is then forced on the child panels by
        // applyItemSize rather than taken from the item root.
        View itemView = View.inflate(context, R.layout.layout_cartoon_item, null);
        CartoonViewHolder viewHolder = new CartoonViewHolder(itemView);
        applyItemSize(viewHolder);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int index) {
        return viewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
        CartoonViewHolder cartoonViewHolder = (CartoonViewHolder) holder;
        // Holders are recycled, so any panel shown for a previous position must be hidden before
        // this position decides which one to show.
        hideExtraViews(cartoonViewHolder);
        applyPadding(holder.itemView, index);
        // The extra trailing position has no data item, so it must be caught here before getItem
        // is called.
        if (isLastPosition(index)) {
            showMoreIcon(cartoonViewHolder);
        } else {
            final CartoonList.Cartoon cartoon = getItem(index);
            if (cartoon.isBought()) {
                bindNormalItem(cartoonViewHolder, cartoon);
            } else {
                bindLockedItem(cartoonViewHolder, cartoon);
            }
        }
    }

    private void hideExtraViews(CartoonViewHolder cartoonViewHolder) {
        cartoonViewHolder.normalPanel.setVisibility(View.GONE);
        cartoonViewHolder.downloadPanel.setVisibility(View.GONE);
        cartoonViewHolder.moreIcon.setVisibility(View.GONE);
    }

    /**
     * One more than the data size to make room for the trailing "more" cell; with an empty list
     * the count is 1 and position 0 is that cell.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    /**
     * Shows a bought cartoon: title instead of price, unselected bottom panel, cover image, and a
     * download panel that mirrors the task found for the cartoon's filePath. All download views
     * are reset first because the holder may carry state from another cartoon.
     */
    private void bindNormalItem(final CartoonViewHolder holder, final CartoonList.Cartoon cartoon) {
        holder.normalPanel.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.VISIBLE);
        holder.costPanel.setVisibility(View.GONE);
        holder.bottomPanel.setSelected(false);
        holder.title.setText(cartoon.episodeName);

        // 设置下载
        holder.downloadIcon.setVisibility(View.GONE);
        holder.downloadIcon.setImageResource(0);
        holder.progressText.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.GONE);
        final String filePath = cartoon.filePath;
        // When no DownloadManager is available, the download views stay hidden and only the cover
        // and title are shown.
        if (downloadManager != null) {
            final String taskId = downloadManager.getTaskId(filePath);
            DownloadTask task = downloadManager.getTask(taskId);
            if (task != null) {
                // status codes of the download task
                switch (task.getStatus()) {
                    // Each status decides which of icon, progress ring, percent text and hint are
                    // shown; statuses without a case leave the reset state, with the download
                    // panel hidden by hideExtraViews.
                    case 0:
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.downloadIcon.setImageResource(R.drawable.cartoon_download_1);
                        holder.downloadHint.setText("马上下载");
                        holder.downloadPanel.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                    // These three statuses are also the ones the click handler below pauses, and
                    // here they show live percentage progress.
                    case 2:
                    case 4:
                        updateProgress(task, holder);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.downloadHint.setText("正在下载...");
                        holder.downloadPanel.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        holder.progressText.setVisibility(View.GONE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadIcon.setImageResource(R.drawable.cartoon_item_pause);
                        updateProgress(task, holder);
                        holder.downloadHint.setText("暂停");
                        holder.downloadPanel.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadIcon.setImageResource(R.drawable.cartoon_item_retry);
                        updateProgress(task, holder);
                        holder.downloadHint.setText("重新再试");
                        holder.downloadPanel.setVisibility(View.VISIBLE);
                        break;
                    // The finished state hides the whole download panel, so the progress forced to
                    // 100 is not visible until the panel is shown again.
                    case 6:
                        updateProgress(task, holder);
                        holder.progressBar.setProgress(100);
                        holder.downloadHint.setText("下载完成");
                        holder.downloadPanel.setVisibility(View.GONE);
                        break;
                    case 7:
                        Logger.e("devtag", "uncompress");
                        updateProgress(task, holder);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.downloadHint.setText("正在初始化...");
                        holder.downloadPanel.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // No task exists yet for this file, so the panel shows the same first-download
                // prompt as status 0.
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.cartoon_download_1);
                holder.downloadHint.setText("马上下载");
                holder.downloadPanel.setVisibility(View.VISIBLE);
            }
        }

        // The placeholder is shown centered; once a bitmap arrives the listener switches to
        // CENTER_CROP, and a failed load keeps CENTER_INSIDE.
        holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.getInstance().loadImage(cartoon.cover, new RoundedImageDisplayer(holder.image, DensityUtils.dip2px(5.0F)), R.drawable.cartoon_default, new ImageLoadListener() {

            @Override
            public void onProgressUpdate(String url, View view, int progress, int total) {

            }

            @Override
            public void onLoadComplete(String url, Bitmap bitmap, Object extraInfo) {
                if (bitmap != null) {
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        });

        // The task is looked up again at tap time, because its status may have changed since this
        // cell was bound. Statuses 1, 2 and 4 pause the task. Any other status restarts through
        // requestDownload without the animation. A missing task starts a first download with the
        // animation and logs an analytics event. Exceptions are printed and swallowed.
        holder.downloadPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Logger.e("devtag", "onClick");
                    String taskId = downloadManager.getTaskId(filePath);
                    DownloadTask task = downloadManager.getTask(taskId);

                    if (task != null) {
                        int status = task.getStatus();
                        if (status == 4 || status == 1 || status == 2) {
                            task.pause();
                        } else {
                            requestDownload(taskId, filePath, holder, false);
                        }
                    } else {
                        requestDownload(taskId, filePath, holder, true);
                        AnalyticsUtils.trackEventName("b_cartoon_download");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.normalPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing happens without a listener, and the detail analytics event is only sent
                // when the listener was called.
                if (listener != null) {
                    listener.onItemClick(cartoon);
                    if (cartoon != null) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("cartoonName", cartoon.episodeName);
                        AnalyticsUtils.trackEvent("b_cartoon_detail", hashMap);
                    }
                }
            }
        });
    }

    /**
     * Shows a cartoon that has not been bought: price in cards instead of title, bottom panel in
     * its selected state, and a tap that goes to onItemBuy. The download panel stays hidden from
     * hideExtraViews.
     */
    private void bindLockedItem(final CartoonViewHolder holder, final CartoonList.Cartoon cartoon) {
        holder.normalPanel.setVisibility(View.VISIBLE);
        holder.title.setVisibility(View.GONE);
        holder.costPanel.setVisibility(View.VISIBLE);
        holder.bottomPanel.setSelected(true);
        holder.costText.setText("漫画卡×" + cartoon.priceCard);
        holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        ImageLoader.getInstance().loadImage(cartoon.cover, new RoundedImageDisplayer(holder.image, Units.ONE_DP * 5), R.drawable.cartoon_default, new ImageLoadListener() {

            @Override
            public void onProgressUpdate(String url, View view, int progress, int total) {

            }

            @Override
            public void onLoadComplete(String url, Bitmap bitmap, Object extraInfo) {
                if (bitmap != null) {
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
        });

        holder.normalPanel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemBuy(cartoon);
                }
            }
        });
    }

    private void showMoreIcon(CartoonViewHolder holder) {
        holder.moreIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Gatekeeper before any download. It drops an open confirmation dialog, and with no network it
     * shows a toast and starts nothing. On mobile data it asks first, and only the first button
     * (index 0) proceeds; the dialog closes whichever button is chosen. On other networks it
     * downloads at once. flag is passed through to performDownload unchanged.
     */
    private void requestDownload(final String taskId, final String filePath, final CartoonViewHolder holder,
                                 final boolean flag) {
        if (dialog != null && dialog.isShown()) {
            dialog.dismiss();
        }

        if (!NetworkUtil.isNetworkAvailable(context)) {
            ToastUtil.showToast(context, "当前网络不可用");
            return;
        }

        if (NetworkUtil.isMobileNetwork(context)) {
            dialog = DialogHelper.showMessageDialog(context, "提示", "确定", "取消", "当前是移动网络，确定要继续下载?", new DialogHelper.OnDialogItemSelectListener() {

                @Override
                public void onItemSelected(BaseDialog dialog, int index) {
                    if (index == 0) {
                        performDownload(taskId, filePath, holder, flag);
                    }
                    dialog.dismiss();
                }
            });

            dialog.show(null);
        } else {
            performDownload(taskId, filePath, holder, flag);
        }
    }

    /**
     * With flag true, plays the one-shot download animation on the icon and reschedules itself
     * with flag false after the summed frame durations. For example, five 100 ms frames give a 500
     * ms delay. With flag false, it adds the task, saving to the cartoon storage directory as
     * taskId plus ".bkc". Exceptions, including a drawable that is not an AnimationDrawable, are
     * printed and swallowed.
     */
    private void performDownload(final String taskId, final String filePath, final CartoonViewHolder holder,
                                 final boolean flag) {
        try {
            if (flag) {
                // play the download animation once, then start the download
                holder.progressText.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.VISIBLE);
                holder.downloadIcon.setImageResource(R.drawable.anim_cartoon_download);
                AnimationDrawable frameAnim = (AnimationDrawable) holder.downloadIcon.getDrawable();
                frameAnim.setOneShot(true);
                int duration = 0;
                frameAnim.start();
                for (int i = 0; i < frameAnim.getNumberOfFrames(); i++) {
                    duration += frameAnim.getDuration(i);
                }
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performDownload(taskId, filePath, holder, false);
                    }
                }, duration);
            } else {
                File dir = new File(StorageUtils.getCartoonDir(), taskId + ".bkc");
                downloadManager.addTask(taskId, "cartoon_task", filePath, dir.getAbsolutePath());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Percent is downloaded*100/total, truncated: 2,500 of 10,000 gives 25. A total of zero or
     * less shows 0% rather than dividing, and a null task leaves the views untouched.
     */
    private void updateProgress(DownloadTask task, CartoonViewHolder holder) {
        if (task != null) {
            if (task.getTotalSize() > 0) {
                int progress = (int) (task.getDownloadedSize() * 100 / task.getTotalSize());
                holder.progressBar.setProgress(progress);
                holder.progressText.setText(progress + "%");
            } else {
                holder.progressBar.setProgress(0);
                holder.progressText.setText("0%");
            }
        }
    }


    /**
     * Gives every top-level panel the same fixed height, so normal, download and "more" cells line
     * up in a row.
     */
    private void applyItemSize(CartoonViewHolder holder) {
        holder.normalPanel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.normalPanel.getLayoutParams().height = itemHeight;
        holder.downloadPanel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.downloadPanel.getLayoutParams().height = itemHeight;
        holder.moreIcon.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.moreIcon.getLayoutParams().height = itemHeight;
    }

    /**
     * Pads by column from index % 3: the first column gets 10dp left and 5dp right, the third 5dp
     * left and 10dp right, the middle 5dp on each side. Gaps between cells are then 10dp, matching
     * the outer margins. Top and bottom are always 5dp.
     */
    private void applyPadding(View itemView, int index) {
        int leftPadding = 0;
        int rightPadding = 0;
        int topPadding = DensityUtils.dip2px(5.0F);
        int bottomPadding = topPadding;
        if (index % 3 == 0) {
            leftPadding = DensityUtils.dip2px(10.0F);
            rightPadding = leftPadding / 2;
        } else if (index % 3 == 2) {
            rightPadding = DensityUtils.dip2px(10.0F);
            leftPadding = rightPadding / 2;
        } else {
            rightPadding = DensityUtils.dip2px(10.0F) / 2;
            leftPadding = rightPadding;
        }
        itemView.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    /**
     * True only for the appended "more" position, which equals the data size.
     */
    private boolean isLastPosition(int index) {
        return index == getItemCount() - 1;
    }

    /**
     * May be null, in which case cell taps do nothing.
     */
    public void setItemListener(CartoonItemListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up every view of the cell layout once, so binding only toggles visibility, text and
     * images.
     */
    public static class CartoonViewHolder extends RecyclerView.ViewHolder {

        public View normalPanel;

        public ImageView image;

        public TextView title;

        public TextView costText;

        public View costPanel;

        public View bottomPanel;

        public View downloadPanel;

        public CircleProgressBar progressBar;

        public TextView progressText;

        public ImageView downloadIcon;

        public TextView downloadHint;

        public ImageView moreIcon;

        public CartoonViewHolder(View itemView) {
            super(itemView);
            normalPanel = itemView.findViewById(R.id.cartoon_item_normal_panel);
            image = (ImageView) itemView.findViewById(R.id.cartoon_item_image);
            title = (TextView) itemView.findViewById(R.id.cartoon_item_section_title);
            costText = (TextView) itemView.findViewById(R.id.cartoon_item_section_cost);
            costPanel = itemView.findViewById(R.id.cartoon_item_section_cost_panel);
            bottomPanel = itemView.findViewById(R.id.cartoon_item_bottom);
            // 下载
            downloadPanel = itemView.findViewById(R.id.cartoon_item_download_panel);
            progressBar = (CircleProgressBar) itemView.findViewById(R.id.cartoon_item_download_progress);
            progressText = (TextView) itemView.findViewById(R.id.cartoon_item_download_progresstxt);
            downloadIcon = (ImageView) itemView.findViewById(R.id.cartoon_item_download_image);
            downloadHint = (TextView) itemView.findViewById(R.id.cartoon_item_download_hint);

            moreIcon = (ImageView) itemView.findViewById(R.id.cartoon_item_more);
        }
    }

}
