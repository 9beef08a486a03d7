/*
 * Keeps one flash object per session under its class name, with two maps: now is read in this
 * request and next carries values to the following one. doPrePhaseActions runs its body once per
 * request. It moves next into now, resets the flags and re-adds saved messages to the
 * FacesContext. doPostPhaseActions stores the current messages in next when keepMessages is set
 * and the response is complete. All map reads go to now, while put and remove touch both maps.
 */
package com.talvetec.jsf.extensions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.Flash;

/**
 * Flash kept in the session, for containers without Servlet 3.0: what is put in one request is read in the next,
 * then gone. The first phase of a request makes the values put in the previous one current.
 */
public class ExtFlash extends Flash implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String SESSION_KEY = ExtFlash.class.getName();
	private static final String MESSAGES_KEY = SESSION_KEY + ".messages";

	private Map<String, Object> now = new HashMap<String, Object>();
	private Map<String, Object> next = new HashMap<String, Object>();
	private boolean keepMessages;
	private boolean redirect;

	public static Flash getFlash(ExternalContext context, boolean create) {
		// With create false and no session, returns null without touching the session map.
		if (context.getSession(create) == null) {
			return null;
		}

		Map<String, Object> sessionMap = context.getSessionMap();
		ExtFlash flash = (ExtFlash) sessionMap.get(SESSION_KEY);
		// Null comes back when no flash exists yet and create is false.
		if ((flash == null) && create) {
			flash = new ExtFlash();
			sessionMap.put(SESSION_KEY, flash);
		}
		return flash;
	}

	@Override
	public boolean isKeepMessages() {
		return keepMessages;
	}

	@Override
	public void setKeepMessages(boolean keepMessages) {
		this.keepMessages = keepMessages;
	}

	@Override
	public boolean isRedirect() {
		return redirect;
	}

	@Override
	public void setRedirect(boolean redirect) {
		this.redirect = redirect;
	}

	@Override
	public void putNow(String key, Object value) {
		now.put(key, value);
	}

	@Override
	public void keep(String key) {
		// Only a key present in now is copied, giving that value one more request.
		if (now.containsKey(key)) {
			next.put(key, now.get(key));
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public void doPrePhaseActions(FacesContext context) {
		// Once per request
		if (context.getExternalContext().getRequestMap().put(SESSION_KEY, Boolean.TRUE) != null) {
			return;
		}

		// Values in now that were not kept or put again are dropped here.
		now = next;
		next = new HashMap<String, Object>();
		keepMessages = false;
		redirect = false;

		// Removed so the saved messages do not stay as an ordinary flash entry. A null key
		// restores global messages, because addMessage takes null for them.
		Map<String, List<FacesMessage>> messages = (Map<String, List<FacesMessage>>) now.remove(MESSAGES_KEY);
		if (messages != null) {
			for (Map.Entry<String, List<FacesMessage>> entry : messages.entrySet()) {
				for (FacesMessage message : entry.getValue()) {
					context.addMessage(entry.getKey(), message);
				}
			}
		}
	}

	@Override
	public void doPostPhaseActions(FacesContext context) {
		// Messages to keep go with a request ending without rendering (a redirect)
		if (keepMessages && context.getResponseComplete()) {
			// Insertion order keeps the client ids in the order the context reported them; a null
			// id for global messages is allowed as a key.
			Map<String, List<FacesMessage>> messages = new LinkedHashMap<String, List<FacesMessage>>();
			Iterator<String> clientIds = context.getClientIdsWithMessages();
			while (clientIds.hasNext()) {
				String clientId = clientIds.next();
				List<FacesMessage> list = new ArrayList<FacesMessage>();
				Iterator<FacesMessage> iterator = context.getMessages(clientId);
				while (iterator.hasNext()) {
					list.add(iterator.next());
				}
				messages.put(clientId, list);
			}
			next.put(MESSAGES_KEY, messages);
		}
	}

	@Override
	public int size() {
		return now.size();
	}

	@Override
	public boolean isEmpty() {
		return now.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return now.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return now.containsValue(value);
	}

	@Override
	public Object get(Object key) {
		return now.get(key);
	}

	/**
	 * Puts a value to read in this request and the next.
	 */
	@Override
	public Object put(String key, Object value) {
		// Written to both maps. For example, put("x", 1) in request A is readable in A and in B,
		// then gone in C unless kept or put again.
		next.put(key, value);
		return now.put(key, value);
	}

	@Override
	public Object remove(Object key) {
		// Removed from next too, so the value does not reappear in the next request.
		next.remove(key);
		return now.remove(key);
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> map) {
		for (Map.Entry<? extends String, ? extends Object> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void clear() {
		now.clear();
		next.clear();
	}

	@Override
	public Set<String> keySet() {
		// Views of now only, so changes through them do not reach next.
		return now.keySet();
	}

	@Override
	public Collection<Object> values() {
		return now.values();
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return now.entrySet();
	}
}
