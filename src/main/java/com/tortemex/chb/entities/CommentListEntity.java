/*
 * A reply whose info is a page of CommentList items.
 */
package com.tortemex.chb.entities;

public class CommentListEntity extends BaseEntity {
	private PageInfo<CommentList> info;

	public PageInfo<CommentList> getInfo() {
		return info;
	}
}
