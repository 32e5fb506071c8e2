/*
 * Stand-in Twitter server (not the real service) for the app's sign-in and tweet, on this machine:
 * OAuth 1.0a request token, authorize page, access token, and statuses/update.json. Every request
 * is checked against its HMAC-SHA1 signature. Start it with
 *   java stubs/twitter/TwitterServer.java [port [consumer_key consumer_secret]]
 * The defaults are those of the app's res/values/strings.xml (port 18765).
 */
package twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class TwitterServer {
	/** Tweets accepted so far, in order. */
	public final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
	private final String consumerKey;
	private final String consumerSecret;
	// token -> {secret, callback, verifier, screen_name}
	private final Map<String, String[]> requestTokens = new ConcurrentHashMap<String, String[]>();
	// token -> {secret, user_id, screen_name}
	private final Map<String, String[]> accessTokens = new ConcurrentHashMap<String, String[]>();
	private final Map<String, String> userIds = new ConcurrentHashMap<String, String>();
	private final SecureRandom random = new SecureRandom();
	private final HttpServer server;

	public TwitterServer(int port, String consumerKey, String consumerSecret) throws IOException {
		this.consumerKey = consumerKey;
		this.consumerSecret = consumerSecret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				reply(exchange, 500, "text/plain", String.valueOf(e));
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		new TwitterServer(port, args.length > 2 ? args[1] : "yanderex_consumer",
				args.length > 2 ? args[2] : "yanderex_consumer_secret");
		System.out.println("Twitter stand-in on http://localhost:" + port + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = exchange.getRequestMethod();
		Map<String, String> params = decodeForm(exchange.getRequestURI().getRawQuery());
		if (method.equals("POST")) {
			params.putAll(decodeForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		Map<String, String> oauth = oauthHeader(exchange.getRequestHeaders().getFirst("Authorization"));
		if (path.equals("/oauth/authorize")) {
			authorize(exchange, method, params);
			return;
		}
		String[] token = null;
		if (path.equals("/oauth/access_token")) {
			token = requestTokens.get(oauth.getOrDefault("oauth_token", ""));
		} else if (path.equals("/statuses/update.json")) {
			token = accessTokens.get(oauth.getOrDefault("oauth_token", ""));
		} else if (!path.equals("/oauth/request_token")) {
			reply(exchange, 404, "text/plain", "not found");
			return;
		}
		if (!path.equals("/oauth/request_token") && token == null) {
			reply(exchange, 401, "text/plain", "unknown token");
			return;
		}
		// Only the consumer key and the HMAC-SHA1 signature are checked here. oauth_timestamp is
		// signed but never checked for age, unlike Twitter, which refuses requests whose timestamp
		// is far from its clock.
		if (!consumerKey.equals(oauth.get("oauth_consumer_key"))
				|| !signatureOf(exchange, method, params, oauth, token == null ? "" : token[0]).equals(oauth.get("oauth_signature"))) {
			reply(exchange, 401, "text/plain", "bad signature");
			return;
		}
		if (path.equals("/oauth/request_token")) {
			String key = newToken();
			String secret = newToken();
			requestTokens.put(key, new String[] {secret, oauth.getOrDefault("oauth_callback", "oob"), null, null});
			reply(exchange, 200, "text/plain", "oauth_token=" + key + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
		} else if (path.equals("/oauth/access_token")) {
			if (token[2] == null || !token[2].equals(oauth.get("oauth_verifier"))) {
				reply(exchange, 401, "text/plain", "not verified");
				return;
			}
			requestTokens.remove(oauth.get("oauth_token"));
			String userId = userIds.computeIfAbsent(token[3], name -> String.valueOf(1000 + userIds.size()));
			String key = userId + "-" + newToken();
			String secret = newToken();
			accessTokens.put(key, new String[] {secret, userId, token[3]});
			reply(exchange, 200, "text/plain", "oauth_token=" + encode(key) + "&oauth_token_secret=" + secret
					+ "&user_id=" + userId + "&screen_name=" + encode(token[3]));
		} else {
			// Any non-empty status is accepted, however long and even if repeated, unlike Twitter,
			// which refuses over-long tweets and duplicates.
			String status = params.getOrDefault("status", "").trim();
			if (status.isEmpty()) {
				reply(exchange, 403, "application/json", "{\"errors\":[{\"message\":\"Missing required parameter: status.\"}]}");
				return;
			}
			statuses.add(status);
			System.out.println("@" + token[2] + ": " + status);
			reply(exchange, 200, "application/json", "{\"id\":" + statuses.size() + ",\"text\":\"" + json(status)
					+ "\",\"user\":{\"id\":" + token[1] + ",\"screen_name\":\"" + json(token[2]) + "\"}}");
		}
	}

	/** GET shows the sign-in form; POST takes the screen name and redirects to the callback. */
	private void authorize(HttpExchange exchange, String method, Map<String, String> params) throws IOException {
		String key = params.getOrDefault("oauth_token", "");
		String[] token = requestTokens.get(key);
		if (token == null) {
			reply(exchange, 401, "text/plain", "unknown token");
		} else if (method.equals("GET")) {
			// The page asks only for a screen name, with no password, and accepts any name, unlike
			// Twitter's sign-in.
			reply(exchange, 200, "text/html; charset=utf-8", "<html><body><form method=\"post\" action=\"/oauth/authorize\">"
					+ "<input type=\"hidden\" name=\"oauth_token\" value=\"" + key + "\">"
					+ "Screen name: <input name=\"screen_name\"> <input type=\"submit\" value=\"Authorize app\"></form></body></html>");
		} else if (params.getOrDefault("screen_name", "").trim().isEmpty()) {
			reply(exchange, 400, "text/plain", "screen_name is required");
		} else {
			token[2] = newToken();
			token[3] = params.get("screen_name").trim();
			exchange.getResponseHeaders().set("Location", token[1] + (token[1].contains("?") ? "&" : "?")
					+ "oauth_token=" + key + "&oauth_verifier=" + token[2]);
			reply(exchange, 302, "text/plain", "");
		}
	}

	private String signatureOf(HttpExchange exchange, String method, Map<String, String> params,
			Map<String, String> oauth, String tokenSecret) {
		TreeMap<String, String> all = new TreeMap<String, String>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			all.put(encode(entry.getKey()), encode(entry.getValue()));
		}
		for (Map.Entry<String, String> entry : oauth.entrySet()) {
			if (!entry.getKey().equals("oauth_signature") && !entry.getKey().equals("realm")) {
				all.put(encode(entry.getKey()), encode(entry.getValue()));
			}
		}
		StringBuilder normalized = new StringBuilder();
		for (Map.Entry<String, String> entry : all.entrySet()) {
			normalized.append(normalized.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
		}
		String url = "http://" + exchange.getRequestHeaders().getFirst("Host").toLowerCase() + exchange.getRequestURI().getRawPath();
		String base = method + "&" + encode(url) + "&" + encode(normalized.toString());
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
			return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> oauthHeader(String header) {
		Map<String, String> oauth = new TreeMap<String, String>();
		if (header != null && header.startsWith("OAuth ")) {
			for (String part : header.substring(6).split(",")) {
				String[] pair = part.trim().split("=", 2);
				if (pair.length == 2) {
					oauth.put(pair[0], URLDecoder.decode(pair[1].replaceAll("^\"|\"$", ""), StandardCharsets.UTF_8));
				}
			}
		}
		return oauth;
	}

	private static Map<String, String> decodeForm(String form) {
		Map<String, String> params = new TreeMap<String, String>();
		if (form != null && !form.isEmpty()) {
			for (String part : form.split("&")) {
				String[] pair = part.split("=", 2);
				params.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
						pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	/** RFC 3986 percent-encoding, as OAuth signs. */
	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String json(String value) {
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
	}

	private String newToken() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static void reply(HttpExchange exchange, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
