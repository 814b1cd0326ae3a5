/*
 * Stand-in for the host's card-service framework, written for this project: only the members it calls.
 */
package com.gv.card.service.commons.service.attribute;

public enum ServiceAttributeType {
	NAME, LONG_ID, SHORT_ID, TYPE, STATUS, LOGICAL_PATH, NETWORK_PATH, COMMENT, INFO, UI, CODEBASE, OVERALL_ALARM
}
