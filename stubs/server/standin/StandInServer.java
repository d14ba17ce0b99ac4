/*
 * Stand-in for every web server the app talks to: the feed hosts (www.feeds.example, feeds.example),
 * the CDN (cdn.example), live timing (timing.example), the CMS (cms.example), the PWAppKit config
 * host (appconfig.example) and the image host (www.racing-media.example). A hosts file
 * (stubs/hosts, -Djdk.net.hosts.file) maps those names to 127.0.0.1, where this server listens on
 * http (80) and https (443, keystore made with keytool at first start).
 *
 * A request for http(s)://<host><path>[?<query>] is answered with the file
 * <data>/<host><path>[?<raw query>] (data = -Dstandin.data, default stubs/data). Text files are
 * templated: {{date:N:PATTERN}} is now + N days formatted with SimpleDateFormat(PATTERN, Locale.US)
 * (PATTERN epoch gives epoch ms, epochs epoch seconds); {{prop:NAME:DEFAULT}} is the system property
 * standin.NAME or DEFAULT. Last-Modified is the file's mtime; If-Modified-Since answers 304.
 * CMS: GET cms.example/v1/content?<url-encoded JSON> slices the JSON array in
 * <data>/cms.example/v1/content/<containerId>/<structureId>.json by offset and limit.
 * Run: java -Djdk.net.hosts.file=stubs/hosts stubs/server/standin/StandInServer.java; from Java: start() / stop().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
	private static final char[] PASSWORD = "standin".toCharArray();
	private static final Pattern DATE = Pattern.compile("\\{\\{date:(-?\\d+):(.*?)\\}\\}");
	private static final Pattern PROP = Pattern.compile("\\{\\{prop:([^:}]+):(.*?)\\}\\}");
	private static HttpServer sHttp;
	private static HttpsServer sHttps;
	private static ExecutorService sPool;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on 127.0.0.1:" + Integer.getInteger("standin.httpPort", 80) + "/"
				+ Integer.getInteger("standin.httpsPort", 443) + ", data " + dataRoot().getAbsolutePath());
		Thread.currentThread().join();
	}

	/** Starts the server once per JVM; returns quietly if a port is taken (another instance serves). */
	public static synchronized void start() {
		if (sHttp != null) {
			return;
		}
		HttpServer http = null;
		try {
			SSLContext ssl = sslContext();
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.httpPort", 80)), 64);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("standin.httpsPort", 443)), 64);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			sPool = Executors.newFixedThreadPool(8, r -> {
				Thread t = new Thread(r, "standin");
				t.setDaemon(true);
				return t;
			});
			for (HttpServer server : new HttpServer[] { http, https }) {
				server.createContext("/", StandInServer::handle);
				server.setExecutor(sPool);
				server.start();
			}
			sHttp = http;
			sHttps = https;
		} catch (BindException e) {
			// another instance serves
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server failed to start", e);
		} finally {
			if (sHttp == null && http != null) {
				http.stop(0);
			}
		}
	}

	public static synchronized void stop() {
		if (sHttp != null) {
			sHttp.stop(0);
			sHttps.stop(0);
			sPool.shutdownNow();
			sHttp = null;
			sHttps = null;
		}
	}

	static File dataRoot() {
		return new File(System.getProperty("standin.data", "stubs/data"));
	}

	/** Loads the server key, making it with keytool first when the keystore file is missing. */
	static SSLContext sslContext() throws Exception {
		File file = new File(System.getProperty("standin.keystore", "target/stubs/keystore.jks")).getAbsoluteFile();
		if (!file.isFile()) {
			file.getParentFile().mkdirs();
			new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=feeds.example",
					"-ext", "SAN=dns:feeds.example,dns:www.feeds.example,dns:cdn.example,dns:timing.example",
					"-keystore", file.getPath(), "-storepass", "standin", "-keypass", "standin")
					.inheritIO().start().waitFor();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(KeyStore.getInstance(file, PASSWORD), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	static void handle(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "localhost" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
			// the raw request target: a path like //UserFiles/a.png must not be read as an authority
			String target = ex.getRequestURI().toString();
			int q = target.indexOf('?');
			String path = q < 0 ? target : target.substring(0, q);
			String query = q < 0 ? null : target.substring(q + 1);
			File file = new File(dataRoot(), host + path);
			String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US);
			byte[] body = null;
			if (host.equals("cms.example") && path.equals("/v1/content") && query != null) {
				ext = "json";
				query = URLDecoder.decode(query, "UTF-8");
				String structure = field(query, "structureId");
				file = new File(file, field(query, "containerId") + "/" + (structure == null ? "0" : structure) + ".json");
				if (file.isFile()) {
					body = cms(template(Files.readString(file.toPath())), field(query, "offset"), field(query, "limit"));
				}
			} else {
				if (query != null) {
					file = new File(file.getPath() + "?" + query);
				}
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
					if (!ext.matches("png|jpe?g|mp3|mp4")) {
						body = template(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
					}
				}
			}
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			long modified = file.lastModified() / 1000 * 1000;
			String since = ex.getRequestHeaders().getFirst("If-Modified-Since");
			SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
			http.setTimeZone(TimeZone.getTimeZone("GMT"));
			ex.getResponseHeaders().set("Last-Modified", http.format(modified));
			try {
				if (since != null && http.parse(since).getTime() >= modified) {
					ex.sendResponseHeaders(304, -1);
					return;
				}
			} catch (ParseException e) {
				// an unreadable date gets the full answer
			}
			ex.getResponseHeaders().set("Content-Type", contentType(ext));
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		} finally {
			ex.close();
		}
	}

	static String contentType(String ext) {
		switch (ext) {
			case "xml": case "rss": case "aspx": return "text/xml; charset=utf-8";
			case "json": return "application/json; charset=utf-8";
			case "html": return "text/html; charset=utf-8";
			case "png": return "image/png";
			case "jpg": case "jpeg": return "image/jpeg";
			case "mp3": return "audio/mpeg";
			case "mp4": return "video/mp4";
			default: return "text/plain; charset=utf-8";
		}
	}

	static String template(String text) {
		text = DATE.matcher(text).replaceAll(m -> {
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, Integer.parseInt(m.group(1)));
			String pattern = m.group(2);
			return Matcher.quoteReplacement(pattern.equals("epoch") ? Long.toString(c.getTimeInMillis())
					: pattern.equals("epochs") ? Long.toString(c.getTimeInMillis() / 1000)
					: new SimpleDateFormat(pattern, Locale.US).format(c.getTime()));
		});
		return PROP.matcher(text).replaceAll(m -> Matcher.quoteReplacement(System.getProperty("standin." + m.group(1), m.group(2))));
	}

	/** The value of a top-level string or number field of a flat JSON object, or null. */
	static String field(String json, String name) {
		Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"?([^\",}]*)").matcher(json);
		return m.find() ? m.group(1).trim() : null;
	}

	/** Answers the CMS page of the JSON array text. */
	static byte[] cms(String array, String offsetText, String limitText) {
		List<String> items = new ArrayList<String>();
		int depth = 0;
		int start = -1;
		boolean inString = false;
		for (int i = 0; i < array.length(); i++) {
			char c = array.charAt(i);
			if (inString) {
				i += c == '\\' ? 1 : 0;
				inString = c != '"';
				continue;
			}
			if (depth == 1 && start < 0 && !Character.isWhitespace(c) && c != ',' && c != ']') {
				start = i;
			}
			if (c == '"') {
				inString = true;
			} else if (c == '[' || c == '{') {
				depth++;
			} else if (c == ']' || c == '}') {
				depth--;
			}
			if (start >= 0 && (depth == 0 || depth == 1 && c == ',')) {
				items.add(array.substring(start, i).trim());
				start = -1;
			}
		}
		int total = items.size();
		int offset = offsetText == null ? 0 : Integer.parseInt(offsetText);
		int limit = limitText == null ? Math.max(total, 1) : Integer.parseInt(limitText);
		int from = Math.min(offset, total);
		int pages = Math.max(1, (total + limit - 1) / limit);
		String page = String.join(",", items.subList(from, Math.min(total, from + limit)));
		return ("{\"data\":[" + page + "],\"pagination\":{\"currentPage\":" + (offset / limit + 1) + ",\"totalPages\":" + pages
				+ ",\"limit\":" + limit + ",\"offset\":" + offset + ",\"total\":" + total + "}}").getBytes(StandardCharsets.UTF_8);
	}
}
