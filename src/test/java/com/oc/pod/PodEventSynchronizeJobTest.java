/*
 * Exercises the PoD Event synchronize job end to end: each test seeds PostgreSQL rows with native
 * SQL, writes ";"-separated files into podEvent/in under a temporary chroot dir, runs the job
 * through JobRunner in one Weld container shared by all tests, then checks the ct_pod_event rows,
 * entity custom fields, job counters and report, and whether in, processed or rejected holds each
 * file. Tests that run several phases call emptyTables between them, which empties the tables but
 * leaves files already moved to processed or rejected.
 */
package com.oc.pod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.meveo.model.DatePeriod;
import org.meveo.model.PointOfDelivery;
import org.meveo.model.billing.BillingAccount;
import org.meveo.model.billing.Subscription;
import org.meveo.model.cpq.commercial.OrderOffer;
import org.meveo.model.jobs.JobExecutionResultImpl;
import org.meveo.model.shared.DateUtils;
import org.meveo.service.PersistenceService;
import org.meveo.service.job.JobRunner;

/** Runs the job as the host does (Weld, the stand-in services, PostgreSQL) on files of a temporary chroot dir. */
class PodEventSynchronizeJobTest {

	private static WeldContainer container;
	/**
	 * Shared with the job's beans through the container, so reads through it must be cleared to
	 * see what the job committed.
	 */
	private static EntityManager entityManager;

