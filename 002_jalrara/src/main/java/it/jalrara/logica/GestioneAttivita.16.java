package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaAssociaObj;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.bean.DueOggetti;
import it.jalrara.bean.SchedaAttivitaExtra;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class GestioneAttivita {

    public boolean insertUpdateAttivitaDatiFromCompilaSchAttExtraOLD(Connection conn, Attivita attivita, ResourceBundle rb) throws SQLException
    {       
        boolean retVal = false;
        
        if (attivita != null)
        {
            //elimino attivitaDati associati all'attività         
            HashMap mappaAttivitaDatiSearch = new HashMap();
            AttivitaDati attivitaDatiSearch = new AttivitaDati();
            attivitaDatiSearch.setIdAttivita(attivita.getId());
            mappaAttivitaDatiSearch.put("fOggetto", attivitaDatiSearch);        
            LinkedList listaIdAttivitaDati = getElencoIDAttivitaDati(conn, mappaAttivitaDatiSearch, null, null);
            
            boolean resultArtObj = deleteAttivitaDatiObjFromIdAttivitaDati(conn, listaIdAttivitaDati, null);
            if (resultArtObj)
            {
                Iterator iLDel = listaIdAttivitaDati.iterator();
                while(iLDel.hasNext())
                {
                    deleteAttivitaDatiFromId(conn, (Integer) iLDel.next());
                }
            }
            
            /*list required object from schAttExtra*/
            LinkedHashMap mappaFiltri = new LinkedHashMap();
            SchedaAttivitaExtra schAttExtraSearch = new SchedaAttivitaExtra();
            schAttExtraSearch.setIdUser(null);
            schAttExtraSearch.setIdObjectRif(-1);
            schAttExtraSearch.setNomeObjectRif("Articolo");
            schAttExtraSearch.setChiave("Configurazione");
            mappaFiltri.put("fOggetto", schAttExtraSearch);
            LinkedHashMap mappaSchAttExtraUser = getMappaSchAttExtraFromListaID(conn, getElencoIdSchAttExtra(conn, mappaFiltri), rb);
            HashMap<String, HashMap<String, Integer>> mappaUserArtDefault = new HashMap();
            HashMap<Integer, Articolo> mappaArticoliAnagrafica = new HashMap();
            
            Iterator iMap = mappaSchAttExtraUser.keySet().iterator();
            while(iMap.hasNext())
            {
                SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraUser.get(iMap.next());
                if (schAttExtra != null)
                {
                    HashMap<String, Integer> mappaTipoArtDefault = (HashMap) mappaUserArtDefault.get(schAttExtra.getIdUser());
                    if (mappaTipoArtDefault == null)
                        mappaTipoArtDefault = new HashMap();
                    
                    mappaTipoArtDefault.put(schAttExtra.getValore(), schAttExtra.getIdObjectRif());
                    mappaUserArtDefault.put(schAttExtra.getIdUser(), mappaTipoArtDefault);
                    
                    mappaArticoliAnagrafica.put(schAttExtra.getIdObjectRif(), null);
                }
            }
            
            /*get All Articoli anagrafica*/
            GestioneArticoli gestArt = new GestioneArticoli();
            mappaArticoliAnagrafica = gestArt.getMappaArticoliFromListaID(conn, new LinkedList<>(mappaArticoliAnagrafica.keySet()), null, rb);
            
            double distanzaKm = 0;
            double oreViaggio = 0;
            try {
                distanzaKm = attivita.getSchedaAttivita().getSedeAttivita().getDistanzaKm();
                oreViaggio = attivita.getSchedaAttivita().getSedeAttivita().getOreViaggio();
            }
            catch(Exception e) {}
            
            /*get mappa Articoli abilitati all'attività*/
            HashMap mappaArtAbilitati = new HashMap();
            Iterator iMA = attivita.getListaArticoliAbilitati().iterator();
            while(iMA.hasNext())
            {
                AttivitaAssociaObj attObj = (AttivitaAssociaObj) iMA.next();
                if ("Articolo".equals(attObj.getNomeObjectRif()))
                {
                    mappaArtAbilitati.put(attObj.getIdObjectRif(), attObj);
                }
            }
            
            GestioneUtente gestUtente = new GestioneUtente();
            LinkedHashMap mappaUtenti = gestUtente.getElencoUtenti(conn, rb);
            HashMap mappaDatiSchAttExtra = getMappaDatiSchedaAttivitaExtra(conn, attivita, mappaUtenti, rb);
            LinkedList<Long> listaDateTS = (LinkedList) mappaDatiSchAttExtra.get("listaDateTS");
            LinkedList listaUserAbilitati = (LinkedList) mappaDatiSchAttExtra.get("listaUserAbilitati");
            LinkedHashMap<String, LinkedHashMap> mappaDateTime = (LinkedHashMap) mappaDatiSchAttExtra.get("mappaDateTime");
            LinkedHashMap<String, LinkedHashMap> mappaDatePP = (LinkedHashMap) mappaDatiSchAttExtra.get("mappaDatePP");
            LinkedHashMap<String, LinkedHashMap> mappaDateVV = (LinkedHashMap) mappaDatiSchAttExtra.get("mappaDateVV");
            
            
            
            if (listaDateTS != null && !listaDateTS.isEmpty()) {
                Iterator iDate = listaDateTS.iterator();
                while(iDate.hasNext())
                {
                    String dataTS = ((Long) iDate.next()).toString();
                    Iterator iUser = listaUserAbilitati.iterator();
                    while(iUser.hasNext())                    
                    {
                        Utente userAbilitato = (Utente) iUser.next();
                        //flag pasto/pernottamento
                        //SCH_ATT_PASTO
                        //SCH_ATT_PERNOTTAMENTO
                        boolean pernottamento = false;
                        boolean pasto = false;
                        try 
                        {    
                            LinkedHashMap mappaSchAttIdUserRead = (LinkedHashMap) mappaDatePP.get(dataTS);
                            if (mappaSchAttIdUserRead != null && !mappaSchAttIdUserRead.isEmpty())
                            {
                                LinkedHashMap mappaSchAttExtraPPRead = (LinkedHashMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
                                if (mappaSchAttExtraPPRead != null && !mappaSchAttExtraPPRead.isEmpty())
                                {
                                    Iterator iMappa = mappaSchAttExtraPPRead.keySet().iterator();
                                    while(iMappa.hasNext())
                                    {
                                        SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraPPRead.get(iMappa.next());
                                        if (schAttExtra != null)
                                        {
                                            if ("SCH_ATT_PERNOTTAMENTO".equals(schAttExtra.getChiave()))
                                            {
                                                pernottamento = "SI".equals(schAttExtra.getValore());
                                            }
                                            if ("SCH_ATT_PASTO".equals(schAttExtra.getChiave())) {
                                                pasto = "SI".equals(schAttExtra.getValore());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch(Exception e) {}
                        
                        //declare KM/Ore Viaggio
                        //SCH_ATT_VIAGGIO_KM_ANDATA
                        //SCH_ATT_VIAGGIO_KM_RITORNO
                        //SCH_ATT_VIAGGIO_ORE_ANDATA
                        //SCH_ATT_VIAGGIO_ORE_RITORNO
                        boolean viaggioKmAndata = false;
                        boolean viaggioKmRitorno = false;
                        boolean viaggioOreAndata = false;
                        boolean viaggioOreRitorno = false;
                        try
                        {
                            LinkedHashMap mappaSchAttIdUserRead = (LinkedHashMap) mappaDateVV.get(dataTS);
                            if (mappaSchAttIdUserRead != null && !mappaSchAttIdUserRead.isEmpty())
                            {
                                LinkedHashMap mappaSchAttExtraVVRead = (LinkedHashMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
                                if (mappaSchAttExtraVVRead != null && !mappaSchAttExtraVVRead.isEmpty())
                                {
                                    Iterator iMappa = mappaSchAttExtraVVRead.keySet().iterator();
                                    while(iMappa.hasNext())
                                    {
                                        SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraVVRead.get(iMappa.next());
                                        if (schAttExtra != null)
                                        {
                                            if ("SCH_ATT_VIAGGIO_KM_ANDATA".equals(schAttExtra.getChiave()))
                                            {
                                                viaggioKmAndata = "SI".equals(schAttExtra.getValore());
                                            }
                                            if ("SCH_ATT_VIAGGIO_KM_RITORNO".equals(schAttExtra.getChiave())) {
                                                viaggioKmRitorno = "SI".equals(schAttExtra.getValore());
                                            }
                                            if ("SCH_ATT_VIAGGIO_ORE_ANDATA".equals(schAttExtra.getChiave()))
                                            {
                                                viaggioOreAndata = "SI".equals(schAttExtra.getValore());
                                            }
                                            if ("SCH_ATT_VIAGGIO_ORE_RITORNO".equals(schAttExtra.getChiave())) {
                                                viaggioOreRitorno = "SI".equals(schAttExtra.getValore());
                                            }   
                                        }
                                    }
                                }
                            }
                        }
                        catch(Exception e) {}
                        
                        double totViaggioKm = 0.00;
                        double totViaggioOre = 0.00;
                        
                        if (viaggioKmAndata) {
                                totViaggioKm = totViaggioKm + distanzaKm;
                        }  
                        if (viaggioKmRitorno) {
                                totViaggioKm = totViaggioKm + distanzaKm;
                        }
                        if (viaggioOreAndata) {
                                totViaggioOre = totViaggioOre + oreViaggio;
                        }
                        if (viaggioOreRitorno) {
                                totViaggioOre = totViaggioOre + oreViaggio;
                        }
                            
                        //calcolo per ogni utente le ore di lavoro effettive svolte in quella data
                        LinkedList<DueOggetti> listaOrari = new LinkedList();
                        try
                        {                        
                            LinkedHashMap mappaSchAttIdUserRead = (LinkedHashMap) mappaDateTime.get(dataTS);
                            if (mappaSchAttIdUserRead != null && !mappaSchAttIdUserRead.isEmpty())
                            {
                                TreeMap mappaSchAttExtraOrdinataRead = (TreeMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
                                if (mappaSchAttExtraOrdinataRead != null && !mappaSchAttExtraOrdinataRead.isEmpty())
                                {
                                    LinkedList listaschAttExtraOrdinata = new LinkedList(mappaSchAttExtraOrdinataRead.values());
                                    if (!listaschAttExtraOrdinata.isEmpty())
                                    {
                                        for(int index=0;index<listaschAttExtraOrdinata.size();index = index+2)
                                        {
                                           String timeInizio = "";
                                           String timeFine = "";

                                           SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) listaschAttExtraOrdinata.get(index);
                                           if (schAttExtra != null)
                                           {
                                               if ("SCH_ATT_TIME_INIZIO".equals(schAttExtra.getChiave()))
                                               {
                                                   timeInizio = schAttExtra.getValore();
                                               }

                                               if (index < (listaschAttExtraOrdinata.size() -1) ) 
                                               {
                                                    SchedaAttivitaExtra schAttExtraEnd = (SchedaAttivitaExtra) listaschAttExtraOrdinata.get(index + 1);
                                                    if ("SCH_ATT_TIME_FINE".equals(schAttExtraEnd.getChiave())) {
                                                        timeFine = schAttExtraEnd.getValore();
                                                    }
                                               }
                                               listaOrari.add(new DueOggetti(timeInizio, timeFine));
                                           }
                                        }
                                    }
                                }
                            }
                        }
                        catch(Exception e) {}
                        
                        Long millsLavUser = getMillsTotaliFromListaOrari(listaOrari);
                        
                        if (millsLavUser > 0 || totViaggioOre > 0 || totViaggioKm > 0 || pernottamento || pasto)
                        {         
                            AttivitaDati attivitaDati = new AttivitaDati();
                            attivitaDati.setId(-1);
                            attivitaDati.setIdAttivita(attivita.getId());
                            attivitaDati.setData(dataTS);
                            attivitaDati.setIdUser(userAbilitato.getIdUser());
                            attivitaDati.setTimeStampModifica(Long.toString(System.currentTimeMillis()));
                            attivitaDati.setContatto(null);
                            if (attivita.getContatto() != null)
                                attivitaDati.setContatto(attivita.getContatto());

                            attivitaDati.setStato(getStatoAttivitaDatiFromId(5, rb));
                            attivitaDati.setDescSpese("");
                            attivitaDati.setSpese(0.00);
                            attivitaDati.setNote("");
                            attivitaDati.setOwner(attivita.getOwner());

                            LinkedHashMap mappaAttivitaDatiObj = new LinkedHashMap();
                            //calcolo articolo e quantità

                            // CASO ATTIVITA ESTERNA
                            Integer idArtDaInserire = -1;
                            try {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_ESTERNA"); 
                            }
                            catch(Exception e) {
                                e.printStackTrace();
                            }
                            if (idArtDaInserire == null)
                                idArtDaInserire = -1;
                            AttivitaAssociaObj attObj = (AttivitaAssociaObj) mappaArtAbilitati.get(Integer.toString(idArtDaInserire));
                            if (attObj != null && millsLavUser > 0)
                            {                              
                                Articolo artAnag = (Articolo) mappaArticoliAnagrafica.get(idArtDaInserire);
                                UnitaMisura umArt = (artAnag != null) ? artAnag.getUnitaMisura() : null;
                                double qtaArtDaInserire = -1.00;
                                if (umArt != null)
                                {
                                    if ("hh".equals(umArt.getCodice()))
                                        qtaArtDaInserire = millsLavUser/1000/60/60;
                                    else if ("gg".equals(umArt.getCodice()))
                                        qtaArtDaInserire = millsLavUser/1000/60/60/24;
                                }

                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(attObj.getId());
                                attDatiObj.setNomeObjectRif("AttivitaAssociaObj");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(attivita.getOwner());

                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }

                            //CASO ORE VIAGGIO
                            idArtDaInserire = -1;
                            try {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_ORE_VIAGGIO"); 
                            }
                            catch(Exception e) {}
                            if (idArtDaInserire == null)
                                idArtDaInserire = -1;
                            attObj = (AttivitaAssociaObj) mappaArtAbilitati.get(Integer.toString(idArtDaInserire));
                            if (attObj != null && totViaggioOre > 0)
                            {
                                Articolo artAnag = (Articolo) mappaArticoliAnagrafica.get(idArtDaInserire);
                                UnitaMisura umArt = (artAnag != null) ? artAnag.getUnitaMisura() : null;
                                double qtaArtDaInserire = -1.00;
                                if (umArt != null)
                                {
                                    if ("hh".equals(umArt.getCodice()))
                                        qtaArtDaInserire = totViaggioOre;
                                    else if ("gg".equals(umArt.getCodice()))
                                        qtaArtDaInserire = totViaggioOre/24;
                                }

                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(attObj.getId());
                                attDatiObj.setNomeObjectRif("AttivitaAssociaObj");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(attivita.getOwner());

                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }


                            //CASO KM VIAGGIO
                            idArtDaInserire = -1;
                            try {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_KM_VIAGGIO"); 
                            }
                            catch(Exception e) {}
                            if (idArtDaInserire == null)
                                idArtDaInserire = -1;
                            attObj = (AttivitaAssociaObj) mappaArtAbilitati.get(Integer.toString(idArtDaInserire));
                            if (attObj != null && totViaggioKm > 0)
                            {
                                Articolo artAnag = (Articolo) mappaArticoliAnagrafica.get(idArtDaInserire);
                                UnitaMisura umArt = (artAnag != null) ? artAnag.getUnitaMisura() : null;
                                double qtaArtDaInserire = totViaggioKm;

                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(attObj.getId());
                                attDatiObj.setNomeObjectRif("AttivitaAssociaObj");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(attivita.getOwner());

                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }


                            //CASO PASTO
                            idArtDaInserire = -1;
                            try {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_PASTO"); 
                            }
                            catch(Exception e) {}
                            if (idArtDaInserire == null)
                                idArtDaInserire = -1;
                            attObj = (AttivitaAssociaObj) mappaArtAbilitati.get(Integer.toString(idArtDaInserire));
                            if (attObj != null && pasto)
                            {
                                double qtaArtDaInserire = 1.00;
                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(attObj.getId());
                                attDatiObj.setNomeObjectRif("AttivitaAssociaObj");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(attivita.getOwner());

                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }


                            //CASO PERNOTTO
                            idArtDaInserire = -1;
                            try {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_PERNOTTO"); 
                            }
                            catch(Exception e) {}
                            if (idArtDaInserire == null)
                                idArtDaInserire = -1;
                            attObj = (AttivitaAssociaObj) mappaArtAbilitati.get(Integer.toString(idArtDaInserire));
                            if (attObj != null && pernottamento)
                            {
                                double qtaArtDaInserire = 1.00;
                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(attObj.getId());
                                attDatiObj.setNomeObjectRif("AttivitaAssociaObj");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(attivita.getOwner());

                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }
                            attivitaDati.setListaObject(new LinkedList(mappaAttivitaDatiObj.values()));
                            int idAttivitaDati = insertAttivitaDatiReturnID(conn, attivitaDati);
                            attivitaDati.setId(idAttivitaDati);

                            if (attivitaDati.getId() > 0)
                            {
                                retVal = true;
                            }
                        }
                    }
                }
            }
        }
        return retVal;        
    }
}
