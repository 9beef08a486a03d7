/*
 * Adapts the scope returned by Scopes.instance() to Spring's Scope contract, so beans are looked
 * up, created and cached, removed, and given destruction callbacks through that scope. Each method
 * reads the current scope again on every call. Each does nothing and returns null when either the
 * Scopes instance or its scope is null.
 */
package com.talvetec.jsf.spring;

import com.talvetec.jsf.Scopes;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

public class ExtSpringScope implements Scope {

    @Override
    public Object get(String name, ObjectFactory<?> objectFactory) {
        Object value = null;
        Scopes scopes = Scopes.instance();
        if (scopes != null) {
            Scopes.Scope scope = scopes.getScope();
            if (scope != null) {
                // Checks containsKey instead of testing get for null, so a stored null value is
                // returned as is and the factory is not called again.
                if (scope.containsKey(name)) {
                    value = scope.get(name);
                }
                else {
                    value = objectFactory.getObject();
                    scope.put(name, value);
                }
            }
        }
        // Stays null when no scope is active, so in that case the factory is never called and
        // nothing is cached.
        return value;
    }

    @Override
    public Object remove(String name) {
        Object value = null;
        Scopes scopes = Scopes.instance();
        if (scopes != null) {
            Scopes.Scope scope = scopes.getScope();
            if (scope != null) {
                value = scope.remove(name);
            }
        }
        return value;
    }

    @Override
    public void registerDestructionCallback(String name, Runnable callback) {
        Scopes scopes = Scopes.instance();
        if (scopes != null) {
            Scopes.Scope scope = scopes.getScope();
            if (scope != null) {
                scope.registerDestructionCallback(callback);
            }
        }
    }

    @Override
    public Object resolveContextualObject(String key) {
        return null;
    }

    @Override
    public String getConversationId() {
        return null;
    }

}
