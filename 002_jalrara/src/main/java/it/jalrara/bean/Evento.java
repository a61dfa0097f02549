/*
 * Mutable serializable bean describing a calendar event: a reference to another object by id and
 * name, a contact, owner and audit timestamps, reminders and a repetition rule. Every setter
 * stores its argument as given and every getter returns the stored reference, so nothing here
 * validates, parses or copies anything.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class Evento implements Serializable{
	
	//DATI EVENTO
	private int id;
	private int idObjectRif;
	private String nomeObjectRif;
	private String titolo;
	/**
	 * The all-day marker is kept as a String rather than a boolean, so callers must agree on its
	 * textual values.
	 */
	private String allDay;
	/**
	 * Start and end dates are unparsed Strings; nothing here checks their format or that the end
	 * comes after the start.
	 */
	private String dataInizio;
	private String dataFine;
	private String tipoContatto;
	private int idContatto;
	private String descrizione;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
	/**
	 * Raw LinkedList, so the element type is not enforced, and the field stays null until a setter
	 * supplies a list.
	 */
	private LinkedList listaPromemoria;
	private Ripetizione ripetizione;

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
	public String getTitolo() {
		return titolo;
	}
	public void setTitolo(String titolo) {
		this.titolo = titolo;
	}
	public String getAllDay() {
		return allDay;
	}
	public void setAllDay(String allDay) {
		this.allDay = allDay;
	}
	public String getDataInizio() {
		return dataInizio;
	}
	public void setDataInizio(String dataInizio) {
		this.dataInizio = dataInizio;
	}
	public String getDataFine() {
		return dataFine;
	}
	public void setDataFine(String dataFine) {
		this.dataFine = dataFine;
	}
	public String getTipoContatto() {
		return tipoContatto;
	}
	public void setTipoContatto(String tipoContatto) {
		this.tipoContatto = tipoContatto;
	}
	public int getIdContatto() {
		return idContatto;
	}
	public void setIdContatto(int idContatto) {
		this.idContatto = idContatto;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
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
	public LinkedList getListaPromemoria() {
		return listaPromemoria;
	}
	/**
	 * Stores the caller's list itself, so later changes to that list show through this event.
	 */
	public void setListaPromemoria(LinkedList listaPromemoria) {
		this.listaPromemoria = listaPromemoria;
	}
	public Ripetizione getRipetizione() {
		return ripetizione;
	}
	public void setRipetizione(Ripetizione ripetizione) {
		this.ripetizione = ripetizione;
	}
	
}
