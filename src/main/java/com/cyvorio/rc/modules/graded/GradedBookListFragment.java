/*
 * Shows a fixed set of book covers in a three-column grid drawn as a bookshelf, with a back button
 * that closes the screen. The cover URLs come from a static array: the adapter's item count is the
 * array's length, and each position binds the URL at the same index. The column (position % 3)
 * picks a shelf segment image and the side margin of the cover. Covers load through ImageLoader
 * with rounded corners.
 */
package com.cyvorio.rc.modules.graded;

import android.view.LayoutInflater;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyvorio.framework.annotation.AttachViewId;
import com.solsabex.framework.app.fragment.BaseFragment;
import com.solsabex.framework.utils.ImageLoader;
import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.modules.main.data.MainNavigationFragment;
import com.cyvorio.rc.student.pk.R;
import com.cyvorio.rc.widgets.RoundedImageDisplayer;
import com.cyvorio.rc.widgets.SimpleRecycleView;

public class GradedBookListFragment extends BaseFragment<MainNavigationFragment> {
    @AttachViewId(R.id.iv_graded_book_list_back)
    private ImageView backView;
    @AttachViewId(R.id.srv_graded_book)
    private SimpleRecycleView bookList;

    /**
     * The array order is the display order. Entry i lands in row i / 3, column i % 3, so these 24
     * entries fill 8 full shelf rows. Adding or removing entries changes the item count directly.
     */
    private static final String[] bookCoverUrls = new String[]{
            "http://cdn.example/ss/huiben/images/banqiaosanniangzi-shang-s.png",
            "http://cdn.example/ss/huiben/images/beifenghetaiyang-s.png",
            "http://cdn.example/ss/huiben/images/cangyinghefeie-s.png",
            "http://cdn.example/ss/huiben/images/gongjihehuli-s.png",
            "http://cdn.example/ss/huiben/images/guitusaipao-s.png",
            "http://cdn.example/ss/huiben/images/haishirenleideyanjinggengku-shang-s.png",
            "http://cdn.example/ss/huiben/images/haishirenleideyanjinggengku-xia-s.png",
            "http://cdn.example/ss/huiben/images/hamolindehuayichuidiren-shang-s.png",
            "http://cdn.example/ss/huiben/images/hamolindehuayichuidiren-xia-s.png",
            "http://cdn.example/ss/huiben/images/haogunianghehuaiguniang-shang-s.png",
            "http://cdn.example/ss/huiben/images/haogunianghehuaiguniang-xia-s.png",
            "http://cdn.example/ss/huiben/images/heermosiheqiaofu-s.png",
            "http://cdn.example/ss/huiben/images/jiaohuadeshizi-s.png",
            "http://cdn.example/ss/huiben/images/jinxingdemimiwozhidao-shang-s.png",
            "http://cdn.example/ss/huiben/images/jinxingdemimiwozhidao-xia-s.png",
            "http://cdn.example/ss/huiben/images/leigongdianmu-shang-s.png",
            "http://cdn.example/ss/huiben/images/leigongdianmu-xia-s.png",
            "http://cdn.example/ss/huiben/images/sanzhixiaozhu-shang-s.png",
            "http://cdn.example/ss/huiben/images/quhaiwangxingluying-xia-s.png",
            "http://cdn.example/ss/huiben/images/quhaiwangxingluying-shang-s.png",
            "http://cdn.example/ss/huiben/images/mofangzhufuzihetamendelv-s.png",
            "http://cdn.example/ss/huiben/images/maolvyulang-s.png",
            "http://cdn.example/ss/huiben/images/leigongdianmu-zhong-s.png",
            "http://cdn.example/ss/huiben/images/wandougongzhu-s.png"
    };

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
        super.onCreateImpl(savedInstanceState);
        setTitleStyle(TITLE_STYLE_NONE);
        setSlideable(true);
    }

    @Override
    public View onCreateViewImpl(Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_ attributes in the XML are not applied
        // against any container.
        return LayoutInflater.from(getContext()).inflate(R.layout.layout_graded_example_book_list, null);
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The span count of 3 must match the `position % 3` switch in onBindViewHolder, or shelf
        // segments and margins will not line up with the columns.
        bookList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        bookList.setAdapter(new SimpleRecycleView.ItemListAdapter<SimpleRecycleView.ListItem>(getContext()) {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each item view is inflated without a parent, and the holder looks up its two
                // image views once here.
                return new BookCoverHolder(LayoutInflater.from(getContext()).inflate(R.layout.layout_graded_book_cover_item, null));
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                BookCoverHolder bookCoverHolder = (BookCoverHolder) holder;
                // The cast assumes the cover's parent in the item layout is a FrameLayout. The
                // params object is edited in place, so each case sets all four margins to clear
                // values left on a recycled holder.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bookCoverHolder.coverView.getLayoutParams();
                // Position 7 gives 7 % 3 = 1, the middle column: no margins and the second shelf
                // image. Column 0 gets a 10dp left margin and column 2 a 10dp right margin, which
                // insets the covers at both ends of the shelf.
                switch (position % 3) {
                    case 0:
                        lp.setMargins(DensityUtils.dip2px(10.0F), 0, 0, 0);
                        bookCoverHolder.shelfView.setImageResource(R.drawable.book_bookshel1);
                        break;
                    case 1:
                        lp.setMargins(0, 0, 0, 0);
                        bookCoverHolder.shelfView.setImageResource(R.drawable.book_bookshel2);
                        break;
                    case 2:
                        lp.setMargins(0, 0, DensityUtils.dip2px(10.0F), 0);
                        bookCoverHolder.shelfView.setImageResource(R.drawable.book_bookshel3);
                        break;
                }
                // Loads the URL at the same index as the position, with 6dp rounded corners
                // applied by RoundedImageDisplayer.
                ImageLoader.getInstance().loadImage(bookCoverUrls[position], new RoundedImageDisplayer(bookCoverHolder.coverView, DensityUtils.dip2px(6.0F)), 0, null);

            }

            @Override
            public int getItemCount() {
                // Equals the array length, 24 here.
                return null != bookCoverUrls ? bookCoverUrls.length : 0;
            }
        });
    }

    /**
     * Caches the cover and shelf image views of one grid cell so that binding does not search the
     * view tree again.
     */
    private class BookCoverHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private ImageView shelfView;

        private BookCoverHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_graded_book_cover);
            shelfView = (ImageView) itemView.findViewById(R.id.iv_graded_book_shelf);
        }
    }
}
