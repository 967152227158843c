/*
 * Reply carrying a topic's description and one page of its rows.
 */
package com.tortemex.chb.entities;

public class TopicDetailsEntity extends BaseEntity {
	private TopicDetailsInfo info;

	public TopicDetailsInfo getInfo() {
		return info;
	}
}
