/*
 * The outer class only groups two nested data classes; qyModel holds a status, a message and a
 * list of qyear values.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

class questionyearModel {
    data class qyear(

        val qpyear: String

    )

    data class qyModel(

        val status: String,
        val message: String,
        val questionPaper: List<qyear>

    )
}
