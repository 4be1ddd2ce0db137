/*
 * Stores priority IP or URL entries in a local SQLite table and reads them back. The helper
 * creates the table on first open, and drops and rebuilds it when the version is raised.
 * Add_IPAddress inserts a row and lets SQLite assign its id. Get_Single_IPAddress and
 * Get_PriorityIPAddress map rows into PriorityIPAddress objects by column position (id, priority
 * id, IP/URL). Update_PriorityIPAddress rewrites the two text columns of the row whose id matches.
 */
package com.lanronia.periit.Handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandlerIPAddress extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade, which discards all stored rows.
     */
    private static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "IPAddressManager";
    public static final String TABLE_IPADDRESS = "IPAddressTable";
    private static final String KEY_ID = "id";
    private static final String KEY_PRIORITY_ID = "priority_id";
    private static final String KEY_PRIOROTY_IP_URL = "priority_ip_url";

    /**
     * Get_PriorityIPAddress reuses this list: every call clears and refills the same object, so a
     * list returned earlier changes on the next call.
     */
    List<PriorityIPAddress> ipAddressArrayList = new ArrayList<PriorityIPAddress>();

    public DatabaseHandlerIPAddress(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The readers fetch columns by index 0, 1 and 2, so they rely on the order id,
        // priority_id, priority_ip_url. An INTEGER PRIMARY KEY id is SQLite's row id and is filled
        // in automatically when an insert omits it.
        String CREATE_IPADDRESS_TABLE = "CREATE TABLE " + TABLE_IPADDRESS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_PRIORITY_ID + " TEXT,"
                + KEY_PRIOROTY_IP_URL + " TEXT" + ")";
        db.execSQL(CREATE_IPADDRESS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DROP TABLE IF EXISTS " + TABLE_IPADDRESS);
        onCreate(db);

    }

    /**
     * KEY_ID is not put into the values, so SQLite assigns the next row id and any _id set on
     * allData is ignored.
     */
    public void Add_IPAddress(PriorityIPAddress allData) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(KEY_PRIORITY_ID, allData.get_priority_id());
        contentValues.put(KEY_PRIOROTY_IP_URL, allData.get_priority_ip_url());
        // Inserting Row
        db.insert(TABLE_IPADDRESS, null, contentValues);
        db.close(); // Closing database connection
    }

    /**
     * Looks up one row by id. When no row matches, moveToFirst returns false, the getString call
     * throws, and the method prints the trace and returns null.
     */
    public PriorityIPAddress Get_Single_IPAddress(int id) {
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            Cursor cursor = db.query(TABLE_IPADDRESS, new String[]{KEY_ID,
                            KEY_PRIORITY_ID, KEY_PRIOROTY_IP_URL}, KEY_ID + "=?",
                    new String[]{String.valueOf(id)}, null, null, null, null);
            if (cursor != null)
                cursor.moveToFirst();

            PriorityIPAddress priorityIPAddress = new PriorityIPAddress(
                    Integer.parseInt(cursor.getString(0)),
                    cursor.getString(1),
                    cursor.getString(2));

            cursor.close();
            db.close();
            return priorityIPAddress;

        } catch (Exception generalException) {
            generalException.printStackTrace();


            return null;
        }
    }

    public List<PriorityIPAddress> Get_PriorityIPAddress() {
        try {
            ipAddressArrayList.clear();
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT  * FROM " + TABLE_IPADDRESS,
                    null);
            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    PriorityIPAddress priorityIPAddress = new PriorityIPAddress();

                    // The integer id column is read as text and parsed back to an int.
                    priorityIPAddress.set_id(Integer.parseInt(cursor.getString(0)));
                    priorityIPAddress.set_priority_id(cursor.getString(1));
                    priorityIPAddress.set_priority_ip_url(cursor.getString(2));

                    // Adding address to list
                    ipAddressArrayList.add(priorityIPAddress);

                } while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

            return ipAddressArrayList;
        } catch (Exception e) {
            // On failure the list is returned holding whatever rows were added before the error.
            Log.e("all_subjects", "" + e);
        }
        return ipAddressArrayList;
    }

    // Updating a particular IP address entry.
    public int Update_PriorityIPAddress(PriorityIPAddress allData) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(KEY_PRIORITY_ID, allData.get_priority_id());
        contentValues.put(KEY_PRIOROTY_IP_URL, allData.get_priority_ip_url());

        // Returns the number of rows changed. An object built with the two-argument constructor
        // has _id 0, so it matches no row whose id SQLite assigned, since those start at 1.
        return db.update(TABLE_IPADDRESS, contentValues, KEY_ID + " = ?",
                new String[]{String.valueOf(allData.get_id())});

    }

}
