package org.meveo.model.crm.custom;

import java.util.Date;

import org.meveo.model.DatePeriod;

/**
 * Stand-in for the host platform: one value of a custom field, with its optional period and priority. It is kept as JSON
 * under the key of its type: "string" for text, "date" for a date.
 */
public class CustomFieldValue {

	private DatePeriod period;
	private Integer priority;
	private String string;
	private Date date;

	CustomFieldValue() {
	}

	public CustomFieldValue(DatePeriod period, Integer priority, Object value) {
		this.period = period;
		this.priority = priority;
		if (value instanceof Date) {
			date = (Date) value;
		} else if (value != null) {
			string = value.toString();
		}
	}

	public DatePeriod getPeriod() {
		return period;
	}

	public Object getValue() {
		return date != null ? date : string;
	}
}
