package com.quanobex.quanobex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Test data and a clean start: Robolectric clears the app's files and preferences between
 * tests, not the static state of the app's classes, of the local broadcasts or of the in-memory
 * server.
 */
final class Fixtures {

    private Fixtures() {
    }

    static Profile profile(String id, String firstName, String lastName, String sex) {
        Profile profile = new Profile();
        profile.setId(id);
        profile.setFirstName(firstName);
        profile.setLastName(lastName);
        profile.setSex(sex);
        profile.setState("Lagos");
        profile.setCmUnit(true);
        return profile;
    }

    static TinyDB tinyDB() {
        return new TinyDB(RuntimeEnvironment.getApplication());
    }

    /** Stores the profiles as the list screen's source, in the order given. */
    static void store(Profile... profiles) {
        tinyDB().putListProfile("PROFILE_ARRAY", new ArrayList<>(Arrays.asList(profiles)));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void reset() throws Exception {
        ProfileList.profileArray = new ArrayList<>();
        ProfileList.mCurCheckPosition = -1;
        ProfileList.adapter = null;
        ProfileActivity.chosenMetrics = null;
        ProfileActivity.fromActivity = null;
        ProfileActivity.userSelected = 0;
        ProfileActivity.beingHere = false;
        ProfileDetailView.mBundle = null;
        AddMeasurement.arrayList = new ArrayList<>();
        AddMeasurementDialogActivity.cmRuler = false;
        AddMeasurementDialogActivity.metricStates = null;
        // Receivers of earlier tests' screens, which are never destroyed, would hear this test.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid()).delete();
        System.setProperty("quanobex.storage.dir", Files.createTempDirectory("storage").toString());
    }

    static File storageFile(String profileId) {
        return new File(System.getProperty("quanobex.storage.dir"), "images/profile_images/" + profileId + ".jpg");
    }
}
