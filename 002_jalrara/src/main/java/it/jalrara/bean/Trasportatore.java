/*
 * Serializable record with surname, name, partitaIVA, numIscrizioneAlbo, a Stato and a Sede, plus
 * audit fields. Accessors only read and replace fields, with no format check on partitaIVA or
 * numIscrizioneAlbo.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Trasportatore implements Serializable {

	private int id;
	private String cognome;
	private String nome;
	/**
	 * Stored as text, so leading zeros are kept; no length or checksum check is applied.
	 */
	private String partitaIVA;
	private String numIscrizioneAlbo;
	private Stato stato;
	private Sede sede;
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
	public String getCognome() {
		return cognome;
	}
	public void setCognome(String cognome) {
		this.cognome = cognome;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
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
	/**
	 * The parameter is named dataCreazione, but it is written to timeStampCreazione, the same
	 * field getTimeStampCreazione returns.
	 */
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}
	public String getNumIscrizioneAlbo() {
		return numIscrizioneAlbo;
	}
	public void setNumIscrizioneAlbo(String numIscrizioneAlbo) {
		this.numIscrizioneAlbo = numIscrizioneAlbo;
	}
	public String getPartitaIVA() {
		return partitaIVA;
	}
	public void setPartitaIVA(String partitaIVA) {
		this.partitaIVA = partitaIVA;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	/**
	 * Returns the same Sede instance that was set, so edits through it affect this record.
	 */
	public Sede getSede() {
		return sede;
	}
	public void setSede(Sede sede) {
		this.sede = sede;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	
}
