package org.meveo.api.dto.custom;

import java.util.Map;

/** Stand-in for the host platform: one record of a custom table, column to value. */
public class CustomTableRecordDto {

	private String tableName;
	private Map<String, Object> values;

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public void setValues(Map<String, Object> values) {
		this.values = values;
	}
}
