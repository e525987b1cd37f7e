/*
 * Shows a user's attendance. onActivityCreated reads the stored medium, and getAttendance fetches
 * attendance with Retrofit. The response fills a horizontal subject list and a pie chart of
 * attended classes per subject plus unattended classes, with the overall percentage in its centre.
 * The fragment also listens for subject clicks: the "all" item brings back the chart and overall
 * summary, while any other subject swaps the chart for a circular progress bar and that subject's
 * figures. The attendance field is written by the network callback and read by click, and every
 * percentage is rounded up to two decimals.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.progress;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import learn.studyapp.kerala.video.com.learningapp.Adapters.SubjectsAdapter;
import learn.studyapp.kerala.video.com.learningapp.Model.Attendance;
import learn.studyapp.kerala.video.com.learningapp.Model.Subject;
import learn.studyapp.kerala.video.com.learningapp.R;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface;
import learn.studyapp.kerala.video.com.learningapp.utils.CustomPieChartRenderer;
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's click callback so each tapped subject switches the upper view between
 * pie chart and progress bar.
 */
public class AttendanceFragment extends Fragment implements SubjectsAdapter.AdapterClick {

    PieChart pieChart;
    SubjectsAdapter subjectsAdapter;
    RecyclerView subjects_rv;
    /**
     * Last response body; it is null until the first successful response arrives.
     */
    private Attendance attendance;
    private CircularProgressBar progressBar;
    private TextView txtprogressBar, txtcontprogressBar, no_of_class_tx, attended_tx, analysis_tx, overalllabel_tx;
    private TextView subject_name_tx;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_attendance_layout, container, false);
        pieChart = view.findViewById(R.id.imageView5);
        subjects_rv = view.findViewById(R.id.recyclerView);
        // The horizontal layout makes the subject list a row of selectable chips above the chart.
        subjects_rv.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        subjects_rv.setItemAnimator(new DefaultItemAnimator());

        subjects_rv.setNestedScrollingEnabled(false);

        progressBar = view.findViewById(R.id.progressBar);

        no_of_class_tx = view.findViewById(R.id.textView47);
        attended_tx = view.findViewById(R.id.textView49);
        analysis_tx = view.findViewById(R.id.textView51);

        overalllabel_tx = view.findViewById(R.id.textView45);

        txtprogressBar = view.findViewById(R.id.txtprogressBar);
        txtcontprogressBar = view.findViewById(R.id.txtcontprogressBar);
        subject_name_tx = view.findViewById(R.id.textView46);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so every view field is already bound when the request is
        // made.
        PreferenceHelper preferenceHelper = new PreferenceHelper(getContext());
        String medium = preferenceHelper.getString("medium");
        getAttendance(medium);
    }

    public void getAttendance(String medium) {

        String accept = getString(R.string.accept);
        String auth_header = "Bearer " + new PreferenceHelper(getActivity()).getString("");
        ApiInterface apiInterface = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
        // enqueue runs the request off the main thread and delivers the callbacks on the main
        // thread, where the views may be touched.
        apiInterface.getAttendance(accept, auth_header, medium).enqueue(new Callback<Attendance>() {
            @Override
            public void onResponse(@NonNull Call<Attendance> call, @NonNull Response<Attendance> response) {
                FragmentActivity activity = getActivity();

                // The reply can arrive after the fragment is detached; getResources and the views
                // are unusable then, so the response is dropped.
                if (!isAdded() || activity == null) {
                    return;
                }

                attendance = response.body();
                // A missing body or subject list leaves whatever the screen already shows.
                if (attendance == null || attendance.getAttendance() == null) return;
                List<Subject> subjects = attendance.getAttendance();
                // The adapter is only created here, after attendance is set, so click() can read
                // attendance without a null check.
                subjectsAdapter = new SubjectsAdapter(getActivity(), subjects, AttendanceFragment.this);
                subjects_rv.setAdapter(subjectsAdapter);

                // the first entry is the "all" item, which the chart leaves out
                List<Subject> subjectList = new ArrayList<>();
                subjectList.addAll(subjects);
                subjectList.remove(0);

                // Both stay 0 when the total is 0, so the chart centre shows "0.0%" and no
                // "Unattended" slice is added.
                float percentage = 0;
                int unattendedClass = 0;
                try {
                    if (attendance.getTotalAttendance() > 0) {
                        //this is percentage
                        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                        df.setRoundingMode(RoundingMode.UP);
                        // The float cast avoids integer division; for 45 of 60 classes this gives
                        // 75.0, and for 2 of 3 it gives 66.666…, which rounds up to "66.67". The
                        // Locale.US symbols keep the dot separator so Float.parseFloat can read
                        // the text back.
                        String percentage_str = df.format((Double.parseDouble("" + ((attendance.getUserAttendance()/((float)(attendance.getTotalAttendance())))*100))));
                        percentage = Float.parseFloat(percentage_str);
                        //this is unattended class
                        unattendedClass = attendance.getTotalAttendance() - attendance.getUserAttendance();
                    }

                    //set piechart
                    setPieChart(subjectList, "" + percentage, unattendedClass);
                } catch (Exception e) {
                    // A chart failure is only logged, so the summary below is still filled in.
                    Log.e("data", "chart", e);
                }

                // The bottom summary starts on the "all" view, matching the visible pie chart.
                setBottomAllSummary("" + attendance.getTotalAttendance(), attendance.getUserAttendance() + "/" + attendance.getTotalAttendance(), attendance.getRemark());
            }

            @Override
            public void onFailure(@NonNull Call<Attendance> call, @NonNull Throwable t) {
                // On failure the screen keeps its current content and only a log line is written.
                call.cancel();
                Log.e("data", "failure");
            }
        });
    }

    /**
     * Builds one slice per subject with attended classes, plus one slice for unattended classes,
     * and gives each slice its colour in the order the slices are added.
     */
    private void setPieChart(List<Subject> subjectList, String percentage, int unattendedClass) {
        int size = subjectList.size();
        // The colour array is sized for every subject plus the extra slice. Subjects with no
        // attended classes get no slice, so the later entries can stay unset.
        if (unattendedClass > 0) {
            size = subjectList.size() + 1;
        }
        List<Integer> colors = new Subject().getColor(size);
        ArrayList<PieEntry> entries = new ArrayList<>();
        int counter = 0;
        int[] colorCodes = new int[size];

        if (unattendedClass > 0) {
            entries.add(new PieEntry(unattendedClass, "Unattended"));
            colorCodes[counter] = getResources().getColor(colors.get(counter));
            counter++;
        }
        for (Subject subject : subjectList) {
            if (subject.getUserAttendence() > 0) {
                String label = subject.getSubject_title();
                // Any title containing "Math" becomes "Maths". Other titles longer than three
                // characters keep their first three, so "Physics" (length 7) becomes substring(0,
                // 3), which is "Phy".
                if (label.contains("Math")) {
                    label = "Maths";
                } else if (label.length() > 3) {
                    label = label.substring(0, label.length() - (label.length() - 3));
                }
                entries.add(new PieEntry(subject.getUserAttendence(), label));
                // counter advances only when a slice is added, so slice i always takes colour i.
                colorCodes[counter] = getResources().getColor(colors.get(counter));
                counter += 1;
            }
        }

        // The wide left and right offsets leave room for the value labels, which are drawn outside
        // the slices on leader lines.
        pieChart.setExtraOffsets(37, 10, 37, 25);

        pieChart.setRenderer(new CustomPieChartRenderer(pieChart, 10));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setUsingSliceColorAsValueLineColor(true);
        dataSet.setColors(ColorTemplate.createColors(colorCodes));
        dataSet.setValueTextColors(ColorTemplate.createColors(colorCodes));
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(12f);
        dataSet.setSliceSpace(1f);
        dataSet.setValueLineWidth(1.5f);
        // These settings shape the leader line from each slice to its label: where it starts
        // relative to the slice, and the lengths of its two segments.
        dataSet.setValueLinePart1OffsetPercentage(110.f);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setValueLinePart2Length(0.2f);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);


        PieData pieData = new PieData(dataSet);

        DecimalFormat format = new DecimalFormat("0.00");
        // The formatter prints each value with two decimals, and with a percent sign while percent
        // mode is on.
        pieData.setValueFormatter(new MyValueFormatter(format, pieChart));

        //make value in percentage
        pieChart.setUsePercentValues(true);

        pieChart.getDescription().setEnabled(false);

        // The centre shows the overall percentage passed in as text, such as "75.0%".
        pieChart.setCenterText(percentage + "%");
        pieChart.setCenterTextSize(20f);
        pieChart.setTransparentCircleAlpha(0);

        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setData(pieData);
        pieChart.animate();

        pieChart.setDrawMarkers(false);

        pieChart.setDrawEntryLabels(false);

        pieChart.getDescription().setEnabled(false);

        pieChart.setRotationEnabled(true);

        Legend legend = pieChart.getLegend();
        legend.setWordWrapEnabled(true);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        pieChart.invalidate();
    }

    @Override
    public void click(Subject subject) {
        // The "all" entry is matched by title, ignoring case.
        if (subject.getSubject_title().equalsIgnoreCase("all")) {
            pieChart.setVisibility(View.VISIBLE);

            progressBar.setVisibility(View.GONE);
            txtprogressBar.setVisibility(View.GONE);
            txtcontprogressBar.setVisibility(View.GONE);
            overalllabel_tx.setText(R.string.overall_attendance);
            // The "all" view redraws the overall summary from the stored response.
            setBottomAllSummary("" + attendance.getTotalAttendance(), attendance.getUserAttendance() + "/" + attendance.getTotalAttendance(), attendance.getRemark());

        } else {
            setBottomSummary(subject);
            overalllabel_tx.setText(R.string.overall_statistics);
            pieChart.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            txtprogressBar.setVisibility(View.VISIBLE);
            txtcontprogressBar.setVisibility(View.VISIBLE);

            // Resetting to 0 first means the new subject's value replaces the previous subject's
            // progress.
            progressBar.setProgress(0);
            if (subject != null) {
                setProgressBar(subject.getSubjectAttendance(), subject.getUserAttendence());
            }

        }
    }


    /**
     * Computes the attended share of one subject's classes and draws it on a 0–100 scale. For 7 of
     * 9 classes this is 77.777…, which rounds up to 77.78. A subject with no classes shows 0.0%.
     */
    private void setProgressBar(float subjectAttendance, float userattendance) {

        float attendance = 0;
        if (subjectAttendance > 0) {
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            df.setRoundingMode(RoundingMode.UP);
            String percentage = df.format((Double.parseDouble("" + ((userattendance / subjectAttendance) * 100))));
            attendance = Float.parseFloat(percentage);
        }
        txtprogressBar.setText(attendance + "%");
        progressBar.setProgressMax(100);
        progressBar.setProgress(attendance);
        progressBar.setProgressBarColor(Color.RED);
        progressBar.setBackgroundProgressBarColor(getResources().getColor(R.color.stroketwo));
        progressBar.setProgressBarWidth(8);
        progressBar.setBackgroundProgressBarWidth(3f);
        progressBar.setRoundBorder(true);
        progressBar.setStartAngle(0);
        progressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
    }

    /**
     * Shows one subject's total classes, attended/total ratio and remark in the bottom summary.
     */
    public void setBottomSummary(Subject subject) {
        subject_name_tx.setText(subject.getSubject_title());
        no_of_class_tx.setText("" + subject.getSubjectAttendance());
        attended_tx.setText(subject.getUserAttendence() + "/" + subject.getSubjectAttendance());
        analysis_tx.setText(subject.getRemark());
    }

    /**
     * Fills the same bottom views for all subjects together, using values already turned into text
     * by the caller.
     */
    public void setBottomAllSummary(String totalClasses, String attended, String remark) {
        subject_name_tx.setText("All Subjects");
        no_of_class_tx.setText(totalClasses);
        attended_tx.setText(attended);
        analysis_tx.setText(remark);
    }

    /**
     * Formats pie values with the given DecimalFormat. It adds a percent sign only while the
     * attached chart has percent mode on.
     */
    public static class MyValueFormatter extends PercentFormatter {

        DecimalFormat mFormat;
        PieChart mPieChart;

        public MyValueFormatter(DecimalFormat format, PieChart pieChart) {
            mFormat = format;
            mPieChart = pieChart;
        }

        @Override
        public String getFormattedValue(float value) {
            return mFormat.format(value) + "%";
        }

        @Override
        public String getPieLabel(float value, PieEntry pieEntry) {

            // The chart reference decides the format: with no chart, or with percent mode off, the
            // raw value is printed without a percent sign.
            if (mPieChart != null && mPieChart.isUsePercentValuesEnabled()) {
                // Converted to percent
                return getFormattedValue(value);
            } else {
                // raw value, skip percent sign
                return mFormat.format(value);
            }
        }
    }
}
