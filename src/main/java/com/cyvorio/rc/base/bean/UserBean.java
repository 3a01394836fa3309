/*
 * A BaseBean carrying a HomeData payload, which starts out null.
 */
package com.cyvorio.rc.base.bean;

import com.cyvorio.rc.base.database.model.BaseBean;

public class UserBean extends BaseBean {
	public HomeData data = null;
}
