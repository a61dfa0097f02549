package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloQta;
import it.jalrara.bean.AttivitaAssociaObj;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.bean.Utente;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneAttivita {
    
    public LinkedList getElencoIDUserAttivitaDati (Connection conn, int idAttivita, 
            String idUser)
    throws SQLException {
        
        //Ritorno un set di user in forma univoca
        LinkedHashSet retVal = new LinkedHashSet();

        //Costruisco il filtro per cercare tutti gli ID
        AttivitaDati attivitaDatiSearch = new AttivitaDati();
        attivitaDatiSearch.setIdAttivita(idAttivita);
        
        LinkedHashMap mappaFiltri = new LinkedHashMap();
        mappaFiltri.put("fOggetto", attivitaDatiSearch);
            
        //Estraggo la lista dei dati con il filtro
        LinkedList listaAttivitaDati = 
                this.getElencoAttivitaDatiFromListaID(
                    conn,
                    getElencoIDAttivitaDati(conn, mappaFiltri, idUser, null),
                    null);
        
        //Prendo i soli iDUser dalla lista
        Iterator iter = listaAttivitaDati.iterator();
        while (iter.hasNext()) {
            AttivitaDati datiAtt = (AttivitaDati)iter.next();
            retVal.add(datiAtt.getIdUser());
        }
        
        return new LinkedList(retVal);
    }
        
    public void cancellaAttivitaDatiObjNonPresentiInLista
            (LinkedList listaAttivitaDati, LinkedList listaIdObjSelezionati) {
        
        Iterator iDatiAtt = listaAttivitaDati.iterator();
        
        while (iDatiAtt.hasNext()) {
            
            AttivitaDati attivitaDati = (AttivitaDati)iDatiAtt.next();
            
            if(attivitaDati != null) {
                
                Iterator iLista = attivitaDati.getListaObject().iterator();

                while (iLista.hasNext()) {

                    AttivitaDatiObj attDatiObj = 
                            (AttivitaDatiObj)iLista.next();

                    String codiceArtAss = attDatiObj.getIdObjectRif() + "-" +
                        attDatiObj.getNomeObjectRif();

                    if(!listaIdObjSelezionati.contains(codiceArtAss)) {
                        iLista.remove();
                    }
                }
            }
        }
    }

    public HashMap getMappaRiepiloghiFromListaAttivitaDati
                (
                    Connection conn,
                    LinkedList listaAttivitaDati,
                    String idUser,
                    ResourceBundle rb
                )
            throws SQLException {

        HashMap retVal = new HashMap();
        
        GestioneArticoli gestArt = new GestioneArticoli();
        GestioneUtente gestUtente = new GestioneUtente();
        GestioneClienti gestCli = new GestioneClienti();
        GestioneFornitori gestForn = new GestioneFornitori();

        LinkedList listaIdArticoli = 
                this.getListaIdArticoliInListaAttivitaDati(conn, listaAttivitaDati);

        LinkedList listaIdClienti = 
                this.getListaIdClientiInListaAttivitaDati(conn, listaAttivitaDati);

        LinkedList listaIdFornitori = 
                this.getListaIdFornitoriInListaAttivitaDati(conn, listaAttivitaDati);

        LinkedHashMap mappaArticoliAnagrafica = 
            new LinkedHashMap();
        
        LinkedHashMap mappaClientiAttivita = 
            new LinkedHashMap();

        LinkedHashMap mappaFornitoriAttivita = 
            new LinkedHashMap();
        
        LinkedList listaUserAbilitati = new LinkedList();
        
        try {

            Utente utente = gestUtente.getUtenteFromId(conn, idUser, rb);

            mappaArticoliAnagrafica = 
                gestArt.getMappaArticoliFromListaID(conn, listaIdArticoli, utente, rb);
        
            mappaClientiAttivita = gestCli.getMappaClientiFromListaID(conn, listaIdClienti, rb);

            mappaFornitoriAttivita = gestForn.getMappaFornitoriFromListaID(conn, listaIdFornitori, rb);
            
            if(idUser != null) {
                
                listaUserAbilitati = 
                    gestUtente.getElencoRicorsivoIdFigliFromIdUser(conn, idUser);

                listaUserAbilitati.add(idUser);
                
                Utente user = gestUtente.getUtenteFromId(conn, idUser, null);
                
                if(user.getCustomVisibilita() != null) {
                    if(user.getCustomVisibilita().get("viewAttivita") != null) {
                        listaUserAbilitati.addAll((Collection)user.getCustomVisibilita().get("viewAttivita"));
                    }
                }
            }
            
        }catch (SQLException sqle) {
        }

        retVal.put("mappaArticoliAnagrafica", mappaArticoliAnagrafica);
        retVal.put("mappaClientiAttivitaDati", mappaClientiAttivita);
        retVal.put("mappaFornitoriAttivitaDati", mappaFornitoriAttivita);
        
        double totaleSpese = 0;
        
        LinkedHashSet listaIdUserAttivi = new LinkedHashSet();

        LinkedHashMap mappaCodiceArtAss = new LinkedHashMap();
        LinkedHashMap mappaCodiceArtAssServizi = new LinkedHashMap();
        LinkedHashMap mappaCodiceArtAssArticoli = new LinkedHashMap();
        LinkedHashMap mappaCodiceArtAssAssenze = new LinkedHashMap();

        HashMap<String, Double> mappaUM_TOT = new HashMap<String, Double>();
        HashMap<String, Double> mappaUM_TOT_SERVIZI = new HashMap<String, Double>();
        HashMap<String, Double> mappaUM_TOT_ARTICOLI = new HashMap<String, Double>();
        HashMap<String, Double> mappaUM_TOT_ASSENZE = new HashMap<String, Double>();

        HashMap<Integer, String> mappaRiepilogoPerIdAttDati = new HashMap<Integer, String>();
        HashMap<Integer, String> mappaRiepilogoServiziPerIdAttDati = new HashMap<Integer, String>();
        HashMap<Integer, String> mappaRiepilogoArticoliPerIdAttDati = new HashMap<Integer, String>();
        HashMap<Integer, String> mappaRiepilogoAssenzePerIdAttDati = new HashMap<Integer, String>();

        HashMap<String, String> mappaRiepilogoPerIdUser = new HashMap<String, String>();
        HashMap<String, String> mappaRiepilogoServiziPerIdUser = new HashMap<String, String>();
        HashMap<String, String> mappaRiepilogoArticoliPerIdUser = new HashMap<String, String>();
        HashMap<String, String> mappaRiepilogoAssenzePerIdUser = new HashMap<String, String>();

        HashMap<String, HashMap> mappaTOTPerIdUser = new HashMap<String, HashMap>();
        HashMap<String, HashMap> mappaTOTServiziPerIdUser = new HashMap<String, HashMap>();
        HashMap<String, HashMap> mappaTOTArticoliPerIdUser = new HashMap<String, HashMap>();
        HashMap<String, HashMap> mappaTOTAssenzePerIdUser = new HashMap<String, HashMap>();
        
        HashMap mappaTotSpesePerIdUser = new HashMap();
        
        HashMap<Integer, LinkedList> mappaArtQtaServiziPerIdAttDati = new HashMap<Integer, LinkedList>();
        HashMap<Integer, LinkedList> mappaArtQtaArticoliPerIdAttDati = new HashMap<Integer, LinkedList>();
        HashMap<Integer, LinkedList> mappaArtQtaAssenzePerIdAttDati = new HashMap<Integer, LinkedList>();

        HashMap<String, HashMap<String, ArticoloQta>> mappaArtQtaServiziPerIdUser = 
            new HashMap<String, HashMap<String, ArticoloQta>>();

        HashMap<String, HashMap<String, ArticoloQta>> mappaArtQtaArticoliPerIdUser = 
            new HashMap<String, HashMap<String, ArticoloQta>>();
        
        HashMap<String, HashMap<String, ArticoloQta>> mappaArtQtaAssenzePerIdUser = 
            new HashMap<String, HashMap<String, ArticoloQta>>();

        HashMap<String, HashMap<String, LinkedList<ArticoloQta>>> mappaArtQtaServiziPerIdUserData = 
            new HashMap<String, HashMap<String, LinkedList<ArticoloQta>>>();

        HashMap<String, HashMap<String, LinkedList<ArticoloQta>>> mappaArtQtaArticoliPerIdUserData = 
            new HashMap<String, HashMap<String, LinkedList<ArticoloQta>>>();

        HashMap<String, HashMap<String, LinkedList<ArticoloQta>>> mappaArtQtaAssenzePerIdUserData = 
            new HashMap<String, HashMap<String, LinkedList<ArticoloQta>>>();
        
        Iterator iDatiAtt = listaAttivitaDati.iterator();

        while (iDatiAtt.hasNext()) {
            
            AttivitaDati attivitaDati = (AttivitaDati)iDatiAtt.next();
            if(listaUserAbilitati != null) {
                if(!listaUserAbilitati.contains(attivitaDati.getIdUser())) {
                    continue;
                }
            }

            listaIdUserAttivi.add(attivitaDati.getIdUser());

            //Dati spese
            totaleSpese += attivitaDati.getSpese();
            Double speseRead = (Double) mappaTotSpesePerIdUser.get(attivitaDati.getIdUser());
            double speseOld = (speseRead != null) ? speseRead.doubleValue() : 0;
            double spese = speseOld + attivitaDati.getSpese();
            mappaTotSpesePerIdUser.put(attivitaDati.getIdUser(), spese);

            HashMap<String, Double> mappaUM_QTA = new HashMap<String, Double>();
            HashMap<String, Double> mappaUM_QTA_SERVIZI = new HashMap<String, Double>();
            HashMap<String, Double> mappaUM_QTA_ARTICOLI = new HashMap<String, Double>();
            HashMap<String, Double> mappaUM_QTA_ASSENZE = new HashMap<String, Double>();

            HashMap<String, Double> mappaUM_USER = mappaTOTPerIdUser.get(attivitaDati.getIdUser());

            if(mappaUM_USER == null) {
                mappaUM_USER = new HashMap<String, Double>();
            }

            HashMap<String, Double> mappaUM_USER_SERVIZI = mappaTOTServiziPerIdUser.get(attivitaDati.getIdUser());

            if(mappaUM_USER_SERVIZI == null) {
                mappaUM_USER_SERVIZI = new HashMap<String, Double>();
            }

            HashMap<String, Double> mappaUM_USER_ARTICOLI = mappaTOTArticoliPerIdUser.get(attivitaDati.getIdUser());

            if(mappaUM_USER_ARTICOLI == null) {
                mappaUM_USER_ARTICOLI = new HashMap<String, Double>();
            }

            HashMap<String, Double> mappaUM_USER_ASSENZE = mappaTOTAssenzePerIdUser.get(attivitaDati.getIdUser());

            if(mappaUM_USER_ASSENZE == null) {
                mappaUM_USER_ASSENZE = new HashMap<String, Double>();
            }

            HashMap<String, ArticoloQta> mappaIdRifNome_USER_SERVIZI = mappaArtQtaServiziPerIdUser.get(attivitaDati.getIdUser());

            if(mappaIdRifNome_USER_SERVIZI == null) {
                mappaIdRifNome_USER_SERVIZI = new HashMap<String, ArticoloQta>();
            }

            HashMap<String, ArticoloQta> mappaIdRifNome_USER_ARTICOLI = mappaArtQtaArticoliPerIdUser.get(attivitaDati.getIdUser());

            if(mappaIdRifNome_USER_ARTICOLI == null) {
                mappaIdRifNome_USER_ARTICOLI = new HashMap<String, ArticoloQta>();
            }

            HashMap<String, ArticoloQta> mappaIdRifNome_USER_ASSENZE = mappaArtQtaAssenzePerIdUser.get(attivitaDati.getIdUser());

            if(mappaIdRifNome_USER_ASSENZE == null) {
                mappaIdRifNome_USER_ASSENZE = new HashMap<String, ArticoloQta>();
            }

            HashMap<String, LinkedList<ArticoloQta>> mappaIDUser_SERVIZI = mappaArtQtaServiziPerIdUserData.get(attivitaDati.getIdUser());

            if(mappaIDUser_SERVIZI == null) {
                mappaIDUser_SERVIZI = new HashMap<String, LinkedList<ArticoloQta>>();
            }

            mappaArtQtaServiziPerIdUserData.put(attivitaDati.getIdUser(), mappaIDUser_SERVIZI);

            LinkedList<ArticoloQta> listaDATA_SERVIZI = mappaIDUser_SERVIZI.get(attivitaDati.getData());

            if(listaDATA_SERVIZI == null) {
                listaDATA_SERVIZI = new LinkedList<ArticoloQta>();
            }

            mappaIDUser_SERVIZI.put(attivitaDati.getData(), listaDATA_SERVIZI);

            HashMap<String, LinkedList<ArticoloQta>> mappaIDUser_ARTICOLI = mappaArtQtaArticoliPerIdUserData.get(attivitaDati.getIdUser());

            if(mappaIDUser_ARTICOLI == null) {
                mappaIDUser_ARTICOLI = new HashMap<String, LinkedList<ArticoloQta>>();
            }

            mappaArtQtaArticoliPerIdUserData.put(attivitaDati.getIdUser(), mappaIDUser_ARTICOLI);

            LinkedList<ArticoloQta> listaDATA_ARTICOLI = mappaIDUser_ARTICOLI.get(attivitaDati.getData());

            if(listaDATA_ARTICOLI == null) {
                listaDATA_ARTICOLI = new LinkedList<ArticoloQta>();
            }

            mappaIDUser_ARTICOLI.put(attivitaDati.getData(), listaDATA_ARTICOLI);            

            HashMap<String, LinkedList<ArticoloQta>> mappaIDUser_ASSENZE = mappaArtQtaAssenzePerIdUserData.get(attivitaDati.getIdUser());

            if(mappaIDUser_ASSENZE == null) {
                mappaIDUser_ASSENZE = new HashMap<String, LinkedList<ArticoloQta>>();
            }

            mappaArtQtaAssenzePerIdUserData.put(attivitaDati.getIdUser(), mappaIDUser_ASSENZE);

            LinkedList<ArticoloQta> listaDATA_ASSENZE = mappaIDUser_ASSENZE.get(attivitaDati.getData());

            if(listaDATA_ASSENZE == null) {
                listaDATA_ASSENZE = new LinkedList<ArticoloQta>();
            }

            mappaIDUser_ASSENZE.put(attivitaDati.getData(), listaDATA_ASSENZE);
            
            Integer idAttDati = attivitaDati.getId();

            Iterator iLista = attivitaDati.getListaObject().iterator();

            while (iLista.hasNext()) {

                AttivitaDatiObj attDatiObj = (AttivitaDatiObj)iLista.next();
                if(attDatiObj != null) {
                    Articolo articoloAtt = null;
                    Articolo artAnagr = null;
                    if("Articolo".equals(attDatiObj.getNomeObjectRif())) {

                        artAnagr = (Articolo)mappaArticoliAnagrafica.get(attDatiObj.getIdObjectRif());
                        articoloAtt = (Articolo)Utility.clone(artAnagr);

                    } else if("AttivitaAssociaObj".equals(attDatiObj.getNomeObjectRif())) {

                        
                        try {
                            
                            AttivitaAssociaObj attObj = 
                            this.getObjAssociatiFromId(conn, attDatiObj.getIdObjectRif());

                            if(attObj != null) {
                                if("Articolo".equals(attObj.getNomeObjectRif())) {
                                    artAnagr = (Articolo)mappaArticoliAnagrafica.get(Integer.parseInt(attObj.getIdObjectRif()));
                                    articoloAtt = (Articolo)Utility.clone(artAnagr);    
                                    if(articoloAtt != null) {
                                        if(!(attObj.getNewObjNome() == null || "".equals(attObj.getNewObjNome()))) {
                                            articoloAtt.setNome(attObj.getNewObjNome());
                                        }
                                        if(!(attObj.getNewObjDescrizione() == null || "".equals(attObj.getNewObjDescrizione()))) {
                                            articoloAtt.setDescrizione(attObj.getNewObjDescrizione());
                                        }
                                    }
                                }
                            }
                        } catch (SQLException sqlE) {}
                    }

                    if(articoloAtt != null) {

                        String codiceArtAss = 
                            Integer.toString(attDatiObj.getIdObjectRif()) + "-" + attDatiObj.getNomeObjectRif();

                        mappaCodiceArtAss.put(codiceArtAss, articoloAtt);

                        ArticoloQta artQta = new ArticoloQta();
                        artQta.setArticolo(articoloAtt);
                        artQta.setQta(attDatiObj.getQta());

                        //SERVIZI
                        if("SERVIZIO".equals(articoloAtt.getTipo())) {

                            mappaCodiceArtAssServizi.put(codiceArtAss, articoloAtt);

                            listaDATA_SERVIZI.add(artQta);

                            //Servizi x attività dati
                            LinkedList listaServizi = mappaArtQtaServiziPerIdAttDati.get(idAttDati);
                            if(listaServizi == null) {
                                listaServizi = new LinkedList();
                            }
                            listaServizi.add(artQta);

                            mappaArtQtaServiziPerIdAttDati.put(idAttDati, listaServizi);

                            //Servizi x idUser

                            ArticoloQta artQtaRead = mappaIdRifNome_USER_SERVIZI.get(codiceArtAss);

                            if(artQtaRead == null) {
                                artQtaRead = new ArticoloQta();
                                artQtaRead.setArticolo(articoloAtt);
                                artQtaRead.setQta(attDatiObj.getQta());
                            } else {
                                artQtaRead.setQta(artQtaRead.getQta() + attDatiObj.getQta());
                            }

                            mappaIdRifNome_USER_SERVIZI.put(codiceArtAss, artQtaRead);

                        } else if("ASSENZA".equals(articoloAtt.getTipo())) {

                            mappaCodiceArtAssAssenze.put(codiceArtAss, articoloAtt);

                            listaDATA_ASSENZE.add(artQta);
                        
                            //Assenze x attività dati
                            LinkedList listaAssenze = mappaArtQtaAssenzePerIdAttDati.get(idAttDati);
                            if(listaAssenze == null) {
                                listaAssenze = new LinkedList();
                            }
                            listaAssenze.add(artQta);

                            mappaArtQtaAssenzePerIdAttDati.put(idAttDati, listaAssenze);

                            //Assenze x idUser

                            ArticoloQta artQtaRead = mappaIdRifNome_USER_ASSENZE.get(codiceArtAss);

                            if(artQtaRead == null) {
                                artQtaRead = new ArticoloQta();
                                artQtaRead.setArticolo(articoloAtt);
                                artQtaRead.setQta(attDatiObj.getQta());
                            } else {
                                artQtaRead.setQta(artQtaRead.getQta() + attDatiObj.getQta());
                            }

                            mappaIdRifNome_USER_ASSENZE.put(codiceArtAss, artQtaRead);

                        } else if("ARTICOLO".equals(articoloAtt.getTipo())) {

                            mappaCodiceArtAssArticoli.put(codiceArtAss, articoloAtt);

                            listaDATA_ARTICOLI.add(artQta);
                        
                            //Articoli x attività dati
                            LinkedList listaArticoli = mappaArtQtaArticoliPerIdAttDati.get(idAttDati);
                            if(listaArticoli == null) {
                                listaArticoli = new LinkedList();
                            }
                            listaArticoli.add(artQta);

                            mappaArtQtaArticoliPerIdAttDati.put(idAttDati, listaArticoli);

                            //Articoli x idUser

                            ArticoloQta artQtaRead = mappaIdRifNome_USER_ARTICOLI.get(codiceArtAss);

                            if(artQtaRead == null) {
                                artQtaRead = new ArticoloQta();
                                artQtaRead.setArticolo(articoloAtt);
                                artQtaRead.setQta(attDatiObj.getQta());
                            } else {
                                artQtaRead.setQta(artQtaRead.getQta() + attDatiObj.getQta());
                            }

                            mappaIdRifNome_USER_ARTICOLI.put(codiceArtAss, artQtaRead);
                        }
                    }

                    String UM = "--";

                    if(articoloAtt != null) {
                        if(articoloAtt.getUnitaMisura() != null) {
                            UM = articoloAtt.getUnitaMisura().getCodice();
                        }
                    }

                    //SERVIZI SOMME
                    if((articoloAtt != null) && "SERVIZIO".equals(articoloAtt.getTipo())) {

                        //SERVIZI
                        Double qtaRead = (Double) mappaUM_QTA_SERVIZI.get(UM);
                        double qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                        double qtaArt = qtaOld + attDatiObj.getQta();

                        mappaUM_QTA_SERVIZI.put(UM, qtaArt);

                        //SERVIZI dell' utente associato all'attivita
                        qtaRead = (Double) mappaUM_USER_SERVIZI.get(UM);
                        qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                        qtaArt = qtaOld + attDatiObj.getQta();

                        mappaUM_USER_SERVIZI.put(UM, qtaArt);

                        //SERVIZI TOTALI
                        qtaRead = (Double) mappaUM_TOT_SERVIZI.get(UM);
                        qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                        qtaArt = qtaOld + attDatiObj.getQta();

                        mappaUM_TOT_SERVIZI.put(UM, qtaArt);

                    } else if((articoloAtt != null) && "ARTICOLO".equals(articoloAtt.getTipo())) {

                        //Articoli
                        Double qtaRead = (Double) mappaUM_QTA_ARTICOLI.get(UM);
                        double qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                        double qtaArt = qtaOld + attDatiObj.getQta();

                        mappaUM_QTA_ARTICOLI.put(UM, qtaArt);

                        //ARTICOLI dell' utente associato all'attivita
                        qtaRead = (Double) mappaUM_USER_ARTICOLI.get(UM);
                        qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                        qtaArt = qtaOld + attDatiObj.getQta();

                        mappaUM_USER_ARTICOLI.put(UM, qtaArt);

                        //ARTICOLI TOTALI
                        qtaRead = (Double) mappaUM_TOT_ARTICOLI.get(UM);
                        qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                        qtaArt = qtaOld + attDatiObj.getQta();

                        mappaUM_TOT_ARTICOLI.put(UM, qtaArt);

                    } else if((articoloAtt != null) && "ASSENZA".equals(articoloAtt.getTipo())) {

                        //Assenze
                        Double qtaRead = (Double) mappaUM_QTA_ASSENZE.get(UM);
                        double qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                        double qtaArt = qtaOld + attDatiObj.getQta();

                        mappaUM_QTA_ASSENZE.put(UM, qtaArt);

                        //ASSENZE dell' utente associato all'attivita
                        qtaRead = (Double) mappaUM_USER_ASSENZE.get(UM);
                        qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                        qtaArt = qtaOld + attDatiObj.getQta();

                        mappaUM_USER_ASSENZE.put(UM, qtaArt);

                        //ASSENZE TOTALI
                        qtaRead = (Double) mappaUM_TOT_ASSENZE.get(UM);
                        qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                        qtaArt = qtaOld + attDatiObj.getQta();

                        mappaUM_TOT_ASSENZE.put(UM, qtaArt);
                    }

                    //IMPUTAZIONE GENERALE DEI DATI 
                    Double qtaRead = (Double) mappaUM_QTA.get(UM);
                    double qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                    double qtaArt = qtaOld + attDatiObj.getQta();

                    mappaUM_QTA.put(UM, qtaArt);

                    //TOTALE PER UTENTE ASSOCIATO ALLE ATTIVITA
                    qtaRead = (Double) mappaUM_USER.get(UM);
                    qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                    qtaArt = qtaOld + attDatiObj.getQta();

                    mappaUM_USER.put(UM, qtaArt);

                    //TOTALE
                    qtaRead = (Double) mappaUM_TOT.get(UM);
                    qtaOld = (qtaRead != null) ? qtaRead.doubleValue() : 0;
                    qtaArt = qtaOld + attDatiObj.getQta();

                    mappaUM_TOT.put(UM, qtaArt);
                }
            }
            
            mappaRiepilogoPerIdAttDati.put(idAttDati, getStrRepoFromMappa(mappaUM_QTA));
            mappaRiepilogoServiziPerIdAttDati.put(idAttDati, getStrRepoFromMappa(mappaUM_QTA_SERVIZI));
            mappaRiepilogoArticoliPerIdAttDati.put(idAttDati, getStrRepoFromMappa(mappaUM_QTA_ARTICOLI));
            mappaRiepilogoAssenzePerIdAttDati.put(idAttDati, getStrRepoFromMappa(mappaUM_QTA_ASSENZE));

            mappaTOTPerIdUser.put(attivitaDati.getIdUser(), mappaUM_USER);
            mappaTOTServiziPerIdUser.put(attivitaDati.getIdUser(), mappaUM_USER_SERVIZI);
            mappaTOTArticoliPerIdUser.put(attivitaDati.getIdUser(), mappaUM_USER_ARTICOLI);
            mappaTOTAssenzePerIdUser.put(attivitaDati.getIdUser(), mappaUM_USER_ASSENZE);

            mappaArtQtaServiziPerIdUser.put(attivitaDati.getIdUser(), mappaIdRifNome_USER_SERVIZI);
            mappaArtQtaArticoliPerIdUser.put(attivitaDati.getIdUser(), mappaIdRifNome_USER_ARTICOLI);
            mappaArtQtaAssenzePerIdUser.put(attivitaDati.getIdUser(), mappaIdRifNome_USER_ASSENZE);
        }
            
        Iterator iMUMUser = mappaTOTPerIdUser.keySet().iterator();

        while (iMUMUser.hasNext()) {

            String idUserTMP = (String)iMUMUser.next();

            //Preparo il riepilogo per tutti gli utenti associati
            //all'attività
            mappaRiepilogoPerIdUser.put(idUserTMP, getStrRepoFromMappa(mappaTOTPerIdUser.get(idUserTMP)));
            mappaRiepilogoServiziPerIdUser.put(idUserTMP, getStrRepoFromMappa(mappaTOTServiziPerIdUser.get(idUserTMP)));
            mappaRiepilogoArticoliPerIdUser.put(idUserTMP, getStrRepoFromMappa(mappaTOTArticoliPerIdUser.get(idUserTMP)));
            mappaRiepilogoAssenzePerIdUser.put(idUserTMP, getStrRepoFromMappa(mappaTOTAssenzePerIdUser.get(idUserTMP)));
        }
        
        retVal.put("mappaArtQtaServiziPerIdUserData", mappaArtQtaServiziPerIdUserData);        
        retVal.put("mappaArtQtaArticoliPerIdUserData", mappaArtQtaArticoliPerIdUserData);
        retVal.put("mappaArtQtaAssenzePerIdUserData", mappaArtQtaAssenzePerIdUserData);

        retVal.put("mappaArticoliAttivita", mappaCodiceArtAss);
        retVal.put("mappaArticoliAttivitaServizi", mappaCodiceArtAssServizi);
        retVal.put("mappaArticoliAttivitaArticoli", mappaCodiceArtAssArticoli);
        retVal.put("mappaArticoliAttivitaAssenze", mappaCodiceArtAssAssenze);
        
        retVal.put("mappaTotaliServiziPerUser", mappaArtQtaServiziPerIdUser);
        retVal.put("mappaTotaliArticoliPerUser", mappaArtQtaArticoliPerIdUser);
        retVal.put("mappaTotaliAssenzePerUser", mappaArtQtaAssenzePerIdUser);
        
        retVal.put("mappaListaServizi", mappaArtQtaServiziPerIdAttDati);
        retVal.put("mappaListaArticoli", mappaArtQtaArticoliPerIdAttDati);
        retVal.put("mappaListaAssenze", mappaArtQtaAssenzePerIdAttDati);

        retVal.put("mappaRiepilogo", mappaRiepilogoPerIdAttDati);
        retVal.put("mappaRiepilogoServizi", mappaRiepilogoServiziPerIdAttDati);
        retVal.put("mappaRiepilogoArticoli", mappaRiepilogoArticoliPerIdAttDati);
        retVal.put("mappaRiepilogoAssenze", mappaRiepilogoAssenzePerIdAttDati);

        retVal.put("mappaRiepilogoUser", mappaRiepilogoPerIdUser);
        retVal.put("mappaRiepilogoServiziUser", mappaRiepilogoServiziPerIdUser);
        retVal.put("mappaRiepilogoArticoliUser", mappaRiepilogoArticoliPerIdUser);
        retVal.put("mappaRiepilogoAssenzeUser", mappaRiepilogoAssenzePerIdUser);

        retVal.put("totaleSpese", totaleSpese);
        retVal.put("mappaTotaleSpeseUser", mappaTotSpesePerIdUser);

        retVal.put("riepilogoTotale", getStrRepoFromMappa(mappaUM_TOT));
        retVal.put("riepilogoTotaleServizi", getStrRepoFromMappa(mappaUM_TOT_SERVIZI));
        retVal.put("riepilogoTotaleArticoli", getStrRepoFromMappa(mappaUM_TOT_ARTICOLI));
        retVal.put("riepilogoTotaleAssenze", getStrRepoFromMappa(mappaUM_TOT_ASSENZE));

        retVal.put("mappaUserAttivi", 
                gestUtente.getMappaUtentiFromListaID(
                                conn, 
                                new LinkedList(listaIdUserAttivi), 
                                rb)
        );
        
        return retVal;
    }
}
