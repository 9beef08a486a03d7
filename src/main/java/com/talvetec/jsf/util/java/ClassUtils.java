package com.talvetec.jsf.util.java;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

public class ClassUtils {

    /**
     * Class for name
     *
     * @param name class name
     * @return class or null if there is no such class
     */
    public static Class<?> forName(String name) {
        if (name == null) {
            return null;
        }
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        if (classLoader == null) {
            classLoader = ClassUtils.class.getClassLoader();
        }
        try {
            return Class.forName(name, false, classLoader);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }

    /**
     * Classes of the arguments
     *
     * @param arguments arguments
     * @return classes, Object for null
     */
    public static Class<?>[] getTypes(Object... arguments) {
        if (arguments == null) {
            return new Class<?>[0];
        }
        Class<?>[] types = new Class<?>[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            types[i] = arguments[i] == null ? Object.class : arguments[i].getClass();
        }
        return types;
    }

    /**
     * Property descriptors by property name
     *
     * @param type type
     * @return descriptors
     */
    public static Map<String, PropertyDescriptor> getPropertyDescriptorMap(Class<?> type) {
        Map<String, PropertyDescriptor> map = new LinkedHashMap<String, PropertyDescriptor>();
        try {
            for (PropertyDescriptor descriptor : Introspector.getBeanInfo(type).getPropertyDescriptors()) {
                map.put(descriptor.getName(), descriptor);
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException("Error introspecting " + type.getName(), e);
        }
        return map;
    }
}
