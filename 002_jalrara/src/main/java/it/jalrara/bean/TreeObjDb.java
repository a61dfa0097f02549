/*
 * Serializable bean carrying one stored tree row: its own id, a string object reference, the
 * parent's id, a type, a quantity, a position, and audit fields recording who created or changed
 * it and when.
 */
package it.jalrara.bean;

import java.io.Serializable;

// riga di un albero salvata su db (il nodo in memoria e' TreeObj)
public class TreeObjDb implements Serializable {

	private int id;
	private String idObj;
	/**
	 * Primitive int, so a row whose parent was never set reads back as 0 rather than null.
	 */
	private int idPadre;
	private String tipo;
	private double qta;
	private int posizione;
	private String owner;
	private String ownerModifica;
	/**
	 * Both timestamps are kept as plain strings; the bean neither parses nor formats them, so
	 * their layout is whatever the caller stores.
	 */
	private String timeStampCreazione;
	private String timeStampModifica;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIdObj() {
		return idObj;
	}
	public void setIdObj(String idObj) {
		this.idObj = idObj;
	}
	public int getIdPadre() {
		return idPadre;
	}
	public void setIdPadre(int idPadre) {
		this.idPadre = idPadre;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public double getQta() {
		return qta;
	}
	public void setQta(double qta) {
		this.qta = qta;
	}
	public int getPosizione() {
		return posizione;
	}
	public void setPosizione(int posizione) {
		this.posizione = posizione;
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
