/*
 * Pairs one Program with the list of friends watching it. The list is stored and returned by
 * reference, so the caller and this object see the same entries.
 */
package com.bralalia.android.mobile.model;

import java.util.ArrayList;

public class PanelProgramsFriends {
	private ArrayList<FacebookFriend> friendswatching;

	private Program program;

	public ArrayList<FacebookFriend> getFriendswatching() {
		return this.friendswatching;
	}

	public Program getProgram() {
		return this.program;
	}

	public void setFriendswatching(ArrayList<FacebookFriend> friendswatching) {
		this.friendswatching = friendswatching;
	}

	public void setProgram(Program program) {
		this.program = program;
	}
}
