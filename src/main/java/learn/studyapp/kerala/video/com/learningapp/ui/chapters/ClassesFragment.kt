/*
 * Shows one chapter's class videos in three lists: live classes, recorded landscape videos and
 * short vertical videos. setupUI reads the subject and chapter from the host
 * ChapterSelectedActivity, sets up the lists, starts classtodayfromserver when the network is up,
 * and attaches tap handlers. The server reply fills each list's adapter and the shared URL lists,
 * and the tap handlers later pass those lists to the player screens. A tap plays only for the
 * stored plan types "premium" or "trial". Type "ordered" opens ActivatePremiumActivity; any other
 * type opens SubscriptionPlanActivity and closes the chapter screen.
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

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import learn.studyapp.kerala.video.com.learningapp.ActivatePremiumActivity
import learn.studyapp.kerala.video.com.learningapp.Adapters.chapterclassoneAdapter
import learn.studyapp.kerala.video.com.learningapp.Adapters.chapterclassthreeAdapter
import learn.studyapp.kerala.video.com.learningapp.Adapters.chapterclasstwoAdapter
import learn.studyapp.kerala.video.com.learningapp.ChapterSelectedActivity
import learn.studyapp.kerala.video.com.learningapp.LiveClassWatchActivity
import learn.studyapp.kerala.video.com.learningapp.Model.clazzModel
import learn.studyapp.kerala.video.com.learningapp.Model.clazzone
import learn.studyapp.kerala.video.com.learningapp.Model.clazzthree
import learn.studyapp.kerala.video.com.learningapp.Model.clazztwo
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.RecordedVideosActivity
import learn.studyapp.kerala.video.com.learningapp.SubscriptionPlanActivity
import learn.studyapp.kerala.video.com.learningapp.VerticalPlayerActivity
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import learn.studyapp.kerala.video.com.learningapp.utils.ApiInterface
import learn.studyapp.kerala.video.com.learningapp.utils.Constantz
import learn.studyapp.kerala.video.com.learningapp.utils.PreferenceHelper
import learn.studyapp.kerala.video.com.learningapp.utils.ProgressDialog
import learn.studyapp.kerala.video.com.learningapp.utils.RecyclerItemClickListenr

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ClassesFragment : Fragment() {

    /**
     * Subject and chapter number are copied from the host activity in setupUI before the request
     * starts, and classtodayfromserver sends both as request arguments.
     */
    var subjectName = ""
    var chapter_no = ""

    lateinit var rvClassvideo: RecyclerView
    lateinit var rvClassvideovertical: RecyclerView
    lateinit var rvClassvideoRecorded: RecyclerView
    /**
     * Stream addresses of the vertical videos, in response order, so the position of a tapped row
     * in the horizontal list lines up with its entry here.
     */
    lateinit var urllist: ArrayList<String>
    /**
     * landscapeurllist and landscapeslno are filled together in the same loop, so index i in both
     * refers to the same recorded video.
     */
    lateinit var landscapeurllist:ArrayList<String>
    lateinit var landscapeslno:ArrayList<String>

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        val root = inflater.inflate(R.layout.fragment_classes, container, false)
        setupUI(root)

        return root

    }

    private fun setupUI(fragmentLayout: View) {

        rvClassvideo = fragmentLayout.findViewById(R.id.rv_classvideos)
        rvClassvideovertical = fragmentLayout.findViewById(R.id.rv_classvideovertical)
        rvClassvideoRecorded = fragmentLayout.findViewById(R.id.rv_classvideolandscape)
        // The cast fails with ClassCastException if this fragment is hosted by any other activity.
        val chapterActivity = activity as ChapterSelectedActivity
        subjectName = chapterActivity.getSubject()
        chapter_no = chapterActivity.getChapterno()
        // The lists are created empty before the request and before any listener exists, so a tap
        // before the reply arrives passes empty lists rather than touching uninitialized lateinit
        // fields.
        urllist = ArrayList()
        landscapeurllist= ArrayList()
        landscapeslno=ArrayList()
//rvlivevideos
        val mLayoutManager = LinearLayoutManager(context)
        mLayoutManager.orientation = LinearLayoutManager.VERTICAL

        rvClassvideo.layoutManager = mLayoutManager
        rvClassvideo.itemAnimator = DefaultItemAnimator()

//rvrecordevideos
        val fManager = LinearLayoutManager(context)
        fManager.orientation = LinearLayoutManager.VERTICAL
        rvClassvideoRecorded.layoutManager = fManager
        rvClassvideoRecorded.itemAnimator = DefaultItemAnimator()

        //rvshortvideos
        val vManager = LinearLayoutManager(context)
        vManager.orientation = LinearLayoutManager.HORIZONTAL
        rvClassvideovertical.layoutManager = vManager
        rvClassvideovertical.itemAnimator = DefaultItemAnimator()

        //getting live class  items from api
        if (!Constantz.networkCheck(context)) {
            val snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG)
            snackbar.show()
        } else {
            classtodayfromserver()

        }

        // A live class tap goes through three checks in order: network, plan type, then whether
        // the scheduled start time has passed.
        rvClassvideo.addOnItemTouchListener(RecyclerItemClickListenr(requireContext(), rvClassvideo, object : RecyclerItemClickListenr.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                if (!Constantz.networkCheck(context)) {
                    val snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    //valid plan checking
                    val ptype =PreferenceHelper(context).getString("ptype")!!
                    // Plain `or` evaluates both comparisons, but the result is the same as `||`
                    // here.
                    if (ptype.equals("premium") or ptype.equals("trial")) {
                        // The row's class details are read back from the TextViews the adapter
                        // filled, not from the response list.
                        val testId = view.findViewById<TextView>(R.id.raw_txtclasstaskid).text.toString()
                        val pdf = view.findViewById<TextView>(R.id.raw_txtclasspdf).text.toString()
                        val video = view.findViewById<TextView>(R.id.raw_txtclassvideourl).text.toString()
                        val videoid = view.findViewById<TextView>(R.id.raw_txtclassvideoid).text.toString()
                        val upsource = view.findViewById<TextView>(R.id.raw_txtclassupsource).text.toString()
                        val scheduletime = view.findViewById<TextView>(R.id.raw_txtclassscheduletime).text.toString()
                        // The schedule string must match this pattern; parse throws on text it
                        // cannot read.
                        var dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                        var currentTime = Calendar.getInstance().time

                        // An empty schedule counts as starting now, so the class opens at once
                        // with the full 60 minutes.
                        val startTime: Date = if (!scheduletime.equals("")) {
                            dateFormat.parse(scheduletime)!!
                        } else {
                            currentTime
                        }
                        //time checking
                        if (startTime.compareTo(currentTime)<=0) {
                            // Adding 60 minutes to both dates cancels out, so diff is just now
                            // minus start. For example, a start 25.5 minutes ago gives 1530
                            // seconds, integer division gives 25 minutes, and 60 minus 25 leaves
                            // 35 minutes.
                            val enddate = addMinutesToDate(currentTime, 60)
                            val startdate = addMinutesToDate(startTime, 60)
                            var diff = enddate.time - startdate.time
                            var seconds = (diff / 1000).toInt()
                            var minutes = 60 - (seconds / 60)

                            // A start 90 minutes ago gives 60 minus 90, or -30, which becomes 0.
                            if (minutes <= 0) {
                                //remaining class time can't be negative
                                minutes = 0
                            }
                            // The live player receives the row's fields, the fixed watch type
                            // "live" and the remaining minutes computed above.
                            val extras = Bundle()
                            extras.putString("testId", testId)
                            extras.putString("pdf", pdf)
                            extras.putString("video", video)
                            extras.putString("videoid", videoid)
                            extras.putString("upsource", upsource)
                            extras.putString("watchtype", "live")
                            extras.putInt("totalminutes", minutes)
                            Log.d("videouri",video)
                            var intent = Intent(requireActivity(), LiveClassWatchActivity::class.java)
                            intent.putExtras(extras)
                            startActivity(intent)
                        } else {
                            val snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "Live Class Not Started.\nScheduled Time : $scheduletime", Snackbar.LENGTH_LONG)
                            snackbar.show()
                        }
                    } else {
                        // Without a playing plan, "ordered" goes to activation and any other value
                        // goes to subscription plans.
                        if (ptype.equals("ordered")) {
                            var intent = Intent(context, ActivatePremiumActivity ::class.java)
                            startActivity(intent)
                            // Finishing the host closes the chapter screen, so Back from the next
                            // screen does not return here.
                            requireActivity().finish()
                        } else {
                            var intent = Intent(context, SubscriptionPlanActivity ::class.java)
                            startActivity(intent)
                            requireActivity().finish()
                        }
                    }
                }
            }

            // Long presses are ignored in every list.
            override fun onItemLongClick(view: View, position: Int) {

            }

        }))
        // A short video tap checks the network and the plan type, then opens the vertical player.
        rvClassvideovertical.addOnItemTouchListener(RecyclerItemClickListenr(requireContext(), rvClassvideovertical, object : RecyclerItemClickListenr.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                //no network or no plan block
                if (!Constantz.networkCheck(context)) {
                    val snackbar = Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    val ptype =PreferenceHelper(context).getString("ptype")!!
                    if (ptype.equals("premium") or ptype.equals("trial")) {
                        val subject = subjectName
                        val chapter = chapterActivity.getChapterName()
                        val title = view.findViewById<TextView>(R.id.raw_txtclasstitle).text.toString()

                        val extras = Bundle()
                        extras.putString("subject", subject)
                        extras.putString("chapter", chapter)
                        extras.putString("title", title)
                        // The player gets the tapped position together with the whole URL list,
                        // which matches the row order because both come from the same response
                        // list.
                        extras.putInt("pos", position)
                        extras.putStringArrayList("video", urllist)

                        val intent = Intent(requireActivity(), VerticalPlayerActivity::class.java)
                        intent.putExtras(extras)
                        startActivity(intent)
                    } else {
                        if (ptype.equals("ordered")) {
                            var intent = Intent(context, ActivatePremiumActivity ::class.java)
                            startActivity(intent)
                            requireActivity().finish()
                        } else {
                            var intent = Intent(context, SubscriptionPlanActivity ::class.java)
                            startActivity(intent)
                            requireActivity().finish()
                        }
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int) {

            }
        }))


        // Unlike the other two lists, a recorded video tap has no network check; only the plan
        // type is tested.
        rvClassvideoRecorded.addOnItemTouchListener(RecyclerItemClickListenr(requireContext(), rvClassvideoRecorded, object : RecyclerItemClickListenr.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val ptype =PreferenceHelper(context).getString("ptype")!!
                if (ptype.equals("premium") or ptype.equals("trial")) {
                    val subject = subjectName
                    val chapter = chapterActivity.getChapterName()
                    val title = view.findViewById<TextView>(R.id.raw_txtclassvideohead).text.toString()
                    val video = view.findViewById<TextView>(R.id.raw_txtclassvideourl).text.toString()

                    val extras = Bundle()
                    extras.putString("subject", subject)
                    extras.putString("chapter", chapter)
                    extras.putString("title", title)
                    // The tapped video's URL is sent alongside the full parallel lists of URLs and
                    // "number#title" labels.
                    extras.putString("video", video)
                    extras.putStringArrayList("videolist", landscapeurllist)
                    extras.putStringArrayList("videono", landscapeslno)

                    val intent = Intent(requireActivity(), RecordedVideosActivity::class.java)
                    intent.putExtras(extras)
                    startActivity(intent)
                } else {
                    if (ptype.equals("ordered")) {
                        var intent = Intent(context, ActivatePremiumActivity ::class.java)
                        startActivity(intent)
                        requireActivity().finish()
                    } else {
                        var intent = Intent(context, SubscriptionPlanActivity ::class.java)
                        startActivity(intent)
                        requireActivity().finish()
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int) {

            }
        }))

    }

    /**
     * Calendar carries overflow into hours and days, so 23:30 plus 60 minutes becomes 00:30 of the
     * next day, and a negative count subtracts.
     */
    fun addMinutesToDate(date: Date, minutes: Int): Date {
        var cal = Calendar.getInstance()
        cal.setTime(date)
        cal.add(Calendar.MINUTE, minutes)
        return cal.getTime()
    }
    /**
     * The progress dialog cannot be cancelled, so the screen stays blocked until a callback
     * dismisses it. Retrofit runs enqueue in the background and calls back on the Android main
     * thread, where touching views is allowed.
     */
    fun classtodayfromserver() {
        val pd = ProgressDialog.progressDialog(requireContext())
        pd.setCancelable(false)
        pd.show()
        // The stored token is sent with the Bearer scheme prefix.
        val userToken = "Bearer " + PreferenceHelper(context).getString("")!!
        val service = ApiClient.buildService(ApiInterface::class.java)
        // The request carries the accept value from resources, the token, and the subject and
        // chapter number set in setupUI.
        val call: Call<clazzModel> = service.videos(getString(R.string.accept), userToken,subjectName,chapter_no)
        call.enqueue(object : Callback<clazzModel?> {
            override fun onResponse(call: Call<clazzModel?>, response: Response<clazzModel?>) {
                // The user may have left before the reply; the lists have no context to fill.
                if (!isAdded) {
                    pd.dismiss()
                    return
                }
                // An unsuccessful HTTP status only closes the dialog, leaving all three lists
                // without adapters.
                if (response.isSuccessful()) {
                    // A successful reply is assumed to carry a body; a null body throws here.
                    val clazzModel = response.body()!!
                    // A section gets an adapter only when it has entries, so an empty section
                    // shows nothing instead of an empty adapter.
                    if (clazzModel.liveclasses.size > 0) {
                        val clazz_one: List<clazzone> = clazzModel.liveclasses
                        val classoneAdapter = chapterclassoneAdapter(context!!, clazz_one)
                        rvClassvideo.adapter = classoneAdapter
                    }
                    if (clazzModel.landscapeVideos.size > 0) {
                        var clazz_two: List<clazztwo> = clazzModel.landscapeVideos
                        val classtwoAdapter = chapterclasstwoAdapter(context!!, clazz_two)

                        // For each recorded video, the label is built as number, '#', title;
                        // video_no 3 with title "Intro" gives "3#Intro". Entries are appended, so
                        // the lists keep whatever they already held.
                        for(i in 0..clazz_two.size-1){
                            landscapeslno.add(clazz_two.get(i).video_no.toString()+"#"+clazz_two.get(i).title)
                            landscapeurllist.add(clazz_two.get(i).videofile)
                        }
                        rvClassvideoRecorded.adapter = classtwoAdapter

                    }
                    // The vertical URLs are collected in the same order as the adapter's list,
                    // which keeps a tapped position valid as an index.
                    if (clazzModel.verticalVideos.size>0) {
                        pd.dismiss()
                        var clazz_three: List<clazzthree> = clazzModel.verticalVideos
                        for(i in 0..clazz_three.size-1){
                            urllist.add(clazz_three.get(i).videosrc)
                        }
                        val classthreeAdapter = chapterclassthreeAdapter(  context!!, clazz_three)
                        rvClassvideovertical.adapter = classthreeAdapter
                    }
                    // Closes the dialog after all three sections are handled, including the case
                    // where every section is empty.
                    pd.dismiss()
                } else {
                    pd.dismiss()
                }
            }

            // Network or conversion failures close the dialog and show the error text, but only
            // while the fragment is attached and still has a context for the toast.
            override fun onFailure(call: Call<clazzModel?>, t: Throwable) {
                pd.dismiss()
                call.cancel()
                if (isAdded) Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
            }
        })
    }
}
