/*
 * A reply whose info is a page of FlexibleList items.
 */
package com.tortemex.chb.entities;

public class FlexibleEntity extends BaseEntity {
	private PageInfo<FlexibleList> info;

	public PageInfo<FlexibleList> getInfo() {
		return info;
	}
}
