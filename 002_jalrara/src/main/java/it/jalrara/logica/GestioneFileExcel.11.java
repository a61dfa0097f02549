package it.jalrara.logica;
import it.jalrara.bean.ArticoloOrdineFornitore;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.DocumentoOrdineFornitore;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {

    /**
     * Costruisce le sheet (documenti e articoli) degli ordini fornitore indicati in listaID.
     *
     * @return la lista di {@link DatiSheetXls}
     */
    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaOrdForn(Connection conn, LinkedList listaID, String tipo, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
        DatiSheetXls datiSheet;
        LinkedList<String> listaGruppoColonne;
        LinkedList<String> listaNomiColonne;
        LinkedList<LinkedList<Object>> listaRighe;
        LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
        try {
            if (listaID != null && !listaID.isEmpty()) {
                //creo la sheet per i documenti
                GestioneOrdineFornitore gestDoc = new GestioneOrdineFornitore();
                //creo lo strTipo
                String strTipo = "---";
                if ("ORDINEFORN".equals(tipo)) {
                    strTipo = StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipoOrdForn", "");
                }
                //*******  SHEET GENERALE *************
                datiSheet = new DatiSheetXls();
                //nomeSheet
                datiSheet.setNomeSheet("doc-" + strTipo);
                //colonne
                listaGruppoColonne = new LinkedList<String>();
                listaNomiColonne = new LinkedList<String>();
                //listaValoriRiga
                listaRighe = new LinkedList<LinkedList<Object>>();
                //-- dati generali documento --
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.numeroOrdForn", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataOrdForn", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.causaleMagazzino", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.generaMovimentoMagazzino", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.generaCostoPrezzo", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.vostroRiferimento", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipo", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.fornitore", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.annotazioni", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.stato", ""));
                //--- destinazione merce --
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tempiConsegna", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.cliente", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.indirizzo", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.citta", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.cap", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.provincia", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.telefono", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.fax", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.nazione", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.mail", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.mobile", ""));
                listaGruppoColonne.add("Destinazione");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestSede.riferimento", ""));
                //-- dati contabili --
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.banca", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.iban", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.abi", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.cab", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.condPay", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFornitore.aliquotaIva", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.myBanca", ""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataInizioCalcoloPagamenti", ""));
                //--- importi documento --
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("Lordo");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("Netto");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("Imponibile");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("iva");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("tot. Doc.");
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("tot. Pagare");
                //recupero l' elenco dei documenti su cui riportare i dati
                LinkedList listaOrdForn = gestDoc.getElencoOrdFornFromListaID(conn, listaID, rb);
                if (listaOrdForn.size() > 0) {
                    for (Iterator iOrdForn = listaOrdForn.iterator(); iOrdForn.hasNext();) {
                        DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore) iOrdForn.next();
                        if (docOrdForn != null) {
                            //dati extra dal documento (opzionali)
                            String strCausale = "---";
                            try {
                                strCausale = docOrdForn.getCausaleMagazzino().getNome();
                            } catch (Exception e) {
                            }
                            String strCodPay = "---";
                            try {
                                strCodPay = docOrdForn.getContabile().getCondizioniPagamento().getCodice();
                            } catch (Exception e) {
                            }
                            String strAliquotaOrdForn = "---";
                            try {
                                strAliquotaOrdForn = docOrdForn.getContabile().getAliquotaIva().getNome();
                            } catch (Exception e) {
                            }
                            //stato
                            String strStato = "---";
                            try {
                                strStato = docOrdForn.getStato().getNome();
                            } catch (Exception e) {
                            }
                            //genera movimento
                            String strGeneraMovMag = "SI";
                            if ("NO".equals(docOrdForn.getGeneraMovMag())) {
                                strGeneraMovMag = "NO";
                            }
                            //genera c/p/i
                            String strGeneraCPI = "SI";
                            if ("NO".equals(docOrdForn.getGeneraCostoPrezzo())) {
                                strGeneraCPI = "NO";
                            }
                            //myBanca
                            String strMyBanca = "---";
                            try {
                                strMyBanca = docOrdForn.getMyBanca().getBanca();
                            } catch (Exception e) {
                            }
                            //mappa dati relativi al documento
                            HashMap mappaDatiOrdForn = gestDoc.getMappaDatiOrdineFornitorePerForm(docOrdForn);
                            LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
                            //valori mappa
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "numeroOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataOrdForn", ""), "dd-MM-yyyy"));
                            //valori dati extra
                            listaValoriRiga.add(strCausale);
                            listaValoriRiga.add(strGeneraMovMag);
                            listaValoriRiga.add(strGeneraCPI);
                            //valori mappa
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "vostroRiferimentoOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tipoOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceFornOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "nomeFornOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeFornOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "annotazioniOrdForn", ""));
                            //dati extra
                            listaValoriRiga.add(strStato);
                            //valori
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tempiConsegnaOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceCliOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeCliOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "indirizzoDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "cittaDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "capDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "provinciaDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "telefonoDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "faxDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "nazioneDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "mailDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "mobileDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "riferimentoDestinazioneOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "bancaFornOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "ibanFornOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "abiFornOrdForn", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "cabFornOrdForn", ""));
                            listaValoriRiga.add(strCodPay);
                            listaValoriRiga.add(strAliquotaOrdForn);
                            listaValoriRiga.add(strMyBanca);
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataInizioCalcoloPagamentiOrdForn", ""), "dd-MM-yyyy"));
                            //--- importi dalla mappa calcoli ---
                            HashMap mappaTotali = new HashMap();
                            gestDoc.aggiornaValoriCalcoli(conn, rb, docOrdForn, mappaTotali);
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#lordoMerce}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#nettoMerce}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#ivaTot}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totaleDoc}", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totalePagare}", ""));
                            //inserisco la riga nella lista di righe
                            listaRighe.add(listaValoriRiga);
                        }
                    }
                }
                //aggiungo alla sheet generale
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);

                //*******  SHEET ARTICOLI *************
                datiSheet = new DatiSheetXls();
                //nomeSheet
                datiSheet.setNomeSheet("Articoli");
                //colonne
                listaGruppoColonne = new LinkedList<String>();
                listaNomiColonne = new LinkedList<String>();
                //listaValoriRiga
                listaRighe = new LinkedList<LinkedList<Object>>();
                //-- dati generali documento --
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.numeroOrdForn", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.dataOrdForn", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.tipo", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestOrdineFornitore.fornitore", ""));
                //importo
                listaGruppoColonne.add("Importi");
                listaNomiColonne.add("Imponibile");
                //--  ARTICOLI --
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.codice", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.descrizione", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.unitaMisura", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.qta", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.prezzo", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.sconto", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.imponibile", ""));
                listaGruppoColonne.add("Articoli");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.iva", ""));
                if (listaOrdForn.size() > 0) {
                    for (Iterator iOrdForn = listaOrdForn.iterator(); iOrdForn.hasNext();) {
                        DocumentoOrdineFornitore docOrdForn = (DocumentoOrdineFornitore) iOrdForn.next();
                        //recupero la mappa degli articoli
                        if (docOrdForn != null) {
                            LinkedHashMap mappaArticoli = docOrdForn.getMappaArticoli();
                            for (Iterator iMapArt = mappaArticoli.keySet().iterator(); iMapArt.hasNext();) {
                                //recupero l' articolo
                                ArticoloOrdineFornitore articolo = (ArticoloOrdineFornitore) mappaArticoli.get(iMapArt.next());
                                LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
                                //mappa dati relativi al documento
                                HashMap mappaDatiOrdForn = gestDoc.getMappaDatiOrdineFornitorePerForm(docOrdForn);
                                //valori mappa
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "numeroOrdForn", ""));
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiOrdForn, "dataOrdForn", ""), "dd-MM-yyyy"));
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "tipoOrdForn", ""));
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiOrdForn, "codiceFornOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "nomeFornOrdForn", "") + " " + StringUtility.getValueFromKey(mappaDatiOrdForn, "cognomeFornOrdForn", ""));
                                //mappa totali del documento
                                HashMap mappaTotali = new HashMap();
                                gestDoc.aggiornaValoriCalcoli(conn, rb, docOrdForn, mappaTotali);
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", ""));
                                listaValoriRiga.add(articolo.getCodiceArticolo());
                                //descrizione
                                String strDescrizione = StringUtility.aCapoToBR_html(articolo.getDescrizione());
                                listaValoriRiga.add(strDescrizione);
                                //unità misura
                                String strUnitaMisura = "";
                                if (articolo.getUnitaMisura() != null) {
                                    strUnitaMisura = articolo.getUnitaMisura().getCodice();
                                }
                                //aliquota
                                String strAliquota = "";
                                if (articolo.getAliquotaIva() != null) {
                                    strAliquota = articolo.getAliquotaIva().getCodice();
                                }
                                //inserisco i dati nella riga
                                listaValoriRiga.add(strUnitaMisura);
                                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getQta()));
                                listaValoriRiga.add(Utility.arrotonda(articolo.getPrezzoBase(), 2) + "€");
                                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getSconto()) + "%");
                                listaValoriRiga.add(Utility.arrotonda(articolo.getImponibile(), 2) + "€");
                                listaValoriRiga.add(strAliquota);
                                //aggiungo la riga all' elenco di righe
                                listaRighe.add(listaValoriRiga);
                            }
                        }
                    }
                }
                //aggiungo la sheet articoli
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return listaDatiSheet;
    }
}
