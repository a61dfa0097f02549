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
    
    /**
     * <b>getListaDatiSheetXlsFromMappaDocIn</b> - Metodo per l'ottenimento dei dati per il foglio xls da una lista di ID di documenti input
     */
    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaDocIn(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb) {
        LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
        try{
            
            // Controllo che la lista non sia null
            if(listaID!=null && !listaID.isEmpty()){
                
                
                // Dichiarazioni
                GestioneDocInput gestDoc = new GestioneDocInput();
                GestioneSettaggi gestSett = new GestioneSettaggi();
                
                // Prelievo  l'elenco dei centri di costo
                LinkedHashMap mappaCentriCosto = gestSett.getElencoCentriCosto(conn, rb, true, true);
                
                
                
                // SHEET GENERALE
                DatiSheetXls datiSheet = new DatiSheetXls();
                
                datiSheet.setNomeSheet("Generale");
                
                LinkedList<String> listaGruppoColonne = new LinkedList<String>();
                LinkedList<String> listaNomiColonne = new LinkedList<String>();
                LinkedList<LinkedList <Object>> listaRighe = new LinkedList<LinkedList <Object>>();
                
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
        
                
                // Carico la lista contenente i documenti input
                LinkedList listaDoc = gestDoc.getElencoDocInFromListaID(conn, listaID, rb);
                
                if(listaDoc.size()>0){
                    Iterator iDoc = listaDoc.iterator();
                    while(iDoc.hasNext()){
                        DocumentoInput docIn = (DocumentoInput) iDoc.next();
                        
                        if(docIn!=null){
                            
                            // Prelievo il tipo
                            String tipoDocIn = gestDoc.getTipoDocIn(docIn);
                            
                            LinkedList <Object> listaValoriRiga = new LinkedList<Object>();
                            listaValoriRiga.add(docIn.getCodiceDoc());
                            
                            String contatto = "";
                            if(docIn.getContatto()!=null){
                                if(docIn.getContatto() instanceof Cliente){
                                    Cliente cli = (Cliente) docIn.getContatto();
                                    try{ contatto = cli.getCodice()+ "- " + cli.getNome() + " " + cli.getCognome();  }catch(Exception e){}
                                }else if(docIn.getContatto() instanceof Fornitore){
                                    Fornitore forn = (Fornitore) docIn.getContatto();
                                    try{ contatto = forn.getCodice()+ "- " + forn.getNome() + " " + forn.getCognome();  }catch(Exception e){}
                                }
                            }
                            
                            listaValoriRiga.add(contatto);
                            
                            listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
                            
                            String strTotaleDoc = StringUtility.getStrFromDouble(docIn.getTotaleDoc());
                            if("USCITA".equals(tipoDocIn)){
                                strTotaleDoc = "-" + strTotaleDoc;
                            }
                            
                            listaValoriRiga.add(strTotaleDoc);
                            
                            listaValoriRiga.add(docIn.getDescrizione());
                            
                            
                            listaRighe.add(listaValoriRiga);
                            
                        }
                    }
                }
                
                
                
                
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                
                listaDatiSheet.add(datiSheet);
                
                
                
                /*
                        *  SHEET CENTRI COSTO
                */
                datiSheet = new DatiSheetXls();
                
                datiSheet.setNomeSheet("Centri Costo");
                
                listaGruppoColonne = new LinkedList<String>();
                listaNomiColonne = new LinkedList<String>();
                listaRighe = new LinkedList<LinkedList <Object>>();
                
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
                
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.centroCosto", ""));
                
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.imponibile", ""));
                        
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.iva", ""));
                                                       
                listaGruppoColonne.add("Centri Costo");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestDocIn.descrizione", ""));


                if(listaDoc.size()>0){
                    Iterator iDoc = listaDoc.iterator();
                    while(iDoc.hasNext()){
                        
                        DocumentoInput docIn = (DocumentoInput) iDoc.next();
                        
                        if(docIn!=null){
                            
                            // Prelievo il tipo
                            String tipoDocIn = gestDoc.getTipoDocIn(docIn);
                            
                            LinkedList listaDocCentriCosto = new LinkedList();
                            
                            if(docIn.getListaDocCentriCosto()!=null && !docIn.getListaDocCentriCosto().isEmpty()){
                                Iterator iCC = docIn.getListaDocCentriCosto().keySet().iterator();
                                while(iCC.hasNext()){
                                    DocumentoInputCentri docCentri = (DocumentoInputCentri) docIn.getListaDocCentriCosto().get(iCC.next());
                                    listaDocCentriCosto.add(gestDoc.getMappaDatiCentriCostoPerForm(docCentri));
                                }
                            }
                            
                            Iterator iCentri = listaDocCentriCosto.iterator();
                            while(iCentri.hasNext()){
                                
                                HashMap mappaDatiCentriCosto = (HashMap) iCentri.next();
                                
                                LinkedList <Object> listaValoriRiga = new LinkedList<Object>();
                                listaValoriRiga.add(docIn.getCodiceDoc());
                                
                                String contatto = "";
                                if(docIn.getContatto()!=null){
                                    if(docIn.getContatto() instanceof Cliente){
                                        Cliente cli = (Cliente) docIn.getContatto();
                                        try{ contatto = cli.getCodice()+ "- " + cli.getNome() + " " + cli.getCognome();  }catch(Exception e){}
                                    }else if(docIn.getContatto() instanceof Fornitore){
                                        Fornitore forn = (Fornitore) docIn.getContatto();
                                        try{ contatto = forn.getCodice()+ "- " + forn.getNome() + " " + forn.getCognome();  }catch(Exception e){}
                                    }
                                }
                                listaValoriRiga.add(contatto);
                                
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
                                
                                String strTotaleDoc = StringUtility.getStrFromDouble(docIn.getTotaleDoc());
                                if("USCITA".equals(tipoDocIn)){
                                    strTotaleDoc = "-" + strTotaleDoc;
                                }
                                
                                listaValoriRiga.add(strTotaleDoc);
                                
                                listaValoriRiga.add(docIn.getDescrizione());
                                
                                int idCC = Integer.parseInt(StringUtility.getValueFromKey(mappaDatiCentriCosto, "idCentroCosto", Integer.toString(-1)));
                                
                                
                                CentroCosto stCC = (CentroCosto) mappaCentriCosto.get(idCC);
                                String nomeCentro = (stCC!=null) ? stCC.getNome() : "";
                                
                                listaValoriRiga.add(nomeCentro);
                                

                                String strImponibile = StringUtility.getValueFromKey(mappaDatiCentriCosto, "imponibile","");
                                if("USCITA".equals(tipoDocIn)){
                                    strImponibile = "-" + strImponibile;
                                }
                                
                                listaValoriRiga.add(strImponibile);
                                
                                String strIva = StringUtility.getValueFromKey(mappaDatiCentriCosto, "iva","");
                                if("USCITA".equals(tipoDocIn)){
                                    strIva = "-" + strIva;
                                }
                                listaValoriRiga.add(strIva);
                                
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiCentriCosto, "descrizione", ""));
                                
                                listaRighe.add(listaValoriRiga);
                            }
                        }
                        
                    }
                }
                
                
                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                
                listaDatiSheet.add(datiSheet);
                

                
                /*
                *  SHEET SCADENZE
                */
                datiSheet = new DatiSheetXls();
                
                datiSheet.setNomeSheet("Scadenze");
                
                listaGruppoColonne = new LinkedList<String>();
                listaNomiColonne = new LinkedList<String>();
                listaRighe = new LinkedList<LinkedList <Object>>();
                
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
                
                
                if(listaDoc.size()>0){
                    Iterator iDoc = listaDoc.iterator();
                    while(iDoc.hasNext()){
                        
                        DocumentoInput docIn = (DocumentoInput) iDoc.next();
                        
                        if(docIn!=null){
                            
                            // Prelievo il tipo
                            String tipoDocIn = gestDoc.getTipoDocIn(docIn);
                            
                            
                            LinkedList listaDocScadenze = new LinkedList();
                            if(docIn.getListaDocScadenze()!=null && !docIn.getListaDocScadenze().isEmpty()){
                                Iterator iSca = docIn.getListaDocScadenze().keySet().iterator();
                                while(iSca.hasNext()){
                                    DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iSca.next());
                                    listaDocScadenze.add(gestDoc.getMappaDatiScadenzePerForm(docScad));
                                }
                            }
                            
                            Iterator iScad = listaDocScadenze.iterator();
                            while(iScad.hasNext()){
                                
                                HashMap mappaDatiScadenze = (HashMap) iScad.next();
                                
                                LinkedList <Object> listaValoriRiga = new LinkedList<Object>();
                                listaValoriRiga.add(docIn.getCodiceDoc());
                                
                                String contatto = "";
                                if(docIn.getContatto()!=null){
                                    if(docIn.getContatto() instanceof Cliente){
                                        Cliente cli = (Cliente) docIn.getContatto();
                                        try{ contatto = cli.getCodice()+ "- " + cli.getNome() + " " + cli.getCognome();  }catch(Exception e){}
                                    }else if(docIn.getContatto() instanceof Fornitore){
                                        Fornitore forn = (Fornitore) docIn.getContatto();
                                        try{ contatto = forn.getCodice()+ "- " + forn.getNome() + " " + forn.getCognome();  }catch(Exception e){}
                                    }
                                }
                                listaValoriRiga.add(contatto);
                                
                                listaValoriRiga.add(StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
                                
                                String strTotaleDoc = StringUtility.getStrFromDouble(docIn.getTotaleDoc());
                                if("USCITA".equals(tipoDocIn)){
                                    strTotaleDoc = "-" + strTotaleDoc;
                                }
                                listaValoriRiga.add(strTotaleDoc);
                                
                                listaValoriRiga.add(docIn.getDescrizione());
                                
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "dataScadenza", ""));
                                
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "dataEvaso", ""));
                                
                                
                                String strTotale = StringUtility.getValueFromKey(mappaDatiScadenze, "totale", "");
                                if("USCITA".equals(tipoDocIn)){
                                    strTotale = "-" + strTotale;
                                }
                                
                                listaValoriRiga.add(strTotale);
                                
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "codiceBanca", ""));
                                
                                listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiScadenze, "descrizione", ""));
                                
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
        }catch(Exception e){  e.printStackTrace();  }
        
        return listaDatiSheet;
    }
}
