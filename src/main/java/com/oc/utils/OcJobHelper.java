package com.oc.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.meveo.commons.utils.StringUtils;
import org.meveo.model.BusinessCFEntity;
import org.meveo.model.DatePeriod;
import org.meveo.model.crm.Provider;
import org.meveo.model.crm.custom.CustomFieldValue;
import org.meveo.model.jobs.JobExecutionResultImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.oc.pod.PodEventFile;

/**
 * Helpers of the jobs.
 *
 */
public final class OcJobHelper {

	/** The folder of the PoD Event files, under the chroot dir. It holds in, processed and rejected. */
	public static final String POD_EVENT_FOLDER = "podEvent";

	private static final Logger log = LoggerFactory.getLogger(OcJobHelper.class);

	private OcJobHelper() {
	}

	/**
	 * @return the PoD Event folder under the chroot dir, created with its in folder when missing; null when the chroot
	 *         dir is blank or the folder can't be made
	 */
	public static String retrieveFolderPathOrCreateIt(Provider provider, String chrootDir) {
		if (StringUtils.isBlank(chrootDir)) {
			return null;
		}
		Path folder = Paths.get(chrootDir, POD_EVENT_FOLDER);
		try {
			Files.createDirectories(folder.resolve("in"));
			return folder.toString();
		} catch (IOException e) {
			log.error("Can not create the PoD Event folder {}", folder, e);
			return null;
		}
	}

	/**
	 * @return true when the file can be read and is not empty; else it is moved to rejected, reported and counted as incr
	 *         items in error
	 */
	public static boolean validateFile(JobExecutionResultImpl jobExecutionResult, long incr, PodEventFile podEventFile) {
		try {
			if (Files.isReadable(podEventFile.getPath()) && Files.size(podEventFile.getPath()) > 0) {
				return true;
			}
		} catch (IOException e) {
			log.error("Can not read the size of {}", podEventFile.getPath(), e);
		}
		podEventFile.moveToRejected();
		podEventFile.addReport(String.format("%n Fichier PoD_Event %s vide ou illisible", podEventFile.getFileName()));
		jobExecutionResult.addNbItemsProcessedWithError(incr);
		return false;
	}

	/**
	 * @param car a CAR value such as "HPH=1200,HCH=800"
	 * @return the CAR by time slot, e.g. HPH to 1200 and HCH to 800
	 */
	public static Map<String, Integer> convertStringToMap(String car) {
		Map<String, Integer> carMap = new LinkedHashMap<>();
		for (String pair : car.split(",")) {
			if (!pair.isBlank()) {
				String[] keyValue = pair.split("=", 2);
				carMap.put(keyValue[0].trim(), Integer.valueOf(keyValue[1].trim()));
			}
		}
		return carMap;
	}

	/**
	 * Sets the custom field to the value from the date on, updating the value that the entity holds for that code.
	 */
	public static void createOrUpdateCfValue(BusinessCFEntity entity, String code, Object value, Date date) {
		List<CustomFieldValue> values = entity.getCfValues().getValuesByCode().get(code);
		DatePeriod period = values == null || values.isEmpty() || values.get(0).getPeriod() == null ? new DatePeriod() : values.get(0).getPeriod();
		period.setFrom(date);
		entity.setCfValue(code, period, 0, value);
	}
}
