package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelvero.connect.R;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.TextHelpers;

/**
 * Kanban-mode home. It offers the two kanban jobs of the drawer (items 16 and 17): attendance and
 * my job cards, both on the first kanban class with flag 0 or 1.
 */
public class KanbanDashboardActivity extends BaseDrawerActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            // Home-style toolbar: logo shown, back hidden.
            setDrawerComponents(0);
            ConstraintLayout contentView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_kanban_dashboard, drawerAddLayout, false);
            drawerAddLayout.addView(contentView, drawerAddLayout.getChildCount());
            init(contentView);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }

    private void init(View contentView) {
        Button btAttendance = contentView.findViewById(R.id.bt_attendance);
        Button btMyJobCards = contentView.findViewById(R.id.bt_my_job_cards);
        TextHelpers textHelpers = new TextHelpers();
        // The drawer shows both kanban items only with permissions_kanban[0]; the buttons follow
        // the same rule.
        if (!userModel.getPermissionsArrayList().contains(getResources().getStringArray(R.array.permissions_kanban)[0])) {
            textHelpers.hideViews(btAttendance, btMyJobCards);
        }
        textHelpers.setOnClickListener(this, btAttendance, btMyJobCards);
    }

    @Override
    public void onClick(View v) {
        IntentHelpers helpers = new IntentHelpers(this, this);
        // Opened the way the drawer opens it: the flag extra selects the mode, attendance 0 and
        // my job cards 1.
        Intent intent = new Intent(KanbanDashboardActivity.this, helpers.getKanbanClasses().get(0));
        switch (v.getId()) {
            case R.id.bt_attendance:
                intent.putExtra("flag", 0);
                helpers.clearAllIntent_(false, intent);
                break;
            case R.id.bt_my_job_cards:
                intent.putExtra("flag", 1);
                helpers.clearAllIntent_(false, intent);
                break;
        }
    }
}
