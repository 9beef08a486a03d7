/*
 * Pairs a TagContext with one tag attribute and an expected type, so tag handlers can read the
 * attribute as a value or method expression, raise errors located at the attribute, and attach
 * client behaviors. A null attribute means the tag did not set it: errors then point at the tag,
 * method expressions come back null, and event handling uses defaults. applyEvent(String) resolves
 * the target from the tag's "for" attribute or the parent. It then either adds the behavior
 * directly or queues a retarget handler on a composite component.
 */
package com.talvetec.jsf.tag;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.component.behavior.ExtBehaviorBase;
import com.talvetec.jsf.util.BehaviorRetargetHandler;
import com.sun.faces.facelets.tag.jsf.CompositeComponentTagHandler;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.util.List;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.view.AttachedObjectTarget;
import javax.faces.view.BehaviorHolderAttachedObjectTarget;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.FaceletException;
import javax.faces.view.facelets.Tag;
import javax.faces.view.facelets.TagAttribute;
import javax.faces.view.facelets.TagAttributeException;

/**
 * Wrapper class which simplifies attribute handling.
 */
public class AttributeContext<T> {

    private TagContext tagContext;
    private TagAttribute attribute;
    private Class<T> type;

    /**
     * Copy constructor that shares the same TagContext, attribute and type references.
     */
    public AttributeContext(AttributeContext<T> context) {
        this(context.tagContext, context.attribute, context.type);
    }

    public AttributeContext(TagContext tagContext, TagAttribute attribute, Class<T> type) {
        this.tagContext = tagContext;
        this.attribute = attribute;
        this.type = type;
    }

    /**
     * Builds its own TagContext in which the component also serves as the parent.
     */
    public AttributeContext(final FaceletContext faceletContext, final UIComponent component, final Tag tag,
            final TagAttribute attribute, final Class<T> type) {
        this.tagContext = new TagContext(faceletContext, component, component, tag);
        this.attribute = attribute;
        this.type = type;
    }

    public TagContext getTagContext() {
        return tagContext;
    }

    public TagAttribute getAttribute() {
        return attribute;
    }

    public FaceletException tagAttributeException(String msg) {
        return tagAttributeException(msg, null);
    }

    /**
     * Without an attribute the error is reported against the whole tag; otherwise
     * TagAttributeException ties it to the attribute's location.
     */
    public FaceletException tagAttributeException(String msg, Throwable cause) {
        if (attribute == null) {
            return tagContext.tagException(msg, cause);
        }
        else {
            return new TagAttributeException(tagContext.getTag(), attribute, msg, cause);
        }
    }

    /**
     * Coerces the attribute's expression to the type given at construction; getAttribute(String)
     * on TagContext supplies a null type.
     */
    public ValueExpression getValueExpression() {
        return attribute.getValueExpression(tagContext.getFaceletContext(), type);
    }

    public MethodExpression getMethodExpression(Class<?> returnType, Class<?>... types) {
        if (attribute == null) {
            return null;
        }
        return attribute.getMethodExpression(tagContext.getFaceletContext(), returnType, types);
    }

    /**
     * Creates the behavior by id and binds it if it is an ExtBehaviorBase, then attaches it to the
     * target. A ClientBehaviorHolder gets it directly, a composite component gets retarget
     * handlers, and anything else is an error. Returns the created behavior.
     */
    public ClientBehavior applyEvent(String behaviorId) {
        ClientBehavior clientBehavior = tagContext.createBehavior(behaviorId);

        // allow bindings for behaviors
        if (clientBehavior instanceof ExtBehaviorBase) {
            ExtBehaviorBase behavior = (ExtBehaviorBase) clientBehavior;
            behavior.setComponent(tagContext.getComponent());
            behavior.setParent(tagContext.getParent());
            Jsf.bind(tagContext.getFaceletContext(), tagContext.getTag(), behavior);
        }

        // Fetch the actual component we want to add the behavior to
        UIComponent targetComponent = null;
        // A set "for" attribute is evaluated to the target component; when it is unset or
        // evaluates to null, the parent is used.
        TagAttribute forAttribute = tagContext.getFor().getAttribute();
        if (forAttribute != null) {
            targetComponent = (UIComponent) forAttribute.getObject(tagContext.getFaceletContext());
        }
        if (targetComponent == null) {
            targetComponent = tagContext.getParent();
        }

        if (targetComponent instanceof ClientBehaviorHolder) {
            // Native component, directly add the behavior
            applyEvent((ClientBehaviorHolder) targetComponent, clientBehavior);
        }
        else if (UIComponent.isCompositeComponent(targetComponent)) {
            BeanInfo beanInfo = (BeanInfo) targetComponent.getAttributes()
                    .get(UIComponent.BEANINFO_KEY);
            BeanDescriptor descriptor = beanInfo.getBeanDescriptor();
            @SuppressWarnings("unchecked")
            List<AttachedObjectTarget> targets = (List<AttachedObjectTarget>)
                    descriptor.getValue(AttachedObjectTarget.ATTACHED_OBJECT_TARGETS_KEY);

            // Retarget to "real" attach point inside composite component
            if (targets != null) {
                // With no event attribute, event stays null and only targets flagged as the
                // default event match; otherwise the target name must equal the event. Every
                // matching target adds its own handler.
                String event = attribute == null ? null : attribute.getValue(tagContext.getFaceletContext());
                for (AttachedObjectTarget target : targets) {
                    if (target instanceof BehaviorHolderAttachedObjectTarget) {
                        BehaviorHolderAttachedObjectTarget behaviorHolderAttachedObjectTarget =
                                (BehaviorHolderAttachedObjectTarget) target;

                        if (((event != null) && event.equals(behaviorHolderAttachedObjectTarget.getName()))
                                || ((null == event) && behaviorHolderAttachedObjectTarget.isDefaultEvent())) {
                            CompositeComponentTagHandler.getAttachedObjectHandlers(targetComponent)
                                    .add(new BehaviorRetargetHandler(clientBehavior, null, event));
                        }
                    }
                }
            }
        }
        else {
            throw tagAttributeException("Behavior must be applied to ClientBehaviorHolder, but component with id '"
                    + targetComponent.getClientId(tagContext.getFacesContext()) + "' is of type '"
                    + targetComponent.getClass().getName() + "'");
        }
        return clientBehavior;
    }

    /**
     * The event name is the attribute's value, or the holder's default event when the attribute is
     * absent. A missing default, or an event not in getEventNames, throws. For example,
     * event="change" on a holder whose event names lack "change" fails before addClientBehavior.
     */
    public void applyEvent(ClientBehaviorHolder holder, ClientBehavior behavior) {
        String event;
        if (attribute == null) {
            event = holder.getDefaultEventName();
            if (event == null) {
                UIComponent component = (UIComponent) holder;
                throw tagAttributeException("'" + component.getClass().getSimpleName() + "' with id '"
                        + component.getClientId() + "' is ClientBehaviorHolder, but does not specify default event, "
                        + "thus add one manually");
            }
        }
        else {
            event = attribute.getValue(tagContext.getFaceletContext());
        }

        if (!holder.getEventNames().contains(event)) {
            UIComponent component = (UIComponent) holder;
            throw tagAttributeException("'" + component.getClass().getSimpleName() + "' with id '"
                    + component.getClientId() + "' is ClientBehaviorHolder, but does not support behavior '"
                    + event + "'");
        }
        holder.addClientBehavior(event, behavior);
    }

    @Override
    public String toString() {
        // Returns null when no attribute is set.
        return attribute == null ? null : attribute.toString();
    }

}
