package com.galmezo.app.screens.Snapshot

/**
 * Default `contentType` for the resource list items: every item gets the same (null) content type.
 */
class SnapshotViewNullKey : (Any?) -> Any? {
    /**
     * Returns null for every resource, so all rows share one content type.
     */
    override fun invoke(item: Any?): Any? {
        return null
    }
}
