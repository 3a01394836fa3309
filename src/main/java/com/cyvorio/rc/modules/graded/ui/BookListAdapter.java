/*
 * Shows a vertical list of book groups. Each row has a rounded cover, the group name and up to
 * four section names with their star counts. Callers hand over the whole list with setBooks, which
 * redraws every row. They also supply one click listener that every row's content area shares; the
 * listener tells rows apart by the BookGroupItem stored as the view's tag. onBindViewHolder relies
 * on the four-slot name and count lists that BookViewHolder builds in its constructor.
 */
package com.cyvorio.rc.modules.graded.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.rc.base.bean.BookListInfo;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;

import java.util.ArrayList;
import java.util.List;

public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<BookListInfo.BookGroupItem> books;
    private View.OnClickListener clickListener;

    public BookListAdapter(Context context) {
        this.context = context;
    }

    public void setBooks(List<BookListInfo.BookGroupItem> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both count as zero rows, so binding is never asked for
        // before setBooks supplies data.
        return books != null && books.size() > 0 ? books.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view is inflated without a parent, so the root gets no layout params from the
        // RecyclerView; the fixed height is applied to the inner content layout instead.
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_graded_book_item, null);
        BookViewHolder holder = new BookViewHolder(root);
        View content = root.findViewById(R.id.content_layout);
        // The cast requires content_layout to sit inside a LinearLayout in this layout. The params
        // are changed in place before the view is first laid out, so the new height takes effect
        // without a setLayoutParams call.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) content.getLayoutParams();
        lp.height = DensityUtils.dip2px(154.5f);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookListInfo.BookGroupItem item = books.get(position);
        BookViewHolder viewHolder = (BookViewHolder) holder;
        // The displayer wrapping the cover view rounds its corners with a 6 dp radius.
        ImageLoader.getInstance().loadImage(item.imgUrl, new RoundedImageDisplayer(viewHolder.bookImage, DensityUtils.dip2px(6)), 0, null);
        // Only the first four sections are shown, since the holder has four name and count slots.
        // Slots past a shorter list are cleared.
        for (int i = 0; i < viewHolder.names.size(); i++) {
            viewHolder.names.get(i).setText("");
            viewHolder.counts.get(i).setText("");
        }
        for (int i = 0; i < item.sectionList.size(); i++) {
            BookListInfo.SectionStarItem subItem = item.sectionList.get(i);
            if (i < viewHolder.names.size()) {
                viewHolder.names.get(i).setText(subItem.name);
                // A section short of its full stars gets one color and a finished one the other;
                // for example 2/3 takes the first branch and 3/3 the second.
                if(subItem.star < subItem.totalStar){
                    viewHolder.counts.get(i).setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_ff834e));
                }else{
                    viewHolder.counts.get(i).setTextColor(context.getResources().getColor(com.cyvorio.dotread.R.color.color_899eb0));
                }
                viewHolder.counts.get(i).setText(subItem.star + "/" + subItem.totalStar);
            }
        }
        viewHolder.bookName.setText(item.name);
        // The tag carries the bound item so the shared click listener can find which book group
        // was tapped.
        viewHolder.contentLayout.setTag(item);
        viewHolder.contentLayout.setOnClickListener(clickListener);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class BookViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout contentLayout;
        public TextView bookName;
        public ImageView bookImage;
        /**
         * The constructor fills this list in slot order, so index i of names pairs with index i of
         * counts.
         */
        public List<TextView> names = new ArrayList<TextView>();
        public TextView name1;
        public TextView name2;
        public TextView name3;
        public TextView name4;
        public List<TextView> counts = new ArrayList<TextView>();
        public TextView count1;
        public TextView count2;
        public TextView count3;
        public TextView count4;

        public BookViewHolder(View v) {
            super(v);
            contentLayout = (RelativeLayout) v.findViewById(R.id.content_layout);
            bookName = (TextView) v.findViewById(R.id.book_name);
            name1 = (TextView) v.findViewById(R.id.tv_1);
            count1 = (TextView) v.findViewById(R.id.tv_count_1);
            name2 = (TextView) v.findViewById(R.id.tv_2);
            count2 = (TextView) v.findViewById(R.id.tv_count_2);
            name3 = (TextView) v.findViewById(R.id.tv_3);
            count3 = (TextView) v.findViewById(R.id.tv_count_3);
            name4 = (TextView) v.findViewById(R.id.tv_4);
            count4 = (TextView) v.findViewById(R.id.tv_count_4);
            bookImage = (ImageView) v.findViewById(R.id.book_img);

            names.add(name1);
            names.add(name2);
            names.add(name3);
            names.add(name4);

            counts.add(count1);
            counts.add(count2);
            counts.add(count3);
            counts.add(count4);
        }


    }
}
