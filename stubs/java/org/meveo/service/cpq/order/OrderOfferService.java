package org.meveo.service.cpq.order;

import org.meveo.model.cpq.commercial.OrderOffer;
import org.meveo.service.PersistenceService;

/** Stand-in for the host platform: the service of the order offers. */
public class OrderOfferService extends PersistenceService<OrderOffer> {
}
