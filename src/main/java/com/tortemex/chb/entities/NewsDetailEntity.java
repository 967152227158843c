/*
 * Reply for one news item, with its details carried in info.
 */
package com.tortemex.chb.entities;

public class NewsDetailEntity extends BaseEntity {
	private NewsDetailInfo info;

	public NewsDetailInfo getInfo() {
		return info;
	}
}
