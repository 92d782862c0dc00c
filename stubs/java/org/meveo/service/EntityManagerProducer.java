package org.meveo.service;

import java.util.Map;

import javax.enterprise.inject.Produces;
import javax.inject.Singleton;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;

/** Stand-in for the host platform: the one EntityManager of its services, on the database of stubs/postgres.sh by default. */
public class EntityManagerProducer {

	@Produces
	@Singleton
	public EntityManager entityManager() {
		return Persistence.createEntityManagerFactory("pod", Map.of(
				"javax.persistence.jdbc.url", System.getProperty("db.url", "jdbc:postgresql://localhost:5432/pod"),
				"javax.persistence.jdbc.user", System.getProperty("db.user", "pod"),
				"javax.persistence.jdbc.password", System.getProperty("db.password", "pod"))).createEntityManager();
	}
}
