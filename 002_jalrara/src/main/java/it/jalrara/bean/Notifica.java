/*
 * Serializable notification record: a target user id, a date string, a Stato, the id and name of
 * the related object, and owner and audit fields, all accessed through setters and getters without
 * checks.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Notifica implements Serializable{
	
	//DATI Notifica
	private int id;
	/**
	 * The user id is a String while the notification's own id is an int, so the two are not
	 * interchangeable.
	 */
	private String idUser;
	/**
	 * Despite the name data, this holds a String whose format is not checked.
	 */
	private String data;
	/**
	 * Stato is held by reference and shared with whoever set it.
	 */
	private Stato stato;
	private int idObjectRif;
	private String nomeObjectRif;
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
	public String getIdUser() {
		return idUser;
	}
	public void setIdUser(String idUser) {
		this.idUser = idUser;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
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
