/*
 * Serializable data holder for one activity entry, with plain fields, matching getters and setters
 * and no checks, so any value, null included, is stored as given.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedList;

// Dati di una attivita' (elenco AttivitaDatiObj in listaObject)
public class AttivitaDati implements Serializable {

	private int id;
	private int idAttivita;
	private String idUser;
	private String data;
	/**
	 * Typed as Object, so callers must cast it. Serializing the whole bean succeeds only if the
	 * object held here is itself serializable.
	 */
	private Object contatto;
	/**
	 * An amount held as a double, 0.0 until set. Binary floating point can't hold decimal
	 * fractions such as 0.10 exactly.
	 */
	private double spese;
	private String descSpese;
	private Stato stato;
	private String note;
	/**
	 * A raw LinkedList whose elements come back as Object. The getter hands out the same list, so
	 * a caller's changes show up in this bean.
	 */
	private LinkedList listaObject;
	private String owner;
	private String ownerModifica;
	/**
	 * Timestamps are kept as text, so any ordering or date arithmetic is up to whoever reads them.
	 */
	private String timeStampCreazione;
	private String timeStampModifica;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdAttivita() {
		return idAttivita;
	}
	public void setIdAttivita(int idAttivita) {
		this.idAttivita = idAttivita;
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
	public Object getContatto() {
		return contatto;
	}
	public void setContatto(Object contatto) {
		this.contatto = contatto;
	}
	public double getSpese() {
		return spese;
	}
	public void setSpese(double spese) {
		this.spese = spese;
	}
	public String getDescSpese() {
		return descSpese;
	}
	public void setDescSpese(String descSpese) {
		this.descSpese = descSpese;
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
	public LinkedList getListaObject() {
		return listaObject;
	}
	public void setListaObject(LinkedList listaObject) {
		this.listaObject = listaObject;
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
