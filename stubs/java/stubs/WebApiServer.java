// Stands in for the web API servers the module calls over HTTP: stockapi.example (notice check,
// licence token check, stock code list, error and trade notify), quote-server.example (public IP
// address) and the trade-server host named by the tradeServerInfoUrl launch extra (trade-server
// info, web trade page, page-load tracking). Started in-process; while it runs, the JVM's HTTP
// proxy points at it, so requests to the fixed host names arrive here as absolute URIs, while
// requests to 127.0.0.1 (the trade-server host) reach it directly. Routing is by path only.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

public final class WebApiServer {
	private static HttpServer server;
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
	private static final Properties notice = new Properties();
	private static volatile String down;

	private WebApiServer() {}

	/** Starts the server once on an ephemeral 127.0.0.1 port, points the HTTP proxy at it, returns the port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			try (Reader r = Files.newBufferedReader(new File("stubs/data/notice.properties").toPath(), StandardCharsets.UTF_8)) {
				notice.load(r);
			}
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.createContext("/", WebApiServer::handle);
			s.start();
			server = s;
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return port();
	}

	public static synchronized int port() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	/** The value for the tradeServerInfoUrl launch extra. */
	public static String tradeServerInfoUrl() {
		return "http://127.0.0.1:" + port() + "/mobilestock/tradeserver2.aspx";
	}

	/** Requests received so far, each as "METHOD http://host/path?query". */
	public static List<String> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	/** Until called again with null, requests whose path ends with pathEnd are answered 503, as by a server that is down. */
	public static void down(String pathEnd) {
		down = pathEnd == null ? null : pathEnd.toLowerCase();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
					: ex.getRequestHeaders().getFirst("Host");
			String query = uri.getRawQuery();
			requests.add(ex.getRequestMethod() + " http://" + host + uri.getRawPath() + (query == null ? "" : "?" + query));
			ex.getRequestBody().readAllBytes();
			Map<String, String> q = parseQuery(query);
			String path = uri.getPath().toLowerCase();
			String d = down;
			if (d != null && path.endsWith(d)) {
				send(ex, 503, "text/plain", "service unavailable");
			} else if (path.endsWith("/tradenoticecheck.aspx")) {
				xml(ex, noticeXml());
			} else if (path.endsWith("/tradetoken.aspx")) {
				xml(ex, "<Token><Result>DENIED</Result></Token>"); // the licence is never granted here
			} else if (path.endsWith("/corpinfo/stockcodespecial.aspx")) {
				StringBuilder sb = new StringBuilder();
				for (String line : Files.readAllLines(new File("stubs/data/stockcodes.txt").toPath(), StandardCharsets.UTF_8))
					if (!line.isBlank() && !line.startsWith("#"))
						sb.append(line.trim()).append("\r\n");
				send(ex, 200, "text/plain; charset=utf-8", sb.toString());
			} else if (path.endsWith("/errnotify.aspx") || path.endsWith("/tradenotify.aspx")) {
				xml(ex, "<Notify><Result>OK</Result></Notify>");
			} else if (path.endsWith("/pubipaddress.aspx")) {
				send(ex, 200, "text/plain", ex.getRemoteAddress().getAddress().getHostAddress());
			} else if (path.endsWith("/tradeserver2.aspx")) {
				String self = ex.getRequestHeaders().getFirst("Host");
				if (self == null)
					self = "127.0.0.1:" + ex.getLocalAddress().getPort();
				send(ex, 200, "text/plain; charset=utf-8", "http://" + self + "/mobilestock/coin/trade.aspx\r\n");
			} else if (path.endsWith("/coin/trade.aspx")) {
				send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>Trade " + esc(q.get("site"))
						+ "</title></head><body><h1>" + esc(q.get("site")) + "</h1><p id=\"uid\">" + esc(q.get("uid"))
						+ "</p><p id=\"code\">" + esc(q.get("code")) + " " + esc(q.get("currency")) + "</p></body></html>");
			} else if (path.endsWith("/coin/tracking.aspx")) {
				ex.sendResponseHeaders(200, -1);
			} else {
				send(ex, 404, "text/plain", "not found");
			}
		} finally {
			ex.close();
		}
	}

	private static String noticeXml() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		synchronized (notice) {
			String msg = notice.getProperty("message", "");
			return "<Notice>" + (msg.isEmpty() ? "<message/>" : "<message>" + esc(msg) + "</message>")
					+ "<ServerTime>" + f.format(new Date()) + "</ServerTime><MessageItem>"
					+ "<Title>" + esc(notice.getProperty("title")) + "</Title><Body>" + esc(notice.getProperty("body"))
					+ "</Body><Popup>" + esc(notice.getProperty("popup")) + "</Popup><MessageUrl>"
					+ esc(notice.getProperty("messageUrl")) + "</MessageUrl></MessageItem></Notice>";
		}
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> m = new HashMap<>();
		if (query != null)
			for (String kv : query.split("&")) {
				int i = kv.indexOf('=');
				String v = i < 0 ? "" : kv.substring(i + 1);
				try {
					v = URLDecoder.decode(v, StandardCharsets.UTF_8);
				} catch (IllegalArgumentException e) {
					// kept as sent
				}
				m.put(i < 0 ? kv : kv.substring(0, i), v);
			}
		return m;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void xml(HttpExchange ex, String body) throws IOException {
		send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}
}
