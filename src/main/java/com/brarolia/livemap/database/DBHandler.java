/*
 * Stores favourite streams in a SQLite table "favourites", one row per videoID, which is the
 * primary key. getInstance keeps one helper per Application in a static map. addFavourite,
 * updateFavourite and deleteFavourite write rows. getFavourites and getAllFavourite read rows back
 * through getStream, which reads columns by position. Width and height have no columns, so a
 * stream read back carries -1 for both. addFavourite and deleteFavourite close the database when
 * they finish; the other methods leave it open, and the next getReadableDatabase or
 * getWritableDatabase call reopens it as needed.
 */
package com.brarolia.livemap.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synerex.manager.log.Log;
import com.brarolia.livemap.data.Stream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBHandler extends SQLiteOpenHelper {
    // Database Version
    private static final int DATABASE_VERSION = 1;
    // Database Name
    private static final String DATABASE_NAME = "LiveMap";
    // Favourites table name
    private static final String TABLE_FAVOURITES = "favourites";
    private static final String TAG = DBHandler.class.getSimpleName();
    // Favourites table column names
    private static final String KEY_VIDEO_ID = "videoID";
    private static final String KEY_LAT = "lat";
    /**
     * The column is named "long", the same as the JSON key.
     */
    private static final String KEY_LON = "long";
    private static final String KEY_NAME = "name";
    private static final String KEY_VIEWER = "viewer";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_PREVIEW_IMAGE = "previewImage";
    private static final String KEY_PROFILE_PICTURE = "profilePicture";
    /**
     * Lowercase "streamUrl" here, while the JSON key is "StreamUrl".
     */
    private static final String KEY_STREAM_URL = "streamUrl";
    /**
     * Holds one helper per Application object for the life of the process.
     */
    private static final Map<Application, DBHandler> map = new HashMap<>();

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.get().i(TAG, "onCreate: " + db);
        // Column order here sets the positions 0 to 9 that getStream reads, and getAllFavourite's
        // SELECT * depends on that. Reordering or inserting a column shifts every index.
        String CREATE_FAVOURITE_TABLE = "CREATE TABLE " + TABLE_FAVOURITES + "("
                + KEY_VIDEO_ID + " TEXT PRIMARY KEY,"
                + KEY_LAT + " DOUBLE,"
                + KEY_LON + " DOUBLE,"
                + KEY_NAME + " TEXT,"
                + KEY_VIEWER + " INTEGER,"
                + KEY_COUNTRY + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_PREVIEW_IMAGE + " TEXT,"
                + KEY_PROFILE_PICTURE + " TEXT,"
                + KEY_STREAM_URL + " TEXT" + ")";
        db.execSQL(CREATE_FAVOURITE_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.get().i(TAG, "onUpgrade: " + db + ", " + oldVersion + ", " + newVersion);
        // Raising DATABASE_VERSION drops the table, so every stored favourite is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITES);
        // Create tables again
        onCreate(db);
    }

    /**
     * Creates the helper on the first call for a given Application and returns the same one for
     * later calls with that object.
     */
    public static DBHandler getInstance(Application application) {
        DBHandler dbHandler = map.get(application);
        if (dbHandler == null) {
            Log.get().i(TAG, "getInstance null");
            dbHandler = new DBHandler(application);
            map.put(application, dbHandler);
        }
        return dbHandler;
    }

    /**
     * insert reports a failed row by returning -1 rather than throwing, so adding a videoID that
     * is already stored leaves the old row unchanged and gives the caller no signal.
     */
    public void addFavourite(Stream stream) {
        Log.get().i(TAG, "addFavourite: " + stream);
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_VIDEO_ID, stream.videoID);
        values.put(KEY_LAT, stream.lat);
        values.put(KEY_LON, stream.lon);
        values.put(KEY_NAME, stream.name);
        values.put(KEY_VIEWER, stream.viewer);
        values.put(KEY_COUNTRY, stream.country);
        values.put(KEY_DESCRIPTION, stream.description);
        values.put(KEY_PREVIEW_IMAGE, stream.previewImage);
        values.put(KEY_PROFILE_PICTURE, stream.profilePicture);
        values.put(KEY_STREAM_URL, stream.streamUrl);

        // Inserting Row
        db.insert(TABLE_FAVOURITES, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }

    // Getting single favourite
    public Stream getFavourites(String videoId) {
        Log.get().i(TAG, "getFavourite: " + videoId);
        SQLiteDatabase db = this.getReadableDatabase();
        // The projection lists the columns in table order, so getStream's indexes match.
        Cursor cursor = db.query(TABLE_FAVOURITES, new String[]{
                        KEY_VIDEO_ID, KEY_LAT,
                        KEY_LON, KEY_NAME,
                        KEY_VIEWER, KEY_COUNTRY,
                        KEY_DESCRIPTION, KEY_PREVIEW_IMAGE,
                        KEY_PROFILE_PICTURE, KEY_STREAM_URL}, KEY_VIDEO_ID + "=?",
                new String[]{String.valueOf(videoId)}, null, null, null, null);
        // getStream reads the current row, so the cursor has to be positioned on the first row
        // before the call. A videoId that is not stored gives null.
        Stream stream = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                stream = getStream(cursor);
            }
            cursor.close();
        }
        return stream;
    }

    // Getting all favourites
    public List<Stream> getAllFavourite() {
        List<Stream> FavouriteList = new ArrayList<Stream>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_FAVOURITES;
        // An empty table makes moveToFirst return false, and the result is an empty list, not
        // null.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Stream stream = getStream(cursor);
                FavouriteList.add(stream);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Log.get().i(TAG, "getAllFavourite: " + FavouriteList.size() + ", " + FavouriteList);
        return FavouriteList;
    }

    /**
     * Reads the cursor's current row by position 0 to 9 and never moves the cursor, so callers
     * must position it first. Width and height keep their -1 defaults.
     */
    private Stream getStream(Cursor cursor) {
        Log.get().i(TAG, "getStream: " + cursor);
        Stream stream = new Stream();
        stream.videoID = cursor.getString(0);
        stream.lat = cursor.getDouble(1);
        stream.lon = cursor.getDouble(2);
        stream.name = cursor.getString(3);
        stream.viewer = cursor.getInt(4);
        stream.country = cursor.getString(5);
        stream.description = cursor.getString(6);
        stream.previewImage = cursor.getString(7);
        stream.profilePicture = cursor.getString(8);
        stream.streamUrl = cursor.getString(9);
        return stream;
    }

    // Getting favourites count
    public int getFavouriteCount() {
        Log.get().i(TAG, "getFavouriteCount");
        // Counts by selecting every row and reading the cursor's row count.
        String countQuery = "SELECT * FROM " + TABLE_FAVOURITES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }

    // Updating single favourite
    public int updateFavourite(Stream stream) {
        // Returns the number of rows changed. An unknown videoID gives 0 and adds no row. The
        // videoID column is rewritten with its own value.
        Log.get().i(TAG, "updateFavourite: " + stream);
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(KEY_VIDEO_ID, stream.videoID);
        values.put(KEY_LAT, stream.lat);
        values.put(KEY_LON, stream.lon);
        values.put(KEY_NAME, stream.name);
        values.put(KEY_VIEWER, stream.viewer);
        values.put(KEY_COUNTRY, stream.country);
        values.put(KEY_DESCRIPTION, stream.description);
        values.put(KEY_PREVIEW_IMAGE, stream.previewImage);
        values.put(KEY_PROFILE_PICTURE, stream.profilePicture);
        values.put(KEY_STREAM_URL, stream.streamUrl);

        // updating row
        return db.update(TABLE_FAVOURITES, values, KEY_VIDEO_ID + " = ?",
                new String[]{stream.videoID});
    }

    // Deleting single favourite
    public void deleteFavourite(Stream stream) {
        Log.get().i(TAG, "deleteFavourite: " + stream);
        SQLiteDatabase db = this.getWritableDatabase();
        // Deleting a videoID that is not stored changes nothing.
        db.delete(TABLE_FAVOURITES, KEY_VIDEO_ID + " = ?",
                new String[]{stream.videoID});
        db.close();
    }
}
