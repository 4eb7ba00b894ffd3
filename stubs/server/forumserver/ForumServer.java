// Stand-in for the forum server the app talks to: JDK only, answering from its data file.
// Start: java stubs/server/forumserver/ForumServer.java PORT stubs/server/forum.properties
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer {
	private final Properties data;
	// The open sessions: token -> "secret:userId".
	private final Map<String, String> sessions = new ConcurrentHashMap<>();

	private ForumServer(Properties data) {
		this.data = data;
		for (String key : data.stringPropertyNames()) {
			if (key.startsWith("session.")) sessions.put(key.substring(8), data.getProperty(key));
		}
	}

	public static HttpServer start(int port, Properties data) throws IOException {
		ForumServer forum = new ForumServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", forum::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		Properties data = new Properties();
		try (FileReader reader = new FileReader(args[1])) {
			data.load(reader);
		}
		start(Integer.parseInt(args[0]), data);
		System.out.println("Forum server on port " + args[0]);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String token = exchange.getRequestHeaders().getFirst("X-Forum-Token");
		String session = token == null ? null : sessions.get(token);
		String userId = null;
		if (session != null && session.startsWith(exchange.getRequestHeaders().getFirst("X-Forum-Secret") + ":")) {
			userId = session.substring(session.indexOf(':') + 1);
		}
		int code = 200;
		StringJoiner json = new StringJoiner(",", "{", "}");
		switch (exchange.getRequestURI().getPath()) {
		case "/config":
			for (String key : data.stringPropertyNames()) {
				if (key.startsWith("config.")) add(json, key.substring(7), quote(data.getProperty(key)));
			}
			break;
		case "/user":
			if (userId == null) {
				code = 401;
				add(json, "message", quote("No valid session"));
			} else {
				add(json, "userId", quote(userId));
				add(json, "userName", quote(data.getProperty("user." + userId + ".name")));
				add(json, "avatarUrl", quote(data.getProperty("user." + userId + ".avatar", "")));
			}
			break;
		case "/signout":
			if (userId == null) {
				code = 401;
				add(json, "message", quote("No valid session"));
			} else {
				sessions.remove(token);
			}
			break;
		case "/statistics":
			if (userId == null && "1".equals(data.getProperty("statistics.membersOnly"))) {
				code = 403;
				add(json, "message", quote("Statistics are kept for members"));
				break;
			}
			Set<String> threads = new HashSet<>(), posts = new HashSet<>(), members = new HashSet<>(), posters = new HashSet<>();
			for (String key : data.stringPropertyNames()) {
				String[] part = key.split("\\.");
				if (part[0].equals("user")) members.add(part[1]);
				if (part[0].equals("post")) {
					posts.add(part[1]);
					threads.add(data.getProperty(key).split(":")[0]);
					posters.add(data.getProperty(key).split(":")[1]);
				}
			}
			add(json, "totalThreads", String.valueOf(threads.size()));
			add(json, "totalPosts", String.valueOf(posts.size()));
			add(json, "totalMembers", String.valueOf(members.size()));
			add(json, "activeMembers", String.valueOf(posters.size()));
			add(json, "totalOnline", String.valueOf(sessions.size()));
			break;
		default:
			code = 404;
			add(json, "message", quote("Not found"));
		}
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static void add(StringJoiner json, String name, String value) {
		json.add(quote(name) + ":" + value);
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
