// Stand-in for the 3DSpace host API, not the product: a list of attributes.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {
	public AttributeList() {
	}

	public AttributeList(int capacity) {
		super(capacity);
	}
}
