/*
 * Binds a list of ROTWorkModel repair jobs into rows of the row_my_jobs_labour layout, in one of
 * two modes picked by the constructor's flag. With flag 0, each row's status id chooses the status
 * label and background, which extra panels show, and what the status, bt1 and bt2 taps do. Taps go
 * out through LabourActionsInterface with the row position, so the host decides what happens next.
 * With flag 1, a row shows only name, code, assignee and status text, and a status tap always
 * calls start. The labourJobOpen value, fixed at construction, blocks start and restart taps with
 * a toast while it is true.
 */
package com.pelvero.connect.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvero.connect.R;
import com.pelvero.connect.interfaces.IntentCallInterface;
import com.pelvero.connect.models.ROTWorkModel;
import com.pelvero.connect.models.SpanTextModel;
import com.pelvero.connect.utils.TextHelpers;

import java.util.ArrayList;

public class LabourJobsAdapter extends RecyclerView.Adapter<LabourJobsAdapter.Holder> {

    /**
     * Replaced by the caller's list in the constructor, so row count and positions follow that
     * list; getItemCount treats a null list as empty.
     */
    private ArrayList<ROTWorkModel> rotWorkModelArrayList = new ArrayList<>();
    private Context context;
    private LabourActionsInterface labourActionsInterface;
    private IntentCallInterface intentCallInterface;
    private Activity activity;
    private TextHelpers hlpr;
    /**
     * Read on every start or restart tap; it is never updated after construction, so a new value
     * needs a new adapter.
     */
    private boolean labourJobOpen;
    /**
     * Only 0 and 1 bind anything; with any other value onBindViewHolder leaves the row as it was
     * inflated or last bound.
     */
    private Integer flag;

