/*
 * Pairs a status and a message with the textbook exercise groups.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class textbookexerciseModel(
    val status: String,
    val message: String,
    val textualQuestions: List<textbookexercise>
)
