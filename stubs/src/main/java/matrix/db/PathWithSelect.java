// Stand-in for the 3DSpace host API, not the product: a path with the values of its selects.
package matrix.db;

import java.util.List;
import java.util.Map;

import matrix.util.StringList;

public class PathWithSelect {
	private final Map<String, List<String>> data;

	public PathWithSelect(Map<String, List<String>> data) {
		this.data = data;
	}

	public String getSelectData(String select) {
		List<String> values = getSelectDataList(select);
		return values.isEmpty() ? "" : values.get(0);
	}

	public StringList getSelectDataList(String select) {
		StringList values = new StringList();
		values.addAll(data.getOrDefault(select, List.of()));
		return values;
	}
}
