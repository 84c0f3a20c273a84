package ever.green.unsolvedrehasya;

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
 * Wraps a prebuilt SQLite file shipped in the assets. onCreate and onUpgrade add nothing, so every
 * table and row must come from that file.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "1000 Unsolved Rehasya.db";//data base name
	private static final int DB_VERSION = 1;
	private static DataBaseHelper instance;
	//table name
	private static String TABLE_NAME = "MataDin"; 
	//columns 
	private static String COLUMN_ID = "id";
	private static String COLUMN_PARENT_ID = "parent_id";
	private static String COLUMN_NAME = "name";
	private static String COLUMN_DESCRIPTION = "description";
	private static String COLUMN_IMAGE_NAME = "image_name";
	private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";

	// only create a single instance of this class 
	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		Log.d("DataBaseHelper", "IS DB EXISTS? : "+isDataBaseExists(context));
		// The asset is copied only when opening the existing file fails. If the copy throws, the
		// file is deleted and the constructor throws, since opening that path would create an empty
		// database, onCreate adding no tables.
		if(!isDataBaseExists(context)){
			try {
				copyDataBase(context);
			} catch (IOException e) {
				context.getDatabasePath(DB_NAME).delete();
				throw new RuntimeException(e);
			}
		}
	}

	private static String getDatabasePath(Context aContext, String aDatabaseName) {
		return aContext.getDatabasePath(aDatabaseName).getPath();
	}


	/**
	 * Only one instance of DataBaseHelper will be created
	 */
	public static DataBaseHelper getInstance(Context context) {
		// The application context is stored so the static instance holds no Activity.
		if(instance == null)
			instance = new DataBaseHelper(context.getApplicationContext());
		return instance;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {	
	}

	private void copyDataBase(Context aContext) throws IOException {
		InputStream myInput = aContext.getAssets().open(DB_NAME); 
		try {
			String outFileName = getDatabasePath(aContext,DB_NAME);
			// check if databases folder exists, if not create it
			File f = aContext.getDatabasePath(DB_NAME).getParentFile(); 
			// mkdir makes only the last folder, and the output stream fails if that folder is still
			// absent.
			if (! f.exists()) 
				f.mkdir();
			OutputStream myOutput = new FileOutputStream(outFileName);
			try {
				// transfer bytes from the input-file to the output-file
				byte[] buffer = new byte[1024]; 
				int length;
				// Copies byte for byte in 1024-byte chunks. A 5000-byte asset takes four full chunks and
				// one of 904 bytes.
				while ((length = myInput.read(buffer)) > 0){ 
					myOutput.write(buffer, 0, length);
				} 
				//Close the streams 
				myOutput.flush(); 
			} finally {
				myOutput.close(); 
			}
		} finally {
			myInput.close();
		}
		System.out.println(DB_NAME+" copied");
	}


	/**
	 * Check if the database already exists, to avoid re-copying the file each time you open the application.
	 */
	private boolean isDataBaseExists(Context aContext){
		SQLiteDatabase checkDB = null;
		try{
			String databasePath = getDatabasePath(aContext,DB_NAME);
			// The file is opened read-only so that this check never creates it.
			checkDB = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY); 
			checkDB.close();
		}catch(SQLiteException e){
			System.out.println(DB_NAME + " does not exists");
		}
		// A file that exists but cannot be opened as a database also counts as missing, so the
		// asset overwrites it.
		return checkDB == null ? false : true;
	}

	public String[] getItems(int parent_id){
		SQLiteDatabase db = this.getReadableDatabase();
		//query to get all names of the given parent id, or of the favourites when it is -1
		
		String query = null;
		// A parent_id of -1 selects the favourites. Any other value is matched against parent_id.
		if(parent_id == -1){
			query = "select " +
			COLUMN_NAME + " from " + TABLE_NAME + " where "+COLUMN_ADDED_TO_FAVOURITES+" = 1";
		}else{
			query = "select " + COLUMN_NAME + " from " + 
		TABLE_NAME + " where "+COLUMN_PARENT_ID + " = " + parent_id;
		}
		
		Cursor c = db.rawQuery(query, null);
    	c.moveToFirst();
    	String[] names = new String[c.getCount()];
    	try{
    		int i=0;
    		// An empty result gives a zero-length array, never null.
    		do{
    			if(names.length == 0)
    				break;
    			names[i] = c.getString(c.getColumnIndex(COLUMN_NAME));//get the name from cursor
    			i++;
    		}while(c.moveToNext());
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	c.close();
    	db.close();
    	return names;
	}
	
	public int getIdFromName(String name){// from name get the id
		SQLiteDatabase db = this.getReadableDatabase();
		//query to get the id of the given item
		String query = "select " + COLUMN_ID + " from " + TABLE_NAME + " where "+COLUMN_NAME+" = ?";
		//execute the query 
		Cursor c = db.rawQuery(query, new String[]{name});
    	c.moveToFirst();
    	// With no matching row the read throws and -1 is returned. With duplicate names only the
    	// first row counts.
    	int id = -1;
    	try{
    		//get the id from cursor
    		id = c.getInt(c.getColumnIndex(COLUMN_ID));
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	c.close();
    	db.close();
    	return id;
	}

	public String getItemDescription(String name){
		SQLiteDatabase db = this.getReadableDatabase();
		//query to get the description of the given item
		String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME + " where "+COLUMN_NAME+" = ?";
		//execute the query 
		Cursor c = db.rawQuery(query, new String[]{name});
    	c.moveToFirst();
    	// An empty string comes back when no row matches.
    	String description = "";
    	try{
    		//get the description from cursor
    		description = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	c.close();
    	db.close();
    	return description;
	}

	/**
	 * @return image name of the item 
	 */
	public String getItemImageName(String name){
		SQLiteDatabase db = this.getReadableDatabase();
		//query to get the image name of the given item
		String query = "select " + COLUMN_IMAGE_NAME + " from " + TABLE_NAME + " where "+COLUMN_NAME+" = ?";
		//execute the query 
		Cursor c = db.rawQuery(query, new String[]{name});
    	c.moveToFirst();
    	String imageName = "";
    	try{
    		//get the image name from cursor
    		imageName = c.getString(c.getColumnIndex(COLUMN_IMAGE_NAME));
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	c.close();
    	db.close();
    	return imageName;
	}

	public void updateFavourites(String name, boolean addToFavourites){//only the favourites column is updated  
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues(); 
		// The boolean is stored as 1 or 0, which are the values the favourite queries compare with
		// 1.
		values.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourites);
		db.update(TABLE_NAME, values, "name=?", new String[]{name});
		    
		db.close();
	}

	public Boolean isAddedToFavourite(String name){
		SQLiteDatabase db = this.getReadableDatabase();
		//query to get the favourite flag of the given item
		String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME + " where "+COLUMN_NAME+" = ?";
		//execute the query 
		Cursor c = db.rawQuery(query, new String[]{name});
    	c.moveToFirst();
    	boolean isAdded = false;
    	try{
    		//get the favourite flag from cursor
    		int isAddedToFav =  c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
    		// Any stored value other than 1 reads as not a favourite.
    		if(isAddedToFav == 1)
    			isAdded = true;
    		else
    			isAdded = false;
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	c.close();
    	db.close();
    	return isAdded;
	}
}
