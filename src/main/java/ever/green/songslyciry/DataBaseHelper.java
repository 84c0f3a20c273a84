/*
 * Bundles a ready-made SQLite database as an app asset and serves lookups on its single table. The
 * first getInstance call creates the one shared helper, and its constructor copies the asset into
 * the app's database directory unless an openable file is already there. Item names are listed by
 * parent id or by favourite flag. An item's id, description and image name are looked up by its
 * name, and updateFavourites writes the flag that getItems(-1) and isAddedToFavourite read. Each
 * query method opens the database and closes its cursor and the database before returning.
 */
package ever.green.songslyciry;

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
     * Built on the first getInstance call and returned by every later one; it uses the application
     * context, so it does not keep the caller's Activity or Service.
     */
    private static DataBaseHelper instance;

    private static final String DB_NAME = "Songs Lyciry.db";
    /**
     * With empty onCreate and onUpgrade, this version number builds and alters no tables;
     * everything the queries read comes from the copied asset.
     */
    private static final int DB_VERSION = 1;

    private static String TABLE_NAME = "MataDin";
    private static String COLUMN_ID = "id";
    private static String COLUMN_PARENT_ID = "parent_id";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";

    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    public static DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The base constructor does not open the file, so the asset is copied before the first
     * getReadableDatabase call. A failed copy deletes the file and throws, so the next
     * getInstance copies again.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // isDataBaseExists is called twice, for the log and then for the check, and each call
        // opens and closes the file.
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
     * Copies to the Context's database path, where SQLiteOpenHelper opens the file. mkdir creates
     * only that last directory, and an existing file at the path is overwritten.
     */
    private void copyDataBase(Context aContext) throws IOException {
        InputStream myInput = aContext.getAssets().open(DB_NAME);
        try {
            String outFileName = getDatabasePath(aContext, DB_NAME);
            File f = aContext.getDatabasePath(DB_NAME).getParentFile();
            if (!f.exists())
                f.mkdir();
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                // Reads and writes 1024 bytes at a time until read returns -1; a 3000-byte asset
                // goes out as 1024, 1024 and 952 bytes.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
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
     * Tests for the file by opening it read-only: SQLiteException on a missing or unreadable file
     * leaves checkDB null and gives false. A successful open is closed straight away.
     */
    private boolean isDataBaseExists(Context aContext) {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath(aContext, DB_NAME), null,
                    SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
        }
        return checkDB == null ? false : true;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    //get items by parent id, if parent id == -1, take favourites items
    public String[] getItems(int parent_id) {
        SQLiteDatabase db = getReadableDatabase();
        String query;
        // Only -1 selects favourites, where the flag equals 1; every other value is compared with
        // parent_id. For example, parent_id 2 matching four rows gives an array of four names.
        if (parent_id == -1) {//select added to favourites
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES + " = 1";
        } else {
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_PARENT_ID + " = " + parent_id;
        }
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        // The array length comes from getCount. With no rows, moveToFirst has returned false, yet
        // the do-while body runs once, so the length check breaks out before getString touches a
        // missing row, and an empty array comes back.
        String[] names = new String[c.getCount()];
        int i = 0;
        try {
            do {
                if (names.length == 0) break;
                names[i++] = c.getString(c.getColumnIndex(COLUMN_NAME));
            } while (c.moveToNext());
        } catch (Exception e) {
            // A failed read midway still returns the array, with the unfilled slots null.
            e.printStackTrace();
        }
        c.close();
        // This closes the connection SQLiteOpenHelper keeps, so the next call to any public method
        // opens it again.
        db.close();
        return names;
    }

    public int getIdFromName(String name) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_ID + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        // An unknown name leaves the cursor empty, so getInt throws and -1 is returned; with
        // duplicate names the first row's id is used.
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

    public String getItemDescription(String name) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        // On an empty cursor getString throws, and the empty default is returned; getItemImageName
        // follows the same path.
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
        SQLiteDatabase db = getReadableDatabase();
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

    public void updateFavourites(String name, boolean addToFavourites) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, the form that getItems(-1) and isAddedToFavourite test
        // for. All rows with this exact name are updated, and an unknown name updates none.
        values.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourites);
        db.update(TABLE_NAME, values, "name=?", new String[]{name});
        db.close();
    }

    public Boolean isAddedToFavourite(String name) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        // An empty cursor makes getInt throw, which returns false; any stored value other than 1
        // also yields false.
        c.moveToFirst();
        boolean isAdded = false;
        try {
            int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
            if (isAddedToFav == 1) isAdded = true;
            else isAdded = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return isAdded;
    }

}
