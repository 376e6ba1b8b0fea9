/*
 * Binds each SplitOrderLabourPartDetailsModel in the supplied list to a row_adapter_labour_details
 * row showing the name, a rate, tax and quantity line, and the total. Tapping a row's edit icon
 * sends this adapter's flag and the row position to the SplitOrderAdapterInterface callback, and
 * the caller decides what to do. Tapping the row itself toggles the dull background and edit icon,
 * unless paidById equals "10013", in which case the tap only hides the delete icon.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.SplitOrderLabourPartDetailsModel;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class SplitOrderAdapter extends RecyclerView.Adapter<SplitOrderAdapter.ViewHolder> {

    /**
     * The constructor keeps the caller's list itself, so later changes to that list appear only
     * after the caller notifies the adapter.
     */
    private ArrayList<SplitOrderLabourPartDetailsModel> splitOrderLabourPartDetailsModelArrayList = new ArrayList<>();
    private Context context;
    /**
     * Passed back unchanged in every edit click, so one callback can tell which adapter fired.
     */
    private Integer flag;
    private SplitOrderAdapterInterface splitOrderAdapterInterface;
    private DecimalFormat formatter;
    /**
     * Compared with "10013" on every row tap, so it must not be null.
     */
    private String paidById = "";

    public SplitOrderAdapter(SplitOrderAdapterInterface splitOrderAdapterInterface,Context context, ArrayList<SplitOrderLabourPartDetailsModel> splitOrderLabourPartDetailsModelArrayList, int flag, String paidById) {
        this.context = context;
        this.splitOrderLabourPartDetailsModelArrayList = splitOrderLabourPartDetailsModelArrayList;
        this.flag = flag;
        this.splitOrderAdapterInterface = splitOrderAdapterInterface;
        // The number pattern comes from a string resource, so every amount, tax and quantity uses
        // the same format.
        this.formatter = new DecimalFormat(context.getResources().getString(R.string.decimal_format));
        this.paidById = paidById;
        this.formatter = new DecimalFormat(context.getResources().getString(R.string.decimal_format));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_adapter_labour_details, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        SplitOrderLabourPartDetailsModel model = splitOrderLabourPartDetailsModelArrayList.get(i);
        viewHolder.tvName.setText(model.getName() + "");
        // Rate, tax and quantity go through the formatter, and the tax label goes on a second
        // line.
        viewHolder.tv_rate.setText("Rate : ₹ " + formatter.format(model.getAmount())+" |  Tax : ₹ "+formatter.format(model.getTax_amount())+ "" + "  "+"| Qty : "+formatter.format(model.getQty())+"\n"+model.getTaxLable());
        // The total uses plain string conversion rather than the formatter.
        viewHolder.tvAmount.setText("₹ " + model.getTotal_amount());
        // The lambda captures the position from bind time, so it reports the row index the item
        // had when it was last bound.
        viewHolder.iv_edit.setOnClickListener(view -> splitOrderAdapterInterface.onClick(flag, i));
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of throwing.
        return splitOrderLabourPartDetailsModelArrayList == null ? 0 : splitOrderLabourPartDetailsModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View view1;
        TextView tvName;
        TextView tvAmount;
        TextView tv_rate;
        TextView tv_order_details;
        ImageView iv_edit;
        ImageView iv_delete;
        ImageView iv_dull_bg;

        public ViewHolder(@NonNull View view) {
            super(view);
            tvName = view.findViewById(R.id.tv_name);
            tvAmount = view.findViewById(R.id.tv_amount);
            tv_rate = view.findViewById(R.id.tv_rate);
            tv_order_details = view.findViewById(R.id.tv_order_details);
            view1 = view.findViewById(R.id.v1);
            iv_dull_bg = view.findViewById(R.id.iv_dull_bg);
            iv_delete = view.findViewById(R.id.iv_delete);
            iv_edit = view.findViewById(R.id.iv_edit);

            // If the dull background is showing, it and the edit icon are hidden. Otherwise the
            // delete icon is hidden first and then both are shown. With paidById "10013", only the
            // delete icon ever changes.
            view.setOnClickListener(view1 -> {
                if (iv_dull_bg.getVisibility() == View.VISIBLE) {
                    if (!paidById.equals("10013")) {
                        iv_dull_bg.setVisibility(View.INVISIBLE);
                        iv_edit.setVisibility(View.INVISIBLE);
                    }
                } else {
                    iv_delete.setVisibility(View.GONE);
                    if (!paidById.equals("10013")) {
                        iv_dull_bg.setVisibility(View.VISIBLE);
                        iv_edit.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public interface SplitOrderAdapterInterface {
        /**
         * Receives the adapter's flag and the tapped row index.
         */
        void onClick(Integer flag, Integer pos);
    }
}
