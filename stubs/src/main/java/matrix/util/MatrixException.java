// Stand-in for the 3DSpace host API, not the product: the kernel's checked exception.
package matrix.util;

public class MatrixException extends Exception {
	public MatrixException(String message) {
		super(message);
	}

	public MatrixException(Throwable cause) {
		super(cause);
	}
}
