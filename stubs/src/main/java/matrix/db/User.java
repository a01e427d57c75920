// Stand-in for the 3DSpace host API, not the product: a user, by name.
package matrix.db;

public class User {
	private final String name;

	public User(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
