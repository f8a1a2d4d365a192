/*
 * Stores membership cards (gym id, card number, name) in a three-column SQLite table and reads,
 * counts, inserts and deletes them through helpers inherited from AbstractSqlDAO. Inserts and
 * reads use the same app-mode test: in aggregate mode inserts write GymConstants.chainName as the
 * gym id and reads keep only rows with that id, otherwise inserts write the passed Gym's id and
 * reads keep every row. Each method works on the open SQLiteDatabase the caller passes in.
 * isNameColumnExist and addNameColumn let a caller bring an existing table up to the schema's NAME
 * column.
 */
package com.syterel.com.android.migym.Data.SQLiteDAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.datamodels.Gym;
import com.syterel.com.android.migym.Data.datamodels.MembershipCard;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class MembershipCardSqlDAO extends AbstractSqlDAO {


    /**
     * MemberShipCard Table and constants
     *
     */
    static String kMembershipCardTableName = "MembershipCard";
    /**
     * The table has no key or unique constraint, so the same card number can be stored more than
     * once, and deleteMembershipCard removes every copy of it.
     */
    static String kMembershipCardTableSchema = "CREATE TABLE " + kMembershipCardTableName + " ("
            + GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID + " TEXT,"
            + GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER + " TEXT,"
            + GymDataBaseConstants.MemberShipCardTable.NAME + " TEXT)";

    /**
     * The column order here fixes the cursor indexes used when reading, and with no WHERE clause
     * every row in the table is returned, leaving any filtering to Java.
     */
    static String kReadGymMembershipCardSql = "SELECT "
            + GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID
            + ","
            + GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER
            + ","
            + GymDataBaseConstants.MemberShipCardTable.NAME
            + " FROM "
            + kMembershipCardTableName
            + " ";
    static String kMembershipCardsCount = "SELECT COUNT(*) from " + kMembershipCardTableName;
    /**
     * The statement ends at "=" so the caller appends a quoted value, e.g. barcode 12345 gives
     * "... where <card number column>='12345'".
     */
    static String kMembershipCardsDelete = "DELETE FROM " + kMembershipCardTableName + " where "
            + GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER + "=";

    public MembershipCardSqlDAO(Context context) {
        super(context);
    }

    public boolean isMembershipTableExist(SQLiteDatabase db) {
        return super.isTableExists(db, kMembershipCardTableName);
    }

    /**
     * Method for reading membershipCards  paramGym
     *
     */
    public ArrayList<MembershipCard> readMembershipCardForGym(Gym paramGym,
                                                              SQLiteDatabase db) {

        String kReadMembershipCardSqlStmt = kReadGymMembershipCardSql;
        ArrayList<MembershipCard> membershipCards = new ArrayList<MembershipCard>();
        try {
            // The whole cursor walk runs while holding DatabaseHandler.lockObject.
            synchronized (DatabaseHandler.lockObject) {
                Cursor cursor = executeSqlAndMapSingleRow(kReadMembershipCardSqlStmt, db);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            MembershipCard membershipCard = new MembershipCard();
                            // Columns are read by enum ordinal, which works only while the enum's
                            // declaration order matches the SELECT order: gym id, card number,
                            // name.
                            membershipCard.setGymResultId(cursor.getString(GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID
                                    .ordinal()));
                            membershipCard.setMembershipNumber(cursor
                                    .getString(GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER.ordinal()));

                            membershipCard
                                    .setBarcodeName(cursor.getString(GymDataBaseConstants.MemberShipCardTable.NAME.ordinal()));

                            // In aggregate mode a row is kept only if its gym id equals chainName;
                            // a null gym id throws here, and the catch below logs it and returns
                            // just the cards gathered so far.
                            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                                if (membershipCard.getGymResultId().equals(GymConstants.chainName)) {
                                    membershipCards.add(membershipCard);
                                }
                            } else {
                                membershipCards.add(membershipCard);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            // Failures are logged, not rethrown, so the caller always gets a list, possibly empty,
            // instead of an exception.
            Crashlytics.log(Log.ERROR, "Exception MembershipCardSqlDAO readMembershipCardForGym", e.getMessage());
        } finally {
            // Runs whether the read succeeded or failed.
            Log.d("Completed", "MembershipCardSqlDAO readMembershipCardForGym");
        }
        return membershipCards;
    }

    /**
     * Method for getting the membership card count
     *
     */
    public int countOfMembershipCards(Gym paramGym, SQLiteDatabase db) {

        // Counts every row in the table whatever Gym is passed, so in aggregate mode it can exceed
        // the size of the list readMembershipCardForGym returns.
        return executeCountSql(kMembershipCardsCount, db);

    }

    /**
     * Method for Inserting membership card data into database
     *
     */
    public void insertMembershipCards(Gym paramGym, SQLiteDatabase db, String barCode, String name) {
        ContentValues values = new ContentValues();
        // Matches the read filter: aggregate-mode rows get chainName as their gym id so
        // readMembershipCardForGym will return them.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            values.put(GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID.toString(), GymConstants.chainName);

        } else {
            values.put(GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID.toString(), paramGym.getGymResultId());

        }
        values.put(GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER.toString(), barCode);
        values.put(GymDataBaseConstants.MemberShipCardTable.NAME.toString(), name);
        insertToDataBase(values, db, kMembershipCardTableName);
    }

    /**
     * Method for deleting membership card from database
     *
     */
    public void deleteMembershipCard(Gym paramGym, SQLiteDatabase db, String selectedBarcode) {
        // sqlEscapeString wraps the value in single quotes and doubles any inner quote, e.g. O'K
        // becomes 'O''K'; String.valueOf turns a null barcode into the text "null".
        String kRemoveAllGymMembershipCardSqlStmt = kMembershipCardsDelete
                + DatabaseUtils.sqlEscapeString(String.valueOf(selectedBarcode));
        executeSql(kRemoveAllGymMembershipCardSqlStmt, db);
    }

    public boolean isNameColumnExist(SQLiteDatabase db) {
        // Lets a caller test for the NAME column before calling addNameColumn.
        return isTableColumnExist(db, kMembershipCardTableName, GymDataBaseConstants.MemberShipCardTable.NAME.toString());
    }

    /**
     * Call only when isNameColumnExist has returned false.
     */
    public void addNameColumn(SQLiteDatabase db) {
        addColumn(db, kMembershipCardTableName, GymDataBaseConstants.MemberShipCardTable.NAME.toString());
    }
}
