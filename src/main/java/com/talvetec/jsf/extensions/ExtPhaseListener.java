package com.talvetec.jsf.extensions;

import com.talvetec.flow.Flow;
import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.event.Event;
import com.talvetec.jsf.messages.FacesMessages;
import com.talvetec.jsf.util.Update;

import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

/**
 * Extended PhaseListener.
 * 
 * In the RENDER_RESPONSE beforePhase(), all messages and events will be processed.
 * After every phase, pending events will be processed; after RENDER_RESPONSE the flow is ended.
 */
public class ExtPhaseListener implements PhaseListener {

	private static final long serialVersionUID = 1L;

	@Override
	public PhaseId getPhaseId() {
		return PhaseId.ANY_PHASE;
	}

	@Override
	public void beforePhase(PhaseEvent event) {
		Object session = event.getFacesContext().getExternalContext().getSession(false);

		// Only with an existing session; events and updates only if the view root exists
		if (PhaseId.RENDER_RESPONSE.equals(event.getPhaseId()) && (session != null)) {
			FacesMessages.instance().processEvents();
			if (event.getFacesContext().getViewRoot() != null) {
				Event.instance().processEvents();
				Update.instance().processEvents();
			}
		}
	}

	@Override
	public void afterPhase(PhaseEvent event) {
		// Flush any pending events
		if (Event.instance() != null) {
			Event.instance().processEvents();
		}

		// Also end the flow on render-response (not on navigate-redirect)
		if (PhaseId.RENDER_RESPONSE.equals(event.getPhaseId()) && Jsf.isFlow()) {
			Flow.end();
		}
	}
}
