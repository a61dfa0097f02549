/*
 * Serializable reminder record: its own id, the id of an event, a type and a parameter string, an
 * advance given as a unit id and a value, and owner and audit fields. The accessors only store and
 * return values.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Promemoria implements Serializable{

	private int id;
	/**
	 * The event link is a bare int that defaults to 0; nothing here checks that a matching Evento
	 * exists.
	 */
	private int idEvento;
	private String tipo;
	private String parametro;
	/**
	 * The advance is split into a unit id and an integer value; both default to 0 and neither is
	 * range-checked, so negative values are stored as given.
	 */
	private int idUnitaMisuraAnticipo;
	private int valoreAnticipo;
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
	public int getIdEvento() {
		return idEvento;
	}
	public void setIdEvento(int idEvento) {
		this.idEvento = idEvento;
	}

	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getParametro() {
		return parametro;
	}
	public void setParametro(String parametro) {
		this.parametro = parametro;
	}
	public int getIdUnitaMisuraAnticipo() {
		return idUnitaMisuraAnticipo;
	}
	public void setIdUnitaMisuraAnticipo(int idUnitaMisuraAnticipo) {
		this.idUnitaMisuraAnticipo = idUnitaMisuraAnticipo;
	}
	public int getValoreAnticipo() {
		return valoreAnticipo;
	}
	public void setValoreAnticipo(int valoreAnticipo) {
		this.valoreAnticipo = valoreAnticipo;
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
