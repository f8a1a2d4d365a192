/*
 * Stores and reads free-trial-pass requests in the FreeTrialPass table, keyed by gym result ID.
 * Reads build a SELECT whose column order follows the FreeTrialPassTable constants and map each
 * row back by each constant's ordinal(). Inserts take column names from the same constants'
 * toString(). Deletes remove every row for a gym. All SQL runs through AbstractSqlDAO helpers on
 * the caller's database handle.
 */
package com.syterel.com.android.migym.Data.SQLiteDAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.datamodels.FreeTrialPass;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FreeTrialPassSqlDAO extends AbstractSqlDAO{
    /**
     * Used only for inserts; the SQL strings below name the table "FreeTrialPass" themselves, so a
     * rename must change both.
     */
    private String tableName = "FreeTrialPass";

    public FreeTrialPassSqlDAO(Context context) {
        super(context);
    }

    /**
     * Rows are read back by each constant's ordinal(), so this column list must match the enum's
     * declaration order. For example, NAME_OF_USER must be second here and have ordinal 1.
     */
    private String kReadGymFreeTrialPassSql = "SELECT " +
            GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID         + "," +
            GymDataBaseConstants.FreeTrialPassTable.NAME_OF_USER          + "," +
            GymDataBaseConstants.FreeTrialPassTable.PHONENUMBER_OF_USE    + "," +
            GymDataBaseConstants.FreeTrialPassTable.LOCATION_OF_GYM       + "," +
            GymDataBaseConstants.FreeTrialPassTable.EMAIL_OF_USER         + "," +
            GymDataBaseConstants.FreeTrialPassTable.DATE_REQ_BY_USE             +
            " FROM FreeTrialPass WHERE "  + GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID + " = '";

    /**
     * The ID is appended after the opening quote and a closing quote is added by the caller.
     */
    private String kRemoveFreeTrialPassSql = "DELETE FROM FreeTrialPass WHERE " + GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID + " = '";
    private String kTrialPassTableCount = "SELECT COUNT(*) from FreeTrialPass WHERE "  + GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID + " = '%@'";

    /**
     * Deletes every row for the gym. String.valueOf turns a null ID into the text "null", which
     * matches rows storing that text rather than SQL NULL.
     */
    public void removeAllFreeTrialPassesForGym(Gym gym, SQLiteDatabase sigleDb) {
        // the statement prefix already ends with the opening quote
        String removeFreeTrialPassSqlStmt = (kRemoveFreeTrialPassSql + String.valueOf(gym.getGymResultId()).replace("'", "''") + "\'");
        executeSql(removeFreeTrialPassSqlStmt, sigleDb);
    }

    /**
     * A null gym gives an empty list without touching the database.
     */
    public List<FreeTrialPass> readFreeTrailPassForGym(Gym gym, SQLiteDatabase sigleDb) {
        List<FreeTrialPass> freeTrialPassDetails = new ArrayList<FreeTrialPass>();
        if(gym!= null) {
            String kReadGymFreeTrialPassSqlStmt = (kReadGymFreeTrialPassSql + String.valueOf(gym.getGymResultId()).replace("'", "''")+ "\'");
            try {
                // Reading is done under DatabaseHandler.lockObject, the same lock executeCountSql
                // and isTableExists use.
                synchronized(DatabaseHandler.lockObject) {
                    // The returned cursor holds every row for the gym.
                    Cursor cursor = executeSqlAndMapSingleRow(kReadGymFreeTrialPassSqlStmt, sigleDb);
                    if(cursor != null){
                        if(cursor.moveToFirst()) {
                            do{
                                FreeTrialPass freeTrialPass = new FreeTrialPass();

                                freeTrialPass.setGymResultId(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID.ordinal()));
                                freeTrialPass.setNameOfUser(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.NAME_OF_USER.ordinal()));
                                freeTrialPass.setPhoneNumberOfUser(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.PHONENUMBER_OF_USE.ordinal()));
                                freeTrialPass.setLocationOfGym(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.LOCATION_OF_GYM.ordinal()));
                                freeTrialPass.setEmailOfUser(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.EMAIL_OF_USER.ordinal()));
                                freeTrialPass.setFreePassRequestedDate(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.DATE_REQ_BY_USE.ordinal()));

                                freeTrialPassDetails.add(freeTrialPass);

                            }while(cursor.moveToNext());
                            cursor.close();

                        }
                    }
                }
            } catch(Exception e) {
                // A failure while mapping is logged, and the rows mapped before it are still
                // returned.
                Crashlytics.log(Log.ERROR, "Exception FreeTrialPassSqlDAO readFreeTrailPassForGym", e.getMessage());
            } finally {
                Log.d("Completed","FreeTrialPassSqlDAO readFreeTrailPassForGym");
            }
        }
        return freeTrialPassDetails;
    }
    /**
     * Column keys use each constant's toString(), the same text the SELECT concatenates, so writes
     * and reads name the same columns.
     */
    public void insertFreePassData(FreeTrialPass freeTrialPass,SQLiteDatabase sigleDbObject) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID.toString(),freeTrialPass.getGymResultId());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.NAME_OF_USER.toString(),freeTrialPass.getNameOfUser());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.PHONENUMBER_OF_USE.toString(),freeTrialPass.getPhoneNumberOfUser());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.LOCATION_OF_GYM.toString(),freeTrialPass.getLocationOfGym());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.EMAIL_OF_USER.toString(),freeTrialPass.getEmailOfUser());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.DATE_REQ_BY_USE.toString(), freeTrialPass.getFreePassRequestedDate());

        // No duplicate check is made, so inserting the same pass twice gives two rows, and both
        // are read back.
        insertToDataBase(contentValues,sigleDbObject,tableName);

    }
}
