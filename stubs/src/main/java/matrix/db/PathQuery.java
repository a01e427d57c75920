// Stand-in for the 3DSpace host API, not the product: a query on the Store's paths by type and where expression.
package matrix.db;

import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class PathQuery {
	private String pathType;
	private String whereExpression;

	public void setPathType(String pathType) {
		this.pathType = pathType;
	}

	public void setWhereExpression(String whereExpression) {
		this.whereExpression = whereExpression;
	}

	public PathQueryIterator getIterator(Context context, StringList selects, short pageSize, StringList orderBy,
			boolean countOnly) throws MatrixException {
		List<PathWithSelect> paths = Store.queryPaths(pathType, whereExpression, selects).stream().map(PathWithSelect::new).toList();
		return new PathQueryIterator(paths);
	}
}
