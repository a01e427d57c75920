// Stand-in for the 3DSpace host API, not the product: a handle on an existing business object.
package com.lanvebex.knowledge_itfs;

public class IKweInstance {
	private final String id;

	public IKweInstance(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
