package org.meveo.model.crm.custom;

import java.util.List;
import java.util.Map;

/** Stand-in for the host platform: the custom field values of an entity, by field code. */
public class CustomFieldValues {

	private final Map<String, List<CustomFieldValue>> valuesByCode;

	public CustomFieldValues(Map<String, List<CustomFieldValue>> valuesByCode) {
		this.valuesByCode = valuesByCode;
	}

	public Map<String, List<CustomFieldValue>> getValuesByCode() {
		return valuesByCode;
	}
}
