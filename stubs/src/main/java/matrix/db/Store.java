// Stand-in for the 3DSpace host API, not the product: the in-memory database that every stand-in class reads and
// writes (business objects, relationships, paths, the type tree and the policies), seeded from 3dspace-seed.json,
// and the one select evaluator behind MQL, BusinessObject and PathQuery.
package matrix.db;

import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds all data in static collections that the static initializer fills once, and every public
 * method is synchronized on the class, so select and selectOnPath can resolve a select recursively
 * through relationships, path owners and path elements under one lock.
 */
public final class Store {
	/** A business object: its basic fields by select name (physicalid, type, owner...) and its attributes. */
	public static final class Obj {
		final Map<String, String> fields = new HashMap<>();
		final Map<String, String> attributes = new HashMap<>();
	}

	private record Rel(String type, String from, String to, Map<String, String> attributes) {}

	private record Path(String id, String type, String owner, List<String> elements, Map<String, String> attributes, String service) {}

	private static final Pattern REL_SELECT = Pattern.compile("(from|to)\\[(.+?)\\]\\.(.+)");
	private static final Pattern ATTRIBUTE_SELECT = Pattern.compile("attribute\\[(.+)\\]");
	private static final AtomicLong NAME_COUNTER = new AtomicLong();
	private static final Map<String, String> TYPES = new HashMap<>();
	private static final Map<String, List<String>> POLICIES = new HashMap<>();
	private static final Map<String, Obj> OBJECTS = new HashMap<>();
	private static final List<Rel> RELS = new ArrayList<>();
	private static final Map<String, Path> PATHS = new LinkedHashMap<>();

	static {
		try (JsonReader reader = Json.createReader(Store.class.getResourceAsStream("/3dspace-seed.json"))) {
			JsonObject seed = reader.readObject();
			seed.getJsonObject("types").forEach((type, parent) -> TYPES.put(type, ((JsonString) parent).getString()));
			seed.getJsonObject("policies").forEach((policy, states) -> POLICIES.put(policy,
					states.asJsonArray().getValuesAs(JsonString::getString)));
			for (JsonValue value : seed.getJsonArray("objects")) {
				JsonObject o = value.asJsonObject();
				Obj obj = newObject(o.getString("id"), o.getString("type"), o.getString("name"), o.getString("owner"),
						o.getString("policy"), o.getString("description", ""), strings(o.getJsonObject("attributes")));
				obj.fields.put("reservedby", o.getString("reservedby", ""));
			}
			for (JsonValue value : seed.getJsonArray("relationships")) {
				JsonObject r = value.asJsonObject();
				RELS.add(new Rel(r.getString("type"), r.getString("from"), r.getString("to"), strings(r.getJsonObject("attributes"))));
			}
		}
	}

	private Store() {}

	private static Map<String, String> strings(JsonObject json) {
		Map<String, String> map = new HashMap<>();
		if (json != null) {
			json.forEach((key, value) -> map.put(key, ((JsonString) value).getString()));
		}
		return map;
	}

