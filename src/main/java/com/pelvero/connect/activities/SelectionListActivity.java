/*
 * Shows a searchable list of DropdownModel choices passed in by the caller and returns the chosen
 * one as the activity result. Intent extras supply the layout kind, the title, the list and a
 * value key handed to SelectionListAdapter. Typing filters the adapter, a tap returns RESULT_OK
 * with the model under "model", and back returns RESULT_CANCELED.
 */
package com.pelvero.connect.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SelectionListAdapter;
import com.pelvero.connect.interfaces.ItemClickInterface;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.utils.IntentHelpers;

import java.util.ArrayList;

public class SelectionListActivity extends BaseDrawerActivity implements ItemClickInterface {
    private SelectionListAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_selection_list);
            init();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void init() {
        RecyclerView rv =(RecyclerView)findViewById(R.id.recyclerView);
        EditText actEtSearch = (EditText) findViewById(R.id.act_et_search);
        TextView tv_title =(TextView)findViewById(R.id.tv_title);
        TextView tv_sub_title =(TextView)findViewById(R.id.tv_sub_title);
        Intent intent = getIntent();
        String layout = intent.getStringExtra("layout");
        String title  = intent.getStringExtra("title");
        ArrayList<DropdownModel> list = intent.getParcelableArrayListExtra("list");
        String key = intent.getStringExtra("value");
        tv_title.setText(title);
        // The same title is reused in the search hint and in the subtitle, which is also passed to
        // the adapter as a view and as text.
        actEtSearch.setHint("Search "+title);
        tv_sub_title.setText("Select "+title);
        adapter = new SelectionListAdapter(this,list,this,tv_sub_title,tv_sub_title.getText().toString().trim(),key);
        // Any value other than "linear" gives a two-column grid. A missing "layout" extra makes
        // equals throw, and the catch in onCreate only prints the trace.
        if(layout.equals("linear") ){
            rv.setLayoutManager(new LinearLayoutManager(this));
        }else {
            rv.setLayoutManager(new GridLayoutManager(this,2));
        }
        rv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        findViewById(R.id.rl_back).setOnClickListener(v -> onBackPressed());

        actEtSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // The adapter filters on every keystroke. afterTextChanged and beforeTextChanged
                // do nothing.
                adapter.getFilter().filter(s);
            }

        });


    }

    @Override
    public void onItemClicked(DropdownModel model,Integer position) {
        IntentHelpers intentHelpers = new IntentHelpers(SelectionListActivity.this,this);
        Intent intentSet = new Intent();
        intentSet.putExtra("model",model);
        // The chosen model goes back to the caller under the key "model" with RESULT_OK.
        intentHelpers.setResultOK(intentSet);
    }

    @Override
    public void onBackPressed() {
        IntentHelpers intentHelpers = new IntentHelpers(SelectionListActivity.this,this);
        // The cancelled result is set before the backward transition, so the caller sees
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        intentHelpers.backwardIntent();
    }
}
