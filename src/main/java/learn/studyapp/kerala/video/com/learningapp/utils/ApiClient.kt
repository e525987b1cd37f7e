package learn.studyapp.kerala.video.com.learningapp.utils

import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit instance of the app. The server's address is a setting, the system property
 * "api.base.url"; by default the app talks to the backend replacement of stubs/server on this
 * machine's loopback. Replies reach their callbacks on the main thread, as Retrofit does on a device
 * (off a device it would call them on OkHttp's threads).
 */
object ApiClient {
    private val baseUrl: String
        get() = System.getProperty("api.base.url", "http://127.0.0.1:8080/api/")

    private var built: Retrofit? = null

    val retrofit: Retrofit
        get() {
            val url = baseUrl
            if (built?.baseUrl()?.toString() != url) {
                built = Retrofit.Builder()
                    .baseUrl(url)
                    .client(OkHttpClient())
                    .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return built!!
        }

    fun <T> buildService(service: Class<T>): T = retrofit.create(service)
}
