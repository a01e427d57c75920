// Stand-in for the 3DSpace host API, not the product: switching the user a context acts as.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class ContextUtil {
	/** The user a context acts as after pushContext with no user name. */
	public static final String SUPER_USER = "superuser";

	public static void pushContext(Context context, String user, String password, String vault) {
		context.pushUser(user == null ? SUPER_USER : user);
	}

	public static void popContext(Context context) {
		context.popUser();
	}
}
