/*
 * Stands in for an HTTP GET request that no client sent, so servlet or JSF code can run outside a
 * real request, such as when rendering a view. The constructor borrows the session of the current
 * Faces request, but only if one is active and already has a session. Otherwise getSession(true)
 * lazily creates a MemorySession and keeps it for every later call. Attributes live in a
 * concurrent map owned by this object. Parameters, headers, cookies, body and user are all empty
 * or absent, host values are fixed local ones, and context path, real paths and dispatchers come
 * from the given ServletContext.
 */
package com.talvetec.jsf.util.servlet;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.context.FacesContext;
import javax.servlet.AsyncContext;
import javax.servlet.DispatcherType;
import javax.servlet.ReadListener;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;
import javax.servlet.http.HttpUpgradeHandler;
import javax.servlet.http.Part;

/**
 * GET request that no client sent, e.g. to render a view outside of a request. Its session is the one of the
 * request being served when it was made, else one it keeps in memory.
 */
public class DirectServletRequest implements HttpServletRequest {

    /**
     * Source of the context path, real paths and request dispatchers, and also handed to a
     * MemorySession when one is created.
     */
    private ServletContext servletContext;

    /**
     * Null until it is borrowed in the constructor or created by getSession(true); once set it is
     * never replaced, so all later calls see the same session.
     */
    private HttpSession session;

    /**
     * Set through setPathInfo, reported by getServletPath rather than getPathInfo, and also used
     * by getPathTranslated.
     */
    private String pathInfo;

    /**
     * Only setCharacterEncoding changes this; no body is ever decoded with it, since the body is
     * empty.
     */
    private String characterEncoding = "UTF-8";

    /**
     * ConcurrentHashMap rejects null keys and values, which is why setAttribute turns a null value
     * into a removal.
     */
    private Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

    public DirectServletRequest(ServletContext servletContext) {
        this.servletContext = servletContext;

        // With no FacesContext on this thread there is no current request to borrow from, so the
        // session stays null until asked for.
        FacesContext context = FacesContext.getCurrentInstance();
        if (context != null) {
            Object request = context.getExternalContext().getRequest();
            if (request instanceof HttpServletRequest) {
                // Passing false only borrows an existing session and never makes the current
                // request create one.
                session = ((HttpServletRequest) request).getSession(false);
            }
        }
    }

    /**
     * No slash is inserted when this is used: with context path "/app", the value "/page.xhtml"
     * yields the request URI "/app/page.xhtml".
     */
    public void setPathInfo(String pathInfo) {
        this.pathInfo = pathInfo;
    }

    @Override
    public String getPathInfo() {
        // Always null, so everything given to setPathInfo is reported as the servlet path alone.
        return null;
    }

    @Override
    public String getServletPath() {
        // As if the Faces Servlet were extension mapped: a servlet path "" would make Mojarra prefix URLs with "/*"
        return pathInfo == null ? "" : pathInfo;
    }

    @Override
    public String getContextPath() {
        return servletContext.getContextPath();
    }

    @Override
    public String getRequestURI() {
        // No query string is ever appended, because getQueryString is always null.
        return getContextPath() + getServletPath();
    }

    @Override
    public StringBuffer getRequestURL() {
        return new StringBuffer(getScheme()).append("://").append(getServerName()).append(getRequestURI());
    }

    @Override
    public String getPathTranslated() {
        // Null while no path was set; otherwise the servlet context maps it to a file system path,
        // which the servlet API allows to be null when no such mapping exists.
        return pathInfo == null ? null : servletContext.getRealPath(pathInfo);
    }

