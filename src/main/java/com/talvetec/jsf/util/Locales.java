/*
 * Session-scoped managed bean named "locales" holding one Locale per session, null until setLocale
 * is called.
 */
package com.talvetec.jsf.util;

import java.io.Serializable;
import java.util.Locale;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

/**
 * Locale of the session.
 */
@ManagedBean(name = "locales")
@SessionScoped
public class Locales implements Serializable {

    private static final long serialVersionUID = 1L;

    private Locale locale;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }
}
