// Stand-in for the 3DSpace host API, not the product: an authoring session on a signed-in context.
package com.lanvebex.authoring.utils;

import matrix.db.Context;

public class DMUUserContext {
	private final Context context;

	public DMUUserContext(Context context) {
		this.context = context;
	}

	public void start() {
	}

	public void stop() {
	}

	public Context get() {
		return context;
	}
}