	private static String now() {
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date());
	}

	/** A new physical id: 32 upper-case hex characters. */
	public static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	public static String newName(String type) {
		return type + "-" + String.format("%08d", NAME_COUNTER.incrementAndGet());
	}

	public static synchronized boolean isType(String type) {
		return TYPES.containsKey(type);
	}

	public static synchronized String parentType(String type) throws FrameworkException {
		if (!TYPES.containsKey(type)) {
			throw new FrameworkException("Type '" + type + "' does not exist");
		}
		return TYPES.get(type);
	}

	public static synchronized Obj object(String id) throws FrameworkException {
		Obj obj = OBJECTS.get(id);
		if (obj == null) {
			throw new FrameworkException("Business object '" + id + "' does not exist");
		}
		return obj;
	}

	private static Obj newObject(String id, String type, String name, String owner, String policy, String description,
			Map<String, String> attributes) {
		Obj obj = new Obj();
		String date = now();
		obj.fields.putAll(Map.of("physicalid", id, "id", id, "type", type, "name", name, "owner", owner, "policy", policy,
				"current", POLICIES.get(policy).get(0), "originated", date, "modified", date));
		obj.fields.put("description", description == null ? "" : description);
		obj.attributes.putAll(attributes);
		OBJECTS.put(id, obj);
		return obj;
	}

	/** Creates a business object in the first state of its policy and answers its id. */
	public static synchronized String create(String type, String policy, String name, String owner, String description,
			Map<String, String> attributes) throws FrameworkException {
		if (!TYPES.containsKey(type) || !POLICIES.containsKey(policy)) {
			throw new FrameworkException("Type '" + type + "' or policy '" + policy + "' does not exist");
		}
		String id = newId();
		newObject(id, type, name, owner, policy, description, attributes);
		return id;
	}

	public static synchronized void setAttribute(String id, String name, String value) throws FrameworkException {
		Obj obj = object(id);
		obj.attributes.put(name, value);
		obj.fields.put("modified", now());
	}

	public static synchronized List<String> states(String id) throws FrameworkException {
		return POLICIES.get(object(id).fields.get("policy"));
	}

	public static synchronized void connect(String type, String from, String to, Map<String, String> attributes)
			throws FrameworkException {
		object(from);
		object(to);
		RELS.add(new Rel(type, from, to, attributes));
	}

	public static synchronized String createPath(String type, String owner, List<String> elements,
			Map<String, String> attributes, String service) {
		String id = newId();
		PATHS.put(id, new Path(id, type, owner, elements, attributes, service == null ? "" : service));
		return id;
	}

	/** Every value of a select on a business object; an object that does not exist only answers exists FALSE. */
	public static synchronized List<String> select(String id, String select) {
		Obj obj = OBJECTS.get(id);
		if (select.equals("exists")) {
			return List.of(obj == null ? "FALSE" : "TRUE");
		}
		if (obj == null) {
			return List.of("");
		}
		// Any current.access[...] select answers TRUE here, whatever the user or the object,
		// unlike 3DSpace, which reports whether the context user holds that access.
		if (select.startsWith("current.access[")) {
			return List.of("TRUE");
		}
		if (select.endsWith(".generic")) {
			select = select.substring(0, select.length() - ".generic".length());
		}
		List<String> values = new ArrayList<>();
		Matcher rel = REL_SELECT.matcher(select);
		if (rel.matches()) {
			boolean from = rel.group(1).equals("from");
			String rest = rel.group(3);
			for (Rel r : RELS) {
				if (r.type().equals(rel.group(2)) && (from ? r.from() : r.to()).equals(id)) {
					if (rest.startsWith("to.") || rest.startsWith("from.")) {
						values.addAll(select(rest.startsWith("to.") ? r.to() : r.from(), rest.substring(rest.indexOf('.') + 1)));
					} else {
						values.add(attribute(r.attributes(), rest));
					}
				}
			}
			return values;
		}
		if (select.equals("paths.path.id")) {
			PATHS.values().stream().filter(p -> p.owner().equals(id)).forEach(p -> values.add(p.id()));
			return values;
		}
		return List.of(select.startsWith("attribute[") ? attribute(obj.attributes, select) : obj.fields.getOrDefault(select, ""));
	}

	private static String attribute(Map<String, String> attributes, String select) {
		Matcher m = ATTRIBUTE_SELECT.matcher(select);
		return m.matches() ? attributes.getOrDefault(m.group(1), "") : "";
	}

	/** Every value of a select on a path: owner.S, element.S, attribute[N] and service. */
	public static synchronized List<String> selectOnPath(String pathId, String select) throws FrameworkException {
		Path path = PATHS.get(pathId);
		if (path == null) {
			throw new FrameworkException("Path '" + pathId + "' does not exist");
		}
		return selectOnPath(path, select);
	}

	private static List<String> selectOnPath(Path path, String select) {
		if (select.startsWith("owner.")) {
			return select(path.owner(), select.substring("owner.".length()));
		}
		if (select.equals("element.physicalid")) {
			// a path keeps its elements by physical id, whether or not they still exist
			return path.elements();
		}
		if (select.startsWith("element.")) {
			List<String> values = new ArrayList<>();
			path.elements().forEach(e -> values.addAll(select(e, select.substring("element.".length()))));
			return values;
		}
		return List.of(select.equals("service") ? path.service() : attribute(path.attributes(), select));
	}

	/** The paths of a type whose where expression (S==value clauses joined by &&) holds, with their selects. */
	public static synchronized List<Map<String, List<String>>> queryPaths(String type, String where, List<String> selects) {
		List<Map<String, List<String>>> rows = new ArrayList<>();
		for (Path path : PATHS.values()) {
			boolean matches = path.type().equals(type);
			for (String clause : where == null ? new String[0] : where.split("&&")) {
				String[] sides = clause.trim().split("==", 2);
				matches &= selectOnPath(path, sides[0].trim()).contains(sides[1].trim().replaceAll("^'|'$", ""));
			}
			if (matches) {
				Map<String, List<String>> row = new HashMap<>();
				selects.forEach(s -> row.put(s, selectOnPath(path, s)));
				rows.add(row);
			}
		}
		return rows;
	}
}
