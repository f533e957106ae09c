/*
 * Stand-in for the outside servers RunCalc talks to, which can't be had here: the portal
 * (portal.example, RunCalcNetworkTask), the map files (maps.example/maps/<file>) and the time-zone
 * lookup (timezone.example, RunCalcTimeZone). One local HTTP server: the JVM's http.proxyHost and
 * http.proxyPort point every http:// call of the app at it, and it reads the full URL from the
 * request line. Entry lists, personal bests, world records, maps and peak sets come from the files
 * in stubs/data; runs sent with operation T are kept in memory. The portal's access-code request
 * (operation C) is the licence server: it always refuses.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RunCalcStandIn {

	static final Path DATA = Paths.get("stubs", "data");

	private final HttpServer server;
	private final Map<String, Integer> users = new HashMap<>();
	private final Map<Integer, Map<String, String>> runs = new HashMap<>();
	private int nextRunId = 1001;

	private RunCalcStandIn(HttpServer server) {
		this.server = server;
	}

	/** Starts the stand-in on 127.0.0.1 at the port the app's http.proxyPort names. */
	public static RunCalcStandIn start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		RunCalcStandIn standIn = new RunCalcStandIn(server);
		server.createContext("/", standIn::handle);
		server.start();
		return standIn;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		byte[] reply;
		int status = 200;
		if ("maps.example".equals(host) && uri.getPath().startsWith("/maps/")) {
			Path image = DATA.resolve("maps").resolve(Paths.get(uri.getPath()).getFileName().toString());
			if (Files.exists(image)) {
				reply = Files.readAllBytes(image);
			} else {
				status = 404;
				reply = "Not found".getBytes(StandardCharsets.US_ASCII);
			}
		} else if ("timezone.example".equals(host)) {
			reply = timeZone(params(uri.getRawQuery())).getBytes(StandardCharsets.US_ASCII);
		} else if ("portal.example".equals(host)) {
			reply = portal(params(uri.getRawQuery())).getBytes(StandardCharsets.US_ASCII);
		} else {
			status = 404;
			reply = "Not found".getBytes(StandardCharsets.US_ASCII);
		}
		exchange.getRequestBody().readAllBytes();
		exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	static Map<String, String> params(String query) {
		Map<String, String> params = new HashMap<>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	// The offset of the nearest 15° meridian, in the reply's own spacing
	static String timeZone(Map<String, String> params) {
		String[] location = params.getOrDefault("location", "0,0").split(",");
		long rawOffset = Math.round(Double.parseDouble(location[1]) / 15) * 3600;
		return "{\n\"dstOffset\" : 0,\n\"rawOffset\" : " + rawOffset + ",\n\"status\" : \"OK\"\n}";
	}

	private synchronized String portal(Map<String, String> params) throws IOException {
		String rcid = params.getOrDefault("rcid", "");
		String operation = params.getOrDefault("operation", "");
		if (operation.equals("C")) {
			return "No access code is issued for this RunCalc ID";
		}
		if (rcid.isEmpty()) {
			return "Authorization failed";
		}
		Integer userId = users.get(rcid);
		if (userId == null) {
			userId = users.size() + 1;
			users.put(rcid, userId);
		}
		switch (operation) {
		case "D":
			return Integer.toString(userId);
		case "T":
			storeRun(userId, params);
			return "";
		case "Q":
			Integer runId = findRun(userId, params.get("name"));
			return runId == null ? "" : Integer.toString(runId);
		case "I":
			return importRun(params.getOrDefault("run", ""));
		case "R":
			return list(DATA.resolve("entries").resolve(rcid + ".txt"));
		case "P":
			return list(DATA.resolve("bests").resolve(rcid + ".txt"));
		case "W":
			return list(DATA.resolve("world-records.txt"));
		case "M":
			return list(DATA.resolve("maps").resolve(params.getOrDefault("map", "") + ".txt"));
		default:
			return "Unknown operation";
		}
	}

	private void storeRun(int userId, Map<String, String> params) {
		Integer earlier = findRun(userId, params.get("name"));
		Map<String, String> run = new HashMap<>(params);
		run.put("user", Integer.toString(userId));
		runs.put(earlier != null ? earlier : nextRunId++, run);
	}

	private Integer findRun(int userId, String name) {
		for (Map.Entry<Integer, Map<String, String>> run : runs.entrySet()) {
			if (run.getValue().get("user").equals(Integer.toString(userId)) && run.getValue().get("name").equals(name)) {
				return run.getKey();
			}
		}
		return null;
	}

	// A run as the app's import reads it: the file name, then a line per lap
	private String importRun(String id) throws IOException {
		if (!id.matches("\\d+")) {
			return "";
		}
		Map<String, String> run = runs.get(Integer.parseInt(id));
		if (run == null) {
			return list(DATA.resolve("peaks").resolve(id + ".txt"));
		}
		String[] time = items(run, "time");
		String[] distance = items(run, "distance");
		String[] number = items(run, "number");
		String[] latitude = items(run, "latitude");
		String[] longitude = items(run, "longitude");
		String[] altitude = items(run, "altitude");
		StringBuilder reply = new StringBuilder(run.get("name")).append('|');
		for (int i = 0; i < time.length; i++) {
			reply.append(time[i]);
			if (i < distance.length) {
				reply.append(';').append(distance[i]);
			} else if (i < number.length) {
				reply.append(';').append(number[i]);
			}
			if (i < latitude.length) {
				reply.append(';').append(latitude[i]).append(',').append(longitude[i]).append(',').append(altitude[i]).append(',');
			}
			reply.append('|');
		}
		return reply.toString();
	}

	private static String[] items(Map<String, String> run, String list) {
		String items = run.getOrDefault(list, "");
		return items.isEmpty() ? new String[0] : items.split("\\|");
	}

	// A data file's lines, each ended by "|"; no file gives an empty reply
	private static String list(Path file) throws IOException {
		if (!Files.exists(file)) {
			return "";
		}
		StringBuilder reply = new StringBuilder();
		for (String line : Files.readAllLines(file, StandardCharsets.US_ASCII)) {
			if (!line.isEmpty()) {
				reply.append(line).append('|');
			}
		}
		return reply.toString();
	}
}
