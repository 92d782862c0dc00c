package org.meveo.model.jobs;

/** Stand-in for the host platform: a configured job, with the job that runs after it. */
public class JobInstance {

	private final String code;
	private JobInstance followingJob;

	public JobInstance(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public JobInstance getFollowingJob() {
		return followingJob;
	}

	public void setFollowingJob(JobInstance followingJob) {
		this.followingJob = followingJob;
	}
}
