/*
 * Gives the app one shared helper over a prebuilt SQLite file bundled in its assets. getInstance
 * creates the helper once from the application context, and the constructor copies the asset in
 * when the target file cannot be opened read-only. onCreate and onUpgrade do nothing, so the
 * MataDin table exists only because the copied file contains it. Each query opens the database,
 * reads one column by name or parent id, and closes the cursor and the database. updateFavourites
 * sets the flag that getItems(-1) and isAddedToFavourite read.
 */
package ever.green.chanakyagujarati;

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

    private static final String DB_NAME = "Chanakya niti Gujarati.db";

    private static final int DB_VERSION = 1;

    /**
     * Cached helper returned by getInstance once it has been built; later calls do not probe or
     * copy again.
     */
    private static DataBaseHelper instance;

    private static String TABLE_NAME = "MataDin";

    private static String COLUMN_ID = "id";

    private static String COLUMN_PARENT_ID = "parent_id";

    private static String COLUMN_NAME = "name";

    private static String COLUMN_DESCRIPTION = "description";

    private static String COLUMN_IMAGE_NAME = "image_name";

    /**
     * Favourite flag: updateFavourites writes a boolean, and the readers count a stored 1 as a
     * favourite.
     */
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";

    /**
     * On first construction the prebuilt database is copied from assets when it cannot be opened.
     * A failed copy deletes the file and throws, so the next getInstance copies again.
     */
    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // Logging calls isDataBaseExists too, so the file is opened read-only twice before any
        // copy.
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        // A file that opens is never replaced, so a changed asset reaches only installs that have
        // no working copy.
        if (!isDataBaseExists(context)) {
            try {
                copyDataBase(context);
            } catch (IOException e) {
                // Deletes a partly written copy so it is not used as the database.
                context.getDatabasePath(DB_NAME).delete();
                throw new RuntimeException(e);
            }
        }
    }

    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    public static DataBaseHelper getInstance(Context context) {
        if (instance == null) {
            // The helper keeps the application context rather than the caller's, so it does not
            // hold on to an Activity.
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Copies the database from the assets folder to the app's databases folder,
     * from where it can be accessed and handled.
     * This is done by transferring ByteStream.
     */

    private void copyDataBase(Context aContext) throws IOException {
        //Open your local db as the input stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);
        try {
            // Path of the target db
            String outFileName = getDatabasePath(aContext, DB_NAME);
            // create new folder to save db
            File dir = aContext.getDatabasePath(DB_NAME).getParentFile();
            // A fresh install may have no databases folder, and FileOutputStream cannot create a
            // file in a folder that does not exist.
            if (!dir.exists()) {
                dir.mkdir();
            }

            //Open the target db file as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);
            try {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at end of stream, which ends the loop; a 2500-byte asset goes
                // out as 1024, 1024 and 452 bytes.
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                //Close the streams
                myOutput.flush();
            } finally {
                // The output is closed before the input, and both are closed even if copying
                // throws.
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
            String myPath = getDatabasePath(aContext, DB_NAME);
            // Throws SQLiteException when the file is missing or is not a database, which leaves
            // checkDB null.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
        }
        return checkDB != null;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    // -1 parent id will return the favourite items.
    public String[] getItems(int parent_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = null;
        // -1 returns all favourites across parents; any other value is matched exactly against
        // parent_id.
        if (parent_id == -1) {
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES + " = 1";
        } else {
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_PARENT_ID + " = " + parent_id;
        }

        Cursor c = db.rawQuery(query, null);
        // On an empty result moveToFirst returns false, and the length check ends the loop before
        // reading, so the method returns an empty array.
        c.moveToFirst();
        // The array is sized from the row count; for example, 3 rows fill indexes 0 to 2 in cursor
        // order.
        String[] names = new String[c.getCount()];
        int i = 0;
        try {
            do {
                if (names.length == 0)
                    break;
                names[i] = c.getString(c.getColumnIndex(COLUMN_NAME));
                i++;
            } while (c.moveToNext());
        } catch (Exception e) {
            // After a failed read, the entries not yet filled stay null and the array is still
            // returned.
            e.printStackTrace();
        }
        c.close();
        // Closing here after every call means each query reopens the database through
        // getReadableDatabase.
        db.close();
        return names;
    }

    public int getIdFromName(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ID + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        int id = -1;
        try {
            // A name with no row makes this read throw; the exception is caught and -1 is
            // returned. With repeated names, the first row's id is used.
            id = c.getInt(c.getColumnIndex(COLUMN_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return id;
    }

    public String getItemDescription(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        String description = "";
        try {
            // For an unknown name the empty-string default is returned.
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
            // An unknown name leaves imageName as the empty string.
            imageName = c.getString(c.getColumnIndex(COLUMN_IMAGE_NAME));
        } catch (Exception e) {
            e.printStackTrace();
        }
        c.close();
        db.close();
        return imageName;
    }

    public void updateFavourites(String name, boolean addToFavourites) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // The boolean is stored as 1 or 0, which matches the == 1 check used when reading.
        values.put(COLUMN_ADDED_TO_FAVOURITES, addToFavourites);
        // All rows sharing this name are updated; if no row matches, the call changes nothing.
        db.update(TABLE_NAME, values, "name=?", new String[]{name});
        db.close();
    }

    public Boolean isAddedToFavourite(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query, new String[]{name});
        c.moveToFirst();
        boolean isAdded = false;
        try {
            // Only a stored 1 counts as a favourite; other values and unknown names give false.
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
