/*
 * Wraps a PanelProgramsFriends list that is stored and returned by reference and stays null until
 * setPrograms runs.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class FriendsFootprint {
	private ArrayList<PanelProgramsFriends> programs;

	public ArrayList<PanelProgramsFriends> getPrograms() {
		return programs;
	}

	public void setPrograms(ArrayList<PanelProgramsFriends> programs) {
		this.programs = programs;
	}
}
