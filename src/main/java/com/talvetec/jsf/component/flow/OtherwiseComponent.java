/*
 * Renders only when it is itself rendered and no sibling other than another Otherwise is rendered,
 * so it acts as the fallback among conditional siblings.
 */
package com.talvetec.jsf.component.flow;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;

@FacesComponent("talvetec.Otherwise")
public class OtherwiseComponent extends UIComponentBase
{
   @Override
   public String getFamily()
   {
      return "talvetec.Otherwise";
   }

   @Override
   public boolean isRendered()
   {
      if(!super.isRendered())
         return false;

      // For example, beside two conditional siblings that are both not rendered, it renders; if
      // either is rendered, it doesn't.
      for(UIComponent sibling: getParent().getChildren())
      {
         if(sibling instanceof OtherwiseComponent)
            continue;
         else if(sibling.isRendered())
            return false;
      }

      return true;
   }
}
