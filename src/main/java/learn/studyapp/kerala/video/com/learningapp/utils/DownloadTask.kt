package learn.studyapp.kerala.video.com.learningapp.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads a file (a question paper) from the URL into the app's own files, its Download folder,
 * as soon as it is made. A progress dialog shows meanwhile; a toast then tells where it went, or
 * that it failed.
 */
class DownloadTask(private val context: Context, private val url: String) {
    private val main = Handler(Looper.getMainLooper())

    init {
        val dialog = ProgressDialog.progressDialog(context)
        dialog.setCancelable(false)
        dialog.show()
        Thread {
            val file = try { download() } catch (e: Exception) { null }
            main.post {
                dialog.dismiss()
                val message = if (file != null) "Downloaded to " + file.path else "Download failed"
                Toast.makeText(context, message, Toast.LENGTH_LONG).show()
            }
        }.start()
    }

    private fun download(): File? {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            if (connection.responseCode != HttpURLConnection.HTTP_OK) return null
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.filesDir
            dir.mkdirs()
            val name = Uri.parse(url).lastPathSegment.let { if (it.isNullOrBlank()) "download" else it }
            val file = File(dir, name)
            connection.inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            return file
        } finally {
            connection.disconnect()
        }
    }
}
