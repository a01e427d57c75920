// Stand-in for the 3DSpace host API, not the product: the platform's sign-in. The user is the one named by the
// request's HTTP Basic credentials; the password is not checked. No credentials: 401.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.NotAuthorizedException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import matrix.db.Context;

public class RestService {
	protected Context getAuthenticatedContext(HttpServletRequest request, boolean checkCSRF) {
		String authorization = request.getHeader("Authorization");
		String user = "";
		if (authorization != null && authorization.startsWith("Basic ")) {
			user = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8).split(":")[0];
		}
		if (user.isEmpty()) {
			throw new NotAuthorizedException("Basic realm=\"3DSpace\"");
		}
		return new Context(user, request.getScheme() + "://" + request.getServerName() + ":" + request.getServerPort()
				+ request.getContextPath());
	}
}
