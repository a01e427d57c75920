/*
 * Integration tests that call each markup REST endpoint over real HTTP and check the JSON it
 * answers. Every request goes through send; json turns a 200 answer into parsed JSON, and post,
 * markupInfo and upload wrap these two for the common request shapes. The tests depend on seeded
 * objects with fixed ids: BIKE, WHEEL, WHEEL_SHAPE and the Saddle note. All tests hit one running
 * server, so objects one test creates can still be there in another, and assertions pick items out
 * instead of counting whole lists.
 */
package com.lanvebex.CAT3DNotesMarkup;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonString;
import jakarta.json.JsonStructure;

import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The endpoints of Markup3DNotesServices, over HTTP against the server as mvn jetty:run serves it. */
class Markup3DNotesServicesIT {
	private static final String SERVICE = "http://localhost:" + System.getProperty("it.http.port", "8080") + "/resources/markup/service/";
	/**
	 * These ids must already exist in the server's seed data; they have the same 32-character form
	 * as the pId that createmarkup answers.
	 */
	private static final String BIKE = "B1CE0000000000000000000000000001";
	private static final String WHEEL = "B1CE0000000000000000000000000002";
	private static final String WHEEL_SHAPE = "B1CE0000000000000000000000000003";
	/**
	 * One client is shared by every request; java.net.http.HttpClient is designed to be reused.
	 */
	private static final HttpClient CLIENT = HttpClient.newHttpClient();

