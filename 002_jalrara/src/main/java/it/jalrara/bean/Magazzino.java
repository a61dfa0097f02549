/*
 * Represents one warehouse as a Serializable bean: every accessor reads or writes a single field
 * directly, with no validation, copying or derived values.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Magazzino implements Serializable {

	/**
	 * Defaults to 0 until setId runs; nothing here tells an unset id from a real 0.
	 */
	private int id;
	private String codice;
	private String nome;
	private String descrizione;
	/**
	 * Stored by reference, so the same Stato instance can be held by this bean and by other beans
	 * at once.
	 */
	private Stato stato;
	private String tipo;
	private String owner;
	private String ownerModifica;
	/**
	 * Timestamps are strings; StringUtility.getDataFromTimeStamp formats one as milliseconds and
	 * yields "" when it is null or not numeric.
	 */
	private String timeStampCreazione;
	private String timeStampModifica;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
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
	public String getTimeStampCreazione() {
		return timeStampCreazione;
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
