/*
 * Serializable holder for a payment condition. It keeps its rule settings as plain strings, plus a
 * TipoPagamento, a fixed-day number, a Stato, notes and audit fields. Nothing here interprets or
 * checks any of them.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class CondizionePagamento implements Serializable {

	private int id;
	private String codice;
	private String descrizione;
	/**
	 * tipoCalcoloGiorni, tipoScadenzaPagamento, eccezioni and distanzaRate are all free text. Any
	 * parsing into rules happens outside this class, so no format is enforced here.
	 */
	private String tipoCalcoloGiorni;
	/**
	 * The getter returns the same TipoPagamento instance it was given, and serializing this bean
	 * also serializes that object.
	 */
	private TipoPagamento tipoPagamento;
	private String tipoScadenzaPagamento;
	private String eccezioni;
	private String distanzaRate;
	/**
	 * An int that defaults to 0, so a condition that never had a fixed day reads the same as one
	 * set to 0.
	 */
	private int giornoFisso;
	private Stato stato;
	private String note;
	/**
	 * owner and ownerModifica are two separate strings, and setting one never updates the other.
	 */
	private String owner;
	private String ownerModifica;
	/**
	 * Timestamps are strings, stored exactly as given.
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
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public String getTipoCalcoloGiorni() {
		return tipoCalcoloGiorni;
	}
	public void setTipoCalcoloGiorni(String tipoCalcoloGiorni) {
		this.tipoCalcoloGiorni = tipoCalcoloGiorni;
	}
	public TipoPagamento getTipoPagamento() {
		return tipoPagamento;
	}
	public void setTipoPagamento(TipoPagamento tipoPagamento) {
		this.tipoPagamento = tipoPagamento;
	}
	public String getTipoScadenzaPagamento() {
		return tipoScadenzaPagamento;
	}
	public void setTipoScadenzaPagamento(String tipoScadenzaPagamento) {
		this.tipoScadenzaPagamento = tipoScadenzaPagamento;
	}
	public String getEccezioni() {
		return eccezioni;
	}
	public void setEccezioni(String eccezioni) {
		this.eccezioni = eccezioni;
	}
	public String getDistanzaRate() {
		return distanzaRate;
	}
	public void setDistanzaRate(String distanzaRate) {
		this.distanzaRate = distanzaRate;
	}
	public int getGiornoFisso() {
		return giornoFisso;
	}
	public void setGiornoFisso(int giornoFisso) {
		this.giornoFisso = giornoFisso;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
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
