package org.meveo.model.billing;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.meveo.model.BusinessCFEntity;

/** Stand-in for the host platform: a customer, with its seller. */
@Entity
public class Customer extends BusinessCFEntity {

	@ManyToOne
	private Seller seller;

	public Seller getSeller() {
		return seller;
	}
}
