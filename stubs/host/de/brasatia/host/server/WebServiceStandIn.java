package de.brasatia.host.server;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * A stand-in for the app's web service, for running and testing the app here: a small HTTP
 * server on the loopback interface (ephemeral port) that answers the app's calls from its own
 * data (seed.json beside this class, see StandInStore) and keeps what the app sends.
 *
 * <ul>
 * <li>POST webservice/&lt;script&gt;, form-encoded, with auth_username and auth_password (hex MD5):
 * a JSON array of objects. Only login.php answers without valid credentials ([] when wrong).</li>
 * <li>POST webservice/upload_image.php, multipart with a part "image": the file is kept, plain
 * "1".</li>
 * <li>GET products/&lt;image&gt;, message_images/&lt;name&gt;, branch_images/&lt;branch number&gt;:
 * generated images, 404 when unknown.</li>
 * </ul>
 *
 * Seed users: "merch" / "merch123" (merchandiser) and "vertrieb" / "vb123" (vb).
 */
public final class WebServiceStandIn {
	/** The system property from which the app builds its server URLs. */
	public static final String SERVER_PROPERTY = "admforce.server";

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static WebServiceStandIn running;

	private final StandInStore store = new StandInStore();
	private final HttpServer server;

	private WebServiceStandIn() throws IOException {
		store.reset();
		String setting = System.getProperty(SERVER_PROPERTY);
		int port = setting == null ? 0 : new java.net.URL(setting).getPort();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ExecutorService workers = Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "web-service-stand-in");
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(workers);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts the server once (later calls return the running one) on the port that the system
	 * property admforce.server names (the build reserves one, so that the app reads it before
	 * anything starts), or on a free port, and points the app at it by setting that property.
	 */
	public static synchronized WebServiceStandIn start() {
		if (running == null) {
			try {
				// started from a daemon thread so that the server's own thread does not keep the JVM alive
				WebServiceStandIn[] made = new WebServiceStandIn[1];
				IOException[] failed = new IOException[1];
				Thread starter = new Thread(() -> {
					try {
						made[0] = new WebServiceStandIn();
					} catch (IOException e) {
						failed[0] = e;
					}
				});
				starter.setDaemon(true);
				starter.start();
				starter.join();
				if (failed[0] != null) {
					throw new UncheckedIOException(failed[0]);
				}
				running = made[0];
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new IllegalStateException("interrupted while starting", e);
			}
		}
		System.setProperty(SERVER_PROPERTY, running.baseUrl());
		return running;
	}

	/** "http://127.0.0.1:&lt;port&gt;/". */
	public String baseUrl() {
		InetSocketAddress address = server.getAddress();
		String host = address.getAddress().getHostAddress();
		return "http://" + (host.contains(":") ? "[" + host + "]" : host) + ":" + address.getPort() + "/";
	}

	/** Reloads the seed data and forgets everything kept (visits, orders, uploads, ...). */
	public synchronized void reset() {
		store.reset();
	}

	/**
	 * The live rows of a table: seed tables "users", "branches", "daily_statuses", "products",
	 * "messages", "calendar", "customer_settings", "settings" (key "version"), and what the app
	 * sent: "visits", "orders", "calendar" (inserted items), "daily_starts", "daily_status_reports",
	 * "debug_log". Rows map column names to values; change them only while no call is running.
	 */
	public synchronized List<Map<String, Object>> rows(String table) {
		return store.rows(table);
	}

	/** The live map of uploaded photos, file name to bytes. */
	public synchronized Map<String, byte[]> uploads() {
		return store.uploads();
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.equals("/webservice/upload_image.php")) {
				send(exchange, 200, "text/plain", upload(exchange, body) ? "1" : "0");
			} else if (path.startsWith("/webservice/")) {
				Map<String, String> params = new LinkedHashMap<>();
				parseForm(exchange.getRequestURI().getRawQuery(), params);
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
					parseForm(new String(body, StandardCharsets.UTF_8), params);
				}
				JSONArray reply = store.call(path.substring("/webservice/".length()), params);
				if (reply == null) {
					send(exchange, 404, "text/plain", "unknown script");
				} else {
					send(exchange, 200, "application/json; charset=UTF-8", reply.toJSONString());
				}
			} else {
				String[] parts = path.substring(1).split("/", 2);
				byte[] image = parts.length < 2 ? null
						: store.image(parts[0], parts[1].replaceFirst("^/+", ""));
				if (image == null) {
					send(exchange, 404, "text/plain", "not found");
				} else {
					String name = parts[1].toLowerCase();
					send(exchange, 200, name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "image/png",
							image);
				}
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", String.valueOf(e));
		} finally {
			exchange.close();
		}
	}

	/** Keeps the part named "image" of a multipart body under its (base) file name. */
	private boolean upload(HttpExchange exchange, byte[] body) {
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = BOUNDARY.matcher(type);
		if (!type.startsWith("multipart/form-data") || !boundary.find()) {
			return false;
		}
		byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2; // past "\r\n" (or "--" at the end)
			int contentStart = indexOf(body, headerEnd, headersStart);
			int next = indexOf(body, delimiter, headersStart);
			if (contentStart < 0 || next < 0 || contentStart > next) {
				return false;
			}
			String headers = new String(body, headersStart, contentStart - headersStart, StandardCharsets.UTF_8);
			Matcher fileName = FILE_NAME.matcher(headers);
			if (headers.contains("name=\"image\"") && fileName.find()) {
				String name = fileName.group(1).replaceAll(".*[/\\\\]", "");
				int contentEnd = next - 2; // the part ends with "\r\n" before the delimiter
				if (name.isEmpty() || contentEnd < contentStart + 4) {
					return false;
				}
				byte[] data = new byte[contentEnd - contentStart - 4];
				System.arraycopy(body, contentStart + 4, data, 0, data.length);
				store.keepUpload(name, data);
				return true;
			}
			start = next;
		}
		return false;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
		send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}
}
