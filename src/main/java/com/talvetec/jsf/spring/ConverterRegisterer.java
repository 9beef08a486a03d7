/*
 * Extends Spring's generic conversion service so that any conversion whose source type is exactly
 * ValueReference gets a new ValueReferenceConverter built for the target type.
 */
package com.talvetec.jsf.spring;

import com.talvetec.jsf.el.ValueReference;

import org.springframework.core.convert.TypeDescriptor;
import org.springframework.core.convert.converter.GenericConverter;
import org.springframework.core.convert.support.GenericConversionService;

public class ConverterRegisterer extends GenericConversionService {

    @Override
    protected GenericConverter getConverter(TypeDescriptor sourceType, TypeDescriptor targetType) {
        // Uses equals rather than isAssignableFrom, so subclasses of ValueReference fall through
        // to the inherited converter lookup.
        if (ValueReference.class.equals(sourceType.getType())) {
            return new ValueReferenceConverter(targetType.getType());
        }
        return super.getConverter(sourceType, targetType);
    }

}
