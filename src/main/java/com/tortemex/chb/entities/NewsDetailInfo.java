/*
 * Details of one news item as read from a reply: the title, like and comment counts kept as
 * strings, two int flags, and the picture rows. It is Serializable, as its NewsDetailList rows
 * are, so the whole object can be written out.
 */
package com.tortemex.chb.entities;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsDetailInfo implements Serializable {
	private String title;
	private String like;
	private int islike;
	private String comment;
	private int iscollect;
	/**
	 * Pictures in order; UmengShare shares the first one's URL. This is null when the reply has no
	 * list.
	 */
	private ArrayList<NewsDetailList> list;

	public String getTitle() {
		return title;
	}

	public String getLike() {
		return like;
	}

	public int getIslike() {
		return islike;
	}

	public String getComment() {
		return comment;
	}

	public int getIscollect() {
		return iscollect;
	}

	public ArrayList<NewsDetailList> getList() {
		return list;
	}
}
