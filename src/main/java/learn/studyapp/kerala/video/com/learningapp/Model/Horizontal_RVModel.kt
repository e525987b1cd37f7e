/*
 * Pairs a display name with a color that is kept as a String.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

data class Horizontal_RVModel(
    val color: String,
    val name: String
)
