/*
 * Shows each profile's first name as a row in a RecyclerView and highlights the tapped row in bold
 * with the primary light colour. The list passed in is the one displayed, and `searchListArray`
 * keeps a full copy so that `filter` can rebuild the shown rows from it. A tap records the
 * selected position in `selectedPos` and in static fields of `ProfileList` and `ProfileActivity`,
 * finds the matching profile by name and id, and saves it with `TinyDB`. The details then open in
 * one of two ways. When the `profile_details` view is visible, a `ProfileDetailView` fragment
 * replaces the content of that container. Otherwise `ProfileDetailActivity` is started with the
 * profile in its intent extras.
 */
package com.quanobex.quanobex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

public class ProfileListAdapter extends RecyclerView.Adapter<ProfileListAdapter.ViewHolder>{

    private Context context;
    private ArrayList<Profile> profileListArray = new ArrayList<Profile>();
    /**
     * Holds every profile given to the constructor, whatever the current query, because `filter`
     * clears the shown list and refills it from here.
     */
    private ArrayList<Profile> searchListArray;
    /**
     * The constructor sets this, but each click overwrites it from the visibility of the
     * `profile_details` view, so the branch taken follows the layout on screen at tap time.
     */
    private boolean dualPane;

    ProfileListAdapter(FragmentActivity fragmentActivity, ArrayList<Profile> profileArray, boolean isDualPane) {
        this.context = fragmentActivity;
        // The caller's list is kept by reference, so the `clear` and `add` calls in `filter`
        // change that same list object.
        this.profileListArray = profileArray;
        this.searchListArray = new ArrayList<>();
        // The copy is taken before any filtering, so it always starts with the complete list.
        this.searchListArray.addAll(profileArray);
        dualPane = isDualPane;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_profile_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Adapter position of the highlighted row. It starts as `NO_POSITION` (-1), which matches no
     * real position, so no row is bold until the first tap.
     */
    int selectedPos = RecyclerView.NO_POSITION;

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The id goes into the view tag so the click handler can match the row to a profile by
        // both name and id, not by name alone.
        final String list_id = profileListArray.get(position).getId();
        final String name = profileListArray.get(position).getFirstName();
        holder.profileNameTV.setText(name);
        holder.profileNameTV.setTag(list_id);
        // Rows are recycled, so both branches set colour and typeface. Without the else branch, a
        // reused view could keep the bold style of a previously selected row.
        if (position == selectedPos) {
            holder.profileNameTV.setTextColor(context.getResources().getColor(R.color.colorPrimaryLight));
            holder.profileNameTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.profileNameTV.setTextColor(context.getResources().getColor(R.color.colorBlack));
            holder.profileNameTV.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // The size passed is that of the shown, possibly filtered list, so the first and last
        // visible rows get the end drawables.
        bindBackground(holder.itemView, position, profileListArray.size());
    }

    @Override
    public int getItemCount() {
        // Reports zero rows when no list is present, instead of throwing.
        return profileListArray != null ? profileListArray.size() : 0;
    }

    public Profile getItem(int position) { return profileListArray.get(position); }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView profileNameTV;
        LinearLayout profileItemLayout;
        private boolean isSelected = false;

        ViewHolder(final View itemView) {
            super(itemView);
            this.profileNameTV = itemView.findViewById(R.id.profile_list_item);
            this.profileItemLayout = itemView.findViewById(R.id.profile_list_item_layout);
            profileItemLayout.setOnClickListener(new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {
                                                         // The row's context must be an `AppCompatActivity`,
                                                         // or this cast throws `ClassCastException`. It is
                                                         // also needed later for the support fragment
                                                         // manager.
                                                         AppCompatActivity context = (AppCompatActivity) itemView.getContext();
                                                         RecyclerView recyclerView = context.findViewById(R.id.profile_list_recyclerview);
                                                         View profileDetails = context.findViewById(R.id.profile_details);
                                                         dualPane = profileDetails != null && profileDetails.getVisibility() == View.VISIBLE;

                                                         // Leaves before any state changes when the holder is
                                                         // not bound to an adapter position, for example
                                                         // while its row is being removed.
                                                         if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                                                         // Updating old as well as new positions
                                                         notifyItemChanged(selectedPos);
                                                         // The old row was marked changed before
                                                         // `selectedPos` moved, so it rebinds in the normal
                                                         // style while the new one rebinds bold. For example,
                                                         // tapping row 3 while row 1 is selected redraws row
                                                         // 1 plain and row 3 bold.
                                                         selectedPos = getAdapterPosition();
                                                         // Both static copies hold a position in the shown
                                                         // list, which after a search can differ from the
                                                         // profile's position in the full list.
                                                         ProfileList.mCurCheckPosition = selectedPos;
                                                         ProfileActivity.userSelected = selectedPos;
                                                         notifyItemChanged(selectedPos);

                                                         String profileName = profileNameTV.getText().toString();
                                                         Bundle bundle = new Bundle();
                                                         Profile selectedProfile = new Profile();
                                                         // Matches on both first name and tag id. If several
                                                         // rows match, the last one wins. If none match, the
                                                         // empty `Profile` created above is what gets stored
                                                         // and sent.
                                                         for (int i = 0; i < profileListArray.size(); i++) {
                                                             if ((profileListArray.get(i).getFirstName().equals(profileName)) &
                                                                     (profileListArray.get(i).getId().equals(profileNameTV.getTag()))) {
                                                                 selectedProfile = profileListArray.get(i);
                                                             }
                                                         }
                                                         // Stores the selection, its index and the shown list
                                                         // in persistent storage, so they are available
                                                         // outside this adapter.
                                                         TinyDB tinydb = new TinyDB(context.getApplicationContext());

                                                         if (selectedProfile != null) {
                                                             // The old "PROFILE" entry is removed before the new
                                                             // object is written under the same key.
                                                             tinydb.remove("PROFILE");
                                                             tinydb.putObject("PROFILE", selectedProfile);
                                                             tinydb.putInt("INDEX", selectedPos);
                                                             tinydb.putListProfile("PROFILE_ARRAY", profileListArray);
                                                         }

                                                         // The profile is put into the bundle before the
                                                         // branch, but only the fragment path passes this
                                                         // bundle on. The activity path uses intent extras
                                                         // instead.
                                                         bundle.putSerializable("PROFILE", selectedProfile);
                                                         if (dualPane) {
                                                             // We can display everything in-place with fragments, so update
                                                             // the list to highlight the selected item and show the data.
                                                             ProfileDetailView profileDetailFragment = (ProfileDetailView) context
                                                                     .getSupportFragmentManager().findFragmentById(R.id.profile_details);

                                                             // The fragment is replaced only when it shows a
                                                             // different index or, after a search, another
                                                             // profile at that index. Clicking the current row
                                                             // again therefore adds no duplicate back-stack entry.
                                                             if (profileDetailFragment == null || profileDetailFragment.getShownIndex() !=
                                                                     selectedPos || profileDetailFragment.profile == null
                                                                     || !profileDetailFragment.profile.getId().equals(selectedProfile.getId())) {
                                                                 // Make new fragment to show this selection.
                                                                 profileDetailFragment = ProfileDetailView.newInstance(selectedPos);

                                                                 // Bundle to hold information and pass to fragment
                                                                 bundle.putInt("INDEX", selectedPos);
                                                                 // "PROFILE_LIST" comes from the static
                                                                 // `ProfileList.profileArray`, not from this
                                                                 // adapter's shown list, while "INDEX" is a position
                                                                 // in the shown list.
                                                                 bundle.putBoolean("DUAL_PANE",dualPane);
                                                                 bundle.putSerializable("PROFILE_LIST", ProfileList.profileArray);
                                                                 bundle.putSerializable("METRICS", ProfileActivity.chosenMetrics);
                                                                 // Arguments are set before the transaction is
                                                                 // committed, so the fragment can read them when it
                                                                 // is created.
                                                                 profileDetailFragment.setArguments(bundle);

                                                                 // Execute a transaction, replacing any existing
                                                                 // fragment with this one inside the frame.
                                                                 FragmentTransaction ft = context.getSupportFragmentManager()
                                                                         .beginTransaction();
                                                                 // `addToBackStack` makes Back undo this replace and
                                                                 // bring back the previous detail fragment rather
                                                                 // than leave the screen.
                                                                 ft.replace(R.id.profile_details, profileDetailFragment);
                                                                 ft.addToBackStack(null);
                                                                 ft.commit();
                                                             }
                                                         } else {
                                                             // Otherwise we need to launch a new activity to display
                                                             // the selected profile.
                                                             Intent intent = new Intent();
                                                             // Single-pane path: the details open in their own
                                                             // activity, and the bundle built above is not used.
                                                             intent.setClass(context, ProfileDetailActivity.class);
                                                             intent.putExtra("PROFILE_LIST", ProfileList.profileArray);
                                                             intent.putExtra("PROFILE", selectedProfile);
                                                             intent.putExtra("INDEX", selectedPos);
                                                             // The origin value goes both into the intent and
                                                             // into `TinyDB`, so it can be read either way.
                                                             intent.putExtra("FROM_ACTIVITY", ProfileActivity.fromActivity);
                                                             tinydb.putString("FROM_ACTIVITY", ProfileActivity.fromActivity);
                                                             context.startActivity(intent);
                                                         }
                                                     }
                                                 }
            );
        }

