/*
 * Estimates come from a fixed timetable file and the local clock, so they follow the schedule
 * alone, unlike live estimates, which follow buses on the road; every route runs from its first to
 * its last departure at one fixed headway.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the bus servers: the Taipei and Taichung route catalogues and live estimates
 * (203.0.113.10 /~transit/, 203.0.113.10 and .23 /~busquery/), the New Taipei pages
 * (e-bus.tpc.gov.tw /pda/) and the Taipei announcements (its.taipei.gov.tw). Catalogues and
 * estimates come from the timetable in stubs/server/data/bus.txt and the current time: the next bus
 * at each stop is the first departure from the first stop whose arrival there is not yet past.
 */
public final class BusStandIn {
	static final String DATA = "stubs/server/data/";

	static final class Stop {
		String code, name;
		int offset;
		boolean served = true;
	}

	static final class Route {
		String city, category, code, name;
		int first, last, headway;
		List<Stop> go = new ArrayList<Stop>();
		List<Stop> back = new ArrayList<Stop>();
	}

	private BusStandIn() {
	}

	static int minutes(String clock) {
		String[] hm = clock.split(":");
		return Integer.parseInt(hm[0]) * 60 + Integer.parseInt(hm[1]);
	}

	static List<Stop> stops(String field) {
		List<Stop> stops = new ArrayList<Stop>();
		for (String entry : field.split(",")) {
			String[] f = entry.split(":");
			Stop stop = new Stop();
			stop.code = f[0];
			stop.name = f[1];
			stop.offset = Integer.parseInt(f[2].replace("!", ""));
			stop.served = !f[2].endsWith("!");
			stops.add(stop);
		}
		return stops;
	}

	static List<Route> routes(String city) throws IOException {
		List<Route> routes = new ArrayList<Route>();
		for (String line : Files.readAllLines(Paths.get(DATA + "bus.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (line.startsWith("#") || f.length < 9 || !f[0].equals(city)) {
				continue;
			}
			Route route = new Route();
			route.city = f[0];
			route.category = f[1];
			route.code = f[2];
			route.name = f[3];
			route.first = minutes(f[4]);
			route.last = minutes(f[5]);
			route.headway = Integer.parseInt(f[6]);
			route.go = stops(f[7]);
			route.back = stops(f[8]);
			routes.add(route);
		}
		return routes;
	}

	static Route route(String city, String code) throws IOException {
		for (Route route : routes(city)) {
			if (route.code.equals(code)) {
				return route;
			}
		}
		return null;
	}

	/** Seconds until the next bus reaches the stop, or -1 when no bus is left today. */
	static int nextArrival(Route route, Stop stop, int nowSeconds) {
		for (int departure = route.first; departure <= route.last; departure += route.headway) {
			int arrival = (departure + stop.offset) * 60;
			if (arrival + 59 >= nowSeconds) {
				return Math.max(0, arrival - nowSeconds);
			}
		}
		return -1;
	}

	static Map<String, List<Route>> byCategory(List<Route> routes) {
		Map<String, List<Route>> categories = new LinkedHashMap<String, List<Route>>();
		for (Route route : routes) {
			categories.computeIfAbsent(route.category, c -> new ArrayList<Route>()).add(route);
		}
		return categories;
	}

	static String xml(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	static String catalogue(String city) throws IOException {
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<RouteList>\n<ErrorMsg message=\"OK\"/>\n");
		for (Map.Entry<String, List<Route>> category : byCategory(routes(city)).entrySet()) {
			out.append("<RouteItem name=\"").append(xml(category.getKey())).append("\" count=\"").append(category.getValue().size()).append("\"/>\n");
			for (Route route : category.getValue()) {
				out.append("<RouteInfo code=\"").append(route.code).append("\" name=\"").append(xml(route.name)).append("\"/>\n");
			}
		}
		return out.append("</RouteList>\n").toString();
	}

	static String estimates(String city, String code) throws IOException {
		Route route = route(city, code);
		if (route == null) {
			return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BusData><Result status=\"NO_ROUTE\"/></BusData>\n";
		}
		int now = LocalTime.now().toSecondOfDay();
		StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<BusData>\n<Result status=\"OK\"/>\n");
		out.append("<RouteInfo goDestination=\"").append(xml(route.go.get(route.go.size() - 1).name))
				.append("\" backDestination=\"").append(xml(route.back.get(route.back.size() - 1).name))
				.append("\" goStopCount=\"").append(route.go.size()).append("\" backStopCount=\"").append(route.back.size()).append("\"/>\n");
		List<Stop> all = new ArrayList<Stop>(route.go);
		all.addAll(route.back);
		for (Stop stop : all) {
			int seconds = nextArrival(route, stop, now);
			String estimate;
			if (city.equals("tp")) {
				estimate = !stop.served ? "-2" : seconds < 0 ? "-3" : String.valueOf(seconds);
			} else {
				estimate = !stop.served || seconds < 0 ? "" : LocalTime.ofSecondOfDay((now + seconds) % 86400).toString().substring(0, 5);
			}
			out.append("<StopEntry stopCode=\"").append(stop.code).append("\" stopName=\"").append(xml(stop.name))
					.append("\" estimateTime=\"").append(estimate).append("\" stopStatus=\"\"/>\n");
		}
		return out.append("</BusData>\n").toString();
	}

