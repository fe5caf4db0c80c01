package com.google.api.services.vision.v1.model;

import org.json.JSONObject;

/** Stand-in for a label, landmark or text annotation. */
public class EntityAnnotation {
	private final String description;

	EntityAnnotation(JSONObject json) {
		description = json.optString("description", null);
	}

	public String getDescription() {
		return description;
	}
}
