/*
 * Keeps a local SQLite copy of members in a single members table and tracks which rows still need
 * to be sent to the server. SQLiteOpenHelper calls onCreate on first use and onUpgrade when
 * MainActivity.DATABASE_VERSION rises. insertMembers writes rows and getAllMembers reads them back
 * into MainActivity.mItems. composeJSONfromSQLite, dbSyncCount and getSyncStatus look only at rows
 * whose syncstatus is 0. Each query method opens the database and closes it before returning.
 */
package com.obvonia.dankalia.members;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class DBController extends SQLiteOpenHelper {

	public DBController(Context applicationcontext) {
		super(applicationcontext, MainActivity.DATABASE_NAME, null, MainActivity.DATABASE_VERSION);

	}

	// Creates Table
	@Override
	public void onCreate(SQLiteDatabase database) {
		String query;
		// The readers fetch columns by position, so this order matters: e.g. index 8 is tel and
		// index 12 is syncstatus. _id is the local key, and id_mem holds the member's id.
		query = "create table members(_id integer primary key autoincrement, id_mem integer , fname text"
				+ "  not null, lname text not null, email text, address text, zip text, city"
				+ " text, tel text, pwd text, country text, date text, syncstatus interger );";
		database.execSQL(query);
	}

	// Upgrades Table
	@Override
	public void onUpgrade(SQLiteDatabase database, int version_old,
			int current_version) {
		String query;
		// Upgrading drops the table, so every local row, synced or not, is lost before the table
		// is recreated empty.
		query = "DROP TABLE IF EXISTS members";
		database.execSQL(query);
		onCreate(database);
	}

	// Gets member records from SQLite
	public List<Member> getAllMembers() {
		// The table has no mobile column, so every member read here gets an empty mobile.
		String mobile = "";
		String selectQuery = "SELECT  * FROM members";
        SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		// Rows are appended to the shared MainActivity.mItems, which is not cleared here, and that
		// same list is returned.
		if (cursor.moveToFirst()) {
			do {
				// _id is read but not passed on; the member gets id_mem as its id.
				Long id = cursor.getLong(0);
                Long id_mem = cursor.getLong(1);
                String fname = cursor.getString(2);
                String lname = cursor.getString(3);
                String email = cursor.getString(4);
                String address = cursor.getString(5);
				String zip = cursor.getString(6);
                String city = cursor.getString(7);
                String tel = cursor.getString(8);
				String pwd = cursor.getString(9);
				String country = cursor.getString(10);
				String date = cursor.getString(11);
				Long syncstatus = cursor.getLong(12);

                Member m = new Member(lname, fname, email, address, tel, zip, city,
                        pwd, country, date, syncstatus, id_mem, mobile);
                MainActivity.mItems.add(m);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();
		return MainActivity.mItems;
	}

	// Inserts a member
    public void insertMembers(Member m) {
        SQLiteDatabase database = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        // id_mem takes the member's id, while SQLite assigns _id itself.
        values.put("id_mem", m.getId());
        values.put("fname", m.getFname());
        values.put("lname", m.getLname());
        values.put( "email", m.getEmail());
        values.put("address", m.getAddress());
        values.put("zip", m.getZip());
        values.put("city", m.getCity());
        values.put("tel", m.getTel());
        values.put("pwd", m.getPwd());
        values.put("country", m.getPays());
        values.put("date", m.getDate());
        values.put("syncstatus", m.getSyncstatus());
        // insertOrThrow throws SQLException when a row cannot be inserted, for example when fname
        // or lname is null and breaks the not null rule.
        database.insertOrThrow("members", null, values);
        // Always close the database connection
        database.close();
    }

	// Compose JSON out of SQLite records
	public String composeJSONfromSQLite() {
		List<Member> members = new ArrayList<>();
        // Selects only rows not yet synced, those with syncstatus 0.
        String selectQuery = "SELECT  * FROM members where syncstatus = '" + 0
                + "'";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				long id = cursor.getLong(0);
                String fname = cursor.getString(2);
                String lname = cursor.getString(3);
                String email = cursor.getString(4);
                String address = cursor.getString(5);
                String zip = cursor.getString(6);
                String city = cursor.getString(7);
                String tel = cursor.getString(8);
                String pwd = cursor.getString(9);
                String country = cursor.getString(10);
                String date = cursor.getString(11);
                Long syncstatus = cursor.getLong(12);
                // Unlike getAllMembers, this passes the local _id as the member id, not id_mem.
                Member m = new Member(lname, fname, email, address, tel, zip, city,
                        pwd, country, date, syncstatus, id, "");
                members.add(m);
			} while (cursor.moveToNext());
		}
		cursor.close();
		database.close();

		// Convert ArrayList to JSON
		Gson gson = new GsonBuilder().create();

		// Gson writes the list as a JSON array; with no unsynced rows the result is "[]".
		return gson.toJson(members);
	}

	// Get Sync status of SQLite
	public String getSyncStatus() {
		String msg = null;
		// Any count above 0 reports that a sync is needed.
		if (this.dbSyncCount() == 0) {
			msg = "SQLite and Remote MySQL DBs are in Sync!";
		} else {
			msg = "DB Sync needed\n";
		}
		return msg;
	}

	// Get SQLite records that are yet to be Synced
	public int dbSyncCount() {
		int count;
		String selectQuery = "SELECT  _id FROM members where syncstatus = '" + 0
				+ "'";
		SQLiteDatabase database = this.getWritableDatabase();
		Cursor cursor = database.rawQuery(selectQuery, null);
		// getCount gives the number of matching rows without reading their values.
		count = cursor.getCount();
		cursor.close();
		database.close();
		return count;
	}

	// Update Sync status against each User ID
	public void updateSyncStatus(String id, String status) {
		SQLiteDatabase database = this.getWritableDatabase();
		String updateQuery = "Update users set udpateStatus = ? where userId=?";
		Log.d("query", updateQuery);
		// status and id bind to the two placeholders in that order.
		database.execSQL(updateQuery, new Object[]{status, id});
		database.close();
	}

}
