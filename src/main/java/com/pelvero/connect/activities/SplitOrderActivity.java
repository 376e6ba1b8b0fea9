/*
 * Shows a job card's split order as two lists, labour lines and part lines, with a tax label on
 * each line and a grand total, and lets the user move one line to another split order type.
 * Tapping a row calls back into onClick(Integer, Integer), which rebuilds the type choices and
 * opens a single-choice popup. onSelected keeps one choice checked, and the popup's done button
 * posts it through callNext, which opens the job card page on success. The selection list, its
 * adapter and the count label are fields shared between the popup and these callbacks. When the
 * status id is 8231 the send-to button also appears; after confirmation it hands the job card to
 * LabourReviewJobCompletedCallNext.
 */
package com.pelvero.connect.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SplitOrderAdapter;
import com.pelvero.connect.adapter.SplitOrderSelectionListAdapter;
import com.pelvero.connect.callnextJobCard.LabourReviewJobCompletedCallNext;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InventryItemsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.SplitOrderLabourPartDetailsModel;
import com.pelvero.connect.models.SplitOrderModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.ProgressBarHelper;

import java.text.DecimalFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplitOrderActivity extends BaseDrawerActivity implements View.OnClickListener , SplitOrderAdapter.SplitOrderAdapterInterface , SplitOrderSelectionListAdapter.SplitOrderSelectionListAdapterInteface{

    /**
     * Job card from the "model" extra; its split order type and tax type lists feed the popup and
     * the tax labels, and it is passed along on every return to the job card page.
     */
    private JobCardListModel jobCardListModel;
    private  ArrayList<DropdownModel> splitOrderTypeArrayList = new ArrayList<>();
    /**
     * Choices for the selection popup, rebuilt from splitOrderTypeArrayList on each row tap;
     * checked marks the picked type and the search filter sets isAvailable to 0 for a match and 1
     * otherwise.
     */
    private ArrayList<InventryItemsModel> inventryItemsModelArrayList = new ArrayList<>();
    /**
     * Tax type entries paired one to one with each line's tax values in alternate, so every line
     * must carry exactly as many values as there are entries here.
     */
    private  ArrayList<DropdownModel> taxTypeArrayList = new ArrayList<>();
    /**
     * Split order from the "model_" extra: getSplitOrderArrayList holds the labour lines and
     * getSplitOrderArrayList1 holds the part lines.
     */
    private SplitOrderModel splitOrderModel;
    /**
     * Created anew by each showDialog_ call and refreshed by the search watcher and by onSelected.
     */
    private SplitOrderSelectionListAdapter splitOrderSelectionListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the screen, such as a missing extra, goes to except instead
        // of crashing the activity.
        try {

            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            ConstraintLayout rootLayout = ((ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_schdeuled_maintenance, drawerAddLayout, false));
            drawerAddLayout.addView(rootLayout, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.split_order));

            jobCardListModel = getIntent().getParcelableExtra("model");
            View headBind = rootLayout.findViewById(R.id.head);
            new InwardDetails(this, this).setContent(headBind, jobCardListModel);

            splitOrderModel = getIntent().getParcelableExtra("model_");
            // Both dropdown lists come from the job card, not the split order, and must be set
            // before init, which reads the tax types.
            splitOrderTypeArrayList = jobCardListModel.getSplitOrderTypeArrayList();
            taxTypeArrayList = jobCardListModel.getTaxTypeTypeArrayList();
            init(rootLayout);


        } catch (Throwable throwable) {
            except(String.valueOf(throwable), throwable);
        }



    }

    private void init(ConstraintLayout rootLayout) {
        Button btSendTo = rootLayout.findViewById(R.id.bt_send_to);
        btSendTo.setOnClickListener(this);
        // Status id 8231 relabels the send-to button and makes it visible; for any other status
        // the button keeps whatever state the layout gives it.
        if(jobCardListModel.getStatusId()==8231){
            btSendTo.setText("Mark Split Order Finalized");
            btSendTo.setVisibility(View.VISIBLE);
        }

        ConstraintLayout cl_labour_details = rootLayout.findViewById(R.id.cl_labour_details);
        ConstraintLayout cl_part_details = rootLayout.findViewById(R.id.cl_part_details);
        TextView bt_save = rootLayout.findViewById(R.id.bt_save);
        TextView bt_cancel = rootLayout.findViewById(R.id.bt_cancel);
        TextView tv_labour_details = rootLayout.findViewById(R.id.tv_labour_details);
        RecyclerView rv_labour_details = rootLayout.findViewById(R.id.rv_labour_details);
        TextView tv_part_details = rootLayout.findViewById(R.id.tv_part_details);
        RecyclerView rv_part_details = rootLayout.findViewById(R.id.rv_part_details);
        TextView tv_tolal_amount = rootLayout.findViewById(R.id.tv_tolal_amount);
        ConstraintLayout cl_add_labour = rootLayout.findViewById(R.id.cl_add_labour);
        ConstraintLayout cl_add_parts = rootLayout.findViewById(R.id.cl_add_parts);
        TextView tv_add_labour = rootLayout.findViewById(R.id.tv_add_labour);
        TextView tv_add_part = rootLayout.findViewById(R.id.tv_add_part);
        TextView tv_tolal_labour_and_part = rootLayout.findViewById(R.id.tv_tolal_labour_and_part);
        TextView tv_add_labour_price = rootLayout.findViewById(R.id.tv_add_labour_price);
        TextView tv_add_part_price = rootLayout.findViewById(R.id.tv_add_part_price);

        // Cancel is hidden and save is relabelled done, which only navigates back to the job card
        // page.
        bt_cancel.setVisibility(View.GONE);
        bt_save.setText(R.string.done);
        tv_add_labour.setOnClickListener(this);
        tv_add_part.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        bt_cancel.setText(getResources().getString(R.string.save_close));
        cl_add_labour.setVisibility(View.GONE);
        cl_add_parts.setVisibility(View.GONE);
        // An empty list hides its whole section, header included.
        if(splitOrderModel.getSplitOrderArrayList().size()==0){
            cl_labour_details.setVisibility(View.GONE);
        }else {
            cl_labour_details.setVisibility(View.VISIBLE);
        }

        if(splitOrderModel.getSplitOrderArrayList1().size()==0){
            cl_part_details.setVisibility(View.GONE);
        }else {
            cl_part_details.setVisibility(View.VISIBLE);
        }

        // Labour and part lines get the same tax label.
        ArrayList<SplitOrderLabourPartDetailsModel> lines = new ArrayList<>(splitOrderModel.getSplitOrderArrayList());
        // The merged list copies only references, so setting a label below changes the same
        // objects the two adapters display.
        lines.addAll(splitOrderModel.getSplitOrderArrayList1());
        for(int i = 0 ;  i < lines.size() ; i++){
            SplitOrderLabourPartDetailsModel splitOrderLabourPartDetailsModel = lines.get(i);
            // alternate interleaves tax types with this line's tax values as type, value, type,
            // value; it throws IllegalArgumentException if the counts differ, which the outer try
            // in onCreate catches.
            List<DropdownModel> dropdownModelList = alternate(taxTypeArrayList, splitOrderLabourPartDetailsModel.getTax_values());
            Object[] test = dropdownModelList.toArray();
            StringBuffer stringBuffer = new StringBuffer();
            DecimalFormat decimalFormat;
            decimalFormat = new DecimalFormat(getResources().getString(R.string.decimal_format));
            // Each entry contributes getValue() followed by getAmount(); even positions (tax
            // types) are followed by " : ₹ " and odd positions (values) by " | ", so one pair A, B
            // gives "A : ₹ B | ".
            for(int j = 0 ; j < test.length  ; j++){
                DropdownModel dropdownModel = (DropdownModel) test[j];
                String add = dropdownModel.getValue()+dropdownModel.getAmount();
                stringBuffer.append(add);
                if(j%2 == 0){
                    stringBuffer.append(" : \u20B9 ");
                }else {
                    stringBuffer.append(" | ");
                }
            }
            // alternate always yields an even count, so the buffer ends with " | "; deleting the
            // character at length-2 removes that bar, turning "A : ₹ B | " into "A : ₹ B  ". This
            // relies on at least one tax pair being present.
            stringBuffer.deleteCharAt(stringBuffer.length()-2);
            splitOrderLabourPartDetailsModel.setTaxLable(""+stringBuffer);

        }

        // Type 0 is the labour list and 1 the part list; onClick(Integer, Integer) reads value 0
        // and 1 the same way to pick the list and the request key.
        SplitOrderAdapter splitOrderAdapter = new SplitOrderAdapter( this,this ,splitOrderModel.getSplitOrderArrayList(),0 ,splitOrderModel.getPaidByID());
        rv_labour_details.setAdapter(splitOrderAdapter);
        splitOrderAdapter.notifyDataSetChanged();
        SplitOrderAdapter splitOrderAdapter_ = new SplitOrderAdapter( this,this ,splitOrderModel.getSplitOrderArrayList1(),1,splitOrderModel.getPaidByID());
        rv_part_details.setAdapter(splitOrderAdapter_);
        splitOrderAdapter_.notifyDataSetChanged();

        // The grand total adds total_amount over labour lines and then part lines; for example
        // labour 500.0 and parts 250.5 give 750.5, shown after the rupee symbol in the
        // decimal_format pattern.
        Double ttlAmount = 0.0;
        for(int i = 0 ;  i < splitOrderModel.getSplitOrderArrayList().size() ; i++){
            Double amount_ = splitOrderModel.getSplitOrderArrayList().get(i).getTotal_amount();
            ttlAmount = ttlAmount + amount_;
        }

        for(int i = 0 ;  i < splitOrderModel.getSplitOrderArrayList1().size() ; i++){
            Double amount_ = splitOrderModel.getSplitOrderArrayList1().get(i).getTotal_amount();
            ttlAmount = ttlAmount + amount_;
        }

        DecimalFormat decimalFormat = new DecimalFormat(getResources().getString(R.string.decimal_format));
        tv_tolal_amount.setText(getResources().getString(R.string.rupee_symbol)+" "+decimalFormat.format(ttlAmount));


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Done sends nothing itself; each line move has already been posted on its own by
            // callNext.
            case R.id.bt_save:
                callJobCardPage();
                break;

            case R.id.bt_send_to:
                try {

                    int startTag = getResources().getIntArray(R.array.work_removal_id)[0];
                    LayoutInflater inflater = ( LayoutInflater )
                            this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View popupView = null ;
                    popupView = inflater.inflate(R.layout.layout_confirmation, null);
                    ImageView iv1 = popupView.findViewById(R.id.iv1);
                    Button bt_cancel = popupView.findViewById(R.id.bt_cancel);
                    Button bt_ok = popupView.findViewById(R.id.bt_ok);
                    int width = LinearLayout.LayoutParams.MATCH_PARENT;
                    int height = LinearLayout.LayoutParams.MATCH_PARENT ;
                    // Full-screen untitled dialog on a transparent background; an outside tap,
                    // back, the close icon and cancel all only dismiss it.
                    final Dialog mBottomSheetDialog = new Dialog (SplitOrderActivity.this);
                    mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mBottomSheetDialog.setContentView (popupView);
                    mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    mBottomSheetDialog.setCanceledOnTouchOutside (true);
                    mBottomSheetDialog.setCancelable(true);
                    mBottomSheetDialog.getWindow().setLayout(width, height);
                    mBottomSheetDialog.show ();
                    iv1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBottomSheetDialog.dismiss();
                        }
                    });
                    bt_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBottomSheetDialog.dismiss();
                        }
                    });

                    bt_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mBottomSheetDialog.dismiss();

                            InwardListModel inwardListModel = jobCardListModel.getInwardListModel();
                            JobCardListModel jobcard_id = jobCardListModel;
                            // Completion tag 2 goes both to the constructor and to callNext,
                            // together with the job card id, and the activity itself is passed in
                            // three argument positions.
                            Integer completed_tag_ = 2;




                            LabourReviewJobCompletedCallNext labourReviewJobCompletedCallNext = new LabourReviewJobCompletedCallNext(inwardListModel , jobcard_id,completed_tag_,SplitOrderActivity.this, SplitOrderActivity.this,SplitOrderActivity.this);
                            labourReviewJobCompletedCallNext.callNext(jobCardListModel.getJobCardId(),completed_tag_);

                        }
                    });


                }catch (Throwable throwable){
                    // Errors while building the confirmation dialog are only printed, so the tap
                    // then has no visible effect.
                    throwable.printStackTrace();
                }
                break;
        }
    }


    /**
     * Opens the single-choice popup of split order types for one line: old_field is the request
     * key for the id ("labour_id" or "part_id"), old_field_val is sent as "type", and id is the
     * line or part id. The caller must have rebuilt inventryItemsModelArrayList first.
     */
    private void showDialog_(String old_field, String old_field_val, String id) {

        LayoutInflater inflater = (LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = null ;

        popupView = inflater.inflate(R.layout.layout_assign_labour_to_mechanic_popup, null);


        TextView tv1 = popupView.findViewById(R.id.tv1);
        RecyclerView rv_mechanic_list = popupView.findViewById(R.id.rv_mechanic_list);
        ImageView iv_close = popupView.findViewById(R.id.iv_close);
        Button bt_done = popupView.findViewById(R.id.bt_done);


        TextView tv_title = popupView.findViewById(R.id.tv_title);
        tv_title.setText(R.string.select_split_order_type);

        EditText stock_search = popupView.findViewById(R.id.stock_search);
        // Kept in a field so onSelected can update the same "selected of total" label while this
        // popup is open; since the list was just rebuilt unchecked it starts at 0 of N.
        textView = popupView.findViewById(R.id.tv_count);
        if(textView!=null){
            int selectecdLabour = 0;
            for (int i = 0; i < inventryItemsModelArrayList.size(); i++) { InventryItemsModel inventryItemsModel = inventryItemsModelArrayList.get(i);
                if(inventryItemsModel.isChecked()){
                    selectecdLabour = selectecdLabour+1;
                }
            }
            textView.setText(getResources().getString(R.string.selected_labours,String.valueOf(selectecdLabour),String.valueOf(inventryItemsModelArrayList.size())));
        }
        stock_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    boolean checked = false;
                    // A non-empty query, compared in lower case, gives isAvailable 0 to items
                    // whose remarks or value contain it and 1 to the rest; an empty query gives
                    // every item 0. Done stays visible only while at least one item is marked 0.
                    if (s.length() > 0) {
                        for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                            InventryItemsModel listinventryItemsModel = inventryItemsModelArrayList.get(i);
                            String text = s.toString().toLowerCase();
                            if (listinventryItemsModel.getRemarks().toLowerCase().contains(text) || listinventryItemsModel.getValue().toLowerCase().contains(text)) {
                                listinventryItemsModel.setIsAvailable(0);
                                checked = true;
                            } else {
                                listinventryItemsModel.setIsAvailable(1);
                            }
                        }
                    } else {
                        for (int i = 0; i < inventryItemsModelArrayList.size(); i++) {
                            InventryItemsModel listinventryItemsModel = inventryItemsModelArrayList.get(i);
                            listinventryItemsModel.setIsAvailable(0);
                            checked = true;
                        }
                    }
                    if (checked)
                    {
                        bt_done.setVisibility(View.VISIBLE);
                    }
                    else {
                        bt_done.setVisibility(View.GONE);
                    }

                    // The adapter field is assigned at the end of showDialog_, so it exists before
                    // any typing can reach this watcher.
                    splitOrderSelectionListAdapter.notifyDataSetChanged();

                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT ;
        final Dialog mBottomSheetDialog = new Dialog(SplitOrderActivity.this);
        mBottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mBottomSheetDialog.setContentView (popupView);
        mBottomSheetDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBottomSheetDialog.setCanceledOnTouchOutside (true);
        mBottomSheetDialog.setCancelable(true);
        mBottomSheetDialog.getWindow().setLayout(width, height);
        // Slide-in animation, and the soft keyboard is kept hidden when the window gains focus, so
        // the search field does not open it straight away.
        mBottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.SlidingDialogAnimation_ ;
        mBottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mBottomSheetDialog.show ();

        iv_close.setOnClickListener(v -> mBottomSheetDialog.dismiss());

        // Takes the id of the checked type; onSelected leaves at most one checked, and if none is
        // checked the id sent is an empty string.
        bt_done.setOnClickListener(v->{
            String old_field_id= "" ;
            for (int l = 0; l < inventryItemsModelArrayList.size(); l++) {
                InventryItemsModel listinventryItemsModel = inventryItemsModelArrayList.get(l);


                if (listinventryItemsModel.isChecked()) {
                    old_field_id =listinventryItemsModel.getId_();
                }
            }
            callNext(old_field_id,old_field,id,old_field_val,mBottomSheetDialog);
        });

        splitOrderSelectionListAdapter = new SplitOrderSelectionListAdapter(inventryItemsModelArrayList,SplitOrderActivity.this,this);
        rv_mechanic_list.setAdapter(splitOrderSelectionListAdapter);
        splitOrderSelectionListAdapter.notifyDataSetChanged();


    }

    private void callNext(String new_field_id, String old_field, String id, String old_field_val, Dialog mBottomSheetDialog) {

        // A Retrofit instance is built with the session token for each request.
        final RetroFotAPIInterface apiInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap map = new HashMap();
        map.put("split_order_type_id",new_field_id);
        map.put(old_field,id);
        map.put("type",old_field_val);


        // Shows the request map as a toast before sending.
        toast(""+map);

        Call callApi;
        callApi = apiInterface.HashMpaDetails(url+getResources().getStringArray(R.array.split_order_apis)[1],map);

        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this,this);
        try {
            // The progress indicator holds the call; it is dismissed on every path: response,
            // failure and any exception thrown here or while reading the body.
            progressBarHelper.showProgress(false,callApi);
            callApi.enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {

                            // The body has no declared type, so it is written back to JSON, with
                            // Doubles handled by DoubleSerializer, and read as a JSONObject to
                            // check the success flag.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();

                            String jsonOutput = gson.toJson(response.body());
                            JSONObject jsonObject_ = null;
                            jsonObject_ = new JSONObject(jsonOutput);
                            if (jsonObject_.optBoolean("success")){
                                toast(jsonObject_.optString("message"));
                                // On success the popup closes and the job card page opens in place
                                // of this screen.
                                mBottomSheetDialog.dismiss();
                                callJobCardPage();

                            }else {

                                Gson gson_ = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create();
                                SuccessModel successModel = gson_.fromJson(jsonObject_.toString(), SuccessModel.class);

                                // Failure text is picked in order: first entry of errors, then
                                // error, then message; when errors is empty and both others are
                                // null, nothing is shown.
                                if(successModel.getErrors().size()>0){
                                    toast(successModel.getErrors().get(0));
                                }else if(successModel.getError()!=null) {
                                    toast(successModel.getError());
                                }else if(successModel.getMessage()!=null){
                                    toast(successModel.getMessage());
                                }

                            }



                        }    catch (Throwable throwable) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(throwable), throwable);
                        }
                    } else if (response.code() == 401) {
                        // 401 signs the user out; any other non-200 code only shows the server
                        // error toast.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }


                }

                @Override
                public void onFailure(Call call, Throwable throwable) {
                    // Offline gets the no-network toast, any other failure the server error.
                    if (!checkConnection())
                    {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    else
                    {
                        toast(getResources().getString(R.string.server_error));
                    }
                    progressBarHelper.dismissProgress();

                }
            });

        } catch (Throwable throwable) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(throwable), throwable);
        }

    }

    /**
     * Returns to the job card page through IntentHelpers.clearAllIntent, using redirect class 2
     * with flag 2 and the current job card.
     */
    private void callJobCardPage() {

        IntentHelpers intentHelpers = new IntentHelpers(SplitOrderActivity.this, SplitOrderActivity.this);

        Intent intent1 = new Intent ( SplitOrderActivity.this, InwardVeihcleViewActivity.class );
        intent1.putExtra("model",jobCardListModel);
        intent1.putExtra("flag",2);
        intentHelpers.clearAllIntent(true,intentHelpers.getRedirectClass().get(2),2,null,jobCardListModel);


    }

    @Override
    public void onClick(Integer value, Integer position) {

        SplitOrderModel splitOrderModel_ =  splitOrderModel;
        inventryItemsModelArrayList = new ArrayList<>();
        for (int i = 0; i < splitOrderTypeArrayList.size(); i++) { DropdownModel dropdownModel = splitOrderTypeArrayList.get(i);
            InventryItemsModel listdownModel = new InventryItemsModel();
            listdownModel.setId_(dropdownModel.getId_());
            listdownModel.setValue(dropdownModel.getValue());
            listdownModel.setChecked(false);
            inventryItemsModelArrayList.add(listdownModel);
        }



        if(value==0){
            SplitOrderLabourPartDetailsModel splitOrderLabourPartDetailsModel_ = splitOrderModel_.getSplitOrderArrayList().get(position);
            splitOrderLabourPartDetailsModel_.getRepair_order_id();
            // Labour lines are sent by their own id under the key labour_id.
            showDialog_("labour_id","Labour",splitOrderLabourPartDetailsModel_.getId()+"");

        } else if (value==1) {
            SplitOrderLabourPartDetailsModel splitOrderLabourPartDetailsModel_ = splitOrderModel_.getSplitOrderArrayList1().get(position);
            splitOrderLabourPartDetailsModel_.getRepair_order_id();
            // Part lines are sent by getPart_id, not the line id, under the key part_id.
            showDialog_("part_id","Part",splitOrderLabourPartDetailsModel_.getPart_id()+"");
        }

    }

    /**
     * Returns a read-only view, not a copy, interleaving two equal-length lists. Its size is twice
     * the shared length; index&1 picks the list and index>>1 the position, so index 4 gives
     * dropdownModelList.get(2) and index 5 gives taxAmountList.get(2).
     */
    public <T> List<T> alternate(final List<? extends T> dropdownModelList, final List<? extends T> taxAmountList) {
        final int size = dropdownModelList.size();
        if(taxAmountList.size() != size) {
            throw new IllegalArgumentException();
        }
        return new AbstractList<T>() {
            @Override
            public int size() {
                return size * 2;
            }

            @Override
            public T get(int index) {
                return (index&1) == 0 ? dropdownModelList.get(index >> 1) : taxAmountList.get(index >> 1);
            }
        };
    }

    /**
     * Count label of the popup last opened by showDialog_; null until then, which is why
     * onSelected checks it.
     */
    private TextView textView;
    @Override
    public void onSelected(Integer pos) {

        for (int j = 0; j < inventryItemsModelArrayList.size(); j++) { InventryItemsModel inventryItemsModel = inventryItemsModelArrayList.get(j);
            if(pos==j){
                inventryItemsModel.setChecked(true);
            }else {
                inventryItemsModel.setChecked(false);
            }
        }

        splitOrderSelectionListAdapter.notifyDataSetChanged();


        if(textView!=null){
            int selectecdLabour = 0;
            for (int i = 0; i < inventryItemsModelArrayList.size(); i++) { InventryItemsModel inventryItemsModel = inventryItemsModelArrayList.get(i);
                if(inventryItemsModel.isChecked()){
                    selectecdLabour = selectecdLabour+1;
                }
            }
            textView.setText(getResources().getString(R.string.selected_labours,String.valueOf(selectecdLabour),String.valueOf(inventryItemsModelArrayList.size())));
        }
    }
}
