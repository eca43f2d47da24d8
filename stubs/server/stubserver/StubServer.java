package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import com.easemob.chat.EMChatManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the app's own server, which can't be had: path /KEY answers the key KEY of the app's
 * settings (config.properties) from an in-memory store seeded from seed.json; /files/NAME serves uploads.
 * It keeps the chat accounts: each member's, named by his id, is made with the chat stand-in (EMChatManager).
 */
public final class StubServer {

	private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAIAAAD8GO2jAAAAJ0lEQVR42u3NMQ0AAAwDoPrXVlFVsWMJGCA9FoFAIBAIBAKBQPAlGHHkkIi20+F6AAAAAElFTkSuQmCC");

	private final HttpServer http;
	private final Store db;
	private final Map<String, Handler> keys = new HashMap<>();
	private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
	private final ExecutorService threads = Executors.newCachedThreadPool();

	private StubServer(int port) throws Exception {
		try (InputStream in = StubServer.class.getResourceAsStream("seed.json")) {
			db = new Store(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		for (int n = 0; n < db.t("members").length(); n++) {
			EMChatManager.getInstance().addAccount(db.t("members").optJSONObject(n).optString("id"));
		}
		MemberKeys.register(keys);
		CommunityKeys.register(keys);
		ShopKeys.register(keys);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::serve);
		http.setExecutor(threads);
		http.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		threads.shutdown();
	}

	public static void main(String[] args) {
		StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8686);
		System.out.println("stand-in server at http://127.0.0.1:" + server.port());
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				String name = path.substring(7);
				byte[] data = uploads.get(name);
				String type = URLConnection.guessContentTypeFromName(name);
				reply(ex, 200, data != null ? type : "image/png", data != null ? data : PLACEHOLDER);
				return;
			}
			Handler handler = keys.get(path.substring(1));
			if (handler == null) {
				reply(ex, 404, "text/plain", new byte[0]);
				return;
			}
			Map<String, String> params = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), params);
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, files);
			} else {
				form(new String(body, StandardCharsets.UTF_8), params);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			Req req = new Req(params, files, db, "http://" + (host != null ? host : "127.0.0.1:" + port()), uploads);
			Object out;
			synchronized (db) {
				out = handler.handle(req);
			}
			if (out instanceof byte[]) {
				reply(ex, 200, "application/octet-stream", (byte[]) out);
				return;
			}
			String text = out == null ? "" : out.toString();
			reply(ex, 200, out instanceof JSONObject || out instanceof JSONArray ? "application/json;charset=UTF-8"
					: text.startsWith("<") ? "text/html;charset=UTF-8" : "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static void form(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	/** Splits a multipart/form-data body: fields go to params, file parts to files by their file name. */
	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, mark, 0);
		while (at >= 0) {
			int start = at + mark.length + 2;
			int next = indexOf(body, mark, start);
			if (next < 0) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			data.write(body, headEnd + 4, next - 2 - headEnd - 4);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null) {
				files.put(fileName, data.toByteArray());
				params.put(name, fileName);
			} else if (name != null) {
				params.put(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	private static String attr(String head, String name) {
		int at = head.indexOf(" " + name + "=\"");
		if (at < 0) {
			at = head.indexOf(";" + name + "=\"");
		}
		if (at < 0) {
			return null;
		}
		at += name.length() + 3;
		return head.substring(at, head.indexOf('"', at));
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int n = from; n <= data.length - part.length; n++) {
			for (int k = 0; k < part.length; k++) {
				if (data[n + k] != part[k]) {
					continue outer;
				}
			}
			return n;
		}
		return -1;
	}
}
