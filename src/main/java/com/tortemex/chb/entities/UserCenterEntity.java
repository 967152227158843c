/*
 * Reply carrying the user centre data: avatar, nickname and notice number.
 */
package com.tortemex.chb.entities;

public class UserCenterEntity extends BaseEntity {
	private UserCenterInfo info;

	public UserCenterInfo getInfo() {
		return info;
	}
}
