/*
 * Lists GatePassListModel entries in a RecyclerView and reports button taps back to the caller by
 * row position. Null entries become shimmer placeholder rows through getItemViewType and
 * onCreateViewHolder. onBindViewHolder fills the data rows, reformats the date and time text, and
 * shows or hides the status button according to the status id. Both buttons on a row call the same
 * AdapterCallbackInterface method with the bound position, so that call alone does not tell the
 * receiver which button was tapped.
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
import com.pelvero.connect.models.GatePassListModel;

import java.util.ArrayList;

public class GatePassAdapter extends RecyclerView.Adapter<GatePassAdapter.Holder> {
    /**
     * Codes shared by getItemViewType and onCreateViewHolder; they only need to differ.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private ArrayList<GatePassListModel> gatePassListModelArrayList = new ArrayList<>();
    private Context context;
    /**
     * Invoked by both row buttons; it must be non-null by the time a button is tapped, or the
     * click throws.
     */
    private AdapterCallbackInterface adapterCallbackInterface;

    public interface AdapterCallbackInterface {
        void callbyPosition(Integer i);
    }

    /**
     * Stores the list by reference, so entries added later, or set to null, change the rows once
     * the adapter is notified.
     */
    public GatePassAdapter(ArrayList<GatePassListModel> arrayList, Context context, AdapterCallbackInterface adapterCallbackInterface) {
        try {
            this.gatePassListModelArrayList = arrayList;
            this.context = context;
            this.adapterCallbackInterface = adapterCallbackInterface;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View itemView;
        if (viewType == VIEW_TYPE_ITEM) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_adapter_vehicle_gate_pass, viewGroup, false);
            return new ViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_shimmer_adapter_security_gate_pass, viewGroup, false);
            return new LoadingViewHolder(itemView);
        }
        return null;
    }

    /**
     * Common base so item rows and placeholder rows fit the adapter's single holder type.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        try {
            // Only data rows are filled; any Throwable during binding is printed, and the
            // remaining fields of that row stay as they were.
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = ((ViewHolder) holder);
                GatePassListModel gatePassListModel = gatePassListModelArrayList.get(position);

                viewHolder.tvVehicleRegNo.setText(gatePassListModel.getRegistrationNumber());
                // Splits the stamp on runs of whitespace; a null stamp throws here, and the outer
                // catch leaves the rest of the row unbound.
                String[] split = gatePassListModel.getDateAndTime().split(("\\s+"));
                try {
                    // Drops the last character of the first token and puts the next two tokens on
                    // a second line, e.g. "X, Y Z" becomes "X" then "Y Z". Fewer than three tokens
                    // throws; the exception is caught just below, the date view keeps its earlier
                    // text, and binding continues.
                    viewHolder.tvDatenTime.setText(split[0].substring(0, split[0].length() - 1) + "\n" + split[1] + " " + split[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.tvDriverName.setText(gatePassListModel.getDriverName());
                viewHolder.tvDriverMobile.setText(gatePassListModel.getDriverMobileNumber());
                viewHolder.tvVehicleModel.setText(gatePassListModel.getModelName());
                viewHolder.tvJobCardNo.setText(gatePassListModel.getJobCardNumber());
                viewHolder.tvGatepassNo.setText(gatePassListModel.getGatePassNo());
                viewHolder.tvStatus.setText(gatePassListModel.getStatus());
                // Status id 8341 hides the button; any other id shows it with the confirm text.
                // Setting VISIBLE again matters because a recycled row may have been hidden
                // earlier.
                if (gatePassListModel.getStatusID() == 8341) {
                    viewHolder.btStatus.setVisibility(View.GONE);
                } else {
                    viewHolder.btStatus.setVisibility(View.VISIBLE);
                    viewHolder.btStatus.setText(R.string.confirm_gate_out);
                }

                // Listeners capture the position this bind received and are replaced on every
                // bind, so a recycled row reports its current item.
                viewHolder.btStatus.setOnClickListener(v -> {
                    adapterCallbackInterface.callbyPosition(position);
                });

                viewHolder.btView.setOnClickListener(v -> {
                    adapterCallbackInterface.callbyPosition(position);
                });

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so getItemViewType is never reached with it.
        return (gatePassListModelArrayList == null) ? 0 : gatePassListModelArrayList.size();
    }


    public class ViewHolder extends GatePassAdapter.Holder {
        TextView tvDriverName, tvDriverMobile, tvVehicleModel, tvJobCardNo, tvGatepassNo, tvStatus, tvVehicleRegNo, tvDatenTime;
        Button btStatus, btView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDriverName = (TextView) itemView.findViewById(R.id.tv_driver_name);
            tvDriverMobile = (TextView) itemView.findViewById(R.id.tv_driver_mobile);
            tvVehicleModel = (TextView) itemView.findViewById(R.id.tv_vehicle_model);
            tvJobCardNo = (TextView) itemView.findViewById(R.id.tv_job_card_no);
            tvGatepassNo = (TextView) itemView.findViewById(R.id.tv_gate_pass_no);
            tvStatus = (TextView) itemView.findViewById(R.id.tv_gate_pass);
            tvVehicleRegNo = (TextView) itemView.findViewById(R.id.tv_vehicle_reg_no);
            tvDatenTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            btStatus = (Button) itemView.findViewById(R.id.bt_status);
            btView = (Button) itemView.findViewById(R.id.bt_view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry yields the loading type, e.g. [model, model, null] shows two data rows
        // followed by one shimmer row.
        return gatePassListModelArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public class LoadingViewHolder extends GatePassAdapter.Holder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
