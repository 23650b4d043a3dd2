package com.ixberia.rgc.android.synch;

/**
 * Told how the caching of the files that the synced content links to goes on.
 */
public interface CacheListener {

    /**
     * Receives the number of resources the caching covers.
     */
    void startedCachingResources(int noOfResources);

    void resourceCached();

    void resourceAlreadyInCache();

    void resourceCacheError();

    void allResourcesCached();
}
