/*
 * Each view creation reloads "PROFILE_ARRAY" into the static profileArray, sorts it, and hands it
 * to a freshly built adapter through showList. The search field then forwards each text change to
 * that adapter's filter. The three statics outlive any one fragment: other screens edit
 * profileArray's objects in place, and mCurCheckPosition is reapplied as the adapter's highlighted
 * row on every rebuild. The receiver is registered for the fragment's whole life, from onCreate to
 * onDestroy, so it spans view recreations.
 */
package com.quanobex.quanobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

/**
 * The stored profiles (TinyDB "PROFILE_ARRAY"), sorted, with a search field over their first
 * names. Tapping a row opens the profile (see ProfileListAdapter).
 */
public class ProfileList extends Fragment {

    static ArrayList<Profile> profileArray = new ArrayList<>();
    /**
     * -1 means no row is highlighted; being static, a position set by a broadcast survives a new
     * fragment instance.
     */
    static int mCurCheckPosition = -1;
    static ProfileListAdapter adapter;

    private RecyclerView recyclerView;

    /**
     * Sent by ProfileDetailView after a delete, with the position to highlight as INDEX.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without INDEX clears the highlight; the rows are rebuilt from the list
            // already in memory, not reloaded from TinyDB.
            mCurCheckPosition = intent.getIntExtra("INDEX", -1);
            showList();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(updateReceiver, new IntentFilter("UPDATE_PROFILE_LIST"));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_list, container, false);
        profileArray = new TinyDB(requireContext().getApplicationContext()).getListProfile("PROFILE_ARRAY", Profile.class);
        // Positions, including mCurCheckPosition, count in this sorted order, which can differ
        // from the stored order.
        Collections.sort(profileArray);

        recyclerView = view.findViewById(R.id.profile_list_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        showList();

        EditText search = view.findViewById(R.id.profile_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                adapter.filter(s.toString());
            }
        });
        return view;
    }

    private void showList() {
        View profileDetails = Objects.requireNonNull(getActivity()).findViewById(R.id.profile_details);
        // Two panes only when the activity's layout has a details container and it is visible; a
        // missing view counts as one pane.
        boolean twoPane = profileDetails != null && profileDetails.getVisibility() == View.VISIBLE;
        adapter = new ProfileListAdapter(getActivity(), profileArray, twoPane);
        adapter.selectedPos = mCurCheckPosition;
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(updateReceiver);
    }
}
