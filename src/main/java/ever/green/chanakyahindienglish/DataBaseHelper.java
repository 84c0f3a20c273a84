/*
 * Serves a read-mostly SQLite database that ships in the app's assets and is copied onto the
 * device the first time the helper is built. getInstance keeps one helper made from the
 * application context. Its constructor tries to open the on-device file read-only and, if that
 * fails, copies the asset byte for byte to the database path. The query methods read one column
 * each from the MataDin table, matched by parent_id or by name, and updateFavourites is the only
 * write. Each method opens the database through the helper and closes it before returning.
 */
package ever.green.chanakyahindienglish;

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
     * These names must match the table and columns inside the copied asset, because onCreate
     * builds no schema.
     */
    private static String TABLE_NAME = "MataDin";
    private static String COLUMN_ID = "id";
    private static String COLUMN_PARENT_ID = "parent_id";

    private static String COLUMN_NAME = "name";
    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";

    /**
     * Serves both as the asset file to copy from and as the database file name on the device, so
     * the two must stay identical.
     */
    private static final String DB_NAME = "Chanakya ke Anmol Vichar.db";

    private static final int DB_VERSION = 1;
    private static DataBaseHelper instance;


    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // isDataBaseExists runs once for this log line and again for the test below, and each run
        // opens and closes the file.
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        if (!isDataBaseExists(context)) {
            try {
                // A failed copy deletes the file and throws, so the next getInstance copies again.
                copyDataBase(context);
            }catch (IOException e){
                context.getDatabasePath(DB_NAME).delete();
                throw new RuntimeException(e);
            }
        }

    }

    //returns path of database
    private static String getDatabasePath(Context aContext, String databaseName)
    {
        // The Context's database path, which is where SQLiteOpenHelper opens the file.
        return aContext.getDatabasePath(databaseName).getPath();
    }

    public static DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so the shared helper does
            // not hold on to one activity.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }


    //Copy database file from assets folder of project to application databases folder
    private void copyDataBase(Context aContext) throws IOException {
        // Throws IOException when no asset has this name, which the constructor turns into a
        // RuntimeException after deleting any partial file.
        InputStream myInput = aContext.getAssets().open(DB_NAME);

        try {
            String outFileName = getDatabasePath(aContext,DB_NAME);

            //if the path doesn't exist first, create it
            File f = aContext.getDatabasePath(DB_NAME).getParentFile();
            if (!f.exists()) {
                // mkdir creates only the last folder, so the app's data folder must already exist.
                f.mkdir();
            }
            OutputStream myOutput = new FileOutputStream(outFileName);

            try {
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop, and each pass writes only
                // the bytes actually read; a 2500-byte file goes out as 1024, 1024 and 452.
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


    //check if database exists at provided path
    private boolean isDataBaseExists(Context aContext) {

        SQLiteDatabase checkDB = null;

        try {
            // Read-only without the create flag, so the check never creates an empty file; a
            // missing or unreadable file throws SQLiteException and checkDB stays null.
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath(aContext,DB_NAME), null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
        }

        return checkDB != null;
    }


    /**
     * Does nothing because the table and its rows come from the copied asset, not from SQL run
     * here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * Returns the name column of matching rows in cursor order; the value -1 selects rows flagged
     * as favourites instead of a parent.
     */
    public String[] getItems(int parent_id) {
        SQLiteDatabase db = getReadableDatabase();
        String query;
        if (parent_id == -1) {
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES + " = 1";
        } else {
            // parent_id is an int, so concatenating it puts only digits and an optional minus sign
            // into the SQL.
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_PARENT_ID + " = " + parent_id;
        }
        Cursor c = db.rawQuery(query, null);

        c.moveToFirst();

        // Sized from the row count, e.g. 4 matching rows give a 4-slot array that the loop fills
        // at positions 0 to 3.
        String[] items = new String[c.getCount()];

        int position = 0;
        try {
            //an empty result has no first row to read
            do {
                if (items.length == 0) break;
                String name = c.getString(c.getColumnIndex(COLUMN_NAME));
                items[position] = name;
                position++;
            } while (c.moveToNext());
        } catch (Exception e) {
            // If a row fails to read, the array is still returned with the slots from that row
            // onward left null.
            e.printStackTrace();
        }
        c.close();
        db.close();

        return items;
    }


    /**
     * Returns the id of the first row the cursor yields for this name; with no match, getInt on
     * the unpositioned cursor throws, the catch absorbs it, and -1 comes back.
     */
    public int getIdFromName(String item) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_ID + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{item});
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
     * Same lookup pattern as getIdFromName, but an unknown name yields the empty string.
     */
    public String getItemDescription(String item) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{item});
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

    public String getItemImageName(String item) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_IMAGE_NAME + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{item});
        c.moveToFirst();

        String image_name = "";

        try {
            image_name = c.getString(c.getColumnIndex(COLUMN_IMAGE_NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return image_name;
    }

    /**
     * Sets the flag on every row whose name equals item; a name with no row changes nothing and
     * raises no error.
     */
    public void updateFavourites(String item, boolean addToFavourite) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues cv = new ContentValues();
        // A Boolean is stored as 1 or 0, the value that getItems(-1) and isAddedToFavourite test
        // for.
        cv.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourite);

        db.update(TABLE_NAME, cv, "name=?", new String[]{item});

        db.close();
    }

    /**
     * True only when the stored flag is exactly 1; a 0, a missing row or a read error all give
     * false.
     */
    public Boolean isAddedToFavourite(String item) {
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{item});
        c.moveToFirst();

        boolean addedToFavourite = false;

        try {
            int addedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));

            if (addedToFav == 1) addedToFavourite = true;
            else addedToFavourite = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return addedToFavourite;
    }


}
