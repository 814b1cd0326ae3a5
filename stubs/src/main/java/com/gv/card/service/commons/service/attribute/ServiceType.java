/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.service.attribute;

public class ServiceType extends ServiceAttribute {

	public ServiceType(String type) {
		super(ServiceAttributeType.TYPE, type);
	}
}
