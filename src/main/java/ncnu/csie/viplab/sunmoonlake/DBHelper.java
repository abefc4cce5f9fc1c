/*
 * Builds the database file from a SQL script asset and answers read-only queries against it.
 * createDataBase() must run before the first getData(). After that, getData() opens one shared
 * read-only handle on demand and onDestroy() closes it.
 */
package ncnu.csie.viplab.sunmoonlake;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * The app's SQLite database (tables SML_Info and IAD_Img), built from the script
 * assets/sml.sql that ships with the app.
 */
public class DBHelper {
	private static final String DB_NAME = "sml.db";
	private static final String SQL_FILE = "sml.sql";
	private final Context context;
	/**
	 * Null until the first getData() and again after onDestroy(); both synchronized methods guard
	 * it.
	 */
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		this.context = context;
	}

	/**
	 * Builds the database from the shipped script the first time in each process (so a new
	 * script replaces an old database), and again whenever the file is gone.
	 */
	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(DB_NAME);
		// The flag is set to 1 at the end of a completed build; a missing file forces a rebuild
		// even when it is set.
		if (setting.sqlupdatecheck == 1 && file.exists())
			return;
		context.deleteDatabase(DB_NAME);
		// Statements are split at a semicolon that ends a line, so a ';' in the middle of a line
		// stays inside its statement.
		Scanner sql = new Scanner(context.getAssets().open(SQL_FILE), "UTF-8").useDelimiter(";\\s*\n");
		SQLiteDatabase created = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
		// All statements run in one transaction: if one throws, nothing is committed and the flag
		// stays unset, so the next call rebuilds.
		created.beginTransaction();
		try {
			while (sql.hasNext()) {
				String statement = sql.next().trim();
				// Skips blank pieces, such as whitespace after the last statement.
				if (statement.length() > 0)
					created.execSQL(statement);
			}
			created.setTransactionSuccessful();
		} finally {
			created.endTransaction();
			created.close();
			sql.close();
		}
		setting.sqlupdatecheck = 1;
	}

	/**
	 * Opens the database again if onDestroy() closed it. The rows are read into the cursor
	 * before it is returned, so it stays readable after onDestroy().
	 */
	public synchronized Cursor getData(String sql) {
		if (db == null)
			db = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null,
					SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, null);
		cursor.getCount();
		return cursor;
	}

	public synchronized void onDestroy() {
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
