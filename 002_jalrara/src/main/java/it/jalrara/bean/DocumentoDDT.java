/*
 * Serializable bean for a document record: numbering fields, a date and a year, references to
 * Porto, Stato and CausaleMagazzino, two Trasportatore entries with departure dates, an Imballo, a
 * Contabile and a Sede, an ordered raw map of entries, and owner and timestamp strings. Most
 * accessors simply store and return values. The exception is setData, which also fills anno
 * through StringUtility.getYearFromTimeStamp when the new date string has no hyphen; anno has no
 * setter, so that call is its only writer. Values such as segueFattura, generaMovMag, numeroColli
 * and pesoTotale are kept as strings, so their format is up to the callers.
 */
package it.jalrara.bean;

import it.jalrara.utility.StringUtility;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class DocumentoDDT implements Serializable {

	private int id;
	private String numero;
	/**
	 * Primitive int kept next to the string numero; it reads 0 until setContatore runs.
	 */
	private int contatore;
	private String tipo;
	private String gruppo;
	private String data;
	/**
	 * Because only setData writes it, anno stays null until a hyphen-free date is set, and it
	 * keeps its earlier value when a later date contains a hyphen.
	 */
	private String anno; //può derivare dalla data
	private Porto porto;
	private Stato stato;
	/**
	 * idFattura and numeroFattura are set independently, and nothing here keeps them matching.
	 */
	private int idFattura;
	private String numeroFattura;
	private CausaleMagazzino causaleMagazzino;
	private String segueFattura;
	private String generaMovMag;
	private Trasportatore vettore1;
	private String dataPartenza1;
	private Trasportatore vettore2;
	private String dataPartenza2;
	private Imballo imballo;
	private String numeroColli;
	private String pesoTotale;
	private String vostroRiferimento;
	/**
	 * Object-typed, so any value fits and readers must cast it; the same holds for destinatario.
	 */
	private Object agente;
	private Object destinatario;
	private Contabile contabile;
	private Sede sedeDestinazione;
	/**
	 * Raw LinkedHashMap, iterated in insertion order, with unchecked key and value types.
	 */
	private LinkedHashMap mappaArticoli;
	private String linkPDF;
	private String owner;
	private String ownerModifica;
	private String annotazioni;
	private String timeStampModifica;
	private String timeStampCreazione;
	
	
	
	
	
	
	public Object getDestinatario() {
		return destinatario;
	}
	public void setDestinatario(Object destinatario) {
		this.destinatario = destinatario;
	}
	public int getContatore() {
		return contatore;
	}
	public void setContatore(int contatore) {
		this.contatore = contatore;
	}
	public String getVostroRiferimento() {
		return vostroRiferimento;
	}
	public void setVostroRiferimento(String vostroRiferimento) {
		this.vostroRiferimento = vostroRiferimento;
	}
	public String getPesoTotale() {
		return pesoTotale;
	}
	public void setPesoTotale(String pesoTotale) {
		this.pesoTotale = pesoTotale;
	}
	public String getNumeroColli() {
		return numeroColli;
	}
	public void setNumeroColli(String numeroColli) {
		this.numeroColli = numeroColli;
	}
	public Imballo getImballo() {
		return imballo;
	}
	public void setImballo(Imballo imballo) {
		this.imballo = imballo;
	}
	public String getDataPartenza2() {
		return dataPartenza2;
	}
	public void setDataPartenza2(String dataPartenza2) {
		this.dataPartenza2 = dataPartenza2;
	}
	public Trasportatore getVettore2() {
		return vettore2;
	}
	public void setVettore2(Trasportatore vettore2) {
		this.vettore2 = vettore2;
	}
	public String getDataPartenza1() {
		return dataPartenza1;
	}
	public void setDataPartenza1(String dataPartenza1) {
		this.dataPartenza1 = dataPartenza1;
	}
	public Trasportatore getVettore1() {
		return vettore1;
	}
	public void setVettore1(Trasportatore vettore1) {
		this.vettore1 = vettore1;
	}
	public String getSegueFattura() {
		return segueFattura;
	}
	public void setSegueFattura(String segueFattura) {
		this.segueFattura = segueFattura;
	}
	public String getGeneraMovMag() {
		return generaMovMag;
	}
	public void setGeneraMovMag(String generaMovMag) {
		this.generaMovMag = generaMovMag;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	public CausaleMagazzino getCausaleMagazzino() {
		return causaleMagazzino;
	}
	public void setCausaleMagazzino(CausaleMagazzino causaleMagazzino) {
		this.causaleMagazzino = causaleMagazzino;
	}
	public Porto getPorto() {
		return porto;
	}
	public void setPorto(Porto porto) {
		this.porto = porto;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
		// contains is called on the new value, so a null date throws a NullPointerException after
		// the field has already been set to null.
		if(!this.data.contains("-")) {
			// Example: a value such as "A-B" skips this branch and leaves anno as it was, while a
			// hyphen-free string is passed whole to getYearFromTimeStamp with 2 as the second
			// argument.
			this.anno = StringUtility.getYearFromTimeStamp(this.data, 2);
		}
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}
	public String getAnnotazioni() {
		return annotazioni;
	}
	public void setAnnotazioni(String annotazioni) {
		this.annotazioni = annotazioni;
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
	
	
	
	public Sede getSedeDestinazione() {
		return sedeDestinazione;
	}
	public void setSedeDestinazione(Sede sedeDestinazione) {
		this.sedeDestinazione = sedeDestinazione;
	}
	public LinkedHashMap getMappaArticoli() {
		return mappaArticoli;
	}
	public void setMappaArticoli(LinkedHashMap mappaArticoli) {
		this.mappaArticoli = mappaArticoli;
	}
	
	public Object getAgente() {
		return agente;
	}
	public void setAgente(Object agente) {
		this.agente = agente;
	}
	public String getLinkPDF() {
		return linkPDF;
	}
	public void setLinkPDF(String linkPDF) {
		this.linkPDF = linkPDF;
	}
	public int getIdFattura() {
		return idFattura;
	}
	public void setIdFattura(int idFattura) {
		this.idFattura = idFattura;
	}
	public String getNumeroFattura() {
		return numeroFattura;
	}
	public void setNumeroFattura(String numeroFattura) {
		this.numeroFattura = numeroFattura;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	/**
	 * There is no matching setter: the value comes only from setData, so read it after setData has
	 * been called with the date.
	 */
	public String getAnno() {
		return anno;
	}
	
	public String getGruppo() {
		return gruppo;
	}
	public void setGruppo(String gruppo) {
		this.gruppo = gruppo;
	}
	public Contabile getContabile() {
		return contabile;
	}
	public void setContabile(Contabile contabile) {
		this.contabile = contabile;
	}
	
}
