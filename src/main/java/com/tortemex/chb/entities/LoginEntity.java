/*
 * A login reply whose info carries the user's uid on success.
 */
package com.tortemex.chb.entities;

public class LoginEntity extends BaseEntity {
	private LoginInfo info;

	public LoginInfo getInfo() {
		return info;
	}
}
