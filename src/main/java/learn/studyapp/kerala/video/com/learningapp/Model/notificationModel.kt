/*
 * Bundles a status string and a message string with a list of notification values.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class notificationModel(
val status:String,
val message:String,
val notifications:List<notification>
)
