/*
 * A page of topic rows, plus the topic's own description text.
 */
package com.tortemex.chb.entities;

public class TopicDetailsInfo extends PageInfo<TopicDetailsList> {
	private String description;

	public String getDescription() {
		return description;
	}
}
