/*
 * Exposes the profile, games and wins tables of one SQLite database through content URIs. A static
 * UriMatcher turns each URI into one of six codes: a table path, or the same path followed by a
 * numeric id. query, insert, update and delete switch on that code to pick a table and, for id
 * URIs, add an "_id = id" condition; changes then notify observers of the URI. onCreate must run
 * first, since it opens the db field that every other method uses.
 */
package n.brain.combat.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;

public class MyContentProvider extends ContentProvider {
	
	/**
	 * Authority used in every content URI and matcher entry below; the two must agree for a URI to
	 * match.
	 */
	static final String PROVIDER_NAME = "n.brain.combat.database.MyContentProvider";

	/**
	 * Table URIs; insert appends the new row id to one of these to form the returned URI.
	 */
	public static final Uri CONTENT_URI1 = Uri.parse("content://" + PROVIDER_NAME + "/profile");
	public static final Uri CONTENT_URI2 = Uri.parse("content://" + PROVIDER_NAME + "/games");
	public static final Uri CONTENT_URI3 = Uri.parse("content://" + PROVIDER_NAME + "/wins");

	private static final String TYPE_CURSOR_DIR = "vnd.android.cursor.dir/";
	private static final String TYPE_CURSOR_ITEM = "vnd.android.cursor.item/";

	/**
	 * Match codes: odd values stand for whole tables, even values for a single row by id.
	 */
	static final int PROFILE = 1;
	static final int PROFILE_ID = 2;
	static final int GAMES = 3;
	static final int GAMES_ID = 4;
	static final int WINS = 5;
	static final int WINS_ID = 6;


	static final UriMatcher uriMatcher;
	static {
		// URIs that were never registered match NO_MATCH and reach each switch's default branch.
		// "#" matches only a numeric segment, so "profile/abc" does not match PROFILE_ID.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(PROVIDER_NAME, "profile", PROFILE);
		uriMatcher.addURI(PROVIDER_NAME, "profile/#", PROFILE_ID);
		uriMatcher.addURI(PROVIDER_NAME, "games", GAMES);
		uriMatcher.addURI(PROVIDER_NAME, "games/#", GAMES_ID);
		uriMatcher.addURI(PROVIDER_NAME, "wins", WINS);
		uriMatcher.addURI(PROVIDER_NAME, "wins/#", WINS_ID);
	}

	private SQLiteDatabase db;

	public static final String DATABASE_NAME = "brain.db";

	public static final int DATABASE_VERSION = 1;

	// Profile TABLE
	public static final String PROFILE_TABLE_NAME = "profile";
	public static final String PROFILE_COLUMN_ID = "_id";
	public static final String FIRST_NAME = "first_name";
	public static final String LAST_NAME = "last_name";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String IMGURI = "img_uri";
	public static final String POINTS = "points";
	public static final String TITLE = "title";

	// Games TABLE
	public static final String GAMES_TABLE_NAME = "games";
	public static final String GAME_ID = "_id";
	public static final String GAME_NAME = "name";
	public static final String IMG_NAME = "img_name";
	public static final String PATH = "path";
	public static final String TIME = "time";

	// Wins TABLE
	public static final String WINS_TABLE_NAME = "wins";
	public static final String WIN_ID = "_id";
	public static final String BT_GAME_OVER = "bt_game_over";
	/**
	 * The schema declares mode not null, so every insert into wins must supply it, even though
	 * DbUtility never reads it.
	 */
	public static final String BT_MODE = "mode";
	public static final String BT_DATE = "draws";

	// Query parameters
	public static final String QUERY_NOTIFY = "QUERY_NOTIFY";
	public static final String QUERY_GROUP_BY = "QUERY_GROUP_BY";

	/**
	 * These schemas repeat the ones MyOpenHelper executes, so a column change must be made in both
	 * places.
	 */
	public static final String CREATE_DATABASE_PROFILE = "create table if not exists " + PROFILE_TABLE_NAME + " ( "
			+ PROFILE_COLUMN_ID + " integer primary key autoincrement, "
			+ FIRST_NAME + " text, "
			+ LAST_NAME + " text, "
			+ USERNAME + " text not null, "
			+ PASSWORD + " text not null, "
			+ IMGURI + " text, "
			+ POINTS + " integer, "
			+ TITLE + " text" + " );";

