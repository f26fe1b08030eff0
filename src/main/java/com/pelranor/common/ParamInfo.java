package com.pelranor.common;

// The five string arguments of one SDK call, handed from the engine's thread to the UI thread.
public class ParamInfo {
	public String P1;
	public String P2;
	public String P3;
	public String P4;
	public String P5;

	public ParamInfo(String P1, String P2, String P3, String P4, String P5) {
		this.P1 = P1;
		this.P2 = P2;
		this.P3 = P3;
		this.P4 = P4;
		this.P5 = P5;
	}
}
