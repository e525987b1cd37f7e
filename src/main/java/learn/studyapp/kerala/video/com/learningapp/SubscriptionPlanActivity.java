/*
 * Lists the course plans fetched from the server and sends the chosen plan to online checkout,
 * pay-on-delivery registration, or free enrolment. onCreate wires the action panels and installs
 * an empty plan adapter. getPlans then replaces that adapter with the server's list and records
 * the course title. Each action reads the selected plan from whichever adapter is current at click
 * time. hidepaymentsec and viewpaymentsec switch between the two paid actions and the free
 * purchase panel. Both network requests share one non-cancelable progress dialog that their
 * callbacks dismiss.
 */
package learn.studyapp.kerala.video.com.learningapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import learn.studyapp.kerala.video.com.learningapp.Adapters.SliderplanAdapter;
import learn.studyapp.kerala.video.com.learningapp.Adapters.SubscriptionPlanAdapter;
import learn.studyapp.kerala.video.com.learningapp.Model.ApiResponse;
import learn.studyapp.kerala.video.com.learningapp.Model.CoursePlan;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface;
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz;
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SubscriptionPlanActivity extends AppCompatActivity {
    /**
     * Stays null until a plan response containing a course arrives; it is forwarded to
     * RegistrationActivity as the "title" extra.
     */
    private String title;
    ProgressDialog progressDialog;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SliderplanAdapter slider_adapter;
    private SubscriptionPlanAdapter adapter;
    private RecyclerView rv;
    /**
     * pay_online_lay and cod_lay are shown together and purchase_lay on its own, as set by
     * hidepaymentsec and viewpaymentsec; cl wraps the plan list.
     */
    private ConstraintLayout pay_online_lay, cod_lay, purchase_lay, cl;
    private TextView txtNoplan;
    private ImageView imgbackarrow;
    ConstraintLayout clsuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_plan);

        imgbackarrow = findViewById(R.id.imageView2);
        pay_online_lay = findViewById(R.id.constraintLayout8);
        purchase_lay = findViewById(R.id.constraintLayoutnew);
        cod_lay = findViewById(R.id.payondelivery);
        cl = findViewById(R.id.cl);
        clsuccess = findViewById(R.id.cl2);
        txtNoplan = findViewById(R.id.txt_noplan);
        TextView txtGohome = findViewById(R.id.txtGohome);
        // A single dialog instance is reused by getPlans and freecourse through setProgressDialog.
        progressDialog = new ProgressDialog(this);

        pay_online_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while reading the selected plan or starting the activity is
                // caught, leaving the user on this screen.
                try {
                    CoursePlan.Data currentPlan = adapter.getCoursePlan();
                    Integer plnId = currentPlan.getCourseplanid();
                    String price = currentPlan.getPlan_price();
                    // Checkout receives only the plan id and price, unlike the pay-on-delivery
                    // route below.
                    startActivity(new Intent(getApplicationContext(), PremiumCheckoutActivity.class).putExtra("id", plnId).putExtra("price", price));
                    finish();
                } catch (Exception e) {

                }
            }
        });

        cod_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CoursePlan.Data currentPlan = adapter.getCoursePlan();
                    // Passes the five extras RegistrationActivity reads: id, price, name, code and
                    // the course title.
                    startActivity(new Intent(getApplicationContext(), RegistrationActivity.class).putExtra("id", currentPlan.getCourseplanid()).putExtra("price", currentPlan.getPlan_price()).putExtra("name", currentPlan.getPlan_name()).putExtra("code", currentPlan.getPlan_code()).putExtra("title", title));
                    finish();
                } catch (Exception e) {
                }
            }
        });

        txtGohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SubscriptionPlanActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        purchase_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoursePlan.Data currentPlan = adapter.getCoursePlan();
                if (!Constantz.networkCheck(SubscriptionPlanActivity.this)) {
                    Toast.makeText(getApplicationContext(), "Network Failure", Toast.LENGTH_SHORT).show();
                } else {
                    // The plan id is turned into a string by concatenation, and discount and
                    // coupon are sent as "0".
                    freecourse(currentPlan.getCourseplanid() + "", currentPlan.getPlan_code(), currentPlan.getPlan_name(), "0", "0");
                }
            }
        });
        imgbackarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        rv = findViewById(R.id.recyclerView2);
        try {
            // An empty adapter is attached at once, so the RecyclerView and the click handlers
            // have an adapter before the plan request returns.
            adapter = new SubscriptionPlanAdapter(SubscriptionPlanActivity.this, new ArrayList<>(), "");
            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
            rv.setItemAnimator(itemAnimator);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);
            rv.setFocusable(false);
        } catch (Exception e) {

        }

        viewPager = findViewById(R.id.viewPager2);
        tabLayout = findViewById(R.id.tablayout);
        slider_adapter = new SliderplanAdapter(this);
        viewPager.setAdapter(slider_adapter);
        // The second argument makes the tabs refresh automatically when the slider adapter's data
        // changes.
        tabLayout.setupWithViewPager(viewPager, true);
        // Called last because its callback uses rv, cl and txtNoplan, which are all assigned
        // above.
        getPlans();

    }

    public void hidepaymentsec() {
        pay_online_lay.setVisibility(View.GONE);
        cod_lay.setVisibility(View.GONE);
        purchase_lay.setVisibility(View.VISIBLE);
    }

    public void viewpaymentsec() {
        pay_online_lay.setVisibility(View.VISIBLE);
        cod_lay.setVisibility(View.VISIBLE);
        purchase_lay.setVisibility(View.GONE);
    }


    /**
     * Shows the dialog and requests the plan list with the same Accept and Bearer headers used
     * elsewhere. A non-empty list replaces the adapter and shows cl, while an empty list hides cl
     * and shows the no-plan text. A null body or a failure only dismisses the dialog.
     */
    public void getPlans() {
        setProgressDialog();
        String accept = getString(R.string.accept);
        String authToken = "Bearer " + new PreferenceHelper(this).getString("");
        ApiInterface api = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
        Call<CoursePlan> call = api.coursePlan(accept, authToken);

        call.enqueue(new Callback<CoursePlan>() {
            @Override
            public void onResponse(Call<CoursePlan> call, Response<CoursePlan> response) {
                if (response.body() != null) {
                    if (response.body().getCourseplan() != null) {
                        List<CoursePlan.Data> planData = response.body().getCourseplan();
                        if (planData.size() != 0) {
                            cl.setVisibility(View.VISIBLE);
                            // The first plan's enabled flag is set before the list goes to the
                            // adapter.
                            planData.get(0).setIs_enabled(true);
                            // The response's current date is handed to the new adapter along with
                            // the plans; the click handlers read the adapter field, so they pick
                            // up this instance.
                            adapter = new SubscriptionPlanAdapter(SubscriptionPlanActivity.this, planData, response.body().getCurrent_date());
                            rv.setAdapter(adapter);
                            if (response.body().course != null)
                                title = response.body().getCourse().getCourse_title();
                            txtNoplan.setVisibility(View.GONE);
                            progressDialog.dismiss();
                        } else {
                            cl.setVisibility(View.GONE);
                            txtNoplan.setVisibility(View.VISIBLE);
                            progressDialog.dismiss();

                        }
                    }
                } else {
                    progressDialog.dismiss();
                }


            }

            @Override
            public void onFailure(Call<CoursePlan> call, Throwable t) {

                Log.e("data", "failure");
                call.cancel();
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Requests free enrolment with a fixed "success" status plus the stored mobile, email and
     * medium. When no email is stored, the hardcoded default email is sent instead. A "TRUE"
     * status reveals clsuccess; any other status shows the server's message as a toast.
     */
    public void freecourse(String id, String code, String name, String discount, String coupn) {
        setProgressDialog();
        String accept = getString(R.string.accept);
        String authToken = "Bearer " + new PreferenceHelper(this).getString("");
        String medium = new PreferenceHelper(this).getString("medium");
        String email = new PreferenceHelper(this).getString("email");
        // fall back to a default address when none is stored
        if (email == null || email.equals("")) {
            email = "contact@mail.example";
        }
        String mobile = new PreferenceHelper(this).getString("mobile");
        ApiInterface api = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
        Call<ApiResponse> call = null;
        call = api.free_course(accept, authToken, "success", id, code, name, mobile, email, discount, coupn, medium);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                if (response.body() != null) {
                    progressDialog.dismiss();
                    if (response.body().getStatus().equals("TRUE")) {
                        clsuccess.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(getApplicationContext(), response.body().getMessage() + "", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                Log.e("data", "failure");
                call.cancel();
                progressDialog.dismiss();
            }
        });

    }


    /**
     * Back always returns to MainActivity and closes this screen instead of popping to the caller.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(SubscriptionPlanActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * The dialog is made non-cancelable, so only the request callbacks can dismiss it.
     */
    private void setProgressDialog() {
        progressDialog.setMessage("loading..");
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
    }

}
