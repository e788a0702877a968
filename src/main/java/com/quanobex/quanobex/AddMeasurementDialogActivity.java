/*
 * Lets the user pick which measurement names are offered and whether the tape reads in centimetres
 * or inches, then stores that pick. On create, the checked states come from a saved instance
 * bundle, else from a "MetricChoice" preference string, else from the user's Firestore document.
 * They are held as a map from group position to one boolean per metric; the data has a single
 * group, so only key 0 is used. MeasureAdapter draws one "select all" group over the metric list
 * and shares that map with the activity's click handlers, which keep the group and child boxes in
 * step. Apply writes the chosen names to preferences and Firestore, keeps the unit in a static
 * field and returns to the caller.
 */
package com.quanobex.quanobex;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

public class AddMeasurementDialogActivity extends AppCompatActivity implements ExpandableListener {
    FirebaseFirestore db;
    /**
     * Points at users/{uid}; it is read in onCreate when no local choice exists and updated on
     * apply.
     */
    DocumentReference docRef;
    User user;
    SharedPreferences sharedPreferences;
    Bundle bundle;
    /**
     * Chosen metric names, parsed from preferences or copied from Firestore; null until one of
     * them is found.
     */
    public String[] chosenMetrics;

    /**
     * Static full metric list from the resource array, set at the start of each onCreate. Its
     * order fixes which boolean in a state array belongs to which name, and getData reads it.
     */
    public static List<String> metrics;

    public MeasureAdapter measureAdapter;

    ExpandableMetricsDataPump expandableMetricsDataPump;

    HashMap<String, List<String>> measureItems;

    ExpandableListView expandableListView;

    List<String> measureTitles;

    /**
     * Static snapshot set on apply, which may be the adapter's own map; saved as METRIC_STATES.
     */
    public static HashMap<Integer, boolean[]> metricStates;

    /**
     * Starting states; when non-null, the adapter constructor adopts this same map object rather
     * than a copy.
     */
    HashMap<Integer, boolean[]> savedChildCheckStates;

    /**
     * Static, so the last applied unit carries into the next opening in the same process; false
     * starts with inches checked.
     */
    public static Boolean cmRuler = false;

    RadioGroup radioGroup;

    RadioButton cmRadioBttn, inRadioBttn;
    /**
     * Group title and key of the single entry in the data map; it must be set before getData runs.
     */
    static String selectMeasure;

