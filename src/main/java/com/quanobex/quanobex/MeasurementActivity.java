package com.quanobex.quanobex;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hosts the measurement fragments in R.id.measurement_container. On back it routes to the profile
 * screen it came from, chosen by originFragment and the current orientation.
 */
public class MeasurementActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Static, so the list is shared by every instance and survives the activity being re-created
     * within the same process.
     */
    public static ArrayList<Profile> arrayList = new ArrayList<>();
    public static HashMap<Integer, boolean[]> metricsChoice;
    public String[] metrics;
    final Bundle mBundle = new Bundle();
    boolean cmRuler;
    boolean isNewProfile;
    boolean isPortrait;
    String originFragment;
    Profile profile;
    TinyDB tinyDB;
    int newProfileIdx = -1;
    int profileIndex = -1;
    boolean isOnForeground;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measurement);
        int currentOrientation = getResources().getConfiguration().orientation;
        isPortrait = currentOrientation != Configuration.ORIENTATION_LANDSCAPE;
        metrics = getResources().getStringArray(R.array.array_measurements_dialog);

        tinyDB = new TinyDB(getApplicationContext());

        profile = tinyDB.getProfile("PROFILE");

        if (isOnForeground) {
            tinyDB.putString("SENSOR_TRIGGER", "MEASUREMENT_ACTIVITY");
        }

        Intent intent = getIntent();

        // Restored state takes priority over the launch intent. Both use the same keys and
        // defaults: cm tape true, both indexes -1.
        if (savedInstanceState != null) {
            cmRuler = savedInstanceState.getBoolean("CM_TAPE", true);
            isNewProfile = savedInstanceState.getBoolean("NEW_PROFILE", false);
            newProfileIdx = savedInstanceState.getInt("NEW_PROFILE_INDEX", -1);
            profileIndex = savedInstanceState.getInt("INDEX", -1);

            originFragment = savedInstanceState.getString("ORIGIN_FRAGMENT");
        } else {
            cmRuler = intent.getBooleanExtra("CM_TAPE", true);
            isNewProfile = intent.getBooleanExtra("NEW_PROFILE", false);
            newProfileIdx = intent.getIntExtra("NEW_PROFILE_INDEX", -1);
            profileIndex = intent.getIntExtra("INDEX", -1);

            originFragment = intent.getStringExtra("ORIGIN_FRAGMENT");
        }

        mBundle.putBoolean("TAPE_UNIT", cmRuler);
        mBundle.putBoolean("NEW_PROFILE", isNewProfile);

        // The fragment gets a single INDEX. It is newProfileIdx for a new profile and profileIndex
        // otherwise, so the fragment never sees both.
        if (isNewProfile) {
            mBundle.putInt("INDEX", newProfileIdx);
        } else mBundle.putInt("INDEX", profileIndex);

        mBundle.putString("ORIGIN_FRAGMENT", originFragment);

        // MEASURE_INDEX is reset to -1 on every create, including after a restore.
        tinyDB.putInt("MEASURE_INDEX", -1);

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        //if savedInstanceState is non-null, then the fragment is restored from a previous state
        // if savedState is not null, don't create fragment again, otherwise you get
        //overlapping fragments.
        if (findViewById(R.id.measurement_container) != null) {
            // On restore the fragment manager re-creates the fragment itself, and adding another
            // would stack a duplicate.
            if (savedInstanceState != null) {
                return;
            }
        }

        AddMeasurement addMeasurement = new AddMeasurement();
        addMeasurement.setArguments(mBundle);
        // The first entry is named ADD_MEASUREMENT. The back stack is therefore never empty while
        // this fragment is showing.
        getSupportFragmentManager().beginTransaction().replace(R.id.measurement_container, addMeasurement)
                .addToBackStack("ADD_MEASUREMENT")
                .commit();
    }

    @Override
    public void onBackPressed() {
        Fragment top = getSupportFragmentManager().findFragmentById(R.id.measurement_container);

        // Only a MeasureHelp on top is popped normally. Any other top fragment triggers the
        // routing below.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0 && top instanceof MeasureHelp) {
            super.onBackPressed();
        } else {
            tinyDB.remove("SENSOR_TRIGGER");
            tinyDB.putInt("MEASURE_INDEX", -1);
            Bundle bundle = new Bundle();
            bundle.putInt("INDEX", profileIndex);


            // INDEX and PROFILE are written before leaving, because ProfileDetailActivity reads
            // INDEX from TinyDB rather than only from the intent.
            tinyDB.putInt("INDEX", profileIndex);

            ProfileActivity.fromActivity = "MEASUREMENT_ACTIVITY";

            tinyDB.putString("FROM_ACTIVITY", "MEASUREMENT_ACTIVITY");

            tinyDB.putProfile("PROFILE", profile);

            // Routing: a detail-view origin goes to ProfileDetailActivity in portrait and to the
            // ProfileActivity list in landscape. A list origin goes to ProfileDetailActivity in
            // portrait and to ProfileActivity's detail fragment in landscape. A null or unknown
            // origin falls back to the default back behaviour.
            if (originFragment != null && originFragment.equals("PROFILE_DETAIL_VIEW")) {
                if (isPortrait) {
                    Intent intent = new Intent(MeasurementActivity.this, ProfileDetailActivity.class);
                    intent.putExtra("INDEX", profileIndex);
                    intent.putExtra("FROM_ACTIVITY", "MEASUREMENT_ACTIVITY");
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    MeasurementActivity.this.finish();
                } else {
                    Intent intent = new Intent(MeasurementActivity.this, ProfileActivity.class);
                    bundle.putString("FRAGMENT_ID", "PROFILE_LIST");
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    MeasurementActivity.this.finish();
                }
            } else if (originFragment != null && originFragment.equals("PROFILE_LIST")) {
                if (isPortrait) {
                    Intent intent = new Intent(MeasurementActivity.this, ProfileDetailActivity.class);
                    intent.putExtra("INDEX", profileIndex);
                    intent.putExtra("FROM_ACTIVITY", "MEASUREMENT_ACTIVITY");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    MeasurementActivity.this.finish();
                } else {
                    ProfileActivity.fromActivity = "MEASUREMENT_ACTIVITY";

                    Intent intent = new Intent(MeasurementActivity.this, ProfileActivity.class);
                    bundle.putString("FRAGMENT_ID", "PROFILE_DETAIL_VIEW");
                    bundle.putBoolean("NEW_PROFILE", isNewProfile);
                    // In this branch the new-profile index comes from TinyDB's PROFILE_INDEX, not
                    // from newProfileIdx.
                    bundle.putInt("NEW_PROFILE_INDEX", tinyDB.getInt("PROFILE_INDEX"));
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    MeasurementActivity.this.finish();
                }
            } else {
                super.onBackPressed();
            }
        }
    }


    /**
     * Android calls this only when the activity handles the configuration change itself instead of
     * being re-created.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (isOnForeground) {
            tinyDB.putString("SENSOR_TRIGGER", "MEASUREMENT_ACTIVITY");
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isPortrait = false;


        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.measurement_container);
        // Detaching and attaching in one transaction destroys and rebuilds the fragment's view, so
        // it inflates the layout for the new orientation.
        if (fragment instanceof MeasureHelp) {
            //don't use FragmentManager.beginTransaction().FragmentTransaction.detach(Fragment), commit, getSupportFragmentManager().beginTransaction().FragmentTransaction.attach(Fragment), commit.
            //workaround for fragments not refreshing in orientation change
            getSupportFragmentManager().beginTransaction().detach(fragment).attach(fragment).commit();
        }
    }

    /**
     * If the back stack has changed, handle the changes in this Activity.
     */

    @Override
    public void onBackStackChanged() {

        try {
            // Get the fragment back stack count.
            int backStackCount = getSupportFragmentManager().getBackStackEntryCount();

            if (backStackCount > 0) {
                // Caps the back stack at 20 entries by popping back to the entry with id 1,
                // inclusive.
                if (backStackCount > 20) {

                    getSupportFragmentManager().popBackStack(1,
                            FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    backStackCount = getSupportFragmentManager().getBackStackEntryCount();
                }

                // Read the new "top of back stack".
                Integer.valueOf(getSupportFragmentManager().
                        getBackStackEntryAt(backStackCount - 1).
                        getName());

            }

        } catch (Exception e) {
            // This also catches NumberFormatException from a non-numeric entry name such as
            // ADD_MEASUREMENT. The error is only logged.
            e.printStackTrace();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The TinyDB copies serve other activities. The outState keys below mirror exactly what
        // onCreate reads back.
        tinyDB.putInt("INDEX", profileIndex);
        tinyDB.putProfile("PROFILE", profile);
        tinyDB.putString("FROM_ACTIVITY", "MEASUREMENT_ACTIVITY");
        tinyDB.putString("CUR_ACTIVITY", "MEASUREMENT_ACTIVITY");
        tinyDB.putString("ORIGIN_FRAGMENT", originFragment);
        tinyDB.putBoolean("NEW_PROFILE", isNewProfile);

        outState.putBoolean("CM_TAPE", cmRuler);
        outState.putBoolean("NEW_PROFILE", isNewProfile);
        outState.putInt("NEW_PROFILE_INDEX", newProfileIdx);
        outState.putInt("INDEX", profileIndex);

        outState.putString("ORIGIN_FRAGMENT", originFragment);
    }

    /**
     * Safe to call from any thread, because the swap is posted to the UI thread. The new fragment
     * is not added to the back stack.
     */
    public void refreshMeasureFragment(int index) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final AddMeasurement measureFragment = AddMeasurement.newInstance(index);
                Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.measurement_container);
                if (activeFragment instanceof AddMeasurement) {
                    // The detach runs synchronously, so the old fragment is gone before the
                    // replace is queued.
                    getSupportFragmentManager().beginTransaction().detach(activeFragment).commitNowAllowingStateLoss();
                }

                //add fragment by using replace
                getSupportFragmentManager().beginTransaction().replace(R.id.measurement_container, measureFragment).commit();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();
        // isOnForeground is true only between onResume and onPause.
        isOnForeground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isOnForeground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
