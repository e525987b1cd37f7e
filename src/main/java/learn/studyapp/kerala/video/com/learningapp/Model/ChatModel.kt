/*
 * Immutable record for one chat message; every field, including the date, is stored as a String.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class ChatModel(
    val role: String,
    val message: String,
    val date: String,
    val imageUrl: String,
    val userid: String
)
