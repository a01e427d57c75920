// Stand-in for the 3DSpace host API, not the product: cross-service links, kept as paths owned by a markup's
// context connection, the linked item's URI in their itemURI attribute.
package com.lanvebex.authoring.utils;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;

public class DMUValidationUtils {
	private static final String ITEM_URI = "attribute[itemURI]";

	public static String createCrossServiceLink(Context context, String connectionId, String itemURI, String serviceURI,
			String contextId, String linkType) {
		return Store.createPath(linkType, connectionId, List.of(), Map.of("itemURI", itemURI), serviceURI);
	}

	/** The item URI linked to the markup's context connection, "" when it has none. */
	public static String getDMUContextURI(Context context, String markupId, String kind) throws MatrixException {
		for (String connectionId : Store.select(markupId, "from[VPLMrel/PLMConnection/V_Owner].to.physicalid")) {
			for (String pathId : Store.select(connectionId, "paths.path.id")) {
				String itemURI = Store.selectOnPath(pathId, ITEM_URI).get(0);
				if (!itemURI.isEmpty()) {
					return itemURI;
				}
			}
		}
		return "";
	}
}