    Bundle metricsBundle;

    Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_measurement_settings);
        Toolbar toolbar = findViewById(R.id.dialog_measure_toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorPrimaryLightAlt));
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        sharedPreferences = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        db = FirebaseFirestore.getInstance();
        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        String uID = firebaseAuth.getUid();
        docRef = db.collection("users").document(uID);
        metrics = Arrays.asList(getResources().getStringArray(R.array.array_measurements_dialog));
        if (savedInstanceState != null) {
            // METRIC_STATES is null if apply was never pressed before the save; the adapter's own
            // map is replaced from CHECKED_STATES further down.
            savedChildCheckStates = (HashMap<Integer, boolean[]>) savedInstanceState.getSerializable("METRIC_STATES");
        } else {
            String customMeasure = getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).getString("MetricChoice", null);
            if (customMeasure != null) {
                // Parses the format apply writes: "[A, C]" loses its brackets to give "A, C" and
                // splits into {"A", "C"}.
                chosenMetrics = customMeasure.replaceAll("[\\[\\]]", "").split(", ");
            }
            if (chosenMetrics != null) {
                savedChildCheckStates = getMetricStates(chosenMetrics , metrics );
            } else {
                // Firestore is read only when no local choice was stored. The callback runs after
                // onCreate has returned, so the adapter has already been built: the result is
                // handed to it as well as to savedChildCheckStates.
                docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot.exists()) {
                                // A missing field gives null and leaves the states untouched.
                                ArrayList<String> customMeasures = (ArrayList<String>) documentSnapshot.get("customMeasures");
                                if (customMeasures != null) {
                                    chosenMetrics = customMeasures.toArray(new String[0]);
                                    savedChildCheckStates = getMetricStates(chosenMetrics , metrics );
                                    measureAdapter.mChildCheckStates = savedChildCheckStates;
                                }
                            }
                        }

                    }
                });
            }
        }
        // The close icon replaces the default up arrow and is tinted like the title; tapping it
        // still goes to onBackPressed.
        Drawable myIcon = getResources().getDrawable(R.drawable.close);
        myIcon.setColorFilter(getResources().getColor(R.color.colorPrimaryLightAlt), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(myIcon);
        NestedScrollView scrollView = findViewById(R.id.dialog_measure_scroll);
        scrollView.setFocusableInTouchMode(true);
        // The scroll view takes focus before any of its children, so focus does not land on a
        // child view when the screen opens.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        radioGroup = findViewById(R.id.ruler_radio_grp);
        cmRadioBttn = findViewById(R.id.cm_radio_btn);
        inRadioBttn = findViewById(R.id.in_radio_btn);
        // The radio buttons start from the static unit of the last apply.
        if (cmRuler) {
            cmRadioBttn.setChecked(true);
        } else {
            inRadioBttn.setChecked(true);
        }
        // Set here because getData, two lines down, keys the group by this title.
        selectMeasure = getString(R.string.select_measure);
        expandableListView = findViewById(R.id.metrics_choice_expandable);
        measureItems = ExpandableMetricsDataPump.getData();
        measureTitles = new ArrayList<>(measureItems.keySet());
        measureAdapter = new MeasureAdapter(this, measureTitles, measureItems);
        // On recreation, this replaces whatever map the constructor adopted with the live map
        // saved by onSaveInstanceState.
        if (savedInstanceState != null)
            measureAdapter.mChildCheckStates = (HashMap<Integer, boolean[]>) savedInstanceState.getSerializable("CHECKED_STATES");
        // The activity answers expandGroupEvent, so title and "select all" taps expand or collapse
        // through it.
        measureAdapter.setListener(this);
        expandableListView.setAdapter(measureAdapter);
        expandableListView.setGroupIndicator(getResources().getDrawable(R.drawable.expandable_list_group_indicator));
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {

            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {

            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returns the first view with this id in the list, which is the single group's
                // "select all" box.
                AppCompatCheckBox groupCheckbox = parent.findViewById(R.id.select_all_chkbox);
                boolean[] childChecked = measureAdapter.mChildCheckStates.get(groupPosition);
                AppCompatCheckBox childCheckbox = v.findViewById(R.id.filter_sub_ckbox);
                // Child boxes are neither clickable nor focusable, so this row click is how they
                // change. Toggling fires the box's listener from getChildView; the lines below
                // then write the final value into the shared state.
                childCheckbox.toggle();
                if (childCheckbox.isChecked()) {
                    measureAdapter.mChildCheckStates.get(groupPosition)[childPosition] = true;
                    // Checks "select all" once every child is checked; that fires the group box's
                    // listener, which sets checkAll to true.
                    if (areAllTrue(measureAdapter.mChildCheckStates.get(groupPosition)) & !groupCheckbox.isChecked()) {
                        groupCheckbox.setChecked(true);
                    }
                } else {
                    measureAdapter.mChildCheckStates.get(groupPosition)[childPosition] = false;
                    // Unchecking any child clears "select all"; the group listener then sets
                    // checkAll to false.
                    if (groupCheckbox.isChecked()) {
                        groupCheckbox.setChecked(false);
                    }
                }
                // Returning false leaves the click unconsumed, so the list keeps its default
                // handling.
                return false;
            }
        });
    }

    /**
     * An empty array gives true, since no element fails.
     */
    public static boolean areAllTrue(boolean[] array) {
        for (boolean b : array)
            if (!b) return false;
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.settings_menu, menu);
        // Expects the menu's first item to carry an icon; it is tinted to match the toolbar.
        Drawable item = menu.getItem(0).getIcon();
        item.setColorFilter(getResources().getColor(R.color.colorPrimaryLightAlt), PorterDuff.Mode.SRC_ATOP);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.apply) {
            Bundle receiveCaller = new Bundle();
            // Kept static for the next opening and sent back as CM_TAPE.
            cmRuler = cmRadioBttn.isChecked();
            // Group 0 has no states if the adapter never drew the group and none were loaded;
            // every metric then counts as chosen, e.g. 5 metrics give {true, true, true, true,
            // true}.
            if (measureAdapter.mChildCheckStates.get(0) != null) {
                // The adapter's map is shared, not copied, so later edits to it show in
                // metricStates.
                metricStates = measureAdapter.mChildCheckStates;
            } else {
                boolean[] metricMap = new boolean[measureItems.get("Select Measurement").size()];
                for (int i = 0; i < metricMap.length; i++) {
                    metricMap[i] = true;
                }
                metricStates = new HashMap<>();
                metricStates.put(0, metricMap);
            }
            if (measureAdapter.mChildCheckStates.get(0) != null) {
                // States {true, false, true} over metrics A, B, C give {A, C}.
                String[] newMetrics = customizeMeasurePicker(measureAdapter.mChildCheckStates.get(0));
                List<String> newChosenMetrics = Arrays.asList(newMetrics);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // String.valueOf of the list yields "[A, C]", which onCreate strips and splits
                // back into names.
                editor.putString("MetricChoice", String.valueOf(newChosenMetrics));
                editor.apply();
                if (user != null)
                    user.setCustomMeasures(newChosenMetrics);
                // A failed update is only logged; the preference is already saved, so the local
                // and remote choices can then differ.
                docRef.update("customMeasures", newChosenMetrics)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {

                                } else {
                                    Objects.requireNonNull(task.getException()).printStackTrace();
                                }
                            }
                        });
            }
            // CALLER decides how control returns. Any value other than the two below matches
            // neither branch, so the screen stays open.
            if (getIntent().getStringExtra("CALLER") != null) {
                if (getIntent().getStringExtra("CALLER").equals("AddMeasurement")) {
                    Intent intent = new Intent();
                    intent.putExtras(getIntent());
                    // CM_TAPE true means centimetres.
                    intent.putExtra("CM_TAPE", cmRuler);
                    // The caller gets back its own extras plus CM_TAPE, with result code UNIT_CHANGED.
                    setResult(AddMeasurement.UNIT_CHANGED, intent);
                    finish();
                }
                if (getIntent().getStringExtra("CALLER").equals("ProfileDetailView")) {
                    Intent intent = new Intent(this, ProfileActivity.class);
                    receiveCaller.putString("FRAGMENT_ID", "PROFILE_DETAIL_VIEW");
                    intent.putExtras(receiveCaller);
                    // REORDER_TO_FRONT brings an existing ProfileActivity in the task forward
                    // instead of stacking a new one, and FRAGMENT_ID tells it which view to show.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    finish();
                }
            } else {
                // With no caller, apply behaves like back after saving.
                onBackPressed();
            }
            return true;
        } else if (id == android.R.id.home) {
            // The tinted close icon in the toolbar.
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Tints a checkbox's box by state; offColor and onColor are colour resource ids. States and
     * colours pair by index, and the first matching state wins: {unchecked, checked} maps to
     * {offColor, onColor}.
     */
    public static void setAppCompatCheckBoxColors(AppCompatCheckBox checkBox, int offColor, int onColor) {
        int[][] states = {
                {-android.R.attr.state_checked},
                {android.R.attr.state_checked}
        };
        int[] colors = {
                ContextCompat.getColor(checkBox.getContext(), offColor),
                ContextCompat.getColor(checkBox.getContext(), onColor)
        };
        CompoundButtonCompat.setButtonTintList(checkBox, new ColorStateList(states, colors));
    }

    /**
     * Builds the list data: one group titled selectMeasure whose children are the metrics list
     * itself.
     */
    public static class ExpandableMetricsDataPump {
        public static HashMap<String, List<String>> getData() {
            // LinkedHashMap keeps insertion order, so the title order stays fixed; it holds one
            // entry.
            LinkedHashMap<String, List<String>> expandableMetricsList = new LinkedHashMap<>();
            expandableMetricsList.put(selectMeasure, metrics);
            return expandableMetricsList;
        }
    }

    @Override
    public void expandGroupEvent(int position, boolean isExpanded) {
        if (isExpanded)
            expandableListView.collapseGroup(position);
        else
            expandableListView.expandGroup(position);
    }

    /**
     * Precondition: choices has one entry per metric, in the same order as metrics. The chosen
     * names are kept in order. For example, choices {true, false, true} over metrics A, B, C
     * gives {A, C}.
     */
    @NonNull
    private String[] customizeMeasurePicker(boolean[] choices) {
        // The loop runs over every metric while tempMetric is sized by choices, which is why the
        // lengths must match.
        String[] possibleMetrics = metrics.toArray(new String[0]);
        String[] tempMetric = new String[choices.length];
        for (int i = 0; i < possibleMetrics.length; i++) {
            // Each name is passed through Metric and its name field is what is kept.
            Metric metric = new Metric(possibleMetrics[i]);
            tempMetric[i] = metric.name;
        }
        List<String> newMeasureArray = new ArrayList<>();
        for (int i = 0; i < tempMetric.length; i++) {
            // "False" marks a dropped entry. Any metric named "False" is therefore
            // dropped as well.
            if (!choices[i]) {
                tempMetric[i] = ("False");
            }
        }
        for (String aTempMetric : tempMetric) {
            if (!aTempMetric.equals("False")) {
                newMeasureArray.add(aTempMetric);
            }
        }
        return newMeasureArray.toArray(new String[newMeasureArray.size()]);
    }

    /**
     * Marks each metric by whether its name appears in metricArr, under group key 0. Over metrics
     * A, B, C, the array {C, X} gives {false, false, true}; names not in metrics are ignored.
     */
    public HashMap<Integer, boolean[]> getMetricStates(String[] metricArr, List<String> metrics) {
        HashMap<Integer, boolean[]> savedMap = new HashMap<>(1);
        boolean[] metricMap = new boolean[metrics.size()];
        List<String> selectedList = Arrays.asList(metricArr);
        for (int k = 0; k < metrics.size(); k++) {
            metricMap[k] = selectedList.contains(metrics.get(k));
        }
        savedMap.put(0, metricMap);
        return savedMap;
    }

    public class MeasureAdapter extends BaseExpandableListAdapter {

        private Context context;

        private List<String> expandableMeasureTitle;

        private HashMap<String, List<String>> measureList;

        private String childText;

        ExpandableListener expandableListener;

        private String groupText;

        private boolean[] mGroupCheckedStates;

        /**
         * Group position to one boolean per child. It may be the same object as
         * savedChildCheckStates and metricStates, and the activity reads and writes it directly.
         */
        private HashMap<Integer, boolean[]> mChildCheckStates;

        /**
         * Holder of the most recently bound group row; each bind overwrites it, and listeners read
         * it when they run.
         */
        private GroupViewHolder groupViewHolder;

        /**
         * Holder of the most recently bound child row, overwritten on each bind.
         */
        private ChildViewHolder childViewHolder;

        /**
         * While true, getChildView forces each child it draws to checked; the group box's listener
         * keeps it equal to that box's state.
         */
        private boolean checkAll;

        void setListener(ExpandableListener expandableListener) {
            this.expandableListener = expandableListener;
        }

        private MeasureAdapter(Context context, List<String> expandableMeasureTitle, HashMap<String, List<String>> measureList) {
            this.context = context;
            this.expandableMeasureTitle = expandableMeasureTitle;
            this.measureList = measureList;
            // With no starting states the map starts empty, and checkAll makes the first draw
            // check every child.
            if (savedChildCheckStates != null) {
                mChildCheckStates = savedChildCheckStates;
            } else {
                mChildCheckStates = new HashMap<>();
                checkAll = true;
            }
            mGroupCheckedStates = new boolean[expandableMeasureTitle.size()];
        }

        private void initCheckStates(boolean checkState) {

            for (int i = 0; i < mChildCheckStates.size(); i++) {
                mChildCheckStates.get(0)[i] = checkState;
            }
        }

        @Override
        public int getGroupCount() {
            return this.expandableMeasureTitle.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Child count is the size of the list under the group's title; with one group this is
            // the metric count.
            return this.measureList.get(expandableMeasureTitle.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return this.expandableMeasureTitle.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return this.measureList.get(this.expandableMeasureTitle.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, which stay stable because the data is fixed for the adapter's
            // life.
            return true;
        }

        /**
         * Binds one metric row. It shows the stored check state, or creates an all-checked array
         * for a group that has none yet.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public View getChildView(final int mGroupPosition, final int mChildPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            final String childTitle = (String) getChild(mGroupPosition, mChildPosition);
            // Recycled rows reuse their holder, stored under the layout id as tag key.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.dialog_measure_item, null);
                childViewHolder = new ChildViewHolder();
                childViewHolder.iCheckBox = convertView.findViewById(R.id.filter_sub_ckbox);
                convertView.setTag(R.layout.dialog_measure_item, childViewHolder);
            } else {
                childViewHolder = (ChildViewHolder) convertView.getTag(R.layout.dialog_measure_item);
            }
            childViewHolder.iCheckBox.setText(childTitle);
            // The old listener is removed first, so setting the box for this row does not run a
            // listener bound to an earlier row and write into that row's slot.
            childViewHolder.iCheckBox.setOnCheckedChangeListener(null);
            if (mChildCheckStates.containsKey(mGroupPosition)) {
                // checkAll overrides the stored value and writes true back into the shared array.
                if (checkAll) {
                    mChildCheckStates.get(mGroupPosition)[mChildPosition] = true;
                }
                boolean[] getChecked = mChildCheckStates.get(mGroupPosition);
                childViewHolder.iCheckBox.setChecked(getChecked[mChildPosition]);
            } else {
                // First draw of a group without states: every child starts checked. The group box
                // is checked through groupViewHolder, so getGroupView must have bound a group row
                // first.
                boolean[] getChecked = new boolean[getChildrenCount(mGroupPosition)];
                // set code for default selection for children
                for (int i = 0; i < getChecked.length; i++) {
                    getChecked[i] = true;
                }
                checkAll = true;
                groupViewHolder.gCheckBox.setChecked(true);
                mChildCheckStates.put(mGroupPosition, getChecked);
                childViewHolder.iCheckBox.setChecked(mChildCheckStates.get(mGroupPosition)[mChildPosition]);
            }
            notifyDataSetChanged();
            // On a check it stores true at this child's slot in the shared array, then asks the
            // list to redraw.
            childViewHolder.iCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // set check as per the position
                        boolean[] getChecked = mChildCheckStates.get(mGroupPosition);

                        getChecked[mChildPosition] = isChecked;

                        mChildCheckStates.put(mGroupPosition, getChecked);

                    } else {
                        boolean[] getChecked = mChildCheckStates.get(mGroupPosition);
                        getChecked[mChildPosition] = !isChecked;

                        mChildCheckStates.put(mGroupPosition, getChecked);

                    }
                    notifyDataSetChanged();
                }
            });
            // With the box not clickable or focusable, taps go to the row and reach onChildClick
            // in the activity.
            childViewHolder.iCheckBox.setClickable(false);
            childViewHolder.iCheckBox.setFocusable(false);
            return convertView;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            final String groupTitle = (String) getGroup(groupPosition);
            groupText = getBaseContext().getResources().getString(R.string.select_all);
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.dialog_measurement_settings_group, null);
                groupViewHolder = new GroupViewHolder();
                groupViewHolder.gCheckBox = convertView.findViewById(R.id.select_all_chkbox);
                groupViewHolder.gTextView = convertView.findViewById(R.id.filter_group_title);
                // The group holder uses the untagged slot, while child rows use a tag keyed by
                // their layout id.
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }

            groupViewHolder.gCheckBox.setText(groupText);
            groupViewHolder.gCheckBox.setFocusable(false);
            groupViewHolder.gCheckBox.setClickable(false);
            // checkAll starts from the box's current state; saved states that are all true force
            // it on, e.g. {true, true, true} leaves "select all" checked.
            checkAll = groupViewHolder.gCheckBox.isChecked();
            if (savedChildCheckStates != null) {
                if (areAllTrue(savedChildCheckStates.get(0))) {
                    checkAll = true;
                }
            }
            if (checkAll) {
                groupViewHolder.gCheckBox.setChecked(true);
            }
            // setOnClickListener makes the box clickable again despite the line above. The box has
            // already toggled when onClick runs, so its new state is copied to every child.
            groupViewHolder.gCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Expands a collapsed group first so the changed children are visible;
                    // isExpanded is the value captured when this row was bound.
                    if (!isExpanded) {
                        expandableListener.expandGroupEvent(groupPosition, isExpanded);
                    }
                    if (groupViewHolder.gCheckBox.isChecked()) {
                        if (mChildCheckStates.get(groupPosition) != null) {
                            for (int i = 0; i < mChildCheckStates.get(groupPosition).length; i++) {
                                mChildCheckStates.get(groupPosition)[i] = true;
                            }
                        }
                    } else {
                        if (mChildCheckStates.get(groupPosition) != null) {
                            for (int i = 0; i < mChildCheckStates.get(groupPosition).length; i++) {
                                mChildCheckStates.get(groupPosition)[i] = false;
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
            // Keeps checkAll in step with every change of the box, including setChecked calls from
            // onChildClick.
            groupViewHolder.gCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    checkAll = isChecked;
                }
            });
            groupViewHolder.gTextView.setText(groupTitle);
            // Tapping the title toggles expansion through the activity.
            groupViewHolder.gTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandableListener.expandGroupEvent(groupPosition, isExpanded);
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children must be selectable for the list to deliver onChildClick.
            return true;
        }

        public final class GroupViewHolder {
            AppCompatCheckBox gCheckBox;
            TextView gTextView;
        }

        public final class ChildViewHolder {
            AppCompatCheckBox iCheckBox;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        // Static metricStates is null until apply has run; onCreate reads it back into
        // savedChildCheckStates.
        savedInstanceState.putSerializable("METRIC_STATES", metricStates);
        // The adapter's live map, which onCreate restores straight into the new adapter.
        savedInstanceState.putSerializable("CHECKED_STATES", measureAdapter.mChildCheckStates);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
