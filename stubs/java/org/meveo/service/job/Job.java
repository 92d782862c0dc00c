package org.meveo.service.job;

import javax.inject.Inject;

import org.meveo.admin.exception.BusinessException;
import org.meveo.model.crm.Provider;
import org.meveo.model.jobs.JobCategoryEnum;
import org.meveo.model.jobs.JobExecutionResultImpl;
import org.meveo.model.jobs.JobInstance;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the host platform: base of its jobs, which it creates, injects and runs through execute(JobInstance). */
public abstract class Job {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	@Inject
	protected Provider appProvider;

	/** The host's entry: runs the job once for the instance and returns the result. */
	public JobExecutionResultImpl execute(JobInstance jobInstance) {
		return execute(new JobExecutionResultImpl(jobInstance), jobInstance);
	}

	protected abstract JobExecutionResultImpl execute(JobExecutionResultImpl jobExecutionResult, JobInstance jobInstance) throws BusinessException;

	public abstract JobCategoryEnum getJobCategory();
}
