/*
 * Groups two lists, friends watching in the lounge and PanelProgramsFriends programs. Each is
 * stored by reference without copying and stays null until its setter runs.
 */
package com.bralalia.android.mobile.model;

import java.util.List;

public class FriendsPanel {

	private List<FacebookFriend> friendswatchinginlounge;
	private List<PanelProgramsFriends> programs;

	public List<FacebookFriend> getFriendswatchinginlounge() {
		return friendswatchinginlounge;
	}

	public List<PanelProgramsFriends> getPrograms() {
		return programs;
	}

	public void setFriendswatchinginlounge(List<FacebookFriend> friendswatchinginlounge) {
		this.friendswatchinginlounge = friendswatchinginlounge;
	}

	public void setPrograms(List<PanelProgramsFriends> programs) {
		this.programs = programs;
	}

}
