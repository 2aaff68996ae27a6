/*
 * Shows a search field above one list that holds either the stored search history or the programs
 * returned by the search API, with the showingSuggestions flag choosing which. onCreateView
 * inflates the layout, then runs initViews, setListeners and refreshResults in that order, because
 * each needs fields the step before sets. Typing sends request 39 with each non-empty text, and
 * submitting sends request 40 and stores the trimmed query in history. Both responses reach
 * onApiResponse, which replaces programs and refreshes the list. Taps go to LandingActivity: a
 * suggestion re-submits its text, a service result opens its service URL, and any other result
 * opens the program.
 */
package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.GenericListResponse;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.AppUtils;
import com.bralalia.android.mobile.util.DialogHelper;
import com.bralalia.android.mobile.util.RecyclerItemClickListener;
import com.bralalia.android.mobile.util.RoundedCornersTransformation;
import com.bralalia.android.thailand_tango.mobile.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener, ApiResponseListener {

    /**
     * Host activity from getActivity, later cast to LandingActivity for requests and navigation,
     * so the fragment works only inside that activity.
     */
    Context context;

    View rootView;

    /**
     * History store, read for suggestions and written on each submitted query it does not already
     * hold.
     */
    AdServerDatabase searchHistory;
    /**
     * History rows shown while showingSuggestions is true; re-read from the store whenever the
     * query is cleared.
     */
    ArrayList<String> suggestions;
    /**
     * Results of the latest API response; starts empty and is replaced as a whole, never merged.
     */
    ArrayList<Program> programs;

    RecyclerView resultsView;
    SearchView searchView;

    /**
     * Created by the first refreshResults call and reused for every later call.
     */
    SearchAdapter adapter;
    /**
     * Tells both the adapter and the tap handler which list is shown; set to true at start so
     * history shows first.
     */
    boolean showingSuggestions;

    Picasso imageLoader;
    RoundedCornersTransformation imageTransform;
    Typeface typeface;

    /**
     * Called to initialise all views required for initial UI rendering
     */
    void initViews() {
        // Taken first because the history store, the image loader and the font all need it.
        context = getActivity();

        programs = new ArrayList<>();
        searchHistory = AdServerDatabase.getInstance(context);
        showingSuggestions = true;
        suggestions = searchHistory.getSearchSuggestions();

        imageLoader = Picasso.with(context);
        // One transformation instance, shared by every thumbnail load.
        imageTransform = new RoundedCornersTransformation(20, 0);

        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

        // get main views
        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        resultsView = (RecyclerView) rootView.findViewById(R.id.rcl_search_result);

        // setup list view for search results
        resultsView.setHasFixedSize(true);
        // Vertical and not reversed, so the first suggestion or result sits at the top.
        resultsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        resultsView.setItemAnimator(new DefaultItemAnimator());

        // restyle the search text field
        LinearLayout root = (LinearLayout) searchView.getChildAt(0);
        // Finds the text field by child position inside the platform SearchView (first child, its
        // third child, that one's second child, then its first child); these casts hold only for
        // that layout.
        LinearLayout editFrame = (LinearLayout) root.getChildAt(2);
        LinearLayout searchPlate = (LinearLayout) editFrame.getChildAt(1);
        // Resource id 0 removes the plate's background drawable.
        searchPlate.setBackgroundResource(0);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView) searchPlate.getChildAt(0);
        autoComplete.setTypeface(typeface);
        autoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
    }

    /**
     * Callback function for API request
     * @param requestId     ID of the api request
     * @param response      Response model object
     */
    @Override
    public void onApiResponse(int requestId, Object response) {
        // 39 answers typing and 40 answers submit, and both replace the list in the same way; any
        // other id only shows a toast and leaves the list as it is.
        switch(requestId) {
            case 39:
                programs = ((GenericListResponse) response).getList();
                refreshResults();

                break;

            case 40:
                programs = ((GenericListResponse) response).getList();
                refreshResults();

                break;

            default:
                AppUtils.showToast(context, "Unwanted response of api "+requestId);
        }
    }

    /**
     * Called to set up listeners
     */
    void setListeners() {
        // listen for query changes and submissions
        searchView.setOnQueryTextListener(this);

        // handle taps on suggestions and results
        resultsView.addOnItemTouchListener(new RecyclerItemClickListener(context, resultsView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes whichever list the flag says is shown; setQuery with submit
                // true runs onQueryTextSubmit for the tapped history text.
                if(showingSuggestions)
                    searchView.setQuery(suggestions.get(position), true);

                else if(programs.get(position).getProgram_type() != null && !programs.get(position).getProgram_type().isEmpty()
                        && programs.get(position).getProgram_type().equals("service"))
                    ((LandingActivity)context).handleButtonAction(programs.get(position).getService_url1(), "CLICKED_ON_SEARCH_SERVICE_TILE", null);

                else ((LandingActivity) context).openProgramActivity(programs.get(position).getId(), "[search]");
            }
        }));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment system adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_search_v2, container, false);

        // initialise the view
        initViews();

        // setup the listeners on each view
        setListeners();

        // forcefully refresh the results
        refreshResults();

        return rootView;
    }

    /**
     * Add list data in result view
     */
    void refreshResults() {
        // The adapter reads the fields live, so after the first call the only thing needed is to
        // notify it.
        if(resultsView.getAdapter() == null) {
            adapter = new SearchAdapter();
            resultsView.setAdapter(adapter);

        } else adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // When offline, nothing is sent or stored and the list mode stays as it was; only the
        // dialog appears.
        if(!DialogHelper.isOffline(getActivity())) {
            // Only trimmed text is sent, checked against the stored history and stored. Returning
            // false lets the SearchView carry on with its default submit handling.
            showingSuggestions = false;

            HashMap<String, String> params = new HashMap<>();
            // For the query "  news " the request carries "news", and history gains "news" unless
            // it already holds it.
            params.put("query", query.trim());
            ((LandingActivity) context).apiCentral.sendRequest(40, params, this, "API_SEARCH_TAG");

            // save search query
            if(!searchHistory.getSearchSuggestions().contains(query.trim()))
                searchHistory.saveSearchSuggestion(query.trim());
        } else DialogHelper.showInternetDialog(getActivity());

        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the field goes back to history, re-read so that queries saved since the last
        // read appear.
        if(newText.isEmpty()) {
            showingSuggestions = true;
            suggestions = searchHistory.getSearchSuggestions();
            refreshResults();

        } else {
            // The untrimmed text is sent here. The list switches to the results at once, so until
            // the response arrives it shows the last results, never history rows read as results.
            showingSuggestions = false;
            refreshResults();

            HashMap<String, String> params = new HashMap<>();
            // Each keystroke sends a new request, and the response that arrives last decides
            // programs.
            params.put("query", newText);
            ((LandingActivity) context).apiCentral.sendRequest(39, params, this, "API_PREFIX_SEARCH_TAG");
        }

        return false;
    }

    /**
     * Errors and progress are ignored, so a failed request leaves the previous list on screen.
     */
    @Override
    public void onApiError(int requestId, String error) {    }
    @Override
    public void onApiProgress(int requestId, long current, long total) {    }

    /**
     * Inner class to hold views for search result item
     */
    private class ResultViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail, playIcon;
        TextView titleView, synopsisView;

        /**
         * Views are looked up once per holder, so binding a reused holder does no lookups.
         */
        ResultViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.img_search_result_image);
            playIcon = (ImageView) view.findViewById(R.id.img_search_result_play_icon);
            titleView = (TextView) view.findViewById(R.id.txt_search_result_title);
            synopsisView = (TextView) view.findViewById(R.id.txt_search_result_synopsis);
        }
    }

    /**
     * Inner class to hold views for search suggestion item
     */
    private class SuggestionViewHolder extends RecyclerView.ViewHolder {

        TextView suggestionText;

        public SuggestionViewHolder(View view) {
            super(view);
            suggestionText = (TextView) view.findViewById(R.id.txt_search_suggestion_text);
        }
    }

    /**
     * Recycler view adapter for search suggestions and results
     */
    private class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // item count
        @Override
        public int getItemCount() {
            // The count follows the flag: the history size, or the result size with a null list
            // counted as 0.
            if(showingSuggestions) return suggestions.size();

            return (programs != null) ? programs.size() : 0;
        }

        // view type: 0 for suggestions, 1 for results
        @Override
        public int getItemViewType(int position) {
            // The type depends only on the flag, so at any moment every row has the same type;
            // flipping the flag and notifying rebinds all rows with the other kind of holder.
            return showingSuggestions ? 0 : 1;
        }

        // creates the holder for the given view type
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 gets the history row layout; every other value gets the result row layout.
            switch(viewType) {
                // holder for search suggestions (search history)
                case 0: return new SuggestionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_search_suggestion_type_0, null));

                // holder for search result items
                default: return new ResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_search_result_type_0, null));
            }
        }

        // binds the holder by its view type
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Switching on the holder's own type keeps each cast matched to the holder that
            // onCreateViewHolder built.
            switch(holder.getItemViewType()) {
                case 0:
                    bindSuggestion((SuggestionViewHolder) holder, position);
                    break;

                default:
                    bindResult((ResultViewHolder) holder, position);
                    break;
            }
        }

        void bindResult(ResultViewHolder holder, int position) {
            // A null or empty thumbnail falls back to a resource chosen from the position, so
            // every row still loads an image.
            if(programs.get(position).getThumbnail() != null && !programs.get(position).getThumbnail().isEmpty())
                imageLoader.load(programs.get(position).getThumbnail()).fit().centerCrop().transform(imageTransform).into(holder.thumbnail);

            else imageLoader.load(DialogHelper.getBlurResource(position)).fit().centerCrop().transform(imageTransform).into(holder.thumbnail);


            // Visibility is set in both branches because holders are reused and would otherwise
            // keep the previous row's state.
            if(programs.get(position).getRecorded_video() != null && !programs.get(position).getRecorded_video().isEmpty())
                holder.playIcon.setVisibility(View.VISIBLE);

            else holder.playIcon.setVisibility(View.GONE);

            // One bold span and one black colour span, used for both the title match and the
            // synopsis match.
            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan foreColorSpan = new ForegroundColorSpan(Color.parseColor("#000000"));

            String title = programs.get(position).getName();
            if(title != null) {
                SpannableString styledTitle;
                // The overload that takes flags exists from Android N onward; older versions use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    styledTitle = new SpannableString(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY));
                else
                    styledTitle = new SpannableString(Html.fromHtml(title));

                // A case-insensitive match against the text now in the search field, not the query
                // that produced these results. For the title "Concatenate" and the query "cat",
                // the index is 3 and the spans cover 3 to 6. Only the first match is styled.
                int sIndex = styledTitle.toString().toLowerCase().indexOf(searchView.getQuery().toString().toLowerCase());
                if(sIndex >= 0) {
                    styledTitle.setSpan(boldSpan, sIndex, sIndex + searchView.getQuery().toString().toLowerCase().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledTitle.setSpan(foreColorSpan, sIndex, sIndex + searchView.getQuery().toString().toLowerCase().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The SPANNABLE buffer type keeps the spans in the shown text.
                holder.titleView.setText(styledTitle, TextView.BufferType.SPANNABLE);
                holder.titleView.setVisibility(View.VISIBLE);
            } else holder.titleView.setVisibility(View.GONE);

            // A null synopsis hides its view, just as a null title does.
            String synopsis = programs.get(position).getSynopsis();
            if(synopsis != null) {
                SpannableString styledSynopsis;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    styledSynopsis = new SpannableString(Html.fromHtml(synopsis, Html.FROM_HTML_MODE_LEGACY));
                else
                    styledSynopsis = new SpannableString(Html.fromHtml(synopsis));

                int sIndex = styledSynopsis.toString().toLowerCase().indexOf(searchView.getQuery().toString().toLowerCase());
                // Unlike the title, a synopsis match is styled only when it starts before index
                // 200; a match at 250 stays plain.
                if(sIndex >= 0 && sIndex < 200) {
                    styledSynopsis.setSpan(boldSpan, sIndex, sIndex + searchView.getQuery().toString().toLowerCase().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    styledSynopsis.setSpan(foreColorSpan, sIndex, sIndex + searchView.getQuery().toString().toLowerCase().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.synopsisView.setText(styledSynopsis, TextView.BufferType.SPANNABLE);
                holder.synopsisView.setVisibility(View.VISIBLE);
            } else holder.synopsisView.setVisibility(View.GONE);
        }

        /**
         * The text comes straight from the history list at this position.
         */
        void bindSuggestion(SuggestionViewHolder holder, int position) {
            holder.suggestionText.setText(suggestions.get(position));
        }
    }
}
