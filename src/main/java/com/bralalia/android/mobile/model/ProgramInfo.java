package com.bralalia.android.mobile.model;

/**
 * Program game details in a user's gaming info.
 */
public class ProgramInfo {
	private String program_id;
	private String program_name;
	private String program_points;
}
