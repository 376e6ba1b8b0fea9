/*
 * Runs the login screen. onCreate inflates the layout, tries to switch off the system
 * show-password setting, wires the two tab labels, and on a fresh start adds a
 * LoginUsernameFragment to the fl container. Tapping the login tab hides the keyboard, recolors
 * both tabs to mark login as selected, and swaps in a new LoginUsernameFragment.
 */
package com.pelvero.connect.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvero.connect.R;
import com.pelvero.connect.fragments.LoginUsernameFragment;

public class LoginActivity extends BaseDrawerActivity implements View.OnClickListener {

    private TextView tvLogin, tvMpin;
    private FrameLayout fl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Built with the activity passed for all three arguments, but only attached below when
        // there is no saved state.
        LoginUsernameFragment fragment = new LoginUsernameFragment(LoginActivity.this, LoginActivity.this, LoginActivity.this);
        writeSettings();
        init();
        if (fl != null) {
            // On recreation the fragment manager restores the fragment it already holds, so adding
            // here again would put a second copy in fl.
            if (savedInstanceState != null) return;
            getSupportFragmentManager().beginTransaction().add(R.id.fl, fragment).commit();
        }
    }


    private void init() {
        tvLogin = findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        tvMpin = findViewById(R.id.tv_mpin);
        tvMpin.setOnClickListener(this);
        fl = findViewById(R.id.fl);
    }

    private void writeSettings() {
        try {
            // Writing Settings.System needs the write-settings grant. A refused write raises
            // SecurityException, which goes to except, and onCreate carries on.
            android.provider.Settings.System.putInt(getContentResolver(),
                    Settings.System.TEXT_SHOW_PASSWORD, 0);
        } catch (SecurityException e) {
           except(e+"",e);
        }

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_login) {
            hidekeyboard(v);
            tvMpin.setBackgroundColor(Color.parseColor("#cacbd5"));
            tvLogin.setBackgroundColor(Color.parseColor("#e26153"));
            LoginUsernameFragment fragment = new LoginUsernameFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl, fragment).commit();
            overridePendingTransition(R.anim.push_left_enter, R.anim.push_left_exit);
        }

    }

    /**
     * Uses the focused view's window token, not the view passed in. When nothing has focus, or the
     * input service is missing, it does nothing.
     */
    public void hidekeyboard(View view) {
        View view1 = this.getCurrentFocus();
        if (view1 != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(LoginActivity.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
            }
        }
    }
}
