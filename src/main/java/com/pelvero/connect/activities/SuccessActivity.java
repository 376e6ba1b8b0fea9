/*
 * Shows a result screen described by a SuccessIntentModel: a title, up to three messages and one
 * action button, green when isSuccess is true and orange otherwise. The button picks the next
 * screen, and the back key is routed through it so both leave the same way. An int "flag" extra of
 * 1 ties the screen to a job card: the header then shows the job card, and outside the kanban app
 * the button returns to the job card page.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvero.connect.R;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SuccessIntentModel;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;

public class SuccessActivity extends BaseDrawerActivity implements View.OnClickListener {

    private SuccessIntentModel successIntentModel;
    private Button bt_done ;
    /**
     * Job card from the "model1" extra; read only when the flag extra is 1.
     */
    private JobCardListModel jobCardListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout rootLayout = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_payment_confirmation, drawerAddLayout, false);
            drawerAddLayout.addView(rootLayout, drawerAddLayout.getChildCount());
            successIntentModel = getIntent().getParcelableExtra("model");
            jobCardListModel = getIntent().getParcelableExtra("model1");
            tvTitle.setText(successIntentModel.getTitle());
            init(rootLayout);

            View headBind = rootLayout.findViewById(R.id.head);
            // The header is filled from the success model's header first; with flag 1 it is filled
            // again from the job card, which replaces it.
            new InwardDetails(this, this).setContent(headBind, successIntentModel.getSuccessHeaderModel());

            if(getIntent().getIntExtra("flag",0)==1){
                new InwardDetails(this, this).setContent(headBind, jobCardListModel);
            }

        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }



    }

    private void init(ConstraintLayout rootLayout) {

        bt_done = rootLayout.findViewById(R.id.bt_done);
        bt_done.setOnClickListener(this);
        // This label is overwritten by the intent action text later in init.
        bt_done.setText(successIntentModel.getMessage());

        TextView tv_success =rootLayout.findViewById(R.id.tv_success);
        TextView tv_success1 =rootLayout.findViewById(R.id.tv_success1);
        TextView tv_success2 =rootLayout.findViewById(R.id.tv_success2);

        tv_success.setText(successIntentModel.getMessage());

       // The second and third messages are shown only when non-empty; otherwise they keep their
       // layout visibility.
       if(!successIntentModel.getMessage1().isEmpty()){
           tv_success1.setText(successIntentModel.getMessage1());
           tv_success1.setVisibility(View.VISIBLE);
       }

        if(!successIntentModel.getMessage2().isEmpty()){
            tv_success2.setText(successIntentModel.getMessage2());
            tv_success2.setVisibility(View.VISIBLE);
        }

        bt_done.setText(successIntentModel.getIntentAction());
        if(successIntentModel.isSuccess()){
            bt_done.setBackground(getResources().getDrawable(R.drawable.three_dp_green));
        }else {
            bt_done.setBackground(getResources().getDrawable(R.drawable.three_dp_orange_text));
        }

    }

    @Override
    public void onClick(View v) {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        switch (v.getId()) {
            case R.id.bt_done:
                // In the kanban app the button always opens the first kanban class with flag 1,
                // whatever flag this screen received.
                if(userModel.isKanbanApp()){
                    Intent intent = new Intent(SuccessActivity.this, intentHelpers.getKanbanClasses().get(0));
                    intent.putExtra("flag", 1);
                    intentHelpers.clearAllIntent_(true,intent);
                }else {
                    if(getIntent().getIntExtra("flag",0)==1){
                        Intent intent1 = new Intent ( SuccessActivity.this, InwardVeihcleViewActivity.class );
                        intent1.putExtra("model",jobCardListModel);
                        intent1.putExtra("flag",2);
                        intentHelpers.clearAllIntent(true,intentHelpers.getRedirectClass().get(2),2,null,jobCardListModel);
                    }else {
                        // Otherwise the class held by the success model is opened, with false as
                        // the first argument.
                        intentHelpers.clearAllIntent(false,successIntentModel.getIntentClass());
                    }
                }


                break;


        }
    }

    @Override
    public void onBackPressed() {
        // Back repeats the button's navigation instead of just finishing this screen.
        bt_done.performClick();
    }
}
