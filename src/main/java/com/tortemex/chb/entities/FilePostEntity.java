/*
 * Every field is set in a constructor and only read afterwards.
 */
package com.tortemex.chb.entities;

/**
 * What HttpMultipartPost sends besides the file: the url and the text fields (aid and desc are
 * null for the avatar).
 */
public class FilePostEntity {
	private String url;
	private String uid;
	private String aid;
	private String desc;

	public FilePostEntity(String url, String uid, String aid, String desc) {
		this.url = url;
		this.uid = uid;
		this.aid = aid;
		this.desc = desc;
	}

	/**
	 * A shorthand that passes null for both aid and desc.
	 */
	public FilePostEntity(String url, String uid) {
		this(url, uid, null, null);
	}

	public String getUrl() {
		return url;
	}

	public String getUid() {
		return uid;
	}

	public String getAid() {
		return aid;
	}

	public String getDesc() {
		return desc;
	}
}
