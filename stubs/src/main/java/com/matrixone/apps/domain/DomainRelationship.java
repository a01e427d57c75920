// Stand-in for the 3DSpace host API, not the product: connecting two business objects of the in-memory Store.
package com.matrixone.apps.domain;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

public class DomainRelationship {
	public static void connect(Context context, String fromId, String relType, String toId, boolean preserve)
			throws FrameworkException {
		Store.connect(relType, fromId, toId, Map.of());
	}
}
