package org.meveo.model;

import java.util.Date;
import java.util.Objects;

/** Stand-in for the host platform: the period in which a custom field value holds; an open end is null. */
public class DatePeriod {

	private Date from;
	private Date to;

	public void setFrom(Date from) {
		this.from = from;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof DatePeriod && Objects.equals(from, ((DatePeriod) other).from) && Objects.equals(to, ((DatePeriod) other).to);
	}

	@Override
	public int hashCode() {
		return Objects.hash(from, to);
	}
}
