/*
 * Shows a searchable list of dropdown values. It keeps a full list and a filtered list. Row count,
 * row types, binding and clicks all read the filtered list, while each search scans the full list.
 * The entry whose id equals selectedString, ignoring case, is drawn with swapped text and card
 * colours. Searches only take effect when the context is a SelectionListActivity, and they also
 * set the subtitle TextView to the label or a no-result message.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.activities.SelectionListActivity;
import com.pelvero.connect.interfaces.ItemClickInterface;
import com.pelvero.connect.models.DropdownModel;

import java.util.ArrayList;

public class SelectionListAdapter extends RecyclerView.Adapter<SelectionListAdapter.Holder> implements Filterable {

    /**
     * The full, unfiltered source. At first, filteredArrayList refers to this same list object.
     */
    private ArrayList<DropdownModel> arraylist = new ArrayList<>();

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context context;
    private ItemClickInterface clickInterface;
    private ArrayList<DropdownModel> filteredArrayList;
    private TextView tvSubTitle;
    /**
     * lable is written back to the subtitle when a search has matches. selectedString is compared
     * against each item's id to mark the current choice.
     */
    private String lable, selectedString;

    public SelectionListAdapter(Context context, ArrayList<DropdownModel> arraylist, ItemClickInterface clickInterface, TextView tvSubTitle, String lable, String selectedString) {
        this.context = context;
        this.arraylist = arraylist;
        this.filteredArrayList = arraylist;
        this.clickInterface = clickInterface;
        this.tvSubTitle = tvSubTitle;
        this.lable = lable;
        this.selectedString = selectedString;
    }

    @NonNull
    @Override
    public SelectionListAdapter.Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_selection_list, parent, false);
            return new ItemHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shimmer_selection_list, parent, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    public class ItemHolder extends Holder {
        TextView tv_item;
        CardView cl_root;

        public ItemHolder(View view) {
            super(view);
            tv_item = (TextView) view.findViewById(R.id.tv_item);
            cl_root = (CardView) view.findViewById(R.id.cl_root);
            // Set once per holder. It reads the adapter position at tap time, so it passes the
            // item and its index from the filtered list current at that moment, not an index into
            // the full list.
            cl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickInterface.onItemClicked(filteredArrayList.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }
    }

    public class LoadingHolder extends Holder {
        public LoadingHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull SelectionListAdapter.Holder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) holder;
            DropdownModel data = filteredArrayList.get(position);
            // Each "///" in the value is shown as a single "/". For example, "A///B" displays as
            // "A/B".
            itemHolder.tv_item.setText(data.getValue().replaceAll("///", "/"));
            // Both branches set the text colour and the card colour, so a recycled holder never
            // keeps the highlight from a previously bound item.
            if (data.getId_().equalsIgnoreCase(selectedString)) {
                itemHolder.tv_item.setTextColor(context.getResources().getColor(R.color.white));
                itemHolder.cl_root.setCardBackgroundColor(context.getResources().getColor(R.color.textColor_new_bold));
            } else {
                itemHolder.tv_item.setTextColor(context.getResources().getColor(R.color.textColor_new_bold));
                itemHolder.cl_root.setCardBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries in the filtered list become loading rows; all other entries become item
        // rows.
        DropdownModel groupHome = filteredArrayList.get(position);
        if (groupHome == null)
            return VIEW_TYPE_LOADING;
        else
            return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return filteredArrayList == null ? 0 : filteredArrayList.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // When the context is not a SelectionListActivity, this stays empty with null
                // values, and publishResults then changes nothing.
                FilterResults results = new FilterResults();

                if (context instanceof SelectionListActivity) {
                    String searchTerm = constraint.toString();
                    // Matching is a case-insensitive substring test on the value. For example,
                    // "ab" matches "Cabin" because both sides are upper-cased first. An empty
                    // constraint restores the full list. The constraint must not be null, because
                    // toString is called on it.
                    if (constraint.length() > 0) {
                        ArrayList<DropdownModel> arrayList1 = new ArrayList<>();

                        for (int i = 0; i < arraylist.size(); i++) {
                            if (arraylist.get(i).getValue().toUpperCase().contains(searchTerm.toUpperCase())) {
                                arrayList1.add(arraylist.get(i));
                            }
                        }
                        results.count = arrayList1.size();
                        results.values = arrayList1;
                    } else {
                        results.count = arraylist.size();
                        results.values = arraylist;
                    }

                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (context instanceof SelectionListActivity) {
                    if (results == null || results.values == null) {
                        return;
                    }

                    try {
                        // Only the filtered reference is swapped. The full list is untouched, so
                        // the next search still scans every item.
                        filteredArrayList = (ArrayList<DropdownModel>) results.values;
                        // An empty result shows a fixed no-result message in place of the label;
                        // any match puts the label back. notifyDataSetChanged then redraws every
                        // row.
                        if (filteredArrayList.size() == 0) {
                            tvSubTitle.setText("No result found");
                        } else {
                            tvSubTitle.setText(lable);
                        }
                        notifyDataSetChanged();

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
