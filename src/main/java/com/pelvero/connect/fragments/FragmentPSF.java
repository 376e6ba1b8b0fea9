/*
 * One feedback tab: it inflates the feedback layout, asks the presenter for list type 0, and shows
 * the JSON array the presenter passes back to loadPSF in its RecyclerView.
 */
package com.pelvero.connect.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.activities.FeedbackActivity;
import com.pelvero.connect.adapter.FeedbackAdapter;
import com.pelvero.connect.presenter.FeedbackPresenter;

import org.json.JSONArray;

public class FragmentPSF extends Fragment implements FeedbackPresenter.FeebackListener {
    FeedbackPresenter presenter;
    RecyclerView rv;

    public FragmentPSF() {
    }

    public FragmentPSF(FeedbackPresenter presenter) {
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feedback,container,false);
         // Kept for loadPSF, which must arrive after onCreateView has set it.
         rv = v.findViewById(R.id.rv);
        return v;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tab the system restored after recreation was built without the presenter; it takes
        // the activity's.
        if (presenter == null) {
            // Requires the host to be FeedbackActivity; any other host throws ClassCastException.
            presenter = ((FeedbackActivity) requireActivity()).presenter;
        }
        if (presenter != null) {
            presenter.getFeedbackList(0, this);
        }
    }

    @Override
    public void loadPSF(JSONArray jsonArray) {
        // Each callback builds a new adapter, replacing any list shown before.
        FeedbackAdapter adapter = new FeedbackAdapter(jsonArray);
        rv.setAdapter(adapter);
    }

    @Override
    public void loadCDM() {

    }
}
