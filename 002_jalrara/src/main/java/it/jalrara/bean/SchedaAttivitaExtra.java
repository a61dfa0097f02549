/*
 * Serializable holder for one chiave/valore string pair. It is tied to a user, a date, and a
 * reference made of idObjectRif plus nomeObjectRif, and it carries owner and timestamp fields.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class SchedaAttivitaExtra implements Serializable {

	private int id;
	private String idUser;
	/**
	 * data is text, and no date format is enforced here.
	 */
	private String data;
	/**
	 * chiave and valore are both Strings, so the caller must convert any typed value.
	 */
	private String chiave;
	private String valore;
	/**
	 * idObjectRif and nomeObjectRif form the same id-plus-name pair that Mail writes to the
	 * invioMail table. An unset idObjectRif reads as 0.
	 */
	private int idObjectRif;
	private String nomeObjectRif;
	private String owner;
	private String ownerModifica;
	private String timeStampCreazione;
	private String timeStampModifica;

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
	public String getChiave() {
		return chiave;
	}
	public void setChiave(String chiave) {
		this.chiave = chiave;
	}
	public String getValore() {
		return valore;
	}
	public void setValore(String valore) {
		this.valore = valore;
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
	public void setTimeStampCreazione(String timeStampCreazione) {
		this.timeStampCreazione = timeStampCreazione;
	}
	public String getTimeStampModifica() {
		return timeStampModifica;
	}
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}
}
