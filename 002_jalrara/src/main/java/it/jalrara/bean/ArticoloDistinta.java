/*
 * Holds idArticolo, idMagazzino, a double quantity and a raw list of alternatives in a small
 * mutable Serializable bean with plain accessors.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class ArticoloDistinta implements Serializable {
   
	private int idArticolo;
	private int idMagazzino;
	private double qta;
	/**
	 * A raw LinkedList that both accessors share by reference, so it holds any element type; it is
	 * null until it is set.
	 */
	private LinkedList listaAlternativi;
	
	public int getIdArticolo() {
		return idArticolo;
	}
	public void setIdArticolo(int idArticolo) {
		this.idArticolo = idArticolo;
	}
	public int getIdMagazzino() {
		return idMagazzino;
	}
	public void setIdMagazzino(int idMagazzino) {
		this.idMagazzino = idMagazzino;
	}
	public double getQta() {
		return qta;
	}
	public void setQta(double qta) {
		this.qta = qta;
	}
	public LinkedList getListaAlternativi() {
		return listaAlternativi;
	}
	public void setListaAlternativi(LinkedList listaAlternativi) {
		this.listaAlternativi = listaAlternativi;
	}
	
	
	
}
