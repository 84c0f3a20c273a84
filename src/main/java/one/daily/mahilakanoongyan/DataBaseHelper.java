package one.daily.mahilakanoongyan;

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
 * Single helper over a prebuilt SQLite file shipped in assets under DB_NAME. Rows form a tree
 * through parent_id, and a favourites flag is kept per row.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "Mahilaye jane Apna Kanoon.db"; //name of DB
    private static final int DB_VERSION = 1;
    /**
     * Table and column names must match the schema inside the asset file, since this class never
     * creates tables.
     */
    private static String TABLE_NAME = "MataDin";

    private static String COLUMN_ID = "id";
    // NOTE: parent_id refers to id of other entry from which this entry was called. Used to find children
    private static String COLUMN_PARENT_ID = "parent_id";
    private static String COLUMN_NAME = "name";

    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";
    private static DataBaseHelper instance;

    /**
     * The asset copy runs here, before any getReadableDatabase call, so the helper opens the
     * copied file rather than creating an empty one. A failed copy deletes the file
     * and throws, so the next getInstance copies again.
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
     * Must build the same path in both the existence check and the copy, or the check will never
     * see the copied file.
     */
    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * Uses the application context so the cached instance does not hold on to an activity.
     */
    public static DataBaseHelper getInstance(Context context){
        if(instance==null){
            instance = new DataBaseHelper(context.getApplicationContext());
        }

        return instance;
    }

    private void copyDataBase(Context aContext) throws IOException {
        //Open DB file inside assets folder as local Stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);
        try {
            // Path to DB file inside Application Device and create Output Stream
            String outFileName = getDatabasePath(aContext, DB_NAME);

            // mkdir creates only the last directory level.
            File databaseDir = aContext.getDatabasePath(DB_NAME).getParentFile();
            if (!databaseDir.exists())
                databaseDir.mkdir();

            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                //transfer bytes from the input by buffer size to commanded Path
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                //Close streams
                myOutput.flush();
            } finally {
                myOutput.close();
            }
        } finally {
            myInput.close();
        }

        System.out.println(DB_NAME + " copied");
    }

    private boolean isDataBaseExists(Context aContext){
        SQLiteDatabase checkDB = null;

        try {
            String path = getDatabasePath(aContext,DB_NAME); //Database path of DB we're getting checked
            checkDB = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close(); //Close db if everything goes fine
        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
        }

        // checkDB is assigned only when openDatabase returned, so a missing or unopenable file
        // yields false.
        return checkDB != null;//if checkDB!=null, it means exists
    }


    /**
     * Left empty because the tables come from the copied asset file.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Left empty, so raising DB_VERSION neither recopies nor alters an existing file.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    // returns names of the children of parent_id, or of the favourites when parent_id is -1
    public String[] getItems(int parent_id) {
        Cursor c;
        SQLiteDatabase db = this.getReadableDatabase(); // Fetch database
        String query;
        // -1 is reserved to mean the favourites list instead of a parent id.
        if(parent_id == -1){
            // results will be of favourites. We need to run a different query
            // sending id = -1 will surely give results containing favourites only
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES + " = 1";

        }else{
            // regular query when we need to be navigating
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_PARENT_ID + " = " + parent_id;
        }

        // Rows come back in whatever order SQLite returns them, and callers get that same order.
        c = db.rawQuery(query, null);
        // move c to first row
        c.moveToFirst();
        // need to initialize a string of count(*) length
        String[] names = new String[c.getCount()]; // c.getCount() returns no of rows in the result
        int i=0;

        try {
            do {
                // if names.length == 0, this means there is nothing to extract from the result

                if(names.length == 0){
                    // With no rows the cursor sits on no row, so this stops before reading it. The
                    // caller gets a zero-length array, never null.
                    break;
                }
                // get name and assign it to our currently working index of string names
                names[i] = c.getString(c.getColumnIndex(COLUMN_NAME));
                i++;
            }while(c.moveToNext()); // moves the cursor to next row if possible, returns false otherwise
        }
        catch(Exception e){
            e.printStackTrace();
        }

        // close c and db to avoid memory leaks
        c.close();
        db.close();
        // return names
        return names;

    }

    /**
     * Names act as lookup keys here and in the methods below. With duplicate names only the first
     * row's value is returned.
     */
    public int getIdFromName(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ID + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        // Stays -1 when no row matches, because reading the empty cursor throws and the exception
        // is caught.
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

    // function to return item description from name
    public String getItemDescription(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?" ;
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        // Stays empty when no row matches the name.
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

    // function to return item image name from name
    public String getItemImageName(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_IMAGE_NAME + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        // Stays empty when no row matches the name.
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

    /**
     * Each call closes the shared connection, and the next get...Database call reopens it.
     */
    public void updateFavourites(String name, boolean addToFavourites){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, which matches the "= 1" checks in getItems and
        // isAddedToFavourite.
        values.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourites);
        db.update(TABLE_NAME, values, "name=?", new String[]{name});
        db.close();
    }

    /**
     * Returns false both for an unknown name and for a flag of 0.
     */
    public Boolean isAddedToFavourite(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        boolean isAdded = false;
        try{
            int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
            if(isAddedToFav == 1){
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
