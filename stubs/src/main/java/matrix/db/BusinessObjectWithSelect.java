// Stand-in for the 3DSpace host API, not the product: a business object with the values of its selects.
package matrix.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessObjectWithSelect extends BusinessObject {
	private final Map<String, List<String>> data = new HashMap<>();

	public BusinessObjectWithSelect(String id, List<String> selects) {
		super(id);
		selects.forEach(s -> data.put(s, Store.select(id, s)));
	}

	/** The first value of the select, "" when it has none. */
	public String getSelectData(String select) {
		List<String> values = data.getOrDefault(select, List.of());
		return values.isEmpty() ? "" : values.get(0);
	}
}
