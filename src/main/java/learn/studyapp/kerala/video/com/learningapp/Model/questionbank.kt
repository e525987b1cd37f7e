/*
 * Holds one question entry: an integer id plus number, title and answer text.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class questionbank (

    val qnid:Int,
    val qn_no:String,
    val qn_title:String,
    val answer: String
        )
