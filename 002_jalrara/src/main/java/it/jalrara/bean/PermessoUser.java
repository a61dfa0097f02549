/*
 * Serializable holder for one user permission: the user id, a permission code, a Stato, and owner
 * and timestamp fields.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class PermessoUser implements Serializable {

	private int id;
	/**
	 * idUser is a String while the record's own id is an int, so the two are not interchangeable.
	 */
	private String idUser;
	/**
	 * codice is free text, and no list of valid codes is checked here.
	 */
	private String codice;
	private Stato stato;
	private String owner;
	private String ownerModifica;
	/**
	 * Timestamps are strings, stored as given.
	 */
	private String timeStampModifica;
	private String timeStampCreazione;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIdUser() {
		return idUser;
	}
	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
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
	public void setTimeStampCreazione(String timeStampCreazione) {
		this.timeStampCreazione = timeStampCreazione;
	}
}
