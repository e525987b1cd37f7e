/*
 * Pairs a status and a message with a list of teachers.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class teacherModel(
    val status: String,
    val message: String,
    val teachers: List<teacher>
)
