/*
 * Runs the premium plan checkout screen. It loads the plan's price summary from the server, lets
 * the user apply a percentage coupon, asks the server for a payment order id, opens the Razorpay
 * checkout for that order and reports the outcome back to the server. The text in to_be_paid_tx
 * decides what is charged: getPayment and validateCoupon write it, and both the proceed button and
 * startPayment parse it back and convert rupees to paise. The steps run in order createorderId,
 * startPayment, one of the payment callbacks, then paymentresponse, because each reads fields
 * (orderid, amt, courseplanid, plan_code, points_used) set by an earlier step. The panels
 * clproceed, clsuccess and clfailed are switched so only one shows after a payment result or a
 * retry.
 */
package learn.studyapp.kerala.video.com.learningapp;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import learn.studyapp.kerala.video.com.learningapp.Model.ApiResponse;
import learn.studyapp.kerala.video.com.learningapp.Model.Payment;
import learn.studyapp.kerala.video.com.learningapp.Model.ValidateCoupon;
import learn.studyapp.kerala.video.com.learningapp.Model.orderResponseModel;
import learn.studyapp.kerala.video.com.learningapp.dialog.CouponAppliedConfDialog;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient;
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface;
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz;
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper;

import org.json.JSONObject;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the Razorpay result listener so the checkout opened in startPayment reports back
 * through onPaymentSuccess and onPaymentError.
 */
