// Stand-in for the 3DSpace host API, not the product: a state of a business object's policy.
package matrix.db;

public class State {
	private final String name;
	private final boolean current;

	public State(String name, boolean current) {
		this.name = name;
		this.current = current;
	}

	public String getName() {
		return name;
	}

	public boolean isCurrent() {
		return current;
	}
}
