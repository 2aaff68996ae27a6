package com.bralalia.android.mobile.callback;

/**
 * Callback interface for API calls
 */
public interface ApiResponseListener {

    /**
     * Called when an API response is received after successful process
     * @param api_id        ID of the API request
     * @param response      Response object received
     */
    public void onApiResponse(int api_id, Object response);

    /**
     * Called when an API response is received after a failed process
     * @param api_id        ID of the API request
     * @param message       Error message
     */
    public void onApiError(int api_id, String message);

    /**
     * Called when the API process has moved on
     * @param api_id        ID of the API request
     * @param current       Current progress state
     * @param total         Total progress
     */
    public void onApiProgress(int api_id, long current, long total);
}
