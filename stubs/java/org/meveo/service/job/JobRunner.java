package org.meveo.service.job;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.meveo.model.jobs.JobExecutionResultImpl;
import org.meveo.model.jobs.JobInstance;

/** Stand-in for the host platform's scheduler: runs the job class named by the first argument once, with the following job named by the second. */
public class JobRunner {

	public static JobExecutionResultImpl run(WeldContainer container, String jobClassName, String followingJobCode) throws ClassNotFoundException {
		Job job = (Job) container.select(Class.forName(jobClassName)).get();
		JobInstance jobInstance = new JobInstance(jobClassName);
		if (followingJobCode != null) {
			jobInstance.setFollowingJob(new JobInstance(followingJobCode));
		}
		return job.execute(jobInstance);
	}

	public static void main(String[] args) throws ClassNotFoundException {
		try (WeldContainer container = new Weld().initialize()) {
			JobExecutionResultImpl result = run(container, args[0], args.length > 1 ? args[1] : null);
			// Unlike the host scheduler, which then starts the following job, this runner only
			// prints that job's code.
			JobInstance followingJob = result.getJobInstance().getFollowingJob();
			System.out.printf("items done: %d, items in error: %d, following job: %s%nreport: %s%n", result.getNbItemsCorrectlyProcessed(),
					result.getNbItemsProcessedWithError(), followingJob == null ? "none" : followingJob.getCode(), result.getReport());
		}
	}
}
