/*
 * Serializable record pairing a Utente with a timestamp string and a type string, plus audit
 * fields. Accessors only store and return these values, with no parsing or checks.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Timbratura implements Serializable {

	private int id;
	private Utente utente;
	/**
	 * Kept as text, so ordering or comparing records by this time depends on the string format
	 * callers choose.
	 */
	private String timeStampTimbrata;
	/**
	 * tipo accepts any string, and no set of allowed values is enforced here.
	 */
	private String tipo;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * Returns the Utente instance as it was set, not a copy.
	 */
	public Utente getUtente() {
		return utente;
	}
	public void setUtente(Utente utente) {
		this.utente = utente;
	}
	public String getTimeStampTimbrata() {
		return timeStampTimbrata;
	}
	public void setTimeStampTimbrata(String timeStampTimbrata) {
		this.timeStampTimbrata = timeStampTimbrata;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	public String getTimeStampModifica() {
		return timeStampModifica;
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
