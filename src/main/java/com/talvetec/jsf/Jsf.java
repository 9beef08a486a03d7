package com.talvetec.jsf;

import com.talvetec.jsf.api.Bindable;
import com.talvetec.jsf.component.param.MethodParamComponent;
import com.talvetec.jsf.el.ExpressionAnalyzer;
import com.talvetec.jsf.el.Interpolator;
import com.talvetec.jsf.event.EventComponent;
import com.talvetec.jsf.event.ExtEvent;
import com.talvetec.jsf.extensions.ExtFacesContext;
import com.talvetec.jsf.extensions.ExtTag;
import com.talvetec.jsf.messages.FacesMessages;
import com.talvetec.jsf.navigation.Navigation;
import com.talvetec.jsf.render.Renderer;
import com.talvetec.jsf.util.CollectionCallback;
import com.talvetec.jsf.util.SelectItemsIterator;
import com.talvetec.jsf.util.collection.SetList;
import com.talvetec.jsf.util.java.ClassUtils;
import com.talvetec.jsf.util.servlet.DirectServletRequest;
import com.talvetec.jsf.util.servlet.DirectServletResponse;
import com.talvetec.jsf.view.ExtPartialViewContext;
import com.talvetec.jsf.view.ResourceTarget;
import com.talvetec.jsf.view.ResourceType;
import com.talvetec.util.bean.Primitive;
import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.application.ApplicationResourceBundle;
import com.sun.faces.el.CompositeComponentAttributesELResolver;
import com.sun.faces.facelets.tag.jsf.ComponentSupport;
import com.sun.faces.facelets.tag.jsf.CompositeComponentTagHandler;
import com.sun.faces.mgbean.BeanManager;
import com.sun.faces.util.Util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedMap;
import java.util.Stack;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.FacesWrapper;
import javax.faces.FactoryFinder;
import javax.faces.application.FacesMessage;
import javax.faces.application.ProjectStage;
import javax.faces.application.Resource;
import javax.faces.bean.ManagedBean;
import javax.faces.component.NamingContainer;
import javax.faces.component.StateHelper;
import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.component.UIParameter;
import javax.faces.component.UIViewRoot;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitHint;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.event.FacesEvent;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.faces.model.SelectItem;
import javax.faces.view.AttachedObjectHandler;
import javax.faces.view.ViewDeclarationLanguage;
import javax.faces.view.ViewDeclarationLanguageFactory;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.FaceletException;
import javax.faces.view.facelets.Tag;
import javax.faces.view.facelets.TagAttribute;
import javax.faces.view.facelets.TagException;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

import org.w3c.dom.Document;

/**
 * Built in functions and utility
 */
@ManagedBean
public class Jsf {


    /**
     * Marker returned by getResourceURL in place of a URL when the resource cannot be resolved.
     */
    private static final String RES_NOT_FOUND = "RES_NOT_FOUND";


    private enum Variable {
        VOID
    }

    public static final Pattern UPDATE_SPLIT_PATTERN = Pattern.compile("\\s+");

    public static final Pattern ID_SPLIT_PATTERN = Pattern.compile("\\s+");

    public static final String[] EMPTY_IDS = new String[0];

    public static final String RENDER_ATTRIBUTE = Jsf.class.getName() + ".render";

    public static final String LOCATION_IDENTIFIER_PREFIX = "javax_faces_location_";

    public static final String PROJECT_STAGE_DEVELOPMENT = "Development";

    public static final String PROJECT_STAGE_PARAM = "javax.faces.PROJECT_STAGE";

    public static final String COMPOSITE_COMPONENT_ATTRIBUTES_NAME = "attrs";

    /**
     * Resource name attribute
     */
    public static final String NAME_ATTRIBUTE = "name";

    /**
     * Resource library attribute
     */
    public static final String LIBRARY_ATTRIBUTE = "library";

    /**
     * Java Server Faces library
     */
    public static final String JSF_LIBRARY = "javax.faces";

    /**
     * Java Server Faces external script library
     */
    public static final String JSF_LIBRARY_EXT = "ext-js";

    /**
     * Java Server Faces script
     */
    public static final String JSF_JAVA_SCRIPT = "jsf.js";

    /**
     * The render map
     */
    public static final String RENDER_MAP = "javax.faces.RENDER_MAP";

    /**
     * The wildcard render map
     */
    public static final String WILDCARD_RENDER_MAP = "javax.faces.WILDCARD_RENDER_MAP";

    /**
     * One stack per thread, shared by every variable name. Push/pop pairs for different names must
     * therefore nest strictly.
     */
    private static ThreadLocal<Stack<Object>> variableStack = ThreadLocal.withInitial(Stack::new);

    private static CompositeComponentAttributesELResolver compositeComponentAttributesELResolver;

    private static Enum<?> bindingsEnum;

    private static Boolean primefaces;

    private static Boolean servlet30;

    private static Boolean flow;

    /**
     * Convenience method
     *
     * @return jsf
     */
    public static Jsf instance() {
        return getBean(Jsf.class);
    }

    /**
     * Evaluate expression and return value.
     *
     * @param expression expression
     * @param type       class type
     * @return value or null if not found or not relevant
     */
    public static <Type> Type get(final String expression, final Class<Type> type) {
        return Interpolator.get(expression, type);
    }

    /**
     * Set a value
     *
     * @param expression expression
     * @param type       value class
     * @param value      value
     */
    public static <Type> void set(final String expression, final Class<Type> type, final Type value) {
        Interpolator.set(expression, type, value);
    }

    /**
     * Invoke an EL method.
     *
     * @param expression el method expression
     * @param returnType return Type
     * @param args       arguments
     * @param <Type>     expected return Type
     * @return result
     */
    public static <Type> Type action(final String expression, final Class<Type> returnType, final Object ... args) {
        return Interpolator.action(expression, returnType, args);
    }

    /**
     * Render partial ids from given component
     *
     * @param context context component
     * @param ids     relative component identifiers
     */
    public static void renderIds(final UIComponent context, final String ids) {
        String[] resolvedIds = resolveIdArray(context, ids);

        for (String id : resolvedIds) {
            renderClientId(id);
        }

    }

    /**
     * Render component with given clientid
     *
     * @param clientId client id
     */
    public static void renderClientId(final String clientId) {
        FacesContext context = FacesContext.getCurrentInstance();
        Collection<String> renderIds = context.getPartialViewContext().getRenderIds();

        // Ids are added only once, because the render id collection may accept duplicates.
        if (!renderIds.contains(clientId)) {
            renderIds.add(clientId);
        }

    }

