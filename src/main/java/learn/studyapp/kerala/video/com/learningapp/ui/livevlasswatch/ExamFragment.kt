/*
 * Loads the exam for the test id held by the hosting LiveClassWatchActivity and lets the user open
 * it. setupUI reads the test id, and onResume reads it again. Either one shows "No Exam Found"
 * when the id is empty, warns with a snackbar when there is no network, and otherwise calls
 * examfromserver. That request's callback fills the chapter, question count and time fields and
 * sets statusTrue. onClick later reads statusTrue to choose between ExamStartActivity and
 * ExamActivity.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.livevlasswatch

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import learn.studyapp.kerala.video.com.learningapp.LiveClassWatchActivity
import learn.studyapp.kerala.video.com.learningapp.Model.examModel
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.exam.ExamActivity
import learn.studyapp.kerala.video.com.learningapp.exam.ExamStartActivity
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ExamFragment : Fragment(), View.OnClickListener {
    private lateinit var cardDownload: CardView
    private lateinit var cardExam: CardView
    private lateinit var exam_chapter: String
    private lateinit var exam_questioncount: String
    private lateinit var exam_totaltime: String
    private lateinit var testId: String
    private lateinit var txtnoVal: TextView
/**
 * Starts true and is overwritten by each server response: true when the status is "TRUE", false
 * otherwise.
 */
var statusTrue=true
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_exams, container, false).apply {
            setupUI(this)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.card_start_exam -> {
                // With statusTrue false, ExamActivity gets the name under "exam_name" plus status
                // "false". Otherwise ExamStartActivity gets the chapter, question count and total
                // time. Both receive the test id under "exam_testid".
                if (statusTrue!=true)
                {
                    val bundle = Bundle()
                    bundle.putString("exam_name", exam_chapter)
                    bundle.putString("status","false")
                    bundle.putString("exam_testid", testId)
                    val intent = Intent(context, ExamActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                else
                {
                    val bundle = Bundle()
                    bundle.putString("exam_chapter", exam_chapter)
                    bundle.putString("exam_qcount", exam_questioncount)
                    bundle.putString("exam_totaltime", exam_totaltime)
                    bundle.putString("exam_testid", testId)
                    val intent = Intent(context, ExamStartActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }

            }
        }
    }

    private fun setupUI(root: View) {
        cardDownload = root.findViewById(R.id.card_start_download)
        cardExam = root.findViewById(R.id.card_start_exam)
        // The download card of the shared layout is hidden, and only the exam card gets a click
        // listener.
        cardDownload.visibility = View.GONE
        txtnoVal = root.findViewById(R.id.txt_nodata)
        cardExam.setOnClickListener(this)
        testId = (activity as LiveClassWatchActivity).gettestId()
        if (testId == "") {
            txtnoVal.text = "No Exam Found"
            txtnoVal.visibility = View.VISIBLE
        } else {
            if (!Constantz.networkCheck(context)) {
                Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
            } else {
              examfromserver()
            }
        }
    }
    /**
     * Shows a non-cancelable progress dialog, then sends the test id with an accept header taken
     * from resources and a bearer token built from a stored preference string. The reply is
     * handled asynchronously in the callback.
     */
    fun examfromserver()
    {
        var pd = ProgressDialog.progressDialog(requireContext())
        pd.setCancelable(false)
        pd.show()
        var token = "Bearer " + PreferenceHelper(context).getString("")!!
        val apiInterface = ApiClient.buildService(ApiInterface::class.java)
        val accept = getString(R.string.accept)
        val call = apiInterface.exam(
            accept,
            token, testId
        )
        call.enqueue(object : Callback<examModel.examResponse> {
            override fun onResponse(
                call: Call<examModel.examResponse>,
                response: Response<examModel.examResponse>
            ) {
                if (response.isSuccessful) {
                    // The body is force-unwrapped, so a successful status with an empty body
                    // throws here.
                    var examResponse = response.body()!!
                    pd.dismiss()
                    if (examResponse.status == "TRUE") {
                        statusTrue=true
                        // For example, a "TRUE" reply whose exam has test_id "7" fills the three
                        // fields and shows the card. A missing exam or a test_id of "0" shows "No
                        // Exam Found" instead.
                        if (examResponse.exam != null && examResponse.exam.test_id != "0") {
                            exam_chapter = examResponse.exam.test_name
                            exam_questioncount = examResponse.exam.total_que
                            exam_totaltime = examResponse.exam.test_time
                            cardExam.visibility = View.VISIBLE
                        } else {
                            txtnoVal.text = "No Exam Found"
                            txtnoVal.visibility = View.VISIBLE
                        }

                    } else {statusTrue=false
                        // The server message is shown, but the card stays visible; with statusTrue
                        // false, tapping it opens ExamActivity.
                        var message = examResponse.message
                        // test_name here comes from the top level of the response, not from exam,
                        // and becomes the name passed to ExamActivity.
                        exam_chapter = examResponse.test_name
                        txtnoVal.text = message
                        txtnoVal.visibility = View.VISIBLE
                        cardExam.visibility = View.VISIBLE
                    }
                } else {
                    // An unsuccessful HTTP status closes the dialog and shows a message.
                    pd.dismiss()
                    txtnoVal.text = "Unable to load the exam"
                    txtnoVal.visibility = View.VISIBLE
                }
            }

            // On a network failure the dialog is closed and the call is cancelled. The toast is
            // shown only while the fragment is still attached, since context can be null after
            // detach.
            override fun onFailure(call: Call<examModel.examResponse>, t: Throwable) {
                pd.dismiss()
                call.cancel();
                if (isAdded) Toast.makeText(
                    context,
                    t.message.toString(),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        })
    }
    /**
     * Repeats the checks from setupUI each time the fragment resumes, including right after
     * creation, so a fresh request is made on every return to this screen.
     */
    override fun onResume() {
        super.onResume()
        testId = (activity as LiveClassWatchActivity).gettestId()
        if (testId == "") {
            txtnoVal.text = "No Exam Found"
            txtnoVal.visibility = View.VISIBLE
        } else {
            if (!Constantz.networkCheck(context)) {
                Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
            } else {
                examfromserver()
            }
        }
    }
}
