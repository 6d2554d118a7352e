/*
 * Walks a paged collection by asking a subclass for one chunk at a time and passing each chunk to
 * a PaginationCallback. getPages builds an operation callback and hands it to getChunkAtOffset.
 * When a result of the expected container type arrives, it is reported. If the walk runs to the
 * end, getPages is called again at offset plus getCount until shouldContinue returns false. Every
 * call into the caller's callback is wrapped, so an exception it throws is logged and does not
 * stop the walk.
 */
package co.midalor.sdk.core;

import co.midalor.sdk.internal.IOperationManager;
import co.midalor.util.logger.RaveLog;

public abstract class PaginationHelper<T> {
    protected static final String TAG = PaginationHelper.class.getSimpleName();

    /**
     * Class object used to check each result at run time, because the generic T is erased and
     * cannot be checked by itself.
     */
    private Class<?> containerType;

    /**
     * Subclasses fetch the chunk starting at offset and must answer through cb.publishResult or
     * cb.error; nothing else moves the walk forward or ends it.
     */
    protected abstract void getChunkAtOffset(int offset, IOperationManager.IOperationCallback cb);

    /**
     * Item count of one chunk, added to the current offset to get the next one; a count of 0
     * requests the same offset again unless shouldContinue stops it.
     */
    protected abstract int getCount(T container);

    /**
     * Consulted only when the walk runs to the end; returning true requests the chunk at
     * nextOffset.
     */
    protected abstract boolean shouldContinue(int nextOffset, T container);

    public interface PaginationCallback<T> {
        void onPaginationStart();
        void onNextPage(int fromOffset, T container);
        void onPaginationFinished();
        void onFailure(String error);
    }

    public PaginationHelper(Class<?> containerType) {
        this.containerType = containerType;
    }

    /**
     * Starting at 0 makes onPaginationStart fire, then chunks follow until shouldContinue returns
     * false.
     */
    public void getAllPages(final PaginationCallback<T> cb) {
        getPages(cb, 0, true);
    }

    /**
     * Fetches a single chunk and then finishes; onPaginationStart fires only if offset happens to
     * be 0.
     */
    public void getPagesFromOffset(final int offset,
            final PaginationCallback<T> cb) {
        getPages(cb, offset, false);
    }

    protected void getPages(final PaginationCallback<T> cb, final int offset,
            final boolean enumerateToEnd) {
        IOperationManager.IOperationCallback paginationCallback = new IOperationManager.IOperationCallback() {
            @Override
            public void publishResult(int opCode, Object result) {
                // A result of any other type, including null, goes to onFailure instead.
                if (containerType.isInstance(result)) {
                    T container = (T)result;
                    // Start is tied to offset 0, not to the first request, so it fires again only
                    // if a recursive request also lands on 0, as happens when getCount returns 0.
                    if (offset == 0) {
                        try {
                            cb.onPaginationStart();
                        } catch (Throwable t) {
                            RaveLog.e(
                                    TAG,
                                    "Error inside the onPaginationStart callback implemented in "
                                            + cb.getClass().getName(), t);
                        }
                    }
                    try {
                        cb.onNextPage(offset, container);
                    } catch (Throwable t) {
                        RaveLog.e(
                                TAG,
                                "Error inside the onNextPage callback implemented in "
                                        + cb.getClass().getName(), t);
                    }

                    if (enumerateToEnd) {
                        // Example: offset 20 with a chunk of 10 items gives nextOffset 30.
                        int nextOffset = offset + getCount(container);
                        if (shouldContinue(nextOffset, container)) {
                            getPages(cb, nextOffset, enumerateToEnd);
                        } else {
                            safePaginationFinished(cb);
                        }
                    } else {
                        safePaginationFinished(cb);
                    }
                } else {
                    String error = "Container returned doesn't match expected type" +
                            containerType.getName();
                    safePaginationFailed(cb, error);
                }
            }

            @Override
            public void error(int opCode, String error) {
                safePaginationFailed(cb, error);
            }

            private void safePaginationFinished(final PaginationCallback<T> cb) {
                try {
                    cb.onPaginationFinished();
                } catch (Throwable t) {
                    RaveLog.e(
                            TAG,
                            "Error inside the onPaginationFinished callback implemented in "
                                    + cb.getClass().getName(), t);
                }
            }

            private void safePaginationFailed(final PaginationCallback<T> cb,
                    final String error) {
                try {
                    cb.onFailure(error);
                } catch (Throwable t) {
                    RaveLog.e(
                            TAG,
                            "Error inside the onPaginationFailed callback implemented in "
                                    + cb.getClass().getName(), t);
                }
            }
        };
        // Each later request is made from inside publishResult, so pages are fetched one after
        // another, never in parallel.
        getChunkAtOffset(offset, paginationCallback);
    }
}
