/*
 * Shows the download card of the shared exams layout when the hosting LiveClassWatchActivity has a
 * pdf value, or a "No Pdf Found" message when it does not. setupUI runs once from onCreateView: it
 * hides the exam card, asks the activity for the pdf, and chooses which view to show. A tap on the
 * download card is handed back to the activity's opendownloadpdf.
 */
package learn.studyapp.kerala.video.com.learningapp.ui.livevlasswatch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import learn.studyapp.kerala.video.com.learningapp.LiveClassWatchActivity
import learn.studyapp.kerala.video.com.learningapp.R
import learn.studyapp.kerala.video.com.learningapp.utils.ManagePermissions

class DownloadsFragment : Fragment(), View.OnClickListener {
    private val PermissionsRequestCode = 123
    private lateinit var managePermissions: ManagePermissions
    private lateinit var cardDownload: CardView
    private lateinit var cardExam: CardView
    lateinit var pdf: String
    private lateinit var txtnoVal: TextView
    val storagePermissions = listOf<String>(
        android.Manifest.permission.READ_EXTERNAL_STORAGE,
        android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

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

    /**
     * Only taps on the download card are handled. The cast assumes the host is
     * LiveClassWatchActivity and throws otherwise.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.card_start_download ->{
                (activity as LiveClassWatchActivity).opendownloadpdf()
            }

        }
    }

    private fun setupUI(root: View) {
        cardDownload = root.findViewById(R.id.card_start_download)
        cardExam = root.findViewById(R.id.card_start_exam)
        txtnoVal=root.findViewById(R.id.txt_nodata)
        cardDownload.visibility = View.VISIBLE
        // This fragment shares fragment_exams with ExamFragment, so the exam card is hidden here
        // and the download card is shown by default.
        cardExam.visibility = View.GONE
        managePermissions = ManagePermissions(requireActivity(), storagePermissions, PermissionsRequestCode)
        pdf= (activity as LiveClassWatchActivity).getpdf()
        // An empty value means there is no pdf: the message is shown and the card is hidden, so
        // the click listener set below cannot be reached by a tap.
        if (pdf=="")
        {
            txtnoVal.text="No Pdf Found"
            txtnoVal.visibility=View.VISIBLE
            cardDownload.visibility=View.GONE
        }
        else
        {
            txtnoVal.visibility=View.GONE
            cardDownload.visibility=View.VISIBLE
        }

        cardDownload.setOnClickListener(this)
    }

    fun toast(message: String) {
        Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
    }

}
