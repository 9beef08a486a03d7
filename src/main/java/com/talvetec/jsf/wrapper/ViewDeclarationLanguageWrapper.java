/*
 * Wraps the given ViewDeclarationLanguage so subclasses can override single methods while every
 * other call goes to it.
 */
package com.talvetec.jsf.wrapper;

import javax.faces.view.ViewDeclarationLanguage;

public class ViewDeclarationLanguageWrapper extends javax.faces.view.ViewDeclarationLanguageWrapper {

    private ViewDeclarationLanguage wrapped;

    public ViewDeclarationLanguageWrapper(ViewDeclarationLanguage wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public ViewDeclarationLanguage getWrapped() {
        return wrapped;
    }

}
