/*
 * Subclasses add an info field, and callers here check getErrno() == 100 before using it.
 */
package com.tortemex.chb.entities;

import java.io.Serializable;

/**
 * Every reply of the API: errno (100 is success) and errstr, the server's message.
 */
public class BaseEntity implements Serializable {
	private int errno;
	private String errstr;

	public int getErrno() {
		return errno;
	}

	public String getErrstr() {
		return errstr;
	}
}