    /**
     * Append to component inner html.
     *
     * @param clientId client id
     */
    public static void appendClientId(final String clientId) {
        ExtPartialViewContext partialViewContext = ExtPartialViewContext.instance();
        // The same duplicate check applies to append ids.
        if (!partialViewContext.getAppendIds().contains(clientId)) {

            partialViewContext.getAppendIds().add(clientId);
        }

    }

    /**
     * Delete component
     *
     * @param clientId client id
     */
    public static void deleteClientId(final String clientId) {
        ExtPartialViewContext partialViewContext = ExtPartialViewContext.instance();
        if (!partialViewContext.getDeleteIds().contains(clientId)) {
            partialViewContext.getDeleteIds().add(clientId);
        }

    }

    /**
     * Evaluate given script after partial request is processed.
     *
     * @param script script
     */
    public static void evaluate(final String script) {
        ExtPartialViewContext partialViewContext = ExtPartialViewContext.instance();
        partialViewContext.evalAfter(script);
    }

    /**
     * Get the parent of a component
     *
     * @param component current component
     * @return parent or null
     */
    public static UIComponent parent(final UIComponent component) {
        return component.getParent();
    }

    /**
     * Create a method expression from actual Java method
     *
     * @param method Java method
     * @return method expression
     */
    public static MethodExpression createMethodExpression(final Method method) {
        return Interpolator.createMethodExpression(method);
    }

    /**
     * Get a bean from context by its class.
     *
     * @param type bean class
     * @param <T> class type
     * @return bean
     */
    public static <T> T getBean(final Class<T> type) {
        String name = getBeanName(type);
        return (T) getBean(name);
    }

    /**
     * Get bean name for bean class. Based on {@link javax.faces.bean.ManagedBean}
     * annotation or defaults to the uncapitalized {@link Class#getSimpleName()}.
     *
     * @param type bean class
     * @return bean name
     */
    public static String getBeanName(final Class<?> type) {
        String name = null;
        ManagedBean annotation = type.getAnnotation(ManagedBean.class);

        if (annotation != null) {
            name = annotation.name();
        }

        // An empty @ManagedBean name falls back to the uncapitalized simple class name. For
        // example, Jsf becomes "jsf".
        if (name == null || "".equals(name)) {
            name = uncapitalize(type.getSimpleName());
        }
        return name;
    }

    private static String uncapitalize(final String str) {
        if (str == null || str.length() == 0) {
            return str;
        }
        return new StringBuilder(str.length())
                .append(Character.toLowerCase(str.charAt(0)))
                .append(str.substring(1)).toString();
    }

    /**
     * Get a bean/managed bean from current context
     *
     * @param name bean name
     * @return bean
     */
    public static Object getBean(String name) {
        FacesContext context = FacesContext.getCurrentInstance();

        // Outside a faces request, or without the application associate or bean manager, the
        // result is null rather than an exception.
        if (context == null) {
            return null;
        }

        ApplicationAssociate applicationAssociate = ApplicationAssociate.getCurrentInstance();
        if (applicationAssociate == null) {
            return null;
        }

        BeanManager beanManager = applicationAssociate.getBeanManager();
        if (beanManager == null) {
            return null;
        }

        try {
            // An existing scoped instance is preferred; otherwise the bean is created. Any failure
            // is wrapped in an IllegalArgumentException naming the bean.
            Object object = beanManager.getBeanFromScope(name, context);

            if (object == null) {
                object = beanManager.create(name, context);
            }
            return object;
        } catch (Exception e) {
            throw new IllegalArgumentException("Error getting bean '" + name + "'", e);
        }

    }

    /**
     * Redirect to current page
     */
    public static void redirect() {
        Navigation.navigate().redirect();
    }

    /**
     * Redirect (used in EL)
     *
     * @param viewId viewId to redirect to
     */
    public static void redirect(String viewId) {
        Navigation.navigate(viewId).redirect();
    }

    /**
     * Get the actual view id
     *
     * @return view id
     */
    public static String getViewId() {
        return Navigation.getViewId();
    }

    /**
     * The entry set for the map as an array
     *
     * @param map map or null if no map
     * @return entry set
     */
    public static Object[] entrySet(final Map<?, ?> map) {
        if (map == null) {
            return null;
        }
        return map.entrySet().toArray();
    }

    /**
     * The key set for the map as an array
     *
     * @param map map or null if no map
     * @return key set
     */
    public static Object[] keySet(final Map<?, ?> map) {
        if (map == null) {
            return null;
        }
        return map.keySet().toArray();
    }

    /**
     * The iterable is a List
     *
     * @param object iterable object
     * @param <E>    element type
     * @return list
     */

    public static <E> Object iterable(final Object object) {
        if (object == null) {
            return null;
        }

        if (object instanceof Set) {
            // Sets are wrapped in a SetList; any other non-null object is returned unchanged.
            return new SetList<E>((Set<E>) object);
        }
        return object;
    }

    /**
     * The property descriptors
     *
     * @param type type
     * @return descriptors
     * @throws IntrospectionException
     */
    public static PropertyDescriptor[] propertyDescriptors(final Class<?> type) throws IntrospectionException {
        if (type == null) {
            return null;
        }

        // Introspection stops at Object, so the "class" property is not included.
        BeanInfo beanInfo = Introspector.getBeanInfo(type, Object.class);
        return beanInfo.getPropertyDescriptors();

    }

    /**
     * Is a primitive class
     *
     * @param type type
     * @return boolean
     */
    public static boolean primitive(final Class<?> type) {
        // Null counts as primitive, as do enums, CharSequence types, types annotated with
        // @Primitive, and the listed value types.
        return type == null ||
                type.isPrimitive() ||
                type.isEnum() ||
                Enum.class.isAssignableFrom(type) ||
                type.getAnnotation(Primitive.class) != null ||
                CharSequence.class.isAssignableFrom(type) ||
                Integer.class.equals(type) ||
                Long.class.equals(type) ||
                Short.class.equals(type) ||
                Boolean.class.equals(type) ||
                Character.class.equals(type) ||
                Byte.class.equals(type) ||
                Double.class.equals(type) ||
                Float.class.equals(type) ||
                Date.class.equals(type) ||
                BigDecimal.class.equals(type) ||
                BigInteger.class.equals(type) ||
                URL.class.equals(type) ||
                URI.class.equals(type) ||
                QName.class.equals(type);
    }

