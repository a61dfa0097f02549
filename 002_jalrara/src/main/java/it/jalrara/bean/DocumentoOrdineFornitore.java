/*
 * Holds one document addressed to a Fornitore. It stores numbering, a date with its year,
 * references to Stato, CausaleMagazzino, Contabile, Cliente, Sede and Banca, a raw article map, a
 * PDF link and audit fields. Every field has a plain getter and setter. setData also fills anno
 * when the date has no hyphen, and setAnno writes anno directly, so whichever call runs last
 * decides the stored year. No method validates values or derives totals.
 */
package it.jalrara.bean;

import it.jalrara.utility.StringUtility;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * No serialVersionUID is declared, so changing the field list changes the id Java computes.
 * Previously serialized instances then fail to deserialize.
 */
public class DocumentoOrdineFornitore implements Serializable {
    private int id;
    private String numero;
    /**
     * contatore and numero are stored independently, so updating one does not update the other.
     */
    private int contatore;
    private String tipo;
    private String data;
    private String anno;
    private Stato stato;
    private CausaleMagazzino causaleMagazzino;
    private String generaMovMag;
    private String generaCostoPrezzo;
    private String vostroRiferimento;
    private String annotazioni;
    /**
     * tempiConsegna is free text with no format check.
     */
    private String tempiConsegna;
    private Fornitore fornitore;
    private Contabile contabile;
    private String dataInizioCalcoloPagamenti;
    private Cliente cliente;
    private Sede sedeDestinazione;
    private Banca myBanca;
    /**
     * mappaArticoli is a raw LinkedHashMap: entries are untyped and come back in insertion order.
     */
    private LinkedHashMap mappaArticoli;
    private String linkPDF;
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

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public int getContatore() {
        return contatore;
    }

    public void setContatore(int contatore) {
        this.contatore = contatore;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getData() {
        return data;
    }

    /**
     * Stores the value, then recomputes anno only when the value has no hyphen. A null argument
     * sets data to null and then throws NullPointerException at the contains call.
     */
    public void setData(String data) {
        this.data = data;
        if (!this.data.contains("-")) {
            // The year comes from StringUtility.getYearFromTimeStamp with 2 as its second
            // argument. This replaces any value written earlier through setAnno.
            this.anno = StringUtility.getYearFromTimeStamp(this.data, 2);
        }
    }

    public String getAnno() {
        return anno;
    }

    /**
     * Writes anno directly. A later setData with a hyphen-free value overwrites it, while one
     * containing a hyphen leaves it intact.
     */
    public void setAnno(String anno) {
        this.anno = anno;
    }

    public Stato getStato() {
        return stato;
    }

    public void setStato(Stato stato) {
        this.stato = stato;
    }

    public CausaleMagazzino getCausaleMagazzino() {
        return causaleMagazzino;
    }

    public void setCausaleMagazzino(CausaleMagazzino causaleMagazzino) {
        this.causaleMagazzino = causaleMagazzino;
    }

    public String getGeneraMovMag() {
        return generaMovMag;
    }

    public void setGeneraMovMag(String generaMovMag) {
        this.generaMovMag = generaMovMag;
    }

    public String getGeneraCostoPrezzo() {
        return generaCostoPrezzo;
    }

    public void setGeneraCostoPrezzo(String generaCostoPrezzo) {
        this.generaCostoPrezzo = generaCostoPrezzo;
    }

    public String getVostroRiferimento() {
        return vostroRiferimento;
    }

    public void setVostroRiferimento(String vostroRiferimento) {
        this.vostroRiferimento = vostroRiferimento;
    }

    public String getAnnotazioni() {
        return annotazioni;
    }

    public void setAnnotazioni(String annotazioni) {
        this.annotazioni = annotazioni;
    }

    public String getTempiConsegna() {
        return tempiConsegna;
    }

    public void setTempiConsegna(String tempiConsegna) {
        this.tempiConsegna = tempiConsegna;
    }

    /**
     * Returns the stored Fornitore, which is null until setFornitore has been called.
     */
    public Fornitore getFornitore() {
        return fornitore;
    }

    public void setFornitore(Fornitore fornitore) {
        this.fornitore = fornitore;
    }

    public Contabile getContabile() {
        return contabile;
    }

    public void setContabile(Contabile contabile) {
        this.contabile = contabile;
    }

    public String getDataInizioCalcoloPagamenti() {
        return dataInizioCalcoloPagamenti;
    }

    public void setDataInizioCalcoloPagamenti(String dataInizioCalcoloPagamenti) {
        this.dataInizioCalcoloPagamenti = dataInizioCalcoloPagamenti;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public Sede getSedeDestinazione() {
        return sedeDestinazione;
    }

    public void setSedeDestinazione(Sede sedeDestinazione) {
        this.sedeDestinazione = sedeDestinazione;
    }

    public Banca getMyBanca() {
        return myBanca;
    }

    public void setMyBanca(Banca myBanca) {
        this.myBanca = myBanca;
    }

    /**
     * Returns the stored map itself, so edits through it change this document.
     */
    public LinkedHashMap getMappaArticoli() {
        return mappaArticoli;
    }

    /**
     * Keeps the caller's map by reference, without copying it.
     */
    public void setMappaArticoli(LinkedHashMap mappaArticoli) {
        this.mappaArticoli = mappaArticoli;
    }

    public String getLinkPDF() {
        return linkPDF;
    }

    public void setLinkPDF(String linkPDF) {
        this.linkPDF = linkPDF;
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
