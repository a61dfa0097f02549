/*
 * Serializable bean for a record with a document code, a date string, a description, a contact of
 * any type and an ordered map of entries, plus owner, modifier and timestamp strings. Accessors
 * store and return values as given, with no checks or copies.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class CostoPrezzoInput implements Serializable{
	private int id;
	private String codiceDoc;
	private int idObjectRif;
	private String nomeObjectRif;
	private String data;
	/**
	 * Declared as Object, so any value can be stored and readers must cast it themselves; a wrong
	 * cast fails only at that point, with a ClassCastException.
	 */
	private Object contatto;
	private String descrizione;
	/**
	 * Raw LinkedHashMap: the compiler does not check key or value types, and iteration follows the
	 * order in which entries were put.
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
	public String getCodiceDoc() {
		return codiceDoc;
	}
	public void setCodiceDoc(String codiceDoc) {
		this.codiceDoc = codiceDoc;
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
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public LinkedHashMap getMappaArticoli() {
		return mappaArticoli;
	}
	/**
	 * Keeps the caller's map instance, so later changes the caller makes to that map show through
	 * getMappaArticoli.
	 */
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