        boolean isSelected()
        {
            // This flag is changed only through `setSelected`. The highlight drawn in
            // `onBindViewHolder` depends on `selectedPos`, not on this flag.
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

    }

    // Callback for item clicks
    public interface OnItemClickListener {
        void onItemClick(Profile item);
    }

    // Filters the shown profiles by first name
    void filter(String charText) {
        // The query is lowercased with the default locale. The names below use the no-argument
        // `toLowerCase`, which also uses the default locale, so the two match case-insensitively.
        charText = charText.toLowerCase(Locale.getDefault());
        // Rebuilds the shown rows from the full copy. For example, with Anna, Ben and Dan, the
        // query "an" leaves Anna and Dan, and an empty query restores all three.
        profileListArray.clear();
        if (charText.length() > 0) {
            for (Profile profile : searchListArray) {
                if (profile.getFirstName().toLowerCase().contains(charText.toLowerCase())) {
                    profileListArray.add(profile);
                }
            }
        } else {
            profileListArray.addAll(searchListArray);
        }
        // Rebinds every row. `selectedPos` is not reset, so the highlight stays on the same
        // position, which may now hold a different profile.
        notifyDataSetChanged();
    }

    /**
     * Chooses a drawable by where the row sits. With three rows, row 0 gets the top drawable, row
     * 2 the bottom one and row 1 the middle one. A lone row gets the top-and-bottom drawable,
     * since the first check catches it before `position == 0`.
     */
    private void bindBackground(View view, int position, int itemCount) {
        // Set a different background on the top/bottom/middle items.
        if (itemCount == 1) {
            view.setBackground(
                    ContextCompat.getDrawable(view.getContext(), R.drawable.list_item_top_bottom));
            // `setPadding` takes left, top, right and bottom in pixels. A lone row gets both the
            // larger top value of the first row and the larger bottom value of the last row.
            view.setPadding(0, 136, 0, 32);
        } else if (position == 0) {
            view.setBackground(
                    ContextCompat.getDrawable(view.getContext(), R.drawable.list_item_top));
            view.setPadding(0, 136, 0, 16);
        } else if (position == itemCount - 1) {
            view.setBackground(
                    ContextCompat.getDrawable(view.getContext(), R.drawable.list_item_bottom));
            view.setPadding(0, 16, 0, 32);
        } else {
            view.setBackground(
                    ContextCompat.getDrawable(view.getContext(), R.drawable.list_item_middle));
            view.setPadding(0, 16, 0, 16);

        }
    }

}
