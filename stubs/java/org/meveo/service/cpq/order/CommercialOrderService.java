package org.meveo.service.cpq.order;

import org.meveo.model.cpq.commercial.CommercialOrder;
import org.meveo.service.PersistenceService;

/** Stand-in for the host platform: the service of the commercial orders. */
public class CommercialOrderService extends PersistenceService<CommercialOrder> {
}
