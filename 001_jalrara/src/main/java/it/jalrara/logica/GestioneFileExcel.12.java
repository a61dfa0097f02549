package it.jalrara.logica;

import it.jalrara.bean.ArticoloListino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.DocumentoListino;
import it.jalrara.bean.DocumentoScadenze;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {

 


    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaListino(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, ResourceBundle rb){

        LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();

        try{

            if(listaID!=null && !listaID.isEmpty()){




                GestioneListini gestDoc=new GestioneListini();
                GestioneSettaggi gestSet=new GestioneSettaggi();
                GestioneCondizionePagamento gestCondPay=new GestioneCondizionePagamento();
                gestCondPay.getElencoCondizioniPagamento(conn, -1, null,null,false, rb);
                gestSet.getElencoAliquoteIva(conn, rb, true);
                gestDoc.getElencoStatoListino(rb);


                DatiSheetXls datiSheet=new DatiSheetXls();
                datiSheet.setNomeSheet("doc-Listino");

                LinkedList<String> listaGruppoColonne=new LinkedList<String>();
                LinkedList<String> listaNomiColonne=new LinkedList<String>();
                
                LinkedList<LinkedList<Object>>listaRighe=new LinkedList<LinkedList<Object>>();

                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.numeroListino",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.dataListino",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.vostroRiferimento",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.tipo",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.codiceCliente",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.stato",""));
                
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.banca",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.iban",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.abi",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.cab",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.condPay",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.aliquotaIva",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.rif8A",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.inizio8A",""));
                listaGruppoColonne.add("Contabile");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestCliente.fine8A",""));
               
                


                LinkedList listaListino=gestDoc.getElencoListiniFromListaID(conn, listaID, rb);
                if(listaListino.size()>0){

                    Iterator iListino=listaListino.iterator();
                    while(iListino.hasNext()){

                        DocumentoListino docListino=(DocumentoListino)iListino.next();
                        if(docListino!=null){


 
                            
                            String strCodPay="---";

                            try{
                                strCodPay=docListino.getContabile().getCondizioniPagamento().getCodice();
                            }catch(Exception e){

                            }
                            String strAliquota="---";
                            String codAliquotaListino="---";
                            try{
                                strAliquota=docListino.getContabile().getAliquotaIva().getNome();
                                codAliquotaListino=docListino.getContabile().getAliquotaIva().getCodice();
                            }catch(Exception e){

                            }
                            String strStato="---";
                            try{
                                 strStato=docListino.getStato().getNome();
                            }catch(Exception e){

                            }
                            
                             HashMap mappaDatiListino=gestDoc.getMappaDatiListinoPerForm(docListino);
                             
                             
                        LinkedList<Object>listaValoriRiga=new LinkedList<Object>();
                        //DATI GENERALI
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "numeroListino",""));
                        listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiListino, "dataListino",""),"dd-MM-yyyy"));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "vostroRiferimentoListino",""));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "tipoListino",""));
                        String cliente=StringUtility.getValueFromKey(mappaDatiListino, "codiceCliListino","")+" "+StringUtility.getValueFromKey(mappaDatiListino, "nomeCliListino","")+" "+StringUtility.getValueFromKey(mappaDatiListino, "cognomeCliListino","");
                        listaValoriRiga.add(cliente);
                        listaValoriRiga.add(strStato);
                        //DATI CONTABILI
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "bancaCliListino",""));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "ibanCliListino",""));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "abiCliListino",""));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "cabCliListino",""));
                        listaValoriRiga.add(strCodPay);
                        listaValoriRiga.add(strAliquota);
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "rifAliquotaIva8ACont",""));
                        listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiListino, "inizio8ACont",""),"dd-MM-yyyy"));
                        listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiListino, "fine8ACont",""),"dd-MM-yyyy"));

                              listaRighe.add(listaValoriRiga);


                        }
                    }
                }

                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                listaDatiSheet.add(datiSheet);

               //SHEET ARTICOLI
                datiSheet=new DatiSheetXls();
                datiSheet.setNomeSheet("Articoli");
                listaGruppoColonne=new LinkedList<String>();
                listaNomiColonne=new LinkedList<String>();
                listaRighe=new LinkedList<LinkedList<Object>>();

             
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.numeroListino",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.dataListino",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestListino.codiceCliente",""));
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


                

                if(listaListino.size()>0){

                    Iterator iListino=listaListino.iterator();
                    while(iListino.hasNext()){

                        DocumentoListino docListino=(DocumentoListino)iListino.next();
                        if(docListino!=null){

                            LinkedHashMap mappaArticoli=docListino.getMappaArticoli();
                            Iterator iMapArt=mappaArticoli.keySet().iterator();
                        while(iMapArt.hasNext()){

                             ArticoloListino articolo=(ArticoloListino)mappaArticoli.get(iMapArt.next());

                        LinkedList<Object>listaValoriRiga=new LinkedList<Object>();
                        //DATI GENERALI

                        HashMap mappaDatiListino=gestDoc.getMappaDatiListinoPerForm(docListino);
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "numeroListino",""));
                        listaValoriRiga.add(StringUtility.getDataFromTimeStamp(StringUtility.getValueFromKey(mappaDatiListino, "dataListino",""),"dd-MM-yyyy"));
                        listaValoriRiga.add(StringUtility.getValueFromKey(mappaDatiListino, "tipoListino",""));
                        String cliente=StringUtility.getValueFromKey(mappaDatiListino, "codiceCliListino","")+" "+StringUtility.getValueFromKey(mappaDatiListino, "nomeCliListino","")+" "+StringUtility.getValueFromKey(mappaDatiListino, "cognomeCliListino","");
                        listaValoriRiga.add(cliente);
                       

                        listaValoriRiga.add(articolo.getCodiceArticolo());
                        String strDescrizione=StringUtility.aCapoToBR_html(articolo.getDescrizione());
                       
                        
                        listaValoriRiga.add(strDescrizione);

                        String strUnitaMisura="";
                        if(articolo.getUnitaMisura()!=null){
                            strUnitaMisura=articolo.getUnitaMisura().getCodice();
                        }
                        String strAliquota="";
                        if(articolo.getAliquotaIva()!=null){
                            strAliquota=articolo.getAliquotaIva().getCodice();
                        }
                        listaValoriRiga.add(strUnitaMisura);
                        listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getQta()));
                        listaValoriRiga.add(Utility.arrotonda(articolo.getPrezzoBase(),2)+"€");
                        listaValoriRiga.add(StringUtility.getStrFromDouble(articolo.getSconto())+"%");
                        listaValoriRiga.add(Utility.arrotonda(articolo.getImponibile(),2)+"€");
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




        }catch(Exception e){
            e.printStackTrace();
        }


        return listaDatiSheet;
    }
 
    public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaScadenze(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra,Utente utente, ResourceBundle rb){

        LinkedList<DatiSheetXls> listaDatiSheet=new LinkedList<DatiSheetXls>();

        try{

            if(listaID!=null && !listaID.isEmpty()){


                boolean viewCliente=(utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true);
                boolean viewFornitore=(utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true);
                GestioneScadenze gestScad=new GestioneScadenze();
                GestioneEventi gestEvent=new GestioneEventi();
                
                DatiSheetXls datiSheet=new DatiSheetXls();
                datiSheet.setNomeSheet("doc-Scadenze");

                LinkedList<String> listaGruppoColonne=new LinkedList<String>();
                LinkedList<String> listaNomiColonne=new LinkedList<String>();
                
                LinkedList<LinkedList<Object>>listaRighe=new LinkedList<LinkedList<Object>>();

                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.codiceDoc",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.data",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.dataScadenza",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.tipo",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.contatto",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.descrizione",""));
                listaGruppoColonne.add("Generale");
                listaNomiColonne.add(StringUtility.getStrLocale(rb, "gestScadenze.generaPromemoria",""));
                

                


                LinkedList listaScadenze=gestScad.getElencoScadenzeFromListaID(conn, listaID, rb);
                if(listaScadenze.size()>0){

                    Iterator iScadenze=listaScadenze.iterator();
                    while(iScadenze.hasNext()){

                       DocumentoScadenze docScadenze=(DocumentoScadenze)iScadenze.next(); 
                      if(docScadenze!=null){

                          String codiceDoc=docScadenze.getCodiceDoc();
                          String dataDoc=StringUtility.getDataFromTimeStamp(docScadenze.getData(),"dd-MM-yyyy");
                          String dataScadenza=StringUtility.getDataFromTimeStamp(docScadenze.getDataScadenza(),"dd-MM-yyyy HH:mm");
                          String strTipologia="---";
                          try{
                              strTipologia=docScadenze.getTipoScadenze().getNome();
                          }catch(Exception e){

                          }
                            String contatto="";
                        //ora valorizzo al contatto
                        if(docScadenze.getContatto()!=null){
                            if(docScadenze.getContatto() instanceof Cliente && viewCliente){

                                    Cliente cli=(Cliente)docScadenze.getContatto();
                                    try{
                                    contatto=cli.getCodice()+"- "+cli.getNome()+" "+cli.getCognome();
                                    }catch(Exception e){}
                            }else if(docScadenze.getContatto() instanceof Fornitore && viewFornitore){
                                Fornitore forn=(Fornitore)docScadenze.getContatto();
                                try{
                                contatto=forn.getCodice()+"- "+forn.getNome()+" "+forn.getCognome();
                                }catch(Exception e){}
                            }
                        }
                        String descrizione=docScadenze.getDescrizione();

                        String msgEvento="---";
                        if(docScadenze.getEvento()!=null){
                         String msgPromemoria=gestEvent.getMsgRiepilogoPromemoria(docScadenze.getEvento().getListaPromemoria(), rb);
                         String msgRipetizione=gestEvent.getMsgRiepilogoRipetizione(docScadenze.getEvento().getRipetizione(), rb);
                         msgEvento=msgPromemoria+" "+msgRipetizione;
                        }
                         //DATI GENERALI

                        LinkedList<Object>listaValoriRiga=new LinkedList<Object>();
                        listaValoriRiga.add(codiceDoc);
                        listaValoriRiga.add(dataDoc);
                        listaValoriRiga.add(dataScadenza);
                        listaValoriRiga.add(strTipologia);
                        listaValoriRiga.add(contatto);
                        listaValoriRiga.add(descrizione);
                        listaValoriRiga.add(msgEvento);
                        listaRighe.add(listaValoriRiga);


                      }

                    }
                }

                datiSheet.setListaGruppoColonne(listaGruppoColonne);
                datiSheet.setListaNomiColonne(listaNomiColonne);
                datiSheet.setListaRighe(listaRighe);
                
                listaDatiSheet.add(datiSheet);
 

            }

        }catch(Exception e){
            e.printStackTrace();
        }


        return listaDatiSheet;

     }

}
