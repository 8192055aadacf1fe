/*
 * Maps a list index to the content type that contentType gives that item.
 */
package com.galmezo.app.screens.Snapshot

class SnapshotScreenContentType(
    private val contentType: (item: Any?) -> Any?,
    private val list: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = list[index]
        return contentType(item)
    }
}
