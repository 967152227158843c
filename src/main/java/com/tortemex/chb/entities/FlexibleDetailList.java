/*
 * One entry of a detail page. like and islike are the only fields with setters, so a like can be
 * updated in place; like is text, while islike is an int flag.
 */
package com.tortemex.chb.entities;

public class FlexibleDetailList {
	private String id;
	private String nickname;
	private String avatar;
	private String imageUrl;
	private String description;
	private String like;
	private int islike;
	private String comment;

	public String getId() {
		return id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public String getLike() {
		return like;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public int getIslike() {
		return islike;
	}

	public void setIslike(int islike) {
		this.islike = islike;
	}

	public String getComment() {
		return comment;
	}
}
