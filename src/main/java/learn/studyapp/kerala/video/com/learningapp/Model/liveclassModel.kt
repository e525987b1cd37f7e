/*
 * Wraps a status and message around a list of liveclass entries.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class liveclassModel(
    val status:String,
    val message: String,
    val liveclass:List<liveclass>
)
