/*
 * Reply carrying one page of notices and the next page's number.
 */
package com.tortemex.chb.entities;

public class NoticeEntity extends BaseEntity {
	private PageInfo<NoticeList> info;

	public PageInfo<NoticeList> getInfo() {
		return info;
	}
}
