/*
 * View-scoped bean that supplies a fixed word and turns each move event into a position text. Each
 * event overwrites the text with the event's geometry and a running count of calls, and
 * getPosition serves that text until the view ends.
 */
package example.behavior;

import com.talvetec.jsf.event.MoveEvent;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

/**
 * Backs behavior.xhtml: a value for a part and the listener of t:moveListener.
 */
@ManagedBean(name = "behaviorBean")
@ViewScoped
public class BehaviorBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int calls;
    private String position = "not moved";

    public String getWord() {
        return "bean";
    }

    public void moved(MoveEvent event) {
        // The count lives as long as this view-scoped instance, so a second move on the same view
        // ends the text with calls=2.
        calls++;
        position = "left=" + event.getLeft() + " top=" + event.getTop() + " width=" + event.getWidth()
                + " height=" + event.getHeight() + " zIndex=" + event.getZIndex() + " calls=" + calls;
    }

    public String getPosition() {
        return position;
    }
}
