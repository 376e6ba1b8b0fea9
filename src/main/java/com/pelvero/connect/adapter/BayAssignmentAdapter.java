/*
 * Binds bay entries into recycled grid rows, each showing the bay name and a status line, and
 * reports row taps by adapter position through IntentCallInterface. Each bind resets the text
 * colours and icon to the defaults captured in the holder, then styles the row from the isBay and
 * bay_status flags. A row whose id matches selectedBayId is restyled as selectable, and finally
 * checked_status overrides everything with a green background and white text. The shared
 * bayAssignmentModel field carries the row being bound into setBayBackgroundColor, so the two
 * methods must run in that order on the main thread.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.interfaces.IntentCallInterface;
import com.pelvero.connect.models.BayAssignmentModel;

import java.util.ArrayList;

public class BayAssignmentAdapter extends RecyclerView.Adapter<BayAssignmentAdapter.ViewHolder> {

    private ArrayList<BayAssignmentModel> bayAssignmentModelArrayList;
    /**
     * Holds the model of the row currently being bound; setBayBackgroundColor reads the date, ETA
     * and id from this field rather than from a parameter.
     */
    private BayAssignmentModel bayAssignmentModel;
    private Context context;
    private IntentCallInterface intentCallInterface;
    /**
     * Id of a bay chosen earlier; the matching row gets the selectable white style even when it is
     * occupied.
     */
    private Integer selectedBayId;

    public BayAssignmentAdapter(IntentCallInterface intentCallInterface, ArrayList<BayAssignmentModel> bayAssignmentModelArrayList, Context context, Integer selectedBayId) {
        this.bayAssignmentModelArrayList = bayAssignmentModelArrayList;
        this.context = context;
        this.intentCallInterface = intentCallInterface;
        this.selectedBayId = selectedBayId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_bay_assignment, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bayAssignmentModel = bayAssignmentModelArrayList.get(position);
        holder.tvBayId.setText(bayAssignmentModel.getName());

        // The listener captures the bind-time position, which is passed to callbyPosition on a tap
        // anywhere on the row.
        holder.clParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentCallInterface.callbyPosition(position);
            }
        });

        // Rows are recycled, so text colours and icon visibility are restored to the captured
        // defaults first; otherwise a previous row's dark or yellow text, or its hidden icon,
        // would carry over.
        holder.tvBayId.setTextColor(holder.defaultBayIdColors);
        holder.tvBayStatus.setTextColor(holder.defaultBayStatusColors);
        holder.ivBay.setVisibility(View.VISIBLE);
        setBayBackgroundColor(holder.clParent, holder.ivBay, holder.tvBayId, holder.tvBayStatus, bayAssignmentModel.isBay_status(), bayAssignmentModel.isBay());


        // Applied after setBayBackgroundColor so that a checked row always shows green with white
        // text, whatever its bay state or selection.
        if (bayAssignmentModel.isChecked_status()) {
            holder.clParent.setBackground(ContextCompat.getDrawable(context, R.drawable.eight_dp_green));
            holder.tvBayId.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tvBayStatus.setTextColor(Color.parseColor("#FFFFFF"));
        }

    }

    /**
     * The four branches cover every combination of the two flags: bay_status false shows
     * "<date>\nETA <eta>" and disables clicks, and bay_status true shows "Free" and hides the
     * icon; isBay picks violet or white-dark styling, and its absence picks yellow styling.
     */
    private void setBayBackgroundColor(ConstraintLayout clParent, ImageView ivBay, TextView tvBayId, TextView tvBayStatus, boolean bay_status, boolean isBay) {

        if (isBay && !bay_status) {
            clParent.setBackground(ContextCompat.getDrawable(context, R.drawable.eight_dp_violet_65));
            tvBayStatus.setText(bayAssignmentModel.getDate() + "\nETA " + bayAssignmentModel.getEta());
            clParent.setClickable(false);
        } else if (isBay && bay_status) {
            tvBayId.setTextColor(Color.parseColor("#313355"));
            tvBayStatus.setTextColor(Color.parseColor("#313355"));
            ivBay.setVisibility(View.INVISIBLE);
            tvBayStatus.setText("Free \n  ");
            clParent.setBackground(ContextCompat.getDrawable(context, R.drawable.eight_dp_combine_white_new_bold));
        } else if (!isBay && bay_status) {
            tvBayId.setTextColor(Color.parseColor("#f7b500"));
            tvBayStatus.setTextColor(Color.parseColor("#f7b500"));
            tvBayStatus.setText("Free \n  ");
            ivBay.setVisibility(View.INVISIBLE);
            clParent.setBackground(ContextCompat.getDrawable(context, R.drawable.eight_dp_combine_white_yellow_new));
        } else if (!isBay && !bay_status) {
            ivBay.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_gate_out));
            ivBay.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_parking_vehicle));
            clParent.setBackground(ContextCompat.getDrawable(context, R.drawable.eight_dp_selective_yellow_65));
            tvBayStatus.setText(bayAssignmentModel.getDate() + "\nETA " + bayAssignmentModel.getEta());
            clParent.setClickable(false);
        }

        // The selection override runs after the state branches, so a selected bay that is busy
        // still gets the white background, dark text and clickable row.
        if (bayAssignmentModel.getId() == selectedBayId) {
            clParent.setBackground(ContextCompat.getDrawable(context, R.drawable.eight_dp_combine_white_new_bold));
            tvBayId.setTextColor(Color.parseColor("#313355"));
            tvBayStatus.setTextColor(Color.parseColor("#313355"));
            clParent.setClickable(true);
        }
    }

    @Override
    public int getItemCount() {
        return bayAssignmentModelArrayList == null ? 0 : bayAssignmentModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvBayId, tvBayStatus;
        ConstraintLayout clParent;
        ImageView ivBay;
        ColorStateList defaultBayIdColors, defaultBayStatusColors;

        public ViewHolder(View item) {
            super(item);
            tvBayId = item.findViewById(R.id.tv_bay_id);
            tvBayStatus = item.findViewById(R.id.tv_bay_status);
            clParent = item.findViewById(R.id.cl_parent);
            ivBay = item.findViewById(R.id.iv_bay);
            // Default colour lists are captured once, before any bind changes them, so that
            // onBindViewHolder can reset recycled rows.
            defaultBayIdColors = tvBayId.getTextColors();
            defaultBayStatusColors = tvBayStatus.getTextColors();
        }
    }
}