    /**
     * Writes the view state as a hidden input field.
     *
     * @param context the <code>FacesContext</code>
     * @throws java.io.IOException if the view state could not be written to
     *                             the response
     */
    public static void writeStateHidden(FacesContext context) throws IOException {
        Util.notNull("context", context);

        // If the view is transient, then no state should be written.
        if (!context.getViewRoot().isTransient()) {

            String viewStateValue =
                    context.getApplication().getStateManager().getViewState(context);
            ResponseWriter writer = context.getResponseWriter();
            writer.startElement("input", null);
            writer.writeAttribute("id", "javax.faces.ViewState", null);
            writer.writeAttribute("name", "javax.faces.ViewState", null);
            writer.writeAttribute("type", "hidden", null);
            writer.writeAttribute("autocomplete", "off", null);
            writer.writeAttribute("value", viewStateValue, null);
            writer.endElement("input");
        }

    }

    /**
     * Resolves whitespace separated ids into a quoted string of client ids.
     *
     * @param context context component
     * @param ids     ids
     * @return clientIds
     */
    public static String resolveIdString(UIComponent context, String ids) {
        // Empty input gives the literal "0". Otherwise the result is one quoted, space-separated
        // string. For example, "a b" gives "'form:a form:b'".
        if ((null == ids) || ("".equals(ids))) {
            // by default, we do nothing
            return "0";
        }

        StringBuilder buffer = new StringBuilder();
        buffer.append("'");
        // The input is trimmed before splitting. Otherwise " a" would split into ["", "a"], and
        // the empty token would resolve to the context component's own client id.
        String id[] = Jsf.ID_SPLIT_PATTERN.split(ids.trim());

        for (int i = 0; i < id.length; i++) {
            if (i > 0) {
                buffer.append(" ");
            }

            buffer.append(resolveId(context, id[i]));
        }

        buffer.append("'");
        return buffer.toString();
    }

    /**
     * Resolve array of ids
     *
     * @param context current component
     * @param ids     array of ids
     * @return resolved array of ids
     */
    public static String[] resolveIdArray(UIComponent context, String ids) {
        // Null or empty input returns the shared EMPTY_IDS array, not a new array.
        if ((null == ids) || ("".equals(ids))) {
            return EMPTY_IDS;
        }


        // The input is trimmed for the same reason as in resolveIdString: a leading blank must not
        // yield an empty id.
        String[] id = ID_SPLIT_PATTERN.split(ids.trim());
        String[] resolvedIds = new String[id.length];

        for (int i = 0; i < id.length; i++) {
            resolvedIds[i] = resolveId(context, id[i]);
        }
        return resolvedIds;
    }

    /**
     * Resolves a relative identifier to its absolute client id, starting at the view root.
     *
     * @param id      id
     * @return resolved id
     */
    public static String resolveId(String id) {
        return resolveId(null, id);
    }

    /**
     * Resolves a relative identifier to its absolute client id.
     *
     * @param context context component
     * @param id      id
     * @return resolved id
     */
    public static String resolveId(UIComponent context, String id) {
        // With no context component the view root is used. If the id is also empty, nothing can be
        // resolved, so this throws, using a TagException when a tag is known.
        if (context == null) {
            if (id == null || "".equals(id)) {
                Tag tag = ComponentSupport.getTagForComponent(FacesContext.getCurrentInstance(), context);
                String msg = "Error resolving id '" + id + "' - must specify at least context or id";
                if (tag == null) {
                    throw new FacesException(msg);
                } else {
                    throw new TagException(tag, msg);
                }
            }
            context = FacesContext.getCurrentInstance().getViewRoot();
        }

        // An empty id resolves to the context component itself
        if (id == null || "".equals(id)) {
            return context.getClientId();
        }

        // Keywords are passed through unchanged
        if (id.equals("@all") || id.equals("@none") || id.equals("@form") || id.equals("@this")) {

            return id;
        }

        // Each leading "..:" moves the context up to the enclosing composite component
        while (id.startsWith("..:")) {
            id = id.substring(3);
            context = UIComponent.getCompositeComponentParent(context);
        }
        UIComponent component;


        // start searching for the id at the resolved component id
        try {
            // Lookup failures, both thrown and null results, are reported with the searched id and
            // the context's client id.
            component = context.findComponent(id);

        } catch (Exception e) {
            Tag tag = ComponentSupport.getTagForComponent(FacesContext.getCurrentInstance(), context);
            String msg = "Error resolving id '" + id + "' - cannot locate it in the context of the component '" + context.getClientId() + "'";
            if (tag == null) {
                throw new FacesException(msg, e);
            } else {
                throw new TagException(tag, msg, e);
            }
        }
        if (component == null) {
            Tag tag = ComponentSupport.getTagForComponent(FacesContext.getCurrentInstance(), context);
            String msg = "Error resolving id '" + id + "' - cannot locate it in the context of the component '" + context.getClientId() + "'";
            if (tag == null) {
                throw new FacesException(msg);
            } else {
                throw new TagException(tag, msg);
            }
        }
        return component.getClientId();
    }




    /**
     * Check if component will be executed
     *
     * @param context  faces context
     * @param clientId client id
     * @return true if the client id is among the execute ids
     */

    public static boolean isExecuted(FacesContext context, String clientId) {

        // Only exact client id matches count; descendants of an executed component do not.
        for (String executeId : context.getPartialViewContext().getExecuteIds()) {

            if (clientId.equals(executeId)) {
                return true;
            }
        }
        return false;

    }

    /**
     * METHOD Expression builder
     *
     * @param expression el expression
     * @param returnType return Type
     * @param paramTypes parameter types
     * @return method expression
     */
    public static MethodExpression createMethodExpression(final String expression,
                                                          final Class<?> returnType,
                                                          final Class<?>... paramTypes) {
        return Interpolator.createMethodExpression(expression, returnType, paramTypes);
    }

    /**
     * VALUE Expression builder
     *
     * @param expression el expression
     * @param type       value Type
     * @return value expression
     */
    public static ValueExpression createValueExpression(final String expression, final Class<?> type) {
        return Interpolator.createValueExpression(expression, type);
    }

    /**
     * Create a literal
     *
     * @param instance value
     * @return value expression
     */
    public static ValueExpression createLiteral(Object instance) {
        return Interpolator.createLiteral(instance);
    }


    public static ValueExpression createLiteral(Object instance, Class<?> returnType) {
        return Interpolator.createLiteral(instance, returnType);
    }


