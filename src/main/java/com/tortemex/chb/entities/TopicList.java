/*
 * One topic in a list: its id, title, image and like count, all kept as strings.
 */
package com.tortemex.chb.entities;

public class TopicList {
	private String id;
	private String title;
	private String image;
	private String like;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getLike() {
		return like;
	}
}
