package org.meveo.model;

import java.util.Map;

import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;

/** Stand-in for the host platform: the home information of a point of delivery, with its CAR per time slot. */
@Entity
public class HomeInfo extends BusinessCFEntity {

	@ManyToOne
	private PointOfDelivery pointOfDelivery;

	@ElementCollection
	private Map<String, Integer> carUpdated;

	public void setCarUpdated(Map<String, Integer> carUpdated) {
		this.carUpdated = carUpdated;
	}
}
