/*
 * Shows the courses for one board in a list, lets the user tap one, and saves that choice to the
 * server and to local preferences. The launching intent supplies the board code and a redirect
 * mode. setupUI loads the list through mediumfromserver. Each tap puts the row's code in
 * coursecode. The Next button then calls either mediumtoserver or updatedmediumtoserver, depending
 * on the mode. Both save calls end by storing the board and course codes and opening MainActivity,
 * while back navigation returns to BoardActivity with the same redirect value.
 */
package learn.studyapp.kerala.video.com.learningapp.loginpack

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import learn.studyapp.kerala.video.com.learningapp.MainActivity
import learn.studyapp.kerala.video.com.learningapp.Model.loginResponseModel
import learn.studyapp.kerala.video.com.learningapp.Model.mediumModel
import learn.studyapp.kerala.video.com.learningapp.Model.mediumm
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen state is held in fields. Views are bound in setupUI, and the two codes are read by every
 * network call and by the Next handler.
 */
class MediumActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var rvMedium: RecyclerView
    lateinit var txtTitle: TextView
    lateinit var btNext: Button
    lateinit var txtChange: TextView
    lateinit var clMain: ConstraintLayout
    /**
     * "home" means first-time selection; any other value (taken from the intent) switches the
     * screen to update mode. That mode changes the button label, shows the change-class text,
     * picks the update request, and is handed back to BoardActivity on back.
     */
    var redirect = "home"
    lateinit var boardcode: String
    /**
     * Starts as the saved "medium" preference, so pressing Next without tapping a row resubmits
     * the stored course; an empty value blocks Next with a "Choose Course" message.
     */
    lateinit var coursecode: String
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_medium)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_back)
        supportActionBar!!.title = ""
        setupUI()
    }

    /**
     * Views must be bound before the extras are read, because the redirect value immediately
     * changes btNext and txtChange.
     */
    fun setupUI() {
        btNext = findViewById(R.id.bt_mediumnext)
        txtChange = findViewById(R.id.txt_changeclass)
        rvMedium = findViewById(R.id.rv_Medium)
        txtTitle = findViewById(R.id.action_title)
        clMain = findViewById(R.id.cl_mainmedium)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        rvMedium.layoutManager = layoutManager
        rvMedium.itemAnimator = DefaultItemAnimator()
        txtTitle.text = getString(R.string.selectclass)
        val extras = intent.extras
        // Without extras both fields keep their defaults: redirect stays "home" and boardcode
        // stays unassigned.
        if (extras != null) {
            boardcode = extras.getString("boardcode")!!
            redirect = extras.getString("redirect")!!
        }
        if (redirect != "home") {
            btNext.text = getString(R.string.update_class)
            txtChange.visibility = View.VISIBLE
        } else {
            txtChange.visibility = View.GONE
        }
        // This reads the stored choice; the adapter also reads the same key to mark that row.
        coursecode = PreferenceHelper(this).getString("medium")!!
        btNext.setOnClickListener(this)
        // When offline, no request is made and the list stays empty until the screen is opened
        // again.
        if (!Constantz.networkCheck(this)) {
            Snackbar.make(clMain, "Network Failure", Snackbar.LENGTH_LONG).show()
        } else {
            mediumfromserver()
        }
        rvMedium.addOnItemTouchListener(RecyclerItemClickListenr(this, rvMedium,
                object : RecyclerItemClickListenr.OnItemClickListener {
                    override fun onItemLongClick(view: View?, position: Int) {}
                    // Reads the code from the tapped row's code TextView, filled by the adapter in
                    // onBindViewHolder. The selection is the row's code text, not its position.
                    override fun onItemClick(view: View, position: Int) {
                        coursecode = view.findViewById<TextView>(R.id.raw_txtmediumcode).text.toString()
                    }
                }))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_mediumnext -> {
                // Checked in order: an empty class code, then the network, then the mode.
                when {
                    coursecode == "" -> Snackbar.make(clMain, "Choose Course", Snackbar.LENGTH_LONG).show()
                    !Constantz.networkCheck(this) -> Snackbar.make(clMain, "Network Failure", Snackbar.LENGTH_LONG).show()
                    // Example: redirect "home" with coursecode "C1" sends an insert; redirect
                    // "profile" with the same code sends an update instead.
                    redirect == "home" -> mediumtoserver()
                    else -> {
                        updatedmediumtoserver()
                    }
                }
            }
        }
    }

    /**
     * Back always restarts BoardActivity and passes redirect along, so the board screen stays in
     * the same mode; this activity then finishes.
     */
    override fun onBackPressed() {
        val i = Intent(this, BoardActivity::class.java)
        i.putExtra("redirect", redirect)
        startActivity(i)
        finish()
    }

    /**
     * Toolbar up arrow is routed to the same handling as the back button and reports the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    /**
     * Loads the course list for boardcode with a bearer token from preferences. A non-cancelable
     * progress dialog blocks input until one of the callbacks dismisses it.
     */
    fun mediumfromserver() {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        val token = PreferenceHelper(this).getString("")!!
        val accesstoken = "Bearer $token"
        val api = ApiClient.buildService(ApiInterface::class.java)
        val call = api.courses(getString(R.string.accept), accesstoken, boardcode)
        call.enqueue(object : Callback<mediumModel?> {
            override fun onResponse(call: Call<mediumModel?>, response: Response<mediumModel?>) {
                if (response.isSuccessful) {
                    val courseModel = response.body()!!
                    // An empty course list creates no adapter and shows the server's message
                    // instead.
                    if (courseModel.course.size > 0) {
                        val medAdapter = mediumAdapter(this@MediumActivity, courseModel.course)
                        rvMedium.adapter = medAdapter
                        pd.dismiss()
                    } else {
                        pd.dismiss()
                        Toast.makeText(this@MediumActivity, "" + courseModel.message, Toast.LENGTH_LONG)
                                .show()
                    }
                } else {
                    pd.dismiss()
                    // Error bodies are parsed as JSON for a "message" field; a body that is
                    // missing, not JSON or has no such field lands in the catch, and the exception
                    // text is shown.
                    try {
                        val error = response.errorBody()!!.string()
                        val jsonObject = JSONObject(error)
                        Toast.makeText(this@MediumActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show()

                    } catch (e: Exception) {
                        Toast.makeText(this@MediumActivity, e.message, Toast.LENGTH_LONG).show()


                    }
                }
            }

            // Network-level failures, such as no connection or a timeout, end here; the dialog is
            // dismissed and the throwable's message is shown.
            override fun onFailure(call: Call<mediumModel?>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@MediumActivity, t.message.toString(), Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Records the chosen course for the first time, using the same token and progress-dialog
     * pattern as mediumfromserver.
     */
    fun mediumtoserver() {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        val token = PreferenceHelper(this).getString("")!!
        val accesstoken = "Bearer $token"
        val api = ApiClient.buildService(ApiInterface::class.java)

        val call = api.insertCourse(getString(R.string.accept), accesstoken, coursecode)
        call.enqueue(object : Callback<loginResponseModel?> {
            override fun onResponse(call: Call<loginResponseModel?>, response: Response<loginResponseModel?>) {
                if (response.isSuccessful) {
                    val loginReModel = response.body()!!
                    // Only the exact string "TRUE" counts as success; any other status shows the
                    // server message and keeps the user on this screen.
                    if (loginReModel.status == "TRUE") {
                        pd.dismiss()
                        PreferenceHelper(this@MediumActivity).putString("false", "TRUE")
                        // Board and course codes are stored so later screens, and this adapter's
                        // saved-row mark, see the new choice.
                        PreferenceHelper(this@MediumActivity).putString("board", boardcode)
                        PreferenceHelper(this@MediumActivity).putString("medium", coursecode)
                        val i = Intent(this@MediumActivity, MainActivity::class.java)
                        startActivity(i)
                        finish()
                    } else {
                        pd.dismiss()
                        Toast.makeText(this@MediumActivity, "" + loginReModel.message, Toast.LENGTH_LONG)
                                .show()
                    }
                } else {
                    pd.dismiss()
                    try {
                        val error = response.errorBody()!!.string()
                        val jsonObject = JSONObject(error)
                        Toast.makeText(this@MediumActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show()

                    } catch (e: Exception) {
                        Toast.makeText(this@MediumActivity, e.message, Toast.LENGTH_LONG).show()


                    }
                }
            }

            override fun onFailure(call: Call<loginResponseModel?>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@MediumActivity, t.message.toString(), Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Changes an existing course choice. On success it also refreshes the stored payment details
     * returned by the server.
     */
    fun updatedmediumtoserver() {
        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()
        val token = PreferenceHelper(this).getString("")!!
        val accesstoken = "Bearer $token"
        val api = ApiClient.buildService(ApiInterface::class.java)

        val call = api.updateCourse(getString(R.string.accept), accesstoken, coursecode)
        call.enqueue(object : Callback<loginResponseModel?> {
            override fun onResponse(call: Call<loginResponseModel?>, response: Response<loginResponseModel?>) {
                if (response.isSuccessful) {
                    val loginReModel = response.body()!!
                    if (loginReModel.status == "TRUE") {
                        pd.dismiss()
                        // The plan is cleared first so that a reply without a plan leaves ""
                        // instead of the previous course's plan. Example: the old plan is "P1" and
                        // the reply has no plan, so "pplan" becomes "". The type is only
                        // overwritten when the reply has a non-empty one.
                        PreferenceHelper(this@MediumActivity).putString("pplan", "")
                        if (loginReModel.paymentType != null && loginReModel.paymentType.isNotEmpty()) {
                            PreferenceHelper(this@MediumActivity).putString("ptype", loginReModel.paymentType)
                        }
                        if (loginReModel.paymentPlan != null && loginReModel.paymentPlan.isNotEmpty()) {
                            PreferenceHelper(this@MediumActivity).putString("pplan", loginReModel.paymentPlan)
                        }
                        PreferenceHelper(this@MediumActivity).putString("board", boardcode)
                        PreferenceHelper(this@MediumActivity).putString("medium", coursecode)
                        // The success message is shown before navigating; the toast remains
                        // visible after this activity finishes.
                        Toast.makeText(this@MediumActivity, "" + loginReModel.message, Toast.LENGTH_LONG)
                                .show()
                        val i = Intent(this@MediumActivity, MainActivity::class.java)
                        startActivity(i)
                        finish()

                    } else {
                        pd.dismiss()
                        Toast.makeText(this@MediumActivity, "" + loginReModel.message, Toast.LENGTH_LONG)
                                .show()
                    }
                } else {
                    pd.dismiss()
                    try {
                        val error = response.errorBody()!!.string()
                        val jsonObject = JSONObject(error)
                        Toast.makeText(this@MediumActivity, jsonObject.getString("message"), Toast.LENGTH_LONG).show()

                    } catch (e: Exception) {
                        Toast.makeText(this@MediumActivity, e.message, Toast.LENGTH_LONG).show()


                    }
                }
            }

            override fun onFailure(call: Call<loginResponseModel?>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                Toast.makeText(this@MediumActivity, t.message.toString(), Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Binds each course's title and code to a row and draws a mark on one row: the tapped row, or
     * the saved course until the first tap.
     */
    class mediumAdapter(
            var context: Context,
            mediumData: List<mediumm>
    ) :
            RecyclerView.Adapter<mediumAdapter.ViewHolder>() {
        var mediumList: List<mediumm> = mediumData
        /**
         * Becomes true on the first tap and never resets; after that the saved-course mark is no
         * longer applied.
         */
        var flag = false
        /**
         * Position of the last tapped title; -1 means no row has been tapped yet.
         */
        var index = -1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.raw_mediumlayout, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return this.mediumList.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val med = mediumList[position]
            holder.textviewMedium.text = med.course_title
            holder.textViewmediumcode.text = med.course_code
            // Tapping a title records its position and rebinds every row, so the mark moves to
            // this row and is cleared from the rest.
            holder.textviewMedium.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    index = position
                    flag = true
                    notifyDataSetChanged()
                }

            })
            // The visibility is set on every bind because recycled holders keep the visibility
            // from their previous row.
            if (index == position) {
                holder.imageviewMedium.visibility = View.VISIBLE
            } else {
                holder.imageviewMedium.visibility = View.GONE

            }

            // The saved medium stays marked until the user taps another one
            val pref = PreferenceHelper(context).getString("medium")!!
            // Example: the saved code "C2" is in row 1. Before any tap, index is -1 and flag is
            // false, so only row 1 is marked. After row 3 is tapped, index is 3 and flag is true,
            // so only row 3 is marked.
            if (med.course_code == pref) {
                if (!flag) {
                    holder.imageviewMedium.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Holds the row's title, the code text read by the activity's tap handler, and the
         * selection mark image.
         */
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var textviewMedium: TextView = itemView.findViewById(R.id.raw_txtmedium)
            var textViewmediumcode: TextView = itemView.findViewById(R.id.raw_txtmediumcode)
            var imageviewMedium: ImageView = itemView.findViewById(R.id.raw_mediumimv)


        }

    }

}
