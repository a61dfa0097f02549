/*
 * Holds one row of a DocumentoInput: a description, a due date, an evasion date, an amount, a
 * Banca and a generaPromemoria flag, plus audit fields. Every field has a plain getter and setter,
 * with no checks.
 */
package it.jalrara.bean;

import java.io.Serializable;

public class DocumentoInputScadenze implements Serializable {
    private int id;
    private int idDocInput;
    private String descrizione;
    /**
     * dataScadenza and dataEvaso are Strings with no format check. dataEvaso stays null until set,
     * and nothing here enforces any order between the two dates.
     */
    private String dataScadenza;
    private String dataEvaso;
    /**
     * totale defaults to 0.0, so an unset amount cannot be told apart from a zero one.
     */
    private double totale;
    /**
     * myBanca is null until set.
     */
    private Banca myBanca;
    /**
     * generaPromemoria is a String, so the values it may take are decided by callers, not by this
     * class.
     */
    private String generaPromemoria;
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

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getDataScadenza() {
        return dataScadenza;
    }

    public void setDataScadenza(String dataScadenza) {
        this.dataScadenza = dataScadenza;
    }

    public String getDataEvaso() {
        return dataEvaso;
    }

    public void setDataEvaso(String dataEvaso) {
        this.dataEvaso = dataEvaso;
    }

    public double getTotale() {
        return totale;
    }

    public void setTotale(double totale) {
        this.totale = totale;
    }

    public Banca getMyBanca() {
        return myBanca;
    }

    public void setMyBanca(Banca myBanca) {
        this.myBanca = myBanca;
    }

    public String getGeneraPromemoria() {
        return generaPromemoria;
    }

    public void setGeneraPromemoria(String generaPromemoria) {
        this.generaPromemoria = generaPromemoria;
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
