// Stand-in for the 3DSpace host API, not the product: the paths found by a PathQuery.
package matrix.db;

import java.util.Iterator;
import java.util.List;

public class PathQueryIterator {
	private final List<PathWithSelect> paths;

	public PathQueryIterator(List<PathWithSelect> paths) {
		this.paths = paths;
	}

	public Iterator<PathWithSelect> iterator() {
		return paths.iterator();
	}

	public void close() {
	}
}
