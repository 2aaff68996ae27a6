/*
 * Holds one program search result: its id, name, channel logo location, and start and end times,
 * each with a plain getter and setter and no checks.
 */
package com.bralalia.android.mobile.model;

public class EPGSearchPrograms {

	private String channel_logo;
	/**
	 * Start and end times are kept as raw strings; nothing here parses or compares them, so
	 * ordering or duration work needs parsing first.
	 */
	private String end_time;
	private String name;
	private String program_id;
	private String start_time;

	public String getChannel_logo() {
		return channel_logo;
	}

	public String getEnd_time() {
		return end_time;
	}

	public String getName() {
		return name;
	}

	public String getProgram_id() {
		return program_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setChannel_logo(String channel_logo) {
		this.channel_logo = channel_logo;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setProgram_id(String program_id) {
		this.program_id = program_id;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

}
