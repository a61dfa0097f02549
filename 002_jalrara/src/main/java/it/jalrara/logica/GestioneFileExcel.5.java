package it.jalrara.logica;

import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Fornitore;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {

    /*
     * Builds the data sheets for the Excel export of incoming documents: a
     * general sheet, a cost-centre sheet and a payment-schedule sheet, each
     * with its column groups, column names and rows.
     */
    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaDocIn(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
        LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();
        try {
            if( listaID!=null && !listaID.isEmpty()) {
                GestioneDocInput gestDoc=new GestioneDocInput();
                GestioneSettaggi gestSett=new GestioneSettaggi();
                LinkedHashMap mappaCentriCosto=gestSett.getElencoCentriCosto(conn, rb, true, true);
                // FOGLIO 1
                DatiSheetXls datiSheet=new DatiSheetXls();
                datiSheet.setNomeSheet("Generale");
                LinkedList<String> listaGruppoColonne=new LinkedList<String>();
                LinkedList<String> listaNomiColonne=new LinkedList<String>();
                LinkedList<LinkedList<Object>> listaRighe=new LinkedList<LinkedList<Object>>(); // info di ogni riga
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.codiceDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.contatto", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataEmissione", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.totaleDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // carico i dati dei documenti e li inserico sotto forma di informazioni in formato testo:
                LinkedList listaDoc=gestDoc.getElencoDocInFromListaID(conn, listaID, rb);
                if(listaDoc.size()>0) {
                    Iterator iDoc=listaDoc.iterator();
                    while(iDoc.hasNext()) {
                        DocumentoInput docIn=(DocumentoInput)iDoc.next();
                        if(docIn!=null) {
                            String tipoDocIn=gestDoc.getTipoDocIn(docIn); // tipo documento, es. USCITA
                            LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
                            listaValoriRiga.add(docIn.getCodiceDoc()); // codice documento
                            String contatto="";
                            if(docIn.getContatto()!=null) {
                                if(docIn.getContatto() instanceof Cliente) {
                                    Cliente cli=(Cliente)docIn.getContatto();
                                    try {
                                        contatto=cli.getCodice()+"- "+
                                                cli.getNome()+" "+cli.getCognome();
                                    }catch(Exception e) {
                                        // nulla
                                    }
                                } else if(docIn.getContatto() instanceof Fornitore) {
                                    Fornitore forn=(Fornitore)docIn.getContatto();
                                    try {
                                        contatto=forn.getCodice()+"- "+
                                                forn.getNome()+" "+forn.getCognome();
                                    }catch(Exception e) {
                                        // nulla
                                    }
                                }
                            }
                            listaValoriRiga.add(contatto); // contatto
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy")); // data emissione
                            String strTotaleDoc=StringUtility.getStrFromDouble(docIn.getTotaleDoc()); // recupero il totale documento in formato Numero
                            if("USCITA".equals(tipoDocIn)) {
                                strTotaleDoc="-"+strTotaleDoc;
                            }
                            listaValoriRiga.add(strTotaleDoc); // totale documento
                            listaValoriRiga.add(docIn.getDescrizione()); // descrizione
                            listaRighe.add(listaValoriRiga); // aggiungo questa riga alla lista di tutte le righe...
                        } // if(docIn!=null)
                    } // while doc

                } // if(listaDoc.size>0)
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);
                // FOGLIO 2
                datiSheet=new DatiSheetXls();
                datiSheet.setNomeSheet("Centri Costo");
                listaGruppoColonne=new LinkedList<String>();
                listaNomiColonne=new LinkedList<String>();
                listaRighe=new LinkedList<LinkedList<Object>>(); // info di ogni riga
                // generali
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.codiceDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.contatto", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataEmissione", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.totaleDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // centri costo
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.centroCosto", ""));
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.imponibile", ""));
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.iva", ""));
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // carico i dati dei documenti e li inserico sotto forma di informazioni in formato testo:
                if(listaDoc.size()>0) {
                    Iterator iDoc=listaDoc.iterator();
                    while(iDoc.hasNext()) {
                        DocumentoInput docIn=(DocumentoInput)iDoc.next();
                        if(docIn!=null) {
                            String tipoDocIn=gestDoc.getTipoDocIn(docIn); // tipo documento, es. USCITA
                            // ciclo sui centri costo e per ogni centro costo, creo una riga diversa...
                            LinkedList listaDocCentriCosto=new LinkedList<Object>();
                            if(docIn.getListaDocCentriCosto()!=null && !docIn.getListaDocCentriCosto().isEmpty()) {
                                Iterator iCC=docIn.getListaDocCentriCosto().keySet().iterator();
                                while(iCC.hasNext()) {
                                    DocumentoInputCentri docCentri=(DocumentoInputCentri)docIn.getListaDocCentriCosto().get(iCC.next());
                                    listaDocCentriCosto.add(gestDoc.getMappaDatiCentriCostoPerForm(docCentri));
                                }
                            }
                            Iterator iCentri=listaDocCentriCosto.iterator();
                            while(iCentri.hasNext()) {
                                HashMap mappaDatiCentriCosto=(HashMap)iCentri.next();
                                LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
                                listaValoriRiga.add(docIn.getCodiceDoc()); // codice documento
                                String contatto="";
                                if(docIn.getContatto()!=null) {
                                    if(docIn.getContatto() instanceof Cliente) {
                                        Cliente cli=(Cliente)docIn.getContatto();
                                        try {
                                            contatto=cli.getCodice()+"- "+
                                                    cli.getNome()+" "+cli.getCognome();
                                        }catch(Exception e) {
                                            // nulla
                                        }
                                    } else if(docIn.getContatto() instanceof Fornitore) {
                                        Fornitore forn=(Fornitore)docIn.getContatto();
                                        try {
                                            contatto=forn.getCodice()+"- "+
                                                    forn.getNome()+" "+forn.getCognome();
                                        }catch(Exception e) {
                                            // nulla
                                        }
                                    }
                                }
                                listaValoriRiga.add(contatto); // contatto
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy")); // data emissione
                                String strTotaleDoc=StringUtility.getStrFromDouble(docIn.getTotaleDoc()); // recupero il totale documento in formato Numero
                                if("USCITA".equals(tipoDocIn)) {
                                    strTotaleDoc="-"+strTotaleDoc;
                                }
                                listaValoriRiga.add(strTotaleDoc); // totale documento
                                listaValoriRiga.add(docIn.getDescrizione()); // descrizione
                                int idCC=Integer.parseInt(StringUtility.getValueFromKey(mappaDatiCentriCosto, "idCentroCosto", Integer.toString(-1)));
                                CentroCosto stCC=(CentroCosto)mappaCentriCosto.get(idCC);
                                String nomeCentro=stCC!=null ? stCC.getNome() : "";
                                listaValoriRiga.add(nomeCentro); // centro costo
                                String strImponibile=StringUtility.getValueFromKey(mappaDatiCentriCosto, "imponibile", "");
                                if("USCITA".equals(tipoDocIn)) {
                                    strImponibile="-"+strImponibile;
                                }
                                listaValoriRiga.add(strImponibile); // imponibile
                                String strIva=StringUtility.getValueFromKey(mappaDatiCentriCosto, "iva", "");
                                if("USCITA".equals(tipoDocIn)) {
                                    strIva="-"+strIva;
                                }
                                listaValoriRiga.add(strIva); // iva
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiCentriCosto, "descrizione", "")); // descrizione
                                listaRighe.add(listaValoriRiga); // aggiungo questa riga alla lista di tutte le righe...
                            } // while centri costo
                        } // if(docIn!=null)
                    } // while doc

                } // if(listaDoc.size>0)
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);
                // FOGLIO 3
                datiSheet=new DatiSheetXls();
                datiSheet.setNomeSheet("Scadenze");
                listaGruppoColonne=new LinkedList<String>();
                listaNomiColonne=new LinkedList<String>();
                listaRighe=new LinkedList<LinkedList<Object>>(); // info di ogni riga
                // generali
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.codiceDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.contatto", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataEmissione", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.totaleDoc", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // scadenze
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataScadenza", ""));
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.dataEvaso", ""));
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.importo", ""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.myBanca", ""));
                listaGruppoColonne.add("Scadenze");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));
                // carico i dati dei documenti e li inserico sotto forma di informazioni in formato testo:
                if(listaDoc.size()>0) {
                    Iterator iDoc=listaDoc.iterator();
                    while(iDoc.hasNext()) {
                        DocumentoInput docIn=(DocumentoInput)iDoc.next();
                        if(docIn!=null) {
                            String tipoDocIn=gestDoc.getTipoDocIn(docIn); // tipo documento, es. USCITA
                            // ciclo sulle scadenze e per ogni scadenza, creo una riga diversa...
                            LinkedList listaDocScadenze=new LinkedList<Object>();
                            if(docIn.getListaDocScadenze()!=null && !docIn.getListaDocScadenze().isEmpty()) {
                                Iterator iSca=docIn.getListaDocScadenze().keySet().iterator();
                                while(iSca.hasNext()) {
                                    DocumentoInputScadenze docScad=(DocumentoInputScadenze)docIn.getListaDocScadenze().get(iSca.next());
                                    listaDocScadenze.add(gestDoc.getMappaDatiScadenzePerForm(docScad));
                                }
                            }
                            Iterator iScad=listaDocScadenze.iterator();
                            while(iScad.hasNext()) {
                                HashMap mappaDatiScadenze=(HashMap)iScad.next();
                                LinkedList<Object> listaValoriRiga=new LinkedList<Object>();
                                listaValoriRiga.add(docIn.getCodiceDoc()); // codice documento
                                String contatto="";
                                if(docIn.getContatto()!=null) {
                                    if(docIn.getContatto() instanceof Cliente) {
                                        Cliente cli=(Cliente)docIn.getContatto();
                                        try {
                                            contatto=cli.getCodice()+"- "+
                                                    cli.getNome()+" "+cli.getCognome();
                                        }catch(Exception e) {
                                            // nulla
                                        }
                                    } else if(docIn.getContatto() instanceof Fornitore) {
                                        Fornitore forn=(Fornitore)docIn.getContatto();
                                        try {
                                            contatto=forn.getCodice()+"- "+
                                                    forn.getNome()+" "+forn.getCognome();
                                        }catch(Exception e) {
                                            // nulla
                                        }
                                    }
                                }
                                listaValoriRiga.add(contatto); // contatto                                
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy")); // data emissione
                                String strTotaleDoc=StringUtility.getStrFromDouble(docIn.getTotaleDoc()); // recupero il totale documento in formato Numero
                                if("USCITA".equals(tipoDocIn)) {
                                    strTotaleDoc="-"+strTotaleDoc;
                                }
                                listaValoriRiga.add(strTotaleDoc); // totale documento
                                listaValoriRiga.add(docIn.getDescrizione()); // descrizione
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "dataScadenza", "")); // data scadenza
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "dataEvaso", "")); // data evaso
                                String strTotale=StringUtility.getValueFromKey(mappaDatiScadenze, "totale", "");
                                if("USCITA".equals(tipoDocIn)) {
                                    strTotale="-"+strTotale;
                                }
                                listaValoriRiga.add(strTotale); // importo
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "codiceBanca", "")); // codice banca
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "descrizione", "")); // descrizione
                                listaRighe.add(listaValoriRiga); // aggiungo questa riga alla lista di tutte le righe...
                            } // while scadenze
                        } // if(docIn!=null)
                    } // while doc
                } // if(listaDoc.size>0)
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
