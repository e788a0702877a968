/*
 * Shows one stored body-measurement profile: name, sex, state, avatar and a list of the
 * measurements picked in the "MetricChoice" preference, with the values read from the profile.
 * onViewCreated binds the views and saves the arguments in the static mBundle. onActivityCreated
 * then chooses the profile, either by index from ProfileList.profileArray or from TinyDB
 * "PROFILE", and fills the views. The avatar is first loaded from a local ImageSaver file and then
 * checked against Firebase Storage: a remote copy is downloaded and cached when there is no local
 * one, and a local one is uploaded when the remote lookup fails. The edit, more-info and delete
 * actions hand the profile to other screens through TinyDB, or remove it everywhere. Local
 * broadcasts reload the profile from TinyDB and refresh the views.
 */
package com.quanobex.quanobex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class ProfileDetailView extends Fragment implements AdapterView.OnItemSelectedListener{

    /*
        Fragment class displaying details of specific profile.

    */

    static String TAG = "ProfileDetailView";
    /**
     * Firestore handle; in this class it is read only by deleteProfile, to remove the profile
     * document.
     */
    private FirebaseFirestore db;

    /**
     * Key-value store used to hand data between screens under the keys "PROFILE", "PROFILE_ARRAY",
     * "INDEX" and "SENSOR_TRIGGER".
     */
    TinyDB tinyDB;
    TextView profileTV, addressTV, sexTV, unitsTV;
    Spinner spinner;
    ViewPager viewPager;
    ListView listView;
    ConstraintLayout constraintLayout;
    Toolbar toolbar;
    ProfileList profileList;

    /**
     * Static, so every instance shares it and the last onViewCreated to run sets it.
     * onActivityCreated reads the index from it and returnToList reads "DUAL_PANE" from it.
     */
    static Bundle mBundle;
    /**
     * Position in ProfileList.profileArray, where -1 means none. It is passed on to the activities
     * this fragment launches and is written out in onSaveInstanceState.
     */
    int index = -1;

    private StorageReference mStorageRef;

    boolean cmSpinner;
    Profile profile;

    CircleImageView profileImage;
    /**
     * Non-null once a local avatar file has been loaded. Only its null state is read, by the
     * download callback, to decide whether the remote image needs fetching.
     */
    private Uri localImageUri = null;
    /**
     * Local avatar loaded from ImageSaver. When the remote copy is missing, this bitmap is the one
     * uploaded.
     */
    Bitmap profileBitmap;

    public DisplayAdapter displayAdapter;
    /**
     * Full measurement list from R.array.array_measurements_dialog. The adapter's else branch uses
     * it when given no metric list.
     */
    String[] measureArray;
    /**
     * Measurement names parsed from the "MetricChoice" preference. If that preference is absent it
     * falls back to the full resource list.
     */
    String[] chosenMetrics;

    boolean cmUnit;

    Drawable drawableArrow;
    Drawable drawableTick;

    /**
     * The index travels in the arguments under "INDEX", which getShownIndex and onViewCreated
     * (through mBundle) later read back.
     */
    public static ProfileDetailView newInstance(int index){
        ProfileDetailView fragment = new ProfileDetailView();

        Bundle args = new Bundle();
        args.putInt("INDEX", index);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Bundle.getInt gives 0 when "INDEX" is absent. A fragment built without newInstance has null
     * arguments, so this call would throw.
     */
    public int getShownIndex(){
        return getArguments().getInt("INDEX");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is built and onViewCreated does not run, so the view fields
        // and mBundle stay as they were. The null checks on views in onActivityCreated and
        // setProfileInfo cover that case.
        if (container == null){
            return null;
        }

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_profile_detail_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = FirebaseFirestore.getInstance();
        mStorageRef = FirebaseStorage.getInstance().getReference();

        // The application context keeps the store from holding a reference to the host activity.
        tinyDB = new TinyDB(Objects.requireNonNull(getActivity()).getApplicationContext());

        // The casts require the host to be an AppCompatActivity; any other host throws
        // ClassCastException here.
        toolbar = view.findViewById(R.id.profile_details_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);

        // This card is faded by the offset listener below as the app bar collapses.
        final ConstraintLayout layout = view.findViewById(R.id.profile_details_card);
        final AppBarLayout appBar = view.findViewById(R.id.profile_details_appbar);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset runs from 0 when expanded to -getTotalScrollRange() when
                // collapsed, so the alpha passed runs from 1 down to 0. With a range of 300 and
                // an offset of -150: 1 - 0.5 = 0.5.
                layout.setAlpha(1.0f - (float) verticalOffset / -appBarLayout.getTotalScrollRange());
            }
        });

        mBundle = getArguments();

        // In landscape the toolbar is hidden, and only portrait gets the tinted up arrow.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            toolbar.setVisibility(View.INVISIBLE);
        }else{
            final Drawable drawable = getResources().getDrawable(R.drawable.arrow_left);
            // SRC_ATOP keeps the arrow's shape and replaces its colour with colorPrimaryLightAlt.
            drawable.setColorFilter(getResources().getColor(R.color.colorPrimaryLightAlt), PorterDuff.Mode.SRC_ATOP);

            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar())
                    .setHomeAsUpIndicator(drawable);
        }

        profileTV = view.findViewById(R.id.profile_name);
        sexTV = view.findViewById(R.id.profile_sex);
        addressTV = view.findViewById(R.id.profile_address);
        unitsTV = view.findViewById(R.id.measure_units_tv);

        profileImage = view.findViewById(R.id.profile_image);
        listView = view.findViewById(R.id.measure_listview);

        constraintLayout = view.findViewById(R.id.item_display_measure);

        ImageView edit = view.findViewById(R.id.edit_button);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the preference on each tap so metrics changed in settings since
                // creation are used.
                final SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
                String metricChoice = sharedPreferences.getString("MetricChoice", null);

                if (metricChoice != null){
                    // The preference holds a list in bracketed form. "[Bust / Chest, Hips]" loses
                    // its brackets and splits on ", " into {"Bust / Chest", "Hips"}. A stored "[]"
                    // leaves a single empty element, and the test below treats that as no metrics
                    // chosen.
                    metricChoice = metricChoice.replaceAll("[\\[\\]]","");
                    chosenMetrics = metricChoice.split(", ");
                }

                // With metrics chosen, it opens MeasurementActivity for this profile; otherwise it
                // shows a dialog whose settings button leads to AddMeasurementDialogActivity.
                if (!chosenMetrics[0].equals("")){
                    Intent intent = new Intent(getActivity(), MeasurementActivity.class);
                    Bundle mBundle = new Bundle();

                    // The next activity reads the profile from TinyDB, not from the intent; only
                    // the flags and index travel as extras.
                    tinyDB.putProfile("PROFILE", profile);
                    mBundle.putBoolean("GOTO_MEASURE", true);
                    mBundle.putString("ORIGIN_FRAGMENT", "PROFILE_DETAIL_VIEW");
                    mBundle.putInt("INDEX", index);

                    intent.putExtras(mBundle);
                    // Records in TinyDB which screen is being opened.
                    tinyDB.putString("SENSOR_TRIGGER", "MEASUREMENT_ACTIVITY");
                    ProfileActivity.beingHere = false;
                    // REORDER_TO_FRONT brings an existing MeasurementActivity forward instead of
                    // stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }else{
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(getResources().getText(R.string.no_metrics_title));
                    dialog.setMessage(getResources().getText(R.string.no_metrics_text));
                    dialog.setNegativeButton(getString(R.string.settings),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int id) {
                                    Intent intent = new Intent(getActivity(), AddMeasurementDialogActivity.class);
                                    // prepIntent adds the caller extras so the settings screen
                                    // knows it was opened from here.
                                    intent = prepIntent(intent);

                                    startActivity(intent);
                                }
                            });

                    dialog.setPositiveButton(getString(R.string.got_it),new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }

            }
        });

        TextView moreInfo = view.findViewById(R.id.profile_more);
        moreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent intent = new Intent(getActivity(), AddProfileInfo.class);

                // As with the edit action, AddProfileInfo gets the profile through TinyDB and only
                // the origin and index as extras.
                tinyDB.putProfile("PROFILE", profile);
                intent.putExtra("ORIGIN_FRAGMENT", "PROFILE_DETAIL_VIEW");

                intent.putExtra("INDEX", index);

                tinyDB.putString("SENSOR_TRIGGER", "ADDPROFILE_INFO");
                ProfileActivity.beingHere = false;
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
        });

        TextView delete = view.findViewById(R.id.delete_profile_tv);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setTitle(R.string.confirm_delete_profile_title);
                // The string resource takes the first name as its format argument, and
                // Html.fromHtml renders any markup in it.
                dialog.setMessage(Html.fromHtml(getResources().getString(R.string.confirm_delete_profile, profile.getFirstName())));

                // The dialog cannot be dismissed by back or an outside tap, so the user must
                // choose yes or no.
                dialog.setCancelable(false);
                dialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteProfile(profile.getId());
                    }
                });

                dialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.show();

            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tinyDB = new TinyDB(Objects.requireNonNull(getActivity()).getApplicationContext());

        // The index comes from the arguments saved in onViewCreated. It stays -1 when the key is
        // absent.
        if (mBundle != null){
            index = mBundle.getInt("INDEX", -1);
        }

        measureArray = getResources().getStringArray(R.array.array_measurements_dialog);

        // It is null on first creation. A value already parsed by an edit tap is kept.
        if (chosenMetrics == null){
            final SharedPreferences sharedPreferences = Objects.requireNonNull(getActivity()).getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            String metricChoice = sharedPreferences.getString("MetricChoice", null);

            if (metricChoice != null){
                metricChoice = metricChoice.replaceAll("[\\[\\]]","");
                chosenMetrics = metricChoice.split(", ");
            }
        }
        //fall back to the full list of measurements
        if (chosenMetrics == null){
            chosenMetrics = getResources().getStringArray(R.array.array_measurements_dialog);
        }

        // The in-memory shared list wins when it has entries and an index is known; index must
        // then be below the list size. Otherwise the profile last stored in TinyDB under "PROFILE"
        // is used.
        if (ProfileList.profileArray != null && ProfileList.profileArray.size() != 0 && index != -1){
            profile = ProfileList.profileArray.get(index);
        }else if (tinyDB != null){
            profile = tinyDB.getProfile("PROFILE");
        }

        if (profile != null){
            setProfileInfo();

            // The avatar is looked up only when the view exists. The local file is <id>.jpg in the
            // "profile_images" directory.
            if (profileImage != null) {
                profileBitmap = new ImageSaver(Objects.requireNonNull(getActivity()).getApplicationContext())
                        .setFileName(profile.getId() + ".jpg")
                        .setDirectoryName("profile_images")
                        .load();

                if (profileBitmap != null) {
                    profileImage.setImageBitmap(profileBitmap);
                    localImageUri = Uri.fromFile(new File("profile_images/" + profile.getId() + ".jpg"));
                }else{
                    localImageUri = null;
                }
            }

            // onViewCreated normally sets this; the check covers the case where it did not run.
            if (mStorageRef == null){
                mStorageRef = FirebaseStorage.getInstance().getReference();
            }
            // The remote path uses the same <id>.jpg name as the local file, so each profile has
            // one avatar in each place.
            final StorageReference avatarImagesRef = mStorageRef.child("images/profile_images/"+ profile.getId() + ".jpg");
            // getDownloadUrl fails when no object exists at the path. Success with no local copy
            // leads to a download and local save; failure leads to uploading the local bitmap, if
            // there is one.
            avatarImagesRef.getDownloadUrl().addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        //load the remote image as bitmap and cache it locally

                        Uri downloadUrl = task.getResult();
                        // The callback can arrive after the host is finishing or destroyed.
                        // Glide.with rejects a destroyed activity, so the download is skipped
                        // then.
                        if (localImageUri == null && isValidContextForGlide(getContext())){
                            Glide.with(getActivity())
                                .asBitmap()
                                .load(downloadUrl)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        if (profileImage != null){
                                            profileImage.setImageBitmap(resource);
                                        }

                                        // Saving the downloaded bitmap lets the next opening take
                                        // the local path and skip the download.
                                        final ImageSaver imageSaver = new ImageSaver(getActivity().getApplicationContext());
                                        imageSaver.setFileName(profile.getId() + ".jpg")
                                                .setDirectoryName("profile_images")
                                                .save(resource);
                                    }
                                });
                        }
                    } else {
                        // A failed task carries its exception, so requireNonNull does not trip
                        // here.
                        Objects.requireNonNull(task.getException()).printStackTrace();

                        //convert bitmap to bytearray and upload to firebase storage
                        if (profileBitmap != null){
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // Quality 25 out of 100 keeps the upload small. The putBytes task
                            // result is not observed.
                            profileBitmap.compress(Bitmap.CompressFormat.JPEG, 25, stream);
                            byte[] data = stream.toByteArray();
                            avatarImagesRef.putBytes(data);
                        }
                    }
                }
            });

            // chosenMetrics is non-null here because of the fallback above, so the adapter takes
            // its metricsPref branch. profile must be non-null, because the constructor reads its
            // sex.
            displayAdapter = new DisplayAdapter(getContext(), chosenMetrics);
            if (listView != null) {
                listView.setAdapter(displayAdapter);
            }

            if (unitsTV != null) {
                // Only the unit label changes here. The values are shown as stored, without
                // conversion.
                if (profile.getCmUnit()){
                    unitsTV.setText(R.string.cm);
                }else{
                    unitsTV.setText(R.string.inches);
                }
            }
        }
    }

    /**
     * Holds a row's two TextViews in the row view's tag, so a reused row skips findViewById.
     */
    public static class ViewHolder{
        TextView measureTV;
        TextView measureValueTV;
    }

    /**
     * Rows pair measures[i] with values[i]. values is filled by popValues in the constructor and
     * replaced by popValues after a broadcast, or rewritten by convertMeasure.
     */
    public class DisplayAdapter extends BaseAdapter{
        Context context;
        String[] values;
        String[] measures;

        DisplayAdapter(){

        }

        /**
         * Any sex other than exactly "Male" (case-sensitive) keeps the full metric list. "Male"
         * drops the five female-only names.
         */
        DisplayAdapter(Context context, String[] metricsPref){
            this.context = context;

            if (metricsPref != null) {
                this.measures = metricsPref;

                if (profile.getSex().equals("Male")) {
                    this.measures = setMaleMeasureArray(this.measures);
                }else{
                    this.measures = metricsPref;
                }

                this.values = popValues();
            }else{
                if (profile.getSex().equals("Male")) {
                    // This reassigns the fragment's measureArray field to the filtered copy, not
                    // just the adapter's list.
                    measureArray = setMaleMeasureArray(measureArray);
                }

                this.measures = measureArray;
                this.values = popValues();
            }
        }

        /**
         * Each value is the profile's float for that name, turned into text by String.valueOf.
         * 38.5f gives "38.5", and a name getMeasure does not know gives 0 and "0.0".
         */
        String[] popValues(){
            //get the values from profile
            int i;

            if (measures == null){
                measures = getResources().getStringArray(R.array.array_measurements_dialog);
            }
            String[] temp = new String[measures.length];

            for (i=0; i<measures.length; i++){
                float m = getMeasure(getItem(i).toString());
                temp[i] = String.valueOf(m);
            }

            return temp;
        }

        @Override
        public int getCount() {
            return measures.length;
        }

        @Override
        public Object getItem(int position) {
            return measures[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();

            if (convertView == null) {
                LayoutInflater inflater = getLayoutInflater();

                // Inflating with a null parent ignores the layout params of the row's root.
                convertView = inflater.inflate(R.layout.item_display_measure, null);
                viewHolder.measureTV = convertView.findViewById(R.id.measure);
                viewHolder.measureValueTV = convertView.findViewById(R.id.measure_value);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.measureTV.setText(getItem(position).toString());
            // values has the same length and order as measures, so the position indexes both.
            viewHolder.measureValueTV.setText(this.values[position]);

            return convertView;
        }

        /**
         * The values always come from the profile, not from the current texts, so repeated calls
         * do not compound. 0.393701 is inches per centimetre: 100 cm becomes 39.3701, which rounds
         * to 39.4. Same-unit pairs copy the raw value. The loop bound comes from the fragment's
         * displayAdapter while this adapter's values are written, so both must have the same
         * length.
         */
        public void convertMeasure(boolean isBeforeConversionCm, boolean isAfterConversionCm){
            //get the values from profile
            int i;

            for (i=0; i<displayAdapter.measures.length; i++){
                double m;

                if (isBeforeConversionCm){
                    if (isAfterConversionCm){
                        m = getMeasure(getItem(i).toString());
                    }else{
                        m = 0.393701 * getMeasure(getItem(i).toString());
                    }
                }else{
                    if (!isAfterConversionCm){
                        m = getMeasure(getItem(i).toString());
                    }else{
                        // Inches to centimetres: 10 in gives 25.4 cm.
                        m = getMeasure(getItem(i).toString()) / 0.393701;
                    }
                }

                values[i] = String.valueOf(roundOneDecimal(m));
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Formats to at most one decimal with DecimalFormat's default HALF_EVEN rounding, then parses
     * back. 39.3701 gives "39.4", 12.0 gives "12" and 0.25 gives "0.2". US symbols keep '.' as the
     * separator, so Double.valueOf can parse the text in any default locale.
     */
    public double roundOneDecimal(double d){
        DecimalFormat decimalFormat = new DecimalFormat("#.#", new DecimalFormatSymbols(Locale.US));
        return Double.valueOf(decimalFormat.format(d));
    }

    /**
     * Returns a new array with the five female-only names removed and the order kept; the input is
     * not changed. {"Neck circumference", "High bust", "Hips"} becomes {"Neck circumference",
     * "Hips"}.
     */
    private String[] setMaleMeasureArray(String[] metricsPref) {
        String[] excMaleMeasureArray = {"High bust", "Under bust", "Bust span", "Bust height", "Crotch depth"};

        ArrayList<String> tempList = new ArrayList<>();

        for (String measure : metricsPref){
            if (!Arrays.asList(excMaleMeasureArray).contains(measure)){
                tempList.add(measure);
            }
        }

        return tempList.toArray(new String[tempList.size()]);
    }

    private Intent prepIntent(Intent intent) {
        // Extras that tell the opened activity which screen opened it.
        intent.putExtra("CALLER", "ProfileDetailView");
        intent.putExtra("FRAGMENT_ID", "PROFILE_DETAIL_VIEW");

        return intent;
    }

    /**
     * The name is the first name, plus a space and the last name when there is one. It goes to the
     * activity title, the toolbar and the name view. Each view is set only if bound, and nothing
     * is set once the fragment has left its activity.
     */
    private void setProfileInfo(){
        String name = profile.getFirstName();
        if (profile.getLastName() != null){
            name = name.concat(" ").concat(profile.getLastName());
        }
        if (getActivity() != null){
            Objects.requireNonNull(getActivity()).setTitle(name);

            if (toolbar != null){
                toolbar.setTitle(name);
            }

            if (profileTV != null) {
                profileTV.setText(name);
                profileTV.setTextColor(getResources().getColor(R.color.colorGray));
            }

            if (sexTV != null){
                sexTV.setText(profile.getSex());
            }

            if (addressTV != null){
                addressTV.setText(profile.getState());
            }
        }
    }

    /**
     * The timestamp is the Glide cache signature, so a new timestamp forces a reload of the same
     * uri. A null timestamp becomes the current time to the second, in "yyMMddHHmmss" form, so two
     * calls in the same second share a cache key.
     */
    public void setProfileImage(Uri uri, String timestamp) {
        if (!isValidContextForGlide(getContext()))
            return;

        if (timestamp == null){
            DateFormat df = new SimpleDateFormat("yyMMddHHmmss", Locale.getDefault());
            timestamp = df.format(new Date());
        }

        if (profileImage != null) {
            RequestOptions requestOptions = new RequestOptions().signature(new ObjectKey(timestamp));

            Glide.with(getContext())
                    .load(uri)
                    .apply(requestOptions)
                    .into(profileImage);
        }
    }

    /**
     * A null context, or an activity that is finishing or destroyed, gives false. Any non-activity
     * context, such as the application context, is accepted.
     */
    public static boolean isValidContextForGlide(Context context) {
        if (context == null) {
            return false;
        }

        if (context instanceof Activity)

        {
            final Activity activity = (Activity) context;

            return !activity.isDestroyed() && !activity.isFinishing();
        }

        return true;
    }

    public float getMeasure(String m) {

        /*
            Get measure from Profile, and assigns it to a variable.

            m: measure name
        */

        float measure = 0;
        // The name must match a label exactly, case included. An unknown name leaves 0. The labels
        // include the five names setMaleMeasureArray removes, and profile must be non-null.
        switch (m) {
            case "Head circumference":
                measure = profile.getHeadCircumference();
                break;
            case "Neck circumference":
                measure = profile.getNeckCircumference();
                break;
            case "Shoulder width":
                measure = profile.getShoulderWidth();
                break;
            case "Underarm":
                measure = profile.getUnderarm();
                break;
            case "Arm circumference":
                measure = profile.getArmCircumference();
                break;
            case "Elbow length":
                measure = profile.getElbowLength();
                break;
            case "Arm length":
                measure = profile.getArmLength();
                break;
            case "Wrist":
                measure = profile.getWrist();
                break;
            case "High bust":
                measure = profile.getHighBust();
                break;
            case "Bust / Chest":
                measure = profile.getBust();
                break;
            case "Under bust":
                measure = profile.getUnderBust();
                break;
            case "Bust span":
                measure = profile.getBustSpan();
                break;
            case "Bust height":
                measure = profile.getBustHeight();
                break;
            case "Back width":
                measure = profile.getBackWidth();
                break;
            case "Back length":
                measure = profile.getBackLength();
                break;
            case "Waist - shirt":
                measure = profile.getWaistShirt();
                break;
            case "Abdomen":
                measure = profile.getAbdomen();
                break;
            case "Abdomen height":
                measure = profile.getAbdomenHeight();
                break;
            case "Waist - trousers":
                measure = profile.getWaistTrousers();
                break;
            case "Hips":
                measure = profile.getHips();
                break;
            case "Hip width":
                measure = profile.getHipWidth();
                break;
            case "Hip height":
                measure = profile.getHipHeight();
                break;
            case "Crotch":
                measure = profile.getCrotch();
                break;
            case "Crotch depth":
                measure = profile.getCrotchDepth();
                break;
            case "Knee length":
                measure = profile.getKneeLength();
                break;
            case "Knee circumference":
                measure = profile.getKneeCircumference();
                break;
            case "Inseam":
                measure = profile.getInseam();
                break;
            case "Outseam":
                measure = profile.getOutseam();
                break;
            case "Thigh":
                measure = profile.getThigh();
                break;
            case "Foot length":
                measure = profile.getFootLength();
                break;
            case "Foot width":
                measure = profile.getFootWidth();
                break;
            case "Body height":
                measure = profile.getBodyHeight();
                break;
        }
        return measure;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Steps in order: remove from the shared list, rewrite TinyDB, show a toast, broadcast a list
     * update, delete the local and remote avatar, leave the screen, and finally delete the
     * Firestore document asynchronously. If no profile has the id, profileIndex stays -1 and the
     * list is not changed, but the remaining steps still run.
     */
    private void deleteProfile(final String profileID){
        ArrayList<Profile> profileList = ProfileList.profileArray;

        int profileIndex = -1;
        // The loop variable shadows the profile field. indexOf finds the first element equal to
        // the match.
        for (Profile profile : profileList){
            if (profile.getId().equals(profileID)){
                profileIndex = profileList.indexOf(profile);
                break;
            }
        }

        //delete the Profile from ArrayList
        if (profileIndex > -1){
            profileList.remove(profileIndex);
        }
        int profileListSize = profileList.size();

        //update local datastore
        if (profileListSize == 0){
            profile = null;
            ProfileList.mCurCheckPosition = -1;

            ProfileList.profileArray.clear();
            ProfileList.adapter.notifyDataSetChanged();

            tinyDB.remove("PROFILE");
            tinyDB.remove("PROFILE_ARRAY");

            tinyDB.remove("INDEX");
            tinyDB.putInt("INDEX", -1);
        }else{
            // Otherwise the remaining list is written back under "PROFILE_ARRAY", and "INDEX" is
            // removed rather than pointing at a shifted position.
            ProfileList.mCurCheckPosition = -1;

            tinyDB.remove("PROFILE");
            tinyDB.remove("PROFILE_ARRAY");
            tinyDB.putListProfile("PROFILE_ARRAY", profileList);
            tinyDB.remove("INDEX");
        }

        Toast.makeText(getActivity(), "Profile successfully deleted.",
                Toast.LENGTH_LONG).show();

        //notify ProfileList fragment
        Intent intent = new Intent("UPDATE_PROFILE_LIST");
        // -1 tells receivers that nothing is selected after the deletion.
        intent.putExtra("INDEX", -1);
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()))
                .sendBroadcast(intent);

        //delete profileImage from FirebaseStorage and profileImages from local datastore.
        deleteProfileImage(profileID);

        // The screen is left before the Firestore delete is queued. That call uses db and not the
        // activity, so it still runs after finish.
        returnToList();

        //delete document with profileID from profiles collection.
        db.collection("profiles").document(profileID)
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * The local file is removed at once. A remote delete that fails, for example when no avatar
     * was ever uploaded, is only printed. mStorageRef must already be set.
     */
    void deleteProfileImage(String profileID){
        //create a storage reference from our app
        StorageReference storageRef = mStorageRef.child("images/profile_images/"+ profileID + ".jpg");

        // By the id passed in: deleting the last profile has already cleared the profile field.
        ImageSaver imageSaver = new ImageSaver(Objects.requireNonNull(getActivity()).getApplicationContext());
        imageSaver.setFileName(profileID + ".jpg")
                .setDirectoryName("profile_images")
                .deleteFile();

        //delete the file
        storageRef.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (!task.isSuccessful()){
                    Objects.requireNonNull(task.getException()).printStackTrace();
                }
            }
        });
    }

    void returnToList(){
        // "DUAL_PANE" is read from the static mBundle, which must be non-null. In two-pane mode
        // only this fragment is detached, and only when the list fragment is present.
        if (mBundle.getBoolean("DUAL_PANE")) {
            //Check whether the profile list fragment is shown.
            ProfileList profileList = (ProfileList) Objects.requireNonNull(getActivity()).getSupportFragmentManager()
                    .findFragmentById(R.id.profile_list);

            if (profileList != null) {
                //Remove profile fragment, if shown.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .detach(this)
                        .commit();
            }
        } else {
            // Inside ProfileDetailActivity, ProfileActivity is first brought to the front with
            // "FROM_ACTIVITY" set. In every single-pane case the host activity is then finished.
            if (getActivity() instanceof ProfileDetailActivity){
                Intent intent = new Intent(getActivity(), ProfileActivity.class);
                intent.putExtra("FROM_ACTIVITY", "PROFILE_DETAIL_VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            // Otherwise, we're in the one-pane layout, so just finish the activity.
            Objects.requireNonNull(getActivity()).finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button.
        if (item.getItemId() == android.R.id.home){
            Objects.requireNonNull(getActivity()).onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every broadcast first reloads profile from TinyDB, so edits saved by another screen are
     * picked up before the switch runs.
     */
    BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            final String action = intent.getAction();

            if (getActivity() != null){
                TinyDB tinyDB = new TinyDB(getActivity().getApplicationContext());
                profile = tinyDB.getProfile("PROFILE");
            }

            switch (action){
                case "UPDATE_PROFILE_DETAILS":
                    String origin = intent.getStringExtra("ORIGIN_FRAGMENT");

                    if (profile != null){
                        setProfileInfo();
                    }

                    // The avatar is re-read from the local file because another screen may have
                    // replaced it.
                    if (profileImage != null){
                        profileBitmap = new ImageSaver(Objects.requireNonNull(getActivity()).getApplicationContext())
                                .setFileName(profile.getId() + ".jpg")
                                .setDirectoryName("profile_images")
                                .load();

                        if (profileBitmap != null){
                            profileImage.setImageBitmap(profileBitmap);
                            localImageUri = Uri.fromFile(new File("profile_images/" + profile.getId() + ".jpg"));
                        }else{
                            localImageUri = null;
                        }
                    }
                    break;

                case "UPDATE_PROFILE_ADAPTER":
                    if (profile != null && displayAdapter != null){
                        // popValues re-reads the reloaded profile. measures is not rebuilt, so a
                        // changed sex or metric choice shows only after the fragment is recreated.
                        displayAdapter.values = displayAdapter.popValues();
                        displayAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    } ;

    /**
     * Sends a system-wide broadcast with action TAG through Context.sendBroadcast, not through
     * LocalBroadcastManager.
     */
    private void unregisterReceivers(Context context){
        Intent unregisterUpReceiver = new Intent();
        unregisterUpReceiver.setAction(TAG);
        context.sendBroadcast(unregisterUpReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every action goes to mUpdateReceiver. An action without a case in its switch only
        // reloads profile. The registration of an earlier start is dropped first, so a restart
        // does not add a second one.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(mUpdateReceiver);
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).registerReceiver(mUpdateReceiver,
                new IntentFilter("UPDATE_PROFILE_ADAPTER"));

        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).registerReceiver(mUpdateReceiver,
                new IntentFilter("UPDATE_PROFILE_DETAILS"));

        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).registerReceiver(mUpdateReceiver,
                new IntentFilter("HIGHLIGHT_INDEX"));

        IntentFilter profileDetailViewFilter = new IntentFilter(TAG);
        BroadcastReceiver profileDetailViewReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                context.unregisterReceiver(mUpdateReceiver);
                context.unregisterReceiver(this);
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Nothing happens unless the host is ProfileDetailActivity. The detach uses
     * commitNowAllowingStateLoss so it is applied at once, before the transaction that adds the
     * new fragment is queued.
     */
    void refreshFragment(final int listPosition){
        // The new fragment's arguments hold only "INDEX". "DUAL_PANE" therefore reads false, and
        // its returnToList takes the single-pane branch.
        final ProfileDetailView fragment = ProfileDetailView.newInstance(listPosition);

        if (getActivity() instanceof ProfileDetailActivity) {
            // Posting to the UI thread lets this be called from a background callback; the
            // fragment transactions then run on the main thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fragment found here is the one filling the host's content root,
                    // android.R.id.content.
                    Fragment containedFrag = getActivity().getSupportFragmentManager().findFragmentById(android.R.id.content);

                    getActivity().getSupportFragmentManager().beginTransaction().detach(containedFrag).commitNowAllowingStateLoss();
                    getActivity().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The LocalBroadcastManager registration from onStart is left in place here. onDestroy
        // removes it.
        unregisterReceivers(Objects.requireNonNull(getContext()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Open details stay registered while stopped, so they show what another screen saved;
        // a destroyed fragment is no longer reachable through getActivity() and must not receive.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(mUpdateReceiver);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The saved index uses the same "INDEX" key as the arguments. onActivityCreated reads the
        // index from the arguments through mBundle, not from the saved state.
        outState.putInt("INDEX", index);
    }
}
