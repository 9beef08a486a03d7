/*
 * Post-processes the Spring bean factory: it registers a "view" scope and a "scope" scope, then
 * wraps the factory's current autowire candidate resolver in a ScopeAutowireCandidateResolver.
 * Lowest precedence places it after other ordered post-processors.
 */
package com.talvetec.jsf.spring;

import java.lang.reflect.Constructor;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.support.AutowireCandidateResolver;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.core.Ordered;

public class ScopeConfigurer implements BeanFactoryPostProcessor, Ordered {

    /**
     * Chains resolvers: the given type must declare a constructor taking an
     * AutowireCandidateResolver, which receives the factory's current resolver, and the new
     * instance then replaces it. Any reflection failure, such as a missing constructor, becomes an
     * IllegalArgumentException naming the type.
     */
    public static void registerResolver(DefaultListableBeanFactory beanFactory,
            Class<? extends AutowireCandidateResolver> type) {

        AutowireCandidateResolver parentResolver = beanFactory.getAutowireCandidateResolver();
        AutowireCandidateResolver resolver;
        try {
            Constructor<? extends AutowireCandidateResolver> ctor =
                    type.getDeclaredConstructor(AutowireCandidateResolver.class);
            resolver = ctor.newInstance(parentResolver);
        }
        catch (Exception ex) {
            throw new IllegalArgumentException(
                    "Error creating resolver '" + type.getName() + "'", ex);
        }
        beanFactory.setAutowireCandidateResolver(resolver);
    }

    /**
     * Registers additional scopes to spring.
     */
    @Override
    public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
        beanFactory.registerScope("view", BeanUtils.instantiateClass(ViewScope.class));
        beanFactory.registerScope("scope", BeanUtils.instantiateClass(ExtSpringScope.class));
        // The cast requires the factory to be a DefaultListableBeanFactory; any other
        // implementation raises a ClassCastException here.
        registerResolver((DefaultListableBeanFactory) beanFactory, ScopeAutowireCandidateResolver.class);
    }

    @Override
    public int getOrder() {
        return Ordered.LOWEST_PRECEDENCE;
    }

}
