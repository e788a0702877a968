/*
 * Lets the user step through a profile's body measures on a wheel picker and see an illustration
 * for each one. The value is set by typing into a text field or by scrolling a ruler, and every
 * chosen measure is then saved back to the profile. onCreateView builds the list of measures from
 * the user's stored choice, drops female-only names for male profiles, and sizes parallel arrays
 * of images and values from that list. onViewCreated wires the field, picker, ruler, ease switch
 * and unit-mismatch dialogs. Values flow from the field to measureValues to the profile, and the
 * field's tag "Changed" marks an edit not yet stored. Save writes the profile to Firestore, TinyDB
 * and the shared profile list, broadcasts an update and moves on to the profile screen.
 */
package com.quanobex.quanobex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;
import com.shawnlin.numberpicker.NumberPicker;
import com.tistory.dwfox.dwrulerviewlibrary.utils.DWUtils;
import com.tistory.dwfox.dwrulerviewlibrary.view.ObservableHorizontalScrollView;
import com.tistory.dwfox.dwrulerviewlibrary.view.ScrollingValuePicker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

/**
 * State lives in instance fields shared between lifecycle callbacks and listeners. The static
 * fields are shared by every instance and outlive view rebuilds.
 */
public class AddMeasurement extends Fragment
{
    private static final String TAG = "MeasureActivity";
    public boolean editMode = false;
    /**
     * One-based position of the current measure in the picker and in customizedMeasureArray, so
     * array lookups subtract one. It is restored from TinyDB or saved state in onCreateView and
     * reset to 1 when it exceeds the list.
     */
    public int measureIndex = 1;
    public static String defaultMeasure = "";
    /**
     * Text of the current measure's value. scrollTape also parses it as the ruler's current
     * position before moving, so it must always hold a float.
     */
    public String measureValue = "0.0";
    public static String measureUnit;
    public String selectedMeasure = "";
    /**
     * Ruler range. The ruler view, scrollTape's clamp at MEASURE_MAX / 2 and the item width in
     * scrollTape are all derived from these two values.
     */
    public static int MEASURE_MAX = 300;
    public static int MEASURE_MIN = 0;
    /**
     * Static, so it outlives the fragment. Save reloads it from TinyDB, and onViewCreated may
     * restore it from saved state.
     */
    public static ArrayList<Profile> arrayList = new ArrayList<>();
    /**
     * Unit of the ruler: true for centimetres, false for inches. It is compared with the profile's
     * stored unit to detect a mismatch, and it is written into the profile on Save.
     */
    boolean cmTape;
    User user = new User();
    TinyDB tinyDB;
    Profile profile;
    Toolbar toolbar;
    FirebaseFirestore db;
    View rootView;
    HashMap<Integer, boolean[]> mChildCheckStates;
    TextView unitLabel;
    NumberPicker measurePicker;
    ScrollingValuePicker measure_tape;
    ImageView measureIV;
    EditText measureET;
    Spinner spinner;
    int measureImage;
    /**
     * Values for the chosen measures, index-parallel to customizedMeasureArray. Save writes these
     * values, not the ones held in the profile, for each chosen measure.
     */
    float[] measureValues;
    String originFragment;
    Bundle bundle;
    boolean keyboardVisible;
    boolean ease;
    /**
     * Handle of the user-document listener that is added for new profiles and removed in
     * onDestroyView.
     */
    ListenerRegistration easeRegistration;
    String[] measureArray;
    /**
     * Drawable ids parallel to customizedMeasureArray, built by initCustomMeasureImages.
     */
    int[] customisedMeasureImages;
    boolean isNewProfile;
    int newProfileIdx = -1;
    /**
     * Position of the profile in the stored profile list. Save recomputes it by id and does
     * nothing further while it stays -1.
     */
    int profileIndex = -1;
    /**
     * Starts empty rather than null. When no preference is stored, the length check in
     * onCreateView therefore falls back to the full resource list.
     */
    String[] customizedMeasureArray = new String[0];
    /**
     * Request code for the settings screen and the result code it returns after a unit change.
     * onActivityResult rebuilds the view only on that pair.
     */
    static int SETTINGS = 2;
    static int UNIT_CHANGED = 200;
    static int UNIT_UNCHANGED = -200;

