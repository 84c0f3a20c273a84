/*
 * Copies a prebuilt SQLite database from the app's assets into the app's database directory the
 * first time the helper is built, then reads and updates rows of one table looked up by item name.
 * getInstance creates one shared helper from the application context, and its constructor copies
 * the file if it cannot be opened read-only. Each public method opens the database, runs one
 * statement, then closes the cursor and the database. Favourites are a 0/1 flag column:
 * updateFavourites writes it, and isAddedToFavourite and getItems(-1) read it.
 */
package one.daily.jaduyijadibutiya;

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
     * DB_NAME names both the asset that is read and the file written under the database directory,
     * so the asset must carry exactly this name.
     */
    private static final String DB_NAME = "Jaduyi Jadi Butiyo.db";
    private static final int DB_VERSION = 1;
    /**
     * The table and column names are joined into SQL text, so they must match the schema inside
     * the bundled asset; nothing here creates tables.
     */
    private static String TABLE_NAME = "MataDin";

    private static String COLUMN_ID = "id";
    private static String COLUMN_PARENT_ID = "parent_id";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";

    /**
     * Stays null until the first getInstance call, then holds the one helper that every later call
     * returns.
     */
    private static DataBaseHelper instance;

    /**
     * The super call only records the name and version and opens nothing, so the file checks below
     * see only what a copy has left. The existence check runs twice, once for the debug log and
     * once for the decision.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        if (!isDataBaseExists(context)) {
            try {
                copyDataBase(context);
            } catch (IOException e) {
                context.getDatabasePath(DB_NAME).delete();
                throw new RuntimeException(e);
            }
        }
    }
    /**
     * Resolves the absolute path Android assigns to a database name in this app's private storage.
     */
    private static String getDatabasePath(Context context, String databaseName) {
        return context.getDatabasePath(databaseName).getPath();
    }

    /**
     * Uses the application context so the shared helper outlives any single screen; the first
     * caller pays for the asset copy on its own thread.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Left empty because the tables and rows come from the copied asset, not from SQL run here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    /**
     * No migration runs, and the constructor copies only when the file cannot be opened, so a
     * newer asset does not replace a copy already on the device.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    private void copyDataBase(Context context) throws IOException {
        InputStream myInput = context.getAssets().open(DB_NAME);

        try {
            String outFileName = getDatabasePath(context, DB_NAME);

            File f = context.getDatabasePath(DB_NAME).getParentFile();
            // FileOutputStream cannot create missing folders, and mkdir adds only the last one. If the
            // copy fails, the constructor deletes the file and throws.
            if (!f.exists()) {
                f.mkdir();
            }

            // Creating this stream makes the file, or empties it if it already exists.
            OutputStream myOutput = new FileOutputStream(outFileName);

            try {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1 at the end; for example, a
                // 2500-byte asset is written as 1024, 1024, then 452 bytes.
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


    /**
     * A missing or unreadable file makes openDatabase throw SQLiteException, which leaves checkDB
     * null.
     */
    private boolean isDataBaseExists(Context context) {
        SQLiteDatabase checkDB = null;

        try {
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath(context, DB_NAME), null, SQLiteDatabase.OPEN_READONLY);

            checkDB.close();

        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
        }
        // close does not clear the reference, so checkDB is non-null exactly when the open
        // succeeded.
        return checkDB != null;
    }

    /**
     * Returns item names, either the children of parent_id or, for -1, every favourited row, in
     * the order the query yields them.
     */
    public String[] getItems(int parent_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "";
        if(parent_id == -1) {

            // Using the magic number of -1 for getting all the added favourites
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME
            + " where " + COLUMN_ADDED_TO_FAVOURITES + " = "
            + 1;
        } else {
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME
            + " where " + COLUMN_PARENT_ID + " = "
            + parent_id;
        }
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        // Sized from getCount, so three matching rows give an array of length 3 filled at indexes
        // 0 to 2.
        String nameArray[] = new String[c.getCount()];
        int i = 0;
        try {
            do {
                if (nameArray.length == 0) {
                    break;
                }
                // With zero rows the check above breaks before this read; if a read throws,
                // filling stops and the remaining slots stay null.
                nameArray[i] = c.getString(c.getColumnIndex(COLUMN_NAME));
                i = i+1;
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        // The database is closed after every call, and the next call reopens it through
        // getReadableDatabase.
        db.close();
        return nameArray;
    }

    /**
     * Returns the id of the first row whose name matches exactly; with no match, reading from the
     * empty cursor throws, the exception is caught and -1 is returned.
     */
    public int getIdFromName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ID + " from " + TABLE_NAME
                + " where " + COLUMN_NAME + " = ?";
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
     * Returns the first matching description, or the empty string when no row matches or the read
     * fails.
     */
    public String getItemDescription(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME
                + " where " + COLUMN_NAME + " = ?";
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
     * Returns the first matching image name, or the empty string when no row matches or the read
     * fails.
     */
    public String getItemImageName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_IMAGE_NAME + " from " + TABLE_NAME
                + " where " + COLUMN_NAME + " = ?";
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

    /**
     * Sets the flag on every row with this name; a name with no row changes nothing and raises no
     * error.
     */
    public void updateFavourites(String name, boolean addToFavourites) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // SQLite has no boolean type, so true and false are stored as 1 and 0, the values that
        // getItems and isAddedToFavourite compare against.
        values.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourites);
        db.update(TABLE_NAME, values, "name=?" , new String[]{name});
        db.close();
    }

    /**
     * Returns true only when the stored flag equals 1; any other value, a missing row or a failed
     * read gives false, never null.
     */
    public Boolean isAddedToFavourite(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME
                + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        boolean isAdded = false;
        try {
            int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
            if (isAddedToFav == 1) {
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
