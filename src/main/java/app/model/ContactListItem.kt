/*
 * Closed set of contact-list rows: either a letter header or a contact tagged with its letter.
 */
package app.model

sealed interface ContactListItem {
    data class Section(
        val letter: String
    ) : ContactListItem

    data class Contact(
        val id: String,
        val avatarRes: Int,
        val avatarUrl: String,
        val name: String,
        val letter: String
    ) : ContactListItem
}
