/*
 * Holds one group's name, member avatar URLs and preformatted member-count text.
 */
package app.model

data class MyGroupItem(
    val id: String,
    val name: String,
    val avatarUrls: List<String>,
    val memberCountText: String
)
