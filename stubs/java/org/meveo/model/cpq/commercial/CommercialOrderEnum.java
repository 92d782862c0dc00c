package org.meveo.model.cpq.commercial;

/** Stand-in for the host platform: the statuses of a commercial order. */
public enum CommercialOrderEnum {
	DRAFT, FINALIZED, VALIDATED
}
