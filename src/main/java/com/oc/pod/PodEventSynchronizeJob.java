package com.oc.pod;

import com.oc.utils.OcJobHelper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Stream;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.transaction.Transactional;

import org.meveo.admin.exception.BusinessException;
import org.meveo.admin.exception.ValidationException;
import org.meveo.api.cpq.CommercialOrderApi;
import org.meveo.api.custom.CustomTableApi;
import org.meveo.api.dto.cpq.order.CommercialOrderDto;
import org.meveo.api.dto.custom.CustomTableDataDto;
import org.meveo.api.dto.custom.CustomTableRecordDto;
import org.meveo.commons.utils.ParamBeanFactory;
import org.meveo.commons.utils.StringUtils;
import org.meveo.model.DatePeriod;
import org.meveo.model.HomeInfo;
import org.meveo.model.PointOfDelivery;
import org.meveo.model.billing.BillingAccount;
import org.meveo.model.billing.Subscription;
import org.meveo.model.billing.UserAccount;
import org.meveo.model.cpq.commercial.CommercialOrder;
import org.meveo.model.cpq.commercial.CommercialOrderEnum;
import org.meveo.model.cpq.commercial.OfferLineTypeEnum;
import org.meveo.model.cpq.commercial.OrderOffer;
import org.meveo.model.crm.custom.CustomFieldValue;
import org.meveo.model.crm.custom.CustomFieldValues;
import org.meveo.model.jobs.JobCategoryEnum;
import org.meveo.model.jobs.JobExecutionResultImpl;
import org.meveo.model.jobs.JobInstance;
import org.meveo.model.jobs.MeveoJobCategoryEnum;
import org.meveo.model.shared.DateUtils;
import org.meveo.service.HomeInfoService;
import org.meveo.service.PointOfDeliveryService;
import org.meveo.service.billing.impl.BillingAccountService;
import org.meveo.service.billing.impl.SubscriptionService;
import org.meveo.service.billing.impl.UserAccountService;
import org.meveo.service.cpq.order.CommercialOrderService;
import org.meveo.service.cpq.order.OrderOfferService;
import org.meveo.service.custom.CustomTableService;
import org.meveo.service.job.Job;

/**
 * This job processes the PoD Event files: it reads PoD Event entries and then creates records in the custom table ct_pod_event.
 *
 */
@Stateless
public class PodEventSynchronizeJob extends Job {

	public static final String CT_POD_EVENT = "ct_pod_event";
	public static final String CF_PEVENT_ID = "cf_pevent_id";

	private static final String FRENCH_FORMAT_PATTERN = "dd/MM/yyyy";
	/**
	 * Entries rejected while reading the current file. Filled by the duplicate check and the
	 * generic catch in persistPodEvents, then written out and emptied once per file by
	 * saveRejectedEvents, or emptied when the whole file is rejected.
	 */
	private final Set<Map<String, Object>> rejectedEvents = new HashSet<>();

	@Inject
	protected ParamBeanFactory paramBeanFactory;

	@Inject
	private CustomTableApi customTableApi;

	@Inject
	private CustomTableService customTableService;

	@Inject
	private PointOfDeliveryService pointOfDeliveryService;

	@Inject
	private OrderOfferService orderOfferService;

	@Inject
	private CommercialOrderService commercialOrderService;

	@Inject
	private SubscriptionService subscriptionService;

	@Inject
	private HomeInfoService homeInfoService;

	@Inject
	private BillingAccountService billingAccountService;

	@Inject
	private UserAccountService userAccountService;

	@Inject
	private CommercialOrderApi commercialOrderApi;

	private JobExecutionResultImpl jobExecutionResult;
	private JobInstance followingJob;

