/*
 * Drives AddMeasurementDialogActivity, whose expandable list holds one checkbox for each
 * measurement name from array_measurements_dialog. open starts it with a CALLER extra and expands
 * group 0; box and tap reach a child by its flat list position, and apply sends a menu item as if
 * the user had chosen it. The tests check what applying or closing writes to the "MetricChoice"
 * preference, the user's Firestore document and the static cmRuler. They also check where the
 * screen goes next, how a stored choice sets the ticks, and that saved state survives the loss of
 * the static metrics.
 */
package com.quanobex.quanobex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** AddMeasurementDialogActivity, the measurement settings, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The measurement names in list order; the tests refer to them by index.
     */
    private final List<String> measures = Arrays.asList(
            RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.array_measurements_dialog));
    /**
     * Kept so a test can save the instance state of the screen opened last.
     */
    private ActivityController<AddMeasurementDialogActivity> screen;
    private ExpandableListView list;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    private AddMeasurementDialogActivity open(String caller) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddMeasurementDialogActivity.class)
                .putExtra("CALLER", caller);
        screen = Robolectric.buildActivity(AddMeasurementDialogActivity.class, intent).setup();
        AddMeasurementDialogActivity a = screen.get();
        Fixtures.idle();
        list = a.findViewById(R.id.metrics_choice_expandable);
        // Children exist as views only once their group is expanded.
        list.expandGroup(0);
        Fixtures.idle();
        return a;
    }

    private CheckBox box(int child) {
        // The group header takes flat position 0, so child k sits at 1 + k; subtracting the first
        // visible position gives the view index, e.g. child 9 with nothing scrolled is
        // getChildAt(10).
        return list.getChildAt(1 + child - list.getFirstVisiblePosition()).findViewById(R.id.filter_sub_ckbox);
    }

    private CheckBox selectAll() {
        return list.findViewById(R.id.select_all_chkbox);
    }

    private void tap(int child) {
        // Clicks as the list would, with flat position 1 + child and the child index as id; a
        // click on a ticked box unticks it.
        list.performItemClick(list.getChildAt(1 + child - list.getFirstVisiblePosition()), 1 + child, child);
        Fixtures.idle();
    }

    private static void apply(Activity a, int id) {
        a.onOptionsItemSelected(new RoboMenuItem(id));
        Fixtures.idle();
    }

    private static String choice() {
        // Null when nothing has been stored, which the close case relies on.
        return RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", 0).getString("MetricChoice", null);
    }

    private static DocumentReference userDoc() {
        return FirebaseFirestore.getInstance().collection("users").document(FirebaseAuth.getInstance().getUid());
    }

    private List<String> without(int... drop) {
        List<String> kept = new ArrayList<>(measures);
        // Removes by index from the end backwards so earlier removals don't shift later positions;
        // drop must be ascending, e.g. without(2, 9) removes index 9 and then index 2.
        for (int i = drop.length - 1; i >= 0; i--) kept.remove(drop[i]);
        return kept;
    }

    @Test
    public void applyStoresChoiceAndUnitAndReturnsToMeasurement() {
        // Creates the user document first, unlike the close test, where the document never comes
        // to exist.
        userDoc().set(Collections.singletonMap("ease", true), SetOptions.merge());
        AddMeasurementDialogActivity a = open("AddMeasurement");
        assertEquals(measures.size(), list.getExpandableListAdapter().getChildrenCount(0));
        for (int k = 0; k < measures.size(); k++) {
            assertEquals(measures.get(k), box(k).getText().toString());
            // With no stored choice and no customMeasures, every measure opens ticked.
            assertTrue(box(k).isChecked());
        }

        tap(2);
        tap(9);
        assertFalse(box(2).isChecked());
        a.findViewById(R.id.cm_radio_btn).performClick();
        apply(a, R.id.apply);

        // The preference holds the list's toString form, such as "[Hips, Wrist]", while Firestore
        // gets the list itself.
        assertEquals(without(2, 9).toString(), choice());
        assertEquals(without(2, 9), userDoc().get().getResult().get("customMeasures"));
        assertTrue(AddMeasurementDialogActivity.cmRuler);
        assertEquals(200, shadowOf(a).getResultCode());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("CM_TAPE", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void closeStoresNothingAndDetailsCallerGoesToListWithoutUserDocument() {
        AddMeasurementDialogActivity a = open("AddMeasurement");
        tap(0);
        a.findViewById(R.id.cm_radio_btn).performClick();
        // Home closes without applying: the unticked box and the cm click leave no stored choice,
        // cmRuler stays false, and the result is cancelled.
        apply(a, android.R.id.home);
        assertTrue(a.isFinishing());
        assertNull(choice());
        assertFalse(AddMeasurementDialogActivity.cmRuler);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());

        // Opened from the details, apply stores the choice, writes no user document, and returns
        // to the list with FRAGMENT_ID PROFILE_DETAIL_VIEW.
        a = open("ProfileDetailView");
        tap(0);
        tap(4);
        apply(a, R.id.apply);
        assertEquals(without(0, 4).toString(), choice());
        assertFalse(userDoc().get().getResult().exists());
        assertFalse(AddMeasurementDialogActivity.cmRuler);
        Intent list = shadowOf(a).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("PROFILE_DETAIL_VIEW", list.getStringExtra("FRAGMENT_ID"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void metricStatesAndAreAllTrue() {
        AddMeasurementDialogActivity a = open("AddMeasurement");
        // States follow the list order, not the chosen names: Neck false, Wrist true, Hips true,
        // and "Nope", which is absent from the list, is ignored.
        assertArrayEquals(new boolean[]{false, true, true},
                a.getMetricStates(new String[]{"Hips", "Nope", "Wrist"}, Arrays.asList("Neck", "Wrist", "Hips")).get(0));
        assertArrayEquals(new boolean[]{false, false}, a.getMetricStates(new String[]{""}, Arrays.asList("A", "B")).get(0));
        // An empty array counts as all true.
        assertTrue(AddMeasurementDialogActivity.areAllTrue(new boolean[0]));
        assertTrue(AddMeasurementDialogActivity.areAllTrue(new boolean[]{true, true}));
        assertFalse(AddMeasurementDialogActivity.areAllTrue(new boolean[]{true, false}));
    }

    @Test
    public void storedChoiceOpensCheckedThenSelectAllAndUntickOne() {
        List<String> chosen = Arrays.asList(measures.get(7), measures.get(19));
        // From the user's document when no choice is stored here, then from the stored choice.
        userDoc().set(Collections.singletonMap("customMeasures", chosen), SetOptions.merge());
        open("AddMeasurement");
        for (int k = 0; k < measures.size(); k++) assertEquals(measures.get(k), k == 7 || k == 19, box(k).isChecked());
        MeasurementTest.choose(chosen.toString());
        AddMeasurementDialogActivity a = open("AddMeasurement");
        for (int k = 0; k < measures.size(); k++) assertEquals(measures.get(k), k == 7 || k == 19, box(k).isChecked());
        // Only 2 of the measures are ticked, so select-all starts unticked.
        assertFalse(selectAll().isChecked());

        selectAll().performClick();
        Fixtures.idle();
        for (int k = 0; k < measures.size(); k++) assertTrue(measures.get(k), box(k).isChecked());
        assertTrue(selectAll().isChecked());

        tap(5);
        // Restored after the process was killed: the measures and the ticks come back.
        Bundle state = new Bundle();
        screen.saveInstanceState(state);
        // Static fields start empty in a new process, so clearing metrics forces the screen to
        // rebuild from the saved Bundle.
        AddMeasurementDialogActivity.metrics = null;
        a = Robolectric.buildActivity(AddMeasurementDialogActivity.class, a.getIntent()).setup(state).get();
        list = a.findViewById(R.id.metrics_choice_expandable);
        list.expandGroup(0);
        Fixtures.idle();
        assertEquals(measures.size(), list.getExpandableListAdapter().getChildrenCount(0));
        apply(a, R.id.apply);
        // Only the measure at index 5, unticked before saving, is missing from the applied choice.
        assertEquals(without(5).toString(), choice());
    }
}
