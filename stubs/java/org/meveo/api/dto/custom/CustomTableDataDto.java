package org.meveo.api.dto.custom;

import java.util.List;

/** Stand-in for the host platform: records to write into the custom table that it names. */
public class CustomTableDataDto {

	private String customTableCode;
	private boolean overwrite;
	private List<CustomTableRecordDto> values;

	public String getCustomTableCode() {
		return customTableCode;
	}

	public void setCustomTableCode(String customTableCode) {
		this.customTableCode = customTableCode;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public List<CustomTableRecordDto> getValues() {
		return values;
	}

	public void setValues(List<CustomTableRecordDto> values) {
		this.values = values;
	}
}
