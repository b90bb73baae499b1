/*
 * Checks the local database's sync bookkeeping. With no rows it reports being in sync. After one
 * member with sync status 0 and one with 1 are stored, it counts one member to sync and puts only
 * that member into the composed JSON, under keys such as tel, pays and date.
 */
package com.obvonia.dankalia.members;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBControllerTest {

    @Test
    public void countsAndComposesTheMembersToSync() {
        DBController db = new DBController(RuntimeEnvironment.getApplication());
        assertEquals("SQLite and Remote MySQL DBs are in Sync!", db.getSyncStatus());
        db.insertMembers(MembersListTest.member("Hawa", 0L));
        db.insertMembers(MembersListTest.member("Idris", 1L));
        // Status 0 marks the row still to sync, so Idris, at 1, is left out of both the count and
        // the JSON.
        assertEquals(1, db.dbSyncCount());
        assertEquals("DB Sync needed\n", db.getSyncStatus());
        JsonArray members = JsonParser.parseString(db.composeJSONfromSQLite()).getAsJsonArray();
        assertEquals(1, members.size());
        JsonObject hawa = members.get(0).getAsJsonObject();
        assertEquals("Hawa", hawa.get("fname").getAsString());
        assertEquals("Mohamed", hawa.get("lname").getAsString());
        assertEquals("0320", hawa.get("tel").getAsString());
        assertEquals("France", hawa.get("pays").getAsString());
        assertEquals("2024-06-01", hawa.get("date").getAsString());
        assertEquals(0, hawa.get("syncstatus").getAsInt());
    }
}
