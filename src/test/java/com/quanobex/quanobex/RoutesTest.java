/*
 * Checks where back presses and rotation lead between the list, the details and the measurement
 * screens. setUp stores Zoe (t1) and Ann (t2), so the sorted rows are Ann at 0 and Zoe at 1. The
 * tests drive activities through Robolectric controllers, recreate them after a qualifier change,
 * and read the next started activity with started. TinyDB keys such as SENSOR_TRIGGER and INDEX
 * are set or read directly to prepare and check each route.
 */
package com.quanobex.quanobex;

import static com.quanobex.quanobex.ProfileDetailTest.open;
import static com.quanobex.quanobex.ProfileDetailTest.p;
import static com.quanobex.quanobex.ProfileDetailTest.text;
import static com.quanobex.quanobex.ProfileListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Back and rotation routes between the list, the details and the measurements. */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

    private final TinyDB tinyDB = Fixtures.tinyDB();

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        Fixtures.store(p("t1", "Zoe", "Ade", "Male"), p("t2", "Ann", "Lee", "Female"));
    }

    /**
     * Reads the application's queue, so it sees starts made by any activity, and consumes the
     * Intent it returns.
     */
    private static String started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void detailsBackReturnsToListAndRotationHandsOverToTwoPanes() {
        ActivityController<ProfileActivity> list = Robolectric.buildActivity(ProfileActivity.class).setup();
        ProfileDetailActivity d = open(list.get(), 1);
        // Back from details opened in portrait starts the list again and finishes the details.
        d.onBackPressed();
        assertEquals(".ProfileActivity", started());
        assertTrue(d.isFinishing());

        ActivityController<ProfileDetailActivity> details =
                Robolectric.buildActivity(ProfileDetailActivity.class, tap(list.get(), 1)).setup();
        // After the qualifier turns to landscape, recreating the details finishes them, and
        // recreating the list shows row 1, Zoe, in the two-pane profile_details fragment with her
        // cm unit.
        RuntimeEnvironment.setQualifiers("+land");
        details.recreate();
        assertTrue(details.get().isFinishing());
        list.recreate();
        Fixtures.idle();
        ProfileDetailView shown = (ProfileDetailView) list.get().getSupportFragmentManager().findFragmentById(R.id.profile_details);
        assertEquals(1, shown.getShownIndex());
        View v = shown.requireView();
        assertEquals("Zoe Ade", text(v, R.id.profile_name));
        assertEquals("cm", text(v, R.id.measure_units_tv));
    }

    @Test
    public void detailsRecreatedWithSensorTriggerReopensThatScreen() {
        Intent details = tap(ProfileListTest.launch(), 0);
        // The same details Intent is reused for both buttons; SENSOR_TRIGGER is removed before
        // each pass so one pass cannot carry into the next.
        for (int button : new int[] {R.id.edit_button, R.id.profile_more}) {
            tinyDB.remove("SENSOR_TRIGGER");
            ActivityController<ProfileDetailActivity> d = Robolectric.buildActivity(ProfileDetailActivity.class, details).setup();
            Fixtures.idle();
            d.get().findViewById(button).performClick();
            String opened = started();
            // Recreating the details should start the screen that the button opened once more,
            // tell it the origin was PROFILE_DETAIL_VIEW, and finish.
            d.recreate();
            Intent reopened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(opened, reopened.getComponent().getShortClassName());
            assertEquals("PROFILE_DETAIL_VIEW", reopened.getStringExtra("ORIGIN_FRAGMENT"));
            assertTrue(d.get().isFinishing());
        }
    }

    /**
     * INDEX 1 in the Intent is the value that the back routes below expect to find stored
     * afterwards.
     */
    private static MeasurementActivity measure(String origin) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasurementActivity.class)
                .putExtra("ORIGIN_FRAGMENT", origin).putExtra("INDEX", 1);
        return Robolectric.buildActivity(MeasurementActivity.class, intent).setup().get();
    }

    @Test
    public void measurementBackPopsHelpElseRoutesByOriginAndOrientation() {
        tinyDB.putProfile("PROFILE", p("t1", "Zoe", "Ade", "Male"));
        tinyDB.putString("SENSOR_TRIGGER", "MEASUREMENT_ACTIVITY");
        MeasurementActivity m = measure("PROFILE_DETAIL_VIEW");
        // Tapping the measure image shows the help fragment in the container; back then only swaps
        // AddMeasurement back in and starts nothing.
        m.findViewById(R.id.measure_img).performClick();
        Fixtures.idle();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.measurement_container) instanceof MeasureHelp);
        m.onBackPressed();
        Fixtures.idle();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.measurement_container) instanceof AddMeasurement);
        assertFalse(m.isFinishing());
        assertNull(shadowOf(m).getNextStartedActivity());
        assertEquals("MEASUREMENT_ACTIVITY", tinyDB.getString("SENSOR_TRIGGER"));

        // Each row gives orientation, origin and expected screen: in portrait back reaches the
        // details whatever the origin, and in landscape it reaches the list.
        String[][] routes = {{"port", "PROFILE_DETAIL_VIEW", ".ProfileDetailActivity"}, {"port", "PROFILE_LIST", ".ProfileDetailActivity"},
                {"land", "PROFILE_DETAIL_VIEW", ".ProfileActivity"}, {"land", "PROFILE_LIST", ".ProfileActivity"}};
        for (String[] route : routes) {
            RuntimeEnvironment.setQualifiers("+" + route[0]);
            tinyDB.putString("SENSOR_TRIGGER", "MEASUREMENT_ACTIVITY");
            // INDEX is set to 0 first, so the later check for 1 shows that the Intent's index was
            // stored.
            tinyDB.putInt("INDEX", 0);
            m = measure(route[1]);
            m.onBackPressed();
            assertEquals(route[0] + " " + route[1], route[2], started());
            // Leaving by back clears SENSOR_TRIGGER to an empty string, unlike the help case
            // above.
            assertEquals("", tinyDB.getString("SENSOR_TRIGGER"));
            assertEquals(1, tinyDB.getInt("INDEX"));
            assertTrue(m.isFinishing());
        }
    }
}
