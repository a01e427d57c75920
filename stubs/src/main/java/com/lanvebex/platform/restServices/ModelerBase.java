// Stand-in for the 3DSpace host API, not the product: the base of a REST application; it serves the classes that getServices names.
package com.lanvebex.platform.restServices;

import jakarta.ws.rs.core.Application;

import java.util.Set;

public abstract class ModelerBase extends Application {
	public abstract Class<?>[] getServices();

	@Override
	public Set<Class<?>> getClasses() {
		return Set.of(getServices());
	}
}
