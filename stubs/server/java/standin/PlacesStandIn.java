/*
 * Each request re-reads places.txt; nearby search keeps places whose keywords or name contain the
 * keyword, nearest to location first, and details looks up the row whose id equals placeid.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the map service's place search (nearbysearch: the places whose keywords hold the
 * keyword, nearest first) and place details, answered from stubs/server/data/places.txt.
 */
public final class PlacesStandIn {
	static final class Place {
		String id, name, address, phone, keywords;
		double latitude, longitude;
	}

	private PlacesStandIn() {
	}

	static List<Place> load() throws IOException {
		List<Place> places = new ArrayList<Place>();
		for (String line : Files.readAllLines(Paths.get("stubs/server/data/places.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().length() == 0) {
				continue;
			}
			String[] f = line.split("\\|");
			Place place = new Place();
			place.id = f[0];
			place.name = f[1];
			place.address = f[2];
			place.phone = f[3];
			place.latitude = Double.parseDouble(f[4]);
			place.longitude = Double.parseDouble(f[5]);
			place.keywords = f[6];
			places.add(place);
		}
		return places;
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void register() {
		NetworkStandIn.sites.put("maps.googleapis.com", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> q = Query.of(exchange);
				String path = exchange.getRequestURI().getPath();
				List<Place> places = load();
				StringBuilder json = new StringBuilder();
				if (path.endsWith("/place/nearbysearch/json") && q.get("location") != null) {
					String[] at = q.get("location").split(",");
					final double lat = Double.parseDouble(at[0]);
					final double lng = Double.parseDouble(at[1]);
					String keyword = String.valueOf(q.get("keyword"));
					List<Place> found = new ArrayList<Place>();
					for (Place place : places) {
						if (place.keywords.contains(keyword) || place.name.contains(keyword)) {
							found.add(place);
						}
					}
					found.sort(Comparator.comparingDouble(p -> Math.hypot(p.latitude - lat, (p.longitude - lng) * Math.cos(Math.toRadians(lat)))));
					json.append("{\"results\":[");
					for (int i = 0; i < found.size(); i++) {
						// Each result holds only place_id, where the Places API's nearby search
						// also gives name, geometry and other fields.
						json.append(i > 0 ? "," : "").append("{\"place_id\":").append(quote(found.get(i).id)).append('}');
					}
					json.append("],\"status\":").append(quote(found.isEmpty() ? "ZERO_RESULTS" : "OK")).append('}');
				} else if (path.endsWith("/place/details/json")) {
					for (Place place : places) {
						if (place.id.equals(q.get("placeid"))) {
							json.append("{\"result\":{\"name\":").append(quote(place.name))
									.append(",\"formatted_address\":").append(quote(place.address))
									.append(",\"formatted_phone_number\":").append(quote(place.phone)).append("},\"status\":\"OK\"}");
						}
					}
					if (json.length() == 0) {
						json.append("{\"status\":\"NOT_FOUND\"}");
					}
				} else {
					NetworkStandIn.reply(exchange, 404, "");
					return;
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				NetworkStandIn.reply(exchange, 200, json.toString());
			}
		});
	}
}
