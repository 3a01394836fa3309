/*
 * Fills each row of a book list with the book's cover, name, an add control and a purchased badge,
 * reusing inflated rows through a holder kept in the view tag. Tapping the add control of a book
 * whose hadAddedToShelf is 0 passes its bookId to the owning fragment's addBook. Books already
 * added show a differently styled control that does nothing when tapped.
 */
package com.cyvorio.dotread.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.addbook.AddBookFragment;
import com.cyvorio.dotread.model2.BookListResponse;
import com.cyvorio.dotread.widgets.RoundedImageDisplayer;

public class BookAddAdapter extends BaseListAdapter<BookListResponse.BookListItem> {

    /**
     * Owning fragment, used for its activity when measuring the screen width and as the target of
     * add taps.
     */
    AddBookFragment listener;

    public BookAddAdapter(AddBookFragment listener){
        super(listener.getContext());
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BookAddHolder holder = null;
        // A row is inflated only when no recycled view is offered; otherwise the holder stored in
        // its tag saves repeated findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.layout_book_item, null);
            holder = new BookAddHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BookAddHolder) convertView.getTag();
        }

        final BookListResponse.BookListItem data = getItem(position);
        ImageLoader.getInstance().loadImage(data.icon,new RoundedImageDisplayer(holder.cover, DensityUtils.dip2px(4f),0,0), R.drawable.ic_default_book_page, null);
        holder.nameText.setText(data.bookName);
        // A screen width of 720 or less gives the name a size of 13, and anything wider gives 15;
        // a width of 1080, for example, takes 15.
        if (DensityUtils.getScreenWidth(listener.getActivity()) <= 720){
            holder.nameText.setTextSize(13f);
        }else{
            holder.nameText.setTextSize(15f);
        }
        // Any value other than 0 counts as added. Both branches set every styled part of the add
        // control, because a recycled view still carries the previous row's look.
        if (data.hadAddedToShelf == 0){
            holder.addLayout.setBackgroundResource(R.drawable.bg_add_book);
            holder.addText.setText("添加课本");
            holder.addText.setTextColor(context.getResources().getColor(R.color.white));
            holder.addIcon.setImageResource(R.drawable.ic_my_book_add);
            holder.addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.addBook(data.bookId);
                }
            });
        }else{
            holder.addLayout.setBackgroundResource(R.drawable.bg_has_added);
            holder.addText.setText("已添加");
            holder.addText.setTextColor(context.getResources().getColor(R.color.color_b6c6d4));
            holder.addIcon.setImageResource(R.drawable.ic_has_add);
            // Clearing the listener keeps a recycled row from still adding the book it showed
            // before.
            holder.addLayout.setOnClickListener(null);
        }
        // Only exactly 1 shows the badge, and GONE rather than INVISIBLE means a hidden badge
        // takes no space.
        if (data.hadPurchasedBook == 1){
            holder.purchasedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.purchasedIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class BookAddHolder{
        public ImageView cover;
        public TextView nameText;
        public LinearLayout addLayout;
        public TextView addText;
        public ImageView purchasedIcon;
        public ImageView addIcon;

        public BookAddHolder(View convertView){
            cover = (ImageView) convertView.findViewById(R.id.iv_book);
            nameText = (TextView) convertView.findViewById(R.id.tv_book_name);
            addLayout = (LinearLayout) convertView.findViewById(R.id.ll_add);
            addText = (TextView) convertView.findViewById(R.id.tv_add);
            purchasedIcon = (ImageView) convertView.findViewById(R.id.iv_has_purchased);
            addIcon = (ImageView) convertView.findViewById(R.id.iv_add);
        }
    }
}
