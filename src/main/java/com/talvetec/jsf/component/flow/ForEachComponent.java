/*
 * Repeats its child subtree once per item of its value within a single component, for tree visits,
 * decoding, encoding and event broadcast. Each pass calls update to set the current index, item
 * and loop variable and to reset client ids, then runs the normal processing only when test holds
 * for that item, and finally calls clear. Child client ids therefore carry the index suffix that
 * getId adds. Events queued during a pass remember that pass's index and item so broadcast can
 * restore it. The expression must be set before any pass, since update and clear both write to it.
 */
package com.talvetec.jsf.component.flow;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.el.DeferredValueExpression;
import com.talvetec.jsf.event.ExtEvent;
import com.talvetec.jsf.event.ForEvent;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.el.ELContext;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

@FacesComponent("talvetec.ForEach")
public class ForEachComponent extends UINamingContainer
{
   private int index;
   private Object object;
   /**
    * Loop variable that children see. It is set by update and reset to null by clear.
    */
   private DeferredValueExpression expression;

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
      // Evaluated per item inside the loops, so an expression that uses the loop variable is read
      // against the current item; unset means true.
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

   @Override
   public String getId()
   {
      // Makes the id differ per pass, for example base "row" at index 2 gives "row-2"; outside a
      // loop index is 0 after clear.
      return super.getId() + '-' + Integer.toString(index);
   }

   @Override
   public boolean visitTree(VisitContext context, VisitCallback callback)
   {
      int index = 0;
      for(Object object: getCollection(context.getFacesContext().getELContext()))
      {
         update(object, index);
         // Items whose test is false are skipped but still counted in index; returning true as
         // soon as a child visit completes stops the loop, with clear still run first.
         if(isTest() && super.visitTree(context, callback))
         {
            clear();
            return true;
         }
         index++;
      }
      clear();
      return false;
   }

   @Override
   public void processDecodes(FacesContext context)
   {
      int index = 0;
      for(Object object: getCollection(context.getELContext()))
      {
         update(object, index);
         if(isTest())
            super.processDecodes(context);
         index++;
      }
      clear();
   }

   @Override
   public boolean getRendersChildren()
   {
      return true;
   }

   @Override
   public void encodeChildren(FacesContext context) throws IOException
   {
      int index = 0;
      for(Object object: getCollection(context.getELContext()))
      {
         update(object, index);
         if(isTest())
            super.encodeChildren(context);
         index++;
      }
      clear();
   }

   @Override
   public void queueEvent(FacesEvent event)
   {
      // Wraps the event with the index and item current at queue time, since by broadcast the loop
      // has moved on and cleared.
      super.queueEvent(new ForEvent(event, this, index, object));
   }

   @Override
   public void broadcast(FacesEvent event) throws AbortProcessingException
   {
      ForEvent forEvent = (ForEvent) event;
      // Restores the iteration the event was queued in, so listeners and the loop variable see
      // that item again.
      update(forEvent.getObject(), forEvent.getIndex());
      if(isTest())
         Jsf.broadcastWrapped(getFacesContext(), (ExtEvent) event);
      clear();
   }

   public DeferredValueExpression getExpression()
   {
      return expression;
   }

   public void setExpression(DeferredValueExpression expression)
   {
      this.expression = expression;
   }

   public void update(Object object, int index)
   {
      this.index = index;
      this.object = object;
      this.expression.setValue(object);
      // Re-setting the same base id drops any cached client id, so the next lookup rebuilds it
      // with the new index suffix.
      super.setId(super.getId());
      resetClientIds(this);
   }

   /**
    * Walks the whole subtree depth first, re-setting each id so every descendant's cached client
    * id is rebuilt for the current index.
    */
   private static void resetClientIds(UIComponent component)
   {
      for(UIComponent child: component.getChildren())
      {
         child.setId(child.getId());
         resetClientIds(child);
      }
   }

   public void clear()
   {
      this.index = 0;
      this.object = null;
      this.expression.setValue(null);
   }

   private Collection<?> getCollection(ELContext elContext)
   {
      Object value = getValue();

      if(value == null)
         return Collections.emptyList();

      if(value instanceof Collection)
         return (Collection<?>) value;

      // A map yields its entries, so the loop variable is a Map.Entry.
      if(value instanceof Map)
         return ((Map<?, ?>) value).entrySet();

      if(value.getClass().isArray())
         return IntStream.range(0, Array.getLength(value)).mapToObj(i -> Array.get(value, i)).collect(Collectors.toList());

      // Any other non-null value becomes a one-item list, so a single object runs the body once.
      return Arrays.asList(value);
   }
}
