package com.galmezo.app.screens.Snapshot

/**
 * Default `contentType` for the snapshot list items: every item gets the same (null) content type.
 */
class SnapshotScreenNullKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
