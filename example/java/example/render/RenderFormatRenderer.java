package example.render;

import com.talvetec.jsf.extensions.ExtResponseWriter;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.render.FacesRenderer;
import javax.faces.render.Renderer;

/**
 * Renders h:outputFormat instead of the standard renderer (type javax.faces.Format plus Ext):
 * an em element, followed by a text written to the end element writer while it was open.
 */
@FacesRenderer(componentFamily = "javax.faces.Output", rendererType = "javax.faces.FormatExt")
public class RenderFormatRenderer extends Renderer {

    @Override
    public void encodeEnd(FacesContext context, UIComponent component) throws IOException {
        ResponseWriter writer = context.getResponseWriter();
        writer.startElement("em", component);
        writer.writeAttribute("id", component.getClientId(context), "id");
        ExtResponseWriter.getEndElementWriter().writeText(" (after the em)", null);
        writer.writeText(((UIOutput) component).getValue(), "value");
        writer.endElement("em");
    }
}
