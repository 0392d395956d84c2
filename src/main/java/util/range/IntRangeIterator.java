/*
 * Yields integers from start to end inclusive, moving by step, upward when step is positive and
 * downward otherwise. The end is detected by equality with the current value, so end is returned
 * once, after which hasNext turns false.
 */
package util.range;

import app.collections.Handle;

import java.util.NoSuchElementException;

public final class IntRangeIterator extends Handle {

    private final int step;
    private final int end;
    private boolean hasMore;
    private int next;

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;

        boolean hasMore = false;

        if (step > 0 ? start <= end : start >= end) {
            hasMore = true;
        }

        this.hasMore = hasMore;
        // For an empty range, next is set to end, so the first nextInt call reaches the end branch
        // with hasMore false and throws.
        this.next = hasMore ? start : end;
    }

    @Override
    public int nextInt() {
        final int next = this.next;

        // For example, start 1, end 5, step 2 yields 1, 3 and 5; returning 5 clears hasMore, and
        // one more call throws NoSuchElementException.
        if (next == end) {
            if(this.hasMore) {
                this.hasMore = false;
            } else {
                throw new NoSuchElementException();
            }
        } else {
            this.next = next + step;
        }

        return next;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }
}
