/*
 * Holds one incoming document: an id, a reference to another object by id and name, an issue date,
 * a contact, a description and a total. It also holds two insertion-ordered maps of child rows
 * keyed by Integer, one of DocumentoInputCentri and one of DocumentoInputScadenze. Every field has
 * a plain getter and setter, with no validation and no derived values.
 */
package it.jalrara.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class DocumentoInput implements Serializable {

    private int id;
    /**
     * idObjectRif and nomeObjectRif are set separately. The class never checks that they refer to
     * the same object.
     */
    private int idObjectRif;
    private String nomeObjectRif;
    private String codiceDoc;
    private String dataEmissione;
    /**
     * contatto is typed Object, so any value is accepted, and readers must test its type before
     * casting.
     */
    private Object contatto;
    private String descrizione;
    /**
     * totaleDoc is stored independently of the child maps. Nothing here sums their rows to confirm
     * it matches.
     */
    private double totaleDoc;
    /**
     * Both child maps are null until set. Each row also carries its own idDocInput, which is not
     * synchronised with this document's id.
     */
    private LinkedHashMap<Integer, DocumentoInputCentri> listaDocCentriCosto;
    private LinkedHashMap<Integer, DocumentoInputScadenze> listaDocScadenze;
    private String owner;
    private String ownerModifica;
    private String timeStampModifica;
    private String timeStampCreazione;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public String getCodiceDoc() {
        return codiceDoc;
    }

    public void setCodiceDoc(String codiceDoc) {
        this.codiceDoc = codiceDoc;
    }

    public String getDataEmissione() {
        return dataEmissione;
    }

    public void setDataEmissione(String dataEmissione) {
        this.dataEmissione = dataEmissione;
    }

    public Object getContatto() {
        return contatto;
    }

    public void setContatto(Object contatto) {
        this.contatto = contatto;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public double getTotaleDoc() {
        return totaleDoc;
    }

    public void setTotaleDoc(double totaleDoc) {
        this.totaleDoc = totaleDoc;
    }

    /**
     * Returns the live map, so rows added or removed through it change this document directly.
     */
    public LinkedHashMap<Integer, DocumentoInputCentri> getListaDocCentriCosto() {
        return listaDocCentriCosto;
    }

    public void setListaDocCentriCosto(LinkedHashMap<Integer, DocumentoInputCentri> listaDocCentriCosto) {
        this.listaDocCentriCosto = listaDocCentriCosto;
    }

    public LinkedHashMap<Integer, DocumentoInputScadenze> getListaDocScadenze() {
        return listaDocScadenze;
    }

    /**
     * Keeps the caller's map by reference, without copying it.
     */
    public void setListaDocScadenze(LinkedHashMap<Integer, DocumentoInputScadenze> listaDocScadenze) {
        this.listaDocScadenze = listaDocScadenze;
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
