package example.scope;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Spring bean of scope "scope": one per loaded scope.
 */
public class ScopeItem {

    private static final AtomicInteger CREATED = new AtomicInteger();

    static final AtomicInteger DESTROYED = new AtomicInteger();

    private final int number = CREATED.incrementAndGet();

    private final String title;

    private String text = "hello";

    private String note;

    /** @param scopeTitle the value of the current scope under that name */
    public ScopeItem(String scopeTitle) {
        this.title = scopeTitle;
    }

    public void destroy() {
        DESTROYED.incrementAndGet();
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
