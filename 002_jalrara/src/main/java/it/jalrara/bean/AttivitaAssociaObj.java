/*
 * Describes one link between an activity, given by idAttivita, and an object. The object is
 * identified either by idObjectRif and nomeObjectRif or by the free text in newObjNome and
 * newObjDescrizione, and the link carries an optional quantity range, a tipo code and an access
 * timestamp. Like the other beans, it only stores what its setters receive and validates nothing.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedHashSet;

public class AttivitaAssociaObj implements Serializable
{
	private int     		id;      
	private int 	        idAttivita;
	private String  		idObjectRif;
	private String  		nomeObjectRif;
	private String  		newObjNome;     //per gli oggetti che non ho censito (es. serial, batch, fornitori, preventivi ecc..)
	private String          newObjDescrizione; //per gli oggetti che non ho censito (es. serial, batch, fornitori, preventivi ecc..)
	/**
	 * qtaMin and qtaMax are boxed Double values, so either can be null, and unboxing a null one
	 * into a double throws NullPointerException. The class never compares the two, so keeping
	 * qtaMin no greater than qtaMax is left to callers.
	 */
	private Double  		qtaMin;         
	private Double  		qtaMax;      
	private String  		tipo; //C (consuntivo) o P (preventivo)
	/**
	 * This raw set is stored and returned by reference, so changes made through the getter's
	 * result show up in this object.
	 */
	private LinkedHashSet 	listaIdUserAbilitati;   //per sapere a chi posso associarla
	
	private String			timeStampAccesso;
	
	
	public int getId() {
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
	public String getIdObjectRif() {
		return idObjectRif;
	}
	public void setIdObjectRif(String idObjectRif) {
		this.idObjectRif = idObjectRif;
	}
	public String getNomeObjectRif() {
		return nomeObjectRif;
	}
	public void setNomeObjectRif(String nomeObjectRif) {
		this.nomeObjectRif = nomeObjectRif;
	}
	public String getNewObjNome() {
		return newObjNome;
	}
	public void setNewObjNome(String newObjNome) {
		this.newObjNome = newObjNome;
	}
	public String getNewObjDescrizione() {
		return newObjDescrizione;
	}
	public void setNewObjDescrizione(String newObjDescrizione) {
		this.newObjDescrizione = newObjDescrizione;
	}
	public Double getQtaMin() {
		return qtaMin;
	}
	public void setQtaMin(Double qtaMin) {
		this.qtaMin = qtaMin;
	}
	public Double getQtaMax() {
		return qtaMax;
	}
	public void setQtaMax(Double qtaMax) {
		this.qtaMax = qtaMax;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public LinkedHashSet getListaIdUserAbilitati() {
		return listaIdUserAbilitati;
	}
	public void setListaIdUserAbilitati(LinkedHashSet listaIdUserAbilitati) {
		this.listaIdUserAbilitati = listaIdUserAbilitati;
	}
	public String getTimeStampAccesso() {
		return timeStampAccesso;
	}
	public void setTimeStampAccesso(String timeStampAccesso) {
		this.timeStampAccesso = timeStampAccesso;
	}
	
	
}
