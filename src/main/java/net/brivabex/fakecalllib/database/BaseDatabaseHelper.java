/*
 * Passes the name and version to SQLiteOpenHelper with the default cursor factory, and keeps the
 * Context so subclasses can use it later.
 */
package net.brivabex.fakecalllib.database;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

	protected Context context;
	BaseDatabaseHelper(Context context, String name, int dbVersion) {
		super(context, name, null, dbVersion);
		this.context = context;
	}
}
