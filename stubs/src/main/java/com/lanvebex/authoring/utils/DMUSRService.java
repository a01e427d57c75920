// Stand-in for the 3DSpace host API, not the product: semantic relations, kept as SemanticRelation paths of the in-memory Store.
package com.lanvebex.authoring.utils;

import jakarta.json.JsonObject;

import java.util.List;
import java.util.Map;

import matrix.db.Store;

public class DMUSRService {
	/** A path owned by ownerId with elementId as its element, RoleSemantics = role + semantics, and the service URI. */
	public static DMUResult<JsonObject> createSR(String ownerId, String elementId, String semantics, String role,
			DMUUserContext context, String serviceURI) {
		DMUResult<JsonObject> result = new DMUResult<>();
		result.append("srId", Store.createPath("SemanticRelation", ownerId, List.of(elementId),
				Map.of("RoleSemantics", role + semantics), serviceURI));
		result.append("element", elementId);
		return result;
	}
}
