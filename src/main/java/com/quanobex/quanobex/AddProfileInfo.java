/*
 * Loads the profile saved under TinyDB "PROFILE" and fills seven text fields from it once. On save
 * it copies those fields into four copies of that profile: the open profile, its entry in the
 * stored "PROFILE_ARRAY", its object in ProfileList.profileArray and its Firestore "profiles"
 * document. Only after that does it broadcast "UPDATE_PROFILE_DETAILS" with the caller's
 * ORIGIN_FRAGMENT and close. Both save and the up arrow leave through finish, which drops
 * "SENSOR_TRIGGER" from TinyDB, so no exit keeps it.
 */
package com.quanobex.quanobex;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Edits the open profile's further information (TinyDB "PROFILE"): phone, email, address, city,
 * state, postcode and country. Saving stores the profile where the measurement screen stores it
 * and tells the open details to show it.
 */
public class AddProfileInfo extends AppCompatActivity {

    TinyDB tinyDB;
    Profile profile;
    EditText phoneET, emailET, addressET, cityET, stateET, postcodeET, countryET;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_profile_info);
        Toolbar toolbar = findViewById(R.id.add_profile_info_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        tinyDB = new TinyDB(getApplicationContext());
        // Needs a profile already stored under "PROFILE": an absent key reads as null, and the
        // title line would then throw.
        profile = tinyDB.getProfile("PROFILE");
        setTitle(profile.getFirstName());

        phoneET = findViewById(R.id.info_phone);
        emailET = findViewById(R.id.info_email);
        addressET = findViewById(R.id.info_address);
        cityET = findViewById(R.id.info_city);
        stateET = findViewById(R.id.info_state);
        postcodeET = findViewById(R.id.info_postcode);
        countryET = findViewById(R.id.info_country);
        // Filled only on first creation; after a rotation the fields restore the user's typed
        // text, which refilling from the stored profile would overwrite.
        if (savedInstanceState == null) {
            phoneET.setText(profile.getPhone());
            emailET.setText(profile.getEmail());
            addressET.setText(profile.getAddress());
            cityET.setText(profile.getCity());
            stateET.setText(profile.getState());
            postcodeET.setText(profile.getPostcode());
            countryET.setText(profile.getCountry());
        }

        findViewById(R.id.info_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfileInfo();
            }
        });
    }

    private void saveProfileInfo() {
        setProfileInfo(profile);
        tinyDB.putProfile("PROFILE", profile);
        ArrayList<Profile> profiles = tinyDB.getListProfile("PROFILE_ARRAY", Profile.class);
        // Every entry with the open profile's id is replaced by the edited object; when no entry
        // matches, the list is written back unchanged and nothing is added.
        for (int i = 0; i < profiles.size(); i++) {
            if (profiles.get(i).getId().equals(profile.getId())) {
                profiles.set(i, profile);
            }
        }
        tinyDB.putListProfile("PROFILE_ARRAY", profiles);
        // The list screen's profile is changed in place: its search keeps the same objects.
        for (Profile listed : ProfileList.profileArray) {
            if (listed.getId().equals(profile.getId())) {
                setProfileInfo(listed);
            }
        }
        // Merge writes the profile's fields over the server document and keeps any others it
        // holds; the write is not awaited, so the screen closes whether or not it succeeds.
        FirebaseFirestore.getInstance().collection("profiles").document(profile.getId())
                .set(profile, SetOptions.merge());

        Intent intent = new Intent("UPDATE_PROFILE_DETAILS");
        intent.putExtra("ORIGIN_FRAGMENT", getIntent().getStringExtra("ORIGIN_FRAGMENT"));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    /**
     * Copies the text as typed, so a cleared field is stored as an empty string, not removed; both
     * the open profile and the list screen's object pass through here.
     */
    private void setProfileInfo(Profile target) {
        target.setPhone(phoneET.getText().toString());
        target.setEmail(emailET.getText().toString());
        target.setAddress(addressET.getText().toString());
        target.setCity(cityET.getText().toString());
        target.setState(stateET.getText().toString());
        target.setPostcode(postcodeET.getText().toString());
        target.setCountry(countryET.getText().toString());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving, saved or not, ends the route that sends the details screen back here.
     */
    @Override
    public void finish() {
        tinyDB.remove("SENSOR_TRIGGER");
        super.finish();
    }
}
