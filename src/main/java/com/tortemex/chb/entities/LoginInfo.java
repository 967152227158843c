/*
 * Holds only the uid that LoginActivity stores after a successful login.
 */
package com.tortemex.chb.entities;

public class LoginInfo {
	private String uid;

	public String getUid() {
		return uid;
	}
}
