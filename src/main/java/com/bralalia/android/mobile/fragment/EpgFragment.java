package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.adapter.ChannelSearchAdapter;
import com.bralalia.android.mobile.adapter.ProgramAdapter;
import com.bralalia.android.mobile.callback.ApiResponseListener;
import com.bralalia.android.mobile.model.EPGChannels;
import com.bralalia.android.mobile.model.EPGPrograms;
import com.bralalia.android.mobile.model.EPGRequiredProgram;
import com.bralalia.android.mobile.model.EPGResponse;
import com.bralalia.android.mobile.util.AdServerDatabase;
import com.bralalia.android.mobile.util.ApiCentralTT;
import com.bralalia.android.mobile.util.AppPreferences;
import com.bralalia.android.mobile.util.UserPreferences;
import com.bralalia.android.thailand_tango.mobile.R;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class EpgFragment extends Fragment {

	/* Generic UI references */
	private View rootView;
	private Context context;

	/* EPG specific UI references */
	private AutoCompleteTextView searchField;
	private SeekBar timelineSeekBar, currentTimeSeekBar;
	private Button prevHourButton, nextHourButton;

	/* User session and preferences */
	private UserPreferences session;

	/* Data holder and adapter references/declarations */
	private ListView programList;
	private ArrayList<EPGChannels> channels = new ArrayList<EPGChannels>();
	private HashMap<Integer, ArrayList<EPGRequiredProgram>> channelPrograms = new HashMap<Integer, ArrayList<EPGRequiredProgram>>();
	private ArrayList<EPGRequiredProgram> requiredPrograms;
	private ProgramAdapter programAdapter;

	/* Time manipulation members */
	private Calendar startTime, endTime;
	private int timeOffset;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * These limits are computed while timeOffset is still 0 (1 and 23); initViews recomputes them
	 * only when the terminal is "Android/Mobile", otherwise they keep these values.
	 */
	private int previousLimit = timeOffset + 1;
	private int nextLimit = 24 - (timeOffset + 1);

	/* Temporary objects */
	private Gson gson;

	/**
	 * Evaluates to 0 at construction because timeOffset is still 0 here; the real value is copied
	 * from LandingActivity in initViews.
	 */
	public long windowDuration = timeOffset * 60 * 60 * 1000;

	/* Guide cache */
	private AdServerDatabase guideCache = null;

	/**
	 * Returns how many milliseconds of a program fall inside the window [startTime, endTime], or
	 * -1 when the program ends at or before startTime or a time fails to parse. Example: window
	 * 10:00-12:00, program 09:30-10:45 gives 45 minutes.
	 */
	private long getOverlapMillis(String programStart, String programEnd)
	{
		long diff = -1;
		long epgEndTime;
		long epgStartTime;

		try{
			epgEndTime = dateFormat.parse(programEnd).getTime();

			if(epgEndTime > startTime.getTimeInMillis()) {// program ends after the window start
				epgStartTime = dateFormat.parse(programStart).getTime();

				// A program starting exactly at startTime takes the "starts before" branch, which
				// measures from startTime and so gives the same result.
				if (epgStartTime > startTime.getTimeInMillis()) {// program starts within the window
					if (epgEndTime > endTime.getTimeInMillis()) {// program Ends beyond window
						diff = endTime.getTimeInMillis() - epgStartTime;
					}else{
						diff = epgEndTime - epgStartTime;
					}
				} else {// program starts before window start time
					// A program spanning the whole window is credited with the full window length.
					if (epgEndTime > endTime.getTimeInMillis()) {// program Ends beyond window end
						diff = endTime.getTimeInMillis() - startTime.getTimeInMillis();
					}else{
						diff = epgEndTime - startTime.getTimeInMillis();
					}
				}
			}
		}catch(ParseException e){
			e.printStackTrace();
		}

		// A program starting at or after endTime is not filtered out: endTime minus its start is
		// zero or negative, and rebuildPrograms drops it only through its one-minute threshold.
		return diff;
	}

	/**
	 * Applies the EPG response and adds the data to the respective mapping
	 */

	private void applyResponse(EPGResponse response) {

		try {

			channels.clear();
			for (EPGChannels channel: response.channels){
				if(!channel.programs.isEmpty()){
					channels.add(channel);
				}
			}

			// The loader is hidden before the rebuild, so a cached response clears it even while
			// the network request is still in flight.
			setLoading(false);

			// add programs associated with channel
			rebuildPrograms();

			updateProgramList();
			updateSearchAdapter();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the references of the views and their objects
	 */

	private void initViews() {
		context = getActivity();
		session = UserPreferences.getInstance(context);
		gson = new Gson();
		searchField = (AutoCompleteTextView) rootView.findViewById(R.id.edt_auto_complete_epg_search);
		startTime = Calendar.getInstance();
		endTime = Calendar.getInstance();

		timelineSeekBar = (SeekBar) rootView.findViewById(R.id.seek_epg_timeline);
		currentTimeSeekBar = (SeekBar) rootView.findViewById(R.id.seek_current_time_mark);

		timelineSeekBar.setProgress(0);
		timelineSeekBar.setMax(24);

		// The progress is set both now and again after layout, so the bar shows the hour even if
		// the first call happens before the view is measured.
		timelineSeekBar.post(new Runnable() {
			@Override
			public void run() {
				timelineSeekBar.setProgress(startTime.get(Calendar.HOUR_OF_DAY));
			}
		});

		timelineSeekBar.setProgress(startTime.get(Calendar.HOUR_OF_DAY));

		currentTimeSeekBar.setProgress(0);
		currentTimeSeekBar.setMax(24);
		currentTimeSeekBar.post(new Runnable() {
			@Override
			public void run() {
				currentTimeSeekBar.setProgress(startTime.get(Calendar.HOUR_OF_DAY));
			}
		});
		currentTimeSeekBar.setProgress(startTime.get(Calendar.HOUR_OF_DAY));

		// Align the window start time to the selected hour
		startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH),
				timelineSeekBar.getProgress(), 0);

		timeOffset = ((LandingActivity)context).defaultCacheHours;
		windowDuration = ((LandingActivity)context).cacheDurationMillis;

		prevHourButton = (Button) rootView.findViewById(R.id.prevhour);
		nextHourButton = (Button) rootView.findViewById(R.id.nexthour);

		prevHourButton.setText(timelineSeekBar.getProgress() + " Hr");
		nextHourButton.setText((timelineSeekBar.getProgress() + timeOffset) + " Hr");

		programList = (ListView) rootView.findViewById(R.id.lv_epg_programs);

		// The navigation limits are recomputed only on this terminal. Example: with an offset of
		// 2, previousLimit is 3 and nextLimit is 21.
		if (ApiCentralTT.getInstance(context).getTerminal().equals("Android/Mobile")) {
			previousLimit = timeOffset + 1;
			nextLimit = 24 - (timeOffset + 1);
		}

		guideCache = AdServerDatabase.getInstance(context);
	}

	/**
	 * Initializes all the listeners associated with the EPG UI
	 */

	private void setListeners() {
		timelineSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Dropping the thumb past nextLimit wraps the end label to "00 Hr". Dropping it at the
			// maximum of 24 sets the start to the midnight that ends the day.
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				setLoading(false);
				prevHourButton.setText(seekBar.getProgress() + " Hr");
				if (seekBar.getProgress() > nextLimit)
					nextHourButton.setText("00 Hr");
				else
					nextHourButton.setText((seekBar.getProgress() + timeOffset) + " Hr");

				if (seekBar.getProgress() == seekBar.getMax())
					startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH),
							24, 0);
				else
					startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH),
							seekBar.getProgress(), 0);

				// update program list
				rebuildPrograms();
				updateProgramList();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				setLoading(true);
				rootView.findViewById(R.id.dumbscreen).setAlpha(0.75f);

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Places the hour label over the thumb by linear interpolation across the bar
				// width. At 24 the label is not moved, so it does not run off the right edge.
				int x = (seekBar.getRight() - seekBar.getLeft()) * seekBar.getProgress() / seekBar.getMax() + seekBar.getLeft();
				((TextView) rootView.findViewById(R.id.seektext)).setText(progress + "");
				if (progress != 24)
					rootView.findViewById(R.id.seektext).setX(x);

			}
		});

		prevHourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				// Near the start of the day, the back button clamps to hour 0; the window then ends
				// at timeOffset.
				if (timelineSeekBar.getProgress() < previousLimit) {
					prevHourButton.setText("0 Hr");
					nextHourButton.setText(timeOffset + " Hr");

					timelineSeekBar.setProgress(0);
					startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH),
							0, 0);

					rebuildPrograms();
					updateProgramList();
				} else {
					prevHourButton.setText((timelineSeekBar.getProgress() - timeOffset) + " Hr");
					nextHourButton.setText(timelineSeekBar.getProgress() + " Hr");

					timelineSeekBar.setProgress(timelineSeekBar.getProgress() - timeOffset);
					startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH),
							timelineSeekBar.getProgress(), 0);

					rebuildPrograms();
					updateProgramList();
				}
			}
		});

		nextHourButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.playSoundEffect(SoundEffectConstants.CLICK);
				// Past nextLimit, the forward button clamps to the maximum and sets the start to
				// hour (24 - timeOffset); the labels show the day's last window.
				if (timelineSeekBar.getProgress() > nextLimit) {
					nextHourButton.setText("00 Hr");
					prevHourButton.setText((24 - timeOffset) + " Hr");

					timelineSeekBar.setProgress(timelineSeekBar.getMax());
					startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH),
							24 - timeOffset, 0);

					rebuildPrograms();
					updateProgramList();
				} else {
					nextHourButton.setText((timelineSeekBar.getProgress() + timeOffset + timeOffset) + " Hr");
					prevHourButton.setText((timelineSeekBar.getProgress() + timeOffset) + " Hr");

					timelineSeekBar.setProgress(timelineSeekBar.getProgress() + timeOffset);
					startTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH),
							timelineSeekBar.getProgress(), 0);

					rebuildPrograms();
					updateProgramList();
				}
			}
		});
	}

	/**
	 * Shows the cached guide, if any, and then requests a fresh one from the API
	 */

	private void loadGuideData() {
		String loungeData = guideCache.getLoungeResponse("GUIDE");
		if (loungeData == null)
			fetchGuide();
		else {
			applyResponse(gson.fromJson(loungeData, EPGResponse.class));
			fetchGuide();
		}
	}

	/**
	 * Rebuilds channelPrograms, keyed by the channel index in channels, from the current window.
	 * Past nextLimit the window runs past midnight: its end is the start plus the window's length.
	 */
	private void rebuildPrograms(){
		channelPrograms.clear();
		if(timelineSeekBar.getProgress() > nextLimit) {
			endTime.setTimeInMillis(startTime.getTimeInMillis() + windowDuration);
		}else{
			endTime.set(startTime.get(Calendar.YEAR), startTime.get(Calendar.MONTH), startTime.get(Calendar.DAY_OF_MONTH),
					timelineSeekBar.getProgress()+timeOffset, 0);
		}

		long epgApproxCumulativeDuration;
		long epgTotalDuration;
		for (int i=0;i<channels.size();i++){
			epgApproxCumulativeDuration = 0;
			requiredPrograms = new ArrayList<EPGRequiredProgram>();
			for(EPGPrograms program : channels.get(i).programs){
				epgTotalDuration = getOverlapMillis(program.start_time, program.end_time);
				// The -1 values from non-overlapping programs are also added, so the running total
				// is only approximate.
				epgApproxCumulativeDuration += epgTotalDuration;// Approximate cumulative EPG Program duration

				// Once the summed overlap exceeds windowDuration, the remaining programs of that
				// channel are skipped, including the one that crossed the limit.
				if(epgApproxCumulativeDuration > windowDuration) {
					break;// stop EPG generation if window is reached
				}else{
					if(epgTotalDuration > 60 * 1000) {// ignore EPG programs of 1min duration or less
						EPGRequiredProgram currentEPGRequiredProgram = new EPGRequiredProgram();
						currentEPGRequiredProgram.setId(program.id);
						currentEPGRequiredProgram.setName(program.name);
						currentEPGRequiredProgram.setRemainingDuration(epgTotalDuration);
						requiredPrograms.add(currentEPGRequiredProgram);
					}
				}
			}
			// Every channel gets an entry, possibly an empty list, so the adapter can look
			// programs up by position.
			channelPrograms.put(i,requiredPrograms);
		}
	}

	/**
	 * Updates the Mapping List with the data
	 */

	private void updateProgramList() {
		// The adapter is created once and afterwards only fed new data, which preserves the list's
		// scroll state.
		if (programList.getAdapter() == null) {
			programAdapter = new ProgramAdapter(context, channelPrograms, channels);
			programList.setAdapter(programAdapter);
		} else
			programAdapter.updatePrograms(channelPrograms, channels);
	}

	/**
	 * Updates the Search Field with the array list
	 */

	private void updateSearchAdapter() {
		searchField.setAdapter(new ChannelSearchAdapter(context, android.R.layout.simple_list_item_1, channels));
	}

	/**
	 * Requests the EPG Data from the API, caches it and displays it; if the request fails it logs
	 * an error, hides the loader and tells the user
	 */

	void fetchGuide() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("app", AppPreferences.getInstance(context).getAppName());
		((LandingActivity)context).apiCentral.sendRequest(38, parameters, new ApiResponseListener() {

			@Override
			public void onApiResponse(int requestId, Object response) {
				// The listener is tied to request id 38 and ignores responses for other ids.
				if (requestId == 38){
					guideCache.saveLoungeResponse("GUIDE", gson.toJson(response));
					applyResponse((EPGResponse) response);
				}
			}

			@Override
			public void onApiProgress(int requestId, long loaded, long total) {

			}

			@Override
			public void onApiError(int requestId, String errorMessage) {
				Log.e("TAG", "EPG API FAIL");
				setLoading(false);
				Toast.makeText(context, "Could not load the guide", Toast.LENGTH_SHORT).show();
			}
		}, "API_ALL_PROGRAMS_TAG");
	}

	/**
	 * Sets/Releases the View State
	 */

	public void setLoading(boolean loading) {
		rootView.findViewById(R.id.loader).setVisibility(loading ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.seektext).setVisibility(loading ? View.VISIBLE : View.GONE);
		rootView.findViewById(R.id.dumbscreen).setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_lounge_epg, container, false);
		initViews();
		setListeners();
		setLoading(true);
		loadGuideData();
		return rootView;
	}

	@Override
	public void onResume() {
		searchField.setText("");
		super.onResume();
	}
}
