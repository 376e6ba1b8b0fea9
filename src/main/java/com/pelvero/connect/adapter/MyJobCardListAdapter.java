/*
 * Lists MyJobCardsModel entries as job-card rows and shows a shimmer placeholder for any null
 * element. A content row shows the JC number, registration number, ROT count and status under
 * fixed resource labels. Its button hands the row position to IntentCallInterface.callbyPosition,
 * leaving the host to act on it.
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
import com.pelvero.connect.interfaces.IntentCallInterface;
import com.pelvero.connect.models.MyJobCardsModel;

import java.util.ArrayList;

public class MyJobCardListAdapter extends RecyclerView.Adapter<MyJobCardListAdapter.Holder> {

    private ArrayList<MyJobCardsModel> myJobCardsModelArrayList = new ArrayList<>();
    private Context context;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private IntentCallInterface intentCallInterface;

    public MyJobCardListAdapter(ArrayList<MyJobCardsModel> myJobCardsModelArrayList, Context applicationContext, IntentCallInterface intentCallInterface) {
        this.myJobCardsModelArrayList = myJobCardsModelArrayList;
        this.context = applicationContext;
        this.intentCallInterface = intentCallInterface;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only VIEW_TYPE_ITEM and VIEW_TYPE_LOADING come from getItemViewType, so the null return
        // is not reached here.
        if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_adapter_job_card, parent, false);
            return new ViewHolder(view);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_shimmer_adapter_my_job_cards, parent, false);
            return new LoadingViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        if (holder instanceof ViewHolder) {
            ViewHolder _holder = (ViewHolder) holder;
            // The layout's title views are reused with this screen's labels, register number and
            // ROT count, on every bind.
            _holder.tv_cust_name.setText(R.string.register_no);
            _holder.tv_vehicle_model.setText(R.string.no_of_rot);
            MyJobCardsModel myJobCardsModel = myJobCardsModelArrayList.get(position);
            // Prefixes the raw job-card number; the model value is shown as it is, with no
            // formatting.
            _holder.tvJobCardNumber.setText("JC Number :  " + myJobCardsModel.getJc_number());
            _holder.tvRegNumber.setText(myJobCardsModel.getRegistration_number());
            _holder.tvNoOfRot.setText(myJobCardsModel.getNo_of_ROTs());
            _holder.tvMyJobCardStatus.setText(myJobCardsModel.getStatus());

            // The callback gets the position captured when the row was bound, not the current one.
            _holder.btViewInwardVehicle.setOnClickListener(v -> {
                intentCallInterface.callbyPosition(position);
            });

        } else if (holder instanceof LoadingViewHolder) {
            //do nothing right now
        }
    }

    @Override
    public int getItemCount() {
        return myJobCardsModelArrayList == null ? 0 : myJobCardsModelArrayList.size();
    }

    @Override
    public int getItemViewType
            (int position) {
        // A null element in the list is the placeholder marker. Adding null shows a shimmer row,
        // and replacing it with a model later needs a notify call for that position.
        return myJobCardsModelArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public class ViewHolder extends Holder {

        /**
         * tvRegNumberTitle and tv_cust_name are both bound to R.id.tv_cust_name, and
         * tvNoOfRotTitle and tv_vehicle_model to R.id.tv_vehicle_model, so each pair points at one
         * view.
         */
        TextView tvJobCardNumber, tvRegNumberTitle, tvRegNumber, tvNoOfRotTitle, tvNoOfRot, tv_cust_name, tvMyJobCardStatus, tv_vehicle_model;
        Button btViewInwardVehicle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvJobCardNumber = itemView.findViewById(R.id.tv_vehicle_number);
            tvRegNumberTitle = itemView.findViewById(R.id.tv_cust_name);
            tvRegNumber = itemView.findViewById(R.id.tv_cust_name_value);
            tvNoOfRotTitle = itemView.findViewById(R.id.tv_vehicle_model);
            tvNoOfRot = itemView.findViewById(R.id.tv_vehicle_model_value);
            tvMyJobCardStatus = itemView.findViewById(R.id.tv_inward_vehicle_status);
            tv_cust_name = itemView.findViewById(R.id.tv_cust_name);
            tv_vehicle_model = itemView.findViewById(R.id.tv_vehicle_model);
            btViewInwardVehicle = itemView.findViewById(R.id.bt_view_inward_vehicle);
        }
    }

    /**
     * Holds no views; onBindViewHolder leaves placeholder rows as inflated.
     */
    public class LoadingViewHolder extends Holder {

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
