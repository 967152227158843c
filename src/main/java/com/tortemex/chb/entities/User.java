/*
 * Plain holder of public id, name and description string fields.
 */
package com.tortemex.chb.entities;

public class User {
	public String id;
	public String description;
	public String name;
}
