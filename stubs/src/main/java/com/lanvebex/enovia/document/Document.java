// Stand-in for the 3DSpace host API, not the product: creating document objects in the in-memory Store.
package com.lanvebex.enovia.document;

import com.matrixone.apps.domain.util.FrameworkException;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;

public class Document {
	public static final String ATTRIBUTE_TITLE = "Title";

	/** A new document owned and originated by the context's user; "description" is its description, other keys attributes. */
	public static String createDocument(Context context, String parentId, String type, String name, String policy,
			Map<String, String> attributes) throws FrameworkException {
		Map<String, String> values = new HashMap<>(attributes);
		String description = values.remove("description");
		values.put("Originator", context.getUser());
		return Store.create(type, policy, name == null ? Store.newName(type) : name, context.getUser(), description, values);
	}
}
