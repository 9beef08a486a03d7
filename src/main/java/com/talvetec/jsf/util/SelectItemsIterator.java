/*
 * Iterator over a component's SelectItems that delegates each call to the Mojarra renderkit
 * SelectItemsIterator, so callers don't use the implementation class directly.
 */
package com.talvetec.jsf.util;

import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;

/**
 * Iterator over the SelectItems of a component (its UISelectItem and UISelectItems children).
 */
public class SelectItemsIterator implements Iterator<SelectItem> {

    private com.sun.faces.renderkit.SelectItemsIterator<SelectItem> iterator;

    public SelectItemsIterator(FacesContext context, UIComponent component) {
        iterator = new com.sun.faces.renderkit.SelectItemsIterator<SelectItem>(context, component);
    }

    @Override
    public boolean hasNext() {
        return iterator.hasNext();
    }

    @Override
    public SelectItem next() {
        return iterator.next();
    }

    @Override
    public void remove() {
        // Passed to the delegate; whether removal is supported is up to it.
        iterator.remove();
    }
}
