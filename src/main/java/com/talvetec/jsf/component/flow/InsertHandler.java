/*
 * Applies the tag's nested content to a component looked up through the required component
 * attribute instead of to the tag's own component. A null lookup fails with a
 * TagAttributeException naming the attribute. When the target is a composite component,
 * Jsf.retargetClear runs before the content is added and Jsf.retarget runs after it.
 */
package com.talvetec.jsf.component.flow;

import com.talvetec.jsf.Jsf;

import java.io.IOException;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.TagAttribute;
import javax.faces.view.facelets.TagAttributeException;

public class InsertHandler extends ComponentHandler
{
   public InsertHandler(ComponentConfig config)
   {
      super(config);
   }

   @Override
   public void applyNextHandler(FaceletContext ctx, UIComponent component) throws IOException, FacesException, ELException
   {
      TagAttribute componentAttribute = getRequiredAttribute("component");
      ValueExpression componentExpression = componentAttribute.getValueExpression(ctx, UIComponent.class);
      // The value is cast to UIComponent, so a value of another type fails here with a
      // ClassCastException.
      UIComponent target = (UIComponent) componentExpression.getValue(ctx);
      if(target == null)
         throw new TagAttributeException(tag, componentAttribute, "Component resolved to null: missing parameter, wrong expression or usage of <ui:repeat>");

      if(UIComponent.isCompositeComponent(target))
         Jsf.retargetClear(target);

      super.applyNextHandler(ctx, target);

      if(UIComponent.isCompositeComponent(target))
         Jsf.retarget(ctx.getFacesContext(), target);
   }
}
