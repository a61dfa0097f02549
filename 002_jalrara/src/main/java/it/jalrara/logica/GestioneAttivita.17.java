package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.Attivita;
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

public class GestioneAttivita
{

    public boolean insertUpdateAttivitaDatiFromCompilaSchAttExtra(Connection conn, Attivita attivita, ResourceBundle rb) throws SQLException
    {
        boolean retVal = false;
        if (attivita != null)
        {
            HashMap mappaAttivitaDatiSearch = new HashMap();
            AttivitaDati attivitaDatiSearch = new AttivitaDati();
            attivitaDatiSearch.setIdAttivita(attivita.getId());
            mappaAttivitaDatiSearch.put("fOggetto", attivitaDatiSearch);
            LinkedList listaIdAttivitaDati = getElencoIDAttivitaDati(conn, mappaAttivitaDatiSearch, null, null);
            Iterator iLDel = listaIdAttivitaDati.iterator();
            while (iLDel.hasNext())
            {
                deleteAttivitaDatiFromId(conn, (Integer) iLDel.next());
            }
            // Faccio il retrieve dei parametri dei vari utenti in riferimento 
            // agli articoli
            LinkedHashMap mappaFiltri = new LinkedHashMap();
            SchedaAttivitaExtra schAttExtraSearch = new SchedaAttivitaExtra();
            schAttExtraSearch.setIdUser(null);
            schAttExtraSearch.setIdObjectRif(-1);
            schAttExtraSearch.setNomeObjectRif("Articolo");
            schAttExtraSearch.setChiave("Configurazione");
            mappaFiltri.put("fOggetto", schAttExtraSearch);
            LinkedHashMap mappaSchAttExtraUser = getMappaSchAttExtraFromListaID(conn, getElencoIdSchAttExtra(conn, mappaFiltri), rb);
            HashMap<String, HashMap<String, Integer>> mappaUserArtDefault = new HashMap<String, HashMap<String, Integer>>();
            HashMap<Integer, Articolo> mappaArticoliAnagrafica = new HashMap<Integer, Articolo>();
            Iterator iMap = mappaSchAttExtraUser.keySet().iterator();
            while (iMap.hasNext())
            {
                SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraUser.get(iMap.next());
                if (schAttExtra != null)
                {
                    HashMap<String, Integer> mappaTipoArtDefault = mappaUserArtDefault.get(schAttExtra.getIdUser());
                    if (mappaTipoArtDefault == null)
                    {
                        mappaTipoArtDefault = new HashMap<String, Integer>();
                    }
                    mappaTipoArtDefault.put(schAttExtra.getValore(), schAttExtra.getIdObjectRif());
                    mappaUserArtDefault.put(schAttExtra.getIdUser(), mappaTipoArtDefault);
                    mappaArticoliAnagrafica.put(schAttExtra.getIdObjectRif(), null);
                }
            }
            GestioneArticoli gestArt = new GestioneArticoli();
            mappaArticoliAnagrafica = gestArt.getMappaArticoliFromListaID(conn, new LinkedList(mappaArticoliAnagrafica.keySet()), null, rb);
            // recupero la distanza e le ore di viaggio della sede dell'attività
            double distanzaKm = 0;
            double oreViaggio = 0;
            try
            {
                distanzaKm = attivita.getSchedaAttivita().getSedeAttivita().getDistanzaKm();
                oreViaggio = attivita.getSchedaAttivita().getSedeAttivita().getOreViaggio();
            }
            catch (Exception e)
            {
            }
            // recupero un elenco di tutti gli utenti
            GestioneUtente gestUtente = new GestioneUtente();
            LinkedHashMap mappaUtenti = gestUtente.getElencoUtenti(conn, rb);
            // recupero la mappa dell'attività
            HashMap mappaDatiSchAttExtra = getMappaDatiSchedaAttivitaExtra(conn, attivita, mappaUtenti, rb);
            // da tutte le mappe recuperate estraggo i valori \ liste vari
            LinkedList<Long> listaDateTS = (LinkedList<Long>) mappaDatiSchAttExtra.get("listaDateTS");
            LinkedList listaUserAbilitati = (LinkedList) mappaDatiSchAttExtra.get("listaUserAbilitati");
            LinkedHashMap<String, LinkedHashMap> mappaDateTime = (LinkedHashMap<String, LinkedHashMap>) mappaDatiSchAttExtra.get("mappaDateTime");
            LinkedHashMap<String, LinkedHashMap> mappaDatePP = (LinkedHashMap<String, LinkedHashMap>) mappaDatiSchAttExtra.get("mappaDatePP");
            LinkedHashMap<String, LinkedHashMap> mappaDateVV = (LinkedHashMap<String, LinkedHashMap>) mappaDatiSchAttExtra.get("mappaDateVV");
            if ((listaDateTS != null) && (!listaDateTS.isEmpty()))
            {
                Iterator iDate = listaDateTS.iterator();
                while (iDate.hasNext())
                {
                    String dataTS = ((Long) iDate.next()).toString();
                    Iterator iUser = listaUserAbilitati.iterator();
                    while (iUser.hasNext())
                    {
                        // recupero il pernottamento e il pasto
                        Utente userAbilitato = (Utente) iUser.next();
                        boolean pernottamento = false;
                        boolean pasto = false;
                        try
                        {
                            LinkedHashMap mappaSchAttIdUserRead = mappaDatePP.get(dataTS);
                            if ((mappaSchAttIdUserRead != null) && (!mappaSchAttIdUserRead.isEmpty()))
                            {
                                LinkedHashMap mappaSchAttExtraPPRead = (LinkedHashMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
                                if ((mappaSchAttExtraPPRead != null) && (!mappaSchAttExtraPPRead.isEmpty()))
                                {
                                    Iterator iMappa = mappaSchAttExtraPPRead.keySet().iterator();
                                    while (iMappa.hasNext())
                                    {
                                        SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraPPRead.get(iMappa.next());
                                        if (schAttExtra != null)
                                        {
                                            if ("SCH_ATT_PERNOTTAMENTO".equals(schAttExtra.getChiave()))
                                            {
                                                pernottamento = "SI".equals(schAttExtra.getValore());
                                            }
                                            if ("SCH_ATT_PASTO".equals(schAttExtra.getChiave()))
                                            {
                                                pasto = "SI".equals(schAttExtra.getValore());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        // recupero il viaggio km (andata + ritorno) e ore (andata + ritorno)
                        boolean viaggioKmAndata = false;
                        boolean viaggioKmRitorno = false;
                        boolean viaggioOreAndata = false;
                        boolean viaggioOreRitorno = false;
                        try
                        {
                            LinkedHashMap mappaSchAttIdUserRead = mappaDateVV.get(dataTS);
                            if ((mappaSchAttIdUserRead != null) && (!mappaSchAttIdUserRead.isEmpty()))
                            {
                                LinkedHashMap mappaSchAttExtraVVRead = (LinkedHashMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
                                if ((mappaSchAttExtraVVRead != null) && (!mappaSchAttExtraVVRead.isEmpty()))
                                {
                                    Iterator iMappa = mappaSchAttExtraVVRead.keySet().iterator();
                                    while (iMappa.hasNext())
                                    {
                                        SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraVVRead.get(iMappa.next());
                                        if (schAttExtra != null)
                                        {
                                            if ("SCH_ATT_VIAGGIO_KM_ANDATA".equals(schAttExtra.getChiave()))
                                            {
                                                viaggioKmAndata = "SI".equals(schAttExtra.getValore());
                                            }
                                            if ("SCH_ATT_VIAGGIO_KM_RITORNO".equals(schAttExtra.getChiave()))
                                            {
                                                viaggioKmRitorno = "SI".equals(schAttExtra.getValore());
                                            }
                                            if ("SCH_ATT_VIAGGIO_ORE_ANDATA".equals(schAttExtra.getChiave()))
                                            {
                                                viaggioOreAndata = "SI".equals(schAttExtra.getValore());
                                            }
                                            if ("SCH_ATT_VIAGGIO_ORE_RITORNO".equals(schAttExtra.getChiave()))
                                            {
                                                viaggioOreRitorno = "SI".equals(schAttExtra.getValore());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        }
                        // calcolo totale km e ore in base ai flag impostati
                        double totViaggioKm = 0;
                        double totViaggioOre = 0;
                        if (viaggioKmAndata)
                        {
                            totViaggioKm += distanzaKm;
                        }
                        if (viaggioKmRitorno)
                        {
                            totViaggioKm += distanzaKm;
                        }
                        if (viaggioOreAndata)
                        {
                            totViaggioOre += oreViaggio;
                        }
                        if (viaggioOreRitorno)
                        {
                            totViaggioOre += oreViaggio;
                        }
                        // recupero le coppie di orari inizio / fine dell'utente
                        LinkedList<DueOggetti> listaOrari = new LinkedList<DueOggetti>();
                        try
                        {
                            LinkedHashMap mappaSchAttIdUserRead = mappaDateTime.get(dataTS);
                            if ((mappaSchAttIdUserRead != null) && (!mappaSchAttIdUserRead.isEmpty()))
                            {
                                TreeMap mappaSchAttExtraOrdinataRead = (TreeMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
                                if ((mappaSchAttExtraOrdinataRead != null) && (!mappaSchAttExtraOrdinataRead.isEmpty()))
                                {
                                    LinkedList listaschAttExtraOrdinata = new LinkedList(mappaSchAttExtraOrdinataRead.values());
                                    if (!listaschAttExtraOrdinata.isEmpty())
                                    {
                                        for (int index = 0; index < listaschAttExtraOrdinata.size(); index+=2)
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
                                                if (index < (listaschAttExtraOrdinata.size() - 1))
                                                {
                                                    SchedaAttivitaExtra schAttExtraEnd = (SchedaAttivitaExtra) listaschAttExtraOrdinata.get(index + 1);
                                                    if ("SCH_ATT_TIME_FINE".equals(schAttExtraEnd.getChiave()))
                                                    {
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
                        catch (Exception e)
                        {
                        }
                        Long millsLavUser = getMillsTotaliFromListaOrari(listaOrari);
                        if ((millsLavUser > 0) || (totViaggioOre > 0) || (totViaggioKm > 0) || (pernottamento) || (pasto))
                        {
                            AttivitaDati attivitaDati = new AttivitaDati();
                            attivitaDati.setId(-1);
                            attivitaDati.setIdAttivita(attivita.getId());
                            attivitaDati.setData(dataTS);
                            attivitaDati.setIdUser(userAbilitato.getIdUser());
                            attivitaDati.setTimeStampModifica(Long.toString(System.currentTimeMillis()));
                            attivitaDati.setContatto(null);
                            if (attivita.getContatto() != null)
                            {
                                attivitaDati.setContatto(attivita.getContatto());
                            }
                            attivitaDati.setStato(getStatoAttivitaDatiFromId(5, rb));
                            attivitaDati.setDescSpese("");
                            attivitaDati.setSpese(0.0);
                            attivitaDati.setNote("");
                            attivitaDati.setOwner(userAbilitato.getIdUser());
                            LinkedHashMap mappaAttivitaDatiObj = new LinkedHashMap();
                            Integer idArtDaInserire = -1;
                            try 
                            {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_ESTERNA");
                            }
                            catch (Exception e)
                            {
                            }
                            if ((idArtDaInserire != null) && (-1 != idArtDaInserire) && (millsLavUser > 0))
                            {
                                double millsLavUserDouble = millsLavUser;
                                Articolo artAnag = mappaArticoliAnagrafica.get(idArtDaInserire);
                                UnitaMisura umArt = artAnag != null ? artAnag.getUnitaMisura() : null;
                                double qtaArtDaInserire = -1;
                                if (umArt != null)
                                {
                                    if ("hh".equals(umArt.getCodice())) 
                                    {
                                        qtaArtDaInserire = ((millsLavUserDouble / 1000) / 60) / 60;
                                    }
                                    else if ("gg".equals(umArt.getCodice())) 
                                    {
                                       qtaArtDaInserire = (((millsLavUserDouble / 1000) / 60) / 60) / 24;
                                    }
                                }
                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(idArtDaInserire);
                                attDatiObj.setNomeObjectRif("Articolo");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(userAbilitato.getIdUser());
                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }
                            idArtDaInserire = -1;
                            try 
                            {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_ORE_VIAGGIO");
                            }
                            catch (Exception e)
                            {
                            }
                            if ((idArtDaInserire != null) && (-1 != idArtDaInserire) && (totViaggioOre > 0))
                            {
                                Articolo artAnag = mappaArticoliAnagrafica.get(idArtDaInserire);
                                UnitaMisura umArt = artAnag != null ? artAnag.getUnitaMisura() : null;
                                double qtaArtDaInserire = -1;
                                if (umArt != null)
                                {
                                    if ("hh".equals(umArt.getCodice())) 
                                    {
                                        qtaArtDaInserire = totViaggioOre;
                                    }
                                    else if ("gg".equals(umArt.getCodice())) 
                                    {
                                       qtaArtDaInserire = totViaggioOre / 24;
                                    }
                                }
                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(idArtDaInserire);
                                attDatiObj.setNomeObjectRif("Articolo");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(userAbilitato.getIdUser());
                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }
                            idArtDaInserire = -1;
                            try 
                            {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_KM_VIAGGIO");
                            }
                            catch (Exception e)
                            {
                            }
                            if ((idArtDaInserire != null) && (-1 != idArtDaInserire) && (totViaggioKm > 0))
                            {
                                Articolo artAnag = mappaArticoliAnagrafica.get(idArtDaInserire);
                                UnitaMisura umArt = artAnag != null ? artAnag.getUnitaMisura() : null;
                                double qtaArtDaInserire = totViaggioKm;
                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(idArtDaInserire);
                                attDatiObj.setNomeObjectRif("Articolo");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(userAbilitato.getIdUser());
                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }
                            idArtDaInserire = -1;
                            try 
                            {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_PASTO");
                            }
                            catch (Exception e)
                            {
                            }
                            if ((idArtDaInserire != null) && (-1 != idArtDaInserire) && (pasto))
                            {
                                double qtaArtDaInserire = 1;
                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(idArtDaInserire);
                                attDatiObj.setNomeObjectRif("Articolo");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(userAbilitato.getIdUser());
                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }
                            idArtDaInserire = -1;
                            try 
                            {
                                idArtDaInserire = mappaUserArtDefault.get(userAbilitato.getIdUser()).get("ART_ATT_PERNOTTO");
                            }
                            catch (Exception e)
                            {
                            }
                            if ((idArtDaInserire != null) && (-1 != idArtDaInserire) && (pernottamento))
                            {
                                double qtaArtDaInserire = 1;
                                AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
                                attDatiObj.setIdObjectRif(idArtDaInserire);
                                attDatiObj.setNomeObjectRif("Articolo");
                                attDatiObj.setQta(qtaArtDaInserire);
                                attDatiObj.setOwner(userAbilitato.getIdUser());
                                String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif());
                                mappaAttivitaDatiObj.put(keyMappa, attDatiObj);
                            }
                            // Preparo la lista finale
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

    public String getStrAddCount(String str)
    {
        String retVal = str == null ? "" : str.trim();
        if (retVal.lastIndexOf("_") == -1)
        {
            retVal += "_1";
        }
        else
        {
            if (retVal.endsWith("_"))
            {
                retVal += "1";
            }
            else
            {
                try
                {
                    String nome = retVal.substring(0, retVal.lastIndexOf("_") + 1);
                    int count = Integer.parseInt(retVal.substring(retVal.lastIndexOf("_") + 1, retVal.length()));
                    count++;
                    retVal = nome.concat(Integer.toString(count));
                }
                catch (Exception e)
                {
                    retVal += "_1";
                }
            }
        }
        return retVal;
    }
    
}
