/*
 * Serializable id and name pair, with two static insertion-ordered maps keyed by string that hold
 * the known geret and model types.
 */
package sk.zalmezo.emp.entities;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class GeretType implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Static, so shared by all code in the process and not written when an instance is serialized.
	 */
	public static LinkedHashMap<String, GeretType> geretTypes = new LinkedHashMap<String, GeretType>();
	public static LinkedHashMap<String, GeretType> modelTypes = new LinkedHashMap<String, GeretType>();

	public int id = 0;
	public String name = "";
}
