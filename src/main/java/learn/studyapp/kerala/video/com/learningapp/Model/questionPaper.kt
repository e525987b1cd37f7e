/*
 * Describes one question paper as an Int id plus title and file strings.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class questionPaper(

        val qpid:Int,
        val qptitle:String,
        val qpfile:String

)
