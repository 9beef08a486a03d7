/*
 * Component that writes into its parent's element through the WriteComponent callbacks. While the
 * start tag is open, it adds a data-mark attribute, and before the end tag it adds an i child;
 * both carry the parent component's id.
 */
package example.render;

import com.talvetec.jsf.api.WriteComponent;

import java.io.IOException;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.ResponseWriter;

/**
 * Writes into the element of its parent: an attribute when the element starts, a child when it ends.
 */
@FacesComponent(value = "example.RenderMark", createTag = true, tagName = "mark", namespace = "example.render")
public class RenderMark extends UIComponentBase implements WriteComponent {

    @Override
    public String getFamily() {
        return "example.render";
    }

    @Override
    public void startElement(ResponseWriter writer, UIComponent component) throws IOException {
        // Runs while the parent's start tag is still open, since an attribute can only be written
        // before any content.
        writer.writeAttribute("data-mark", "start of " + component.getId(), null);
    }

    @Override
    public void endElement(ResponseWriter writer, UIComponent component) throws IOException {
        // For a parent with id box, writes <i>end of box</i> as the element's last child.
        writer.startElement("i", null);
        writer.writeText("end of " + component.getId(), null);
        writer.endElement("i");
    }
}
