package org.meveo.model.billing;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.meveo.model.BusinessCFEntity;

/** Stand-in for the host platform: a billing account, with its customer account. */
@Entity
public class BillingAccount extends BusinessCFEntity {

	@ManyToOne
	private CustomerAccount customerAccount;

	public CustomerAccount getCustomerAccount() {
		return customerAccount;
	}
}
