package example.partial;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.view.ResourceTarget;
import com.talvetec.jsf.view.ResourceType;

import java.io.Serializable;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.PhaseId;

/**
 * Ajax actions of partial.xhtml: what they ask of Jsf comes back in the partial response.
 */
@ManagedBean
@SessionScoped
public class PartialBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int renders;
    private int items;
    private String text;
    private int heard;

    /** Renders the ids, resolved from the component. */
    public void renderIds(UIComponent component, String ids) {
        renders++;
        Jsf.renderIds(component, ids);
    }

    /** Adds an item to list:items and appends its markup there. */
    public void append() {
        UIComponent list = FacesContext.getCurrentInstance().getViewRoot().findComponent("list:items");
        HtmlOutputText item = new HtmlOutputText();
        item.setId("item" + ++items);
        item.setValue("Item " + items);
        list.getChildren().add(item);
        Jsf.appendClientId(item.getClientId());
    }

    /** Removes the last item of list:items and deletes its markup. */
    public void delete() {
        List<UIComponent> children = FacesContext.getCurrentInstance().getViewRoot().findComponent("list:items").getChildren();
        if (!children.isEmpty()) {
            String clientId = children.get(children.size() - 1).getClientId();
            children.remove(children.size() - 1);
            Jsf.deleteClientId(clientId);
        }
    }

    public void evaluate() {
        Jsf.evaluate("var i = [0], a = [1]; if (a[i[0]]>0) document.title = 'evaluated';");
    }

    /** From now on, executing map:input renders map:out, executing anything in map renders map:executed. */
    public void register() {
        FacesContext context = FacesContext.getCurrentInstance();
        Jsf.addToRenderMap(context, "map:input", "map:out");
        Jsf.addToRenderMap(context, "map:*", "map:executed");
    }

    public String getExecuted() {
        return Jsf.getExecuteIds() + " input: " + Jsf.isExecuted(FacesContext.getCurrentInstance(), "map:input");
    }

    /** Adds to the view a script the page has not loaded and a style sheet it has. */
    public void addResources() {
        FacesContext context = FacesContext.getCurrentInstance();
        Jsf.addResource(context, context.getViewRoot(), ResourceType.SCRIPT, ResourceTarget.HEAD, "util.js", "ext-js");
        Jsf.addResource(context, context.getViewRoot(), ResourceType.STYLESHEET, ResourceTarget.HEAD, "ext.css", "css");
    }

    /** preRenderView listener: queues an action event of event:post for any phase (UICommand.queueEvent would make it INVOKE_APPLICATION). */
    public void queue() {
        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
        ActionEvent event = new ActionEvent(viewRoot.findComponent("event:post"));
        event.setPhaseId(PhaseId.ANY_PHASE);
        viewRoot.queueEvent(event);
    }

    public void hear(ActionEvent event) {
        heard++;
    }

    public int getRenders() {
        return renders;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getHeard() {
        return heard;
    }
}
