/*
 * Opens "brain.db" at version 1 for the provider and builds its three tables when the file is
 * first created. Each statement uses "if not exists", so running them again leaves existing tables
 * untouched; onUpgrade relies on this.
 */
package n.brain.combat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

public class MyOpenHelper extends SQLiteOpenHelper
{
	private static final String CREATE_DATABASE_PROFILE = "create table if not exists " + MyContentProvider.PROFILE_TABLE_NAME + " ( "
			+ MyContentProvider.PROFILE_COLUMN_ID + " integer primary key autoincrement, "
			+ MyContentProvider.FIRST_NAME + " text, "
			+ MyContentProvider.LAST_NAME + " text, "
			+ MyContentProvider.USERNAME + " text not null, "
			+ MyContentProvider.PASSWORD + " text not null, "
			+ MyContentProvider.IMGURI + " text, "
			+ MyContentProvider.POINTS + " integer, "
			+ MyContentProvider.TITLE + " text" + " );";

	private static final String CREATE_DATABASE_GAMES = "create table if not exists " + MyContentProvider.GAMES_TABLE_NAME + " ( "
			+ MyContentProvider.GAME_ID + " integer primary key autoincrement, "
			+ MyContentProvider.GAME_NAME + " text not null, "
			+ MyContentProvider.IMG_NAME + " text not null, "
			+ MyContentProvider.PATH	+ " text not null, "
			+ MyContentProvider.TIME + " integer not null"
			+ " );";

	private static final String CREATE_DATABASE_WINS = "create table if not exists " + MyContentProvider.WINS_TABLE_NAME + " ( "
			+ MyContentProvider.WIN_ID + " integer primary key autoincrement, "
			+ MyContentProvider.BT_GAME_OVER + " text not null, "
			+ MyContentProvider.BT_MODE + " text not null, "
			+ MyContentProvider.BT_DATE + " text not null"
			+ " );";

	public MyOpenHelper(Context context)
	{
		// A null factory selects the default cursor factory; the log line records the device data
		// directory under the tag "DB".
		super(context, MyContentProvider.DATABASE_NAME, null, MyContentProvider.DATABASE_VERSION);
		Log.d("DB", Environment.getDataDirectory().getPath());
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// No table refers to another, so the order of these three statements doesn't matter.
		db.execSQL(CREATE_DATABASE_PROFILE);
		db.execSQL(CREATE_DATABASE_GAMES);
		db.execSQL(CREATE_DATABASE_WINS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Rerunning creation adds any missing table, while existing tables keep their old columns
		// and rows.
		onCreate(db);
	}
}
