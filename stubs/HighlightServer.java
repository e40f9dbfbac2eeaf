/*
 * Stand-in for the highlight server, which can't be had here: a small HTTP server on this machine
 * that keeps the highlights it is sent (PUT /highlights/<id>, the JSON body kept by id), deletes
 * them when asked (DELETE /highlights/<id>), answers 404 for an id it doesn't hold, and prints one
 * line per request. The app's highlight_server_url points at it.
 * Run it on its own with: java stubs/HighlightServer.java [port, 8089 by default]
 */
package za.co.lannelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HighlightServer {

	private static final String PATH = "/highlights/";

	/** The highlights held: their JSON by id **/
	public final Map<String, String> highlights = new ConcurrentHashMap<String, String>();

	private final HttpServer server;

	public HighlightServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PATH, this::handle);
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String id = URLDecoder.decode(exchange.getRequestURI().getRawPath().substring(PATH.length()), StandardCharsets.UTF_8);
		int status = 200;
		if (method.equals("PUT")) {
			highlights.put(id, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} else if (!method.equals("DELETE")) {
			status = 405;
		} else if (highlights.remove(id) == null) {
			status = 404;
		}
		System.out.println(method + " " + PATH + id + " " + status);
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		new HighlightServer(port);
		System.out.println("Highlight server on http://localhost:" + port + PATH);
	}
}
