/*
 * Screen where the user enters a premium activation code and sends it to the server. onCreate
 * wires a back image and an activate text view. Tapping activate checks that a code was entered
 * and that the network is available, then calls actvationcode. That method sends the code,
 * together with the stored medium and plan preferences, through the Retrofit ApiInterface. A
 * "true" status stores ptype as premium, opens ActivatePremiumConfirmationActivity and closes this
 * screen; any other outcome only shows a toast.
 */
package learn.studyapp.kerala.video.com.learningapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import learn.studyapp.kerala.video.com.learningapp.Model.ApiResponse;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface;
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz;
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivatePremiumActivity extends AppCompatActivity {
    private EditText etCode;
    /**
     * Extras of the launching intent, kept so onBackPressed can choose where to return; null when
     * the intent carried none.
     */
    Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_brainsprep_premium);
        bundle = getIntent().getExtras();
        etCode = findViewById(R.id.editTextTextcode);
        TextView tvActivate = findViewById(R.id.textView3);
        ImageView imageButton = findViewById(R.id.imageView3);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field is marked with an error message and no request is sent.
                if (etCode.getText().toString().equals("")) {
                    etCode.setFocusable(true);
                    etCode.setError("Activation code is required");
                } else {
                    // The request is only sent when Constantz.networkCheck reports a connection;
                    // otherwise a short toast is shown.
                    boolean val = Constantz.networkCheck(ActivatePremiumActivity.this);
                    if (!val) {
                        Toast.makeText(getApplicationContext(), "Network Failure", Toast.LENGTH_SHORT).show();
                    } else {
                        actvationcode(etCode.getText().toString().trim());
                    }
                }
            }
        });

    }

    private void actvationcode(String code) {
        String accept = getString(R.string.accept);
        // The auth value is "Bearer " followed by the token string read from PreferenceHelper.
        String cookie = "Bearer " + new PreferenceHelper(ActivatePremiumActivity.this).getString("");
        final String medium = new PreferenceHelper(ActivatePremiumActivity.this).getString("medium");
        String plan = new PreferenceHelper(ActivatePremiumActivity.this).getString("pplan");
        ApiInterface apiInterface = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
        // Arguments follow ApiInterface.activate's order: accept header, bearer value, code,
        // medium, plan.
        Call<ApiResponse> call = apiInterface.activate(accept, cookie, code, medium, plan);
        call.enqueue(new Callback<ApiResponse>() {
            @Override
            public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
                Log.d("DJDJDJDJ", response.toString());
                // A null errorBody means a successful HTTP status, so Retrofit puts the parsed
                // ApiResponse in body(). That body can still be null, and then nothing is shown to
                // the user.
                if (response.errorBody() == null) {
                    ApiResponse brainsprepResponse = response.body();
                    if (brainsprepResponse != null) {
                        String status = brainsprepResponse.getStatus();
                        // Status is compared as the string "true". Any other value shows the
                        // server's message instead.
                        if (status.equals("true")) {
                            // The premium flag is stored before navigating away. finish() then
                            // removes this form, so pressing back on the confirmation screen does
                            // not return here.
                            new PreferenceHelper(ActivatePremiumActivity.this).putString("ptype", "premium");
                            startActivity(new Intent(getApplicationContext(), ActivatePremiumConfirmationActivity.class));
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "" + brainsprepResponse.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Log.e("TAG", "Exception in no response");
                    // For non-2xx responses the toast shows the HTTP status message, not a parsed
                    // ApiResponse message.
                    Toast.makeText(getApplicationContext(), "" + response.message(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ApiResponse> call, Throwable t) {
                // Network or conversion failures only show a toast with the throwable's message.
                Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_LONG).show();

                call.cancel();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Any extras at all on the launching intent send the user to MyProfileActivity; with no
        // extras the user goes to MainActivity. Both paths start a new activity and finish this
        // one instead of popping the back stack.
        if (bundle == null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, MyProfileActivity.class));
            finish();
        }
    }
}
