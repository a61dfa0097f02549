package it.jalrara.logica;

import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.SchedaAttivita;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneAttivita {

    //**************************************************************************
    // restituisce l'elenco degli id delle attività contenute nella tabella,
    // filtrando gli oggetti in base ai criteri di ricerca
    // @value conn, connessione
    // @value mappaFiltri
    // @value idUser, id dell'utente richiedente
    //**************************************************************************
    public LinkedList getElencoIDAttivita(Connection conn, HashMap mappaFiltri, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedHashMap mappaID_Owner = new LinkedHashMap();
        // STRINGA ordinamento
        String orderBy = "";

        // AGGIUNGO I FILTRI X L'ORDER BY
        if(mappaFiltri != null) {
            Object[] keys = mappaFiltri.keySet().toArray();
            if( keys != null ) {
                for(int j=0; j<keys.length; j++) {
                    String key = (String) keys[j];
                    Object value = mappaFiltri.get(key);
                    if("oCodice".equals(key) && value != null && !"oNo".equals(value)) {
                        if(!"".equals(orderBy)) orderBy += " , ";
                        orderBy += " codice " + ("oDesc".equals(value) ? " DESC " : " ASC ");
                    }
                    else if("oNome".equals(key) && value != null && !"oNo".equals(value)) {
                        if(!"".equals(orderBy)) orderBy += " , ";
                        orderBy += " nome "   + ("oDesc".equals(value) ? " DESC " : " ASC ");
                    }
                 }
            }
        }

        String operatore = "and";
        Attivita attivitaSearch = mappaFiltri != null ? (Attivita) mappaFiltri.get("fOggetto") : null;
        String dataAttivitaIniziata = mappaFiltri != null ? (String) mappaFiltri.get("fDataAttivitaIniziata") : null;
        // valori delle date passati come parametri della query
        LinkedList<String> parametriData = new LinkedList<String>();
        try {
            // costruisco la stringa per l'INTERA lista delle attività...
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("attivita")).append(" ");
            if("and".equalsIgnoreCase(operatore))
                sb.append("WHERE 1=1 ");
            else
                sb.append("WHERE 1!=1 ");

            // ...AGGIUNGO I FILTRI SE INSERITI
            // ...se l'oggetto da cercare NON è nullo aggiungo gli attributi...
            if(attivitaSearch != null) {
                // ...controllo il tipo di contatto e in caso l'id associato...
                String filtroIdContatto="";
                String filtroTipoContatto="";
                if(attivitaSearch.getContatto() != null) {
                    if(attivitaSearch.getContatto() instanceof Cliente) {
                        filtroTipoContatto = "Cliente";
                        if(-1 != ((Cliente) attivitaSearch.getContatto()).getId()) filtroIdContatto = Integer.toString(((Cliente)attivitaSearch.getContatto()).getId());
                    }
                    else if(attivitaSearch.getContatto() instanceof Fornitore) {
                        filtroTipoContatto = "Fornitore";
                        if(-1 != ((Fornitore) attivitaSearch.getContatto()).getId()) filtroIdContatto = Integer.toString(((Fornitore)attivitaSearch.getContatto()).getId());
                    }
                }
                if(!"".equals(filtroTipoContatto)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(" ( ");
                    sb.append(StringUtility.getSQLString("tipoContatto", filtroTipoContatto, false, false));
                    if(!"".equals(filtroIdContatto)) {
                        sb.append(" and ");
                        sb.append(StringUtility.getSQLString("idContatto", filtroIdContatto, true, false)).append(" ");
                    }
                    sb.append(" ) ");
                }

                // data inizio e fine
                String dataInizio = attivitaSearch.getDataInizio() != null ? attivitaSearch.getDataInizio() : "";
                if(!"".equals(dataInizio)) {
                    sb.append(" and ( ");
                    sb.append("FROM_UNIXTIME(dataInizio/1000) <= FROM_UNIXTIME(?/1000) ");
                    parametriData.add(dataInizio);
                    String dataFine = attivitaSearch.getDataFine() != null ? attivitaSearch.getDataFine() : "";
                    if(!"".equals(dataFine)) {
                        sb.append(" and ");
                        sb.append("FROM_UNIXTIME(datafine/1000) >= FROM_UNIXTIME(?/1000) ");
                        parametriData.add(dataFine);
                    }
                    sb.append(" ) ");
                }
                // aggiungo la ricerca per finestra attività iniziata...
                if(dataAttivitaIniziata != null && !"".equals(dataAttivitaIniziata)) {
                    sb.append(" and ");
                    sb.append("FROM_UNIXTIME(dataInizio/1000) <= FROM_UNIXTIME(?/1000) ");
                    parametriData.add(dataAttivitaIniziata);
                }
                
                String filtroPopUp = attivitaSearch.getPopUp() != null ? attivitaSearch.getPopUp() : "";
                if(!"".equals(filtroPopUp)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("popUp", "%"+filtroPopUp+"%", false, false));
                }
                String filtroCodice = attivitaSearch.getCodice() != null ? attivitaSearch.getCodice() : "";
                if(!"".equals(filtroCodice)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("codice", "%"+filtroCodice+"%", false, false));
                }
                String filtroNome = attivitaSearch.getNome() != null ? attivitaSearch.getNome() : "";
                if(!"".equals(filtroNome)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("nome", "%"+filtroNome+"%", false, false));
                }
                String filtroDescrizione = attivitaSearch.getDescrizione() != null ? attivitaSearch.getDescrizione() : "";
                if(!"".equals(filtroDescrizione)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("descrizione", "%"+filtroDescrizione+"%", false, false));
                }
                String filtroStato = attivitaSearch.getStato() != null ? Integer.toString(attivitaSearch.getStato().getId()) : "";
                if(!"".equals(filtroStato)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idStato", filtroStato, false, false));
                }
                String filtroNote = attivitaSearch.getNote() != null ? attivitaSearch.getNote() : "";
                if(!"".equals(filtroNote)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("note", "%"+filtroNote+"%", false, false));
                }
                String filtroTipoAttivita = attivitaSearch.getTipoAttivita() != null ? attivitaSearch.getTipoAttivita() : "";
                if("".equals(filtroTipoAttivita) && mappaFiltri.get("fListaTipoAttivita") != null && !"".equals((String) mappaFiltri.get("fListaTipoAttivita"))) filtroTipoAttivita = (String) mappaFiltri.get("fListaTipoAttivita");
                if(!"".equals(filtroTipoAttivita)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("tipoAttivita", filtroTipoAttivita, false, false));
                }
                String filtroIdUserCapoAttivita = attivitaSearch.getIdUserCapoAttivita() != null ? attivitaSearch.getIdUserCapoAttivita() : "";
                if(!"".equals(filtroIdUserCapoAttivita)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idUserCapoAtt", filtroIdUserCapoAttivita, false, false));
                }
                String filtroIdDocFatture = attivitaSearch.getIdDocFatture() > 0 ? Integer.toString(attivitaSearch.getIdDocFatture()) : "";
                if(!"".equals(filtroIdDocFatture)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idDocFatture", filtroIdDocFatture, false, false));
                }
            }
            sb.append(" ");
            
            // controllo l'eventuale presenza del filtro x attività nel range di date
            if(mappaFiltri != null && mappaFiltri.get("fAttivitaPresenteRange") != null) {
                String dataRangeAttivitaPresente = (String) mappaFiltri.get("fAttivitaPresenteRange");
                if(dataRangeAttivitaPresente.contains("-")) {
                    String[] strTmp = dataRangeAttivitaPresente.split("-");
                    String fData1 = strTmp.length > 0 ? strTmp[0] : "";
                    String fData2 = strTmp.length > 1 ? strTmp[1] : "";
                    if(!"".equals(fData1) && !"".equals(fData2)) {
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(" ( ");
                        sb.append("FROM_UNIXTIME(dataFine/1000) >= FROM_UNIXTIME(?/1000) ");
                        parametriData.add(fData1);
                        sb.append(" and ");
                        sb.append("FROM_UNIXTIME(dataInizio/1000) <= FROM_UNIXTIME(?/1000) ");
                        parametriData.add(fData2);
                        sb.append(" ) ");
                    }
                }
            }
            sb.append(" ");

            // controllo l'eventuale presenza del filtro sulla lista degli owner delle attività
            if(mappaFiltri != null && mappaFiltri.get("fListaIdUserOwnerAttivita") != null) {
                LinkedList listaIdUserOwnerAttivita = (LinkedList) mappaFiltri.get("fListaIdUserOwnerAttivita");
                if(listaIdUserOwnerAttivita != null && !listaIdUserOwnerAttivita.isEmpty()) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("owner", listaIdUserOwnerAttivita, false, false)).append(" ");
                }
            }
            sb.append(" ");

            if(orderBy == null || "".equals(orderBy)) {
                sb.append(" order by lpad(dataInizio,15,'0') DESC ");
            } else {
                sb.append(" order by ").append(orderBy);
            }
            sth = conn.prepareStatement(sb.toString());
            int indiceParametro = 1;
            for(String parametro : parametriData) sth.setString(indiceParametro++, parametro);

            rs = sth.executeQuery();
            while(rs.next()) {
                int idAttivita = rs.getInt("id");
                String owner = rs.getString("owner");
                mappaID_Owner.put(idAttivita,owner);
            }

            // controllo se è stato scelto l'attributo ABILITATI
            if(attivitaSearch != null && attivitaSearch.getListaIdUserAbilitati() != null && !attivitaSearch.getListaIdUserAbilitati().isEmpty()) {
                // ...in questo caso devo vedere quale attività ha una lista di utenti abilitati che contiene ALMENO
                // id Utente utilizzato come filtro...
                HashMap mappaIdAttListaUser = this.getMappaIdUserFromListaIdAttivita(conn, new LinkedList(mappaID_Owner.keySet()));
                Iterator iter = mappaID_Owner.keySet().iterator();
                while(iter.hasNext()) {
                    Integer idAtt = (Integer) iter.next();
                    LinkedList listaUserAtt = (LinkedList) mappaIdAttListaUser.get(idAtt);
                    // ora ciclo sulla lista di id utente presenti sull'attività...
                    boolean idUserFiltroPresente = false;
                    Iterator iLista = attivitaSearch.getListaIdUserAbilitati().iterator();
                    while(iLista.hasNext()) {
                        String idUserAtt = (String) iLista.next();
                        if( listaUserAtt.contains(idUserAtt) ) idUserFiltroPresente = true;
                    }
                    // se l'id utente in filtro non è presente nella lista attuale... a questo punto posso
                    // rimuovere l'id attivita dall'elenco di quelli utilizzabili...
                    if( !idUserFiltroPresente )
                        iter.remove();
                }
            }
            
            // APPLICO I FILTRI X ATTIVITA_DATI: se presenti rimuovo dagli ID tutte le attività che non contengono informazioni dati con i parametri inseriti...
            String dataRangeSearch = null;
            if(mappaFiltri != null && mappaFiltri.get("fDataRangeInizio") != null && mappaFiltri.get("fDataRangeFine") != null) {
                String filtroDataRangeInizio = (String) mappaFiltri.get("fDataRangeInizio");
                String filtroDataRangeFine = (String) mappaFiltri.get("fDataRangeFine");
                dataRangeSearch = filtroDataRangeInizio;
                if(!filtroDataRangeInizio.equals(filtroDataRangeFine)) dataRangeSearch = dataRangeSearch + "-" + filtroDataRangeFine;
            }
            String filtroIdUser = mappaFiltri != null ? (String) mappaFiltri.get("fIdUserAttivitaCompilata") : null;
            // ora se è presente uno dei due filtri (data range o idUser) inizio a ciclare tutti gli id attività...
            if(dataRangeSearch != null || filtroIdUser != null) {
                Iterator iter = mappaID_Owner.keySet().iterator();
                while(iter.hasNext()) {
                    Integer idAttivita = (Integer) iter.next();
                    // cerco le informazioni dati x l'idAtt con il dataRange indicato...
                    HashMap mappaAttivitaDatiSearch = new HashMap();
                    AttivitaDati attivitaDatiSearch = new AttivitaDati();
                    attivitaDatiSearch.setIdAttivita(idAttivita);
                    if(dataRangeSearch != null) attivitaDatiSearch.setData(dataRangeSearch);
                    if(filtroIdUser != null)    attivitaDatiSearch.setIdUser(filtroIdUser);
                    mappaAttivitaDatiSearch.put("fOggetto", attivitaDatiSearch);
                    LinkedList listaIdAttivitaDati = this.getElencoIDAttivitaDati(conn, mappaAttivitaDatiSearch, idUser, null);
                    // ...se ci sono risultati NON rimuovo l'id... se invece NON ho risultati per l'attività
                    // procedo con la rimozione...
                    if( listaIdAttivitaDati == null || listaIdAttivitaDati.isEmpty() )
                        iter.remove();
                }
            }
        }
        finally {
            try { try { sth.close(); sth = null; } catch (Exception ignore) { sth = null; }} finally { sth = null; }
            try { try { rs.close(); rs = null; } catch (Exception ignore) { rs = null; }} finally { rs = null; }
        }
        
        // controllo la lista mappaID_Owner e applico i criteri di visualizzazione dei dati se presenti...
        this.sistemaListaAttivitaVisibili(conn, idUser, mappaID_Owner);
        
        // ritorno lista id attivita
        return new LinkedList( mappaID_Owner.keySet() );
    }
    
    // restituisce un hashMap con id attivita associati alla lista id user abilitati ad accedere all'attività
    public HashMap getMappaIdUserFromListaIdAttivita(Connection conn, LinkedList listaIdAttivita) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        HashMap retVal = new HashMap();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idAttivita, idObjectRif ");
            sb.append("FROM ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
            sb.append("WHERE ");
            sb.append(StringUtility.getSQLString("idAttivita", listaIdAttivita, false, false));
            sb.append(" and nomeObjectRif='Utente' ");
            sb.append(" and tipo='set' ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while(rs.next()) {
                int idAtt = rs.getInt("idAttivita");
                String idUser = rs.getString("idObjectRif");
                LinkedList listaIdUser = (LinkedList) retVal.get(idAtt);
                if(listaIdUser == null) listaIdUser = new LinkedList();
                listaIdUser.add(idUser);
                retVal.put(idAtt, listaIdUser);
            }
            // controllo l'input con la lista id Attivita: se ho id Attivita senza associazione
            // di id user lo metto x completezza in mappa con una lista vuota...
            if(listaIdAttivita != null) {
                Iterator iLista = listaIdAttivita.iterator();
                while(iLista.hasNext()) {
                    Integer idAtt = (Integer) iLista.next();
                    if(retVal.get(idAtt) == null) retVal.put(idAtt, new LinkedList());
                }
            }
        }
        finally {
            try { try { sth.close(); sth = null; } catch (Exception ignore) { sth = null; }} finally { sth = null; }
            try { try { rs.close(); rs = null; } catch (Exception ignore) { rs = null; }} finally { rs = null; }
        }
        return retVal;
    }
    
    //**************************************************************************
    // Restituisce una LinkedList di oggetti Attivita a partire dalla lista di id attività passata come input
    // @value conn, connessione
    // @value listaID, lista di oggetti che contiene gli id degli oggetti da recuperare
    //**************************************************************************
    public LinkedList getElencoAttivitaFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            GestioneClienti gestClienti = new GestioneClienti();
            GestioneFornitori gestForn  = new GestioneFornitori();
            // recupero gli oggetti schedaAttivita associati alle attività...
            LinkedHashMap mappaSchedeAttivita = this.getMappaSchedaAttivitaFromListaIdAttivita(conn, listaID, rb);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, codice, nome, descrizione, idStato, tipoContatto, ");
            sb.append("idContatto, pianificabile, colore, tipoAttivita, idUserCapoAtt, idDocFatture, popUp, note, dataInizio, dataFine, ");
            sb.append("owner, ownerModifica, anagrafica, timeStampCreazione, timeStampModifica ");
            sb.append("FROM ").append(StringUtility.getNomeTable("attivita")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
            sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while(rs.next()) {
                Attivita attivita = new Attivita();
                attivita.setId(rs.getInt("id"));
                attivita.setCodice(rs.getString("codice"));
                attivita.setNome(rs.getString("nome"));
                attivita.setDescrizione(rs.getString("descrizione"));
                attivita.setStato(this.getStatoAttivitaFromId(rs.getInt("idStato"), rb));
                String tipoContatto = rs.getString("tipoContatto");
                int idContatto = rs.getInt("idContatto");
                if("Cliente".equals(tipoContatto)) {
                    attivita.setContatto(gestClienti.getClienteFromId(conn, idContatto, rb));
                }
                else if("Fornitore".equals(tipoContatto)) {
                    attivita.setContatto(gestForn.getFornitoreFromId(conn, idContatto, rb));
                }
                attivita.setPianificabile(rs.getString("pianificabile"));
                attivita.setColore(rs.getString("colore"));
                attivita.setTipoAttivita(rs.getString("tipoAttivita"));
                attivita.setIdUserCapoAttivita(rs.getString("idUserCapoAtt"));
                attivita.setIdDocFatture(rs.getInt("idDocFatture"));                 
                attivita.setAnagrafica  (rs.getString("anagrafica"));
                attivita.setPopUp(rs.getString("popUp"));
                attivita.setNote(rs.getString("note"));
                attivita.setDataInizio(rs.getString("dataInizio"));
                attivita.setDataFine(rs.getString("dataFine"));
                attivita.setOwner(rs.getString("owner"));
                attivita.setOwnerModifica(rs.getString("ownerModifica"));
                attivita.setTimeStampModifica(rs.getString("timeStampCreazione"));
                attivita.setTimeStampModifica(rs.getString("timeStampModifica"));
                // recupero gli utenti abilitati all'attività
                attivita.setListaIdUserAbilitati( this.getListaIdUserAbilitatiFromIdAttivita(conn, attivita.getId()) );
                // recupero la lista di articoli associati x l'attività
                attivita.setListaArticoliAbilitati( this.getListaObjAssociatiFromIdAttivita(conn, attivita.getId(), "Articolo") );
                // associo la scheda attività all'oggetto
                attivita.setSchedaAttivita( (SchedaAttivita) mappaSchedeAttivita.get( attivita.getId()) );
                retVal.add(attivita);
            }
        }
        finally {
            try { try { sth.close(); sth = null; } catch (Exception ignore) { sth = null; }} finally { sth = null; }
            try { try { rs.close(); rs = null; } catch (Exception ignore) { rs = null; }} finally { rs = null; }
        }
        return retVal;
    }

    //**************************************************************************
    // Restituisce una singola Attivita a partire dall'id passato
    // @value conn, connessione
    // @value id, id 
    //**************************************************************************
    public Attivita getAttivitaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
        Attivita retVal = null;
        LinkedList listaIdAttivita = new LinkedList();
        listaIdAttivita.add(id);
        LinkedList listaAttivita = this.getElencoAttivitaFromListaID(conn, listaIdAttivita, rb);
        if(listaAttivita != null && !listaAttivita.isEmpty()) retVal = (Attivita) listaAttivita.getFirst();
        return retVal;
    }
    //**************************************************************************

}
