/*
 * Builds the value of an event attribute such as an onclick handler by joining the component's own
 * attribute value with the scripts of its client behaviors for the attribute's events. Scripts are
 * appended in event order and then behavior order, each separated from the text before it by the
 * behavior's own delimiter when it is an ExtBehaviorBase that supplies one, else by PartBehavior's
 * default delimiter.
 */
package com.talvetec.jsf.util;

import com.talvetec.jsf.component.behavior.ExtBehaviorBase;
import com.talvetec.jsf.component.behavior.PartBehavior;
import com.sun.faces.renderkit.Attribute;

import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.context.FacesContext;

/**
 * Client behavior utility
 */
public class Behaviors {

    /**
     * The value of the attribute followed by the scripts of the client behaviors for its event.
     *
     * @param component component
     * @param attribute attribute with its event
     * @return the joined value, "" if there is none
     */
    public static String getValueWithBehaviors(UIComponent component, Attribute attribute) {
        FacesContext context = FacesContext.getCurrentInstance();
        StringBuilder result = new StringBuilder();

        Object value = component.getAttributes().get(attribute.getName());
        if (value != null) {
            result.append(value);
        }

        String[] events = attribute.getEvents();
        // Components that can't hold behaviors, or attributes with no events, yield only the
        // attribute value, or "" when it is null.
        if (!(component instanceof ClientBehaviorHolder) || events == null) {
            return result.toString();
        }
        for (String event : events) {
            List<ClientBehavior> behaviors = ((ClientBehaviorHolder) component).getClientBehaviors().get(event);
            if (behaviors == null) {
                continue;
            }
            // One behavior context per event, with the component's client id as source and no
            // parameters.
            ClientBehaviorContext behaviorContext = ClientBehaviorContext.createClientBehaviorContext(context,
                    component, event, component.getClientId(context), null);
            for (ClientBehavior behavior : behaviors) {
                String script = behavior.getScript(behaviorContext);
                // A behavior without a script adds neither text nor delimiter.
                if (script == null) {
                    continue;
                }
                // No delimiter before the first piece, so a null attribute with one script gives
                // just that script.
                if (result.length() > 0) {
                    String delimiter = null;
                    if (behavior instanceof ExtBehaviorBase) {
                        delimiter = ((ExtBehaviorBase) behavior).getDelimiter(behaviorContext);
                    }
                    result.append(delimiter == null ? PartBehavior.DEFAULT_DELIMTER : delimiter);
                }
                result.append(script);
            }
        }
        return result.toString();
    }
}
