/*
 * Callbacks for the city loader: one before loading and one with the loaded root.
 */
package com.cyvorio.rc.modules.profile.city;

import com.cyvorio.rc.base.bean.CityModel;

public interface CityLoadListener {
	void onLoadStart();

	void onLoadFinish(CityModel cityModel);
}
