/*
 * Holds one row of a DocumentoInput tied to a CentroCosto. It stores a description, imponibile,
 * iva and totale as independent doubles, plus audit fields. Every field has a plain getter and
 * setter.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class DocumentoInputCentri implements Serializable{
    private int id;
    /**
     * idDocInput is the only link back to the parent document. The parent map's Integer key is a
     * separate value that this class does not tie to it.
     */
    private int idDocInput;
    /**
     * centroCosto is null until set, so getCentroCosto can return null.
     */
    private CentroCosto centroCosto;
    private String descrizione;
    /**
     * imponibile, iva and totale are set independently, and nothing checks that totale equals
     * imponibile plus iva. For example, 100.0, 22.0 and 150.0 are accepted together unchanged.
     */
    private double imponibile;
    private double iva;
    private double totale;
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

    public int getIdDocInput() {
        return idDocInput;
    }

    public void setIdDocInput(int idDocInput) {
        this.idDocInput = idDocInput;
    }

    public CentroCosto getCentroCosto() {
        return centroCosto;
    }

    public void setCentroCosto(CentroCosto centroCosto) {
        this.centroCosto = centroCosto;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public double getImponibile() {
        return imponibile;
    }

    public void setImponibile(double imponibile) {
        this.imponibile = imponibile;
    }

    public double getIva() {
        return iva;
    }

    public void setIva(double iva) {
        this.iva = iva;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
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
