/*
 * i gives null for a missing or non-integer value; save numbers each upload by how many are
 * stored, and url serves such names under base/files/.
 */
package stubserver;

import java.util.Map;

/** One request to the stand-in server: its form parameters, uploaded files and the store. */
public final class Req {

	public final Map<String, String> params;
	public final Map<String, byte[]> files;
	public final Store db;
	private final String base;
	private final Map<String, byte[]> uploads;

	Req(Map<String, String> params, Map<String, byte[]> files, Store db, String base, Map<String, byte[]> uploads) {
		this.params = params;
		this.files = files;
		this.db = db;
		this.base = base;
		this.uploads = uploads;
	}

	public String p(String name) {
		return params.get(name);
	}

	public Integer i(String name) {
		try {
			return Integer.valueOf(params.get(name).trim());
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The absolute URL of a served file; a value that is already a URL, or empty, stays as it is. */
	public String url(String fileName) {
		if (fileName == null || fileName.isEmpty() || fileName.startsWith("http")) {
			return fileName == null ? "" : fileName;
		}
		return base + "/files/" + fileName;
	}

	/** Stores an upload and returns its bare name, served at url(name). */
	public String save(byte[] data, String fileName) {
		String name = (uploads.size() + 1) + "_" + fileName.replaceAll("[^A-Za-z0-9._-]", "_");
		uploads.put(name, data);
		return name;
	}
}
