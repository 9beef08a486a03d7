/*
 * Holds named behavior properties in two ways: values put directly and value expressions bound
 * from tag attributes. eval reads them in that order and falls back to a caller's default. Every
 * change clears the initial-state mark. That mark decides what saveState writes: only the
 * superclass state while unchanged, or copies of both maps once changed. restoreState accepts
 * either shape.
 */
package com.talvetec.jsf.component.behavior;

import com.talvetec.jsf.api.Bindable;

import java.util.HashMap;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehaviorBase;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.context.FacesContext;

/**
 * Client behavior whose properties are put values or bound to the attributes of its tag.
 */
public class ExtBehaviorBase extends ClientBehaviorBase implements Bindable {
	private Map<String, Object> values = new HashMap<String, Object>();
	private Map<String, ValueExpression> bindings = new HashMap<String, ValueExpression>();
	private UIComponent component;
	private UIComponent parent;
	
	/**
	 * Clearing the initial-state mark makes the next saveState include the maps, so the put value
	 * survives a postback.
	 */
	public void put(String name, Object value) {
		values.put(name, value);
		clearInitialState();
	}
	
	@Override
	public void setValueExpression(String name, ValueExpression expression) {
		// A null expression drops the binding, so eval then falls back to the put value or the
		// default.
		if (expression == null) {
			bindings.remove(name);
		} else {
			bindings.put(name, expression);
		}
		clearInitialState();
	}
	
	/**
	 * @return the put value, else the value of the bound expression, else the default value
	 */
	public Object eval(ELContext context, String name, Object defaultValue) {
		// A put value wins over a binding. For example, with "delay" put as 500 and also bound,
		// eval returns 500. A binding that evaluates to null yields the default, and a put null
		// counts as absent.
		Object value = values.get(name);
		if (value != null) {
			return value;
		}
		ValueExpression expression = bindings.get(name);
		if (expression != null) {
			value = expression.getValue(context);
			if (value != null) {
				return value;
			}
		}
		return defaultValue;
	}
	
	public void setComponent(UIComponent component) {
		this.component = component;
	}
	
	public void setParent(UIComponent parent) {
		this.parent = parent;
	}
	
	/**
	 * @return the delimiter to put before the script of this behavior, null for the default one
	 */
	public String getDelimiter(ClientBehaviorContext behaviorContext) {
		// Subclasses override this; null leaves the choice of delimiter to the caller.
		return null;
	}
	
	@Override
	public Object saveState(FacesContext context) {
		Object superState = super.saveState(context);
		// Unchanged since marking: the one-element array holds only the superclass state, or null
		// when that is null, so nothing extra is stored.
		if (initialStateMarked()) {
			return superState == null ? null : new Object[] { superState };
		}
		// Copies, so later put or setValueExpression calls do not alter the saved state.
		return new Object[] { superState, new HashMap<String, Object>(values),
			new HashMap<String, ValueExpression>(bindings) };
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void restoreState(FacesContext context, Object state) {
		if (state == null) {
			return;
		}
		Object[] states = (Object[]) state;
		// states[0] may be null; the superclass gets it as saved.
		super.restoreState(context, states[0]);
		// Length 1 is the partial shape from a marked behavior, which keeps the maps built by the
		// tag. A longer array replaces them and clears the mark so later saves stay full.
		if (states.length > 1) {
			values = (Map<String, Object>) states[1];
			bindings = (Map<String, ValueExpression>) states[2];
			clearInitialState();
		}
	}
}
