package it.jalrara.bean;

import java.io.Serializable;

public class DocumentoScadenze implements Serializable {
	private int id;
	private String codiceDoc;
	private String data;
	
	private TipoScadenze tipoScadenze;
	private String dataScadenza;
	private String generaPromemoria;
	private Object contatto;
	private String descrizione;
	
	private Evento evento;
	
	//colonne standard
	private String owner;
	private String ownerModifica;
	private String timeStampModifica;
	private String timeStampCreazione;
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
	 * @return the codiceDoc
	 */
	public String getCodiceDoc() {
		return codiceDoc;
	}
	/**
	 * @param codiceDoc the codiceDoc to set
	 */
	public void setCodiceDoc(String codiceDoc) {
		this.codiceDoc = codiceDoc;
	}
	/**
	 * @return the data
	 */
	public String getData() {
		return data;
	}
	/**
	 * @param dataEmissione the data to set
	 */
	public void setData(String dataEmissione) {
		this.data = dataEmissione;
	}
	/**
	 * @return the tipoScadenze
	 */
	public TipoScadenze getTipoScadenze() {
		return tipoScadenze;
	}
	/**
	 * @param tipoScadenze the tipoScadenze to set
	 */
	public void setTipoScadenze(TipoScadenze tipoScadenze) {
		this.tipoScadenze = tipoScadenze;
	}
	/**
	 * @return the contatto
	 */
	public Object getContatto() {
		return contatto;
	}
	/**
	 * @param contatto the contatto to set
	 */
	public void setContatto(Object contatto) {
		this.contatto = contatto;
	}
	/**
	 * @return the descrizione
	 */
	public String getDescrizione() {
		return descrizione;
	}
	/**
	 * @param descrizione the descrizione to set
	 */
	public void setDescrizione(String descrizione) {
		this.descrizione = descrizione;
	}
	/**
	 * @return the evento
	 */
	public Evento getEvento() {
		return evento;
	}
	/**
	 * @param evento the evento to set
	 */
	public void setEvento(Evento evento) {
		this.evento = evento;
	}
	/**
	 * @return the dataScadenza
	 */
	public String getDataScadenza() {
		return dataScadenza;
	}
	/**
	 * @param dataScadenza the dataScadenza to set
	 */
	public void setDataScadenza(String dataScadenza) {
		this.dataScadenza = dataScadenza;
	}
	/**
	 * @return the generaPromemoria
	 */
	public String getGeneraPromemoria() {
		return generaPromemoria;
	}
	/**
	 * @param generaPromemoria the generaPromemoria to set
	 */
	public void setGeneraPromemoria(String generaPromemoria) {
		this.generaPromemoria = generaPromemoria;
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
	public String getOwnerModifica() {
		return ownerModifica;
	}
	public void setOwnerModifica(String ownerModifica) {
		this.ownerModifica = ownerModifica;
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
	 * @return the timeStampCreazione
	 */
	public String getTimeStampCreazione() {
		return timeStampCreazione;
	}
	/**
	 * @param timeStampCreazione the timeStampCreazione to set
	 */
	public void setTimeStampCreazione(String timeStampCreazione) {
		this.timeStampCreazione = timeStampCreazione;
	}
}
