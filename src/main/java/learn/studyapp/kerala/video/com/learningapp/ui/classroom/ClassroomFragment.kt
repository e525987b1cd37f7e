/*
 * Shows a classroom screen with three tabs of class lists (today, upcoming, recent) and a
 * horizontal row of teachers. Each list is filled by an asynchronous Retrofit call that sends a
 * Bearer authorization header. Selecting a tab issues the matching request. Each callback checks
 * isAdded before it binds a new adapter, or shows the no-class text when the list is empty. When a
 * premium or trial user taps a class row, the class details are fetched and handed in a Bundle to
 * the watch screen, along with the current watchtype and the minutes left of the class's hour.
 * Other ptype values route to the activation or plan screens, and most navigations finish the host
 * activity.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.classroom

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import learn.studyapp.kerala.video.com.learningapp.ActivatePremiumActivity
import learn.studyapp.kerala.video.com.learningapp.Adapters.ClazzAdapter
import learn.studyapp.kerala.video.com.learningapp.Adapters.ClazzUpcomingAdapter
import learn.studyapp.kerala.video.com.learningapp.Adapters.TeacherAdapter
import learn.studyapp.kerala.video.com.learningapp.ChapterActivity
import learn.studyapp.kerala.video.com.learningapp.FollowUnfollowActivity
import learn.studyapp.kerala.video.com.learningapp.InviteEarnActivity
import learn.studyapp.kerala.video.com.learningapp.LiveClassWatchActivity
import learn.studyapp.kerala.video.com.learningapp.Model.clazzModel
import learn.studyapp.kerala.video.com.learningapp.Model.liveclass
import learn.studyapp.kerala.video.com.learningapp.Model.liveclassModel
import learn.studyapp.kerala.video.com.learningapp.Model.teacherModel
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.SubscriptionPlanActivity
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
 * The fragment handles clicks on the notes card, the invite card and the view-more button itself.
 * The class RecyclerView is shared by all three tabs, so every loader replaces its adapter instead
 * of keeping one per tab.
 */
class ClassroomFragment : Fragment(), View.OnClickListener {

