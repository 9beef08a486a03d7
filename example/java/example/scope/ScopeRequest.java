package example.scope;

import java.util.concurrent.atomic.AtomicInteger;

import javax.faces.context.FacesContext;

/**
 * Spring bean of scope "request".
 */
public class ScopeRequest {

    private static final AtomicInteger CREATED = new AtomicInteger();

    static final AtomicInteger RELEASED = new AtomicInteger();

    /** Whether the last one was released while JSF still served its request (ExtFacesContext.release) */
    static volatile boolean releasedInFaces;

    private final int number = CREATED.incrementAndGet();

    public void destroy() {
        releasedInFaces = FacesContext.getCurrentInstance() != null;
        RELEASED.incrementAndGet();
    }

    public int getNumber() {
        return number;
    }
}
