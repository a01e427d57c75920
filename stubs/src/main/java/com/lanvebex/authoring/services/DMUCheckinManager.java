// Stand-in for the 3DSpace host API, not the product: check-in of a file as a business object's stream.
package com.lanvebex.authoring.services;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.JsonObject;

import matrix.db.Store;

public class DMUCheckinManager {
	private final DMUUserContext context;

	public DMUCheckinManager(DMUUserContext context) {
		this.context = context;
	}

	public DMUResult<JsonObject> getCheckinTicket(String objectType) {
		String ticket = FileStoreServlet.newTicket("");
		DMUResult<JsonObject> result = new DMUResult<>();
		result.append("ticket", ticket);
		result.append("url", FileStoreServlet.uploadURL(context.get().getServerURL(), ticket));
		return result;
	}

	/** The upload with that receipt becomes the object's stream, described by jsonStream. */
	public DMUResult<JsonObject> checkinStreamInfo(String objectId, String receipt, String jsonStream, String correlationId,
			String fileName, String persistencyType, String persistencyName) {
		DMUResult<JsonObject> result = new DMUResult<>();
		FileStoreServlet.Upload upload = FileStoreServlet.RECEIPTS.get(receipt);
		if (upload == null) {
			result.append("error", "No upload with receipt '" + receipt + "'");
			return result;
		}
		try {
			Store.setAttribute(objectId, "PLMCoreStreamStorage.Stream", jsonStream == null ? "" : jsonStream);
		} catch (FrameworkException e) {
			result.append("error", e.getMessage());
			return result;
		}
		FileStoreServlet.RECEIPTS.remove(receipt);
		result.append("objectId", objectId);
		result.append("fileName", fileName);
		result.append("size", Integer.toString(upload.bytes().length));
		result.append("correlationId", correlationId);
		result.append("persistencyType", persistencyType);
		result.append("persistencyName", persistencyName);
		return result;
	}
}
