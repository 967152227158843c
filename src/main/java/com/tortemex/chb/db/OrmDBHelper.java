/*
 * Creates the module table through OrmLite on first open, and on a version change drops and
 * recreates it, discarding its rows. SQL errors become unchecked exceptions because these
 * callbacks cannot throw SQLException.
 */
package com.tortemex.chb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.tortemex.chb.entities.Module;

import java.sql.SQLException;

/**
 * The app's OrmLite database, holding the Module table.
 */
public class OrmDBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "chb.db";
	/**
	 * Raising this triggers onUpgrade on the next open, which empties the module table.
	 */
	private static final int DATABASE_VERSION = 1;

	public OrmDBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Module.class);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// true ignores errors, so a missing table does not stop the recreate.
			TableUtils.dropTable(connectionSource, Module.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
