/*
 * A second feedback tab: it inflates the feedback layout and asks the presenter for list type 1
 * with itself as listener, but both callbacks are empty, so no list is shown.
 */
package com.pelvero.connect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelvero.connect.R;
import com.pelvero.connect.presenter.FeedbackPresenter;

import org.json.JSONArray;

public class FragmentCDM extends Fragment implements FeedbackPresenter.FeebackListener {

    FeedbackPresenter presenter;

    public FragmentCDM() {
    }

    /**
     * The presenter arrives only through this constructor; when built with the empty one, as on
     * restore, no request is made.
     */
    public FragmentCDM(FeedbackPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.fragment_feedback,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (presenter != null) {
            presenter.getFeedbackList(1, this);
        }
    }

    @Override
    public void loadPSF(JSONArray feedBackJson) {
    }

    @Override
    public void loadCDM() {
    }
}
