/*
 * Holds three non-null strings: status, message and order_id.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class orderResponseModel(

        val status:String,
        val message:String,
        val order_id:String

)
