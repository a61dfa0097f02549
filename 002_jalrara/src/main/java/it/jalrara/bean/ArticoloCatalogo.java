/*
 * Carries one item entry as a mutable Serializable bean. It refers to an originating item, a
 * catalogue and a template only by int id. It repeats descriptive fields that Articolo also has,
 * and adds a discount, an ordering number and audit strings. Nothing here resolves those ids or
 * links prezzoBase to sconto: accessors just read or overwrite, and fields never set stay 0 or
 * null.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class ArticoloCatalogo implements Serializable {
   
	private int id;
	/**
	 * These are plain int values, not object references, so nothing checks that the target exists,
	 * and 0 serves both as the default and as a possible stored id.
	 */
	private int idArtOriginale;
	private int idCatalogo;
	private int idTemplate;
	private String codice;
	private String nome;
	private String descrizione;
	private String marca;
	private String barCode;
	private UnitaMisura unitaMisura;
	private Imballo imballo;
	private String descrizioneAspetto;
	private String descrizioneImballo;
	private double prezzoBase;
	/**
	 * sconto is stored apart from prezzoBase, and no discounted price is computed in this class.
	 */
	private double sconto;
	private AliquotaIva aliquotaIva;
	/**
	 * ordine has no range or uniqueness check, so two entries may hold the same value.
	 */
	private int ordine;
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
	
	public int getIdTemplate() {
		return idTemplate;
	}
	public void setIdTemplate(int idTemplate) {
		this.idTemplate = idTemplate;
	}
	public int getIdCatalogo() {
		return idCatalogo;
	}
	public void setIdCatalogo(int idCatalogo) {
		this.idCatalogo = idCatalogo;
	}
	public int getIdArtOriginale() {
		return idArtOriginale;
	}
	public void setIdArtOriginale(int idArtOriginale) {
		this.idArtOriginale = idArtOriginale;
	}
	
	/**
	 * Returns the shared AliquotaIva instance, so mutating it affects every bean that holds the
	 * same reference.
	 */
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
	public double getSconto() {
		return sconto;
	}
	public void setSconto(double sconto) {
		this.sconto = sconto;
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
	
	/**
	 * The price is returned exactly as set, negative values and NaN included.
	 */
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
	public String getMarca() {
		return marca;
	}
	public void setMarca(String marca) {
		this.marca = marca;
	}
	public int getOrdine() {
		return ordine;
	}
	public void setOrdine(int ordine) {
		this.ordine = ordine;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	
}
