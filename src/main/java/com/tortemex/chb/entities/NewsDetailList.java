/*
 * One picture of a news item with its text, serializable along with NewsDetailInfo.
 */
package com.tortemex.chb.entities;

import java.io.Serializable;

public class NewsDetailList implements Serializable {
	private String picUrl;
	private String description;

	public String getPicUrl() {
		return picUrl;
	}

	public String getDescription() {
		return description;
	}
}
