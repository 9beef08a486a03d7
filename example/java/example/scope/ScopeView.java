/*
 * Counts its own instances and destructions in static counters shared across all instances, with
 * number fixed at construction. count grows by one on each add, per instance, and destroy
 * increments the DESTROYED counter that ScopeBean reads.
 */
package example.scope;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Spring bean of scope "view".
 */
public class ScopeView implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final AtomicInteger CREATED = new AtomicInteger();

    static final AtomicInteger DESTROYED = new AtomicInteger();

    /**
     * Numbers run in creation order, so the third instance gets 3.
     */
    private final int number = CREATED.incrementAndGet();

    private int count;

    public void add() {
        count++;
    }

    public void destroy() {
        DESTROYED.incrementAndGet();
    }

    public int getNumber() {
        return number;
    }

    public int getCount() {
        return count;
    }
}
