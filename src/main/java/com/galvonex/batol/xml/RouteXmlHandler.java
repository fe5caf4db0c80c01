package com.galvonex.batol.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a route catalogue:
 * <pre>
 * &lt;RouteList&gt;&lt;ErrorMsg message="OK"/&gt;
 *   &lt;RouteItem name="紅線" count="2"/&gt;&lt;RouteInfo code="0101" name="紅1"/&gt;&lt;RouteInfo code="0102" name="紅2"/&gt;
 * &lt;/RouteList&gt;
 * </pre>
 * The RouteInfos form one flat list in document order; each RouteItem owns the next count of them.
 */
public class RouteXmlHandler extends DefaultHandler {
	private final ErrorMsg errorMsg = new ErrorMsg();
	private final List<RouteItem> routeItems = new ArrayList<RouteItem>();
	private final List<RouteInfo> routeInfos = new ArrayList<RouteInfo>();

	public static class ErrorMsg {
		String message = "";

		public String getMessage() {
			return message;
		}
	}

	static String value(Attributes attributes, String name) {
		String value = attributes.getValue(name);
		return value == null ? "" : value;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (qName.equals("ErrorMsg")) {
			errorMsg.message = value(attributes, "message");
		} else if (qName.equals("RouteItem")) {
			RouteItem item = new RouteItem();
			item.name = value(attributes, "name");
			item.count = value(attributes, "count");
			routeItems.add(item);
		} else if (qName.equals("RouteInfo")) {
			RouteInfo info = new RouteInfo();
			info.code = value(attributes, "code");
			info.name = value(attributes, "name");
			routeInfos.add(info);
		}
	}

	public ErrorMsg getErrorMsg() {
		return errorMsg;
	}

	public List<RouteItem> getRouteItems() {
		return routeItems;
	}

	public List<RouteInfo> getRouteInfos() {
		return routeInfos;
	}
}
