/*
 * Opens the member profile by id against the in-memory server and checks loading, saving and
 * creating. Each action waits for a visible answer before asserting: the first-name field for
 * loading, a new alert dialog for saving, and a toast for lookups. Server state is read back from,
 * or changed in, the server's members array, whose order is Amina, Omar, then a third member.
 */
package com.obvonia.dankalia.members;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    @Test
    public void profileShowsTheMemberWithoutItsPassword() throws Exception {
        CreateUpdateMember profile = loadedProfile("2", "Omar");
        assertEquals("Daoud", field(profile, R.id.lastname));
        assertEquals("0145678900", field(profile, R.id.telmaison));
        assertEquals("0699887766", field(profile, R.id.telmobile));
        assertEquals("", field(profile, R.id.cp));
        assertEquals("Lyon", field(profile, R.id.city));
        // The current-password box starts empty, although Omar's password, omar4567, is what a
        // save later has to match.
        assertEquals("", field(profile, R.id.pwdold));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.pwdmsg).getVisibility());
        // Omar may not create members, unlike Amina in eligibleMemberCreatesANewMember.
        assertFalse(profile.findViewById(R.id.creat_new).isEnabled());
    }

    @Test
    public void profileTellsOfUnknownMemberRefusedSaveAndNoNetwork() throws Exception {
        open("99");
        // An id the server doesn't know gives a toast naming the club.
        idleUntil(() -> "No member found for Sample Club".equals(ShadowToast.getTextOfLatestToast()));
        CreateUpdateMember omar = loadedProfile("2", "Omar");
        // Removing Omar on the server makes the save's update fail, and the answer dialog then
        // offers Exit.
        server.members.remove(1);
        save(omar, "omar4567");
        assertEquals("Exit", dialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // With no active network, opening a profile gives a toast at once, with no request to wait
        // for.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        open("1");
        assertEquals("There is no connexion to Internet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveUpdatesTheProfileOnlyWithTheCurrentPassword() throws Exception {
        CreateUpdateMember profile = loadedProfile("2", "Omar");
        ((EditText) profile.findViewById(R.id.city)).setText("Marseille");
        ((EditText) profile.findViewById(R.id.pwdnew)).setText("newpass1");
        save(profile, "wrong");
        // A wrong current password gives the msgpwd dialog.
        assertEquals(profile.getString(R.string.msgpwd), shadowOf(dialog()).getMessage().toString());
        save(profile, "omar4567");
        assertEquals(profile.getString(R.string.updateOk), shadowOf(dialog()).getMessage().toString());
        JsonObject omar = server.members.get(1).getAsJsonObject();
        assertEquals("Marseille", omar.get("city").getAsString());
        assertEquals("newpass1", omar.get("pwd").getAsString());
        // The phone never typed keeps the value loaded into the form.
        assertEquals("0145678900", omar.get("tel").getAsString());
        // The negative button of the success dialog closes the profile.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void eligibleMemberCreatesANewMember() throws Exception {
        CreateUpdateMember profile = loadedProfile("1", "Amina");
        Button save = profile.findViewById(R.id.save_update);
        // Create new empties the form and relabels the save button.
        profile.findViewById(R.id.creat_new).performClick();
        assertEquals("", field(profile, R.id.firstname));
        assertEquals(profile.getString(R.string.creer), save.getText().toString());
        ((EditText) profile.findViewById(R.id.firstname)).setText("Hawa");
        ((EditText) profile.findViewById(R.id.lastname)).setText("Mohamed");
        // An empty current password is enough when creating.
        save(profile, "");
        assertEquals(profile.getString(R.string.createOk), shadowOf(dialog()).getMessage().toString());
        JsonObject hawa = server.members.get(3).getAsJsonObject();
        // The server gives the new member one more than the highest id, so 3 + 1 = 4, and appends
        // it as the fourth element.
        assertEquals(4, hawa.get("id").getAsInt());
        assertEquals("Hawa", hawa.get("fname").getAsString());
    }

    /** Opens the profile with the intent that the members list sends for a member's update. */
    private static CreateUpdateMember open(String id) {
        // Builds the same intent the members list sends for an update, with the id as
        // EXTRA_MESSAGE.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateUpdateMember.class)
                .putExtra(MainActivity.EXTRA_MESSAGE, id);
        return Robolectric.buildActivity(CreateUpdateMember.class, intent).setup().get();
    }

    private static CreateUpdateMember loadedProfile(String id, String fname) throws InterruptedException {
        CreateUpdateMember profile = open(id);
        // The first name fills in only when the server's answer arrives, so it marks a finished
        // load.
        idleUntil(() -> field(profile, R.id.firstname).equals(fname));
        return profile;
    }

    /** Types the current password and clicks save, then waits for the dialog that answers. */
    private static void save(CreateUpdateMember profile, String pwd) throws InterruptedException {
        // Keeping the previous dialog makes the wait last until a new one is shown, rather than
        // returning at once on an old one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) profile.findViewById(R.id.pwdold)).setText(pwd);
        profile.findViewById(R.id.save_update).performClick();
        idleUntil(() -> dialog() != before);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String field(CreateUpdateMember profile, int id) {
        return text(profile.getWindow().getDecorView(), id);
    }
}
