/*
 * Holds one activity record as a serializable bean: each field is private and reached only through
 * a plain getter and setter, with no validation, defaults or derived values. A new instance has id
 * 0, idDocFatture 0 and null everywhere else, including both lists, until the setters run. The
 * collections and the Stato, SchedaAttivita and contatto objects are kept by reference, so a
 * caller that changes what a getter returns changes this instance too.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.LinkedList;

/**
 * No serialVersionUID is declared, so Java derives the stream id from the class shape, and adding
 * or removing a field makes earlier serialized instances incompatible.
 */
public class Attivita implements Serializable
{
	private int 	id;      
	private String 	codice;
	private String 	nome;
	private String  descrizione;
	private Stato   stato;
	/**
	 * Because the type is Object, a reader must test the runtime class with instanceof before
	 * casting. Serializing fails with NotSerializableException if the object held here is not
	 * serializable.
	 */
	private Object 	contatto;  //UserAci o Clienti (quindi l'obj mi da il tipo di conatto)
	private String 	pianificabile;
	private String 	colore;
	private String 	tipoAttivita;
	private String 	idUserCapoAttivita;
	private int 	idDocFatture;
	private String  anagrafica;  ///per l'attivita associata alla scheda e quindi pianificabile non mi sono scritto un link lo scrivo a manina
	private String 	popUp;
	private String 	note;
	/**
	 * Both dates are stored as text and never parsed. Their format, and whether dataInizio comes
	 * before dataFine, depend entirely on the code that fills them.
	 */
	private String 	dataInizio;
	private String 	dataFine;
	private SchedaAttivita schedaAttivita; //per gestire il menu pop up
	
	
	
	private String 	owner;
	private String 	ownerModifica;
	private String 	timeStampModifica;
	private String 	timeStampCreazione;
	
	/**
	 * This is a raw LinkedHashSet, so its element type is unchecked. It iterates in insertion
	 * order and keeps one copy of a repeated id: adding "a", "b", "a" yields [a, b].
	 */
	private LinkedHashSet 					listaIdUserAbilitati;   	//per sapere a chi posso associarla
	private LinkedList<AttivitaAssociaObj> 	listaArticoliAbilitati;		//per sapere quali articoli posso associare
	
	public Stato getStato() {
		return stato;
	}
	public void setStato(Stato stato) {
		this.stato = stato;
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
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	public void setTimeStampCreazione(String dataCreazione) {
		this.timeStampCreazione = dataCreazione;
	}
	public Object getContatto() {
		return contatto;
	}
	public void setContatto(Object contatto) {
		this.contatto = contatto;
	}
	public String getPianificabile() {
		return pianificabile;
	}
	public void setPianificabile(String pianificabile) {
		this.pianificabile = pianificabile;
	}
	public String getColore() {
		return colore;
	}
	public void setColore(String colore) {
		this.colore = colore;
	}
	public String getTipoAttivita() {
		return tipoAttivita;
	}
	public void setTipoAttivita(String tipoAttivita) {
		this.tipoAttivita = tipoAttivita;
	}
	public String getIdUserCapoAttivita() {
		return idUserCapoAttivita;
	}
	public void setIdUserCapoAttivita(String idUserCapoAttivita) {
		this.idUserCapoAttivita = idUserCapoAttivita;
	}
	public int getIdDocFatture() {
		return idDocFatture;
	}
	public void setIdDocFatture(int idDocFatture) {
		this.idDocFatture = idDocFatture;
	}
	public String getAnagrafica() {
		return anagrafica;
	}
	public void setAnagrafica(String anagrafica) {
		this.anagrafica = anagrafica;
	}
	public String getPopUp() {
		return popUp;
	}
	public void setPopUp(String popUp) {
		this.popUp = popUp;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
	}
	/**
	 * Returns the stored set itself rather than a copy, so adding to the result updates this bean
	 * directly.
	 */
	public LinkedHashSet getListaIdUserAbilitati() {
		return listaIdUserAbilitati;
	}
	public void setListaIdUserAbilitati(LinkedHashSet listaIdUserAbilitati) {
		this.listaIdUserAbilitati = listaIdUserAbilitati;
	}
	public LinkedList<AttivitaAssociaObj> getListaArticoliAbilitati() {
		return listaArticoliAbilitati;
	}
	public void setListaArticoliAbilitati(LinkedList<AttivitaAssociaObj> listaArticoliAbilitati) {
		this.listaArticoliAbilitati = listaArticoliAbilitati;
	}
	public String getDataInizio() {
		return dataInizio;
	}
	public void setDataInizio(String dataInizio) {
		this.dataInizio = dataInizio;
	}
	public String getDataFine() {
		return dataFine;
	}
	public void setDataFine(String dataFine) {
		this.dataFine = dataFine;
	}
	public SchedaAttivita getSchedaAttivita() {
		return schedaAttivita;
	}
	public void setSchedaAttivita(SchedaAttivita schedaAttivita) {
		this.schedaAttivita = schedaAttivita;
	}
	
	
	
}
