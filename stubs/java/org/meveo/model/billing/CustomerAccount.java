package org.meveo.model.billing;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.meveo.model.BusinessCFEntity;

/** Stand-in for the host platform: a customer account, with its customer. */
@Entity
public class CustomerAccount extends BusinessCFEntity {

	@ManyToOne
	private Customer customer;

	public Customer getCustomer() {
		return customer;
	}
}
