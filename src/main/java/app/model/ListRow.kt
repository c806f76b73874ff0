/*
 * A list row is a title or a collection item; being plain classes, rows compare by identity.
 */
package app.model

sealed class ListRow {
    class RowTitle(val title: String) : ListRow()
    class RowItem(val item: MineCollectionLiveItem) : ListRow()
}
