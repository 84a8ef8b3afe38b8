/*
 * Supplies one shared pre-load database helper, built on the first request by passing 4 to the
 * parent constructor.
 */
package com.renvoza.edjingexpert.database;

import android.content.Context;

import com.renvoza.core.database.PreLoadDatabaseHelper;

public class SingletonStore extends PreLoadDatabaseHelper {
	private SingletonStore(Context context) {
		super(context, 4);
	}

	/**
	 * Returns the database helper singleton, creating it if needed
	 */
	public static PreLoadDatabaseHelper getInstance(Context context) {
		// Later calls ignore their context and return the first-built helper, and there is no
		// locking around the check.
		if (instance == null) {
			instance = new SingletonStore(context);
		}
		return instance;
	}
}
