package org.meveo.api.custom;

import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.hibernate.Session;
import org.meveo.api.dto.custom.CustomTableDataDto;
import org.meveo.api.dto.custom.CustomTableRecordDto;
import org.meveo.service.PersistenceService;

/** Stand-in for the host platform: writes records into custom tables. */
public class CustomTableApi {

	@Inject
	private EntityManager entityManager;

	/** Inserts each record into the table that the DTO names, in one transaction; a column that the table lacks fails it. */
	public void create(CustomTableDataDto customTableDataDto) {
		PersistenceService.inTransaction(entityManager, () -> {
			entityManager.unwrap(Session.class).doWork(connection -> {
				for (CustomTableRecordDto record : customTableDataDto.getValues()) {
					Map<String, Object> values = record.getValues();
					String columns = values.keySet().stream().map(column -> '"' + column.replace("\"", "\"\"") + '"').collect(Collectors.joining(", "));
					String sql = "insert into " + customTableDataDto.getCustomTableCode() + " (" + columns + ") values ("
							+ String.join(", ", Collections.nCopies(values.size(), "?")) + ")";
					try (PreparedStatement statement = connection.prepareStatement(sql)) {
						int index = 1;
						for (Object value : values.values()) {
							statement.setObject(index++, value instanceof Date ? new Timestamp(((Date) value).getTime()) : value);
						}
						statement.executeUpdate();
					}
				}
			});
			return null;
		});
	}
}
