// Stand-in for the 3DSpace host API, not the product: a signed-in session. It acts as the signed-in user, or as
// the user last pushed by ContextUtil, and knows the base URL of the server that the request reached.
package matrix.db;

import java.util.ArrayDeque;
import java.util.Deque;

public class Context implements AutoCloseable {
	private final Deque<String> users = new ArrayDeque<>();
	private final String serverURL;

	public Context(String user, String serverURL) {
		users.push(user);
		this.serverURL = serverURL;
	}

	public String getUser() {
		return users.peek();
	}

	public String getServerURL() {
		return serverURL;
	}

	public void pushUser(String user) {
		users.push(user);
	}

	public void popUser() {
		users.pop();
	}

	@Override
	public void close() {
		users.clear();
	}
}
