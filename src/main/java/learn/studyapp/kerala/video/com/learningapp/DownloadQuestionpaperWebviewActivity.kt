package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import learn.studyapp.kerala.video.com.learningapp.utils.ApiClient

/**
 * The textbooks: the page the server serves beside its API, in a WebView. Back walks the page's
 * history, then returns home (the Dashboard finished itself when it opened this screen).
 */
class DownloadQuestionpaperWebviewActivity : AppCompatActivity() {
    lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        webView = findViewById(R.id.webview)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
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
