/*
 * Pages a payment dialog into two tabs, each a vertical RecyclerView of products built from the
 * same VipProductInfo2. Page 0 shows the month-card list and page 1 the product list; users
 * flagged in preferences as study-card users get StudyCardPaymentAdapter instead of
 * PaymentItemAdapter. setData stores the info, and because getItemPosition always returns
 * POSITION_NONE, the pager destroys and recreates both pages with the new data.
 */
package com.cyvorio.rc.modules.reading.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solsabex.framework.utils.PrefsUtils;
import com.cyvorio.rc.base.bean.VipProductInfo2;
import com.cyvorio.rc.modules.reading.ReadingItemDecoration;
import com.cyvorio.rc.modules.studycard.StudyCardPaymentAdapter;
import com.cyvorio.rc.student.pk.R;

public class PaymentPagerAdapter extends PagerAdapter {
    private Context context;
    private VipProductInfo2 data;
    /**
     * Handed to each item adapter when its page is made; changing it later affects only pages
     * built after that.
     */
    private PaymentItemAdapter.OnBuyClickListener listener;

    public PaymentPagerAdapter(Context context) {
        this.context = context;
    }

    public void setData(VipProductInfo2 data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With no data yet, an empty page is shown until setData rebuilds the pages.
        if (data == null) {
            View emptyView = View.inflate(context, R.layout.reading_pay_dialog_item, null);
            container.addView(emptyView);
            return emptyView;
        }
        View view = View.inflate(context, R.layout.reading_pay_dialog_item, null);
        RecyclerView recyclerView = view.findViewById(R.id.product_list);
        PaymentItemAdapter itemAdapter = null;
        // Both pages depend on monthCardList being non-empty. Otherwise itemAdapter stays null and
        // the page is left empty.
        if(position == 0 && data.monthCardList.size() > 0){
            // The preference is read each time a page is made, so a change applies on the next
            // rebuild.
            if(PrefsUtils.getBoolean("isStudyCardUser", false))
                itemAdapter = new StudyCardPaymentAdapter(context,data,0);
            else
                itemAdapter = new PaymentItemAdapter(context, data,0);
        }
        if(position == 1 && data.monthCardList.size() > 0){
            if(PrefsUtils.getBoolean("isStudyCardUser", false))
                itemAdapter = new StudyCardPaymentAdapter(context,data,1);
            else
                itemAdapter = new PaymentItemAdapter(context, data,1);
        }
        if (itemAdapter != null) {
            itemAdapter.setListener(listener);
        }
        // Each page has its own new RecyclerView, so the one decoration added here never stacks.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ReadingItemDecoration());
        recyclerView.setAdapter(itemAdapter);
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        // Always two pages, even before data arrives.
        return 2;
    }

    @Override
    public int getItemPosition(Object object) {
        // Forces every page to be rebuilt on notifyDataSetChanged, which setData relies on.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public void setListener(PaymentItemAdapter.OnBuyClickListener listener) {
        this.listener = listener;
    }
}
