package it.jalrara.logica;

import it.jalrara.bean.Banca;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.ChiaveValore;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Seduta;
import it.jalrara.bean.Utente;
import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneDocInput {

    public DocumentoInput creaDocInputFromSeduta(Connection conn, String idUser
            , Seduta seduta
            , ResourceBundle rb) throws SQLException {
        DocumentoInput docIn = new DocumentoInput();

        //posso creare un documento input anche da seduta
        String strDataSeduta = StringUtility.getDataFromTimeStamp(seduta.getData(), "dd-MM-yyyy");
        String strCentroCosto = seduta.getCentroCosto().getCodice();

        String codiceDoc = strCentroCosto + " " + seduta.getCliente().getCodice() + "-" + strDataSeduta;

        docIn.setIdObjectRif(seduta.getId());
        docIn.setNomeObjectRif("Seduta");
        docIn.setCodiceDoc(codiceDoc);
        docIn.setContatto(seduta.getCliente());
        docIn.setDataEmissione(seduta.getData());

        String descrizione = strCentroCosto + " " + seduta.getCliente().getNome() + " " + seduta.getCliente().getCognome();
        docIn.setDescrizione(descrizione);

        docIn.setListaDocCentriCosto(null);
        docIn.setListaDocScadenze(null);
        docIn.setOwner(idUser);

        //Calcolo Lista Centri di Costo
        LinkedHashMap mappaCentro = new LinkedHashMap();

        DocumentoInputCentri docCentro = creaDocInputCentroFromSeduta(conn, idUser, seduta, docIn.getId(), rb);

        double importoTotale = docCentro != null ? docCentro.getTotale() : 0;
        mappaCentro.put(1, docCentro);
        docIn.setListaDocCentriCosto(mappaCentro);

        docIn.setTotaleDoc(importoTotale);

        //Calcolo Lista Scadenze
        LinkedHashMap mappaScadenze = new LinkedHashMap();
        GestioneMyBanca gestMyBanca = new GestioneMyBanca();
        Banca myBanca = gestMyBanca.getMyBancaFromId(conn, gestMyBanca.getIdBancaPreferita(conn), rb); //Banca Preferita da Settaggi
        boolean seduteTuttePagate = !"".equals(seduta.getDataPagamento()) ? true : false;

        Contabile contabile = seduta.getCliente() != null ? seduta.getCliente().getContabile() : null;

        GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
        //Se il cliente non ha una condizione pagamento, scadenza = dataEmissione
        LinkedList listaDate = new LinkedList();

        if (contabile != null && contabile.getCondizioniPagamento() != null) {
            listaDate = gestCond.getTerminiPagamento(contabile.getCondizioniPagamento(), seduta.getData());
        } else {
            listaDate.add(docIn.getDataEmissione());
        }

        if (listaDate != null && !listaDate.isEmpty()) {
            double importoRata = importoTotale > 0 ? Utility.arrotonda(importoTotale / listaDate.size(), 2) : 0;
            double totalePagato = 0;

            for (int i = 0; i < listaDate.size(); i++) {
                String dataScadenza = (String)listaDate.get(i);
                //Sull'ultima scadenza va il residuo dell'importo
                if (i == listaDate.size() - 1) {
                    importoRata = Utility.arrotonda(importoTotale - totalePagato, 2);
                }
                totalePagato = totalePagato + importoRata;

                DocumentoInputScadenze docScad = new DocumentoInputScadenze();
                docScad.setIdDocInput(docIn.getId());
                docScad.setGeneraPromemoria("SI");
                docScad.setDataScadenza(dataScadenza);
                docScad.setDataEvaso(seduteTuttePagate ? dataScadenza : "");
                docScad.setDescrizione(descrizione);
                docScad.setTotale(importoRata);
                docScad.setMyBanca(myBanca);
                docScad.setOwner(idUser);
                mappaScadenze.put(i, docScad);
            }
        }
        docIn.setListaDocScadenze(mappaScadenze);

        return docIn;
    }

    public DocumentoInputCentri creaDocInputCentroFromSeduta(Connection conn, String idUser
            , Seduta seduta, int idDocInput
            , ResourceBundle rb) throws SQLException {
        DocumentoInputCentri docCentro = new DocumentoInputCentri();
        docCentro.setIdDocInput(idDocInput);

        GestioneFatture gestFatt = new GestioneFatture();
        String dataFatturaTmp = StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy");
        DocumentoFattura docFattTmp = gestFatt.getDocumentoFatturaFromSeduta(conn, "", dataFatturaTmp, seduta, rb);
        //Completo Documento Fattura
        HashMap mappaDatiFattura = gestFatt.getMappaReplaceFattura(docFattTmp, rb);
        gestFatt.aggiornaValoriCalcoli(conn, rb, docFattTmp, mappaDatiFattura);

        StringUtility.getValueFromKey(mappaDatiFattura, "{#numeroDoc}", "-");
        StringUtility.getValueFromKey(mappaDatiFattura, "{#numeroArticoli}", "");
        String imponibile = StringUtility.getValueFromKey(mappaDatiFattura, "{#imponibileTotDouble}", "");
        String ivaTot = StringUtility.getValueFromKey(mappaDatiFattura, "{#ivaTotDouble}", "");
        String totaleDoc = StringUtility.getValueFromKey(mappaDatiFattura, "{#totaleDocDouble}", "");

        double importoTotale = Double.parseDouble(totaleDoc);

        GestioneSettaggi gestSet = new GestioneSettaggi();
        int idCentroCostoDaFatt = gestSet.getIDCCDaFatturareFromIDCC(conn, seduta.getCentroCosto().getId());
        docCentro.setCentroCosto(gestSet.getCentroCostoFromId(conn, idCentroCostoDaFatt, rb));

        String descrizione = seduta.getCentroCosto().getCodice() + " " + seduta.getCliente().getNome() + " " + seduta.getCliente().getCognome();
        docCentro.setDescrizione(descrizione);
        docCentro.setImponibile(Double.parseDouble(imponibile));
        docCentro.setIva(Double.parseDouble(ivaTot));
        docCentro.setTotale(importoTotale);
        docCentro.setOwner(idUser);

        return docCentro;
    }

    public DocumentoInput creaDocInputFromDocFattXML(Connection conn
            , int idFileDB
            , Utente utente
            , DocFattXML docFattXml
            , ResourceBundle rb) throws SQLException {

        DocumentoInput docIn = new DocumentoInput();
        String idUser = utente != null ? utente.getIdUser() : null;

        GestioneSettaggi gestSet = new GestioneSettaggi();
        CentroCosto centroCostoPreferito = gestSet.getCentroCostoFromId(conn, gestSet.getIdCentroCostoPreferito(conn), rb); //Centro Costo Preferito da Settaggi
        GestioneMyBanca gestMyBanca = new GestioneMyBanca();
        Banca myBanca = gestMyBanca.getMyBancaFromId(conn, gestMyBanca.getIdBancaPreferita(conn), rb); //Banca Preferita da Settaggi

        //Cerco il Fornitore, se esiste, nei miei fornitori
        Fornitore fornitore = null;
        try {
            HashMap mappaFornitoreSearch = new HashMap();
            mappaFornitoreSearch.put("pIvaSearch", docFattXml.getCedentePrestatore().getDatiAnagrafici().getIdCodicePiva());

            GestioneFornitori gestForn = new GestioneFornitori();
            LinkedHashMap mappaFiltri = new LinkedHashMap();
            mappaFiltri.put("fOggetto", mappaFornitoreSearch);
            int idFornitore = (Integer)gestForn.getElencoIdFornitori(conn, mappaFiltri, null, null).getFirst();
            fornitore = gestForn.getFornitoreFromId(conn, idFornitore, rb);
        } catch (Exception ex) {
        }

        //Fornitore del cedente prestatore come contatto
        docIn.setContatto(fornitore != null ? fornitore : new Fornitore());

        //fatturaElettronicaBody
        LinkedList listaFatturaElettronicaBody = docFattXml.getListaFatturaElettronicaBody();
        Integer index = 0;
        if (index < listaFatturaElettronicaBody.size()) {

            String descrizione = "";

            String dataFatturaTS = "";
            DocFattXML.FatturaElettronicaBody fatturaElettronicaBody = (DocFattXML.FatturaElettronicaBody)listaFatturaElettronicaBody.get(index);
            //DatiGenerali
            if (fatturaElettronicaBody != null && fatturaElettronicaBody.getDatiGenerali() != null) {
                DocFattXML.FatturaElettronicaBody.DatiGenerali datiGenerali = fatturaElettronicaBody.getDatiGenerali();
                if (datiGenerali != null && datiGenerali.getDatiGeneraliDocumento() != null) {
                    String numeroFattura = datiGenerali.getDatiGeneraliDocumento().getNumero();
                    //Tronco la data alla lunghezza del formato yyyy-MM-dd
                    String dataRead = datiGenerali.getDatiGeneraliDocumento().getData();
                    dataRead = dataRead != null ? dataRead.substring(0, "yyyy-MM-dd".length()) : dataRead;
                    dataFatturaTS = StringUtility.getTimeStampFromData(dataRead, "yyyy-MM-dd");

                    String annoFattura = StringUtility.getYearFromTimeStamp(dataFatturaTS, 2);

                    double importoTotaleDoc = 0d;
                    try {
                        importoTotaleDoc = datiGenerali.getDatiGeneraliDocumento().getImportoTotaleDocumento();
                    } catch (Exception ex) {
                    }

                    //getListaCausale
                    String causale = "";
                    LinkedList<String> listaCausale = datiGenerali.getDatiGeneraliDocumento().getListaCausale();
                    Integer ii = 0;
                    while (ii < listaCausale.size()) {
                        causale = causale + ("".equals(causale) ? listaCausale.get(ii) : ", " + listaCausale.get(ii));
                        ii++;
                    }

                    String codiceDoc = "Fatt.Xml " + numeroFattura + "-" + annoFattura;

                    docIn.setId(-1); // E' una nuova fattura
                    docIn.setIdObjectRif(idFileDB);
                    docIn.setNomeObjectRif("FATTXML.ricevuta.DOCIN");
                    docIn.setCodiceDoc(codiceDoc);

                    docIn.setDataEmissione(dataFatturaTS);
                    docIn.setTotaleDoc(importoTotaleDoc);

                    descrizione = codiceDoc + " " + (fornitore != null ? fornitore.getNome() : "") + " " + (fornitore != null ? fornitore.getCognome() : "")
                            + "\n" + causale;
                    docIn.setDescrizione(descrizione);
                }
            }
            docIn.setListaDocCentriCosto(null);
            docIn.setListaDocScadenze(null);
            docIn.setOwner(idUser);

            //Calcoli finali
            //Il centro Costo e proposto quello del Fornitore
            CentroCosto centroCosto = centroCostoPreferito;
            if (fornitore != null && fornitore.getCentroCosto() != null && -1 != fornitore.getCentroCosto().getId()) {
                centroCosto = fornitore.getCentroCosto();
            }

            //Fase1 Inizializzo docCentro
            DocumentoInputCentri docCentro = new DocumentoInputCentri();
            docCentro.setIdDocInput(docIn.getId());
            docCentro.setCentroCosto(centroCosto);
            docCentro.setDescrizione(descrizione);
            docCentro.setOwner(idUser);

            //getDatiBeniServizi
            if (fatturaElettronicaBody != null && fatturaElettronicaBody.getDatiBeniServizi() != null) {
                LinkedHashMap mappaCentro = new LinkedHashMap();
                DocFattXML.FatturaElettronicaBody.DatiBeniServizi datiBeniServizi = fatturaElettronicaBody.getDatiBeniServizi();
                //Passo ai dati Riepilogo
                LinkedList listaDatiRiepilogo = datiBeniServizi.getListaDatiRiepilogo();
                Integer ii = 0;
                while (ii < listaDatiRiepilogo.size()) {
                    DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo datiRiepilogo = (DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo)listaDatiRiepilogo.get(ii);
                    DocumentoInputCentri docCC = (DocumentoInputCentri)Utility.clone(docCentro);
                    docCC.setImponibile(datiRiepilogo.getImponibileImporto());
                    docCC.setIva(datiRiepilogo.getImposta());
                    docCC.setTotale(docCC.getImponibile() + docCC.getIva());
                    mappaCentro.put(ii, docCC);
                    ii++;
                }
                docIn.setListaDocCentriCosto(mappaCentro);
            }
            //Se non ha impostato il Centro
            if (docIn.getListaDocCentriCosto() == null || docIn.getListaDocCentriCosto().isEmpty()) {
                LinkedHashMap mappaCentro = new LinkedHashMap();
                mappaCentro.put(1, docCentro);
                docIn.setListaDocCentriCosto(mappaCentro);
            }

            //getDatiPagamento
            DocumentoInputScadenze docScadDefault = new DocumentoInputScadenze();
            docScadDefault.setIdDocInput(docIn.getId());
            docScadDefault.setGeneraPromemoria("SI");
            docScadDefault.setDataScadenza(docIn.getDataEmissione());
            docScadDefault.setDataEvaso("");
            docScadDefault.setTotale(docIn.getTotaleDoc());
            docScadDefault.setDescrizione(descrizione);
            docScadDefault.setMyBanca(myBanca);
            docScadDefault.setOwner(idUser);

            if (fatturaElettronicaBody != null && fatturaElettronicaBody.getListaDatiPagamento() != null) {
                LinkedHashMap mappaScadenze = new LinkedHashMap();
                //Gestione scadenze
                LinkedList listaDatiPagamento = fatturaElettronicaBody.getListaDatiPagamento();
                Integer ii = 0;
                while (ii < listaDatiPagamento.size()) {
                    DocFattXML.FatturaElettronicaBody.DatiPagamento datiPagamento = (DocFattXML.FatturaElettronicaBody.DatiPagamento)listaDatiPagamento.get(ii);
                    if (datiPagamento != null) {
                        //Dettaglio Pagamento
                        LinkedList listaDettaglioPagamento = datiPagamento.getListaDettaglioPagamento();
                        Integer iii = 0;
                        while (iii < listaDettaglioPagamento.size()) {
                            DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento dettaglioPagamento = (DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento)listaDettaglioPagamento.get(iii);
                            if (dettaglioPagamento != null) {
                                double importoRata = dettaglioPagamento.getImportoPagamento();
                                String dataScadenzaTS = StringUtility.getTimeStampFromData(dettaglioPagamento.getDataScadenzaPagamento(), "yyyy-MM-dd");
                                if ("".equals(dataScadenzaTS)) {
                                    dataScadenzaTS = docScadDefault.getDataScadenza();
                                }
                                DocumentoInputScadenze docScad = (DocumentoInputScadenze)Utility.clone(docScadDefault);
                                docScad.setDataScadenza(dataScadenzaTS);
                                docScad.setTotale(importoRata);
                                mappaScadenze.put(iii, docScad);
                            }
                            iii++;
                        }
                    }
                    ii++;
                }
                docIn.setListaDocScadenze(mappaScadenze);
            }
            //Se non ha impostato scadenze
            if (docIn.getListaDocScadenze() == null || docIn.getListaDocScadenze().isEmpty()) {
                LinkedHashMap mappaScadenze = new LinkedHashMap();
                mappaScadenze.put(1, docScadDefault);
                docIn.setListaDocScadenze(mappaScadenze);
            }

        }

        return docIn;
    }

    public void setMappaFiltriFromRaggruppa(ChiaveValore cvGruppo, HashMap mappaFiltri) {
        if (cvGruppo == null || mappaFiltri == null) {
            return;
        }
        String gruppoSel = ((String)cvGruppo.getChiave());
        String strGruppoSel = "";

        LinkedList listaGruppo = (LinkedList)cvGruppo.getValore();
        if (listaGruppo == null || listaGruppo.isEmpty()) {
            return;
        }
        int numeroObj = listaGruppo.size();
        strGruppoSel = numeroObj > 0 ? gruppoSel + "(" + listaGruppo.size() + ")" : "";

        LinkedList listaIdObjSearch = new LinkedList();
        String nomeFiltroListaID = "";
        String nomeGruppoSel = "";
        String nomeStrGruppoSel = "";

        Iterator iter = listaGruppo.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj != null) {
                if (obj instanceof CentroCosto) {
                    CentroCosto ccSearch = (CentroCosto)obj;
                    strGruppoSel = numeroObj == 1 ? ccSearch.getNome() : strGruppoSel;
                    nomeFiltroListaID = "fListaIdCentriCosto";
                    nomeGruppoSel = "gruppoCC";
                    nomeStrGruppoSel = "strGruppoCC";
                    listaIdObjSearch.add(ccSearch.getId());

                } else if (obj instanceof Cliente) {
                    Cliente clienteSearch = (Cliente)obj;
                    strGruppoSel = numeroObj == 1 ? (clienteSearch.getNome() + " " + clienteSearch.getCognome()) : strGruppoSel;
                    nomeFiltroListaID = "fListaIdClienti";
                    nomeGruppoSel = "gruppoCli";
                    nomeStrGruppoSel = "strGruppoCli";
                    listaIdObjSearch.add(clienteSearch.getId());

                } else if (obj instanceof Fornitore) {
                    Fornitore fornitoreSearch = (Fornitore)obj;
                    strGruppoSel = numeroObj == 1 ? (fornitoreSearch.getNome() + " " + fornitoreSearch.getCognome()) : strGruppoSel;
                    nomeFiltroListaID = "fListaIdFornitori";
                    nomeGruppoSel = "gruppoFor";
                    nomeStrGruppoSel = "strGruppoFor";
                    listaIdObjSearch.add(fornitoreSearch.getId());

                } else if (obj instanceof Banca) {
                    Banca bancaSearch = (Banca)obj;
                    strGruppoSel = numeroObj == 1 ? bancaSearch.getCodice() : strGruppoSel;
                    nomeFiltroListaID = "fListaIdBanche";
                    nomeGruppoSel = "gruppoBank";
                    nomeStrGruppoSel = "strGruppoBank";
                    listaIdObjSearch.add(bancaSearch.getId());

                }
            }
        }

        mappaFiltri.put(nomeFiltroListaID, listaIdObjSearch);
        mappaFiltri.put(nomeGruppoSel, gruppoSel);
        mappaFiltri.put(nomeStrGruppoSel, strGruppoSel);
    }

}