	/**
	 * An instance field, so JUnit gives each test a new, empty directory.
	 */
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
		// ParamBeanFactory.getChrootDir reads this property, so it has to point at this test's
		// directory before the job runs.
		System.setProperty("chroot.dir", chrootDir.toString());
		// Files.write in file() does not create parent folders, so the in folder must exist first;
		// calling this again mid-test is harmless.
		Files.createDirectories(chrootDir.resolve("podEvent/in"));
		// Drops entities cached by the previous test or phase, whose rows the truncation is about
		// to remove.
		entityManager.clear();
		// restart identity makes the next rows get id 1, which pointOfDelivery, load and the SQL
		// literals rely on; cascade also empties every table whose foreign keys point at these.
		sql("truncate ct_pod_event, seller, offer_template, point_of_delivery restart identity cascade");
	}

	/** Runs the SQL with the parameters ?1, ?2... in a committed transaction. */
	static void sql(String sql, Object... parameters) {
		PersistenceService.inTransaction(entityManager, () -> {
			Query query = entityManager.createNativeQuery(sql);
			for (int i = 0; i < parameters.length; i++) {
				// JPA positional parameters start at 1, so parameters[0] binds ?1.
				query.setParameter(i + 1, parameters[i]);
			}
			return query.executeUpdate();
		});
	}

	/** @return the rows of the query, columns joined by "|", rows by " " */
	static String rows(String sql) {
		List<?> rows = entityManager.createNativeQuery(sql).getResultList();
		// A multi-column query gives an Object[] per row and a single-column one the bare value;
		// String.valueOf turns SQL null into "null", as in "4|Crée|ADIF|null".
		return rows.stream().map(row -> row instanceof Object[] ? Arrays.stream((Object[]) row).map(String::valueOf).collect(Collectors.joining("|"))
				: String.valueOf(row)).collect(Collectors.joining(" "));
	}

	void file(String name, String... lines) throws Exception {
		// With no lines this writes a zero-byte file, which OcJobHelper.validateFile rejects.
		Files.write(chrootDir.resolve("podEvent/in").resolve(name), List.of(lines));
	}

	JobExecutionResultImpl run() throws Exception {
		// The third argument is the following job code that
		// handsOnTheFollowingJobOnlyAfterAnInsert expects to find after an insert.
		return JobRunner.run(container, PodEventSynchronizeJob.class.getName(), "NEXT_JOB");
	}

	static Date date(String date) {
		return DateUtils.parseDateWithPattern(date, "dd/MM/yyyy");
	}

	static <T> T load(Class<T> type) {
		// Clearing forces a fresh load, so values the job wrote in its own transaction are seen
		// and the @PostLoad of BusinessCFEntity re-parses cf_values; id 1 holds because of restart
		// identity.
		entityManager.clear();
		return entityManager.find(type, 1L);
	}

	boolean in(String folder, String name) {
		return Files.exists(chrootDir.resolve("podEvent").resolve(folder).resolve(name));
	}

	/**
	 * Makes the point of delivery PDL1, its subscription (through medina_acces) and its order offer, of an order in the
	 * status, with the account chain, all of id 1; the billing account's payment day is 15.
	 */
	static void pointOfDelivery(String orderStatus, Date initPaymentDate) {
		// The custom fields use the jsonb layout of BusinessCFEntity, the date as epoch
		// milliseconds; all statements run in one executeUpdate, so every row they create gets id
		// 1.
		sql("insert into seller(code) values ('S1'); insert into customer(seller_id) values (1); insert into customer_account(customer_id) values (1);"
				+ " insert into billing_account(customer_account_id, cf_values) values (1, ?1); insert into user_account(code, billing_account_id) values ('UA1', 1);"
				+ " insert into billing_subscription(user_account_id, created) values (1, now()); insert into medina_acces(acces_user_id, subscription_id) values ('PDL1', 1);"
				+ " insert into point_of_delivery(code) values ('PDL1'); insert into cpq_commercial_order(status) values (?2);"
				+ " insert into cpq_order_offer(order_id, user_account_id, subscription_id, point_of_delivery_id, created) values (1, 1, 1, 1, now())",
				"{\"ve_ba_selected_payment_day\":[{\"string\":\"15\"}],\"ve_ba_init_payment_date\":[{\"date\":" + initPaymentDate.getTime() + "}]}", orderStatus);
	}

	@Test
	void loadsC15C12AndAdifFiles() throws Exception {
		// Files prefixed C15, C12 or ADIF are loaded; X15_a.csv and the header-only file are
		// expected to stay in the in folder.
		file("C15_a.csv", "EVENT_ID;EXT_ID;ID_STRUCTURE_HOROSAISONNIERE", "1;;H1");
		file("C12_a.csv", "EVENT_ID;EXT_ID;ID_STRUCTURE_HOROSAISONNIERE", "2;;H2", "", "3;;H3");
		file("ADIF_a.csv", "EXT_ID;EVENT_ID", ";4");
		file("X15_a.csv", "EVENT_ID;EXT_ID", "5;");
		file("C15_header.csv", "EVENT_ID;EXT_ID");

		JobExecutionResultImpl result = run();

		// C15 and ADIF entries get status Crée and C12 ones Attente_PS; the blank line of
		// C12_a.csv is skipped, and ADIF, lacking the structure column, gives null although its
		// columns come in another order.
		assertEquals("1|Crée|C15|H1 2|Attente_PS|C12|H2 3|Attente_PS|C12|H3 4|Crée|ADIF|null",
				rows("select cf_pevent_id, cf_pevent_statut_core, cf_pevent_type_flux_core, cf_pevent_id_struct_horos from ct_pod_event order by 1"));
		assertEquals(4, result.getNbItemsCorrectlyProcessed());
		assertTrue(in("processed", "C15_a.csv") && in("processed", "C12_a.csv") && in("processed", "ADIF_a.csv"));
		assertTrue(in("in", "X15_a.csv") && in("in", "C15_header.csv"));
	}

	@Test
	void rejectsEntriesAndLoadsThemOnceCorrected() throws Exception {
		// Pre-existing event 2 makes the file's "2;" a duplicate; the other rejects are an empty
		// EVENT_ID, the non-numeric "x3" and an unknown point of delivery, so only event 1 loads.
		sql("insert into ct_pod_event(cf_pevent_id) values (2)");
		file("C15_a.csv", "EVENT_ID;EXT_ID", "1;", ";", "2;", "x3;", "4;PDL_UNKNOWN");

		JobExecutionResultImpl result = run();

		assertEquals("1 2", rows("select cf_pevent_id from ct_pod_event order by 1"));
		assertEquals(4, result.getNbItemsProcessedWithError());
		List<String> rejected = Files.readAllLines(chrootDir.resolve("podEvent/rejected/C15_a_rejected.csv"));
		// The rejected file keeps the file's columns and adds ERROR_MESSAGE; an empty EXT_ID stays
		// an empty field, as in "2;;Duplicate EVENT_ID 2 found".
		assertEquals("EVENT_ID;EXT_ID;ERROR_MESSAGE", rejected.get(0));
		assertTrue(rejected.containsAll(List.of("2;;Duplicate EVENT_ID 2 found", ";;field EVENT_ID is empty or null")));

		// Each rejected line is corrected by replacing its start: ";" becomes id 10 and "2;"
		// becomes 12; x3 becomes 13, and 4 loses its unknown EXT_ID; the header has no leading
		// newline, so it is untouched.
		String corrected = String.join("\n", rejected).replace("\n;", "\n10;").replace("\n2;", "\n12;").replace("x3", "13").replace("PDL_UNKNOWN", "");
		Files.writeString(chrootDir.resolve("podEvent/in/C15_a_rejected.csv"), corrected);
		result = run();

		// The corrected file still has its ERROR_MESSAGE column, yet all four entries are expected
		// to load.
		assertEquals(4, result.getNbItemsCorrectlyProcessed());
		assertEquals("1 2 4 10 12 13", rows("select cf_pevent_id from ct_pod_event order by 1"));
	}

	@Test
	void rejectsEmptyAndFailingFiles() throws Exception {
		file("C15_empty.csv");
		// A column the event table lacks is expected to reject the whole file, not just the entry.
		file("C12_column.csv", "EVENT_ID;EXT_ID;UNKNOWN_COLUMN", "1;;x");

		String report = run().getReport();

		assertTrue(in("rejected", "C15_empty.csv") && in("rejected", "C12_column.csv"));
		assertTrue(report.contains("C15_empty.csv") && report.contains("C12_column.csv"), report);
		assertEquals("", rows("select id from ct_pod_event"));
	}

	@Test
	void carriesTheEventOntoTheOrderOffer() throws Exception {
		String header = "EVENT_ID;EXT_ID;EVENT_DATE;ID_AFFAIRE;FTA;SEGMENT_PRM;PROFIL";
		// The order is DRAFT, so the event's fields are expected on the order offer, each with a
		// period starting at the event date.
		pointOfDelivery("DRAFT", date("01/01/2030"));
		file("C15_a.csv", header, "7;PDL1;10/03/2024;AFF1;BTINF;C5;RES1");
		run();

		OrderOffer offer = load(OrderOffer.class);
		DatePeriod fromEventDate = new DatePeriod();
		fromEventDate.setFrom(date("10/03/2024"));
		for (String[] codeValue : new String[][] { { "requested_fta", "BTINF" }, { "option_tarifaire", "C5" }, { "profil", "RES1" },
				{ "podevent_case_number", "AFF1" }, { "customer_requested_activation_date", null } }) {
			String code = "ve_orderoffer_" + codeValue[0];
			assertEquals(fromEventDate, offer.getCfValues().getValuesByCode().get(code).get(0).getPeriod(), code);
			assertEquals(codeValue[1] == null ? date("10/03/2024") : codeValue[1], offer.getCfValue(code), code);
		}
		assertEquals("7", offer.getCfValue("ve_orderoffer_podevent"));
		assertEquals("2024-03-10 00:00:00.0", rows("select delivery_date from cpq_order_offer where id = 1"));
		// The initial payment date 01/01/2030 comes after the event of 10/03/2024, so it becomes
		// the last payment day 15 before it, 15/02/2024.
		assertEquals(date("15/02/2024"), load(BillingAccount.class).getCfValue("ve_ba_init_payment_date"));

		// an event after the payment day of its month, given as yyyy-MM-dd, then an event after the initial payment date
		for (String[] paymentDates : new String[][] { { "01/01/2030", "15/03/2024" }, { "01/01/2024", "01/01/2024" } }) {
			emptyTables();
			pointOfDelivery("DRAFT", date(paymentDates[0]));
			file("C15_a.csv", header, "7;PDL1;2024-03-20;;BTINF;C5;RES1");
			run();
			assertEquals(date(paymentDates[1]), load(BillingAccount.class).getCfValue("ve_ba_init_payment_date"));
			assertEquals(date("20/03/2024"), load(OrderOffer.class).getCfValue("ve_orderoffer_customer_requested_activation_date"));
		}

		emptyTables();
		// Once the order is VALIDATED the values go onto the subscription as ve_sub_ fields and
		// the order offer is left without them.
		pointOfDelivery("VALIDATED", date("01/01/2030"));
		file("C15_a.csv", header, "7;PDL1;10/03/2024;;BTINF;C5;RES1");
		run();
		Subscription subscription = load(Subscription.class);
		assertEquals(List.of("BTINF", "C5", "RES1"), Stream.of("requested_fta", "option_tarifaire", "profil").map(code -> subscription.getCfValue("ve_sub_" + code))
				.collect(Collectors.toList()));
		assertNull(load(OrderOffer.class).getCfValue("ve_orderoffer_requested_fta"));
	}

	@Test
	void carriesTheEventOntoThePointOfDelivery() throws Exception {
		pointOfDelivery("DRAFT", date("01/01/2030"));
		// Two home infos, ids 1 and 2, for PDL1; only id 2 is expected to receive the CAR.
		sql("insert into home_info(point_of_delivery_id) values (1), (1)");
		file("C15_a.csv", "EVENT_ID;EXT_ID;EVENT_DATE;CODE_INSEE;CAT_CLIENT;CAL_FOUR;PUISS_SOUSCRITE;CAR", "7;PDL1;10/03/2024;75056;RES;CAL1;9;HPH=1200,HCH=800");
		run();

		PointOfDelivery pointOfDelivery = load(PointOfDelivery.class);
		assertEquals(List.of("75056", "RES", "CAL1", "9"), Stream.of("code_insee", "cat_client", "cal_four", "puiss_souscrite")
				.map(code -> pointOfDelivery.getCfValue("ve_pod_" + code)).collect(Collectors.toList()));
		// CAR "HPH=1200,HCH=800" is split by OcJobHelper.convertStringToMap into one row per time
		// slot.
		assertEquals("2|HCH|800 2|HPH|1200", rows("select home_info_id, car_updated_key, car_updated from home_info_car_updated order by 2"));
	}

	@Test
	void handlesModificationRequests() throws Exception {
		// An AMEND offer of a FINALIZED order awaiting the supplier, whose case number AFF1
		// matches the event's ID_AFFAIRE.
		sql("insert into billing_subscription(created) values (now()); insert into cpq_commercial_order(status, description) values ('FINALIZED', 'ATTENTE RETOUR FOURNISSEUR');"
				+ " insert into cpq_order_offer(order_id, subscription_id, order_line_type, cf_values) values (1, 1, 'AMEND', ?1)",
				"{\"ve_orderoffer_podevent_case_number\":[{\"string\":\"AFF1\"}]}");
		file("C15_a.csv", "EVENT_ID;EXT_ID;ID_AFFAIRE", "7;;AFF1");
		run();
		assertEquals("VALIDATED|RETOUR FOURNISSEUR OK", rows("select status, description from cpq_commercial_order"));
		assertEquals("RETOUR FOURNISSEUR OK", rows("select description from billing_subscription"));

		// no offer waiting for that case number: the newest subscription of the point of delivery is terminated
		emptyTables();
		pointOfDelivery("DRAFT", date("01/01/2030"));
		file("C15_a.csv", "EVENT_ID;EXT_ID;EVENT_DATE;ID_AFFAIRE", "7;PDL1;10/03/2024;AFF2");
		run();
		assertEquals("MAJ|VALIDATED|TERMINATE|1", rows("select o.order_type, o.status, oo.order_line_type, oo.subscription_id"
				+ " from cpq_order_offer oo join cpq_commercial_order o on o.id = oo.order_id where o.order_type = 'MAJ'"));

		emptyTables();
		// No waiting offer and no EXT_ID leave the event unmatched, so it counts as an error and
		// is not stored.
		file("C15_a.csv", "EVENT_ID;EXT_ID;ID_AFFAIRE", "7;;AFF3");
		assertEquals(1, run().getNbItemsProcessedWithError());
		assertEquals("", rows("select id from ct_pod_event"));
	}

	@Test
	void handsOnTheFollowingJobOnlyAfterAnInsert() throws Exception {
		file("C15_a.csv", "EVENT_ID;EXT_ID", "1;");
		assertEquals("NEXT_JOB", run().getJobInstance().getFollowingJob().getCode());
		// Reuses EVENT_ID 1, so the second run inserts nothing and is expected to name no
		// following job.
		file("C15_b.csv", "EVENT_ID;EXT_ID", "1;");
		assertNull(run().getJobInstance().getFollowingJob());
	}
}
