/*
 * One comment in a paged list: the author's nickname and avatar, and the comment text.
 */
package com.tortemex.chb.entities;

public class CommentList {
	private String nickname;
	private String comment;
	private String avatar;

	public String getNickname() {
		return nickname;
	}

	public String getComment() {
		return comment;
	}

	public String getAvatar() {
		return avatar;
	}
}
