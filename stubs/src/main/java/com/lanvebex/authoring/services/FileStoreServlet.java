// Stand-in for the 3DSpace host API, not the product: the file store behind check-in and DOS, in memory.
// PUT /filestore/upload/TICKET stores the body once and answers {"receipt": ...};
// GET /filestore/files/TENANT/BUCKET/FILEID answers a committed DOS file's bytes.
package com.lanvebex.authoring.services;

import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Store;

@WebServlet("/filestore/*")
public class FileStoreServlet extends HttpServlet {
	/** An uploaded file, with the key of the DOS file it is for ("" for a check-in). */
	record Upload(String key, byte[] bytes) {}

	private static final String UPLOAD = "/upload/";
	private static final String FILES = "/files/";
	private static final Map<String, String> TICKETS = Collections.synchronizedMap(new HashMap<>());
	static final Map<String, Upload> RECEIPTS = Collections.synchronizedMap(new HashMap<>());
	static final Map<String, byte[]> COMMITTED = Collections.synchronizedMap(new HashMap<>());

	/** A ticket for one upload for the key. */
	static String newTicket(String key) {
		String ticket = Store.newId();
		TICKETS.put(ticket, key);
		return ticket;
	}

	/** The URL, on the server at baseURL, that takes the ticket's upload. */
	static String uploadURL(String baseURL, String ticket) {
		return baseURL + "/filestore" + UPLOAD + ticket;
	}

	static String downloadURL(String baseURL, String key) {
		return baseURL + "/filestore" + FILES + key;
	}

	@Override
	protected void doPut(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = String.valueOf(request.getPathInfo());
		String key = path.startsWith(UPLOAD) ? TICKETS.remove(path.substring(UPLOAD.length())) : null;
		if (key == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such upload ticket");
			return;
		}
		String receipt = Store.newId();
		RECEIPTS.put(receipt, new Upload(key, request.getInputStream().readAllBytes()));
		response.setContentType("application/json");
		response.getWriter().write("{\"receipt\":\"" + receipt + "\"}");
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String path = String.valueOf(request.getPathInfo());
		byte[] bytes = path.startsWith(FILES) ? COMMITTED.get(path.substring(FILES.length())) : null;
		if (bytes == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "No such file");
			return;
		}
		response.setContentType("application/octet-stream");
		response.getOutputStream().write(bytes);
	}
}
