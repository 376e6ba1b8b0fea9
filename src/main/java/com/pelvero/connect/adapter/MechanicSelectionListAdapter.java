/*
 * Shows a selectable list of InventryItemsModel entries, choosing a content row or a shimmer
 * placeholder per item from its isAvailable value. The constructor's flag decides how value and
 * remarks are spread over the title and subtitle. The checked state decides the row colours, and
 * remarks containing the absent text tint the subtitle. A tap passes the position to
 * ItemClickInterface, both as a DropdownModel id and as an argument; the adapter does not change
 * isChecked itself.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.pelvero.connect.R;
import com.pelvero.connect.interfaces.ItemClickInterface;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InventryItemsModel;

import java.util.ArrayList;

public class MechanicSelectionListAdapter extends RecyclerView.Adapter<MechanicSelectionListAdapter.MyViewHolder> {

    private ArrayList<InventryItemsModel> inventryItemsModelArrayList;
    private Context context;
    /**
     * Values returned by getItemViewType and switched on in onCreateViewHolder; they must stay in
     * step.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private ItemClickInterface itemClickInterface;
    private Integer flag;

    public MechanicSelectionListAdapter(ArrayList<InventryItemsModel> inventryItemsModelArrayList, Context applicationContext, ItemClickInterface itemClickInterface, Integer flag) {
        this.inventryItemsModelArrayList = inventryItemsModelArrayList;
        this.context = applicationContext;
        this.itemClickInterface = itemClickInterface;
        this.flag = flag;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the two view types below are produced, so the null return is not reached by this
        // adapter's own getItemViewType.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_mech_selection_list, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_shimmer_mech, parent, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder _holder = (ViewHolder) holder;
            InventryItemsModel inventryItemsModel = inventryItemsModelArrayList.get(position);

            // flag 1 shows "remarks / value" as the title and hides the subtitle, flag 2 shows
            // just the value, and any other flag shows the value with the remarks below.
            if (flag == 1) {
                _holder.title.setText(inventryItemsModel.getRemarks() + " / " + inventryItemsModel.getValue());
                _holder.subTitle.setVisibility(View.GONE);
            } else if (flag == 2) {
                _holder.title.setText(inventryItemsModel.getValue());
                _holder.subTitle.setVisibility(View.GONE);
            } else {
                _holder.title.setText(inventryItemsModel.getValue());
                _holder.subTitle.setText(inventryItemsModel.getRemarks());
            }

            if (inventryItemsModel.getRemarks().contains("Absent")) {
                _holder.subTitle.setTextColor(context.getResources().getColor(R.color.peachy_pink));
            }

            // Wraps the position as a string id, for example position 3 gives "3", and also passes
            // the raw position.
            _holder.clRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DropdownModel dropdownModel = new DropdownModel();
                    dropdownModel.setId_(""+position);
                    itemClickInterface.onItemClicked(dropdownModel, position);
                }
            });

            // The colours set here come last, so they override the subtitle tint set above.
            // Checked rows get white text on a bold background, while unchecked rows whose remarks
            // contain the absent string are tinted again after the storm-gray reset.
            if (inventryItemsModel.isChecked()) {
                _holder.clRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.textColor_new_bold));
                _holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
                _holder.subTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                _holder.clRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                _holder.title.setTextColor(ContextCompat.getColor(context, R.color.textColor_new_bold));
                _holder.subTitle.setTextColor(ContextCompat.getColor(context, R.color.storm_gray));
                if (inventryItemsModel.getRemarks().contains(context.getResources().getString(R.string.absent))) {
                    _holder.subTitle.setTextColor(context.getResources().getColor(R.color.peachy_pink));
                }
            }

        } else if (holder instanceof LoadingHolder) {
            //do nothing right now
        }
    }

    @Override
    public int getItemCount() {
        return inventryItemsModelArrayList == null ? 0 : inventryItemsModelArrayList.size();
    }

    @Override
    public int getItemViewType
            (int position) {
        // An item whose getIsAvailable() equals 1 binds as a shimmer placeholder; every other
        // value binds as a normal row. Callers only reach this with a non-null list, since a null
        // list gives a count of 0.
        return inventryItemsModelArrayList != null && inventryItemsModelArrayList.get(position).getIsAvailable() != 1 ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING;
    }

    /**
     * Common base type, so onCreateViewHolder can return either kind and onBindViewHolder tells
     * them apart with instanceof.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends MyViewHolder {

        TextView title, subTitle;
        ConstraintLayout clRoot;
        MaterialCardView cv1;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.tv_item);
            subTitle = itemView.findViewById(R.id.tv_item1);
            clRoot = itemView.findViewById(R.id.cl_root);
            cv1 = itemView.findViewById(R.id.cv1);
        }
    }

    /**
     * Carries no views, so binding a placeholder does nothing.
     */
    public class LoadingHolder extends MyViewHolder {

        public LoadingHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
