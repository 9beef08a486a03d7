/*
 * Facelets tag handler that binds the required var attribute to a new deferred expression and
 * gives it to the ForEachComponent being built, before the standard attribute handling runs.
 */
package com.talvetec.jsf.component.flow;

import com.talvetec.jsf.el.DeferredValueExpression;

import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;

public class ForEachHandler extends ComponentHandler
{
   private DeferredValueExpression expression;

   public ForEachHandler(ComponentConfig config)
   {
      super(config);
   }

   @Override
   public void setAttributes(FaceletContext ctx, Object component)
   {
      // A new component always gets a fresh expression; an existing component only gets one while
      // this handler has none yet.
      if(isNew((UIComponent) component) || expression == null)
      {
         String var = getRequiredAttribute("var").getValue(ctx);
         expression = DeferredValueExpression.push(ctx, var, null);
         ((ForEachComponent) component).setExpression(expression);
         // NOTE: expression is kept afterwards to act as a flag
      }
      super.setAttributes(ctx, component);
   }
}
