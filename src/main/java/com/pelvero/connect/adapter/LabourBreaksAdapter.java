/*
 * Renders dropdown entries as chip-style text rows and reports each tap by adapter position
 * through LabourBreaksInterface. A chip is highlighted with white text when its amount field is
 * not blank; otherwise it uses a pale background with the bold text colour. The chip's text is
 * always the entry's value. Any throwable raised while binding is caught and its stack trace
 * printed, so the bind returns without rethrowing.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;

import java.util.ArrayList;

public class LabourBreaksAdapter extends RecyclerView.Adapter<LabourBreaksAdapter.ViewHolder>
{
    private ArrayList<DropdownModel> dropdownModelArrayList = new ArrayList<>();
    private Context context;
    private LabourBreaksInterface labourBreaksInterface;
    public LabourBreaksAdapter(ArrayList<DropdownModel> dropdownModelArrayList, LabourBreaksInterface breaksInterface, Context context) {
        this.dropdownModelArrayList = dropdownModelArrayList;
        this.context = context;
        this.labourBreaksInterface = breaksInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.row_chip_text_view, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i)
    {
        try
        {
            DropdownModel dropdownModel = dropdownModelArrayList.get(i);

            // The trim makes a whitespace-only amount count as empty. A null amount throws here,
            // and the catch below handles it.
            if(!dropdownModel.getAmount().trim().isEmpty())
            {
                // Both branches set the background and the text colour, because a recycled holder
                // would otherwise keep the previous chip's style.
                viewHolder.tv1.setBackground(context.getResources().getDrawable(R.drawable.sixteen_dp_orange_text ));
                viewHolder.tv1.setTextColor(context.getResources().getColor(R.color.white));
            }
            else
            {
               viewHolder.tv1.setBackground(context.getResources().getDrawable(R.drawable.combine_1_1_16_white_pale_lilac));
               viewHolder.tv1.setTextColor(context.getResources().getColor(R.color.textColor_new_bold));
            }
                viewHolder.tv1.setText(dropdownModel.getValue());
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host to react to a tap on the chip at the given position.
     */
    public interface LabourBreaksInterface{
        void check(Integer position);
    }
    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return dropdownModelArrayList == null ? 0 :dropdownModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv1;
        public ViewHolder(final View view) {
            super(view);
            tv1 = view.findViewById(R.id.tv1);
            // The listener is set once per holder and reads getAdapterPosition at click time, so
            // it reports the row's current position rather than the one at bind time. That
            // position is RecyclerView.NO_POSITION when the holder has no current position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    labourBreaksInterface.check(getAdapterPosition());
                }
            });
        }
    }
}
