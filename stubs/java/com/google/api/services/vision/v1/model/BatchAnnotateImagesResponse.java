package com.google.api.services.vision.v1.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cloud Vision client's reply model, read from the REST reply's JSON
 * ({"responses":[…]}); only the getters the app calls.
 */
public class BatchAnnotateImagesResponse {
	private final List<AnnotateImageResponse> responses = new ArrayList<AnnotateImageResponse>();

	public BatchAnnotateImagesResponse(JSONObject json) {
		JSONArray array = json.optJSONArray("responses");
		for (int i = 0; array != null && i < array.length(); i++) {
			responses.add(new AnnotateImageResponse(array.optJSONObject(i)));
		}
	}

	public List<AnnotateImageResponse> getResponses() {
		return responses;
	}
}
