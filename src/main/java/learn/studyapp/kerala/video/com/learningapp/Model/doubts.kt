/*
 * Holds one page of a paged listing: status, message, page numbers and URLs, total count and
 * items.
 */
package learn.studyapp.kerala.video.com.learningapp.Model

/**
 * Every field is non-null, so each must be present when built.
 */
data class doubts(
    val status: String,
    val message: String,
    val current_page: Int,
    val first_page_url: String,
    val from: Int,
    val last_page: Int,
    val last_page_url: String,
    val next_page_url: String,
    val path: String,
    val total: Int,
    val data: List<doubtsdata>

)
