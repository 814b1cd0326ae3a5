/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.service.attribute;

/**
 * One attribute of a published service: its type and its value.
 */
public class ServiceAttribute {

	private final ServiceAttributeType type;
	private final Object value;

	public ServiceAttribute(ServiceAttributeType type, Object value) {
		this.type = type;
		this.value = value;
	}

	public ServiceAttributeType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}
}
