/*
 * Holds one catalogue's id, name, description and default template id, plus audit fields (creator,
 * last modifier and both timestamps as text). All are reached through plain accessors with no
 * validation.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class Catalogo implements Serializable
{
	private int 							id;
	private String 							nome;
	private String 							descrizione;
	/**
	 * Because this is a primitive int, an instance whose template was never set reports 0 rather
	 * than null. Code reading it cannot tell "unset" from a real id of 0 without a further rule.
	 */
	private int	  							idTemplateDefault;
	private String 							owner;
	private String 							ownerModifica;
	private String 							timeStampModifica;
	private String 							timeStampCreazione;

	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public int getIdTemplateDefault() {
		return idTemplateDefault;
	}
	public void setIdTemplateDefault(int idTemplateDefault) {
		this.idTemplateDefault = idTemplateDefault;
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
	/**
	 * The parameter is named dataCreazione, but it writes timeStampCreazione, the value that
	 * getTimeStampCreazione returns.
	 */
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}
	public String getTimeStampModifica() {
		return timeStampModifica;
	}
	public void setTimeStampModifica(String timeStampModifica) {
		this.timeStampModifica = timeStampModifica;
	}
	
	
}
