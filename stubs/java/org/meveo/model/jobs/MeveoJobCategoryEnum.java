package org.meveo.model.jobs;

/** Stand-in for the host platform: the job categories. */
public enum MeveoJobCategoryEnum implements JobCategoryEnum {
	MEDIATION
}
