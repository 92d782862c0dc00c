package org.meveo.model;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.meveo.model.billing.Subscription;

/** Stand-in for the host platform: links a point of delivery code (acces_user_id) to a subscription. */
@Entity
@Table(name = "medina_acces")
public class Access extends BusinessCFEntity {

	private String accesUserId;

	@ManyToOne
	private Subscription subscription;
}
