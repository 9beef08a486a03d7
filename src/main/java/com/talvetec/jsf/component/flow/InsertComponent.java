/*
 * Renders, in place, a component obtained from the component value expression, followed by this
 * component's own children. Each encode step, lookup and child or facet access re-evaluates that
 * expression, so the target is never cached and may differ between calls. getChildren and
 * getFacets give a merged read-only view of the target's entries plus this component's own, while
 * encodeChildren reads the own children through the superclass.
 */
package com.talvetec.jsf.component.flow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.ContextCallback;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.context.FacesContext;

@FacesComponent("talvetec.Insert")
public class InsertComponent extends UIComponentBase
{
   public UIComponent getComponent()
   {
      // Returns null when no expression is bound to component; a value that is not a UIComponent
      // fails the cast.
      ValueExpression expression = getValueExpression("component");
      if(expression != null)
         return (UIComponent) expression.getValue(getFacesContext().getELContext());
      else
         return null;
   }

   @Override
   public String getFamily()
   {
      return "talvetec.Insert";
   }

   @Override
   public void encodeAll(FacesContext context) throws IOException
   {
      // The target renders completely on its own here; this component's encodeBegin,
      // encodeChildren and encodeEnd, and so its own children, don't run on this path.
      UIComponent component = getComponent();
      if(component != null)
         component.encodeAll(context);
   }

   @Override
   public void encodeBegin(FacesContext context) throws IOException
   {
      UIComponent component = getComponent();
      if(component != null)
         component.encodeBegin(context);
      super.encodeBegin(context);
   }

   @Override
   public void encodeChildren(FacesContext context) throws IOException
   {
      UIComponent component = getComponent();
      if(component != null)
         component.encodeChildren(context);
      if(super.getChildCount() > 0)
      {
         // super.getChildren gives only the own children; the overridden getChildren would also
         // include the target's.
         for(UIComponent child: super.getChildren())
         {
            child.encodeAll(context);
         }
      }
   }

   @Override
   public void encodeEnd(FacesContext context) throws IOException
   {
      UIComponent component = getComponent();
      if(component != null)
         component.encodeEnd(context);
      super.encodeEnd(context);
   }

   @Override
   public boolean getRendersChildren()
   {
      return true;
   }

   @Override
   public boolean invokeOnComponent(FacesContext context, String clientId, ContextCallback callback) throws FacesException
   {
      UIComponent component = getComponent();
      // A match inside the target wins; this component's own subtree is searched only when the
      // target returns false.
      if(component != null && component.invokeOnComponent(context, clientId, callback))
         return true;
      return super.invokeOnComponent(context, clientId, callback);
   }

   @Override
   public boolean visitTree(VisitContext context, VisitCallback callback)
   {
      return super.visitTree(context, callback);
   }

   @Override
   public List<UIComponent> getChildren()
   {
      // Example: target children [a, b] and own children [c] give [a, b, c]; the list is rebuilt
      // per call and unmodifiable, so add or remove throws UnsupportedOperationException.
      List<UIComponent> children = new ArrayList<UIComponent>();

      UIComponent component = getComponent();
      if(component != null)
         children.addAll(component.getChildren());

      children.addAll(super.getChildren());

      return Collections.unmodifiableList(children);
   }

   @Override
   public Map<String, UIComponent> getFacets()
   {
      Map<String, UIComponent> facets = new LinkedHashMap<String, UIComponent>();

      UIComponent component = getComponent();
      if(component != null)
         facets.putAll(component.getFacets());

      // Own facets are added last, so on a shared name they replace the target's: target {header:
      // x} and own {header: y} give {header: y}.
      facets.putAll(super.getFacets());

      return Collections.unmodifiableMap(facets);
   }
}
