// Stand-in for the 3DSpace host API, not the product: a JSON answer being built. A key appended again collects
// its values in an array; an answer holding an "error" member is not OK.
package com.lanvebex.authoring.utils;

import jakarta.json.Json;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DMUResult<T> {
	private final Map<String, List<JsonValue>> members = new LinkedHashMap<>();

	public void append(String key, String value) {
		append(key, value == null ? JsonValue.NULL : Json.createValue(value));
	}

	public void append(String key, String[] values) {
		JsonArrayBuilder array = Json.createArrayBuilder();
		for (String value : values) {
			array.add(value);
		}
		append(key, array.build());
	}

	public void append(String key, JsonValue value) {
		members.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
	}

	public void append(JsonObject object) {
		object.forEach(this::append);
	}

	public JsonObject getResponse() {
		JsonObjectBuilder response = Json.createObjectBuilder();
		members.forEach((key, values) -> response.add(key, values.size() == 1 ? values.get(0) : Json.createArrayBuilder(values).build()));
		return response.build();
	}

	public boolean isOK() {
		return !members.containsKey("error");
	}
}
