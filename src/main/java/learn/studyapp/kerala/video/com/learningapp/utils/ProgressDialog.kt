package learn.studyapp.kerala.video.com.learningapp.utils

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** The spinner shown while a call is on its way. */
object ProgressDialog {
    fun progressDialog(context: Context): Dialog {
        val dialog = Dialog(context)
        dialog.setContentView(ProgressBar(context))
        return dialog
    }
}
