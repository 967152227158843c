/*
 * One notice: its title, the time it was added as a string, and its text.
 */
package com.tortemex.chb.entities;

public class NoticeList {
	private String title;
	private String addTime;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getAddTime() {
		return addTime;
	}

	public String getContent() {
		return content;
	}
}
