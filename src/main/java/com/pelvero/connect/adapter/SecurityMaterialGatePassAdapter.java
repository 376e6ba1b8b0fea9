/*
 * Shows material gate pass records in a RecyclerView. A null list entry shows a shimmer
 * placeholder row, and any other entry shows a pass card. getItemViewType checks each entry,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only the card
 * holders from the record's fields. The list is held by reference, so the caller changes it and
 * notifies the adapter. Tapping a card's view button reports that row's position through
 * AdapterCallbackInterface.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.SecurityMaterialGatePassModel;

import java.util.ArrayList;

public class SecurityMaterialGatePassAdapter extends RecyclerView.Adapter<SecurityMaterialGatePassAdapter.Holder> {

    /**
     * Replaced by the caller's list in the constructor and shared by reference. Null entries mark
     * loading rows, and a null list gives zero rows.
     */
    private ArrayList<SecurityMaterialGatePassModel> securityMaterialGatePassModelArrayList = new ArrayList<>();
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context context;
    private SecurityMaterialGatePassAdapter.AdapterCallbackInterface adapterCallbackInterface;

    /**
     * The stored context is used later to format the gate pass number string resource.
     */
    public SecurityMaterialGatePassAdapter(ArrayList<SecurityMaterialGatePassModel> securityMaterialGatePassModelArrayList, Context context, AdapterCallbackInterface adapterCallbackInterface) {
        try {
            this.securityMaterialGatePassModelArrayList = securityMaterialGatePassModelArrayList;
            this.context = context;
            this.adapterCallbackInterface = adapterCallbackInterface;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // The view type comes from getItemViewType: 0 for a real record, 1 for a null placeholder.
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adapter_security_gate_pass, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shimmer_adapter_security_gate_pass, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    /**
     * Card holder that looks up the text fields and view button once per inflated row, so
     * rebinding skips findViewById.
     */
    public class ViewHolder extends Holder {
        TextView tvMaterialGatePassNo;
        TextView tvDatenTime;
        TextView tvJobCardNoValue;
        TextView tvWorkOrderNoValue;
        TextView tvVendorCodeValue;
        TextView tvVendorNameValue;
        TextView tvItemsValue;
        TextView tvStatus;
        Button btView;

        public ViewHolder(View view) {
            super(view);
            tvMaterialGatePassNo = (TextView) view.findViewById(R.id.tv_material_gate_pass_no);
            tvDatenTime = (TextView) view.findViewById(R.id.tv_date_time);
            tvJobCardNoValue = (TextView) view.findViewById(R.id.tv_job_card_no_value);
            tvWorkOrderNoValue = (TextView) view.findViewById(R.id.tv_work_order_no_value);
            tvVendorCodeValue = (TextView) view.findViewById(R.id.tv_vendor_code_value);
            tvVendorNameValue = (TextView) view.findViewById(R.id.tv_vendor_name_value);
            tvItemsValue = (TextView) view.findViewById(R.id.tv_items_value);
            btView = (Button) view.findViewById(R.id.bt_view);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
        }
    }

    /**
     * Placeholder holder with nothing to bind; its shimmer layout draws the loading state by
     * itself.
     */
    public class LoadingViewHolder extends Holder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        try {
            if (holder instanceof SecurityMaterialGatePassAdapter.ViewHolder) {

                ViewHolder itemHolder = (ViewHolder) holder;
                SecurityMaterialGatePassModel data = securityMaterialGatePassModelArrayList.get(position);

                // The gate pass number is the format argument of the mgp_no string resource, which
                // supplies the surrounding label text.
                itemHolder.tvMaterialGatePassNo.setText(context.getString(R.string.mgp_no, data.getGate_pass_no()));
                itemHolder.tvDatenTime.setText(data.getDate());
                itemHolder.tvJobCardNoValue.setText(data.getJob_card_no());
                itemHolder.tvWorkOrderNoValue.setText(data.getWork_order_no());
                itemHolder.tvVendorCodeValue.setText(data.getVendor_code());
                itemHolder.tvVendorNameValue.setText(data.getVendor_name());
                // Items and status are joined onto an empty string, so non-String values become
                // text, and a null object shows as "null".
                itemHolder.tvItemsValue.setText("" + data.getItems());
                itemHolder.tvStatus.setText("" + data.getStatus());

                // The anonymous listener captures the position from this bind call and passes that
                // index to the host.
                itemHolder.btView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        adapterCallbackInterface.callbyPosition(position);
                    }
                });



            } else if (holder instanceof SecurityMaterialGatePassAdapter.LoadingViewHolder) {
                SecurityMaterialGatePassAdapter.LoadingViewHolder loadingViewHolder = (SecurityMaterialGatePassAdapter.LoadingViewHolder) holder;
            }
        } catch (Throwable e) {
            // Exceptions during binding are printed and swallowed, so one bad record leaves a
            // partly filled row without ending the list display.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return securityMaterialGatePassModelArrayList == null ? 0 : securityMaterialGatePassModelArrayList.size();
    }

    /**
     * Shared base type, so one adapter can return both card holders and placeholder holders.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View view) {
            super(view);

        }
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries become loading rows. This must match the constants that onCreateViewHolder
        // checks.
        SecurityMaterialGatePassModel gatePassVehicleArrayList = securityMaterialGatePassModelArrayList.get(position);
        if (gatePassVehicleArrayList == null)
            return VIEW_TYPE_LOADING;
        else
            return VIEW_TYPE_ITEM;
    }

    /**
     * The host implements this to open the tapped pass; it receives the adapter index boxed as an
     * Integer.
     */
    public interface AdapterCallbackInterface {
        void callbyPosition(Integer pos);
    }
}
