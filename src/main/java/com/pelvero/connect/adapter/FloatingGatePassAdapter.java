/*
 * Renders a list of floating gate passes in which a null entry stands for a loading placeholder.
 * getItemViewType maps null entries to a shimmer layout and all other entries to a detail row, and
 * both holder kinds extend Holder so that one adapter type can serve them. Detail rows show the
 * gate pass number, job card number, customer name, timestamp and status, plus one vehicle
 * identifier picked by fallback, and a tap on the view control reports the row position through
 * AdapterCallbackInterface.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.FloatingGatePassModel;

import java.util.ArrayList;

public class FloatingGatePassAdapter extends RecyclerView.Adapter<FloatingGatePassAdapter.Holder> {

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Replaced by the constructor argument; the adapter keeps the caller's list rather than a
     * copy.
     */
    private ArrayList<FloatingGatePassModel> floatingGatePassModelArrayList = new ArrayList<>();
    private Context context;
    private AdapterCallbackInterface adapterCallbackInterface;


    public interface AdapterCallbackInterface {
        void callbyPosition(Integer position);
    }

    public FloatingGatePassAdapter(ArrayList<FloatingGatePassModel> floatingGatePassModels, Context context, AdapterCallbackInterface adapterCallback) {
        try {
            this.floatingGatePassModelArrayList = floatingGatePassModels;
            this.context = context;
            this.adapterCallbackInterface = adapterCallback;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type selects the layout; a value other than the two codes returns null.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adapter_floating_vehicle, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shimmer_adapter_inward_vehicle, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(Holder holder, final int position) {
        try {
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                FloatingGatePassModel dropdownModel = floatingGatePassModelArrayList.get(position);

                // Values go into views by layout slot, not by field name: tvCustName gets the gate
                // pass number, tvVehicleModel the job card number, and tvMembership the customer
                // name, each prefixed with a colon and two spaces.
                viewHolder.tvCustName.setText(":  " + dropdownModel.getGatePassNumber());
                viewHolder.tvVehicleModel.setText(":  " + dropdownModel.getJobCardNumber());
                viewHolder.tvMembership.setText(":  " + dropdownModel.getCustomerName());
                viewHolder.tvVehicleInwardTime.setText(dropdownModel.getTimeStamp_());

                viewHolder.tvInwardVehicleStatus.setText(dropdownModel.getStatus());

                // The vehicle number falls back from registration to chassis to engine number,
                // else empty; for example an empty registration with chassis "C1" shows "C1". Each
                // getter must return non-null, since isEmpty is called on it.
                if (!dropdownModel.getRegNumber().isEmpty()) {
                    viewHolder.tvVehicleNumber.setText(dropdownModel.getRegNumber());
                } else if (!dropdownModel.getChassis_number().isEmpty()) {
                    viewHolder.tvVehicleNumber.setText(dropdownModel.getChassis_number());
                } else if (!dropdownModel.getEngine_number().isEmpty()) {
                    viewHolder.tvVehicleNumber.setText(dropdownModel.getEngine_number());
                } else {
                    viewHolder.tvVehicleNumber.setText("");
                }

                // btViewInwardVehicle is a TextView; its click passes the final bind-time position
                // to callbyPosition.
                viewHolder.btViewInwardVehicle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapterCallbackInterface.callbyPosition(position);
                    }
                });
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        } catch (Throwable e) {
            // Any exception while binding is only printed, which can leave a recycled row showing
            // partly stale text.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return floatingGatePassModelArrayList == null ? 0 : floatingGatePassModelArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element at a position is what marks it as a loading row.
        return floatingGatePassModelArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }


    public class ViewHolder extends Holder {
        TextView tvCustName, tvVehicleModel, tvMembership, tvGateInNumber, tvInwardVehicleStatus;
        Button btInitiateInwardVehicle;
        TextView tvVehicleNumber, tvVehicleInwardTime;
        TextView btViewInwardVehicle;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCustName = itemView.findViewById(R.id.tv_cust_name_value);
            tvVehicleModel = itemView.findViewById(R.id.tv_vehicle_model_value);
            tvMembership = itemView.findViewById(R.id.tv_membership_value);
            tvGateInNumber = itemView.findViewById(R.id.tv_gate_in_number_value);
            tvInwardVehicleStatus = itemView.findViewById(R.id.tv_inward_vehicle_status);
            btInitiateInwardVehicle = itemView.findViewById(R.id.bt_initiate_inward_vehicle);
            tvVehicleNumber = itemView.findViewById(R.id.tv_vehicle_number);
            tvVehicleInwardTime = itemView.findViewById(R.id.tv_vehicle_inward_time);
            btViewInwardVehicle = itemView.findViewById(R.id.bt_view_inward_vehicle);
        }
    }

    public class LoadingViewHolder extends Holder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common base type that lets the adapter's generic parameter cover both the item and loading
     * holders.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
