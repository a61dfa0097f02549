/*
 * Stores one quantity, qta, for an object identified by idObjectRif and nomeObjectRif under the
 * parent idAttivitaDati, along with who created and last changed it and when. Each accessor is a
 * direct get or set with no checks.
 */
package it.jalrara.bean;

import java.io.Serializable;

//Attività Consultivo con Dati 
public class AttivitaDatiObj implements Serializable
{
	private int  		id;             
	private int  		idAttivitaDati; 
	/**
	 * This field is an int, while AttivitaAssociaObj keeps idObjectRif as a String. Moving a value
	 * between the two needs an explicit conversion such as Integer.parseInt, which throws on
	 * non-numeric text.
	 */
	private int  		idObjectRif;    
	private String 		nomeObjectRif;
	private Double  	qta; 
	private String  	owner;          
    private String		ownerModifica;          
	private String  	timeStampModifica; 
	private String  	timeStampCreazione;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdAttivitaDati() {
		return idAttivitaDati;
	}
	public void setIdAttivitaDati(int idAttivitaDati) {
		this.idAttivitaDati = idAttivitaDati;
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
	public Double getQta() {
		return qta;
	}
	public void setQta(Double qta) {
		this.qta = qta;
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
