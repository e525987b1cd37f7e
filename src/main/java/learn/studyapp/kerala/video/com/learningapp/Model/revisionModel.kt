/*
 * Holds a status and a message alongside a list of clazzone entries.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class revisionModel(
    val status: String,
    val message: String,
    val revisionVideos: List<clazzone>
)
