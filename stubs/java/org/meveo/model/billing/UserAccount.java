package org.meveo.model.billing;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.meveo.model.BusinessCFEntity;

/** Stand-in for the host platform: a user account, with its billing account. */
@Entity
public class UserAccount extends BusinessCFEntity {

	@ManyToOne
	private BillingAccount billingAccount;

	public BillingAccount getBillingAccount() {
		return billingAccount;
	}
}
