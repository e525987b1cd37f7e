/*
 * Holds an exam result's score, counts, grade and notes as strings; only status and message can be
 * reassigned after construction.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class examsubmitModel(

    val score: String,
    val totalQuestions: String,
    val grade: String,
    val notes: String,
    val correctAnswers: String,
    val wrongAnswers: String,
    val skipped: String,

    var status: String,
    var message: String,
)
