package org.meveo.model.cpq.commercial;

/** Stand-in for the host platform: what an order line does to a subscription. */
public enum OfferLineTypeEnum {
	CREATE, AMEND, TERMINATE
}
