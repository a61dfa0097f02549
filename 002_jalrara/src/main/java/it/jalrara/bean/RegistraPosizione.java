/*
 * Serializable record of one registered position: the Utente it belongs to, a registration time,
 * latitude and longitude, two address strings, a type, a linked CausaleGeo and audit fields. Every
 * accessor simply reads or replaces one field, and nothing parses, validates or links the values.
 * Callers must keep coordinates, addresses and timestamps consistent themselves.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class RegistraPosizione implements Serializable {

	/**
	 * A primitive int, so an unsaved record reads as 0 rather than null, and callers cannot tell
	 * an unset id from a stored 0.
	 */
	private int id;
	private Utente utente;
	private String timeStampRegistra;
	/**
	 * Coordinates are kept as text and never converted to numbers here, so a malformed value is
	 * only noticed by whoever parses it.
	 */
	private String latitudine;
	private String longitudine;
	private String indirizzo;
	private String myIndirizzo;
	private String tipo;
	private CausaleGeo causaleGeo;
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
	 * Returns the same Utente instance that was set, so changes made through it are visible from
	 * this record.
	 */
	public Utente getUtente() {
		return utente;
	}
	public void setUtente(Utente utente) {
		this.utente = utente;
	}
	public String getTimeStampRegistra() {
		return timeStampRegistra;
	}
	public void setTimeStampRegistra(String timeStampRegistra) {
		this.timeStampRegistra = timeStampRegistra;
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
	public String getMyIndirizzo() {
		return myIndirizzo;
	}
	public void setMyIndirizzo(String myIndirizzo) {
		this.myIndirizzo = myIndirizzo;
	}
	public CausaleGeo getCausaleGeo() {
		return causaleGeo;
	}
	public void setCausaleGeo(CausaleGeo causaleGeo) {
		this.causaleGeo = causaleGeo;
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
