package org.meveo.api.cpq;

import javax.inject.Inject;

import org.meveo.api.dto.cpq.order.CommercialOrderDto;
import org.meveo.model.cpq.commercial.CommercialOrder;
import org.meveo.model.cpq.commercial.CommercialOrderEnum;
import org.meveo.service.billing.impl.UserAccountService;
import org.meveo.service.cpq.order.CommercialOrderService;

/** Stand-in for the host platform: creates and validates commercial orders. */
public class CommercialOrderApi {

	@Inject
	private CommercialOrderService commercialOrderService;

	@Inject
	private UserAccountService userAccountService;

	/** Saves a new draft order of the user account, type and date that the DTO gives, and returns the DTO with its id. */
	public CommercialOrderDto create(CommercialOrderDto commercialOrderDto) {
		CommercialOrder order = new CommercialOrder();
		order.setUserAccount(userAccountService.findByCode(commercialOrderDto.getUserAccountCode()));
		order.setOrderType(commercialOrderDto.getOrderTypeCode());
		order.setOrderDate(commercialOrderDto.getOrderDate());
		order.setStatus(CommercialOrderEnum.DRAFT.name());
		commercialOrderService.create(order);
		commercialOrderDto.setId(order.getId());
		return commercialOrderDto;
	}

	public void validateOrder(Long orderId) {
		CommercialOrder order = commercialOrderService.findById(orderId);
		order.setStatus(CommercialOrderEnum.VALIDATED.name());
		commercialOrderService.update(order);
	}
}