    @Override
    public String getQueryString() {
        return null;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public HttpSession getSession(boolean create) {
        // Only the first call with create true makes a session; after that the held session,
        // borrowed or created, is returned every time.
        if ((session == null) && create) {
            session = new MemorySession(servletContext);
        }
        return session;
    }

    @Override
    public HttpSession getSession() {
        // Creates a memory session when none is held yet, as the no-argument form of the servlet
        // contract requires.
        return getSession(true);
    }

    @Override
    public String changeSessionId() {
        // Goes through getSession(), so a session is created first if none is held, and returns
        // that session's current id.
        return getSession().getId();
    }

    @Override
    public String getRequestedSessionId() {
        // Id of whichever session is held, borrowed or in memory, and null before any exists.
        return session == null ? null : session.getId();
    }

    @Override
    public boolean isRequestedSessionIdValid() {
        // True as soon as any session is held; there is no expiry check.
        return session != null;
    }

    @Override
    public boolean isRequestedSessionIdFromCookie() {
        // No client means no cookie or URL could have carried a session id, so both checks are
        // false.
        return false;
    }

    @Override
    public boolean isRequestedSessionIdFromURL() {
        return false;
    }

    @Override
    @Deprecated
    public boolean isRequestedSessionIdFromUrl() {
        return false;
    }

    @Override
    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    @Override
    public Enumeration<String> getAttributeNames() {
        // Enumerates the live key set of the concurrent map, whose iterator is weakly consistent
        // and does not fail if attributes change meanwhile.
        return Collections.enumeration(attributes.keySet());
    }

    @Override
    public void setAttribute(String name, Object o) {
        // A null value means removal, matching the servlet contract and the map's refusal of null
        // values.
        if (o == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, o);
        }
    }

    @Override
    public void removeAttribute(String name) {
        attributes.remove(name);
    }

    @Override
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    @Override
    public void setCharacterEncoding(String env) {
        this.characterEncoding = env;
    }

    @Override
    public Locale getLocale() {
        // The JVM default locale is used because there is no Accept-Language header, and
        // getLocales returns just this one.
        return Locale.getDefault();
    }

    @Override
    public Enumeration<Locale> getLocales() {
        return Collections.enumeration(Collections.singletonList(getLocale()));
    }

    @Override
    public String getParameter(String name) {
        // There is no query string and no body, so every parameter lookup is empty: null for
        // single values, empty enumerations and maps otherwise.
        return null;
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.emptyEnumeration();
    }

    @Override
    public String[] getParameterValues(String name) {
        return null;
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        return Collections.emptyMap();
    }

    @Override
    public String getHeader(String name) {
        return null;
    }

    @Override
    public Enumeration<String> getHeaders(String name) {
        return Collections.emptyEnumeration();
    }

    @Override
    public Enumeration<String> getHeaderNames() {
        return Collections.emptyEnumeration();
    }

    @Override
    public long getDateHeader(String name) {
        // -1 is the servlet API's answer for a missing date header, and getIntHeader follows the
        // same rule.
        return -1;
    }

    @Override
    public int getIntHeader(String name) {
        return -1;
    }

    @Override
    public Cookie[] getCookies() {
        // Null rather than an empty array, as the servlet API reports a request without cookies.
        return null;
    }

    @Override
    public int getContentLength() {
        // -1 marks the length as unknown; together with the empty stream and reader this gives a
        // request without a body.
        return -1;
    }

    @Override
    public long getContentLengthLong() {
        return -1;
    }

    @Override
    public String getContentType() {
        return null;
    }

