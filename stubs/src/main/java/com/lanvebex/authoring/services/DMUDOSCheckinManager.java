// Stand-in for the 3DSpace host API, not the product: the document storage (DOS): files by tenant, bucket and id.
package com.lanvebex.authoring.services;

import com.lanvebex.authoring.utils.DMUResult;
import com.lanvebex.authoring.utils.DMUUserContext;

import jakarta.json.JsonObject;
import jakarta.servlet.http.HttpSession;

public class DMUDOSCheckinManager {
	private final DMUUserContext context;

	public DMUDOSCheckinManager(DMUUserContext context) {
		this.context = context;
	}

	private static String key(String bucket, String fileId, String tenant) {
		return tenant + "/" + bucket + "/" + fileId;
	}

	public DMUResult<JsonObject> getDosUploadTicket(String bucket, String fileId, String tenant) {
		DMUResult<JsonObject> result = new DMUResult<>();
		result.append("url", FileStoreServlet.uploadURL(context.get().getServerURL(),
				FileStoreServlet.newTicket(key(bucket, fileId, tenant))));
		return result;
	}

	/** The upload with that receipt becomes a committed file of the tenant. */
	public DMUResult<JsonObject> getDosCommit(String tenant, String receipt, HttpSession session) {
		DMUResult<JsonObject> result = new DMUResult<>();
		FileStoreServlet.Upload upload = FileStoreServlet.RECEIPTS.get(receipt);
		if (upload == null || !upload.key().startsWith(tenant + "/")) {
			result.append("error", "No upload with receipt '" + receipt + "' for tenant '" + tenant + "'");
			return result;
		}
		FileStoreServlet.RECEIPTS.remove(receipt);
		FileStoreServlet.COMMITTED.put(upload.key(), upload.bytes());
		result.append("file", upload.key());
		result.append("size", Integer.toString(upload.bytes().length));
		return result;
	}

	public DMUResult<JsonObject> getDosDownloadUrl(String bucket, String fileId, String tenant) {
		DMUResult<JsonObject> result = new DMUResult<>();
		String key = key(bucket, fileId, tenant);
		if (FileStoreServlet.COMMITTED.containsKey(key)) {
			result.append("url", FileStoreServlet.downloadURL(context.get().getServerURL(), key));
		} else {
			result.append("error", "No file '" + key + "'");
		}
		return result;
	}

	public DMUResult<JsonObject> deleteFile(String bucket, String fileId, String tenant, HttpSession session) {
		DMUResult<JsonObject> result = new DMUResult<>();
		String key = key(bucket, fileId, tenant);
		if (FileStoreServlet.COMMITTED.remove(key) != null) {
			result.append("deleted", key);
		} else {
			result.append("error", "No file '" + key + "'");
		}
		return result;
	}
}
