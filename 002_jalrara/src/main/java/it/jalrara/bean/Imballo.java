/*
 * Serializable holder for a coded record with a name, a description, and creation and change
 * timestamps. Every field is stored and read back unchanged.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Imballo implements Serializable {

	/**
	 * An int id that defaults to 0 until set.
	 */
	private int id;
	private String codice;
	private String nome;
	private String descrizione;
	/**
	 * Timestamps are strings, so their format depends on whoever sets them. This bean has no Stato
	 * or owner fields.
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
	public String getDescrizione() {
		return descrizione;
	}
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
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
