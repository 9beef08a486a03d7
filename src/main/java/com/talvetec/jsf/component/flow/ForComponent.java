/*
 * Renders its children only while the test attribute holds, and binds the current object to a
 * deferred variable expression around tree visits, child encoding and event broadcast. push sets
 * that expression to object and pop resets it to null, so setExpression must be called before any
 * of those passes, or push and pop hit a null expression. value, test and useId go through the
 * state helper, while index, object, expression and idExpression are plain fields on this
 * instance.
 */
package com.talvetec.jsf.component.flow;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.el.DeferredValueExpression;
import com.talvetec.jsf.event.ExtEvent;
import com.talvetec.jsf.event.ForEvent;

import java.io.IOException;

import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

@FacesComponent("talvetec.For")
public class ForComponent extends UINamingContainer
{
   private int index;
   private Object object;
   private DeferredValueExpression expression;
   private ValueExpression idExpression;

   public Object getValue()
   {
      return getStateHelper().eval("value");
   }

   public void setValue(Object value)
   {
      getStateHelper().put("value", value);
   }

   public boolean isTest()
   {
      // An unset test evaluates to TRUE, so children render unless test is explicitly false.
      return (Boolean) getStateHelper().eval("test", Boolean.TRUE);
   }

   public void setTest(boolean test)
   {
      getStateHelper().put("test", test);
   }

   public int getIndex()
   {
      return index;
   }

   public void setIndex(int index)
   {
      this.index = index;
   }

   public Object getObject()
   {
      return object;
   }

   public void setObject(Object object)
   {
      this.object = object;
   }

   public ValueExpression getIdExpression()
   {
      return idExpression;
   }

   public void setIdExpression(ValueExpression idExpression)
   {
      this.idExpression = idExpression;
   }

   public String getUseId()
   {
      return (String) getStateHelper().eval("useId");
   }

   public void setUseId(String useId)
   {
      getStateHelper().put("useId", useId);
   }

   @Override
   public boolean visitTree(VisitContext context, VisitCallback callback)
   {
      // The variable is bound only for the span of the super call, so visit callbacks on children
      // see the current object and code running afterwards sees null.
      push();
      boolean result = super.visitTree(context, callback);
      pop();
      return result;
   }

   @Override
   public boolean getRendersChildren()
   {
      return true;
   }

   @Override
   public void encodeChildren(FacesContext context) throws IOException
   {
      // push and pop run even when test is false; only the children's encoding is skipped.
      push();
      if(isTest())
         super.encodeChildren(context);
      pop();
   }

   @Override
   public void queueEvent(FacesEvent event)
   {
      // Wrapping records index and object at queue time, so the event still carries this
      // iteration's data when it is broadcast later in the lifecycle.
      super.queueEvent(new ForEvent(event, this, index, object));
   }

   @Override
   public void broadcast(FacesEvent event) throws AbortProcessingException
   {
      push();
      // The cast means each event reaching this broadcast must be an ExtEvent; any other type
      // fails with ClassCastException.
      Jsf.broadcastWrapped(getFacesContext(), (ExtEvent) event);
      pop();
   }

   public DeferredValueExpression getExpression()
   {
      return expression;
   }

   public void setExpression(DeferredValueExpression expression)
   {
      this.expression = expression;
   }

   public void push()
   {
      expression.setValue(object);
   }

   public void pop()
   {
      expression.setValue(null);
   }
}
