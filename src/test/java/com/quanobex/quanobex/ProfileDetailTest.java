/*
 * Drives the profile list and the details screen through Robolectric. It checks what the details
 * show, how a tap routes in portrait and in landscape, what deleting a profile removes, and where
 * the photo comes from. Each test stores profiles through Fixtures, launches the list and opens a
 * row with open, which feeds the Intent from a tapped row into a new ProfileDetailActivity. The
 * helpers read views, locate the cached photo file and answer the delete dialog, calling
 * Fixtures.idle after each action before the assertions read state.
 */
package com.quanobex.quanobex;

import static com.quanobex.quanobex.ProfileListTest.launch;
import static com.quanobex.quanobex.ProfileListTest.names;
import static com.quanobex.quanobex.ProfileListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** A profile's details, in one or two panes, its deletion and its photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDetailTest {

    /**
     * Application context, used to find the cached photo files and the default preferences.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    /**
     * Only meaningful in portrait, where tap returns the Intent the list started; that Intent
     * carries the tapped profile to the details.
     */
    static ProfileDetailActivity open(ProfileActivity a, int row) {
        ProfileDetailActivity d = Robolectric.buildActivity(ProfileDetailActivity.class, tap(a, row)).setup().get();
        Fixtures.idle();
        return d;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Profile p(String id, String first, String last, String sex) {
        return Fixtures.profile(id, first, last, sex);
    }

    /**
     * The tests save photos with ImageSaver under "profile_images" and id + ".jpg", so whether
     * this file exists shows whether the photo is cached.
     */
    private File cached(String id) {
        return new File(app.getDir("profile_images", Context.MODE_PRIVATE), id + ".jpg");
    }

    private static AlertDialog askDelete(ProfileDetailActivity d) {
        d.findViewById(R.id.delete_profile_tv).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Idles after the click so the deletion, the toast and the next activity start can all be seen
     * by the assertions.
     */
    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Fixtures.idle();
    }

    /**
     * The test photos differ in width, 4 for a cached one and 6 for a downloaded one, so the width
     * tells which source the view shows.
     */
    private static int photoWidth(ProfileDetailActivity d) {
        return ((ImageView) d.findViewById(R.id.profile_image)).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void tapInPortraitOpensDetailsWithChosenMeasures() {
        // Sorting puts Ann Lee before Zoe Ade, so row 0 is Ann; her inch unit should show as "in",
        // and only the two chosen measures should be listed.
        Profile ann = p("d2", "Ann", "Lee", "Female");
        ann.setHips(100);
        ann.setWrist(15.5f);
        ann.setCmUnit(false);
        Fixtures.store(p("d1", "Zoe", "Ade", "Male"), ann);
        MeasurementTest.choose("[Hips, Wrist]");
        ProfileDetailActivity d = open(launch(), 0);
        View v = d.getWindow().getDecorView();
        assertEquals(Arrays.asList("Ann Lee", "Female", "Lagos", "in"), Arrays.asList(text(v, R.id.profile_name),
                text(v, R.id.profile_sex), text(v, R.id.profile_address), text(v, R.id.measure_units_tv)));
        assertEquals(Arrays.asList("Hips=100.0", "Wrist=15.5"), MeasurementTest.rows(d));
        ((ProfileDetailView) d.getSupportFragmentManager().findFragmentById(android.R.id.content)).refreshFragment(1);
        Fixtures.idle();
        assertEquals("Zoe Ade", text(d.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView(), R.id.profile_name));
    }

    @Test
    @Config(qualifiers = "land")
    public void tapInLandscapeShowsDetailsBesideListOnce() {
        // Sorted by first and last name, the rows are Ann Lee, Zoe Ade and Zuna Eze, so row 1 is
        // Zoe with id e1.
        Fixtures.store(p("e1", "Zoe", "Ade", "Male"), p("e2", "Ann", "Lee", "Female"), p("e3", "Zuna", "Eze", "Female"));
        ProfileActivity a = launch();
        FragmentManager fm = a.getSupportFragmentManager();
        // In two panes a tap starts no activity, so tap returns null and the details appear in the
        // profile_details pane.
        assertNull(tap(a, 1));
        ProfileDetailView shown = (ProfileDetailView) fm.findFragmentById(R.id.profile_details);
        assertEquals(1, shown.getShownIndex());
        assertEquals("e1", shown.profile.getId());
        assertEquals(1, fm.getBackStackEntryCount());
        // The pane shown at the start (row 0) is replaced: the new one shows its own profile.
        assertEquals("Zoe Ade", text(shown.requireView(), R.id.profile_name));
        // Tapping the row already shown keeps the same fragment and adds no second back stack
        // entry.
        assertNull(tap(a, 1));
        assertSame(shown, fm.findFragmentById(R.id.profile_details));
        assertEquals(1, fm.getBackStackEntryCount());
        // A search that puts another profile on the shown row: tapping that row shows it.
        ((EditText) a.findViewById(R.id.profile_search)).setText("n");
        // The search "n" keeps Ann and Zuna, so Zuna now sits on row 1, the index already shown.
        assertNull(tap(a, 1));
        assertEquals("Zuna Eze", text(fm.findFragmentById(R.id.profile_details).requireView(), R.id.profile_name));
    }

    @Test
    public void deleteAsksThenYesRemovesProfileEverywhereAndNoKeepsIt() throws Exception {
        Profile ann = p("g2", "Ann", "Lee", "Female");
        // Ann (g2) sorts to row 0 and is given a Firestore document, a cached photo and a storage
        // file, so the test can check that each is kept on no and removed on yes.
        Fixtures.store(p("g1", "Zoe", "Ade", "Male"), ann);
        DocumentReference doc = FirebaseFirestore.getInstance().collection("profiles").document("g2");
        doc.set(ann, SetOptions.merge());
        new ImageSaver(app).setFileName("g2.jpg").setDirectoryName("profile_images")
                .save(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        File remote = Fixtures.storageFile("g2");
        remote.getParentFile().mkdirs();
        assertTrue(remote.createNewFile());
        ProfileActivity a = launch();
        ProfileDetailActivity d = open(a, 0);

        AlertDialog dialog = askDelete(d);
        assertTrue(((TextView) dialog.findViewById(android.R.id.message)).getText().toString().contains("Ann"));
        answer(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("Ann", "Zoe"), names(a));
        assertEquals(2, Fixtures.tinyDB().getListProfile("PROFILE_ARRAY", Profile.class).size());
        assertTrue(doc.get().getResult().exists() && remote.exists() && cached("g2").exists());
        assertFalse(d.isFinishing());

        // Yes removes Ann from the list, the TinyDB array, Firestore, storage and the cache, drops
        // the saved INDEX, shows a toast and returns to ProfileActivity.
        answer(askDelete(d), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Zoe"), names(a));
        List<Profile> stored = Fixtures.tinyDB().getListProfile("PROFILE_ARRAY", Profile.class);
        assertEquals(1, stored.size());
        assertEquals("g1", stored.get(0).getId());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("INDEX"));
        assertFalse(doc.get().getResult().exists());
        assertFalse(remote.exists());
        assertFalse(cached("g2").exists());
        assertEquals("Profile successfully deleted.", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isFinishing());
        assertEquals(ProfileActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingTheLastProfileEmptiesListAndResetsIndex() {
        Fixtures.store(p("r1", "Zoe", "Ade", "Male"));
        new ImageSaver(app).setFileName("r1.jpg").setDirectoryName("profile_images")
                .save(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        ProfileActivity a = launch();
        // Deleting the only profile, row 0, should leave INDEX at -1 and remove PROFILE_ARRAY
        // rather than store an empty list.
        answer(askDelete(open(a, 0)), DialogInterface.BUTTON_POSITIVE);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(-1, prefs.getInt("INDEX", 0));
        assertFalse(prefs.contains("PROFILE_ARRAY"));
        assertTrue(names(a).isEmpty());
        assertFalse(cached("r1").exists());
        // Index -1 lies outside the list, so two panes start without details.
        RuntimeEnvironment.setQualifiers("+land");
        assertNull(launch().getSupportFragmentManager().findFragmentById(R.id.profile_details));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromCacheShownAndUploadedElseDownloadedAndCached() throws Exception {
        // Zoe (h1) has only a remote JPEG 6 wide and Ann (h2) only a cached photo 4 wide; once
        // sorted, Ann is row 0 and Zoe row 1.
        Fixtures.store(p("h1", "Zoe", "Ade", "Male"), p("h2", "Ann", "Lee", "Female"));
        new ImageSaver(app).setFileName("h2.jpg").setDirectoryName("profile_images")
                .save(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
        File remote = Fixtures.storageFile("h1");
        remote.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(remote)) {
            Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ProfileActivity a = launch();
        // Ann's photo comes from the cache and is also uploaded, so a storage file for h2 now
        // exists.
        assertEquals(4, photoWidth(open(a, 0)));
        assertTrue(Fixtures.storageFile("h2").exists());

        ProfileDetailActivity zoe = open(a, 1);
        // Native BitmapFactory.decodeFile (ImageSaver.load) leaves an empty file: wait for content.
        for (int i = 0; i < 200 && cached("h1").length() == 0; i++) {
            Thread.sleep(25);
            Fixtures.idle();
        }
        assertTrue(cached("h1").length() > 0);
        assertEquals(6, photoWidth(zoe));
    }
}
