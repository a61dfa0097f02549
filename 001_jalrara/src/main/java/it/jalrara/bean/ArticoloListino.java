package it.jalrara.bean;

import java.io.Serializable;

public class ArticoloListino implements Serializable {

	private int id;
	private int idListino;
	private int idArticolo;
	private String codiceArticolo;
	private String tipo;
	
	private String descrizione;
	private UnitaMisura unitaMisura;
	private double prezzoBase;
	private double imponibile;
	private double sconto;
	private double qta;
	private AliquotaIva aliquotaIva;
	private int posizione;
	private int idMagazzino;
	
	//colonne standard
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
	/**
	 * @return the idArticolo
	 */
	public int getIdArticolo() {
		return idArticolo;
	}
	/**
	 * @param idArticolo the idArticolo to set
	 */
	public void setIdArticolo(int idArticolo) {
		this.idArticolo = idArticolo;
	}
	/**
	 * @return the posizione
	 */
	public int getPosizione() {
		return posizione;
	}
	/**
	 * @param posizione the posizione to set
	 */
	public void setPosizione(int posizione) {
		this.posizione = posizione;
	}
	/**
	 * @return the idListino
	 */
	public int getIdListino() {
		return idListino;
	}
	/**
	 * @param idListino the idListino to set
	 */
	public void setIdListino(int idListino) {
		this.idListino = idListino;
	}
	/**
	 * @return the aliquotaIva
	 */
	public AliquotaIva getAliquotaIva() {
		return aliquotaIva;
	}
	/**
	 * @param aliquotaIva the aliquotaIva to set
	 */
	public void setAliquotaIva(AliquotaIva aliquotaIva) {
		this.aliquotaIva = aliquotaIva;
	}
	/**
	 * @return the imponibile
	 */
	public double getImponibile() {
		return imponibile;
	}
	/**
	 * @param imponibile the imponibile to set
	 */
	public void setImponibile(double imponibile) {
		this.imponibile = imponibile;
	}
	/**
	 * @return the sconto
	 */
	public double getSconto() {
		return sconto;
	}
	/**
	 * @param sconto the sconto to set
	 */
	public void setSconto(double sconto) {
		this.sconto = sconto;
	}
	/**
	 * @return the unitaMisura
	 */
	public UnitaMisura getUnitaMisura() {
		return unitaMisura;
	}
	/**
	 * @param unitaMisura the unitaMisura to set
	 */
	public void setUnitaMisura(UnitaMisura unitaMisura) {
		this.unitaMisura = unitaMisura;
	}
	/**
	 * @return the prezzoBase
	 */
	public double getPrezzoBase() {
		return prezzoBase;
	}
	/**
	 * @param prezzoBase the prezzoBase to set
	 */
	public void setPrezzoBase(double prezzoBase) {
		this.prezzoBase = prezzoBase;
	}
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}
	/**
	 * @return the codiceArticolo
	 */
	public String getCodiceArticolo() {
		return codiceArticolo;
	}
	/**
	 * @param codiceArticolo the codiceArticolo to set
	 */
	public void setCodiceArticolo(String codiceArticolo) {
		this.codiceArticolo = codiceArticolo;
	}
	/**
	 * @return the descrizione
	 */
	public String getDescrizione() {
		return descrizione;
	}
	/**
	 * @param descrizione the descrizione to set
	 */
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	/**
	 * @return the owner
	 */
	public String getOwner() {
		return owner;
	}
	/**
	 * @param owner the owner to set
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}
	/**
	 * @return the timeStampModifica
	 */
	public String getTimeStampModifica() {
		return timeStampModifica;
	}
	/**
	 * @param timeStampModifica the timeStampModifica to set
	 */
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}
	/**
	 * @return the timeStampCreazione
	 */
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	/**
	 * @param dataCreazione the timeStampCreazione to set
	 */
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}
	/**
	 * @return the qta
	 */
	public double getQta() {
		return qta;
	}
	/**
	 * @param qta the qta to set
	 */
	public void setQta(double qta) {
		this.qta = qta;
	}
	/**
	 * @return the tipo
	 */
	public String getTipo() {
		return tipo;
	}
	/**
	 * @param tipo the tipo to set
	 */
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	/**
	 * @return the idMagazzino
	 */
	public int getIdMagazzino() {
		return idMagazzino;
	}
	/**
	 * @param idMagazzino the idMagazzino to set
	 */
	public void setIdMagazzino(int idMagazzino) {
		this.idMagazzino = idMagazzino;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	
}
