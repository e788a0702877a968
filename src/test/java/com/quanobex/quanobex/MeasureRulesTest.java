/*
 * Checks the rule methods and filters directly, reusing MeasurementTest's helpers to store the
 * measure choice and read screens. Rounding and number checks call AddMeasurement methods on a
 * bare instance. The sex filter is checked on both the measurement picker and the details list.
 * Conversion drives the details adapter, and rounding is then checked under another locale.
 */
package com.quanobex.quanobex;

import static com.quanobex.quanobex.MeasurementTest.choose;
import static com.quanobex.quanobex.MeasurementTest.imageRes;
import static com.quanobex.quanobex.MeasurementTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.shawnlin.numberpicker.NumberPicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The measurement rules: half-unit rounding, number check, male filter, details conversion. */
@RunWith(RobolectricTestRunner.class)
public class MeasureRulesTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    /**
     * Built with no extras; callers store the profile under "PROFILE" and in the list first.
     */
    static ProfileDetailActivity details() {
        ProfileDetailActivity d = Robolectric.buildActivity(ProfileDetailActivity.class).setup().get();
        Fixtures.idle();
        return d;
    }

    @Test
    public void roundMeasureToHalfUnitsAndIsNumeric() {
        AddMeasurement a = new AddMeasurement();
        // Expected halves: 10.35 and 39.37 round up to 10.5 and 39.5, 10.65 goes down to 10.5, and
        // the quarter points 10.25 and 10.75 go to 10 and 11.
        double[][] cases = {{10.25, 10}, {10.35, 10.5}, {10.65, 10.5}, {10.75, 11}, {39.37, 39.5}, {25.4, 25.5}, {12, 12}};
        for (double[] c : cases) {
            assertEquals(String.valueOf(c[0]), (float) c[1], a.roundMeasure(c[0]), 0);
        }
        for (String s : new String[]{"5", "-2.5", ".5"}) {
            assertTrue(s, a.isNumeric(s));
        }
        // Rejected: empty, a trailing dot, exponent form, letters and null, while a leading dot
        // and a minus sign above pass.
        for (String s : new String[]{"", "5.", "1e3", "abc", null}) {
            assertFalse(s, a.isNumeric(s));
        }
    }

    @Test
    public void femaleOnlyMeasuresDroppedForMaleOnBothScreens() {
        choose("[High bust, Hips, Under bust, Bust span, Bust height, Crotch depth, Wrist]");
        List<String> all = Arrays.asList("High bust", "Hips", "Under bust", "Bust span", "Bust height", "Crotch depth", "Wrist");
        for (String sex : new String[]{"Male", "Female"}) {
            Profile p = Fixtures.profile("rules-" + sex, "Ada", "Obi", sex);
            Fixtures.store(p);
            Fixtures.tinyDB().putProfile("PROFILE", p);
            MeasurementActivity m = MeasurementTest.build(new Intent().putExtra("ORIGIN_FRAGMENT", "PROFILE_DETAIL_VIEW"));
            List<String> shown = Arrays.asList(((NumberPicker) m.findViewById(R.id.measure_picker)).getDisplayedValues());
            List<String> names = new ArrayList<>();
            for (String row : rows(details())) {
                names.add(row.substring(0, row.indexOf('=')));
            }
            boolean male = sex.equals("Male");
            // Of the seven chosen, a male profile keeps only Hips and Wrist, in chosen order, on
            // both screens.
            List<String> expected = male ? Arrays.asList("Hips", "Wrist") : all;
            assertEquals(sex, expected, shown);
            assertEquals(sex, expected, names);
            // The first remaining measure sets the image: Hips for male, High bust for female.
            assertEquals(sex, male ? R.drawable.hips_male : R.drawable.bust_high_female, imageRes(m, R.id.measure_img));
        }
    }

    @Test
    public void detailsConvertUnitsAndRoundToOneDecimal() {
        choose("[Hips, Wrist]");
        Profile p = Fixtures.profile("rules-conv", "Ada", "Obi", "Female");
        p.setHips(100);
        p.setWrist(10);
        Fixtures.store(p);
        Fixtures.tinyDB().putProfile("PROFILE", p);
        ProfileDetailActivity d = details();
        ProfileDetailView view = (ProfileDetailView) d.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Each call starts from the stored 100 and 10: 100 / 2.54 = 39.37 shows as 39.4, 100 ×
        // 2.54 shows as 254.0, and equal flags show the stored values unchanged.
        view.displayAdapter.convertMeasure(true, false);
        assertEquals(Arrays.asList("Hips=39.4", "Wrist=3.9"), rows(d));
        view.displayAdapter.convertMeasure(false, true);
        assertEquals(Arrays.asList("Hips=254.0", "Wrist=25.4"), rows(d));
        view.displayAdapter.convertMeasure(true, true);
        assertEquals(Arrays.asList("Hips=100.0", "Wrist=10.0"), rows(d));
        view.displayAdapter.convertMeasure(false, true);
        view.displayAdapter.convertMeasure(false, false);
        assertEquals(Arrays.asList("Hips=100.0", "Wrist=10.0"), rows(d));

        Locale before = Locale.getDefault();
        // A comma decimal separator checks that rounding does not go through the default locale's
        // number format.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals(39.4, view.roundOneDecimal(39.3701), 0);
            assertEquals(25.5, view.roundOneDecimal(25.46), 0);
            assertEquals(2.0, view.roundOneDecimal(2.0), 0);
        } finally {
            // Restored so later tests in the same run keep their locale.
            Locale.setDefault(before);
        }
    }
}
