package com.eltelio.dnotes.pro;

/**
 * The screens an upgrade prompt can be opened from.
 */
public enum ProSection {
    BACKUP
}
