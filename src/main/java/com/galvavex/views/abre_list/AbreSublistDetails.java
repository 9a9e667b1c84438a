package com.galvavex.views.abre_list;

/**
 * A service listed under an ABRE test: ABREListAdapter shows its name.
 */
public interface AbreSublistDetails {

    String getServiceName();
}
