/*
 * Describes one causale record: codice, nome, descrizione, an azione text, a clienteFornitore
 * marker and four boolean switches, with only creation and modification timestamps as audit data.
 * Every accessor stores or returns its field directly. The boolean properties use the isX getter
 * form, which JavaBeans tooling expects for primitive booleans.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class CausaleMagazzino implements Serializable
{
	private int 		id;
	private String 		codice;
	private String 		nome;
	private String 		descrizione;
	private String 		azione;
	/**
	 * The setter accepts any string, including null, so the codes listed beside this field are not
	 * enforced by this class.
	 */
	private String 		clienteFornitore;  //1) OUTPUT DA VENDITE --> C, 2) INPUT DA ACQUISTI --> F, 3) altro
	/**
	 * All four flags start false on a new instance. A causale built without calling these setters
	 * therefore allows no DDT, fattura or ordine and has valorizzazione off.
	 */
	private boolean 	forDDT;  		//se la causale può avere ddt associato
	private boolean 	forFattura;		//se la causale può avere fattura associata
	private boolean 	forOrdine;		//se la causale può avere ordine associato
	private boolean 	valorizzazione;
	private String 		timeStampModifica;	
	private String 		timeStampCreazione;
	
	
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}
	public String getTimeStampModifica() {
		return timeStampModifica;
	}
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}
	public boolean isValorizzazione() {
		return valorizzazione;
	}
	public void setValorizzazione(boolean valorizzazione) {
		this.valorizzazione = valorizzazione;
	}
	public boolean isForOrdine() {
		return forOrdine;
	}
	public void setForOrdine(boolean forOrdine) {
		this.forOrdine = forOrdine;
	}
	public boolean isForFattura() {
		return forFattura;
	}
	public void setForFattura(boolean forFattura) {
		this.forFattura = forFattura;
	}
	public boolean isForDDT() {
		return forDDT;
	}
	public void setForDDT(boolean forDDT) {
		this.forDDT = forDDT;
	}
	public String getClienteFornitore() {
		return clienteFornitore;
	}
	public void setClienteFornitore(String clienteFornitore) {
		this.clienteFornitore = clienteFornitore;
	}
	public String getAzione() {
		return azione;
	}
	public void setAzione(String azione) {
		this.azione = azione;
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
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	
	
	
	
}
