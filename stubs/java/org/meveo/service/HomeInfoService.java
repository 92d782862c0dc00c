package org.meveo.service;

import java.util.Optional;

import org.meveo.model.HomeInfo;

/** Stand-in for the host platform: the service of the home infos. */
public class HomeInfoService extends PersistenceService<HomeInfo> {

	/** @return the newest home info of the point of delivery */
	public Optional<HomeInfo> findLastByPod(Long pointOfDeliveryId) {
		return getEntityManager().createQuery("from HomeInfo where pointOfDelivery.id = :id order by id desc", HomeInfo.class)
				.setParameter("id", pointOfDeliveryId).setMaxResults(1).getResultStream().findFirst();
	}
}
