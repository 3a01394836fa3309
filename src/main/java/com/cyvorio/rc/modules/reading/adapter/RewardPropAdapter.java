/*
 * Shows AvatarProp rewards in a RecyclerView, each as an icon with the prop name. The icon size is
 * computed once in the constructor from the screen width and applied to every holder created.
 * Binding only sets the name text and loads the display image.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.AvatarProp;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.SimpleRecycleView;

import java.util.List;

public class RewardPropAdapter extends SimpleRecycleView.ItemListAdapter {

    private List<AvatarProp> props;
    private float itemWidth;
    private float itemHeight;
    private RecyclerView recyclerView;

    /**
     * The context must be an Activity, because it is cast to one to read the screen width.
     */
    public RewardPropAdapter(Context context, RecyclerView recyclerView, List<AvatarProp> props) {
        super(context);
        this.recyclerView = recyclerView;
        this.props = props;
        // icon width is 132/750 of the screen width, height keeps a 140:132 ratio
        itemWidth = (DensityUtils.getScreenWidth((Activity) context) * 132) / 750f;
        itemHeight = (itemWidth * 140)/132f;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return null == props ? 0 : props.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProp(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProp((RewardPropHolder) holder, position);
    }

    private void bindProp(RewardPropHolder holder, final int position) {
        AvatarProp prop = props.get(position);
        // Concatenating with an empty string turns a null name into the text "null" instead of
        // throwing.
        holder.nameText.setText("" + prop.name);
        ImageLoader.getInstance().loadImage(prop.getDisplayImgUrl(), holder.icon, R.drawable.reading_prop_default);
    }

    private RecyclerView.ViewHolder createProp(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reading_reward_prop, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_prop_reward);
        // The cast requires the icon's parent in the item layout to be a LinearLayout. The params
        // are changed in place before the holder is built.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)imageView.getLayoutParams();
        layoutParams.height = (int)itemHeight;
        layoutParams.width = (int)itemWidth;
        return new RewardPropHolder(view);
    }

    public static class RewardPropHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView nameText;

        public RewardPropHolder(View view) {
            super(view);
            icon = (ImageView)view.findViewById(R.id.iv_prop_reward);
            nameText = (TextView)view.findViewById(R.id.tv_prop_name);
        }
    }

}