    public LabourJobsAdapter(
            ArrayList<ROTWorkModel> rotWorkModelArrayList,
            boolean isOpen,
            Context context,
            Activity activity,
            LabourActionsInterface labourActionsInterface,
            Integer flag) {
        this.rotWorkModelArrayList = rotWorkModelArrayList;
        this.context = context;
        this.labourActionsInterface = labourActionsInterface;
        this.activity = activity;
        this.labourJobOpen = isOpen;
        // One helper per adapter, reused by every bind to apply span lists to the status view.
        hlpr = new TextHelpers();
        this.flag = flag;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_jobs_labour, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // Binding errors are printed and swallowed, leaving the row partly bound; the click
        // lambdas run later, outside this try.
        try {
            if (flag == 0) {
                ROTWorkModel rotWorkModel = rotWorkModelArrayList.get(position);
                holder.tv1.setText(rotWorkModel.getRepairCode());
                holder.tv2.setText(rotWorkModel.getRepairName());
                holder.bt1.setText("Pause\nWork");
                // Resets panels, bt2 alpha and background before the status switch, because
                // recycled holders keep whatever an earlier status set.
                holder.cv1.setVisibility(View.GONE);
                holder.v2.setVisibility(View.GONE);
                holder.g3.setVisibility(View.GONE);
                ArrayList<SpanTextModel> status_data_ = new ArrayList<>();
                holder.bt2.setAlpha(1);
                holder.btStatus.setBackground(context.getResources().getDrawable(R.drawable.three_dp_bold_new));

                // The status id chooses the index into work_status_names: 8260 gives 0, 8261 gives
                // 1, 8262 gives 2 and 8263 gives 3. Any other id adds nothing, so an empty span
                // list is passed on.
                switch (rotWorkModel.getStatusId()) {
                    case 8260:
                        String status = (context.getResources().getStringArray(R.array.work_status_names)[0]);
                        status_data_.add(new SpanTextModel(status, new TextAppearanceSpan(context, R.style.Medium12), new ForegroundColorSpan(context.getResources().getColor(R.color.white)), new StyleSpan(Typeface.BOLD)));
                        break;
                    case 8261:
                        status = (context.getResources().getStringArray(R.array.work_status_names)[1]);
                        // Every case but 8260 swaps to the tint background and adds a second,
                        // time-bearing span after the label.
                        holder.btStatus.setBackground(context.getResources().getDrawable(R.drawable.three_dp_tint_new));
                        status_data_.add(new SpanTextModel(status, new TextAppearanceSpan(context, R.style.Medium12), new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_new_bold)), new StyleSpan(Typeface.BOLD)));
                        // The two leading newlines put the start time on its own line below the
                        // status label, in the smaller Regular10 style.
                        status_data_.add(new SpanTextModel("\n\n" + rotWorkModel.getStartTime(), new TextAppearanceSpan(context, R.style.Regular10), new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_new_bold))));
                        holder.cv1.setVisibility(View.VISIBLE);
                        holder.v2.setVisibility(View.VISIBLE);
                        holder.g3.setVisibility(View.GONE);
                        break;
                    case 8262:
                        status = (context.getResources().getStringArray(R.array.work_status_names)[2]);
                        holder.btStatus.setBackground(context.getResources().getDrawable(R.drawable.three_dp_tint_new));
                        status_data_.add(new SpanTextModel(status, new TextAppearanceSpan(context, R.style.Medium12), new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_new_bold)), new StyleSpan(Typeface.BOLD)));
                        status_data_.add(new SpanTextModel("\n\n" + rotWorkModel.getPauseTime(), new TextAppearanceSpan(context, R.style.Medium12), new ForegroundColorSpan(context.getResources().getColor(R.color.colorOrange_new)), new StyleSpan(Typeface.BOLD)));
                        // A paused row relabels bt1 and fades bt2 to a quarter opacity, though
                        // bt2's listener does nothing for this status.
                        holder.bt1.setText("Start\nAgain");
                        holder.cv1.setVisibility(View.VISIBLE);
                        holder.v2.setVisibility(View.VISIBLE);
                        holder.bt2.setAlpha(0.25f);
                        // g3 stays hidden from the reset above unless a pause reason is present,
                        // and then shows the reason and its duration.
                        if (!rotWorkModel.getPauseReason().isEmpty()){
                            holder.g3.setVisibility(View.VISIBLE);
                            holder.tvBreakFor.setText("Work Paused : " + rotWorkModel.getPauseReason());
                            holder.tvBreakTime.setText(rotWorkModel.getPauseTimeDuration());
                        }
                        break;
                    case 8263:
                        status = (context.getResources().getStringArray(R.array.work_status_names)[3]);
                        holder.btStatus.setBackground(context.getResources().getDrawable(R.drawable.three_dp_tint_new));
                        status_data_.add(new SpanTextModel(status, new TextAppearanceSpan(context, R.style.Medium12), new ForegroundColorSpan(context.getResources().getColor(R.color.textColor_new_bold)), new StyleSpan(Typeface.BOLD)));
                        status_data_.add(new SpanTextModel("\n\n" + rotWorkModel.getTotalTime(), new TextAppearanceSpan(context, R.style.Medium12), new ForegroundColorSpan(context.getResources().getColor(R.color.colorOrange_new)), new StyleSpan(Typeface.BOLD)));
                        break;
                }
                // Applies the collected spans to btStatus in the order they were added.
                hlpr.spannableStrings(holder.btStatus, status_data_);
                holder.tvAssignedTo.setText(rotWorkModel.getAssignedTo());
                // The lambda reads the status id when tapped, from the same model object, so a
                // model changed in place without a rebind changes what the tap does.
                holder.btStatus.setOnClickListener(v -> {
                    switch (rotWorkModel.getStatusId()) {
                        case 8260:
                            // The host's start is called only while no other job is open;
                            // otherwise the host is asked to show a toast instead.
                            if (!labourJobOpen) {
                                labourActionsInterface.start(position);
                            } else {
                                labourActionsInterface.toast_("Finish other open works before start");
                            }
                            break;
                        case 8261:
                            holder.btStatus.setBackground(context.getResources().getDrawable(R.drawable.three_dp_tint_new));
                            ArrayList<SpanTextModel> status_data_occupy = new ArrayList<>();
                            // Needs a start time of at least three space-separated tokens; the
                            // label shows the second and third, for example "A B C" gives
                            // "Start\nTime\nB C".
                            String[] timeArray = rotWorkModel.getStartTime().split(" ");
                            status_data_occupy.add(new SpanTextModel("Start\nTime\n" + timeArray[1] + " " + timeArray[2], new TextAppearanceSpan(context, R.style.Medium12), new ForegroundColorSpan(context.getResources().getColor(R.color.white)), new StyleSpan(Typeface.BOLD)));
                            status_data_occupy.add(new SpanTextModel("\n\n" + rotWorkModel.getStartTime(), new TextAppearanceSpan(context, R.style.Medium12), new ForegroundColorSpan(context.getResources().getColor(R.color.colorOrange_new)), new StyleSpan(Typeface.BOLD)));
                            hlpr.spannableStrings(holder.btStatus, status_data_occupy);
                            holder.cv1.setVisibility(View.VISIBLE);
                            holder.v2.setVisibility(View.VISIBLE);

                            break;
                        // Taps on paused or status-8263 rows do nothing here.
                        case 8262:
                            break;
                        case 8263:
                            break;
                    }
                });
                // On a row with status 8261, bt1, labelled "Pause\nWork", sends breaks(position,
                // 2). On a row with status 8262, bt1, labelled "Start\nAgain", sends
                // breaks(position, 1), but only while no other job is open. Other statuses ignore
                // the tap.
                holder.bt1.setOnClickListener(v -> {
                    switch (rotWorkModel.getStatusId()) {
                        case 8261:
                            labourActionsInterface.breaks(position, 2);
                            break;
                        case 8262:
                            if (!labourJobOpen) {
                                labourActionsInterface.breaks(position, 1);
                            } else {
                                labourActionsInterface.toast_("Finish other open works before start");
                            }
                            break;
                    }
                });
                // Only a row with status 8261 reacts, calling finish(position, 1).
                holder.bt2.setOnClickListener(v -> {
                    switch (rotWorkModel.getStatusId()) {
                        case 8261:
                            labourActionsInterface.finish(position, 1);
                            break;
                    }
                });
            }
            // This mode does not reset bt1's text, g3 or bt2's alpha, so it depends on the freshly
            // inflated state of those views.
            if (flag == 1) {
                holder.btStatus.setBackground(context.getResources().getDrawable(R.drawable.three_dp_tint_new));
                ROTWorkModel rotWorkModel = rotWorkModelArrayList.get(position);
                holder.tv1.setText(rotWorkModel.getRepairCode());
                holder.tv2.setText(rotWorkModel.getRepairName());
                holder.tvAssignedTo.setText(rotWorkModel.getAssignedTo());
                holder.v2.setVisibility(View.GONE);
                holder.cv1.setVisibility(View.GONE);
                // Plain text with no spans, for example a status name and total time on two lines.
                holder.btStatus.setText(rotWorkModel.getStatusName() + "\n" + rotWorkModel.getTotalTime());
                holder.btStatus.setOnClickListener(v -> {
                    // Calls start for every status, with no labourJobOpen check in this mode.
                    labourActionsInterface.start(position);
                });
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return rotWorkModelArrayList == null ? 0 : rotWorkModelArrayList.size();
    }

    /**
     * Looks up each child view once per inflated row, so binds reuse the references.
     */
    public class Holder extends RecyclerView.ViewHolder {
        private TextView tv1;
        private TextView tv2;
        private TextView tvAssignedTo;
        private Button bt1;
        private TextView btStatus;
        private Button bt2;
        private View v2;
        private ConstraintLayout cv1;
        private Group g3;
        private TextView tvBreakFor;
        private TextView tvBreakTime;


        public Holder(@NonNull View itemView) {
            super(itemView);
            tv1 = itemView.findViewById(R.id.tv1);
            tv2 = itemView.findViewById(R.id.tv2);
            tvAssignedTo = itemView.findViewById(R.id.tv_assigned_to);
            bt1 = itemView.findViewById(R.id.bt1);
            btStatus = itemView.findViewById(R.id.bt_status);
            bt2 = itemView.findViewById(R.id.bt2);
            g3 = itemView.findViewById(R.id.g3);
            v2 = itemView.findViewById(R.id.v2);
            cv1 = itemView.findViewById(R.id.cv1);
            tvBreakFor = itemView.findViewById(R.id.tv_break_for);
            tvBreakTime = itemView.findViewById(R.id.tv_break_time);
        }
    }

    /**
     * Callbacks get the adapter position captured at bind time; breaks and finish also get the
     * decide values shown in the bt1 and bt2 listeners above.
     */
    public interface LabourActionsInterface {
        void start(Integer position);

        void breaks(Integer position, Integer decide);

        void finish(Integer position, Integer decide);

        void toast_(String message);

    }
}
