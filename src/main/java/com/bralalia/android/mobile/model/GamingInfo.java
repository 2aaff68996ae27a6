/*
 * Groups two lists, ad info and program info, stored and returned by reference; each stays null
 * until its setter runs.
 */
package com.bralalia.android.mobile.model;

import java.util.List;

public class GamingInfo {
	private List<AdInfo> ad_info;

	private List<ProgramInfo> program_info;

	public List<AdInfo> getAd_info() {
		return ad_info;
	}

	public List<ProgramInfo> getProgram_info() {
		return program_info;
	}

	public void setAd_info(List<AdInfo> ad_info) {
		this.ad_info = ad_info;
	}

	public void setProgram_info(List<ProgramInfo> program_info) {
		this.program_info = program_info;
	}
}
