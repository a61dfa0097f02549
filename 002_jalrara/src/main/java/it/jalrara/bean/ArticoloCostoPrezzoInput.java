/*
 * Mutable Serializable bean for one line. It names an item by both idArticolo and codiceArticolo,
 * points to a parent through idCPInput, and carries a unit, a rate and a position. It stores
 * prezzoBase, imponibile, sconto and qta as separate doubles, and none of them is computed from
 * the others. Setting one value leaves the rest untouched, so keeping them consistent is up to
 * callers.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class ArticoloCostoPrezzoInput implements Serializable {
   
	private int id;
	private int idCPInput;
	/**
	 * idArticolo and codiceArticolo are set separately and are never checked against each other.
	 */
	private int idArticolo;
	private String codiceArticolo;
	private String tipo;
	private String descrizione;
	private UnitaMisura unitaMisura;
	private double prezzoBase;
	/**
	 * imponibile is only stored, never derived. For example, after setting qta to 3 and prezzoBase
	 * to 10 it still reads 0.0 until a caller sets it.
	 */
	private double imponibile;
	private double sconto;
	private double qta;
	private AliquotaIva aliquotaIva;
	/**
	 * posizione is an int with no range or uniqueness check; it defaults to 0.
	 */
	private int posizione;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
	
	public int getIdArticolo() {
		return idArticolo;
	}
	public void setIdArticolo(int idArticolo) {
		this.idArticolo = idArticolo;
	}
	public int getPosizione() {
		return posizione;
	}
	public void setPosizione(int posizione) {
		this.posizione = posizione;
	}
	public int getIdCPInput() {
		return idCPInput;
	}
	public void setIdCPInput(int idCPInput) {
		this.idCPInput = idCPInput;
	}
	public AliquotaIva getAliquotaIva() {
		return aliquotaIva;
	}
	public void setAliquotaIva(AliquotaIva aliquotaIva) {
		this.aliquotaIva = aliquotaIva;
	}
	public double getImponibile() {
		return imponibile;
	}
	public void setImponibile(double imponibile) {
		this.imponibile = imponibile;
	}
	public double getSconto() {
		return sconto;
	}
	public void setSconto(double sconto) {
		this.sconto = sconto;
	}
	public UnitaMisura getUnitaMisura() {
		return unitaMisura;
	}
	public void setUnitaMisura(UnitaMisura unitaMisura) {
		this.unitaMisura = unitaMisura;
	}
	public double getPrezzoBase() {
		return prezzoBase;
	}
	public void setPrezzoBase(double prezzoBase) {
		this.prezzoBase = prezzoBase;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getCodiceArticolo() {
		return codiceArticolo;
	}
	public void setCodiceArticolo(String codiceArticolo) {
		this.codiceArticolo = codiceArticolo;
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
	public double getQta() {
		return qta;
	}
	public void setQta(double qta) {
		this.qta = qta;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}

	
}
