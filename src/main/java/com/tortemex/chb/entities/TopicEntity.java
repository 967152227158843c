/*
 * Reply carrying one page of topics and the next page's number.
 */
package com.tortemex.chb.entities;

public class TopicEntity extends BaseEntity {
	private PageInfo<TopicList> info;

	public PageInfo<TopicList> getInfo() {
		return info;
	}
}
