/*
 * Base for fragments that need the host activity, its context and the drawer activity; the fields
 * start null and subclasses set them.
 */
package com.pelvero.connect.fragments;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.pelvero.connect.activities.BaseDrawerActivity;

public class BaseFragment extends Fragment {
    protected Activity activity;
    protected Context context;
    protected BaseDrawerActivity baseDrawerActivity;
}
