package org.meveo.model.jobs;

/** Stand-in for the host platform: the result of one run of a job. */
public class JobExecutionResultImpl {

	private final JobInstance jobInstance;
	private final StringBuilder report = new StringBuilder();
	private long nbItemsCorrectlyProcessed;
	private long nbItemsProcessedWithError;

	public JobExecutionResultImpl(JobInstance jobInstance) {
		this.jobInstance = jobInstance;
	}

	public JobInstance getJobInstance() {
		return jobInstance;
	}

	public String getReport() {
		return report.toString();
	}

	public void addReport(String message) {
		report.append(message);
	}

	/** Adds the message to the report and counts one item in error. */
	public void registerError(String message) {
		addReport(message);
		nbItemsProcessedWithError++;
	}

	public long getNbItemsCorrectlyProcessed() {
		return nbItemsCorrectlyProcessed;
	}

	public void addNbItemsCorrectlyProcessed(long count) {
		nbItemsCorrectlyProcessed += count;
	}

	public long getNbItemsProcessedWithError() {
		return nbItemsProcessedWithError;
	}

	public void addNbItemsProcessedWithError(long count) {
		nbItemsProcessedWithError += count;
	}
}
