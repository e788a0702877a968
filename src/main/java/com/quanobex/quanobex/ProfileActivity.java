package com.quanobex.quanobex;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: the profile list in R.id.profile_list and, in the two-pane (landscape) layout,
 * the chosen profile's details in R.id.profile_details beside it.
 */
public class ProfileActivity extends AppCompatActivity {

    static String[] chosenMetrics;
    static int userSelected;
    static String fromActivity;
    static boolean beingHere;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        fromActivity = getIntent().getStringExtra("FROM_ACTIVITY");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.profile_list, new ProfileList()).commit();
        }

        // In two panes, the details of the profile chosen last (INDEX, written by the list and
        // the profile screens) come back beside the list, as after rotating or returning.
        View profileDetails = findViewById(R.id.profile_details);
        TinyDB tinyDB = new TinyDB(getApplicationContext());
        int index = tinyDB.getInt("INDEX");
        if (profileDetails.getVisibility() == View.VISIBLE
                && getSupportFragmentManager().findFragmentById(R.id.profile_details) == null
                && index >= 0 && index < tinyDB.getListProfile("PROFILE_ARRAY", Profile.class).size()) {
            ProfileDetailView profileDetailView = ProfileDetailView.newInstance(index);
            profileDetailView.getArguments().putBoolean("DUAL_PANE", true);
            getSupportFragmentManager().beginTransaction().replace(R.id.profile_details, profileDetailView).commit();
        }
    }
}
