/*
 * Shows a list of VIP products in a dialog and reports the tapped product to a listener. Callers
 * set the products, flag and listener before the view is created, because onViewCreatedImpl reads
 * the products and flag once while it builds the adapter; later calls to setProducts do not
 * refresh the list. Tapping the root view dismisses the dialog.
 */
package com.cyvorio.rc.modules.payment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvorio.rc.base.bean.VipProductList;
import com.cyvorio.rc.modules.base.dialog.BaseDialog;
import com.cyvorio.rc.modules.payment.adapter.PkPriceAdapter;
import com.cyvorio.rc.student.pk.R;

import java.util.List;

public class PaymentProductDialog extends BaseDialog {

	private LinearLayout layout;

	/**
	 * Read only in onViewCreatedImpl; a null or empty list leaves the adapter with no items.
	 */
	private List<VipProductList.VipProduct> products;

	private PkPriceAdapter adapter;

	/**
	 * Passed to the adapter as exchange mode, but only when the product list is non-empty.
	 */
	private boolean vipFlag;

	private ProductSelectListener selectListener;

	public interface ProductSelectListener {
		public void onProductSelected(VipProductList.VipProduct product);
	}

	@Override
	public View onCreateView() {
		return View.inflate(getActivityIn(), R.layout.dialog_pk_payment, null);
	}

	@Override
	public void onViewCreatedImpl(View view, Bundle savedInstanceState) {
		super.onViewCreatedImpl(view, savedInstanceState);
		layout = (LinearLayout) view.findViewById(R.id.dialog_layout);
		ListView listView = (ListView) view.findViewById(R.id.dialog_product_list);
		adapter = new PkPriceAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selectListener != null) {
					VipProductList.VipProduct product = adapter.getItem(position);
					selectListener.onProductSelected(product);
				}
			}
		});
		if (products != null && products.size() > 0) {
			adapter.setItems(products);
			adapter.setExchangeMode(vipFlag);
		}
		listView.requestLayout();
		view.findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void setProducts(List<VipProductList.VipProduct> products) {
		this.products = products;
	}

	public void setVipFlag(boolean flag) {
		this.vipFlag = flag;
	}

	public void setSelectListener(ProductSelectListener listener) {
		this.selectListener = listener;
	}
}
