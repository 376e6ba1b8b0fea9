/*
 * Shows each InventryItemsModel value as a row in row_mech_selection_list. Checked rows use the
 * bold text colour as the background with white text, and unchecked rows use the reverse. A tap
 * only reports the row position to the callback. The adapter never changes isChecked itself, so
 * the caller must update the model and refresh the adapter for the highlight to move.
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

import com.pelvero.connect.R;
import com.pelvero.connect.models.InventryItemsModel;

import java.util.ArrayList;

public class SplitOrderSelectionListAdapter extends  RecyclerView.Adapter<SplitOrderSelectionListAdapter.ViewHolder>{

    /**
     * This is the caller's list, read on every bind, and may be null.
     */
    private ArrayList<InventryItemsModel> inventryItemsModelArrayList;
    private Context                       context;
    private SplitOrderSelectionListAdapterInteface splitOrderSelectionListAdapterInteface;

    public SplitOrderSelectionListAdapter(ArrayList<InventryItemsModel> inventryItemsModelArrayList,Context context,SplitOrderSelectionListAdapterInteface splitOrderSelectionListAdapterInteface) {
        this.inventryItemsModelArrayList = inventryItemsModelArrayList;
        this.context = context;
        this.splitOrderSelectionListAdapterInteface = splitOrderSelectionListAdapterInteface;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_mech_selection_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        InventryItemsModel model = inventryItemsModelArrayList.get(position);
        // Checked and unchecked rows swap the same two colours, so a selected row looks like an
        // inverted unselected row.
        if (model.isChecked()) {
            holder.clRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.textColor_new_bold));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.clRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.textColor_new_bold));
        }
        holder.title.setText(model.getValue());
        // The layout's second text line is always hidden because this list shows only the value.
        holder.subTitle.setVisibility(View.GONE);
        holder.clRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time. Selection state stays with the
                // callback's owner.
                splitOrderSelectionListAdapterInteface.onSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return inventryItemsModelArrayList == null ? 0 : inventryItemsModelArrayList.size();
    }

    public interface SplitOrderSelectionListAdapterInteface{
        /**
         * Receives the index of the tapped row in the list.
         */
        void onSelected(Integer position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView title;
        TextView subTitle;
        ConstraintLayout clRoot;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item);
            subTitle = itemView.findViewById(R.id.tv_item1);
            clRoot = itemView.findViewById(R.id.cl_root);
        }
    }
}
