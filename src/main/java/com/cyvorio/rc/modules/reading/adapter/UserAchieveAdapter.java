/*
 * Shows achievement badges as a name with an image, all images the same size. The constructor
 * computes one image width and height from the screen width, onCreateViewHolder applies them to
 * each new row's image, and onBindViewHolder sets the name and loads the badge image. setItems
 * replaces the list and addItems appends to it, each refreshing the whole list.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.StudentAchieveInfo;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class UserAchieveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<StudentAchieveInfo.AchieveInfo> items;
    /**
     * Pixel size of each badge image, fixed at construction.
     */
    private int itemWidth, itemHeight;
    private Context context;

    /**
     * Used as five equal spacings subtracted from the screen width around four columns.
     */
    private final float cardWidthDp = 24.5f;
    private final float cardHeightDp = 71;
    private final int columnCount = 4;

    public UserAchieveAdapter(Context context) {
        // The context must be an Activity, because computeItemSize casts it.
        this.context = context;
        computeItemSize();
    }

    private void computeItemSize() {
        int screenWidth = DensityUtils.getScreenWidth((Activity) context);
        // Integer division floors the width: on a 1080px screen where dip2px(24.5) gives 74, the
        // width is (1080 - 370) / 4 = 177, and the height is 177 * 71 / 62.5 = 201.07, cast to
        // 201.
        itemWidth = (screenWidth - 5 * DensityUtils.dip2px(cardWidthDp)) / columnCount;
        // Keeps a 62.5 wide by 71 high aspect ratio.
        itemHeight = (int) (itemWidth * cardHeightDp / 62.5);
    }

    public void setItems(List<StudentAchieveInfo.AchieveInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * setItems must have been called first; the list it received is stored as is, so this appends
     * into the caller's own list.
     */
    public void addItems(List<StudentAchieveInfo.AchieveInfo> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null || items.size() <= 0 ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent; the image keeps its RelativeLayout params from the layout,
        // and they are sized in place before layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.reading_user_achieve, null);
        AchieveViewHolder achieveViewHolder = new AchieveViewHolder(view);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) achieveViewHolder.imageView.getLayoutParams();
        layoutParams.width = itemWidth;
        layoutParams.height = itemHeight;
        return achieveViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AchieveViewHolder achieveViewHolder = (AchieveViewHolder) holder;
        StudentAchieveInfo.AchieveInfo achieveInfo = items.get(position);
        achieveViewHolder.nameView.setText(achieveInfo.name);
        // Shows default_student until the badge image loads.
        ImageLoader.getInstance().loadImage(achieveInfo.achieveImg, achieveViewHolder.imageView, R.drawable.default_student);
    }

    public static class AchieveViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView imageView;

        public AchieveViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            imageView = view.findViewById(R.id.img);
        }
    }
}
