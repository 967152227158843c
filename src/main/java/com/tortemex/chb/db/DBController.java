/*
 * Wraps an ORMLite helper as a lazily created single shared instance, giving callers
 * insert-or-update and read-all access to stored Module rows. The constructor opens a writable
 * database once, and each method fetches the Module DAO from the helper on every call. SQL errors
 * are printed or logged, not thrown, so callers never see an exception from these methods.
 */
package com.tortemex.chb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.tortemex.chb.entities.Module;
import com.privira.utilities.Trace;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;

public class DBController {
	private static DBController instance;
	
	private SQLiteDatabase mDB;
	private OrmDBHelper mDBhelper;
	
	private DBController(Context context) {
		mDBhelper = new OrmDBHelper(context);
		mDB = mDBhelper.getWritableDatabase();
	}
	
	/**
	 * Only the context passed on the first call is used; contexts given on later calls are
	 * ignored.
	 */
	public static DBController getInstance(Context context) {
		if (instance == null) {
			instance = new DBController(context);
		}
		return instance;
	}
	
	public void newOrUpdate(Module item) {
		try {
			Dao<Module, String> dao = mDBhelper.getDao(Module.class);
			dao.createOrUpdate(item);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Get all modules
	 * @return all stored modules, or null if the query fails
	 */
	public ArrayList<Module> queryAll() {
		ArrayList<Module> result = null;
		try {
			Dao<Module, String> dao = mDBhelper.getDao(Module.class);
			QueryBuilder<Module, String> qb = dao.queryBuilder();
			PreparedQuery<Module> query = qb.prepare();
			result = (ArrayList<Module>) dao.query(query);
		} catch (SQLException e) {
			Trace.e(e.getMessage());
		}
		return result;
	}

	/**
	 * A null list is ignored, and each item is saved on its own, so an item whose save fails does
	 * not stop the others.
	 */
	public void newOrUpdate(ArrayList<Module> list) {
		if (list != null) {
			for (Module item : list) {
				newOrUpdate(item);
			}
		}
	}
}
