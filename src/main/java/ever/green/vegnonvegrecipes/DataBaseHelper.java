/*
 * Serves a prebuilt SQLite database shipped as an app asset. When the shared helper is first
 * built, the asset is copied byte for byte into the app's database directory unless a readable
 * database is already there. Lookups query one table by parent id or by item name.
 * updateFavourites sets a per-row flag that isAddedToFavourite and the favourites branch of
 * getItems read back.
 */
package ever.green.vegnonvegrecipes;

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

    private static final int DB_VERSION = 1;
    /**
     * Serves both as the asset file to copy from and as the database file name on the device.
     */
    private static final String DB_NAME = "Veg NonVeg Biryani Recipes.db";

    /**
     * Built lazily by getInstance and reused afterwards, so the existence check and copy are not
     * repeated on later calls.
     */
    private static DataBaseHelper instance;

    /**
     * Spliced into the SQL strings below, so these must match the schema inside the copied asset.
     */
    private static String TABLE_NAME = "MataDin";
    private static String COLUMN_ID = "id";
    private static String COLUMN_PARENT_ID = "parent_id";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";


    /**
     * The existence check runs twice, once for the log and once to decide. On an I/O error during
     * the copy, the partly written file is deleted so a truncated database is not left behind, and
     * the error is rethrown unchecked.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        if (!isDataBaseExists(context)) {
            try {
                this.copyDataBase(context);
            } catch (IOException e) {
                context.getDatabasePath(DB_NAME).delete();
                throw new RuntimeException(e);
            }
        }
    }

    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * Passing the application context keeps the stored instance from holding the caller's
     * activity.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The nested finally blocks close the output stream before the input stream, even when a read
     * or write throws.
     */
    private void copyDataBase(Context aContext) throws IOException {

        //Open your local db as the input stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);

        try {
            // Path to the target db file
            String outFileName = getDatabasePath(aContext, DB_NAME);

            // The database directory may not exist yet, and mkdir creates only this last level.
            File f = aContext.getDatabasePath(DB_NAME).getParentFile();
            if (!f.exists())
                f.mkdir();

            //Open the target db file as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            try {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop.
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
     * A file counts as present only if SQLite can open it read-only. A missing or unopenable file
     * throws SQLiteException, leaving checkDB null so the result is false.
     */
    private boolean isDataBaseExists(Context aContext) {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = getDatabasePath(aContext, DB_NAME);
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
        }
        return checkDB != null;
    }

    /**
     * Empty because the tables and rows come from the copied asset.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }


    /**
     * parent_id -1 selects the favourites (rows whose flag is 1). Any other value selects that
     * parent's rows, inlined into the SQL as an integer. The array is sized from the row count: 3
     * matches give names[0..2]. With 0 rows the length check breaks out before reading an
     * unpositioned cursor.
     */
    public String[] getItems(int parent_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query;
        if (parent_id == -1) {
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES + " = 1";
        } else {
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_PARENT_ID + " = " + parent_id;
        }
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        String[] names = new String[c.getCount()];
        int i = 0;
        // Read errors are printed and swallowed, so the array may come back with trailing null
        // entries.
        try {
            do {
                if (names.length == 0)
                    break;
                names[i++] = c.getString(c.getColumnIndex(COLUMN_NAME));
            } while (c.moveToNext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This closes the helper's shared connection, and the next getReadableDatabase or
        // getWritableDatabase call reopens it.
        c.close();
        db.close();
        return names;
    }

    /**
     * Reads only the first matching row. With no match the read throws, the exception is printed,
     * and -1 is returned.
     */
    public int getIdFromName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ID + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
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
     * Returns "" when no row matches.
     */
    public String getItemDescription(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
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
    public String getItemImageName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_IMAGE_NAME + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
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
     * Changes every row with this name. The boolean is bound as 1 or 0, the value the favourites
     * queries compare against. The literal "name=?" must stay in step with COLUMN_NAME.
     */
    public void updateFavourites(String name,boolean addToFavourites) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourites);
        db.update(TABLE_NAME, values, "name=?", new String[]{name});
        db.close();
    }
    /**
     * True only when the stored value is exactly 1. A missing row gives false, so the boxed result
     * is never null.
     */
    public Boolean isAddedToFavourite(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        boolean isAdded = false;
        try {
            int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
            isAdded = isAddedToFav == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return isAdded;
    }

}
