/*
 * Reply carrying the version information sent by the server.
 */
package com.tortemex.chb.entities;

public class VersionEntity extends BaseEntity {
	private VersionInfo info;

	public VersionInfo getInfo() {
		return info;
	}
}
