/*
 * Generic page of rows used by the news, notice, topic and topic detail replies. list has no
 * initial value, so it stays null when a reply lacks it.
 */
package com.tortemex.chb.entities;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a list reply; nextpage is null on the last page.
 */
public class PageInfo<T> implements Serializable {
	private Integer nextpage;
	private ArrayList<T> list;

	public Integer getNextpage() {
		return nextpage;
	}

	public ArrayList<T> getList() {
		return list;
	}
}
