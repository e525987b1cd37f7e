/*
 * Three String fields, so total_like must be parsed before any arithmetic.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class commonresponseModel(
    val status : String,
    val total_like : String,
    val message : String
)
