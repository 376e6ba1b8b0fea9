/*
 * Fills one list-row layout from four kinds of model, with each overload finding the same seven
 * views by id and writing text into them. The inward and job card overloads choose a vehicle label
 * by falling back through registration, chassis and engine number. The success-header overload
 * also shows a view button that navigates through IntentHelpers, and the labour overload uses the
 * fields for job card details and a spaced, styled registration number. Each overload catches and
 * prints any failure, so a missing view or null value leaves the rest of that row unwritten.
 */
package com.pelvero.connect.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.LaboursWorkModel;
import com.pelvero.connect.models.SpanTextModel;
import com.pelvero.connect.models.SuccessHeaderModel;

import java.util.ArrayList;

public class InwardDetails {
    /**
     * context supplies resources and styles; activity is used only to build an IntentHelpers for
     * navigation.
     */
    private Context context;
    private Activity activity;

    public InwardDetails(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * The vehicle label falls back from vehicle number to chassis number to engine number. If all
     * three are empty, the label is cleared so a recycled row does not keep its previous text.
     */
    public void setContent(View view, InwardListModel model) {
        try {
            TextView tv_date = view.findViewById(R.id.tv_date);
            TextView tv_registration_status = view.findViewById(R.id.tv_registration_status);
            Button bt_view = view.findViewById(R.id.bt_view);
            TextView tv_vehicle_number = view.findViewById(R.id.tv_vehicle_number);
            TextView tv_al_number = view.findViewById(R.id.tv_al_number);
            TextView tv_name = view.findViewById(R.id.tv_name);
            TextView tv_status = view.findViewById(R.id.tv_status);

            // Date and time are joined by three spaces on one line.
            tv_date.setText(model.getDate() + "   " + model.getTime());
            tv_registration_status.setText(model.getReg_status());
            if (!model.getVehicle_number().isEmpty()) {
                tv_vehicle_number.setText(model.getVehicle_number());
            } else if (!model.getChassis_number().isEmpty()) {
                tv_vehicle_number.setText(model.getChassis_number());
            } else if (!model.getEngine_number().isEmpty()) {
                tv_vehicle_number.setText(model.getEngine_number());
            } else {
                tv_vehicle_number.setText("");
            }
            tv_al_number.setText(model.getJobOrderNumber());
            // When the customer name is empty the driver name is shown instead, even if that is
            // empty too.
            if (!model.getCustomer_name().isEmpty()) {
                tv_name.setText(model.getCustomer_name());
            } else {
                tv_name.setText(model.getDriverName());
            }
            tv_status.setText(model.getStatus());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setContent(View view, SuccessHeaderModel model) {
        try {
            TextView tv_date = view.findViewById(R.id.tv_date);
            TextView tv_registration_status = view.findViewById(R.id.tv_registration_status);
            Button bt_view = view.findViewById(R.id.bt_view);
            TextView tv_vehicle_number = view.findViewById(R.id.tv_vehicle_number);
            TextView tv_al_number = view.findViewById(R.id.tv_al_number);
            TextView tv_name = view.findViewById(R.id.tv_name);
            TextView tv_status = view.findViewById(R.id.tv_status);

            // Values are copied as given, with none of the fallbacks used for InwardListModel.
            tv_date.setText(model.getDate());
            tv_registration_status.setText(model.getRegStatus());
            tv_vehicle_number.setText(model.getRegNumber());
            tv_al_number.setText(model.getCode());
            tv_name.setText(model.getCustomerName());
            tv_status.setText(model.getStatus());
            // Every bind shows the view button and hides the registration status for this model
            // type.
            bt_view.setVisibility(View.VISIBLE);
            tv_registration_status.setVisibility(View.GONE);

            // Tapping the button calls clearAllIntent(true, ...), which finishes the current
            // activity and opens the model's intent class with clear-top flags.
            bt_view.setOnClickListener(view1 -> new IntentHelpers(activity, context).clearAllIntent(true, model.getIntentClass()));

        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void setContent(View view, JobCardListModel model) {
        try {
            TextView tv_date = view.findViewById(R.id.tv_date);
            TextView tv_registration_status = view.findViewById(R.id.tv_registration_status);
            Button bt_view = view.findViewById(R.id.bt_view);
            TextView tv_vehicle_number = view.findViewById(R.id.tv_vehicle_number);
            TextView tv_al_number = view.findViewById(R.id.tv_al_number);
            TextView tv_name = view.findViewById(R.id.tv_name);
            TextView tv_status = view.findViewById(R.id.tv_status);

            tv_date.setText(model.getDate());
            // Job cards have no registration status, so that label is set to empty.
            tv_registration_status.setText("");
            // Same fallback as for InwardListModel: register number, then chassis number, then
            // engine number, otherwise empty.
            if (!model.getRegisterNumber().isEmpty()) {
                tv_vehicle_number.setText(model.getRegisterNumber());
            } else if (!model.getChassis_number().isEmpty()) {
                tv_vehicle_number.setText(model.getChassis_number());
            } else if (!model.getEngine_number().isEmpty()) {
                tv_vehicle_number.setText(model.getEngine_number());
            } else {
                tv_vehicle_number.setText("");
            }
            tv_al_number.setText(model.getJobCardNumber());
            tv_name.setText(model.getCustomerName());
            tv_status.setText(model.getStatus());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    public void setContent(View view, LaboursWorkModel model) {
        try {
            TextView tv_date = view.findViewById(R.id.tv_date);
            TextView tv_registration_status = view.findViewById(R.id.tv_registration_status);
            Button bt_view = view.findViewById(R.id.bt_view);
            TextView tv_vehicle_number = view.findViewById(R.id.tv_vehicle_number);
            TextView tv_al_number = view.findViewById(R.id.tv_al_number);
            TextView tv_name = view.findViewById(R.id.tv_name);
            TextView tv_status = view.findViewById(R.id.tv_status);

            // Keeps the text before the first space and turns each hyphen into a slash, so "a-b-c
            // rest" shows as "JC Created on a/b/c".
            String[] date = model.getDate().split(" ");
            tv_date.setText("JC Created on " + date[0].replace("-", "/"));
            // For this model the vehicle-number view shows the job card number, and the al-number
            // view below shows the registration.
            tv_vehicle_number.setText("JC No : " + model.getJobCardNumber());

            ArrayList<SpanTextModel> spl = new ArrayList<>();
            // Splits the registration number into its letter and digit groups
            String[] regNumbers = model.getRegisterNumber().split("[^A-Z0-9]+|(?<=[A-Z])(?=[0-9])|(?<=[0-9])(?=[A-Z])");
            String regAl = "";
            for (int i = 0; i < regNumbers.length; i++)
                regAl += regNumbers[i] + " ";
            // Only an exact four-group result is spaced: "AB12CD3456" splits into AB, 12, CD and
            // 3456 and shows "AB 12 CD 3456 " with a trailing space, while "AB12C" gives three
            // groups and is shown as stored.
            if(regNumbers.length!=4)
                regAl = model.getRegisterNumber();
            // The whole registration text gets one set of spans (Medium16 text appearance, white
            // colour, bold), which goes with it to TextHelpers.spannableStrings for tv_al_number.
            spl.add(new SpanTextModel(regAl, new TextAppearanceSpan(context, R.style.Medium16), new ForegroundColorSpan(context.getResources().getColor(R.color.white)), new StyleSpan(Typeface.BOLD)));
            new TextHelpers().spannableStrings(tv_al_number, spl);
            // Name and status views show the display values of the vehicle model and status
            // sub-models.
            tv_name.setText(model.getVehicleModelsModel().getValue());
            tv_status.setText(model.getStatusModel().getValue());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
