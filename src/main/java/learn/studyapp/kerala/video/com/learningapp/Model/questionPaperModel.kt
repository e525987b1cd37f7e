/*
 * Bundles status and message strings with a list of questionPaper entries.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class questionPaperModel(

            val status:String,
            val message:String,
            val questionPaper:List<questionPaper>
)
