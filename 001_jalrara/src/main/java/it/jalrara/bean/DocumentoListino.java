package it.jalrara.bean;

import it.jalrara.utility.StringUtility;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class DocumentoListino implements Serializable {

	private int id;
	private String numero;
	private int contatore;
	private String data;
	private String anno;
	private Stato stato;
	private String generaCostoPrezzo;
	private String vostroRiferimento;
	private String annotazioni;
	private Cliente cliente;
	private Contabile contabile;
	//mia banca di riferimento
	private Banca myBanca;
	private LinkedHashMap mappaArticoli;
	private String linkPDF;
	//colonne standard
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
	/**
	 * @return the contatore
	 */
	public int getContatore() {
		return contatore;
	}
	/**
	 * @param contatore the contatore to set
	 */
	public void setContatore(int contatore) {
		this.contatore = contatore;
	}
	/**
	 * @return the vostroRiferimento
	 */
	public String getVostroRiferimento() {
		return vostroRiferimento;
	}
	/**
	 * @param vostroRiferimento the vostroRiferimento to set
	 */
	public void setVostroRiferimento(String vostroRiferimento) {
		this.vostroRiferimento = vostroRiferimento;
	}
	/**
	 * @return the generaCostoPrezzo
	 */
	public String getGeneraCostoPrezzo() {
		return generaCostoPrezzo;
	}
	/**
	 * @param generaCostoPrezzo the generaCostoPrezzo to set
	 */
	public void setGeneraCostoPrezzo(String generaCostoPrezzo) {
		this.generaCostoPrezzo = generaCostoPrezzo;
	}
	/**
	 * @return the stato
	 */
	public Stato getStato() {
		return stato;
	}
	/**
	 * @param stato the stato to set
	 */
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	/**
	 * @return the data
	 */
	public String getData() {
		return data;
	}
	/**
	 * @param data the data to set
	 */
	public void setData(String data) {
		this.data = data;
		
		//se passi direttamente il time stamp della data ne ricava l'anno settandolo nella variabile anno
		if(!this.data.contains("-")) { 
			this.anno = StringUtility.getYearFromTimeStamp(this.data, 2);
		}
	}
	/**
	 * @return the numero
	 */
	public String getNumero() {
		return numero;
	}
	/**
	 * @param numero the numero to set
	 */
	public void setNumero(String numero) {
		this.numero = numero;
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
	 * @return the annotazioni
	 */
	public String getAnnotazioni() {
		return annotazioni;
	}
	/**
	 * @param annotazioni the annotazioni to set
	 */
	public void setAnnotazioni(String annotazioni) {
		this.annotazioni = annotazioni;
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
	 * @return the mappaArticoli
	 */
	public LinkedHashMap getMappaArticoli() {
		return mappaArticoli;
	}
	/**
	 * @param mappaArticoli the mappaArticoli to set
	 */
	public void setMappaArticoli(LinkedHashMap mappaArticoli) {
		this.mappaArticoli = mappaArticoli;
	}
	/**
	 * @return the linkPDF
	 */
	public String getLinkPDF() {
		return linkPDF;
	}
	/**
	 * @param linkPDF the linkPDF to set
	 */
	public void setLinkPDF(String linkPDF) {
		this.linkPDF = linkPDF;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	public String getAnno() {
		return anno;
	}
	public Cliente getCliente() {
		return cliente;
	}
	public void setCliente(Cliente cliente) {
		this.cliente = cliente;
	}
	public Contabile getContabile() {
		return contabile;
	}
	public void setContabile(Contabile contabile) {
		this.contabile = contabile;
	}
	public Banca getMyBanca() {
		return myBanca;
	}
	public void setMyBanca(Banca myBanca) {
		this.myBanca = myBanca;
	}
	
	
}
