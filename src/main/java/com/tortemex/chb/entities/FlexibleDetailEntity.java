/*
 * A reply whose info is a FlexibleDetailInfo page.
 */
package com.tortemex.chb.entities;

public class FlexibleDetailEntity extends BaseEntity {
	private FlexibleDetailInfo info;

	public FlexibleDetailInfo getInfo() {
		return info;
	}
}
