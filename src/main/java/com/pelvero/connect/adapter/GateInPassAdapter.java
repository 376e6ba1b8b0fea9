/*
 * Shows a list of GateInPassModel entries in a RecyclerView, with a shimmer placeholder row for
 * each null entry. getItemViewType picks the row kind from whether the entry at a position is
 * null. onCreateViewHolder then inflates the matching layout and wraps it in ViewHolder or
 * LoadingViewHolder. onBindViewHolder copies model fields into the text views of data rows only.
 * The adapter reads the list it was given in place, so the caller's later changes appear once
 * RecyclerView is notified.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.GateInPassModel;

import java.util.ArrayList;

public class GateInPassAdapter extends RecyclerView.Adapter<GateInPassAdapter.Holder> {
    /**
     * These two codes are what getItemViewType returns and onCreateViewHolder compares against;
     * they only need to differ from each other.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Replaced by the caller's list in the constructor; null entries mark placeholder rows, and a
     * null list counts as empty.
     */
    private ArrayList<GateInPassModel> gateInPassModelArrayList = new ArrayList<>();
    private Context context;
    private GateInPassAdapter.AdapterCallbackInterface adapterCallbackInterface;

    public interface AdapterCallbackInterface {
        void callbyPosition(Integer i);
    }

    /**
     * Keeps the given list and context; any Throwable while assigning is printed rather than
     * thrown.
     */
    public GateInPassAdapter(ArrayList<GateInPassModel> arrayList, Context context) {
        try {
            this.gateInPassModelArrayList = arrayList;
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
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_adapter_vehicle_gate_in_pass, viewGroup, false);
            return new GateInPassAdapter.ViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_shimmer_adapter_security_gate_pass, viewGroup, false);
            return new GateInPassAdapter.LoadingViewHolder(itemView);
        }
        return null;
    }

    /**
     * Common base for both row kinds, so the adapter's single type parameter covers data rows and
     * placeholder rows.
     */
    public class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Placeholder rows need no data, so only ViewHolder instances are filled; any failure
        // while binding is printed, and the row keeps whatever it showed before.
        try {
            if (holder instanceof GateInPassAdapter.ViewHolder) {
                GateInPassAdapter.ViewHolder viewHolder = ((GateInPassAdapter.ViewHolder) holder);
                GateInPassModel gateInPassModel = gateInPassModelArrayList.get(position);

                viewHolder.tvVehicleRegNo.setText(gateInPassModel.getNumber());
                viewHolder.tvDateTime.setText(gateInPassModel.getTimeStamp());

                // The vehicle value falls back from registration to chassis to engine number. If
                // all three are empty, the view is cleared so a recycled row shows no stale
                // value. A null getter result throws here, and the outer catch logs it,
                // leaving the rest of the row unbound.
                if (!gateInPassModel.getRegistrationNumber().isEmpty()) {
                    viewHolder.tvVehicleValue.setText(gateInPassModel.getRegistrationNumber());
                } else if (!gateInPassModel.getChassisNumber().isEmpty()) {
                    viewHolder.tvVehicleValue.setText(gateInPassModel.getChassisNumber());
                } else if (!gateInPassModel.getEngineNumber().isEmpty()) {
                    viewHolder.tvVehicleValue.setText(gateInPassModel.getEngineNumber());
                } else {
                    viewHolder.tvVehicleValue.setText("");
                }

                viewHolder.tvGatePassNo.setText(gateInPassModel.getNumber());

                viewHolder.tvVehicleModel.setText(gateInPassModel.getModel());
                viewHolder.tvOutletValue.setText(gateInPassModel.getOutlet());
                viewHolder.tvRegionValue.setText(gateInPassModel.getRegion());
                viewHolder.tvStateValue.setText(gateInPassModel.getState());

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so RecyclerView never asks for a position in it.
        return (gateInPassModelArrayList == null) ? 0 : gateInPassModelArrayList.size();
    }


    /**
     * Each text view is looked up once when the row is created, so binding does no lookups; a
     * missing id leaves that field null, and its setText throws into the bind catch.
     */
    public class ViewHolder extends GateInPassAdapter.Holder {
        private TextView tvVehicleRegNo, tvDateTime, tvVehicleValue, tvGatePassNo, tvOutletValue, tvRegionValue, tvStateValue, tvVehicleModel;

        public ViewHolder(View itemView) {
            super(itemView);
            tvVehicleRegNo = (TextView) itemView.findViewById(R.id.tv_vehicle_reg_no);
            tvDateTime = (TextView) itemView.findViewById(R.id.tv_date_time);
            tvVehicleValue = (TextView) itemView.findViewById(R.id.tv_vehicle_value);
            tvGatePassNo = (TextView) itemView.findViewById(R.id.tv_gate_pass_no);
            tvOutletValue = (TextView) itemView.findViewById(R.id.tv_outlet_value);
            tvRegionValue = (TextView) itemView.findViewById(R.id.tv_region_value);
            tvStateValue = (TextView) itemView.findViewById(R.id.tv_state_value);
            tvVehicleModel = (TextView) itemView.findViewById(R.id.tv_vehicle_model);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to the loading type, e.g. a list [model, null] gives one data row
        // followed by one placeholder row.
        return gateInPassModelArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Carries no views of its own; its shimmer layout is shown exactly as inflated.
     */
    public class LoadingViewHolder extends GateInPassAdapter.Holder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

}
