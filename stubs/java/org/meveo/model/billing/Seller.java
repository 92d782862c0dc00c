package org.meveo.model.billing;

import javax.persistence.Entity;

import org.meveo.model.BusinessCFEntity;

/** Stand-in for the host platform: a seller. */
@Entity
public class Seller extends BusinessCFEntity {
}
