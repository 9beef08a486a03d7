/*
 * Stand-in for the helper of the talvetec-jpa library, which this project cannot have.
 * Compiled with the library for its callers, left out of its jar.
 */
package com.talvetec.jpa;

import java.util.Map;

import javax.faces.context.FacesContext;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

/**
 * Hands out an EntityManager of the application's persistence unit, one per request.
 * The unit is named by the system property {@value #UNIT_PROPERTY}, by default {@value #DEFAULT_UNIT}.
 */
public class HibernateHelper {

  public static final String UNIT_PROPERTY = "talvetec.persistenceUnit";
  public static final String DEFAULT_UNIT = "default";

  private static final HibernateHelper INSTANCE = new HibernateHelper();

  private EntityManagerFactory entityManagerFactory;

  public static HibernateHelper instance() {
    return INSTANCE;
  }

  public EntityManager getEntityManager() {
    Map<String, Object> requestMap = FacesContext.getCurrentInstance().getExternalContext().getRequestMap();
    EntityManager entityManager = (EntityManager) requestMap.get(HibernateHelper.class.getName());
    if (entityManager == null) {
      entityManager = getEntityManagerFactory().createEntityManager();
      requestMap.put(HibernateHelper.class.getName(), entityManager);
    }
    return entityManager;
  }

  private synchronized EntityManagerFactory getEntityManagerFactory() {
    if (entityManagerFactory == null) {
      entityManagerFactory = Persistence.createEntityManagerFactory(System.getProperty(UNIT_PROPERTY, DEFAULT_UNIT));
    }
    return entityManagerFactory;
  }
}
