/*
 * Lists DropdownModel entries by their value, sending a tap on the text to edit(position) and a
 * tap on the icon to remove(position) through VOCInteface. Only the entry whose id equals othersId
 * shows an EditText. A watcher writes every change to that field back into the entry's amount, so
 * the list passed in by the caller (held by reference) always carries the typed text.
 */
package com.pelvero.connect.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.models.DropdownModel;

import java.util.ArrayList;

public class CaptureVOCAdapter extends RecyclerView.Adapter<CaptureVOCAdapter.ViewHolder> {

    /**
     * This initial list is replaced by the constructor argument, so the adapter works on the
     * caller's list object.
     */
    private ArrayList<DropdownModel> vocModelArrayList = new ArrayList<>();
    private Context context;
    private VOCInteface vocInteface;
    private String othersId;

    /**
     * Both callbacks receive the position captured at bind time; the caller is responsible for
     * changing the list and notifying the adapter.
     */
    public interface VOCInteface {
        void remove(int position);

        void edit(int position);
    }

    public CaptureVOCAdapter(ArrayList<DropdownModel> vocModels, VOCInteface vocInteface, Context context, String othersId) {
        vocModelArrayList = vocModels;
        this.vocInteface = vocInteface;
        this.context = context;
        this.othersId = othersId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_adapter_capture_voc, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DropdownModel dropdownModel = vocModelArrayList.get(position);
        holder.tvPbm.setText(dropdownModel.getValue());
        holder.tvPbm.setOnClickListener(v-> vocInteface.edit(position));
        holder.ivVoc.setOnClickListener(v-> vocInteface.remove(position));

        if (dropdownModel.getId_().equals(othersId)){
            holder.etRemarks.setVisibility(View.VISIBLE);
            // clearing the field fires the text watcher, which overwrites the stored amount
            String amount = dropdownModel.getAmount();
            // Clearing fires the watcher with "", and append fires it again with the saved value;
            // for an amount "500" the entry goes to "" and then back to "500", leaving the field
            // and the model in sync.
            holder.etRemarks.getText().clear();
            holder.etRemarks.append(amount);
        }else
            holder.etRemarks.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return vocModelArrayList == null ? 0 : vocModelArrayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvPbm;
        ImageView ivVoc;
        EditText etRemarks;
        public ViewHolder(View item) {
            super(item);
            tvPbm = item.findViewById(R.id.tv_pbm);
            ivVoc = item.findViewById(R.id.iv_voc);
            etRemarks = item.findViewById(R.id.et_remarks);


            // The watcher is attached once per holder rather than per bind, so recycled holders do
            // not stack watchers; it finds the row through getAdapterPosition at the moment the
            // text changes.
            etRemarks.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    vocModelArrayList.get(getAdapterPosition()).setAmount(String.valueOf(s));
                }
            });
        }
    }
}
