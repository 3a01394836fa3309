/*
 * Serves as the base for a title bar whose subclasses supply the real views. Most setters here are
 * empty hooks, and getIconView, getTextView and getIconResource return null or 0 until a subclass
 * overrides them. setMenuItems turns a menu list into the bar's right-hand control: a lone icon or
 * text for one item, or an icon that opens a popup for several. It reports taps to the
 * ItemListener held in listener. setShowing passes a VisibilityTask to ThreadUtils.runOnUiThread.
 */
package com.cyvorio.framework.app.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvorio.framework.app.page.ViewCallback;
import com.solsabex.framework.app.fragment.bean.MenuItem;
import com.solsabex.framework.utils.ThreadUtils;

import java.util.List;

/**
 * TitleBar
 * 
 */
public abstract class TitleBar extends RelativeLayout {
	private ViewCallback callback;
	public ItemListener listener;
	/**
	 * Built on the first tap of the overflow icon from the list that was given to setMenuItems at
	 * that point, and kept for all later taps.
	 */
	PopupWindow popupWindow;
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle); 
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleBar(Context context) {
		super(context);
	}

	public void setCallback(ViewCallback callback) {
		this.callback = callback;
	}
	 
	public void setShowing(boolean showing) {
		ThreadUtils.runOnUiThread(new VisibilityTask(this,showing));
	}
	
	public void setTitle(String title) {
		//设置标题
	}

	/** The title with the icon iconRes (0: none) at its right; tapping it runs the listener. */
	public void setTitle(String title, int iconRes, OnClickListener listener) {
		// In this base only the title is passed on; iconRes and listener take effect only in a
		// subclass that overrides this method.
		setTitle(title);
	}

	/** The styling and parts below are drawn by the concrete bar; this base shows none. */
	public void setTitleColor(int color) {
	}

	public void setTitleBgColor(int color) {
	}

	public void setSubTitle(String subTitle) {
	}

	public void setSubTitleColor(int color) {
	}

	public void setMenuTextColor(int color) {
	}

	public void setTitleVisible(boolean visible) {
	}

	public void setBackBtnVisible(boolean visible) {
	}

	public void setBackBtnResource(int resId) {
	}

	/** The back button with the image resId, width px wide (0: as it is), and the listener in place of going back. */
	public void setBackButton(int resId, int width, OnClickListener listener) {
	}

	/** An image button at the bar's right, which runs the listener. */
	public void setRightButton(int resId, OnClickListener listener) {
	}

	public void setTitleMoreEnable(boolean enable) {
	}

	public void setMenuText(String text, OnClickListener listener) {
	}

	public void setTitleBarListener(TitleBarListener listener) {
	}

	/** Told of a tap on the back button and of a chosen menu item. */
	public interface TitleBarListener {
		public void onBackPressed(View v);
		public void onMenuItemClick(MenuItem item);
	}
	
	public ImageView getIconView() {
		return null;
	}
	
	/**
	 * This is the icon shown when several menu items are given; 0 here leaves that icon with no
	 * image.
	 */
	public int getIconResource() {
		return 0;
	}
	
	/**
	 * The adapter behind the returned popup must yield MenuItem objects from getItemAtPosition,
	 * because the item click handler casts each one to MenuItem.
	 */
	public abstract PopupWindow createMenu(List<MenuItem> items , AdapterView.OnItemClickListener listener);
	
	public TextView getTextView() {
		return null;
	}
	
	public void setListener(ItemListener itemListener) {
		listener = itemListener;
	}
	
	public interface ItemListener {
		public void onViewClick(View v);
		public void onMenuItemClick(MenuItem item);
	}
	
	/**
	 * 根据指定的MenuItem选项设置按钮文本、图标和事件处理
	 */
	public final void setMenuItems(final List<MenuItem> menuItems) {
		// Both views are required; if either is null, nothing is changed.
		if (getTextView() == null || getIconView() == null) {
			return;
		}
		
		// A null or empty list hides both views, so the bar shows no menu control.
		if (menuItems == null || menuItems.isEmpty()) {
			getIconView().setVisibility(View.GONE);
			getTextView().setVisibility(View.GONE);
			
		}else if (menuItems.size() == 1) {
			// With one item, an icon wins over a title. For example, an item with iconResId 0 and
			// title Share shows the text Share; an item with neither hides both views.
			if (menuItems.get(0).iconResId != 0) {
				getIconView().setVisibility(View.VISIBLE);
				getTextView().setVisibility(View.GONE);
				getIconView().setImageResource(menuItems.get(0).iconResId);
				getIconView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// listener is read at tap time, so setListener may be called before or
						// after setMenuItems.
						if (listener != null) {
							listener.onMenuItemClick(menuItems.get(0));
						}
					}
				});
				
			}else if (!TextUtils.isEmpty(menuItems.get(0).title)) {
				getIconView().setVisibility(View.GONE);
				getTextView().setVisibility(View.VISIBLE);
				getTextView().setText(menuItems.get(0).title);
				getTextView().setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						if (listener != null) {
							listener.onMenuItemClick(menuItems.get(0));
						}
					}
				});
			}else {
				getIconView().setVisibility(View.GONE);
				getTextView().setVisibility(View.GONE);
			}
			
		}else {
			// With several items, the overflow icon is shown and each tap toggles the popup,
			// showing it below the icon or dismissing it if it is already open.
			getIconView().setVisibility(View.VISIBLE);
			getTextView().setVisibility(View.GONE);
			getIconView().setImageResource(getIconResource());
			getIconView().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if(popupWindow==null){
						popupWindow=createMenu(menuItems,new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
								// The tapped row's own item is passed on, not an index into
								// menuItems.
								MenuItem item = (MenuItem)adapterView.getItemAtPosition(position);
								if(listener != null) {
									listener.onMenuItemClick(item);
								}
							}
						});
					}
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}else {
						popupWindow.showAsDropDown(view,0,0);
					}
				}
			});
		}
	}
	 
 
	 
}
