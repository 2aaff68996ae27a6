/*
 * Pairs two Program objects as a left and a right slot; either slot reads null until its setter is
 * called.
 */
package com.bralalia.android.mobile.model;

public class LoungeListModel {

	private Program loungeLeftProgram;

	private Program loungeRightProgram;
	
	public Program getLoungeLeftProgram() {
		return this.loungeLeftProgram;
	}

	public Program getLoungeRightProgram() {
		return this.loungeRightProgram;
	}

	public void setLoungeLeftProgram(Program loungeLeftProgram) {
		this.loungeLeftProgram = loungeLeftProgram;
	}

	public void setLoungeRightProgram(Program loungeRightProgram) {
		this.loungeRightProgram = loungeRightProgram;
	}

}
