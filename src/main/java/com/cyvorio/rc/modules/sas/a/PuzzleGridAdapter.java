/*
 * Supplies grid cells that show rounded puzzle images loaded by URL. Each cell is a third of the
 * parent's width and a quarter of its height, with a square image area inside. The caller hands
 * over the list with setData and may set a click listener. getItem, getCount, getView and the
 * click handler all read that one list through getPuzzleAt. Finished puzzles show their full
 * picture and unfinished ones their thumbnail, with a default drawable while loading.
 */
package com.cyvorio.rc.modules.sas.a;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.PuzzleGroupsInfo;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.List;

public class PuzzleGridAdapter extends BaseListAdapter {

    private Context context;
    /**
     * setData only stores this reference; the adapter never copies or edits it.
     */
    private List<PuzzleGroupsInfo.PuzzleInfo> data;
    private OnPuzzleClickListener listener;

    public PuzzleGridAdapter(Context context){
        super(context);
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return getPuzzleAt(position);
    }

    public void setData(List<PuzzleGroupsInfo.PuzzleInfo> data) {
        this.data = data;
    }

    public void setOnPuzzleClickListener(OnPuzzleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells, so the grid can be attached before setData is called.
        return data == null ? 0 : data.size();
    }

    /**
     * Reads the list with no null or bounds check; callers pass positions below getCount.
     */
    public PuzzleGroupsInfo.PuzzleInfo getPuzzleAt(int position){
        return data.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final PuzzleGridHolder holder;
        if (convertView == null){
            holder = new PuzzleGridHolder();
            convertView = View.inflate(context, R.layout.layout_sas_all_puzzle_grid_item, null);
            // The size comes from the parent's dimensions at the moment a cell is first inflated,
            // and recycled cells keep it. For example, a 900x1200 px grid gives 300x300 px cells.
            int width = parent.getWidth()/3;
            int heigth = parent.getHeight()/4;
            convertView.setLayoutParams(new AbsListView.LayoutParams(width,heigth));
            RelativeLayout rlSmall = (RelativeLayout) convertView.findViewById(R.id.rl_sas_all_puzzle_small);
            RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) rlSmall.getLayoutParams();
            // The inner square takes the smaller side, so a 300x250 cell gets a 250x250 image
            // area.
            pm.width = width < heigth ? width : heigth;
            pm.height = pm.width;
            rlSmall.setLayoutParams(pm);
            holder.image = (ImageView) convertView.findViewById(R.id.sas_all_puzzle_small_img);
            convertView.setTag(holder);
        } else {
            holder = (PuzzleGridHolder) convertView.getTag();
        }
        final ImageView image = holder.image;
        // The listener is set again on every bind so that the captured position matches the puzzle
        // this recycled cell now shows.
        if (listener != null) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPuzzleClick(getPuzzleAt(position));
                }
            });
        }

        PuzzleGroupsInfo.PuzzleInfo info = getPuzzleAt(position);
        // A finishTime of 0 selects the thumbnail; any other value selects the full picture. An
        // empty URL skips loading. The 10 dp corner radius is converted to pixels for the rounded
        // displayer.
        if (info.finishTime != 0) {
            if (!TextUtils.isEmpty(info.puzzlePic)) {
                ImageLoader.getInstance().loadImage(info.puzzlePic, new RoundedImageDisplayer(image, DensityUtils.dip2px(10.0F)), R.drawable.sas_puzzle_all_grid_item_default, null);
            }
        } else {
            if (!TextUtils.isEmpty(info.puzzleThumbPic)) {
                ImageLoader.getInstance().loadImage(info.puzzleThumbPic, new RoundedImageDisplayer(image, DensityUtils.dip2px(10.0F)), R.drawable.sas_puzzle_all_grid_item_default, null);
            }
        }
        return convertView;
    }

    private class PuzzleGridHolder{
        ImageView image;
    }

    /**
     * Receives the PuzzleInfo of the tapped cell, looked up again at click time.
     */
    public interface OnPuzzleClickListener{
        void onPuzzleClick(PuzzleGroupsInfo.PuzzleInfo puzzle);
    }
}
