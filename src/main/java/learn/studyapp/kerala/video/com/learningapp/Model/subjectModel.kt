/*
 * Holds a status and a message alongside a list of subjectz entries.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class subjectModel(
    val status: String,
    val message: String,
    val subject: List<subjectz>
)
