/*
 * Pairs a question id with the user's answer and the correct answer, all as strings.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class examDataforPostModel(
    val user_answer: String,
    val question_id: String,
    val true_ans: String,
)
