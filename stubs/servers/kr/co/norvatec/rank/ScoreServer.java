/*
 * Replacement of the ranking score server (Conf.URI_HOST on port 80), which is not to be had.
 * It keeps each player's best score per game idx and answers in the XML that XmlHandler reads:
 * RANKS (the top list) and MYRANKS (the asking player, order "my") elements with order, rank and
 * score attributes and the id as text, and RESULT with the outcome of a registration.
 * Tests and RankExample start it; stubs/hosts points the host name at 127.0.0.1.
 */
package kr.co.norvatec.rank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

	private static final int TOP = 10;

	private final HttpServer server;
	/** game idx -> player id -> best score */
	private final Map<String, Map<String, Integer>> scores = new HashMap<String, Map<String, Integer>>();

	private ScoreServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/" + Conf.REG_MY_SCORE_URI_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, register(params(exchange)));
			}
		});
		server.createContext("/" + Conf.GET_TOP_RANKS_URI_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, topRanks(params(exchange)));
			}
		});
	}

	public static ScoreServer start() throws IOException {
		ScoreServer scoreServer = new ScoreServer();
		scoreServer.server.start();
		return scoreServer;
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String register(Map<String, String> params) {
		String game = params.get("gidx"), id = params.get("n"), score = params.get("s");
		if (game == null || game.isEmpty() || id == null || id.isEmpty() || score == null || !score.matches("\\d{1,9}")) {
			return "<RESULT>FAIL</RESULT>\n";
		}
		Map<String, Integer> players = game(game);
		Integer best = players.get(id);
		if (best == null || best < Integer.parseInt(score)) players.put(id, Integer.parseInt(score));
		return "<RESULT>OK</RESULT>\n" + line("MYRANKS", "my", id, players);
	}

	private synchronized String topRanks(Map<String, String> params) {
		Map<String, Integer> players = game(params.get("gidx") == null ? "" : params.get("gidx"));
		List<String> ids = new ArrayList<String>(players.keySet());
		ids.sort((a, b) -> players.get(b).equals(players.get(a)) ? a.compareTo(b) : players.get(b) - players.get(a));
		StringBuilder xml = new StringBuilder();
		for (int i = 0; i < ids.size() && i < TOP; i++) {
			xml.append(line("RANKS", String.valueOf(i + 1), ids.get(i), players));
		}
		String me = params.get("i");
		if (me != null && players.containsKey(me)) xml.append(line("MYRANKS", "my", me, players));
		return xml.toString();
	}

	private Map<String, Integer> game(String game) {
		if (!scores.containsKey(game)) scores.put(game, new HashMap<String, Integer>());
		return scores.get(game);
	}

	/** Rank is one more than the number of players with a higher score, so ties share it. */
	private static String line(String element, String order, String id, Map<String, Integer> players) {
		int score = players.get(id), rank = 1;
		for (int other : players.values()) {
			if (other > score) rank++;
		}
		return "<" + element + " order=\"" + order + "\" rank=\"" + rank + "\" score=\"" + score + "\">"
				+ id.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + element + ">\n";
	}

	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query == null) return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return params;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DATA>\n" + body + "</DATA>\n").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
