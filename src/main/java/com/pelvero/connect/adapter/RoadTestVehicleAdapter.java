/*
 * Shows road test pass records in a RecyclerView. A null entry in the list shows a shimmer
 * placeholder row, and any other entry shows a vehicle card. getItemViewType checks each entry to
 * choose the row type, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills only the card holders. The list is held by reference, so the caller
 * changes its contents and notifies the adapter. Tapping a card's view button reports that row's
 * position through AdapterCallbackInterface.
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
import com.pelvero.connect.models.RoadTestPassModel;

import java.util.ArrayList;

public class RoadTestVehicleAdapter extends RecyclerView.Adapter<RoadTestVehicleAdapter.Holder> {

    /**
     * Replaced by the caller's list in the constructor and shared by reference from then on. Null
     * entries stand for rows still loading, and a null list gives zero rows.
     */
    private ArrayList<RoadTestPassModel> roadTestVehicleModelArraylist = new ArrayList<>();
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context context;
    private RoadTestVehicleAdapter.AdapterCallbackInterface adapterCallbackInterface;
    /**
     * The stored context is used later to read the colon string resource that prefixes several
     * values.
     */
    public RoadTestVehicleAdapter(ArrayList<RoadTestPassModel> roadTestVehicleModelArraylist, Context context, AdapterCallbackInterface adapterCallbackInterface) {
        try {
            this.roadTestVehicleModelArraylist = roadTestVehicleModelArraylist;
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
        // The view type comes from getItemViewType: 0 for a real record, 1 for a null placeholder
        // entry.
        if (viewType == VIEW_TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adapter_road_test_vehicle, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shimmer_adapter_inward_vehicle, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    /**
     * Card holder that looks up its text fields and view button once per inflated row, so
     * rebinding a recycled row skips findViewById.
     */
    public class ViewHolder extends Holder {
        TextView tvVehicleNumber;
        TextView tvTime;
        TextView tvTradeValue;
        TextView tvJobValue;
        TextView tvStatus;
        TextView tvModelValue;
        Button btView;

        public ViewHolder(View view) {
            super(view);
            tvVehicleNumber = (TextView) view.findViewById(R.id.tv_vehicle_number);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvTradeValue = (TextView) view.findViewById(R.id.tv_trade_value);
            tvJobValue = (TextView) view.findViewById(R.id.tv_job_value);
            tvStatus = (TextView) view.findViewById(R.id.tv_status);
            btView = (Button) view.findViewById(R.id.bt_view);
            tvModelValue = (TextView) view.findViewById(R.id.tv_model_value);
        }
    }

    /**
     * Placeholder holder with nothing to bind; its shimmer layout alone draws the loading state.
     */
    public class LoadingViewHolder extends Holder {
        public LoadingViewHolder(View view) {
            super(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        try {
            if (holder instanceof ViewHolder) {

                ViewHolder itemHolder = (ViewHolder) holder;
                RoadTestPassModel data = roadTestVehicleModelArraylist.get(position);

                itemHolder.tvVehicleNumber.setText(data.getIdentificationNumber());
                // Shows the first non-empty value of identification number, chassis number and
                // engine number. For example, an empty identification number and chassis "ABC"
                // shows "ABC". If all three are empty, the text keeps the empty identification
                // value set just above.
                if (!data.getIdentificationNumber().isEmpty()) {
                    itemHolder.tvVehicleNumber.setText(data.getIdentificationNumber());
                } else if (!data.getChassis_number().isEmpty()) {
                    itemHolder.tvVehicleNumber.setText(data.getChassis_number());
                } else if (!data.getEngine_number().isEmpty()) {
                    itemHolder.tvVehicleNumber.setText(data.getEngine_number());
                }

                itemHolder.tvTime.setText(data.getTimeStamp_());
                // Trade plate, job number and model are each shown after the colon string resource
                // and a single space.
                itemHolder.tvTradeValue.setText(context.getResources().getString(R.string.colon) + " " + data.getTradePlateNumber());
                itemHolder.tvJobValue.setText(context.getResources().getString(R.string.colon) + " " + data.getJobNumber());
                itemHolder.tvStatus.setText(data.getStatus());
                itemHolder.tvModelValue.setText(context.getResources().getString(R.string.colon) + " " + data.getModel());

                // The lambda captures the position given to this bind call, so the callback
                // receives that index.
                itemHolder.btView.setOnClickListener(view -> {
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
        return roadTestVehicleModelArraylist == null ? 0 : roadTestVehicleModelArraylist.size();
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
        // Null entries become loading rows. This must agree with onCreateViewHolder, which
        // inflates a layout based on the returned constant.
        RoadTestPassModel gatePassVehicleArrayList = roadTestVehicleModelArraylist.get(position);
        if (gatePassVehicleArrayList == null)
            return VIEW_TYPE_LOADING;
        else
            return VIEW_TYPE_ITEM;
    }

    /**
     * The host implements this to act on a tapped row; it receives the adapter index boxed as an
     * Integer.
     */
    public interface AdapterCallbackInterface {
        void callbyPosition(Integer pos);
    }
}