    /**
     * Converts the given value to the given type, and returns that value.
     * Useful for coercing Strings to the primitive types, or simply for
     * coercing from one boxed type to another.
     *
     * @param object      value
     * @param targetClass target type
     * @return coerced value
     */
    public static <Type> Type coerce(final Object object, final Class<Type> targetClass) {
        return Interpolator.coerce(object, targetClass);
    }

    /**
     * Set variable to new value
     *
     * @param name     variable
     * @param instance new value
     * @return original value expression
     */
    public static ValueExpression setVariable(String name, Object instance) {
        return Interpolator.setVariable(name, instance);
    }

    /**
     * Restore variable to original value expression
     *
     * @param name          variable
     * @param originalValue original value expression
     */
    public static void restoreVariable(String name, ValueExpression originalValue) {
        Interpolator.restoreVariable(name, originalValue);
    }

    /**
     * Restore variable to original value expression
     *
     * @param facesContext  faces context
     * @param name          variable
     * @param originalValue original value expression
     */
    public static void restoreVariable(FacesContext facesContext, String name, ValueExpression originalValue) {
        Interpolator.restoreVariable(facesContext, name, originalValue);
    }

    /**
     * Parses the string as integer, or returns null for a null or empty string.
     *
     * @param str string
     * @return the integer
     */
    public static Integer integer(String str) {

        if (str == null || "".equals(str)) {
            return null;
        }
        // Non-numeric text, including surrounding blanks, throws NumberFormatException.
        return Integer.valueOf(str);
    }

    public ExtTag getTag() {
        ExtTag tag = ExtTag.instance();
        if (tag == null) {
            throw new FaceletException("Expression must be evaluated in TagHandler context");
        }
        return tag;
    }

    public static UIComponent getResource(FacesContext context, UIViewRoot viewRoot, ResourceTarget target, String name, String library) {
        for (UIComponent resource : viewRoot.getComponentResources(context, target.getTarget())) {
            if (isResource(resource, name, library)) {
                return resource;
            }
        }
        return null;
    }

    public static List<UIComponent> getResources(FacesContext context, UIViewRoot viewRoot, ResourceTarget target, String name, String library) {
        List<UIComponent> resources = new ArrayList<UIComponent>();
        for (UIComponent resource : viewRoot.getComponentResources(context, target.getTarget())) {
            if (isResource(resource, name, library)) {
                resources.add(resource);
            }
        }
        return resources;
    }

    public static boolean isResource(UIComponent resource, String name, String library) {
        Object resourceName = resource.getAttributes().get(NAME_ATTRIBUTE);
        Object resourceLibrary = resource.getAttributes().get(LIBRARY_ATTRIBUTE);
        // Matches on both name and library. Both arguments must be non-null.
        return name.equals(resourceName) && library.equals(resourceLibrary);
    }

    public static void addResource(FacesContext context, UIViewRoot view, ResourceType resourceType, ResourceTarget target, String name, String library) {
        UIComponent component = createResource(context, resourceType, name, library);
        view.addComponentResource(context, component, target.getTarget());
    }

    public static UIComponent createResource(FacesContext context, ResourceType resourceType, String name, String library) {
        // A plain output component; the resource type decides the renderer, and the id is derived
        // from library and name.
        UIComponent component = context.getApplication().createComponent("javax.faces.Output");
        component.setId(getResourceId(name, library));
        component.setRendererType(resourceType.getRendererId());
        component.getAttributes().put(NAME_ATTRIBUTE, name);
        component.getAttributes().put(LIBRARY_ATTRIBUTE, library);
        return component;
    }

    public static String getResourceId(UIComponent resource) {
        String name = (String) resource.getAttributes().get(NAME_ATTRIBUTE);
        String library = (String) resource.getAttributes().get(LIBRARY_ATTRIBUTE);
        return getResourceId(name, library);
    }

    public static String getResourceId(String name, String library) {
        // Library and name are joined with "_" and then cleaned. For example, library "lib" and
        // name "app.js" give "lib_app_js". A null part is concatenated as the text "null".
        return clearId(library + "_" + name);
    }

    public static String getResourceURL(FacesContext context, String name, String library) {
        if (name == null) {
            // A null name yields the RES_NOT_FOUND marker string rather than null. So does a
            // resource the handler cannot create.
            return RES_NOT_FOUND;
        }

        // Handle ?<query-string> part
        int queryPos = name.indexOf("?");
        String query = null;
        // Splits off a query string so that only the bare name goes to the resource handler. For
        // example, "x.css?v=2" becomes name "x.css" and query "v=2".
        if (queryPos > -1 && name.length() > queryPos) {
            query = name.substring(queryPos + 1);
            name = name.substring(0, queryPos);
        }

        Resource resource = context.getApplication().getResourceHandler().createResource(name, library);
        String resourceURL;

        if (resource == null) {
            resourceURL = RES_NOT_FOUND;
        } else {
            resourceURL = resource.getRequestPath();

            // Append query string
            if (query != null) {
                // The query is appended with "?" when the request path has none, otherwise with
                // the HTML-escaped "&amp;".
                resourceURL = resourceURL + (resourceURL.indexOf("?") > -1 ? "&amp;" : "?") + query;
            }

            resourceURL = context.getExternalContext().encodeResourceURL(resourceURL);
        }

        return resourceURL;
    }


    public static String clearId(String id) {
        if (id == null) {
            return id;
        }

        StringBuilder idBuf = new StringBuilder();

        int len = id.length();

        for (int i = 0; i < len; ++i) {
            char c = id.charAt(i);

            // A character is kept only if it is a letter or underscore, or, after the first
            // position, a digit or hyphen. Everything else becomes "_". For example, "1a.b-c"
            // becomes "_a_b-c".
            if (Character.isLetter(c) || (c == '_') || ((i > 0) && (Character.isDigit(c) || (c == '-')))) {

                idBuf.append(c);
            } else {
                idBuf.append("_");
            }
        }

        return idBuf.toString();
    }

    /**
     * Valid indicates thare are no FacesMessages at Severity.WARNING or above.
     */
    public boolean isValid() {
        FacesMessage.Severity severity = FacesContext.getCurrentInstance().getMaximumSeverity();
        // Any message above INFO makes this false, including WARNING. No messages at all gives a
        // null maximum severity, which counts as valid.
        return severity == null || FacesMessage.SEVERITY_INFO.equals(severity);
    }

