/*
 * Replacement for xUtils 3's org.xutils.common.Callback: the callbacks of an
 * image file load, all run on the main thread.
 */
package org.xutils.common;

public interface Callback {

    interface CacheCallback<R> {
        /** Offered a cached copy; true takes it and ends the load, false fetches again. */
        boolean onCache(R result);

        void onSuccess(R result);

        void onError(Throwable ex, boolean isOnCallback);

        void onCancelled(CancelledException cex);

        /** Called once at the end of every load. */
        void onFinished();
    }

    class CancelledException extends RuntimeException {
        public CancelledException(String message) {
            super(message);
        }
    }
}
