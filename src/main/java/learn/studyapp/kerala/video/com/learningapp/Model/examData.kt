/*
 * Status, message and exam questions; as a plain class it gets no generated equals or copy.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

class examData (

    val status : String,
    val message : String,
    val questions : List<examDataModel>
)
