// Stand-in for the friends ranking server (https://ranking.example/...), which is not to be had
// here: an HTTPS server on 127.0.0.1:443 that keeps each player's best scores per mode from what
// is posted to it, and answers a post with the mode and the ranking of the poster and the friends
// it knows, best first. Its certificate, which names the download-check server too, is the test
// JVM's trust store (stubs/ranking.p12).
package standin;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RankingServer {
	private static final Pattern FIELD = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

	// mode ("normal" or "blitz") -> facebookid -> {best score, best max combo}
	private final Map<String, Map<String, int[]>> best = new HashMap<String, Map<String, int[]>>();

	public static HttpContext start() throws Exception {
		HttpsServer server = httpsServer();
		RankingServer ranking = new RankingServer();
		HttpContext context = server.createContext("/", ranking::handle);
		server.start();
		return context;
	}

	// an HTTPS server on 127.0.0.1:443 with the stand-ins' certificate
	static HttpsServer httpsServer() throws Exception {
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);

		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		return server;
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		Map<String, String> post = new HashMap<String, String>();
		Matcher field = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		while (field.find())
			post.put(field.group(1), field.group(2));
		String id = post.get("facebookid");
		keepBest("normal", id, post.get("score"), post.get("maxcombo"));
		keepBest("blitz", id, post.get("blitzscore"), post.get("blitzmaxcombo"));

		String mode = post.get("mode");
		Map<String, int[]> scores = best.get("normal".equals(mode) ? "normal" : "blitz");
		List<String> players = new ArrayList<String>();
		players.add(id);
		for (String friend : post.get("facebookfriendslist").split(",")) {
			if (scores.containsKey(friend) && !players.contains(friend))
				players.add(friend);
		}
		players.sort((a, b) -> scores.get(b)[0] - scores.get(a)[0]);

		StringBuilder answer = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?><ranking><mode>" + mode + "</mode>");
		for (String player : players) {
			answer.append("<entry><facebookid>").append(player).append("</facebookid><score>").append(scores.get(player)[0])
					.append("</score><maxcombo>").append(scores.get(player)[1]).append("</maxcombo></entry>");
		}
		answer.append("</ranking>");
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized void keepBest(String mode, String id, String score, String maxCombo) {
		int[] kept = best.computeIfAbsent(mode, m -> new HashMap<String, int[]>()).computeIfAbsent(id,
				i -> new int[] {Integer.MIN_VALUE, Integer.MIN_VALUE});
		kept[0] = Math.max(kept[0], Integer.parseInt(score));
		kept[1] = Math.max(kept[1], Integer.parseInt(maxCombo));
	}
}
