package stubserver;

/** One server key: its reply body (JSONObject, JSONArray, String as is, or null for an empty body). */
public interface Handler {
	Object handle(Req r) throws Exception;
}
