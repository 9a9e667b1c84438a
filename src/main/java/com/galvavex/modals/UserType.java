/*
 * Three constants, OTHER, SELF and ME, with ordinals 0 to 2.
 */
package com.galvavex.modals;

public enum UserType {

    OTHER,

    SELF,

    ME
}
