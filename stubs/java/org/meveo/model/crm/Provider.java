package org.meveo.model.crm;

/** Stand-in for the host platform: the tenant that a job runs for; the job only hands it on. */
public class Provider {
}
