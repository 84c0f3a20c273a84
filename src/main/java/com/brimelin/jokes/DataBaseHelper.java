package com.brimelin.jokes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Serves a prebuilt SQLite file shipped in the app assets. The schema and rows come from that
 * file, so nothing here creates tables.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	
	private static final int DB_VERSION = 1;
	private static DataBaseHelper instance = null;
	private static final String DB_NAME = "MataDin.db";
	private static String TABLE_NAME = "MataDin";
	private static String COLUMN_ID = "id";
	private static String COLUMN_PARENT_ID = "parent_id";
	private static String COLUMN_NAME = "name";
	private static String COLUMN_DESCRIPTION = "description";
	private static String COLUMN_IMAGE_NAME = "image_name";
	private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";
	
	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		
		Log.d("DataBaseHelper", "IS DB EXISTS? : " +isDataBaseExists(context));
		// The copy must run before any getReadableDatabase call. Otherwise the helper would open a
		// fresh empty file, and with onCreate empty no table would exist. If the asset copy
		// throws, the file is deleted and the error is thrown on.
		if(!isDataBaseExists(context)){
			try {
				copyDataBase(context);
			} catch (IOException e) {
				context.getDatabasePath(DB_NAME).delete();
				throw new RuntimeException(e);
			}
		}
	}
	
	private static String getDatabasePath(Context aContext, final String databaseName){
		return aContext.getDatabasePath(databaseName).getPath();
	}
	
	/**
	 * Keeps one shared helper built on the application context, so it holds no activity.
	 */
	public static DataBaseHelper getInstance(Context context){
		if(instance == null)
		instance = new DataBaseHelper(context.getApplicationContext());
		return instance;
	}
	/**
	 * Left empty because the table already exists in the copied file.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion,
			int newVersion) {
	}
	
	
	private void copyDataBase(Context aContext) throws IOException {

		InputStream myInput = aContext.getAssets().open(DB_NAME);

		try {
			// Path of the database file to write
			String outFileName = getDatabasePath(aContext, DB_NAME);
			File f = aContext.getDatabasePath(DB_NAME).getParentFile();
			if (!f.exists()) {
				// mkdir creates only the last directory level.
				f.mkdir();
			}

			// Open the db file as the output stream
			OutputStream myOutput = new FileOutputStream(outFileName);

			try {
				// transfer bytes from the input file to the output file
				byte[] buffer = new byte[1024];
				int length;
				// read returns -1 at end of stream. With a 1024-byte buffer, a 3000-byte asset is written
				// as 1024, 1024 and 952 bytes.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				// Close the streams
				myOutput.flush();
			} finally {
				myOutput.close();
			}
		} finally {
			myInput.close();
		}

		System.out.println(DB_NAME + " copied");

	}
	
	private boolean isDataBaseExists(Context aContext) {
		SQLiteDatabase checkDB = null;
		try {
			checkDB = SQLiteDatabase.openDatabase(getDatabasePath(aContext, DB_NAME), null,SQLiteDatabase.OPEN_READONLY);
			checkDB.close();
		} catch (SQLiteException e) {
			System.out.println(DB_NAME + " does not exists");
		}
		// checkDB stays null only when opening read-only threw, so a missing file gives false.
		return checkDB != null;
	}
	
	
	
	/* Function to get the Item Names according to the parent id */
	public String[] getItems(int parent_id){
		//get the access of database
		SQLiteDatabase db = getReadableDatabase();
		
		String query;
		/* In case of parent id -1, it is request for the favourites section
		 * else any other parent id is request for items with the given parent id.
		 */
		if(parent_id == -1){
			// A parent id of -1 selects favourites, which are stored as 1.
			query = "select " + COLUMN_NAME +" from " + TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES+" = "+1;
		}
		else{
			query = "select " + COLUMN_NAME +" from "+TABLE_NAME+" where "+COLUMN_PARENT_ID+" = "+parent_id;
		}
		Cursor c = db.rawQuery(query, null);
		
		
		
		c.moveToFirst();
		
		// Sized to the row count, so no match returns an empty array.
		String[] names = new String[c.getCount()];
		
		int i = 0;
		try {
			do {
				// With no rows the cursor has no current row, and reading it would throw.
				if(names.length == 0){
					break;
				}
				names[i] = c.getString(c.getColumnIndex(COLUMN_NAME));
				i++;
			} while(c.moveToNext());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		c.close();
		db.close();
		return names;
	}
	
	/*FUNCTION TO GET THE ID OF ANY ITEM*/
	public int getIdFromName(String name){
		SQLiteDatabase db = getReadableDatabase();
		String query = "select " + COLUMN_ID +" from " + TABLE_NAME + " where " + COLUMN_NAME+ " = ?";		
		Cursor c = db.rawQuery(query, new String[]{name});
		c.moveToFirst();
		
		// Stays -1 when no row matches, since reading an empty cursor throws and is caught. With
		// duplicate names, the first row wins.
		int id = -1;
		
		try {
			id = c.getInt(c.getColumnIndex(COLUMN_ID));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		c.close();
		db.close();
		return id;
	}
	
	
	/*FUNCTION TO GET DESCRIPTION FROM THE NAME OF ANY ITEM*/
	public String getItemDescription(String name){
		SQLiteDatabase db = getReadableDatabase();
		String query = "select " + COLUMN_DESCRIPTION +" from " + TABLE_NAME + " where " + COLUMN_NAME+ " = ?";		
		Cursor c = db.rawQuery(query, new String[]{name});
		c.moveToFirst();
		
		// Returned unchanged when no row has this name.
		String description = "";
		
		try {
			description = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		c.close();
		db.close();
		return description;
	}
	
	
	/*FUNCTION TO GET IMAGE NAME FROM THE NAME OF ANY ITEM*/
	public String getItemImageName(String name){
		SQLiteDatabase db = getReadableDatabase();
		String query = "select " + COLUMN_IMAGE_NAME +" from " + TABLE_NAME + " where " + COLUMN_NAME+ " = ?";		
		Cursor c = db.rawQuery(query, new String[]{name});
		c.moveToFirst();
		
		// Returned unchanged when no row has this name.
		String imageName = "";
		
		try {
			imageName = c.getString(c.getColumnIndex(COLUMN_IMAGE_NAME));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		c.close();
		db.close();
		return imageName;
	}
	
	
	
	/*Function to change the added to favourite value of any item, if we need to add it to favourite,
	 * then we will mark added favourite value to true, and vice versa.
	 */
	public void updateFavourites(String name, boolean addToFavourites){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		// The boolean is stored as 1 or 0, matching the "= 1" and "== 1" checks elsewhere. Every
		// row with this name is updated.
		values.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourites);
	 
		// updating row
		db.update(TABLE_NAME, values, COLUMN_NAME + "=?",
				new String[] { name });
		
		db.close();
	}
	
	
	/*Function to check whether any field is added to favourite or not*/
	public Boolean isAddedToFavourite(String name){
		SQLiteDatabase db = getReadableDatabase();
		String query = "select " + COLUMN_ADDED_TO_FAVOURITES +" from " + TABLE_NAME + " where " + COLUMN_NAME+ " = ?";		
		Cursor c = db.rawQuery(query, new String[]{name});
		c.moveToFirst();
		
		boolean isAdded = false;
		try {
			int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
			// Any value other than 1, or no matching row, gives false.
			if(isAddedToFav == 1){
				isAdded = true;
			}
			else{
				isAdded = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		c.close();
		db.close();
		return isAdded;
	}

}
