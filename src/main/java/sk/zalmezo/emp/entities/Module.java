/*
 * Serializable node of a module tree: each module keeps a list of its children and a link to its
 * parent, and the static modules map shares known modules by string key.
 */
package sk.zalmezo.emp.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class Module implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public static LinkedHashMap<String, Module> modules = new LinkedHashMap<String, Module>();
	
	public int id = 0;
	public String name = "";
	public String label = "";
	public int type = 0;
	public ArrayList<Module> children = new ArrayList<Module>(); 
	/**
	 * Null marks a root; serializing one node also writes the parent and children reachable
	 * through these links.
	 */
	public Module parent = null;


}