	public static final String CREATE_DATABASE_GAMES = "create table if not exists " + GAMES_TABLE_NAME + " ( "
			+ GAME_ID + " integer primary key autoincrement, "
			+ GAME_NAME + " text not null, "
			+ IMG_NAME + " text not null, "
			+ PATH	+ " text not null, "
			+ TIME + " integer not null"
			+ " );";

	public static final String CREATE_DATABASE_WINS = "create table if not exists " + WINS_TABLE_NAME + " ( "
			+ WIN_ID + " integer primary key autoincrement, "
			+ BT_GAME_OVER + " text not null, "
			+ BT_MODE + " text not null, "
			+ BT_DATE + " text not null"
			+ " );";


	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count=0;
		switch (uriMatcher.match(uri)) {
		case PROFILE:
			count =  db.delete(PROFILE_TABLE_NAME, selection, selectionArgs);
			break;
		case PROFILE_ID:
			String prId = uri.getLastPathSegment();
			count = db.delete(PROFILE_TABLE_NAME,
					PROFILE_COLUMN_ID
					+ " = " + prId
					+ (!TextUtils.isEmpty(selection) ?
							" AND (" 
									+ selection + ')' : 
										""),
										selectionArgs);			
			break;
		case GAMES:
			count =  db.delete(GAMES_TABLE_NAME, selection, selectionArgs);
			break;
		case GAMES_ID:
			String gId = uri.getLastPathSegment();
			count = db.delete(GAMES_TABLE_NAME,
					GAME_ID
					+ " = " + gId
					+ (!TextUtils.isEmpty(selection) ?
							" AND (" 
									+ selection + ')' : 
										""),
										selectionArgs);	
			break;
		case WINS:
			count =  db.delete(WINS_TABLE_NAME, selection, selectionArgs);
			break;
		case WINS_ID:
			String wId = uri.getLastPathSegment();
			count = db.delete(WINS_TABLE_NAME,
					WIN_ID
					+ " = " + wId
					+ (!TextUtils.isEmpty(selection) ?
							" AND (" 
									+ selection + ')' : 
										""),
										selectionArgs);	
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI " + uri);
		}
		// Observers are notified even when no row was removed.
		getContext().getContentResolver()
		.notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		String result = null;
		switch (uriMatcher.match(uri)) {
		case PROFILE:
			result = TYPE_CURSOR_DIR + PROFILE_TABLE_NAME;
			break;
		case PROFILE_ID:
			result = TYPE_CURSOR_ITEM + PROFILE_TABLE_NAME;
			break;
		case GAMES:
			result = TYPE_CURSOR_DIR + GAMES_TABLE_NAME;
			break;
		case GAMES_ID:
			result = TYPE_CURSOR_ITEM + GAMES_TABLE_NAME;
			break;
		case WINS:
			result = TYPE_CURSOR_DIR + WINS_TABLE_NAME;
			break;
		case WINS_ID:
			result = TYPE_CURSOR_ITEM + WINS_TABLE_NAME;
			break;
		}
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long _ID;
		Uri _uri = null;

