package org.meveo.model.jobs;

/** Stand-in for the host platform: a category of jobs. */
public interface JobCategoryEnum {
}