    @Override
    public ServletInputStream getInputStream() {
        // Each call returns a new stream that is already at its end: read gives -1 and isFinished
        // is true.
        return new ServletInputStream() {

            @Override
            public int read() {
                return -1;
            }

            @Override
            public boolean isFinished() {
                return true;
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setReadListener(ReadListener readListener) {
                // With no data to wait for, the listener is told at once that all data has been
                // read, and an IOException it throws is passed to its own onError.
                try {
                    readListener.onAllDataRead();
                } catch (IOException e) {
                    readListener.onError(e);
                }
            }
        };
    }

    @Override
    public BufferedReader getReader() {
        // An empty reader, so the first readLine returns null.
        return new BufferedReader(new StringReader(""));
    }

    @Override
    public String getProtocol() {
        return "HTTP/1.1";
    }

    /**
     * Scheme, host names, addresses and ports are fixed local values, and getRequestURL builds on
     * the scheme and host name.
     */
    @Override
    public String getScheme() {
        return "http";
    }

    @Override
    public String getServerName() {
        return "localhost";
    }

    @Override
    public int getServerPort() {
        return 80;
    }

    @Override
    public String getRemoteAddr() {
        return "127.0.0.1";
    }

    @Override
    public String getRemoteHost() {
        return "localhost";
    }

    @Override
    public int getRemotePort() {
        return 0;
    }

    @Override
    public String getLocalName() {
        return "localhost";
    }

    @Override
    public String getLocalAddr() {
        return "127.0.0.1";
    }

    @Override
    public int getLocalPort() {
        return 80;
    }

    @Override
    public boolean isSecure() {
        return false;
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path) {
        // The servlet context interprets the path from the context root, so it must start with
        // "/"; it is not resolved against this request's path.
        return servletContext.getRequestDispatcher(path);
    }

    @Override
    @Deprecated
    public String getRealPath(String path) {
        return servletContext.getRealPath(path);
    }

    @Override
    public ServletContext getServletContext() {
        return servletContext;
    }

    @Override
    public AsyncContext startAsync() {
        // Throws because isAsyncSupported is false, and getAsyncContext throws the same way.
        throw new IllegalStateException("No asynchronous processing");
    }

    @Override
    public AsyncContext startAsync(ServletRequest servletRequest, ServletResponse servletResponse) {
        throw new IllegalStateException("No asynchronous processing");
    }

    @Override
    public boolean isAsyncStarted() {
        return false;
    }

    @Override
    public boolean isAsyncSupported() {
        return false;
    }

    @Override
    public AsyncContext getAsyncContext() {
        throw new IllegalStateException("No asynchronous processing");
    }

    @Override
    public DispatcherType getDispatcherType() {
        // Always reported as a plain REQUEST dispatch, never a forward or include.
        return DispatcherType.REQUEST;
    }

    @Override
    public String getAuthType() {
        // No user is ever authenticated, so auth type, remote user and principal are null and
        // every role check is false.
        return null;
    }

    @Override
    public String getRemoteUser() {
        return null;
    }

    @Override
    public boolean isUserInRole(String role) {
        return false;
    }

    @Override
    public Principal getUserPrincipal() {
        return null;
    }

    @Override
    public boolean authenticate(HttpServletResponse response) {
        // Returns false without touching the response, so callers treat the request as
        // unauthenticated.
        return false;
    }

    @Override
    public void login(String username, String password) throws ServletException {
        throw new ServletException("No login without a client");
    }

    @Override
    public void logout() {
        // Nobody logged in
    }

    @Override
    public Collection<Part> getParts() {
        return Collections.emptyList();
    }

    @Override
    public Part getPart(String name) {
        return null;
    }

    @Override
    public <T extends HttpUpgradeHandler> T upgrade(Class<T> handlerClass) throws ServletException {
        throw new ServletException("No upgrade without a client");
    }

    /**
     * Session kept in memory.
     */
    private static class MemorySession implements HttpSession {

        /**
         * A random UUID string, so each memory session gets its own id.
         */
        private String id = UUID.randomUUID().toString();

        /**
         * Also returned as the last accessed time, since nothing here updates access times.
         */
        private long creationTime = System.currentTimeMillis();

        /**
         * Starts at 0 and is only stored and returned; nothing here expires the session by it.
         */
        private int maxInactiveInterval;

        private ServletContext servletContext;

        /**
         * Same null rule as the request attributes: setAttribute removes on null because the
         * concurrent map cannot store it.
         */
        private Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();

        public MemorySession(ServletContext servletContext) {
            this.servletContext = servletContext;
        }

        @Override
        public long getCreationTime() {
            return creationTime;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public long getLastAccessedTime() {
            return creationTime;
        }

        @Override
        public ServletContext getServletContext() {
            return servletContext;
        }

        @Override
        public void setMaxInactiveInterval(int interval) {
            this.maxInactiveInterval = interval;
        }

        @Override
        public int getMaxInactiveInterval() {
            return maxInactiveInterval;
        }

        @Override
        @Deprecated
        public HttpSessionContext getSessionContext() {
            return null;
        }

        @Override
        public Object getAttribute(String name) {
            return attributes.get(name);
        }

        @Override
        @Deprecated
        public Object getValue(String name) {
            return getAttribute(name);
        }

        @Override
        public Enumeration<String> getAttributeNames() {
            return Collections.enumeration(attributes.keySet());
        }

        @Override
        @Deprecated
        public String[] getValueNames() {
            return attributes.keySet().toArray(new String[0]);
        }

        @Override
        public void setAttribute(String name, Object value) {
            if (value == null) {
                attributes.remove(name);
            } else {
                attributes.put(name, value);
            }
        }

        @Override
        @Deprecated
        public void putValue(String name, Object value) {
            setAttribute(name, value);
        }

        @Override
        public void removeAttribute(String name) {
            attributes.remove(name);
        }

        @Override
        @Deprecated
        public void removeValue(String name) {
            removeAttribute(name);
        }

        @Override
        public void invalidate() {
            // Empties the attribute map while the session object and its id stay usable.
            attributes.clear();
        }

        @Override
        public boolean isNew() {
            return true;
        }
    }

}