		switch (uriMatcher.match(uri)) {
		case PROFILE:
			_ID = db.insert(PROFILE_TABLE_NAME, "", values);

			if (_ID > 0) {
				_uri = ContentUris.withAppendedId(CONTENT_URI1, _ID);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case GAMES:
			_ID = db.insert(GAMES_TABLE_NAME, "", values);

			if (_ID > 0) {
				_uri = ContentUris.withAppendedId(CONTENT_URI2, _ID);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		case WINS:
			_ID = db.insert(WINS_TABLE_NAME, "", values);

			if (_ID > 0) {
				_uri = ContentUris.withAppendedId(CONTENT_URI3, _ID);
				getContext().getContentResolver().notifyChange(_uri, null);
			}
			break;
		default:
			throw new SQLException("Failed to insert row into " + uri);
		}
		return _uri;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		myOpenHelper = new MyOpenHelper(context);
		db = myOpenHelper.getWritableDatabase();
		return db != null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		switch (uriMatcher.match(uri)) {
		case PROFILE:			
			queryBuilder.setTables(PROFILE_TABLE_NAME);
			queryBuilder.setProjectionMap(projectionMap);
			if (sortOrder == null || sortOrder == "") sortOrder = USERNAME;
			break;
		case PROFILE_ID:
			queryBuilder.setTables(PROFILE_TABLE_NAME);
			queryBuilder.appendWhere(PROFILE_COLUMN_ID + "=" + uri.getLastPathSegment());
			if (sortOrder == null || sortOrder == "") sortOrder = USERNAME;
			break;
		case GAMES:			
			queryBuilder.setTables(GAMES_TABLE_NAME);
			queryBuilder.setProjectionMap(projectionMap);
			if (sortOrder == null || sortOrder == "") sortOrder = GAME_NAME;
			break;
		case GAMES_ID:
			queryBuilder.setTables(GAMES_TABLE_NAME);
			queryBuilder.appendWhere(GAME_ID + "=" + uri.getLastPathSegment());
			if (sortOrder == null || sortOrder == "") sortOrder = GAME_NAME;
			break;
		case WINS:			
			queryBuilder.setTables(WINS_TABLE_NAME);
			queryBuilder.setProjectionMap(projectionMap);
			if (sortOrder == null || sortOrder == "") sortOrder = WIN_ID;
			break;
		case WINS_ID:
			queryBuilder.setTables(WINS_TABLE_NAME);
			queryBuilder.appendWhere(WIN_ID + "=" + uri.getLastPathSegment());
			if (sortOrder == null || sortOrder == "") sortOrder = WIN_ID;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The two nulls are the group-by and having clauses, so rows come back ungrouped.
		Cursor cursor = queryBuilder.query(
				db, 
				projection, 
				selection, 
				selectionArgs, 
				null, 
				null, 
				sortOrder
				);
		// The cursor watches this URI, so later notifyChange calls from insert, update and delete
		// can tell its holders that the data changed.
		cursor.setNotificationUri(
				getContext().getContentResolver(),
				uri
				);
		return cursor;
	}

	private static HashMap<String, String> projectionMap;

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		switch (uriMatcher.match(uri)){
		case PROFILE:
			count = db.update(PROFILE_TABLE_NAME, values, selection, 
					selectionArgs);
			break;
		case PROFILE_ID:
			count = db.update(
					PROFILE_TABLE_NAME, 
					values,
					PROFILE_COLUMN_ID + 
					" = " + uri.getLastPathSegment() +
					(!TextUtils.isEmpty(selection) ? 
							" AND (" +
									selection + ')' : 
										""),
										selectionArgs);
			break;
		case GAMES:
			count = db.update(GAMES_TABLE_NAME, values, selection, 
					selectionArgs);
			break;
		case GAMES_ID:
			count = db.update(
					GAMES_TABLE_NAME, 
					values,
					GAME_ID + 
					" = " + uri.getLastPathSegment() +
					(!TextUtils.isEmpty(selection) ? 
							" AND (" +
									selection + ')' : 
										""),
										selectionArgs);
			break;
		case WINS:
			count = db.update(WINS_TABLE_NAME, values, selection, 
					selectionArgs);
			break;
		case WINS_ID:
			count = db.update(
					WINS_TABLE_NAME, 
					values,
					WIN_ID + 
					" = " + uri.getLastPathSegment() +
					(!TextUtils.isEmpty(selection) ? 
							" AND (" +
									selection + ')' : 
										""),
										selectionArgs);
			break;
		default:
			throw new IllegalArgumentException(
					"Unsupported URI " + uri );
		}
		getContext().getContentResolver()
		.notifyChange(uri, null);
		return count;
	}
	/**
	 * Created in onCreate and kept on the provider for as long as the database it opened is in
	 * use.
	 */
	private MyOpenHelper myOpenHelper;
}
