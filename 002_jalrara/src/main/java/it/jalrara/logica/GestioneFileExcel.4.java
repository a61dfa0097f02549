package it.jalrara.logica;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.DocumentoFattura;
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
     * Builds the spreadsheet data sheets (document rows and item rows) for the invoices in listaID.
     */
    public LinkedList <DatiSheetXls> getListaDatiSheetXlsFromMappaFatture(Connection conn,
            LinkedList listaID, 
            String tipo,
            LinkedHashMap mappaValoriExtra, 
            ResourceBundle rb) {
        LinkedList <DatiSheetXls> listaDatiSheet = new LinkedList <DatiSheetXls> ();
        try {
            if (listaID != null && !listaID.isEmpty()) {
                GestioneFatture gestDoc = new GestioneFatture();
                GestioneSettaggi gestSet = new GestioneSettaggi();
                GestioneCondizionePagamento gestCondPay = new GestioneCondizionePagamento();
                gestCondPay.getElencoCondizioniPagamento(conn, -1, null, null, false, rb);
                gestSet.getElencoAliquoteIva(conn, rb, true);
                gestDoc.getElencoStatoFattura(rb);
                String strTipo = "---";
                if ("STDNCRE".equals(tipo)) {
                    strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoFattura", "");
                } else {
                    if ("PREORDCON".equals(tipo)) {
                        strTipo = StringUtility.getStrLocale(rb, "gestFattura.tipoPreventivo", "").substring(0, 4);
                        strTipo = strTipo + StringUtility.getStrLocale(rb, "gestFattura.tipoOrdine", "").substring(0, 4);
                        strTipo = strTipo + StringUtility.getStrLocale(rb, "gestFattura.tipoConsuntivo", "").substring(0, 4);
                    }
                }
                
                DatiSheetXls datiSheet = new DatiSheetXls();
                datiSheet.setNomeSheet("doc-" + strTipo);
                LinkedList <String> listaGruppoColonne = new LinkedList <String> ();
                LinkedList <String> listaNomiColonne = new LinkedList <String> ();
                LinkedList <LinkedList <Object>> listaRighe = new LinkedList <LinkedList <Object>> ();
                // riga colonne
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.numeroFattura", "")); // 0
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.dataFattura", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.vostroRiferimento", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.tipo", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.codiceCliente", "")); 
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.codiceAgente", "")); // 5
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.stato", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.banca", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.iban", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.abi", "")); 
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.cab", "")); // 10
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.condPay", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.aliquotaIva", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.rif8A", ""));
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.inizio8A", "")); 
                listaGruppoColonne.add("Contabile"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.fine8A", ""));        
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

                LinkedList listaFatture = gestDoc.getElencoFattureFromListaID(conn, listaID, rb);
                if (listaFatture.size() > 0) {
                    Iterator iFATT = listaFatture.iterator();
                    while (iFATT.hasNext()) {
                        DocumentoFattura docFATT = (DocumentoFattura)iFATT.next();
                        if (docFATT != null) {
                            String strCodPay = "---";
                            try {
                                strCodPay = docFATT.getContabile().getCondizioniPagamento().getCodice();
                            } catch (Exception e) {
                            }
                            String strAliquota = "---";
                            String codAliquotaFattura = "---";
                            try {
                                strAliquota = docFATT.getContabile().getAliquotaIva().getNome();
                                codAliquotaFattura = docFATT.getContabile().getAliquotaIva().getCodice();
                            } catch (Exception e) {
                            }
                            String strStato = "---";
                            try {
                                strStato = docFATT.getStato().getNome();
                            } catch (Exception e) {
                            }

                            HashMap mappaDatiFattura = gestDoc.getMappaDatiFatturaPerForm(docFATT);
                            // riga valori
                            LinkedList<Object> listaValoriRiga = new LinkedList <Object> ();
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "numeroFattura", "") ); // 0
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "dataFattura", ""), "dd-MM-yyyy") ); // 1
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "vostroRiferimentoFattura", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "tipoFattura", "") ); 
                            String cliente = StringUtility.getValueFromKey(mappaDatiFattura, "codiceCliFattura", "")
                                               + " " + StringUtility.getValueFromKey(mappaDatiFattura, "nomeCliFattura", "")
                                               + " " + StringUtility.getValueFromKey(mappaDatiFattura, "cognomeCliFattura", "");
                            listaValoriRiga.add(cliente);
                            String agente = StringUtility.getValueFromKey(mappaDatiFattura, "codiceAgenteFattura", "")
                                               + " " + StringUtility.getValueFromKey(mappaDatiFattura, "nomeAgenteFattura", "");
                            listaValoriRiga.add(agente); // 5
                            listaValoriRiga.add(strStato);
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "bancaCliFattura", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "ibanCliFattura", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "abiCliFattura", ""));
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "cabCliFattura", "")); // 10
                            listaValoriRiga.add(strCodPay); 
                            listaValoriRiga.add(strAliquota); 
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "rifAliquotaIva8ACont", ""));
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "inizio8ACont", ""), "dd-MM-yyyy") ); 
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "fine8ACont", ""), "dd-MM-yyyy") ); 
                            HashMap mappaTotali = new HashMap();
                            gestDoc.aggiornaValoriCalcoli(conn, rb, docFATT, mappaTotali);
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#lordoMerce}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#nettoMerce}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#ivaTot}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totaleDoc}", "") );
                            listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#totalePagare}", "") );
                            listaRighe.add(listaValoriRiga);
                        }
                    }
                }
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);

                // *** Articoli
                datiSheet = new DatiSheetXls();
                datiSheet.setNomeSheet("Articoli");
                listaGruppoColonne = new LinkedList <String> ();
                listaNomiColonne = new LinkedList <String> ();
                listaRighe = new LinkedList <LinkedList <Object>> ();
                // riga colonne
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.numeroFattura", "")); // 0
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.dataFattura", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.tipo", ""));
                listaGruppoColonne.add("Generale"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestFattura.codiceCliente", "")); 
                listaGruppoColonne.add("Importi"); 
                listaNomiColonne.add("Imponibile");        
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.codice","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.descrizione","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.unitaMisura","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.qta","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.prezzo","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.sconto","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.imponibile","")); 
                listaGruppoColonne.add("Articoli"); 
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "getInfoArticoliCP.iva","")); 

                if (listaFatture.size() > 0) {
                    Iterator iFATT = listaFatture.iterator();
                    while (iFATT.hasNext()) {
                        DocumentoFattura docFATT = (DocumentoFattura)iFATT.next();
                        if (docFATT != null) {
                            LinkedHashMap mappaArticoli = docFATT.getMappaArticoli();
                            // recupero la lista articoli
                            Iterator iMapArt = mappaArticoli.keySet().iterator();
                            while (iMapArt.hasNext()) {
                                Object articoloObj = mappaArticoli.get(iMapArt.next());
                                ArticoloFattura articolo = (ArticoloFattura)articoloObj;
                                // riga valori
                                LinkedList <Object> listaValoriRiga = new LinkedList <Object> ();
                                HashMap mappaDatiFattura = gestDoc.getMappaDatiFatturaPerForm(docFATT);
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "numeroFattura", "") ); // 0
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiFattura, "dataFattura", ""), "dd-MM-yyyy")  );
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiFattura, "tipoFattura", "") ); 
                                String cliente = StringUtility.getValueFromKey(mappaDatiFattura, "codiceCliFattura", "")
                                                   + " " + StringUtility.getValueFromKey(mappaDatiFattura, "nomeCliFattura", "")
                                                   + " " + StringUtility.getValueFromKey(mappaDatiFattura, "cognomeCliFattura", "");
                                listaValoriRiga.add(cliente);
                                // calcoli
                                HashMap mappaTotali = new HashMap();
                                gestDoc.aggiornaValoriCalcoli(conn, rb, docFATT, mappaTotali);
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaTotali, "{#imponibileTot}", "") ); 
                                listaValoriRiga.add(articolo.getCodiceArticolo()); 
                                String strDescrizione = StringUtility.aCapoToBR_html(articolo.getDescrizione());
                                listaValoriRiga.add(strDescrizione); 
                                String strUnitaMisura = "";
                                if (articolo.getUnitaMisura() != null) {
                                    strUnitaMisura = articolo.getUnitaMisura().getCodice();
                                }
                                String strAliquota = "";
                                if (articolo.getAliquotaIva() != null) {
                                    strAliquota = articolo.getAliquotaIva().getCodice();
                                }
                                listaValoriRiga.add(strUnitaMisura);
                                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getQta()) );
                                listaValoriRiga.add(Utility.arrotonda(articolo.getPrezzoBase(), 2) + "\u20ac" );
                                listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getSconto()) +"%"); 
                                listaValoriRiga.add(Utility.arrotonda(articolo.getImponibile(), 2) + "\u20ac" );
                                listaValoriRiga.add(strAliquota); 
                                listaRighe.add(listaValoriRiga);
                            }
                        }
                    }
                }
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