	private static HttpResponse<byte[]> send(String user, String method, String url, byte[] body) throws Exception {
		// A url that starts with "http" is sent as it is, so ticket and download URLs answered by
		// the server work here; any other value is treated as an endpoint name under SERVICE. The
		// JSON Content-Type is sent even on uploads and GETs, and an empty array sends an empty
		// body.
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.startsWith("http") ? url : SERVICE + url))
				.method(method, HttpRequest.BodyPublishers.ofByteArray(body)).header("Content-Type", "application/json");
		if (user != null) {
			// The user name is sent with an empty password, as "alice:". A null user sends no
			// header at all, which gives the 401 case and the file store calls.
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":").getBytes(StandardCharsets.UTF_8)));
		}
		return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	private static JsonStructure json(HttpResponse<byte[]> response) {
		// The assertion message is the response body, built only when the check fails, so the
		// server's error text shows up in the test report.
		assertEquals(200, response.statusCode(), () -> new String(response.body(), StandardCharsets.UTF_8));
		// This reads either an object or an array; callers cast to the shape they expect, so a
		// wrong shape fails with ClassCastException.
		return Json.createReader(new StringReader(new String(response.body(), StandardCharsets.UTF_8))).read();
	}

	private static JsonObject post(String user, String endpoint, String body) throws Exception {
		return (JsonObject) json(send(user, "POST", endpoint, body.getBytes(StandardCharsets.UTF_8)));
	}

	private static JsonArray markupInfo(String productId) throws Exception {
		// The product id is pasted into the JSON without escaping, so it must not contain quotes;
		// the answer is an array of notes.
		return (JsonArray) json(send("alice", "POST", "getmarkupinfo", ("{\"sProductId\":\"" + productId + "\"}").getBytes(StandardCharsets.UTF_8)));
	}

	private static String upload(String url, byte[] bytes) throws Exception {
		// Uploads are sent without credentials; the answer's "receipt" is later passed to check-in
		// or commit.
		return ((JsonObject) json(send(null, "PUT", url, bytes))).getString("receipt");
	}

	@Test
	void markupsinfoAnswersTheLicenceState() throws Exception {
		// This compares the raw body text rather than parsed JSON, so a change in spacing or key
		// order would also fail it.
		assertEquals("{\"checkLicense\":\"PASS\"}", new String(send("alice", "GET", "markupsinfo", new byte[0]).body(), StandardCharsets.UTF_8));
	}

	@Test
	void createOldMarkupPutsANoteOnTheProduct() throws Exception {
		String id = post("alice", "createoldmarkup", "{\"sNameMarkup\":\"Brake\",\"sParentId\":\"" + BIKE + "\",\"sDescription\":\"Check the brake\"}").getString("docId");

		// The note is found by id because BIKE already holds the seeded note and perhaps notes
		// from other tests; orElseThrow fails the test if it is missing.
		JsonObject note = markupInfo(BIKE).getValuesAs(JsonObject.class).stream().filter(n -> n.getString("MarkupID").equals(id)).findFirst().orElseThrow();
		assertEquals("Brake", note.getString("MarkupTitle"));
		assertEquals("Check the brake", note.getString("MarkupDescription"));
		assertEquals("alice", note.getString("MarkupOwner"));
		assertEquals("alice", note.getString("MarkupOriginator"));
		assertEquals(BIKE, note.getString("MarkupParentID"));
		// Only non-empty is checked, because the timestamp changes from run to run.
		assertFalse(note.getString("MarkupDateModified").isEmpty());
	}

	@Test
	void getMarkupInfoListsANoteWithItsImageAndFileAndNothingForAProductWithoutNotes() throws Exception {
		// This assumes the seeded note is listed first for BIKE, ahead of any notes added by other
		// tests.
		JsonObject seedNote = markupInfo(BIKE).getJsonObject(0);
		assertEquals("B1CE0000000000000000000000000004", seedNote.getString("MarkupID"));
		assertEquals("B1CE0000000000000000000000000005", seedNote.getString("MarkupImageID"));
		assertEquals("B1CE0000000000000000000000000006", seedNote.getString("MarkupFileID"));
		assertEquals("Saddle", seedNote.getString("MarkupTitle"));

		// WHEEL must stay free of notes; no test here creates an old-style note on it.
		assertTrue(markupInfo(WHEEL).isEmpty());
	}

	@Test
	void createMarkupAnswersTheMarkupAndItsContext() throws Exception {
		JsonObject created = post("alice", "createmarkup", "{\"sContextIds\":[\"" + BIKE + "\",\"" + WHEEL_SHAPE + "\"],\"sTitle\":\"Spokes\"}");

		assertEquals(32, created.getString("pId").length());
		// The context ids are expected back in the order they were sent.
		assertEquals(List.of(BIKE, WHEEL_SHAPE), created.getJsonObject("MarkupContext").getJsonArray("contextIds").getValuesAs(JsonString::getString));
	}

	@Test
	void getMarkupAnswersDetailsAccessAndTheContextsThatExist() throws Exception {
		// This id names no seeded object.
		String missing = "0000000000000000000000000000DEAD";
		String id = post("alice", "createmarkup", "{\"sContextIds\":[\"" + BIKE + "\",\"" + WHEEL_SHAPE + "\",\"" + missing
				+ "\"],\"sTitle\":\"Spokes\",\"sDescription\":\"Tighten\",\"sServiceId\":\"3DSpace\"}").getString("pId");

		JsonObject markup = post("alice", "getMarkup", "{\"sMarkupId\":\"" + id + "\"}");
		assertEquals("Spokes", markup.getString("name"));
		assertEquals("Tighten", markup.getString("description"));
		assertEquals("alice", markup.getString("owner"));
		// modifyAccess is the string "true", not a JSON boolean; getString would throw on a
		// boolean.
		assertEquals("true", markup.getString("modifyAccess"));
		assertEquals("PRIVATE", markup.getString("currentState"));
		JsonObject context = markup.getJsonObject("MarkupContext");
		// All three ids are kept in contextIds, but contexts lists only the two that exist, so one
		// check expects 3 and the next expects 2.
		assertEquals(3, context.getJsonArray("contextIds").size());
		JsonArray contexts = context.getJsonArray("contexts");
		assertEquals(2, contexts.size());
		// contexts follows the order of contextIds: Bike first, then the wheel shape.
		assertEquals("Bike", contexts.getJsonObject(0).getString("name"));
		assertEquals("Wheel shape.1", contexts.getJsonObject(1).getString("symbolicName"));
		assertEquals("3DSpace", context.getJsonArray("serviceID").getString(0));

		// bob is not the owner, so he gets "false" for the same markup.
		assertEquals("false", post("bob", "getMarkup", "{\"sMarkupId\":\"" + id + "\"}").getString("modifyAccess"));
	}

	@Test
	void getMarkupAnswersTheLinkedItemOfACrossServiceContext() throws Exception {
		// This uses the single sContextId form together with strURI, instead of the sContextIds
		// array.
		String id = post("alice", "createmarkup", "{\"sContextId\":\"" + WHEEL + "\",\"sServiceId\":\"3DSpace\",\"strURI\":\"item:42\"}").getString("pId");

		assertEquals("item:42", post("alice", "getMarkup", "{\"sMarkupId\":\"" + id + "\"}").getJsonObject("MarkupContext").getString("contextURI"));
	}

	@Test
	void generateNameAnswersNewNamesAndRefusesANonStringType() throws Exception {
		String first = post("alice", "generateName", "{\"sType\":\"DMUMarkupRepReference\"}").getString("name");
		// Two calls for the same type must give different names.
		assertNotEquals(first, post("alice", "generateName", "{\"sType\":\"DMUMarkupRepReference\"}").getString("name"));

		// A numeric sType still answers 200 but with an "error" member; post would fail on any
		// other status.
		assertEquals("type is not a JsonString", post("alice", "generateName", "{\"sType\":3}").getString("error"));
	}

	@Test
	void getParentTypesListsAncestorsAndRefusesAnEmptyType() throws Exception {
		JsonArray parents = post("alice", "getParentTypes", "{\"sType\":\"DMUMarkupRepReference\"}").getJsonArray("parentTypes");
		assertEquals(List.of("PLMCoreRepReference", "PLMEntity"), parents.getValuesAs(JsonString::getString));

		// An empty type must give HTTP 500, so this uses send directly, because post fails on any
		// status other than 200.
		assertEquals(500, send("alice", "POST", "getParentTypes", "{\"sType\":\"\"}".getBytes(StandardCharsets.UTF_8)).statusCode());
	}

	@Test
	void checkinMakesAnUploadTheObjectsStreamOnce() throws Exception {
		String url = post("alice", "getCheckinTicket", "{\"sObjectType\":\"Shape\"}").getString("url");
		// "solid wheel" is 11 ASCII characters, so 11 bytes, which is the "11" expected for size
		// below.
		String receipt = upload(url, "solid wheel".getBytes(StandardCharsets.UTF_8));
		// sJsonStream carries the JSON text "{}" as a string value.
		String checkin = "{\"sObjectId\":\"" + WHEEL_SHAPE + "\",\"sReceipt\":\"" + receipt + "\",\"sJsonStream\":\"{}\",\"sFileName\":\"wheel.stl\"}";

		JsonObject stream = post("alice", "checkinStreamInfo", checkin);
		assertEquals("wheel.stl", stream.getString("fileName"));
		assertEquals("11", stream.getString("size"));

		// The first check-in uses up the receipt, so repeating the same request answers an "error"
		// member.
		assertTrue(post("alice", "checkinStreamInfo", checkin).containsKey("error"));
	}

	@Test
	void dosFileIsUploadedCommittedDownloadedAndDeleted() throws Exception {
		String file = "{\"sBucketName\":\"b1\",\"sFileId\":\"f1\",\"sTenant\":\"t1\"}";
		// The zero byte checks that binary content comes back unchanged.
		byte[] bytes = {1, 2, 3, 0, 5};
		String receipt = upload(post("alice", "getDosUploadTicket", file).getString("url"), bytes);
		// The commit names tenant t1, the same tenant as the file the ticket was issued for.
		assertTrue(post("alice", "getDosCommit", "{\"sTenant\":\"t1\",\"sReceipt\":\"" + receipt + "\"}").containsKey("file"));

		String downloadUrl = post("alice", "getDosDownloadUrl", file).getString("url");
		// The download URL is fetched without credentials, and its bytes must match the upload
		// exactly.
		assertArrayEquals(bytes, send(null, "GET", downloadUrl, new byte[0]).body());
		assertTrue(post("alice", "deleteFile", file).containsKey("deleted"));

		// Once the file is deleted, both asking for its download URL and deleting it again answer
		// "error".
		assertTrue(post("alice", "getDosDownloadUrl", file).containsKey("error"));
		assertTrue(post("alice", "deleteFile", file).containsKey("error"));
	}

	@Test
	void aCallWithoutCredentialsIsRefused() throws Exception {
		// With no Authorization header the server must refuse with 401.
		assertEquals(401, send(null, "POST", "getMarkup", "{}".getBytes(StandardCharsets.UTF_8)).statusCode());
	}
}
