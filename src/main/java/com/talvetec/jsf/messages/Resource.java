package com.talvetec.jsf.messages;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.application.FacesMessage.Severity;
import javax.faces.context.FacesContext;

/**
 * Texts of the application's message bundle.
 */
public class Resource {

    public static FacesMessage getMessage(Severity severity, String key, Object... arguments) {
        String text = getFormat(key, arguments);
        return new FacesMessage(severity, text, text);
    }

    /**
     * The text of the key in the message bundle, formatted with the arguments.
     *
     * @param key       key
     * @param arguments arguments
     * @return text, the key itself when the bundle has none
     */
    public static String getFormat(String key, Object... arguments) {
        FacesContext context = FacesContext.getCurrentInstance();
        Locale locale = Locale.getDefault();
        if ((context != null) && (context.getViewRoot() != null) && (context.getViewRoot().getLocale() != null)) {
            locale = context.getViewRoot().getLocale();
        }

        String pattern = key;
        String bundleName = context == null ? null : context.getApplication().getMessageBundle();
        if (bundleName != null) {
            try {
                ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale,
                        Thread.currentThread().getContextClassLoader());
                pattern = bundle.getString(key);
            } catch (MissingResourceException e) {
                // The key itself
            }
        }
        return new MessageFormat(pattern, locale).format(arguments);
    }

}
