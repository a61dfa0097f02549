/*
 * Serializable bean that carries one record's payment-related data: text fields, two int
 * identifiers, and references to a CondizionePagamento object and an AliquotaIva object. Every
 * setter stores its argument unchanged and every getter returns the stored reference, so nothing
 * here validates, trims or copies values, and nulls pass straight through. The timestamps and the
 * owner fields are plain strings, left in whatever format the caller supplies. Nothing ties the
 * fields to one another, so callers decide which ones to fill and in what order.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Contabile implements Serializable {
	
	private int id;
	/**
	 * As a primitive int this reads 0 until setIdObjectRif is called, so an unset value cannot be
	 * told apart from an explicit 0.
	 */
	private int idObjectRif;
	private String nomeObjectRif;
	private String banca;
	private String iban;
	private String abi;
	private String cab;
	private CondizionePagamento condizioniPagamento;
	private AliquotaIva aliquotaIva;
	/**
	 * These three strings are stored apart from the aliquotaIva object, and no setter keeps them
	 * in step with it, so changing one side leaves the other as it was.
	 */
	private String rifAliquotaIva;
	private String timeStampInizioAliquotaIva;
	private String timeStampFineAliquotaIva;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String note;
	private String timeStampCreazione;
	
	
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	/**
	 * The parameter name differs from the field, but the value is stored in timeStampCreazione
	 * exactly as given.
	 */
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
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
	public CondizionePagamento getCondizioniPagamento() {
		return condizioniPagamento;
	}
	public void setCondizioniPagamento(CondizionePagamento condizioniPagamento) {
		this.condizioniPagamento = condizioniPagamento;
	}
	public AliquotaIva getAliquotaIva() {
		return aliquotaIva;
	}
	public void setAliquotaIva(AliquotaIva aliquotaIva) {
		this.aliquotaIva = aliquotaIva;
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
	
	public String getBanca() {
		return banca;
	}
	public void setBanca(String banca) {
		this.banca = banca;
	}
	
	public String getTimeStampFineAliquotaIva() {
		return timeStampFineAliquotaIva;
	}
	public void setTimeStampFineAliquotaIva(String timeStampFineAliquotaIva) {
		this.timeStampFineAliquotaIva = timeStampFineAliquotaIva;
	}
	public String getTimeStampInizioAliquotaIva() {
		return timeStampInizioAliquotaIva;
	}
	public void setTimeStampInizioAliquotaIva(String timeStampInizioAliquotaIva) {
		this.timeStampInizioAliquotaIva = timeStampInizioAliquotaIva;
	}
	public String getRifAliquotaIva() {
		return rifAliquotaIva;
	}
	public void setRifAliquotaIva(String rifAliquotaIva) {
		this.rifAliquotaIva = rifAliquotaIva;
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
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	
	

}
