/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.service.attribute;

public class ServiceId extends ServiceAttribute {

	public ServiceId(ServiceAttributeType type, String id) {
		super(type, id);
	}
}
