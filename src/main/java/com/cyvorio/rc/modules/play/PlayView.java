package com.cyvorio.rc.modules.play;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.solsabex.framework.app.widget.HybirdWebView;

import java.util.HashMap;
import java.util.Hashtable;

/***
 *
 *
 * 游戏界面的View
 *
 * 主要处理js中回调回来的事件
 *
 */
public class PlayView extends RelativeLayout {

	private HybirdWebView webView = new HybirdWebView(getContext());

	private HashMap extras=new HashMap();

	/**
	 * Field initializers run after super() and before the constructor body, so the web view and
	 * this listener already exist when bindListener is called.
	 */
	private HybirdWebView.WebViewListener webViewListener = new PlayWebViewListener(this);

	final void handleEvent(String eventName,Hashtable args){

		if("".equals(eventName) || !"".equals(eventName)){

		}
	}


	private void bindListener(){
		webView.setWebViewListener(webViewListener);
	}


	/**
	 * No constructor takes only a Context, so this view is built with an AttributeSet, as happens
	 * when it is inflated from layout XML.
	 */
	public PlayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		bindListener();
	}

	public PlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bindListener();
	}
}
