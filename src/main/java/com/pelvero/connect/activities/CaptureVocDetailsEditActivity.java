/*
 * Edits the customer's voice-of-concern details for one job order: a list of dropdown picks shown
 * through CaptureVOCAdapter, plus one optional audio recording made by RecordingService and played
 * back with a MediaPlayer. onCreate reads the model from the intent, init wires the views,
 * initialRecord moves the recorder panel between its states, and the play methods share
 * mMediaPlayer, mHandler and mRunnable to drive the seek bar. The recording's file path is kept in
 * the amount field of the VOC model's dropdown model. A non-empty id there shows the play panel,
 * while an empty id together with a path causes an upload on save. Saving posts the picks and any
 * new file as a multipart request, then either closes to a redirect screen or, through callNext,
 * reshapes the job order details into a RoadTestModel and opens the next screen.
 */
package com.pelvero.connect.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.CaptureVOCAdapter;
import com.pelvero.connect.interfaces.ItemClickInterface;
import com.pelvero.connect.models.DropdownModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.RoadTestModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.InwardDetails;
import com.pelvero.connect.utils.PermissionHelper;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.RecordingService;
import com.pelvero.connect.utils.TextHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CaptureVocDetailsEditActivity extends BaseDrawerActivity implements View.OnClickListener,CaptureVOCAdapter.VOCInteface, ItemClickInterface {

    /**
     * Job order model taken from the intent; when flag is 2 it is read out of jobCardListModel
     * instead. Its VOC model holds both the dropdown list and the recording entry that the rest of
     * the activity reads and replaces.
     */
    InwardListModel inwardListModel;
    /**
     * flag picks which model type the intent carried and indexes the redirect map on close.
     * position remembers which row edit opened, for onActivityResult. removal_id keeps the numeric
     * id of a deleted recording so the next save can send it; 0 means nothing to send.
     */
    Integer flag=0, position=0,removal_id=0;
    /**
     * onCreate replaces this with the VOC model's list before init builds the adapter from it, and
     * every add, edit or remove here is followed by a notify call on captureVOCAdapter.
     */
    ArrayList<DropdownModel> selectedDropdownArrayList=new ArrayList<>();
    CaptureVOCAdapter captureVOCAdapter;


// Recorder View
    View cv_record,cv_play,savedRecorderView;
    View bottom;
    ImageView iv_restart, iv_stop, iv_pause, iv_start,iv_delete;
    Chronometer tv_chrono;
        private boolean mStartRecording = true;
        private boolean mPauseRecording = true;
        /**
         * Counts chronometer ticks in the cycle 0, 1, 2: case 2 sets it to -1 and the following
         * increment brings it back to 0. onRecord also bumps it once when recording starts.
         */
        private int mRecordPromptCount = 0;
        /**
         * Non-positive millisecond offset, chronometer base minus the clock at pause time.
         * Resuming adds it to the current clock. Example: base 10 000 and pause at 25 000 store
         * -15 000; resuming at 40 000 sets base 25 000, so the display carries on from 00:15.
         */
        private long timeWhenPaused=0;
// Play View
    private TextView mCurrentProgressTextView, mFileLengthTextView, file_name_text_view;
    private SeekBar mSeekBar;
    private ImageView mPlayButton;
    /**
     * Null whenever no track is loaded. onPlay uses that null to choose between startPlaying and
     * resumePlaying, so every release path also nulls it.
     */
    private MediaPlayer mMediaPlayer = null;
    /**
     * Duration of the loaded file split into whole minutes and leftover seconds for the length
     * label.
     */
    private long minutes = 0;
    private long seconds = 0;
    /**
     * Created while the activity is constructed on the main thread, so mRunnable's posted view
     * updates run on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Passed to onPlay by the play button, which then flips it. stopPlaying flips it again on
     * completion so the next tap starts fresh.
     */
    private boolean isPlaying = false;

    JobCardListModel jobCardListModel;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.drawer_activity);
            setDrawerComponents(1);
            // Inflated without attaching, then appended as the last child of the drawer's content
            // area so it sits after the drawer's own children.
            ConstraintLayout contentView = (ConstraintLayout) getLayoutInflater().inflate(R.layout.activity_capture_voc, drawerAddLayout, false);
            drawerAddLayout.addView(contentView, drawerAddLayout.getChildCount());
            tvTitle.setText(getResources().getString(R.string.capture_voc));
            View head = contentView.findViewById(R.id.head);
            InwardDetails inwardDetails = new InwardDetails(this, this);
            // Flag 2 means the extra is a JobCardListModel wrapping the inward model; any other
            // value, including the default 0, expects an InwardListModel directly.
            flag = getIntent().getIntExtra("flag", 0);
            if (flag == 2) {
                jobCardListModel = getIntent().getParcelableExtra("model");
                inwardListModel = jobCardListModel.getInwardListModel();
                inwardDetails.setContent(head, jobCardListModel);
            } else {
                inwardListModel = getIntent().getParcelableExtra("model");
                inwardDetails.setContent(head, inwardListModel);
            }
            // Must run before init because the adapter is constructed from this list.
            selectedDropdownArrayList = inwardListModel.getVocModel().getDropdownModelArrayList();

            init(contentView);
        } catch (Throwable e) {
            except(String.valueOf(e), e);
        }
    }
    /**
     * Divider that is shown and hidden together with the VOC list when the header is toggled.
     */
    View v1;
    private void init(View contentView) {
        v1 = contentView.findViewById(R.id.v1);
        bottom = contentView.findViewById(R.id.bottom);
        file_name_text_view = contentView.findViewById(R.id.file_name_text_view);
        mCurrentProgressTextView = contentView.findViewById(R.id.current_progress_text_view);
        mFileLengthTextView = contentView.findViewById(R.id.file_length_text_view);
        mSeekBar = contentView.findViewById(R.id.seekbar);
        iv_delete = contentView.findViewById(R.id.iv_delete);
        mPlayButton = contentView.findViewById(R.id.fab_play);
        cv_record = contentView.findViewById(R.id.cv_record);
        cv_play = contentView.findViewById(R.id.cv_play);
        iv_restart = contentView.findViewById(R.id.iv_restart);
        iv_stop = contentView.findViewById(R.id.iv_stop);
        iv_pause = contentView.findViewById(R.id.iv_pause);
        iv_start = contentView.findViewById(R.id.iv_start);
        tv_chrono = contentView.findViewById(R.id.tv_chrono);
        TextView tv_voc = contentView.findViewById(R.id.tv_voc);
        Button bt_add_more = contentView.findViewById(R.id.bt_add_more);
        bt_add_more.setOnClickListener(this);
        Button bt_save = contentView.findViewById(R.id.bt_save);
        bt_save.setOnClickListener(this);
        Button bt_cancel = contentView.findViewById(R.id.bt_cancel);
        bt_cancel.setOnClickListener(this);
        bt_cancel.setText(getResources().getString(R.string.save_close));
        RecyclerView rv_voc = contentView.findViewById(R.id.rv_voc);
        // The others id is handed to the adapter as well. saveAsyncCall later requires a non-empty
        // amount, used as remarks, on the row carrying that id.
        captureVOCAdapter = new CaptureVOCAdapter(selectedDropdownArrayList, this, this, inwardListModel.getVocModel().getOthersId());
        rv_voc.setAdapter(captureVOCAdapter);
        captureVOCAdapter.notifyDataSetChanged();


        TextHelpers textHelpers = new TextHelpers();
        // Header toggle. Collapsing remembers which recorder panel was visible and hides it with
        // the list. Expanding restores that panel, or, if none was remembered, lets
        // setRecorderState pick one, which can also reset the player through play.
        tv_voc.setOnClickListener(v -> {
            if (rv_voc.getVisibility() == View.VISIBLE) {
                if (cv_record.getVisibility() == View.VISIBLE) savedRecorderView = cv_record;
                else if (cv_play.getVisibility() == View.VISIBLE) savedRecorderView = cv_play;
                textHelpers.roatetArrow(0, (TextView) v, this);
                textHelpers.hideViews(rv_voc, v1, cv_record, cv_play);
            } else {
                textHelpers.roatetArrow(1, (TextView) v, this);
                textHelpers.showViews(rv_voc, v1);
                if (savedRecorderView != null) textHelpers.showViews(savedRecorderView);
                else setRecorderState(textHelpers,true);
            }
        });

        // Puts the record controls in their idle state, with only start visible, before
        // setRecorderState decides whether the record or the play panel is shown.
        initialRecord(0);
        iv_stop.setOnClickListener(this);
        iv_pause.setOnClickListener(this);
        iv_start.setOnClickListener(this);
        iv_restart.setOnClickListener(this);
        iv_delete.setOnClickListener(this);

        setRecorderState(textHelpers,true);
        PermissionHelper permissionHelper = new PermissionHelper(userModel, this);
        // Approval flag and status id decide, inside PermissionHelper, how bt_save and bt_cancel
        // are presented.
        permissionHelper.RoadTestEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_save, 1);
        permissionHelper.VOCEdit(inwardListModel.getCustomerApproved(), inwardListModel.getStatus_id(), bt_cancel, 1);

    }

    /**
     * An empty id on the stored recording entry shows the record panel. Otherwise the play panel
     * is shown, and isPlay calls play, which readies the seek bar and button without starting
     * audio.
     */
    private void setRecorderState(TextHelpers textHelpers,boolean isPlay) {
        if (inwardListModel.getVocModel().getDropdownModel().getId_().isEmpty()) {
            textHelpers.hideViews(cv_play);
            textHelpers.showViews(cv_record);
        }
        else {
            textHelpers.hideViews(cv_record);
            textHelpers.showViews(cv_play);
            if(isPlay)play();
        }
    }

    /**
     * State 0 is idle with start only. State 1 is recording with stop and pause. State 2 is paused
     * with restart and stop. State 3 hides the recorder and shows the player. States 1 and 2
     * disable the bottom view and give it this activity as click listener, while states 0 and 3
     * enable it and clear the listener.
     */
    private void initialRecord(int state) {
        TextHelpers textHelpers = new TextHelpers();

        switch (state) {
            case 0:
                textHelpers.hideViews(iv_stop, iv_pause, iv_restart);
                textHelpers.showViews(iv_start);
                textHelpers.enableViews(bottom);
                bottom.setOnClickListener(null);
                break;
            case 1:
                textHelpers.showViews(iv_stop, iv_pause);
                textHelpers.hideViews(iv_start, iv_restart);
                textHelpers.diasbleViews(bottom);
                bottom.setOnClickListener(this);
                break;
            case 2:
                textHelpers.showViews(iv_restart, iv_stop);
                textHelpers.hideViews(iv_pause, iv_start);
                textHelpers.diasbleViews(bottom);
                bottom.setOnClickListener(this);
                break;
            case 3:
                textHelpers.hideViews(cv_record);
                textHelpers.showViews(cv_play);
                textHelpers.enableViews(bottom);
                bottom.setOnClickListener(null);
                play();
                break;

        }
        // MediaRecorder.pause and resume exist only from API 24, so the pause control is hidden on
        // older devices whatever the state.
        if (Build.VERSION.SDK_INT < 24) textHelpers.hideViews(iv_pause);
    }

    @Override
    public void onClick(View v) {
        // Built per click because only the add and save paths need it.
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        switch (v.getId()) {
            // Delete returns to the idle record panel. It stores the old recording's id for the
            // next save and then swaps in an empty entry. A non-numeric or empty id makes
            // Integer.valueOf throw, so removal_id falls back to 0 and nothing is sent.
            case R.id.iv_delete:
                TextHelpers textHelpers = new TextHelpers();
                textHelpers.hideViews(cv_play);
                textHelpers.showViews(bottom,cv_record);
                initialRecord(0);
                try {
                    removal_id = Integer.valueOf(inwardListModel.getVocModel().getDropdownModel().getId_());
                } catch (Throwable t) {
                    removal_id = 0;
                }
                inwardListModel.getVocModel().setDropdownModel(new DropdownModel());
            break;
            case R.id.bt_add_more:
                // A vehicle model type is required, because the dropdown query is the VOC label
                // plus "///" plus the model type id. The pick returns through onActivityResult
                // under request code permissions[0].
                if(!inwardListModel.getVehicleDetailsModel().getModelType().getId_().isEmpty()) {
                    intentHelpers.dropdownStartActivty(getResources().getIntArray(R.array.permissions)[0], getResources().getString(R.string.voc) + "///" + inwardListModel.getVehicleDetailsModel().getModelType().getId_(), 0, "", 5);
                }
                else{
                    toast("Kindly choose vehicle model before proceed VOC");
                }
                break;
            // Both buttons save. bt_save continues to callNext, and bt_cancel, relabelled
            // save_close in init, redirects back.
            case R.id.bt_save:
                saveAsyncCall(false);
                break;
            case R.id.bt_cancel:
                saveAsyncCall(true);
                break;
            case R.id.iv_stop:
                onRecord(false);
                break;
            case R.id.iv_pause:
                onPauseRecord(true);
                break;
            case R.id.iv_start:
                onRecord(true);
                break;
            case R.id.iv_restart:
                onPauseRecord(false);
                break;

        }
    }
    /**
     * On API 33 and later this asks for RECORD_AUDIO and READ_MEDIA_IMAGES, and on older versions
     * for RECORD_AUDIO plus external storage read and write. The request runs only when at least
     * one of them is missing. RxPermissions emits a single combined result, true only if every
     * requested permission is granted.
     */
    private void getPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO)||!rxPermissions.isGranted(Manifest.permission.READ_MEDIA_IMAGES))
                    rxPermissions
                            .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_IMAGES)
                            .subscribe(granted -> {
                                if (granted) {
                                    // With permissions granted, a microphone probe that fails
                                    // hides both recorder panels.
                                    if (!validateMicAvailability()) {
                                        TextHelpers textHelpers = new TextHelpers();
                                        textHelpers.hideViews(cv_play, cv_record);
                                    }

                                } else {
                                    // On denial the user is told, and permissionIntent is opened
                                    // so the permissions can be granted outside the app.
                                    toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                    IntentHelpers intentHelpers = new IntentHelpers(this, this);
                                    intentHelpers.permissionIntent();
                                }
                            });
        } else {
            if (!rxPermissions.isGranted(Manifest.permission.RECORD_AUDIO) || !rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE) || !rxPermissions.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                rxPermissions
                        .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                if (!validateMicAvailability()) {
                                    TextHelpers textHelpers = new TextHelpers();
                                    textHelpers.hideViews(cv_play, cv_record);
                                }

                            } else {
                                toast(getResources().getString(R.string.kindly_allow_required_permissions));
                                IntentHelpers intentHelpers = new IntentHelpers(this, this);
                                intentHelpers.permissionIntent();
                            }
                        });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Clears focus left on the window after returning from the picker screen.
        getWindow().getDecorView().clearFocus();
        // Request code permissions[0] appends a new pick, and permissions[1] overwrites the row
        // stored in position. Both first reject any id already in the list, so re-picking the
        // row's own current value also stops with the toast.
        if (requestCode == getResources().getIntArray(R.array.permissions)[0] && resultCode== Activity.RESULT_OK ) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            for(int i=0;i<selectedDropdownArrayList.size();i++)if(selectedDropdownArrayList.get(i).getId_().equals(dropdownModel.getId_())){toast("Already added in VOC");return;}
            selectedDropdownArrayList.add(dropdownModel);
            captureVOCAdapter.notifyDataSetChanged();
        } else if (requestCode== getResources().getIntArray(R.array.permissions)[1] && resultCode== Activity.RESULT_OK ) {
            DropdownModel dropdownModel = data.getParcelableExtra("model");
            for(int i=0;i<selectedDropdownArrayList.size();i++)if(selectedDropdownArrayList.get(i).getId_().equals(dropdownModel.getId_())){toast("Already added in VOC");return;}
            // Copies id, value and amount into the existing object instead of replacing it, then
            // refreshes just that row.
            selectedDropdownArrayList.get(position).setId_(dropdownModel.getId_());
            selectedDropdownArrayList.get(position).setValue(dropdownModel.getValue());
            selectedDropdownArrayList.get(position).setAmount(dropdownModel.getAmount());
            captureVOCAdapter.notifyItemChanged(position);
        }
    }

    @Override
    public void edit(int position) {
        IntentHelpers intentHelpers = new IntentHelpers(this, this);
        // Kept in a field because the result arrives later in onActivityResult under request code
        // permissions[1].
        this.position = position;
            if(!inwardListModel.getVehicleDetailsModel().getModelType().getId_().isEmpty()) {
                // Passes the part of the row's value before the first "/" as the preselected text.
                // Example: "Noise/Front" gives "Noise", and a value without a slash is passed
                // whole.
                intentHelpers.dropdownStartActivty(getResources().getIntArray(R.array.permissions)[1], getResources().getString(R.string.voc) + "///" + inwardListModel.getVehicleDetailsModel().getModelType().getId_(), 0, selectedDropdownArrayList.get(position).getValue().split("/")[0], 5);
            }
        else{
            toast("Kindly choose vehicle model before proceed VOC");
        }


    }

    @Override
    public void remove(int position) {
        // Removal shifts later rows down, so the whole list is refreshed rather than one item.
        selectedDropdownArrayList.remove(position);
        captureVOCAdapter.notifyDataSetChanged();
    }
    /**
     * Resets the seek bar, releases any existing player and nulls it so the next tap goes through
     * startPlaying. No audio starts here.
     */
    public void play() {
        try {
            mSeekBar.setProgress(0);
            if (mMediaPlayer != null) mMediaPlayer.release();
            mMediaPlayer=null;
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags react. With a player, the drag seeks and restarts the
                    // one-second refresh. Without one, the drag builds a player positioned at that
                    // point without starting it.
                    if (mMediaPlayer != null && fromUser == true) {
                        mMediaPlayer.seekTo(progress);
                        // Removing the pending runnable before updateSeekBar keeps a single
                        // refresh queued; otherwise each drag would add another loop and the label
                        // would update several times per second.
                        mHandler.removeCallbacks(mRunnable);
                        long minutes = TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getCurrentPosition());
                        // Seconds left over after whole minutes. Example: 75 500 ms gives 1 minute
                        // and 75 - 60 = 15 seconds, shown as "01:15".
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getCurrentPosition())
                                - TimeUnit.MINUTES.toSeconds(minutes);
                        mCurrentProgressTextView.setText(String.format("%02d:%02d", minutes, seconds));
                        updateSeekBar();
                    } else if (mMediaPlayer == null && fromUser) {
                        prepareMediaPlayerFromPoint(progress);
                        updateSeekBar();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (mMediaPlayer != null) {
                        // remove message Handler from updating progress bar
                        mHandler.removeCallbacks(mRunnable);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mMediaPlayer != null) {
                        mHandler.removeCallbacks(mRunnable);
                        // Applies the final thumb position, then restarts the refresh loop from
                        // there.
                        mMediaPlayer.seekTo(seekBar.getProgress());

                        long minutes = TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getCurrentPosition());
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getCurrentPosition())
                                - TimeUnit.MINUTES.toSeconds(minutes);
                        mCurrentProgressTextView.setText(String.format("%02d:%02d", minutes, seconds));

                        updateSeekBar();

                    }
                }
            });

            // Passes the current state to onPlay before flipping it, so false starts or resumes
            // and true pauses.
            mPlayButton.setOnClickListener(v -> {
                onPlay(isPlaying);
                isPlaying = !isPlaying;
            });
            // Shows the same file name that onRecord gives the recording.
            file_name_text_view.setText(inwardListModel.getJobOrderNumber() + "_VOC.mp4");


        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     * Builds the form fields job_order_id and customer_voices[i][id] for each row, in list order
     * from 0. The row whose id equals the others id also needs details from its amount, and an
     * empty amount aborts with a toast before any request. Example: two rows where the second is
     * others with amount "rattle" give customer_voices[0][id], customer_voices[1][id] and
     * customer_voices[1][details]=rattle.
     */
    private void saveAsyncCall(boolean isClose) {
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("job_order_id", String.valueOf(inwardListModel.getId()));
        Integer count = 0;
        for (DropdownModel modelSelf : selectedDropdownArrayList) {
            hashMap.put("customer_voices[" + count + "][id]", modelSelf.getId_());
            if (modelSelf.getId_().equals(inwardListModel.getVocModel().getOthersId())) {
                if (!modelSelf.getAmount().isEmpty()) {
                    hashMap.put("customer_voices[" + count + "][details]", modelSelf.getAmount());
                } else {
                    toast("Kindly enter remarks");
                    return;
                }

            }
            ++count;
        }
        ArrayList<MultipartBody.Part> partArrayList = new ArrayList<>();
        // A file is attached only for a fresh recording, meaning an empty id and a path in amount.
        // The part is named by the voice_recording string and uses the file's own name. If
        // building the part throws, it is printed and the save goes on without the file.
        if(inwardListModel.getVocModel().getDropdownModel().getId_().isEmpty()&&!inwardListModel.getVocModel().getDropdownModel().getAmount().isEmpty()) {
            try {
                    File imageFile = new File(inwardListModel.getVocModel().getDropdownModel().getAmount());
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), new File(inwardListModel.getVocModel().getDropdownModel().getAmount()));
                    partArrayList.add(MultipartBody.Part.createFormData(getResources().getString(R.string.voice_recording), imageFile.getName(), requestFile));
            }catch (Throwable t){
                t.printStackTrace();
            }

        }
        // Sends the id of a recording deleted with iv_delete; 0 means none was deleted.
        if(removal_id!=0){
            hashMap.put("customer_recording_id", String.valueOf(removal_id));
        }

        // Posts to the base url plus inward_save[4], with the fields, the file parts and an empty
        // last argument.
        Call<Object> call = retroFotAPIInterface.HashMpaDetailsFiles(url + getResources().getStringArray(R.array.inward_save)[4], hashMap, partArrayList, "");
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        progressBarHelper.showProgress(false, call);
        try {
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {

                        Gson gson = new GsonBuilder()
                                .registerTypeAdapter(Double.class, new DoubleSerializer())
                                .setPrettyPrinting()
                                .create();
                        // The call is typed as Object, so the body is turned back into JSON and
                        // parsed into SuccessModel.
                        String jsonInString = gson.toJson(response.body());
                        SuccessModel successModel = gson.fromJson(jsonInString, SuccessModel.class);

                        if (successModel.isSuccess()) {
                            // On success, isClose redirects through clearAllIntent, using the
                            // class that getRedirectClass maps for flag; otherwise the job order
                            // details are fetched next.
                            if (isClose) {
                                IntentHelpers intentHelpers = new IntentHelpers(CaptureVocDetailsEditActivity.this, CaptureVocDetailsEditActivity.this);
                                intentHelpers.clearAllIntent(true, intentHelpers.getRedirectClass().get(flag), flag, inwardListModel, jobCardListModel);
                            }
                            else callNext();
                        } else {
                            // Errors are shown by priority: the first entry of errors, then error,
                            // then message. Only one toast appears.
                            if (successModel.getErrors().size() > 0) {
                                toast(successModel.getErrors().get(0));
                            }
                            else if (successModel.getError() != null) {
                                toast(successModel.getError());
                            }
                            else if (successModel.getMessage() != null) {
                                toast(successModel.getMessage());
                            }
                        }

                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Tells a missing connection apart from other failures before dismissing the
                    // progress dialog.
                    if (!checkConnection())
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    else
                        toast(getResources().getString(R.string.server_error));
                    progressBarHelper.dismissProgress();
                }
            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }
    private void callNext() {
        RetroFotAPIInterface retroFotAPIInterface = new RetrofitClientInstance().getRetrofitInstance(token).create(RetroFotAPIInterface.class);
        HashMap<String, String> map = new HashMap<>();
        // Both id and job_order_id carry the same job order id.
        map.put("id", String.valueOf(inwardListModel.getId()));
        map.put("job_order_id", String.valueOf(inwardListModel.getId()));
        // Reads the job order details from the base url plus inward_view_details[5].
        Call<Object> call = retroFotAPIInterface.HashMpaDetails(url + getResources().getStringArray(R.array.inward_view_details)[5], map);
        ProgressBarHelper progressBarHelper = new ProgressBarHelper(this, this);
        try {
            progressBarHelper.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    progressBarHelper.dismissProgress();
                    if (response.code() == 200) {
                        try {

                            Gson gson = new GsonBuilder()
                                    .registerTypeAdapter(Double.class, new DoubleSerializer())
                                    .setPrettyPrinting()
                                    .create();
                            String jsonInString = gson.toJson(response.body());
                            JSONObject jsonObject = new JSONObject(jsonInString);

                            // On success, jsonObject1 is assembled as the input for RoadTestModel.
                            // It takes extras, road test fields copied from job_order, an
                            // isEmployee flag and a reshaped trade plate list.
                            if (jsonObject.optBoolean("success")) {
                                JSONObject jsonObject1 = new JSONObject();
                                jsonObject1.put("extras", jsonObject.optJSONObject("extras"));
                                JSONObject jsonObject2 = jsonObject.optJSONObject("job_order");
                                if (jsonObject.optJSONObject("job_order") != null) {
                                    if (jsonObject.optJSONObject("job_order").optJSONObject("status") != null) {
                                        // Status name, status id and the approval flag are updated
                                        // in place on inwardListModel so they travel to the next
                                        // screen.
                                        inwardListModel.setStatus(jsonObject.optJSONObject("job_order").optJSONObject("status").optString("name"));
                                        inwardListModel.setStatus_id(jsonObject.optJSONObject("job_order").optJSONObject("status").optInt("id"));
                                    }
                                    // Approved only when is_customer_approved is exactly 1; a
                                    // missing key defaults to 0 and reads as not approved.
                                    if (jsonObject.optJSONObject("job_order").optInt("is_customer_approved", 0) != 1)
                                        inwardListModel.setCustomerApproved(false);
                                    else inwardListModel.setCustomerApproved(true);

                                }
                                jsonObject1.put("is_road_test_required", jsonObject2.optInt("is_road_test_required"));
                                jsonObject1.put("road_test_report", jsonObject2.optString("road_test_report"));
                                jsonObject1.put("road_test_prefered_by", jsonObject2.optJSONObject("road_test_prefered_by"));
                                jsonObject1.put("road_test_trade_plate_number_id", jsonObject2.optJSONObject("road_test_trade_plate_number_id"));

                                // isEmployee becomes 1 only when road_test_done_by_id equals 8101,
                                // and 0 otherwise, including when the key is absent.
                                jsonObject1.put("isEmployee", jsonObject2.optInt("road_test_done_by_id") == 8101 ? 1 : 0);

                                JSONArray arrayExport = new JSONArray();
                                JSONArray showArray = jsonObject1.optJSONObject("extras").optJSONArray("trade_plate_number_list");
                                String selectedAll = jsonObject2.optString("road_test_trade_plate_number_id");

                                // Each trade plate is reshaped with id and name both set to the
                                // plate number and minimum_amount set to the plate's id. Example:
                                // {id:"7", trade_plate_number:"TP-12"} becomes {id:"TP-12",
                                // name:"TP-12", minimum_amount:"7"}. The entry whose id matches
                                // road_test_trade_plate_number_id is also stored, in the same
                                // shape, as road_test_trade_plate_number.
                                for (int i = 0; i < showArray.length(); i++) {
                                    JSONObject jsonObject5 = new JSONObject();
                                    String tradePlateNumber = showArray.optJSONObject(i).optString("trade_plate_number");
                                    String tradePlateId = showArray.optJSONObject(i).optString("id");
                                    jsonObject5.put("id", tradePlateNumber);
                                    jsonObject5.put("name", tradePlateNumber);
                                    jsonObject5.put("minimum_amount", tradePlateId);
                                    if (tradePlateId.equals(selectedAll)) {
                                        JSONObject jsonObject6 = new JSONObject();
                                        jsonObject6.put("id", showArray.optJSONObject(i).optString("trade_plate_number"));
                                        jsonObject6.put("name", showArray.optJSONObject(i).optString("trade_plate_number"));
                                        jsonObject6.put("minimum_amount", showArray.optJSONObject(i).optString("id"));
                                        jsonObject1.put("road_test_trade_plate_number", jsonObject6);
                                    }
                                    arrayExport.put(jsonObject5);
                                }
                                // The reshaped list goes under trade_plate_number_list_ and the
                                // raw key is removed, so RoadTestModel only sees the reshaped
                                // form.
                                jsonObject1.optJSONObject("extras").put("trade_plate_number_list_", arrayExport);
                                jsonObject1.optJSONObject("extras").remove("trade_plate_number_list");

                                Gson gson1 = new GsonBuilder()
                                        .registerTypeAdapter(Double.class, new DoubleSerializer())
                                        .setPrettyPrinting()
                                        .create();
                                RoadTestModel inwardModel = gson1.fromJson(jsonObject1.toString(), RoadTestModel.class);

                                IntentHelpers intentHelpers = new IntentHelpers(CaptureVocDetailsEditActivity.this, CaptureVocDetailsEditActivity.this);
                                // The next screen is entry 6 of getInwardClasses. The road test
                                // model is set before addFlags attaches the model to the intent.
                                Intent intent = new Intent(CaptureVocDetailsEditActivity.this, intentHelpers.getInwardClasses().get(6));
                                inwardListModel.setRoadTestModel(inwardModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                // Failure messages use the same priority as in saveAsyncCall:
                                // errors first, then error, then message.
                                SuccessModel successModel = gson.fromJson(jsonObject.toString(), SuccessModel.class);
                                if (successModel.getErrors().size() > 0) {
                                    toast(successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }

                        } catch (Throwable t) {
                            progressBarHelper.dismissProgress();
                            except(String.valueOf(t), t);
                        }

                    } else if (response.code() == 401) {
                        // A 401 response logs the user out instead of showing a toast.
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }

                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) { if(!checkConnection())toast(getResources().getString(R.string.no_network_connection_founded));else toast(getResources().getString(R.string.server_error));progressBarHelper.dismissProgress();}

            });
        } catch (Throwable e) {
            progressBarHelper.dismissProgress();
            except(String.valueOf(e), e);
        }
    }
    /**
     * Attaches whichever model type arrived with the same flag, so the next screen can read its
     * extras the same way onCreate does here.
     */
    private Intent addFlags(Intent intent) {
        try {
            if (flag == 2) {
                intent.putExtra("model", jobCardListModel);
            } else {
                intent.putExtra("model", inwardListModel);
            }
            intent.putExtra("flag", flag);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return intent;
    }
    @Override
    public void onItemClicked(DropdownModel dropdownModel, Integer position) {
        // Appends the clicked item directly; unlike onActivityResult, no id comparison is made.
        selectedDropdownArrayList.add(dropdownModel);
        captureVOCAdapter.notifyDataSetChanged();
    }


//RECORDING AUDIO


    private void onRecord(boolean start) {
        // The folder comes from file_folder_names[5] under the external cache, and the file name
        // is the job order number plus "_VOC.mp4", so every recording for a job order uses the
        // same path.
        File folder = new File(getApplicationContext().getExternalCacheDir(), getApplicationContext().getResources().getStringArray(R.array.file_folder_names)[5]);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File file = new File(folder, (inwardListModel.getJobOrderNumber() + "_VOC.mp4"));
        FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getResources().getString(R.string.fileprovider), file);


        // Start and stop both replace the recording entry with a fresh model holding only the file
        // path. This drops any earlier recording's id, so saveAsyncCall treats it as a new file to
        // upload.
        inwardListModel.getVocModel().setDropdownModel(new DropdownModel());

        inwardListModel.getVocModel().getDropdownModel().setAmount(file.getAbsolutePath());
        Intent intent = new Intent(this, RecordingService.class);
        // RecordingService receives the target path through the "path" extra. The stop branch
        // reuses an intent for the same service.
        intent.putExtra("path", file.getAbsolutePath());

        // Start resets the chronometer to zero, runs the service and keeps the screen on, then
        // shows the recording controls. Stop resets the clock and the pause offset, stops the
        // service, releases the screen flag and switches to the player through state 3.
        if (start) {
            tv_chrono.setBase(SystemClock.elapsedRealtime());
            tv_chrono.start();
            tv_chrono.setOnChronometerTickListener(cArg -> {
                switch (mRecordPromptCount) {
                    case 0:
                    case 1:
                        break;
                    case 2:
                        mRecordPromptCount = -1;
                        break;
                }
                mRecordPromptCount++;
            });
            startService(intent);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mRecordPromptCount++;
            initialRecord(1);

        } else {
            tv_chrono.stop();
            tv_chrono.setBase(SystemClock.elapsedRealtime());
            timeWhenPaused = 0;
            stopService(intent);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            initialRecord(3);
        }

    }
    private void onPauseRecord(boolean pause) {
        if (pause) {
            // From API 24 the service's static recorder is paused in place and the paused controls
            // are shown. Older devices end the recording and go straight to the player.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (RecordingService.mRecorder != null) {
                    RecordingService.mRecorder.pause();
                }
                initialRecord(2);
            }
            else {
                onRecord(false);
                initialRecord(3);
            }
            // Captured after the pause so resume can rebase the chronometer; see timeWhenPaused
            // for a worked example.
            timeWhenPaused = tv_chrono.getBase() - SystemClock.elapsedRealtime();
            tv_chrono.stop();
        } else {
            // Rebases the clock so it continues from the paused reading instead of zero.
            tv_chrono.setBase(SystemClock.elapsedRealtime() + timeWhenPaused);
            tv_chrono.start();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (RecordingService.mRecorder != null) {
                    RecordingService.mRecorder.resume();
                }
            }
            else {
                onRecord(false);
            }
            initialRecord(1);
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the permission screen checks again.
        getPermissions();
    }


