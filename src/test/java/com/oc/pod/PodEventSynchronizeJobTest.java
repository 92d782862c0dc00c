package com.oc.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.meveo.model.jobs.JobExecutionResultImpl;
import org.meveo.service.PersistenceService;
import org.meveo.service.job.JobRunner;

/** Runs the job as the host does (Weld, the stand-in services, PostgreSQL) on files of a temporary chroot dir. */
class PodEventSynchronizeJobTest {

	private static WeldContainer container;
	private static EntityManager entityManager;

	@TempDir
	Path chrootDir;

	@BeforeAll
	static void startContainer() {
		container = new Weld().initialize();
		entityManager = container.select(EntityManager.class).get();
	}

	@AfterAll
	static void stopContainer() {
		container.close();
	}

	@BeforeEach
	void emptyTables() throws Exception {
		System.setProperty("chroot.dir", chrootDir.toString());
		Files.createDirectories(chrootDir.resolve("podEvent/in"));
		entityManager.clear();
		sql("truncate ct_pod_event, medina_acces, home_info_car_updated, home_info, cpq_order_offer, cpq_commercial_order, billing_subscription,"
				+ " user_account, billing_account, customer_account, customer, seller, offer_template, point_of_delivery restart identity cascade");
	}

	/** Runs the SQL with the parameters ?1, ?2... in a committed transaction; returns the first column of a returning clause. */
	static Object sql(String sql, Object... parameters) {
		return PersistenceService.inTransaction(entityManager, () -> {
			Query query = entityManager.createNativeQuery(sql);
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i + 1, parameters[i]);
			}
			return sql.contains(" returning ") ? query.getSingleResult() : query.executeUpdate();
		});
	}

	/** @return the rows of the query, columns joined by "|", rows by " " */
	static String rows(String sql) {
		List<?> rows = entityManager.createNativeQuery(sql).getResultList();
		return rows.stream().map(row -> row instanceof Object[] ? List.of((Object[]) row).stream().map(String::valueOf).collect(Collectors.joining("|"))
				: String.valueOf(row)).collect(Collectors.joining(" "));
	}

	void file(String name, String... lines) throws Exception {
		Files.write(chrootDir.resolve("podEvent/in").resolve(name), List.of(lines));
	}

	JobExecutionResultImpl run() throws Exception {
		return JobRunner.run(container, PodEventSynchronizeJob.class.getName(), "NEXT_JOB");
	}

	@Test
	void loadsC15AndC12Files() throws Exception {
		file("C15_a.csv", "EVENT_ID;EXT_ID;EVENT_DATE", "1;;10/03/2024", ";;10/03/2024", "2;PDL_UNKNOWN;10/03/2024");
		file("C12_a.csv", "EVENT_ID;EXT_ID;EVENT_DATE", "3;;2024-03-10");

		JobExecutionResultImpl result = run();

		assertEquals("1|Crée|C15 3|Attente_PS|C12", rows("select cf_pevent_id, cf_pevent_statut_core, cf_pevent_type_flux_core from ct_pod_event order by 1"));
		assertEquals(2, result.getNbItemsCorrectlyProcessed());
		assertEquals(2, result.getNbItemsProcessedWithError());
		assertEquals(2, Files.readAllLines(chrootDir.resolve("podEvent/rejected/C15_a_rejected.csv")).size() - 1);
		assertTrue(Files.exists(chrootDir.resolve("podEvent/processed/C15_a.csv")) && Files.exists(chrootDir.resolve("podEvent/processed/C12_a.csv")));
		assertEquals("NEXT_JOB", result.getJobInstance().getFollowingJob().getCode());
	}
}
