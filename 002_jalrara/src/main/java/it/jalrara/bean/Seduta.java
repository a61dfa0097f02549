/*
 * Serializable record of one session: a date, a payment date, a duration, a description and notes,
 * the linked Cliente, Sede and CentroCosto, a map of articles, an invoice id and audit fields.
 * Each getter returns the stored field and each setter replaces it, with no derived values or
 * checks. Relationships between the session, its invoice and its articles are kept by callers.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class Seduta implements Serializable {

	private int id;
	/**
	 * Links to the invoice by numeric id, so a session never given one reads 0.
	 */
	private int idFattura;
	private String data;
	private String dataPagamento;
	/**
	 * Duration is text rather than a number, so no arithmetic on it happens here.
	 */
	private String durata;
	private String descrizione;
	private String note;
	private Cliente cliente;
	private Sede sedeSeduta;
	private CentroCosto centroCosto;
	/**
	 * A raw LinkedHashMap, so its key and value types are not enforced and iteration follows
	 * insertion order. It stays null until setMappaArticoli is called.
	 */
	private LinkedHashMap mappaArticoli;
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
	public int getIdFattura() {
		return idFattura;
	}
	public void setIdFattura(int idFattura) {
		this.idFattura = idFattura;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getDataPagamento() {
		return dataPagamento;
	}
	public void setDataPagamento(String dataPagamento) {
		this.dataPagamento = dataPagamento;
	}
	public String getDurata() {
		return durata;
	}
	public void setDurata(String durata) {
		this.durata = durata;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public Cliente getCliente() {
		return cliente;
	}
	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}
	public Sede getSedeSeduta() {
		return sedeSeduta;
	}
	public void setSedeSeduta(Sede sedeSeduta) {
		this.sedeSeduta = sedeSeduta;
	}
	public CentroCosto getCentroCosto() {
		return centroCosto;
	}
	public void setCentroCosto(CentroCosto centroCosto) {
		this.centroCosto = centroCosto;
	}
	/**
	 * Hands back the stored map itself, so callers that add or remove entries change this
	 * session's articles directly.
	 */
	public LinkedHashMap getMappaArticoli() {
		return mappaArticoli;
	}
	public void setMappaArticoli(LinkedHashMap mappaArticoli) {
		this.mappaArticoli = mappaArticoli;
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
