/*
 * Holds one document's data as a Serializable bean. It stores identifiers and numbering, a date
 * with a year derived from it, and references to related beans such as Stato, Cliente, Banca,
 * Porto, Trasportatore and Sede. It also keeps amounts paired with AliquotaIva rates, shipping
 * details, two links and audit fields. Every field has a plain getter and setter, except anno,
 * which has only a getter. anno is filled as a side effect of setData, so a caller that needs the
 * year must set data first. No method validates values or computes totals from the amounts.
 */
package it.jalrara.bean;

import it.jalrara.utility.StringUtility;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping any field changes it, and instances serialized before the change will no longer
 * deserialize.
 */
public class DocumentoFattura implements Serializable {
    /**
     * id and idRifDoc are primitive ints, so an unset one reads as 0. The class has no separate
     * marker for "not set".
     */
    private int id;
    private String numero;
    /**
     * contatore is an int kept apart from the String numero. Setting either one leaves the other
     * unchanged, so the class never keeps them consistent by itself.
     */
    private int contatore;
    private String tipo;
    private int idRifDoc;
    private String data;
    /**
     * anno is written only inside setData. It stays null until setData receives a value without a
     * hyphen.
     */
    private String anno;
    private Stato stato;
    private CausaleMagazzino causaleMagazzino;
    private String generaMovMag;
    private String generaCostoPrezzo;
    private String vostroRiferimento;
    /**
     * agente is typed as Fornitore, so any Fornitore instance is accepted here.
     */
    private Fornitore agente;
    private Cliente cliente;
    private Contabile contabile;
    private Banca myBanca;
    /**
     * speseBolli, speseBancarie, speseTrasporto, speseAccessorie and contributoIntegrativo are
     * each followed by their own AliquotaIva field. Each pair is stored independently, so an
     * amount may be set while its rate stays null.
     */
    private double speseBolli;
    private AliquotaIva aliquotaIvaSpeseBolli;
    private double speseBancarie;
    private AliquotaIva aliquotaIvaSpeseBancarie;
    private double speseTrasporto;
    private AliquotaIva aliquotaIvaSpeseTrasporto;
    private double speseAccessorie;
    private AliquotaIva aliquotaIvaSpeseAccessorie;
    private double contributoIntegrativo;
    private AliquotaIva aliquotaIvaContributoIntegrativo;
    /**
     * scontoSuFattura through ritenutaDiAcconto are plain doubles that default to 0.0. No setter
     * checks sign or range, so a negative value is kept as given.
     */
    private double scontoSuFattura;
    private double scontoSuPagamento;
    private double acconto;
    private double omaggio;
    private double reso;
    private double ritenutaDiAcconto;
    private Porto porto;
    private Trasportatore vettore;
    private String dataPartenza;
    private Imballo imballo;
    /**
     * numeroColli and pesoTotale are Strings, so any text is accepted. A caller doing arithmetic
     * on them must parse them first.
     */
    private String numeroColli;
    private String pesoTotale;
    private Sede sedeDestinazione;
    private String dataInizioCalcoloPagamenti;
    /**
     * mappaArticoli is a raw LinkedHashMap: keys and values are untyped, readers must cast
     * entries, and iteration follows insertion order.
     */
    private LinkedHashMap mappaArticoli;
    private String linkPDF;
    private String linkXML;
    private String owner;
    private String ownerModifica;
    private String annotazioni;
    private String timeStampModifica;
    private String timeStampCreazione;

    public String getVostroRiferimento() {
        return vostroRiferimento;
    }

    public void setVostroRiferimento(String vostroRiferimento) {
        this.vostroRiferimento = vostroRiferimento;
    }

    /**
     * Reference fields such as stato start as null and are returned as stored, so callers must
     * handle null from these getters.
     */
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

    public String getData() {
        return data;
    }

