/*
 * One row of a news list as read from a reply, with up to four image URLs and a video URL. Only
 * like and islike have setters, so a row's like count and state can be changed in place after
 * parsing without reading it again. TopicDetailsList reuses every field.
 */
package com.tortemex.chb.entities;

public class NewsList {
	private String id;
	private String title;
	private String type;
	private String tag;
	private String imgurl1;
	private String imgurl2;
	private String imgurl3;
	private String imgurl4;
	private String like;
	private int islike;
	private String videourl;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getTag() {
		return tag;
	}

	public String getImgurl1() {
		return imgurl1;
	}

	public String getImgurl2() {
		return imgurl2;
	}

	public String getImgurl3() {
		return imgurl3;
	}

	public String getImgurl4() {
		return imgurl4;
	}

	public String getLike() {
		return like;
	}

	public int getIslike() {
		return islike;
	}

	public void setLike(String like) {
		this.like = like;
	}

	public void setIslike(int islike) {
		this.islike = islike;
	}

	public String getVideourl() {
		return videourl;
	}
}
