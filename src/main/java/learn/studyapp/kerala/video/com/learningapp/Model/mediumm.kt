/*
 * Describes one course by its numeric id, code and title.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class mediumm(
    val course_id: Int,
    val course_code: String,
    val course_title: String
)
