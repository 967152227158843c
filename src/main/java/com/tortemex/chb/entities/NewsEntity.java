/*
 * Reply carrying one page of news rows and the next page's number.
 */
package com.tortemex.chb.entities;

public class NewsEntity extends BaseEntity {
	private PageInfo<NewsList> info;

	public PageInfo<NewsList> getInfo() {
		return info;
	}
}
