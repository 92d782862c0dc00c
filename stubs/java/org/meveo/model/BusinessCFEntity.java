package org.meveo.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.Transient;

import org.meveo.model.crm.custom.CustomFieldValue;
import org.meveo.model.crm.custom.CustomFieldValues;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Stand-in for the host platform: base of its entities; custom field values are jsonb: {"code":[{"string":"text","period":{...}}]}. */
@MappedSuperclass
public abstract class BusinessCFEntity {

	private static final ObjectMapper MAPPER = new ObjectMapper().setSerializationInclusion(Include.NON_NULL)
			.setVisibility(PropertyAccessor.ALL, Visibility.NONE).setVisibility(PropertyAccessor.FIELD, Visibility.ANY);
	private static final TypeReference<LinkedHashMap<String, List<CustomFieldValue>>> VALUES_TYPE = new TypeReference<>() {
	};

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String code;

	private String description;

	private Date created = new Date();

	@Column(columnDefinition = "jsonb")
	private String cfValues;

	/** The values parsed from cfValues, kept so that a value's period can be changed in place before it is set again. */
	@Transient
	private CustomFieldValues customFieldValues;

	public Long getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@PostLoad
	private void clearParsedCfValues() {
		customFieldValues = null;
	}

	public CustomFieldValues getCfValues() {
		try {
			if (customFieldValues == null) {
				customFieldValues = new CustomFieldValues(cfValues == null ? new LinkedHashMap<>() : MAPPER.readValue(cfValues, VALUES_TYPE));
			}
			return customFieldValues;
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** @return the first value of the field, or null */
	public Object getCfValue(String code) {
		List<CustomFieldValue> values = getCfValues().getValuesByCode().get(code);
		return values == null || values.isEmpty() ? null : values.get(0).getValue();
	}

	public void setCfValue(String code, Object value) {
		setCfValue(code, null, null, value);
	}

	/** Replaces the value of the field whose period equals the given one, or adds it; the value set last comes first. */
	public void setCfValue(String code, DatePeriod period, Integer priority, Object value) {
		List<CustomFieldValue> values = getCfValues().getValuesByCode().computeIfAbsent(code, key -> new ArrayList<>());
		values.removeIf(other -> Objects.equals(other.getPeriod(), period));
		values.add(0, new CustomFieldValue(period, priority, value));
		try {
			cfValues = MAPPER.writeValueAsString(customFieldValues.getValuesByCode());
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
