/*
 * A page of FlexibleDetailList items plus event fields; isOver is an Integer and can be null,
 * unlike FlexibleList's int.
 */
package com.tortemex.chb.entities;

public class FlexibleDetailInfo extends PageInfo<FlexibleDetailList> {
	private String description;
	private String startTime;
	private String endTime;
	private Integer isOver;

	public String getDescription() {
		return description;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public Integer getIsOver() {
		return isOver;
	}
}
