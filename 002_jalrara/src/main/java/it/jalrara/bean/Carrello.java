/*
 * Pairs an owner with a raw LinkedHashMap of entries whose types are unchecked. The map iterates
 * in insertion order, and putting an existing key replaces its value in place.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Carrello implements Serializable
{
	private String owner;
    private LinkedHashMap mappaArticoliCarrello;
    
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public LinkedHashMap getMappaArticoliCarrello() {
		return mappaArticoliCarrello;
	}
	public void setMappaArticoliCarrello(LinkedHashMap mappaArticoliCarrello) {
		this.mappaArticoliCarrello = mappaArticoliCarrello;
	}

}
