/*
 * OrmLite maps it to the module table that OrmDBHelper creates, with title as an ordinary column.
 */
package com.tortemex.chb.entities;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A row of the local store, kept by DBController; id is the key.
 */
@DatabaseTable(tableName = "module")
public class Module {
	@DatabaseField(id = true)
	public String id;
	@DatabaseField
	public String title;
}
