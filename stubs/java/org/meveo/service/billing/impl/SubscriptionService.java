package org.meveo.service.billing.impl;

import org.meveo.model.billing.Subscription;
import org.meveo.service.PersistenceService;

/** Stand-in for the host platform: the service of the subscriptions. */
public class SubscriptionService extends PersistenceService<Subscription> {
}
