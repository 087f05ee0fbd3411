package com.syrevan.epub;

/** One reference of the OPF guide. */
public class Reference {
	/**
	 * Guide fields start empty rather than null.
	 */
	public String type = "";
	public String title = "";
	public String href = "";
}
