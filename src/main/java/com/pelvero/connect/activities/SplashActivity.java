package com.pelvero.connect.activities;

import android.os.Bundle;

import com.pelvero.connect.utils.IntentHelpers;

/**
 * Launcher. Shows nothing and routes at once: no stored user (or no token) to the login screen, a
 * kanban user to the kanban home, anyone else to the dashboard. This screen is finished on the
 * way out, so back never returns to it.
 */
public class SplashActivity extends BaseDrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentHelpers helpers = new IntentHelpers(this, this);
        // userModel and token were read from user_model in the sharedPrefs[0] file by
        // BaseDrawerActivity.onCreate; token is "" when no user is stored.
        if (userModel == null || token.isEmpty()) {
            helpers.clearAllIntent(false, LoginActivity.class);
        } else if (userModel.isKanbanApp()) {
            helpers.clearAllIntent(false, KanbanDashboardActivity.class);
        } else {
            helpers.clearAllIntent(false, DashboardActivity.class);
        }
    }
}
