/*
 * Serves a prebuilt SQLite database of named items that is copied once from the app's assets into
 * its databases directory, and answers lookups on it. getInstance builds one shared helper. Its
 * constructor checks whether the file can be opened and, if not, copies the asset before any query
 * runs, so later getReadableDatabase or getWritableDatabase calls open the copied file rather than
 * an empty one. Items form a tree through a parent id. A favourites flag on each row is read by
 * getItems and isAddedToFavourite and written by updateFavourites. Each query method opens the
 * database, reads one column from the matching rows and closes it again.
 */
package ever.green.sapnokematlabjane;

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
     * The one helper shared by all callers, set on the first getInstance call and reused after
     * that.
     */
    private static DataBaseHelper instance;
    private static final String DB_NAME = "1000 Sapno ke matlab jane.db";
    private static final int DB_VERSION = 1;

    /**
     * Table and column names used to build every query below; they must match the schema inside
     * the asset file.
     */
    private static String TABLE_NAME = "MataDin";
    private static String COLUMN_ID = "id";
    private static String COLUMN_PARENT_ID = "parent_id";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";

    /**
     * The Context's database path, where SQLiteOpenHelper opens the file. The existence check and
     * the copy both use this path, so they must stay in step.
     */
    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * The super constructor only records the name and version, so the check and copy here finish
     * before the file is first opened by getReadableDatabase or getWritableDatabase.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // isDataBaseExists is called twice, once for the log and once for the test, so the file is
        // opened twice on each construction.
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        if(!isDataBaseExists(context))
        {
            try
            {
                // A failed copy deletes the file and throws, so no instance is kept and the
                // next getInstance copies again.
                copyDataBase(context);
            }
            catch(IOException e)
            {
                context.getDatabasePath(DB_NAME).delete();
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Passing the application context keeps the static instance from holding a reference to the
     * calling Activity or Service.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private void copyDataBase(Context aContext) throws IOException {

        // Open your local db as the input stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);

        try {
            // Path of the db in the app's databases directory
            String outFileName = getDatabasePath(aContext, DB_NAME);
            File f = aContext.getDatabasePath(DB_NAME).getParentFile();
            // The databases directory may not exist yet on a fresh install, and without it the
            // FileOutputStream below would throw FileNotFoundException.
            if(!f.exists())
            {
                f.mkdir();
            }
            // Open the target db file as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            try {
                // transfer bytes from input file to output file
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the asset, which ends the loop. A 2500-byte asset
                // is copied in three passes of 1024, 1024 and 452 bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                // Close the streams
                myOutput.flush();
            } finally {
                // Closing in finally releases the output file even if a read or write throws; the
                // input is closed by the outer finally.
                myOutput.close();
            }
        } finally {
            myInput.close();
        }
        System.out.println(DB_NAME + " copied");
    }

    private boolean isDataBaseExists(Context aContext) {
        // Check if database exists in app path, to avoid copying again and again
        SQLiteDatabase checkDB = null;
        try {
            // Opening read-only throws SQLiteException when the file is missing or cannot be
            // opened, which leaves checkDB null so the method returns false.
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath(aContext, DB_NAME), null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            // database does't exist yet.
            System.out.println(DB_NAME + " does not exists");
        }

        return checkDB != null;
    }

    /**
     * Empty because the tables come from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * Empty, so raising DB_VERSION runs no migration and leaves the copied file as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Returns the names of the children of parent_id, or of every favourite when it is -1, in
     * cursor order. An id with no children gives an empty array.
     */
    public String[] getItems(int parent_id) {
        SQLiteDatabase db = getReadableDatabase();
        String query;
        // parent_id -1 lists the favourites
        if (parent_id == -1) {
            query = "select " + COLUMN_NAME
                    + " from " + TABLE_NAME + " where "
                    + COLUMN_ADDED_TO_FAVOURITES + " = 1";
        } else {
            query = "select " + COLUMN_NAME
                    + " from " + TABLE_NAME + " where "
                    + COLUMN_PARENT_ID + " = " + parent_id;
        }

        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        // The array is sized from the row count. With 3 matching rows the loop fills indexes 0, 1
        // and 2 and stops when moveToNext returns false after the third.
        String[] names = new String[c.getCount()];
        int i = 0;
        try {
            do {
                // With no rows, moveToFirst leaves the cursor before any row and a read would
                // throw, so this break returns the empty array instead.
                if (names.length == 0) {
                    break;
                }
                names[i] = c.getString(c.getColumnIndex(COLUMN_NAME));
                i++;
            }
            while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        // Closing here means the next query reopens the file through getReadableDatabase.
        db.close();
        return names;

    }

    /**
     * Returns the id of the first row with this name. If none matches, reading the empty cursor
     * throws and the catch keeps -1. The ? placeholder binds name as an argument, so quotes in it
     * need no escaping.
     */
    public int getIdFromName(String name) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_ID
                + " from " + TABLE_NAME + " where "
                + COLUMN_NAME + " = ?";

        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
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

    /**
     * Same lookup as getIdFromName, reading the description column; an unknown name returns the
     * initial default.
     */
    public String getItemDescription(String name) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_DESCRIPTION
                + " from " + TABLE_NAME + " where "
                + COLUMN_NAME + " = ?";

        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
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

    /**
     * Same lookup, reading the image name column; an unknown name returns the initial default.
     */
    public String getItemImageName(String name) {

        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_IMAGE_NAME
                + " from " + TABLE_NAME + " where "
                + COLUMN_NAME + " = ?";

        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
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

    public void updateFavourites(String name, boolean addToFavourites) {

        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, which is the value getItems and isAddedToFavourite
        // compare against.
        values.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourites);
        // Every row with this name is updated; no matching row changes nothing.
        db.update(TABLE_NAME, values, "name=?", new String[]{name});
        db.close();
    }
    /**
     * Reads the flag of the first row with this name. Any value other than 1, or no matching row,
     * gives false, so the boxed result is never null.
     */
    public Boolean isAddedToFavourite(String name){
        SQLiteDatabase db = getReadableDatabase();

        String query = "select " + COLUMN_ADDED_TO_FAVOURITES
                + " from " + TABLE_NAME + " where "
                + COLUMN_NAME + " = ?";

        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        boolean isAdded = false;
        try {
            int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
            if(isAddedToFav == 1){
                isAdded = true;
            } else {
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
