// Stand-in for the 3DSpace host API, not the product: a business object of the in-memory Store, by physical id.
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObject {
	protected final String id;

	public BusinessObject(String id) {
		this.id = id;
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
			StringList selects) throws MatrixException {
		BusinessObjectWithSelectList rows = new BusinessObjectWithSelectList();
		for (String id : ids) {
			rows.add(new BusinessObjectWithSelect(id, selects));
		}
		return rows;
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids,
			StringList selects, boolean preserveOrder) throws MatrixException {
		return getSelectBusinessObjectData(context, ids, selects);
	}

	public User getOwner(Context context) throws MatrixException {
		return new User(Store.object(id).fields.get("owner"));
	}

	/** True when the context's user owns the object. */
	public boolean checkAccess(Context context, short access) throws MatrixException {
		return Store.object(id).fields.get("owner").equals(context.getUser());
	}

	public List<State> getStates(Context context) throws MatrixException {
		String current = Store.object(id).fields.get("current");
		List<State> states = new ArrayList<>();
		for (String name : Store.states(id)) {
			states.add(new State(name, name.equals(current)));
		}
		return states;
	}
}
