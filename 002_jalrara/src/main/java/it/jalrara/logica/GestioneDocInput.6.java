package it.jalrara.logica;

import it.jalrara.bean.Banca;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Seduta;
import it.jalrara.bean.Utente;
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

    public HashMap getValorizzazioneConFiltri(LinkedList listaDocIn, HashMap mappaFiltri) {
        HashMap retVal = new HashMap();

        //// FILTRI //////////////////////////
        LinkedList listaIdCentriCosto = (LinkedList) mappaFiltri.get("fListaIdCentriCosto");
        LinkedList listaIdClienti = (LinkedList) mappaFiltri.get("fListaIdClienti");
        LinkedList listaIdFornitori = (LinkedList) mappaFiltri.get("fListaIdFornitori");
        LinkedList listaIdBanche = (LinkedList) mappaFiltri.get("fListaIdBanche");

        boolean filtroCC = listaIdCentriCosto != null && !listaIdCentriCosto.isEmpty();
        boolean filtroCli = listaIdClienti != null && !listaIdClienti.isEmpty();
        boolean filtroForn = listaIdFornitori != null && !listaIdFornitori.isEmpty();
        boolean filtroBank = listaIdBanche != null && !listaIdBanche.isEmpty();

        String dataRangeEmesso = (String) mappaFiltri.get("fDataRangeEmesso");
        long dataEmessoInizioTS = -1;
        long dataEmessoEndTS = Long.MAX_VALUE;
        if (dataRangeEmesso != null && !"".equals(dataRangeEmesso) && dataRangeEmesso.contains("-")) {
            String strTmp[] = dataRangeEmesso.split("-");
            dataEmessoInizioTS = Long.parseLong((strTmp.length > 0)
                            ? strTmp[0] : "-1");
            dataEmessoEndTS = Long.parseLong((strTmp.length > 1)
                            ? strTmp[1] : "-1");
        }

        String dataRangeScad = (String) mappaFiltri.get("fDataRangeScad");
        long dataScadInizioTS = -1;
        long dataScadEndTS = Long.MAX_VALUE;
        if (dataRangeScad != null && !"".equals(dataRangeScad) && dataRangeScad.contains("-")) {
            String strTmp[] = dataRangeScad.split("-");
            dataScadInizioTS = Long.parseLong((strTmp.length > 0)
                            ? strTmp[0] : "-1");
            dataScadEndTS = Long.parseLong((strTmp.length > 1)
                            ? strTmp[1] : "-1");
        }

        String dataRangeEvaso = (String) mappaFiltri.get("fDataRangeEvaso");
        Boolean docEvaso = (Boolean) mappaFiltri.get("fEvaso");
        if (docEvaso != null && !docEvaso) {
            dataRangeEvaso = "-";
        }
        long dataEvasoInizioTS = -1;
        long dataEvasoEndTS = Long.MAX_VALUE;
        if (dataRangeEvaso != null && !"".equals(dataRangeEvaso) && dataRangeEvaso.contains("-")) {
            String strTmp[] = dataRangeEvaso.split("-");
            dataEvasoInizioTS = Long.parseLong((strTmp.length > 0)
                            ? strTmp[0] : "-1");
            dataEvasoEndTS = Long.parseLong((strTmp.length > 1)
                            ? strTmp[1] : "-1");
        }

        double totaleEmesso = 0;
        double totaleEmessoIN = 0;
        double totaleEmessoOUT = 0;

        HashMap totaleEvasoPerBanca = new HashMap();
        HashMap totalePrevistoPerBanca = new HashMap();
        HashMap totaleImponibilePerCC = new HashMap();
        HashMap totaleIvaPerCC = new HashMap();

        double totaleImponibile = 0;
        double totaleImponibileIN = 0;
        double totaleImponibileOUT = 0;
        double totaleIva = 0;
        double totaleIvaIN = 0;
        double totaleIvaOUT = 0;

        double totaleEvaso = 0;
        double totalePrevisto = 0;
        double totDaPagare = 0;
        double totDaIncassare = 0;
        double saldoNonEvaso = 0;

        Iterator iter = listaDocIn.iterator();
        while (iter.hasNext()) {
            DocumentoInput docIn = (DocumentoInput) iter.next();
            if (docIn != null) {
                String tipoDocIn = getTipoDocIn(docIn);

                long dataEmessoTS = Long.parseLong(docIn.getDataEmissione());
                if (dataEmessoTS >= dataEmessoInizioTS && dataEmessoTS <= dataEmessoEndTS) {
                    // FILTRATO PER DATA EMISSIONE
                    if ("USCITA".equals(tipoDocIn)) {
                        totaleEmesso = Utility.arrotonda(totaleEmesso - docIn.getTotaleDoc(), 2);
                        totaleEmessoOUT = Utility.arrotonda(totaleEmessoOUT - docIn.getTotaleDoc(), 2);
                    } else if ("ENTRATA".equals(tipoDocIn)) {
                        totaleEmesso = Utility.arrotonda(totaleEmesso + docIn.getTotaleDoc(), 2);
                        totaleEmessoIN = Utility.arrotonda(totaleEmessoIN + docIn.getTotaleDoc(), 2);
                    }

                    // Lista CC
                    if (docIn.getListaDocCentriCosto() != null && !docIn.getListaDocCentriCosto().isEmpty()) {
                        Iterator iCC = docIn.getListaDocCentriCosto().keySet().iterator();
                        while (iCC.hasNext()) {
                            DocumentoInputCentri docCC = (DocumentoInputCentri) docIn.getListaDocCentriCosto().get(iCC.next());
                            if (docCC.getCentroCosto() != null) {
                                if (!filtroCC || (listaIdCentriCosto != null && listaIdCentriCosto.contains(docCC.getCentroCosto().getId()))) {
                                    Integer idCC = docCC.getCentroCosto().getId();
                                    if ("USCITA".equals(tipoDocIn)) {
                                        totaleImponibile = Utility.arrotonda(totaleImponibile - docCC.getImponibile(), 2);
                                        totaleImponibileOUT = Utility.arrotonda(totaleImponibileOUT - docCC.getImponibile(), 2);
                                        double totImpTmp = totaleImponibilePerCC.get(idCC) == null ? 0
                                                        : ((Double) totaleImponibilePerCC.get(idCC)).doubleValue();
                                        totaleImponibilePerCC.put(idCC, Utility.arrotonda(totImpTmp - docCC.getImponibile(), 2));

                                        totaleIva = Utility.arrotonda(totaleIva - docCC.getIva(), 2);
                                        totaleIvaOUT = Utility.arrotonda(totaleIvaOUT - docCC.getIva(), 2);
                                        double totIvaTmp = totaleIvaPerCC.get(idCC) == null ? 0
                                                        : ((Double) totaleIvaPerCC.get(idCC)).doubleValue();
                                        totaleIvaPerCC.put(idCC, Utility.arrotonda(totIvaTmp - docCC.getIva(), 2));
                                    } else if ("ENTRATA".equals(tipoDocIn)) {
                                        totaleImponibile = Utility.arrotonda(totaleImponibile + docCC.getImponibile(), 2);
                                        totaleImponibileIN = Utility.arrotonda(totaleImponibileIN + docCC.getImponibile(), 2);
                                        double totImpTmp = totaleImponibilePerCC.get(idCC) == null ? 0
                                                        : ((Double) totaleImponibilePerCC.get(idCC)).doubleValue();
                                        totaleImponibilePerCC.put(idCC, Utility.arrotonda(totImpTmp + docCC.getImponibile(), 2));
                                        totaleIva = Utility.arrotonda(totaleIva + docCC.getIva(), 2);
                                        totaleIvaIN = Utility.arrotonda(totaleIvaIN + docCC.getIva(), 2);
                                        double totIvaTmp = totaleIvaPerCC.get(idCC) == null ? 0
                                                        : ((Double) totaleIvaPerCC.get(idCC)).doubleValue();
                                        totaleIvaPerCC.put(idCC, Utility.arrotonda(totIvaTmp + docCC.getIva(), 2));
                                    }
                                }
                            }
                        }
                    }
                }

                // Lista Scadenze
                if (docIn.getListaDocScadenze() != null && !docIn.getListaDocScadenze().isEmpty()) {
                    Iterator iSca = docIn.getListaDocScadenze().keySet().iterator();
                    while (iSca.hasNext()) {
                        DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iSca.next());
                        if (docScad.getMyBanca() != null && docScad.getMyBanca().getId() != -1 && (!filtroBank || (listaIdBanche != null && listaIdBanche.contains(docScad.getMyBanca().getId())))) {
                            Integer idBanca = docScad.getMyBanca().getId();

                            long dataScadTS = Long.parseLong(docScad.getDataScadenza());
                            if (dataScadTS >= dataScadInizioTS && dataScadTS <= dataScadEndTS) {
                                // FILTRATO PER DATA SCADENZA
                                if ("USCITA".equals(tipoDocIn)) {
                                    totalePrevisto = Utility.arrotonda(totalePrevisto - docScad.getTotale(), 2);
                                    double totBancaTmp = totalePrevistoPerBanca.get(idBanca) == null ? 0
                                                    : ((Double) totalePrevistoPerBanca.get(idBanca)).doubleValue();
                                    totalePrevistoPerBanca.put(idBanca, Utility.arrotonda(totBancaTmp - docScad.getTotale(), 2));

                                    if (docEvaso != null && !docEvaso) {
                                        if (docScad.getDataEvaso() == null || "".equals(docScad.getDataEvaso())) {
                                            totDaPagare = Utility.arrotonda(totDaPagare + docScad.getTotale(), 2);
                                            saldoNonEvaso = Utility.arrotonda(saldoNonEvaso - docScad.getTotale(), 2);
                                        }
                                    }
                                } else if ("ENTRATA".equals(tipoDocIn)) {
                                    totalePrevisto = Utility.arrotonda(totalePrevisto + docScad.getTotale(), 2);
                                    double totBancaTmp = totalePrevistoPerBanca.get(idBanca) == null ? 0
                                                    : ((Double) totalePrevistoPerBanca.get(idBanca)).doubleValue();
                                    totalePrevistoPerBanca.put(idBanca, Utility.arrotonda(totBancaTmp + docScad.getTotale(), 2));

                                    if (docEvaso != null && !docEvaso) {
                                        if (docScad.getDataEvaso() == null || "".equals(docScad.getDataEvaso())) {
                                            totDaIncassare = Utility.arrotonda(totDaIncassare + docScad.getTotale(), 2);
                                            saldoNonEvaso = Utility.arrotonda(saldoNonEvaso + docScad.getTotale(), 2);
                                        }
                                    }
                                }
                            }

                            // FILTRATO PER DATA EVASO
                            if (docScad.getDataEvaso() != null && !"".equals(docScad.getDataEvaso())) {
                                long dataEvasoTS = Long.parseLong(docScad.getDataEvaso());
                                if (dataEvasoTS >= dataEvasoInizioTS && dataEvasoTS <= dataEvasoEndTS) {
                                    if ("USCITA".equals(tipoDocIn)) {
                                        totaleEvaso = Utility.arrotonda(totaleEvaso - docScad.getTotale(), 2);
                                        double totBancaTmp = totaleEvasoPerBanca.get(idBanca) == null ? 0
                                                        : ((Double) totaleEvasoPerBanca.get(idBanca)).doubleValue();
                                        totaleEvasoPerBanca.put(idBanca, Utility.arrotonda(totBancaTmp - docScad.getTotale(), 2));
                                    } else if ("ENTRATA".equals(tipoDocIn)) {
                                        totaleEvaso = Utility.arrotonda(totaleEvaso + docScad.getTotale(), 2);
                                        double totBancaTmp = totaleEvasoPerBanca.get(idBanca) == null ? 0
                                                        : ((Double) totaleEvasoPerBanca.get(idBanca)).doubleValue();
                                        totaleEvasoPerBanca.put(idBanca, Utility.arrotonda(totBancaTmp + docScad.getTotale(), 2));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        retVal.put("totaleEvasoPerBanca", totaleEvasoPerBanca);
        retVal.put("totalePrevistoPerBanca", totalePrevistoPerBanca);
        retVal.put("totaleImponibilePerCC", totaleImponibilePerCC);
        retVal.put("totaleIvaPerCC", totaleIvaPerCC);

        retVal.put("totaleEmesso", totaleEmesso);
        retVal.put("totaleEmessoIN", totaleEmessoIN);
        retVal.put("totaleEmessoOUT", totaleEmessoOUT);

        retVal.put("totaleEvaso", totaleEvaso);
        retVal.put("totalePrevisto", totalePrevisto);

        retVal.put("totaleImponibile", totaleImponibile);
        retVal.put("totaleImponibileIN", totaleImponibileIN);
        retVal.put("totaleImponibileOUT", totaleImponibileOUT);

        retVal.put("totaleIva", totaleIva);
        retVal.put("totaleIvaIN", totaleIvaIN);
        retVal.put("totaleIvaOUT", totaleIvaOUT);

        retVal.put("totDaPagare", totDaPagare);
        retVal.put("totDaIncassare", totDaIncassare);
        retVal.put("saldoNonEvaso", saldoNonEvaso);

        return retVal;
    }

    public DocumentoInput creaDocInputFromFattura(Connection conn, Utente utente, DocumentoFattura docFATT, ResourceBundle rb) throws SQLException {
        DocumentoInput docIn = new DocumentoInput();
        String idUser = (utente != null ? utente.getIdUser() : null);

        String codiceDoc = "Fatt." + docFATT.getNumero() + "-" + docFATT.getAnno();

        docIn.setIdObjectRif(docFATT.getId());
        docIn.setNomeObjectRif("Fattura");

        docIn.setCodiceDoc(codiceDoc);
        docIn.setContatto(docFATT.getCliente());
        docIn.setDataEmissione(docFATT.getData());

        String descrizione = codiceDoc + " " + docFATT.getCliente().getNome() + " " + docFATT.getCliente().getCognome();
        docIn.setDescrizione(descrizione);

        docIn.setListaDocCentriCosto(null);
        docIn.setListaDocScadenze(null);

        docIn.setOwner(idUser);

        GestioneFatture gestFatt = new GestioneFatture();

        HashMap mappaDatiFattura = gestFatt.getMappaReplaceFattura(docFATT, rb);
        gestFatt.aggiornaValoriCalcoli(conn, rb, docFATT, mappaDatiFattura);

        StringUtility.getValueFromKey(mappaDatiFattura, "{#numeroDoc}", "-");
        StringUtility.getValueFromKey(mappaDatiFattura, "{#numeroArticoli}", "");
        String imponibile = StringUtility.getValueFromKey(mappaDatiFattura, "{#imponibileTotDouble}", "");
        String ivaTot = StringUtility.getValueFromKey(mappaDatiFattura, "{#ivaTotDouble}", "");
        String totaleDoc = StringUtility.getValueFromKey(mappaDatiFattura, "{#totaleDocDouble}", "");

        double importoTotale = Double.parseDouble(totaleDoc);
        docIn.setTotaleDoc(importoTotale);

        LinkedHashMap mappaCentro = new LinkedHashMap();
        DocumentoInputCentri docCentro = new DocumentoInputCentri();
        docCentro.setIdDocInput(docIn.getId());

        // CC PREFERITO
        LinkedList listaFatt = new LinkedList();
        listaFatt.add(docFATT);
        HashMap mappaCCPref = gestFatt.getMappaCCPreferitoFromListaFatture(conn, listaFatt, rb);
        docCentro.setCentroCosto((CentroCosto) mappaCCPref.get(docFATT.getId()));

        docCentro.setDescrizione(descrizione);
        docCentro.setImponibile(Double.parseDouble(imponibile));
        docCentro.setIva(Double.parseDouble(ivaTot));
        docCentro.setTotale(importoTotale);
        docCentro.setOwner(idUser);

        mappaCentro.put(1, docCentro);
        docIn.setListaDocCentriCosto(mappaCentro);

        // BANCA PREFERITA
        Banca myBanca = null;
        if (docFATT.getMyBanca() != null && -1 != docFATT.getMyBanca().getId()) {
            myBanca = docFATT.getMyBanca();
        } else {
            GestioneMyBanca gestMyBanca = new GestioneMyBanca();
            myBanca = gestMyBanca.getMyBancaFromId(conn, gestMyBanca.getIdBancaPreferita(conn), rb);
        }

        // Verifico se è stato pagato tutto
        GestioneSedute gestSedute = new GestioneSedute();
        Seduta sedutaSearch = new Seduta();
        sedutaSearch.setIdFattura((docFATT != null ? docFATT.getId() : -1));

        LinkedHashMap mappaFiltri = new LinkedHashMap();
        mappaFiltri.put("fOggetto", sedutaSearch);
        LinkedList listaSedute = gestSedute.getElencoSedutaFromListaID(conn, gestSedute.getElencoIdSedute(conn, mappaFiltri, "", "and", ""), rb);

        boolean seduteTuttePagate = true;
        Iterator iSed = listaSedute.iterator();
        while (iSed.hasNext()) {
            Seduta seduta = (Seduta) iSed.next();

            if ("".equals(seduta.getDataPagamento())) {
                seduteTuttePagate = false;
            }

            // Cancellazione documenti collegati
            DocumentoInput docInSearch = new DocumentoInput();
            docInSearch.setIdObjectRif(seduta.getId());
            docInSearch.setNomeObjectRif("Seduta");

            LinkedList listaIdDocIn = getElencoIdDocInput(conn, docInSearch, utente, "and", "");
            Iterator iDel = listaIdDocIn.iterator();
            while (iDel.hasNext()) {
                Integer idDocIn = (Integer) iDel.next();
                deleteDocumentoInput(conn, idDocIn);
            }
        }

        if (!listaSedute.isEmpty() && seduteTuttePagate) {
            seduteTuttePagate = true;
        } else {
            seduteTuttePagate = false;
        }

        //  Previsione
        LinkedHashMap mappaScadenze = new LinkedHashMap();

        // controllo se ho la condizione di pagamento collegata
        GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
        LinkedList listaDate = new LinkedList();
        if (docFATT.getContabile() != null && docFATT.getContabile().getCondizioniPagamento() != null) {
            listaDate = gestCond.getTerminiPagamento(docFATT.getContabile().getCondizioniPagamento(), docFATT.getDataInizioCalcoloPagamenti());
        } else {
            listaDate.add(docIn.getDataEmissione());
        }

        if (listaDate != null && !listaDate.isEmpty()) {
            double importoRata = (importoTotale > 0 ? Utility.arrotonda(importoTotale / listaDate.size(), 2) : 0);
            double totalePagato = 0;
            for (int i = 0; i < listaDate.size(); i++) {
                String dataScadenza = (String) listaDate.get(i);
                // l'ultima rata assorbe il resto degli arrotondamenti
                if (i == listaDate.size() - 1) {
                    importoRata = Utility.arrotonda(importoTotale - totalePagato, 2);
                }
                totalePagato += importoRata;

                DocumentoInputScadenze docScad = new DocumentoInputScadenze();
                docScad.setIdDocInput(docIn.getId());
                docScad.setGeneraPromemoria("SI");
                docScad.setDataScadenza(dataScadenza);
                docScad.setDataEvaso((seduteTuttePagate ? dataScadenza : ""));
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
}
