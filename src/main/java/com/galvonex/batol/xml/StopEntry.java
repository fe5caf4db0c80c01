package com.galvonex.batol.xml;

/** One stop of a live feed with its arrival estimate and status text. */
public class StopEntry {
	String stopCode = "";
	String stopName = "";
	String estimateTime = "";
	String stopStatus = "";

	public String getStopCode() {
		return stopCode;
	}

	public String getStopName() {
		return stopName;
	}

	public String getEstimateTime() {
		return estimateTime;
	}

	public String getStopStatus() {
		return stopStatus;
	}
}
