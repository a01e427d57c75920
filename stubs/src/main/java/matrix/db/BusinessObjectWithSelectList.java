// Stand-in for the 3DSpace host API, not the product: the rows of a select on business objects.
package matrix.db;

import java.util.Vector;

public class BusinessObjectWithSelectList extends Vector<BusinessObjectWithSelect> {
}
