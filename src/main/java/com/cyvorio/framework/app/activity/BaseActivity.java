/*
 * Gives each screen no title bar, a portrait request and a hidden keyboard that pans the window,
 * and resolves system services through the framework's provider before the platform.
 */
package com.cyvorio.framework.app.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.solsabex.framework.manager.ServiceManager;
import com.solsabex.framework.service.ServiceProvider;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before any content view is set; NavigativeActivity calls setContentView only
		// after this onCreate returns, which keeps that order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
	}

	@Override
	public Object getSystemService(String name) {
		ServiceProvider provider = ServiceManager.getInstance().getServiceProvider();
		Object service = null;
		if (provider != null) {
			service = provider.getService(name);
			if (service != null) {
				return service;
			}
		}
		service = super.getSystemService(name);
		return service;
	}
}
