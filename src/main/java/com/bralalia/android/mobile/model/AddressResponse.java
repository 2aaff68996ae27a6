package com.bralalia.android.mobile.model;

import java.util.ArrayList;

/**
 * Google Geocoding reply.
 */
public class AddressResponse {
	/**
	 * Gson leaves this null when the reply has no results key.
	 */
	private ArrayList<Result> results;

	public ArrayList<Result> getResults() {
		return results;
	}

	public static class Result {
		/**
		 * The field name matches the reply's JSON key.
		 */
		private ArrayList<AddressComponents> address_components;

		public ArrayList<AddressComponents> getAddress_components() {
			return address_components;
		}
	}
}
