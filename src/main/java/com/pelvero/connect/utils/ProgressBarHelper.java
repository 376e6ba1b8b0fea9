/*
 * Shows a modal loading dialog tied to a Retrofit call and dismisses it. showProgress builds a
 * ProgressDialog on the stored activity with a custom layout and an animated GIF, and keeps it in
 * a field. It also wires cancelling the dialog to cancelling the call. dismissProgress closes
 * whatever dialog the field holds, and a new showProgress dismisses the previous one first.
 */
package com.pelvero.connect.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.pelvero.connect.R;

import retrofit2.Call;

public class ProgressBarHelper {
    private Context context;
    private Activity activity;
    private ProgressDialog progressDialog;


    public ProgressBarHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }


    public ProgressDialog showProgress(boolean cancleable, Call<?> call) {

        // Defaults cancelOnTouchOutSide to true; the assignment stores the same dialog the
        // three-argument overload already stored.
        return progressDialog = showProgress(cancleable, call, true);
    }



    public ProgressDialog showProgress( boolean cancleable, Call<?> call, boolean cancelOnTouchOutSide) {
         // Each call replaces the field, so an earlier dialog still open is dismissed first.
         dismissProgress();
         progressDialog = new ProgressDialog(activity);

        // The transparent window background means only the inflated layout is drawn.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        progressDialog.setCanceledOnTouchOutside(cancelOnTouchOutSide);
        progressDialog.setCancelable(cancleable);
        // Backing out, or tapping outside when that is allowed, cancels the call, but only a call
        // already executed and not yet cancelled; a null call throws here.
        progressDialog.setOnCancelListener(dialog -> {
            if (call.isExecuted()) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
        });
        progressDialog.show();
        // setContentView must come after show(), and the findViewById lookups below depend on it:
        // they would find nothing if moved above it.
        progressDialog.setContentView(R.layout.layout_progress);


        ConstraintLayout cv = progressDialog.findViewById(R.id.cv);
        TextView  tvLable = progressDialog.findViewById(R.id.tv_lable);

        ImageView iv = progressDialog.findViewById(R.id.iv);
        // Loads the raw loader resource into iv as an animated GIF, with Glide bound to context.
        Glide.with(context).asGif().load(R.raw.loader).into(iv);
        // Consume taps on the dialog content
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        return progressDialog;
    }


    public void dismissProgress() {
        // Any Throwable from dismiss is printed rather than passed to the caller; the field is not
        // cleared afterwards.
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

}
