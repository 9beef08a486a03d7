/*
 * Converts JPA entities to string identifiers and back for JSF components. getId reads an entity's
 * identifier through Hibernate class metadata and coerces it to a String with the EL expression
 * factory. getEntity coerces a string to the mapped identifier type and loads the entity through
 * the entity manager. Both methods need a Hibernate-backed entity manager and a current
 * FacesContext.
 */
package com.talvetec.jsf.converter;

import com.talvetec.jpa.HibernateHelper;

import java.io.Serializable;

import javax.faces.context.FacesContext;

import org.hibernate.Session;
import org.hibernate.engine.spi.SessionImplementor;
import org.hibernate.metadata.ClassMetadata;

public class EntityConverterBean {

  public String getId(Class<?> entityClass, Object entity) {
    if (entity == null) {
      return null;
    }

    Session session = (Session) HibernateHelper.instance().getEntityManager().getDelegate();
    // Persisters are keyed by fully qualified class name, so a class that is not a mapped entity
    // yields null and is rejected below.
    ClassMetadata classMetadata = (ClassMetadata) ((SessionImplementor) session).getFactory().getMetamodel()
        .entityPersisters().get(entityClass.getName());
    if (classMetadata == null) {
      throw new IllegalArgumentException("Cannot convert field type '" + entityClass.getName()
          + "' to entity");
    }
    Serializable key = classMetadata.getIdentifier(entity, (SessionImplementor) session);

    FacesContext context = FacesContext.getCurrentInstance();
    return (String) context.getApplication().getExpressionFactory().coerceToType(key,
        String.class);
  }

  @SuppressWarnings("unchecked")
  public <T> T getEntity(Class<T> entityClass, String id) {
    if (id == null) {
      return null;
    }

    Session session = (Session) HibernateHelper.instance().getEntityManager().getDelegate();
    ClassMetadata classMetadata = (ClassMetadata) ((SessionImplementor) session).getFactory().getMetamodel()
        .entityPersisters().get(entityClass.getName());
    if (classMetadata == null) {
      throw new IllegalArgumentException("Cannot convert field type '" + entityClass.getName()
          + "' to entity");
    }

    Class<? extends Serializable> keyType = classMetadata.getIdentifierType().getReturnedClass();

    FacesContext context = FacesContext.getCurrentInstance();
    Serializable key = null;
    try {
      // A string that cannot be coerced, such as "abc" for a Long identifier, leaves key null, so
      // the method returns null instead of failing.
      key = (Serializable) context.getApplication().getExpressionFactory().coerceToType(id, keyType);
    } catch(Exception exception) {
      // do nothing, we return just null
    }

    if (key == null) {
      return null;
    }

    return (T) HibernateHelper.instance().getEntityManager().find(entityClass, key);
  }

}
