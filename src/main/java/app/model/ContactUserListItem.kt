/*
 * Contact list rows: a letter header, or a user under its letter.
 */
package app.model

sealed interface ContactUserListItem {
    data class Section(val letter: String) : ContactUserListItem
    data class User(val item: ContactUserActionItem, val letter: String) : ContactUserListItem
}
