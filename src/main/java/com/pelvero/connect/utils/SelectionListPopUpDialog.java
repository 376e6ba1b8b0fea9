/*
 * Shows a full-screen dialog that lists DropdownModel items in one column or a two-column grid,
 * with a search box that narrows the list as the user types. showDialog must run before
 * onItemClicked, because it creates the dialog that a row tap dismisses. The inner adapter keeps
 * the full list and a filtered list, and its Filter swaps in the matches for each new search text.
 * Tapping a row closes the dialog and returns the item with the caller's requestCode through
 * SelectionPopupInterface, so one callback can serve several pickers.
 */
package com.pelvero.connect.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;

import java.util.ArrayList;

public class SelectionListPopUpDialog {
    private Context context;
    private Activity activity;
    private String title;
    /**
     * Only the exact string "linear" gives a single column in showDialog, and any other value
     * gives the two-column grid.
     */
    private String layout_;//grid, linear
    private ArrayList<DropdownModel> dropdownArrayList = new ArrayList<>();
    /**
     * Compared with each item's id, ignoring case, to highlight the current selection.
     */
    private String value;
    private SelectionPopupInterface selectionPopupInterface;
    private Dialog dialog;
    /**
     * Passed back unchanged with the chosen item so the callback can tell pickers apart.
     */
    private Integer requestCode;
    private SelectionListAdapter adapter;

    /**
     * Leaves activity, callback and dialog unset, so showDialog and onItemClicked need the full
     * constructor.
     */
    public SelectionListPopUpDialog() {
    }

    public SelectionListPopUpDialog(Context context, String layout_, String title, ArrayList<DropdownModel> dropdownArrayList, String value, SelectionPopupInterface selectionPopupInterface, Integer requestCode, Activity activity) {
        this.layout_ = layout_;
        this.title = title;
        this.dropdownArrayList = dropdownArrayList;
        this.value = value;
        this.context = context;
        this.activity = activity;
        this.selectionPopupInterface = selectionPopupInterface;
        this.requestCode = requestCode;
    }

    public void showDialog() {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.layout_selection_popup, null);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        EditText edittext = rootView.findViewById(R.id.act_et_search);
        TextView tv_sub_title = rootView.findViewById(R.id.tv_sub_title);
        edittext.setHint("Search "+title);
        tv_sub_title.setText("Select "+title);
        // The adapter gets the sub-title view and its trimmed text, "Select " plus title, so the
        // filter can restore that label after showing "No result found".
        adapter = new SelectionListAdapter(context, dropdownArrayList, tv_sub_title, tv_sub_title.getText().toString().trim(), value);
        if(layout_.equals("linear")){
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        else{
            recyclerView.setLayoutManager(new GridLayoutManager(context, 2));
        }
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // A single Filter instance serves every keystroke. Android's Filter runs performFiltering
        // off the UI thread and publishResults on it.
        final Filter searchFilter = adapter.getFilter();
        edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each change filters on the whole current text, so clearing the box brings back
                // the full list.
                searchFilter.filter(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);
        // Full-size window plus a transparent background let the inflated layout fill the screen
        // and draw its own background.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Cancelling by an outside tap or back closes the dialog without calling the callback.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Called from a row tap. It dismisses first, then reports the item with requestCode.
     */
    public void onItemClicked(DropdownModel itemData) {
        dialog.dismiss();
        selectionPopupInterface.onClick(itemData, requestCode);
    }

    /**
     * An inner, non-static class, so its holders can reach onItemClicked on the enclosing dialog.
     */
    private class SelectionListAdapter extends RecyclerView.Adapter<SelectionListAdapter.ItemHolder> implements Filterable {
        private Context context;
        private ArrayList<DropdownModel> arraylist;
        private TextView tvSubTitle;
        private String lable;
        private String selectedString;
        private ArrayList<DropdownModel> filteredArrayList;

        public SelectionListAdapter(Context context, ArrayList<DropdownModel> arraylist, TextView tvSubTitle, String lable, String selectedString) {
            this.context = context;
            this.arraylist = arraylist;
            // Both fields start as the same list object, so every item shows until the first
            // search. The filter builds new lists and never changes arraylist.
            this.filteredArrayList = arraylist;
            this.tvSubTitle = tvSubTitle;
            this.lable = lable;
            this.selectedString = selectedString;
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selection_list, parent, false); //Inflating the layout
            ItemHolder holder = new ItemHolder(view); //Creating ViewHolder and passing the object of type view
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            // The position indexes the filtered list, not the full one.
            DropdownModel item = filteredArrayList.get(position);
            holder.tv_item.setText(item.getValue());
            // The matching row gets white text on the bold colour, and other rows get the reverse.
            // Both branches set both colours because recycled holders would otherwise keep an old
            // highlight.
            if(item.getId_().equalsIgnoreCase(selectedString)){
                holder.tv_item.setTextColor(context.getResources().getColor(R.color.white));
                holder.cl_root.setCardBackgroundColor(context.getResources().getColor(R.color.textColor_new_bold));
            }
            else{
                holder.tv_item.setTextColor(context.getResources().getColor(R.color.textColor_new_bold));
                holder.cl_root.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }

        public class ItemHolder extends RecyclerView.ViewHolder {
            TextView tv_item;
            CardView cl_root;

            public ItemHolder(@NonNull View itemView) {
                super(itemView);
                tv_item = itemView.findViewById(R.id.tv_item);
                cl_root = itemView.findViewById(R.id.cl_root);
                cl_root.setOnClickListener(view->{
                    // The position is read at tap time because rows move after filtering.
                    // NO_POSITION, given while a layout is pending, ignores the tap.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        onItemClicked(filteredArrayList.get(position));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return filteredArrayList == null ? 0 : filteredArrayList.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    String query = constraint.toString();
                    // Matching ignores case by upper-casing both sides, so "ban" matches "Banana".
                    // An empty query returns the original list object instead of a copy.
                    if (constraint.length() > 0) {
                        ArrayList<DropdownModel> arrayList = new ArrayList<DropdownModel>();
                        for (int i = 0; i < arraylist.size(); i++) {
                            if (arraylist.get(i).getValue().toUpperCase().contains(query.toUpperCase())) {
                                arrayList.add(arraylist.get(i));
                            }
                        }
                        filterResults.count = arrayList.size();
                        filterResults.values = arrayList;
                    } else {
                        filterResults.count = arraylist.size();
                        filterResults.values = arraylist;
                    }

                    return filterResults;
                }

                @SuppressLint("NotifyDataSetChanged")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The list here is either a new list of matches or the full list itself.
                    filteredArrayList = (ArrayList<DropdownModel>) results.values;
                    // With zero matches the sub-title reads "No result found". Otherwise it goes
                    // back to the saved label.
                    if (filteredArrayList.size() == 0) {
                        tvSubTitle.setText("No result found");
                    }
                    else{
                        tvSubTitle.setText(lable);
                    }
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Receives the chosen item and the requestCode that was given to the constructor.
     */
    public interface SelectionPopupInterface {
        void onClick(DropdownModel dropdownModel, Integer requestCode);
    }
}
