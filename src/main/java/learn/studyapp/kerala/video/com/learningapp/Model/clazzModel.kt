/*
 * Holds a status and message with two clazzone lists and lists of clazzthree and clazztwo items.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class clazzModel(
    val status:String,
    val message:String,
    val liveclass:List<clazzone>,
    val liveclasses:List<clazzone>,
    val verticalVideos:List<clazzthree>,
    val landscapeVideos:List<clazztwo>
)
