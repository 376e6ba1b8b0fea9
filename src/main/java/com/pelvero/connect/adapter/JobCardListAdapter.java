/*
 * Binds job card entries to RecyclerView rows, where a null entry in the backing list becomes a
 * loading placeholder row and any other entry becomes a job card row. getItemViewType picks the
 * row kind from the list entry, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills job card rows with identifier, customer, date, job card number and status
 * text. Each row has one action button. Whether it shows depends on the adapter-wide status mode
 * and the row's status id. It becomes an "Assign Bay" button wired to bayAssignInterface when the
 * row has no bay, and a "View" button wired to intentCallInterface otherwise.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.interfaces.IntentCallInterface;
import com.pelvero.connect.models.JobCardListModel;

import java.util.ArrayList;

public class JobCardListAdapter extends RecyclerView.Adapter<JobCardListAdapter.Holder>
{
    /**
     * The constructor stores the caller's list itself, not a copy, so later changes the caller
     * makes to it show up here. Entries may be null, and each null entry is drawn as a loading
     * row.
     */
    private ArrayList<JobCardListModel> jobCardListModelArrayList = new ArrayList<>();
    /**
     * These two constants are what getItemViewType returns and what onCreateViewHolder branches
     * on.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private Context context;
    private IntentCallInterface intentCallInterface;
    /**
     * The status mode set by the constructor: 1 shows the action button on every job card row, 2
     * shows it only for the four status ids listed in onBindViewHolder, and any other value keeps
     * it hidden. onBindViewHolder unboxes it, so it must not be null.
     */
    private Integer status = 0;
    private bayAssignInterface bayAssignInterface;
    public JobCardListAdapter(ArrayList<JobCardListModel> jobCardListModelArrayList, Context context, IntentCallInterface intentCallInterface, Integer status, bayAssignInterface bayAssignInterface)
    {

        this.jobCardListModelArrayList = jobCardListModelArrayList;
        this.context = context;
        this.intentCallInterface = intentCallInterface;
        this.status = status;
        this.bayAssignInterface = bayAssignInterface;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // getItemViewType only produces the two constants, so the null branch is reached only if
        // some other view type is requested.
        Holder ret;
        if(i == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_adapter_job_card, viewGroup, false);
                    ret = new ViewHolder(view);
        }else if(i == VIEW_TYPE_LOADING){
            View view = LayoutInflater.from(viewGroup.getContext())
                       .inflate(R.layout.row_shimmer_adapter_inward_vehicle, viewGroup, false);
                    ret = new LoadingViewHolder(view);
        }else{
            ret = null;
        }
        return ret;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int i)
    {
        if(holder instanceof ViewHolder)
        {
            ViewHolder viewHolder = (ViewHolder) holder;
            // This entry is non-null, because getItemViewType returned VIEW_TYPE_ITEM for this
            // position only when the entry was not null.
            final JobCardListModel jobCardListModel = jobCardListModelArrayList.get(i);

            // The identifier falls back from registration number to chassis number to engine
            // number, and the first non-empty one is shown. If all three are empty, both text
            // views are cleared.
            if(!jobCardListModel.getRegisterNumber().isEmpty()) {
                viewHolder.tvCustName.setText(context.getResources().getString(R.string.registration_no_));
                viewHolder.tvCustNameValue.setText(context.getResources().getString(R.string.colon)+" "+jobCardListModel.getRegisterNumber());
            } else if(!jobCardListModel.getChassis_number().isEmpty()) {
                viewHolder.tvCustName.setText(context.getResources().getString(R.string.chassis_number));
                viewHolder.tvCustNameValue.setText(context.getResources().getString(R.string.colon)+" "+jobCardListModel.getChassis_number());
            } else if(!jobCardListModel.getEngine_number().isEmpty()) {
                viewHolder.tvCustName.setText(context.getResources().getString(R.string.engine_number));
                viewHolder.tvCustNameValue.setText(context.getResources().getString(R.string.colon)+" "+jobCardListModel.getEngine_number());
            } else {
                viewHolder.tvCustName.setText("");
                viewHolder.tvCustNameValue.setText("");
            }

            // The customer name goes into the vehicle model views. Both label and value are hidden
            // when the name is empty, and visibility is set in both branches because recycled
            // holders keep whatever state the previous row left.
            if(!jobCardListModel.getCustomerName().isEmpty()) {
                viewHolder.tvVehicleModelValue.setVisibility(View.VISIBLE);
                viewHolder.tvVehicleModel.setVisibility(View.VISIBLE);
                viewHolder.tvVehicleModelValue.setText(context.getResources().getString(R.string.colon)+" "+jobCardListModel.getCustomerName());
            } else {
                viewHolder.tvVehicleModelValue.setVisibility(View.GONE);
                viewHolder.tvVehicleModel.setVisibility(View.GONE);
            }

            viewHolder.tvVehicleInwardTime.setText(jobCardListModel.getDate_());
            viewHolder.tvVehicleNumber.setText(context.getResources().getString(R.string.jc_no)+" "+jobCardListModel.getJobCardNumber());
            viewHolder.tvInwardVehicleStatus.setText(jobCardListModel.getStatus());

            // The button is hidden first so a recycled holder never keeps a button shown for an
            // earlier row. For example, with status 2 and status id 8227, neither condition below
            // matches and the button stays hidden.
            viewHolder.btViewInwardVehicle.setVisibility(View.GONE);

            if(status == 1)
                viewHolder.btViewInwardVehicle.setVisibility(View.VISIBLE);
            else if(status == 2 && (jobCardListModel.getStatusId() == 8224 || jobCardListModel.getStatusId() == 8225 || jobCardListModel.getStatusId() == 8226 || jobCardListModel.getStatusId() == 8228))
                viewHolder.btViewInwardVehicle.setVisibility(View.VISIBLE);

            // A row counts as having no bay only when the bay id is 0 and the bay name is empty;
            // if either is set, the row gets the "View" button. The listener is replaced on every
            // bind and captures the position i at bind time, which it passes to the chosen
            // callback.
            if (jobCardListModel.getBayId() == 0 && jobCardListModel.getBayName().isEmpty()) {
                viewHolder.btViewInwardVehicle.setText("Assign Bay");
                viewHolder.btViewInwardVehicle.setBackground(ContextCompat.getDrawable(context, R.drawable.three_dp_bold_new));
                viewHolder.btViewInwardVehicle.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.btViewInwardVehicle.setOnClickListener((view -> {
                    bayAssignInterface.callBayByPosition(i);
                }));
            } else {

                viewHolder.btViewInwardVehicle.setText("View");
                viewHolder.btViewInwardVehicle.setBackground(ContextCompat.getDrawable(context, R.drawable.three_dp_orange_text));
                viewHolder.btViewInwardVehicle.setTextColor(Color.parseColor("#ffffff"));
                viewHolder.btViewInwardVehicle.setOnClickListener((view -> {
                    intentCallInterface.callbyPosition(i);
                }));
             }
        }
        else if (holder instanceof LoadingViewHolder) {

        }
    }

    /**
     * Implemented by the host to handle a bay assignment request for the row at the given
     * position.
     */
    public interface bayAssignInterface{
        void callBayByPosition(Integer position);
    }
    @Override
    public int getItemCount() {
        // A null list is treated as an empty one, giving zero rows.
        return jobCardListModelArrayList == null ? 0 : jobCardListModelArrayList.size();
    }

    /**
     * Looks up a job card row's views once, when the holder is created, so binding only sets their
     * content.
     */
    public class ViewHolder extends Holder
    {
        TextView tvVehicleNumber;
        TextView tvVehicleInwardTime;
        TextView tvCustName;
        TextView tvCustNameValue;
        TextView tvVehicleModel;
        TextView tvVehicleModelValue;
        Button btViewInwardVehicle;
        TextView tvInwardVehicleStatus;

        public ViewHolder(final View itemView)
        {
            super(itemView);
            tvVehicleNumber = (TextView) itemView.findViewById(R.id.tv_vehicle_number);
            tvVehicleInwardTime = (TextView)itemView.findViewById(R.id.tv_vehicle_inward_time);
            tvCustName = (TextView) itemView.findViewById(R.id.tv_cust_name);
            tvCustNameValue = (TextView) itemView.findViewById(R.id.tv_cust_name_value);
            tvVehicleModel = (TextView) itemView.findViewById(R.id.tv_vehicle_model);
            tvVehicleModelValue = (TextView) itemView.findViewById(R.id.tv_vehicle_model_value);
            btViewInwardVehicle = (Button) itemView.findViewById(R.id.bt_view_inward_vehicle);
            tvInwardVehicleStatus = (TextView) itemView.findViewById(R.id.tv_inward_vehicle_status);
        }
    }
    public class LoadingViewHolder extends Holder {

        public LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Common base of both holder kinds, so the adapter's single type parameter covers job card
     * rows and loading rows.
     */
    public class Holder extends RecyclerView.ViewHolder
    {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position){
        // The position must be inside the list; a null entry there gives a loading row.
        return jobCardListModelArrayList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }
}
