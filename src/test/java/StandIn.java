import java.io.IOException;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the game server's stand-in once, on a free port with an empty folder, and points the
 * programs' hosts at it.
 */
public class StandIn {
	static HttpServer server;
	static synchronized void start() throws IOException {
		if (server!=null) return;
		server=GameServer.start(0,Files.createTempDirectory("games"));
		System.setProperty("http.proxyHost","localhost");
		System.setProperty("http.proxyPort",""+server.getAddress().getPort());
	}
}
