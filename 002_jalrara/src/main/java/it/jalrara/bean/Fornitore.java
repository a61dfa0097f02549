/*
 * Serializable supplier record holding names, code, e-mail and PEC addresses, SDI code, VAT number
 * and tax code, plus references to a CentroCosto, a Contabile, a Stato and two Sede objects, along
 * with notes, owner and audit fields. Every value is set and read through plain accessors that
 * neither validate formats nor link the values to each other.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Fornitore implements Serializable{
	
	private int id;
	private String cognome;
	private String nome;
	private String codice;
	private String mail;
	private String pec;
	private String codiceSDI;
	/**
	 * VAT number, tax code and SDI code are plain Strings with no length or checksum check.
	 */
	private String partitaIVA;
	private String codiceFiscale;
	/**
	 * Nested beans are held by reference, so changing the CentroCosto, Contabile or Sede objects
	 * after setting them also changes what this supplier returns.
	 */
	private CentroCosto centroCosto;
	private String owner;
	private String ownerModifica;
	private Stato stato;
	private Contabile contabile;
	/**
	 * Legal and administrative seats are separate fields that may point to the same Sede object or
	 * be null; nothing here ties them together.
	 */
	private Sede sedeLegale;
	private Sede sedeAmministrativa;
	private String timeStampModifica;
	private String note;
	private String timeStampCreazione;
	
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
	public Sede getSedeAmministrativa() {
		return sedeAmministrativa;
	}
	public void setSedeAmministrativa(Sede sedeAmministrativa) {
		this.sedeAmministrativa = sedeAmministrativa;
	}
	public Sede getSedeLegale() {
		return sedeLegale;
	}
	public void setSedeLegale(Sede sedeLegale) {
		this.sedeLegale = sedeLegale;
	}
	public Contabile getContabile() {
		return contabile;
	}
	public void setContabile(Contabile contabile) {
		this.contabile = contabile;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	public String getCognome() {
		return cognome;
	}
	/**
	 * Parameters Cognome and Nome are capitalised but assign the lowercase fields.
	 */
	public void setCognome(String Cognome) {
		this.cognome = Cognome;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String Nome) {
		this.nome = Nome;
	}
	public String getCodice() {
		return codice;
	}
	public void setCodice(String codice) {
		this.codice = codice;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getCodiceFiscale() {
		return codiceFiscale;
	}
	public void setCodiceFiscale(String codiceFiscale) {
		this.codiceFiscale = codiceFiscale;
	}
	public CentroCosto getCentroCosto() {
		return centroCosto;
	}
	public void setCentroCosto(CentroCosto centroCosto) {
		this.centroCosto = centroCosto;
	}
	public String getPec() {
		return pec;
	}
	public void setPec(String pec) {
		this.pec = pec;
	}
	public String getCodiceSDI() {
		return codiceSDI;
	}
	public void setCodiceSDI(String codiceSDI) {
		this.codiceSDI = codiceSDI;
	}
	public String getPartitaIVA() {
		return partitaIVA;
	}
	public void setPartitaIVA(String partitaIVA) {
		this.partitaIVA = partitaIVA;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	
}
