/*
 * Turns a ValueReference into one fixed type by evaluating it against the current FacesContext's
 * EL context; the single convertible pair limits the conversion service to ValueReference-to-type
 * requests.
 */
package com.talvetec.jsf.spring;

import com.talvetec.jsf.el.ValueReference;

import java.util.Collections;
import java.util.Set;

import javax.faces.context.FacesContext;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.GenericConverter;

public class ValueReferenceConverter implements GenericConverter {

    private Class<?> type;

    public ValueReferenceConverter(Class<?> type) {
        this.type = type;
    }

    public Class<?> getType() {
        return type;
    }

    @Override
    public Set<ConvertiblePair> getConvertibleTypes() {
        return Collections.singleton(new ConvertiblePair(ValueReference.class, type));
    }

    @Override
    public Object convert(Object source, TypeDescriptor sourceType, TypeDescriptor targetType) {
        // Needs an active FacesContext; both type descriptors are ignored and the evaluated value
        // is returned as is.
        return ((ValueReference) source).getValue(FacesContext.getCurrentInstance().getELContext());
    }
}