	@Override
	protected JobExecutionResultImpl execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException {
		// Clears entries left over from an earlier run of this bean, so the error count covers
		// only this run.
		rejectedEvents.clear();
		this.jobExecutionResult = jobExecutionResult;
		// The following job is detached here and re-attached in persistPodEvents only when at
		// least one record is inserted into ct_pod_event. A run that inserts nothing does not
		// trigger it.
		this.followingJob = jobInstance.getFollowingJob();
		jobInstance.setFollowingJob(null);

		// Passed to validateFile from inside the stream lambda, so it must stay effectively final.
		long incr = 1;
		String rootPodEventFolderPath = OcJobHelper.retrieveFolderPathOrCreateIt(appProvider, paramBeanFactory.getChrootDir());

		if (StringUtils.isNotBlank(rootPodEventFolderPath)) {
			Path inDir = Paths.get(rootPodEventFolderPath).resolve("in");
			try (Stream<Path> paths = Files.walk(inDir)) {

				// Files.walk also descends into subfolders of in. Symbolic links are not taken as
				// files, and only names starting with C15, C12 or ADIF go on to validation.
				paths.filter(path -> Files.isRegularFile(path, LinkOption.NOFOLLOW_LINKS) && isTakesTheFile(path))
					 .map(csvFilePath -> new PodEventFile(jobExecutionResult, csvFilePath))
					 .filter(podEventFile -> OcJobHelper.validateFile(jobExecutionResult, incr, podEventFile))
					 .forEach(processingPodEventFile());

			} catch (IOException e) {
				// An I/O failure while walking ends the whole walk, so files not yet reached wait
				// for the next run.
				jobExecutionResult.registerError("there was a problem during files reading " + e.getMessage());
				log.error("there was a problem during files reading", e);
			}
		}
		return jobExecutionResult;
	}

	/**
	 * Only files accepted by isTakesTheFile reach this point, so any name that does not start with
	 * C12 or C15 counts as ADIF.
	 */
	private String getTypeFileLoad(PodEventFile podEventFile) {
		String fileName = podEventFile.getFileName();
		if (fileName.startsWith("C12")) {
			return "C12";
		} else if (fileName.startsWith("C15")) {
			return "C15";
		} else {
			return "ADIF";
		}
	}

	/**
	 * This method helps job to take or ignore the file
	 *
	 * @param path the full file path
	 * @return true if the file name starts with "C15", "C12" or "ADIF" and the job will take it.
	 */
	private boolean isTakesTheFile(Path path) {
		String fileName = path.getFileName().toString();
		return fileName.startsWith("C15") || fileName.startsWith("C12") || fileName.startsWith("ADIF");
	}

	/**
	 * This method prepare PoD Events entity instances and store it into PoD Event custom table.
	 *
	 * @param podEventFile     the PoD Event file
	 * @param podEventsEntries list of PoD Events entries
	 */
	private void persistPodEvents(PodEventFile podEventFile, List<Map<String, Object>> podEventsEntries) {
		String typeFile = getTypeFileLoad(podEventFile);
		// C12 records start in status "Attente_PS". C15 and ADIF records start in "Crée".
		String statut = typeFile.equals("C12") ? "Attente_PS" : "Crée";

		List<CustomTableRecordDto> eventList = new ArrayList<>();
		for (Map<String, Object> entry : podEventsEntries) {
			try {
				// The duplicate check runs first so that a rejected entry never updates order
				// offers, points of delivery or orders.
				isDuplicatedPodEventEntries(entry);
				CustomTableRecordDto podEventCustomEntityInstance = toPodEventCustomEntityInstance(typeFile, statut, entry);
				updateOrderOffer(podEventCustomEntityInstance);
				updatePointOfDelivery(podEventCustomEntityInstance);
				handleModificationRequest(podEventCustomEntityInstance);

				eventList.add(podEventCustomEntityInstance);

			} catch (ValidationException e) {
				log.error(e.getMessage(), e);
				entry.put("ERROR_MESSAGE", e.getMessage());
			} catch (Exception e) {
				log.error("Error at persistPodEvents for {} caused by {}", entry, e.getMessage());
				log.error(e.getMessage(), e);
				entry.put("ERROR_MESSAGE", e.getMessage());
				rejectedEvents.add(entry);
			}
		}

		// create custom table data
		if (!eventList.isEmpty()) {
			CustomTableDataDto customTableDataDto = new CustomTableDataDto();
			customTableDataDto.setOverwrite(false);
			customTableDataDto.setCustomTableCode(CT_POD_EVENT);
			customTableDataDto.setValues(eventList);

			customTableApi.create(customTableDataDto);
			// add back the following job to jobExecutionResult
			jobExecutionResult.getJobInstance().setFollowingJob(followingJob);
			jobExecutionResult.addNbItemsCorrectlyProcessed(eventList.size());
		}
	}

