/*
 * Shows repair order labour lines in a RecyclerView; each row gives two name fields and the
 * comma-joined names of the mechanics assigned to it. The row's status id, together with whether
 * any mechanic is assigned, decides whether the edit icon shows, what the status text says, and
 * whether a tap forwards the row's position to intentCallInterface. Each bind first restores the
 * status text colour captured from the layout when the holder was built, so a recycled row does
 * not keep an earlier row's highlight.
 */
package com.pelvero.connect.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.interfaces.IntentCallInterface;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.LabourAssignmentModel;

import java.util.ArrayList;

public class LabourAssignmentAdapter extends RecyclerView.Adapter<LabourAssignmentAdapter.ViewHolder>
{
    private ArrayList<LabourAssignmentModel> labourAssignmentModelArrayList = new ArrayList<>();
    private LabourAssignmentModel labourAssignmentModel;
    private IntentCallInterface intentCallInterface;
    private Context context;
    private int itemClicked = 0;
    private Activity activity;

    public LabourAssignmentAdapter(ArrayList<LabourAssignmentModel> labourAssignmentModelArrayList, IntentCallInterface intentCallInterface, Context context, Activity activity) {
        this.labourAssignmentModelArrayList = labourAssignmentModelArrayList;
        this.intentCallInterface = intentCallInterface;
        this.context = context;
        this.activity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.row_adapter_labour_assignment, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i)
    {
        final LabourAssignmentModel model = labourAssignmentModelArrayList.get(i);
        // The mechanics list must be non-null, because its size is read below.
        final ArrayList<DropdownModel> repairOrderMechanics = model.getRepairOrderMechanics();


        viewHolder.tvWordID.setText(model.getName());
        viewHolder.tvWorkName.setText(model.getName1());

        // Joins the mechanic values with ", " and no leading separator, so values A, B and C
        // become "A, B, C".
        final StringBuffer stringBuffer = new StringBuffer();

        // The default colour is restored before the loop, and the loop switches to the bold colour
        // only when at least one mechanic exists, so an empty list keeps the default colour.
        viewHolder.tvWorkStatus.setTextColor(viewHolder.defaultStatusColors);
        for(int j = 0 ;j < repairOrderMechanics.size(); j++)
        {
            DropdownModel dropdownModel = repairOrderMechanics.get(j);
            if (j == 0)
                stringBuffer.append(dropdownModel.getValue());
            else
                stringBuffer.append(", "+dropdownModel.getValue());
            viewHolder.tvWorkStatus.setTextColor(ContextCompat.getColor(context, R.color.textColor_new_bold));
        }
        viewHolder.tvWorkStatus.setText(stringBuffer);

        // There are three cases. With no mechanics and status 8181, the icon shows and the text
        // reads "not yet assigned". Otherwise, statuses 8181, 8187, 8185 and 8180 hide the icon
        // and keep the joined names. Any other status shows the icon and prefixes "Re-Assign" on
        // its own line. For example, two mechanics with status 8181 fall into the second case.
        if(repairOrderMechanics.size() == 0 && model.getStatusID().intValue() == 8181)
        {
            viewHolder.ivEdit.setVisibility(View.VISIBLE);
            viewHolder.tvWorkStatus.setText(R.string.not_yet_assigned);
        }
        else if ( model.getStatusID().intValue() == 8181 || model.getStatusID().intValue() == 8187 || model.getStatusID().intValue() == 8185 || model.getStatusID().intValue() == 8180)
        {
            viewHolder.ivEdit.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.ivEdit.setVisibility(View.VISIBLE);
            viewHolder.tvWorkStatus.setText("Re-Assign"+"\n"+stringBuffer);
        }

        // The tap mirrors the three cases above: the callback fires in the first and third cases,
        // and a tap does nothing in the second. The position passed is the i captured at bind
        // time.
        viewHolder.clParent.setOnClickListener(v -> {
            if(repairOrderMechanics.size() == 0 && model.getStatusID().intValue() == 8181)
            {
                intentCallInterface.callbyPosition(i);
            }
            else if (model.getStatusID().intValue() == 8181 || model.getStatusID().intValue() == 8187 || model.getStatusID().intValue() == 8185 || model.getStatusID().intValue() == 8180)
            {

            }
            else
            {
                intentCallInterface.callbyPosition(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return labourAssignmentModelArrayList == null ? 0 : labourAssignmentModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvWordID;
        TextView tvWorkName;
        TextView tvWorkStatus;
        ColorStateList defaultStatusColors;
        Button btEdit;
        ConstraintLayout clParent;
        ImageView ivEdit;
        View v1;

        public ViewHolder(final View view) {

            super(view);
            tvWordID = view.findViewById(R.id.tv_word_id);
            tvWorkName = view.findViewById(R.id.tv_work_name);
            tvWorkStatus = view.findViewById(R.id.tv_work_status);
            // Captured once, before any bind changes the text colour, so onBindViewHolder can
            // restore the layout's own colours.
            defaultStatusColors = tvWorkStatus.getTextColors();
            btEdit = view.findViewById(R.id.bt_edit);
            clParent = view.findViewById(R.id.cl_parent);
            ivEdit = view.findViewById(R.id.iv_edit);
            v1 = view.findViewById(R.id.v1);
        }
    }
}
