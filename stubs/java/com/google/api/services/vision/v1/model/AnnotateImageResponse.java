/*
 * Each getter builds a new list from the held JSON on every call, whereas the real model returns
 * the list it stores.
 */
package com.google.api.services.vision.v1.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for one image's reply; a list the JSON does not hold is null, as in the real model.
 */
public class AnnotateImageResponse {
	private final JSONObject json;

	AnnotateImageResponse(JSONObject json) {
		this.json = json == null ? new JSONObject() : json;
	}

	private List<EntityAnnotation> entities(String name) {
		JSONArray array = json.optJSONArray(name);
		if (array == null) {
			return null;
		}
		List<EntityAnnotation> list = new ArrayList<EntityAnnotation>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new EntityAnnotation(array.optJSONObject(i)));
		}
		return list;
	}

	public List<EntityAnnotation> getLabelAnnotations() {
		return entities("labelAnnotations");
	}

	public List<EntityAnnotation> getLandmarkAnnotations() {
		return entities("landmarkAnnotations");
	}

	public List<EntityAnnotation> getTextAnnotations() {
		return entities("textAnnotations");
	}

	public List<FaceAnnotation> getFaceAnnotations() {
		JSONArray array = json.optJSONArray("faceAnnotations");
		if (array == null) {
			return null;
		}
		List<FaceAnnotation> list = new ArrayList<FaceAnnotation>();
		for (int i = 0; i < array.length(); i++) {
			list.add(new FaceAnnotation(array.optJSONObject(i)));
		}
		return list;
	}
}
