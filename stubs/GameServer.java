/*
 * A plain stand-in for the game server, which is not part of this project. It answers the
 * requests that Main, ShipClient, Logger and Connect make, by path, whatever host they name:
 * point their hosts at it with -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT.
 *
 * Run from the project folder: java stubs/GameServer.java PORT [FOLDER]
 * Games and their logs are files in FOLDER/gamedata (FOLDER is stubs by default, which holds
 * game 102); player IDs, each game's ID list and each player's inbox are kept in memory.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class GameServer {
	final Path games;
	int lastGame = 0;
	int lastId = 0;
	final Map<String, StringBuilder> lists = new HashMap<>();   // game -> its player IDs, a line each
	final Map<String, StringBuilder> inboxes = new HashMap<>(); // player ID -> lines sent to it

	public static void main(String[] args) throws IOException {
		HttpServer s = start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs"));
		System.out.println("game server stand-in on port " + s.getAddress().getPort());
	}

	static HttpServer start(int port, Path folder) throws IOException {
		GameServer g = new GameServer(folder.resolve("gamedata"));
		HttpServer s = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		s.createContext("/", g::handle);
		s.start();
		return s;
	}

	GameServer(Path games) throws IOException {
		this.games = games;
		Files.createDirectories(games);
		try (var files = Files.list(games)) {
			files.map(p -> p.getFileName().toString()).filter(n -> n.matches("\\d+data\\.txt"))
					.forEach(n -> lastGame = Math.max(lastGame, Integer.parseInt(n.replace("data.txt", ""))));
		}
	}

	void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath();
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(x.getRequestBody().readAllBytes(), ISO_8859_1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) form.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
		}
		String reply;
		synchronized (this) {
			reply = answer(path.substring(path.lastIndexOf('/') + 1), form);
		}
		if (reply == null) {
			x.sendResponseHeaders(404, -1);
		} else {
			byte[] body = reply.getBytes(ISO_8859_1);
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
		}
		x.close();
	}

	// the callers form-encode their values; one that does not decode is taken as it is
	static String decode(String value) {
		try {
			return URLDecoder.decode(value, ISO_8859_1);
		} catch (IllegalArgumentException e) {
			return value;
		}
	}

	String answer(String name, Map<String, String> form) throws IOException {
		switch (name) {
		case "gamesend.pl":
			StringBuilder game = new StringBuilder(form.get("type") + "\n");
			for (int k = 1; form.containsKey("" + k); k++) game.append(form.get("" + k)).append('\n');
			Files.writeString(games.resolve(++lastGame + "data.txt"), game, ISO_8859_1);
			return lastGame + "\n";
		case "gamelog.pl":
			Files.writeString(games.resolve(form.get("data") + "data.new.txt"), form.get("data1") + ": " + form.get("data2") + "\n",
					ISO_8859_1, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return "OK\n";
		case "getport.pl":
			return ++lastId + "\n";
		case "addcomm.pl":
			lines(lists, form.get("data")).append(form.get("data1")).append('\n');
			return "OK\n";
		case "readcomminc.php":
			return after(lines(lists, form.get("data")), form.get("data1"));
		case "sendplayer.php":
			StringBuilder inbox = lines(inboxes, form.get("data"));
			for (int i = 1; form.containsKey("data" + i); i++) inbox.append(form.get("data" + i)).append('\n');
			return "OK\n";
		case "readplayer.php":
			return after(lines(inboxes, form.get("data")), form.get("data1"));
		}
		Path file = games.resolve(name);
		return Files.isRegularFile(file) ? Files.readString(file, ISO_8859_1) : null;
	}

	static StringBuilder lines(Map<String, StringBuilder> map, String key) {
		return map.computeIfAbsent(key, k -> new StringBuilder());
	}

	// the lines after a character offset
	static String after(StringBuilder lines, String offset) {
		int from = Integer.parseInt(offset.trim());
		return from < lines.length() ? lines.substring(from) : "";
	}
}
