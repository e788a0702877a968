/*
 * Checks the launcher's profile list: the order and row padding of stored profiles, how the search
 * field narrows the rows, and what a tapped row passes on. Its static helpers launch, names and
 * tap are shared with the other test classes, and all of them go through list, which lays out
 * every row before any child is read.
 */
package com.quanobex.quanobex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The launcher's list of profiles and its search field. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
    }

    /**
     * Builds ProfileActivity and takes it through create, start and resume, so the list is on
     * screen.
     */
    static ProfileActivity launch() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    /** The list laid out tall enough to hold every row. */
    static RecyclerView list(ProfileActivity a) {
        Fixtures.idle();
        RecyclerView rv = a.findViewById(R.id.profile_list_recyclerview);
        // A RecyclerView creates child views only after measure and layout; a height of 4000
        // pixels lets every stored row be laid out, so getChildAt reaches each one.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    static List<String> names(ProfileActivity a) {
        RecyclerView rv = list(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.profile_list_item)).getText().toString());
        }
        return names;
    }

    /** Taps a row as a user does; returns the activity it starts (null in two panes). */
    static Intent tap(ProfileActivity a, int row) {
        list(a).getChildAt(row).performClick();
        Fixtures.idle();
        // getNextStartedActivity also takes the Intent off the queue, so later calls see only
        // newer starts.
        return shadowOf(a).getNextStartedActivity();
    }

    static Profile p(String id, String first, String last) {
        return Fixtures.profile(id, first, last, "Female");
    }

    @Test
    public void startShowsStoredProfilesSortedAndStyled() {
        Fixtures.store(p("l1", "Zoe", "Ade"), p("l2", "ann", "Lee"), p("l3", "Carl", "Obi"),
                p("l4", "bob", "Eze"), p("l5", "Anne", "Ton"), p("l6", "Ann", "Baker"));
        ProfileActivity a = launch();
        // Case-insensitive, first and last name joined: annbaker < anneton < annlee < bob < carl.
        assertEquals(Arrays.asList("Ann", "Anne", "ann", "bob", "Carl", "Zoe"), names(a));
        RecyclerView rv = list(a);
        View first = rv.getChildAt(0), middle = rv.getChildAt(2), last = rv.getChildAt(5);
        // In pixels: the first row has extra top space (136) and the last row extra bottom space
        // (32), while the other edges keep 16.
        assertEquals(Arrays.asList(136, 16, 16, 16, 16, 32), Arrays.asList(first.getPaddingTop(),
                first.getPaddingBottom(), middle.getPaddingTop(), middle.getPaddingBottom(),
                last.getPaddingTop(), last.getPaddingBottom()));
    }

    @Test
    public void searchNarrowsByFirstNameAndClearingShowsAll() {
        Fixtures.store(p("s1", "Zoe", "Ade"), p("s2", "Joan", "Lee"), p("s3", "ANNA", "Obi"), p("s4", "Bob", "Eze"));
        ProfileActivity a = launch();
        EditText search = a.findViewById(R.id.profile_search);
        search.setText("aN");
        assertEquals(Arrays.asList("ANNA", "Joan"), names(a));
        // After filtering, the new last row, Joan at index 1, takes the larger bottom padding.
        assertEquals(32, list(a).getChildAt(1).getPaddingBottom());
        search.setText("");
        assertEquals(Arrays.asList("ANNA", "Bob", "Joan", "Zoe"), names(a));
        search.setText("jo");
        // Only Joan matches "jo"; in portrait the tap starts the details with the Profile under
        // the "PROFILE" extra.
        assertEquals("s2", ((Profile) tap(a, 0).getSerializableExtra("PROFILE")).getId());
    }
}
