/*
 * Sends HTTP POST requests and returns the reply body as text. Form posts turn the parameter map
 * into a URL-encoded body in formBody, and uploads build a multipart body in memory in uploadFile.
 * Both hand the finished bytes to post, which writes them with a fixed length and reads the reply
 * through copy. Callers tell the outcomes apart by the return value: the trimmed body on HTTP 200,
 * "time_out" on a socket timeout, and null on any other status or error. Each call opens and
 * disconnects its own connection, so no state is shared between calls.
 */
package cn.welsavik.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：表单提交与文件上传
 */
public class HttpRequestUtil {
	/**
	 * Milliseconds; post applies both timeouts to every request, form or upload.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	/**
	 * The same text must separate the parts in uploadFile and be named in the multipart
	 * Content-Type that post sends, or the server cannot split the body.
	 */
	private static final String BOUNDARY = "----welsavikFormBoundary";

	/**
	 * Posts the parameters as a form (null values are left out) and returns the reply's body;
	 * "time_out" when the server does not answer in time, null on any other failure.
	 */
	public static String parsedResponseData(String url, Map<String, String> params) {
		return post(url, "application/x-www-form-urlencoded; charset=UTF-8", formBody(params));
	}

	/** Posts without parameters; the reply as parsedResponseData(url, params) gives it. */
	public static String parsedResponseData(String url) {
		return parsedResponseData(url, null);
	}

	/** 与parsedResponseData相同，供https地址使用 */
	public static String HttpsPost(String url, Map<String, String> params) {
		return parsedResponseData(url, params);
	}

	/**
	 * Posts multipart/form-data: the parameters as fields and every file under the part name
	 * fileName. Returns the reply's body as parsedResponseData does.
	 */
	public static String uploadFile(String url, String fileName, File[] files, Map<String, String> params) {
		try {
			// The whole body, files included, is built in memory so that its exact length is known
			// before post sets fixed-length streaming; each file's size adds directly to heap use.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Null-valued fields are skipped, as in formBody, but keys and values are
					// written raw in UTF-8 rather than URL-encoded.
					if (entry.getValue() != null) {
						body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
								+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
					}
				}
			}
			if (files != null) {
				for (File file : files) {
					if (file == null) {
						continue;
					}
					body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileName
							+ "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// If opening or reading a file throws, the outer catch returns null and
					// nothing is sent.
					InputStream in = new FileInputStream(file);
					copy(in, body);
					in.close();
					// CRLF ends each file part before the next boundary line.
					body.write("\r\n".getBytes("UTF-8"));
				}
			}
			// The closing delimiter, the boundary followed by "--", marks the end of the last
			// part.
			body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			return post(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] formBody(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Example: {a=1, b=null, c="x y"} gives "a=1&c=x+y", because URLEncoder turns
					// spaces into '+'; the pair order follows the map's iteration order.
					if (entry.getValue() == null) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append('&');
					}
					sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
			return sb.toString().getBytes("UTF-8");
		} catch (Exception e) {
			// On an encoding failure the request is still sent, with an empty body.
			return new byte[0];
		}
	}

	private static String post(String url, String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			// Fixed-length mode sends Content-Length up front and streams the bytes without
			// buffering them again, so exactly body.length bytes must be written next.
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			// Any status other than 200, including other 2xx codes, gives null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			copy(in, reply);
			in.close();
			// The reply is decoded as UTF-8 whatever charset the server declares, and surrounding
			// whitespace is trimmed.
			return new String(reply.toByteArray(), "UTF-8").trim();
		} catch (SocketTimeoutException e) {
			return "time_out";
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null return for a non-200 status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buffer = new byte[4096];
		// read returns -1 only at end of stream; each pass writes just the len bytes actually
		// filled.
		for (int len; (len = in.read(buffer)) != -1;) {
			out.write(buffer, 0, len);
		}
	}
}
