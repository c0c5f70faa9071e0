package com.eltelio.dnotes.event;

/**
 * Posted when the known Pro purchase state has changed.
 */
public class ProPurchasesUpdatedEvent {
}