	/** New Taipei's arrival text: 進站中, 將到站 within two minutes, else 約N分鐘. */
	static String newTaipeiText(Route route, Stop stop, int now) {
		int seconds = nextArrival(route, stop, now);
		if (seconds < 0 || !stop.served) {
			return "末班車已過";
		}
		return seconds < 60 ? "進站中" : seconds < 120 ? "將到站" : "約" + (seconds / 60) + "分鐘";
	}

	static String newTaipei(String rid) throws IOException {
		StringBuilder out = new StringBuilder("<html><body><table>\n");
		if (rid == null) {
			out.append("<form>\n");
			int i = 0;
			for (Map.Entry<String, List<Route>> category : byCategory(routes("nt")).entrySet()) {
				out.append("<select name=\"a").append(++i).append("\">\n<option value=\"\">").append(category.getKey()).append("</option>\n");
				for (Route route : category.getValue()) {
					out.append("<option value='").append(route.code).append("'>").append(route.name).append("</option>");
				}
				out.append("</select>\n");
			}
			return out.append("</form>\n</table></body></html>\n").toString();
		}
		Route route = route("nt", rid);
		int now = LocalTime.now().toSecondOfDay();
		for (int i = 0; route != null && i < Math.max(route.go.size(), route.back.size()); i++) {
			out.append("<tr>");
			for (List<Stop> stops : java.util.Arrays.asList(route.go, route.back)) {
				if (i < stops.size()) {
					out.append("<td>").append(stops.get(i).name).append("</td><td>").append(newTaipeiText(route, stops.get(i), now)).append("</td>");
				} else {
					out.append("<td></td><td></td>");
				}
			}
			out.append("</tr>\n");
		}
		return out.append("</table></body></html>\n").toString();
	}

	static void register() {
		HttpHandler taipeiTaichung = new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> q = Query.of(exchange);
				String path = exchange.getRequestURI().getPath();
				String city = String.valueOf(q.get("city"));
				if (path.equals("/~transit/queryroute.php")) {
					NetworkStandIn.reply(exchange, 200, catalogue(city));
				} else if (path.equals("/~busquery/queryestimatetime.php")) {
					NetworkStandIn.reply(exchange, 200, estimates(city, q.get("routeid")));
				} else {
					NetworkStandIn.reply(exchange, 404, "");
				}
			}
		};
		NetworkStandIn.sites.put("203.0.113.10", taipeiTaichung);
		NetworkStandIn.sites.put("203.0.113.23", taipeiTaichung);
		NetworkStandIn.sites.put("e-bus.tpc.gov.tw", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/pda/") || path.equals("/pda/online.php")) {
					NetworkStandIn.reply(exchange, 200, newTaipei(Query.of(exchange).get("rid")));
				} else {
					NetworkStandIn.reply(exchange, 404, "");
				}
			}
		});
		NetworkStandIn.sites.put("its.taipei.gov.tw", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String name = exchange.getRequestURI().getPath().replaceFirst("^/atis_index/data/(\\w+)\\.aspx$", "$1");
				try {
					NetworkStandIn.reply(exchange, 200, Files.readAllBytes(Paths.get(DATA + "announcements/" + name + ".txt")));
				} catch (NoSuchFileException e) {
					NetworkStandIn.reply(exchange, 404, "");
				}
			}
		});
	}
}
