/*
 * Drives the members list through Robolectric against the in-memory server that AppTest starts.
 * The start page picks either the server list (radio0) or the kept local list (radio1). Rows are
 * checked text by text and their photos by the colour of one pixel, and search, filter and the
 * long-press menu are each exercised. Most tests wait for the three members of stubs/members.json
 * to be laid out, so the order Amina, Omar, then a third is relied on throughout.
 */
package com.obvonia.dankalia.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall screen lets all three rows be laid out at once, which matters because getChildCount and
 * getChildAt only see rows that are on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MembersListTest extends AppTest {

    /** The colours of stubs/face/Amina-Ali.png and of the placeholder drawable/vide. */
    static final int PHOTO = 0xff1e5ac8;
    static final int PLACEHOLDER = 0xff9e9e9e;

    @Test
    public void startPageOpensTheChosenList() {
        SearchActivity start = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(text(start.getWindow().getDecorView(), R.id.listfield).length() > 0);
        start.findViewById(R.id.radio1).performClick();
        start.findViewById(R.id.startsearchpage).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Clicking radio1 must send the string "2" as the extra, not the radio's position.
        assertEquals("2", intent.getStringExtra(SearchActivity.EXTRA_MESSAGE));
    }

    @Test
    public void serverListShowsEachMemberAndReplacesTheKeptOnes() throws Exception {
        // The member kept before loading has sync status 1, and the row count checked at the end
        // shows whether the server list replaced it.
        new DBController(RuntimeEnvironment.getApplication()).insertMembers(member("Old", 1L));
        ListView list = loadedList(R.id.radio0, 3);
        View amina = list.getChildAt(0);
        assertEquals("Amina Ali Hassan", text(amina, R.id.name));
        assertEquals("Tel: 01 23 45 67 89", text(amina, R.id.tel));
        assertEquals("Mobile: 06 11 22 33 44", text(amina, R.id.mobile));
        assertEquals("Email: amina@example.org", text(amina, R.id.email));
        assertEquals("12 rue des Lilas", text(amina, R.id.address));
        // Photos arrive after the text, so the test waits until the first row's pixel turns from
        // the placeholder grey to the photo blue.
        idleUntil(() -> pixel(amina) == PHOTO);
        // Omar has no photo on the server, so his row keeps the placeholder.
        assertEquals(PLACEHOLDER, pixel(list.getChildAt(1)));
        assertEquals("Mobile: No mobile found", text(list.getChildAt(1), R.id.mobile));
        assertEquals("Email: No email found", text(list.getChildAt(1), R.id.email));
        assertEquals("No addess found", text(list.getChildAt(2), R.id.address));
        // Exactly three rows means the old member was dropped and the server's three were stored.
        assertEquals(3, new DBController(list.getContext()).getReadableDatabase()
                .rawQuery("SELECT fname FROM members", null).getCount());
    }

    @Test
    public void downloadedMembersReachTheListOnlyOnTheUiThread() throws Exception {
        AtomicInteger listedInBackground = new AtomicInteger(-1);
        // The executor runs each task on the calling thread and then records how many items the
        // shared static list holds at that moment.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            task.run();
            listedInBackground.set(MainActivity.mItems.size());
        });
        loadedList(R.id.radio0, 3);
        // A count of 0 shows the task left mItems empty while it ran, so the list is only filled
        // later on the main looper; -1 would mean no task ran at all.
        assertEquals(0, listedInBackground.get());
    }

    @Test
    public void localListShowsKeptMembersWithoutPhotosOrUpdate() throws Exception {
        // Loading the server list first stores its members in the local database.
        loadedList(R.id.radio0, 3);
        // Renaming on the server after that load lets the local list prove it reads the stored
        // copy, since Amina must still show.
        server.members.get(0).getAsJsonObject().addProperty("fname", "Changed");
        ListView list = loadedList(R.id.radio1, 3);
        View amina = list.getChildAt(0);
        assertEquals("Amina Ali Hassan", text(amina, R.id.name));
        // Ten rounds give any photo download time to finish, and the row must still show the
        // placeholder afterwards.
        for (int i = 0; i < 10; i++) {
            idle();
        }
        assertEquals(PLACEHOLDER, pixel(amina));
        amina.performLongClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Entry 0 of the long-press menu, the update, is disabled in the local list.
        assertFalse(((MenuItem) menu.getListView().getAdapter().getItem(0)).isEnabled());
    }

    @Test
    public void unreachableServerShowsKeptMembersOrAnAlert() throws Exception {
        // With the server stopped and no members kept, the app must fall back to the
        // dialog_message alert.
        server.stop();
        MainActivity empty = openList(R.id.radio0);
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(empty.getString(R.string.dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        new DBController(empty).insertMembers(member("Hawa", 1L));
        // Once a member is kept, the same unreachable server list shows it instead, named as first
        // name then last name.
        assertEquals("Hawa Mohamed", text(loadedList(R.id.radio0, 1).getChildAt(0), R.id.name));
    }

    @Test
    public void searchMovesToTheFirstMatchingFirstName() throws Exception {
        ListView list = loadedList(R.id.radio0, 3);
        MainActivity activity = (MainActivity) list.getContext();
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // Passing false only types the query without submitting it, yet the selection already
        // moves to row 2.
        search.setQuery("sa", false);
        assertEquals(2, list.getSelectedItemPosition());
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Omar"));
        assertEquals(1, list.getSelectedItemPosition());
        // A name that matches no member puts the selection back on row 0.
        activity.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "retour"));
        assertEquals(0, list.getSelectedItemPosition());
    }

    @Test
    public void filterKeepsMatchingFirstNamesOrLeavesTheList() throws Exception {
        CompleteListAdapter adapter = (CompleteListAdapter) loadedList(R.id.radio0, 3).getAdapter();
        // No match leaves all three rows, not an empty list.
        filter(adapter, "zz");
        assertEquals(3, adapter.getCount());
        filter(adapter, "om");
        // Lower-case "om" still keeps Omar, so the match does not depend on case.
        assertEquals(1, adapter.getCount());
        assertEquals("Omar", ((Member) adapter.getItem(0)).getFname());
    }

    @Test
    public void longPressCallsEmailsLocatesAndUpdates() throws Exception {
        ListView list = loadedList(R.id.radio0, 3);
        MainActivity activity = (MainActivity) list.getContext();
        pick(list, 0, 1);
        assertEquals("tel:01 23 45 67 89", shadowOf(activity).getNextStartedActivity().getData().toString());
        pick(list, 0, 2);
        assertEquals("mailto:amina@example.org", shadowOf(activity).getNextStartedActivity().getData().toString());
        // Omar has no email, so the email entry gives a toast instead of starting an activity.
        pick(list, 1, 2);
        assertEquals("This member has no email", ShadowToast.getTextOfLatestToast());
        pick(list, 1, 3);
        assertEquals("To be implimented soon ", ShadowToast.getTextOfLatestToast());
        pick(list, 1, 0);
        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateUpdateMember.class.getName(), update.getComponent().getClassName());
        // The update intent carries Omar's id, 2, which ProfileTest also uses to load him.
        assertEquals("2", update.getStringExtra(MainActivity.EXTRA_MESSAGE));
    }

    /** Long-presses a row and clicks an entry of its context menu: update, call, email, locate. */
    private static void pick(ListView list, int row, int entry) throws InterruptedException {
        list.getChildAt(row).performLongClick();
        // Idling after the long press lets the context menu dialog appear before one of its items
        // is clicked.
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        idle();
    }

    private static void filter(CompleteListAdapter adapter, String text) throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // Filtering finishes off the main thread and reports through the listener, so a flag is
        // set there and waited on.
        adapter.getFilter().filter(text, count -> done.set(true));
        idleUntil(done::get);
    }

    private static int pixel(View row) {
        ImageView image = row.findViewById(R.id.imageView);
        // Reads the point at (25, 30). The cast fails if the image holds anything other than a
        // bitmap.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(25, 30);
    }

    private static ListView loadedList(int radio, int rows) throws InterruptedException {
        ListView list = openList(radio).findViewById(R.id.completeList);
        // Gives up after 200 rounds of idle, each 20 ms of real sleep plus 100 ms of looper time,
        // and fails through the assertion in idleUntil.
        idleUntil(() -> list.getChildCount() == rows);
        return list;
    }

    /**
     * Arguments follow the second Member constructor: last name Mohamed, an empty mobile, id 7 and
     * the given sync status; eligible is set to 0.
     */
    static Member member(String fname, Long syncstatus) {
        return new Member("Mohamed", fname, "hawa@example.org", "5 rue Nationale", "0320", "59000", "Lille",
                "pw", "France", "2024-06-01", syncstatus, 7L, "");
    }
}
