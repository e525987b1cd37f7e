package learn.studyapp.kerala.video.com.learningapp

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient
import java.io.File

/**
 * The textbooks: the page the server serves beside its API, in a WebView. Back walks the page's
 * history, then returns home (the Dashboard finished itself when it opened this screen). A book the
 * page offers is handed to DownloadManager, into the app's external files directory.
 */
class DownloadQuestionpaperWebviewActivity : AppCompatActivity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        webView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.setDownloadListener { url, _, contentDisposition, mimetype, _ ->
            val filename = URLUtil.guessFileName(url, contentDisposition, mimetype)
            val request = DownloadManager.Request(Uri.parse(url))
            request.setDescription("Downloading ...")
            request.setMimeType(mimetype)
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            request.setDestinationUri(Uri.fromFile(File(getExternalFilesDir(null), filename)))
            (getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
        }
        webView.loadUrl(ApiClient.retrofit.baseUrl().resolve("/media/textbooks.html").toString())
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }
}
