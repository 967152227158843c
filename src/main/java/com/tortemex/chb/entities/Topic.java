/*
 * Holds a single package-private title string field and nothing else.
 */
package com.tortemex.chb.entities;

public class Topic {
	String title;
}
