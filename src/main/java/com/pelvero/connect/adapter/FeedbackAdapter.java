/*
 * Turns a JSON array into recycler rows. onCreateViewHolder inflates row_feedback, and the holder
 * looks up its three text views once. onBindViewHolder then fills them from the array object at
 * the row's position, and the row count comes straight from the array's length.
 */
package com.pelvero.connect.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the PSF feedback list, one row per object of the array: job card number, registration
 * number and customer name.
 */
public class FeedbackAdapter extends RecyclerView.Adapter<FeedbackAdapter.ViewHolder> {
    /**
     * Only the reference is kept, so a change made to this array shows once rows are bound again.
     */
    private JSONArray jsonArray;

    public FeedbackAdapter(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_feedback, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        try {
            // optString gives an empty string for a missing key. An entry that is not an object
            // gives null here, so the first setText throws and the catch logs it, leaving that
            // row's views as they were.
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            viewHolder.tvJobCardNumber.setText(jsonObject.optString("job_card_number"));
            viewHolder.tvVehicleNumber.setText(jsonObject.optString("registration_number"));
            viewHolder.tvCustName.setText(jsonObject.optString("customer_name"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array shows as an empty list rather than failing.
        return jsonArray == null ? 0 : jsonArray.length();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvJobCardNumber;
        TextView tvVehicleNumber;
        TextView tvCustName;

        public ViewHolder(final View view) {
            super(view);
            tvJobCardNumber = view.findViewById(R.id.tv_job_card_number);
            tvVehicleNumber = view.findViewById(R.id.tv_vehicle_number);
            tvCustName = view.findViewById(R.id.tv_cust_name);
        }
    }
}
