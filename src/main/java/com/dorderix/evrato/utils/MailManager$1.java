package com.dorderix.evrato.utils;

import evrato.MailBase;

public class MailManager$1 extends MailBase {

    /**
     * Ignores the manager argument and adds nothing to MailBase.
     */
    public MailManager$1(MailManager manager) {
    }

}
