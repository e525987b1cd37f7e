/*
 * One exam question with four answer texts and true_ans; only user_anser is a var, so it can
 * change after construction.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class examDataModel (
    val que_id : String,
    val que_desc : String,
    val ans1 : String,
    val ans2 : String,
    val ans3 : String,
    val ans4 : String,
    val true_ans : String,
    var user_anser : String
)
