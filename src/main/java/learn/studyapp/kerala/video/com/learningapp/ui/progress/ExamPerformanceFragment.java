/*
 * Fetches an exam report for the medium stored in preferences and shows it as a horizontal subject
 * list, a pie chart and a block of summary texts. The report is kept in exam_report and reused by
 * click(): the entry titled "all" brings back the chart and the overall totals, and any other
 * subject hides the chart and shows a circular progress bar of its attended share with its own
 * totals. The adapter is only attached once a report has arrived, so exam_report is already set by
 * the time a click can happen. Every view is bound in onCreateView before the request starts.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.progress;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

import learn.studyapp.kerala.video.com.learningapp.Adapters.ExamSubjectsAdapter;
import learn.studyapp.kerala.video.com.learningapp.Model.Exam;
import learn.studyapp.kerala.video.com.learningapp.Model.ExamReport;
import learn.studyapp.kerala.video.com.learningapp.Model.Subject;
import learn.studyapp.kerala.video.com.learningapp.R;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface;
import learn.studyapp.kerala.video.com.learningapp.utils.CustomPieChartRenderer;
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ExamPerformanceFragment extends Fragment implements ExamSubjectsAdapter.AdapterClick {

    PieChart pieChart;
    RecyclerView subjects_rv;
    private CircularProgressBar progressBar;
    private TextView no_of_class_tx, attended_tx, analysis_tx, overalllabel_tx, subject_name_tx, txtprogressBar, txtcontprogressBar;
    private ExamReport exam_report;

    ExamSubjectsAdapter subjectsAdapter;

    public ExamPerformanceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.progress_exam_layout, container, false);

        pieChart = view.findViewById(R.id.imageView5);
        subjects_rv = view.findViewById(R.id.recyclerView);
        // Subjects scroll sideways as a single row, and nested scrolling is switched off so the
        // list does not fight the enclosing scroll container.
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
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The medium value read here is passed as-is as the request parameter, so the report
        // matches the medium chosen elsewhere in the app.
        PreferenceHelper preferenceHelper = new PreferenceHelper(getContext());
        String medium = preferenceHelper.getString("medium");
        getExamReport(medium);
    }

    public void getExamReport(String medium) {

        String accept = getString(R.string.accept);
        String token = "Bearer " + new PreferenceHelper(getActivity()).getString("");
        // Retrofit's enqueue runs the call in the background and on Android delivers onResponse
        // and onFailure on the main thread, so the view updates inside them are allowed.
        ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class).getExamReport(accept, token, medium).enqueue(new Callback<ExamReport>() {
            @Override
            public void onResponse(Call<ExamReport> call, Response<ExamReport> response) {
                FragmentActivity activity = getActivity();
                // The reply can arrive after the user leaves the page; calling getResources or
                // getString on a detached fragment throws, so the callback stops here.
                if (activity == null || isAdded() == false) {
                    return;
                }
                // A null body, such as an error response with no parsed report, or a report
                // without its result list, leaves the screen untouched.
                exam_report = response.body();
                if (exam_report == null || exam_report.getResult() == null) {
                    return;
                }
                // set up the subjects list adapter
                List<Exam> exams = exam_report.getResult();
                // The adapter reports taps back through click(), which is why this fragment is
                // passed as the listener.
                subjectsAdapter = new ExamSubjectsAdapter(getActivity(), exams, ExamPerformanceFragment.this);
                subjects_rv.setAdapter(subjectsAdapter);

                // the first entry is left out of the pie chart
                List<Exam> examList = new ArrayList<>();
                examList.addAll(exams);
                examList.remove(0);
                try {
                    float percentage = 0;
                    int unattempted = 0;
                    // With zero total exams, percentage and unattempted both stay 0, so the centre
                    // reads "0.0%" and no unattempted slice is added.
                    if (exam_report.getTotalexam() > 0) {
                        DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
                        df.setRoundingMode(RoundingMode.UP);
                        // The share is formatted to two decimals, rounding up, and parsed back to
                        // a float; Locale.US keeps '.' as the separator so Float.parseFloat
                        // accepts it. Example: 1 of 3 gives 33.333332, which becomes "33.34" and
                        // then 33.34f.
                        percentage = Float.parseFloat(df.format(Double.parseDouble((exam_report.getUserexam()/(float)exam_report.getTotalexam() * 100f) + "")));

                        unattempted = exam_report.getTotalexam() - exam_report.getUserexam();
                    }

                    // A failure while building the chart is only logged, so the summary texts
                    // below are still filled in.
                    setPieChart(examList, percentage + "", unattempted);
                } catch (Exception e) {
                    Log.e("data", "chart", e);
                }

                setBottomAllSummary(exam_report.getTotalexam() + "", exam_report.getUserexam() + "/" + exam_report.getTotalexam(), exam_report.getAvgscore() + "");
            }

            @Override
            public void onFailure(Call<ExamReport> call, Throwable th) {
                call.cancel();
                Log.e("data", "failure");
            }
        });
    }

    @Override
    public void click(Exam exam) {

        // The match ignores case, so "All" and "ALL" also restore the overall view.
        if (exam.getSubject_title().equalsIgnoreCase("all")) {
            pieChart.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            txtprogressBar.setVisibility(View.GONE);
            txtcontprogressBar.setVisibility(View.GONE);
            overalllabel_tx.setText(R.string.overall_performance);
            setBottomAllSummary(exam_report.getTotalexam() + "", exam_report.getUserexam() + "/" + exam_report.getTotalexam(), exam_report.getAvgscore() + "");
        } else {
            setBottomSummary(exam);

            pieChart.setVisibility(View.GONE);

            progressBar.setVisibility(View.VISIBLE);
            txtprogressBar.setVisibility(View.VISIBLE);
            txtcontprogressBar.setVisibility(View.VISIBLE);
            overalllabel_tx.setText(R.string.overall_statistics);
            // The progress is reset to 0 first, so a subject with no exams does not keep the
            // previous subject's value.
            progressBar.setProgress(0);
            if (exam != null) {
                setProgressBar(exam.getExamcount(), exam.getAttendedcount());
            }
        }
    }

    /**
     * Builds one slice for unattempted exams (only when there are any) followed by one slice per
     * subject that has both exams and attended exams; the slice values are attended counts.
     */
    private void setPieChart(List<Exam> examList, String percentage, int unattempted) {

        int size = examList.size();
        if(unattempted > 0) {
            size = examList.size() + 1;
        }

        // Colours are fetched for the highest possible slice count, and each slice takes the
        // colour at its own index, so the unattempted slice always gets colors.get(0).
        List<Integer> colors = new Subject().getColor(size);
        ArrayList<PieEntry> pieEntries = new ArrayList<>();
        int[] arrColor = new int[size];

        int position = 0;
        if(unattempted > 0) {
            pieEntries.add(new PieEntry(unattempted, "Unattemped"));
            arrColor[position] = getResources().getColor(colors.get(position));
            position++;
        }

        for (Exam exam : examList) {
            if(exam.getExamcount() > 0 && exam.getAttendedcount() > 0) {
                String title = exam.getSubject_title();
                // Titles containing "Math" become "Maths"; any other title longer than three
                // characters is cut to its first three. Example: "Physics" has length 7, diffLen
                // is 4, and substring(0, 3) gives "Phy".
                if(title.contains("Math")) {
                    title = "Maths";
                } else {
                    if(title.length() > 3) {
                        int diffLen = title.length() - 3;
                        title = title.substring(0, title.length() - diffLen);
                    }
                }
                pieEntries.add(new PieEntry(exam.getAttendedcount(), title));
                arrColor[position] = getResources().getColor(colors.get(position));
                position++;
            }
        }

        // The wide left and right offsets (left, top, right, bottom) leave room for the value
        // labels drawn outside the slices.
        pieChart.setExtraOffsets(37f, 10f, 37f, 25f);
        CustomPieChartRenderer customPieChartRenderer = new CustomPieChartRenderer(pieChart, 10);
        pieChart.setRenderer(customPieChartRenderer);

        PieDataSet dataSet = new PieDataSet(pieEntries, "");

        // Value lines and value text take each slice's own colour, so every outside label can be
        // linked to its slice.
        dataSet.setUsingSliceColorAsValueLineColor(true);
        dataSet.setColors(ColorTemplate.createColors(arrColor));
        dataSet.setValueTextColors(ColorTemplate.createColors(arrColor));
        dataSet.setDrawValues(true);
        dataSet.setValueTextSize(12);
        dataSet.setSliceSpace(1f);
        dataSet.setValueLineWidth(1.5f);
        dataSet.setValueLinePart1OffsetPercentage(110.f);
        dataSet.setValueLinePart1Length(0.6f);
        dataSet.setValueLinePart2Length(0.2f);
        dataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        PieData pieData = new PieData(dataSet);

        DecimalFormat newFormat = new DecimalFormat("0.00");
        pieData.setValueFormatter(new MyValueFormatter(newFormat, pieChart));

        // With percent values on, the chart passes each slice's share of the total to
        // MyValueFormatter. Example: slices of 2, 3 and 5 show as 20.00%, 30.00% and 50.00%.
        pieChart.setUsePercentValues(true);
        pieChart.getDescription().setEnabled(false);
        // percentage is the float's string form, so 50 percent shows as "50.0%".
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
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);

        pieChart.invalidate();
    }

    /**
     * PercentFormatter subclass that formats with the given DecimalFormat; it adds "%" only while
     * the linked chart is in percent mode.
     */
    public static class MyValueFormatter extends PercentFormatter {
        DecimalFormat mFormat;
        PieChart mPieChart;

        public MyValueFormatter(DecimalFormat format, PieChart pieChart) {
            this.mFormat = format;
            this.mPieChart = pieChart;
        }

        @Override
        public String getFormattedValue(float value) {
            // Used for every value, so a "%" is always appended no matter which chart mode is
            // active.
            return this.mFormat.format((double) value) + "%";
        }

        @Override
        public String getPieLabel(float value, PieEntry pieEntry) {
            PieChart pieChart = this.mPieChart;
            // Raw slice values are formatted without a sign when the chart is missing or percent
            // mode is off.
            if (pieChart != null && pieChart.isUsePercentValuesEnabled()) {
                return getFormattedValue(value);
            } else {
                return this.mFormat.format((double) value);
            }
        }
    }

    /**
     * Uses the same round-up, two-decimal percentage as the overall share. Example: total 8 and
     * attended 3 give 37.5, formatted as "37.50", so the label reads "37.5%". A total of 0 leaves
     * the bar at 0.
     */
    private void setProgressBar(float total, float attended) {
        float percentage = 0;
        if (total > 0) {
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            df.setRoundingMode(RoundingMode.UP);
            percentage = Float.parseFloat(df.format(Double.parseDouble((attended / total * 100f) + "")));
        }

        progressBar.setProgress(percentage);
        txtprogressBar.setText(percentage+"%");
        // The maximum is 100 so that the percentage fills the matching fraction of the ring.
        progressBar.setProgressMax(100f);
        progressBar.setProgressBarColor(Color.RED);
        progressBar.setBackgroundProgressBarColor(getResources().getColor(R.color.stroketwo));
        progressBar.setProgressBarWidth(8);
        progressBar.setBackgroundProgressBarWidth(3);
        progressBar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        progressBar.setRoundBorder(true);
        progressBar.setStartAngle(0.0f);
        progressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
    }

    /**
     * Shows one subject's title, exam count, attended/total and obtained score in the shared
     * summary fields.
     */
    public void setBottomSummary(Exam exam) {
        subject_name_tx.setText(exam.getSubject_title());
        no_of_class_tx.setText(exam.getExamcount() + "");
        attended_tx.setText(exam.getAttendedcount() + "/" + exam.getExamcount());
        analysis_tx.setText(exam.getObtainedscore() + "");
    }

    /**
     * Fills the same four fields as setBottomSummary, but with the report-wide totals passed in
     * already formatted as strings.
     */
    public void setBottomAllSummary(String totalExams, String attended, String avgScore) {
        subject_name_tx.setText("All Subjects");
        no_of_class_tx.setText(totalExams);
        attended_tx.setText(attended);
        analysis_tx.setText(avgScore);
    }
}
