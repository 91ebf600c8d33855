/*
 * Stand-in for the app's server (community.example and dsotimer-server.example, under /dsotimer/)
 * and for the four news feeds, which cannot be reached here. One program for all host names:
 * stubs/hosts, given to the JVM as jdk.net.hosts.file, points them at 127.0.0.1; it listens on
 * port 80 and, for the https feeds, on 443 with the certificate in the keystore that the build
 * makes (system property stubs.keystore). Posts and voucher codes start from stubs/data and live
 * in memory; each feed URL answers an RSS file from the folder named by stubs.feeds
 * (default stubs/feeds): "<host>-<id>.xml" when the URL has an id parameter, else "<host>.xml".
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {

	static final String NO_PARENT = "0000-00-00 00:00:00";

	static class Post {
		String id, parentid, titel, text, tags;
		int goodvotes, badvotes, answers;
	}

	static class Code {
		String code;
		int date, goodvotes, badvotes;
	}

	private static StubServer instance;

	private final List<Post> posts = new ArrayList<Post>();
	private final List<Code> codes = new ArrayList<Code>();
	private final Gson gson = new Gson();

	/** Starts the server once per JVM and puts its data back to the files' state. */
	public static synchronized void start() throws Exception {
		if (instance == null) {
			instance = new StubServer();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			http.createContext("/", instance);
			http.start();
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			https.createContext("/", instance);
			https.start();
		}
		instance.reset();
	}

	private static SSLContext sslContext() throws Exception {
		char[] pass = "stubpass".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs.jks"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private synchronized void reset() throws IOException {
		posts.clear();
		codes.clear();
		try (Reader r = new InputStreamReader(new FileInputStream("stubs/data/posts.json"), StandardCharsets.UTF_8)) {
			posts.addAll(gson.<List<Post>>fromJson(r, new TypeToken<List<Post>>() {}.getType()));
		}
		try (Reader r = new InputStreamReader(new FileInputStream("stubs/data/codes.json"), StandardCharsets.UTF_8)) {
			codes.addAll(gson.<List<Code>>fromJson(r, new TypeToken<List<Code>>() {}.getType()));
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		try {
			if (path.startsWith("/dsotimer/")) {
				String answer;
				synchronized (this) {
					answer = api(path.substring("/dsotimer/".length()), q);
				}
				reply(ex, answer == null ? 404 : 200, answer == null ? "" : answer, "text/plain; charset=utf-8");
			} else {
				File feed = new File(System.getProperty("stubs.feeds", "stubs/feeds"),
						host + (q.containsKey("id") ? "-" + q.get("id") : "") + ".xml");
				if (feed.isFile()) {
					reply(ex, 200, new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8),
							"application/rss+xml; charset=utf-8");
				} else {
					reply(ex, 404, "", "text/plain");
				}
			}
		} catch (RuntimeException e) {
			reply(ex, 500, String.valueOf(e), "text/plain");
		}
	}

	private String api(String call, Map<String, String> q) {
		switch (call) {
		case "listMainPosts.php": {
			List<Post> main = new ArrayList<Post>();
			for (Post p : posts) {
				if (NO_PARENT.equals(p.parentid)) {
					main.add(p);
				}
			}
			return gson.toJson(main);
		}
		case "listSubPosts.php": {
			List<Post> thread = new ArrayList<Post>();
			Post first = find(q.get("id"));
			if (first != null) {
				thread.add(first);
				for (Post p : posts) {
					if (first.id.equals(p.parentid)) {
						thread.add(p);
					}
				}
			}
			return gson.toJson(thread);
		}
		case "addPost.php": {
			Post p = new Post();
			p.id = newId();
			Post parent = find(q.get("parent_id"));
			p.parentid = parent == null ? NO_PARENT : parent.id;
			p.titel = q.get("title");
			p.text = q.get("text");
			p.tags = q.get("tags");
			if (parent != null) {
				parent.answers++;
			}
			posts.add(p);
			return p.id;
		}
		case "vote_post_up.php":
		case "vote_post_down.php": {
			Post p = find(q.get("post_id"));
			if (p == null) {
				return null;
			}
			if (call.contains("up")) {
				p.goodvotes++;
			} else {
				p.badvotes++;
			}
			return "ok";
		}
		case "delete_post.php":
			return posts.remove(find(q.get("post_id"))) ? "ok" : null;
		case "news_comment_exists.php":
			for (Post p : posts) {
				if (NO_PARENT.equals(p.parentid) && p.titel.equals(q.get("title"))) {
					return p.id;
				}
			}
			return "";
		case "get_codes.php":
			return gson.toJson(codes);
		case "vote_up.php":
		case "vote_down.php":
			for (Code c : codes) {
				if (c.code.equals(q.get("code"))) {
					if (call.equals("vote_up.php")) {
						c.goodvotes++;
					} else {
						c.badvotes++;
					}
					return "ok";
				}
			}
			return null;
		default:
			return null;
		}
	}

	private Post find(String id) {
		for (Post p : posts) {
			if (p.id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** The creation time; a second post within the same second takes the next free second. */
	private String newId() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long t = System.currentTimeMillis();
		String id = f.format(new Date(t));
		while (find(id) != null) {
			t += 1000;
			id = f.format(new Date(t));
		}
		return id;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return q;
	}

	private static void reply(HttpExchange ex, int code, String body, String type) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
