/*
 * Holds per-type caches of Gservices lookups in five concurrent maps (boolean, int, long, float,
 * string) and tracks whether they are valid with a volatile status byte guarded by a fair
 * read/write lock. The first ensureCacheInitialized call marks the cache valid and registers a
 * content observer. That observer later flags the cache stale, and the next ensureCacheInitialized
 * call clears every map and replaces the version token. Cached defaults are stored as
 * identity-unique sentinel objects, so they can be told apart from real values.
 */
package com.google.android.gsf;

import android.content.ContentResolver;
import android.database.ContentObserver;

import com.google.android.carriercommon.CarrierCommonHelpers;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class GservicesQueryCachingDelegate implements GservicesDelegateSupplier$Delegate {
    private static final String[] EMPTY_STRING_ARRAY = new String[0];
    /**
     * new Boolean yields an instance distinct from Boolean.FALSE, so an identity check can tell a
     * cached default from a real false value.
     */
    public static final Boolean BOOLEAN_DEFAULT_VALUE_SENTINEL = new Boolean(false);
    /**
     * A distinct String instance, recognised by reference in getCachedStringReturnValue; any other
     * empty string is treated as a real value.
     */
    public static final String STRING_DEFAULT_VALUE_SENTINEL = new String("");
    public final ReentrantReadWriteLock.ReadLock mReadLock;
    public final ReentrantReadWriteLock.WriteLock mWriteLock;
    /**
     * 0 means never initialized, 1 means stale (set by the content observer) and 2 means valid. It
     * is volatile so the observer's write and the unlocked fast-path read in
     * ensureCacheInitialized are seen across threads.
     */
    public volatile byte mCacheStatus = 0;
    public final ConcurrentMap mBooleanCache = new ConcurrentHashMap(5);
    public final ConcurrentMap mIntCache = new ConcurrentHashMap(5);
    public final ConcurrentMap mLongCache = new ConcurrentHashMap(5);
    public final ConcurrentMap mFloatCache = new ConcurrentHashMap(5);
    public final ConcurrentMap mStringCache = new ConcurrentHashMap();
    /**
     * Replaced with a new Object on each initialization and invalidation, giving each cache
     * generation its own identity.
     */
    public Object mVersionToken = null;
    public boolean mPreloaded = false;
    public final int mOnDemandBulkCacheThreadPriority;
    public final String[] mPreloadedPrefixes = GservicesQueryCachingDelegate.EMPTY_STRING_ARRAY;
    public final CarrierCommonHelpers mQueryDelegate;

    static {
        new Float(Float.NaN);
        new Integer(-1);
        new Long(-1L);
    }

    public GservicesQueryCachingDelegate() {
        // Fair mode hands the lock to waiting threads in roughly arrival order, so a writer
        // invalidating the cache is not starved by a stream of readers.
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock(true);
        mReadLock = lock.readLock();
        mWriteLock = lock.writeLock();
        mOnDemandBulkCacheThreadPriority = Integer.MAX_VALUE;
        mQueryDelegate = new CarrierCommonHelpers();
    }

    public static String getCachedStringReturnValue(String v) {
        // Example: passing STRING_DEFAULT_VALUE_SENTINEL returns null, while a separately created
        // "" returns "" because the comparison is by reference.
        String result = v == STRING_DEFAULT_VALUE_SENTINEL ? null : v;

        return result;
    }

    private final void performCacheInvalidation() {
        mWriteLock.lock();
        try {
            // Skips the work if another thread already invalidated while this one waited for the
            // lock, so the maps are not cleared twice and the token is not replaced again.
            if (mCacheStatus != 2) {
                mStringCache.clear();
                mBooleanCache.clear();
                mIntCache.clear();
                mLongCache.clear();
                mFloatCache.clear();
                mVersionToken = new Object();
                mPreloaded = false;
                mCacheStatus = 2;
            }
        } finally {
            mWriteLock.unlock();
        }
    }

    public final void checkContentResolver(ContentResolver resolver) {
        if (resolver == null) {
            throw new IllegalStateException("ContentResolver needed with GservicesDelegateSupplier.init()");
        }
    }

    public final void ensureCacheInitialized(ContentResolver resolver) {
        // The volatile field is read once so both checks see the same value: status 2 returns
        // without locking, and status 1 goes straight to invalidation.
        byte status = mCacheStatus;
        if (status != 0) {
            if (status != 1) {
                return;
            }
            performCacheInvalidation();
            return;
        }
        // The status is checked again under the write lock because another thread may have
        // initialized it, or the observer may have marked it stale, since the first read. Only a
        // status still at 0 registers the observer, so the observer is registered once.
        mWriteLock.lock();
        try {
            byte currentStatus = mCacheStatus;
            if (currentStatus != 1) {
                if (currentStatus != 2) {
                    mVersionToken = new Object();
                    // Setting the status before registering means a change notification arriving
                    // right after registration leaves it at 1 instead of being overwritten by 2.
                    mCacheStatus = 2;
                    // Marks the cache stale whenever Gservices values change.
                    resolver.registerContentObserver(GservicesConstants.CONTENT_URI, true, new ContentObserver(null) {
                        @Override
                        public final void onChange(boolean selfChange) {
                            // Only the flag is written, without taking the lock; the clearing
                            // itself is deferred to the next ensureCacheInitialized call.
                            GservicesQueryCachingDelegate.this.mCacheStatus = 1;
                        }
                    });
                }
            } else {
                performCacheInvalidation();
            }
        } finally {
            mWriteLock.unlock();
        }
    }
}
