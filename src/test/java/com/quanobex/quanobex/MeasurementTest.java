/*
 * Drives the measurement screen the way a user reaches it: openEdit stores one profile, opens the
 * list and its first row's details, taps Edit and builds whatever activity that started. The
 * static helpers here, also used by MeasureRulesTest, set the chosen measures, tap and scroll
 * views, read the ruler, images and detail rows, and answer dialogs. The tests cover editing with
 * the field, picker and ruler and then saving to TinyDB and the server. They also cover the dialog
 * shown when no measure is chosen, the unit mismatch dialog's convert and settings paths, the ease
 * switch against the user document, and the help fragment and back.
 */
package com.quanobex.quanobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.shawnlin.numberpicker.NumberPicker;
import com.tistory.dwfox.dwrulerviewlibrary.view.ObservableHorizontalScrollView;
import com.tistory.dwfox.dwrulerviewlibrary.view.ScrollingValuePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The measurement screen, reached from the list and the details' edit button. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    /**
     * Kept static so a test can see what the details started when Edit opened no measurement
     * screen.
     */
    static ProfileDetailActivity details;

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    static void choose(String measures) {
        // commit writes at once, so the choice is in place before any screen reads it; the value
        // is a bracketed, comma-separated list of measure names.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserPreferences", Context.MODE_PRIVATE)
                .edit().putString("MetricChoice", measures).commit();
    }

    /** Stores p, taps its row on the list, opens the details, taps edit; the measurement screen or null. */
    static MeasurementActivity openEdit(Profile p) {
        Fixtures.store(p);
        details = ProfileDetailTest.open(ProfileListTest.launch(), 0);
        tapWord(details, "Edit");
        Intent next = shadowOf(details).getNextStartedActivity();
        // No started intent means Edit showed a dialog instead, as when no measure is chosen.
        return next == null ? null : build(next);
    }

    /** Touches, as a finger does, the middle of the view that shows the word. */
    static void tapWord(Activity a, String word) {
        ArrayList<View> found = new ArrayList<>();
        View window = a.getWindow().getDecorView();
        window.findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2];
        found.get(0).getLocationInWindow(at);
        // Window coordinates, as the events go to the decor view, which routes them to whatever
        // lies under that point.
        float x = at[0] + found.get(0).getWidth() / 2f, y = at[1] + found.get(0).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point reach the view's touch listeners, which performClick
        // would skip.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        Fixtures.idle();
    }

    static MeasurementActivity build(Intent intent) {
        MeasurementActivity m = Robolectric.buildActivity(MeasurementActivity.class, intent).setup().get();
        Fixtures.idle();
        return m;
    }

    static AddMeasurement fragment(MeasurementActivity m) {
        return (AddMeasurement) m.getSupportFragmentManager().findFragmentById(R.id.measurement_container);
    }

    /** Moves the picker as a user scroll does: value, then the value listener. */
    static void pick(Activity a, int value) throws Exception {
        NumberPicker picker = a.findViewById(R.id.measure_picker);
        int old = picker.getValue();
        // setValue alone does not call the value listener, so the listener is found by its field
        // type and called with the old and new values.
        picker.setValue(value);
        for (Field f : NumberPicker.class.getDeclaredFields()) {
            if (f.getType() == NumberPicker.OnValueChangeListener.class) {
                f.setAccessible(true);
                ((NumberPicker.OnValueChangeListener) f.get(picker)).onValueChange(picker, old, value);
            }
        }
    }

    static ObservableHorizontalScrollView ruler(Activity a) {
        return ((ScrollingValuePicker) a.findViewById(R.id.measure_tape)).getScrollView();
    }

    /** The ruler item (half units) under the centre mark. */
    static int rulerItem(Activity a) {
        // Each item is taken as width × 20 / 300 pixels; item n stands for n / 2 units, so item 25
        // is 12.5.
        return Math.round(ruler(a).getScrollX() / (ruler(a).getWidth() * 20f / 300));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int imageRes(Activity a, int id) {
        // The resource id the drawable was made from, so images compare with R.drawable values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** "measure=value" for every row of the details' measure list. */
    static List<String> rows(Activity a) {
        ListView list = a.findViewById(R.id.measure_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes each row be built fresh, including rows not on screen.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.measure)).getText() + "=" + ((TextView) row.findViewById(R.id.measure_value)).getText());
        }
        return rows;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String title(Dialog d) {
        return ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    static void click(int button) {
        // Idling lets the button's queued effects finish before the test looks.
        dialog().getButton(button).performClick();
        Fixtures.idle();
    }

    @Test
    public void editMeasurementsAndSave() throws Exception {
        choose("[Hips, Wrist, Thigh]");
        MeasurementActivity m = openEdit(Fixtures.profile("edit", "Ada", "Obi", "Female"));
        NumberPicker picker = m.findViewById(R.id.measure_picker);
        EditText field = m.findViewById(R.id.measure_edit);
        assertEquals(Arrays.asList("Hips", "Wrist", "Thigh"), Arrays.asList(picker.getDisplayedValues()));
        // Hips is first and the profile is female, so the image is hips_female.
        assertEquals(R.drawable.hips_female, imageRes(m, R.id.measure_img));

        // Touching the field clears its "0.0"; Done on the empty field leaves the ruler as it is.
        long t0 = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("", field.getText().toString());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Item 0: the ruler has not moved.
        assertEquals(0, rulerItem(m));

        // 12.25 lies between 12.0 and 12.5: the ruler takes the half unit.
        field.setText("12.25");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The ruler moves after a delay, so a full second is run off the clock; item 25 is 12.5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(25, rulerItem(m));

        // Picker values start at 1, so 2 is Wrist, the second measure.
        pick(m, 2);
        assertEquals(R.drawable.wrist_female, imageRes(m, R.id.measure_img));
        // A lone dot is left in Wrist's field before moving on; Wrist is saved as 0 below.
        field.setText(".");
        pick(m, 3);

        ObservableHorizontalScrollView tape = ruler(m);
        // Three pixels past item 21; on finger-up the ruler settles and the Thigh field shows item
        // 21, 10.5.
        tape.scrollTo(Math.round(21 * tape.getWidth() * 20f / 300) + 3, 0);
        long t = SystemClock.uptimeMillis();
        tape.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("10.5", field.getText().toString());

        fragment(m).onOptionsItemSelected(new RoboMenuItem(R.id.save_measurement));
        Fixtures.idle();
        Profile stored = Fixtures.tinyDB().getListProfile("PROFILE_ARRAY", Profile.class).get(0);
        Profile server = FirebaseFirestore.getInstance().collection("profiles").document("edit").get().getResult().toObject(Profile.class);
        for (Profile p : new Profile[]{stored, server}) {
            // The typed 12.25 is kept, not the ruler's 12.5, and the values are saved in inches
            // though the fixture profile starts in cm.
            assertEquals(12.25f, p.getHips(), 0);
            assertEquals(0f, p.getWrist(), 0);
            assertEquals(10.5f, p.getThigh(), 0);
            assertFalse(p.getCmUnit());
        }
        // Builds the details the save started, to see the saved values and unit shown.
        ProfileDetailActivity back = Robolectric.buildActivity(ProfileDetailActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        Fixtures.idle();
        assertEquals(Arrays.asList("Hips=12.25", "Wrist=0.0", "Thigh=10.5"), rows(back));
        assertEquals("in", text(back, R.id.measure_units_tv));
    }

    @Test
    public void noMeasureChosenPointsToSettings() {
        choose("[]");
        // With no measure chosen, Edit starts nothing and shows the no-metrics dialog; its
        // negative button opens the settings screen.
        assertNull(openEdit(Fixtures.profile("none-chosen", "Ada", "Obi", "Female")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_metrics_title), title(dialog()));
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(AddMeasurementDialogActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unitMismatchConvertsOrOpensSettings() {
        choose("[Hips, Wrist]");
        Profile cm = Fixtures.profile("cm", "Ada", "Obi", "Female");
        cm.setHips(100);
        cm.setWrist(20);
        cm.setThigh(50);
        MeasurementActivity m = openEdit(cm);
        // The positive button converts the cm profile to the inch ruler, rounding to half units:
        // 100 / 2.54 = 39.37 becomes 39.5 and 20 / 2.54 = 7.87 becomes 8.
        click(DialogInterface.BUTTON_POSITIVE);
        Profile p = fragment(m).profile;
        assertEquals(39.5f, p.getHips(), 0);
        assertEquals(8f, p.getWrist(), 0);
        // A measure not chosen now is converted too, as the unit is the profile's.
        assertEquals(19.5f, p.getThigh(), 0);
        assertFalse(p.getCmUnit());
        assertEquals("39.5", text(m, R.id.measure_edit));

        // A cm ruler against an inch profile converts the other way: 10 × 2.54 = 25.4 becomes
        // 25.5.
        AddMeasurementDialogActivity.cmRuler = true;
        Profile in = Fixtures.profile("in", "Bola", "Obi", "Female");
        in.setCmUnit(false);
        in.setHips(10);
        m = openEdit(in);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(25.5f, fragment(m).profile.getHips(), 0);
        assertTrue(fragment(m).profile.getCmUnit());
        assertEquals("25.5", text(m, R.id.measure_edit));

        choose("[Hips]");
        // A new id, as each openEdit replaces the stored list with this one profile.
        in.setId("in-settings");
        m = openEdit(in);
        AlertDialog first = dialog();
        applySettings(m, R.id.cm_radio_btn);
        // Choosing cm still differs from the inch profile, so a new mismatch dialog shows;
        // choosing in then settles it with the value unchanged.
        assertTrue(dialog() != first && dialog().isShowing());
        applySettings(m, R.id.in_radio_btn);
        assertEquals("in", text(m, R.id.measure_units_label));
        assertEquals("10.0", text(m, R.id.measure_edit));
        fragment(m).onOptionsItemSelected(new RoboMenuItem(R.id.save_measurement));
        // The settled screen saves the stored 10 unconverted.
        assertEquals(10f, Fixtures.tinyDB().getListProfile("PROFILE_ARRAY", Profile.class).get(0).getHips(), 0);

        // Settings left without applying, then Save: the stored values stay, not zeros. The ruler
        // starts on the stored 12.25's half unit.
        AddMeasurementDialogActivity.cmRuler = true;
        in.setId("in-cancel");
        in.setHips(12.25f);
        m = openEdit(in);
        click(DialogInterface.BUTTON_NEGATIVE);
        // The settings screen closed without applying, fed back to the measurement screen as a
        // cancelled result.
        shadowOf(m).receiveResult(shadowOf(m).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("12.25", text(m, R.id.measure_edit));
        assertEquals(25, rulerItem(m));
        fragment(m).onOptionsItemSelected(new RoboMenuItem(R.id.save_measurement));
        assertEquals(12.25f, Fixtures.tinyDB().getListProfile("PROFILE_ARRAY", Profile.class).get(0).getHips(), 0);
    }

    /** "Settings" in the mismatch dialog, then the given unit and Apply on the settings screen. */
    static void applySettings(MeasurementActivity m, int unit) {
        // The negative button is the settings path, started for a result.
        click(DialogInterface.BUTTON_NEGATIVE);
        Intent settings = shadowOf(m).getNextStartedActivityForResult().intent;
        AddMeasurementDialogActivity s = Robolectric.buildActivity(AddMeasurementDialogActivity.class, settings).setup().get();
        s.findViewById(unit).performClick();
        s.onOptionsItemSelected(new RoboMenuItem(R.id.apply));
        // Hands the settings screen's result code and data back as the measurement screen's
        // activity result.
        shadowOf(m).receiveResult(settings, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        Fixtures.idle();
    }

    @Test
    public void easeSwitchFollowsProfileOrUserAndIsSaved() {
        choose("[Hips]");
        // The user document starts with ease true, merged into whatever it holds.
        DocumentReference user = FirebaseFirestore.getInstance().collection("users").document("local-user");
        user.set(Collections.singletonMap("ease", true), SetOptions.merge());
        MeasurementActivity m = openEdit(Fixtures.profile("ease", "Ada", "Obi", "Female"));
        tapWord(m, "Help");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ease), title(dialog()));
        SwitchCompat ease = m.findViewById(R.id.ease_switch);
        // For an existing profile the switch follows the profile, unchecked here although the user
        // document says true.
        assertFalse(ease.isChecked());
        user.delete();
        ease.performClick();
        Fixtures.idle();
        // Toggling for an existing profile writes nothing to the user document, which stays
        // deleted; the profile takes the value on save.
        assertFalse(user.get().getResult().exists());
        fragment(m).onOptionsItemSelected(new RoboMenuItem(R.id.save_measurement));
        assertTrue(Fixtures.tinyDB().getListProfile("PROFILE_ARRAY", Profile.class).get(0).getEase());

        user.set(Collections.singletonMap("ease", true), SetOptions.merge());
        Profile fresh = Fixtures.profile("ease-new", "Bola", "Obi", "Female");
        Fixtures.store(fresh);
        Fixtures.tinyDB().putProfile("PROFILE", fresh);
        m = build(new Intent().putExtra("NEW_PROFILE", true).putExtra("ORIGIN_FRAGMENT", "PROFILE_LIST"));
        ease = m.findViewById(R.id.ease_switch);
        // A new profile takes the user's true, and toggling it writes false back to the user
        // document.
        assertTrue(ease.isChecked());
        ease.performClick();
        Fixtures.idle();
        assertEquals(Boolean.FALSE, user.get().getResult().get("ease"));
    }

    @Test
    public void measureHelpShowsChosenMeasureAndBackReturns() throws Exception {
        choose("[Hips, Wrist]");
        MeasurementActivity m = openEdit(Fixtures.profile("help", "Ada", "Obi", "Female"));
        pick(m, 2);
        // Tapping the image replaces AddMeasurement with MeasureHelp for the current measure,
        // Wrist.
        m.findViewById(R.id.measure_img).performClick();
        Fixtures.idle();
        assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.measurement_container) instanceof MeasureHelp);
        assertEquals("Wrist", text(m, R.id.measure_help_title));
        assertEquals(R.drawable.wrist_female, imageRes(m, R.id.measure_help_img));

        m.onBackPressed();
        Fixtures.idle();
        assertTrue(fragment(m) instanceof AddMeasurement);
        // Back returns to the picker, still on Wrist.
        assertEquals(2, ((NumberPicker) m.findViewById(R.id.measure_picker)).getValue());
    }
}
