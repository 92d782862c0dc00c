/*
 * Stores order fields; billing account and seller codes have only setters here, unlike the
 * platform's DTO, which also has getters.
 */
package org.meveo.api.dto.cpq.order;

import java.util.Date;

/** Stand-in for the host platform: a commercial order to create. */
public class CommercialOrderDto {

	private Long id;
	private Date orderDate;
	private String userAccountCode;
	private String billingAccountCode;
	private String sellerCode;
	private String orderTypeCode;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public String getUserAccountCode() {
		return userAccountCode;
	}

	public void setUserAccountCode(String userAccountCode) {
		this.userAccountCode = userAccountCode;
	}

	public void setBillingAccountCode(String billingAccountCode) {
		this.billingAccountCode = billingAccountCode;
	}

	public void setSellerCode(String sellerCode) {
		this.sellerCode = sellerCode;
	}

	public String getOrderTypeCode() {
		return orderTypeCode;
	}

	public void setOrderTypeCode(String orderTypeCode) {
		this.orderTypeCode = orderTypeCode;
	}
}
