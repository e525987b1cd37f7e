/*
 * Shows a chapter's notes as a vertical list fetched from the server, and shows a no-data message
 * when the server reports failure or an empty list. setupUI runs from onCreateView, wires the
 * views and copies the subject and chapter number from the hosting ChapterSelectedActivity, so
 * those fields are set before onResume. On each resume the fragment checks the network and the
 * stored "ptype", and only then calls notesfromserver. That method builds an authorized Retrofit
 * call, and its asynchronous callback installs a NotesAdapter on the RecyclerView. A progress
 * dialog the user cannot cancel covers the request and is dismissed in every callback branch.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.chapters

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import learn.studyapp.kerala.video.com.learningapp.Adapters.NotesAdapter
import learn.studyapp.kerala.video.com.learningapp.ChapterSelectedActivity
import learn.studyapp.kerala.video.com.learningapp.Model.coursematerial
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotesFragment : Fragment() {
    private lateinit var web_view:WebView
    private lateinit var txtnodata: TextView
    var subjectName:String=""
    var chapter_no:String=""
    private lateinit var rv_nested:RecyclerView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_notes, container, false)
        setupUI(root)
        return root
    }

    private fun setupUI(root: View) {
        web_view=root.findViewById(R.id.notes)
        rv_nested=root.findViewById(R.id.rv_nestednote)
        txtnodata=root.findViewById(R.id.txt_notifyno)
        // The cast throws ClassCastException under any other host activity, so this fragment works
        // only inside ChapterSelectedActivity.
        val act = activity as ChapterSelectedActivity
        subjectName= act.getSubject()
        chapter_no= act.getChapterno()

        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = RecyclerView.VERTICAL
        rv_nested.setHasFixedSize(true)
        rv_nested.layoutManager = layoutManager
        rv_nested.itemAnimator = DefaultItemAnimator()
    }

    /**
     * Starts one asynchronous coursematerial request for the current subjectName and chapter_no;
     * results arrive through the callback, not as a return value.
     */
    fun notesfromserver()
    {val dialog: Dialog = ProgressDialog.progressDialog(requireContext())
        dialog.setCancelable(false)
        dialog.show()
        // The !! throws NullPointerException before any request is made if the preference lookup
        // returns null.
        val token =
            "Bearer " + PreferenceHelper(context).getString("")!!
        val apiInterface = ApiClient.buildService(
            ApiInterface::class.java
        )
        val call =
            apiInterface.coursematerial(getString(R.string.accept), token, subjectName, chapter_no)
        call.enqueue(object : Callback<coursematerial.coursematerialModel> {


            override fun onResponse(
                call: Call<coursematerial.coursematerialModel>,
                response: Response<coursematerial.coursematerialModel>
            ) {
                // HTTP error responses only dismiss the dialog and leave the no-data text at
                // whatever visibility it already had.
                if (response.isSuccessful) {

                    if (response.body()!!.status == "TRUE") {
                        dialog.dismiss()
                        // A non-empty list replaces the adapter as a whole, so a reload on resume
                        // shows the new data rather than adding to the old list.
                        if (response.body()!!.courseMaterial.isNotEmpty()) {
                            txtnodata.visibility = View.GONE
                            val adapter_nested =
                                NotesAdapter(requireContext(), response.body()!!.courseMaterial)
                            rv_nested.adapter = adapter_nested
                        }
                        else {
                            txtnodata.visibility = View.VISIBLE
                            dialog.dismiss()
                        }
                    }else{
                        txtnodata.visibility = View.VISIBLE
                        dialog.dismiss()
                    }
                } else {
                    dialog.dismiss()
                }
            }

            // t.message is nullable and toString on null yields "null", so a failure without a
            // message shows that word in the toast.
            override fun onFailure(call: Call<coursematerial.coursematerialModel>, t: Throwable) {
                dialog.dismiss()
                call.cancel()
                Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()

            }
        })
    }

    /**
     * Runs on every resume, so the notes are fetched again each time the user returns to this
     * screen.
     */
    override fun onResume() {
        super.onResume()
        if (!Constantz.networkCheck(context)) {
           val snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content),"Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        }else{
            // Notes are only loaded for premium or trial accounts
            val ptype=PreferenceHelper(context).getString("ptype")
            // ptype!! throws if nothing is stored under "ptype"; the comparisons are exact and
            // case-sensitive, so "Premium" is refused.
            if (!ptype!!.equals("premium") &&!ptype!!.equals("trial")){
                val snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content),"You cannot have the access", Snackbar.LENGTH_LONG)
                snackbar.show()
            }else {
                notesfromserver()
            }
        }

    }
}
