/*
 * Walks the real route to the info screen: two profiles are stored, the launcher builds the sorted
 * list, details for the other profile are opened and destroyed, and the details at position 0 tap
 * "more". The intent that tap starts is built into an AddProfileInfo. One test saves edits and
 * checks every copy and screen they reach; the other leaves by the up arrow and checks that
 * nothing changed.
 */
package com.quanobex.quanobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The details' "more" link, AddProfileInfo and its save. */
@RunWith(RobolectricTestRunner.class)
public class AddProfileInfoTest {

    private ActivityController<ProfileDetailActivity> detailsScreen;
    private ProfileDetailActivity details;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    /** Opens the details of the first listed profile (Ada) and taps "more". */
    private AddProfileInfo openMore(String id) {
        Profile ada = Fixtures.profile(id, "Ada", "Obi", "Female");
        ada.setPhone("0801");
        ada.setEmail("ada@x.ng");
        // The other profile is stored first, so position 0 being the given id rests on the sort
        // the list screen applies when launched on the next line.
        Fixtures.store(Fixtures.profile(id + "-z", "Zik", "Eze", "Male"), ada);
        Robolectric.buildActivity(ProfileActivity.class).setup();
        // Details of the other profile, opened and left: gone screens must not hear the save.
        Robolectric.buildActivity(ProfileDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProfileDetailActivity.class).putExtra("INDEX", 1)).setup().pause().stop().destroy();
        detailsScreen = Robolectric.buildActivity(ProfileDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ProfileDetailActivity.class).putExtra("INDEX", 0)).setup();
        details = detailsScreen.get();
        Fixtures.idle();
        details.findViewById(R.id.profile_more).performClick();
        // The details set this trigger before starting the info screen; each test later expects it
        // gone.
        assertEquals("ADDPROFILE_INFO", Fixtures.tinyDB().getString("SENSOR_TRIGGER"));
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(AddProfileInfo.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(AddProfileInfo.class, next).setup().get();
    }

    private static EditText field(AddProfileInfo info, int id) {
        return info.findViewById(id);
    }

    private static Profile byId(List<Profile> profiles, String id) {
        for (Profile p : profiles) if (p.getId().equals(id)) return p;
        return null;
    }

    /** How many registrations hear the local broadcast action. */
    @SuppressWarnings("unchecked")
    private static int listeners(String action) throws Exception {
        // Reads the private action map of LocalBroadcastManager by reflection, so it depends on
        // that field's name; an action nobody registered counts as 0.
        Field actions = LocalBroadcastManager.class.getDeclaredField("mActions");
        actions.setAccessible(true);
        List<?> heard = ((Map<String, List<?>>) actions.get(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()))).get(action);
        return heard == null ? 0 : heard.size();
    }

    @Test
    public void moreInfoShowsFieldsAndSaveUpdatesEverywhere() throws Exception {
        AddProfileInfo info = openMore("info-1");
        // The details were left for the info screen once before, and are now stopped under it.
        detailsScreen.pause().stop().restart().start().resume().pause().stop();
        assertEquals("0801", field(info, R.id.info_phone).getText().toString());
        assertEquals("ada@x.ng", field(info, R.id.info_email).getText().toString());
        assertEquals("Lagos", field(info, R.id.info_state).getText().toString());

        field(info, R.id.info_phone).setText("0802");
        field(info, R.id.info_city).setText("Ikeja");
        field(info, R.id.info_state).setText("Abuja");
        info.findViewById(R.id.info_save).performClick();
        // Local broadcasts are posted to the main looper, so the details hear the save only once
        // it is idled.
        Fixtures.idle();

        TinyDB db = Fixtures.tinyDB();
        Profile open = db.getProfile("PROFILE");
        List<Profile> stored = db.getListProfile("PROFILE_ARRAY", Profile.class);
        Profile server = FirebaseFirestore.getInstance().collection("profiles").document("info-1")
                .get().getResult().toObject(Profile.class);
        // The edited fields match in all four copies, while the unedited email shows that the save
        // kept the other values.
        for (Profile p : new Profile[]{open, byId(stored, "info-1"), byId(ProfileList.profileArray, "info-1"), server}) {
            assertEquals("0802", p.getPhone());
            assertEquals("Ikeja", p.getCity());
            assertEquals("Abuja", p.getState());
            assertEquals("ada@x.ng", p.getEmail());
        }
        assertEquals("Lagos", byId(stored, "info-1-z").getState());
        assertEquals("Abuja", ((TextView) details.findViewById(R.id.profile_address)).getText().toString());
        detailsScreen.restart().start().resume();
        assertEquals(1, listeners("UPDATE_PROFILE_DETAILS"));
        // An empty string is how an absent key reads, so this shows the trigger was removed.
        assertEquals("", db.getString("SENSOR_TRIGGER"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void upLeavesWithoutSavingAndClearsTrigger() {
        AddProfileInfo info = openMore("info-2");
        field(info, R.id.info_state).setText("Abuja");
        info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Fixtures.idle();

        TinyDB db = Fixtures.tinyDB();
        assertTrue(info.isFinishing());
        assertEquals("", db.getString("SENSOR_TRIGGER"));
        assertEquals("Lagos", db.getProfile("PROFILE").getState());
        assertEquals("Lagos", byId(db.getListProfile("PROFILE_ARRAY", Profile.class), "info-2").getState());
        assertEquals("Lagos", ((TextView) details.findViewById(R.id.profile_address)).getText().toString());
        // Only a save writes to the server, so the document for this id was never made.
        assertTrue(!FirebaseFirestore.getInstance().collection("profiles").document("info-2").get().getResult().exists());
    }
}
