package com.galmezo.app.screens.Snapshot

/**
 * Maps an item index to the key that [key] returns for the item at that position.
 */
class SnapshotScreenItemKey(
    private val key: (item: Any?) -> Any,
    private val list: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // The index must lie within list bounds, or list access throws.
        val item = list[index]
        return key(item)
    }
}
