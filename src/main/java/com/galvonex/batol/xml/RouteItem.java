package com.galvonex.batol.xml;

/** A route category of the catalogue and how many of the following routes belong to it. */
public class RouteItem {
	String name = "";
	String count = "";

	public String getName() {
		return name;
	}

	public String getCount() {
		return count;
	}
}
