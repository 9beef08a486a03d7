package com.talvetec.jsf.api;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.ResponseWriter;

/**
 * Child component writing into the element of its parent component.
 */
public interface WriteComponent {

    void startElement(ResponseWriter writer, UIComponent component) throws IOException;

    void endElement(ResponseWriter writer, UIComponent component) throws IOException;

}
