/*
 * Shows schedule line items as rows with a code and name, a rate or hours line, order details and
 * an amount. The from value chooses between the hours text and the rate-and-quantity text, and it
 * is passed back with every callback. flag, editMode and each item's fixed-schedule and status
 * values decide whether tapping a row reveals its delete and edit icons. Removal reason ids read
 * from the work_removal_id integer array either hide a row's card or strike its text through.
 * Delete and edit taps are reported through SchduleMaintenanceInterface; the list is not changed
 * here.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.ScheduleItemModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SchduleMaintenanceAdapter extends RecyclerView.Adapter<SchduleMaintenanceAdapter.ViewHolder> {

    /**
     * Built from the decimal_format string resource and used for both the unit price and the total
     * amount.
     */
    private DecimalFormat formatter;
    private ArrayList<ScheduleItemModel> schduleMaintenanceModelArrayList;
    private Context context;
    private SchduleMaintenanceInterface schduleMaintenanceInterface;
    /**
     * 0 shows "Hrs :" plus the quantity; any other value shows the rate, quantity and unit of
     * measure. It is forwarded to both callbacks.
     */
    private int from = 0;
    /**
     * 0 turns off the tap toggle. 1 also blocks items whose status id is in the listed sets. Other
     * non-zero values allow toggling.
     */
    private Integer editMode;
    /**
     * Values 2 and 3 turn off the tap toggle entirely.
     */
    private int flag = 0;

    public SchduleMaintenanceAdapter(SchduleMaintenanceInterface schduleMaintenanceInterface, Context context, ArrayList<ScheduleItemModel> schduleMaintenanceModelArrayList, int from, int flag,int editMode) {
        this.schduleMaintenanceModelArrayList = schduleMaintenanceModelArrayList;
        this.context = context;
        this.schduleMaintenanceInterface = schduleMaintenanceInterface;
        this.from = from;
        this.flag = flag;
        formatter = new DecimalFormat(context.getResources().getString(R.string.decimal_format));
        this.editMode = editMode;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_adapter_labour_details, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        ScheduleItemModel schduleMaintenanceModel = schduleMaintenanceModelArrayList.get(i);

        // Holders are recycled, so card visibility, strike-through flags and the card click
        // listener are reset first. The removal reason check then reapplies them; without the
        // reset, a hidden or struck-out state would carry over to the next item bound to the same
        // holder.
        viewHolder.cvAll.setVisibility(View.VISIBLE);
        viewHolder.tvName.setPaintFlags(viewHolder.tvName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.tvAmount.setPaintFlags(viewHolder.tvAmount.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.tv_rate.setPaintFlags(viewHolder.tv_rate.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.tv_order_details.setPaintFlags(viewHolder.tv_order_details.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.cvAll.setOnClickListener(viewHolder.rowClickListener);

        // An item matching the first removal id has its card set to GONE. One matching the second
        // id has its text struck through and its card tap replaced by a no-op, so the card can't
        // reveal the icons. The array is read again from resources for each comparison.
        if (schduleMaintenanceModel.getRemovalReasonId() == context.getResources().getIntArray(R.array.work_removal_id)[0]) {
            viewHolder.cvAll.setVisibility(View.GONE);
        } else if (schduleMaintenanceModel.getRemovalReasonId() == context.getResources().getIntArray(R.array.work_removal_id)[1]) {
            viewHolder.tvName.setPaintFlags(viewHolder.tvName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tvAmount.setPaintFlags(viewHolder.tvAmount.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tv_rate.setPaintFlags(viewHolder.tv_rate.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.tv_order_details.setPaintFlags(viewHolder.tv_order_details.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            viewHolder.cvAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

        }


        // Both modes show the code and name joined by " | ". Only the second line differs: unit
        // price through formatter plus quantity and unit value, or hours only.
        if (from != 0) {
            viewHolder.tvName.setText(schduleMaintenanceModel.getCode() + " | " + schduleMaintenanceModel.getName());
            viewHolder.tv_rate.setText("Rate : INR " + formatter.format(schduleMaintenanceModel.getUnitPrice()) + " | Qty :" + schduleMaintenanceModel.getQty() + " " + schduleMaintenanceModel.getUomModel().getValue());
        } else {
            viewHolder.tvName.setText(schduleMaintenanceModel.getCode() + " | " + schduleMaintenanceModel.getName());

            viewHolder.tv_rate.setText("Hrs :" + schduleMaintenanceModel.getQty());
        }
        // A non-empty warranty code is followed by " / " before the split order value. For
        // example, code "W1" and order "A" give "W1 / A", while an empty code leaves just "A".
        String warrentyCode = !schduleMaintenanceModel.getWarrentyCode().isEmpty() ? schduleMaintenanceModel.getWarrentyCode() + " / " : "";
        String paramValue = warrentyCode + schduleMaintenanceModel.getSplitOrderModel().getValue();
        viewHolder.tv_order_details.setText(paramValue);

        // Totals of zero or below show a dash placeholder instead of a formatted amount.
        if (schduleMaintenanceModel.getTotalAmount() > 0) {
            viewHolder.tvAmount.setText("\u20B9 " + formatter.format(schduleMaintenanceModel.getTotalAmount()));
        } else {
            viewHolder.tvAmount.setText("--    ");
        }


        // The divider is hidden only on the last row. With 3 items, position 2 has no divider and
        // positions 0 and 1 show it.
        if (schduleMaintenanceModelArrayList.size() - 1 == i)
            viewHolder.view1.setVisibility(View.GONE);
        else
            viewHolder.view1.setVisibility(View.VISIBLE);
        // Passes the item id, from and total to the host, which is responsible for removing the
        // item and refreshing the adapter.
        viewHolder.iv_delete.setOnClickListener(view -> {
            schduleMaintenanceInterface.getDeletedItem(schduleMaintenanceModel.getId(), from, schduleMaintenanceModel.getTotalAmount());
        });

        // The edit callback receives the position captured at bind time together with from.
        viewHolder.iv_edit.setOnClickListener(view -> {
            schduleMaintenanceInterface.editAnItem(i, from);
        });
    }

    @Override
    public int getItemCount() {
        return schduleMaintenanceModelArrayList != null ? schduleMaintenanceModelArrayList.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvAmount, tv_rate, tv_order_details;
        private View view1;
        private ConstraintLayout cvAll;
        private ImageView iv_dull_bg, iv_delete, iv_edit;
        private View.OnClickListener rowClickListener;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvAmount = (TextView) itemView.findViewById(R.id.tv_amount);
            tv_rate = (TextView) itemView.findViewById(R.id.tv_rate);
            tv_order_details = (TextView) itemView.findViewById(R.id.tv_order_details);
            view1 = itemView.findViewById(R.id.v1);
            iv_dull_bg = (ImageView) itemView.findViewById(R.id.iv_dull_bg);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
            iv_edit = (ImageView) itemView.findViewById(R.id.iv_edit);
            cvAll = (ConstraintLayout) itemView.findViewById(R.id.cv_all);


            // The toggle listener is built once per holder and reads the adapter position at tap
            // time. Binding reattaches it to cvAll unless the item is struck through.
            rowClickListener = v -> {

                ScheduleItemModel model = schduleMaintenanceModelArrayList.get(getAdapterPosition());

                // Toggling needs all of these: flag is neither 2 nor 3, the item is not a fixed
                // schedule, and editMode is non-zero.
                if (flag != 2 && flag != 3 && model.getIsFixedSchedule()==0 && editMode!=0) { // fixed schdule
                    // Only in editMode 1 do the listed status ids ignore taps. Each from value
                    // checks its own pair of ids.
                    if (editMode == 1) {
                        if (from == 0) { // 0 for labour 1 for parts
                            if (model.getStatusId() == 8180 || model.getStatusId() == 8181)
                                return;
                        } else if (from == 1) {
                            if (model.getStatusId() == 8200 || model.getStatusId() == 8201)
                                return;
                        }
                    }

                    // The visibility of the dull background serves as the toggle state. When it is
                    // visible, a tap hides all three views (delete INVISIBLE, edit GONE);
                    // otherwise a tap shows all three.
                    if (iv_dull_bg.getVisibility() == View.VISIBLE) {
                        iv_delete.setVisibility(View.INVISIBLE);
                        iv_dull_bg.setVisibility(View.INVISIBLE);
                        iv_edit.setVisibility(View.GONE);
                    } else {
                        iv_dull_bg.setVisibility(View.VISIBLE);
                        iv_delete.setVisibility(View.VISIBLE);
                        iv_edit.setVisibility(View.VISIBLE);
                    }
                }

            };
            // The same listener is also attached to the whole item view, so taps that land outside
            // cvAll run the toggle too.
            itemView.setOnClickListener(rowClickListener);

        }


    }

    /**
     * The host implements this. The total is passed as a boxed Double, and the position is the
     * bind-time index.
     */
    public interface SchduleMaintenanceInterface {
        void getDeletedItem(int id, int from, Double totalAmount);

        void editAnItem(int position, int from);
    }


}
