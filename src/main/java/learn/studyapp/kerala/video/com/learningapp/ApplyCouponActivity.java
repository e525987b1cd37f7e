/*
 * Lets the user pick or type a coupon code and hands it back to the activity that started this
 * one. onCreate sets up a RecyclerView with an empty ApplyCouponAdapter and then calls getCoupons.
 * getCoupons fetches the coupon list with the stored bearer token and swaps in a new adapter when
 * a body arrives. Tapping the apply text view returns the typed code as the "key" extra with
 * RESULT_OK and finishes.
 */
package learn.studyapp.kerala.video.com.learningapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import learn.studyapp.kerala.video.com.learningapp.Adapters.ApplyCouponAdapter;
import learn.studyapp.kerala.video.com.learningapp.Model.Coupons;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface;
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApplyCouponActivity extends AppCompatActivity {

    private RecyclerView rv;
    private ApplyCouponAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_coupon);
        backButton = findViewById(R.id.imageView10);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.textView3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The code is read from the field at tap time rather than kept in a field.
                String eTCode = ((EditText) findViewById(R.id.editTextTextPersonName2)).getText().toString();
                if (eTCode.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Please provide a coupon code", Toast.LENGTH_LONG).show();
                } else {
                    // The launching intent itself is reused as the result intent, so the caller
                    // receives its own extras plus "key".
                    final Intent i = getIntent();
                    i.putExtra("key", eTCode);
                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });
        rv = findViewById(R.id.rv);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setLayoutManager(new LinearLayoutManager(this));
        // An empty adapter is attached first so the list has an adapter before the asynchronous
        // fetch completes.
        adapter = new ApplyCouponAdapter(this, new ArrayList<>());
        rv.setAdapter(adapter);
        getCoupons();
    }

    public void getCoupons() {
        String accept = getString(R.string.accept);
        // Same bearer construction as the activation screen: "Bearer " plus the stored token
        // string.
        String authToken = "Bearer " + new PreferenceHelper(this).getString("");
        ApiInterface apiInterface = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
        Call<Coupons> call = apiInterface.coupons(accept, authToken);
        call.enqueue(new Callback<Coupons>() {
            @Override
            public void onResponse(Call<Coupons> call, Response<Coupons> response) {
                Coupons coupons = response.body();
                // Error responses carry no body
                if (coupons == null) {
                    return;
                }
                // On success the adapter is replaced rather than updated, so the RecyclerView
                // rebinds entirely from the returned list.
                List<Coupons.Data> couponsList = coupons.getCoupon();
                adapter = new ApplyCouponAdapter(ApplyCouponActivity.this, couponsList);
                rv.setAdapter(adapter);
            }

            @Override
            public void onFailure(Call<Coupons> call, Throwable t) {
                // Failures leave the initial empty list in place and are only logged.
                Log.e("data", "failure");
                call.cancel();
            }
        });
    }

    /**
     * Assigned in onCreate and used only to attach the back click listener.
     */
    private ImageView backButton;
}
