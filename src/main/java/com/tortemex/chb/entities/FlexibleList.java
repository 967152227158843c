/*
 * One list item: id, title, join and picture counts as strings, an int isOver, and image URLs.
 */
package com.tortemex.chb.entities;

import java.util.ArrayList;

public class FlexibleList {
	private String id;
	private String title;
	private String joinNum;
	private String picNum;
	private int isOver;
	private ArrayList<String> images;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getJoinNum() {
		return joinNum;
	}

	public String getPicNum() {
		return picNum;
	}

	public int getIsOver() {
		return isOver;
	}

	public ArrayList<String> getImages() {
		return images;
	}
}
