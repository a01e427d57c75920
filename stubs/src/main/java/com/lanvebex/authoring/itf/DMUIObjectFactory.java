// Stand-in for the 3DSpace host API, not the product: creating authoring objects in the in-memory Store, owned by
// the session's user.
package com.lanvebex.authoring.itf;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.JsonObject;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.Store;

public class DMUIObjectFactory {
	private final DMUUserContext context;

	public DMUIObjectFactory(DMUUserContext context) {
		this.context = context;
	}

	/** A name made from the type and a counter; an unknown type answers an error. */
	public DMUResult<String> generateName(String type) {
		DMUResult<String> result = new DMUResult<>();
		if (Store.isType(type)) {
			result.append("name", Store.newName(type));
		} else {
			result.append("error", "Type '" + type + "' does not exist");
		}
		return result;
	}

	public DMUResult<JsonObject> createRepresentationWithBL(String type, String policy, AttributeList attributes)
			throws FrameworkException {
		return create(type, policy, attributes);
	}

	/** A new connection object, linked from its owner by a VPLMrel/PLMConnection/V_Owner relationship. */
	public DMUResult<JsonObject> createConnectionWithBL(String type, String policy, AttributeList attributes,
			IKweInstance owner) throws FrameworkException {
		DMUResult<JsonObject> result = create(type, policy, attributes);
		Store.connect("VPLMrel/PLMConnection/V_Owner", owner.getId(), result.getResponse().getString("pId"), Map.of());
		return result;
	}

	private DMUResult<JsonObject> create(String type, String policy, AttributeList attributes) throws FrameworkException {
		Map<String, String> values = new HashMap<>();
		for (Attribute attribute : attributes) {
			values.put(attribute.getName(), attribute.getValue());
		}
		String name = Store.newName(type);
		DMUResult<JsonObject> result = new DMUResult<>();
		result.append("pId", Store.create(type, policy, name, context.get().getUser(), "", values));
		result.append("name", name);
		return result;
	}
}