    private lateinit var txtNoclass: TextView
    private lateinit var imvClassesNotes: ImageView
    private lateinit var imvinvite: CardView
    private lateinit var rvTopics: RecyclerView
    private lateinit var rvTeachers: RecyclerView
    private lateinit var llOne: LinearLayout
    /**
     * Assigned only in setModelRecent, when the recent list is bound.
     */
    private lateinit var recentadapter: ClazzAdapter
   /**
    * Set in setupUI and read with !! afterwards, so setupUI must have run before any tab or row
    * callback fires.
    */
   var tabLayout: TabLayout?=null
    /**
     * Holds the first five classes from the last recent response; this is the list the recent
     * adapter shows.
     */
    private var recentList = mutableListOf<liveclass>()
    /**
     * Holds recent classes from index five onward. Together with recentList it decides whether
     * view more does anything. Both lists are replaced with new empty lists at the start of every
     * recent request.
     */
    private var recentfullList = mutableListOf<liveclass>()
    /**
     * Passed to the watch screen as watchtype. It becomes live when today's list loads and replay
     * when the upcoming or recent list loads, so it reflects whichever loader succeeded last; it
     * starts as replay.
     */
    private var watchtype = "replay"
    private lateinit var btViewMore: Button
    /**
     * Shown in place of the no-class-today string when the stored ptype does not contain premium.
     */
    private val freeCourseMessage = "You are enrolled in a free course. This feature is not yet available."

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; the fragment manager adds the returned root to container.
        val root = inflater.inflate(R.layout.fragment_classroom, container, false)
        setupUI(root)
        return root
    }

    /** The class list is dropped with the view, so its rows' countdowns stop. */
    override fun onDestroyView() {
        rvTopics.adapter = null
        super.onDestroyView()
    }

    /**
     * Binds the views, builds the tabs and both lists, and attaches every click handler. When the
     * network check passes, it also starts the first load through teachersfromserver.
     */
    private fun setupUI(root: View) {
        txtNoclass=root.findViewById(R.id.txt_classroomnoclass)
        rvTopics = root.findViewById(R.id.rv_classroomtopic)
        rvTeachers = root.findViewById(R.id.rv_classroomteachers)
        llOne = root.findViewById(R.id.ll_classroom_one)
        imvClassesNotes = root.findViewById(R.id.imv_dash_notes)
        imvinvite = root.findViewById(R.id.imv_dash_invite)
        imvClassesNotes.setOnClickListener(this)
        imvinvite.setOnClickListener(this)
        tabLayout = root.findViewById<TabLayout>(R.id.tabs)
        btViewMore = root.findViewById(R.id.viewmore)
        btViewMore.setOnClickListener(this)
        // Adding the first tab makes it the selected one. The selection listener is only attached
        // further down, so this triggers no load; the initial Today data comes from
        // teachersfromserver instead.
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Today"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Upcoming"))
        tabLayout!!.addTab(tabLayout!!.newTab().setText("Recent"))
        tabLayout!!.tabGravity = TabLayout.GRAVITY_FILL
        // Vertical list of classes for whichever tab is active.
        val llm = LinearLayoutManager(context)
        llm.orientation = LinearLayoutManager.VERTICAL
        rvTopics.setHasFixedSize(true)
        rvTopics.layoutManager = llm
        rvTopics.itemAnimator = DefaultItemAnimator()
        // Teachers scroll sideways in their own list, independent of the tabs.
        val llm2 = LinearLayoutManager(context)
        llm2.orientation = LinearLayoutManager.HORIZONTAL
        rvTeachers.layoutManager = llm2
        rvTeachers.itemAnimator = DefaultItemAnimator()
        // The ptype preference is read with !!, so a missing value throws here. The contains check
        // means any value that includes premium gets the no-class-today string.
        val ptype = PreferenceHelper(context).getString("ptype")!!
        if(ptype.contains("premium")) {
            txtNoclass.text=getString(R.string.no_classtoday)

        }else {
            txtNoclass.text= freeCourseMessage
        }
        // Offline at start, a snackbar is shown and nothing loads; the lists stay empty until a
        // tab is selected with the network back.
        if (!Constantz.networkCheck(context)) {
            Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
        } else {
            teachersfromserver()
        }
        // Only onTabSelected acts, so tapping the tab that is already active does not reload it.
        tabLayout!!.addOnTabSelectedListener(object :  TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Today shows the teacher row, hides view more and clears the class list before
                // reloading. teachersfromserver also calls classtodayfromserver when online.
                if (tab.position == 0) {
                    llOne.visibility = View.VISIBLE
                    rvTopics.visibility = View.VISIBLE
                    btViewMore.visibility=View.GONE
                    rvTopics.adapter = null
                    if (!Constantz.networkCheck(context)) {
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                    } else {
                        teachersfromserver()
                        classtodayfromserver()
                    }
                }else if (tab.position == 1) {
                    llOne.visibility = View.GONE
                    rvTopics.visibility = View.VISIBLE
                    btViewMore.visibility=View.GONE
                    rvTopics.adapter = null
                    if (!Constantz.networkCheck(context)) {
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                    } else {
                        classupcomingfromserver()
                    }
                }else if (tab.position == 2) {
                    btViewMore.visibility=View.GONE
                    if (!Constantz.networkCheck(context)) {
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                    } else {
                        classrecentfromserver()
                    }
                    llOne.visibility = View.GONE
                }
            }
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {
            }
        })
        // A teacher tap reads the id from the row's raw_txtteacherid text rather than from adapter
        // data. It opens the follow screen with from=classroom and then finishes the host
        // activity.
        rvTeachers.addOnItemTouchListener(
            RecyclerItemClickListenr(requireContext(),rvTeachers,object : RecyclerItemClickListenr.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    if (!Constantz.networkCheck(context)) {
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                    } else {
                        val userid=view.findViewById<TextView>(R.id.raw_txtteacherid).text.toString()
                        val bundle = Bundle()
                        bundle.putString("from", "classroom")
                        bundle.putString("userid", userid)
                        val intent = Intent(requireActivity(), FollowUnfollowActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                        requireActivity().finish()
                    }
                }

                override fun onItemLongClick(view: View?, position: Int) {

                }

            })
        )
        // Class taps are ignored on the Upcoming tab (position 1). On the other tabs, premium and
        // trial users only get through when the row's status text equals the watch_replay or
        // join_now string. Ordered users go to activation and every other ptype goes to the plan
        // screen, each finishing the host activity.
        rvTopics.addOnItemTouchListener(
            RecyclerItemClickListenr(requireContext(),rvTopics,object : RecyclerItemClickListenr.OnItemClickListener{
                override fun onItemClick(view: View, position: Int) {
                    if (!Constantz.networkCheck(context)) {
                        Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                    } else {
                        // ptype is read fresh on every tap and compared exactly, unlike the
                        // contains check in setupUI.
                        val ptype = PreferenceHelper(context).getString("ptype")!!
                        val selectedTabPosition = tabLayout!!.selectedTabPosition
                        if(selectedTabPosition!=1) {
                            if (ptype == "premium" || ptype == "trial") {
                                // The id sent to liveclassfromserver is whatever text the row
                                // holds in raw_txtid.
                                val videoid = view.findViewById<TextView>(R.id.raw_txtid).text.toString()
                                val videostatus = view.findViewById<TextView>(R.id.raw_txtstatus).text.toString()
                                if (videostatus == context!!.getString(R.string.watch_replay) || videostatus == context!!.getString(R.string.join_now)) {
                                    if (!Constantz.networkCheck(context)) {
                                        Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                                    } else {
                                        liveclassfromserver(videoid)
                                    }
                                }
                            } else if (ptype == "ordered") {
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

            })
        )
    }

    /**
     * Routes the three clicks registered in setupUI by view id; a null view matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Notes opens the chapter list with from=learn and leaves the host activity running.
            R.id.imv_dash_notes -> {
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    val intent = Intent(context, ChapterActivity::class.java)
                    intent.putExtra("from", "learn")
                    startActivity(intent)
                }
            }
            // Invite opens the invite screen and finishes the host activity.
            R.id.imv_dash_invite->{
                if (!Constantz.networkCheck(context)) {
                    Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                } else {
                    startActivity(Intent(context, InviteEarnActivity::class.java))
                    requireActivity().finish()
                }
            }
            // View more opens the same chapter screen as notes. It only does so when the last
            // recent load produced at least one class, and any exception in this branch is
            // swallowed.
            R.id.viewmore -> {
                if (isAdded && activity != null) {
                    try {
                        if(recentfullList.size>0 || recentList.size>0) {
                            if (!Constantz.networkCheck(context)) {
                                Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
                            } else {
                                val intent = Intent(context, ChapterActivity::class.java)
                                intent.putExtra("from", "learn")
                                startActivity(intent)
                            }
                        }
                    } catch (ex: Exception) {
                    }
                }
            }
        }
    }

    /**
     * Requests today's classes. A non-empty result binds a ClazzAdapter in today mode and sets
     * watchtype to live. An empty result shows the no-class text and clears the list. An
     * unsuccessful response only closes the dialog and leaves the list as it was.
     */
    fun classtodayfromserver() {
        txtNoclass.visibility = View.GONE
        // The dialog is not cancelable, so every callback branch must dismiss it or the screen
        // stays blocked.
        var pd: Dialog = ProgressDialog.progressDialog(requireContext())
        pd.setCancelable(false)
        pd.show()
        // Authorization value in Bearer form; every loader in this class builds it the same way.
        val tokenheader = "Bearer ${PreferenceHelper(context).getString("")!!}"
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        // enqueue runs the request off the main thread and delivers the callbacks on Android's
        // main thread, which is why the views are touched directly inside them.
        val call: Call<liveclassModel> = apiService.classToday(getString(R.string.accept),tokenheader)
        call.enqueue(object : Callback<liveclassModel> {
            override fun onResponse(call: Call<liveclassModel>, response: Response<liveclassModel>) {
                if (response.isSuccessful) {
                    val list: liveclassModel = response.body()!!
                    if (list.liveclass.size > 0) {
                        pd.dismiss()
                        // The fragment may have been detached while the request ran, and the
                        // adapter needs a live context.
                        if (isAdded && activity != null) {
                            txtNoclass.visibility = View.GONE
                            watchtype = "live"
                            val adapter = ClazzAdapter(context!!,list.liveclass,"today")
                            rvTopics.adapter = adapter
                        }
                    } else {
                        pd.dismiss()
                        txtNoclass.visibility = View.VISIBLE
                        if (isAdded && activity != null) {
                            rvTopics.adapter = null
                        }
                    }
                } else {
                    pd.dismiss()
                }
            }
            override fun onFailure(call: Call<liveclassModel>, t: Throwable) {
                pd.dismiss()
                // The toast is shown only while attached, because context is null after detaching.
                if (isAdded) Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
                call.cancel()
            }
        })
    }

    /**
     * Follows the same flow as the today loader but binds a ClazzUpcomingAdapter and sets
     * watchtype to replay. An unsuccessful response also shows the server's error text.
     */
    fun classupcomingfromserver() {
        txtNoclass.visibility = View.GONE
        var pd: Dialog = ProgressDialog.progressDialog(requireContext())
        pd.setCancelable(false)
        pd.show()
        val tokenheader = "Bearer ${PreferenceHelper(context).getString("")!!}"
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<liveclassModel> = apiService.classUpcoming(getString(R.string.accept),tokenheader)
        call.enqueue(object : Callback<liveclassModel> {
            override fun onResponse(call: Call<liveclassModel>, response: Response<liveclassModel>) {
                if (response.isSuccessful) {
                    val list: liveclassModel = response.body()!!
                    if (list.liveclass.size > 0) {
                        pd.dismiss()
                        if (isAdded && activity != null) {
                            watchtype = "replay"
                            txtNoclass.visibility = View.GONE
                            val adapter = ClazzUpcomingAdapter(context!!,list.liveclass)
                            rvTopics.adapter = adapter
                        }
                    } else {
                        pd.dismiss()
                        txtNoclass.visibility = View.VISIBLE
                        if (isAdded && activity != null) {
                            rvTopics.adapter = null
                        }
                    }
                } else {
                    pd.dismiss()
                    if (!isAdded) return
                    try {
                        // Expects a JSON error body with a message field. A missing body,
                        // unparsable JSON or missing field falls to the catch, which shows the
                        // exception's own message instead.
                        val err = response.errorBody()!!.string()
                        val jobj = JSONObject(err)
                        val errmess = jobj.getString("message")
                        Toast.makeText(
                            context,
                            errmess,
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: java.lang.Exception) {
                        Toast.makeText(
                            context,
                            e.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }
            override fun onFailure(call: Call<liveclassModel>, t: Throwable) {
                pd.dismiss()
                if (isAdded) Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
                call.cancel()
            }
        })
    }

    /**
     * Loads the teacher row without a progress dialog. A non-empty list shows llOne and binds a
     * TeacherAdapter; an empty list or an unsuccessful response hides llOne.
     */
    fun teachersfromserver() {
        val tokenheader = "Bearer ${PreferenceHelper(context).getString("")!!}"
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<teacherModel> = apiService.teachers(getString(R.string.accept),tokenheader)
        call.enqueue(object : Callback<teacherModel> {
            override fun onResponse(call: Call<teacherModel>, response: Response<teacherModel>) {
                if (response.isSuccessful) {
                    val list: teacherModel = response.body()!!
                    if (list.teachers.size > 0) {
                        if (isAdded && activity != null) {
                            llOne.visibility = View.VISIBLE
                            val adapter = TeacherAdapter(context!!, list.teachers)
                            rvTeachers.adapter = adapter
                        }
                    } else {
                        llOne.visibility = View.GONE
                    }
                } else {
                    llOne.visibility = View.GONE
                }
            }

            override fun onFailure(call: Call<teacherModel>, t: Throwable) {
                call.cancel()
                if (isAdded) Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
            }

        })
        // Runs as soon as the teacher request is queued, not after it completes, so both requests
        // are in flight together.
        if (!Constantz.networkCheck(context)) {
            Snackbar.make(requireActivity().findViewById(android.R.id.content), "Network Failure", Snackbar.LENGTH_LONG).show()
        } else {
            classtodayfromserver()
        }
    }

    /**
     * Requests the recent classes and hands a non-empty result to setModelRecent. The empty and
     * error handling matches the upcoming loader.
     */
    fun classrecentfromserver() {
        txtNoclass.visibility = View.GONE
        // Fresh lists on each call keep repeated visits to the Recent tab from piling up classes
        // from earlier responses.
        recentList = mutableListOf()
        recentfullList = mutableListOf()
        var pd: Dialog = ProgressDialog.progressDialog(requireContext())
        pd.setCancelable(false)
        pd.show()
        val tokenheader = "Bearer ${PreferenceHelper(context).getString("")!!}"
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<liveclassModel> = apiService.classRecent(getString(R.string.accept),tokenheader)
        call.enqueue(object : Callback<liveclassModel> {
            override fun onResponse(call: Call<liveclassModel>, response: Response<liveclassModel>) {
                if (response.isSuccessful) {
                    val list: liveclassModel = response.body()!!
                    if (list.liveclass.size > 0) {
                        pd.dismiss()
                        if (isAdded && activity != null) {
                            watchtype = "replay"
                            txtNoclass.visibility = View.GONE
                            // Splits the result into the short and extra lists and binds the short
                            // one.
                            setModelRecent(list.liveclass)
                        }
                    } else {
                        pd.dismiss()
                        txtNoclass.visibility = View.VISIBLE
                        if (isAdded && activity != null) {
                            rvTopics.adapter = null
                        }
                    }
                } else {
                    pd.dismiss()
                    if (!isAdded) return
                    // Same error-body handling as in classupcomingfromserver: the server message,
                    // or else the exception's message.
                    try {
                        val err = response.errorBody()!!.string()
                        val jobj = JSONObject(err)
                        val errmess = jobj.getString("message")
                        Toast.makeText(
                            context,
                            errmess,
                            Toast.LENGTH_LONG
                        ).show()
                    } catch (e: java.lang.Exception) {
                        Toast.makeText(
                            context,
                            e.message,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            override fun onFailure(call: Call<liveclassModel>, t: Throwable) {
                pd.dismiss()
                if (isAdded) Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
                call.cancel()
            }

        })
    }

    /**
     * Copies each class into a new liveclass, with null text fields turned into empty strings and
     * an empty second argument, then binds only recentList. With 8 classes, indices 0 to 4 land in
     * recentList and 5 to 7 in recentfullList. With a null or empty list nothing is added, but the
     * adapter is still bound and view more is still shown.
     */
    private fun setModelRecent(datalist: List<liveclass>?) {
        if (datalist != null) {
            if (datalist.size > 0) {
                for (i in datalist.indices) {
                    val chapter_no: String = datalist[i].chapter_no.orEmpty()
                    val schedule_date: String = datalist[i].schedule_date.orEmpty()
                    val class_title: String = datalist[i].class_title.orEmpty()
                    val subject: String = datalist[i].subject.orEmpty()
                    val schedule_time: String = datalist[i].schedule_time.orEmpty()
                    val teacherId: String = datalist[i].teacher_id.orEmpty()
                    val name: String = datalist[i].name.orEmpty()
                    val standing_pic: String = datalist[i].standing_pic.orEmpty()
                    val current_time: String = datalist[i].current_time.orEmpty()
                    val description: String = datalist[i].description.orEmpty()
                    // A null or empty end time becomes an empty string, the same result orEmpty
                    // gives the other fields.
                    val endTime: String = datalist[i].endTime.let { if(it != null && it.isNotEmpty()){ return@let it }else{return@let ""} }
                    // The schedule id is copied as is, without the orEmpty treatment.
                    val minicouschedid = datalist[i].minicouschedid
                    val listitem = liveclass(minicouschedid, "", chapter_no, schedule_date, class_title, subject, schedule_time, teacherId, name, standing_pic, current_time, description,endTime)
                    // the first five go to the short list, the rest are kept for "view more"
                    if(i<5) {
                        recentList.add(listitem)
                    }else{
                        recentfullList.add(listitem)
                    }
                }
            }
        }
        if (isAdded && activity != null) {
            recentadapter = ClazzAdapter(requireContext(), recentList,"recent")
            rvTopics.adapter = recentadapter
            btViewMore.visibility=View.VISIBLE
        }
    }

    /**
     * Fetches one class by id. When the first returned entry has an upsource, it starts the watch
     * screen with the notes, video, test, feedback, teacher, schedule id, watchtype and remaining
     * minutes, then finishes the host activity. An empty or missing list, or an unsuccessful
     * response, only closes the dialog.
     */
    fun liveclassfromserver(videoid: String) {
        var pd: Dialog = ProgressDialog.progressDialog(requireContext())
        pd.setCancelable(false)
        pd.show()
        val tokenheader = "Bearer ${PreferenceHelper(context).getString("")!!}"
        val apiService = ApiClient.buildService(ApiInterface::class.java)
        val call: Call<clazzModel> = apiService.liveclass(getString(R.string.accept),tokenheader,videoid)
        call.enqueue(object : Callback<clazzModel> {
            override fun onResponse(call: Call<clazzModel>, response: Response<clazzModel>) {
                // The user may have left before the class came back; there is nothing to open it from.
                if (!isAdded) {
                    pd.dismiss()
                    return
                }
                if (response.isSuccessful) {
                    val list: clazzModel = response.body()!!
                    if (list.liveclass != null) {
                        if (list.liveclass.size > 0) {
                            pd.dismiss()
                            // Only the first entry is used, however many the list holds.
                            var pdflink = list.liveclass[0].class_notes
                            // A null, empty or 0 notes value is passed on as an empty string.
                            if (pdflink == null || pdflink.isEmpty() || pdflink == "0") {
                                pdflink=""
                            }
                            val teacherid = list.liveclass[0].teacher_id.orEmpty()
                            val testid = list.liveclass[0].test_id
                            val classvideo = list.liveclass[0].class_video
                            val feedback = list.liveclass[0].feeback
                            val minicouschedid = list.liveclass[0].minicouschedid.toString()
                            if(list.liveclass[0].upsource!=null) {
                                val upsource = list.liveclass[0].upsource
                                var now = Date()
                                var scheduledDate = Date()
                                // Date and time must both be non-empty to be parsed. Otherwise now
                                // and scheduledDate stay as the two Date values made just above,
                                // their difference is about zero, and the full 60 minutes are
                                // passed on.
                                if((list.liveclass[0].schedule_date.isNotEmpty() && list.liveclass[0].schedule_date!="") && (list.liveclass[0].schedule_time.isNotEmpty() && list.liveclass[0].schedule_time!="")){
                                    val scheduledText = list.liveclass[0].schedule_date +" "+list.liveclass[0].schedule_time
                                    // Expects the date and time joined as yyyy-MM-dd HH:mm:ss,
                                    // read in the device's default time zone.
                                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                                    now = Calendar.getInstance().time
                                    scheduledDate = if (scheduledText.isNotEmpty())formatter.parse(scheduledText) else now
                                }
                                // minutes of the one-hour class still left to watch
                                val nowPlusHour = addMinutesToDate(now, 60)
                                var scheduledPlusHour = addMinutesToDate(scheduledDate, 60)
                                // Adding an hour to both sides cancels out, so this is just now
                                // minus the scheduled start, in seconds.
                                var diffInSec: Long = TimeUnit.MILLISECONDS.toSeconds(nowPlusHour.time - scheduledPlusHour.time)
                                var diff: Int = TimeUnit.SECONDS.toMinutes(diffInSec).toInt()
                                // With a start at 10:00, a time of 10:20 gives diff 20 and 40
                                // minutes; 9:50 gives diff -10 and 70 minutes. 11:30 gives diff
                                // 90, so minutes is -30 and totalminutes is clamped to 0. The
                                // seconds-to-minutes conversion truncates toward zero.
                                val minutes = 60 - diff
                                val totalminutes = if (minutes > 0) minutes else 0
                                val bundle = Bundle()
                                bundle.putString("testId", testid)
                                bundle.putString("pdf", pdflink)
                                bundle.putString("video", classvideo)
                                bundle.putString("feedback", feedback)
                                bundle.putString("teacherid", teacherid)
                                bundle.putString("videoid", minicouschedid)
                                bundle.putString("upsource", upsource)
                                // This is whatever the last successful loader set, not necessarily
                                // the tab the tapped row came from.
                                bundle.putString("watchtype", watchtype)
                                bundle.putInt("totalminutes", totalminutes)
                                val intent = Intent(requireActivity(), LiveClassWatchActivity::class.java)
                                intent.putExtras(bundle)
                                startActivity(intent)
                                requireActivity().finish()
                            }else{
                                // Without an upsource the class is not opened, and the user stays
                                // on this screen.
                                Toast.makeText(context,"Video Not Found",Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            pd.dismiss()
                        }
                    } else {
                        pd.dismiss()
                    }
                } else {
                    pd.dismiss()
                }
            }

            override fun onFailure(call: Call<clazzModel>, t: Throwable) {
                pd.dismiss()
                if (isAdded) Toast.makeText(context, t.message.toString(), Toast.LENGTH_SHORT).show()
                call.cancel()
            }
        })
    }

    /**
     * Adds minutes through a Calendar in the default time zone and returns a new Date; negative
     * minutes subtract. The input Date is left unchanged because the Calendar holds its own copy
     * of the time.
     */
    fun addMinutesToDate(date: Date, minutes: Int): Date {
        val c = Calendar.getInstance()
        c.time = date
        c.add(Calendar.MINUTE, minutes)
        return c.time
    }
}
