package org.meveo.model.cpq.commercial;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.meveo.model.BusinessCFEntity;
import org.meveo.model.billing.UserAccount;

/** Stand-in for the host platform: a commercial order of a user account, with its offers. */
@Entity
@Table(name = "cpq_commercial_order")
public class CommercialOrder extends BusinessCFEntity {

	private String status;

	private String orderType;

	private Date orderDate;

	private Date deliveryDate;

	@ManyToOne
	private UserAccount userAccount;

	@OneToMany(mappedBy = "order")
	private List<OrderOffer> offers;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setUserAccount(UserAccount userAccount) {
		this.userAccount = userAccount;
	}

	public List<OrderOffer> getOffers() {
		return offers;
	}

	public void setOffers(List<OrderOffer> offers) {
		this.offers = offers;
	}
}
