package com.eltelio.dnotes.pro;

/**
 * The Pro features an upgrade prompt can be opened for.
 */
public enum ProFeature {
    BACKUP_LOCAL_AUTO,
    BACKUP_CLOUD_SYNC
}