    /**
     * Valid indicates there are no FacesMessages for the client id or its descendants.
     */
    public static boolean valid(String clientId) {
        if (clientId == null) {
            return false;
        }

        // Strip a leading separator
        if (clientId.startsWith(":")) {
            clientId = clientId.substring(1);
        }

        if ("".equals(clientId)) {
            return false;
        }

        // Prefix for NamingContainer relative messages
        String prefix = clientId + ':';

        Iterator<String> iterator = FacesContext.getCurrentInstance().getClientIdsWithMessages();
        while (iterator.hasNext()) {
            String messageClientId = iterator.next();
            if (messageClientId != null) {
                if (messageClientId.equals(clientId) || messageClientId.startsWith(prefix)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Name of the highest severity of the FacesMessages for the client id or its descendants.
     */
    public static String severity(String clientId) {
        if (clientId == null) {
            return null;
        }

        // Strip a leading separator
        if (clientId.startsWith(":")) {
            clientId = clientId.substring(1);
        }

        if ("".equals(clientId)) {
            return null;
        }

        // Prefix for NamingContainer relative messages
        String prefix = clientId + ':';

        FacesMessage.Severity severity = null;

        FacesContext facesContext = FacesContext.getCurrentInstance();
        Iterator<String> iterator = facesContext.getClientIdsWithMessages();
        while (iterator.hasNext()) {
            String messageClientId = iterator.next();
            if (messageClientId != null) {
                if (messageClientId.equals(clientId) || messageClientId.startsWith(prefix)) {
                    List<FacesMessage> list = facesContext.getMessageList(messageClientId);
                    for (FacesMessage message : list) {
                        // Keeps the message severity with the highest ordinal among all matching
                        // messages.
                        if (severity == null || severity.getOrdinal() < message.getSeverity().getOrdinal()) {
                            severity = message.getSeverity();
                        }
                    }
                }
            }
        }

        return FacesMessages.getSeverityName(severity);
    }

    public boolean isGlobalMessages() {
        // Null selects only messages not attached to a client id.
        Iterator<FacesMessage> iter = FacesContext.getCurrentInstance().getMessages(null);
        return iter != null && iter.hasNext();
    }

    public Date getDate() {
        return new Date();
    }


    /**
     * Returns the Collection of execute ids
     *
     * @return collection of execute ids
     */
    public static Collection<String> getExecuteIds() {
        return getExecuteIds(FacesContext.getCurrentInstance().getViewRoot());
    }

    /**
     * Returns the Collection of execute ids
     *
     * @return collection of execute ids
     */
    public static Collection<String> getExecuteIds(UIComponent context) {
        FacesContext facesContext = FacesContext.getCurrentInstance();

        // Outside a partial request the result is an immutable empty list.
        if (!facesContext.getPartialViewContext().isPartialRequest()) {
            return Collections.emptyList();
        }

        Collection<String> visitIds = facesContext.getPartialViewContext().getExecuteIds();
        // Unrendered subtrees are skipped, so execute ids inside them are not collected.
        EnumSet<VisitHint> hints = EnumSet.of(VisitHint.SKIP_UNRENDERED);
        VisitContext visitContext = VisitContext.createVisitContext(facesContext, null, hints);
        CollectionCallback cb = new CollectionCallback(visitIds);
        context.visitTree(visitContext, cb);

        return cb.getCollectedIds();
    }


    /**
     * Grab parameters from a command component.
     *
     * @param component The (command) component holding the parameters.
     * @return A map with non-null keys.
     */
    public static Map<String, Object> getParameterMap(UIComponent component) {
        return getParameterMap(component, false);
    }

    public static Map<String, Object> getParameterMap(UIComponent component, boolean reference) {
        Map<String, Object> parameterMap = new LinkedHashMap<String, Object>();

        for (UIComponent child : component.getChildren()) {
            if (child instanceof UIParameter) {
                UIParameter parameter = (UIParameter) child;
                String name = parameter.getName();

                // A parameter without a name is rejected. With duplicate names, the later value
                // replaces the earlier one but keeps the first position in iteration order.
                if (name == null) {
                    throw new FacesException("Missing parameter name");
                }

                parameterMap.put(name, getParameterValue(parameter, reference));
            }
        }

        return parameterMap;
    }


    /**
     * Grab parameters from a command component in order.
     *
     * @param component The (command) component holding the parameters.
     * @return A list of the parameter values.
     */
    public static List<Object> getParameters(UIComponent component) {
        return getParameters(component, false);
    }

    public static List<Object> getParameters(UIComponent component, boolean reference) {
        List<Object> parameters = new ArrayList<Object>();

        for (UIComponent child : component.getChildren()) {
            if (child instanceof UIParameter) {
                // Unlike getParameterMap, names are neither required nor used here; values are
                // listed in child order.
                parameters.add(getParameterValue((UIParameter) child, reference));
            }
        }

        return parameters;
    }

    public static Object getParameterValue(UIParameter parameter, boolean reference) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        Object value = null;

        // A MethodParamComponent always yields the method expression reference. Other parameters
        // yield a value reference only when reference is true. If no reference results, the plain
        // value is used.
        if (parameter instanceof MethodParamComponent) {
            MethodExpression methodExpression = ((MethodParamComponent) parameter).getMethodExpression();
            if (methodExpression != null) {
                value = ExpressionAnalyzer.getReference(methodExpression, facesContext.getELContext());
            }
        } else if (reference) {
            ValueExpression valueExpression = parameter.getValueExpression("value");
            if (valueExpression != null) {
                value = ExpressionAnalyzer.getReference(valueExpression, facesContext.getELContext());
            }
        }

        if (value == null) {
            value = parameter.getValue();
        }
        return value;
    }

    /**
     * Clears the promoted {@link AttachedObjectHandler}
     * instances of a composite component.
     *
     * @param composite - the composite component
     */
    public static void retargetClear(final UIComponent composite) {
        checkComposite(composite);
        List<AttachedObjectHandler> attachedObjectHandlers = CompositeComponentTagHandler.getAttachedObjectHandlers(composite, false);
        // The handler list is cleared in place.
        attachedObjectHandlers.clear();
    }

    /**
     * Method to retarget the promoted {@link javax.faces.view.AttachedObjectHandler}
     * instances from one composite component to another.
     *
     * @param facesContext - the <code>FacesContext</code> for this
     *                     request
     * @param composite    - the composite component
     * @throws IllegalArgumentException if <code>composite</code>
     *                                  is not a composite component.
     */
    public static void retarget(final FacesContext facesContext,
                                final UIComponent composite) {
        checkComposite(composite);
        List<AttachedObjectHandler> attachedObjectHandlers = CompositeComponentTagHandler.getAttachedObjectHandlers(composite, false);
        getViewDeclarationLanguage().retargetAttachedObjects(facesContext, composite,
                attachedObjectHandlers);
    }

    /**
     * Method to retarget  the promoted {@link javax.faces.view.AttachedObjectHandler}
     * instances from one composite component to another.
     *
     * @param facesContext         - the <code>FacesContext</code> for this
     *                             request
     * @param composite            - the composite component
     * @param attachedObjectHandler the {@link javax.faces.view.AttachedObjectHandler}
     */
    public static void retarget(final FacesContext facesContext,
                                final UIComponent composite,
                                final AttachedObjectHandler attachedObjectHandler) {
        // No composite check is made here; the single handler is retargeted as given.
        getViewDeclarationLanguage().retargetAttachedObjects(facesContext, composite,
                Arrays.asList(attachedObjectHandler));
    }

    public static void checkComposite(final UIComponent composite) {
        // Throws for any component that is not a composite component.
        if (!UIComponent.isCompositeComponent(composite)) {
            throw new IllegalArgumentException("Component with id '"
                                               + composite.getClientId()
                                               + "' must be a "
                                               + "composite component");
        }
    }

    /**
     * Returns current ViewDeclarationLanguage
     *
     * @return view declaration language
     */
    public static ViewDeclarationLanguage getViewDeclarationLanguage() {
        // The view declaration language is chosen by the current view id.
        String viewId = Navigation.getViewId();
        ViewDeclarationLanguageFactory vdlFactory = (ViewDeclarationLanguageFactory)
                FactoryFinder.getFactory(FactoryFinder.VIEW_DECLARATION_LANGUAGE_FACTORY);
        return vdlFactory.getViewDeclarationLanguage(viewId);
    }

    public static int size(Object object) {
        if (object == null) {
            return 0;
        }

        if (object instanceof Collection) {
            return ((Collection) object).size();
        } else if (object instanceof Map) {
            return ((Map) object).size();
        }

        // Anything that is neither a Collection nor a Map, arrays included, has size 0.
        return 0;
    }

    /**
     * Binds a request-scoped variable and saves its previous value on a per-thread stack. Every
     * call must be matched by a popVariable with the same name, in reverse nesting order. The
     * stack holds only values, not names, so a mismatched name restores the wrong entry.
     */
    public static void pushVariable(String name, Object value) {
        Map<String, Object> requestMap = FacesContext.getCurrentInstance().getExternalContext().getRequestMap();

        boolean hasOrig = requestMap.containsKey(name);
        Object orig = requestMap.put(name, value);
        // Absence is recorded as Variable.VOID rather than null, because the request map may
        // legitimately hold null under the name. popVariable can then tell "remove the key" apart
        // from "put null back".
        variableStack.get().push(hasOrig ? orig : Variable.VOID);
    }

    /**
     * Undoes the most recent pushVariable on this thread. The top saved value is written back, or
     * the key is removed when it did not exist before the push. Popping an empty stack throws
     * EmptyStackException.
     */
    public static void popVariable(String name) {
        Map<String, Object> requestMap = FacesContext.getCurrentInstance().getExternalContext().getRequestMap();

        Object orig = variableStack.get().pop();

        if (orig == Variable.VOID) {
            requestMap.remove(name);
        } else {
            requestMap.put(name, orig);
        }

    }

    /**
     * Pushes the enclosing composite component first and then the component, so that #{cc} and
     * #{component} both resolve during the work that follows. A composite component is not given
     * its own composite parent.
     */
    public static void pushComponent(FacesContext context, UIComponent component) {
        UIComponent compositeParent = null;
        if (!UIComponent.isCompositeComponent(component)) {
            compositeParent = UIComponent.getCompositeComponentParent(component);
        }
        if (compositeParent != null) {
            compositeParent.pushComponentToEL(context, null);
        }
        component.pushComponentToEL(context, null);
    }

    public static void popComponent(FacesContext context, UIComponent component) {
        // Pops in the reverse order of pushComponent: the component first, then its composite
        // parent. Changing this order corrupts the EL component stack.
        component.popComponentFromEL(context);
        UIComponent compositeParent = null;
        if (!UIComponent.isCompositeComponent(component)) {
            compositeParent = UIComponent.getCompositeComponentParent(component);
        }
        if (compositeParent != null) {
            compositeParent.popComponentFromEL(context);
        }
    }

    /**
     * Returns an Iterable over the SelectItems of a component.
     *
     * @return The Iterable of SelectItems.
     */
    public static Iterable<SelectItem> selectItems(final FacesContext context, final UIComponent component) {
        return new Iterable<SelectItem>() {
            @Override
            public Iterator<SelectItem> iterator() {
                return new SelectItemsIterator(context, component);
            }
        };
    }

    /**
     * translate a text block into HTML.
     *
     * @param text the string
     * @return html
     */
    public static String toHtml(String text) {
        return Renderer.toHtml(text);
    }

    public static boolean isDebug() {
        return FacesContext.getCurrentInstance().getApplication().getProjectStage() == ProjectStage.Development;
    }

    // Clear resource bundles
    public void reloadResourceBundles() throws Exception {
        ResourceBundle.clearCache(Thread.currentThread().getContextClassLoader());
        for (ApplicationResourceBundle applicationBundle : ApplicationAssociate.getCurrentInstance().getResourceBundles().values()) {
            // The private field "resources" of each application bundle is cleared by reflection.
            // This works together with clearCache on the context class loader, so that the next
            // lookup reads the bundles again. A missing field throws NoSuchFieldException.
            Field f = applicationBundle.getClass().getDeclaredField("resources");
            f.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Locale, ResourceBundle> resources = (Map<Locale, ResourceBundle>) f.get(applicationBundle);
            resources.clear();
        }
    }

    @SuppressWarnings("unchecked")
    public static void addToRenderMap(FacesContext context, String actual, String clientId) {

        Map<String, Set<String>> map;
        // A trailing ":*" marks a wildcard entry. "form:*" is stored in the sorted wildcard map
        // under "form", while "form" alone goes to the plain render map under "form".
        if (actual.endsWith(":*")) {
            map = Jsf.getWildcardRenderMap(context);
            actual = actual.substring(0, actual.length() - 2);
        } else {
            map = Jsf.getRenderMap(context);
        }
        // Each key maps to a set of client ids, so adding the same clientId twice has no effect.
        // The set is created on first use.
        Set<String> set = map.get(actual);

        if (set == null) {
            set = new HashSet<String>();
            map.put(actual, set);
        }
        set.add(clientId);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Set<String>> getRenderMap(FacesContext context) {
        // Both render maps live in the view map, so they last as long as the view and are created
        // lazily on first access.
        Map<String, Object> vm = context.getViewRoot().getViewMap();
        Map<String, Set<String>> result = (Map<String, Set<String>>) vm.get(RENDER_MAP);

        if (result == null) {
            result = new HashMap<String, Set<String>>();
            vm.put(RENDER_MAP, result);
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public static SortedMap<String, Set<String>> getWildcardRenderMap(FacesContext context) {
        Map<String, Object> vm = context.getViewRoot().getViewMap();
        SortedMap<String, Set<String>> result = (SortedMap<String, Set<String>>) vm.get(WILDCARD_RENDER_MAP);

        if (result == null) {
            // A TreeMap keeps the wildcard keys sorted by their string order.
            result = new TreeMap<String, Set<String>>();
            vm.put(WILDCARD_RENDER_MAP, result);
        }
        return result;
    }

    public static void broadcastWrapped(FacesContext context, ExtEvent event) {
        FacesEvent wrapped = event.getWrapped();
        // The source component is made current around broadcast, so expressions evaluated by
        // listeners see it as #{component}.
        pushComponent(context, wrapped.getComponent());
        wrapped.getComponent().broadcast(wrapped);
        popComponent(context, wrapped.getComponent());
    }


    public static String getEvent(EventComponent eventComponent) {
        String source = eventComponent.getEvent();

        if (source == null) {
            String forAttribute = eventComponent.getFor();
            // With no explicit event, the source is the separator char plus the resolved client id
            // of "for", giving an absolute id such as ":form:btn".
            source = UINamingContainer.getSeparatorChar(FacesContext.getCurrentInstance()) + resolveId((UIComponent) eventComponent, forAttribute);
        }
        return source;
    }


    public static void bind(FaceletContext ctx, Tag tag, Bindable bindable) {
        Map<String, PropertyDescriptor> props = ClassUtils.getPropertyDescriptorMap(bindable.getClass());
        for (TagAttribute attribute : tag.getAttributes().getAll()) {
            String name = attribute.getLocalName();

            PropertyDescriptor prop = props.get(name);
            // Attributes with no matching bean property are bound as Object-typed expressions.
            // Every tag attribute is bound, whether or not a property exists.
            Class<?> type = prop == null ? Object.class : prop.getPropertyType();

            bindable.setValueExpression(name, attribute.getValueExpression(ctx, type));
        }
    }


    /**
     * Find component below
     *
     * @param startPoint   start component
     * @param forComponent relative id
     * @return component or null if not found
     */
    public static UIComponent findUIComponentBelow(UIComponent startPoint, String forComponent) {
        UIComponent retComp = null;

        if (startPoint.getChildCount() > 0) {
            List<UIComponent> children = startPoint.getChildren();
            int size = children.size();
            UIComponent comp;

            for (int i = 0; i < size; i++) {
                comp = children.get(i);

                // Search directly inside naming containers
                if (comp instanceof NamingContainer) {
                    // Only naming containers are searched with findComponent. If one throws
                    // IllegalArgumentException, that child is skipped entirely, including its
                    // descendants.
                    try {
                        retComp = comp.findComponent(forComponent);
                    } catch (IllegalArgumentException iae) {
                        continue;
                    }
                }

                // If not found at this node and we have children, then
                // traverse down
                if (null == retComp) {
                    // The search is depth-first in child order and returns the first match, so an
                    // earlier subtree wins over a later one.
                    if (comp.getChildCount() > 0) {
                        retComp = findUIComponentBelow(comp, forComponent);
                    }
                }

                // Found below this node
                if (null != retComp) {
                    return retComp;
                }
            }
        }

        return retComp;
    }

    /**
     * Return wrapped object
     *
     * @param object     object
     * @param targetType target type
     * @param <S>
     * @param <T>
     * @return unwrapped or null if not wrapped or right type
     */
    public static <S, T extends S> T unwrap(S object, Class<T> targetType) {
        // Walks the FacesWrapper chain from the outside in and returns the first object of the
        // target type. The result is null as soon as an object is neither of the target type nor a
        // wrapper.
        while (object != null) {
            if (targetType.isInstance(object)) {
                return (T) object;
            }

            if (!(object instanceof FacesWrapper)) {
                return null;
            }

            object = (S) ((FacesWrapper) object).getWrapped();
        }

        return null;
    }

    public static Object getCompositeAttribute(ELContext elContext, UINamingContainer cc, String attr) {
        return getCompositeAttributeMap(elContext, cc).get(attr);
    }

    public static Map<String, Object> getCompositeAttributeMap(ELContext elContext, UINamingContainer cc) {
        return (Map<String, Object>) getCompositeComponentAttributesELResolver()
                .getValue(elContext, cc, COMPOSITE_COMPONENT_ATTRIBUTES_NAME);
    }

    public static CompositeComponentAttributesELResolver getCompositeComponentAttributesELResolver() {
        // Created lazily on first use and then reused for every call.
        if (compositeComponentAttributesELResolver == null) {
            compositeComponentAttributesELResolver = new CompositeComponentAttributesELResolver();
        }
        return compositeComponentAttributesELResolver;
    }

    public static Document renderViewXml(ServletContext servletContext, String viewPath) {
        return Renderer.renderViewXml(servletContext, viewPath);
    }

    public static String renderView(ServletContext servletContext, String viewPath) throws IOException {
        return Renderer.renderView(servletContext, viewPath);
    }

    public static String renderView(ServletContext servletContext, HttpServletRequest servletRequest) throws IOException {
        return Renderer.renderView(servletContext, servletRequest);
    }

    public static String renderView(FacesContext facesContext) throws IOException {
        return Renderer.renderView(facesContext);
    }

    public static FacesContext createFacesContext(ServletContext servletContext) {
        DirectServletRequest directServletRequest = new DirectServletRequest(servletContext);
        return createFacesContext(servletContext, directServletRequest);
    }

    public static FacesContext createFacesContext(ServletContext servletContext, String viewPath) {
        DirectServletRequest directServletRequest = new DirectServletRequest(servletContext);
        // The view path becomes the request's path info, which then identifies the view to
        // process.
        directServletRequest.setPathInfo(viewPath);
        LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
        Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
        FacesContextFactory facesContextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
        return facesContextFactory.getFacesContext(servletContext, directServletRequest, new DirectServletResponse(), lifecycle);
    }

    public static FacesContext createFacesContext(ServletContext servletContext, ServletRequest request) {
        LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory(FactoryFinder.LIFECYCLE_FACTORY);
        Lifecycle lifecycle = lifecycleFactory.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);
        FacesContextFactory facesContextFactory = (FacesContextFactory) FactoryFinder.getFactory(FactoryFinder.FACES_CONTEXT_FACTORY);
        FacesContext facesContext = facesContextFactory.getFacesContext(servletContext, request, new DirectServletResponse(), lifecycle);

        // A fresh view root takes the request locale. The view id is the HTTP path info, or
        // "com.sun.faces.xhtml" when there is none or the request is not HTTP.
        UIViewRoot viewRoot = new UIViewRoot();
        viewRoot.setLocale(request.getLocale());

        String viewId = null;
        if (request instanceof HttpServletRequest) {
            viewId = ((HttpServletRequest) request).getPathInfo();
        }

        if (viewId == null) {
            viewId = "com.sun.faces.xhtml";
        }
        viewRoot.setViewId(viewId);

        facesContext.setViewRoot(viewRoot);

        return facesContext;
    }

    public static void restoreFacesContext(FacesContext facesContext) {
        // Makes the given context current for this thread again.
        ExtFacesContext.setCurrentInstance(facesContext);
    }

    public static boolean isIterable(Object object) {
        if (object == null) {
            return false;
        }

        // Only collections and arrays count. A Map or a plain Iterable returns false.
        return
                object instanceof Collection || object.getClass().isArray();
    }

    public static boolean isInstance(Object object, String classType) throws ClassNotFoundException {
        if (object == null || classType == null) {
            return false;
        }
        // The class is loaded by name on each call. An unknown name throws ClassNotFoundException.
        return Class.forName(classType).isInstance(object);
    }

    public static String convert(Object object) {
        return Interpolator.convert(object);
    }

    public static Converter converterFor(Class<?> type) {
        return Interpolator.converterFor(type);
    }

    public static String join(Iterable<?> items, String separator) {
        if (items == null) {
            return "";
        }

        StringBuilder buffer = new StringBuilder();
        for (Object item : items) {
            // A separator is added only after something has been appended. ["a", "b"] with ","
            // gives "a,b", but ["", "a"] gives "a". Null items print as "null".
            if (buffer.length() > 0 && separator != null) {
                buffer.append(separator);
            }
            buffer.append(item);
        }
        return buffer.toString();
    }

    public static <T extends UIComponent> T findParent(UIComponent component, Class<T> type) {
        // The search starts at the component itself, so it is returned when it already has the
        // wanted type.
        UIComponent parent = component;
        while (parent != null) {
            if (type.isInstance(parent)) {
                return (T) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /**
     * Returns the encoded action URL of the current view, as used for the form action attribute.
     *
     * @param facesContext the <code>FacesContext</code> for the current request.
     * @return the form action
     */
    public static String getAction(FacesContext facesContext) {
        String viewId = facesContext.getViewRoot().getViewId();

        String action = facesContext.getApplication().getViewHandler().getActionURL(facesContext, viewId);
        return facesContext.getExternalContext().encodeActionURL(action);
    }

    /*
     * Reads the bindings map of a component from its transient state helper, looking up the
     * "bindings" constant of the implementation's UIComponent$PropertyKeys enum by reflection.
     *
     * @return bindings
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getBindings(UIComponent component) {
        // Determine enum
        if (bindingsEnum == null) {
            try {
                // The PropertyKeys enum is looked up by name on UIComponent. The first constant
                // named "bindings" is cached in a static field. If no such constant exists, the
                // field stays null and the search repeats on every call.
                Class<?> propertyKeysClass = Class.forName(UIComponent.class.getName() + "$PropertyKeys");

                for (Object constant : propertyKeysClass.getEnumConstants()) {
                    if ("bindings".equals(String.valueOf(constant))) {
                        bindingsEnum = (Enum<?>) constant;
                        break;
                    }
                }
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        // Return bindings
        StateHelper stateHelper = (StateHelper) component.getTransientStateHelper();
        // The bindings map is read from the transient state helper, keyed by the enum constant
        // found above.
        return (Map<String, Object>) stateHelper.get(bindingsEnum);
    }

    public static boolean isUseFlash() {
        // Always true.
        return true;
    }

    public static boolean isServlet30() {
        if (servlet30 == null) {
            servlet30 = Boolean.FALSE;
            try {
                // Cookie.isHttpOnly exists only from Servlet 3.0 on. Its absence makes getMethod
                // throw, which leaves the result false.
                Method isHttpOnly = Cookie.class.getMethod("isHttpOnly");
                if (isHttpOnly != null) {
                    servlet30 = Boolean.TRUE;
                }
            } catch (Exception e) {
                // No 3.0
            }
        }
        return servlet30;
    }

    public static boolean isPrimefaces() {
        if (primefaces == null) {
            // Detected by the presence of a class file on the classpath. The result is cached for
            // the rest of the JVM's life.
            primefaces = Jsf.class.getResource("/org/primefaces/util/HTML.class") != null;
        }
        return primefaces;
    }

    public static boolean isFlow() {
        if (flow == null) {
            flow = Jsf.class.getResource("/com/talvetec/flow/Flow.class") != null;
        }
        return flow;
    }

    public static String encodeURL(String url) throws UnsupportedEncodingException {
        return Navigation.encodeURL(url);
    }

    public static String decodeURL(String url) throws UnsupportedEncodingException {
        return Navigation.decodeURL(url);
    }

    public static String encodeViewUrl(String viewId, Map<String, List<String>> parameters) {
        return Navigation.encodeViewUrl(viewId, parameters);
    }

    public static <T> T eval(String expression, Class<T> type) {
        return Interpolator.evaluate(expression, type);
    }

    public static <T> T eval(String expression, Class<T> type, T defaultValue) {
        return Interpolator.evaluate(expression, type, defaultValue);
    }

    public static <T> T eval(ELContext context, UIComponent component, String expression, Class<T> type) {
        return Interpolator.evaluate(context, component, expression, type);
    }

    public static <T> T eval(ELContext context, UIComponent component, String expression, Class<T> type, T defaultValue) {
        return Interpolator.evaluate(context, component, expression, type, defaultValue);
    }

}
