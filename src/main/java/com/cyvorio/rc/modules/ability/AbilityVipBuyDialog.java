/*
 * Lists VIP products in a ListView and reports the tapped row's position to a listener. Callers
 * set the products, the new flag and the listener through the setters before the view is built,
 * because onViewCreatedImpl reads them once to fill the adapter and size the dialog. Taps on the
 * close icon and on any row play the same click sound. The close icon dismisses the dialog, but a
 * row tap does not, so any closing after a choice is up to the listener.
 */
package com.cyvorio.rc.modules.ability;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsabex.framework.utils.DensityUtils;
import com.cyvorio.rc.base.bean.VipProductInfo;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class AbilityVipBuyDialog extends BaseDialog {
    private RelativeLayout dialogLayout;

    private List<VipProductInfo.ProductItem> products;

    /**
     * May be null; a row tap then only plays the sound.
     */
    private OnItemSelectedListener listener;
    private boolean showNewFlag;


    @Override
    public View onCreateView() {
        View view = View.inflate(getActivityIn(), R.layout.dialog_ability_vip_buy_list,
                null);

        return view;
    }

    @Override
    public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
        super.onViewCreatedImpl(view, savedInstanceState);

        dialogLayout = (RelativeLayout) view.findViewById(R.id.dialog_layout);


        ListView productList = (ListView) view.findViewById(R.id.dialog_product_list);
        ImageView closeDialogBtn = (ImageView) view.findViewById(R.id.close_dialog_btn);
        closeDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUIFragmentHelper().playAudio("music/ability/ability_click.wav", false);
                dismiss();
            }
        });
        final ProductAdapter productAdapter = new ProductAdapter(getActivity());
        productList.setAdapter(productAdapter);
        productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                getUIFragmentHelper().playAudio("music/ability/ability_click.wav", false);
                if (listener != null) {
                    // Only the position is passed, so the listener must map it back to the product
                    // list it supplied.
                    listener.onItemSelected(position);
                }
            }
        });

        // A null or empty list leaves the adapter empty; otherwise showNewFlag is handed to the
        // adapter as its renewal setting before the items.
        if (products != null && products.size() > 0) {
            productAdapter.setRenewal(showNewFlag);
            productAdapter.setItems(products);
        }

        updateHeight();
    }

    /**
     * Base height is 323 dp, and more than three products add 30 dp; for example, 3 items give 323
     * dp and 4 give 353 dp. The existing LayoutParams object is changed in place, with no
     * setLayoutParams call.
     */
    private void updateHeight() {
        int height = DensityUtils.dip2px(323.0F);
        if (products != null && products.size() > 3) {
            height += DensityUtils.dip2px(30.0F);
        }
        ViewGroup.LayoutParams params = dialogLayout.getLayoutParams();
        params.height = height;
    }

    public void setShowNewFlag(boolean showNewFlag) {
        this.showNewFlag = showNewFlag;
    }

    public void setProducts(List<VipProductInfo.ProductItem> products) {
        this.products = products;
    }

    public void setListener(AbilityVipBuyDialog.OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the caller to learn which row was tapped.
     */
    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }
}
