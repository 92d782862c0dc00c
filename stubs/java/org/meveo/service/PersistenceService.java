package org.meveo.service;

import java.lang.reflect.ParameterizedType;
import java.util.function.Supplier;

import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

/**
 * Stand-in for the host platform: the service of one entity, on the shared EntityManager. A write commits at once when no
 * transaction is open, so that later SQL sees it.
 */
public abstract class PersistenceService<E> {

	@Inject
	private EntityManager entityManager;

	@SuppressWarnings("unchecked")
	private Class<E> getEntityClass() {
		return (Class<E>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public E findById(Long id) {
		return entityManager.find(getEntityClass(), id);
	}

	public E findById(Long id, boolean refresh) {
		E entity = findById(id);
		if (refresh && entity != null) {
			entityManager.refresh(entity);
		}
		return entity;
	}

	/** @return the entity with that code, or null */
	public E findByCode(String code) {
		return entityManager.createQuery("from " + getEntityClass().getSimpleName() + " where code = :code", getEntityClass())
				.setParameter("code", code).getResultStream().findFirst().orElse(null);
	}

	public void create(E entity) {
		inTransaction(entityManager, () -> {
			entityManager.persist(entity);
			return entity;
		});
	}

	public E update(E entity) {
		return inTransaction(entityManager, () -> entityManager.merge(entity));
	}

	public E updateNoCheck(E entity) {
		return update(entity);
	}

	/** Runs the work in the open transaction, or in a new one that it commits, or rolls back on a failure. */
	public static <T> T inTransaction(EntityManager entityManager, Supplier<T> work) {
		EntityTransaction transaction = entityManager.getTransaction();
		if (transaction.isActive()) {
			return work.get();
		}
		transaction.begin();
		try {
			T result = work.get();
			transaction.commit();
			return result;
		} catch (RuntimeException e) {
			if (transaction.isActive()) {
				transaction.rollback();
			}
			throw e;
		}
	}
}
