/*
 * A stand-in update server: it serves a folder's files over HTTP GET on 127.0.0.1, and prints the
 * body of each POST (the core's metric reports), answering 200.
 * Run: java stubs/UpdateServer.java FOLDER PORT
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/UpdateServer.java FOLDER PORT");
			System.exit(2);
		}
		Path folder = Paths.get(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			byte[] body = new byte[0];
			int status = 200;
			if ("POST".equals(exchange.getRequestMethod())) {
				try (InputStream in = exchange.getRequestBody()) {
					System.out.println("POST " + path + ": " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
				}
			} else {
				Path file = folder.resolve(path.substring(1));
				if (Files.isRegularFile(file)) {
					body = Files.readAllBytes(file);
				} else {
					status = 404;
				}
				System.out.println("GET " + path + " " + status);
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("Serving " + folder + " on http://127.0.0.1:" + args[1] + "/");
	}
}
