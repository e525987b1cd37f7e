/*
 * Wraps a status and a message around a list of answer records.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class answerModel(

    val status:String,
    val message:String,
    val answers: List<answer>





)
