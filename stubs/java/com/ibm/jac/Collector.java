/*
 * Stand-in for the compliance agent's Collector interface: the describing methods that the
 * agent (here stubs/java/host/RunCollector) asks every collector for.
 */
package com.ibm.jac;

import java.util.Vector;

public interface Collector {

	String getDescription();

	int getReleaseNumber();

	String[] getCompatibleOS();

	Vector getParameters();
}
