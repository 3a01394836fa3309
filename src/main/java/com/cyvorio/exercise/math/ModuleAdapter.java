/*
 * RecyclerView adapter that shows module items as cards, each with a subtitle and an image or
 * Lottie animation chosen by item type. The autoPlay flag decides whether items of other types
 * load and loop an animation when bound. It also decides whether the item at position 0 starts
 * playing when attached or is stopped when detached. The RecyclerView overrides delegate to the
 * public createHolder, bindHolder, handleAttached and handleDetached methods. Item clicks go to an
 * optional ModuleClickListener.
 */
package com.cyvorio.exercise.math;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.exercise.R;
import com.cyvorio.exercise.model.HomeResponse;

import java.util.ArrayList;

public class ModuleAdapter extends RecyclerView.Adapter {
    private ArrayList<HomeResponse.ModuleItem> items;
    private Context context;

    private ModuleClickListener listener;

    //是否自动播放
    private boolean autoPlay;

    public ModuleAdapter(Context context, ArrayList<HomeResponse.ModuleItem> items) {
        this.context = context;
        // The list is kept by reference, so callers that change it must notify the adapter
        // themselves.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns ModuleViewHolder instances.
        bindHolder((ModuleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        handleAttached((ModuleViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        handleDetached((ModuleViewHolder) holder);
    }

    public ModuleViewHolder createHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(context).inflate(R.layout.exercise_secondary_module_item,null);
        return new ModuleViewHolder(view);
    }

    public void bindHolder(ModuleViewHolder holder, int position){
        holder.bind(items.get(position),position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    
    public void handleAttached(ModuleViewHolder holder){
        super.onViewAttachedToWindow(holder);
        //自动播放时，滑到目标进行播放
        if(holder.getBoundPosition()==0 && autoPlay){
            holder.lottieView.playAnimation();
        }
    }
    
    public void handleDetached(ModuleViewHolder holder){
        super.onViewDetachedFromWindow(holder);
        //非自动播放时，滑离目标停止播放
        if(holder.getBoundPosition()==0 && !autoPlay){
            if ( holder.lottieView.isAnimating()){
                holder.lottieView.cancelAnimation();
            }
        }

    }

    /**
     * Read by bind and by the attach and detach handlers, so it must be set before items are bound
     * to affect which animation they get.
     */
    public void setAutoPlay(boolean autoPlay){
        this.autoPlay=autoPlay;
    }

    public void setClickItemListener(ModuleClickListener listener){
        this.listener=listener;
    }

    public class ModuleViewHolder extends RecyclerView.ViewHolder {

        private LottieAnimationView lottieView;
        private TextView titleView;
        private View itemView;
        /**
         * Stays -1 until bind records the adapter position, which the attach and detach handlers
         * compare against 0.
         */
        private int position=-1;

        public ModuleViewHolder(View itemView) {
            super(itemView);
            this.itemView=itemView;
            bindViews();
        }

        public void setBoundPosition(int position){
            this.position=position;
        }

        public int getBoundPosition(){
            return this.position;
        }

        private void bindViews(){
            lottieView=(LottieAnimationView) itemView.findViewById(R.id.img_item);
            titleView= (TextView) itemView.findViewById(R.id.sub_title);
        }

        private void bind(final HomeResponse.ModuleItem item, int position){
            setBoundPosition(position);
            // Types 1, 3 and -1 get fixed images. Any other type is the animated card.
            if(item.type==1){
                lottieView.setImageResource(R.drawable.math_basic);
            }else if(item.type==3){
                lottieView.setImageResource(R.drawable.math_video_explain);
            }else if(item.type==-1){
                lottieView.setImageResource(R.drawable.math_comingsoon);
            }else{
                if(autoPlay) {
                    // The composition loads asynchronously. Once loaded, it is looped and played,
                    // and the view is resized to 335 by 178 dp, converted to pixels by
                    // DensityUtils.
                    LottieComposition.Factory.fromAssetFileName(context
                            , "exercise/quweishipin/quweishipin.json", new OnCompositionLoadedListener() {
                        @Override
                        public void onCompositionLoaded(@Nullable LottieComposition composition) {
                            lottieView.setImageAssetsFolder("exercise/quweishipin/images");
                            lottieView.setComposition(composition);
                            lottieView.loop(true);
                            lottieView.playAnimation();
                            lottieView.setLayoutParams(new FrameLayout.LayoutParams(
                                    DensityUtils.dip2px(335.0F), DensityUtils.dip2px(178.0F)));
                        }
                    });
                }else{
                    // Without autoPlay, any animation still running on this recycled view is
                    // cancelled.
                    lottieView.cancelAnimation();
                }
            }

            titleView.setText(item.subtitle);

            lottieView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional, and clicks are ignored until one is set.
                    if(null!=listener){
                        listener.clickItem(item);
                    }
                }
            });
        }
    }

    public interface ModuleClickListener{
        public void clickItem(HomeResponse.ModuleItem item);
    }
}
