/*
 * Two constants, SENT and DELIVERED, with ordinals 0 and 1.
 */
package com.galvavex.modals;

public enum Status {
    SENT,
    DELIVERED

}
