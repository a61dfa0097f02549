/*
 * Serializable holder for a named record with a Stato, owner fields and timestamp fields, each
 * stored and read back unchanged.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class MediaMediata implements Serializable {

	private int id;
	private String nome;
	/**
	 * The getter returns the same Stato object it was given, so changing it through one holder
	 * affects every holder that shares it.
	 */
	private Stato stato;
	/**
	 * owner and ownerModifica are independent strings, and setting one never touches the other.
	 */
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
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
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
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	public void setTimeStampCreazione(String timeStampCreazione) {
		this.timeStampCreazione = timeStampCreazione;
	}
}
