/*
 * Serializable geographic point tied to another object by that object's id and name, with
 * coordinates, an address, a radius, and creation and modification times. Accessors only store and
 * return values, and nothing here uses raggio in a distance or containment test.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class SedeGeo implements Serializable {

	private int         id;
	/**
	 * idObjectRif and nomeObjectRif together name the referenced object, and nothing checks that
	 * they match each other.
	 */
	private int         idObjectRif;
	private String      nomeObjectRif;
	/**
	 * Coordinates stay strings, while raggio beside them is numeric.
	 */
	private String 		latitudine;
	private String 		longitudine;
	private String      indirizzo;
	/**
	 * A double that defaults to 0.0 when never set; this class does not fix its unit.
	 */
	private double      raggio;
	private String      timeStampCreazione;
	private String      timeStampModifica;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdObjectRif() {
		return idObjectRif;
	}
	public void setIdObjectRif(int idObjectRif) {
		this.idObjectRif = idObjectRif;
	}
	public String getNomeObjectRif() {
		return nomeObjectRif;
	}
	public void setNomeObjectRif(String nomeObjectRif) {
		this.nomeObjectRif = nomeObjectRif;
	}
	public String getLatitudine() {
		return latitudine;
	}
	public void setLatitudine(String latitudine) {
		this.latitudine = latitudine;
	}
	public String getLongitudine() {
		return longitudine;
	}
	public void setLongitudine(String longitudine) {
		this.longitudine = longitudine;
	}
	public String getIndirizzo() {
		return indirizzo;
	}
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	public String getTimeStampModifica() {
		return timeStampModifica;
	}
	public double getRaggio() {
		return raggio;
	}
	public void setRaggio(double raggio) {
		this.raggio = raggio;
	}
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	public void setTimeStampCreazione(String timeStampCreazione) {
		this.timeStampCreazione = timeStampCreazione;
	}
}
