package com.bralalia.android.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralalia.android.mobile.activity.LandingActivity;
import com.bralalia.android.mobile.adapter.ProfileProgramAdapter;
import com.bralalia.android.mobile.model.PanelProgramsFriends;
import com.bralalia.android.mobile.model.Program;
import com.bralalia.android.mobile.util.RecyclerItemClickListener;
import com.bralalia.android.thailand_tango.mobile.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The right drawer for logged-in users: the programs that friends watched (the lounge response's
 * friendsfootprint), each with its friends' avatars; a tap opens the program.
 */
public class RightMenuFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lounge_right_sliding, container, false);
        final LandingActivity activity = (LandingActivity) getActivity();
        RecyclerView friendsPrograms = (RecyclerView) rootView.findViewById(R.id.rcl_right_menu_friends_programs);
        TextView emptyLabel = (TextView) rootView.findViewById(R.id.txt_right_menu_empty_label);

        // This is null when no lounge response or footprint has arrived yet; the empty label
        // covers that case.
        final ArrayList<PanelProgramsFriends> programs = activity.loungeResponse != null && activity.loungeResponse.getFriendsfootprint() != null
                ? activity.loungeResponse.getFriendsfootprint().getPrograms() : null;
        emptyLabel.setVisibility(programs == null || programs.isEmpty() ? View.VISIBLE : View.GONE);
        friendsPrograms.setLayoutManager(new LinearLayoutManager(activity));
        friendsPrograms.setAdapter(new ProfileProgramAdapter(activity, programs));
        friendsPrograms.addOnItemTouchListener(new RecyclerItemClickListener(activity, friendsPrograms, (view, position) -> {
            if (position >= 0) {
                // Positions index the same list that was given to the adapter.
                Program program = programs.get(position).getProgram();
                // Rule ids travel as a JSON array string, as from a lounge card.
                activity.openProgramActivity(program.getId(), program.getRules() != null && program.getRules().getRule_ids().length > 0
                        ? new JSONArray(Arrays.asList(program.getRules().getRule_ids())).toString() : "[no_rule_in_lounge_program]");
            }
        }));
        return rootView;
    }
}
