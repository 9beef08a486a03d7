package com.talvetec.jsf.navigation;

import com.talvetec.jsf.messages.FacesMessages;
import com.talvetec.jsf.view.ExtViewHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * Navigation to a view with parameters.
 */
public class Navigation {

    private static final String ENCODING = "UTF-8";

    private String viewId;

    private Map<String, List<String>> parameters;

    private Navigation(String viewId, Map<String, List<String>> parameters) {
        this.viewId = viewId;
        this.parameters = parameters;
    }

    /**
     * Navigation to the current view with the parameters it was opened with.
     *
     * @return navigation
     */
    public static Navigation navigate() {
        Map<String, List<String>> parameters = new LinkedHashMap<String, List<String>>();
        for (Map.Entry<String, String[]> entry : ExtViewHandler.getViewParameterMap().entrySet()) {
            parameters.put(entry.getKey(), Arrays.asList(entry.getValue()));
        }
        return new Navigation(getViewId(), parameters);
    }

    /**
     * Navigation to a view.
     *
     * @param viewId view id
     * @return navigation
     */
    public static Navigation navigate(String viewId) {
        return new Navigation(viewId, new LinkedHashMap<String, List<String>>());
    }

    /**
     * Redirect to the view, keeping the messages for the next request.
     */
    public void redirect() {
        FacesContext context = FacesContext.getCurrentInstance();
        if (context.getMessages().hasNext()) {
            FacesMessages.instance().keep(context);
        }

        String url = encodeViewUrl(viewId, parameters);
        try {
            context.getExternalContext().redirect(url);
        } catch (IOException e) {
            throw new FacesException(e);
        }
        context.responseComplete();
    }

    /**
     * The view id of the view root, else the one the request names.
     *
     * @return view id
     */
    public static String getViewId() {
        FacesContext context = FacesContext.getCurrentInstance();
        UIViewRoot viewRoot = context.getViewRoot();
        if ((viewRoot != null) && (viewRoot.getViewId() != null)) {
            return viewRoot.getViewId();
        }

        ExternalContext externalContext = context.getExternalContext();
        String viewId = externalContext.getRequestPathInfo();
        if (viewId == null) {
            viewId = externalContext.getRequestServletPath();
        }
        if (viewId == null) {
            return null;
        }
        return context.getApplication().getViewHandler().deriveLogicalViewId(context, viewId);
    }

    public static String encodeURL(String url) throws UnsupportedEncodingException {
        return URLEncoder.encode(url, ENCODING);
    }

    public static String decodeURL(String url) throws UnsupportedEncodingException {
        return URLDecoder.decode(url, ENCODING);
    }

    /**
     * The URL of a view with parameters, e.g. /context/view.xhtml?p=1&amp;p=2
     *
     * @param viewId     view id
     * @param parameters parameters
     * @return url
     */
    public static String encodeViewUrl(String viewId, Map<String, List<String>> parameters) {
        FacesContext context = FacesContext.getCurrentInstance();

        // The view handler reads the encoding from the view root: without one (view expired), give it one
        if (context.getViewRoot() == null) {
            UIViewRoot viewRoot = new UIViewRoot();
            viewRoot.setViewId(viewId);
            context.setViewRoot(viewRoot);
        }

        // The view handler URL-decodes the values: escape what decoding would change
        Map<String, List<String>> escaped = new LinkedHashMap<String, List<String>>();
        if (parameters != null) {
            for (Map.Entry<String, List<String>> entry : parameters.entrySet()) {
                List<String> values = new ArrayList<String>();
                for (String value : entry.getValue()) {
                    values.add(value.replace("%", "%25").replace("+", "%2B"));
                }
                escaped.put(entry.getKey(), values);
            }
        }
        return context.getApplication().getViewHandler().getRedirectURL(context, viewId, escaped, false);
    }

}
