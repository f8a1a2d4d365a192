/*
 * Base SQLiteOpenHelper for the app's DAOs, bound to the file at
 * Utilities.getDataBasePath(context)+DATABASE_NAME. It can seed a database by copying a same-named
 * asset (createDataBase, copyDataBase) and open it read-write (openDataBase). It also offers
 * raw-SQL, insert, count and schema-check helpers that take a caller's SQLiteDatabase. When a
 * non-null handle passed in is closed, those helpers reopen the default file through openDBIfNot.
 * onCreate and onUpgrade only log, so schema comes from the copied asset and addColumn. Most
 * failures are logged to Crashlytics and turned into defaults (an empty or closed cursor, 0,
 * false) rather than thrown.
 */
package com.syterel.com.android.migym.Data.SQLiteDAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AbstractSqlDAO extends SQLiteOpenHelper {
    /**
     * Copied from Utilities.DATABASE_VERSION when the class loads and handed to SQLiteOpenHelper
     * as the schema version.
     */
    private static int DATABASE_VERSION = Utilities.DATABASE_VERSION;

    protected final Context myContext;

    public AbstractSqlDAO(Context context) {
        // The helper's database name is the same concatenation openDBIfNot uses, so both refer to
        // one file.
        super(context, Utilities.getDataBasePath(context)+Utilities.DATABASE_NAME, null, DATABASE_VERSION);
        this.myContext = context;
    }

    /**
     * Builds no tables and only logs.
     */
    public void onCreate(SQLiteDatabase db) {
        Log.d("ONCreate AbstractSqlDAO", "oncreate");

    }

    /** Last database opened through openDataBase. */
    private static SQLiteDatabase myDataBase = null;

    /** * Open the database, so we can query it */
    public SQLiteDatabase openDataBase(String DATABASE_PATH, String DATABASE_NAME) throws SQLException{
        //Open the database
        try {
            // Opens only when the file is already present. Otherwise the static myDataBase, shared
            // by every instance, is returned unchanged; it is null before any successful open.
            if (checkLocalDataBase(DATABASE_PATH, DATABASE_NAME)) {
                // Opens read-write without setting up localized collators.
                myDataBase = SQLiteDatabase.openDatabase(DATABASE_PATH+DATABASE_NAME, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READWRITE);
            }
        }
        catch (Exception e) {
            // A failed open is only logged, and the caller receives whatever myDataBase held
            // before.
            com.crashlytics.android.Crashlytics.log(Log.ERROR, "Exception AbstractSqlDAO openDataBase", e.getMessage());
        }
        return myDataBase;
    }

    /** * Creates a empty database on the system and rewrites it with your own database. * */
    public void createDataBase(String DATABASE_PATH, String DATABASE_NAME) throws IOException{
        // An existing file is never replaced, so a newer asset is not copied over a database
        // already on the device.
        boolean dbExist = checkLocalDataBase(DATABASE_PATH, DATABASE_NAME);
        if(dbExist){
            Log.d("Dtabase","Exist");
        }else{
            Log.d("Dtabase","Create");
            try {
                try {
                    // Opening the helper's own database first creates its file. A failure here is
                    // only logged and the copy still goes ahead.
                    this.getReadableDatabase();
                } catch(Exception e) {
                    Crashlytics.log(Log.ERROR, "getReadableDatabase AbstractSqlDAO createDataBase", e.getMessage());
                }
                copyDataBase(DATABASE_PATH, DATABASE_NAME);
            } catch (IOException e) {
                Crashlytics.log(Log.ERROR, " AbstractSqlDAO createDataBase", e.getMessage());
                // A failed copy is rethrown as an Error, which catch (Exception) blocks do not
                // intercept.
                throw new Error("Error copying database");
            }
        }
    }

    /** * Check if it exists before coping. * @return true if it exists, false if it doesn't */
    private boolean checkLocalDataBase(String DATABASE_PATH, String DATABASE_NAME) {
        File databaseFile = null;
        try{
            String myPath = DATABASE_PATH + DATABASE_NAME;
            databaseFile= new File(myPath);
        }catch (SQLiteException e) {
            Crashlytics.log(Log.ERROR, " AbstractSqlDAO checkLocalDataBase", e.getMessage());
        }
        // The answer rests only on the file being present, not on it being a valid database.
        boolean isExists = databaseFile.exists();

        return isExists;
    }

    /** * * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled. * This is done by transfering byte stream. * */
    public void copyDataBase(String DATABASE_PATH, String DATABASE_NAME) throws IOException{
        Log.d("#####################", "ASSETS&&&&&&&");

        //Open your local db as the asset stream
        InputStream myInput = null;
        //Open the empty db as the output stream
        OutputStream myOutput = null;
        //Transfer bytes from the input file to the output file
        int length;

        //Path to the just created empty db
        String outFileName = DATABASE_PATH + DATABASE_NAME;

        try {
            // The asset must have the same name as the target file.
            myInput = myContext.getAssets().open(DATABASE_NAME);
            //Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            // The loop copies 1024-byte chunks until read returns -1. A 2500-byte asset, for
            // example, takes reads of 1024, 1024 and 452.
            while ((length = myInput.read(buffer)) > 0){
                myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();


        } catch (IOException e) {
            // A copy failure removes the partly written file and is passed on to the caller.
            Crashlytics.log(Log.ERROR, " AbstractSqlDAO copyDataBase", e.getMessage());
            new File(outFileName).delete();
            throw e;
        }
    }

    /** Close the database */
    public void closeDataBase(SQLiteDatabase sqLiteDb){
        // A null or already-closed handle is ignored.
        if(sqLiteDb != null && sqLiteDb.isOpen()){
            sqLiteDb.close();
        }
    }

    /**
     * Starts from an empty one-column MatrixCursor, so a null handle still returns a non-null
     * cursor with no rows. A closed handle is swapped for a fresh one from openDBIfNot. The caller
     * must close the returned cursor.
     */
    public Cursor readDataFromDatabase(String sql, SQLiteDatabase sqLiteDb1){
        Cursor c = null;
        c = new MatrixCursor(new String[]{"_id"});
        try {SQLiteDatabase sqLiteDb = sqLiteDb1;
            if (sqLiteDb != null) {
                if (!sqLiteDb.isOpen()) {
                    sqLiteDb = openDBIfNot();
                }

                c = sqLiteDb.rawQuery(sql,null);
            }
        } catch(Exception e) {
            // After a failure the cursor returned to the caller has already been closed.
            c.close();
            Crashlytics.log(Log.ERROR, " AbstractSqlDAO readDataFromDatabase", e.getMessage());
        }
        return c;
    }

    public  void insertToDataBase(ContentValues cv, SQLiteDatabase db1, String tablenmae) {
        SQLiteDatabase db = db1;

        // A null or closed handle is replaced by the default database. The row ID, or -1 on
        // failure, that insert returns is discarded.
        if (db == null || !db.isOpen()) {
            db = openDBIfNot();
        }

        db.insert(tablenmae, null, cv);
    }

    /**
     * A null handle returns false without running any query.
     */
    public  boolean isTableExists(SQLiteDatabase db1,String tableName) {
        SQLiteDatabase db = db1;
        boolean isTableExists = false;
        if(db != null){
            if (db != null && !db.isOpen()){
                db = openDBIfNot();
            }
            // Holding DatabaseHandler.lockObject serializes this query with the other code that
            // locks the same object.
            synchronized (DatabaseHandler.lockObject) {
                // quotes in the name are doubled so it stays a single SQL literal
                Cursor cursor = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table' AND name='"+String.valueOf(tableName).replace("'", "''")+"'", null);
                if (cursor != null) {
                    try {
                        // Any row from sqlite_master means the table exists. Returning from inside
                        // the try still runs the finally, which closes the cursor.
                        if (cursor.moveToFirst()) {
                            do {
                                if (cursor.getCount()>0) {
                                    isTableExists = true;
                                    return true;
                                }
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        Crashlytics.log(Log.ERROR, " AbstractSqlDAO isTableExists", e.getMessage());
                    } finally{
                        Log.d("Completed","isTableExists");
                        if(cursor != null)
                            cursor.close();
                    }
                }
            }
        }
        return isTableExists;
    }
    /**
     * Opens the default file with CREATE_IF_NECESSARY, so a missing file becomes a new empty
     * database. The helpers that call this do not close the handle it returns.
     */
    private SQLiteDatabase openDBIfNot() {
        return SQLiteDatabase.openDatabase(Utilities.getDataBasePath(myContext) + Utilities.DATABASE_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
    }

    /**
     * Version bumps change no schema here.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("oldVersion",""+ oldVersion);
        Log.d("newVersion",""+ newVersion);
    }

    public void executeSql(String sql, SQLiteDatabase sqLiteDb1){
        SQLiteDatabase sqLiteDb = sqLiteDb1;
        // Only a non-null closed handle is reopened; a null handle reaches execSQL as null. SQL
        // errors propagate to the caller.
        if (sqLiteDb != null && !sqLiteDb.isOpen()) {
            sqLiteDb = openDBIfNot();
        }
        sqLiteDb.execSQL(sql);
    }

    /**
     * Returns the first column of the first row as an int: a "SELECT COUNT(*)" over 3 rows gives
     * 3. It returns 0 when there are no rows or the query fails. The cursor is read under
     * DatabaseHandler.lockObject.
     */
    public int executeCountSql(String sqlStatement, SQLiteDatabase sigleDb){
        synchronized(DatabaseHandler.lockObject){
            int recordCount = 0;
            // This cursor is closed once the count is read.
            Cursor crs = readDataFromDatabase(sqlStatement, sigleDb);
            try {
                if (crs != null) {
                    if (crs.moveToFirst()) {
                        recordCount = crs.getInt(0);
                    }
                }
            } catch(Exception e) {
                Crashlytics.log(Log.ERROR, " AbstractSqlDAO executeCountSql", e.getMessage());
            } finally {
                if (crs != null) crs.close();
            }
            return recordCount;
        }
    }

    /**
     * Returns the full cursor from readDataFromDatabase; no row limit is applied here.
     */
    public Cursor executeSqlAndMapSingleRow(String sqlStatement, SQLiteDatabase sqLiteDb1){
        return readDataFromDatabase(sqlStatement, sqLiteDb1);
    }

    /**
     * Column names come from a "limit 1" query, and a cursor reports its column names even when no
     * row matches. Matching is exact and case-sensitive through List.contains. A missing table is
     * logged and gives false.
     */
    public Boolean isTableColumnExist(SQLiteDatabase sqLiteDb, String tableCannotbeEmptyname, String columnName)
    {
        Cursor c = null;
        List<String> columnNames = null;
        try {
            SQLiteDatabase sqLiteDb1 = sqLiteDb;
            if (sqLiteDb1 != null && !sqLiteDb1.isOpen()) {
                sqLiteDb1 = openDBIfNot();
            }

            c = sqLiteDb1.rawQuery("select * from " + tableCannotbeEmptyname + " limit 1", null);
            if(c != null){
                columnNames = new ArrayList<>(Arrays.asList(c.getColumnNames()));
            }
        } catch(Exception e) {
            Crashlytics.log(Log.ERROR, "isTableColumnExist AbstractSqlDAO ", e.getMessage());
        }

        finally {
            if (c != null) c.close();
        }
        if((columnNames!=null) && columnNames.contains(columnName)){
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);
    }

    /**
     * Table and column names are concatenated unquoted, and the new column is typed TEXT. No
     * exception is caught, so a failure such as an existing column reaches the caller.
     */
    public void addColumn(SQLiteDatabase sqLiteDb, String tableCannotbeEmptyname, String newColumnname) {
        String alteredSQL = "ALTER TABLE " + tableCannotbeEmptyname + " ADD COLUMN " + newColumnname + " TEXT";
        sqLiteDb.execSQL(alteredSQL);
    }
}
