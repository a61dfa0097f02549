/*
 * Serializable sheet for one activity, holding its numero and contatore, data and anno, tecnico,
 * tipologia, contratto, problema and impianto details, two description texts, numeroDDT and
 * dataDDT, a Stato with a separate descStato, linkFirma and linkPDF, the linked Sede and audit
 * fields. Every field is read and replaced through a plain getter and setter, with no checks and
 * no derived values. All strings and objects start null, and both int ids start at 0, until a
 * caller sets them.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class SchedaAttivita implements Serializable {

	private int              id;
	/**
	 * Refers to the parent activity by numeric id, not by object, so 0 means the link has not been
	 * set.
	 */
	private int              idAttivita;
	/**
	 * numero is text while contatore is an int, and nothing here keeps the two in step, so any
	 * numbering rule between them lives with the caller.
	 */
	private String           numero;
	private int              contatore;
	/**
	 * Date and year are independent strings, so setting data does not update anno and both must be
	 * written.
	 */
	private String           data;
	private String           anno;
	private String           tecnico;
	private String           tipologia;
	private String           contratto;
	private String           problema;
	private String           impianto;
	private String           modello;     // Impianto/Modello:
	private String           serialNumber;// Impianto/SerialNumber:
	private String           descIntervento; // Descrizione dell'intervento...
	private String           descRicambiExtra; // Descrizione Ricambi / Prodotti Extra...
	private String			 numeroDDT;
	private String			 dataDDT;
	/**
	 * stato holds the Stato object and descStato holds separate text. Changing one leaves the
	 * other as it was, so a caller updating the state should set both.
	 */
	private Stato            stato;
	private String           descStato;
	/**
	 * Links are stored as given, with no check that they point anywhere.
	 */
	private String           linkFirma;
	private String           linkPDF;
	// sede associata...
	private Sede			 sedeAttivita;
	
	// **************** AUDIT ************************
	private String 			 owner;
	private String			 ownerModifica;
	private String 			 timeStampModifica;
	private String           timeStampCreazione;
	// ***********************************************
	
	public int getId() {
		// Returns 0 for a sheet whose id was never set.
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdAttivita() {
		return idAttivita;
	}
	public void setIdAttivita(int idAttivita) {
		this.idAttivita = idAttivita;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public int getContatore() {
		return contatore;
	}
	public void setContatore(int contatore) {
		this.contatore = contatore;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getAnno() {
		return anno;
	}
	public void setAnno(String anno) {
		this.anno = anno;
	}
	public String getTecnico() {
		return tecnico;
	}
	public void setTecnico(String tecnico) {
		this.tecnico = tecnico;
	}
	public String getTipologia() {
		return tipologia;
	}
	public void setTipologia(String tipologia) {
		this.tipologia = tipologia;
	}
	public String getContratto() {
		return contratto;
	}
	public void setContratto(String contratto) {
		this.contratto = contratto;
	}
	public String getProblema() {
		return problema;
	}
	public void setProblema(String problema) {
		this.problema = problema;
	}
	public String getImpianto() {
		return impianto;
	}
	public void setImpianto(String impianto) {
		this.impianto = impianto;
	}
	public String getModello() {
		return modello;
	}
	public void setModello(String modello) {
		this.modello = modello;
	}
	public String getSerialNumber() {
		return serialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	public String getDescIntervento() {
		return descIntervento;
	}
	public void setDescIntervento(String descIntervento) {
		this.descIntervento = descIntervento;
	}
	public String getDescRicambiExtra() {
		return descRicambiExtra;
	}
	public void setDescRicambiExtra(String descRicambiExtra) {
		this.descRicambiExtra = descRicambiExtra;
	}
	public String getNumeroDDT() {
		return numeroDDT;
	}
	public void setNumeroDDT(String numeroDDT) {
		this.numeroDDT = numeroDDT;
	}
	public String getDataDDT() {
		return dataDDT;
	}
	public void setDataDDT(String dataDDT) {
		this.dataDDT = dataDDT;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	public String getDescStato() {
		return descStato;
	}
	public void setDescStato(String descStato) {
		this.descStato = descStato;
	}
	public String getLinkFirma() {
		return linkFirma;
	}
	public void setLinkFirma(String linkFirma) {
		this.linkFirma = linkFirma;
	}
	public String getLinkPDF() {
		return linkPDF;
	}
	public void setLinkPDF(String linkPDF) {
		this.linkPDF = linkPDF;
	}
	/**
	 * Returns the same Sede instance that was set, so edits through it show in this sheet and in
	 * any other holder of that instance.
	 */
	public Sede getSedeAttivita() {
		return sedeAttivita;
	}
	public void setSedeAttivita(Sede sedeAttivita) {
		this.sedeAttivita = sedeAttivita;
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
