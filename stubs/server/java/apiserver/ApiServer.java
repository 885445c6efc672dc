/*
 * Replacement for the e-reader's API server, which can't be had (hosts reader-api.example,
 * api.ereader.example, ereader-api.example, epaper-api.example): one in-memory HTTPS server
 * on 127.0.0.1 that answers all of them by path, as ../shared/API.md describes. start()
 * points the JVM's proxy setting (https.proxyHost/https.proxyPort, and http.* for the rest)
 * at a small proxy in front of it, which tunnels CONNECT requests to it and answers plain
 * HTTP with 404, so the app's URLs stay as they are; the JVM trusts the server's own
 * certificate, made by keytool for those hosts. Accounts, tokens, sessions, subscriptions
 * and orders are kept and checked here; countries, products, videos and the videos'
 * thumbnails come from the data files beside it.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer implements HttpHandler {

	private static final Pattern AUTH = Pattern
			.compile("/auth/(reader|app|landrover)/user/(token|register|login)");
	private static final String DATE = "\\d{4}-\\d{2}-\\d{2}";
	private static final Pattern EDITION = Pattern.compile("/issues/edition/(" + DATE
			+ ")\\.pdf");
	private static final Pattern THUMBNAIL = Pattern.compile("/thumbnails/[a-z-]+\\.png");
	private static final Set<String> SESSION_PATHS = Set.of("/issues/views/issue",
			"/issues/views/youtube_videos", "/sub/sub-order/list.json",
			"/sub/sub-order/create", "/sub/sub-order/complete");
	private static final String SESSION_NAME = "SESSereader";
	private static SSLContext tls;

	private final HttpsServer server;
	private final ServerSocket proxy;
	private final SecureRandom random = new SecureRandom();
	private final JSONArray countries = data("countries.json");
	private final JSONArray products = data("products.json");
	private final JSONArray videos = data("videos.json");
	private final Set<String> tokens = new HashSet<String>();
	private final Map<String, JSONObject> accounts = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();

	private ApiServer() throws Exception {
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls()));
		server.createContext("/", this);
		server.start();
		proxy = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		daemon(this::proxy);
	}

	/** Starts a new, empty server and points the JVM's proxy setting at its proxy. */
	public static ApiServer start() throws Exception {
		ApiServer api = new ApiServer();
		HttpsURLConnection.setDefaultSSLSocketFactory(tls().getSocketFactory());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(api.proxy.getLocalPort()));
		}
		return api;
	}

	public void stop() throws IOException {
		for (String scheme : new String[] { "http", "https" }) {
			System.clearProperty(scheme + ".proxyHost");
			System.clearProperty(scheme + ".proxyPort");
		}
		proxy.close();
		server.stop(0);
	}

	/** The server's key and certificate for the API's hosts, made once by the JDK's keytool. */
	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			File store = File.createTempFile("apiserver", ".p12");
			store.delete();
			store.deleteOnExit();
			char[] pass = "apiserver".toCharArray();
			Process keytool = new ProcessBuilder(System.getProperty("java.home")
					+ "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-validity", "2",
					"-alias", "api", "-dname", "CN=reader-api.example", "-ext",
					"SAN=dns:reader-api.example,dns:api.ereader.example,dns:ereader-api.example,"
							+ "dns:epaper-api.example", "-keystore", store.getPath(),
					"-storetype", "PKCS12", "-storepass", "apiserver").inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store)) {
				keys.load(in, pass);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("PKIX");
			keyManagers.init(keys, pass);
			TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
			trust.init(keys);
			tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
		}
		return tls;
	}

	/** The proxy: a CONNECT request is tunnelled to the server, whatever host it names. */
	private void proxy() {
		while (!proxy.isClosed()) {
			try {
				Socket client = proxy.accept();
				InputStream in = client.getInputStream();
				StringBuilder head = new StringBuilder();
				while (!head.toString().endsWith("\r\n\r\n")) {
					int c = in.read();
					if (c < 0) {
						break;
					}
					head.append((char) c);
				}
				OutputStream out = client.getOutputStream();
				if (!head.toString().startsWith("CONNECT ")) {
					out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
							.getBytes(StandardCharsets.US_ASCII));
					client.close();
					continue;
				}
				Socket target = new Socket(InetAddress.getByName("127.0.0.1"), server
						.getAddress().getPort());
				InputStream back = target.getInputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n"
						.getBytes(StandardCharsets.US_ASCII));
				daemon(() -> pipe(in, target));
				daemon(() -> pipe(back, client));
			} catch (IOException e) {
				// the proxy was closed, or a client went away
			}
		}
	}

	private static void pipe(InputStream in, Socket to) {
		try (Socket closing = to) {
			in.transferTo(to.getOutputStream());
		} catch (IOException e) {
			// one side closed the tunnel
		}
	}

	private static void daemon(Runnable run) {
		Thread thread = new Thread(run);
		thread.setDaemon(true);
		thread.start();
	}

	private static JSONArray data(String name) {
		try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
			return new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("data file " + name, e);
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			byte[] in = exchange.getRequestBody().readAllBytes();
			JSONObject body = in.length == 0 ? new JSONObject() : new JSONObject(
					new String(in, StandardCharsets.UTF_8));
			Matcher edition = EDITION.matcher(path);
			JSONObject user = session(exchange);
			byte[] thumbnail = THUMBNAIL.matcher(path).matches() ? thumbnail(path) : null;
			Object answer;
			if (user == null && (edition.matches() || SESSION_PATHS.contains(path))) {
				send(exchange, 403, "application/json", errors("Access denied"));
			} else if (edition.matches()) {
				send(exchange, 200, "application/pdf", edition(edition.group(1)));
			} else if (thumbnail != null) {
				send(exchange, 200, "image/png", thumbnail);
			} else if ((answer = answer(exchange, path, user, body)) == null) {
				send(exchange, 404, "application/json", errors("Not found"));
			} else {
				send(exchange, 200, "application/json", answer);
			}
		} catch (JSONException e) {
			send(exchange, 400, "application/json", errors("Bad request"));
		}
	}

	/** A video's thumbnail from the data files, null for an unknown one. */
	private static byte[] thumbnail(String path) throws IOException {
		try (InputStream in = ApiServer.class.getResourceAsStream(path.substring(1))) {
			return in == null ? null : in.readAllBytes();
		}
	}

	/** The JSON answer to a request, null for an unknown path. */
	private Object answer(HttpExchange exchange, String path, JSONObject user,
			JSONObject body) throws JSONException {
		Matcher auth = AUTH.matcher(path);
		if (auth.matches()) {
			if (auth.group(2).equals("token")) {
				String token = newId();
				tokens.add(token);
				return new JSONObject().put("token", token);
			}
			if (!tokens.contains(exchange.getRequestHeaders().getFirst("X-CSRF-Token"))) {
				return errors("CSRF validation failed");
			}
			return auth.group(2).equals("register") ? register(exchange, body) : login(body);
		} else if (path.equals("/custom/user/password_reset")) {
			String mail = body.optString("mail");
			if (accounts.containsKey(mail)) {
				return new JSONObject().put("status", true).put("errors",
						"Further instructions have been sent to " + mail + ".");
			}
			return errors("Sorry, " + mail + " is not recognized as an e-mail address.")
					.put("status", false);
		} else if (path.equals("/issues/views/countries")) {
			return countries;
		} else if (path.equals("/issues/views/issue")) {
			return issue(exchange, user, body.optString("date"));
		} else if (path.equals("/issues/views/youtube_videos")) {
			return videos;
		} else if (path.equals("/sub/sub-order/list.json")) {
			return products;
		} else if (path.equals("/sub/sub-order/create")) {
			return createOrder(user, body.optString("product_id"));
		} else if (path.equals("/sub/sub-order/complete")) {
			return completeOrder(user, body.optString("order_id"),
					body.optString("product_id"));
		}
		return null;
	}

	private JSONObject register(HttpExchange exchange, JSONObject body)
			throws JSONException {
		for (String field : new String[] { "name", "mail", "pass", "country" }) {
			if (body.optString(field).isEmpty()) {
				return errors("The field " + field + " is required.");
			}
		}
		String mail = body.getString("mail");
		if (accounts.containsKey(mail)) {
			return errors("The e-mail address " + mail + " is already taken.");
		}
		long now = System.currentTimeMillis() / 1000;
		String uid = String.valueOf(accounts.size() + 1);
		// a new account has no paid subscription: it expires when it is created
		accounts.put(mail, new JSONObject().put("uid", uid)
				.put("full_name", body.getString("name")).put("mail", mail)
				.put("pass", body.getString("pass"))
				.put("country", body.getString("country")).put("created", now)
				.put("subscription", now));
		return new JSONObject().put("uri", "https://"
				+ exchange.getRequestHeaders().getFirst("Host") + "/user/" + uid);
	}

	private JSONObject login(JSONObject body) throws JSONException {
		JSONObject account = accounts.get(body.optString("mail"));
		if (account == null || !account.getString("pass").equals(body.optString("pass"))) {
			return errors("Wrong e-mail or password.");
		}
		String sessid = newId();
		sessions.put(SESSION_NAME + "=" + sessid, account);
		return new JSONObject().put("session_name", SESSION_NAME).put("sessid", sessid)
				.put("user", new JSONObject().put("uid", account.getString("uid"))
						.put("full_name", account.getString("full_name"))
						.put("subscription", account.getString("subscription"))
						.put("created", account.getString("created")));
	}

	private JSONObject issue(HttpExchange exchange, JSONObject user, String date)
			throws JSONException {
		if (user.getLong("subscription") * 1000 < System.currentTimeMillis()) {
			return errors("Access denied: your subscription expired.").put("status", false);
		}
		if (!date.matches(DATE)) {
			return errors("No edition for " + date + ".").put("status", false);
		}
		return new JSONObject().put("status", true).put("link", "https://"
				+ exchange.getRequestHeaders().getFirst("Host") + "/issues/edition/"
				+ date + ".pdf");
	}

	private JSONObject createOrder(JSONObject user, String productId)
			throws JSONException {
		int orderId = 0;
		if (product(productId) != null) {
			orders.add(new JSONObject().put("uid", user.getString("uid"))
					.put("product_id", productId).put("status", "pending"));
			orderId = orders.size();
		}
		return new JSONObject().put("order_id", orderId);
	}

	private JSONObject completeOrder(JSONObject user, String orderId,
			String productId) throws JSONException {
		int index = orderId.matches("\\d+") ? Integer.parseInt(orderId) - 1 : -1;
		JSONObject order = index >= 0 && index < orders.size() ? orders.get(index) : null;
		boolean done = order != null
				&& order.getString("uid").equals(user.getString("uid"))
				&& order.getString("product_id").equals(productId)
				&& order.getString("status").equals("pending");
		if (done) {
			order.put("status", "complete");
			long now = System.currentTimeMillis() / 1000;
			long from = Math.max(now, user.getLong("subscription"));
			user.put("subscription", from + product(productId).getLong("days") * 86400);
		}
		return new JSONObject().put("status", done);
	}

	private JSONObject product(String productId) throws JSONException {
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).getString("product_id").equals(productId)) {
				return products.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject session(HttpExchange exchange) {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String part : cookie.split(";")) {
				JSONObject user = sessions.get(part.trim());
				if (user != null) {
					return user;
				}
			}
		}
		return null;
	}

	private String newId() {
		return new BigInteger(130, random).toString(32);
	}

	private static JSONObject errors(String message) {
		return new JSONObject(Map.of("errors", new JSONArray(List.of(message))));
	}

	/** A one-page PDF whose text names the edition's date. */
	static byte[] edition(String date) {
		String text = "BT /F1 24 Tf 72 720 Td (Business Daily " + date + ") Tj ET";
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
						+ " /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Times-Roman >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1)
				+ "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1)
				.append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static void send(HttpExchange exchange, int status, String type,
			Object body) throws IOException {
		byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString()
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
