package com.talvetec.jsf.component.flow;

import com.talvetec.jsf.el.DeferredValueExpression;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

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
   public void apply(FaceletContext ctx, UIComponent parent) throws IOException
   {
      Collection<?> values = getCollection(ctx);

      TagAttribute idAttribute = getAttribute("id");
      if(idAttribute != null)
         idExpression = idAttribute.getValueExpression(ctx, String.class);

      TagAttribute testAttribute = getAttribute("test");
      if(testAttribute != null)
         test = testAttribute.getValueExpression(ctx, Boolean.class);

      String var = getRequiredAttribute("var").getValue(ctx);
      expression = DeferredValueExpression.push(ctx, var, null);

      parent.getChildren().clear();

      index = 0;
      for(Object value: values)
      {
         object = value;
         expression.setValue(object);
         super.apply(ctx, parent);
         expression.setValue(null);
         index++;
      }
   }

   @Override
   public void applyNextHandler(FaceletContext ctx, UIComponent component) throws IOException, FacesException, ELException
   {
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
         return Arrays.asList((Object[]) value);

      return Arrays.asList(value);
   }

}