//PLAYING AUDIO METHODS

    private void prepareMediaPlayerFromPoint(int progress) {
        // Builds a player from the stored path and prepares it synchronously. It sets the bar
        // maximum to the duration, seeks to the dragged point and fills the length label, but
        // never starts playback. Example: a duration of 125 000 ms shows "02:05". On any exception
        // the player is released and nulled, so the null checks elsewhere keep working.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(inwardListModel.getVocModel().getDropdownModel().getAmount());
            mMediaPlayer.prepare();
            mSeekBar.setMax(mMediaPlayer.getDuration());
            mMediaPlayer.seekTo(progress);
            mMediaPlayer.setOnCompletionListener(mp -> stopPlaying());
            long millis = mMediaPlayer.getDuration();

            minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
            seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
            mFileLengthTextView.setText(String.format("%02d:%02d", minutes, seconds));
        } catch (Exception e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            except(String.valueOf(e), e);
        }
    }

    private void pausePlaying() {
        // Keeps the player for resumePlaying. Delete and the bottom view become available only
        // while audio is not running.
        mPlayButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        TextHelpers textHelpers = new TextHelpers();
        textHelpers.showViews(iv_delete);
        textHelpers.enableViews(bottom);
    }

    private void resumePlaying() {
        mPlayButton.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
        // Clears any queued refresh before starting a new one so only one loop runs.
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        updateSeekBar();
        TextHelpers textHelpers = new TextHelpers();
        textHelpers.hideViews(iv_delete);
        textHelpers.diasbleViews(bottom);
    }

    /**
     * Called on completion. It releases and nulls the player, so the next tap goes through
     * startPlaying. isPlaying is flipped here because completion bypasses the button. Example:
     * playing sets it true, completion makes it false, and the next tap calls onPlay(false), which
     * starts a new player.
     */
    private void stopPlaying() {
        mPlayButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {

            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
        mSeekBar.setProgress(mSeekBar.getMax());
        isPlaying = !isPlaying;
        mCurrentProgressTextView.setText(mFileLengthTextView.getText());
        mSeekBar.setProgress(mSeekBar.getMax());
        TextHelpers textHelpers = new TextHelpers();
        textHelpers.showViews(iv_delete);
        textHelpers.enableViews(bottom);
    }


    /**
     * Every second, copies the player position to the bar and the label, then reschedules itself.
     * The loop ends once mMediaPlayer is null.
     */
    private Runnable mRunnable = new Runnable() {

        public void run() {
            if (mMediaPlayer != null) {
                int mCurrentPosition = mMediaPlayer.getCurrentPosition();
                mSeekBar.setProgress(mCurrentPosition);
                long minutes = TimeUnit.MILLISECONDS.toMinutes(mCurrentPosition);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(mCurrentPosition)
                        - TimeUnit.MINUTES.toSeconds(minutes);
                mCurrentProgressTextView.setText(String.format("%02d:%02d", minutes, seconds));
                updateSeekBar();
            }


        }
    };

    @Override
    protected void onDestroy() {
        // The pending refresh is removed before the release so it cannot run against a released
        // player.
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    private void updateSeekBar() {
        // Queues one refresh one second later; callers remove earlier ones first.
        mHandler.postDelayed(mRunnable, 1000);
    }


    /**
     * True means audio is running, so it pauses. False starts a new player when none exists, or
     * otherwise resumes the existing one.
     */
    private void onPlay(boolean istart) {
        if (!istart) {
            if (mMediaPlayer == null) {
                startPlaying();
            } else {
                resumePlaying();

            }
        } else {
            pausePlaying();
        }
    }

    private void startPlaying() {
        mPlayButton.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
        // Prepared synchronously, so the duration and bar maximum are known before the length
        // label is written.
        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(inwardListModel.getVocModel().getDropdownModel().getAmount());
            mMediaPlayer.prepare();
            mSeekBar.setMax(mMediaPlayer.getDuration());
            long millis = mMediaPlayer.getDuration();
            minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
            seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
            mFileLengthTextView.setText(String.format("%02d:%02d", minutes, seconds));
            mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
            TextHelpers textHelpers = new TextHelpers();
            textHelpers.hideViews(iv_delete);
            textHelpers.diasbleViews(bottom);
        } catch (Exception e) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mPlayButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
            // The play button handler flips this after onPlay, leaving it false.
            isPlaying = true;
            except(String.valueOf(e), e);
            return;
        }
        // The completion listener and the refresh loop are set up only after a successful prepare,
        // because the failure path returns early.
        mMediaPlayer.setOnCompletionListener(mp -> stopPlaying());
        updateSeekBar();
    }

    private boolean validateMicAvailability() {
        Boolean available = true;
        // Opens the microphone at 44 100 Hz mono with a 44 100-byte buffer, just to test access.
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_DEFAULT, 44100);
        try {
            // A fresh recorder that is not in the stopped state, or one that fails to reach the
            // recording state after startRecording, marks the microphone as unavailable.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                available = false;
            }
            recorder.startRecording();
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                recorder.stop();
                available = false;
            }
            recorder.stop();
            recorder.release();
        } catch (Throwable t) {
            t.printStackTrace();
            available = false;
            recorder.release();
        }
        return available;
    }
}
