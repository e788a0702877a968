package com.quanobex.quanobex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Portrait-only host for ProfileDetailView. In landscape it hands off to ProfileActivity, which
 * shows the detail view itself.
 */
public class ProfileDetailActivity extends AppCompatActivity {

    int index;
    boolean isNewProfile = false;
    Profile profile;
    String fromActivity = "PROFILE_ACTIVITY";
    TinyDB tinyDB;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tinyDB = new TinyDB(getApplicationContext());
        Intent intent = getIntent();
        // Defaults to 0 when no INDEX extra is supplied.
        index = intent.getIntExtra("INDEX", 0);
        isNewProfile = intent.getBooleanExtra("NEW_PROFILE", false);
        this.fromActivity = intent.getStringExtra("FROM_ACTIVITY");

        //if currently landscape, go back to ProfileActivity
        int currentOrientation = getResources().getConfiguration().orientation;
        // The BEING_HERE flag is set both in TinyDB and statically on ProfileActivity before
        // leaving.
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {

            tinyDB.putBoolean("BEING_HERE", true);
            ProfileActivity.beingHere = true;

            if (fromActivity == null) {
                // When launched from the login screen, ProfileActivity is started and this
                // activity is not finished. In every other case the activity just finishes.
                if (!tinyDB.getString("FROM_ACTIVITY").equals("LOGIN_ACTIVITY")) {
                    finish();
                } else {
                    Intent mIntent = new Intent(this, ProfileActivity.class);
                    mIntent.putExtra("FROM_ACTIVITY", "PROFILE_DETAIL_VIEW");
                    startActivity(mIntent);
                }
            } else if (!this.fromActivity.equals("LOGIN_ACTIVITY")) {
                finish();
            } else {
                Intent mIntent = new Intent(this, ProfileActivity.class);
                mIntent.putExtra("FROM_ACTIVITY", "PROFILE_DETAIL_VIEW");
                startActivity(mIntent);
            }
            // Skips the fragment setup below, so in landscape no fragment is ever added.
            return;
        } else showActivity();

        //in case profile data changed
        int idx = tinyDB.getInt("INDEX");
        // The INDEX stored in TinyDB overrides the intent's index.
        if (index != idx) {
            index = idx;
        }

        ProfileDetailView profileDetailView = ProfileDetailView.newInstance(index);
        FragmentManager fm = getSupportFragmentManager();
        // Uses android.R.id.content as the container, because no layout is set for this activity.
        fm.beginTransaction()
                .replace(android.R.id.content, profileDetailView)
                .commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // The home button is handled exactly like the back button.
        if (id == android.R.id.home) {

            onBackPressed();

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {

        tinyDB.putBoolean("SHOW_DETAILS", false);
        tinyDB.putBoolean("BEING_HERE", false);
        ProfileActivity.beingHere = false;

        // Coming from another activity, it clears everything above ProfileActivity without an
        // animation. Otherwise it only brings the existing ProfileActivity to the front.
        if (fromActivity != null) {
            Intent intent = new Intent(ProfileDetailActivity.this, ProfileActivity.class);
            intent.putExtra("FROM_ACTIVITY", "PROFILE_DETAIL_VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else {
            Intent intent = new Intent(ProfileDetailActivity.this, ProfileActivity.class);
            intent.putExtra("FROM_ACTIVITY", "PROFILE_DETAIL_VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        super.onBackPressed();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The index is saved under the key PROFILE, not INDEX.
        outState.putInt("PROFILE", index);
        outState.putBoolean("NEW_PROFILE", isNewProfile);
        outState.putString("FROM_ACTIVITY", fromActivity);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void refreshFragment() {
        // The cast requires R.id.profile_list to hold a ProfileList. Without that fragment,
        // nothing happens.
        ProfileList fragment = (ProfileList) getSupportFragmentManager().findFragmentById(R.id.profile_list);
        if (fragment != null) {
            //don't use FragmentManager.beginTransaction().Commands.detach(Fragment), commit, getSupportFragmentManager().beginTransaction().Commands.attach(Fragment), commit.
            //workaround for fragments not refreshing in orientation change
            getSupportFragmentManager().beginTransaction().detach(fragment).
                    attach(fragment).commit();
        }
    }


    void showActivity() {
        // SENSOR_TRIGGER names the screen to return to. MeasurementActivity writes
        // MEASUREMENT_ACTIVITY, and any unmatched value does nothing.
        if (tinyDB.getString("SENSOR_TRIGGER") != null) {

            String location = tinyDB.getString("SENSOR_TRIGGER");

            switch (location) {


                case "MEASUREMENT_ACTIVITY": {
                    Intent intent = new Intent(ProfileDetailActivity.this, MeasurementActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ORIGIN_FRAGMENT", "PROFILE_DETAIL_VIEW");
                    bundle.putInt("INDEX", tinyDB.getInt("INDEX"));
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    startActivity(intent);
                    ProfileDetailActivity.this.finish();

                    break;
                }
                case "ADDPROFILE_INFO": {
                    Intent intent = new Intent(ProfileDetailActivity.this, AddProfileInfo.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ORIGIN_FRAGMENT", "PROFILE_DETAIL_VIEW");
                    bundle.putInt("INDEX", tinyDB.getInt("INDEX"));
                    intent.putExtras(bundle);

                    // CUR_ACTIVITY is cleared only on the AddProfileInfo route.
                    tinyDB.remove("CUR_ACTIVITY");
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    ProfileDetailActivity.this.finish();
                    break;
                }
            }
        }
    }
}
