package org.meveo.service;

import java.util.Map;

import javax.enterprise.inject.Produces;
import javax.inject.Singleton;
import javax.persistence.EntityManager;
import javax.persistence.Persistence;

/**
 * Stand-in for the host platform: produces the one EntityManager that its services share, on the database named by the
 * system properties db.url, db.user and db.password (default: the local database that stubs/postgres.sh makes).
 */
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
