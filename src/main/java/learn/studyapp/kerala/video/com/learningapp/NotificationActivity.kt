/*
 * Shows the user's notifications in a vertical list fetched from the server with the stored bearer
 * token. onCreate sets up the toolbar and then calls setupUI, which binds the views, configures
 * the RecyclerView and calls notificationfromserver only when Constantz.networkCheck passes;
 * otherwise a Snackbar reports the failure and nothing is loaded. The Retrofit request runs
 * asynchronously, and its callback dismisses the blocking progress dialog in every branch before
 * it fills the list or shows the empty-state text. The toolbar arrow and the back key both lead to
 * MainActivity.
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
import learn.studyapp.kerala.video.com.learningapp.Adapters.NotificationAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.notificationModel
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationActivity : AppCompatActivity() {
    private lateinit var  rvNotification: RecyclerView
    private lateinit var  txtActionbartitle: TextView
    /**
     * Empty-state label, hidden when notifications arrive and shown when the list is empty or the
     * server reports failure.
     */
    private lateinit var  txtnoval: TextView
    /**
     * Root layout, used only as the anchor for the offline Snackbar.
     */
    private lateinit var  cl_main: ConstraintLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        // The action bar title is blanked because setupUI writes the visible title into the
        // side_title TextView.
        supportActionBar!!.setTitle("")

        setupUI()
    }

    /**
     * Must run after setContentView, because every lateinit view is bound here and the response
     * callback later writes to txtnoval and rvNotification; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    fun setupUI(){
        txtActionbartitle = findViewById(R.id.side_title)
        txtActionbartitle.setText(getString(R.string.notifications))
        rvNotification = findViewById(R.id.rv_notification)
        txtnoval = findViewById(R.id.txt_notifyno)
        cl_main = findViewById(R.id.cl_mainnotify)

        val linearLayoutManager = LinearLayoutManager(this@NotificationActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        rvNotification.layoutManager = linearLayoutManager
        rvNotification.itemAnimator = DefaultItemAnimator()

        // With no network the request is skipped entirely, so the list stays empty and the
        // empty-state label keeps its layout-defined visibility.
        if (!( Constantz.networkCheck(this@NotificationActivity))){
            val mSnackbar = Snackbar.make(cl_main, "Network Failure", Snackbar.LENGTH_LONG)
            mSnackbar.show()
        }else{
            notificationfromserver()
        }
    }
    /**
     * Shows a non-cancellable dialog, then sends the notifications request with the accept string
     * resource and a Bearer header, and leaves all UI updates to the callback.
     */
    fun notificationfromserver(){
        val progressDialog = ProgressDialog.progressDialog(this@NotificationActivity)
        progressDialog.setCancelable(false)
        progressDialog.show()
        val preferenceHelper = PreferenceHelper(this@NotificationActivity)
        // The !! makes a null token throw here, before the request is built.
        val token = preferenceHelper.getString("")!!
        val auth = "Bearer $token"
        ApiClient.buildService(ApiInterface::class.java).notifications( getString(R.string.accept), auth).enqueue(object : Callback<notificationModel>{
            override fun onResponse(
                call: Call<notificationModel>,
                response: Response<notificationModel>
            ) {
                if (response.isSuccessful){
                    var notificationModel =response.body()!!
                    // Only the exact string TRUE counts as success; a status of "true" or "FALSE"
                    // falls to the else branch that shows the server message.
                    if (notificationModel.status.equals("TRUE")){
                        if (notificationModel.notifications.size>0)
                        {
                            txtnoval.visibility = View.GONE
                            // A new adapter is built for each successful response and replaces any
                            // previous one.
                            rvNotification.adapter = NotificationAdapter(this@NotificationActivity,notificationModel.notifications)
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
                        // The message is placed in a string template, so a null message shows as
                        // the text "null".
                        Toast.makeText(this@NotificationActivity,"${notificationModel.message}",Toast.LENGTH_LONG).show()
                    }

                }
                else{
                    // A non-2xx response only closes the dialog; no message appears and the views
                    // keep their current state.
                    progressDialog.dismiss()
                }
            }

            override fun onFailure(call: Call<notificationModel>, t: Throwable) {
                progressDialog.dismiss()
                // The toast shows the throwable's message, or the text "null" when it has none.
                call.cancel()
                Toast.makeText(this@NotificationActivity,t.message.toString(),Toast.LENGTH_SHORT).show()
            }

        })
    }

    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    /**
     * Back always opens MainActivity and finishes this screen, instead of returning to whatever
     * screen launched it.
     */
    override fun onBackPressed() {

        var intent=(Intent(this@NotificationActivity,MainActivity::class.java))
        startActivity(intent)
        finish()
    }
}
