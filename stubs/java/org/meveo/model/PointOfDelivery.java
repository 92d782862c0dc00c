package org.meveo.model;

import javax.persistence.Entity;

/** Stand-in for the host platform: a point of delivery; its code is the one that PoD events give as EXT_ID. */
@Entity
public class PointOfDelivery extends BusinessCFEntity {
}
