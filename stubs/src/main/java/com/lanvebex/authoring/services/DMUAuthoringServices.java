// Stand-in for the 3DSpace host API, not the product: the entry points of the authoring services.
package com.lanvebex.authoring.services;

import com.lanvebex.authoring.itf.DMUIObjectFactory;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Store;

public class DMUAuthoringServices {
	public static DMUIObjectFactory getObjectFactory(DMUUserContext context) {
		return new DMUIObjectFactory(context);
	}

	public static IKweInstance getLWCKweKernelObjectWrapper(String id, DMUUserContext context) throws FrameworkException {
		Store.object(id);
		return new IKweInstance(id);
	}

	public static DMUCheckinManager getCheckinManager(DMUUserContext context) {
		return new DMUCheckinManager(context);
	}

	public static DMUDOSCheckinManager getDOSCheckinManager(DMUUserContext context) {
		return new DMUDOSCheckinManager(context);
	}
}
