package com.galvonex.batol.xml;

/**
 * A route: its code and name in the catalogue, or, in a live feed's header, its two destinations
 * and how many stops each direction has.
 */
public class RouteInfo {
	String code = "";
	String name = "";
	String goDestination = "";
	String backDestination = "";
	String goStopCount = "";
	String backStopCount = "";

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getGoDestination() {
		return goDestination;
	}

	public String getBackDestination() {
		return backDestination;
	}

	public String getGoStopCount() {
		return goStopCount;
	}

	public String getBackStopCount() {
		return backStopCount;
	}
}