	/**
	 *
	 * @param typeFile type of the loaded file
	 * @param statut status to set on the record
	 * @param stringMap key/value of csv line
	 * @return a custom table record
	 */
	private CustomTableRecordDto toPodEventCustomEntityInstance(String typeFile, String statut, Map<String, Object> stringMap) {

		CustomTableRecordDto customTableRecordDto = new CustomTableRecordDto();
		customTableRecordDto.setTableName(CT_POD_EVENT);

		Date loadingDateTime = new Date();

		LinkedHashMap<String, Object> values = new LinkedHashMap<>();

		stringMap.keySet().forEach(key -> {

			// Each CSV column becomes a lowercased "cf_pevent_" field, e.g. "CAT_CLIENT" becomes
			// "cf_pevent_cat_client". ID_STRUCTURE_HOROSAISONNIERE is shortened to
			// "cf_pevent_id_struct_horos".
			values.put(("cf_pevent_" + (key.equalsIgnoreCase("ID_STRUCTURE_HOROSAISONNIERE") ? "id_struct_horos" : key))
					.toLowerCase(), stringMap.get(key));
			// The fixed fields are rewritten on every key. They are only present when the entry
			// has at least one column.
			values.put("cf_pevent_statut_core", statut);
			values.put("cf_pevent_type_flux_core", typeFile);
			values.put("cf_pevent_ps_load_date", loadingDateTime);
			values.put("cf_prod_event_load_date", loadingDateTime);
		});

		// "cf_pevent_id" with "_id" replaced gives "cf_pevent_event_id", the field built from
		// EVENT_ID. It is moved to the cf_pevent_id column that the duplicate check queries.
		values.put(CF_PEVENT_ID, values.remove(CF_PEVENT_ID.replace("_id", "_event_id").toLowerCase()));
		values.remove("cf_pevent_error_message");

		customTableRecordDto.setValues(values);
		return customTableRecordDto;
	}

	@Override
	public JobCategoryEnum getJobCategory() {

		return MeveoJobCategoryEnum.MEDIATION;
	}

	private void updatePointOfDelivery(CustomTableRecordDto ctRecordDto) {
		// The record must carry an ext_id column, because toString is called on the value without
		// a null check. A blank value skips the update.
		String extId = ctRecordDto.getValues().get("cf_pevent_ext_id").toString();
		if (!extId.isBlank()) {
			Object codeInsee = ctRecordDto.getValues().get("cf_pevent_code_insee");
			Object catClient = ctRecordDto.getValues().get("cf_pevent_cat_client");
			Object calFour = ctRecordDto.getValues().get("cf_pevent_cal_four");
			Object ps = ctRecordDto.getValues().get("cf_pevent_puiss_souscrite");
			Object adjustedCar = ctRecordDto.getValues().get("cf_pevent_car");

			try {
				PointOfDelivery pointOfDelivery = pointOfDeliveryService.findPointOfDeliveryByPodEvent(extId);
				if (pointOfDelivery != null) {
					log.info("update pointOfDelivery {}, with ve_pod_code_insee {}, ve_pod_cat_client {}, ve_pod_cal_four {}, ve_pod_puiss_souscrite {}",
							pointOfDelivery.getId(), codeInsee, catClient, calFour, ps);
					pointOfDelivery.setCfValue("ve_pod_code_insee", codeInsee);
					pointOfDelivery.setCfValue("ve_pod_cat_client", catClient);
					pointOfDelivery.setCfValue("ve_pod_cal_four", calFour);
					pointOfDelivery.setCfValue("ve_pod_puiss_souscrite", ps);
					pointOfDeliveryService.update(pointOfDelivery);

					// The CAR value is applied only to the most recent HomeInfo of the point of
					// delivery, and only when the event carries one.
					if (adjustedCar != null) {
						Optional<HomeInfo> lastByPod = homeInfoService.findLastByPod(pointOfDelivery.getId());
						lastByPod.ifPresent(h -> {
							Map<String, Integer> carMap = OcJobHelper.convertStringToMap((String) adjustedCar);
							h.setCarUpdated(carMap);
							log.info("update HomeInfo {} with car {}", h.getId(), carMap);
							homeInfoService.update(h);
						});
					}
				}
			} catch (Exception e) {
				log.error("Error while updating point of delivery with external id {} Message : {}", extId, e.getMessage());
				log.error(e.getMessage(), e);
				// Rethrown so persistPodEvents rejects the whole entry.
				throw e;
			}
		}
	}

