/*
 * Runs a timed exam or shows its solutions on one screen, choosing the mode from the launch
 * extras. onCreate reads the test id, name, description, minutes and an optional JSON question
 * list, then setupUI fetches solutions, fetches a fresh exam, or renders the passed list as
 * solutions. A fetched exam fills resultfinal, hands it to examAdapter and starts a countdown. The
 * submit button or the time-over dialog then turns resultfinal into a posted answer array. On a
 * TRUE submit reply the scores and the full question JSON go to ExamFinishActivity and this screen
 * finishes.
 */
package learn.studyapp.kerala.video.com.learningapp.exam

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Locale

import learn.studyapp.kerala.video.com.learningapp.Adapters.examAdapter
import learn.studyapp.kerala.video.com.learningapp.Model.examData
import learn.studyapp.kerala.video.com.learningapp.Model.examDataModel
import learn.studyapp.kerala.video.com.learningapp.Model.examDataforPostModel
import learn.studyapp.kerala.video.com.learningapp.Model.examsubmitModel
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles its own submit-button clicks through onClick; the countdown timer, the question list and
 * the mode flag are shared between the loading, timing and submission steps.
 */
class ExamActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var testId: String
    lateinit var exam_name: String
    /**
     * Stays empty unless the launch extras contain "exam_data"; exam_minutes is read only in that
     * case too, and setModel parses it as an integer.
     */
    var exam_data: String = ""
    var exam_minutes: String = ""
    /**
     * Mode flag read by setupUI: "0" starts an exam, "1" loads solutions from the server, and any
     * other value is the JSON question list itself, shown as solutions.
     */
    private var dataList: String = "0"
    lateinit var rvExam: RecyclerView
    lateinit var btSubmit:Button
    lateinit var txtChapter: TextView
    lateinit var txtData: TextView
    lateinit var clMain: ConstraintLayout
    lateinit var txtHeadActionBAr: TextView

    /**
     * Recreated at the start of each server fetch and given to the adapter; setDataForPost reads
     * the user_anser values found in these items at submit time.
     */
    lateinit var resultfinal: ArrayList<examDataModel>

    // here we are defining a list to generate our recyclerview items
    private lateinit var questions: List<examDataModel>

    var countDownTimer: CountDownTimer? = null
    /**
     * Holds the full duration when the timer starts, while timeLeftInMillis is overwritten on
     * every tick.
     */
    private var startTimeInMillis: Long = 0
    private var timeLeftInMillis: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.bic_back)
        supportActionBar!!.setTitle("")


        val extras = intent.extras
        if (extras != null) {

            // The !! operators make a launch without "exam_testid" or "exam_name" throw here.
            testId = extras.getString("exam_testid")!!
            exam_name = extras.getString("exam_name")!!

            if (extras.containsKey("exam_data")) {

                exam_data = extras.getString("exam_data")!!
                exam_minutes = extras.getString("exam_minutes")!!
            }


            if (extras.containsKey("dataList")){

                dataList = extras.getString("dataList")!!

                // dataList now keeps the raw JSON text rather than "0" or "1", which routes
                // setupUI to its final branch unless "status" is also present.
                this.questions = Gson().fromJson(dataList, object : TypeToken<List<examDataModel?>?>() {}.type)

            }else{
                dataList = "0"
            }

            if (extras.containsKey("status")){

                // Runs after the list check, so a "status" extra forces a solution fetch even when
                // a question list was passed.
                dataList = "1"
            }
        }

        setupUI()
    }


    private fun setupUI() {

        rvExam = findViewById(R.id.rv_exam)
        btSubmit = findViewById(R.id.bt_submitexam)
        txtChapter = findViewById(R.id.txt_examChapter)
        txtData = findViewById(R.id.txt_examData)
        clMain = findViewById(R.id.cl_Mainexam)
        txtHeadActionBAr = findViewById(R.id.action_titletwo)

        btSubmit.setOnClickListener(this)

        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL
        rvExam.setHasFixedSize(true)
        rvExam.layoutManager = llm
        rvExam.itemAnimator = DefaultItemAnimator()

        txtChapter.text = "Exam : "+exam_name
        txtData.text = exam_data

        // Example: "1" fetches solutions, "0" fetches a new exam, and JSON text such as "[{...}]"
        // matches neither and renders the already parsed questions.
        if (dataList.equals("1")){

            //to view solution check network
            if (Constantz.networkCheck(this)) {

                ViewSolutionfromserver()

            } else {

                val snackbar = Snackbar.make(clMain, "Network Failure", Snackbar.LENGTH_LONG)
                snackbar.show()

            }

        }else if(dataList.trim().equals("0") || dataList.trim().equals("1")){

            //to start exam check network
            if (dataList.equals("0")) {
                if (Constantz.networkCheck(this)) {

                    ExamDatafromserver()

                } else {

                    val snackbar = Snackbar.make(clMain, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()

                }
            }

        }else{

            // This branch is reached only when the "dataList" extra existed, because otherwise
            // dataList is "0" or "1", so questions is initialized here; the submit button is
            // hidden because nothing is answered in this mode.
            val adapter = examAdapter(this, questions.toMutableList(),"solution")
            rvExam.adapter = adapter
            btSubmit.visibility = View.GONE

        }

    }


    override fun onClick(v: View?) {
        val id = v?.id
        // Submission needs a connection; without one only a snackbar appears and the answers stay
        // in resultfinal for another try.
        if (id == R.id.bt_submitexam) {
            if (Constantz.networkCheck(this)) {

                setDataForPost()

            } else {

                val snackbar = Snackbar.make(clMain, "Network Failure", Snackbar.LENGTH_LONG)
                snackbar.show()
            }
        }
    }

    //to view solution from server
    fun ViewSolutionfromserver(){

        resultfinal = ArrayList()

        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()

        // The !! makes a missing stored value throw before any request is built.
        val token = "Bearer "+PreferenceHelper(this).getString("")!!
        val service = ApiClient.buildService(ApiInterface::class.java)

        val requestCall =service.viewsolutions(getString(R.string.accept),token,testId)
        requestCall.enqueue(object : Callback<examData> {

            override fun onResponse(call: Call<examData>, response: Response<examData>) {

                if (response.isSuccessful) {
                    // A successful response with no body throws here through !!.
                    val data: examData = response.body()!!
                    if (data.status == "TRUE") {

                        // The list is converted and attached to the adapter before the progress
                        // dialog is dismissed.
                        setSolutionModel(data.questions)
                        pd.dismiss()

                    } else {
                        pd.dismiss()
                        val mesg = data.message
                        Toast.makeText(this@ExamActivity, "" + mesg, Toast.LENGTH_LONG).show()
                    }

                } else {

                    // A non-2xx reply only closes the dialog, with no message to the user.
                    pd.dismiss()
                }
            }

            override fun onFailure(call: Call<examData>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                val message = t.message
                Toast.makeText(this@ExamActivity, "" + message, Toast.LENGTH_SHORT).show()
            }
        })
    }


    //to start exam from server
    fun ExamDatafromserver(){

        resultfinal = ArrayList()

        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()

        val token = "Bearer "+PreferenceHelper(this).getString("")!!
        val service = ApiClient.buildService(ApiInterface::class.java)

        val requestCall =service.startexam(getString(R.string.accept),token,testId)
        requestCall.enqueue(object : Callback<examData> {

            override fun onResponse(call: Call<examData>, response: Response<examData>) {

                if (response.isSuccessful) {
                    val data: examData = response.body()!!
                    if (data.status == "TRUE") {

                        // The button becomes visible once the server answers TRUE, before the
                        // question count is checked.
                        btSubmit.visibility = View.VISIBLE

                        if (data.questions !=null){
                            if (data.questions.size>0){

                                setModel(data.questions)

                                pd.dismiss()

                            }else{

                                pd.dismiss()
                                // With a null or empty question list the user is told there are no
                                // questions, and the dialog's OK leaves the screen.
                                onbackDialog()

                            }
                        }else{

                            pd.dismiss()
                            onbackDialog()

                        }

                    } else {
                        pd.dismiss()
                        val mesg = data.message
                        Toast.makeText(this@ExamActivity, "" + mesg, Toast.LENGTH_LONG).show()
                    }

                } else {

                    pd.dismiss()
                }
            }

            override fun onFailure(call: Call<examData>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                val message = t.message
                Toast.makeText(this@ExamActivity, "" + message, Toast.LENGTH_SHORT).show()
            }
        })
    }


    /**
     * Copies each question with an empty user answer, so every question starts unanswered, then
     * attaches the adapter in "exam" mode and starts the countdown.
     */
    private fun setModel(datalist: List<examDataModel>?) {

        if (datalist!=null) {

            if (datalist.size > 0) {

                for (i in datalist.indices) {

                    val que_id = datalist[i].que_id
                    val que_desc = datalist[i].que_desc
                    val ans1 = datalist[i].ans1
                    val ans2 = datalist[i].ans2
                    val ans3 = datalist[i].ans3
                    val ans4 = datalist[i].ans4
                    val true_ans = datalist[i].true_ans

                    val model = examDataModel(que_id, que_desc, ans1, ans2, ans3, ans4, true_ans,"")
                    resultfinal.add(model)
                }
            }
        }

        val adapter = examAdapter(this, resultfinal,"exam")
        rvExam.adapter = adapter

        // Example: exam_minutes "30" gives 30 * 60000 = 1,800,000 ms; a non-numeric value throws
        // at toInt.
        timeLeftInMillis = (exam_minutes.toInt() * 60000).toLong()
        startTimeInMillis = timeLeftInMillis
        startTimer()
    }

    private fun setSolutionModel(datalist: List<examDataModel>?) {

        if (datalist!=null) {

            if (datalist.size > 0) {

                for (i in datalist.indices) {

                    // Null answers from the server become empty strings, matching the unanswered
                    // marker used elsewhere.
                    val user_ans = if (datalist[i].user_anser!=null) datalist[i].user_anser else ""
                    val que_id = datalist[i].que_id
                    val que_desc = datalist[i].que_desc
                    val ans1 = datalist[i].ans1
                    val ans2 = datalist[i].ans2
                    val ans3 = datalist[i].ans3
                    val ans4 = datalist[i].ans4
                    val true_ans = datalist[i].true_ans

                    val model = examDataModel(que_id, que_desc, ans1, ans2, ans3, ans4, true_ans,user_ans)
                    resultfinal.add(model)
                }
            }
        }

        // The adapter gets the server's recorded answers next to true_ans; submitting is hidden
        // because the exam is already taken.
        val adapter = examAdapter(this, resultfinal,"solutions")
        rvExam.adapter = adapter

        btSubmit.visibility = View.GONE
    }


    private fun startTimer() {
        // Ticks every 1000 ms; the object is kept in countDownTimer so onDestroy can cancel it.
        countDownTimer = object : CountDownTimer(timeLeftInMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                timeLeftInMillis = millisUntilFinished
                updateCountDown()
            }

            override fun onFinish() {
                // Finishing does not submit by itself: the non-cancelable dialog's button triggers
                // setDataForPost.
                txtHeadActionBAr.setText("00 mins : 00 secs")
                showDialog()
            }
        }.start()
    }


    private fun updateCountDown() {

        // Example: 125,400 ms gives 125 whole seconds, so 2 minutes and 5 seconds, shown as "02
        // mins : 05 secs"; leftover milliseconds are dropped.
        val minutes = ((timeLeftInMillis / 1000).toInt()) / 60
        val seconds = ((timeLeftInMillis / 1000).toInt()) % 60

        val timeLeftFormatted: String = String.format(Locale.getDefault(), "%02d mins : %02d secs", minutes, seconds)
        txtHeadActionBAr.setText(timeLeftFormatted)

    }

    fun showDialog() {

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Not cancelable, so when time runs out the only way forward is the submit button.
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.popup_timeover)

        val bt_submit =dialog.findViewById<Button>(R.id.popup_submit)

        bt_submit.setOnClickListener {
            dialog.dismiss()
            setDataForPost()
        }

        dialog.show()
    }


    /**
     * Collects only answered questions, those whose user_anser is not "", into post models of user
     * answer, question id and true answer; for example 10 questions with 7 answered gives 7
     * entries.
     */
    fun setDataForPost() {

        var i =0
        val list = ArrayList<examDataforPostModel>()
        // The loop walks every index, so i equals resultfinal.size when it ends and the block
        // below runs after each pass.
        while (i < resultfinal.size) {

            if (!resultfinal[i].user_anser.equals("")) {

                val user_ans = resultfinal[i].user_anser
                val que_id = resultfinal[i].que_id
                val true_ans = resultfinal[i].true_ans

                list.add(examDataforPostModel(user_ans,que_id,true_ans))

            }
            i++
        }

        if (i == resultfinal.size){

            // The TypeToken gives Gson the element type for the tree, which is then taken as a
            // JSON array string.
            val gsonList: JsonElement = Gson().toJsonTree(list, object : TypeToken<List<examDataforPostModel?>?>() {}.type)

            var postexamData = gsonList.asJsonArray.toString()

            //used to remove all backward slash
            postexamData = postexamData.replace("\\\\".toRegex(), "")

            //toJson value
            val examJson = Gson().toJson(resultfinal)

            // The posted text holds only answered questions, while examJson holds every question
            // with its answer and is passed on in the "dataList" extra, the same key onCreate
            // parses.
            ExamDataSubmitToserver(examJson,postexamData

            )

        }



    }

    //to submit exam to server
    fun ExamDataSubmitToserver(exam:String,postexamData:String){

        val pd = ProgressDialog.progressDialog(this)
        pd.setCancelable(false)
        pd.show()

        val token = "Bearer "+PreferenceHelper(this).getString("")!!
        // The !! on id makes a missing stored id throw before the request is sent.
        val id =  PreferenceHelper(this).getString("id")
        val service = ApiClient.buildService(ApiInterface::class.java)

        val requestCall =service.submitexam(getString(R.string.accept),token,testId,id!!,postexamData)
        requestCall.enqueue(object : Callback<examsubmitModel> {

            override fun onResponse(call: Call<examsubmitModel>, response: Response<examsubmitModel>) {

                if (response.isSuccessful) {
                    val data: examsubmitModel = response.body()!!
                    if (data.status == "TRUE") {

                        pd.dismiss()

                        // Carries the exam details plus the server's score, total, grade, notes
                        // and correct, wrong and skipped counts to the result screen.
                        val countdata = Bundle()
                        countdata.putString("dataList", exam)
                        countdata.putString("exam_testid", testId)
                        countdata.putString("exam_name", exam_name)
                        countdata.putString("exam_data", exam_data)
                        countdata.putString("exam_minutes", exam_minutes)
                        countdata.putString("score", data.score)
                        countdata.putString("outof", data.totalQuestions)
                        countdata.putString("grade", data.grade)
                        countdata.putString("notes", data.notes)
                        countdata.putString("correct", data.correctAnswers)
                        countdata.putString("wrong", data.wrongAnswers)
                        countdata.putString("skipped", data.skipped)

                        val intent = Intent(this@ExamActivity, ExamFinishActivity::class.java)
                        intent.putExtras(countdata)
                        startActivity(intent)
                        // Finishing removes the exam from the back stack, so Back from the results
                        // does not return to the finished exam.
                        finish()


                    } else {
                        pd.dismiss()
                        val mesg = data.message
                        Toast.makeText(this@ExamActivity, "" + mesg, Toast.LENGTH_LONG).show()
                    }

                } else {

                    pd.dismiss()
                }
            }

            override fun onFailure(call: Call<examsubmitModel>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                val message = t.message
                Toast.makeText(this@ExamActivity, "" + message, Toast.LENGTH_SHORT).show()
            }
        })
    }


    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Cancelling stops ticks and onFinish from touching views or showing a dialog after the
        // activity is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * The toolbar's up arrow is routed to the same back handling as the system Back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        super.onSupportNavigateUp()
        onBackPressed()
        return true
    }

    private fun onbackDialog() {
        // Not cancelable, so the user must press OK, which leaves the screen through
        // onBackPressed.
        AlertDialog.Builder(this).setTitle("Sorry!!")
                .setCancelable(false)
                .setMessage("No Questions were found. Try Later!!")
                .setPositiveButton("OK") { dialog, which -> onBackPressed() }
                .show()
    }



}
