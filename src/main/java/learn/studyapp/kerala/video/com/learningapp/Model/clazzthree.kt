/*
 * Holds thirteen fields with only id as an Int, so duration, date_created and visible stay Strings
 * for callers to parse.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

/**
 * Being a data class, equal field values make instances equal.
 */
data class clazzthree(
    val id: Int,
    val video_no: String,
    val videofile: String,
    val duration: String,
    val title: String,
    val thumbnail: String,
    val video_id: String,
    val date_created: String,
    val visible: String,
    val content_type: String,
    val videosrc: String,
    val topic_id: String,
    val problem: String
)
