/*
 * Serves a read-mostly SQLite database that ships as an app asset. The first getInstance builds
 * the one shared helper, whose constructor probes the database path and copies the asset there
 * when the file can't be opened. After that, each public method opens the database through the
 * helper, runs one select or update on the single table, closes what it opened, and returns a
 * plain value. getItems lists names by parent id or by the favourites flag, the other lookups
 * match one exact name, and updateFavourites writes the flag that getItems(-1) and
 * isAddedToFavourite read.
 */
package ever.green.southindianrecipes;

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
     * Used both as the asset file name and as the file name under the app's database directory, so
     * the asset must carry this exact name.
     */
    private static final String DB_NAME = "500 South Indian Recipes.db";
    /**
     * Kept at 1 with empty onCreate and onUpgrade, so the helper never builds or migrates tables
     * itself.
     */
    private static final int DB_VERSION = 1;
    /**
     * Built once by getInstance and reused by every later call.
     */
    private static DataBaseHelper instance;

    /**
     * Table and column names that the queries below splice into their SQL text.
     */
    private static String TABLE_NAME = "MataDin";
    private static String COLUMN_ID = "id";
    private static String COLUMN_PARENT_ID = "parent_id";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // This probe opens the file once just for the log line; the if below probes a second time.
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        // The copy runs before any getReadableDatabase call, so the helper opens the shipped file
        // instead of creating an empty one. A failed copy deletes the file and throws,
        // so the next getInstance copies again.
        if(!isDataBaseExists(context))
            try {
                copyDataBase(context);
            } catch (IOException e) {
                context.getDatabasePath(DB_NAME).delete();
                throw new RuntimeException(e);
            }
    }

    /**
     * Absolute path of the named file in the app's database directory; that directory may not
     * exist yet on a fresh install.
     */
    private static String getDatabasePath(Context aContext, String databaseName) {
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * Passes the application context, so the shared helper does not hold on to the caller's
     * Activity.
     */
    public static DataBaseHelper getInstance(Context context) {
        if (instance == null)
            instance = new DataBaseHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Left empty, so opening the copied file adds no tables; all schema and rows come from the
     * asset.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * Runs only if DB_VERSION is raised, and then changes nothing in the copied data.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * Streams the asset byte for byte to the database path and overwrites any file already there.
     */
    private void copyDataBase(Context aContext) throws IOException {
        //Open your local db as the input stream
        InputStream myInput = aContext.getAssets().open(DB_NAME);
        try {
            String outFileName = getDatabasePath(aContext, DB_NAME);
            File f = aContext.getDatabasePath(DB_NAME).getParentFile();
            if (!f.exists()) {
                // If the directory can't be made, the FileOutputStream below throws IOException,
                // and the constructor then deletes the file and rethrows.
                f.mkdir();
            }
            OutputStream myOutput = new FileOutputStream(outFileName);
            // The nested finally blocks close the output before the input, even when a read or
            // write throws.
            try {
                //transfer bytes from the inputfile to the outputfile
                byte[] buffer = new byte[1024];
                int length;
                // A 2500-byte asset is copied in three writes of 1024, 1024 and 452 bytes, and the
                // loop ends when read returns -1.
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
     * Counts the database as present only if SQLite can open the file read-only. A missing or
     * unreadable file raises SQLiteException, which leaves checkDB null and returns false.
     */
    private boolean isDataBaseExists(Context aContext) {
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath(aContext, DB_NAME), null,
                    SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            //database does't exist yet.
            System.out.println(DB_NAME + " does not exists");
        }
        return checkDB != null;
    }

    /**
     * A parent_id of -1 selects the names whose favourite flag is 1, and any other value lists the
     * rows with that parent. Because the id is an int, the spliced text can hold only digits and a
     * minus sign.
     */
    public String[] getItems(int parent_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query;
        if(parent_id == -1)
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES + " = 1";
        else
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_PARENT_ID +" = " + parent_id;
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();
        String[] names = new String[c.getCount()];
        int i = 0;
        try {
            // The length check skips the loop for zero rows, where moveToFirst failed and reading
            // would throw. With three rows, names[0] to names[2] are filled and the third
            // moveToNext breaks out.
            while (names.length != 0) {
                names[i] = c.getString(c.getColumnIndex(COLUMN_NAME));
                i++;
                if(!c.moveToNext())
                    break;
            }
        } catch (Exception e) {
            // A read error leaves the remaining slots null instead of failing the call.
            e.printStackTrace();
        }
        c.close();
        // Each call closes the database, so the next call reopens it through getReadableDatabase.
        db.close();
        return names;
    }

    /**
     * Returns the id of the first row with this exact name, bound as a ? argument. When no row
     * matches, moveToFirst fails, getInt throws, and the caught error leaves -1.
     */
    public int getIdFromName(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ID + " from " + TABLE_NAME + " where " + COLUMN_NAME +" = ?" ;
        Cursor c = db.rawQuery(query, new String[]{name} );
        c.moveToFirst();
        int id = -1;
        try{
            id = c.getInt(c.getColumnIndex(COLUMN_ID));
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return id;
    }

    /**
     * Same lookup as getIdFromName, but it yields the description, or "" when no row matches.
     */
    public String getItemDescription(String name) {
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME + " where " + COLUMN_NAME +" = ?" ;
        Cursor c = db.rawQuery(query, new String[]{name} );
        c.moveToFirst();
        String description = "";
        try{
            description = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return description;
    }

    /**
     * Yields the stored image name for the item, or "" when the name matches no row.
     */
    public String getItemImageName(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_IMAGE_NAME + " from " + TABLE_NAME + " where " + COLUMN_NAME +" = ?" ;
        Cursor c = db.rawQuery(query, new String[]{name} );
        c.moveToFirst();
        String imageName = "";
        try{
            imageName = c.getString(c.getColumnIndex(COLUMN_IMAGE_NAME));
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return imageName;
    }

    /**
     * SQLite stores the boolean as 1 or 0, which matches the = 1 tests in getItems(-1) and
     * isAddedToFavourite. Every row with this name is updated, and a name with no row changes
     * nothing.
     */
    public void updateFavourites(String name, boolean addToFavourites){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ADDED_TO_FAVOURITES,addToFavourites);
        db.update(TABLE_NAME, values,"name=?",new String[]{name});
        db.close();
    }

    /**
     * The boxed return is never null: it is false when the name is missing, the value isn't 1, or
     * the read throws.
     */
    public Boolean isAddedToFavourite(String name){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME + " where " + COLUMN_NAME +" = ?" ;
        Cursor c = db.rawQuery(query, new String[]{name} );
        c.moveToFirst();
        boolean isAdded = false;
        try{
            int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
            // Only exactly 1 counts as added; a stored 0 or 2 both give false.
            if(isAddedToFav == 1)
                isAdded = true;
            else
                isAdded = false;
        }catch (Exception e){
            e.printStackTrace();
        }
        c.close();
        db.close();
        return isAdded;
    }
}
