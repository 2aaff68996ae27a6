package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.adapter.SearchResultAdapter;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.LoungeResponse;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.thailand_tango.mobile.R;

import java.util.HashMap;
import java.util.List;

/**
 * The search screen used while feature 2016 is off: a submitted query is sent with code 40, whose
 * reply is then a LoungeResponse, and the programs found are listed; a tap opens the program.
 */
public class LegacySearchFragment extends Fragment implements SearchView.OnQueryTextListener, ApiResponseListener, AdapterView.OnItemClickListener {

    View rootView;
    SearchView searchView;
    ListView resultList;
    List<Program> programs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        resultList = (ListView) rootView.findViewById(R.id.list_search_results);
        searchView.setOnQueryTextListener(this);
        resultList.setOnItemClickListener(this);
        return rootView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // The fragment must be hosted by LandingActivity.
        LandingActivity activity = (LandingActivity) getActivity();
        // When offline, no request is sent and a dialog is shown instead.
        if (!DialogHelper.isOffline(activity)) {
            HashMap<String, String> params = new HashMap<>();
            // The query is trimmed. The page and limit come from the activity.
            params.put("query", query.trim());
            params.put("page", String.valueOf(activity.searchPageNumber));
            params.put("limit", String.valueOf(activity.searchLimit));
            activity.apiCentral.sendRequest(40, params, this, "API_SEARCH_TAG");
        } else DialogHelper.showInternetDialog(activity);
        // Returning false lets the SearchView perform its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onApiResponse(int requestId, Object response) {
        // Replies that arrive after the fragment is detached are dropped.
        if (requestId == 40 && isAdded()) {
            LoungeResponse result = (LoungeResponse) response;
            // The programs come from list, or from lounge programs when list is absent.
            programs = result.getList() != null ? result.getList() : result.getLoungePrograms();
            resultList.setAdapter(new SearchResultAdapter(getActivity(), programs));
        }
    }

    @Override
    public void onApiError(int requestId, String message) {
    }

    @Override
    public void onApiProgress(int requestId, long current, long total) {
    }

    /**
     * The position indexes the programs from the last reply, and the search source tag goes with
     * it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((LandingActivity) getActivity()).openProgramActivity(programs.get(position).getId(), "[search]");
    }
}
