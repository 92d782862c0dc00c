package org.meveo.service.billing.impl;

import org.meveo.model.billing.UserAccount;
import org.meveo.service.PersistenceService;

/** Stand-in for the host platform: the service of the user accounts. */
public class UserAccountService extends PersistenceService<UserAccount> {
}
