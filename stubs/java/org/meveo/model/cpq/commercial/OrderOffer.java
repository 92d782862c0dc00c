package org.meveo.model.cpq.commercial;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.meveo.model.BusinessCFEntity;
import org.meveo.model.PointOfDelivery;
import org.meveo.model.billing.OfferTemplate;
import org.meveo.model.billing.Subscription;
import org.meveo.model.billing.UserAccount;

/** Stand-in for the host platform: an offer line of a commercial order, for a point of delivery. */
@Entity
@Table(name = "cpq_order_offer")
public class OrderOffer extends BusinessCFEntity {

	@ManyToOne
	private CommercialOrder order;

	@ManyToOne
	private OfferTemplate offerTemplate;

	@ManyToOne
	private UserAccount userAccount;

	@ManyToOne
	private Subscription subscription;

	@ManyToOne
	private PointOfDelivery pointOfDelivery;

	@Enumerated(EnumType.STRING)
	private OfferLineTypeEnum orderLineType;

	private Date deliveryDate;

	/** The products of the line; this stand-in does not keep them. */
	@Transient
	private List<Object> products;

	public CommercialOrder getOrder() {
		return order;
	}

	public void setOrder(CommercialOrder order) {
		this.order = order;
	}

	public void setOfferTemplate(OfferTemplate offerTemplate) {
		this.offerTemplate = offerTemplate;
	}

	public UserAccount getUserAccount() {
		return userAccount;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	public Subscription getSubscription() {
		return subscription;
	}

	public void setSubscription(Subscription subscription) {
		this.subscription = subscription;
	}

	public void setOrderLineType(OfferLineTypeEnum orderLineType) {
		this.orderLineType = orderLineType;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public void setProducts(List<Object> products) {
		this.products = products;
	}
}
