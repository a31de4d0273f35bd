// Stand-in for the download-check server (https://downloadcheck.example/...), which is not to be
// had here: an HTTPS server on 127.0.0.1:443 that decodes the posted form field "data" (Base64
// JSON) and answers OK when the C2S-Data-Verify header is the SHA-1 hex of that JSON, NG
// otherwise.
package standin;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

public class DownloadCheckServer {

	public static HttpContext start() throws Exception {
		HttpServer server = RankingServer.httpsServer();
		HttpContext context = server.createContext("/", DownloadCheckServer::handle);
		server.start();
		return context;
	}

	private static void handle(HttpExchange exchange) throws java.io.IOException {
		byte[] json = new byte[0];
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII).split("&")) {
			if (field.startsWith("data="))
				json = Base64.getDecoder().decode(URLDecoder.decode(field.substring(5), StandardCharsets.US_ASCII));
		}
		String verify;
		try {
			verify = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(json));
		} catch (Exception e) {
			throw new java.io.IOException(e);
		}
		byte[] answer = (verify.equals(exchange.getRequestHeaders().getFirst("C2S-Data-Verify")) ? "OK" : "NG")
				.getBytes(StandardCharsets.US_ASCII);
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}
}