    /**
     * Stores the value first, then recomputes anno only when the value contains no hyphen. With a
     * hyphen, anno keeps whatever it held before, which is null on a fresh object. A null argument
     * sets data to null and then throws NullPointerException at the contains call.
     */
    public void setData(String data) {
        this.data = data;
        if (!this.data.contains("-")) {
            // The year comes entirely from StringUtility.getYearFromTimeStamp called with 2 as its
            // second argument. The format this accepts is decided by that helper, not here.
            this.anno = StringUtility.getYearFromTimeStamp(this.data, 2);
        }
    }


    /**
     * There is no setter for anno, so a hyphen-free setData call is the only way its value
     * changes.
     */
    public String getAnno() {
        return anno;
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

    public int getIdRifDoc() {
        return idRifDoc;
    }

    public void setIdRifDoc(int idRifDoc) {
        this.idRifDoc = idRifDoc;
    }

    public String getTimeStampCreazione() {
        return timeStampCreazione;
    }

    /**
     * The parameter is named dataCreazione, but its value is stored in timeStampCreazione.
     */
    public void setTimeStampCreazione(String dataCreazione) {
        this.timeStampCreazione = dataCreazione;
    }

    public String getAnnotazioni() {
        return annotazioni;
    }

    public void setAnnotazioni(String annotazioni) {
        this.annotazioni = annotazioni;
    }

    public Contabile getContabile() {
        return contabile;
    }

    public void setContabile(Contabile contabile) {
        this.contabile = contabile;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    /**
     * Returns the stored map itself, not a copy, so changes made through the result alter this
     * document.
     */
    public LinkedHashMap getMappaArticoli() {
        return mappaArticoli;
    }

    /**
     * Keeps the caller's map by reference, so later edits by the caller also appear in this
     * document.
     */
    public void setMappaArticoli(LinkedHashMap mappaArticoli) {
        this.mappaArticoli = mappaArticoli;
    }

    public Fornitore getAgente() {
        return agente;
    }

    public void setAgente(Fornitore agente) {
        this.agente = agente;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public String getLinkPDF() {
        return linkPDF;
    }

    public void setLinkPDF(String linkPDF) {
        this.linkPDF = linkPDF;
    }

    public String getLinkXML() {
        return linkXML;
    }

    public void setLinkXML(String linkXML) {
        this.linkXML = linkXML;
    }

    public AliquotaIva getAliquotaIvaSpeseAccessorie() {
        return aliquotaIvaSpeseAccessorie;
    }

    public void setAliquotaIvaSpeseAccessorie(AliquotaIva aliquotaIvaSpeseAccessorie) {
        this.aliquotaIvaSpeseAccessorie = aliquotaIvaSpeseAccessorie;
    }

    public AliquotaIva getAliquotaIvaSpeseTrasporto() {
        return aliquotaIvaSpeseTrasporto;
    }

    public void setAliquotaIvaSpeseTrasporto(AliquotaIva aliquotaIvaSpeseTrasporto) {
        this.aliquotaIvaSpeseTrasporto = aliquotaIvaSpeseTrasporto;
    }

    public AliquotaIva getAliquotaIvaSpeseBancarie() {
        return aliquotaIvaSpeseBancarie;
    }

    public void setAliquotaIvaSpeseBancarie(AliquotaIva aliquotaIvaSpeseBancarie) {
        this.aliquotaIvaSpeseBancarie = aliquotaIvaSpeseBancarie;
    }

    public AliquotaIva getAliquotaIvaSpeseBolli() {
        return aliquotaIvaSpeseBolli;
    }

    public void setAliquotaIvaSpeseBolli(AliquotaIva aliquotaIvaSpeseBolli) {
        this.aliquotaIvaSpeseBolli = aliquotaIvaSpeseBolli;
    }

    public double getContributoIntegrativo() {
        return contributoIntegrativo;
    }

    public void setContributoIntegrativo(double contributoIntegrativo) {
        this.contributoIntegrativo = contributoIntegrativo;
    }

    public AliquotaIva getAliquotaIvaContributoIntegrativo() {
        return aliquotaIvaContributoIntegrativo;
    }

    public void setAliquotaIvaContributoIntegrativo(AliquotaIva aliquotaIvaContributoIntegrativo) {
        this.aliquotaIvaContributoIntegrativo = aliquotaIvaContributoIntegrativo;
    }

    public String getDataInizioCalcoloPagamenti() {
        return dataInizioCalcoloPagamenti;
    }

    public void setDataInizioCalcoloPagamenti(String dataInizioCalcoloPagamenti) {
        this.dataInizioCalcoloPagamenti = dataInizioCalcoloPagamenti;
    }

    /**
     * scontoSuPagamento is read back exactly as stored. Nothing in this class applies it to any
     * amount.
     */
    public double getScontoSuPagamento() {
        return scontoSuPagamento;
    }

    public void setScontoSuPagamento(double scontoSuPagamento) {
        this.scontoSuPagamento = scontoSuPagamento;
    }

    public double getScontoSuFattura() {
        return scontoSuFattura;
    }

    public void setScontoSuFattura(double scontoSuFattura) {
        this.scontoSuFattura = scontoSuFattura;
    }

    public double getSpeseAccessorie() {
        return speseAccessorie;
    }

    public void setSpeseAccessorie(double speseAccessorie) {
        this.speseAccessorie = speseAccessorie;
    }

    public double getSpeseTrasporto() {
        return speseTrasporto;
    }

    public void setSpeseTrasporto(double speseTrasporto) {
        this.speseTrasporto = speseTrasporto;
    }

    public double getSpeseBancarie() {
        return speseBancarie;
    }

    public void setSpeseBancarie(double speseBancarie) {
        this.speseBancarie = speseBancarie;
    }

    public double getSpeseBolli() {
        return speseBolli;
    }

    public void setSpeseBolli(double speseBolli) {
        this.speseBolli = speseBolli;
    }

    public Banca getMyBanca() {
        return myBanca;
    }

    public void setMyBanca(Banca myBanca) {
        this.myBanca = myBanca;
    }

    public double getReso() {
        return reso;
    }

    public void setReso(double reso) {
        this.reso = reso;
    }

    public double getRitenutaDiAcconto() {
        return ritenutaDiAcconto;
    }

    public void setRitenutaDiAcconto(double ritenutaDiAcconto) {
        this.ritenutaDiAcconto = ritenutaDiAcconto;
    }

    public double getOmaggio() {
        return omaggio;
    }

    public void setOmaggio(double omaggio) {
        this.omaggio = omaggio;
    }

    public double getAcconto() {
        return acconto;
    }

    public void setAcconto(double acconto) {
        this.acconto = acconto;
    }

    public Porto getPorto() {
        return porto;
    }

    public void setPorto(Porto porto) {
        this.porto = porto;
    }

    public Trasportatore getVettore() {
        return vettore;
    }

    public void setVettore(Trasportatore vettore) {
        this.vettore = vettore;
    }

    public String getDataPartenza() {
        return dataPartenza;
    }

    public void setDataPartenza(String dataPartenza) {
        this.dataPartenza = dataPartenza;
    }

    public Imballo getImballo() {
        return imballo;
    }

    public void setImballo(Imballo imballo) {
        this.imballo = imballo;
    }

    public String getNumeroColli() {
        return numeroColli;
    }

    public void setNumeroColli(String numeroColli) {
        this.numeroColli = numeroColli;
    }

    public String getPesoTotale() {
        return pesoTotale;
    }

    public void setPesoTotale(String pesoTotale) {
        this.pesoTotale = pesoTotale;
    }

    public Sede getSedeDestinazione() {
        return sedeDestinazione;
    }

    public void setSedeDestinazione(Sede sedeDestinazione) {
        this.sedeDestinazione = sedeDestinazione;
    }

    public String getOwnerModifica() {
        return ownerModifica;
    }

    public void setOwnerModifica(String ownerModifica) {
        this.ownerModifica = ownerModifica;
    }
}
