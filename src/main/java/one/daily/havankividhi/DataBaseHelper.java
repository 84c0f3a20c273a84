/*
 * Opens a read-only SQLite file shipped in the app's assets and copies it into the app's database
 * directory the first time the single shared helper is built. After that, each public query gets a
 * database from SQLiteOpenHelper, reads one column of table MataDin by parent id, favourite flag
 * or row name, and closes the database before returning. getItems lists the row names for one
 * parent or for the favourites, and the other lookups take one of those names. updateFavourites
 * flips the flag that the favourites list and isAddedToFavourite read back.
 */
package one.daily.havankividhi;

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
     * Table and column names used to build every query below; all of them must match the schema
     * inside the bundled asset file.
     */
    private static String TABLE_NAME = "MataDin";
    private static String COLUMN_ID = "id";
    private static String COLUMN_PARENT_ID = "parent_id";
    private static String COLUMN_NAME = "name";
    private static String COLUMN_DESCRIPTION = "description";
    private static String COLUMN_IMAGE_NAME = "image_name";
    private static String COLUMN_ADDED_TO_FAVOURITES = "added_to_favourites";

    /**
     * Used both as the asset file name to copy from and as the on-device database name, so the two
     * files must carry the same name.
     */
    private static final String DB_NAME = "Havan Krne ki Vidhi.db";
    private static final int DB_VERSION = 1;

    /**
     * The one shared helper, created lazily by getInstance.
     */
    private static DataBaseHelper instance;

    private DataBaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // The existence check runs before any getReadableDatabase call, so the asset copy is in
        // place before SQLiteOpenHelper opens the file.
        Log.d("DataBaseHelper", "IS DB EXISTS? : " + isDataBaseExists(context));
        if(!isDataBaseExists(context)){
            try {
                copyDataBase(context);
            } catch (IOException e) {
                // Removes a partly written copy, so the next construction finds no readable
                // database and retries the copy instead of opening a truncated file.
                context.getDatabasePath(DB_NAME).delete();
                throw new RuntimeException(e);
            }
        }
    }

    private static String getDatabasePath(final Context aContext, final String databaseName){
        return aContext.getDatabasePath(databaseName).getPath();
    }

    /**
     * Built from the application context, so the shared instance holds no reference to an
     * Activity.
     */
    public static DataBaseHelper getInstance(Context context) {
        if(instance == null) {
            instance = new DataBaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Streams the asset byte for byte into the database path; the path's parent directory is
     * created first when missing.
     */
    private void copyDataBase(Context aContext) throws IOException{

        InputStream myInput = aContext.getAssets().open(DB_NAME);

        try {
            String outFileName = getDatabasePath(aContext, DB_NAME);

            File f = aContext.getDatabasePath(DB_NAME).getParentFile();
            if (!f.exists()) {
                // mkdir creates only the last directory level, which is enough when only the
                // databases folder is absent.
                f.mkdir();
            }

            OutputStream myOutput = new FileOutputStream(outFileName);

            try {
                byte[] buffer = new byte[1024];
                int length;
                // Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written
                // as 1024, 1024 and 452 bytes.
                while ((length = myInput.read(buffer)) > 0){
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
     * Reports true only when the file opens as an SQLite database; a missing or unreadable file
     * throws SQLiteException, leaving checkDB null.
     */
    private boolean isDataBaseExists(Context aContext){
        SQLiteDatabase checkDB = null;
        try{
            checkDB = SQLiteDatabase.openDatabase(getDatabasePath(aContext, DB_NAME),
                    null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
            System.out.println(DB_NAME + " does not exists");
            // database does't exist yet.
        }

        return checkDB != null;
    }

    /**
     * Left empty: the tables come from the copied asset rather than being created here.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }

    /**
     * A parent_id of -1 lists the favourites instead of a parent's children; the result holds one
     * name per matching row, in cursor order.
     */
    public String[] getItems(int parent_id){

        SQLiteDatabase db = getReadableDatabase();

        String query ;
        if(parent_id == -1){
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_ADDED_TO_FAVOURITES + " = 1";
        }
        else {
            query = "select " + COLUMN_NAME + " from " + TABLE_NAME + " where " + COLUMN_PARENT_ID + " = " + parent_id;
        }
        Cursor c = db.rawQuery(query,null);

        c.moveToFirst();

        String[] names = new String[c.getCount()];
        int i = 0;
        try {
            do {
                // With zero rows moveToFirst fails, so reading the column would throw; the empty
                // array is returned instead.
                if(names.length == 0) {
                    break;
                }

                names[i] = c.getString(c.getColumnIndex(COLUMN_NAME));
                i++;
            } while (c.moveToNext());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        c.close();
        db.close();

        return names;
    }

    /**
     * Returns the id of the first row with this name, or -1 when no row matches, because reading
     * an empty cursor throws and is caught.
     */
    public int getIdFromName(String name){
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_ID + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query,new String[]{name});
        c.moveToFirst();
        int id = -1;
        try {
            id = c.getInt(c.getColumnIndex(COLUMN_ID));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        c.close();
        db.close();

        return id;
    }

    /**
     * Returns an empty string when no row has this name.
     */
    public String getItemDescription(String name){
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_DESCRIPTION + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?" ;
        Cursor c = db.rawQuery(query,new String[]{name});
        c.moveToFirst();
        String description = "";
        try {
            description = c.getString(c.getColumnIndex(COLUMN_DESCRIPTION));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        c.close();
        db.close();

        return description;
    }

    /**
     * Returns an empty string when no row has this name.
     */
    public String getItemImageName(String name){
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_IMAGE_NAME + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query,new String[]{name});
        c.moveToFirst();
        String imageName = "";
        try {
            imageName = c.getString(c.getColumnIndex(COLUMN_IMAGE_NAME));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        c.close();
        db.close();

        return imageName;

    }

    /**
     * Changes every row with this name; the boolean is bound as integer 1 or 0, matching the = 1
     * tests in getItems and isAddedToFavourite.
     */
    public void updateFavourites(String name, boolean addToFavourites){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_ADDED_TO_FAVOURITES,addToFavourites);
        db.update(TABLE_NAME,values,"name=?",new String[]{name});
        db.close();
    }

    /**
     * True only when the stored flag equals 1; an unknown name gives false.
     */
    public Boolean isAddedToFavourite(String name){
        SQLiteDatabase db = getReadableDatabase();
        String query = "select " + COLUMN_ADDED_TO_FAVOURITES + " from " + TABLE_NAME + " where " + COLUMN_NAME + " = ?";
        Cursor c = db.rawQuery(query,new String[]{name});
        c.moveToFirst();
        boolean isAdded = false;
        try{
            int isAddedToFav = c.getInt(c.getColumnIndex(COLUMN_ADDED_TO_FAVOURITES));
            isAdded = isAddedToFav == 1;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        c.close();
        db.close();

        return isAdded;
    }
}
