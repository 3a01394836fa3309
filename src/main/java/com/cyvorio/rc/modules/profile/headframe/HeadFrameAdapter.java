/*
 * Fills a RecyclerView with frame items from a list held by reference, using a single view type.
 * Each row shows the frame name and the frame image, plus a child image that is visible only when
 * the item has an image URL. A status label's text, text color and background follow a fixed
 * precedence: inUse first, then isGet, then whether the frameId is in a hard-coded obtainable set.
 * Row clicks report the bound position to a listener set through setOnItemClickListener.
 */
package com.cyvorio.rc.modules.profile.headframe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.FrameList;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class HeadFrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, so changes made elsewhere show only after setItems or another notify
     * call.
     */
    private List<FrameList.Frame> items;
    private Context context;
    private ItemClickListener itemClickListener;

    public HeadFrameAdapter(Context context) {
        this.context = context;
    }

    /**
     * Refreshes every row; passing null is allowed and yields zero items.
     */
    public void setItems(List<FrameList.Frame> data) {
        items = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent means the item layout's root layout_* attributes are not
        // applied against the RecyclerView.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_head_frame_item, null);
        HeadFrameHolder holder = new HeadFrameHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        HeadFrameHolder currentHoder = (HeadFrameHolder) holder;
        FrameList.Frame item = items.get(position);

        if (!TextUtils.isEmpty(item.name)) {
            currentHoder.nameText.setText(item.name);
        }

        // For frameId "1" the status has no expiry part. Otherwise expireTime above zero appends a
        // remaining-days note and zero or below appends an expires-today note; for example,
        // expireTime 5 gives "使用中 剩余5天".
        if (item.inUse) {
            if (item.frameId.equals("1")) {
                currentHoder.statusText.setText("使用中");
            } else {
                currentHoder.statusText.setText("使用中 " + (item.expireTime > 0 ? ("剩余" + item.expireTime + "天") : "今日到期"));
            }
            currentHoder.statusText.setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_d7dee5));
            currentHoder.statusText.setBackgroundResource(R.drawable.bg_corner_12_d7dee5_stroke);
        } else {
            if (item.isGet) {
                if (item.frameId.equals("1")) {
                    currentHoder.statusText.setText("使用");
                } else {
                    currentHoder.statusText.setText("使用 " + (item.expireTime > 0 ? ("剩余" + item.expireTime + "天") : "今日到期"));
                }
                currentHoder.statusText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                currentHoder.statusText.setBackgroundResource(R.drawable.bg_corner_12_6dcbf6);
            } else {
                // Frames that are neither in use nor obtained get an orange call-to-get label when
                // their id is in the fixed set, and a grey not-obtained label otherwise.
                if (isObtainable(item.frameId)) {
                    currentHoder.statusText.setText("去获取");
                    currentHoder.statusText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                    currentHoder.statusText.setBackgroundResource(R.drawable.bg_corner_12_ff7854);
                } else {
                    currentHoder.statusText.setText("未获得");
                    currentHoder.statusText.setTextColor(context.getResources().getColor(com.rjsz.booksdk.R.color.white));
                    currentHoder.statusText.setBackgroundResource(R.drawable.bg_corner_12_d7dee5);
                }
            }
        }

        if (!TextUtils.isEmpty(item.image)) {
            currentHoder.childImage.setVisibility(View.VISIBLE);
        } else {
            currentHoder.childImage.setVisibility(View.GONE);
        }

        ImageLoader.getInstance().loadImage(item.image, currentHoder.frameImage, R.drawable.bg_frame_default);
        // The listener is read at click time, so one set after binding still works. The reported
        // position is the one from the last bind, not a live adapter position.
        currentHoder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
            }
        });
    }

    /**
     * TextUtils.equals accepts null, so a null frameId simply returns false.
     */
    private boolean isObtainable(String frameId) {
        if (TextUtils.equals(frameId, "2") || TextUtils.equals(frameId, "3") || TextUtils.equals(frameId, "7")
                || TextUtils.equals(frameId, "8") || TextUtils.equals(frameId, "9") || TextUtils.equals(frameId, "10")) {
            return true;
        }
        return false;
    }

    /**
     * Looks up its four child views once per inflated row.
     */
    public static class HeadFrameHolder extends RecyclerView.ViewHolder {
        public ImageView childImage;
        public ImageView frameImage;
        public TextView nameText;
        public TextView statusText;

        public HeadFrameHolder(View itemView) {
            super(itemView);
            childImage = (ImageView) itemView.findViewById(R.id.frame_img_child);
            frameImage = (ImageView) itemView.findViewById(R.id.frame_img);
            nameText = (TextView) itemView.findViewById(R.id.frame_name);
            statusText = (TextView) itemView.findViewById(R.id.frame_status);
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
