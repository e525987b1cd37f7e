/*
 * Lists the user's purchases fetched from the server, following the same sequence as the
 * notification screen. onCreate sets up the toolbar, and setupUI binds the views, configures a
 * vertical RecyclerView and starts the fetch only if Constantz.networkCheck succeeds.
 * mypurchasesfromserver sends an authenticated Retrofit request, and its callback either attaches
 * mypurchasesAdapter or shows the empty-state text after closing the progress dialog. Back and
 * toolbar-up navigation both go to MyProfileActivity.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import learn.studyapp.kerala.video.com.learningapp.Adapters.mypurchasesAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.mypurchasesModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PurchasesActivity : AppCompatActivity() {
    private lateinit var  rvPurchases: RecyclerView
    private lateinit var  txtActionbartitle: TextView
    /**
     * Empty-state label, bound from the txt_notifyno id inside this screen's layout.
     */
    private lateinit var txtnoval: TextView
    /**
     * Anchor view for the offline Snackbar.
     */
    private lateinit var  clMain: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchases)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // Uses the bic_back drawable for the up arrow and blanks the title, because side_title
        // carries the visible heading.
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.setTitle("")
        setupUI()
    }

    /**
     * Binds every lateinit view before the fetch starts; the callback depends on txtnoval and
     * rvPurchases being set here.
     */
    private fun setupUI() {
        txtActionbartitle = findViewById(R.id.side_title)
        txtActionbartitle.setText(getString(R.string.my_purchases))
        rvPurchases = findViewById(R.id.rv_mypurchases)
        clMain = findViewById(R.id.cl_mainpurchases)
        txtnoval = findViewById(R.id.txt_notifyno)

        val linearLayoutManager = LinearLayoutManager(this@PurchasesActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvPurchases.layoutManager = linearLayoutManager
        rvPurchases.itemAnimator = DefaultItemAnimator()

        // When offline, only the Snackbar appears and no request is made.
        if (!( Constantz.networkCheck(this@PurchasesActivity))){
            val mSnackbar = Snackbar.make(clMain, "Network Failure", Snackbar.LENGTH_LONG)
            mSnackbar.show()
        }else{
            mypurchasesfromserver()
        }
    }



    /**
     * Back always starts MyProfileActivity and finishes this screen rather than popping the back
     * stack.
     */
    override fun onBackPressed() {
        var intent=(Intent(this@PurchasesActivity,MyProfileActivity::class.java))
        startActivity(intent)
        finish()
    }
    /**
     * Sends the toolbar arrow through onBackPressed so both paths end at MyProfileActivity;
     * returning true marks the navigation as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }
    /**
     * Shows a blocking dialog, then requests purchases with the accept string resource and a
     * Bearer header; all view changes happen in the callback.
     */
    fun mypurchasesfromserver(){
        val progressDialog = ProgressDialog.progressDialog(this@PurchasesActivity)
        progressDialog.setCancelable(false)
        progressDialog.show()
        val preferenceHelper = PreferenceHelper(this@PurchasesActivity)
        // The !! throws on a null token before any request is sent.
        val token = preferenceHelper.getString("")!!
        val auth = "Bearer $token"
        ApiClient.buildService(ApiInterface::class.java).purchases( getString(R.string.accept), auth).enqueue(object :
            Callback<mypurchasesModel> {
            override fun onResponse(
                call: Call<mypurchasesModel>,
                response: Response<mypurchasesModel>
            ) {
                if (response.isSuccessful){
                    var mypurchasesModel =response.body()!!
                    // A status other than exactly TRUE only shows the empty-state text; unlike the
                    // notification screen, no server message is shown.
                    if (mypurchasesModel.status.equals("TRUE")){
                        if (mypurchasesModel.purchaseDetails.size>0)
                        {
                            txtnoval.visibility = View.GONE
                            // A new adapter over purchaseDetails replaces any earlier one on each
                            // successful load.
                            rvPurchases.adapter = mypurchasesAdapter(this@PurchasesActivity,mypurchasesModel.purchaseDetails)
                            progressDialog.dismiss()
                        }
                        else{
                            progressDialog.dismiss()
                            txtnoval.visibility = View.VISIBLE
                        }
                    }
                    else{
                        progressDialog.dismiss()
                        txtnoval.visibility = View.VISIBLE
                    }

                }
                else{
                    // An HTTP error status just closes the dialog and leaves the views unchanged.
                    progressDialog.dismiss()
                }
            }

            override fun onFailure(call: Call<mypurchasesModel>, t: Throwable) {
                progressDialog.dismiss()
                // The failure toast uses the throwable's message, which shows as "null" when
                // absent.
                call.cancel()
                Toast.makeText(this@PurchasesActivity,t.message.toString(),Toast.LENGTH_SHORT).show()
            }

        })
    }
}
