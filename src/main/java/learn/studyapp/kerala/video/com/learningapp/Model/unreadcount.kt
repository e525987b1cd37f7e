package learn.studyapp.kerala.video.com.learningapp.Model

/**
 * The home screen's figures: unread notifications, coins, plan state and days left. count and
 * remainingDays are whole numbers kept as Strings.
 */
data class unreadcount(
    val status: String,
    val message: String,
    val count: String,
    val totalPoints: String,
    val homeImage: String?,
    val email: String?,
    val paymentType: String?,
    val remainingDays: String
)
