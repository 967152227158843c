/*
 * The user's avatar string, nickname and a new-notice number, read from a reply unchanged.
 */
package com.tortemex.chb.entities;

public class UserCenterInfo {
	private String avatar;
	private String nickname;
	private int newNotice;

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public int getNewNotice() {
		return newNotice;
	}
}
