/*
 * Serializable holder for one bank record: identifiers, the bank name, IBAN, ABI, CAB, account and
 * SWIFT codes, a Stato, a Sede and audit fields, each stored and read back unchanged.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Banca implements Serializable {

	private int id;
	private String codice;
	private String banca;
	/**
	 * All bank codes are Strings with no format or check-digit test here, so leading zeros in ABI
	 * or CAB survive, but invalid codes are accepted too.
	 */
	private String iban;
	private String abi;
	private String cab;
	private String conto;
	private String swift;
	private Stato stato;
	/**
	 * The getter returns this same Sede object, so edits made through it change the Sede this
	 * Banca holds. Serializing the Banca carries the Sede with it.
	 */
	private Sede sede;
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
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public String getBanca() {
		return banca;
	}
	public void setBanca(String banca) {
		this.banca = banca;
	}
	public String getIban() {
		return iban;
	}
	public void setIban(String iban) {
		this.iban = iban;
	}
	public String getAbi() {
		return abi;
	}
	public void setAbi(String abi) {
		this.abi = abi;
	}
	public String getCab() {
		return cab;
	}
	public void setCab(String cab) {
		this.cab = cab;
	}
	public String getConto() {
		return conto;
	}
	public void setConto(String conto) {
		this.conto = conto;
	}
	public String getSwift() {
		return swift;
	}
	public void setSwift(String swift) {
		this.swift = swift;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	public Sede getSede() {
		return sede;
	}
	public void setSede(Sede sede) {
		this.sede = sede;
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
