/*
 * Loads a fixed chat web page into a WebView with JavaScript enabled. The back button steps
 * through the page history before leaving for the profile screen.
 */
package learn.studyapp.kerala.video.com.learningapp

import android.content.Intent
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

class webviewActivity : AppCompatActivity() {
lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_webview)
        webView = findViewById(R.id.webview)
        val webSettings: WebSettings = webView.getSettings()
        // WebView has JavaScript off by default; turning it on lets the loaded page run its
        // scripts.
        webSettings.javaScriptEnabled = true

        webView.loadUrl("https://www.tidio.com/talk/YOUR_TIDIO_PUBLIC_KEY")
    }

    override fun onBackPressed() {
        // Back first walks the WebView history, and only when there is no earlier page does it
        // open MyProfileActivity and finish.
        if(webView.canGoBack()){
            webView.goBack()
            }else{
            startActivity(Intent(this, MyProfileActivity::class.java))
            finish()
        }

    }
}
