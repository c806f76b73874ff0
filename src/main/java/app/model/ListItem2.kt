package app.model

/**
 * Sealed, so a when over Section and User needs no else branch.
 */
sealed interface ListItem2 {
    data class Section(val letter: String) : ListItem2
    data class User(val item: ContactUserActionItem, val letter: String) : ListItem2
}
