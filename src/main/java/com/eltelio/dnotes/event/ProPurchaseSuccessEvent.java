package com.eltelio.dnotes.event;

/**
 * Posted when the Pro upgrade has just been purchased.
 */
public class ProPurchaseSuccessEvent {
}