public class PremiumCheckoutActivity extends AppCompatActivity implements PaymentResultWithDataListener {
  private TextView title, title_tx;
  TextView actual_price_tx;
  private TextView gems_count_tx;
  private TextView txtDiscounthead;
  private TextView to_be_paid_tx;
  TextView course_price;
  Integer id;
  /**
   * Sent to verify_payment as points used; getPayment sets it to the server discount and
   * validateCoupon resets it to 0.0.
   */
  Double points_used = 0.0;
  /**
   * Charge in paise as an unrounded Double, set by the proceed button and again by startPayment;
   * its toString is sent as the amount in both payment callbacks.
   */
  Double amt;
  /**
   * Original price from the launching intent; coupon discounts and savings are computed from it,
   * not from the amount currently shown.
   */
  String price;
  AppBarLayout appbar;
  /**
   * Order id from create_order; createorderId must set it before startPayment passes it to
   * checkout.
   */
  String orderid;
  private TextView txtsub_gems;
  private TextView txtsub_tobepaid;
  ProgressDialog progressDialog;
  ConstraintLayout clApplycoupon, clproceed, clsuccess, clfailed, clretry, clcontact;
  /**
   * Filled by getPayment and sent to verify_payment; plan_code is also stored as pplan after a
   * verified success.
   */
  String courseplanid, plan_name, plan_code;
  private TextView offer_name_tx, offer_applied_desp;
  private Button proceed_bt;
  /**
   * True while no coupon is applied, so a tap on the coupon row opens ApplyCouponActivity. After a
   * valid coupon it is false, and the same tap calls getPayment, which reloads server prices and
   * removes the coupon.
   */
  Boolean applyflag = true;
  /**
   * Built on each contact tap and kept so onRequestPermissionsResult can start the call once
   * CALL_PHONE is granted.
   */
  Intent callintent;
  private static final int REQUEST_PHONE_CALL = 1;
  ImageView apply_coupon_img;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_premium_checkout);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.bic_back);
    getSupportActionBar().setTitle("");
    progressDialog = new ProgressDialog(this);
    txtsub_gems = findViewById(R.id.textView28);
    txtsub_tobepaid = findViewById(R.id.textView31);
    offer_name_tx = findViewById(R.id.textView21);
    offer_applied_desp = findViewById(R.id.textView22);
    proceed_bt = findViewById(R.id.button);
    clretry = findViewById(R.id.constraintllayout8);
    TextView txtGohome = findViewById(R.id.txtGohome);
    appbar = findViewById(R.id.appbar);
    txtDiscounthead = findViewById(R.id.textView26);
    clproceed = findViewById(R.id.cl1);
    clsuccess = findViewById(R.id.cl2);
    clfailed = findViewById(R.id.cl3);
    clApplycoupon = findViewById(R.id.constraintLayout6);
    clcontact = findViewById(R.id.clcontact);
    clsuccess.setVisibility(View.GONE);
    clfailed.setVisibility(View.GONE);

    // id defaults to 0 when the extra is absent.
    id = (getIntent().getIntExtra("id", 0));
    price = getIntent().getStringExtra("price");


    // The Retrofit callback is posted to the main thread, so it runs after onCreate finishes and
    // the views assigned below are already set.
    getPayment(id);
    title = findViewById(R.id.textView13);
    title_tx = findViewById(R.id.textView19);
    actual_price_tx = findViewById(R.id.textView25);
    gems_count_tx = findViewById(R.id.textView27);
    to_be_paid_tx = findViewById(R.id.textView30);
    course_price = findViewById(R.id.textView20);
    // The price extra fills all three amounts until the server summary overwrites course_price and
    // to_be_paid_tx.
    course_price.setText("₹" + price);
    actual_price_tx.setText("₹" + price);
    to_be_paid_tx.setText("₹" + price);
    apply_coupon_img = findViewById(R.id.imageView8);
    apply_coupon_img.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (applyflag) {
          Intent i = new Intent(getApplicationContext(), ApplyCouponActivity.class);
          startActivityForResult(i, 100);
        } else {
          getPayment(id);
        }
      }
    });
    clApplycoupon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (applyflag) {
          Intent i = new Intent(getApplicationContext(), ApplyCouponActivity.class);
          startActivityForResult(i, 100);
        } else {
          getPayment(id);
        }
      }
    });
    proceed_bt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!Constantz.networkCheck(PremiumCheckoutActivity.this)) {
          Toast.makeText(getApplicationContext(), "Network Failure", Toast.LENGTH_SHORT).show();
        } else {
          // The charged amount is whatever getPayment or validateCoupon last wrote. For example
          // "₹399.20" becomes 399.2, which becomes 39920 paise below.
          String amount = to_be_paid_tx.getText().toString().replace("₹", "");
          amt = Double.parseDouble(amount);
          // amount is sent in paise
          amt = amt * 100;
          // Math.round absorbs floating error from the multiplication before the int cast, so
          // 399.2 × 100 ends as exactly 39920.
          int ate = (int) Math.round(amt);
          createorderId(id, ate + "");
        }
      }
    });

    // Retry returns to the proceed panel and re-runs the proceed button, which requests a fresh
    // order id instead of reusing orderid.
    clretry.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        clsuccess.setVisibility(View.GONE);
        clproceed.setVisibility(View.VISIBLE);
        clfailed.setVisibility(View.GONE);
        proceed_bt.performClick();
      }
    });
    txtGohome.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent i = new Intent(PremiumCheckoutActivity.this, MainActivity.class);
        startActivity(i);
        finish();
      }
    });
    clcontact.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String phone = "5550100123";
        callintent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // Without CALL_PHONE the call is deferred to onRequestPermissionsResult, which starts the
        // callintent stored just above.
        if (ActivityCompat.checkSelfPermission(PremiumCheckoutActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(PremiumCheckoutActivity.this, new String[] { Manifest.permission.CALL_PHONE }, REQUEST_PHONE_CALL);
        } else {
          startActivity(callintent);
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request 100 with RESULT_OK is handled, and the coupon code comes back in the "key"
    // extra. Any exception, such as a null data intent, is shown as a toast.
    try {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 100) {
        if (resultCode == RESULT_OK) {
          String requestResult = data.getStringExtra("key");
          validateCoupon(requestResult);
        }
      }
    } catch (Exception e) {
      Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Checks couponcode with the server and, if valid, applies it as a percentage off the original
   * price. Status is compared with "true" ignoring case. Worked example: price "499" and discount
   * "20" give 499 − 0.20 × 499 = 399.20 to pay and 99.80 saved.
   */
  public void validateCoupon(String couponcode) {
    final String authToken = new PreferenceHelper(this).getString("");

    final String Authorization = getString(R.string.accept);
    final String bearer = "Bearer " + authToken;
    ApiInterface apiInterface = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
    Call<ValidateCoupon> call = apiInterface.validateCoupon(Authorization, bearer, couponcode);
    call.enqueue(new Callback<ValidateCoupon>() {
      @Override
      public void onResponse(Call<ValidateCoupon> call, Response<ValidateCoupon> response) {
        ValidateCoupon result = response.body();
        // A null body, as on an HTTP error, shows the response message and leaves prices
        // unchanged.
        if (result == null) {
          Toast.makeText(getApplicationContext(), "" + response.message(), Toast.LENGTH_LONG).show();
          return;
        }
        if (result.getStatus().equalsIgnoreCase("true")) {
          double finalamount = Double.parseDouble(price);
          double discount = Double.parseDouble(result.getCoupon().getDiscount());
          CouponAppliedConfDialog dailog = new CouponAppliedConfDialog(PremiumCheckoutActivity.this);
          // With applyflag false, the next tap on the coupon row reloads server prices through
          // getPayment and so removes the coupon.
          applyflag = false;
          apply_coupon_img.setBackgroundResource(R.drawable.ic_close_payment);
          dailog.setData(result.getCoupon(), discount, price);
          dailog.show();

          // discount is a percentage of the original price
          double finalprice = finalamount - ((discount / 100) * finalamount);
          // Locale.US keeps a dot as the decimal separator, so the proceed button and startPayment
          // can parse this text back with Double.parseDouble.
          to_be_paid_tx.setText("₹" + String.format(Locale.US, "%.2f", finalprice));
          course_price.setText("₹" + String.format("%.2f", finalprice));
          double saving_amount = Double.parseDouble(price) - finalprice;
          txtDiscounthead.setText("Coupon Discount");
          // gems_count_tx is reused for the coupon saving, and its heading was changed just above.
          gems_count_tx.setText("₹" + String.format("%.2f", saving_amount));
          txtsub_tobepaid.setText("You are saving Rs." + String.format("%.2f", saving_amount) + " with this purchase");
          // The coupon price ignores the server discount, so points used is cleared and
          // verify_payment reports zero.
          points_used = 0.0;

          offer_name_tx.setText(result.getCoupon().getCouponcode() + " Applied");
          offer_applied_desp.setText("Offer applied successfully");
          txtsub_gems.setText(result.getCoupon().getCouponcode() + " Applied");
        } else {
          Toast.makeText(getApplicationContext(), result.getMessage(), Toast.LENGTH_LONG).show();
        }
      }
      @Override
      public void onFailure(Call<ValidateCoupon> call, Throwable t) {
        // A failed call is only logged and the screen keeps its current prices.
        Log.e("data", "failure");
      }
    });
  }


  /**
   * Loads the plan summary for the course id and returns the screen to its no-coupon state:
   * applyflag is true, the coupon texts and icon are restored, and prices come from the server. A
   * null body or failed call changes nothing.
   */
  public void getPayment(int id) {
    final String authToken = new PreferenceHelper(this).getString("");
    final String Authorization = getString(R.string.accept);
    final String bearer = "Bearer " + authToken;
    ApiInterface apiInterface = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
    Call<Payment> call = apiInterface.getPayment(Authorization, bearer, "" + id);
    call.enqueue(new Callback<Payment>() {
      @Override
      public void onResponse(Call<Payment> call, Response<Payment> response) {
        if (response.body() != null) {
          applyflag = true;
          apply_coupon_img.setBackgroundResource(R.drawable.ic_back);
          offer_name_tx.setText(getString(R.string.apply_couponn));
          offer_applied_desp.setText(getString(R.string.get_extra_discount_on_buying_courses));
          Payment payment = response.body();
          // Kept for paymentresponse, which sends these plan fields to verify_payment.
          courseplanid = payment.getCourseplan().getCourseplanid();
          plan_code = payment.getCourseplan().getPlan_code();
          plan_name = payment.getCourseplan().getPlan_name();
          title.setText("StudyPlus Premium(For " + payment.getCourseplan().getPlan_name() + ")");
          course_price.setText("₹" + payment.getFinalamount());
          title_tx.setText(payment.getCourse().getCourse_title());
          // The server discount is recorded as points used and shown as the wallet deduction.
          points_used = payment.getDiscount();
          gems_count_tx.setText("₹" + payment.getDiscount());
          to_be_paid_tx.setText("₹" + payment.getFinalamount());
          // A balance of 10 gems or fewer shows the no-balance message.
          if (payment.getGems() > 10) {
            txtsub_gems.setText("Use " + payment.getGems() + " coins balance on this purchase");
          } else {
            txtsub_gems.setText("No minimum wallet balance in account");
          }
          // Saving is measured against the price extra, e.g. 499 − 449 gives 50.00.
          double saving_amount = Double.parseDouble(price) - payment.getFinalamount();
          txtsub_tobepaid.setText("You are saving Rs." + String.format("%.2f", saving_amount) + " with this purchase");
        }
      }

      @Override
      public void onFailure(Call<Payment> call, Throwable t) {
        Log.e("data", "failure");
      }
    });
  }

  /**
   * Opens Razorpay checkout for orderid. Email falls back to a default when the stored one is null
   * or empty, while name and mobile are sent as stored. The paise amount is recomputed from
   * to_be_paid_tx the same way the proceed button does, so create_order and checkout get the same
   * value.
   */
  public void startPayment() {
    String email = "studyplus@mail.example";
    if (new PreferenceHelper(this).getString("email") == null || new PreferenceHelper(this).getString("email").equals("")) {
      email = "studyplus@mail.example";
    } else {
      email = new PreferenceHelper(this).getString("email");
    }
    String name = new PreferenceHelper(this).getString("name");
    String phone = new PreferenceHelper(this).getString("mobile");
    String s = to_be_paid_tx.getText().toString();
    String amount = s.replace("₹", "");
    amt = Double.parseDouble(amount);
    amt = amt * 100;
    int ate = (int) Math.round(amt);

    final Activity activity = this;
    final Checkout co = new Checkout();

    try {
      JSONObject options = new JSONObject();
      options.put("name", name);
      options.put("description", title.getText().toString());
      options.put("order_id", orderid);
      options.put("image", "https://s3.amazonaws.com/rzp-mobile/images/rzp.png");
      options.put("currency", "INR");
      options.put("amount", "" + ate);
      JSONObject preFill = new JSONObject();
      preFill.put("email", email);
      preFill.put("contact", phone);
      options.put("prefill", preFill);
      // Errors while building options or opening checkout are only printed; createorderId has
      // already dismissed the spinner.
      co.open(activity, options);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onPaymentSuccess(String s, PaymentData paymentData) {
    final String signature = paymentData.getSignature();
    final String rzpaymentid = paymentData.getUserEmail();
    final String rzcontact = paymentData.getUserContact();

    clsuccess.setVisibility(View.VISIBLE);
    clproceed.setVisibility(View.GONE);

    clfailed.setVisibility(View.GONE);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.bic_back);
    appbar.setBackgroundColor(getResources().getColor(R.color.white));

    try {
      setProgressDialog();

      // amt still holds the paise value last computed in startPayment.
      paymentresponse("success", s, signature, "", "", rzcontact, rzpaymentid, amt.toString());
    } catch (Exception e) {
      Toast.makeText(this, "" + e.toString(), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onPaymentError(int i, String s, PaymentData paymentData) {
    final String erorrCode = i + "";
    final String rzpaymentid = paymentData.getUserEmail();
    final String rzcontact = paymentData.getUserContact();

    clsuccess.setVisibility(View.GONE);
    clproceed.setVisibility(View.GONE);
    clfailed.setVisibility(View.VISIBLE);
    getSupportActionBar().setHomeAsUpIndicator(R.drawable.bic_backwhite);
    appbar.setBackgroundColor(getResources().getColor(R.color.home_eight));

    // Exceptions while reporting the error are swallowed, so only the failure panel is shown.
    try {
      setProgressDialog();
      paymentresponse("error", "", "", erorrCode, s, rzcontact, rzpaymentid, amt.toString());
    } catch (Exception e) {

    }
  }

  /**
   * Non-cancelable spinner shared by createorderId and both payment callbacks; every callback path
   * of those network calls dismisses it.
   */
  private void setProgressDialog() {
    progressDialog.setMessage("loading..");
    progressDialog.setCancelable(false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    progressDialog.show();
  }

  /**
   * Reports a payment outcome to verify_payment with the plan fields, points_used and the stored
   * "medium" preference as account type. Every branch dismisses the spinner. Only a reply with
   * status exactly "TRUE" to a "success" report marks the user premium, by storing ptype and
   * pplan.
   */
  private void paymentresponse(final String status, final String pay_id, final String signature, final String errorCode, final String errormsg, final String contact, final String emailid, String amount) {

    final String Authorization = getString(R.string.accept);
    final String bearer = "Bearer " + new PreferenceHelper(this).getString("");
    final String account_type = new PreferenceHelper(this).getString("medium");
    ApiInterface apiInterface = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
    Call<ApiResponse> call = apiInterface.verify_payment(Authorization, bearer, status
       , courseplanid, plan_code, plan_name, pay_id, signature, errorCode, errormsg, contact, emailid, amount, points_used.toString(), account_type);
    call.enqueue(new Callback<ApiResponse>() {
      @Override
      public void onResponse(Call<ApiResponse> call, Response<ApiResponse> response) {
        Log.d("DJDJDJDJ", response.toString());
        if (response.errorBody() == null) {
          ApiResponse myAuth = response.body();
          if (myAuth != null) {
            if (myAuth.getStatus().equals("TRUE")) {
              progressDialog.dismiss();
              if (status.equals("success")) {
                new PreferenceHelper(PremiumCheckoutActivity.this).putString("ptype", "premium");
                new PreferenceHelper(PremiumCheckoutActivity.this).putString("pplan", plan_code);
              }
            } else {
              progressDialog.dismiss();
            }
          } else {
            // A null body without an error body shows the HTTP message.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "" + response.message(), Toast.LENGTH_LONG).show();
          }
        } else {
          progressDialog.dismiss();
        }

      }

      @Override
      public void onFailure(Call<ApiResponse> call, Throwable t) {
        progressDialog.dismiss();
        Log.d("abc", "failure" + t.getMessage());
        call.cancel();
        Toast.makeText(PremiumCheckoutActivity.this, "" + t.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });
  }

  @Override
  public void onBackPressed() {
    Intent i = new Intent(this, MainActivity.class);
    startActivity(i);
    finish();
  }

  @Override
  public boolean onSupportNavigateUp() {
    // The toolbar's up arrow behaves the same as back.
    onBackPressed();
    return true;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_PHONE_CALL:
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startActivity(callintent);
        }
        return;

    }
  }

  /**
   * Shows the spinner, then asks create_order for an order id for amount, given in paise as a
   * string, with the stored user id and course_id. On status "TRUE" with a non-empty id it stores
   * orderid and calls startPayment. A "TRUE" reply without an id stops silently, after the spinner
   * is dismissed.
   */
  public void createorderId(Integer course_id, String amount) {
    setProgressDialog();

    final String Authorization = getString(R.string.accept);
    final String bearer = "Bearer " + new PreferenceHelper(this).getString("");
    // This local id is the stored user id and hides the course id field inside this method.
    final String id = new PreferenceHelper(this).getString("id");
    ApiInterface apiInterface = ApiClient.INSTANCE.getRetrofit().create(ApiInterface.class);
    Call<orderResponseModel> call = apiInterface.create_order(Authorization, bearer, amount, id, "" + course_id);
    call.enqueue(new Callback<orderResponseModel>() {

      @Override
      public void onResponse(Call<orderResponseModel> call, Response<orderResponseModel> response) {
        if (response.body() != null) {
          progressDialog.dismiss();
          orderResponseModel result = response.body();
          if (result.getStatus().equals("TRUE")) {
            if (result.getOrder_id() != null && !result.getOrder_id().equals("")) {
              orderid = "" + result.getOrder_id();
              // Checkout opens only if the network is still available when the order id arrives.
              if (!Constantz.networkCheck(PremiumCheckoutActivity.this)) {
                Toast.makeText(getApplicationContext(), "Network Failure", Toast.LENGTH_SHORT).show();
              } else {
                startPayment();
              }
            }
          } else {
            // A non-"TRUE" status shows the server's message and no checkout opens.
            Toast.makeText(getApplicationContext(), "" + result.getMessage(), Toast.LENGTH_SHORT).show();
          }
        } else {
          progressDialog.dismiss();
        }
      }

      @Override
      public void onFailure(Call<orderResponseModel> call, Throwable t) {
        Log.e("data", "failure");
        call.cancel();
        progressDialog.dismiss();
        Toast.makeText(getApplicationContext(), "" + t.getMessage(), Toast.LENGTH_SHORT).show();
      }
    });

  }


}
