package com.pelvero.connect.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelvero.connect.R;
import com.pelvero.connect.adapter.SchduleMaintenanceAdapter;
import com.pelvero.connect.models.GateInDetailsModel;
import com.pelvero.connect.models.InwardListModel;
import com.pelvero.connect.models.JobCardListModel;
import com.pelvero.connect.models.RoadTestModel;
import com.pelvero.connect.models.SuccessModel;
import com.pelvero.connect.retrofit.RetroFotAPIInterface;
import com.pelvero.connect.retrofit.RetrofitClientInstance;
import com.pelvero.connect.utils.DoubleSerializer;
import com.pelvero.connect.utils.IntentHelpers;
import com.pelvero.connect.utils.ProgressBarHelper;
import com.pelvero.connect.utils.TextHelpers;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen for one inward vehicle. It shows gate-in details parsed from json_string, plays the VOC
 * audio, and fetches road test data before moving on.
 */
public class InwardVeihcleViewActivity extends BaseDrawerActivity implements View.OnClickListener, SchduleMaintenanceAdapter.SchduleMaintenanceInterface {

    private JobCardListModel jobCardListModel;
    /**
     * Parsed in geteInViewInitiate, where it must contain a job_order object.
     */
    private String json_string = "";
    private InwardListModel inwardListModel;
    private TextHelpers textHelpers;
    /**
     * A value of 2 changes how the gate-in section's arrow is set when the details are shown.
     */
    private Integer flag = 0;

    private TextView mFileLengthTextView, mCurrentProgressTextView, file_name_text_view;

    private ImageView mPlayButton;
    private SeekBar mSeekBar;

    //Media player
    private Handler mHandler = new Handler();
    private long minutes = 0;
    private long seconds = 0;
    private MediaPlayer mMediaPlayer = null;

    private boolean isPlaying = false;


    /**
     * Empty; this screen neither deletes nor edits items.
     */
    @Override
    public void getDeletedItem(int position, int otherDetailsId, Double deleted_amount) {
    }

    @Override
    public void editAnItem(int position, int otherDetailsId) {
    }


    private void prepareMediaPlayerFromPoint(int progress) {

        mMediaPlayer = new MediaPlayer();
        try {
            mMediaPlayer.setDataSource(inwardListModel.getVocModel().getDropdownModel().getAmount());
            mMediaPlayer.prepare();
            // The seek bar max is the duration in milliseconds, so progress values are passed
            // straight to seekTo.
            mSeekBar.setMax(mMediaPlayer.getDuration());

            mMediaPlayer.seekTo(progress);

            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                stopPlaying();
            });

