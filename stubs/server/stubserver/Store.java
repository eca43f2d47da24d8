package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stand-in server's in-memory data, loaded fresh from seed.json at each start: one JSON array of row
 * objects per table, each row with an integer "id". Image fields hold a plain file name (e.g. "m1.png"),
 * as uploads do (Req.save), served under /files/. Handlers reply the name as it is where the app puts its
 * image domain (server + "/files/") in front, and Req.url(name) where the app loads the value as it is.
 */
public final class Store {

	private final JSONObject tables;

	Store(JSONObject tables) {
		this.tables = tables;
	}

	public JSONArray t(String table) {
		JSONArray rows = tables.optJSONArray(table);
		if (rows == null) {
			rows = new JSONArray();
			set(tables, table, rows);
		}
		return rows;
	}

	public JSONObject byId(String table, int id) {
		List<JSONObject> rows = where(table, "id", id);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<JSONObject> where(String table, String field, Object value) {
		List<JSONObject> found = new ArrayList<>();
		JSONArray rows = t(table);
		for (int n = 0; n < rows.length(); n++) {
			JSONObject row = rows.optJSONObject(n);
			if (row.has(field) && String.valueOf(row.opt(field)).equals(String.valueOf(value))) {
				found.add(row);
			}
		}
		return found;
	}

	public int nextId(String table) {
		int max = 0;
		JSONArray rows = t(table);
		for (int n = 0; n < rows.length(); n++) {
			max = Math.max(max, rows.optJSONObject(n).optInt("id"));
		}
		return max + 1;
	}

	public JSONObject insert(String table, JSONObject row) {
		if (!row.has("id")) {
			set(row, "id", nextId(table));
		}
		t(table).put(row);
		return row;
	}

	public static JSONObject page(List<JSONObject> rows, Integer currentPage, int pageSize) {
		int current = currentPage == null || currentPage < 1 ? 1 : currentPage;
		JSONArray list = new JSONArray();
		for (int n = (current - 1) * pageSize; n < Math.min(rows.size(), current * pageSize); n++) {
			list.put(rows.get(n));
		}
		JSONObject page = new JSONObject();
		set(page, "list", list);
		set(page, "currentPage", current);
		set(page, "totalPage", (rows.size() + pageSize - 1) / pageSize);
		return set(page, "allRow", rows.size());
	}

	/** JSONObject.put without Android's checked JSONException. */
	static JSONObject set(JSONObject row, String field, Object value) {
		try {
			return row.put(field, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
