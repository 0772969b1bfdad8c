/*
 * Base for request classes, giving them the logged-in user's id.
 */
package com.quanenix.ruguo.biz;

import com.quanenix.ruguo.app.App;

public class BaseBiz {
	protected String getUserId() {
		return App.getInstance().getLoginUserId();
	}
}
