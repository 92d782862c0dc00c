package org.meveo.service;

import java.util.Date;

import org.meveo.model.PointOfDelivery;
import org.meveo.model.cpq.commercial.OrderOffer;

/** Stand-in for the host platform: the service of the points of delivery. */
public class PointOfDeliveryService extends PersistenceService<PointOfDelivery> {

	/** @return the point of delivery with the code that a PoD event gives, or null */
	public PointOfDelivery findPointOfDeliveryByPodEvent(String code) {
		return findByCode(code);
	}

	/** @return the newest order offer of the point of delivery with that code, or null; this stand-in does not use the date */
	public OrderOffer findOrderOfferByPodEvent(String code, Date eventDate) {
		return getEntityManager().createQuery("from OrderOffer where pointOfDelivery.code = :code order by created desc", OrderOffer.class)
				.setParameter("code", code).setMaxResults(1).getResultStream().findFirst().orElse(null);
	}
}
