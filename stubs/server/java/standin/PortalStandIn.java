package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the telecom portal's service check (https://hamifans.emome.net/csm/AuthCS): it
 * keeps each check and answers which service was asked for and when.
 */
public final class PortalStandIn {
	/** The service ids asked about, in order. */
	public static final List<String> checks = new CopyOnWriteArrayList<String>();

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
				checks.add(serviceId);
				NetworkStandIn.reply(exchange, 200, "<AuthCS><serviceId>" + serviceId + "</serviceId><time>"
						+ System.currentTimeMillis() + "</time></AuthCS>");
			}
		});
	}
}
