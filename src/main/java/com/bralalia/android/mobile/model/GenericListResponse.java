/*
 * Reads the "list" array from a stored JSONObject and has Gson convert its text into the
 * destination type supplied at construction.
 */
package com.bralalia.android.mobile.model;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericListResponse<T> {

	Gson gson;
	JSONObject json;
	Type typeOfDestination;

	public GenericListResponse(Gson gson, JSONObject json, Type typeOfDestination) {
		this.gson = gson;
		this.json = json;
		this.typeOfDestination = typeOfDestination;
	}

	public ArrayList<T> getList() {

		ArrayList<T> list = null;
		// A missing or non-array "list" key throws JSONException, which is printed and leaves null
		// as the result.
		try {
			list = gson.fromJson(json.getJSONArray("list").toString(), typeOfDestination);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
