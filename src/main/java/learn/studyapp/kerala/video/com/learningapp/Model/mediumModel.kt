/*
 * Pairs a status and message with a list of mediumm course entries.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class mediumModel(
    val status: String,
    val message: String,
    val course: List<mediumm>
)
