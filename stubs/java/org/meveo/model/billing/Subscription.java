package org.meveo.model.billing;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.meveo.model.BusinessCFEntity;

/** Stand-in for the host platform: a subscription of a user account to an offer. */
@Entity
@Table(name = "billing_subscription")
public class Subscription extends BusinessCFEntity {

	@ManyToOne
	private UserAccount userAccount;

	@ManyToOne
	private OfferTemplate offer;

	public UserAccount getUserAccount() {
		return userAccount;
	}

	public OfferTemplate getOffer() {
		return offer;
	}
}
