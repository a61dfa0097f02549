/*
 * Gathers the attributes of one item into a mutable Serializable bean. It holds ids, codes next to
 * their Originale counterparts, descriptive text, and referenced AliquotaIva, Stato, UnitaMisura
 * and Imballo objects. It also holds a raw LinkedList, prices and a minimum stock as doubles, and
 * audit strings. Accessors only read or replace fields, with no validation, copying or derived
 * values. Fields never set keep Java defaults: 0 for id and the doubles, and null for everything
 * else.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class Articolo implements Serializable {
	
	/**
	 * The id defaults to 0, so this class alone cannot tell a stored 0 from an id that was never
	 * assigned.
	 */
	private int id;
	private String codice;
	/**
	 * codice and codiceOriginale are independent, and setting one never changes the other; the
	 * same holds for barCode and barCodeOriginale.
	 */
	private String codiceOriginale;
	private String nome;
	private String descrizione;
	private String marca;
	private Stato stato;
	private String tipo;
	private String barCode;
	private String barCodeOriginale;
	private UnitaMisura unitaMisura;
	/**
	 * Raw LinkedList: no element type is enforced, so any object can be added and readers must
	 * cast what they take out.
	 */
	private LinkedList listaIdCategoriaArticolo;
	private Imballo imballo;
	private String descrizioneAspetto;
	private String descrizioneImballo;
	/**
	 * Prices and costs are doubles, so for example 0.1 + 0.2 gives 0.30000000000000004; any
	 * rounding is left to the code that uses them.
	 */
	private double prezzoBase;
	private double costoBase;
	/**
	 * Held by reference, so a change made through the object returned by getAliquotaIva is seen by
	 * every bean sharing that instance.
	 */
	private AliquotaIva aliquotaIva;
	private double scortaMin;
	private String owner;
	private String ownerModifica;
	private String note;
	/**
	 * Audit times and owners are plain Strings that nothing here fills in automatically; they stay
	 * null until a caller sets them.
	 */
	private String timeStampModifica;
	private String timeStampCreazione;
	
	public AliquotaIva getAliquotaIva() {
		return aliquotaIva;
	}
	public void setAliquotaIva(AliquotaIva aliquotaIva) {
		this.aliquotaIva = aliquotaIva;
	}

	public Imballo getImballo() {
		return imballo;
	}
	public void setImballo(Imballo imballo) {
		this.imballo = imballo;
	}
	public UnitaMisura getUnitaMisura() {
		return unitaMisura;
	}
	public void setUnitaMisura(UnitaMisura unitaMisura) {
		this.unitaMisura = unitaMisura;
	}
	/**
	 * Returns the stored list itself rather than a copy, so edits through the result change this
	 * bean's contents.
	 */
	public LinkedList getListaIdCategoriaArticolo() {
		return listaIdCategoriaArticolo;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list show up here too; null is
	 * accepted.
	 */
	public void setListaIdCategoriaArticolo(LinkedList listaIdCategoriaArticolo) {
		this.listaIdCategoriaArticolo = listaIdCategoriaArticolo;
	}

	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getDescrizioneImballo() {
		return descrizioneImballo;
	}
	public void setDescrizioneImballo(String descrizioneImballo) {
		this.descrizioneImballo = descrizioneImballo;
	}
	public String getDescrizioneAspetto() {
		return descrizioneAspetto;
	}
	public void setDescrizioneAspetto(String descrizioneAspetto) {
		this.descrizioneAspetto = descrizioneAspetto;
	}
	public double getScortaMin() {
		return scortaMin;
	}
	public void setScortaMin(double scortaMin) {
		this.scortaMin = scortaMin;
	}

	
	public double getPrezzoBase() {
		return prezzoBase;
	}
	public void setPrezzoBase(double prezzoBase) {
		this.prezzoBase = prezzoBase;
	}
	public double getCostoBase() {
		return costoBase;
	}
	public void setCostoBase(double costoBase) {
		this.costoBase = costoBase;
	}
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
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getBarCode() {
		return barCode;
	}
	public void setBarCode(String barCode) {
		this.barCode = barCode;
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
	public String getTimeStampModifica() {
		return timeStampModifica;
	}
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getMarca() {
		return marca;
	}
	public void setMarca(String marca) {
		this.marca = marca;
	}
	public String getCodiceOriginale() {
		return codiceOriginale;
	}
	public void setCodiceOriginale(String codiceOriginale) {
		this.codiceOriginale = codiceOriginale;
	}
	public String getBarCodeOriginale() {
		return barCodeOriginale;
	}
	public void setBarCodeOriginale(String barCodeOriginale) {
		this.barCodeOriginale = barCodeOriginale;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
}