            // getDuration is in milliseconds and is split into whole minutes and leftover seconds.
            // For example, 125000 ms gives 2 and 5, shown as "02:05". Minutes are not capped at
            // 59, so 3700000 ms shows "61:40".
            final long l = mMediaPlayer.getDuration();
            minutes = TimeUnit.MILLISECONDS.toMinutes(l);
            seconds = TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(minutes);
            mFileLengthTextView.setText(String.format("%02d:%02d", minutes, seconds));
        } catch (Exception e) {
        }
    }

    private void pausePlaying() {

        mPlayButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null)
            mMediaPlayer.pause();

        new TextHelpers();
    }

    private void resumePlaying() {

        mPlayButton.setImageResource(R.drawable.ic_pause_circle_outline_black_24dp);
        // Removing before posting keeps at most one pending mRunnable queued from here, even after
        // repeated taps.
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null)
            mMediaPlayer.start();
        updateSeekBar();
    }


    private void stopPlaying() {

        mPlayButton.setImageResource(R.drawable.ic_play_circle_outline_black_24dp);
        mHandler.removeCallbacks(mRunnable);

        // The player is stopped, reset and released in that order, then dropped. The next play
        // goes through startPlaying with a new instance.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = null;

        // The bar and the current-time label are set to the end, so a finished clip shows its full
        // length.
        mSeekBar.setProgress(mSeekBar.getMax());
        isPlaying = !isPlaying;

        mCurrentProgressTextView.setText(mFileLengthTextView.getText());
        mSeekBar.setProgress(mSeekBar.getMax());
    }


    private void updateSeekBar() {
        mHandler.postDelayed(mRunnable, 1000);
    }

    /**
     * The argument is the state before the tap, and the click listener flips isPlaying afterwards.
     * A null player means nothing is loaded, either on first use or after stopPlaying, so a fresh
     * one is built.
     */
    private void onPlay(boolean isPlaying) {

        if (!isPlaying) {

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

        mMediaPlayer = new MediaPlayer();

        try {
            mMediaPlayer.setDataSource(inwardListModel.getVocModel().getDropdownModel().getAmount());
            mMediaPlayer.prepare();
            mSeekBar.setMax(mMediaPlayer.getDuration());
            final long l = mMediaPlayer.getDuration();
            minutes = TimeUnit.MILLISECONDS.toMinutes(l);
            seconds = TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(minutes);

            mFileLengthTextView.setText(String.format("%02d:%02d", minutes, seconds));
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> mMediaPlayer.start());
        } catch (Exception e) {
        }

        // The listener is attached even when preparing failed, so reaching the end always runs
        // stopPlaying.
        mMediaPlayer.setOnCompletionListener(mp -> stopPlaying());

        updateSeekBar();
    }

    public void play() {

        try {

            mSeekBar.setProgress(0);
            // The reference is cleared so the first tap on play goes through startPlaying.
            mMediaPlayer = null;

            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    // The fromUser check ignores progress set from code, such as setProgress in
                    // stopPlaying or play, so only a drag seeks the player. With no player yet, a
                    // drag builds one already positioned at the chosen point.
                    if (mMediaPlayer != null && fromUser) {
                        //means audio ready to play
                        mMediaPlayer.seekTo(progress);
                        mHandler.removeCallbacks(mRunnable);

                        long minutes = TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getCurrentPosition());
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(minutes);
                        mCurrentProgressTextView.setText(String.format("%02d:%02d", minutes, seconds));
                        updateSeekBar();

                    } else if (mMediaPlayer == null && fromUser) {
                        //play directly without click play button
                        prepareMediaPlayerFromPoint(progress);
                        updateSeekBar();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    if (mMediaPlayer != null) {
                        mHandler.removeCallbacks(mRunnable);
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (mMediaPlayer != null) {
                        mHandler.removeCallbacks(mRunnable);

                        mMediaPlayer.seekTo(seekBar.getProgress());

                        long minutes = TimeUnit.MILLISECONDS.toMinutes(mMediaPlayer.getCurrentPosition());
                        long seconds = TimeUnit.MILLISECONDS.toSeconds(mMediaPlayer.getCurrentPosition()) - TimeUnit.MINUTES.toSeconds(minutes);
                        mCurrentProgressTextView.setText(String.format("%02d:%02d", minutes, seconds));

                        updateSeekBar();
                    }
                }
            });

            mPlayButton.setOnClickListener(view -> {
                onPlay(isPlaying);
                isPlaying = !isPlaying;
            });

            // The label is the job order number followed by "_VOC.mp4". A null number shows as
            // "null_VOC.mp4".
            file_name_text_view.setText(inwardListModel.getJobOrderNumber() + "_VOC.mp4");

        } catch (Throwable t) {
            t.printStackTrace();
        }


    }

    /**
     * Parsing runs off the UI thread in doInBackground, and onPostExecute fills the views on the
     * UI thread.
     */
    private class geteInViewInitiate extends AsyncTask<Void, Void, Void> {
        private View view;

        public geteInViewInitiate(View view) {
            this.view = view;
        }

        private int readingType = 0;
        private String hrReading = "0";
        private String kmReading = "0";

        private GateInDetailsModel gateInDetailsModel = new GateInDetailsModel();

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The whole of job_order is read inside one try. A missing object makes
                // optJSONObject return null, and the next call on it throws. A missing "name"
                // makes getString throw. Either way the rest is skipped, and fields already set
                // keep their values while the others stay at their defaults ("0", 0, empty model).
                JSONObject jobOrderJsonObject = new JSONObject(json_string).optJSONObject("job_order");

                JSONObject capturedBY = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("created_by");
                String captured_by = capturedBY.optString("name");
                gateInDetailsModel.setCaptured_by(captured_by);

                JSONObject outlet = jobOrderJsonObject.optJSONObject("outlet");
                String outlet_name = outlet.optString("name");
                readingType = jobOrderJsonObject.optInt("km_reading_type_id");
                hrReading = jobOrderJsonObject.optString("hr_reading");
                kmReading = jobOrderJsonObject.optString("km_reading");


                gateInDetailsModel.setOutlet(outlet_name);

                //images
                JSONObject driver_image_jsononbj = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("driver_attachment");
                gateInDetailsModel.setDriver_image(driver_image_jsononbj.getString("name"));

                JSONObject km_jsonObj = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("km_attachment");
                gateInDetailsModel.setKm_image(km_jsonObj.getString("name"));

                JSONObject vehilce_jsonobj = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("vehicle_attachment");
                gateInDetailsModel.setVehilce_image(vehilce_jsonobj.getString("name"));
                JSONObject chassis_pto_img_jsonobj = jobOrderJsonObject.optJSONObject("gate_log").optJSONObject("chassis_attachment");
                gateInDetailsModel.setChassis_image(chassis_pto_img_jsonobj.getString("name"));


            } catch (Throwable t) {
                except(String.valueOf(t), t);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            try {

                ConstraintLayout cl_driver_details = (ConstraintLayout) view.findViewById(R.id.cl_driver_details);
                TextView tv_gate_in_details = (TextView) view.findViewById(R.id.tv_gate_in_details);

                TextView gate_in_date = (TextView) view.findViewById(R.id.tv_gate_in_date);
                TextView tv_gate_in_time = (TextView) view.findViewById(R.id.tv_gate_in_time);
                TextView tv_captured = (TextView) view.findViewById(R.id.tv_captured);
                TextView tv_outlet = (TextView) view.findViewById(R.id.tv_outlet);

                tv_gate_in_details.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        textHelpers.rotateArrow((TextView) view, cl_driver_details, InwardVeihcleViewActivity.this);
                    }
                });

                textHelpers.hideViews(cl_driver_details);

                // hideViews runs first, so performClick starts the same rotateArrow handler a tap
                // would from the hidden state. When flag is 2, the arrow is set directly with 0
                // instead.
                if (flag != 2) {
                    tv_gate_in_details.performClick();
                } else {
                    textHelpers.roatetArrow(0, tv_gate_in_details, InwardVeihcleViewActivity.this);
                }

                // Concatenating with "" turns a null value into the text "null" rather than
                // throwing.
                gate_in_date.setText("" + inwardListModel.getDate());
                tv_gate_in_time.setText("" + inwardListModel.getTime());
                tv_captured.setText("" + gateInDetailsModel.getCaptured_by());
                tv_outlet.setText("" + gateInDetailsModel.getOutlet());

                // These views are looked up in the activity layout, not in view.
                ImageView cl_km_reading = (ImageView) findViewById(R.id.cl_km_reading);
                ImageView cl_driver_pto = (ImageView) findViewById(R.id.cl_driver_pto);
                ImageView cl_vehicle = (ImageView) findViewById(R.id.cl_vehicle);
                ImageView cl_chassis_pto = (ImageView) findViewById(R.id.cl_chassis_pto);
                textHelpers.setPadding_(cl_km_reading, cl_driver_pto, cl_vehicle, cl_chassis_pto);


                TextView add_vehicle_pto = (TextView) findViewById(R.id.add_vehicle_pto);
                TextView tv_add_km = (TextView) findViewById(R.id.tv_add_km);

                TextView tv_km_reading_type = (TextView) findViewById(R.id.tv_km_reading_type);
                TextView tv_km = (TextView) findViewById(R.id.tv_km);
                TextView tv_km_title = (TextView) findViewById(R.id.tv_km_title);

                tv_add_km.setVisibility(View.GONE);
                TextView tv_add_driver_pto = (TextView) findViewById(R.id.tv_add_driver_pto);
                TextView tv_add_chassis_pto = (TextView) findViewById(R.id.tv_add_chassis_pto);

                tv_add_chassis_pto.setVisibility(View.GONE);
                tv_add_driver_pto.setVisibility(View.GONE);
                add_vehicle_pto.setVisibility(View.GONE);

                // readingType 8040 shows the km reading. Any other value shows the hour reading,
                // including 0 when km_reading_type_id is absent.
                if (readingType == 8040) {
                    tv_km.setText("" + kmReading);
                    tv_km_title.setText("KM Reading");
                    tv_km_reading_type.setText("Kilometer");
                } else {
                    tv_km.setText("" + hrReading);
                    tv_km_title.setText("HRS Reading");
                    tv_km_reading_type.setText("Hour");
                }

                try {
                    // setClipToOutline exists only from API 21, so it is guarded.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        cl_chassis_pto.setClipToOutline(true);
                        cl_km_reading.setClipToOutline(true);
                        cl_vehicle.setClipToOutline(true);
                        cl_driver_pto.setClipToOutline(true);
                    }

                    setPicassoImage(cl_driver_pto, gigo_attachments + gateInDetailsModel.getDriver_image());
                    setPicassoImage(cl_km_reading, gigo_attachments + gateInDetailsModel.getKm_image());
                    setPicassoImage(cl_vehicle, gigo_attachments + gateInDetailsModel.getVehilce_image());
                    setPicassoImage(cl_chassis_pto, gigo_attachments + gateInDetailsModel.getChassis_image());

                } catch (Throwable t) {
                    except(String.valueOf(t), t);
                }
            } catch (Throwable t) {
                except(String.valueOf(t), t);
            }


        }
    }

    private Drawable getArrow() {
        return null;
    }

    private void callRoadTest(Integer road_test_id) {

        RetrofitClientInstance retrofitClientInstance = new RetrofitClientInstance();

        RetroFotAPIInterface service = retrofitClientInstance.getRetrofitInstance(token).create(RetroFotAPIInterface.class);

        HashMap<String, String> form_data = new HashMap<>();
        // The request sends the job card id and the chosen road_test_id as form fields.
        form_data.put("id", jobCardListModel.getJobCardId().toString());
        form_data.put("road_test_id", road_test_id.toString());

        final Call<Object> call = service.HashMpaDetails(url + getResources().getStringArray(R.array.job_cards_api)[15], form_data);

        ProgressBarHelper bar = new ProgressBarHelper(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
        try {
            bar.showProgress(false, call);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    bar.dismissProgress();
                    if (response.code() == 200) {
                        try {
                            // The body arrives as a plain Object, so it is turned back into JSON
                            // text with Gson and parsed with JSONObject to read fields by name.
                            // DoubleSerializer controls how Double values are written in that
                            // text.
                            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                            String responseData = gson.toJson(response.body());
                            // The map is rebuilt into the shape RoadTestModel expects: extras,
                            // is_road_test_required, road_test_prefered_by, isEmployee, the trade
                            // plate fields and road_test_report. Gson then reads it back at the
                            // end of this branch.
                            JSONObject json_data = new JSONObject(responseData);
                            if (json_data.optBoolean("success")) {
                                int isEmployee = 0;
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("extras", json_data.optJSONObject("extras"));
                                JSONObject job_order = json_data.optJSONObject("road_test_gate_pass").optJSONObject("job_order");

                                // Status is copied only when both job_card and its status object
                                // are present. Otherwise the list model keeps its old status.
                                if (json_data.optJSONObject("job_card") != null && json_data.optJSONObject("job_card").optJSONObject("status") != null) {
                                    inwardListModel.setStatus(json_data.optJSONObject("job_card").optJSONObject("status").optString("name"));
                                    inwardListModel.setStatus_id(json_data.optJSONObject("job_card").optJSONObject("status").optInt("id"));
                                }

                                jsonObject.put("is_road_test_required", "1");
                                jsonObject.put("road_test_prefered_by", json_data.optJSONObject("road_test_gate_pass").optJSONObject("road_test_prefered_by"));
                                // isEmployee stays 0 unless road_test_done_by_id is 8101.
                                if (json_data.optJSONObject("road_test_gate_pass").optInt("road_test_done_by_id") == 8101) {
                                    isEmployee = 1;
                                }

                                jsonObject.put("isEmployee", isEmployee);
                                JSONArray trade_plate_number_list_array = new JSONArray();

                                JSONArray trade_plate_number_list = jsonObject.optJSONObject("extras").optJSONArray("trade_plate_number_list");
                                String trade_platNumber_Id = job_order.optString("road_test_trade_plate_number_id");

                                // Each rebuilt entry swaps fields: "id" and "name" both take the
                                // list item's trade_plate_number, and "minimum_amount" holds the
                                // item's id. The match against road_test_trade_plate_number_id is
                                // made on that id, so an entry is picked only when the two strings
                                // are equal. An empty list leaves trade_plate_number_list_ empty.
                                for (int j = 0; j < trade_plate_number_list.length(); j++) {
                                    JSONObject item_ = new JSONObject();
                                    String trade_plate_number_id = trade_plate_number_list.optJSONObject(j).optString("trade_plate_number");
                                    String trade_plate_number_minimum_amount = trade_plate_number_list.optJSONObject(j).optString("id");
                                    item_.put("id", trade_plate_number_id);
                                    item_.put("name", trade_plate_number_id);
                                    item_.put("minimum_amount", trade_plate_number_minimum_amount);


                                    if (trade_plate_number_minimum_amount.equals(trade_platNumber_Id)) {
                                        JSONObject trade_plate_number = new JSONObject();
                                        trade_plate_number.put("id", trade_plate_number_list.optJSONObject(j).optString("trade_plate_number"));
                                        trade_plate_number.put("name", trade_plate_number_list.optJSONObject(j).optString("trade_plate_number"));
                                        trade_plate_number.put("minimum_amount", trade_plate_number_list.optJSONObject(j).optString("id"));

                                        jsonObject.put("road_test_trade_plate_number", trade_plate_number);
                                    }

                                    trade_plate_number_list_array.put(item_);
                                }

                                // The rebuilt list goes under a new key, and the original key is
                                // removed, so extras carries only the rebuilt form.
                                jsonObject.optJSONObject("extras").put("trade_plate_number_list_", trade_plate_number_list_array);
                                jsonObject.optJSONObject("extras").remove("trade_plate_number_list");
                                jsonObject.put("road_test_trade_plate_number", json_data.optJSONObject("road_test_gate_pass").optJSONObject("trade_plate_number"));
                                jsonObject.put("road_test_report", json_data.optJSONObject("road_test_gate_pass").optString("remarks"));

                                Gson gson1 = new GsonBuilder().registerTypeAdapter(Double.class, new DoubleSerializer()).setPrettyPrinting().create();
                                RoadTestModel roadTestModel = gson1.fromJson(jsonObject.toString(), RoadTestModel.class);

                                IntentHelpers intentHelpers = new IntentHelpers(InwardVeihcleViewActivity.this, InwardVeihcleViewActivity.this);
                                Intent intent = new Intent(InwardVeihcleViewActivity.this, (Class) intentHelpers.getJobCardClasses().get(7));

                                inwardListModel.setRoadTestModel(roadTestModel);
                                intentHelpers.forwardIntent(addFlags(intent));
                            } else {
                                SuccessModel successModel = gson.fromJson(json_data.toString(), SuccessModel.class);

                                // Only one message is shown, in this order: the first entry of
                                // errors, then error, then message.
                                if (successModel.getErrors().size() > 0) {
                                    toast((String) successModel.getErrors().get(0));
                                } else if (successModel.getError() != null) {
                                    toast(successModel.getError());
                                } else if (successModel.getMessage() != null) {
                                    toast(successModel.getMessage());
                                }
                            }
                        } catch (Throwable t) {
                            bar.dismissProgress();
                            except(String.valueOf(t), t);
                        }
                    } else if (response.code() == 401) {
                        logout(true);
                    } else {
                        toast(getResources().getString(R.string.server_error));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // The network toast appears only when there is no connection. The progress bar
                    // is dismissed in every case.
                    if (!checkConnection()) {
                        toast(getResources().getString(R.string.no_network_connection_founded));
                    }
                    bar.dismissProgress();
                }
            });
        } catch (Throwable t) {
            bar.dismissProgress();
            except(String.valueOf(t), t);
        }

    }
}
