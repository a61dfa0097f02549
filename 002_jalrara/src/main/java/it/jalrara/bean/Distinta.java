/*
 * Serializable bean grouping an Articolo with a quantity, an owner string, three raw maps and a
 * raw list. Accessors store and return references without copying, so callers share these
 * collections with this object.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class Distinta implements Serializable{
	
	private String owner;
	private Articolo articolo;
	/**
	 * Primitive double, so it reads 0.0 until setQta is called.
	 */
	private double qta;
	/**
	 * This map, the next two and listaComponenti are raw types: their keys and elements are not
	 * type-checked, and readers must cast what they take out.
	 */
	private LinkedHashMap mappaMagazzini;
	private LinkedHashMap mappaArticoliBeanAll;
	private LinkedHashMap mappaQtaDisponibiliAll;
	private LinkedList listaComponenti;
	
	public Articolo getArticolo() {
		return articolo;
	}
	public void setArticolo(Articolo articolo) {
		this.articolo = articolo;
	}
	public double getQta() {
		return qta;
	}
	public void setQta(double qta) {
		this.qta = qta;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public LinkedHashMap getMappaArticoliBeanAll() {
		return mappaArticoliBeanAll;
	}
	public void setMappaArticoliBeanAll(LinkedHashMap mappaArticoliBeanAll) {
		this.mappaArticoliBeanAll = mappaArticoliBeanAll;
	}
	public LinkedHashMap getMappaMagazzini() {
		return mappaMagazzini;
	}
	public void setMappaMagazzini(LinkedHashMap mappaMagazzini) {
		this.mappaMagazzini = mappaMagazzini;
	}
	public LinkedHashMap getMappaQtaDisponibiliAll() {
		return mappaQtaDisponibiliAll;
	}
	public void setMappaQtaDisponibiliAll(LinkedHashMap mappaQtaDisponibiliAll) {
		this.mappaQtaDisponibiliAll = mappaQtaDisponibiliAll;
	}
	public LinkedList getListaComponenti() {
		return listaComponenti;
	}
	public void setListaComponenti(LinkedList listaComponenti) {
		this.listaComponenti = listaComponenti;
	}

}
