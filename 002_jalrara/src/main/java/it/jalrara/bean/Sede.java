/*
 * Serializable holder for one sede record: address, contact details, travel distance and time, a
 * responsible person, and audit fields. It also carries the idObjectRif and nomeObjectRif pair.
 * Every field is stored and read back unchanged, with no validation or formatting.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Sede implements Serializable {

	private int id;
	/**
	 * An int id plus a name string, the same two-part form used in SchedaAttivitaExtra and in the
	 * invioMail rows written by Mail. An unset idObjectRif reads as 0.
	 */
	private int idObjectRif;
	private String nomeObjectRif;
	/**
	 * tipo is free text with no fixed set of values here.
	 */
	private String tipo;
	private String indirizzo;
	private String citta;
	/**
	 * cap, telefono, fax and mobile are Strings, so leading zeros and symbols such as + are kept
	 * as typed.
	 */
	private String cap;
	private String provincia;
	private String telefono;
	private String fax;
	/**
	 * nazione is a plain string, not a Nazione object, so nothing links it to that bean.
	 */
	private String nazione;
	/**
	 * mail and mailResponsabile are not checked as addresses here.
	 */
	private String mail;
	private String url;
	private String mobile;
	/**
	 * invioDocumenti is a String, not a boolean, so whatever value it holds is kept as text.
	 */
	private String invioDocumenti;
	private String note;
	/**
	 * distanzaKm and oreViaggio are doubles that default to 0.0, so an unknown distance and a zero
	 * distance read the same. For example, a Sede never given a distance reports 0.0 km.
	 */
	private double distanzaKm;
	private double oreViaggio;
	private String responsabile;
	private String mailResponsabile;
	private String riferimento;
	private String owner;
	private String ownerModifica;
	/**
	 * Timestamps are strings, stored as given.
	 */
	private String timeStampCreazione;
	private String timeStampModifica;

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
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getIndirizzo() {
		return indirizzo;
	}
	public void setIndirizzo(String indirizzo) {
		this.indirizzo = indirizzo;
	}
	public String getCitta() {
		return citta;
	}
	public void setCitta(String citta) {
		this.citta = citta;
	}
	public String getCap() {
		return cap;
	}
	public void setCap(String cap) {
		this.cap = cap;
	}
	public String getProvincia() {
		return provincia;
	}
	public void setProvincia(String provincia) {
		this.provincia = provincia;
	}
	public String getTelefono() {
		return telefono;
	}
	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}
	public String getFax() {
		return fax;
	}
	public void setFax(String fax) {
		this.fax = fax;
	}
	public String getNazione() {
		return nazione;
	}
	public void setNazione(String nazione) {
		this.nazione = nazione;
	}
	public String getMail() {
		return mail;
	}
	public void setMail(String mail) {
		this.mail = mail;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getInvioDocumenti() {
		return invioDocumenti;
	}
	public void setInvioDocumenti(String invioDocumenti) {
		this.invioDocumenti = invioDocumenti;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public double getDistanzaKm() {
		return distanzaKm;
	}
	public void setDistanzaKm(double distanzaKm) {
		this.distanzaKm = distanzaKm;
	}
	public double getOreViaggio() {
		return oreViaggio;
	}
	public void setOreViaggio(double oreViaggio) {
		this.oreViaggio = oreViaggio;
	}
	public String getResponsabile() {
		return responsabile;
	}
	public void setResponsabile(String responsabile) {
		this.responsabile = responsabile;
	}
	public String getMailResponsabile() {
		return mailResponsabile;
	}
	public void setMailResponsabile(String mailResponsabile) {
		this.mailResponsabile = mailResponsabile;
	}
	public String getRiferimento() {
		return riferimento;
	}
	public void setRiferimento(String riferimento) {
		this.riferimento = riferimento;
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
