/*
 * Serializable node pairing one untyped object with a raw LinkedHashMap of children. The map is
 * null until set and is returned without copying.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class TreeObj implements Serializable {

	private Object obj;
	private LinkedHashMap mappaFigli;
	
	public Object getObj() {
		return obj;
	}
	public void setObj(Object obj) {
		this.obj = obj;
	}
	public LinkedHashMap getMappaFigli() {
		return mappaFigli;
	}
	public void setMappaFigli(LinkedHashMap mappaFigli) {
		this.mappaFigli = mappaFigli;
	}
	
}
