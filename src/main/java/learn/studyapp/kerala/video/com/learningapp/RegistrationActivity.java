/*
 * Collects a buyer's delivery details for a pay-on-delivery order of the plan passed in through
 * the launching intent, posts them to the server, and switches between panels to show the outcome.
 * onCreate reads the plan extras, fills the summary labels and wires the buttons. The proceed
 * button checks connectivity and calls setData, which validates the five fields before codserver
 * sends the request asynchronously. The response callback shows either the success or the failed
 * panel, and the retry panel resets to the form and replays the proceed click. Back and up
 * navigation both open MainActivity and finish this screen.
 */
package learn.studyapp.kerala.video.com.learningapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.rilixtech.Country;
import com.rilixtech.CountryCodePicker;

import learn.studyapp.kerala.video.com.learningapp.Model.ApiResponse;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface;
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz;
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegistrationActivity extends AppCompatActivity {
    Integer id;
    String price;
    String plan_code;
    String plan_name;
    private EditText etMobile, etAddress, etPincode, etLandmark, etName;
    private Button proceed_bt;
    CountryCodePicker ccp_lo;
    /**
     * Starts as "91" and is replaced with the phone code of whichever country the picker reports
     * as selected.
     */
    String _countrycode = "91";

    //for success page
    AppBarLayout appbar;
    /**
     * clproceed holds the form, clsuccess and clfailed the two outcomes; the response handler and
     * the retry listener set all three together so only one of them shows.
     */
    ConstraintLayout clsuccess, clfailed, clproceed;
    ConstraintLayout clretry;
    String titletx;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.bic_back);
        getSupportActionBar().setTitle("");
        // id falls back to 0 when the extra is absent, while the string extras come back null.
        id = getIntent().getIntExtra("id", 0);
        price = getIntent().getStringExtra("price");
        plan_name = getIntent().getStringExtra("name");
        plan_code = getIntent().getStringExtra("code");
        titletx = getIntent().getStringExtra("title");
        proceed_bt = findViewById(R.id.button2);
        TextView planname = findViewById(R.id.textView13);
        TextView prdname = findViewById(R.id.textView19);
        prdname.setText(titletx);
        ccp_lo = findViewById(R.id.ccp_lo);
        TextView plnpriceonly = findViewById(R.id.textView20);
        clretry = findViewById(R.id.constraintllayout8);
        TextView txtGohome = findViewById(R.id.txtGohome);
        appbar = findViewById(R.id.appbar);
        clproceed = findViewById(R.id.cl1);
        clsuccess = findViewById(R.id.cl2);
        clfailed = findViewById(R.id.cl3);
        clsuccess.setVisibility(View.GONE);
        clfailed.setVisibility(View.GONE);
        // Prefixes the rupee sign to the raw price string from the intent, so a price of "499"
        // shows as ₹499.
        plnpriceonly.setText("\u20B9" + price);
        planname.setText("BrainsPrep Premium(For " + plan_name + ")");

        etMobile = findViewById(R.id.editTextTextPersonName);
        etAddress = findViewById(R.id.editTextTextPersonName3);
        etPincode = findViewById(R.id.editTextTextPersonName4);
        etName = findViewById(R.id.editTextTextPersonName5);
        etLandmark = findViewById(R.id.editTextTextPersonName6);


        ccp_lo.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected(Country selectedCountry) {
                _countrycode = selectedCountry.getPhoneCode();
            }
        });
        // Connectivity is checked here and again inside setData, so a direct call to setData is
        // still guarded.
        proceed_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Constantz.networkCheck(RegistrationActivity.this)) {
                    Toast.makeText(getApplicationContext(), "Network Failure", Toast.LENGTH_SHORT).show();
                } else {
                    setData();
                }
            }
        });
        // Retry restores the form panel first, so if the replayed click fails validation or the
        // network check, the form is what the user sees.
        clretry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clsuccess.setVisibility(View.GONE);
                clproceed.setVisibility(View.VISIBLE);
                clfailed.setVisibility(View.GONE);
                // Re-runs the full proceed path with whatever the fields currently hold, rather
                // than resending the last request.
                proceed_bt.performClick();
            }
        });

        txtGohome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RegistrationActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });


    }


    /**
     * Fields are checked in the order mobile, address, pincode, name, landmark, and only the first
     * empty one gets an error. For example, with both mobile and name blank, only the mobile field
     * is flagged. A value of only spaces is not equal to "" and passes.
     */
    public void setData() {
        String name = etName.getText().toString();
        String phone = etMobile.getText().toString();
        String address = etAddress.getText().toString();
        String pincode = etPincode.getText().toString();
        String landmark = etLandmark.getText().toString();

        if (phone.equals("")) {
            etMobile.setFocusable(true);
            etMobile.setError("The mobile field is required.");
        } else if (address.equals("")) {
            etAddress.setFocusable(true);
            etAddress.setError("The address field is required.");
        } else if (pincode.equals("")) {
            etPincode.setFocusable(true);
            etPincode.setError("The pincode field is required.");
        } else if (name.equals("")) {
            etName.setFocusable(true);
            etName.setError("The name field is required.");
        } else if (landmark.equals("")) {
            etLandmark.setFocusable(true);
            etLandmark.setError("The landmark field is required.");
        } else {
            if (!Constantz.networkCheck(RegistrationActivity.this)) {
                Toast.makeText(getApplicationContext(), "Network Failure", Toast.LENGTH_SHORT).show();
            } else {
                codserver(name, phone, address, pincode, landmark);

            }
        }

    }

    /**
     * Back always goes to MainActivity rather than the previous screen; SubscriptionPlanActivity
     * finishes itself when it opens this one.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    /**
     * Builds the Authorization header as "Bearer " plus the stored token and reads the stored
     * medium. It sends them with the form values and the plan name and code taken from the intent.
     * The argument order must match the payondelivery declaration in ApiInterface.
     */
    private void codserver(String name, String phone, String address, String pincode, String landmark) {
        String pa = getString(R.string.accept);
        String accept = pa;
        String authToken = "Bearer " + new PreferenceHelper(this).getString("");
        String mdium = new PreferenceHelper(this).getString("medium");
        ApiInterface api = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
        Call<ApiResponse> call = null;

        call = api.payondelivery(accept, authToken, phone, name, address, landmark, pincode, mdium, plan_name, plan_code);


        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                Log.d("DJDJDJDJ", response.toString());
                // A null errorBody means Retrofit treated the HTTP status as successful; otherwise
                // only the status message is shown.
                if (response.errorBody() == null) {
                    ApiResponse res = response.body();
                    if (res != null) {
                        // The status must equal "TRUE" exactly; any other value, including a
                        // lowercase one, takes the failed branch.
                        if (res.getStatus().equals("TRUE")) {
                            // On success the order type and plan code are saved in preferences
                            // before the success panel is shown.
                            new PreferenceHelper(RegistrationActivity.this).putString("ptype", "ordered");
                            new PreferenceHelper(RegistrationActivity.this).putString("pplan", plan_code);
                            clsuccess.setVisibility(View.VISIBLE);
                            clproceed.setVisibility(View.GONE);
                            clfailed.setVisibility(View.GONE);
                            // The back arrow is swapped along with the app bar colour: the normal
                            // arrow on a white bar here, a white arrow on a coloured bar in the
                            // failed branch.
                            getSupportActionBar().setHomeAsUpIndicator(R.drawable.bic_back);
                            appbar.setBackgroundColor(getResources().getColor(R.color.white));
                        } else {
                            clsuccess.setVisibility(View.GONE);
                            clproceed.setVisibility(View.GONE);
                            clfailed.setVisibility(View.VISIBLE);
                            getSupportActionBar().setHomeAsUpIndicator(R.drawable.bic_backwhite);
                            appbar.setBackgroundColor(getResources().getColor(R.color.home_eight));


                        }

                    } else {
                        // Reached when the call succeeded but the body could not be read; the
                        // empty string concatenation turns a null message into the text "null".
                        Toast.makeText(getApplicationContext(), response.message() + "", Toast.LENGTH_LONG).show();

                    }
                } else {
                    Log.e("TAG", "Exception in no response");
                    Toast.makeText(getApplicationContext(), response.message() + "", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable e) {
                // A transport failure only logs; the panels stay as they were, so the form remains
                // visible for another attempt.
                Log.d("abc", "failure" + e.getMessage());
                call.cancel();

            }
        });
    }
}
