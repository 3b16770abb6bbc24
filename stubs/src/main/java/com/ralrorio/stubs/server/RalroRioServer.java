/*
 * Stands in for the RalroRio server's web service (its real server cannot be had here): a small
 * JDK HTTP server on the loopback address serving the web service at
 * /track/services/RalrorioService and the item print view at /track/printItem.action?key=ID.
 */
package com.ralrorio.stubs.server;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.ralrorio.stubs.server.RalroRioService.Fail;
import com.ralrorio.stubs.server.RalroRioService.Item;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The server: start it with {@link #start(int)} (port 0 picks a free port) or from the command
 * line with the port as the first argument. Its data comes from the classpath resource
 * ralrorio-data.txt (or, failing that, the file stubs/ralrorio-data.txt).
 */
public class RalroRioServer {

	private final HttpServer http;
	private final RalroRioService service;

	private RalroRioServer(HttpServer http, RalroRioService service) {
		this.http = http;
		this.service = service;
	}

	public static void main(String[] args) throws Exception {
		RalroRioServer server = start(Integer.parseInt(args[0]));
		System.out.println("RalroRio server stand-in at http://localhost:" + server.getPort()
				+ "/track/services/RalrorioService");
	}

	/**
	 * Loads the data and starts serving on the loopback address.
	 */
	public static RalroRioServer start(int port) throws IOException {
		InputStream data = RalroRioServer.class.getResourceAsStream("/ralrorio-data.txt");
		RalroRioService service;
		try (InputStream in = data != null ? data : new FileInputStream("stubs/ralrorio-data.txt")) {
			service = new RalroRioService(in);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		RalroRioServer server = new RalroRioServer(http, service);
		http.createContext("/track/services/RalrorioService",
				ex -> server.handle(ex, "text/xml", u -> server.call(ex, u)));
		http.createContext("/track/printItem.action",
				ex -> server.handle(ex, "text/html; charset=UTF-8", u -> server.print(ex, u)));
		http.start();
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Answers a request of a logged-in user under the one lock: 200 with the page's body, or the
	 * refusal's status (500 for a server error) with a plain text message.
	 */
	private void handle(HttpExchange ex, String type, Function<String[], byte[]> page) throws IOException {
		synchronized (service) {
			try {
				send(ex, 200, type, page.apply(login(ex)));
			} catch (Fail f) {
				send(ex, f.code, "text/plain; charset=UTF-8", f.getMessage().getBytes(StandardCharsets.UTF_8));
			} catch (RuntimeException e) {
				send(ex, 500, "text/plain; charset=UTF-8", ("Server error: " + e).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	/**
	 * One web service call: decodes { operation, args... }, runs it and encodes the result.
	 */
	private byte[] call(HttpExchange ex, String[] user) {
		Object request;
		try {
			request = decode(ex.getRequestBody().readAllBytes());
		} catch (IOException e) {
			throw new Fail(400, "Cannot read the request: " + e);
		}
		if (!ex.getRequestMethod().equals("POST") || !(request instanceof Object[])
				|| ((Object[]) request).length == 0) {
			throw new Fail(400, "The request is not a POST of { operation, arguments... }");
		}
		Object[] args = (Object[]) request;
		try {
			return encode(service.call(user, (String) args[0], args));
		} catch (ClassCastException | ArrayIndexOutOfBoundsException e) {
			throw new Fail(400, "Wrong arguments for " + args[0] + ": " + e.getMessage());
		}
	}

	/**
	 * The print view of an item: its fields with their shown values and its history.
	 */
	private byte[] print(HttpExchange ex, String[] user) {
		String query = ex.getRequestURI().getQuery();
		Item it = service.item(user, query != null && query.startsWith("key=") ? query.substring(4) : "");
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"UTF-8\"><title>Item ").append(it.id)
				.append("</title></head><body>\n<h1>Item ").append(it.id).append(": ").append(esc(it.get("17")))
				.append("</h1>\n<table border=\"1\">\n");
		for (Map.Entry<String, String> e : service.snapshot(it).entrySet()) {
			html.append("<tr><th align=\"left\">").append(esc(e.getKey())).append("</th><td>")
					.append(esc(e.getValue()).replace("\n", "<br>")).append("</td></tr>\n");
		}
		html.append("<tr><th align=\"left\">Last modified</th><td>").append(it.get("15"))
				.append("</td></tr>\n</table>\n<h2>History</h2>\n<table border=\"1\">\n")
				.append("<tr><th>Date</th><th>User</th><th>Field</th><th>Change</th></tr>\n");
		for (String[] h : it.hist) {
			html.append("<tr><td>").append(esc(h[0])).append("</td><td>").append(esc(h[1])).append("</td><td>")
					.append(esc(h[2])).append("</td><td>").append(esc(h[3])).append(" -&gt; ").append(esc(h[4]))
					.append("</td></tr>\n");
		}
		return html.append("</table>\n</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * The user of the request's Basic credentials; 401 when they are missing or wrong.
	 */
	private String[] login(HttpExchange ex) {
		String auth = ex.getRequestHeaders().getFirst("Authorization");
		if (auth == null || !auth.startsWith("Basic ")) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"RalroRio\"");
			throw new Fail(401, "Login refused for user ");
		}
		String[] credentials = new String(Base64.getDecoder().decode(auth.substring(6).trim()),
				StandardCharsets.UTF_8).split(":", 2);
		try {
			return service.login(credentials[0], credentials.length > 1 ? credentials[1] : "");
		} catch (Fail f) {
			ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"RalroRio\"");
			throw f;
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static byte[] encode(Object o) {
		List<Exception> errors = new ArrayList<>();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (XMLEncoder encoder = new XMLEncoder(out, "UTF-8", true, 0)) {
			encoder.setExceptionListener(errors::add);
			encoder.writeObject(o);
		}
		if (!errors.isEmpty()) {
			throw new IllegalStateException("Cannot encode the result", errors.get(0));
		}
		return out.toByteArray();
	}

	static Object decode(byte[] xml) {
		List<Exception> errors = new ArrayList<>();
		try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml), null, errors::add,
				RalroRioServer.class.getClassLoader())) {
			Object o = decoder.readObject();
			if (!errors.isEmpty()) {
				throw new Fail(400, "Cannot read the request: " + errors.get(0));
			}
			return o;
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new Fail(400, "The request holds no object");
		}
	}

	/**
	 * A deep copy of a bean, made by encoding and decoding it.
	 */
	@SuppressWarnings("unchecked")
	static <T> T copy(T bean) {
		return (T) decode(encode(bean));
	}
}
