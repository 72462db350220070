/*
 * Stand-in for the compliance agent's class loader, which loads one collector and knows its
 * class name. The start in this project does not use it: collectors load from the class path.
 */
package com.ibm.jac.client;

public class CollectorClassLoader extends ClassLoader {

	private final String collectorClassName;

	public CollectorClassLoader(String collectorClassName) {
		this.collectorClassName = collectorClassName;
	}

	public String getCollectorClassName() {
		return collectorClassName;
	}
}
