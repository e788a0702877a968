/*
 * Builds its view from two arguments, MEASURE_SELECTED for the title and MEASURE_IMAGE as a
 * drawable resource id; requireArguments throws when the fragment was made without a bundle.
 */
package com.quanobex.quanobex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Objects;

/**
 * Shows how to take the measure chosen in AddMeasurement: its name and its image. Back and the
 * up arrow return to AddMeasurement on the same measure.
 */
public class MeasureHelp extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onOptionsItemSelected would not be called, and the up arrow
        // would not reach it.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_measure_help, container, false);
        Bundle args = requireArguments();
        TextView title = view.findViewById(R.id.measure_help_title);
        title.setText(args.getString("MEASURE_SELECTED"));
        ImageView image = view.findViewById(R.id.measure_help_img);
        image.setImageResource(args.getInt("MEASURE_IMAGE"));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Passing up to the activity's back handling makes both take the same path, so
            // whatever back restores, up restores too.
            Objects.requireNonNull(getActivity()).onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
