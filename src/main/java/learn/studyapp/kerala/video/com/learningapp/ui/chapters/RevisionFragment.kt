/*
 * Shows a vertical list of revision videos for the subject and chapter supplied by the hosting
 * ChapterSelectedActivity, reloading them from the server on every resume while a network
 * connection is present. onCreateView inflates the layout and setupUI binds the views and reads
 * subject and chapter, so both are set before onResume calls revisionfromserver. The response
 * either installs a revisionAdapter or shows the no-data text. Tapping a row reads values from the
 * row's own TextViews and opens LiveClassWatchActivity in replay mode, or redirects the user
 * according to the stored plan type.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.chapters

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar

import learn.studyapp.kerala.video.com.learningapp.ActivatePremiumActivity
import learn.studyapp.kerala.video.com.learningapp.Adapters.revisionAdapter
import learn.studyapp.kerala.video.com.learningapp.ChapterSelectedActivity
import learn.studyapp.kerala.video.com.learningapp.LiveClassWatchActivity
import learn.studyapp.kerala.video.com.learningapp.Model.revisionModel
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.SubscriptionPlanActivity
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RevisionFragment : Fragment() {
    private lateinit var rvRevise: RecyclerView
    private lateinit var txtnodata:TextView
    /**
     * Both start empty and are filled in setupUI; revisionfromserver sends them as the query
     * values, so they must be set before it runs.
     */
    var subjectName: String = ""
    var chapter_no: String = ""
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root: View = inflater.inflate(R.layout.fragment_revision, container, false)
        setupUI(root)
        return root
    }
    private fun setupUI(root: View) {
        rvRevise = root.findViewById(R.id.rv_revise)
        txtnodata = root.findViewById(R.id.txt_notifyno)
        val llm = LinearLayoutManager(context)
        llm.orientation = RecyclerView.VERTICAL
        rvRevise.setHasFixedSize(true)
        rvRevise.setLayoutManager(llm)
        rvRevise.setItemAnimator(DefaultItemAnimator())
        // The cast throws ClassCastException if the fragment is hosted by any other activity;
        // subject and chapter come only from this host.
        val cslAct = activity as ChapterSelectedActivity
        subjectName=cslAct.getSubject()
        chapter_no=cslAct.getChapterno()
        // The position argument is unused; every value comes from TextViews inside the tapped row,
        // so the adapter's row layout must contain all five ids read below.
        rvRevise.addOnItemTouchListener(RecyclerItemClickListenr(requireContext(),rvRevise,object : RecyclerItemClickListenr.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // When offline, a tap only shows a snackbar and nothing is opened.
                if (!Constantz.networkCheck(context)) {
                    val contentView = requireActivity().findViewById<View>(android.R.id.content)
                    val snackbar =
                        Snackbar.make(contentView, "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                }else {
                    val helper = PreferenceHelper(context)
                    // The plan type must be stored under "ptype"; a null value makes the !! throw
                    // here.
                    val pType = helper.getString("ptype")!!
                    // Only premium and trial plans may replay; others are sent to activate or buy a plan
                    if (pType.equals("premium") || pType.equals("trial")) {
                        val examId = view.findViewById<TextView>(R.id.raw_txtclasstaskid).text.toString()
                        val pdf = view.findViewById<TextView>(R.id.raw_txtclasspdf).text.toString()
                        val link = view.findViewById<TextView>(R.id.raw_txtclassvideourl).text.toString()
                        val videoid = view.findViewById<TextView>(R.id.raw_txtclassvideoId).text.toString()
                        val upsource =
                            view.findViewById<TextView>(R.id.raw_txtclassvideoupsource).text.toString()
                        val bundle = Bundle()
                        bundle.putString("testId", examId)
                        bundle.putString("pdf", pdf)
                        bundle.putString("video", link)
                        bundle.putString("videoid", videoid)
                        bundle.putString("upsource", upsource)
                        // Every row opens with the same fixed "replay" mode and 60 minutes,
                        // whatever the video.
                        bundle.putString("watchtype", "replay")
                        bundle.putInt("totalminutes", 60)
                        val intent = Intent(requireActivity(), LiveClassWatchActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    } else {
                        // Both redirects finish the host activity, so pressing back does not
                        // return to this list.
                        if (pType.equals("ordered")) {
                            val intent = Intent(context, ActivatePremiumActivity::class.java)
                            startActivity(intent)
                            requireActivity().finish()
                        } else {
                            val intent = Intent(context, SubscriptionPlanActivity::class.java)
                            startActivity(intent)
                            requireActivity().finish()
                        }
                    }
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))
    }
    fun revisionfromserver() {
            // The dialog cannot be cancelled by the user, so each callback branch below dismisses
            // it.
            val progressDialog = ProgressDialog.progressDialog(requireContext())
            progressDialog.setCancelable(false)
            progressDialog.show()
            val helper = PreferenceHelper(context)
            val token = helper.getString("")!!
            // The stored string is prefixed with "Bearer " and passed with the accept string,
            // subject and chapter to revisionVideos.
            val authHeader = "Bearer " + token
            val apiInterface = ApiClient.buildService(
                ApiInterface::class.java
            )
            val request = apiInterface.revisionVideos(getString(R.string.accept), authHeader, subjectName, chapter_no)
            // enqueue runs the request asynchronously; Retrofit on Android delivers these
            // callbacks on the main thread, so views can be changed inside them.
            request.enqueue(object : Callback<revisionModel> {
                override fun onResponse(
                    call: Call<revisionModel>,
                    response: Response<revisionModel>
                ) {
                    if (response.isSuccessful) {
                        val revisionResponse = response.body()!!
                        progressDialog.dismiss()
                        val status = revisionResponse.status
                        // Status must equal "TRUE" exactly. An empty list or any other status
                        // shows the no-data text but leaves any earlier adapter attached, so old
                        // rows can remain under the message.
                        if (status == "TRUE") {
                            if (revisionResponse.revisionVideos.size>0){
                                txtnodata.visibility = View.GONE
                                // A new adapter is built for each successful load rather than
                                // updating the existing one.
                                val revisionModelAdapter = revisionAdapter(context!!, revisionResponse.revisionVideos)
                                rvRevise.setAdapter(revisionModelAdapter)
                            }else{
                                txtnodata.visibility = View.VISIBLE
                            }
                        }else{
                            txtnodata.visibility = View.VISIBLE
                        }
                    } else {
                        progressDialog.dismiss()
                        // An unsuccessful HTTP response is only logged; the no-data text keeps
                        // whatever visibility it had.
                        Log.d("responsee", response.errorBody().toString())
                    }
                }

                override fun onFailure(call: Call<revisionModel>, t: Throwable) {
                    progressDialog.dismiss()
                    // The user sees only the exception message; the list is left unchanged.
                    Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
                    call.cancel()
                }
            })
    }
    /**
     * Because this runs on each resume, returning from LiveClassWatchActivity refetches the list
     * and rebuilds the adapter; if offline it shows the snackbar and keeps the current rows.
     */
    override fun onResume() {
        super.onResume()
        if (!Constantz.networkCheck(context)) {
            val contentView = requireActivity().findViewById<View>(android.R.id.content)
            val snackbar = Snackbar.make(contentView, "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        }else{
            revisionfromserver()
        }
    }
}
