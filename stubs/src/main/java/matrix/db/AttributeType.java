// Stand-in for the 3DSpace host API, not the product: an attribute's name.
package matrix.db;

public class AttributeType {
	private final String name;

	public AttributeType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
