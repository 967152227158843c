/*
 * Version data held as plain strings: an id, a URL, explanation text and an install value. None of
 * them is parsed or checked here.
 */
package com.tortemex.chb.entities;

public class VersionInfo {
	private String officialid;
	private String url;
	private String explanation;
	private String install;

	public String getOfficialid() {
		return officialid;
	}

	public String getUrl() {
		return url;
	}

	public String getExplanation() {
		return explanation;
	}

	public String getInstall() {
		return install;
	}
}
