package org.meveo.model.billing;

import javax.persistence.Entity;

import org.meveo.model.BusinessCFEntity;

/** Stand-in for the host platform: an offer of the catalog. */
@Entity
public class OfferTemplate extends BusinessCFEntity {
}
