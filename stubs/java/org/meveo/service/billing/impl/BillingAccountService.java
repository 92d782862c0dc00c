package org.meveo.service.billing.impl;

import org.meveo.model.billing.BillingAccount;
import org.meveo.service.PersistenceService;

/** Stand-in for the host platform: the service of the billing accounts. */
public class BillingAccountService extends PersistenceService<BillingAccount> {
}
