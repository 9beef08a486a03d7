/*
 * Forwards Spring's autowire-candidate checks and suggested-value lookups unchanged to the
 * resolver given at construction, so a subclass can override either method and fall back on the
 * original behavior.
 */
package com.talvetec.jsf.wrapper;

import org.springframework.beans.factory.config.BeanDefinitionHolder;
import org.springframework.beans.factory.config.DependencyDescriptor;
import org.springframework.beans.factory.support.AutowireCandidateResolver;

public class AutowireCandidateResolverWrapper implements AutowireCandidateResolver {

    private AutowireCandidateResolver wrapped;

    /**
     * The resolver is not checked here, so a null one makes each later call fail with a
     * NullPointerException.
     */
    public AutowireCandidateResolverWrapper(AutowireCandidateResolver wrapped) {
        this.wrapped = wrapped;
    }

    public AutowireCandidateResolver getWrapped() {
        return wrapped;
    }

    @Override
    public boolean isAutowireCandidate(BeanDefinitionHolder bdHolder, DependencyDescriptor descriptor) {
        return wrapped.isAutowireCandidate(bdHolder, descriptor);
    }

    @Override
    public Object getSuggestedValue(DependencyDescriptor descriptor) {
        return wrapped.getSuggestedValue(descriptor);
    }

}
