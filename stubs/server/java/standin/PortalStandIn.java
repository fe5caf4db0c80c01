package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the telecom portal's service check (hamifans.emome.net /csm/AuthCS) and the app
 * maker's usage and push registration service (service.example /4g/). AuthCS answers which service
 * was asked for and when; hami.php keeps each usage report; 4g_service.php keeps the push
 * registration id of each user.
 */
public final class PortalStandIn {
	/** Usage reports received: "appname|id|funcname|xml". */
	public static final List<String> reports = new CopyOnWriteArrayList<String>();
	/** Push registration ids by user id. */
	public static final Map<String, String> registrations = new ConcurrentHashMap<String, String>();

	private PortalStandIn() {
	}

	static void register() {
		NetworkStandIn.sites.put("hamifans.emome.net", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				if (!exchange.getRequestURI().getPath().equals("/csm/AuthCS")) {
					NetworkStandIn.reply(exchange, 404, "");
					return;
				}
				String serviceId = Query.of(exchange).get("serviceId");
				NetworkStandIn.reply(exchange, 200, "<AuthCS><serviceId>" + serviceId + "</serviceId><time>"
						+ System.currentTimeMillis() + "</time></AuthCS>");
			}
		});
		NetworkStandIn.sites.put("service.example", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> q = Query.of(exchange);
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/4g/hami.php")) {
					reports.add(q.get("appname") + "|" + q.get("id") + "|" + q.get("funcname") + "|" + q.get("xml"));
					NetworkStandIn.reply(exchange, 200, "logged " + reports.size());
				} else if (path.equals("/4g/4g_service.php") && "gcm".equals(q.get("system")) && q.get("id") != null) {
					registrations.put(q.get("id"), String.valueOf(q.get("appid")));
					NetworkStandIn.reply(exchange, 200, "registered " + q.get("id"));
				} else {
					NetworkStandIn.reply(exchange, 404, "");
				}
			}
		});
	}
}
