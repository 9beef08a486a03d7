package com.talvetec.jsf.component;

import com.talvetec.jsf.tag.TagContext;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;

/**
 * Handler of a tag that creates no component but works on its parent.
 */
public abstract class ComponentHandlerBase extends ComponentHandler {
	public ComponentHandlerBase(ComponentConfig config) {
		super(config);
	}
	
	public abstract void apply(TagContext context);
	
	@Override
	public void apply(FaceletContext ctx, UIComponent parent) throws IOException {
		// apply once, not again when the view is rebuilt (as Mojarra's behavior handlers do)
		if (!isNew(parent)) {
			return;
		}
		apply(new TagContext(ctx, null, parent, tag));
	}
}
