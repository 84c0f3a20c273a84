package ever.green.banglafamousquotes;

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
 * Read-only lookups and a favourites flag over the MataDin table of a database shipped in the
 * app's assets and copied into place on first use.
 */
public class DataBaseHelper extends SQLiteOpenHelper{

    private static DataBaseHelper instance;

    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "Bangla Famous Quotes.db";
    private static String TABLE_NAME = "MataDin";
    private static String COLUMN_ID = "id";
    private static String COLUMN_PARENT_ID = "parent_id";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";

    /**
     * The copy has to happen here, before any getReadableDatabase call; otherwise the helper would
     * create an empty file, and the empty onCreate would leave it without the MataDin table.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));

        if(!isDataBaseExists(context)){
            try {
                copyDataBase(context);
            } catch (IOException e) {
                context.getDatabasePath(DB_NAME).delete();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The existence check and the copy both use this path, so they always agree on which file they
     * mean.
     */
    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * One helper per process. Only the first caller's context is used, through its application
     * context.
     */
    public static DataBaseHelper getInstance(Context context) {
        if(instance == null) {
            // Make sure the variable holds the context of the app, not the activity.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Writes the asset byte for byte over the target file. An IOException goes up to the
     * constructor, which deletes the file and throws.
     */
    private void copyDataBase(Context aContext) throws IOException {

        // Open local db as the input stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);

        try {
            // Set the output file name
            String outFileName = getDatabasePath(aContext, DB_NAME);

            File f = aContext.getDatabasePath(DB_NAME).getParentFile();
            // mkdir creates only the last folder; the package folder above it must already exist.
            if (!f.exists())
                f.mkdir();

            // Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            try {
                // transfer bytes to the output file
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end, which stops the loop. A 3000 byte asset is copied in three
                // passes of 1024, 1024 and 952 bytes.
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
    }  // copyDataBase

    /**
     * Opening read-only does not create the file, so a missing or unreadable database throws
     * SQLiteException and gives false.
     */
    private boolean isDataBaseExists(Context aContext) {
        // SQLiteDatabase class primarily deals with SQLite database
        SQLiteDatabase checkDB = null;

        try {
            // Database exists in the database folder?
            checkDB = SQLiteDatabase.openDatabase(
                    getDatabasePath(aContext, DB_NAME), null,
                    SQLiteDatabase.OPEN_READONLY) ;
            checkDB.close();
        } catch (SQLiteException e) {
            System.out.println( DB_NAME + " does not exists");
        }

        // Return true if the db exists otherwise return false
        return checkDB == null ? false : true;
    }

    /**
     * Schema and rows come from the copied asset, so nothing is created or migrated here, even if
     * DB_VERSION is raised.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    public String[] getItems(int parent_id){
        String query;
        // parent_id -1 selects the favourites, otherwise the children of parent_id
        if(parent_id == -1) {
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES + " = 1";
        }else{
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_PARENT_ID + " = " + parent_id;
        }

        SQLiteDatabase db = getReadableDatabase();
        // Cursor points to a location in your results
        Cursor c = db.rawQuery(query, null);
        // Move to the first row in your results
        c.moveToFirst();

        // One slot per row, filled in cursor order.
        String[] names = new String[c.getCount()];
        int i=0;
        try{
            do{
                // With no rows, moveToFirst left the cursor before the first row and reading would
                // fail; this returns the empty array instead.
                if(names.length==0){
                    break;
                }
                names[i] = c.getString(c.getColumnIndex(COLUMN_NAME));
                i++;
            }while(c.moveToNext());
        }catch(Exception e){
            e.printStackTrace();
        }
        c.close();
        // Closes the helper's shared connection; the next call opens it again.
        db.close();
        return names;
    }

    public int getIdFromName(String name){
        // SELECT id FROM MataDin WHERE name = name
        String query = "select " + COLUMN_ID + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        // Cursor points to a location in your results
        Cursor c = db.rawQuery(query, new String[]{name});
        // Move to the first row in your results
        c.moveToFirst();
        // Stays -1 when no row has this name, because getInt then throws and the catch keeps this
        // value. With duplicate names only the first returned row is read.
        int id = -1;
        try{
            id = c.getInt(c.getColumnIndex(COLUMN_ID));
        }catch(Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return id;
    }

    public String getItemDescription(String name){
        // SELECT description FROM MataDin WHERE name = name
        String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        // Cursor points to a location in your results
        Cursor c = db.rawQuery(query, new String[]{name});
        // Move to the first row in your results
        c.moveToFirst();
        // Returned unchanged when no row has this name.
        String description = "";
        try{
            description = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
        }catch(Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return description;
    }

    public String getItemImageName(String name){
        // SELECT image_name FROM MataDin WHERE name = name
        String query = "select " + COLUMN_IMAGE_NAME + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        // Cursor points to a location in your results
        Cursor c = db.rawQuery(query, new String[]{name});
        // Move to the first row in your results
        c.moveToFirst();
        String imageName = "";
        try{
            imageName = c.getString(c.getColumnIndex(COLUMN_IMAGE_NAME));
        }catch(Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return imageName;
    }

    public void updateFavourites(String name, boolean addToFavourites){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // A Boolean is stored as 1 or 0, the values getItems and isAddedToFavourite test against.
        values.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourites);
        db.update(TABLE_NAME, values, "name=?", new String[]{name});
        db.close();
    }

    public Boolean isAddedToFavourite(String name){
        // SELECT added_to_favourites FROM MataDin WHERE name = name
        String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        SQLiteDatabase db = getReadableDatabase();
        // Cursor points to a location in your results
        Cursor c = db.rawQuery(query, new String[]{name});
        // Move to the first row in your results
        c.moveToFirst();
        boolean isAdded = false;
        try{
            int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
            // Any value other than 1 gives false, and so does a name with no row.
            if(isAddedToFav==1){
                isAdded = true;
            }else{
                isAdded = false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return isAdded;
    }

}