    /**
     * The INDEX argument is read into profileIndex in onCreateView, but Save still recomputes the
     * index by matching the profile id.
     */
    public static AddMeasurement newInstance(int index)
    {
        AddMeasurement f = new AddMeasurement();
        Bundle args = new Bundle();
        args.putInt("INDEX", index);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Required for onCreateOptionsMenu and onOptionsItemSelected to be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // measureUnit is static and is set to the centimetres string on every view build.
        measureUnit = getString(R.string.centimetres);
        db = FirebaseFirestore.getInstance();
        tinyDB = new TinyDB(Objects.requireNonNull(getActivity()).getApplicationContext());
        // A measure index stored in TinyDB, written when the help image is opened, takes
        // precedence over saved state. Save stores -1 there so that the saved state or the default
        // of 1 applies next time.
        if(tinyDB.getInt("MEASURE_INDEX") > -1)
        {
            measureIndex = tinyDB.getInt("MEASURE_INDEX");
        }
        else if(savedInstanceState != null)
        {
            measureIndex = savedInstanceState.getInt("PICKER_VALUE", 1);
        }
        // The profile field survives a view rebuild on the same instance, so TinyDB is read only
        // when the fragment is fresh.
        if(profile == null)
        {
            profile = tinyDB.getProfile("PROFILE");
        }
        View view = inflater.inflate(R.layout.fragment_add_measurement, container, false);

        /*NumberPicker Scrollbar List*/
        measureArray = getResources().getStringArray(R.array.array_measurements_dialog);
        measurePicker = view.findViewById(R.id.measure_picker);
        measureIV = view.findViewById(R.id.measure_img);
        if(getArguments() != null)
        {
            Bundle args = getArguments();
            originFragment = args.getString("ORIGIN_FRAGMENT");
            isNewProfile = args.getBoolean("NEW_PROFILE");
            newProfileIdx = args.getInt("NEW_PROFILE_INDEX", -1);
            profileIndex = args.getInt("INDEX", -1);
            // The ruler unit comes from the dialog activity's static flag, and only when arguments
            // were passed. onViewCreated may override it from saved state.
            cmTape = AddMeasurementDialogActivity.cmRuler;
        }

        SharedPreferences prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        String metricChoice = prefs.getString("MetricChoice", null);
        if(metricChoice != null)
        {
            // The preference holds a list in bracketed, comma-separated form. The brackets are
            // stripped and the rest is split on comma-space, so "[Hips, Waist - shirt]" becomes
            // {"Hips", "Waist - shirt"}. A name containing comma-space would be split in two.
            customizedMeasureArray = metricChoice.replaceAll("[\\[\\]]", "").split(", ");
        }
        if(customizedMeasureArray == null)
        {
            DocumentReference ref = db.collection("users").document(Objects.requireNonNull(FirebaseAuth.getInstance().getUid()));
            ref.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                @Override
                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if(task.isSuccessful())
                        {
                            DocumentSnapshot document = task.getResult();
                            User user = Objects.requireNonNull(document).toObject(User.class);
                            if(user != null)
                            {
                                if(user.getCustomMeasures() != null)
                                {
                                    customizedMeasureArray = user.getCustomMeasures();
                                }
                                else
                                {
                                    customizedMeasureArray = measureArray;
                                }
                            }
                        }
                }
            });
        }
        // With no stored choice, the full resource list is offered.
        if(customizedMeasureArray.length == 0)
        {
            customizedMeasureArray = measureArray;
        }
        // Female-only names are dropped for male profiles before the picker, value and image
        // arrays are sized from the list. All three therefore share its length and order.
        if(profile != null && profile.getSex().equals("Male"))
        {
            customizedMeasureArray = setMaleMeasureArray(customizedMeasureArray);
        }

        // The final list is published to the static ProfileActivity.chosenMetrics, so that field
        // reflects the most recently built view.
        ProfileActivity.chosenMetrics = customizedMeasureArray;

        // The picker is one-based: values 1..n map to customizedMeasureArray[0..n-1]. For example,
        // with 20 chosen measures, value 20 shows the last name.
        measurePicker.setMinValue(1);

        measurePicker.setMaxValue(customizedMeasureArray.length);

        measurePicker.setDisplayedValues(customizedMeasureArray);

        // Values start at zero. onViewCreated fills them from the profile only when the profile
        // holds at least one measure.
        measureValues = new float[customizedMeasureArray.length];

        customisedMeasureImages = initCustomMeasureImages();

        // A stored index can outrun a shorter list, for instance one saved for a female profile
        // and then reopened for a male one. In that case it falls back to the first measure.
        if(measureIndex > customizedMeasureArray.length)
        {
            measureIndex = 1;
        }

        if(measureIV != null)
        {
            measureIV.setImageResource(customisedMeasureImages[measureIndex - 1]);
        }

        measurePicker.setValue(measureIndex);

        // defaultMeasure is static, so it holds the name chosen by the most recently built view.
        defaultMeasure = customizedMeasureArray[measureIndex - 1];

        measurePicker.setSelectedTextColor(getResources().getColor(R.color.colorAccent));

        measurePicker.setTextColor(getResources().getColor(R.color.colorGray));

        return view;
    }

    /**
     * Builds the image array parallel to customizedMeasureArray. For each chosen name it finds the
     * name's position in the full resource list and takes the image at that position from the male
     * or female table. The profile must be non-null, and every chosen name must appear in
     * measureArray; otherwise indexOf gives -1 and the lookup throws. Filtering the list again for
     * males leaves it unchanged, because the removed names are already gone.
     */
    private int[] initCustomMeasureImages()
    {
        if(profile.getSex().equals("Male"))
        {
            customizedMeasureArray = setMaleMeasureArray(customizedMeasureArray);
        }
        int[] array = new int[customizedMeasureArray.length];

        if(profile.getSex().equals("Male"))
        {
            for(int i = 0; i < array.length; i++)
            {
                // For example, if "Hips" sits at position 19 of the full list, the chosen entry
                // gets maleMetricImages[19] whatever its place in the picker.
                int x = Arrays.asList(measureArray).indexOf(customizedMeasureArray[i]);
                array[i] = maleMetricImages[x];
            }
        }
        else
        {
            for(int i = 0; i < array.length; i++)
            {
                int x = Arrays.asList(measureArray).indexOf(customizedMeasureArray[i]);
                array[i] = measureImages[x];
            }
        }
        return array;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        /*Toolbar*/
        toolbar = Objects.requireNonNull(getActivity()).findViewById(R.id.measure_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        // The up-arrow drawable is tinted in place before it is set as the home indicator.
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.arrow_left);
        upArrow.setColorFilter(getResources().getColor(R.color.colorPrimaryLightAlt), PorterDuff.Mode.SRC_ATOP);
        Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setHomeAsUpIndicator(upArrow);

        // Restores the shared profile list and the ruler unit after a rebuild. CM_TAPE here
        // overrides the value taken from the dialog activity in onCreateView.
        if(arrayList != null && savedInstanceState != null)
        {
            arrayList = (ArrayList<Profile>) savedInstanceState.getSerializable("PROFILE_ARRAY");
        }
        if(savedInstanceState != null)
        {
            cmTape = savedInstanceState.getBoolean("CM_TAPE");
        }
        rootView = getActivity().findViewById(R.id.measure_layout);
        if(rootView != null)
        {
            rootView.requestFocus();
        }
        // Detects the soft keyboard on each layout pass by comparing the visible window frame with
        // the root view's height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                // For example, a root height of 2000 px with the visible frame ending at 1200
                // gives 800 px. That is above the 300 px threshold, so the keyboard counts as
                // open.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                    keyboardVisible = true;
                } else {
                    // keyboard is closed
                    keyboardVisible = false;
                    // When the keyboard closes, an emptied field gets the "0.0" placeholder back,
                    // and the touch listener clears it again on the next tap.
                    if(measureET != null)
                    {
                        if(measureET.getText().toString().equals(""))
                        {
                            measureET.getText().clear();
                            measureET.append("0.0");
                        }
                        measureET.clearFocus();
                    }
                }
            }
        });

        ImageView ease_help = getActivity().findViewById(R.id.ease_help);
        // The help dialog only explains the ease option, and its single button just dismisses it.
        ease_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.ease));
                builder.setMessage(getString(R.string.ease_alert));
                builder.setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });

                builder.show();
            }
        });
        // The switch's initial state is set before its change listener is attached further down.
        // Setting the profile's stored value here therefore does not trigger a write.
        final SwitchCompat ease_switch = getActivity().findViewById(R.id.ease_switch);
        if(ease_switch != null)
        {
            if(!isNewProfile)
            {
                ease_switch.setChecked(profile.getEase());
                ease = profile.getEase();
            }
            else
            {
                // For a new profile, the switch follows the user document live. It shows the
                // document's ease flag when the document exists and is on when it does not;
                // listener errors leave the switch unchanged.
                DocumentReference ref = db.collection("users").document(Objects.requireNonNull(FirebaseAuth.getInstance().getUid()));
                easeRegistration = ref.addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                        if(error != null)
                        {
                            return;
                        }
                        if(value != null && value.exists())
                        {
                            user = value.toObject(User.class);
                            ease_switch.setChecked(user.getEase());
                        }
                        else{
                            ease_switch.setChecked(true);
                        }
                    }
                });

            }
        }

        // Each toggle updates ease and writes it to the user document at once, and a failed update
        // is only printed. The profile's own ease flag is taken from this field only on Save.
        ease_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ease = b;
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                String uid;
                if (currentUser != null) {
                    uid = currentUser.getUid();
                } else {
                    uid = "";
                }
                DocumentReference ref = db.collection("users").document(uid);
                Task<Void> task = ref.update("ease", ease);
                task.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(!task.isSuccessful())
                        {
                            Objects.requireNonNull(task.getException()).printStackTrace();
                        }
                    }
                });
            }
        });

        /*Container for EditText*/
        measureET = getActivity().findViewById(R.id.measure_edit);
        measureET.clearFocus();
        // New profiles start from zero. Otherwise measureValue keeps its last value until it is
        // recomputed from measureValues below.
        if(isNewProfile)
        {
            measureValue = "0.0";
        }
        // Any tag other than the string "Changed" means there is no pending edit in the field.
        measureET.setTag(measureValue);
        // Stored values and the unit check apply only when at least one measure in the full list
        // is above zero. Otherwise measureValues stays all zeros.
        boolean hasMeasures = false;
        if(profile != null)
        {
            for(String measure : measureArray)
            {
                if(getProfileMetrics(measure) > 0)
                {
                    hasMeasures = true;
                    break;
                }
            }
        }
        if (profile != null && !isNewProfile && hasMeasures) {
            // The stored values are copied as they are, in picker order. On a unit mismatch they
            // stay so unless Continue converts them, so a Save never writes zeros over them.
            for (int i = 0; i < customizedMeasureArray.length; i++) {
                measureValues[i] = getProfileMetrics(customizedMeasureArray[i]);
            }
            // Covers a profile stored in centimetres meeting an inch ruler. The non-short-circuit
            // & on booleans gives the same result as && here. The dialog is shown only when an
            // origin fragment was passed.
            if(profile.getCmUnit() & !cmTape) {
                if(originFragment != null)
                {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setTitle(getString(R.string.unit_mismatch_title));
                    builder1.setMessage(Html.fromHtml(getResources().getString(R.string.measure_mismatch_inches, profile.getFirstName())));
                    // Settings opens the dialog activity with the current unit and origin, and its
                    // answer comes back to onActivityResult under SETTINGS.
                    builder1.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), AddMeasurementDialogActivity.class);
                            intent = prepIntent(intent);
                            tinyDB.remove("SENSOR_TRIGGER");
                            startActivityForResult(intent, SETTINGS);
                        }
                    });
                    builder1.setPositiveButton(getString(R.string.continue_), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (String measure : measureArray) {
                                // Converts centimetres to inches (1 cm = 0.393701 in) and saves
                                // every measure, chosen or not, into the profile, whose unit
                                // flag changes below. For example, 100 cm × 0.393701 = 39.37,
                                // which rounds to 39.5 in.
                                saveProfileMetrics(measure, roundMeasure(getProfileMetrics(measure) * 0.393701));
                            }
                            // measureValues is refreshed from the converted profile, so the picker
                            // and Save both see values in the new unit.
                            for (int i = 0; i < customizedMeasureArray.length; i++) {
                                measureValues[i] = getProfileMetrics(customizedMeasureArray[i]);
                            }
                            cmTape = false;
                            // The profile's unit now matches the ruler, so a later rebuild of this
                            // view on the same instance does not raise the dialog again.
                            profile.setCmUnit(cmTape);
                            measureValue = String.valueOf(measureValues[measureIndex - 1]);
                            // The text watcher is already attached at this point, so setting the
                            // text marks the converted value as an edit.
                            measureET.setText(measureValue);
                            dialog.cancel();
                        }
                    });
                    builder1.show();
                }
            } else if (!profile.getCmUnit() & cmTape) {
                if(originFragment != null)
                {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                    builder2.setTitle(getString(R.string.unit_mismatch_title));
                    builder2.setMessage(Html.fromHtml(getResources().getString(R.string.measure_mismatch_centimetres, profile.getFirstName())));
                    builder2.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getActivity(), AddMeasurementDialogActivity.class);
                            intent = prepIntent(intent);
                            tinyDB.remove("SENSOR_TRIGGER");
                            startActivityForResult(intent, SETTINGS);
                        }
                    });
                    builder2.setPositiveButton(getString(R.string.continue_), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            for (String measure : measureArray) {
                                // Converts inches to centimetres by dividing by 0.393701, for every
                                // measure, chosen or not. For example, 10 in becomes 25.4 cm,
                                // which rounds to 25.5.
                                saveProfileMetrics(measure, roundMeasure(getProfileMetrics(measure) / 0.393701));
                            }
                            for (int i = 0; i < customizedMeasureArray.length; i++) {
                                measureValues[i] = getProfileMetrics(customizedMeasureArray[i]);
                            }
                            cmTape = true;
                            profile.setCmUnit(cmTape);
                            measureValue = String.valueOf(measureValues[measureIndex - 1]);
                            measureET.setText(measureValue);
                            dialog.cancel();
                        }
                    });
                    builder2.show();
                }
            }
        }

        // This runs before any mismatch dialog is answered, so the field first shows the stored,
        // unconverted value until Continue replaces it.
        measureValue = String.valueOf(measureValues[measureIndex - 1]);
        measureET.setText(measureValue);

        // Any text change, whether typed or set in code, marks the field with the "Changed" tag.
        // Code that fills the field without meaning an edit resets the tag afterwards.
        measureET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                measureET.setTag("Changed");
            }
        });

        // On touch the keyboard is requested, and a bare "0.0" placeholder is cleared so typing
        // starts from an empty field. Returning false lets the field handle the touch as usual.
        measureET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showSoftKeyboard(measureET);
                if (measureET.getText().toString().equals("0.0")) {
                    measureET.getText().clear();
                }
                return false;
            }
        });

        measureET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // Pressing Done both closes the keyboard and moves the ruler to the typed value; a
                // field left empty or holding no number leaves the ruler where it is.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideSoftKeyboard(rootView);
                    measureET.clearFocus();
                    if (isNumeric(measureET.getText().toString()))
                        scrollTape(measureET.getText().toString());
                }
                return false;
            }
        });

        /*Measurement Help Image*/
        if(measureIV != null)
        {
            // Before this fragment is replaced by the help screen, the profile and the current
            // picker position go to TinyDB, so the view rebuilt on return reopens at the same
            // measure. The help screen receives the measure's index in the full list, not its
            // picker position.
            measureIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideSoftKeyboard(rootView);
                    Bundle bundle = new Bundle();
                    selectedMeasure = customizedMeasureArray[measureIndex - 1];
                    tinyDB.putProfile("PROFILE", profile);
                    tinyDB.putInt("MEASURE_INDEX", measureIndex);
                    measureImage = getMeasureImage(selectedMeasure);
                    bundle.putString("MEASURE_SELECTED", selectedMeasure);
                    bundle.putString("PROFILE_SEX", profile.getSex());
                    bundle.putInt("MEASURE_INDEX", Arrays.asList(measureArray).indexOf(selectedMeasure));
                    bundle.putInt("MEASURE_IMAGE", measureImage);
                    final MeasureHelp measureHelp = new MeasureHelp();
                    measureHelp.setArguments(bundle);
                    measureET.clearFocus();
                    // The transaction is added to the back stack, so Back returns here and this
                    // fragment's view is rebuilt through onCreateView.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.measurement_container, measureHelp, "ADD_MEASUREMENT").addToBackStack("ADD_MEASUREMENT").commit();
                }
            });
        }

        // Works in three steps. First, a pending numeric edit is stored for the measure being
        // left, into measureValues and, if it differs, into the profile. Then the new measure's
        // stored value is loaded into the field, and finally the ruler is moved to it. A
        // non-numeric edit such as "12." is dropped.
        measurePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                /*Stores an edited value for the previously selected measure*/
                if(measureET != null && measureET.getTag() == "Changed")
                {
                    if(isNumeric(measureET.getText().toString()))
                    {
                        measureValues[oldVal - 1] = Float.valueOf(measureET.getText().toString());
                        checkProfileMetrics(oldVal-1);
                        measureET.setTag(oldVal -1);
                    }
                }
                measureIV.setImageResource(customisedMeasureImages[newVal - 1]);
                if(profile != null)
                {
                    // The field shows the profile's value, which checkProfileMetrics has just
                    // updated for an edited measure.
                    float value = getProfileMetrics(customizedMeasureArray[newVal - 1]);
                    measureET.setText(String.valueOf(value));
                }
                selectedMeasure = customizedMeasureArray[newVal-1];
                measureIndex = newVal;
                // scrollTape moves the ruler from the position held in measureValue to the value
                // now in the field.
                scrollTape(measureET.getText().toString());
            }
        });


        /*Ruler Layout Linear*/
        measure_tape = getActivity().findViewById(R.id.measure_tape);
        unitLabel = getActivity().findViewById(R.id.measure_units_label);
        // The multiple size of 20 must match the 20 used for the item width and in the scroll call
        // in scrollTape.
        measure_tape.setViewMultipleSize(20f);
        measure_tape.setMaxValue(MEASURE_MIN, MEASURE_MAX);
        measure_tape.setValueTypeMultiple(2.0f);
        // The start value is snapped to the nearest half: a fraction under 0.25 is dropped, 0.25
        // up to 0.75 becomes .5, and 0.75 or more rounds up. For example, 12.3 becomes 12.5 and is
        // passed doubled, as 25, matching the multiple of 2 set above.
        float step = Float.valueOf(measureValue);
        float remainder = (step %1);
        if(remainder != 0) {
            if (remainder < 0.25)
                step = (int)step;
            else if (remainder >= 0.25 && remainder < 0.75)
                step = (int)step+0.5f;
            else
                step = (int)step+1.0f;
        }
        measure_tape.setInitValue(step*2.0f);

        // The tag is set, then the text is set (the watcher then marks it "Changed"), then the tag
        // is cleared. The field is thus refilled without counting as an edit.
        measureET.setTag(measureValue);
        measureET.setText(measureValue);
        measureET.setTag(null);

        // Only the centimetre case switches the ruler itself; the inch case keeps the ruler's
        // default and changes just the label.
        if(cmTape)
        {
            measure_tape.setCentimetres(true);
            unitLabel.setText(R.string.cm);
        }
        else
        {
            unitLabel.setText(R.string.inches);
        }
        //noinspection AndroidLintClickableViewAccessibility
        measure_tape.getScrollView().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                if(event.getAction() == MotionEvent.ACTION_UP)
                {
                    measure_tape.getScrollView().startScrollerTask();
                }
                return false;
            }
        });
        measure_tape.setOnScrollChangedListener(new ObservableHorizontalScrollView.OnScrollChangedListener()
        {
            @Override
            public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y)
            {

            }

            @Override
            public void onScrollStopped(int x, int y)
            {
                // The callback can arrive after the fragment has left its activity, when
                // getContext is null or the activity is finishing, and it is ignored then.
                if (isValidContext(getContext()))
                {

                    // Prefixing the resource string turns the library's value into a String. The
                    // tag is cleared before setText and set to "Changed" afterwards, so the ruler
                    // position counts as an edit that a picker change or Save stores.
                    measureValue = getActivity().getResources().getString(R.string.empty_string).trim() + DWUtils.getValueAndScrollItemToCenter(measure_tape.getScrollView(), x, y, MEASURE_MAX, MEASURE_MIN, measure_tape.getViewMultipleSize());
                    measureET.setTag(null);
                    measureET.setText(measureValue);
                    measureET.setTag("Changed");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen returns UNIT_CHANGED after storing the chosen unit and measures; the
        // view is then rebuilt, as on a rotation, and onCreateView reads both back, so it shows
        // the profile's values or offers the mismatch dialog again. The old field's text is not
        // carried over to the new view. Any other result leaves the screen as it is.
        if(requestCode == SETTINGS)
        {
            if(resultCode == UNIT_CHANGED)
            {
                measureET.setSaveEnabled(false);
                // Both transactions commit synchronously, so the view is destroyed and recreated
                // before this method returns.
                getParentFragmentManager().beginTransaction().detach(this).commitNow();
                getParentFragmentManager().beginTransaction().attach(this).commitNow();
            }
        }
    }

    /**
     * Moves the ruler to a typed value. The value is clamped to MEASURE_MIN..MEASURE_MAX / 2, and
     * an over-range entry is written back to the field. The target and the current measureValue
     * are both snapped to halves, and their difference, doubled, is the distance passed to the
     * library. A final smooth scroll of at most one item then aligns the ruler to an item edge.
     * The argument must parse as a float.
     */
    private void scrollTape(String measure_value) {
        float  step = Float.valueOf(measure_value);
        // With MEASURE_MAX at 300 the cap is 150, so entering 180 scrolls to 150 and the field is
        // rewritten to "150.0".
        if(step > MEASURE_MAX/2.0f)
        {
            step = MEASURE_MAX/2.0f;
            final String finalMeasure_value = String.valueOf(step);
            Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    measureET.setText(finalMeasure_value);
                }
            });
        }
        if(step < MEASURE_MIN)
        {
            step = MEASURE_MIN;
        }

        ObservableHorizontalScrollView scrollView = measure_tape.getScrollView();

        // Item width in pixels. For example, a 600 px wide scroll view gives 600 × 20 / 300 = 40.
        float itemWidth = scrollView.getWidth() * 20f / (MEASURE_MAX - MEASURE_MIN);
        float target = step;
        float remainder = (target %1);

        if(remainder != 0) {
            if (remainder < 0.25)
                target = (int)target;
            else if (remainder >= 0.25 && remainder < 0.75)
                target = (int)target+0.5f;
            else
                target = (int)target+1.0f;
        }
        float curr = Float.valueOf(measureValue);
        remainder = (curr %1);
        if(remainder != 0) {
            if (remainder < 0.25)
                curr = (int)curr;
            else if (remainder >= 0.25 && remainder < 0.75)
                curr = (int)curr+0.5f;
            else
                curr = (int)curr+1.0f;
        }

        // For example, a target of 20.5 and a current value of 10 give (20.5 − 10) × 2 = 21 ruler
        // units.
        float centre = (target - curr) * 2.0f;

        int o = (int) (centre / itemWidth) + MEASURE_MIN;


        DWUtils.scrollToValue(measure_tape.getScrollView(), (int)centre, MEASURE_MAX, MEASURE_MIN, 20);
        // The remainder of o against itemWidth decides the snap. A remainder past half an item
        // scrolls forward to the next edge; otherwise the ruler scrolls back by the remainder.
        int add = (int)(o%itemWidth);
        // measureValue takes the clamped value before half-rounding, and the next call measures
        // its distance from there.
        measureValue = String.valueOf(step);
        if(add > itemWidth / 2)
        {
            scrollView.smoothScrollBy(((int)itemWidth)-add,0);
        } else
        {
            scrollView.smoothScrollBy(-add,0);
        }
    }

    /**
     * Called only when the activity handles configuration changes itself. Detaching and attaching
     * the fragment rebuilds its view for the new orientation. Any failure is printed, and the old
     * view stays.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            try
            {
                Fragment curFragment = Objects.requireNonNull(getActivity()).getSupportFragmentManager().findFragmentById(R.id.measurement_container);
                FragmentTransaction ft = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
                if (curFragment instanceof AddMeasurement)
                {
                    ft.detach(curFragment).attach(curFragment).commit();
                }
            }
            catch (
                    Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The keyboard is requested only when the view actually takes focus, and SHOW_IMPLICIT lets
     * the system decline.
     */
    public void showSoftKeyboard(View view)
    {
        if(view.requestFocus())
        {
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Uses the view's window token, so any attached view in the window will do. Focus is cleared
     * afterwards.
     */
    public void hideSoftKeyboard(View view)
    {
        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * Passes the ruler unit and origin to the settings screen, tagged with this fragment as the
     * caller.
     */
    private Intent prepIntent(Intent intent)
    {
        intent.putExtra("CALLER", "AddMeasurement");
        intent.putExtra("CM_TAPE", cmTape);
        intent.putExtra("ORIGIN_FRAGMENT", originFragment);
        return intent;
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    /**
     * Returns a new array without the five female-only names, keeping the order of the rest; the
     * input array is not modified. Matching is exact and case-sensitive, so these names must equal
     * the resource strings.
     */
    private String[] setMaleMeasureArray(String [] measureArray)
    {
        String[] femaleOnlyMeasures = {"High bust", "Under bust", "Bust span", "Bust height", "Crotch depth"};
        ArrayList<String> tempList = new ArrayList<>();

        for (String measure : measureArray)
        {
            if(!Arrays.asList(femaleOnlyMeasures).contains(measure))
            {
                tempList.add(measure);
            }
        }
        return tempList.toArray(new String[tempList.size()]);
    }

    /**
     * Accepts an optional sign, then digits with at most one dot, ending in at least one digit.
     * "12", "-3.5" and ".5" pass, while "12.", the empty string and null fail. Strings that pass
     * parse with Float.valueOf.
     */
    public boolean isNumeric(String str)
    {
        return (str != null && str.matches("[-+]?\\d*\\.?\\d+"));
    }

    @NonNull
    private String[] customizeMeasurePicker(boolean[] tracker)
    {
        String[] original = new String[tracker.length];
        for(int i = 0; i < measureArray.length; i++)
        {
            Metric m = new Metric(measureArray[i]);
            original[i] = m.name;
        }
        ArrayList<String> finalArray = new ArrayList<>();
        for(int i = 0; i < original.length; i++)
        {
            if(!tracker[i])
            {
                original[i] = "False";
            }
        }
        for(String astring : original)
        {
            if(!astring.equals("False"))
            {
                finalArray.add(astring);
            }
        }
        return finalArray.toArray(new String[finalArray.size()]);
    }

    /**
     * Indexed by position in the full measure list from resources, so its order must follow that
     * list.
     */
    public static final int[] measureImages = {
            R.drawable.head_female,
            R.drawable.neck_female,
            R.drawable.shoulder_female,
            R.drawable.armhole_female,
            R.drawable.bicep_female,
            R.drawable.elbow_length_female,
            R.drawable.arm_length_female,
            R.drawable.wrist_female,

            R.drawable.bust_high_female,
            R.drawable.bust_female,
            R.drawable.underbust_female,
            R.drawable.bust_span_female,
            R.drawable.bust_height_female,

            R.drawable.back_width_female,
            R.drawable.back_length_female,
            R.drawable.waist_female,
            R.drawable.abdomen_female,
            R.drawable.abdomen_height_female,
            R.drawable.waist_trousers_female,

            R.drawable.hips_female,
            R.drawable.hip_width_female,
            R.drawable.hip_height_female,
            R.drawable.crotch_female,
            R.drawable.crotch_depth_female,

            R.drawable.knee_length_female,
            R.drawable.knee_circumference_female,
            R.drawable.inseam_female,
            R.drawable.outseam_female,
            R.drawable.thigh_female,
            R.drawable.body_height_female
    };

    /**
     * Uses the same positions as measureImages. Blank entries fill the slots that hold high bust,
     * under bust, bust span, bust height and crotch depth in the female table; these are the names
     * setMaleMeasureArray removes.
     */
    public static final int[] maleMetricImages = {
            R.drawable.head_male,
            R.drawable.neck_male,
            R.drawable.shoulder_male,
            R.drawable.armhole_male,
            R.drawable.bicep_male,
            R.drawable.elbow_length_male,
            R.drawable.arm_length_male,
            R.drawable.wrist_male,

            R.drawable.blank,
            R.drawable.bust_male,
            R.drawable.blank,
            R.drawable.blank,
            R.drawable.blank,

            R.drawable.back_width_male,
            R.drawable.back_length_male,
            R.drawable.waist_male,
            R.drawable.abdomen_male,
            R.drawable.abdomen_height_male,
            R.drawable.waist_trousers_male,

            R.drawable.hips_male,
            R.drawable.hip_width_male,
            R.drawable.hip_height_male,
            R.drawable.crotch_male,
            R.drawable.blank,

            R.drawable.knee_length_male,
            R.drawable.knee_circumference_male,
            R.drawable.inseam_male,
            R.drawable.outseam_male,
            R.drawable.thigh_male,
            R.drawable.body_height_male
    };

    /**
     * For female profiles the image comes from the picker-parallel array. Otherwise it comes from
     * the male table by full-list position, which gives the same drawable that
     * initCustomMeasureImages chose. The name must be in the list used, or the lookup throws.
     */
    private int getMeasureImage(String measure)
    {
        if(profile.getSex().equals("Female")) {
            int x = Arrays.asList(customizedMeasureArray).indexOf(measure);
            return customisedMeasureImages[x];
        }
        else
        {
            int x = Arrays.asList(measureArray).indexOf(measure);
            return maleMetricImages[x];
        }
    }

    /**
     * Copies one picker entry from measureValues into the profile, but only when it differs
     * exactly from the stored value.
     */
    void checkProfileMetrics(int metric)
    {
        if(measureValues[metric] != getProfileMetrics(customizedMeasureArray[metric]))
        {
            saveProfileMetrics(customizedMeasureArray[metric], measureValues[metric]);
        }
    }

    /**
     * Rounds to the nearest half with its own thresholds: a fraction up to 0.3 is dropped, above
     * 0.3 up to 0.7 becomes .5, and above 0.7 rounds up. For example, 39.37 becomes 39.5 and 25.76
     * becomes 26. The result passes through a one-decimal DecimalFormat before being parsed back
     * to float. For a negative input the fraction is negative, so the value is only truncated
     * toward zero; for example, -2.7 gives -2.
     */
    public float roundMeasure(double d)
    {
        DecimalFormat df = new DecimalFormat("#.#");
        double dd = (d%1);

        if (dd <= 0.3)
        {
            d = (int)d;
        }
        else if (dd > 0.3 & dd <= 0.7)
        {
            d = (int)d + 0.5;
        }
        else if (dd > 0.7)
        {
            d = (int)d + 1;
        }
        return Float.valueOf(df.format(d));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.measurement_menu, menu);
        // Only the first menu item's icon is tinted, in the same colour as the up arrow.
        menu.getItem(0).getIcon().setColorFilter(getResources().getColor(R.color.colorPrimaryLightAlt), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * A null context is invalid, an Activity is valid until it is finishing or destroyed, and any
     * other context counts as valid.
     */
    public static boolean isValidContext(Context c) {

        if (c == null) {
            return false;
        }

        if (c instanceof Activity) {
            Activity a = (Activity) c;
            return !(a.isDestroyed() || a.isFinishing());
        }

        return true;
    }
    /**
     * Always returns true, so every item is consumed here, including ones this switch does not
     * handle.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.save_measurement:
                // A pending edit in the field is stored first, so a value typed and saved without
                // moving the picker is not lost.
                if(measureET != null)
                {
                    if (measureET.getTag() != null && measureET.getTag().equals("Changed") && isNumeric(measureET.getText().toString()))
                    {
                        // The picker's value is one-based, hence the minus one. The new tag is the
                        // stored float, which clears the "Changed" mark.
                        measureValues[measurePicker.getValue() - 1] = Float.valueOf(measureET.getText().toString());
                        measureET.setTag(measureValues[measurePicker.getValue() - 1]);
                    }
                }
                // The profile is located in the stored list by id; with duplicate ids the last
                // match wins. If nothing matches, Save does nothing further.
                arrayList = tinyDB.getListProfile("PROFILE_ARRAY", Profile.class);
                for(int j = 0; j < arrayList.size(); j++)
                {
                    if(profile.getId().equals(arrayList.get(j).getId()))
                    {
                        profileIndex = j;
                    }
                }
                if(profileIndex != -1)
                {
                    // Only the chosen measures are written. Others keep whatever the profile
                    // already held, including values converted by the mismatch dialog.
                    for (int i = 0; i < customizedMeasureArray.length; i++) {
                        saveProfileMetrics(customizedMeasureArray[i], measureValues[i]);
                    }

                    // The ruler unit and the ease switch state are copied into the profile here,
                    // so the saved values carry the unit they were entered in.
                    profile.setCmUnit(cmTape);
                    profile.setEase(ease);
                    // The Firestore write merges into the profile document and runs in the
                    // background. The screen does not wait for it, and a failure is only printed.
                    db.collection("profiles").document(profile.getId())
                            .set(profile, SetOptions.merge())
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
                    if(profile != null)
                    {
                        // TinyDB keeps the profile and its list position for the next screen.
                        tinyDB.putProfile("PROFILE", profile);
                        tinyDB.putInt("INDEX", profileIndex);
                        arrayList.set(profileIndex, profile);
                    }
                    // The shared list shown by ProfileList is replaced in place, together with the
                    // TinyDB copy. Its adapter is then told about the single changed row.
                    if (ProfileList.profileArray != null)
                    {
                        tinyDB.remove("PROFILE_ARRAY");
                        tinyDB.putListProfile("PROFILE_ARRAY", arrayList);
                        ProfileList.profileArray.clear();
                        ProfileList.profileArray.addAll(arrayList);
                        ProfileList.mCurCheckPosition = profileIndex;
                        if(ProfileList.adapter != null)
                        {
                            ProfileList.adapter.notifyItemChanged(profileIndex);
                        }
                    }
                    // Receivers registered locally for UPDATE_PROFILE_DETAILS learn of the change
                    // and the fragment it came from.
                    Intent intent = new Intent("UPDATE_PROFILE_DETAILS");
                    intent.putExtra("ORIGIN_FRAGMENT", originFragment);
                    LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).sendBroadcast(intent);

                    if (bundle == null)
                    {
                        // Orientation picks the next screen: portrait goes to the detail activity
                        // and landscape to the profile activity. Either way MEASURE_INDEX is reset
                        // to -1 so the next open does not reuse this position, and this activity
                        // finishes.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                        {
                            Intent intent1 = new Intent(getActivity(), ProfileDetailActivity.class);
                            intent1.putExtra("FROM_ACTIVITY", "MEASUREMENT_ACTIVITY");
                            intent1.putExtra("FRAGMENT_ID", originFragment);
                            intent1.putExtra("NEW_PROFILE", isNewProfile);
                            intent1.putExtra("NEW_PROFILE_INDEX", tinyDB.getInt("PROFILE_INDEX"));
                            intent1.putExtra("INDEX", profileIndex);
                            tinyDB.remove("SENSOR_TRIGGER");
                            tinyDB.putInt("MEASURE_INDEX", -1);
                            startActivity(intent1);
                            getActivity().finish();
                        }
                        else
                        {
                            Intent intent1 = new Intent(getActivity(), ProfileActivity.class);
                            intent1.putExtra("FROM_ACTIVITY", "MEASUREMENT_ACTIVITY");
                            intent1.putExtra("FRAGMENT_ID", originFragment);
                            intent1.putExtra("NEW_PROFILE", isNewProfile);
                            intent1.putExtra("NEW_PROFILE_INDEX", tinyDB.getInt("PROFILE_INDEX"));
                            intent1.putExtra("INDEX", profileIndex);
                            tinyDB.remove("SENSOR_TRIGGER");
                            tinyDB.putInt("MEASURE_INDEX", -1);
                            startActivity(intent1);
                            getActivity().finish();
                        }
                    }
                    else
                    {
                        Objects.requireNonNull(getActivity()).onBackPressed();
                    }
                }
                break;

            // The up arrow behaves like the system Back button.
            case android.R.id.home:
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
        }
        return true;
    }

    /**
     * Maps a measure name to its profile setter by exact string match. An unknown name changes
     * nothing, and a null name throws, as a switch on a String does.
     */
    void saveProfileMetrics(String metricName, float value)
    {
            switch (metricName)
            {
                case "Head circumference":
                    profile.setHeadCircumference(value);
                    break;
                case "Neck circumference":
                    profile.setNeckCircumference(value);
                    break;
                case "Shoulder width":
                    profile.setShoulderWidth(value);
                    break;
                case "Underarm":
                    profile.setUnderarm(value);
                    break;
                case "Arm circumference":
                    profile.setArmCircumference(value);
                    break;
                case "Elbow length":
                    profile.setElbowLength(value);
                    break;
                case "Arm length":
                    profile.setArmLength(value);
                    break;
                case "Wrist":
                    profile.setWrist(value);
                    break;
                case "High bust":
                    profile.setHighBust(value);
                    break;
                case "Bust / Chest":
                    profile.setBust(value);
                    break;
                case "Under bust":
                    profile.setUnderBust(value);
                    break;
                case "Bust span":
                    profile.setBustSpan(value);
                    break;
                case "Bust height":
                    profile.setBustHeight(value);
                    break;
                case "Back width":
                    profile.setBackWidth(value);
                    break;
                case "Back length":
                    profile.setBackLength(value);
                    break;
                case "Waist - shirt":
                    profile.setWaistShirt(value);
                    break;
                case "Abdomen":
                    profile.setAbdomen(value);
                    break;
                case "Abdomen height":
                    profile.setAbdomenHeight(value);
                    break;
                case "Waist - trousers":
                    profile.setWaistTrousers(value);
                    break;
                case "Hips":
                    profile.setHips(value);
                    break;
                case "Hip width":
                    profile.setHipWidth(value);
                    break;
                case "Hip height":
                    profile.setHipHeight(value);
                    break;
                case "Crotch":
                    profile.setCrotch(value);
                    break;
                case "Crotch depth":
                    profile.setCrotchDepth(value);
                    break;
                case "Knee length":
                    profile.setKneeLength(value);
                    break;
                case "Knee circumference":
                    profile.setKneeCircumference(value);
                    break;
                case "Inseam":
                    profile.setInseam(value);
                    break;
                case "Outseam":
                    profile.setOutseam(value);
                    break;
                case "Thigh":
                    profile.setThigh(value);
                    break;
                case "Foot length":
                    profile.setFootLength(value);
                    break;
                case "Foot width":
                    profile.setFootWidth(value);
                    break;
                case "Body height":
                    profile.setBodyHeight(value);
                    break;
            }
    }
    /**
     * Reverse of saveProfileMetrics. An unknown name returns 0, the same as an unset measure.
     */
    private float getProfileMetrics(String measureName)
    {
        float returnData = 0;
        switch (measureName)
        {
            case "Head circumference":
                returnData = profile.getHeadCircumference();
                break;
            case "Neck circumference":
                returnData = profile.getNeckCircumference();
                break;
            case "Shoulder width":
                returnData = profile.getShoulderWidth();
                break;
            case "Underarm":
                returnData = profile.getUnderarm();
                break;
            case "Arm circumference":
                returnData = profile.getArmCircumference();
                break;
            case "Elbow length":
                returnData = profile.getElbowLength();
                break;
            case "Arm length":
                returnData = profile.getArmLength();
                break;
            case "Wrist":
                returnData = profile.getWrist();
                break;
            case "High bust":
                returnData = profile.getHighBust();
                break;
            case "Bust / Chest":
                returnData = profile.getBust();
                break;
            case "Under bust":
                returnData = profile.getUnderBust();
                break;
            case "Bust span":
                returnData = profile.getBustSpan();
                break;
            case "Bust height":
                returnData = profile.getBustHeight();
                break;
            case "Back width":
                returnData = profile.getBackWidth();
                break;
            case "Back length":
                returnData = profile.getBackLength();
                break;
            case "Waist - shirt":
                returnData = profile.getWaistShirt();
                break;
            case "Abdomen":
                returnData = profile.getAbdomen();
                break;
            case "Abdomen height":
                returnData = profile.getAbdomenHeight();
                break;
            case "Waist - trousers":
                returnData =  profile.getWaistTrousers();
                break;
            case "Hips":
                returnData = profile.getHips();
                break;
            case "Hip width":
                returnData = profile.getHipWidth();
                break;
            case "Hip height":
                returnData = profile.getHipHeight();
                break;
            case "Crotch":
                returnData = profile.getCrotch();
                break;
            case "Crotch depth":
                returnData = profile.getCrotchDepth();
                break;
            case "Knee length":
                returnData = profile.getKneeLength();
                break;
            case "Knee circumference":
                returnData = profile.getKneeCircumference();
                break;
            case "Inseam":
                returnData = profile.getInseam();
                break;
            case "Outseam":
                returnData = profile.getOutseam();
                break;
            case "Thigh":
                returnData = profile.getThigh();
                break;
            case "Foot length":
                returnData = profile.getFootLength();
                break;
            case "Foot width":
                returnData = profile.getFootWidth();
                break;
            case "Body height":
                returnData = profile.getBodyHeight();
                break;
        }
        return returnData;
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The user document's listener belongs to this view; the next view registers its own.
        if (easeRegistration != null)
            easeRegistration.remove();
        saveState();
    }

    private Bundle saveState() { /* called from onDestroyView() */
        Bundle state = new Bundle();
        state.putInt("PICKER_VALUE", measureIndex);
        return state;
    }
    /**
     * The profile goes to TinyDB as well as into the bundle, and onCreateView reads it back from
     * TinyDB. CM_TAPE, PROFILE_ARRAY and PICKER_VALUE are read back in onViewCreated and
     * onCreateView.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(profile != null)
        {
            tinyDB.putProfile("PROFILE", profile);
        }
        outState.putBoolean("CM_TAPE", cmTape);
        outState.putSerializable("PROFILE", profile);
        outState.putSerializable("PROFILE_ARRAY", arrayList);
        outState.putInt("PICKER_VALUE", measureIndex);
    }
    @Override
    public void onPause() {
        // The keyboard is hidden whenever the fragment pauses, for example when the help screen or
        // the settings activity opens.
        hideSoftKeyboard(rootView);
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
}
