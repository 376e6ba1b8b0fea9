/*
 * Lists InwardListModel entries in a RecyclerView, with shimmer placeholder rows for null entries,
 * and sends taps back to the caller. onBindViewHolder first resets optional label/value pairs to
 * visible. It then hides a pair when its data is empty, labels the action button from the status
 * id and customer-agreement flag, and picks a vehicle identifier by fallback. Two controls per row
 * report through callbyPosition with the bound position and an action code, so the receiver can
 * tell them apart. The context supplies the button's string resources and must be non-null for
 * data rows to bind fully.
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
import com.pelvero.connect.models.InwardListModel;

import java.util.ArrayList;

public class InwardVehicleAdapter extends RecyclerView.Adapter<InwardVehicleAdapter.Holder> {

    /**
     * Codes shared by getItemViewType and onCreateViewHolder; they only need to differ.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    /**
     * Replaced by the caller's list in the constructor; null entries mark placeholder rows.
     */
    private ArrayList<InwardListModel> inwardVehicleModelArraylist = new ArrayList<>();
    private Context context;
    private AdapterCallbackInterface adapterCallbackInterface;

    /**
     * The action argument tells which control was tapped: 0 for the initiate button and 1 for the
     * view control.
     */
    public interface AdapterCallbackInterface {
        void callbyPosition(Integer i, Integer action);
    }

    /**
     * Stores the list and callback by reference; any Throwable while assigning is printed rather
     * than thrown.
     */
    public InwardVehicleAdapter(ArrayList<InwardListModel> arrayList, Context context, AdapterCallbackInterface adapterCallbackInterface) {
        try {
            this.inwardVehicleModelArraylist = arrayList;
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
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_adapter_inward_vehicle, viewGroup, false);
            return new InwardVehicleAdapter.ViewHolder(itemView);
        } else if (viewType == VIEW_TYPE_LOADING) {
            itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_shimmer_adapter_inward_vehicle, viewGroup, false);
            return new InwardVehicleAdapter.LoadingViewHolder(itemView);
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
            // Only data rows are filled; any Throwable during binding is printed, and the fields
            // not yet set keep their earlier contents.
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = ((ViewHolder) holder);
                InwardListModel inwardVehicleModel = inwardVehicleModelArraylist.get(position);

                // Recycled rows may have been hidden for an earlier item
                viewHolder.tvCustName_.setVisibility(View.VISIBLE);
                viewHolder.tvCustName.setVisibility(View.VISIBLE);
                viewHolder.tvVehicleModel_.setVisibility(View.VISIBLE);
                viewHolder.tvVehicleModel.setVisibility(View.VISIBLE);
                viewHolder.tvMembership_.setVisibility(View.VISIBLE);
                viewHolder.tvMembership.setVisibility(View.VISIBLE);

                // Shows the customer name, or the driver name when the customer name is empty;
                // with both empty, the label and value are hidden together. A null from either
                // getter throws, and the outer catch abandons the rest of the bind.
                if (!inwardVehicleModel.getCustomer_name().isEmpty()) {
                    viewHolder.tvCustName.setText(":  " + inwardVehicleModel.getCustomer_name());
                } else if (!inwardVehicleModel.getDriverName().isEmpty()) {
                    viewHolder.tvCustName.setText(":  " + inwardVehicleModel.getDriverName());
                } else {
                    viewHolder.tvCustName_.setVisibility(View.GONE);
                    viewHolder.tvCustName.setVisibility(View.GONE);
                }

                // An empty model hides both label and value; otherwise only the value text
                // changes.
                if (!inwardVehicleModel.getVehicle_model().isEmpty()) {
                    viewHolder.tvVehicleModel.setText(":  " + inwardVehicleModel.getVehicle_model());
                } else {
                    viewHolder.tvVehicleModel.setVisibility(View.GONE);
                    viewHolder.tvVehicleModel_.setVisibility(View.GONE);
                }

                // Values get a ":  " prefix after their label, so a gate-in number of 42 shows as
                // ":  42".
                viewHolder.tvGateInNumber.setText(":  " + inwardVehicleModel.getGate_in_number());

                viewHolder.tvInwardVehicleStatus.setText(inwardVehicleModel.getStatus());

                // Same rule as the model row: an empty membership hides both label and value.
                if (!inwardVehicleModel.getMembership().isEmpty()) {
                    viewHolder.tvMembership.setText(":  " + inwardVehicleModel.getMembership());
                }   else {
                    viewHolder.tvMembership_.setVisibility(View.GONE);
                    viewHolder.tvMembership.setVisibility(View.GONE);
                }

                // The button is reset to visible before the status check because a recycled row
                // may have hidden it. Status 8460 shows the initiate text and 8463 the continue
                // text. Status 8461 shows the update text only when the customer-agreed flag is 1.
                // Every other case hides the button, e.g. 8461 with the flag set to 0.
                viewHolder.btInitiateInwardVehicle.setVisibility(View.VISIBLE);
                if (inwardVehicleModel.getStatus_id() == 8460) {
                    viewHolder.btInitiateInwardVehicle.setText(context.getResources().getString(R.string.initiate));
                } else if (inwardVehicleModel.getStatus_id() == 8463) {
                    viewHolder.btInitiateInwardVehicle.setText(context.getResources().getString(R.string.continue_));
                } else if (inwardVehicleModel.getStatus_id() == 8461 && inwardVehicleModel.getIsCustomerAgreed() == 1) {
                    viewHolder.btInitiateInwardVehicle.setText(context.getResources().getString(R.string.update_jc));
                } else
                    viewHolder.btInitiateInwardVehicle.setVisibility(View.GONE);

                // Date and time are joined on two lines without checks; a null part prints as the
                // text "null".
                viewHolder.tvVehicleInwardTime.setText(inwardVehicleModel.getDate() + "\n" + inwardVehicleModel.getTime());

                // The vehicle number falls back from registration to chassis to engine number. If
                // all are empty, the text is cleared.
                if (!inwardVehicleModel.getVehicle_number().isEmpty()) {
                    viewHolder.tvVehicleNumber.setText(inwardVehicleModel.getVehicle_number());
                }   else if (!inwardVehicleModel.getChassis_number().isEmpty()) {
                    viewHolder.tvVehicleNumber.setText(inwardVehicleModel.getChassis_number());
                }   else if (!inwardVehicleModel.getEngine_number().isEmpty()) {
                    viewHolder.tvVehicleNumber.setText(inwardVehicleModel.getEngine_number());
                }   else {
                    viewHolder.tvVehicleNumber.setText("");
                }

                // Both controls report the position captured at bind time, distinguished by action
                // 0 or 1. Listeners are set again on every bind, so a recycled row reports its new
                // item.
                viewHolder.btInitiateInwardVehicle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapterCallbackInterface.callbyPosition(position, 0);
                    }
                });

                viewHolder.btViewInwardVehicle.setOnClickListener(v -> {
                    adapterCallbackInterface.callbyPosition(position, 1);
                });

            } else if (holder instanceof InwardVehicleAdapter.LoadingViewHolder) {
                InwardVehicleAdapter.LoadingViewHolder loadingViewHolder = (InwardVehicleAdapter.LoadingViewHolder) holder;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so getItemViewType is never reached with it.
        return (inwardVehicleModelArraylist == null) ? 0 : inwardVehicleModelArraylist.size();
    }

    /**
     * Fields ending in an underscore hold views whose ids lack the _value suffix, and their
     * plain-named partners hold the _value views; bind code hides each pair together.
     */
    public class ViewHolder extends InwardVehicleAdapter.Holder {
        TextView tvCustName_, tvCustName, tvVehicleModel_, tvVehicleModel, tvMembership_, tvMembership, tvGateInNumber, tvInwardVehicleStatus, tvVehicleNumber, tvVehicleInwardTime, btViewInwardVehicle;
        Button btInitiateInwardVehicle;

        public ViewHolder(View itemView) {
            super(itemView);
            tvCustName_ = (TextView) itemView.findViewById(R.id.tv_cust_name);
            tvCustName = (TextView) itemView.findViewById(R.id.tv_cust_name_value);
            tvVehicleModel_ = (TextView) itemView.findViewById(R.id.tv_vehicle_model);
            tvVehicleModel = (TextView) itemView.findViewById(R.id.tv_vehicle_model_value);
            tvMembership_ = (TextView) itemView.findViewById(R.id.tv_membership);
            tvMembership = (TextView) itemView.findViewById(R.id.tv_membership_value);
            tvGateInNumber = (TextView) itemView.findViewById(R.id.tv_gate_in_number_value);
            tvInwardVehicleStatus = (TextView) itemView.findViewById(R.id.tv_inward_vehicle_status);
            btInitiateInwardVehicle = (Button) itemView.findViewById(R.id.bt_initiate_inward_vehicle);
            tvVehicleNumber = (TextView) itemView.findViewById(R.id.tv_vehicle_number);
            tvVehicleInwardTime = (TextView) itemView.findViewById(R.id.tv_vehicle_inward_time);
            // Looked up as a TextView, so a Button or any other TextView in the layout fits; it
            // only needs a click listener.
            btViewInwardVehicle = (TextView) itemView.findViewById(R.id.bt_view_inward_vehicle);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry yields the loading type, e.g. [null, null] shows two shimmer rows while
        // data is pending.
        return inwardVehicleModelArraylist.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    /**
     * Carries no views of its own; its shimmer layout is shown exactly as inflated.
     */
    public class LoadingViewHolder extends InwardVehicleAdapter.Holder {
        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
