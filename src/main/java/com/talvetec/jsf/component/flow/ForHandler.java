/*
 * Builds the tag's component subtree once per item at view build time instead of repeating one
 * subtree at render time. apply resolves the items and the id and test expressions, binds the var
 * name to a loop variable, drops components left from an earlier apply of this tag, then runs the
 * normal component handler once per item with the variable set. applyNextHandler hands the current
 * index, item, variable and id expression to the ForComponent created for that pass. The fields
 * carry this state from apply into applyNextHandler.
 */
package com.talvetec.jsf.component.flow;

import com.talvetec.jsf.el.DeferredValueExpression;
import com.sun.faces.facelets.tag.jsf.ComponentSupport;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.TagAttribute;

public class ForHandler extends ComponentHandler
{
   private int index;
   private Object object;
   private DeferredValueExpression expression;
   private ValueExpression idExpression;
   private ValueExpression test;

   public ForHandler(ComponentConfig config)
   {
      super(config);
   }

   public int getIndex()
   {
      return index;
   }

   public Object getObject()
   {
      return object;
   }

   @Override
   public synchronized void apply(FaceletContext ctx, UIComponent parent) throws IOException
   {
      // Items are resolved before the variable is pushed, so the value expression can't see this
      // tag's own variable.
      Collection<?> values = getCollection(ctx);

      TagAttribute idAttribute = getAttribute("id");
      if(idAttribute != null)
         idExpression = idAttribute.getValueExpression(ctx, String.class);

      TagAttribute testAttribute = getAttribute("test");
      if(testAttribute != null)
         test = testAttribute.getValueExpression(ctx, Boolean.class);

      String var = getRequiredAttribute("var").getValue(ctx);
      expression = DeferredValueExpression.push(ctx, var, null);

      // Remove the components of an earlier apply of this tag only, its siblings stay
      String markId = ".*_" + Pattern.quote(getTagId()) + "(_\\d+)?";
      // Children with no mark become the string "null", which the pattern never matches, so they
      // are kept; for tag id "t5" both "x_t5" and "x_t5_3" are removed.
      parent.getChildren().removeIf(child -> String.valueOf(child.getAttributes().get(ComponentSupport.MARK_CREATED)).matches(markId));

      index = 0;
      for(Object value: values)
      {
         object = value;
         expression.setValue(object);
         super.apply(ctx, parent);
         // Clearing after each item keeps the last item from staying bound once the loop ends;
         // index counts every item, so a null item still uses an index.
         expression.setValue(null);
         index++;
      }
   }

   @Override
   public void applyNextHandler(FaceletContext ctx, UIComponent component) throws IOException, FacesException, ELException
   {
      // The component is expected to be a ForComponent; another type fails here with a
      // ClassCastException.
      ForComponent forComponent = (ForComponent) component;

      forComponent.setExpression(expression);
      forComponent.setIndex(index);
      forComponent.setObject(object);
      forComponent.setIdExpression(idExpression);
      super.applyNextHandler(ctx, component);
   }

   private Collection<?> getCollection(FaceletContext ctx)
   {
      ValueExpression valueExpression = getRequiredAttribute("value").getValueExpression(ctx, Object.class);
      Object value = valueExpression.getValue(ctx);

      if(value == null)
         return Collections.emptyList();

      if(value instanceof Collection)
         return (Collection) value;

      if(value instanceof Map)
         return ((Map) value).entrySet();

      if(value.getClass().isArray())
         return IntStream.range(0, Array.getLength(value)).mapToObj(i -> Array.get(value, i)).collect(Collectors.toList());

      return Arrays.asList(value);
   }

}
