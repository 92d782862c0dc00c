package org.meveo.service.custom;

import javax.inject.Inject;
import javax.persistence.EntityManager;

/** Stand-in for the host platform: reads the custom tables. */
public class CustomTableService {

	@Inject
	private EntityManager entityManager;

	/** @return whether a record of the table holds the value in the column */
	public boolean containsRecordOfTableByColumn(String tableName, String columnName, Object value) {
		Number count = (Number) entityManager.createNativeQuery("select count(*) from " + tableName + " where " + columnName + " = ?1")
				.setParameter(1, value).getSingleResult();
		return count.longValue() > 0;
	}
}
