package com.talvetec.jsf.spring;

import com.talvetec.jsf.Scopes;
import com.talvetec.jsf.wrapper.AutowireCandidateResolverWrapper;

import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.support.AutowireCandidateResolver;

/**
 * Autowire candidate resolver that falls back to looking up the dependency by name in the current scope.
 */
public class ScopeAutowireCandidateResolver extends AutowireCandidateResolverWrapper {

    /**
     * The wrapped resolver is always asked first; the current scope is only a fallback.
     */
    public ScopeAutowireCandidateResolver(AutowireCandidateResolver wrapped) {
        super(wrapped);
    }

    @Override
    public Object getSuggestedValue(DependencyDescriptor descriptor) {
        Object value = getWrapped().getSuggestedValue(descriptor);
        if (value != null) {
            // wrapped resolver supplied a value, so don't try scope lookup
            return value;
        }
        // Without a Scopes instance or a current scope there is nothing to look in, so no value is
        // suggested.
        Scopes scopes = Scopes.instance();
        if (scopes == null) {
            return null;
        }
        Scopes.Scope scope = scopes.getScope();
        if (scope == null) {
            return null;
        }
        // Looked up by the field or parameter name, not by type.
        String dependencyName = descriptor.getDependencyName();
        return scope.get(dependencyName);
    }

}
