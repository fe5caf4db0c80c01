package com.google.api.services.vision.v1.model;

import org.json.JSONObject;

/** Stand-in for a face annotation: the likelihoods as the reply gives them, e.g. "VERY_LIKELY". */
public class FaceAnnotation {
	private final JSONObject json;

	FaceAnnotation(JSONObject json) {
		this.json = json;
	}

	public String getAngerLikelihood() {
		return json.optString("angerLikelihood", "UNKNOWN");
	}

	public String getJoyLikelihood() {
		return json.optString("joyLikelihood", "UNKNOWN");
	}

	public String getSorrowLikelihood() {
		return json.optString("sorrowLikelihood", "UNKNOWN");
	}

	public String getSurpriseLikelihood() {
		return json.optString("surpriseLikelihood", "UNKNOWN");
	}
}
