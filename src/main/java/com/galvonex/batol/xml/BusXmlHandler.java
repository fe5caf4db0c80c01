/*
 * Fills three results from SAX start-tag callbacks alone: the status of the Result element, one
 * RouteInfo from the header, and a StopEntry for each StopEntry element, appended in document
 * order. Attributes are read through RouteXmlHandler.value, so a missing attribute becomes an
 * empty string, and other elements are ignored. The getters return the handler's own objects, so
 * they are read after parsing ends.
 */
package com.galvonex.batol.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a live estimate feed:
 * <pre>
 * &lt;BusData&gt;&lt;Result status="OK"/&gt;
 *   &lt;RouteInfo goDestination="動物園" backDestination="台北車站" goStopCount="1" backStopCount="1"/&gt;
 *   &lt;StopEntry stopCode="1001" stopName="台北車站" estimateTime="125" stopStatus=""/&gt; …
 * &lt;/BusData&gt;
 * </pre>
 * The stop list holds all go stops first, then the back stops.
 */
public class BusXmlHandler extends DefaultHandler {
	private final Result result = new Result();
	private RouteInfo routeInfo = new RouteInfo();
	private final List<StopEntry> stopList = new ArrayList<StopEntry>();

	public static class Result {
		String status = "";

		public String getStatus() {
			return status;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Matching is on qName, so an element is recognised only by its exact qualified name.
		if (qName.equals("Result")) {
			result.status = RouteXmlHandler.value(attributes, "status");
		} else if (qName.equals("RouteInfo")) {
			// Each RouteInfo element replaces the previous one, so only the last is kept; with
			// none, getRouteInfo returns a RouteInfo whose fields are all empty strings.
			routeInfo = new RouteInfo();
			routeInfo.goDestination = RouteXmlHandler.value(attributes, "goDestination");
			routeInfo.backDestination = RouteXmlHandler.value(attributes, "backDestination");
			routeInfo.goStopCount = RouteXmlHandler.value(attributes, "goStopCount");
			routeInfo.backStopCount = RouteXmlHandler.value(attributes, "backStopCount");
		} else if (qName.equals("StopEntry")) {
			StopEntry stop = new StopEntry();
			stop.stopCode = RouteXmlHandler.value(attributes, "stopCode");
			stop.stopName = RouteXmlHandler.value(attributes, "stopName");
			stop.estimateTime = RouteXmlHandler.value(attributes, "estimateTime");
			stop.stopStatus = RouteXmlHandler.value(attributes, "stopStatus");
			stopList.add(stop);
		}
	}

	public Result getResult() {
		return result;
	}

	public RouteInfo getRouteInfo() {
		return routeInfo;
	}

	public List<StopEntry> getStopList() {
		return stopList;
	}
}
