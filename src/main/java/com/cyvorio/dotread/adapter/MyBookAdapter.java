/*
 * Draws shelf rows for a user's books. An entry with id 0 is a slot without a book, and any other
 * id is a real book with a loaded cover. Even and odd positions take the left and right shelf
 * pieces, and each entry's isChecked flag switches between normal display and selection display.
 * In selection display, the remove control on a real book passes its bookId to the fragment's
 * showDeleteDialog.
 */
package com.cyvorio.dotread.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsabex.framework.app.adapter.BaseListAdapter;
import com.solsabex.framework.utils.DensityUtils;
import com.solsabex.framework.utils.ImageLoader;
import com.cyvorio.dotread.R;
import com.cyvorio.dotread.addbook.MyDotReadBookFragment;
import com.cyvorio.dotread.model2.ShelfResponse;
import com.cyvorio.dotread.widgets.RoundedImageDisplayer;

public class MyBookAdapter extends BaseListAdapter<ShelfResponse.ShelfBook> {

    /**
     * Owning fragment, which supplies the context and handles delete requests.
     */
    private final MyDotReadBookFragment listener;

    public MyBookAdapter(MyDotReadBookFragment fragment){
        super(fragment.getContext());
        this.listener = fragment;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the holder in the view tag, which is why every branch below
        // sets visibility explicitly.
        MyBookHolder holder = null;
        if (convertView == null){
            convertView = View.inflate(context,R.layout.layout_my_book_item,null);
            holder = new MyBookHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (MyBookHolder) convertView.getTag();
        }
        final ShelfResponse.ShelfBook data = getItem(position);
        // Name and grade are set for every entry, whether slot or book.
        holder.bookNameText.setText(data.publisherName);
        holder.gradeText.setText(data.grade);
        // Slot entries never show the days label or the remove control. A checked slot hides its
        // cover and book background; an unchecked slot shows the add_book_page image.
        if (data.id == 0){
            holder.lastTimeLayout.setVisibility(View.GONE);
            holder.removeLayout.setVisibility(View.GONE);
            if (data.isChecked){
                holder.cover.setVisibility(View.GONE);
                holder.bookLayout.setBackgroundResource(0);
                // Even checked slots drop the shelf background entirely, while odd ones still draw
                // the right shelf piece; position 3, for example, shows rightRightView with
                // bg_my_book_item_right.
                if (position % 2 == 0){
                    holder.leftLeftView.setVisibility(View.GONE);
                    holder.rightRightView.setVisibility(View.GONE);
                    holder.shelfView.setBackgroundResource(0);
                }else{
                    holder.leftLeftView.setVisibility(View.GONE);
                    holder.rightRightView.setVisibility(View.VISIBLE);
                    holder.shelfView.setBackgroundResource(R.drawable.bg_my_book_item_right);
                }
            }else{
                holder.cover.setVisibility(View.VISIBLE);
                holder.cover.setImageResource(R.drawable.add_book_page);
                // Here an odd slot also gets the bg_book_item frame, and an even slot has it
                // cleared.
                if (position % 2 == 0){
                    holder.leftLeftView.setVisibility(View.GONE);
                    holder.rightRightView.setVisibility(View.GONE);
                    holder.shelfView.setBackgroundResource(0);
                    holder.bookLayout.setBackgroundResource(0);
                }else{
                    holder.leftLeftView.setVisibility(View.GONE);
                    holder.rightRightView.setVisibility(View.VISIBLE);
                    holder.shelfView.setBackgroundResource(R.drawable.bg_my_book_item_right);
                    holder.bookLayout.setBackgroundResource(R.drawable.bg_book_item);
                }
            }
        }else{
            holder.cover.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadImage(data.bookLogo,new RoundedImageDisplayer(holder.cover, DensityUtils.dip2px(4f)), R.drawable.ic_default_book_page, null);
            // Real books always draw a shelf piece: position 0 shows leftLeftView with the left
            // background, and position 1 shows rightRightView with the right one.
            if (position % 2 == 0){
                holder.leftLeftView.setVisibility(View.VISIBLE);
                holder.rightRightView.setVisibility(View.GONE);
                holder.shelfView.setBackgroundResource(R.drawable.bg_my_book_item_left);
            }else{
                holder.leftLeftView.setVisibility(View.GONE);
                holder.rightRightView.setVisibility(View.VISIBLE);
                holder.shelfView.setBackgroundResource(R.drawable.bg_my_book_item_right);
            }
            // A hidden remove control may keep an older listener, but a GONE view receives no
            // taps, so the control only acts while shown.
            if (data.isChecked){
                holder.removeLayout.setVisibility(View.VISIBLE);
                holder.removeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.showDeleteDialog(data.bookId);
                    }
                });
            }else{
                holder.removeLayout.setVisibility(View.GONE);
            }
            // A null or empty leftDaysInfo hides the days label; otherwise its value is placed
            // between the label's fixed prefix and suffix.
            if (!TextUtils.isEmpty(data.leftDaysInfo)){
                holder.lastTimeLayout.setVisibility(View.VISIBLE);
                holder.lastTimeText.setText("剩余"+data.leftDaysInfo+"天");
            }else{
                holder.lastTimeLayout.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class MyBookHolder{
        public View shelfView;
        public ImageView cover;
        public View leftLeftView;
        public View rightRightView;
        public TextView bookNameText;
        public TextView gradeText;
        public LinearLayout removeLayout;
        public TextView lastTimeText;
        public RelativeLayout bookLayout;
        public View lastTimeLayout;

        public MyBookHolder(View convertView){
            shelfView = convertView.findViewById(R.id.v_shelf);
            cover = (ImageView) convertView.findViewById(R.id.iv_book);
            leftLeftView = convertView.findViewById(R.id.v_left_left);
            rightRightView = convertView.findViewById(R.id.v_right_right);
            bookNameText = (TextView) convertView.findViewById(R.id.tv_book_name);
            gradeText = (TextView) convertView.findViewById(R.id.tv_grade);
            removeLayout = (LinearLayout) convertView.findViewById(R.id.ll_remove);
            lastTimeText = (TextView) convertView.findViewById(R.id.tv_version_last_time);
            bookLayout = (RelativeLayout) convertView.findViewById(R.id.ll_book);
            lastTimeLayout = convertView.findViewById(R.id.ll_version_last_time);
        }
    }
}
