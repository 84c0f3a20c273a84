/*
 * Serves a prepackaged SQLite database shipped in the app's assets. Construction of the singleton
 * tries to open a copy at the app's database path and, if that fails, copies the asset file there.
 * Lookups go by the name column of one table, or list names by parent id or by favourite flag, and
 * one method writes the favourite flag. Every method opens the database through the helper, reads
 * from the first cursor row, and closes cursor and database before returning plain values.
 */
package ever.green.hindipaheliya;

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

public class DataBaseHelper extends SQLiteOpenHelper {

    /**
     * This name is used both for the asset that is copied and for the on-device file, so the two
     * must match.
     */
    private static final String DB_NAME = "Paheliya.db";
    /**
     * With onUpgrade empty, raising this version would run no migration and keep the existing
     * copy.
     */
    private static final int DB_VERSION = 1;

    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static DataBaseHelper instance;

    //Table Name
    private static String TABLE_NAME = "MataDin";

    //Columns of the table
    private static String COLUMN_ID = "id";
    /**
     * Filtered on by getItems to list the children of one parent row.
     */
    private static String COLUMN_PARENT_ID = "parent_id";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    /**
     * Integer flag: exactly 1 counts as favourite in isAddedToFavourite and in getItems(-1).
     */
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";


    //Create a constructor of this class
    private DataBaseHelper(Context context) {
        // Only records name and version; the file is opened later, by getReadableDatabase or
        // getWritableDatabase.
        super(context, DB_NAME, null, DB_VERSION);

        // This log call runs a full read-only open and close, in addition to the one in the test
        // below.
        Log.d("DataBaseHelper", "IS DB EXISTS? : "+isDataBaseExists(context));
        // The asset is copied only when no openable file exists, so changed favourite flags
        // survive later launches.
        if (!isDataBaseExists(context)) {
            try {
                this.copyDataBase(context);
            } catch (IOException e) {
                // A partly written file is removed before the error is rethrown unchecked.
                context.getDatabasePath(DB_NAME).delete();
                throw new RuntimeException(e);
            }
        }
    }

    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * Holds the application context, not the caller's, inside the singleton.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());

        }
        return instance;
    }


    // Function to copy the database from the assets folder to local storage
    private void copyDataBase(Context aContext) throws IOException {
        //Open your local db as the input stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);
        // The finally blocks close the output stream and then the input stream, even when copying
        // throws.
        try {
            // Path of the db in local storage
            String outFileName = getDatabasePath(aContext, DB_NAME);
            //Make sure the databases folder exists
            File f = aContext.getDatabasePath(DB_NAME).getParentFile();
            // Creates the databases folder when it is missing, since FileOutputStream cannot
            // create the file without it.
            if (!f.exists()) {
                f.mkdir();
            }
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                //transfer bytes from the input file to the output file
                byte[] buffer = new byte[1024];
                int length;
                // Writes each chunk that read returns; for example, a 3000-byte asset is copied as
                // 1024, 1024 and 952 bytes.
                while ((length = myInput.read(buffer)) > 0) {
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
        System.out.println(DB_NAME + " copied");
    }

    // Function to check whether the database already exists or not
    private boolean isDataBaseExists(Context aContext) {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = getDatabasePath(aContext, DB_NAME);
            // A missing or unreadable file raises SQLiteException and checkDB stays null, which
            // turns the result false.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
        }
        return checkDB != null;
    }

    /**
     * Empty because the schema comes from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Lists the name values of matching rows; parent_id is an int, so only a number goes into the
     * SQL string.
     */
    public String[] getItems(int parent_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String table, columns, query;

        // -1 switches the filter to favourite rows instead of children of a parent.
        if (parent_id == -1){
            table = TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES + " = 1";
        }else {
            table = TABLE_NAME + " where " + COLUMN_PARENT_ID + " = " + parent_id;
        }
        columns = COLUMN_NAME;

        query = "select " + columns + " from " + table;

        Cursor c = db.rawQuery(query, null);
        // With no rows, the array has length 0 and the loop breaks before reading the unpositioned
        // cursor.
        c.moveToFirst();
        String[] names = new String[c.getCount()];

        int index = 0;
        try {
            do {
                if (names.length == 0) {
                    break;
                }
                names[index] = c.getString(c.getColumnIndex(COLUMN_NAME));
                index++;
            } while (c.moveToNext());

        } catch (Exception e) {
            // The error is logged; any slots not reached stay null.
            e.printStackTrace();
        }
        c.close();
        db.close();
        return names;
    }

    /**
     * When no row matches, getInt throws, the exception is caught, and -1 is returned; with
     * duplicate names the first returned row is used.
     */
    public int getIdFromName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String table, column, query;
        table = TABLE_NAME;
        column = COLUMN_ID;

        query = "select " + column + " from " + table + " where " + COLUMN_NAME + " = ?";

        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        int id=-1;
        try {
            id = c.getInt(c.getColumnIndex(COLUMN_ID));
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();

        return id;
    }

    /**
     * Returns an empty string when the name has no row.
     */
    public String getItemDescription(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String table, column, query;
        table = TABLE_NAME;
        column = COLUMN_DESCRIPTION;

        query = "select " + column + " from " + table + " where " + COLUMN_NAME + " = ?";

        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();

        String description="";
        try {
            description = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
        }catch (Exception e){
            e.printStackTrace();
        }

        c.close();
        db.close();

        return description;
    }
    /**
     * Same pattern as getItemDescription; an unknown name gives an empty string.
     */
    public String getItemImageName(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String table, column, query;
        table = TABLE_NAME;
        column = COLUMN_IMAGE_NAME;

        query = "select " + column + " from " + table + " where " + COLUMN_NAME + " = ?";

        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();

        String imageName="";
        try {
            imageName = c.getString(c.getColumnIndex(COLUMN_IMAGE_NAME));
        }catch (Exception e){
            e.printStackTrace();
        }

        c.close();
        db.close();

        return imageName;
    }

    /**
     * Stored as 1 or 0; all rows with this name are updated, and an unknown name updates none.
     */
    public void updateFavourites(String itemName, boolean isAddedToFav){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ADDED_TO_FAVOURITES, isAddedToFav);
        db.update(TABLE_NAME, cv, "name=?", new String[]{itemName});
        db.close();
    }

    /**
     * True only when the stored value is 1; other values and unknown names give false.
     */
    public Boolean isAddedToFavourite(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String table, column, query;
        table = TABLE_NAME;
        column = COLUMN_ADDED_TO_FAVOURITES;

        query = "select " + column + " from " + table + " where " + COLUMN_NAME + " = ?";

        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        boolean isAdded = false;
        try {
            int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
            if (isAddedToFav == 1){
                isAdded = true;
            }else {
                isAdded = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        c.close();
        db.close();
        return isAdded;
    }
}
