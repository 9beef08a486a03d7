/*
 * Carries faces messages across a redirect in a session-scoped bean. keep copies the current
 * context's messages into a map keyed by client id, and processEvents, run in a later request,
 * adds them to that request's context and empties the map. The two calls must alternate around the
 * redirect. A message kept twice is stored once, because keep skips messages already in the list.
 * The map keeps insertion order, so messages come back grouped by client id in the order those ids
 * were first kept.
 */
package com.talvetec.jsf.messages;

import com.talvetec.jsf.Jsf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.application.FacesMessage.Severity;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;

/**
 * Messages kept over a redirect, by client id (null for global messages).
 */
@ManagedBean
@SessionScoped
public class FacesMessages implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, List<FacesMessage>> messages = new LinkedHashMap<String, List<FacesMessage>>();

    public static FacesMessages instance() {
        return Jsf.getBean(FacesMessages.class);
    }

    public static String getSeverityName(Severity severity) {
        if (severity == null) {
            return null;
        }
        // Checks from the highest severity down, so each severity gets the name of the highest
        // level it reaches; e.g. SEVERITY_ERROR fails the fatal test and returns "error".
        if (severity.compareTo(FacesMessage.SEVERITY_FATAL) >= 0) {
            return "fatal";
        }
        if (severity.compareTo(FacesMessage.SEVERITY_ERROR) >= 0) {
            return "error";
        }
        if (severity.compareTo(FacesMessage.SEVERITY_WARN) >= 0) {
            return "warn";
        }
        return "info";
    }

    /**
     * Keep the messages of the context for the next request.
     *
     * @param context faces context
     */
    public void keep(FacesContext context) {
        // The iterator includes null when there are global messages, so null becomes a key like
        // any client id.
        Iterator<String> clientIds = context.getClientIdsWithMessages();
        while (clientIds.hasNext()) {
            String clientId = clientIds.next();
            List<FacesMessage> list = messages.get(clientId);
            if (list == null) {
                list = new ArrayList<FacesMessage>();
                messages.put(clientId, list);
            }

            Iterator<FacesMessage> iterator = context.getMessages(clientId);
            while (iterator.hasNext()) {
                FacesMessage message = iterator.next();
                // Skips a message already in the list, so calling keep twice on the same context
                // does not duplicate it.
                if (!list.contains(message)) {
                    list.add(message);
                }
            }
        }
    }

    /**
     * Add the kept messages to the current context and forget them.
     */
    public void processEvents() {
        // With nothing kept, returns without touching the current FacesContext.
        if (messages.isEmpty()) {
            return;
        }

        FacesContext context = FacesContext.getCurrentInstance();
        for (Map.Entry<String, List<FacesMessage>> entry : messages.entrySet()) {
            for (FacesMessage message : entry.getValue()) {
                context.addMessage(entry.getKey(), message);
            }
        }
        // Clearing after re-adding makes each kept message appear in one request only.
        messages.clear();
    }

}