	private void updateOrderOffer(CustomTableRecordDto ctRecordDto) {
		String extId = ctRecordDto.getValues().get("cf_pevent_ext_id").toString();
		if (!extId.isBlank()) {
			Date currentDate = new Date();
			Object eventDate = ctRecordDto.getValues().get("cf_pevent_event_date");
			try {
				// The lookup reads the event date only as dd/MM/yyyy. The activation date further
				// down also accepts yyyy-MM-dd.
				OrderOffer orderOffer = pointOfDeliveryService.findOrderOfferByPodEvent(extId,
						DateUtils.parseDateWithPattern(eventDate.toString(), FRENCH_FORMAT_PATTERN));

				// cf_pevent_id exists only after toPodEventCustomEntityInstance has renamed it, so
				// this must run after that method.
				orderOffer.setCfValue("ve_orderoffer_podevent", ctRecordDto.getValues().get("cf_pevent_id"));

				Object segmentPrm = ctRecordDto.getValues().get("cf_pevent_segment_prm");
				Object profile = ctRecordDto.getValues().get("cf_pevent_profil");
				Object fta = ctRecordDto.getValues().get("cf_pevent_fta");
				Object caseNumber = ctRecordDto.getValues().get("cf_pevent_id_affaire");

				CommercialOrder order = commercialOrderService.findById(orderOffer.getOrder().getId());
				// On a validated order the requested values go onto the subscription. Otherwise
				// they go onto the order offer together with the case number, activation date,
				// delivery date and payment date.
				if (CommercialOrderEnum.VALIDATED.name().equals(order.getStatus())) {
					Subscription subscription = subscriptionService.findById(orderOffer.getSubscription().getId(), true);
					OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_requested_fta", fta, currentDate);
					OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_option_tarifaire", segmentPrm, currentDate);
					OcJobHelper.createOrUpdateCfValue(subscription, "ve_sub_profil", profile, currentDate);

					subscription = subscriptionService.updateNoCheck(subscription);
					orderOffer.setSubscription(subscription);
				} else {
					log.info(
							"update orderOffer {} with caseNumber {} and fta {}, option_tarifaire {}, profil {}, activation_date {}",
							orderOffer.getId(), caseNumber, fta, segmentPrm, profile, eventDate);
					OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_requested_fta", fta, currentDate);
					OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_option_tarifaire", segmentPrm,
							currentDate);
					OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_profil", profile, currentDate);
					OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_podevent_case_number", caseNumber,
							currentDate);
					Date eventDateParsed = getEventDateParsed(eventDate);
					OcJobHelper.createOrUpdateCfValue(orderOffer, "ve_orderoffer_customer_requested_activation_date",
							eventDateParsed, currentDate);
					updateInitPaymentDate(orderOffer, eventDateParsed);
					orderOffer.setDeliveryDate(eventDateParsed);

					// Runs after all CF values are set, so the period start of those values is
					// moved to the event date too.
					updateCFsStartDate(orderOffer, eventDateParsed);
				}

				orderOfferService.update(orderOffer);
			} catch (Exception e) {
				log.error("Error while updating order offer with external id {} and event date {}. Message : {}",
						extId, eventDate, e.getMessage());
				throw e;
			}
		}
	}

	/**
	 * Makes a native query to find the most relevant order offer based on the provided case number and offer line types.
	 * The query retrieves the most recently created order offer that:
	 * - Matches the specified case number
	 * - Belongs to one of the specified line types
	 * - Is associated with a FINALIZED order
	 * - Has a description that contains 'ATTENTE RETOUR FOURNISSEUR'
	 *
	 * @param caseNumber The case number to search for
	 * @param lineTypes  List of offer line types to filter by
	 * @return The most recent matching OrderOffer, or null if none is found
	 * @throws BusinessException if there's an error executing the query
	 */
	public OrderOffer findOrderOfferByCaseNumberAndLineType(String caseNumber, List<String> lineTypes) {
		try {
			String query =
					"SELECT oo.* " +
							"FROM cpq_order_offer oo " +
							"LEFT JOIN cpq_commercial_order ord ON ord.id = oo.order_id " +
							"WHERE jsonb_extract_path_text(oo.cf_values, 've_orderoffer_podevent_case_number', '0', 'string') = :caseNumber " +
							"AND oo.order_line_type IN (:lineTypes) " +
							"AND ord.status = 'FINALIZED' " +
							"AND ord.description ILIKE '%ATTENTE RETOUR FOURNISSEUR%' " +
							"ORDER BY oo.created DESC";

			List<OrderOffer> list = orderOfferService.getEntityManager().createNativeQuery(query, OrderOffer.class)
					.setParameter("caseNumber", caseNumber).setParameter("lineTypes", lineTypes).getResultList();

			if (list == null || list.isEmpty()) {
				log.warn("No matching order offer found for caseNumber {} and lineTypes {}", caseNumber, lineTypes);
				return null;
			}

			if (list.size() > 1) {
				log.warn("Multiple order offers found for caseNumber {}. Returning the most recent one.", caseNumber);
			}

			// Results are ordered newest first.
			return list.get(0);
		} catch (Exception e) {
			log.error("Error while retrieving order offer for caseNumber {} and lineTypes {}. Message: {}", caseNumber, lineTypes, e.getMessage());
			// Any failure, including a query error, is wrapped in BusinessException. No match
			// returns null.
			throw new BusinessException("Failed to retrieve matching order offer", e);
		}
	}

	/**
	 * executes native query fetching the most recently created subscription linked to the provided POD ID.
	 *
	 * @param podID podID
	 * @return The most recent matching Subscription
	 * @throws BusinessException if no subscription is found
	 */
	public Subscription findSubscriptionByPODId(String podID) {
		try {
			String query = "SELECT bs.* FROM billing_subscription bs " + "JOIN medina_acces ma ON bs.id = ma.subscription_id "
					+ "WHERE ma.acces_user_id = :podID " + "ORDER BY bs.created DESC";
			List<Subscription> subscriptions = subscriptionService.getEntityManager().createNativeQuery(query, Subscription.class).setParameter("podID", podID)
					.getResultList();

			if (subscriptions == null || subscriptions.isEmpty()) {
				// This BusinessException passes through the catch below and is rethrown after
				// logging.
				throw new BusinessException(String.format("No subscription found for podID %s", podID));
			}

			if (subscriptions.size() > 1) {
				log.warn("More than one subscription found for podID {}", podID);
			}

			return subscriptions.get(0);
		} catch (Exception e) {
			log.error("Error while retrieving subscription for podID {}", podID, e);
			throw e;
		}
	}

	/**
	 * Events without a case number skip this step. An offer already waiting for the supplier
	 * return gets its order validated. Otherwise a new "MAJ" order with a TERMINATE offer is
	 * created and validated for the POD's latest subscription.
	 */
	private void handleModificationRequest(CustomTableRecordDto ctRecordDto) {
		String caseNumber = (String) ctRecordDto.getValues().get("cf_pevent_id_affaire");
		String extId = (String) ctRecordDto.getValues().get("cf_pevent_ext_id");
		if (StringUtils.isBlank(caseNumber)) {
			return;
		}

		OrderOffer offer = findOrderOfferByCaseNumberAndLineType(caseNumber, List.of("AMEND", "TERMINATE"));

		//if an order offer exists with the same caseNumber and a TERMINATE or AMEND as line_type, just validate its order
		if (offer != null) {
			offer.setCfValue("ve_orderoffer_podevent", ctRecordDto.getValues().get("cf_pevent_id"));
			commercialOrderApi.validateOrder(offer.getOrder().getId());
			//set the supplier return status on the order and subscription descriptions
			CommercialOrder order = offer.getOrder();
			order.setDescription("RETOUR FOURNISSEUR OK");
			commercialOrderService.update(order);

			Subscription sub = offer.getSubscription();
			if (sub != null) {
				sub.setDescription("RETOUR FOURNISSEUR OK");
				subscriptionService.update(sub);
			}
		} else {
			// fetch the most recent subscription of the POD
			Subscription subscription = findSubscriptionByPODId(extId);

			// Create CommercialOrder
			CommercialOrderDto commercialOrderDto = new CommercialOrderDto();
			commercialOrderDto.setOrderDate(new Date());
			commercialOrderDto.setUserAccountCode(subscription.getUserAccount().getCode());
			commercialOrderDto.setBillingAccountCode(subscription.getUserAccount().getBillingAccount().getCode());
			commercialOrderDto.setSellerCode(
					subscription.getUserAccount().getBillingAccount().getCustomerAccount().getCustomer().getSeller().getCode());
			commercialOrderDto.setOrderTypeCode("MAJ");

			commercialOrderDto = commercialOrderApi.create(commercialOrderDto);
			CommercialOrder commercialOrder = commercialOrderService.findById(commercialOrderDto.getId());

			// create the orderOffer that should terminate the previous fetched subscription
			OrderOffer newOrderOffer = createOrderOffer(commercialOrder, subscription);

			// The new offer is attached in memory before validateOrder is called on the order id.
			commercialOrder.setOffers(new ArrayList<>());
			commercialOrder.getOffers().add(newOrderOffer);

			commercialOrderApi.validateOrder(commercialOrder.getId());
		}
	}

	private OrderOffer createOrderOffer(CommercialOrder commercialOrder, Subscription subscription) {
		try {
			OrderOffer orderOffer = new OrderOffer();
			orderOffer.setOrder(commercialOrder);
			orderOffer.setDeliveryDate(commercialOrder.getDeliveryDate());
			orderOffer.setOfferTemplate(subscription.getOffer());
			orderOffer.setUserAccount(subscription.getUserAccount());
			orderOffer.setSubscription(subscription);
			orderOffer.setOrderLineType(OfferLineTypeEnum.TERMINATE);
			// A terminating line carries no products.
			orderOffer.setProducts(new ArrayList<>());

			orderOfferService.create(orderOffer);

			return orderOffer;
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new BusinessException("can not create a new orderOffer: " + (e.getMessage() != null ? e.getMessage() : "Unknown error"));
		}
	}

	private void registerError(PodEventFile podEventFile, String message) {
		// The file is moved before the report is added.
		podEventFile.moveToRejected();
		podEventFile.addReport(message);
		log.error(message);
	}

	@Transactional
	public void updateInitPaymentDate(OrderOffer orderOffer, Date eventDate) {
		UserAccount userAccount = userAccountService.findById(orderOffer.getUserAccount().getId());
		BillingAccount ba = billingAccountService.findById(userAccount.getBillingAccount().getId());
		// The billing account must hold the payment day as a numeric string, or parsing throws.
		long paymentDay = Long.parseLong((String) ba.getCfValue("ve_ba_selected_payment_day"));
		Date oldPaymentDate = (Date) ba.getCfValue("ve_ba_init_payment_date");
		log.info("updateInitPaymentDate for orderOffer {} with eventDate {} and oldPaymentDate {}", orderOffer.getId(), eventDate, oldPaymentDate);
		// The initial payment date is only ever moved earlier. When eventDate is set,
		// oldPaymentDate must also be set, because before(null) throws.
		if (eventDate != null && eventDate.before(oldPaymentDate)) {
			Calendar paymentCal = Calendar.getInstance();
			paymentCal.setTime(eventDate);
			// Picks the last payment day on or before the event date. For example, event on 10
			// March with day 15 gives 15 February, and with day 5 gives 5 March. Calendar is
			// lenient, so day 31 in April rolls to 1 May and then back to 1 April. The time of day
			// of eventDate is kept.
			paymentCal.set(Calendar.DATE, (int) paymentDay);

			if (paymentCal.getTime().after(eventDate)) {
				paymentCal.add(Calendar.MONTH, -1);
			}

			ba.setCfValue("ve_ba_init_payment_date", paymentCal.getTime());
			billingAccountService.updateNoCheck(ba);
		}
	}

	private void updateCFsStartDate(OrderOffer orderOffer, Date eventDate) {
		try {
			Set<String> orderOfferCFkeysList = Optional.ofNullable(orderOffer.getCfValues())
					.map(CustomFieldValues::getValuesByCode)
					.map(Map::keySet)
					.orElse(Collections.emptySet());
			for (String key : orderOfferCFkeysList) {
				Map<String, List<CustomFieldValue>> map = Optional.ofNullable(orderOffer.getCfValues())
						.map(CustomFieldValues::getValuesByCode)
						.orElse(Collections.emptyMap());
				if (map.get(key) != null && !map.get(key).isEmpty()) {
					// Only the first value of each code is changed, and only when it has a period.
					CustomFieldValue ooCfValue = map.get(key).get(0);
					if (ooCfValue != null && ooCfValue.getPeriod() != null) {
						DatePeriod period = ooCfValue.getPeriod();
						period.setFrom(eventDate);
						orderOffer.setCfValue(key, ooCfValue.getPeriod(), -1, ooCfValue.getValue());
					}
				}
			}

		} catch (Exception e) {
			// Any failure surfaces as a BusinessException, which persistPodEvents records as a
			// rejected entry.
			throw new BusinessException(e.getMessage());
		}
	}

	/**
	 * Parses the given date object into a Date using two possible date formats:
	 * "yyyy-MM-dd" as the primary format and "dd/MM/yyyy" as a fallback.
	 *
	 * @param eventDate the object to be parsed
	 * @return the parsed Date object
	 */
	private Date getEventDateParsed(Object eventDate) {
		// The first pattern that gives a non-null date wins. The result is null when neither
		// pattern matches.
		Date date = DateUtils.parseDateWithPattern(eventDate.toString(), "yyyy-MM-dd");

		if (date == null) {
			date = DateUtils.parseDateWithPattern(eventDate.toString(), FRENCH_FORMAT_PATTERN);
		}

		return date;
	}

	/**
	 * Returns a consumer that processes each PoD Event file by parsing the file's content into a list of maps,
	 * saving/updating each PoD Event record in the corresponding custom table, saving the rejected events
	 * and marking the file as processed.
	 * If an exception occurs during processing, an error report is generated and the file is moved to rejected.
	 *
	 * @return a consumer that processes PoD Event files
	 */
	private Consumer<PodEventFile> processingPodEventFile() {
		return podEventFile -> {
			List<Map<String, Object>> podEventsEntries = podEventFile.toPodEvents();
			try {
				// A file with no entries is neither moved to processed nor to rejected, so it
				// stays in in and is read again on the next run.
				if (!podEventsEntries.isEmpty()) {
					persistPodEvents(podEventFile, podEventsEntries);

					// Rejected entries are written per file, after the accepted ones are inserted.
					saveRejectedEvents(podEventFile);

					podEventFile.moveToProcessed();
				}
			} catch (Exception e) {
				final String message = String.format("%n Fichier PoD_Event %s problème %s", podEventFile.getFileName(), e.getMessage());
				registerError(podEventFile, message);
				rejectedEvents.clear();
				log.error(e.getMessage(), e);
			}
		};
	}

	/**
	 * This method rejects a PoD Event entry whose EVENT_ID is empty or already exists in the custom table.
	 * Rejected entries are added to the rejected events and a ValidationException is thrown.
	 *
	 * @param podEventsEntry a map representing a PoD Event entry
	 */
	private void isDuplicatedPodEventEntries(Map<String, Object> podEventsEntry) {
		Object eventId = podEventsEntry.get("EVENT_ID");
		if (Objects.isNull(eventId) || StringUtils.isBlank(eventId.toString())) {
			log.error("field EVENT_ID is empty or null in podEventsEntry {}", podEventsEntry);
			rejectedEvents.add(podEventsEntry);
			throw new ValidationException("field EVENT_ID is empty or null");
		} else {
			// EVENT_ID must be numeric. Otherwise Long.valueOf throws NumberFormatException, and
			// the generic catch in persistPodEvents records the entry as rejected.
			boolean isDuplicate = customTableService.containsRecordOfTableByColumn(CT_POD_EVENT, CF_PEVENT_ID, Long.valueOf(eventId.toString()));
			if (isDuplicate) {
				log.error("Duplicate EVENT_ID {} found in podEventsEntry {}", eventId, podEventsEntry);
				rejectedEvents.add(podEventsEntry);
				throw new ValidationException("Duplicate EVENT_ID " + eventId + " found");
			}
		}
	}

	/**
	 * This method saves rejected events to a file and adds them to job's execution result.
	 *
	 * @param podEventFile the PoD Event file
	 */
	private void saveRejectedEvents(PodEventFile podEventFile) {
		podEventFile.saveRejectedEvents(rejectedEvents);
		// Clearing here keeps the error count and the rejected file limited to the current PoD
		// Event file.
		jobExecutionResult.addNbItemsProcessedWithError(rejectedEvents.size());
		rejectedEvents.clear();
	}
}
