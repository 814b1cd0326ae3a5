/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.service.attribute;

public class ServiceStatus extends ServiceAttribute {

	public ServiceStatus(String status) {
		super(ServiceAttributeType.STATUS, status);
	}
}
