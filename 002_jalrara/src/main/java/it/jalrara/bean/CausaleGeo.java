/*
 * Serializable holder for a coded cause with a name, a tipo string, a description, a Stato, an
 * ordering number and timestamps.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class CausaleGeo implements Serializable {

	private int id;
	private String codice;
	private String nome;
	/**
	 * tipo is free text, and no set of allowed values is enforced here.
	 */
	private String tipo;
	private String descrizione;
	private Stato stato;
	/**
	 * An int that defaults to 0, so an unset order and an explicit 0 look the same.
	 */
	private int ordine;
	/**
	 * Both timestamps are text, stored as given.
	 */
	private String timeStampModifica;
	private String timeStampCreazione;
	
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
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
	}
	public void setOrdine(int ordine) {
		this.ordine = ordine;
	}
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}
	public void setTimeStampCreazione(String timeStampCreazione) {
		this.timeStampCreazione = timeStampCreazione;
	}
}
