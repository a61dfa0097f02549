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
import it.jalrara.bean.AttivitaAssociaObj;
import java.sql.Statement;
import java.util.LinkedHashSet;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Utente;
import java.util.Collection;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloQta;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.utility.Utility;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import it.jalrara.bean.Sede;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.SchedaAttivitaExtra;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import javax.xml.bind.DatatypeConverter;
import it.jalrara.bean.DueOggetti;
import java.util.TreeMap;
import java.io.BufferedReader;
import java.io.StringReader;
import javax.servlet.http.HttpServletRequest;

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
                attivita.setTimeStampCreazione(rs.getString("timeStampCreazione"));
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


	
	public int insertAttivitaReturnID(Connection conn, Attivita attivita) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("attivita")).append(" ");
			sb.append("(codice, nome, descrizione, idStato, tipoContatto, ");
			sb.append("idContatto, pianificabile, colore, tipoAttivita, idUserCapoAtt, idDocFatture, ");
			sb.append("anagrafica, popUp, note, dataInizio, dataFine, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, attivita.getCodice());
			sthInsert.setString(2, attivita.getNome());
			sthInsert.setString(3, attivita.getDescrizione());
			sthInsert.setInt(4, (attivita.getStato()!=null ? attivita.getStato().getId() : -1));
			String tipoContatto = "";
			int idContatto = -1;
			if(attivita.getContatto()!=null) {
				if(attivita.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)attivita.getContatto()).getId();
				} else if(attivita.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)attivita.getContatto()).getId();
				}
			}
			sthInsert.setString(5, tipoContatto);
			sthInsert.setInt(6, idContatto);
			sthInsert.setString(7, attivita.getPianificabile());
			sthInsert.setString(8, attivita.getColore());
			sthInsert.setString(9, attivita.getTipoAttivita());
			sthInsert.setString(10, attivita.getIdUserCapoAttivita());
			sthInsert.setInt(11, attivita.getIdDocFatture());
			sthInsert.setString(12, attivita.getAnagrafica());
			sthInsert.setString(13, attivita.getPopUp());
			sthInsert.setString(14, attivita.getNote());
			sthInsert.setString(15, attivita.getDataInizio());
			sthInsert.setString(16, attivita.getDataFine());
			sthInsert.setString(17, attivita.getOwner());
			sthInsert.setString(18, attivita.getOwnerModifica());
			sthInsert.setString(19, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(20, Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert>0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while(rs.next())
					retVal = rs.getInt(1);
			}
			if(retVal!=-1) {
				attivita.setId(retVal);
				if(attivita.getListaIdUserAbilitati()==null)
					attivita.setListaIdUserAbilitati(new LinkedHashSet<String>());
				Iterator iUser = attivita.getListaIdUserAbilitati().iterator();
				while(iUser.hasNext()) {
					String idUser = (String)iUser.next();
					insertAssociaUser(conn, attivita.getId(), idUser, "set");
				}
				if(attivita.getListaArticoliAbilitati()!=null) {
					Iterator iArt = attivita.getListaArticoliAbilitati().iterator();
					while(iArt.hasNext()) {
						AttivitaAssociaObj attObj = (AttivitaAssociaObj)iArt.next();
						attObj.setIdAttivita(attivita.getId());
						if(attObj.getListaIdUserAbilitati()!=null)
							attObj.getListaIdUserAbilitati().retainAll(attivita.getListaIdUserAbilitati());
						insertAssociaObj(conn, attObj);
					}
				}
				if(attivita.getSchedaAttivita()!=null) {
					attivita.getSchedaAttivita().setIdAttivita(attivita.getId());
					attivita.getSchedaAttivita().setOwner(attivita.getOwner());
					insertSchedaAttivitaReturnID(conn, attivita.getSchedaAttivita());
				}
			}
		} finally {
			try {
				sthInsert.close();
				sthInsert = null;
			} catch(Exception e) { sthInsert = null; }
		}
		return retVal;
	}
	
	public boolean updateAttivita(Connection conn, Attivita attivita) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivita")).append(" set ");
			sb.append("codice=?, nome=?, descrizione=?, idStato=?, tipoContatto=?, idContatto=?, ");
			sb.append("pianificabile=?, colore=?, tipoAttivita=?, idUserCapoAtt=?, idDocFatture=?, ");
			sb.append("anagrafica=?, popUp=?, note=?, dataInizio=?, dataFine=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			// the row is updated only if nobody changed it since it was read
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, attivita.getCodice());
			sth.setString(2, attivita.getNome());
			sth.setString(3, attivita.getDescrizione());
			sth.setInt(4, (attivita.getStato()!=null ? attivita.getStato().getId() : -1));
			String tipoContatto = "";
			int idContatto = -1;
			if(attivita.getContatto()!=null) {
				if(attivita.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)attivita.getContatto()).getId();
				} else if(attivita.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)attivita.getContatto()).getId();
				}
			}
			sth.setString(5, tipoContatto);
			sth.setInt(6, idContatto);
			sth.setString(7, attivita.getPianificabile());
			sth.setString(8, attivita.getColore());
			sth.setString(9, attivita.getTipoAttivita());
			sth.setString(10, attivita.getIdUserCapoAttivita());
			sth.setInt(11, attivita.getIdDocFatture());
			sth.setString(12, attivita.getAnagrafica());
			sth.setString(13, attivita.getPopUp());
			sth.setString(14, attivita.getNote());
			sth.setString(15, attivita.getDataInizio());
			sth.setString(16, attivita.getDataFine());
			sth.setString(17, attivita.getOwnerModifica());
			sth.setString(18, Long.toString(System.currentTimeMillis()));
			sth.setInt(19, attivita.getId());
			sth.setString(20, attivita.getTimeStampModifica());
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0)
				retVal = true;
			if(retVal) {
				deleteAssociazioneObjFromIdAttivita(conn, attivita.getId(), "Utente");
				if(attivita.getListaIdUserAbilitati()==null)
					attivita.setListaIdUserAbilitati(new LinkedHashSet<String>());
				Iterator iUser = attivita.getListaIdUserAbilitati().iterator();
				while(iUser.hasNext()) {
					String idUser = (String)iUser.next();
					insertAssociaUser(conn, attivita.getId(), idUser, "set");
				}
				aggiornaListaObjectAbilitati(conn, attivita, "Articolo");
				if(attivita.getSchedaAttivita()!=null) {
					attivita.getSchedaAttivita().setIdAttivita(attivita.getId());
					if(-1!=getIdSchedaAttivitaFromIdAttivita(conn, attivita.getId(), null)) {
						attivita.getSchedaAttivita().setOwnerModifica(attivita.getOwnerModifica());
						updateSchedaAttivita(conn, attivita.getSchedaAttivita());
					} else {
						attivita.getSchedaAttivita().setOwner(attivita.getOwnerModifica());
						insertSchedaAttivitaReturnID(conn, attivita.getSchedaAttivita());
					}
				} else
					deleteSchedaAttivitaFromId(conn, getIdSchedaAttivitaFromIdAttivita(conn, attivita.getId(), null));
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public boolean checkDeleteAttivita(Connection conn, int id, String idUser) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			if(!isAttivitaUsato(conn, id)) {
				retVal = deleteAttivitaFromId(conn, id);
			} else {
				retVal = disabilitaAttivita(conn, id, idUser);
			}
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public boolean deleteAttivitaFromId(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			String sql = "delete from "+StringUtility.getNomeTable("attivita")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if(rows>0) {
				retVal = true;
				
				boolean result = deleteAttivitaDatiFromIdAttivita(conn, id);
				result = deleteAssociazioneObjFromIdAttivita(conn, id, "Utente");
				result = deleteAssociazioneObjFromIdAttivita(conn, id, "Articolo");
				result = deleteSchedaAttivitaFromId(conn, getIdSchedaAttivitaFromIdAttivita(conn, id, null));
				GestioneFileDB gestFileDB = new GestioneFileDB();
				result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "ATTIVITA.fileInput");
			}
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public String getUltimoAccesso(Connection conn, int idAttivita, String idUser) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		String retVal = "";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT timeStampAccesso ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE idAttivita=? and idObjectRif=? and tipo=? ");
			sb.append("and nomeObjectRif='Utente' ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idAttivita);
			sth.setString(2, idUser);
			sth.setString(3, "accesso");
			rs = sth.executeQuery();
			while(rs.next()) {
				retVal = rs.getString("timeStampAccesso");
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
			try {
				rs.close();
				rs = null;
			} catch(Exception e) { rs = null; }
		}
		return retVal;
	}
	
	public HashMap getMappaUltimoAccesso(Connection conn, LinkedList listaIdAttivita, String idUser) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idAttivita, timeStampAccesso ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idAttivita", listaIdAttivita, true, false)).append(" ");
			sb.append("and idObjectRif=? and nomeObjectRif='Utente' ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaIdAttivita, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, idUser);
			rs = sth.executeQuery();
			while(rs.next()) {
				int idAttivita = rs.getInt("idAttivita");
				String ultimoAccesso = rs.getString("timeStampAccesso");
				retVal.put(idAttivita, ultimoAccesso);
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
			try {
				rs.close();
				rs = null;
			} catch(Exception e) { rs = null; }
		}
		return retVal;
	}
	
	public boolean updateUltimoAccessoUser(Connection conn, int idAttivita, String idUser) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			if("".equals(getUltimoAccesso(conn, idAttivita, idUser)))
				insertAssociaUser(conn, idAttivita, idUser, "accesso");
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" set ");
			sb.append("timeStampAccesso=? ");
			sb.append("WHERE idAttivita=? and idObjectRif=? and tipo=? ");
			sb.append("and nomeObjectRif='Utente' ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, Long.toString(System.currentTimeMillis()));
			sth.setInt(2, idAttivita);
			sth.setString(3, idUser);
			sth.setString(4, "accesso");
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0)
				retVal = true;
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public boolean isAttivitaUsato(Connection conn, int id) throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitaDati")).append(" ");
			sb.append("WHERE idAttivita = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1)>0)
					retVal = true;
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
			try {
				rs.close();
				rs = null;
			} catch(Exception e) { rs = null; }
		}
		return retVal;
	}
	
	public boolean disabilitaAttivita(Connection conn, int idAttivita, String idUser) throws SQLException {
		return setIDStatoAttivita(conn, idAttivita, 6, idUser);
	}
	
	public boolean chiudiAttivita(Connection conn, int idAttivita, String idUser) throws SQLException {
		return setIDStatoAttivita(conn, idAttivita, 5, idUser);
	}
	
	public boolean setIDStatoAttivita(Connection conn, int idAttivita, int idStato, String idOwner) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivita")).append(" set ");
			sb.append("idStato=?, ownerModifica=? ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idStato);
			sth.setString(2, idOwner);
			sth.setInt(3, idAttivita);
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0)
				retVal = true;
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}
	
	public boolean setIdFatturaInAttivita(Connection conn, int idAttivita, int idFattura, String idOwner) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivita")).append(" set ");
			sb.append("idDocFatture=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idFattura);
			sth.setString(2, idOwner);
			sth.setInt(3, idAttivita);
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0)
				retVal = true;
		} finally {
			try {
				sth.close();
				sth = null;
			} catch(Exception e) { sth = null; }
		}
		return retVal;
	}


	private static String escapeHtml(final String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c); break;
			}
		}
		return out.toString();
	}

	public HashMap getElencoInfoAttivitaGiaPresenti(final Connection conn, final Attivita attivita, final ResourceBundle rb)
			throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivita")).append(" ");
			sb.append("WHERE ");
			sb.append("codice = ? and id != ? ");
		
			sth = conn.prepareStatement(sb.toString());
		
			sth.setString(1, attivita.getCodice());
			sth.setInt(2, attivita.getId());
			rs = sth.executeQuery();
			
			if (rs.next()) {
				if (attivita.getCodice().equalsIgnoreCase(rs.getString("codice"))) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.codice", "");
					retVal.put("codice", msg);
				}
			}
		}
		finally {
			try { try { sth.close(); } catch(Exception e){} finally { sth = null; }} finally { sth = null; }
			try { try { rs.close(); } catch(Exception e){} finally { rs = null; }} finally { rs = null; }
		}
		return retVal;
	}
	
	public HashMap getElencoInfoAttivitaNonValidi(final Connection conn, final Attivita attivita, final ResourceBundle rb)
			throws SQLException {
		HashMap retVal = new HashMap();
		try {
			Collection listaIdUser = attivita.getListaIdUserAbilitati();
			if (listaIdUser == null || listaIdUser.isEmpty()) {
				String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireUser", "");
				retVal.put("strRiepilogoUser", msg);
			}
			else if ("ATT_ESTERNA".equals(attivita.getTipoAttivita())) {
				if (attivita.getIdUserCapoAttivita() == null || "".equals(attivita.getIdUserCapoAttivita()) ||
					!listaIdUser.contains(attivita.getIdUserCapoAttivita())) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireCapoCommessa", "");
					retVal.put("strCapoCommessa", msg);
				}
			}
			
			if ("NO".equals(attivita.getAnagrafica()) && "ATT_INTERNA".equals(attivita.getTipoAttivita())) {
				Collection listaArticoli = attivita.getListaArticoliAbilitati();
				if (listaArticoli == null || listaArticoli.isEmpty()) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireArticoli", "");
					retVal.put("infoArticoli", msg);
				}
			}
			
			if (!"".equals(attivita.getDataInizio()) && !"".equals(attivita.getDataFine())) {
				long dataInizioTS = Long.parseLong(attivita.getDataInizio());
				long dataFineTS = Long.parseLong(attivita.getDataFine());
				if (dataInizioTS > dataFineTS) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.dataFineMagInizio", "");
					retVal.put("dataInizio", msg);
				}
			}
			
			if (attivita.getSchedaAttivita() != null) {
				if (attivita.getSchedaAttivita().getSedeAttivita() != null) {
					GestioneSede gestSede = new GestioneSede();
					retVal.putAll(gestSede.getElencoInfoSedeNonValidi(attivita.getSchedaAttivita().getSedeAttivita(), "Scheda", rb));
				}
				if (attivita.getSchedaAttivita().getTipologia() == null || "".equals(attivita.getSchedaAttivita().getTipologia())) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireTipologia", "");
					retVal.put("tipologia", msg);
				}
				if (attivita.getSchedaAttivita().getContratto() == null || "".equals(attivita.getSchedaAttivita().getContratto())) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireContratto", "");
					retVal.put("contratto", msg);
				}
			}
		}
		catch(NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestAttivita.nullo", "");
			retVal.put("nullo", msg);
		}
		return retVal;
	}
	
	public String getHtmlAttivita(final Connection conn, final Attivita attivita, final Utente utente, final ResourceBundle rb) {
		StringBuilder strHtml = new StringBuilder();
		boolean viewCliente = utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
		boolean viewFornitore = utente != null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;
		
		if (attivita != null) {
			strHtml.append("<table>");
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.codice", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(escapeHtml(attivita.getCodice()));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.nome", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(escapeHtml(attivita.getNome()));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.descrizione", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(escapeHtml(attivita.getDescrizione()).replaceAll("\n", "<br />"));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.stato", ""));
				strHtml.append("</td><td class=textTips>");
				if (attivita.getStato() != null) {
					strHtml.append(attivita.getStato().getNome());
				}
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.contatto", ""));
				strHtml.append("</td><td class=textTips>");
				if (attivita.getContatto() != null) {
					if (attivita.getContatto() instanceof Cliente && viewCliente) {
						Cliente cli = (Cliente)attivita.getContatto();
						strHtml.append(escapeHtml(cli.getNome())).append("&nbsp;").append(escapeHtml(cli.getCognome()));
					}
					else if (attivita.getContatto() instanceof Fornitore && viewFornitore) {
						Fornitore forn = (Fornitore)attivita.getContatto();
						strHtml.append(escapeHtml(forn.getNome())).append("&nbsp;").append(escapeHtml(forn.getCognome()));
					}
				}
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.note", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(escapeHtml(attivita.getNote()).replaceAll("\n", "<br />"));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.dataInizio", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(StringUtility.getDataFromTimeStamp(attivita.getDataInizio(), "dd-MM-yyyy"));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class=labelTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.dataFine", ""));
				strHtml.append("</td><td class=textTips>");
				strHtml.append(StringUtility.getDataFromTimeStamp(attivita.getDataFine(), "dd-MM-yyyy"));
				strHtml.append("</td></tr>");
			
			strHtml.append("</table>");
			
			// riepiloghi
			AttivitaDati attivitaDatiSearch = new AttivitaDati();
			attivitaDatiSearch.setIdAttivita(attivita.getId());
			attivitaDatiSearch.setStato(getStatoAttivitaFromId(4, null));
			
			LinkedHashMap mappaFiltri = new LinkedHashMap();
			mappaFiltri.put("fOggetto", attivitaDatiSearch);
			HashMap mappaRiepiloghi = new HashMap();
			try {
				LinkedList listaAttivitaDati = this.getElencoAttivitaDatiFromListaID(conn, this.getElencoIDAttivitaDati(conn, mappaFiltri, utente.getIdUser(), null), null);
				mappaRiepiloghi = this.getMappaRiepiloghiFromListaAttivitaDati(conn, listaAttivitaDati, utente.getIdUser(), rb);
			}
			catch(SQLException sqlE) {
				sqlE.printStackTrace();
			}
			
			HashMap mappaRiepilogoServiziPerIdUser = (HashMap)mappaRiepiloghi.get("mappaRiepilogoServiziUser");
			HashMap mappaRiepilogoArticoliPerIdUser = (HashMap)mappaRiepiloghi.get("mappaRiepilogoArticoliUser");
			HashMap mappaRiepilogoAssenzePerIdUser = (HashMap)mappaRiepiloghi.get("mappaRiepilogoAssenzeUser");
			HashMap mappaTotSpesePerIdUser = (HashMap)mappaRiepiloghi.get("mappaTotaleSpeseUser");
			HashMap mappaUtenti = (HashMap)mappaRiepiloghi.get("mappaUserAttivi");
			double speseTotali = (Double)mappaRiepiloghi.get("totaleSpese");
			String riepilogoTot = (String)mappaRiepiloghi.get("riepilogoTotale");
			String riepilogoTotServizi = (String)mappaRiepiloghi.get("riepilogoTotaleServizi");
			String riepilogoTotArticoli = (String)mappaRiepiloghi.get("riepilogoTotaleArticoli");
			String riepilogoTotAssenze = (String)mappaRiepiloghi.get("riepilogoTotaleAssenze");
			
			strHtml.append("<table>");
				strHtml.append("<tr><td class='labelTips' style=\"text-align: center;\" colspan='5'>");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.partecipanti", ""));
				strHtml.append("</td></tr>");
				strHtml.append("<tr><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.user", ""));
				strHtml.append("</td><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestAttivitaDati.servizi", ""));
				strHtml.append("</td><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestAttivitaDati.articoli", ""));
				strHtml.append("</td><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestAttivitaDati.assenze", ""));
				strHtml.append("</td><td class='labelTips' style=\"text-align: center;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.spese", ""));
				strHtml.append("</td></tr>");
				
				strHtml.append("<tr><td class='textTips' style=\"text-align: left;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.tot", ""));
				strHtml.append("</td><td class='textTips' style=\"text-align: right;\">");
				strHtml.append(riepilogoTotServizi);
				strHtml.append("</td><td class='textTips' style=\"text-align: right;\">");
				strHtml.append(riepilogoTotArticoli);
				strHtml.append("</td><td class='textTips' style=\"text-align: right;\">");
				strHtml.append(riepilogoTotAssenze);
				strHtml.append("</td><td class='textTips' style=\"text-align: right;\">");
				strHtml.append(StringUtility.getStrFromDouble(speseTotali, 2));
				strHtml.append("&nbsp;&euro;</td></tr>");
				
				strHtml.append("<tr><td style=\"text-align: center;\" colspan='5'><hr></td></tr>");
				Iterator iterUte = mappaUtenti.keySet().iterator();
				while(iterUte.hasNext()) {
					
					Utente user = (Utente)mappaUtenti.get(iterUte.next());
					String repoServ = (String)mappaRiepilogoServiziPerIdUser.get(user.getIdUser());
					if (repoServ == null) {
						repoServ = "";
					}
					String repoArt = (String)mappaRiepilogoArticoliPerIdUser.get(user.getIdUser());
					if (repoArt == null) {
						repoArt = "";
					}
					String repoAss = (String)mappaRiepilogoAssenzePerIdUser.get(user.getIdUser());
					if (repoAss == null) {
						repoAss = "";
					}
					Double speseUser = (Double)mappaTotSpesePerIdUser.get(user.getIdUser());
					String repoSpese = StringUtility.getStrFromDouble((speseUser != null ? speseUser.doubleValue() : 0d), 2);
					
					strHtml.append("<tr><td class='textTips' style=\"text-align: left;\">").append(escapeHtml(user.getUsername())).append("</td>");
					strHtml.append("<td class='textTips' style=\"text-align: right;\">").append(repoServ).append("</td>");
					strHtml.append("<td class='textTips' style=\"text-align: right;\">").append(repoArt).append("</td>");
					strHtml.append("<td class='textTips' style=\"text-align: right;\">").append(repoAss).append("</td>");
					strHtml.append("<td class='textTips' style=\"text-align: right;\">").append(repoSpese).append("&nbsp;&euro;</td></tr>");
				}
			strHtml.append("</table>");
		}
		else {
			strHtml.append("<table>");
				strHtml.append("<tr><td class='textTips' style=\"text-align: left;\">");
				strHtml.append(StringUtility.getStrLocale(rb, "viewAttivita.vuoto", ""));
				strHtml.append("</td></tr>");
			strHtml.append("</table>");
		}
		
		return strHtml.toString();
	}
	
	public HashMap getElencoStatoAttivita(final ResourceBundle rb)
			throws SQLException {
		HashMap retVal = new HashMap();
		Stato statoAtt = new Stato();
		
		statoAtt.setId(4);
		statoAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaAperto.nome", ""));
		statoAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaAperto.descrizione", ""));
		retVal.put(statoAtt.getId(), statoAtt);
		
		statoAtt = new Stato();
		statoAtt.setId(5);
		statoAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaChiuso.nome", ""));
		statoAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaChiuso.descrizione", ""));
		retVal.put(statoAtt.getId(), statoAtt);
		
		statoAtt = new Stato();
		statoAtt.setId(6);
		statoAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaAnnullato.nome", ""));
		statoAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaAnnullato.descrizione", ""));
		retVal.put(statoAtt.getId(), statoAtt);
		
		return retVal;
	}
	
	public Stato getStatoAttivitaFromId(final int id , final ResourceBundle rb) {
		Stato retVal = new Stato();
		switch (id) {
			case 4:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaAperto.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaAperto.descrizione", ""));
				break;
			case 5:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaChiuso.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaChiuso.descrizione", ""));
				break;
			case 6:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaAnnullato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaAnnullato.descrizione", ""));
				break;
			default:
				retVal = null;
				break;
		}
		
		return retVal;
	}

	public void sistemaListaAttivitaVisibili(final Connection conn, final String idUser, final LinkedHashMap mappaId_OwnerAttivita)
			throws SQLException {
		if (idUser != null) {
			GestioneUtente gestUtente = new GestioneUtente(); 
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			
			// check se ci sono utente in custom visibilita
			Utente user = gestUtente.getUtenteFromId(conn, idUser, null);
			if (user.getCustomVisibilita() != null && user.getCustomVisibilita().get("viewAttivita") != null) {
				listaIdUtentiVisibili.addAll((Collection)user.getCustomVisibilita().get("viewAttivita"));
			}
			
			if (mappaId_OwnerAttivita != null) {
				LinkedList listaIdAttivita = new LinkedList(mappaId_OwnerAttivita.keySet());
				Iterator iter = mappaId_OwnerAttivita.keySet().iterator();
				while (iter.hasNext()) {
					Integer idAttivita = (Integer)iter.next();
					String owner = (String)mappaId_OwnerAttivita.get(idAttivita);
					if (!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						LinkedList listaIdUserAbilitati = new LinkedList(this.getListaIdUserAbilitatiFromIdAttivita(conn, idAttivita.intValue()));
						if (!StringUtility.isOwnerPresenteInLista(listaIdUserAbilitati, idUser)) {
							iter.remove();
						}
					}
				}
			}
		}
	}

	public LinkedHashSet getListaIdUserAbilitatiFromIdAttivita(final Connection conn, final int idAttivita)
			throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashSet retVal = new LinkedHashSet();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idObjectRif ");
			sb.append("FROM ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE idAttivita = ? and tipo = ? ");
			sb.append(" and nomeObjectRif='Utente' ");
		
			sth = conn.prepareStatement(sb.toString());
		
			sth.setInt(1, idAttivita);
			sth.setString(2, "set");
			rs = sth.executeQuery();
			
			while (rs.next()) {
				retVal.add(rs.getString("idObjectRif"));
			}
		}
		finally {
			try { try { sth.close(); } catch(Exception e){} finally { sth = null; }} finally { sth = null; }
			try { try { rs.close(); } catch(Exception e){} finally { rs = null; }} finally { rs = null; }
		}
		return retVal;
	}
	
	public boolean insertAssociaUser(final Connection conn, final int idAttivita, final String idUser, final String tipo)
			throws SQLException {
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();

			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("(idAttivita, idObjectRif, nomeObjectRif, tipo) ");
			sb.append("values(?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString());

			sthInsert.setInt(1, idAttivita);
			sthInsert.setString(2, idUser);
			sthInsert.setString(3, "Utente");
			sthInsert.setString(4, tipo);

			int rowsInsert = sthInsert.executeUpdate();

			if (rowsInsert > 0) {
				retVal = true;
			}
		}
		finally {
			try { try { sthInsert.close(); } catch(Exception e){} finally { sthInsert = null; }} finally { sthInsert = null; }
		}
		return retVal;
	}


	//operazioni per attivita AssociaObj

	/**
	 * metodo per l'inserimento dell'oggetto nella base dati
	 *
	 * @param attivitaObj
	 * @return 
	 * @throws SQLException
	 */
	public boolean insertAssociaObj(Connection conn, AttivitaAssociaObj attivitaObj) throws SQLException {
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("(idAttivita, idObjectRif, nomeObjectRif, newObjNome, newObjDescrizione, ");
			sb.append("qtaMin, qtaMax, tipo, elencoIdUserAbilitati) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, attivitaObj.getIdAttivita());
			sthInsert.setString(2, attivitaObj.getIdObjectRif());
			sthInsert.setString(3, attivitaObj.getNomeObjectRif());
			sthInsert.setString(4, attivitaObj.getNewObjNome());
			sthInsert.setString(5, attivitaObj.getNewObjDescrizione());
			sthInsert.setDouble(6, ( attivitaObj.getQtaMin()!=null ? attivitaObj.getQtaMin().doubleValue() : 0 ) );
			sthInsert.setDouble(7, ( attivitaObj.getQtaMax()!=null ? attivitaObj.getQtaMax().doubleValue() : 0 ) );
			sthInsert.setString(8, attivitaObj.getTipo());
			if( attivitaObj.getListaIdUserAbilitati()==null )
				attivitaObj.setListaIdUserAbilitati(new LinkedHashSet());
			sthInsert.setString(9, it.jalrara.utility.StringUtility.getStringaFromLista(new LinkedList(attivitaObj.getListaIdUserAbilitati()), ";",null));
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0)
				retVal = true;
		} finally {
			try {
			   sthInsert.close();
			} catch (Exception ignore) { }
			sthInsert = null;
		}
		return retVal;
	}

	public boolean aggiornaListaObjectAbilitati(Connection conn, Attivita attivita, String tipoObj) throws SQLException {
		boolean retVal=false;
		if( attivita.getListaArticoliAbilitati()!=null ) {//gestisce la lista degli articoli abilitati
			LinkedList<AttivitaAssociaObj> listaAttivitaAssociaObjDB = this.getListaObjAssociatiFromIdAttivita( conn, attivita.getId(), tipoObj );
			LinkedList<Integer> listaIdAttivitaAssociaObjDB = new LinkedList();
			Iterator iLista = listaAttivitaAssociaObjDB.iterator();
			while( iLista.hasNext() ){
				AttivitaAssociaObj objAssociato = (AttivitaAssociaObj)iLista.next();
				listaIdAttivitaAssociaObjDB.add(objAssociato.getId());
			}
			Iterator iArt = attivita.getListaArticoliAbilitati().iterator();
			while( iArt.hasNext() ){
				AttivitaAssociaObj attObj = (AttivitaAssociaObj)iArt.next();
				if( attObj!=null && tipoObj.equals(attObj.getNomeObjectRif()) ){
					//mantiene solo gli utenti che sono ancora abilitati sull'attivita
					if( attObj.getListaIdUserAbilitati()!=null ){
						attObj.getListaIdUserAbilitati().retainAll(attivita.getListaIdUserAbilitati());
					}
					if( listaIdAttivitaAssociaObjDB.contains(attObj.getId()) ){
						//update
						this.updateAssociaObj( conn, attObj );
						listaIdAttivitaAssociaObjDB.remove(new Integer(attObj.getId()));
					}else{
						//insert
						attObj.setIdAttivita(attivita.getId());
						if( attObj.getListaIdUserAbilitati()==null )
							attObj.setListaIdUserAbilitati(new LinkedHashSet());
						this.insertAssociaObj( conn, attObj );
					}
				}
			}
			Iterator iDel = listaIdAttivitaAssociaObjDB.iterator();
			while( iDel.hasNext() ){
				//cancellare gli ecedenti valori perchè non + presente nei dati
				Integer idAttObj = (Integer)iDel.next();
				this.deleteAssociazioneObjFromId( conn, idAttObj );
			}
		}
		return retVal;
	}

	/**
	 * metodo per l'aggiornamento dell'oggetto nella base dati
	 *  idAttivita, idObjectRif, nomeObjectRif, newObjNome, newObjDescrizione, qtaMin, qtaMax, tipo, elencoIdUserAbilitati
	 * @param attivitaObj
	 * @return 
	 * @throws SQLException
	 */
	public boolean updateAssociaObj(Connection conn, AttivitaAssociaObj attivitaObj) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" set ");
			sb.append("idAttivita=?, idObjectRif=?, nomeObjectRif=?, newObjNome=?, newObjDescrizione=?, ");
			sb.append("qtaMin=?, qtaMax=?, tipo=?, elencoIdUserAbilitati=? ");
			sb.append("WHERE id = ?  ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, attivitaObj.getIdAttivita());
			sth.setString(2, attivitaObj.getIdObjectRif());
			sth.setString(3, attivitaObj.getNomeObjectRif());
			sth.setString(4, attivitaObj.getNewObjNome());
			sth.setString(5, attivitaObj.getNewObjDescrizione());
			sth.setDouble(6, ( attivitaObj.getQtaMin()!=null ? attivitaObj.getQtaMin().doubleValue() : 0 ) );
			sth.setDouble(7, ( attivitaObj.getQtaMax()!=null ? attivitaObj.getQtaMax().doubleValue() : 0 ) );
			sth.setString(8, attivitaObj.getTipo());
			if( attivitaObj.getListaIdUserAbilitati()==null )
				attivitaObj.setListaIdUserAbilitati(new LinkedHashSet());
			sth.setString(9, it.jalrara.utility.StringUtility.getStringaFromLista(new LinkedList(attivitaObj.getListaIdUserAbilitati()), ";",null));
			sth.setInt(10, attivitaObj.getId());
			int rowsUpdate = sth.executeUpdate();

			if( rowsUpdate!=0 ){
				retVal=true;
			}
		} finally {
			try {
				sth.close();
			} catch (Exception ignore) { }
			sth = null;
		}

		return retVal;
	}

	/**
	 * metodo per la cancellazione delle associazioni di oggetti di un'attivita
	 * @param idAttivita
	 * @param tipoObj, in relazione al nome dell'oggetto da filtrare, se non vuoto
	 */
	public boolean deleteAssociazioneObjFromIdAttivita(Connection conn, int idAttivita, String tipoObj) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE idAttivita=? ");
			if( tipoObj!=null && !"".equals(tipoObj) ){
				sb.append("and nomeObjectRif=? ");
			}
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idAttivita);
			if( tipoObj!=null && !"".equals(tipoObj) ){
				sth.setString(2, tipoObj);
			}
			int rows = sth.executeUpdate();
			if( rows>0 )
				retVal = true;
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
			} catch (Exception ignore) { }
			sth = null;
		}
		return retVal;
	}

	/**
	 * metodo per la cancellazione di un'associazione di oggetti, solo se non usata
	 * @param id associazione
	 */
	public boolean checkDeleteAssociazioneObj(Connection conn, int id, String idUser) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			if( !isAssociazioneObjUsato(conn, id) )
				retVal = this.deleteAssociazioneObjFromId(conn, id);
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
			} catch (Exception ignore) { }
			sth = null;
		}
		return retVal;
	}

	public boolean isAssociazioneObjUsato(Connection conn, int id) throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("attivitaDatiObj")).append(" ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif='AttivitaAssociaObj' ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while( rs.next() ){
				int nUsati = rs.getInt(1);
				if( nUsati>0 )
					retVal = true;
			}
		} finally {
			try {
			   sth.close();
			} catch (Exception ignore) { }
			sth = null;
			try {
			   rs.close();
			} catch (Exception ignore) { }
			rs = null;
		}
		return retVal;
	}

	/**
	 * metodo per la cancellazione di un'associazione di oggetti
	 * @param id associazione
	 */
	public boolean deleteAssociazioneObjFromId(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE id=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if( rows>0 )
				retVal = true;
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
			} catch (Exception ignore) { }
			sth = null;
		}
		return retVal;
	}

	/**
	 * metodo per la lettura della lista di AttivitaAssociaObj
	 *
	 * @param idAttivita
	 * @param tipoObj, in relazione al nome dell'oggetto da filtrare, se non null
	 * @return Lista di AttivitaAssociaObj
	 * @throws SQLException
	 */
	public LinkedList<AttivitaAssociaObj> getListaObjAssociatiFromIdAttivita(Connection conn, int idAttivita, String tipoObj) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList<AttivitaAssociaObj> retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idObjectRif, nomeObjectRif, newObjNome, newObjDescrizione, ");
			sb.append("qtaMin, qtaMax, tipo, elencoIdUserAbilitati, timeStampAccesso ");
			sb.append("FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE idAttivita = ? ");
			if( tipoObj!=null && !"".equals(tipoObj) ){
				sb.append("and nomeObjectRif=? ");
			}
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idAttivita);
			if( tipoObj!=null && !"".equals(tipoObj) ){
				sth.setString(2, tipoObj);
			}
			rs = sth.executeQuery();
			while( rs.next() ){
				AttivitaAssociaObj attObj = new AttivitaAssociaObj();
				attObj.setId(rs.getInt("id"));
				attObj.setIdAttivita(idAttivita);
				attObj.setIdObjectRif(rs.getString("idObjectRif"));
				attObj.setNomeObjectRif(rs.getString("nomeObjectRif"));
				attObj.setNewObjNome(rs.getString("newObjNome"));
				attObj.setNewObjDescrizione(rs.getString("newObjDescrizione"));
				attObj.setQtaMin(rs.getDouble("qtaMin"));
				attObj.setQtaMax(rs.getDouble("qtaMax"));
				attObj.setTipo(rs.getString("tipo"));
				attObj.setListaIdUserAbilitati(new LinkedHashSet(it.jalrara.utility.StringUtility.getListaFromString(rs.getString("elencoIdUserAbilitati"), ";")));
				attObj.setTimeStampAccesso(rs.getString("timeStampAccesso"));
				retVal.add(attObj);
			}
		} finally {
			try {
			   sth.close();
			} catch (Exception ignore) { }
			sth = null;
			try {
			   rs.close();
			} catch (Exception ignore) { }
			rs = null;
		}
		return retVal;
	}

	/**
	 * metodo per la lettura della lista di AttivitaAssociaObj da lista di id
	 *
	 * @param listaID
	 * @return Lista di AttivitaAssociaObj
	 * @throws SQLException
	 */
	public LinkedList<AttivitaAssociaObj> getListaObjAssociatiFromListaId(Connection conn, LinkedList listaID) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList<AttivitaAssociaObj> retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivita, idObjectRif, nomeObjectRif, newObjNome, newObjDescrizione, ");
			sb.append("qtaMin, qtaMax, tipo, elencoIdUserAbilitati, timeStampAccesso ");
			sb.append("FROM ").append(it.jalrara.utility.StringUtility.getNomeTable("associaAttivitaObj")).append(" ");
			sb.append("WHERE ").append(it.jalrara.utility.StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(it.jalrara.utility.StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());

			rs = sth.executeQuery();
			while( rs.next() ){
				AttivitaAssociaObj attObj = new AttivitaAssociaObj();
				attObj.setId(rs.getInt("id"));
				attObj.setIdAttivita(rs.getInt("idAttivita"));
				attObj.setIdObjectRif(rs.getString("idObjectRif"));
				attObj.setNomeObjectRif(rs.getString("nomeObjectRif"));
				attObj.setNewObjNome(rs.getString("newObjNome"));
				attObj.setNewObjDescrizione(rs.getString("newObjDescrizione"));
				attObj.setQtaMin(rs.getDouble("qtaMin"));
				attObj.setQtaMax(rs.getDouble("qtaMax"));
				attObj.setTipo(rs.getString("tipo"));
				attObj.setListaIdUserAbilitati(new LinkedHashSet(it.jalrara.utility.StringUtility.getListaFromString(rs.getString("elencoIdUserAbilitati"), ";")));
				attObj.setTimeStampAccesso(rs.getString("timeStampAccesso"));
				retVal.add(attObj);
			}
		} finally {
			try {
			   sth.close();
			} catch (Exception ignore) { }
			sth = null;
			try {
			   rs.close();
			} catch (Exception ignore) { }
			rs = null;
		}
		return retVal;
	}

	/**
	 * metodo per la lettura  di AttivitaAssociaObj da idDB
	 *
	 * @param id
	 * @return AttivitaAssociaObj
	 * @throws SQLException
	 */
	public AttivitaAssociaObj getObjAssociatiFromId(Connection conn, int id) throws SQLException {
		AttivitaAssociaObj retVal = null;
		LinkedList listaIdObjAssociati = new LinkedList();
		listaIdObjAssociati.add(id);
		LinkedList listaObjAssociati = this.getListaObjAssociatiFromListaId(conn, listaIdObjAssociati);
		if( listaObjAssociati!=null && !listaObjAssociati.isEmpty() )
			retVal = (AttivitaAssociaObj)listaObjAssociati.getFirst();
		return retVal;
	}

	/**
	 * mappa degli articoli abilitati, indicizzata per chiave articolo
	 *
	 * @param listaArticoliAbilitati
	 * @return
	 */
	public LinkedHashMap<String,AttivitaAssociaObj> getMappaArtAbilitatiAttivita(LinkedList listaArticoliAbilitati) {
		LinkedHashMap<String,AttivitaAssociaObj> retVal = new LinkedHashMap();
		Iterator iArt = listaArticoliAbilitati.iterator();
		while( iArt.hasNext() ){
			AttivitaAssociaObj attObj = (AttivitaAssociaObj)iArt.next();
			if( "Articolo".equals(attObj.getNomeObjectRif()) ){
				String keyMappa = it.jalrara.utility.StringUtility.getKeyMappaArticolo( -1, Integer.parseInt(attObj.getIdObjectRif()) );
				retVal.put(keyMappa, attObj);
			}
		}
		return retVal;
	}

public HashMap getMappaAttivitaDatiPerForm(Attivita attivita)
			throws SQLException {
		HashMap retVal = new HashMap();

		if (attivita != null) {

			retVal.put("id", Integer.toString(attivita.getId()));
			retVal.put("codice", attivita.getCodice());
			retVal.put("nome", attivita.getNome());
			retVal.put("descrizione", attivita.getDescrizione());
			retVal.put("idStato",
					Integer.toString(attivita.getStato() != null ? attivita
							.getStato().getId() : -1));

			if (attivita.getContatto() != null) {
				if (attivita.getContatto() instanceof Cliente) {
					retVal.put("tipoContatto", "Cliente");
					retVal.put("idContatto",
							Integer.toString(((Cliente) attivita.getContatto())
									.getId()));
					retVal.put("codiceContatto",
							((Cliente) attivita.getContatto()).getCodice());
				} else if (attivita.getContatto() instanceof Fornitore) {
					retVal.put("tipoContatto", "Fornitore");
					retVal.put("idContatto", Integer
							.toString(((Fornitore) attivita.getContatto())
									.getId()));
					retVal.put("codiceContatto",
							((Fornitore) attivita.getContatto()).getCodice());
				}
			}

			retVal.put("tipoAttivita", attivita.getTipoAttivita());

			retVal.put("idUserCapoAttivita", attivita.getIdUserCapoAttivita());

			retVal.put("idDocFatture",
					Integer.toString(attivita.getIdDocFatture()));

			retVal.put("pianificabile", attivita.getPianificabile());

			retVal.put("colore", attivita.getColore());

			retVal.put("anagrafica", attivita.getAnagrafica());

			retVal.put("popUp", attivita.getPopUp());

			retVal.put("note", attivita.getNote());

			retVal.put("dataInizio", StringUtility.getDataFromTimeStamp(
					attivita.getDataInizio(), "dd-MM-yyyy"));

			retVal.put("dataInizio_time", StringUtility.getDataFromTimeStamp(
					attivita.getDataInizio(), "HH:mm"));

			retVal.put("dataFine", StringUtility.getDataFromTimeStamp(
					attivita.getDataFine(), "dd-MM-yyyy"));

			retVal.put("dataFine_time", StringUtility.getDataFromTimeStamp(
					attivita.getDataFine(), "HH:mm"));

			if (attivita.getSchedaAttivita() != null) {
				retVal.put("tipologia", attivita.getSchedaAttivita()
						.getTipologia());

				retVal.put("contratto", attivita.getSchedaAttivita()
						.getContratto());
				retVal.put("problema",
						attivita.getSchedaAttivita().getProblema());
				retVal.put("impianto",
						attivita.getSchedaAttivita().getImpianto());
				retVal.put("modello", attivita.getSchedaAttivita().getModello());
				retVal.put("serialNumber", attivita.getSchedaAttivita()
						.getSerialNumber());
				retVal.put("descIntervento", attivita.getSchedaAttivita()
						.getDescIntervento());
				retVal.put("numeroDDT", attivita.getSchedaAttivita()
						.getNumeroDDT());
				retVal.put("dataDDT", attivita.getSchedaAttivita().getDataDDT());

			}
			
			retVal.put("owner", attivita.getOwner());
			retVal.put("timeStampCreazione", attivita.getTimeStampCreazione());
			retVal.put("timeModifica", attivita.getTimeStampModifica());
			

		}

		return retVal;
	}
	
	
	public HashMap getMappaAttivitaDatiSearchPerForm(Attivita attivita)
			throws SQLException {
		HashMap retVal = new HashMap();

		if (attivita != null) {

			retVal.put("idSearch", Integer.toString(attivita.getId()));
			retVal.put("codiceSearch", attivita.getCodice());
			retVal.put("nomeSearch", attivita.getNome());
			retVal.put("descrizioneSearch", attivita.getDescrizione());
			retVal.put(
					"idStatoSearch",
					Integer.toString(attivita.getStato() != null ? attivita
							.getStato().getId() : -1));

			retVal.put("idClienteSearch", Integer.toString(-1));
			retVal.put("codiceClienteSearch", "");
			retVal.put("idFornitoreSearch", Integer.toString(-1));
			retVal.put("codiceFornitoreSearch", "");

			if (attivita.getContatto() != null) {
				if (attivita.getContatto() instanceof Cliente) {
					retVal.put("tipoContattoSearch", "Cliente");
					retVal.put("idClienteSearch",
							Integer.toString(((Cliente) attivita.getContatto())
									.getId()));
					retVal.put("codiceClienteSearch",
							((Cliente) attivita.getContatto()).getCodice());
				} else if (attivita.getContatto() instanceof Fornitore) {
					retVal.put("tipoContattoSearch", "Fornitore");
					retVal.put(
							"idFornitoreSearch",
							Integer.toString(((Fornitore) attivita.getContatto())
									.getId()));
					retVal.put("codiceFornitoreSearch",
							((Fornitore) attivita.getContatto()).getCodice());
				}
			}
			
			retVal.put("tipoAttivitaSearch", attivita.getTipoAttivita());
			
			retVal.put("noteSearch", attivita.getNote());
			
			String data = attivita.getDataInizio() != null ? attivita.getDataInizio() : "";
			String data2 = data; 
			if (data.contains("-")) {
				String[] strTmp = data.split("-");
				data = strTmp.length > 0 ? strTmp[0] : "";
				data2 = strTmp.length > 1 ? strTmp[1] : "";
			}

			retVal.put("dataInizioIni", StringUtility.getDataFromTimeStamp(data, "dd-MM-yyyy"));
			retVal.put("dataInizioFine", StringUtility.getDataFromTimeStamp(data2, "dd-MM-yyyy"));
			
			String dataFine = attivita.getDataFine() != null ? attivita.getDataFine() : "";
			String dataFine2 = dataFine; 
			if (dataFine.contains("-")) {
				String[] strTmp = dataFine.split("-");
				dataFine = strTmp.length > 0 ? strTmp[0] : "";
				dataFine2 = strTmp.length > 1 ? strTmp[1] : "";
			}

			retVal.put("dataFineIni", StringUtility.getDataFromTimeStamp(dataFine, "dd-MM-yyyy"));
			retVal.put("dataFineFine", StringUtility.getDataFromTimeStamp(dataFine2, "dd-MM-yyyy"));			

		}

		return retVal;
	}
	
	
    public boolean deleteAttivitaDatiFromId(Connection conn, int id) {
		boolean retVal = false;

		PreparedStatement sth = null;
		try {

			String sql = "delete from "
					+ StringUtility.getNomeTable("attivitaDati")
					+ " where id=? ";

			sth = conn.prepareStatement(sql);

			sth.setInt(1, id);

			int rows = sth.executeUpdate();

			if (rows > 0) {
				retVal = true;
				LinkedList listaIdAttivitaDati = new LinkedList();
				listaIdAttivitaDati.add(id);
				deleteAttivitaDatiObjFromIdAttivitaDati(conn,
						listaIdAttivitaDati, null);
				
				
			}

		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			} finally {
				sth = null;
			}
		}

		return retVal;
	}
    
    public boolean chiudiAttivitaDati(Connection conn, int idAttivitaDati, String idUser) throws SQLException {
		return setIDStatoAttivitaDati(conn, idAttivitaDati, 5, idUser);// 5 --> chiusa
	}
    
    public boolean setIDStatoAttivitaDati(Connection conn, int idAttivitaDati,
			int idStato, String idOwner) throws SQLException {
		PreparedStatement sth = null;

		boolean retVal = false;

		try {
			StringBuilder sb = new StringBuilder();

			sb.append("UPDATE ")
					.append(StringUtility.getNomeTable("attivitaDati"))
					.append(" set ");
			sb.append("idStato=?, ownerModifica=? ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idStato);
			sth.setString(2, idOwner);
			sth.setInt(3, idAttivitaDati);

			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) {
				retVal = true;
			}

		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			} finally {
				sth = null;
			}

			
		}

		return retVal;
	}
    
	public boolean deleteAttivitaDatiFromIdAttivita(Connection conn, int idAttivita) {
					boolean retVal = false;

					PreparedStatement sth = null;
					try {

						HashMap mappaAttivitaDatiSearch = new HashMap();
						AttivitaDati attivitaDatiSearch = new AttivitaDati();
						attivitaDatiSearch.setIdAttivita(idAttivita);
						mappaAttivitaDatiSearch.put("fOggetto", attivitaDatiSearch);

						LinkedList listaIdAttivitaDati = getElencoIDAttivitaDati(conn, mappaAttivitaDatiSearch, null, null);

						retVal = deleteAttivitaDatiObjFromIdAttivitaDati(conn, listaIdAttivitaDati, null);

					} catch (SQLException sqE) {

						sqE.printStackTrace();
					} finally {

						try {
							sth.close();
							sth = null;
						} catch (Exception e) {
							sth = null;
						} finally {
							sth = null;
						}

						
					}

					return retVal;
				}
	
	
	public HashMap getMappaAttivitaDatiDatiPerForm(AttivitaDati attivitaDati)
			throws SQLException {
		HashMap retVal = new HashMap();

		if (attivitaDati != null) {

			retVal.put("id", Integer.toString(attivitaDati.getId()));
			retVal.put("idAttivita", Integer.toString(attivitaDati.getIdAttivita()));
			retVal.put("data", attivitaDati.getData());
			if (attivitaDati.getContatto() != null) {
				if (attivitaDati.getContatto() instanceof Cliente) {
					retVal.put("tipoContatto", "Cliente");
					retVal.put("idContatto",
							Integer.toString(((Cliente) attivitaDati.getContatto())
									.getId()));
					retVal.put("codiceContatto",
							((Cliente) attivitaDati.getContatto()).getCodice());
				} else if (attivitaDati.getContatto() instanceof Fornitore) {
					retVal.put("tipoContatto", "Fornitore");
					retVal.put("idContatto", Integer
							.toString(((Fornitore) attivitaDati.getContatto())
									.getId()));
					retVal.put("codiceContatto",
							((Fornitore) attivitaDati.getContatto()).getCodice());
				}
			}
			retVal.put("descSpese", attivitaDati.getDescSpese());
			
			retVal.put("qtaSpese",
					StringUtility.getStrFromDouble(attivitaDati.getSpese(), 2));
			
			retVal.put(
					"idStato",
					Integer.toString(attivitaDati.getStato() != null ? attivitaDati
							.getStato().getId() : -1));
			retVal.put("idUser", attivitaDati.getIdUser());
			retVal.put("note", attivitaDati.getNote());
			
			retVal.put("owner", attivitaDati.getOwner());
			retVal.put("timeStampCreazione", attivitaDati.getTimeStampCreazione());
			retVal.put("timeModifica", attivitaDati.getTimeStampModifica());			

		}

		return retVal;
	}
	
	public HashMap getMappaAttivitaDatiDatiSearchPerForm(AttivitaDati attivitaDati)
			throws SQLException {
		HashMap retVal = new HashMap();

		if (attivitaDati != null) {
			String data = attivitaDati.getData() != null ? attivitaDati.getData() : "";
			retVal.put("dataSearch", data);
			String dataIni = data, dataFine = data; 
			if (data.contains("-")) {
				String[] strTmp = data.split("-");
				dataIni = strTmp.length > 0 ? strTmp[0] : "";
				dataFine = strTmp.length > 1 ? strTmp[1] : "";
			}

			retVal.put("dataInizioSearch", dataIni);
			retVal.put("dataFineSearch", dataFine);
			
			retVal.put("idClienteSearch", Integer.toString(-1));
			retVal.put("codiceClienteSearch", "");
			retVal.put("idFornitoreSearch", Integer.toString(-1));
			retVal.put("codiceFornitoreSearch", "");
			
			if (attivitaDati.getContatto() != null) {
				if (attivitaDati.getContatto() instanceof Cliente) {
					retVal.put("tipoContattoSearch", "Cliente");
					retVal.put("idClienteSearch", Integer
							.toString(((Cliente) attivitaDati.getContatto())
									.getId()));
					retVal.put("codiceClienteSearch",
							((Cliente) attivitaDati.getContatto()).getCodice());
				} else if (attivitaDati.getContatto() instanceof Fornitore) {
					retVal.put("tipoContattoSearch", "Fornitore");
					retVal.put(
							"idFornitoreSearch",
							Integer.toString(((Fornitore) attivitaDati.getContatto())
									.getId()));
					retVal.put("codiceFornitoreSearch",
							((Fornitore) attivitaDati.getContatto()).getCodice());
				}
			}
			
			retVal.put("idStatoSearch",
					Integer.toString(attivitaDati.getStato() != null ? attivitaDati
							.getStato().getId() : -1));
			retVal.put("idUserSearch", attivitaDati.getIdUser());

		}

		return retVal;
	}
	
	
	/**
	 * 
	 * @param conn
	 * @param mappaFiltri
	 *            --> key: fOggetto, value:(obj) oggetto con i valori delle
	 *            clausole di filtro attive; key: fListaIdObj (facoltativa),
	 *            value:(obj) lista di obj relativi ai filtri
	 * @param idUser
	 * @param orderBy
	 * @return lista degli id dei dati attivita visibili che soddisfano i filtri
	 * @throws SQLException
	 */
	public LinkedList getElencoIDAttivitaDati(Connection conn, HashMap mappaFiltri,
			String idUser, String orderBy) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;

		LinkedHashMap mappaID_Owner = new LinkedHashMap();

		AttivitaDati attivitaDatiSearch = null;
		if (mappaFiltri != null) {
			attivitaDatiSearch = (AttivitaDati) mappaFiltri.get("fOggetto");
		}

		String operatore = "and";// "and" or "or"

		try {
			StringBuilder sb = new StringBuilder();

			// valori dell'intervallo di date, passati come parametri della query
			LinkedList listaParametriData = new LinkedList();

			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitaDati")).append(" ");

			if (attivitaDatiSearch != null) {

				if ("and".equalsIgnoreCase(operatore)) {
					sb.append("WHERE 1=1 ");
				} else {
					sb.append("WHERE 1!=1 ");
				}

				String filtroIdAttivita = attivitaDatiSearch.getIdAttivita() != -1 ? Integer.toString(attivitaDatiSearch.getIdAttivita()) : "";
				if(!"".equals(filtroIdAttivita)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idAttivita", filtroIdAttivita, false, false));
				}
				
				String filtroIdUser = attivitaDatiSearch.getIdUser() != null ? attivitaDatiSearch.getIdUser() : "";
				if(!"".equals(filtroIdUser)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idUser", "%"+filtroIdUser+"%", false, false));
				}
				
				String filtroData = attivitaDatiSearch.getData() != null ? attivitaDatiSearch.getData() : "";
				if(!"".equals(filtroData)) {
					if(filtroData.contains("-")){
						String [] strTmp = filtroData.split("-");
						
						String fData1 = strTmp.length > 0 ? strTmp[0] : "";
						String fData2 = strTmp.length > 1 ? strTmp[1] : "";
						
						sb.append(" ").append(operatore).append(" ");
						
						sb.append(" ( ");
						
						if("".equals(fData1)) {
							sb.append("1=1 ");
						}else {							
							sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
							listaParametriData.add(fData1);
						}
						
						sb.append(" and ");
						
						if("".equals(fData2)) {
							sb.append("1=1 ");
						}else {							
							sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
							listaParametriData.add(fData2);
						}					
						
						sb.append(" ) ");					
					}else {
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("data", filtroData, false, false));				
					}					
				}

				String filtroIdContatto = "";
				String filtroTipoContatto = "";
				if (attivitaDatiSearch.getContatto() != null) {
					if (attivitaDatiSearch.getContatto() instanceof Cliente) {
						filtroTipoContatto = "Cliente";
						if (-1 != ((Cliente) attivitaDatiSearch.getContatto()).getId()) {
							filtroIdContatto = Integer.toString(((Cliente) attivitaDatiSearch.getContatto()).getId());
						}
					} else if (attivitaDatiSearch.getContatto() instanceof Fornitore) {
						filtroTipoContatto = "Fornitore";
						if (-1 != ((Fornitore) attivitaDatiSearch.getContatto()).getId()) {
							filtroIdContatto = Integer.toString(((Fornitore) attivitaDatiSearch.getContatto()).getId());
						}
					}
				}
				if (!"".equals(filtroTipoContatto)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(" ( ");
					sb.append(StringUtility.getSQLString("tipoContatto", filtroTipoContatto, false,
							false));
					if(!"".equals(filtroIdContatto)) {
						sb.append(" and ");
						sb.append(StringUtility.getSQLString("idContatto", filtroIdContatto, true,
								false)).append(" ");
					}
					sb.append(" ) ");
				}
				
				String filtroDescrizioneSpese = attivitaDatiSearch.getDescSpese() != null ? attivitaDatiSearch.getDescSpese() : "";
				if(!"".equals(filtroDescrizioneSpese)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("descSpese", "%"+filtroDescrizioneSpese+"%", false, false));					
				}
				
				String filtroSpese = attivitaDatiSearch.getSpese() != -1 ? "" : Double.toString(attivitaDatiSearch.getSpese());
				if(!"".equals(filtroSpese)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("spese", StringUtility.getSQLString(filtroSpese), false, false));
				}				
				
				String filtroStato = attivitaDatiSearch.getStato() !=null ? Integer.toString(attivitaDatiSearch.getStato().getId()): "";
				if(!"".equals(filtroStato)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idStato", filtroStato, false, false));
				}
				
				String filtroNote = attivitaDatiSearch.getNote() != null ? attivitaDatiSearch.getNote() : "";
				if(!"".equals(filtroNote)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("note", "%"+filtroNote+"%", false, false));
				}		
				
			}//End if(attivitaDatiSearch != null) {
			
			
			if (orderBy != null && !"".equals(orderBy)) {
				sb.append(" order by ").append(orderBy);
			} else {
				sb.append(" order by id desc ");
			}
			
			sth = conn.prepareStatement(sb.toString());

			for (int i = 0; i < listaParametriData.size(); i++) {
				sth.setString(i + 1, (String) listaParametriData.get(i));
			}

			rs = sth.executeQuery();

			while (rs.next()) {

				String owner = rs.getString("owner");

				int idDatiAtt = rs.getInt("id");

				mappaID_Owner.put(idDatiAtt, owner);

			}

		} finally {

			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			} finally {
				sth = null;
			}

			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			} finally {
				rs = null;
			}			
		}

		/* ELIMINAZIONE DATI ATTIVITA' SU BASE "MECCANISMO VISIBILITA'" */
		int idAttivita = attivitaDatiSearch != null ? attivitaDatiSearch
				.getIdAttivita() : -1;
		sistemaListaAttivitaDatiVisibili(conn, idAttivita, idUser, mappaID_Owner);

		LinkedList retVal = new LinkedList(mappaID_Owner.keySet());

		LinkedList listaIdObjSelezionati = mappaFiltri != null ? (LinkedList) mappaFiltri
				.get("fListaIdObj") : null;

		if (listaIdObjSelezionati != null && !listaIdObjSelezionati.isEmpty()) {

			/*
			 * TENGO SOLO GLI ID DEI DATI ATTIVITA ASSOCIATI AGLI OGGETTI
			 * SELEZIONATI
			 */
			LinkedList listaIdAttivitaDatiConObj = getIdAttivitaDatiContainListaAttivitaDatiObj(
					conn, retVal, listaIdObjSelezionati, null);

			retVal.retainAll(listaIdAttivitaDatiConObj);

		}

		return retVal;
	}

    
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

	
	/**
	 * Ritorna il repository in valore (e unita' di misura) dell'attivita'.<br>
	 * 
	 * @param mappaUM_QTA, mappa di coppie, chiave = Unita di misura, valore = totale quantita'.
	 * @return strRepo, stringa formatta a repository.
	 */
	public String getStrRepoFromMappa(HashMap<String,Double> mappaUM_QTA) {
		StringBuilder strRepo = new StringBuilder();
		if(mappaUM_QTA!=null) {
			Iterator iMappa = mappaUM_QTA.keySet().iterator();
			while(iMappa.hasNext()) {
				String UM = (String)iMappa.next();
				Double qta = mappaUM_QTA.get(UM);
				if(strRepo.length()>0) {
					strRepo.append(" + ");
				}
				strRepo.append(StringUtility.getStrFromDouble(qta.doubleValue(), 2));
				strRepo.append(UM);
				strRepo.append(".");
			}
		}
		return strRepo.toString();
	}
	
	/**
	 * Ritorna la lista di attivita' giornaliere ad partire dalla lista di ID.<br>
	 * ATTENZIONE!!! PERCHÈ' mantenga l'ordine della lista passata, DEVE AVERE IN STATEMENT ORDER BY FIELD(id, listaID) !
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param listaID, lista dei parametri da utilizzare nella ricerca.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.
	 * @return retVal, oggetto che rappresenta la lista delle attivita' giornaliere ricercate.
	 * @throws SQLException
	 */
	public LinkedList getElencoAttivitaDatiFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			// istanzio gli oggetti per ricercare un cliente o un fornitore dato un id.
			GestioneClienti gestClienti = new GestioneClienti();
			GestioneFornitori gestForn = new GestioneFornitori();
			// creo la query da eseguire.
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivita, idUser, data, idContatto, tipoContatto, spese, descSpese, idStato, note, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitaDati")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			AttivitaDati datiAtt;
			while(rs.next()) {
				datiAtt = new AttivitaDati();
				datiAtt.setId(rs.getInt("id"));
				datiAtt.setIdAttivita(rs.getInt("idAttivita"));
				datiAtt.setIdUser(rs.getString("idUser"));
				datiAtt.setData(rs.getString("data"));				
				String tipoContatto = rs.getString("tipoContatto");
				int idContatto = rs.getInt("idContatto");
				if("Cliente".equals(tipoContatto)) {
					datiAtt.setContatto(gestClienti.getClienteFromId(conn, idContatto, rb));
				}else if("Fornitore".equals(tipoContatto)) {
					datiAtt.setContatto(gestForn.getFornitoreFromId(conn, idContatto, rb));
				}
				datiAtt.setSpese(rs.getDouble("spese"));
				datiAtt.setDescSpese(rs.getString("descSpese"));
				datiAtt.setStato(getStatoAttivitaDatiFromId(rs.getInt("idStato"), rb));
				datiAtt.setNote(rs.getString("note"));
				datiAtt.setOwner(rs.getString("owner"));
				datiAtt.setOwnerModifica(rs.getString("ownerModifica"));
				datiAtt.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				datiAtt.setTimeStampModifica(rs.getString("timeStampModifica"));				
				LinkedList listaAttivitaDatiObj = getElencoAttivitaDatiObjFromIdAttivitaDati(conn, datiAtt.getId(), null);
				datiAtt.setListaObject(listaAttivitaDatiObj);
				retVal.add(datiAtt);
			}			
		}finally {
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
			try{rs.close();rs=null;}catch(Exception e){rs=null;}
		}
		return retVal;
	}
	
	/**
	 * Ritorna  l'attivita' giornaliere dato un id.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param id, id dell'attivita' da cercare.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.
	 * @return retVal, oggetto che rappresenta l'attivita' ricercato.
	 * @throws SQLException
	 */
	public AttivitaDati getAttivitaDatiFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		AttivitaDati retVal = null;
		LinkedList listaIdAttivitaDati = new LinkedList();
		listaIdAttivitaDati.add((Integer)id);
		LinkedList listaAttivitaDati = getElencoAttivitaDatiFromListaID(conn, listaIdAttivitaDati, rb);
		if(listaAttivitaDati!=null && !listaAttivitaDati.isEmpty()) {
			retVal = (AttivitaDati)listaAttivitaDati.getFirst();
		}
		return retVal;
	}
	
	/**
	 * Inserisce una nuova attivita' giornaliera nel DB.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.		
	 * @param attivitaDati, l'oggetto attivita" da inserire
	 * @return retVal, l'id dell'attivita' giornaliera inserito.
	 * @throws SQLException
	 */
	public int insertAttivitaDatiReturnID(Connection conn, AttivitaDati attivitaDati) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("attivitaDati")).append(" ");
			sb.append("(idAttivita, idUser, data, idContatto, tipoContatto, spese, descSpese, idStato, note, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setInt(1, attivitaDati.getIdAttivita());
			sthInsert.setString(2,attivitaDati.getIdUser());
			sthInsert.setString(3,attivitaDati.getData());
			// devo capire qual è il tipo di contatto..in modo da inserirlo nel DB
			String tipoContatto = "";
			int idContatto = -1;
			if(attivitaDati.getContatto()!=null) {
				if(attivitaDati.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)attivitaDati.getContatto()).getId();											
				}else if(attivitaDati.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)attivitaDati.getContatto()).getId();											
				}
			}
			sthInsert.setInt(4,idContatto);
			sthInsert.setString(5, tipoContatto);
			sthInsert.setDouble(6,attivitaDati.getSpese());
			sthInsert.setString(7,attivitaDati.getDescSpese());
			sthInsert.setInt(8,attivitaDati.getStato()!=null ? attivitaDati.getStato().getId() : -1);
			sthInsert.setString(9,attivitaDati.getNote());
			sthInsert.setString(10, attivitaDati.getOwner());
			sthInsert.setString(11, attivitaDati.getOwnerModifica());
			sthInsert.setString(12, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(13, Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert>0) {
				// recupero l'id inserito nel DB.
				ResultSet rs = sthInsert.getGeneratedKeys();
				while(rs.next()) {
					retVal = rs.getInt(1);
				}
				attivitaDati.setId(retVal);
				// controllare che siano andati a buon fine i salvataggi dei vari oggetti dell'attivita'.
				int objDaInserire = 0;
				int objInseriti = 0;
				if(attivitaDati.getListaObject()!=null && !attivitaDati.getListaObject().isEmpty()) {
					Iterator iLista = attivitaDati.getListaObject().iterator();
					while(iLista.hasNext()) {
						AttivitaDatiObj attDatiObj = (AttivitaDatiObj)iLista.next();
						attDatiObj.setIdAttivitaDati(attivitaDati.getId());
						attDatiObj.setOwner(attivitaDati.getOwnerModifica());
						objDaInserire++;
						objInseriti = insertAttivitaDatiObjReturnID(conn, attDatiObj)>0 ? objInseriti+1 : objInseriti;													
					}
				}
				if(objDaInserire!=objInseriti){
					retVal=-1;
				}
			}
		}finally {
			try{sthInsert.close();sthInsert=null;}catch(Exception e){sthInsert=null;}
		}
		return retVal;
	}
	
	/**
	 * Aggiorna i dati dell'attivita' dato un id.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param attivitaDati, l'oggetto che rappresenta l'attivita' da aggiornare.
	 * @param overWriteOwner, parametro che ammette se modificare anche l'owner.
	 * @return retVal, booelano che ammette se la modifica e' andata a buon fine oppure no.
	 * @throws SQLException
	 */
	public boolean updateAttivitaDati(Connection conn, AttivitaDati attivitaDati, boolean overWriteOwner) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false; 
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivitaDati")).append(" set ");
			sb.append("idAttivita=?, idUser=?, data=?, idContatto=?, tipoContatto=?, spese=?, descSpese=?, ");
			sb.append("idStato=?, note=?, ownerModifica=?, timeStampModifica=? ");
			if(overWriteOwner){
				sb.append(" , owner=? ");
			}
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, attivitaDati.getIdAttivita());
			sth.setString(2,attivitaDati.getIdUser());
			sth.setString(3,attivitaDati.getData());
			// devo capire qual è il tipo di contatto..in modo da inserirlo nel DB
			String tipoContatto = "";
			int idContatto = -1;
			if(attivitaDati.getContatto()!=null) {
				if(attivitaDati.getContatto() instanceof Cliente) {
					tipoContatto = "Cliente";
					idContatto = ((Cliente)attivitaDati.getContatto()).getId();											
				}else if(attivitaDati.getContatto() instanceof Fornitore) {
					tipoContatto = "Fornitore";
					idContatto = ((Fornitore)attivitaDati.getContatto()).getId();											
				}
			}
			sth.setInt(4,idContatto);
			sth.setString(5, tipoContatto);
			sth.setDouble(6,attivitaDati.getSpese());
			sth.setString(7,attivitaDati.getDescSpese());
			sth.setInt(8,attivitaDati.getStato()!=null ? attivitaDati.getStato().getId() : -1);
			sth.setString(9,attivitaDati.getNote());
			sth.setString(10, attivitaDati.getOwnerModifica());
			sth.setString(11, Long.toString(System.currentTimeMillis()));
			if(overWriteOwner) {
				sth.setString(12, attivitaDati.getOwner());
				sth.setInt(13,attivitaDati.getId());
				sth.setString(14, attivitaDati.getTimeStampModifica());
			}else {
				sth.setInt(12,attivitaDati.getId());
				sth.setString(13, attivitaDati.getTimeStampModifica());
			}	
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate!=0) {
				// controllare che siano andati a buon fine i salvataggi dei vari oggetti dell'attivita'.
				int objDaInserire = 0;
				int objInseriti = 0;
				// prima elimino tutti gli oggetti precedentemente salvati nel DB									
				LinkedList listaIdAttivitaDati = new LinkedList();
				listaIdAttivitaDati.add((Integer)attivitaDati.getId());
				deleteAttivitaDatiObjFromIdAttivitaDati(conn, listaIdAttivitaDati, null);				
				// poi provvedo al salvataggio perché mi trovo ad avere id univoci..se gli aggiornassi non lo sarebbero!
				if(attivitaDati.getListaObject()!=null && !attivitaDati.getListaObject().isEmpty()) {
					Iterator iLista = attivitaDati.getListaObject().iterator();
					while(iLista.hasNext()) {
						AttivitaDatiObj attDatiObj = (AttivitaDatiObj)iLista.next();
						attDatiObj.setIdAttivitaDati(attivitaDati.getId());
						attDatiObj.setOwner(attivitaDati.getOwnerModifica());
						objDaInserire++;
						objInseriti = insertAttivitaDatiObjReturnID(conn, attDatiObj)>0 ? objInseriti+1 : objInseriti;													
					}
				}									
				retVal = objDaInserire==objInseriti;
			}			
		}finally {
			try{sth.close();sth=null;}catch(Exception e){sth=null;}
		}
		return retVal;
	}
	
	/**
	 * Fornisce un elenco di informazioni relative ai dati dell'attivita' non validi rilevati.<br>
	 * 
	 * @param attivitaDati, oggetto che rappresenta il dato relativo all'attivita" .
	 * @param attivita, oggetto che rappresenta l'attivita associata al dato.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.	
	 * @return retVal, oggetto che rappresenta l'elenco delle informazioni ricavate.
	 */
	public HashMap getElencoInfoAttivitaDatiNonValidi(AttivitaDati attivitaDati, Attivita attivita, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		try {
			// Controllo del contatto.
			if(attivita.getContatto()==null && attivitaDati.getContatto()==null) {
				String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.inserireContatto", "");
				retVal.put("contatto",msg);
			}
			// Controllo degli oggetti associati ai dati.
			if(!(attivitaDati.getListaObject()!=null && !attivitaDati.getListaObject().isEmpty())) {
				String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.inserireOggetti", "");
				retVal.put("infoArticoli",msg);
			}else {
				// controlla che gli articoli inseriti siano quelli associati all'attivita", sé l'attivita gli possiede.
				Iterator iLO = attivitaDati.getListaObject().iterator();
				while(iLO.hasNext()) {
					AttivitaDatiObj attDatiObj = (AttivitaDatiObj)iLO.next();
					if(attDatiObj!=null && "Articolo".equals(attDatiObj.getNomeObjectRif())) {
						Iterator iLAA = attivita.getListaArticoliAbilitati().iterator();
						while(iLAA.hasNext()) {
							AttivitaAssociaObj attObj = (AttivitaAssociaObj)iLAA.next();
							if("Articolo".equals(attObj.getNomeObjectRif())) {
								if(attObj.getIdObjectRif().equals(String.valueOf(attDatiObj.getIdObjectRif()))){
									// verifico che lo user sia poi presente nella lista abilitati..sé è disponibile per tutti non si procede neanche..
									if(!attObj.getListaIdUserAbilitati().isEmpty()) {
										if(!attObj.getListaIdUserAbilitati().contains(attivitaDati.getIdUser())) {
											String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.oggettoNonAssociato", "");
											retVal.put("infoArticoli",msg);
										}
									}
								}
							}
						}												
					}
				}
			}
			// Verifico le date estreme con quelle dell'attivita.
			long dataTS = Long.parseLong(attivitaDati.getData());
			if(!"".equals(attivita.getDataInizio())){
				long dataInizioTS = Long.parseLong(attivita.getDataInizio()); 
				if(dataTS < dataInizioTS) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.dataPrecedente", "");
					String data = StringUtility.getDataFromTimeStamp(Long.toString(dataTS), "dd-MM-yyyy");
					retVal.put("data",(data+" : "+msg));
				}
			}
			if(!"".equals(attivita.getDataFine())) {
				long dataFineTS = Long.parseLong(attivita.getDataFine());
				if(dataTS > dataFineTS) {
					String msg = StringUtility.getStrLocale(rb, "gestAttivitaDati.dataSuccessiva", "");
					String data = StringUtility.getDataFromTimeStamp(Long.toString(dataTS), "dd-MM-yyyy");
					retVal.put("data",(data+" : "+msg));
				}
			}
		}catch(NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestAttivita.nullo", "");
			retVal.put("nullo",msg);
		}		
		return retVal;
	}
	
	/**
	 * Fornisce un elenco di informazioni relative ai dati dell'attivita' gia' presenti; al momento l'elenco ritornato e' sempre vuoto.<br>
	 * 
	 * @param attivitaDati, oggetto che rappresenta il dato relativo all'attivita" da controllare.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.	
	 * @return retVal, oggetto che rappresenta l'elenco delle informazioni ricavate.
	 */
	public HashMap getElencoInfoAttivitaDatiGiaPresenti(AttivitaDati attivitaDati, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		return retVal;
	}
		

	/**
	 * Ritorna  la descrizione in HTML dell'attivita'.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param attivitaDati, oggetto che rappresenta l'attivita' da stampare.
	 * @param utente, oggeto che rappresenta l'user che esegue le azioni,se vale null e' da considerare come Admin.
	 * @param rb, resource bundle contenente i riferimenti a i vari token da sostituire nel messaggio di ritorno.
	 * @return retVal, oggetto che rappresenta la stringa HTML relativa.
	 * @throws SQLException 
	 */
	public String getHtmlAttivitaDati(Connection conn, AttivitaDati attivitaDati, Utente utente, ResourceBundle rb) throws SQLException {
		StringBuilder strHtml = new StringBuilder();
		boolean viewCliente = utente!=null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
		boolean viewFornitore = utente!=null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true; 
		if(attivitaDati!=null) {
			GestioneUtente gestUtente = new GestioneUtente();
			Utente user = gestUtente.getUtenteFromId(conn, attivitaDati.getIdUser(), rb);
			Attivita attivita = getAttivitaFromId(conn, attivitaDati.getIdAttivita(), rb);
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.data","")).append("</td>");
			strHtml.append("<td class=textTips>");
			strHtml.append(StringUtility.getDataFromTimeStamp(attivitaDati.getData(), "dd-MM-yyyy"));
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivita.contatto","")).append("</td>");
			strHtml.append("<td class=textTips>");
			Object contatto = attivitaDati.getContatto()==null ? attivita.getContatto() : attivitaDati.getContatto();
			if(contatto!=null) {
				if(contatto instanceof Cliente && viewCliente) {
					Cliente cli = (Cliente)contatto;
					strHtml.append(escapeHtml(cli.getNome())).append("&nbsp;").append(escapeHtml(cli.getCognome()));
				}else if(contatto instanceof Fornitore && viewFornitore) {
					Fornitore forn = (Fornitore)contatto;
					strHtml.append(escapeHtml(forn.getNome())).append("&nbsp;").append(escapeHtml(forn.getCognome()));
				}
			}
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.descSpese","")).append("</td>");
			strHtml.append("<td class=textTips>");
			strHtml.append(escapeHtml(attivitaDati.getDescSpese()));
			strHtml.append("</td></tr>");			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.spese","")).append("</td>");
			strHtml.append("<td class=textTips>");
			strHtml.append(StringUtility.getStrFromDouble(attivitaDati.getSpese(), 2)).append("&nbsp;&euro;");
			strHtml.append("</td></tr>");	
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.stato","")).append("</td>");
			strHtml.append("<td class=textTips>");
			if(attivitaDati.getStato()!=null){
				strHtml.append(attivitaDati.getStato().getNome());
			}
			strHtml.append("</td></tr>");								
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.user","")).append("</td>");
			strHtml.append("<td class=textTips>");
			if(user!=null){
				strHtml.append(escapeHtml(user.getUsername()));
			}
			strHtml.append("</td></tr>");									
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.note","")).append("</td>");
			strHtml.append("<td class=textTips>");
			strHtml.append(escapeHtml(attivitaDati.getNote()).replaceAll("\n", "<br />"));
			strHtml.append("</td></tr>");
			strHtml.append("</table>");				
		}else {
			strHtml.append("<table>");
			strHtml.append("<tr><td align=left class=textTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewAttivitaDati.vuoto","")).append("</td></tr>");
			strHtml.append("</table>");
		}			
		return strHtml.toString();
	}
	
	/**
	 * Sistema la lista delle attivita' giornaliere visibili dall'user, eliminando dalla mappa id-OwnerAttivita i dati non di sua competenza.<br>
	 * 
	 * @param conn, oggetto che rappresenta la connessione attiva al DB.
	 * @param idAttivita, id dell'attivita di riferimento.
	 * @param idUser, id dell'user che ha fatto richiesta.
	 * @param mappaId_OwnerAttivitaDati, mappa id attivita' giornaliera - owner, da cui vengono rimossi i dati non visibili.
	 * @throws SQLException 
	 */
	public void sistemaListaAttivitaDatiVisibili(Connection conn, int idAttivita, String idUser, LinkedHashMap mappaId_OwnerAttivitaDati) throws SQLException {
		if(idUser!=null) {
			GestioneUtente gestUtente = new GestioneUtente();
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoRicorsivoIdFigliFromIdUser(conn, idUser);
			listaIdUtentiVisibili.add(idUser);
			// controllo che abbia qualche altro user abilitato in customVisibilita per le attivita.
			Utente user = gestUtente.getUtenteFromId(conn, idUser, null);
			if(user.getCustomVisibilita()!=null && user.getCustomVisibilita().get("viewAttivita")!=null) {
				listaIdUtentiVisibili.addAll((Collection)user.getCustomVisibilita().get("viewAttivita"));
			}
			if(mappaId_OwnerAttivitaDati!=null) {
				Iterator iter = mappaId_OwnerAttivitaDati.keySet().iterator();
				while(iter.hasNext()) {				
					Integer idAttivitaDati = (Integer)iter.next();
					String owner = (String)mappaId_OwnerAttivitaDati.get(idAttivitaDati);
					if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						iter.remove();
					}
				}
			}
		}
	}
	

	
	/**
	 * Recupera l'elenco degli STATI validi per le attivita' con ID sotto sequenza
	 * ad attivita'
	 * @param rb
	 * @return
	 * @throws SQLException
	 */
	public HashMap getElencoStatoAttivitaDati(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		Stato statoDatiAtt = new Stato();
		statoDatiAtt.setId(4);
		statoDatiAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaDatiAperto.nome", ""));
		statoDatiAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaDatiAperto.descrizione", ""));
		retVal.put(statoDatiAtt.getId(), statoDatiAtt);
		statoDatiAtt = new Stato();
		statoDatiAtt.setId(5);
		statoDatiAtt.setNome(StringUtility.getStrLocale(rb, "statoAttivitaDatiChiuso.nome", ""));
		statoDatiAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaDatiChiuso.descrizione", ""));
		retVal.put(statoDatiAtt.getId(), statoDatiAtt);
		return retVal;
	}
	
	/**
	 * Ritorna un oggetto Stato in funzione dell'id
	 * @param id
	 * @return
	 */
	public Stato getStatoAttivitaDatiFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();
		switch (id) {
		case 4:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaDatiAperto.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaDatiAperto.descrizione", ""));
			break;
		case 5:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoAttivitaDatiChiuso.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttivitaDatiChiuso.descrizione", ""));
			break;
		default:
			retVal = null;
			break;
		}
		return retVal;
	}
	
	/**
	 * Gestione dell'elenco degli ID delle Attivita' Dati Obj
	 * @param mappaAttivitaDatiObjSearch
	 * @param idUser
	 * @param orderBy
	 * @return
	 * @throws SQLException
	 */
	public LinkedList getElencoIDAttivitaDatiObj(Connection conn, HashMap mappaAttivitaDatiObjSearch, String idUser, String orderBy) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap mappaID_Owner = new LinkedHashMap();
		AttivitaDatiObj attivitaDatiObjSearch = (mappaAttivitaDatiObjSearch != null) ? (AttivitaDatiObj) mappaAttivitaDatiObjSearch.get("fOggetto") : null;
		String operatore = "and";
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ");
			if (attivitaDatiObjSearch != null) {
				if ("and".equalsIgnoreCase(operatore)) {
					// Devo visualizzare quelli che soddisfano tutti requisiti
					sb.append("WHERE 1=1 ");
				} else {
					// Devo visualizzare quelli che soddisfano almeno uno dei
					// requisiti
					sb.append("WHERE 1!=1 ");
				}
				String filtroIdAttivitaDati = (attivitaDatiObjSearch.getIdAttivitaDati() > 0)
						? Integer.toString(attivitaDatiObjSearch.getIdAttivitaDati()) : "";
				// Controllo di sicurezza (lo stato solo id positivo e non stringa vuota)
				if (!"".equals(filtroIdAttivitaDati)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idAttivitaDati", filtroIdAttivitaDati, false, false));
				}				
				String filtroIdObjectRif = (attivitaDatiObjSearch.getIdObjectRif() > 0)
						? Integer.toString(attivitaDatiObjSearch.getIdObjectRif()) : "";
				// Controllo di sicurezza (lo stato solo id positivo e non stringa vuota)
				if (!"".equals(filtroIdObjectRif)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idObjectRif", filtroIdObjectRif, false, false));
				}	
				String filtroNomeObjectRif = (attivitaDatiObjSearch.getNomeObjectRif() != null) ?
						attivitaDatiObjSearch.getNomeObjectRif() : "";
				// Controllo di sicurezza stringa vuota
				if (!"".equals(filtroNomeObjectRif)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("nomeObjectRif", filtroNomeObjectRif, false, false));
				}
			}
			if (orderBy != null && !"".equals(orderBy)) {
				sb.append(" order by ").append(orderBy);
			} else {
				sb.append(" order by id desc ");
			}
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				// Riempio la mappa degli owner con key l'idAttivitaDati
				// e value l'owner				
				String owner = rs.getString("owner");
				int idDatiAtt = rs.getInt("id");
				mappaID_Owner.put(idDatiAtt, owner);
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		int idAttivitaDatiObj = (attivitaDatiObjSearch != null)
				? attivitaDatiObjSearch.getIdAttivitaDati() : -1;
		sistemaListaAttivitaDatiObjVisibili(conn, idAttivitaDatiObj, idUser, mappaID_Owner);
		return new LinkedList(mappaID_Owner.keySet());
	}
	
	/**
	 * Recupera l'elenco di tutte le Attivita Dati Obj associate ad un'attivita
	 * @param conn
	 * @param idAttivitaDati
	 * @param idUser
	 * @return
	 */
	public LinkedList getElencoAttivitaDatiObjFromIdAttivitaDati(Connection conn, int idAttivitaDati, String idUser) throws SQLException {
		AttivitaDatiObj attivitaDatiObjSearch = new AttivitaDatiObj();
		attivitaDatiObjSearch.setIdAttivitaDati(idAttivitaDati);
		LinkedHashMap mappaFiltri = new LinkedHashMap();
		mappaFiltri.put("fOggetto", attivitaDatiObjSearch);
		LinkedList retVal = getElencoAttivitaDatiObjFromListaID(conn, getElencoIDAttivitaDatiObj(conn, mappaFiltri, idUser, null), null);
		return retVal;
	}
	
	/**
	 * Recupera l'elenco degli oggetti Attivita Dati Obj partendo dalla lista di ID
	 * @param listaID
	 * @return
	 * @throws SQLException
	 */
	public LinkedList getElencoAttivitaDatiObjFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivitaDati, idObjectRif, nomeObjectRif, qta, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitadatiobj")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
				attDatiObj.setId(rs.getInt("id"));
				attDatiObj.setIdAttivitaDati(rs.getInt("idAttivitaDati"));
				attDatiObj.setIdObjectRif(rs.getInt("idObjectRif"));
				attDatiObj.setNomeObjectRif(rs.getString("nomeObjectRif"));
				attDatiObj.setQta(rs.getDouble("qta"));
				attDatiObj.setOwner(rs.getString("owner"));
				attDatiObj.setOwnerModifica(rs.getString("ownerModifica"));
				attDatiObj.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				attDatiObj.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.add(attDatiObj);
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Recupera l'oggetto Attivita Dati Obj partendo dall'id
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public AttivitaDatiObj getAttivitaDatiObjFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {
		AttivitaDatiObj retVal = null;
		LinkedList listaIdAttivitaDatiObj = new LinkedList();
		listaIdAttivitaDatiObj.add(id);
		LinkedList listaAttivitaDatiObj = getElencoAttivitaDatiObjFromListaID(conn, listaIdAttivitaDatiObj, rb);
		if (listaAttivitaDatiObj != null && !listaAttivitaDatiObj.isEmpty()) {
			retVal = (AttivitaDatiObj) listaAttivitaDatiObj.getFirst();
		}
		return retVal;
	}
	
	/**
	 * Ritorna la lista di Id delle attivita dati che contengono gli oggetti
	 * indicati in listaIdObjectRif_nomeObjectRif
	 * @param listaIdAttivitaDati
	 * @return
	 * @throws SQLException
	 */
	public LinkedList getIdAttivitaDatiContainListaAttivitaDatiObj(Connection conn, LinkedList listaIdAttivitaDati, LinkedList listaIdObjectRif_nomeObjectRif, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivitaDati ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitadatiobj")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idAttivitaDati", listaIdAttivitaDati, true, false)).append(" ");
			sb.append("and ").append(StringUtility.getSQLString("CONCAT(idObjectRif,'-',nomeObjectRif)", listaIdObjectRif_nomeObjectRif, false, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaIdAttivitaDati, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				int idAttivitaDati = rs.getInt("idAttivitaDati");
				retVal.add(idAttivitaDati);
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}
			try {
				rs.close();
				rs = null;
			} catch (Exception e) {
				rs = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Esegue l'inserimento dell'attivita dati obj e ritorna l'ID
	 * di inserimento oppure -1 se non ha avuto successo
	 * @param conn
	 * @param attDatiObj
	 * @return
	 * @throws SQLException
	 */
	public int insertAttivitaDatiObjReturnID(Connection conn, AttivitaDatiObj attDatiObj) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1; // id inserito
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("attivitadatiobj")).append(" ");
			sb.append("(idAttivitaDati, idObjectRif, nomeObjectRif, qta, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setInt(1, attDatiObj.getIdAttivitaDati());
			sthInsert.setInt(2, attDatiObj.getIdObjectRif());
			sthInsert.setString(3, attDatiObj.getNomeObjectRif());
			sthInsert.setDouble(4, attDatiObj.getQta());
			sthInsert.setString(5, attDatiObj.getOwner());
			sthInsert.setString(6, attDatiObj.getOwnerModifica());
			sthInsert.setString(7, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
				}
			}
		} finally {
			try {
				sthInsert.close();
				sthInsert = null;
			} catch (Exception e) {
				sthInsert = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Esegue l'update di tutti i campi dell'attivita dati obj tramite l'id
	 * @param conn
	 * @param attDatiObj
	 * @return
	 */
	public boolean updateAttivitaDatiObj(Connection conn, AttivitaDatiObj attDatiObj, boolean overWriteOwner) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("attivitadatiobj")).append(" set ");
			sb.append("idAttivitaDati=?, idObjectRif=?, nomeObjectRif=?, qta=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			if (overWriteOwner) {
				// In questo caso forzo la riscrittura anche dell'owner!
				sb.append(" , owner=? ");
			}
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, attDatiObj.getIdAttivitaDati());
			sth.setInt(2, attDatiObj.getIdObjectRif());
			sth.setString(3, attDatiObj.getNomeObjectRif());
			sth.setDouble(4, attDatiObj.getQta());
			sth.setString(5, attDatiObj.getOwnerModifica());
			sth.setString(6, Long.toString(System.currentTimeMillis()));
			if (overWriteOwner) {
				// In questo caso forzo la riscrittura anche dell'owner!
				sth.setString(7, attDatiObj.getOwner());
				sth.setInt(8, attDatiObj.getId());
				sth.setString(9, attDatiObj.getTimeStampModifica());
			} else {
				sth.setInt(7, attDatiObj.getId());
				sth.setString(8, attDatiObj.getTimeStampModifica());
			}
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}					
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Analizza quali dati di un'AttivitaDatiObj non siano validi e ritorna
	 * una mappa con il campo e il relativo messaggio di errore
	 * @param attDatiObj
	 * @param rb
	 * @return
	 */
	public HashMap getElencoInfoAttivitaDatiObjNonValidi(AttivitaDatiObj attDatiObj, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		return retVal;
	}
	
	/**
	 * Verifica che l'id utene  appartenga al gruppo di visibilita
	 * @param conn
	 * @param idAttivita
	 * @param idUser
	 * @param mappaId_OwnerAttivitaDatiObj mappa che contiene l'id e l'owner di tutte le
	 * AttivitaDatiObj e' stata già applicata la prima query di filtraggio
	 * @throws SQLException
	 */
	public void sistemaListaAttivitaDatiObjVisibili(Connection conn, int idAttivita, String idUser, LinkedHashMap mappaId_OwnerAttivitaDatiObj) throws SQLException {
		if (idUser != null) {
			GestioneUtente gestUtente = new GestioneUtente();
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			if (mappaId_OwnerAttivitaDatiObj != null) {
				// Elimino le attivita dati obj non visibili all'utente!
				for (Iterator iter = mappaId_OwnerAttivitaDatiObj.keySet().iterator();iter.hasNext();) {
					Integer idAttivitaDatiObj = (Integer) iter.next();
					String owner = (String) mappaId_OwnerAttivitaDatiObj.get(idAttivitaDatiObj);
					if (!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						iter.remove();
					}
				}
			}
		}		
	}
	
	/**
	 * Esegue la rimozione di tutti/e Attivita/o Dati Obj associate ad un'attivita
	 * @param conn
	 * @param listaIdAttivitaDati lista degli id dei dati attivita di riferimento
	 * @param nomeObjectRif nome dell'oggetto di riferimento. Se nullo ignoro questo parametro
	 * @return
	 */
	public boolean deleteAttivitaDatiObjFromIdAttivitaDati(Connection conn, LinkedList listaIdAttivitaDati, String nomeObjectRif) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idAttivitaDati", listaIdAttivitaDati, true, false)).append(" ");
			if (nomeObjectRif != null && !"".equals(nomeObjectRif)) {
				sb.append("and nomeObjectRif=? ");
			}
			sth = conn.prepareStatement(sb.toString());
			if (nomeObjectRif != null && !"".equals(nomeObjectRif)) {
				sth.setString(1, nomeObjectRif);	
			}
			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
			}
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e) {
				sth = null;
			}

		}
		return retVal;
	}
	
	/**
	 * Crea la mappa per il confronto
	 * @param listaAttivitaDatiObj
	 * @return
	 */
	public LinkedHashMap<String, AttivitaDatiObj> getMappaAttivitaDatiObj(LinkedList listaAttivitaDatiObj) {
		LinkedHashMap<String, AttivitaDatiObj> retVal = new LinkedHashMap<String, AttivitaDatiObj>();
		for (Iterator iArt = listaAttivitaDatiObj.iterator(); iArt.hasNext();) {
			AttivitaDatiObj attDatiObj = (AttivitaDatiObj) iArt.next();
			String keyMappa = StringUtility.getKeyMappaArticolo(-1, attDatiObj.getIdObjectRif()); // Per le attivita dati obj ignoro l'id dell'oggetto!
			retVal.put(keyMappa, attDatiObj);
		}		
		return retVal;
	}
	
	/**
	 * Recupera solo la lista di tutti idArticoli contenuti in una lista di attivita dati
	 * @param listaAttivitaDati
	 * @return
	 */
	public LinkedList getListaIdArticoliInListaAttivitaDati(Connection conn, LinkedList listaAttivitaDati) {
		LinkedHashSet listaIdArticoli = new LinkedHashSet();
		for (Iterator iDatiAtt = listaAttivitaDati.iterator(); iDatiAtt.hasNext();) {
			AttivitaDati attivitaDati = (AttivitaDati) iDatiAtt.next();
			for (Iterator iLista = attivitaDati.getListaObject().iterator(); iLista.hasNext();) {
				AttivitaDatiObj attDatiObj = (AttivitaDatiObj) iLista.next();
				if (attDatiObj != null) {
					if ("Articolo".equals(attDatiObj.getNomeObjectRif())) {
						listaIdArticoli.add(attDatiObj.getIdObjectRif());
					} else if ("AttivitaAssociaObj".equals(attDatiObj.getNomeObjectRif())) {
						try {
							// ATTENZIONE a quale ogetto associato questa mappato!!
							AttivitaAssociaObj attObj = getObjAssociatiFromId(conn, attDatiObj.getIdObjectRif());
							if (attObj != null && "Articolo".equals(attObj.getNomeObjectRif())) {
								listaIdArticoli.add(Integer.parseInt(attObj.getIdObjectRif()));
							}
						} catch (SQLException sqlE) {
						}
					}
				}
			}
		}
		return new LinkedList(listaIdArticoli);
	}
	
	// Come sopra ma per i clienti
	public LinkedList getListaIdClientiInListaAttivitaDati(Connection conn, LinkedList listaAttivitaDati) {
		LinkedHashSet retVal = new LinkedHashSet();
		for (Iterator iDatiAtt = listaAttivitaDati.iterator(); iDatiAtt.hasNext();) {
			AttivitaDati attivitaDati = (AttivitaDati) iDatiAtt.next();
			Object contatto = attivitaDati.getContatto();
			if (contatto != null && contatto instanceof Cliente) {
				retVal.add(((Cliente)contatto).getId());
			}
		}
		return new LinkedList(retVal);
	}


	public LinkedList getListaIdFornitoriInListaAttivitaDati(Connection conn, LinkedList listaAttivitaDati) {
		LinkedHashSet retVal = new LinkedHashSet();

		Iterator iDatiAtt = listaAttivitaDati.iterator();
		while (iDatiAtt.hasNext()) {
			AttivitaDati attivitaDati = (AttivitaDati)iDatiAtt.next();
			Object contatto = attivitaDati.getContatto();

			if (contatto != null && contatto instanceof Fornitore) {
				retVal.add(((Fornitore)contatto).getId());
			}
		}

		return new LinkedList(retVal);
	}

	public LinkedList<AttivitaDati> getListaAttivitaDatiDemo(Connection conn) throws SQLException {
		LinkedList retVal = new LinkedList();

		Cliente cliente = new Cliente();
		cliente.setCodice("00001");
		cliente.setPartitaIVA("12345678901");
		cliente.setCodiceFiscale("ABCDEF12G34H567I");
		cliente.setCognome("Cognome");
		cliente.setMail("mail@mail.it");
		cliente.setNome("nome");
		cliente.setNote("note cliente");
		Sede sede = new Sede();
		sede.setIndirizzo("via indirizzo");
		sede.setCitta("nome Citta");
		sede.setCap("12345");
		sede.setProvincia("AB");
		sede.setTelefono("012.345.678");
		sede.setFax("012.345.678");
		sede.setNazione("Italia");
		sede.setMail("mailEsempio@telecom.com");
		sede.setMobile("012.345.678");
		sede.setRiferimento("riferimento");
		cliente.setSedeLegale(sede);
		cliente.setSedeAmministrativa(sede);

		AttivitaDati datiAtt = new AttivitaDati();
		datiAtt.setId(1);
		datiAtt.setIdAttivita(1);
		datiAtt.setIdUser("");
		datiAtt.setData(StringUtility.getTimeStampFromData("01-01-2017", "dd-MM-yyyy"));
		datiAtt.setSpese(12.5);
		datiAtt.setDescSpese("descrizione Spese");
		datiAtt.setStato(this.getStatoAttivitaFromId(4, null));
		datiAtt.setContatto(cliente);
		datiAtt.setNote("note");
		datiAtt.setOwner("");
		datiAtt.setOwnerModifica("");
		datiAtt.setTimeStampCreazione(Long.toString(System.currentTimeMillis()));
		datiAtt.setTimeStampModifica("");

		LinkedList listaAttivitaDatiObj = new LinkedList();
		AttivitaDatiObj attDatiObj = new AttivitaDatiObj();
		attDatiObj.setId(1);
		attDatiObj.setIdAttivitaDati(1);
		attDatiObj.setIdObjectRif(1);
		attDatiObj.setNomeObjectRif("ARTICOLO");
		attDatiObj.setQta(2d);
		attDatiObj.setOwner("");
		attDatiObj.setOwnerModifica("");
		attDatiObj.setTimeStampCreazione(Long.toString(System.currentTimeMillis()));
		attDatiObj.setTimeStampModifica("");
		listaAttivitaDatiObj.add(attDatiObj);
		AttivitaDatiObj attDatiObj2 = (AttivitaDatiObj)Utility.clone(attDatiObj);
		attDatiObj2.setId(2);
		attDatiObj2.setNomeObjectRif("SERVIZIO");
		attDatiObj2.setQta(3d);
		listaAttivitaDatiObj.add(attDatiObj2);
		AttivitaDatiObj attDatiObj3 = (AttivitaDatiObj)Utility.clone(attDatiObj);
		attDatiObj3.setId(3);
		attDatiObj3.setNomeObjectRif("ASSENZA");
		attDatiObj3.setQta(2d);
		listaAttivitaDatiObj.add(attDatiObj3);

		datiAtt.setListaObject(listaAttivitaDatiObj);

		retVal.add(datiAtt);

		return retVal;
	}

	public LinkedList<Attivita> getListaAttivitaFromListaAttivitaDati(Connection conn,
																	  LinkedList listaAttivitaDati,
																	  ResourceBundle rb) throws SQLException {
		LinkedList<Attivita> retVal = new LinkedList();

		if (listaAttivitaDati != null) {
			//estraggo la lista di id attivita
			LinkedList listaId = new LinkedList();

			Iterator iLista = listaAttivitaDati.iterator();
			while (iLista.hasNext())  {
				AttivitaDati attDati = (AttivitaDati)iLista.next();
				if (attDati != null) {
					if (!listaId.contains(attDati.getIdAttivita())) {
						listaId.add(attDati.getIdAttivita());
					}
				}
			}

			retVal = getElencoAttivitaFromListaID(conn, listaId, rb);
		}

		return retVal;
	}

	public ByteArrayOutputStream creaPDFAttivitaDati(Connection c,
													 String urlContext,
													 String dirTemp,
													 ResourceBundle rb,
													 LinkedList listaAttivitaDati,
													 Utente utente) {
		boolean viewCliente = utente != null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
		boolean viewFornitore = utente != null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;

		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();

		String template_xhtml = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI.template", rb);
		String template_rigaGiorno = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI_GIORNO.templateRiga", rb);
		String template_rigaGiornoDettaglio = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI_GIORNO_DETTAGLIO.templateRiga", rb);
		String template_rigaRiepilogo = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI_RIEPILOGO.templateRiga", rb);
		String template_rigaRiepilogoDettaglio = gestFileDB.getStringFromFileDB(c, "ATTIVITA_DATI_RIEPILOGO_DETTAGLIO.templateRiga", rb);

		String pathFileTemplate = gestTemp.caricaFileTemplateAttivitaDatiFromFileDB(c, dirTemp, rb);

		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		HashMap mappaReplace = new HashMap();

		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		mappaReplace.put("{#pagenumber}","<span id='pagenumber'/>");
		mappaReplace.put("{#pagecount}","<span id='pagecount'/>");
		mappaReplace.put("{#dataOggi}", StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy"));

		HashMap mappaRiepiloghi = new HashMap();
		LinkedList listaAttivita = new LinkedList();
		try {
			mappaRiepiloghi = this.getMappaRiepiloghiFromListaAttivitaDati(c, listaAttivitaDati, utente.getIdUser(), rb);
			listaAttivita = this.getListaAttivitaFromListaAttivitaDati(c, listaAttivitaDati, rb);
		} catch (SQLException sqlE) {
			//non faccio nulla. Le variabili sono gia inizializzate
		}

		//calcolo il nome e congnome contatto
		LinkedHashMap mappaClientiAttivita = (LinkedHashMap)mappaRiepiloghi.get("mappaClientiAttivitaDati");
		LinkedHashMap mappaFornitoriAttivita = (LinkedHashMap)mappaRiepiloghi.get("mappaFornitoriAttivitaDati");

		String nomeContatto = "&nbsp;";
		String cognomeContatto = "&nbsp;";
		if ((mappaClientiAttivita.size() + mappaFornitoriAttivita.size()) == 1) {
			if (mappaClientiAttivita.size() == 1) { //CLIENTE
				if (viewCliente) {
					LinkedList listaClienti = new LinkedList(mappaClientiAttivita.values());
					nomeContatto = ((Cliente)listaClienti.getFirst()).getNome();
					cognomeContatto = ((Cliente)listaClienti.getFirst()).getCognome();
				}
			} else { //FORNITORE
				if (viewFornitore) {
					LinkedList listaFornitori = new LinkedList(mappaFornitoriAttivita.values());
					nomeContatto = ((Fornitore)listaFornitori.getFirst()).getNome();
					cognomeContatto = ((Fornitore)listaFornitori.getFirst()).getCognome();
				}
			}
		} else if ((mappaClientiAttivita.size() + mappaFornitoriAttivita.size()) > 1) { //piu di un contatto
			nomeContatto = StringUtility.getStrLocale(rb, "creaPDFAttivitaDati.piuContatti", "");
		}

		mappaReplace.put("{#nomeContatto}", StringUtility.sistemaCaratteriSpecialiHTML(nomeContatto));
		mappaReplace.put("{#cognomeContatto}", StringUtility.sistemaCaratteriSpecialiHTML(cognomeContatto));

		mappaReplace.put("{#riepilogoTotServizi}", (String)mappaRiepiloghi.get("riepilogoTotaleServizi"));
		mappaReplace.put("{#riepilogoTotAssenze}", (String)mappaRiepiloghi.get("riepilogoTotaleAssenze"));
		mappaReplace.put("{#riepilogoTotArticoli}", (String)mappaRiepiloghi.get("riepilogoTotaleArticoli"));
		Double totaleSpese = (Double)mappaRiepiloghi.get("totaleSpese");
		mappaReplace.put("{#riepilogoTotSpese}", StringUtility.getStrFromDouble(totaleSpese.doubleValue()));

		if (listaAttivita != null && listaAttivita.size() >= 1) {
			Attivita primaAttivita = (Attivita)listaAttivita.getFirst();
			if (primaAttivita != null) {
				mappaReplace.put("{#codiceAttivita}", primaAttivita.getCodice());
				mappaReplace.put("{#nomeAttivita}", primaAttivita.getNome());
				mappaReplace.put("{#descAttivita}", StringUtility.aCapoToBR_html(primaAttivita.getDescrizione()));
				String dataInizio = StringUtility.getDataFromTimeStamp(primaAttivita.getDataInizio(), "dd-MM-yyyy");
				String dataFine = StringUtility.getDataFromTimeStamp(primaAttivita.getDataFine(), "dd-MM-yyyy");
				String labelPeriodo = StringUtility.getStrLocale(rb, "getPdfAttivitaDati.periodo", "").replaceAll("\\$DATAINIZIO", dataInizio);
				labelPeriodo = labelPeriodo.replaceAll("\\$DATAFINE", dataFine);
				mappaReplace.put("{#rangeDataValidita}", labelPeriodo);
			}
		}

		String htmlGiorni = this.getCorpoAttivitaDatiGiorni(rb, listaAttivitaDati, mappaRiepiloghi, template_rigaGiorno, template_rigaGiornoDettaglio);
		mappaReplace.put("{#divGiorni}", htmlGiorni);

		String htmlRiepilogo = this.getCorpoAttivitaDatiRiepilogo(rb, listaAttivitaDati, mappaRiepiloghi, template_rigaRiepilogo, template_rigaRiepilogoDettaglio);
		mappaReplace.put("{#divRiepilogo}", htmlRiepilogo);

		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);

		try {
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");

			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));

			ITextRenderer renderer = new ITextRenderer();
			ITextFontResolver resolver = renderer.getFontResolver();
			resolver.addFontDirectory(pathFileTemplate, true);
			renderer.setDocument(doc, urlContext);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			renderer.layout();
			renderer.createPDF(baos);
			baos.close();

			//tolgo tutte le pagine meno l'ultima dal baos
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));

			int totalePagine = inputPDF.getNumberOfPages();
			Rectangle pageSize = inputPDF.getPageSize(1);

			if (totalePagine > 1) {
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
				renderer = new ITextRenderer();
				resolver = renderer.getFontResolver();
				resolver.addFontDirectory(pathFileTemplate, true);
				renderer.setDocument(doc, urlContext);
				ByteArrayOutputStream baosSenzaFooter = new ByteArrayOutputStream();
				renderer.layout();
				renderer.createPDF(baosSenzaFooter);
				baosSenzaFooter.close();

				ByteArrayOutputStream baosInizio = new ByteArrayOutputStream();
				ByteArrayOutputStream baosFine = new ByteArrayOutputStream();

				//splitto la prima parte senza footer
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine - 1);
				//estraggo la parte che corrisponde al footer
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
				ArrayList pdfs = new ArrayList();
				pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
				pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));

				Utility.concatPDFs(pageSize, pdfs, baosOut, false);
			} else {
				PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
				stamper.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return baosOut;
	}


	public String getCorpoAttivitaDatiGiorni(ResourceBundle rb,
			LinkedList listaAttivitaDati, HashMap mappaRiepiloghi,
			String template_rigaGiorno, String template_rigaGiornoDettaglio) {
		StringBuilder retVal = new StringBuilder();

		if (listaAttivitaDati != null && listaAttivitaDati.size() > 0 ) {
			HashMap mappaUtenti = (HashMap)mappaRiepiloghi.get("mappaUserAttivi");
			HashMap mappaRiepilogoPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaRiepilogo");
			HashMap mappaArtQtaServiziPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaServizi");
			HashMap mappaArtQtaArticoliPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaArticoli");
			HashMap mappaArtQtaAssenzePerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaAssenze");

			Iterator iDatiAtt = listaAttivitaDati.iterator();
			while (iDatiAtt.hasNext()) {
				AttivitaDati attivitaDati = (AttivitaDati)iDatiAtt.next();
				String strData = "";
				String strDescQta = "";
				String strDescSpese = "";
				String strNote = "";
				String strSpese = "";
				String strStato = "";
				String strUser = "";

				if (attivitaDati != null) {
					strData = StringUtility.getDataFromTimeStamp(attivitaDati.getData(), "dd-MM-yyyy");
					strDescQta = (String)mappaRiepilogoPerIdAttDati.get(attivitaDati.getId());
					strDescSpese = StringUtility.aCapoToBR_html(attivitaDati.getDescSpese());
					strSpese =StringUtility.getStrFromDouble(attivitaDati.getSpese(), 2);
					strNote = StringUtility.aCapoToBR_html(attivitaDati.getNote());
					strStato = attivitaDati.getStato().getNome();
					Utente user = (Utente)mappaUtenti.get(attivitaDati.getIdUser());
					strUser = user != null?user.getUsername():"";
				}

				HashMap mappaReplaceGiorno = new HashMap();
				mappaReplaceGiorno.put("{#utenteGiorno}", strUser);
				mappaReplaceGiorno.put("{#dataGiorno}", strData);
				mappaReplaceGiorno.put("{#riepilogoQtaGiorno}", strDescQta);
				mappaReplaceGiorno.put("{#descRimborsoGiorno}", strDescSpese);
				mappaReplaceGiorno.put("{#totRimborsoGiorno}", strSpese);
				mappaReplaceGiorno.put("{#descNoteGiorno}", strNote);
				mappaReplaceGiorno.put("{#statoGiorno}", strStato);
				mappaReplaceGiorno.put("{#righeGiornoDettaglio}", "<tr>" +
						"<td style='text-align: center;'>&nbsp;</td>" +
						"</tr>");

				//adesso preparo i dettagli
				StringBuilder righeDettagli = new StringBuilder();
				LinkedList listaServizi = (LinkedList)mappaArtQtaServiziPerIdAttDati.get(attivitaDati.getId());
				LinkedList listaArticoli = (LinkedList)mappaArtQtaArticoliPerIdAttDati.get(attivitaDati.getId());
				LinkedList listaAssenze = (LinkedList)mappaArtQtaAssenzePerIdAttDati.get(attivitaDati.getId());
				LinkedList listaAllObj = new LinkedList();
				if (listaServizi != null) {
					listaAllObj.addAll(listaServizi);
				}
				if (listaArticoli != null) {
					listaAllObj.addAll(listaArticoli);
				}
				if (listaAssenze != null) {
					listaAllObj.addAll(listaAssenze);
				}

				if (!listaAllObj.isEmpty() || !"".equals(strDescSpese) || !"".equals(strNote)) {
					Iterator iObj = listaAllObj.iterator();
					while (iObj.hasNext()) {
						ArticoloQta artQta = (ArticoloQta)iObj.next();
						Articolo articolo = (Articolo)artQta.getArticolo();
						String strCodiceArticolo = articolo.getCodice().replaceAll(" ", "&nbsp;");
						String strNomeArticolo = articolo.getNome().replaceAll(" ", "&nbsp;");
						String strDescrizione = StringUtility.aCapoToBR_html(articolo.getDescrizione());
						String strQta = StringUtility.getStrFromDouble(artQta.getQta());
						String strUnitaMisura = "&nbsp;";
						if (articolo.getUnitaMisura() != null) {
							strUnitaMisura = articolo.getUnitaMisura().getCodice();
						}
						String nomeImmagineIcona = "";
						if ("SERVIZIO".equals(articolo.getTipo())) {
							nomeImmagineIcona = "servizio.png";
						} else if ("ASSENZA".equals(articolo.getTipo())) {
							nomeImmagineIcona = "assenze.png";
						}

						String rigaGiornoDettaglio = template_rigaGiornoDettaglio;
						HashMap mappaReplaceGiornoDettaglio = new HashMap();
						mappaReplaceGiornoDettaglio.put("{#iconaArtQtaGiornoDettaglio}", nomeImmagineIcona);
						mappaReplaceGiornoDettaglio.put("{#codiceArtQtaGiornoDettaglio}", strCodiceArticolo);
						mappaReplaceGiornoDettaglio.put("{#nomeArtQtaGiornoDettaglio}", strNomeArticolo);
						mappaReplaceGiornoDettaglio.put("{#descrArtQtaGiornoDettaglio}", strDescrizione);
						mappaReplaceGiornoDettaglio.put("{#umArtQtaGiornoDettaglio}", strUnitaMisura);
						mappaReplaceGiornoDettaglio.put("{#qtaArtQtaGiornoDettaglio}", strQta);
						rigaGiornoDettaglio = StringUtility.sostituisciValoriMappa(rigaGiornoDettaglio, mappaReplaceGiornoDettaglio);
						righeDettagli.append(rigaGiornoDettaglio); //aggiungo la nuova riga
					}
				}
				mappaReplaceGiorno.put("{#righeGiornoDettaglio}", righeDettagli.toString());

				String rigaGiorno = template_rigaGiorno;
				rigaGiorno = StringUtility.sostituisciValoriMappa(rigaGiorno, mappaReplaceGiorno);
				retVal.append(rigaGiorno);
			}
		} else {
			retVal.append("<tr>" +
							"<td style='text-align: center;'>&nbsp;</td>" +
						  "</tr>");
		}

		return retVal.toString();
	}



	//righe html di riepilogo per utente con il dettaglio di servizi, articoli e assenze
	public String getCorpoAttivitaDatiRiepilogo(ResourceBundle rb, LinkedList listaAttivitaDati, HashMap mappaRiepiloghi, 
			String template_rigaRiepilogo, 
			String template_rigaRiepilogoDettaglio){
		
		StringBuilder retVal = new StringBuilder();
		if( (listaAttivitaDati != null) && (listaAttivitaDati.size() > 0) ){
			
			HashMap mappaUtenti = (HashMap)mappaRiepiloghi.get("mappaUserAttivi");
			
			HashMap mappaArtQtaServiziPerIdUser = (HashMap)mappaRiepiloghi.get("mappaTotaliServiziPerUser");
			HashMap mappaArtQtaArticoliPerIdUser = (HashMap)mappaRiepiloghi.get("mappaTotaliArticoliPerUser");
			HashMap mappaArtQtaAssenzePerIdUser = (HashMap)mappaRiepiloghi.get("mappaTotaliAssenzePerUser");

			String usernamePre = "";
			Iterator iUte = mappaUtenti.keySet().iterator();
			while (iUte.hasNext()) {
				Utente user = (Utente)mappaUtenti.get(iUte.next());
				String strUser = (user != null ? user.getUsername() : "");
				String strUserUnico = strUser;
				if (usernamePre.equals(strUser)){
					strUserUnico = "";
				}
				else{
					usernamePre = strUser;
				}
				
				HashMap mappaReplaceRiepilogo = new HashMap();
				mappaReplaceRiepilogo.put("{#righeRiepilogoDettaglio}", "<tr><td style='text-align: center;'>&nbsp;</td></tr>");//default
				//per ogni "cosa" inserisco riga in tabella
				StringBuilder righeDettagli = new StringBuilder();

				LinkedList listaServizi = new LinkedList(((HashMap)mappaArtQtaServiziPerIdUser.get(user.getIdUser())).values());
				LinkedList listaArticoli = new LinkedList(((HashMap)mappaArtQtaArticoliPerIdUser.get(user.getIdUser())).values());
				LinkedList listaAssenze = new LinkedList(((HashMap)mappaArtQtaAssenzePerIdUser.get(user.getIdUser())).values());
				LinkedList listaAllObj = new LinkedList();
				
				if (listaServizi!=null) listaAllObj.addAll(listaServizi);
				if (listaArticoli!=null) listaAllObj.addAll(listaArticoli);
				if (listaAssenze!=null) listaAllObj.addAll(listaAssenze);
				
				if (!listaAllObj.isEmpty()){
					
					Iterator iObj = listaAllObj.iterator();
					while (iObj.hasNext()){
						
						ArticoloQta artQta = (ArticoloQta)iObj.next();
						Articolo articolo = (Articolo)artQta.getArticolo();
						
						String strCodiceArticolo = escapeHtml(articolo.getCodice()).replaceAll(" ", "&nbsp;");
						String strNomeArticolo = escapeHtml(articolo.getNome()).replaceAll(" ", "&nbsp;");
						String strDescrizione = StringUtility.aCapoToBR_html(escapeHtml(articolo.getDescrizione()));
						String strQta =  StringUtility.getStrFromDouble(artQta.getQta());
						String strUnitaMisura = "&nbsp;";
						if (articolo.getUnitaMisura()!=null) strUnitaMisura = escapeHtml(articolo.getUnitaMisura().getCodice());
						
						String nomeImmagineIcona = "";
						if ("SERVIZIO".equals(articolo.getTipo()))
							nomeImmagineIcona = "servizio.png";
						else if ("ASSENZA".equals(articolo.getTipo()))
							nomeImmagineIcona = "assenze.png";
						
						//riga dettaglio utente/articolo
						String rigaRiepilogoDettaglio = template_rigaRiepilogoDettaglio;
						HashMap mappaReplaceRiepilogoDettaglio = new HashMap();
						mappaReplaceRiepilogoDettaglio.put("{#userRiepilogoDettaglio}", "".equals(strUser) ? "&nbsp;" : escapeHtml(strUser));
						mappaReplaceRiepilogoDettaglio.put("{#userUnicoRiepilogoDettaglio}", "".equals(strUserUnico) ? "&nbsp;" : escapeHtml(strUserUnico));
						mappaReplaceRiepilogoDettaglio.put("{#iconaObjRiepilogoDettaglio}", nomeImmagineIcona);
						mappaReplaceRiepilogoDettaglio.put("{#codiceObjRiepilogoDettaglio}", strCodiceArticolo);
						mappaReplaceRiepilogoDettaglio.put("{#nomeObjRiepilogoDettaglio}", strNomeArticolo);
						mappaReplaceRiepilogoDettaglio.put("{#descrObjRiepilogoDettaglio}", strDescrizione);
						mappaReplaceRiepilogoDettaglio.put("{#umObjRiepilogoDettaglio}", strUnitaMisura);
						mappaReplaceRiepilogoDettaglio.put("{#qtaObjRiepilogoDettaglio}", strQta);
						
						rigaRiepilogoDettaglio = StringUtility.sostituisciValoriMappa(rigaRiepilogoDettaglio, mappaReplaceRiepilogoDettaglio);
						
						//aggiungo alle righe
						righeDettagli.append(rigaRiepilogoDettaglio);
					}
				}
				//sostituisco le righe dettaglio
				mappaReplaceRiepilogo.put("{#righeRiepilogoDettaglio}", righeDettagli.toString());
				
				//sostituisco i valori sulla riga del riepilogo
				String rigaRiepilogo = template_rigaRiepilogo;
				rigaRiepilogo = StringUtility.sostituisciValoriMappa(rigaRiepilogo, mappaReplaceRiepilogo);
				
				retVal.append(rigaRiepilogo);
			}
		}
		else{
			retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		
		return retVal.toString();
	}
	
	
	//data una mappa di AttivitaDatiObj ritorno servizi, articoli, assenze e informazioni sulle unità di misura
	public HashMap getInfoMappaAttivitaDatiObj(Connection conn, LinkedHashMap mappaAttivitaDatiObj, Utente utente, ResourceBundle rb) throws SQLException{
		
		HashMap retVal = new HashMap();
		if (mappaAttivitaDatiObj != null){

			//ottengo la mappa degli articoli viene fuori anche per le attivita associate e le ricerco dall'anagrafica
			GestioneArticoli gestArt = new GestioneArticoli();
			
			//raccolgo gli id degli articoli da ricercare
			LinkedHashSet listaIdArt = new LinkedHashSet();
			Iterator iAtt = mappaAttivitaDatiObj.keySet().iterator();
			while (iAtt.hasNext()) {
				
				AttivitaDatiObj attDatiObj = (AttivitaDatiObj)mappaAttivitaDatiObj.get(iAtt.next());
				if (attDatiObj!=null){
					
					if ("Articolo".equals(attDatiObj.getNomeObjectRif())){
						listaIdArt.add(attDatiObj.getIdObjectRif());
					}
					else if ("AttivitaAssociaObj".equals(attDatiObj.getNomeObjectRif())){
						
						//recupero info articolo a cascata
						AttivitaAssociaObj attObj = getObjAssociatiFromId(conn, attDatiObj.getIdObjectRif());
						if ((attObj != null) && ("Articolo".equals(attObj.getNomeObjectRif()))){
							listaIdArt.add(Integer.parseInt(attObj.getIdObjectRif()));
						}
					}
				}
			}
			//recupero dal DB l'articolo di anagrafica quello "originale"
			LinkedHashMap mappaArticoliAnagrafica = gestArt.getMappaArticoliFromListaID(conn, new LinkedList(listaIdArt), utente, rb);
			
			LinkedHashMap mappaServizi = new LinkedHashMap();
			LinkedHashMap mappaAssenze = new LinkedHashMap();
			LinkedHashMap mappaArticoli = new LinkedHashMap();

			LinkedHashSet listaCodUm = new LinkedHashSet();
			double qtaUMgg = 0.0;
			
			//mappa che associa a ogni idObjectRif la sua unità di misura
			//questa va bene per entrambi i tipi di estrazione (da attività dati o ricorsiva da oggetti associati)
			LinkedHashMap mappaAttDatiObj_getIdObjectRif_UM = new LinkedHashMap();
			
			//parso la mappaAttivitaDatiObj
			Iterator iAttDatiObj = mappaAttivitaDatiObj.keySet().iterator();
			while (iAttDatiObj.hasNext()) {
				
				String keyMappa = (String)iAttDatiObj.next();
				AttivitaDatiObj attDatiObj = (AttivitaDatiObj)mappaAttivitaDatiObj.get(keyMappa);
				
				//questa la aggiungo sempre
				mappaAttDatiObj_getIdObjectRif_UM.put(attDatiObj.getIdObjectRif(), null);
				
				Articolo articolo = null;
				if (attDatiObj != null){
					
					if ("Articolo".equals(attDatiObj.getNomeObjectRif())){
						articolo = (Articolo)Utility.clone(mappaArticoliAnagrafica.get(attDatiObj.getIdObjectRif()));
					}
					else if ("AttivitaAssociaObj".equals(attDatiObj.getNomeObjectRif())){
						
						//recupero info articolo a cascata
						AttivitaAssociaObj attObj = getObjAssociatiFromId(conn, attDatiObj.getIdObjectRif());
						if ((attObj != null) && ("Articolo".equals(attObj.getNomeObjectRif()))){
							articolo = (Articolo)Utility.clone(mappaArticoliAnagrafica.get(Integer.parseInt(attObj.getIdObjectRif())));
							
							if (articolo!=null){
								
								//ci potrebbe essere qualcosa di modificato però 
								//questi due attributi li cambio solo
								if ((attObj.getNewObjNome()!=null) && (!"".equals(attObj.getNewObjNome())))
									articolo.setNome(attObj.getNewObjNome());
									
								if ((attObj.getNewObjDescrizione()!=null) && (!"".equals(attObj.getNewObjDescrizione())))
									articolo.setDescrizione(attObj.getNewObjDescrizione());
							}
						}
					}
				}
				
				//costruisco la mappa con gli articoli e relative QTA dopo aver trovato l'oggetto
				if (articolo!=null){
					
					//creo una nuova istanza di ArticoloQta
					ArticoloQta artQta = new ArticoloQta();
					artQta.setArticolo(articolo);
					artQta.setQta(attDatiObj!=null ? attDatiObj.getQta().doubleValue() : 0.0);
					
					//inserisco il riferimento nella mappa idonea  
					if ("SERVIZIO".equals(articolo.getTipo()))
						mappaServizi.put(keyMappa, artQta);
					else if ("ASSENZA".equals(articolo.getTipo()))
						mappaAssenze.put(keyMappa, artQta);
					else if ("ARTICOLO".equals(articolo.getTipo()))
						mappaArticoli.put(keyMappa, artQta);

					//costruisco la lista dei codici delle unità di misura
					if (articolo.getUnitaMisura()!=null){					

						mappaAttDatiObj_getIdObjectRif_UM.put(attDatiObj.getIdObjectRif(), articolo.getUnitaMisura());
						
						listaCodUm.add(articolo.getUnitaMisura().getCodice());
						//conteggio i giorni in un'apposita qta
						if ("gg".equals(articolo.getUnitaMisura().getCodice()))
							qtaUMgg += artQta.getQta();
					}
				}
			}
			
			//da ritornare
			retVal.put("mappaServizi", mappaServizi);
			retVal.put("mappaArticoli", mappaArticoli);
			retVal.put("mappaAssenze", mappaAssenze);
			retVal.put("listaCodiciUM", listaCodUm);
			retVal.put("qtaUMgg", qtaUMgg);
			retVal.put("mappaArticoliAnagrafica", mappaArticoliAnagrafica);
			retVal.put("mappaAttDatiObj_getIdObjectRif_UM", mappaAttDatiObj_getIdObjectRif_UM);
			
		}
		
		return retVal;
	}
	
	//dato un id attività ricerco tutti gli oggetti associati e mi calcolo le info
	public HashMap getInfoMappaObjAssociati(Connection conn, int idAttivita, String idUser, Utente utente, ResourceBundle rb) throws SQLException{
		
		//ricerco l'attività da id attività
		Attivita attivita = getAttivitaFromId(conn, idAttivita, rb);
		HashMap retVal = getInfoMappaObjAssociati(conn, attivita, idUser, utente, rb);
		
		return retVal;
	}
	
	public HashMap getInfoMappaObjAssociati(Connection conn, Attivita attivita, String idUser, Utente utente, ResourceBundle rb) throws SQLException{
		
		HashMap retVal = new HashMap();
		if (attivita!=null){
		
			//recupero gli id degli articoli abilitati
			LinkedHashSet listaIdArtAbilitati = new LinkedHashSet();
			LinkedHashMap mappaArtAbilitatiAttivita = getMappaArtAbilitatiAttivita(attivita.getListaArticoliAbilitati());
			
			//tengo solo gli oggetti abilitati per l'utente (o per tutti se la lista è vuota)
			Iterator iAtt = mappaArtAbilitatiAttivita.keySet().iterator();
			while (iAtt.hasNext()) {
				
				AttivitaAssociaObj attObj = (AttivitaAssociaObj)mappaArtAbilitatiAttivita.get(iAtt.next());
				if (attObj.getListaIdUserAbilitati().contains(idUser) || attObj.getListaIdUserAbilitati().isEmpty()){
					listaIdArtAbilitati.add(Integer.parseInt(attObj.getIdObjectRif()));
				}
				else{
					//da eliminare se non abilitato
					iAtt.remove(); 
				}
			}

			//recupero gli articoli dall'anagrafica
			GestioneArticoli gestArt = new GestioneArticoli();
			LinkedHashMap mappaArticoliAnagrafica = gestArt.getMappaArticoliFromListaID(conn, new LinkedList(listaIdArtAbilitati), utente, rb);
			
			int numeroArticoli = 0;
			int numeroServizi = 0;
			int numeroAssenze = 0;
			
			//per ogni articolo estraggo il tipo e incremento l'apposito conteggio
			iAtt = mappaArtAbilitatiAttivita.keySet().iterator();
			while (iAtt.hasNext()) {

				AttivitaAssociaObj attObj = (AttivitaAssociaObj)mappaArtAbilitatiAttivita.get(iAtt.next());
				Articolo art = (Articolo)mappaArticoliAnagrafica.get(Integer.parseInt(attObj.getIdObjectRif()));
				if (art!=null){
					if ("ARTICOLO".equals(art.getTipo())) numeroArticoli++;					
					if ("SERVIZIO".equals(art.getTipo())) numeroServizi++;
					if ("ASSENZA".equals(art.getTipo())) numeroAssenze++;
				}
			}
			
			//riempio la hashmap di ritorno
			retVal.put("numeroArticoli", numeroArticoli);
			retVal.put("numeroServizi", numeroServizi);
			retVal.put("numeroAssenze", numeroAssenze);
		}
		
		return retVal;
	}

	
	//ottengo le ore in funzione di unità di misura e quantità
	
	public double getOreFromUnitaMisura(UnitaMisura unitaMisura, double qta, double oreContratto){
		double retVal = 0;
		
		if (unitaMisura != null){
			if ("gg".equals(unitaMisura.getCodice())) retVal = oreContratto;
			if ("hh".equals(unitaMisura.getCodice())) retVal = qta;
		}
		return retVal;
	}
	
	
	
	//recupero le schede attività da un LinkedList di ID
	public LinkedList getElencoSchedaAttivitaFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			
			GestioneSede gestSede = new GestioneSede();
			//preparo la mappa con le sedi 
			HashMap mappaSediSchedaAttivita = gestSede.getMappaSedeFromListaIdSede(conn, 
					gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "SchedaAttivita", ""));
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivita, numero, contatore , data, anno, ");
			sb.append("tecnico, tipologia, contratto, problema, impianto, modello, serialNumber, ");
			sb.append("descIntervento, descRicambiExtra, numeroDDT, dataDDT, stato, descStato, ");
			sb.append("linkFirma, linkPDF, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());			

			rs = sth.executeQuery();
			while (rs.next()) {
				
				SchedaAttivita schAtt = new SchedaAttivita();
				schAtt.setId(rs.getInt("id"));
				schAtt.setIdAttivita(rs.getInt("idAttivita"));
				schAtt.setNumero(rs.getString("numero"));
				schAtt.setContatore(rs.getInt("contatore"));
				schAtt.setData(rs.getString("data"));
				schAtt.setAnno(rs.getString("anno"));
				schAtt.setTecnico(rs.getString("tecnico"));
				schAtt.setTipologia(rs.getString("tipologia"));
				schAtt.setContratto(rs.getString("contratto"));
				schAtt.setProblema(rs.getString("problema"));
				schAtt.setImpianto(rs.getString("impianto"));
				schAtt.setModello(rs.getString("modello"));
				schAtt.setSerialNumber(rs.getString("serialNumber"));
				schAtt.setDescIntervento(rs.getString("descIntervento"));
				schAtt.setDescRicambiExtra(rs.getString("descRicambiExtra"));
				schAtt.setNumeroDDT(rs.getString("numeroDDT"));
				schAtt.setDataDDT(rs.getString("dataDDT"));
				schAtt.setStato(getStatoSchedaAttivitaFromId(rs.getInt("stato"), rb));
				schAtt.setDescStato(rs.getString("descStato"));
				schAtt.setLinkFirma(rs.getString("linkFirma"));
				schAtt.setLinkPDF(rs.getString("linkPDF"));
				//setto la sede
				schAtt.setSedeAttivita((Sede)mappaSediSchedaAttivita.get(schAtt.getId()));
				
				schAtt.setOwner(rs.getString("owner"));
				schAtt.setOwnerModifica(rs.getString("ownerModifica"));
				schAtt.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				schAtt.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.add(schAtt);
			}
		}
		finally{
			try{sth.close();sth = null;}catch(Exception e){sth=null;}
			try{rs.close();rs = null;}catch(Exception e){rs=null;}
		}
		
		return retVal;
	}
	
	//scheda attività da id scheda
	public SchedaAttivita getSchedaAttivitaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		
		SchedaAttivita retVal = null;
    	
		//preparo una lista con il solo id scheda
		LinkedList listaIdSchAttivita = new LinkedList();
		listaIdSchAttivita.add(id);
		 
		//ricavo le schede attività
		LinkedList listaSchAttivita = getElencoSchedaAttivitaFromListaID(conn, listaIdSchAttivita, rb);
		if ((listaSchAttivita != null) && (!listaSchAttivita.isEmpty())){
			retVal = (SchedaAttivita)listaSchAttivita.getFirst();
		}
		
		return retVal;
	}
	
	//id scheda attività da id attività (-1 se non trovata)
	public int getIdSchedaAttivitaFromIdAttivita(Connection conn, int idAttivita, ResourceBundle rb) throws SQLException{
		
		int retVal = -1;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE idAttivita = ? ");
			
			sth = conn.prepareStatement(sb.toString());			
			sth.setInt(1, idAttivita);
			
			rs = sth.executeQuery();
			while (rs.next()) {
				
				retVal = rs.getInt("id"); 
			}
		}
		finally{
			try{sth.close();sth = null;}catch(Exception e){sth=null;}
			try{rs.close();rs = null;}catch(Exception e){rs=null;}
		}
		
		return retVal;
	}


	/**
	 * La funzione torna la mappa delle schede attivitie trovate tramite la lista
	 * degli id delle attivita passate come parametro.
	 * 
	 * @param conn
	 * @param listaIdAttivita
	 * @param rb
	 * @return LinkedHashMap
	 * @throws SQLException
	 */
	public LinkedHashMap<Integer, SchedaAttivita> getMappaSchedaAttivitaFromListaIdAttivita(Connection conn,
			LinkedList listaIdAttivita, ResourceBundle rb) throws SQLException {
		LinkedHashMap retVal = new LinkedHashMap();

		PreparedStatement sth = null;
		ResultSet rs = null;

		try {

			LinkedList listaIdSchAtt = new LinkedList();

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idAttivita", listaIdAttivita, true, false))
					.append(" ");
			sb.append("ORDER BY FIELD(idAttivita,").append(StringUtility.getStringaFromLista(listaIdAttivita, ",", "'"))
					.append(") ");

			sth = conn.prepareStatement(sb.toString());

			rs = sth.executeQuery();
			while (rs.next()) {

				listaIdSchAtt.add(rs.getInt("id"));

			}

			// Ora che ho la lista di id delle schede attivita recupero anche gli oggetti
			LinkedList listaSchedeAttivita = this.getElencoSchedaAttivitaFromListaID(conn, listaIdSchAtt, rb);

			if (listaSchedeAttivita != null && !(listaSchedeAttivita.isEmpty())) {

				Iterator iList = listaSchedeAttivita.iterator();
				while (iList.hasNext()) {

					SchedaAttivita schAtt = (SchedaAttivita) iList.next();
					if (schAtt != null) {

						retVal.put(schAtt.getIdAttivita(), schAtt);

					}

				}

			}

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

			try {

				rs.close();
				rs = null;

			} catch (Exception e) {

				rs = null;

			}

		}
		return retVal;
	}

	/**
	 * La funzione inserisce una scheda attivita sul db e torna il suo ID
	 * 
	 * @param conn
	 * @param schAttivita
	 * @return
	 * @throws SQLException
	 */
	public int insertSchedaAttivitaReturnID(Connection conn, SchedaAttivita schAttivita) throws SQLException {

		PreparedStatement sthInsert = null;
		int retVal = -1;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("(idAttivita, numero, contatore , data, anno, ");
			sb.append("tecnico, tipologia, contratto, problema, impianto, modello, serialNumber, ");
			sb.append("descIntervento, descRicambiExtra, numeroDDT, dataDDT, stato, descStato, ");
			sb.append("linkFirma, linkPDF, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");

			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setInt(1, schAttivita.getIdAttivita());
			sthInsert.setString(2, schAttivita.getNumero());
			sthInsert.setInt(3, schAttivita.getContatore());
			sthInsert.setString(4, schAttivita.getData());
			sthInsert.setString(5, schAttivita.getAnno());
			sthInsert.setString(6, schAttivita.getTecnico());
			sthInsert.setString(7, schAttivita.getTipologia());
			sthInsert.setString(8, schAttivita.getContratto());
			sthInsert.setString(9, schAttivita.getProblema());
			sthInsert.setString(10, schAttivita.getImpianto());
			sthInsert.setString(11, schAttivita.getModello());
			sthInsert.setString(12, schAttivita.getSerialNumber());
			sthInsert.setString(13, schAttivita.getDescIntervento());
			sthInsert.setString(14, schAttivita.getDescRicambiExtra());
			sthInsert.setString(15, schAttivita.getNumeroDDT());
			sthInsert.setString(16, schAttivita.getDataDDT());
			sthInsert.setInt(17, (schAttivita.getStato() != null) ? schAttivita.getStato().getId() : -1);
			sthInsert.setString(18, schAttivita.getDescStato());
			sthInsert.setString(19, schAttivita.getLinkFirma());
			sthInsert.setString(20, schAttivita.getLinkPDF());
			sthInsert.setString(21, schAttivita.getOwner());
			sthInsert.setString(22, schAttivita.getOwnerModifica());
			sthInsert.setString(23, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(24, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {

				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {

					retVal = rs.getInt(1);

				}

			}

			if (retVal != -1) {

				// Ho inserito la scheda attivita posso salvare dentro l'oggetto
				// sede appartenente anche l'id della scheda attivita

				schAttivita.setId(retVal);

				if (schAttivita.getSedeAttivita() != null) {

					GestioneSede gestSede = new GestioneSede();

					schAttivita.getSedeAttivita().setIdObjectRif(schAttivita.getId());
					schAttivita.getSedeAttivita().setNomeObjectRif("SchedaAttivita");
					schAttivita.getSedeAttivita().setTipo("SEDE_SCHEDA_ATTIVITA");

					if (!(gestSede.insertSede(conn, schAttivita.getSedeAttivita()))) {

						// non sono riuscita a salvare la sede della scheda attivita

					}

				}

			}

		} finally {

			try {

				sthInsert.close();
				sthInsert = null;

			} catch (Exception e) {

				sthInsert = null;

			}

		}
		return retVal;
	}

	/**
	 * La funzione esegue l'update di una scheda attivita su db torna true se
	 * l'operazione e andata a buon fine
	 * 
	 * @param conn
	 * @param schAttivita
	 * @return
	 * @throws SQLException
	 */
	public boolean updateSchedaAttivita(Connection conn, SchedaAttivita schAttivita) throws SQLException {

		PreparedStatement sth = null;
		boolean retVal = false;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("schedaAttivita")).append(" set ");
			sb.append("idAttivita=?, numero=?, contatore=?, data=?, anno=?, ");
			sb.append(
					"tecnico=?, tipologia=?, contratto=?,  problema=?, impianto=?, modello=?, serialNumber=?, ");
			sb.append("descIntervento=?, descRicambiExtra=?, numeroDDT=?, dataDDT=?, stato=?, descStato=?, ");
			sb.append("linkFirma=?, linkPDF=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, schAttivita.getIdAttivita());
			sth.setString(2, schAttivita.getNumero());
			sth.setInt(3, schAttivita.getContatore());
			sth.setString(4, schAttivita.getData());
			sth.setString(5, schAttivita.getAnno());
			sth.setString(6, schAttivita.getTecnico());
			sth.setString(7, schAttivita.getTipologia());
			sth.setString(8, schAttivita.getContratto());
			sth.setString(9, schAttivita.getProblema());
			sth.setString(10, schAttivita.getImpianto());
			sth.setString(11, schAttivita.getModello());
			sth.setString(12, schAttivita.getSerialNumber());
			sth.setString(13, schAttivita.getDescIntervento());
			sth.setString(14, schAttivita.getDescRicambiExtra());
			sth.setString(15, schAttivita.getNumeroDDT());
			sth.setString(16, schAttivita.getDataDDT());
			sth.setInt(17, (schAttivita.getStato() != null) ? schAttivita.getStato().getId() : -1);
			sth.setString(18, schAttivita.getDescStato());
			sth.setString(19, schAttivita.getLinkFirma());
			sth.setString(20, schAttivita.getLinkPDF());
			sth.setString(21, schAttivita.getOwnerModifica());
			sth.setString(22, Long.toString(System.currentTimeMillis()));
			sth.setInt(23, schAttivita.getId());
			sth.setString(24, schAttivita.getTimeStampModifica());

			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {

				retVal = true;

			}

			// se l'update e andato a buon fine
			// elimino eventuale vecchia sede e inserisco la nuova
			if (retVal) {

				GestioneSede gestSede = new GestioneSede();
				gestSede.deleteSedeFromObj(conn, schAttivita.getId(), "SchedaAttivita", "");

				if (schAttivita.getSedeAttivita() != null) {

					schAttivita.getSedeAttivita().setIdObjectRif(schAttivita.getId());
					schAttivita.getSedeAttivita().setNomeObjectRif("SchedaAttivita");
					schAttivita.getSedeAttivita().setTipo("SEDE_SCHEDA_ATTIVITA");

					if (!(gestSede.insertSede(conn, schAttivita.getSedeAttivita()))) {

						// non sono riuscita a salvare la sede della scheda
						// attivita

					}

				}

			}

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

		}
		return retVal;
	}

	/**
	 * La funzione esegue la delete di una scheda attivita su db torna true se
	 * l'operazione e andata a buon fine
	 * 
	 * @param conn
	 * @param int  id
	 * @return
	 */
	public boolean deleteSchedaAttivitaFromId(Connection conn, int id) {

		boolean retVal = false;
		PreparedStatement sth = null;

		try {

			String sql = "delete from " + StringUtility.getNomeTable("schedaAttivita") + " where id=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);

			int rows = sth.executeUpdate();
			if (rows > 0) {

				// La cancellazione e andata a buon fine
				retVal = true;

				// Elimino anche l'eventuale sede che potrebbe contenere

				GestioneSede gestSede = new GestioneSede();
				gestSede.deleteSedeFromObj(conn, id, SchedaAttivita.class.getSimpleName(), null);

				// Elimino tutte le eventuali note extra sulla scheda attivita
				// eliminata

				SchedaAttivitaExtra schAttExtraSearch = new SchedaAttivitaExtra();
				schAttExtraSearch.setIdUser(null);
				schAttExtraSearch.setData(null);
				schAttExtraSearch.setIdObjectRif(id);
				schAttExtraSearch.setNomeObjectRif(SchedaAttivita.class.getSimpleName());
				schAttExtraSearch.setChiave(null);

				LinkedHashMap mappaFiltri = new LinkedHashMap();
				mappaFiltri.put("fOggetto", schAttExtraSearch);

				this.deleteSchedaAttivitaExtraFromListaId(conn, this.getElencoIdSchAttExtra(conn, mappaFiltri));

			}
		} catch (SQLException sqE) {

			sqE.printStackTrace();

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

		}

		return retVal;
	}

	/**
	 * La funzione torna l'elenco degli stati della scheda attività
	 * 
	 * @param rb
	 * @return HashMap in cui la chiave e l'id dello stato e l'oggetto stato il
	 *         suo valore
	 * @throws SQLException
	 */
	public HashMap getElencoStatoSchedaAttivita(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();

		Stato statoSchAtt = new Stato();
		statoSchAtt.setId(4);
		statoSchAtt.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAperto.nome", ""));
		statoSchAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAperto.descrizione", ""));
		retVal.put(statoSchAtt.getId(), statoSchAtt);

		statoSchAtt = new Stato();
		statoSchAtt.setId(5);
		statoSchAtt.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaChiuso.nome", ""));
		statoSchAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaChiuso.descrizione", ""));
		retVal.put(statoSchAtt.getId(), statoSchAtt);

		statoSchAtt = new Stato();
		statoSchAtt.setId(7);
		statoSchAtt.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaRinviato.nome", ""));
		statoSchAtt.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaRinviato.descrizione", ""));
		retVal.put(statoSchAtt.getId(), statoSchAtt);

		return retVal;
	}

	/**
	 * La funzione in base all'id passato torna l'oggetto stato da quivalente
	 * 
	 * @param id
	 * @param rb
	 * @return Stato corrispondente all'id, null se l'id non e uno stato della
	 *         scheda attivita
	 */
	public Stato getStatoSchedaAttivitaFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();

		switch (id) {

		case 4:

			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAperto.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAperto.descrizione", ""));

			break;

		case 5:

			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaChiuso.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "v.descrizione", ""));

			break;

		case 6:

			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAnnullato.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaAnnullato.descrizione", ""));

			break;

		case 7:

			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSchedaAttivitaRinviato.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSchedaAttivitaRinviato.descrizione", ""));

			break;

		default:

			retVal = null;

			break;
		}

		return retVal;
	}

	/**
	 * La funzione torna il nome del file pdf della scheda attivita passata
	 * 
	 * @param schAttivita
	 * @return String nome del pdf
	 */
	public String getNomePdfSchAttivita(SchedaAttivita schAttivita) {
		String retVal = "SCH_ATTIVITA.pdf";

		if (schAttivita != null) {

			String numeroSchAtt = schAttivita.getNumero().replaceAll("/", "_");
			String anno = StringUtility.getYearFromTimeStamp(schAttivita.getData(), 2);

			String strTipo = "SCH_ATTIVITA";

			retVal = strTipo + "_" + numeroSchAtt + "_" + anno + ".pdf";

		}

		return retVal;
	}

	/**
	 * La funzione torna anno e linkPDF di una scheda attivita memorizzato su DB
	 * rispetto al suo id passato
	 * 
	 * @param conn
	 * @param int  id dell'attivita di cui si vuole conoscere il pdf
	 * @return HashMap in cui la con all'interno la chiave anno in cui si trova il
	 *         valore dell'anno ed all'interno la chiave linkPDF in cui si trova il
	 *         link al pdf da restituire
	 * @throws SQLException
	 */
	public HashMap getAnnoLinkPDFSchAttivitaFromId(Connection conn, int id) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;

		HashMap retVal = new HashMap();

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT anno, linkPDF ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE id = ? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();
			while (rs.next()) {

				retVal.put("anno", rs.getString("anno"));
				retVal.put("linkPDF", rs.getString("linkPDF"));

			}

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

			try {

				rs.close();
				rs = null;

			} catch (Exception e) {

				rs = null;

			}

		}

		return retVal;
	}

	/**
	 * La funzione set il linkPdf su DB per il relativo idSchAtt
	 * 
	 * @param conn
	 * @param idSchAtt
	 * @param linkPdfSchAttivita
	 * @param idOwner
	 * @return boolean true se il salvataggio del link del pdf e andato a buon fine
	 * @throws SQLException
	 */
	public boolean setLinkPDFSchedaAttivita(Connection conn, int idSchAtt, String linkPdfSchAttivita, String idOwner)
			throws SQLException {

		PreparedStatement sth = null;
		boolean retVal = false;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("schedaAttivita")).append(" set ");
			sb.append("linkPDF=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, linkPdfSchAttivita);
			sth.setString(2, idOwner);
			sth.setInt(3, idSchAtt);

			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {

				retVal = true;

			}

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

		}
		return retVal;
	}

	/**
	 * La funzione rende l'id dell'ultima scheda attivita inserita, tenendo continua
	 * la progressione del contatore.
	 * 
	 * @param conn
	 * @param anno di riferimento
	 * @return int id scheda attività
	 * @throws SQLException
	 */
	public int getUltimoIdSchAttInserito(Connection conn, String anno) throws SQLException {

		boolean breakNumSchAtt = true;
		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;

		try {

			try {

				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				breakNumSchAtt = !("false").equalsIgnoreCase(gestConf.getConfigFromChiave(conn, "*", "BREAK_NUM_SCH_ATT"));

			} catch (Exception e) {

			}

			boolean filtroAnno = false;

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");

			sb.append("WHERE 1=1 ");
			if (breakNumSchAtt) {

				if (!("").equals(anno)) {
					sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
					filtroAnno = true;
				} else {

					sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ");
					sb.append(" (select max(DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y')) FROM ")
							.append(StringUtility.getNomeTable("schedaAttivita")).append(") ");

				}

			}

			sth = conn.prepareStatement(sb.toString());
			if (filtroAnno) {
				sth.setString(1, anno);
			}

			rs = sth.executeQuery();
			int count = 0;
			while (rs.next()) {

				int idSchAttn = rs.getInt("id");
				int contatore = rs.getInt("contatore");

				// Tengo il valore dell'id della scheda attività con il contatore piu
				// grande
				if (contatore > count) {

					retVal = idSchAttn;
					count = contatore;

				}

			}

		} finally {

			try {

				sth.close();
				sth = null;

			} catch (Exception e) {

				sth = null;

			}

			try {

				rs.close();
				rs = null;

			} catch (Exception e) {

				rs = null;

			}

		}
		return retVal;
	}


	public int getContatoreSchAttFromId(Connection conn, int id) throws SQLException{

		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = -1;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()){
				retVal = rs.getInt("contatore");
			}
		}  finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}
		return retVal;
	}

	public int getUltimoContatoreSchAttInserito(Connection conn, String anno) throws SQLException{
		int retVal = 0;

		int idUltimaSchAtt = getUltimoIdSchAttInserito(conn, anno);
		if (idUltimaSchAtt != -1) {
			int ultimoContatore = getContatoreSchAttFromId(conn, idUltimaSchAtt);
			if (ultimoContatore >= 0) {
				retVal = ultimoContatore;
			}
		}
		else {
			LinkedList list = getElencoIDAttivita(conn, new HashMap(), null);
			if (list.isEmpty()){
				int numInitSchAtt = 0;
				retVal = numInitSchAtt;
			}
		}
		return retVal;
	}

	public String getNumeroSchAtt(Connection conn, int contatore, String anno) throws SQLException {
		String retVal = "";
		try{
			retVal = StringUtility.getStringFill(Integer.toString(contatore), "0", 4);
		} catch (Exception e) {}
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String prefissoSchAtt = gestConf.getConfigFromChiave(conn, "*", "PREFISSO_SCH_ATT");
		String suffissoSchAtt = gestConf.getConfigFromChiave(conn, "*", "SUFFISSO_SCH_ATT");
		if(prefissoSchAtt != null){
			prefissoSchAtt = prefissoSchAtt.replaceAll("\\$YYYY", "20" + anno);
			prefissoSchAtt = prefissoSchAtt.replaceAll("\\$YY", anno);
			retVal = prefissoSchAtt + retVal;
		}
		if(suffissoSchAtt != null){
			suffissoSchAtt = suffissoSchAtt.replaceAll("\\$YYYY", "20" + anno);
			suffissoSchAtt = suffissoSchAtt.replaceAll("\\$YY", anno);
			retVal += suffissoSchAtt;
		}
		return retVal;
	}

	public HashMap getNuovoContatoreAndNumeroSchAtt(Connection conn, int id, String anno, ResourceBundle rb) throws SQLException {

		HashMap retVal = new HashMap();
		int nuovoContatore = getUltimoContatoreSchAttInserito(conn, anno) + 1;
		String nuovoNumeroSchAtt = getNumeroSchAtt(conn, nuovoContatore, anno);

		if (-1 != id){
			SchedaAttivita schAttivita = getSchedaAttivitaFromId(conn, id, rb);
			if (schAttivita != null) {
				String annoORIG = StringUtility.getYearFromTimeStamp(schAttivita.getData(), 2);
				if ( anno.equals(annoORIG) ){
					nuovoContatore = schAttivita.getContatore();
					nuovoNumeroSchAtt = schAttivita.getNumero();
				}
			}
		}

		retVal.put("contatore", Integer.toString(nuovoContatore));
		retVal.put("numero", nuovoNumeroSchAtt);
		return retVal;
	}

	public SchedaAttivita getSchedaAttivitaDemo(Connection conn, ResourceBundle rb) throws SQLException {
		SchedaAttivita retVal = new SchedaAttivita();
		retVal.setAnno("20");
		retVal.setTipologia("ORDINARIA");
		retVal.setContratto("CONTRATTO");
		retVal.setData(StringUtility.getTimeStampFromData("01-01-2017", "dd-MM-yyyy"));
		retVal.setDataDDT("12-10-2019");
		retVal.setDescIntervento("This paragraph is in monospace. Keep reading for how to use the buttons to the left. ");
		retVal.setDescRicambiExtra("This paragraph is in monospace. Keep reading for how to use the buttons to the left. ");
		retVal.setDescStato("descrizione stato");
		retVal.setImpianto("nome Impianto");
		retVal.setModello("modello");
		retVal.setNumero("numero");
		retVal.setNumeroDDT("numeroDDT");
		retVal.setProblema("This paragraph is in monospace. Keep reading for how to use the buttons to the left. ");
		retVal.setTecnico("Tecnico");
		retVal.setSerialNumber("S/N");
		retVal.setStato(getStatoSchedaAttivitaFromId(4, rb));
		retVal.setDescStato(" desc stato");

		Sede sede = new Sede();
		sede.setIndirizzo("via indirizzo");
		sede.setCitta("nome Citta");
		sede.setCap("12345");
		sede.setProvincia("AB");
		sede.setTelefono("012.345.678");
		sede.setFax("012.345.678");
		sede.setNazione("Italia");
		sede.setMail("mailEsempio@telecom.com");
		sede.setMobile("012.345.678");
		sede.setRiferimento("riferimento");
		sede.setResponsabile("responsabile");
		sede.setMailResponsabile("mail.responsabile@mail.it");
		sede.setDistanzaKm(25d);
		sede.setOreViaggio(1d);
		retVal.setSedeAttivita(sede);

		return retVal;
	}

	public HashMap caricaFileScheAttivitaFromSessione(Connection conn, String dirTemp, HashMap mappaFileSessione, ResourceBundle rb){

		File file = new File(dirTemp + File.separator + "SCHATTIVITATemplate");
		if (!file.exists()) {
			file.mkdir();
		}
		String path = file.getAbsoluteFile() + File.separator;
		HashMap mappaNomeFile = new HashMap();

		try {
			if (mappaFileSessione != null) {
				Iterator iMappa = mappaFileSessione.keySet().iterator();
				while (iMappa.hasNext()) {
					String chiave = (String)iMappa.next();
					String base64String = (String)mappaFileSessione.get(chiave);
					String[] strings = base64String.split(",");

					String extension = "jpg";
					if ("data:image/jpeg;base64".equals(strings[0]) ){
						extension = "jpeg";
					}
					else if ("data:image/png;base64".equals(strings[0]) ){
						extension = "png";
					}

					String nomeFile = path;
					String nomeFileUnivoco = chiave + Long.toString(System.currentTimeMillis()) + "." + extension;
					nomeFile += nomeFileUnivoco;

					mappaNomeFile.put(chiave, nomeFileUnivoco);
					byte[] data = DatatypeConverter.parseBase64Binary(strings[1]);
					File fileWrite = new File(nomeFile);
					OutputStream out = new FileOutputStream(fileWrite);
					out.write(data);
					out.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mappaNomeFile;
	}

	public ByteArrayOutputStream creaPDFSchedaAttivita(Connection c, String urlContext, String dirTemp, ResourceBundle rb, Attivita attivita, HashMap mappaFirmeSchedaAttivita){
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		String template_xhtml = gestFileDB.getStringFromFileDB(c, "SCH_ATT.template", rb);
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "SCH_ATT.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateScheAttivitaFromFileDB(c, dirTemp, rb);
		HashMap mappaPathFirme = caricaFileScheAttivitaFromSessione(c, dirTemp, mappaFirmeSchedaAttivita, rb);
		
		GestioneUtente gestUtente = new GestioneUtente();
		LinkedHashMap mappaUtenti = new LinkedHashMap();
		try{
			mappaUtenti = gestUtente.getElencoUtenti(c, rb);
		} catch (Exception e){}

		SchedaAttivitaExtra schAttExtraSearch = new SchedaAttivitaExtra();
		schAttExtraSearch.setIdUser(null);
		schAttExtraSearch.setData(null);
		schAttExtraSearch.setIdObjectRif((attivita.getSchedaAttivita() != null) ? attivita.getSchedaAttivita().getId() : -1);
		schAttExtraSearch.setNomeObjectRif("SchedaAttivita");
		schAttExtraSearch.setChiave(null);
		LinkedHashMap mappaFiltri = new LinkedHashMap();
		mappaFiltri.put("fOggetto", schAttExtraSearch);
		LinkedHashMap mappaSchAttExtra = new LinkedHashMap();
		try{
			mappaSchAttExtra = getMappaSchAttExtraFromListaID(c, getElencoIdSchAttExtra(c, mappaFiltri), rb);
		} catch (Exception e){}
		
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();

		//"sistemo" i caratteri speciali
		attivita.setSchedaAttivita(this.sistemaCaratteriSpecialiSchAtt(attivita.getSchedaAttivita()));
		HashMap mappaReplace = getMappaReplaceSchedaAttivita(c, attivita, rb);
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));

		HashMap mappaTotaliCorpo = new HashMap();

		String htmlCorpo = this.getCorpoSchedaAttivita_modMappaTotali(template_rigaCorpo, attivita, mappaUtenti, mappaSchAttExtra, mappaTotaliCorpo);
		mappaReplace.putAll(mappaTotaliCorpo);

		//inserisco i nomi dei file delle firme
		mappaReplace.put("{#firmaCliente}", ((mappaPathFirme.get("firmaCliente") != null) ? mappaPathFirme.get("firmaCliente") : "&nbsp;"));
		mappaReplace.put("{#firmaTecnico}", ((mappaPathFirme.get("firmaTecnico") != null) ? mappaPathFirme.get("firmaTecnico") : "&nbsp;"));

		HashMap mappaPathImgReplace = new HashMap();
		mappaPathImgReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		htmlCorpo = StringUtility.sostituisciValoriMappa(htmlCorpo, mappaPathImgReplace);
		mappaReplace.put("{#divCorpo}", ((htmlCorpo.isEmpty()) ? "&nbsp;" : htmlCorpo));

		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);

		ITextRenderer renderer;
		
		try {
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");

			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
			renderer = new ITextRenderer();
			ITextFontResolver resolver = renderer.getFontResolver();
			resolver.addFontDirectory(pathFileTemplate, true); //font incorporati nel PDF
			renderer.setDocument(doc, urlContext);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			renderer.layout();
			renderer.createPDF(baos);
			baos.close();
			
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			int totalePagine = inputPDF.getNumberOfPages();
			Rectangle pageSize = inputPDF.getPageSize(1);

			if (totalePagine > 1){
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
				renderer = new ITextRenderer();
				resolver = renderer.getFontResolver();
				resolver.addFontDirectory(pathFileTemplate, true); //font incorporati nel PDF
				renderer.setDocument(doc, urlContext);
				ByteArrayOutputStream baosSenzaFooter = new ByteArrayOutputStream();
				renderer.layout();
				renderer.createPDF(baosSenzaFooter);
				baosSenzaFooter.close();
				
				ByteArrayOutputStream baosInizio = new ByteArrayOutputStream();
				ByteArrayOutputStream baosFine = new ByteArrayOutputStream();
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
				
				ArrayList pdfs = new ArrayList();
				pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
				pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
				Utility.concatPDFs(pageSize, pdfs, baosOut, false);	
			}
			else{
				PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
				stamper.close();
			}
		}
		catch(Throwable t){
			t.printStackTrace();
		}

		return baosOut;
	}


	/**
	 * 
	 * Costruisce le righe del corpo della scheda attivita' per ogni data e utente abilitato e riempie la mappa dei totali del corpo
	 * 
	 */
	public String getCorpoSchedaAttivita_modMappaTotali(String template_rigaCorpo, Attivita attivita, LinkedHashMap mappaUtenti, LinkedHashMap mappaSchAttExtra, HashMap mappaTotaliCorpo) {
		StringBuilder retVal = new StringBuilder();
		
		Sede sede = (attivita != null && attivita.getSchedaAttivita() != null) ? attivita.getSchedaAttivita().getSedeAttivita() : null;
		double distanzaKm = (sede != null) ? sede.getDistanzaKm() : 0;
		double oreViaggio = (sede != null) ? sede.getOreViaggio() : 0;

		int numeroTD = StringUtility.countStringInString("</td>", template_rigaCorpo);

		//Recupero la lista di tutti i time stamps tra le due date impostate
		LinkedList<Long> listaDateTS = new LinkedList<Long>();
		LinkedList listaUserAbilitati = new LinkedList();
		if (attivita != null && attivita.getListaIdUserAbilitati() != null) {
			String dataInizioTS = attivita.getDataInizio();
			String dataFineTS = attivita.getDataFine();
			listaDateTS = StringUtility.getListaDateTS(dataInizioTS, dataFineTS);
			for (Iterator iUa = attivita.getListaIdUserAbilitati().iterator(); iUa.hasNext();) {
				String idUserAbil = (String) iUa.next();
				Utente userEnable = (Utente) mappaUtenti.get(idUserAbil);
				if (userEnable != null) {
					listaUserAbilitati.add(userEnable);
				}
			}
		}
		
		//Mappa contenente le liste ordinate di tutte le date delle ore di inizio e fine lavoro per ogni lavoratore abilitato per quell'attivita'.
		//Mi servono per sommare prima tutti i risultati e poi stampo le righe di ogni lavoratore 
		LinkedHashMap<String,LinkedHashMap> mappaDateTime = new LinkedHashMap<String,LinkedHashMap>();
		//Mappa per recuperare i dati di pernottamento e pasto salvati in SCH_ATT_PERNOTTAMENTO e SCH_ATT_PASTO per tutti i lavoratori abilitati
		LinkedHashMap<String,LinkedHashMap> mappaDatePP = new LinkedHashMap<String,LinkedHashMap>();
		//Mappa per recuperare i dati di viaggio km e viaggio ore andata e ritorno salvati in SCH_ATT_VIAGGIO_KM_ANDATA e SCH_ATT_VIAGGIO_KM_RITORNO e SCH_ATT_VIAGGIO_ORE_ANDATA SCH_ATT_VIAGGIO_ORE_RITORNO
		//per tutti i lavoratori abilitati
		LinkedHashMap<String,LinkedHashMap> mappaDateVV = new LinkedHashMap<String,LinkedHashMap>();
		if (mappaSchAttExtra != null && !mappaSchAttExtra.isEmpty()) {
			for (Iterator iMap = mappaSchAttExtra.keySet().iterator(); iMap.hasNext();) {
				SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtra.get(iMap.next());
				if (schAttExtra != null) {
					if ("SCH_ATT_TIME_INIZIO".equals(schAttExtra.getChiave()) || "SCH_ATT_TIME_FINE".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, TreeMap<Long, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDateTime.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String,TreeMap<Long, SchedaAttivitaExtra>>();
						}
						TreeMap mappaSchAttExtraOrdinata = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraOrdinata == null) {
							mappaSchAttExtraOrdinata = new TreeMap<Long, SchedaAttivitaExtra>();
						}
						String datatime = StringUtility.getDataFromTimeStamp(schAttExtra.getData(), "dd-MM-yyyy") + " " + schAttExtra.getValore();
						String datatimeTS = StringUtility.getTimeStampFromData(datatime, "dd-MM-yyyy HH:mm");
						mappaSchAttExtraOrdinata.put(Long.valueOf(datatimeTS), schAttExtra);

						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraOrdinata);

						mappaDateTime.put(schAttExtra.getData(), mappaSchAttIdUser);
					}
					
					if ("SCH_ATT_PERNOTTAMENTO".equals(schAttExtra.getChiave()) || "SCH_ATT_PASTO".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDatePP.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>>();
						}
						LinkedHashMap mappaSchAttExtraPP = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraPP == null) {
							mappaSchAttExtraPP = new LinkedHashMap<String, SchedaAttivitaExtra>();
						}
						mappaSchAttExtraPP.put(schAttExtra.getChiave(), schAttExtra);

						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraPP);

						mappaDatePP.put(schAttExtra.getData(), mappaSchAttIdUser);
					}
					
					if ("SCH_ATT_VIAGGIO_KM_ANDATA".equals(schAttExtra.getChiave()) || "SCH_ATT_VIAGGIO_KM_RITORNO".equals(schAttExtra.getChiave())
							|| "SCH_ATT_VIAGGIO_ORE_ANDATA".equals(schAttExtra.getChiave()) || "SCH_ATT_VIAGGIO_ORE_RITORNO".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDateVV.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>>();
						}
						LinkedHashMap mappaSchAttExtraVV = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraVV == null) {
							mappaSchAttExtraVV = new LinkedHashMap<String,SchedaAttivitaExtra>();
						}
						mappaSchAttExtraVV.put(schAttExtra.getChiave(), schAttExtra);

						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraVV);

						mappaDateVV.put(schAttExtra.getData(), mappaSchAttIdUser);
					}
				}
			}
		}

		Long totMillsAttivita = 0L;
		double totViaggioKmAttivita = 0;
		double totViaggioOreAttivita = 0;
		double totPernottamentiAttivita = 0;
		double totPastiAttivita = 0;
		
		if (listaDateTS != null && !listaDateTS.isEmpty()) {
			String dataPrec = "";
			for (Iterator iDate = listaDateTS.iterator(); iDate.hasNext();) {
				String dataTS = ((Long) iDate.next()).toString();
				String data = StringUtility.getDataFromTimeStamp(dataTS, "dd-MM-yyyy");
				for (Iterator iUser = listaUserAbilitati.iterator(); iUser.hasNext();) {
					Utente userAbilitato = (Utente) iUser.next();

					String strNomeCognome = "";
					if (userAbilitato.getNome() != null)
						strNomeCognome += userAbilitato.getNome();
					if (!"".equals(strNomeCognome)) strNomeCognome += " ";
					if (userAbilitato.getCognome() != null)
						strNomeCognome += userAbilitato.getCognome();
					if ("".equals(strNomeCognome.trim())) {
						strNomeCognome = userAbilitato.getUsername();
					}
					//Estrapolo da mappaDatePP
					boolean pernottamento = false;
					boolean pasto = false;
					try {
						LinkedHashMap mappaSchAttIdUserRead = mappaDatePP.get(dataTS);
						if (mappaSchAttIdUserRead != null && !mappaSchAttIdUserRead.isEmpty()) {
							LinkedHashMap mappaSchAttExtraPPRead = (LinkedHashMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
							if (mappaSchAttExtraPPRead != null && !mappaSchAttExtraPPRead.isEmpty()) {
								for (Iterator iMappa = mappaSchAttExtraPPRead.keySet().iterator(); iMappa.hasNext();) {
									SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraPPRead.get(iMappa.next());
									if (schAttExtra != null) {
										if ("SCH_ATT_PERNOTTAMENTO".equals(schAttExtra.getChiave())) {
											pernottamento = "SI".equals(schAttExtra.getValore());
										}
										if ("SCH_ATT_PASTO".equals(schAttExtra.getChiave())) {
											pasto = "SI".equals(schAttExtra.getValore());
										}
									}
								}
							}
						}
					} catch (Exception e) {

					}
					//Estraggo dalla mappaDateVV
					boolean viaggioKmAndata = false;
					boolean viaggioKmRitorno = false;
					boolean viaggioOreAndata = false;
					boolean viaggioOreRitorno = false;
					try {
						LinkedHashMap mappaSchAttIdUserRead = mappaDateVV.get(dataTS);
						if (mappaSchAttIdUserRead != null && !mappaSchAttIdUserRead.isEmpty()) {
							LinkedHashMap mappaSchAttExtraVVRead = (LinkedHashMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
							if (mappaSchAttExtraVVRead != null && !mappaSchAttExtraVVRead.isEmpty()) {
								for (Iterator iMappa = mappaSchAttExtraVVRead.keySet().iterator(); iMappa.hasNext();) {
									SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) mappaSchAttExtraVVRead.get(iMappa.next());
									if (schAttExtra != null) {
										if ("SCH_ATT_VIAGGIO_KM_ANDATA".equals(schAttExtra.getChiave())) {
											viaggioKmAndata = "SI".equals(schAttExtra.getValore());
										}
										if ("SCH_ATT_VIAGGIO_KM_RITORNO".equals(schAttExtra.getChiave())) {
											viaggioKmRitorno = "SI".equals(schAttExtra.getValore());
										}
										if ("SCH_ATT_VIAGGIO_ORE_ANDATA".equals(schAttExtra.getChiave())) {
											viaggioOreAndata = "SI".equals(schAttExtra.getValore());
										}
										if ("SCH_ATT_VIAGGIO_ORE_RITORNO".equals(schAttExtra.getChiave())) {
											viaggioOreRitorno = "SI".equals(schAttExtra.getValore());
										}
									}
								}
							}
						}
					} catch (Exception e) {

					}
					double totViaggioKm = 0;
					double totViaggioOre = 0;
					if (viaggioKmAndata) {
						totViaggioKm += distanzaKm;
					}
					if (viaggioKmRitorno) {
						totViaggioKm += distanzaKm;
					}
					if (viaggioOreAndata) {
						totViaggioOre += oreViaggio;
					}
					if (viaggioOreRitorno) {
						totViaggioOre += oreViaggio;
					}
					//Estraggo prima tutti gli orari per l'utente di quella data
					LinkedList<DueOggetti> listaOrari = new LinkedList<DueOggetti>();
					try {
						LinkedHashMap mappaSchAttIdUserRead = mappaDateTime.get(dataTS);
						if (mappaSchAttIdUserRead != null && !mappaSchAttIdUserRead.isEmpty()) {
							TreeMap mappaSchAttExtraOrdinataRead = (TreeMap) mappaSchAttIdUserRead.get(userAbilitato.getIdUser());
							if (mappaSchAttExtraOrdinataRead != null && !mappaSchAttExtraOrdinataRead.isEmpty()) {
								LinkedList listaschAttExtraOrdinata = new LinkedList(mappaSchAttExtraOrdinataRead.values());//Lista degli orari inizio/fine dell'utente ordinati per orario
								if (!listaschAttExtraOrdinata.isEmpty()) {
									//Dalla lista recupero i dati per ogni orario e ovviamente ordino visto che e' una treemap
									for (int index = 0;index < listaschAttExtraOrdinata.size();index=index+2) {
										String timeInizio = "";
										String timeFine = "";
										SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra) listaschAttExtraOrdinata.get(index);
										if (schAttExtra != null) {
											if ("SCH_ATT_TIME_INIZIO".equals(schAttExtra.getChiave())) {
												timeInizio = schAttExtra.getValore();
											}
											if (index < listaschAttExtraOrdinata.size()-1) {//Se non e' l'ultimo elemento proseguo per prendere l'altro elemento che e' il time_fine
												SchedaAttivitaExtra schAttExtraEnd = (SchedaAttivitaExtra) listaschAttExtraOrdinata.get(index+1);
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
					} catch (Exception e) {
						
					}
					
					//Sommo i millisecondi lavorati dall'utente in quella data
					Long millsLavUser = getMillsTotaliFromListaOrari(listaOrari);

					totMillsAttivita += millsLavUser;
					
					//Tengo sempre conto dei totali di viaggio ore e km, di pernottamenti e di pasti
					totViaggioKmAttivita += totViaggioKm;
					totViaggioOreAttivita += totViaggioOre;
					totPernottamentiAttivita += (pernottamento) ? 1 : 0;
					totPastiAttivita += (pasto) ? 1 : 0;
					
					//Stampo la riga solo se ho orari o se pernotto o se faccio pasto o se fo' viaggio km o ore
					if (listaOrari.isEmpty() && !pernottamento && !pasto && !viaggioKmAndata && !viaggioKmRitorno && !viaggioOreAndata && !viaggioOreRitorno) {
						continue;
					}
					
					StringBuilder sbInizio = new StringBuilder();
					StringBuilder sbFine = new StringBuilder();
					for (int ii = 0; ii < listaOrari.size();ii++) {
						DueOggetti obj2 = listaOrari.get(ii);
						String timeInizio = (String) obj2.getUno();
						String timeFine = (String) obj2.getDue();
						
						sbInizio.append((ii > 0) ? "<br />" : "")//Ogni riga a capo
							.append(timeInizio);
						
						sbFine.append((ii > 0) ? "<br />" : "")//Ogni riga a capo
							.append(timeFine);
					}
					
					HashMap mappaReplaceRiga = new HashMap();
					
					String strData = "&nbsp;";
					if (!data.equals(dataPrec)) {
						if (!"".equals(dataPrec)) {
							//Separo le date con una mezza linea
							retVal.append("<tr><td style='padding: 0;margin:0;' colspan=\"").append(numeroTD).append("\"><hr width=\"50%\" /></td></tr>");
						}
						
						strData = data;
						dataPrec = data;
					}
					
					mappaReplaceRiga.put("{#data}", ("".equals(strData)) ? "&nbsp;" : strData);
					mappaReplaceRiga.put("{#tecnico}", ("".equals(strNomeCognome.trim())) ? "&nbsp;" : strNomeCognome);
					mappaReplaceRiga.put("{#oraInizio}", ("".equals(sbInizio.toString())) ? "&nbsp;" : sbInizio.toString());
					mappaReplaceRiga.put("{#oraFine}", ("".equals(sbFine.toString())) ? "&nbsp;" : sbFine.toString());
					mappaReplaceRiga.put("{#oreViaggio}", (totViaggioOre > 0) ? StringUtility.getStrFromDouble(totViaggioOre) : "&nbsp;");
					mappaReplaceRiga.put("{#kmViaggio}", (totViaggioKm > 0) ? StringUtility.getStrFromDouble(totViaggioKm) : "&nbsp;");
					mappaReplaceRiga.put("{#checkedPernottamento}", (pernottamento) ? "presente.png" : "assente.png");
					mappaReplaceRiga.put("{#checkedPasto}", (pasto) ? "presente.png" : "assente.png");

					String rigaCorpo = template_rigaCorpo;
					rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceRiga);
					retVal.append(rigaCorpo);
				}
			}
		}
		else {
			retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		//Metto nella mappa dei totali le somme di tutti i lavoratori
		
		if (mappaTotaliCorpo == null) {
			mappaTotaliCorpo = new HashMap();
		}
		mappaTotaliCorpo.put("{#totaleOre}", (totMillsAttivita > 0) ? getStringHHMMFromMills(totMillsAttivita.longValue()) : "&nbsp;");
		mappaTotaliCorpo.put("{#totViaggioOre}", (totViaggioOreAttivita > 0) ? StringUtility.getStrFromDouble(totViaggioOreAttivita) : "&nbsp;");
		mappaTotaliCorpo.put("{#totViaggioKm}", (totViaggioKmAttivita > 0) ? StringUtility.getStrFromDouble(totViaggioKmAttivita) : "&nbsp;");
		mappaTotaliCorpo.put("{#totPernottamenti}", (totPernottamentiAttivita > 0) ? StringUtility.getStrFromDouble(totPernottamentiAttivita) : "&nbsp;");
		mappaTotaliCorpo.put("{#totPasti}", (totPastiAttivita > 0) ? StringUtility.getStrFromDouble(totPastiAttivita) : "&nbsp;");
		
		return retVal.toString();
	}
	
	public String getLinkSchedaAttivitaPdfFromLinkPDF(Connection conn, String anno, String linkPDF) throws SQLException {
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		String keyPath = "PATH_REPOSITORY_SCHEDA_ATTIVITA";
		String pathRepositorySchAtt = gestConf.getConfigFromChiave(conn, "*", keyPath);
		pathRepositorySchAtt = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositorySchAtt);
		String retVal = pathRepositorySchAtt + File.separator + anno + File.separator + linkPDF;
		return retVal;
	}
	
	public SchedaAttivita sistemaCaratteriSpecialiSchAtt(SchedaAttivita schAttivita) {
		SchedaAttivita retVal = (SchedaAttivita) Utility.clone(schAttivita);
		if (retVal != null) {
			retVal.setDescIntervento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescIntervento()));
			retVal.setDescRicambiExtra(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescRicambiExtra()));
			retVal.setDescStato(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescStato()));
			retVal.setImpianto(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImpianto()));
			retVal.setModello(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getModello()));
			retVal.setNumero(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNumero()));
			retVal.setNumeroDDT(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNumeroDDT()));
			retVal.setProblema(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getProblema()));
			retVal.setTecnico(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getTecnico()));
			if (retVal.getSedeAttivita() != null) {
				retVal.getSedeAttivita().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getCap()));
				retVal.getSedeAttivita().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getCitta()));
				retVal.getSedeAttivita().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getFax()));
				retVal.getSedeAttivita().setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getIndirizzo()));
				retVal.getSedeAttivita().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getMobile()));
				retVal.getSedeAttivita().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getNazione()));
				retVal.getSedeAttivita().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getNote()));
				retVal.getSedeAttivita().setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getRiferimento()));
				retVal.getSedeAttivita().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getTelefono()));
				retVal.getSedeAttivita().setResponsabile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getResponsabile()));
				retVal.getSedeAttivita().setMailResponsabile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeAttivita().getMailResponsabile()));
			}
		}
		return retVal;
	}

    
    /**
     * Builds the placeholder replacement map for the activity sheet.
     *
     * @param c
     * @param attivita
     * @param rb
     *
     * @return
     */
    public HashMap getMappaReplaceSchedaAttivita(Connection c, Attivita attivita, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        
        if ((attivita != null) && (attivita.getSchedaAttivita() != null)) {
            SchedaAttivita schAttivita = attivita.getSchedaAttivita();
            
            // nome Cliente
            String nomeCliente = "&nbsp;";
            try {
                if (attivita.getContatto() instanceof Cliente) {
                    Cliente cli = (Cliente) attivita.getContatto();
                    nomeCliente = cli.getNome() + "&nbsp;" + cli.getCognome();
                }
                else if (attivita.getContatto() instanceof Fornitore) {
                    Fornitore forn = (Fornitore) attivita.getContatto();
                    nomeCliente = forn.getNome() + "&nbsp;" + forn.getCognome();
                }
                
                nomeCliente = StringUtility.sistemaCaratteriSpecialiHTML(nomeCliente);
            }
            catch (Exception e) {
            }
            
            // problema
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            int maxCharRigaProblema = 0;
            try {
                maxCharRigaProblema = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "MAXCHAR_RIGA_PROBLEMA_SCH_ATT"));
            }
            catch (Exception e) {
            }
            int numRigheProblema = 1;
            try {
                numRigheProblema = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "NUM_RIGHE_PROBLEMA_SCH_ATT"));
            }
            catch (Exception e) {
            }
            
            // descIntervento
            int maxCharRigaDescIntervento = 0;
            try {
                maxCharRigaDescIntervento = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "MAXCHAR_RIGA_DESC_INTERV_SCH_ATT"));
            }
            catch (Exception e) {
            }
            int numRigheDescIntervento = 1;
            try {
                numRigheDescIntervento = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "NUM_RIGHE_DESC_INTERV_SCH_ATT"));
            }
            catch (Exception e) {
            }
            
            //descStato
            int maxCharRigaDescStato = 0;
            try {
                maxCharRigaDescStato = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "MAXCHAR_RIGA_DESC_STATO_SCH_ATT"));
            }
            catch (Exception e) {
            }
            int numRigheDescStato = 1;
            try {
                numRigheDescStato = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "NUM_RIGHE_DESC_STATO_SCH_ATT"));
            }
            catch (Exception e) {
            }
            
            // descRicambi
            int maxCharRigaRicambi = 0;
            try {
                maxCharRigaRicambi = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "MAXCHAR_RIGA_DESC_RICAMBI_SCH_ATT"));
            }
            catch (Exception e) {
            }
            int numRigheRicambi = 1;
            try {
                numRigheRicambi = Integer.parseInt(gestConf.getConfigFromChiave(c, "*", "NUM_RIGHE_DESC_RICAMBI_SCH_ATT"));
            }
            catch (Exception e) {
            }
            
            // Precompilo con i valori della mappa
            retVal.put("{#pagenumber}", "<span id='pagenumber'/>");
            retVal.put("{#pagecount}", "<span id='pagecount'/>");
            retVal.put("{#numeroDoc}", schAttivita.getNumero());
            retVal.put("{#annoDoc}", schAttivita.getAnno());
            retVal.put("{#dataDoc}", StringUtility.getDataFromTimeStamp(schAttivita.getData(), "dd-MM-yyyy"));
            
            // Capo Commessa
            String strCapoCommessa = "";
            try {
                GestioneUtente gestUte = new GestioneUtente();
                Utente capoCommessa = gestUte.getUtenteFromId(c, schAttivita.getTecnico(), rb);
                
                if (capoCommessa.getNome() != null) {
                    strCapoCommessa += capoCommessa.getNome();
                }
                if (!"".equals(strCapoCommessa)) {
                    strCapoCommessa += "&nbsp;";
                }
                if (capoCommessa.getCognome() != null) {
                    strCapoCommessa += capoCommessa.getCognome();
                }
                if ("".equals(strCapoCommessa)) {
                    strCapoCommessa = capoCommessa.getUsername();
                }
                strCapoCommessa = StringUtility.sistemaCaratteriSpecialiHTML(strCapoCommessa);
            }
            catch (Exception e) {
            }
            retVal.put("{#capocommessa}", strCapoCommessa);
            
            // Luogo Intervento
            StringBuilder luogoIntervento = new StringBuilder("&nbsp;");
            try {
                luogoIntervento.append(schAttivita.getSedeAttivita().getCap()).append("&nbsp;");
                luogoIntervento.append(schAttivita.getSedeAttivita().getCitta()).append("&nbsp;");
                luogoIntervento.append("(").append(schAttivita.getSedeAttivita().getProvincia()).append(")");
            }
            catch (Exception e) {
            }
            retVal.put("{#luogoIntervento}", luogoIntervento.toString());
            
            // Nome Cliente
            retVal.put("{#nomeCliente}", nomeCliente);
            
            // Responsabile Intervento
            String responsabile = StringUtility.sistemaCaratteriSpecialiHTML((schAttivita.getSedeAttivita() != null) ? schAttivita.getSedeAttivita().getResponsabile() : "");
            retVal.put("{#responsabile}", responsabile);
            
            // Tipologie
            String mappaTipologieXml = gestConf.getConfigFromChiave(c, "*", "MAPPA_TIPOLOGIA_SCHATT");
            LinkedHashMap<String, String> mappaTipologie = Utility.getMappaFromXml(mappaTipologieXml, false);
            if ((mappaTipologie == null) || (mappaTipologie.isEmpty())) {
                mappaTipologie = Utility.MAPPA_TIPOLOGIE;
            }
            // Contratti
            String mappaContrattiXml = gestConf.getConfigFromChiave(c, "*", "MAPPA_CONTRATTO_SCHATT");
            LinkedHashMap<String, String> mappaContratti = Utility.getMappaFromXml(mappaContrattiXml, false);
            if ((mappaContratti == null) || (mappaContratti.isEmpty())) {
                mappaContratti = Utility.MAPPA_CONTRATTI;
            }
            
            // tipologia
            int index = 1;
            for (Iterator iTip = mappaTipologie.keySet().iterator(); iTip.hasNext();) {
                String codTipologia = (String) iTip.next();
                String nomeTipologia = mappaTipologie.get(codTipologia);
                
                retVal.put("{#checkedTipologia" + index + "}", "uncheck.png");
                if (codTipologia.equals(schAttivita.getTipologia())) {
                    retVal.put("{#checkedTipologia" + index + "}", "check.png");
                }
                retVal.put("{#tipologia" + index + "}", nomeTipologia);
                
                index++;
            }
            
            // contratto
            index = 1;
            for (Iterator iCont = mappaContratti.keySet().iterator(); iCont.hasNext();) {
                String codContratto = (String) iCont.next();
                String nomeContratto = mappaContratti.get(codContratto);
                
                retVal.put("{#checkedContratto" + index + "}", "uncheck.png");
                if (codContratto.equals(schAttivita.getContratto())) {
                    retVal.put("{#checkedContratto" + index + "}", "check.png");
                }
                
                retVal.put("{#contratto" + index + "}", nomeContratto);
                
                index++;
            }
            
            // problema, impianto, modelloAttrezzatura, serialNumber
            String charFill = " .";
            
            String strProblema = getStringFillPost(schAttivita.getProblema(), charFill, maxCharRigaProblema, numRigheProblema);
            strProblema = strProblema.replaceAll("\n", "<br />");
            retVal.put("{#problema}", strProblema);
            retVal.put("{#impianto}", schAttivita.getImpianto());
            retVal.put("{#modello}", schAttivita.getModello());
            retVal.put("{#serialNumber}", schAttivita.getSerialNumber());
            
            // descIntervento
            String strDescIntervento = getStringFillPost(schAttivita.getDescIntervento(), charFill, maxCharRigaDescIntervento, numRigheDescIntervento);
            strDescIntervento = strDescIntervento.replaceAll("\n", "<br />");
            retVal.put("{#descIntervento}", strDescIntervento);
            
            // numeroDDT, dataDDT
            retVal.put("{#numeroDDT}", schAttivita.getNumeroDDT());
            retVal.put("{#dataDDT}", schAttivita.getDataDDT());
            
            // descRicambi
            String strDescRicambiExtra = getStringFillPost(schAttivita.getDescRicambiExtra(), charFill, maxCharRigaRicambi, numRigheRicambi);
            strDescRicambiExtra = strDescRicambiExtra.replaceAll("\n", "<br />");
            retVal.put("{#descRicambi}", strDescRicambiExtra);
            
            // descStato
            String strDescStato = getStringFillPost(schAttivita.getDescStato(), charFill, maxCharRigaDescStato, numRigheDescStato);
            strDescStato = strDescStato.replaceAll("\n", "<br />");
            retVal.put("{#descStato}", strDescStato);
            
            // stato
            retVal.put("{#checkedAperto}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 4)) ? "check.png" : "uncheck.png");
            retVal.put("{#checkedChiuso}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 5)) ? "check.png" : "uncheck.png");
            retVal.put("{#checkedRinviato}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 7)) ? "check.png" : "uncheck.png");
            
            // stato
            retVal.put("{#descStatoAperto}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 4)) ? strDescStato : "&nbsp;");
            retVal.put("{#descStatoChiuso}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 5)) ? strDescStato : "&nbsp;");
            retVal.put("{#descStatoRinviato}", ((schAttivita.getStato() != null) && (schAttivita.getStato().getId() == 7)) ? strDescStato : "&nbsp;");
            
            // Firma Cliente
            retVal.put("{#firmaCliente}", "&nbsp;");
            
            // Firma Tecnico
            retVal.put("{#firmaTecnico}", "&nbsp;");
            
        }
        
        return retVal;
    }
    
    /**
     * Pads the input with charFill up to maxCharRiga * numRighe characters.
     *
     * @param input
     * @param charFill
     * @param maxCharRiga
     * @param numRighe
     *
     * @return
     */
    private String getStringFillPost(String input, String charFill, int maxCharRiga, int numRighe) {
        String retVal = input;
        
        int maxCharTot = maxCharRiga * numRighe;
        if (maxCharTot > 0) {
            int numCharConAccapo = getNumeroCaratteri(input, maxCharRiga);
            if (maxCharTot > numCharConAccapo) {
                int numeroCharFill = (maxCharTot - numCharConAccapo) / charFill.length();
                String riempi = new String(new char[numeroCharFill]).replace("\0", charFill);
                retVal += riempi;
            }
        }
        
        return retVal;
    }
    
    /**
     * Counts the characters of the text, counting every line but the last as a full line.
     *
     * @param testo
     * @param numCharPerRiga
     *
     * @return
     */
    private static int getNumeroCaratteri(String testo, int numCharPerRiga) {
        int charTesto = (testo != null) ? testo.length() : 0;
        try {
            BufferedReader br = new BufferedReader(new StringReader(testo));
            int numeroRigheTesto = 0;
            String linea = "";
            String lastLine = "";
            while ((linea = br.readLine()) != null) {
                numeroRigheTesto++;
                lastLine = linea;
            }
            charTesto = (numeroRigheTesto > 0) ? (numeroRigheTesto - 1) * numCharPerRiga : 0;
            charTesto += lastLine.length();
        }
        catch (Exception e) {
        }
        
        return charTesto;
    }
    
    /**
     * Returns the distinct type codes used in the activity sheets.
     *
     * @param conn
     * @param rb
     *
     * @throws java.sql.SQLException
     *
     * @return
     */
    public LinkedList<String> getElencoCodiciTipologiaUsati(Connection conn, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        
        try {
            // Ricavo tutte le tipologie usate
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT(tipologia) as tipologia ");
            sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
            sth = conn.prepareStatement(sb.toString());
            
            rs = sth.executeQuery();
            
            while (rs.next()) {
                retVal.add(rs.getString("tipologia"));
            }
        }
        finally {
            try {
                try {
                    sth.close();
                    sth = null;
                }
                catch (Exception e) {
                    sth = null;
                }
            }
            finally {
                sth = null;
            }
            try {
                try {
                    rs.close();
                    rs = null;
                }
                catch (Exception e) {
                    rs = null;
                }
            }
            finally {
                rs = null;
            }
        }
        return retVal;
    }
    
    /**
     * Returns an empty map.
     *
     * @param schedaAtt
     * @param rb
     *
     * @return
     */
    public HashMap getElencoInfoSchedaAttivitaGiaPresenti(SchedaAttivita schedaAtt, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        return retVal;
    }
    
    /**
     * Returns the messages for the missing data of the activity sheet, keyed by field.
     *
     * @param schedaAtt
     * @param rb
     *
     * @return
     */
    public HashMap getElencoInfoSchedaAttivitaNonValidi(SchedaAttivita schedaAtt, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        
        // Controllo Responsabile
        if ((schedaAtt.getSedeAttivita() == null) || (schedaAtt.getSedeAttivita().getResponsabile() == null) || ("".equals(schedaAtt.getSedeAttivita().getResponsabile()))) {
            String msg = StringUtility.getStrLocale(rb, "gestSchedaAttivita.responsabile", "");
            retVal.put("responsabile", msg);
        }
        
        // Controllo Mail Responsabile
        if ((schedaAtt.getSedeAttivita() == null) || (schedaAtt.getSedeAttivita().getMailResponsabile() == null) || ("".equals(schedaAtt.getSedeAttivita().getMailResponsabile()))) {
            String msg = StringUtility.getStrLocale(rb, "gestSchedaAttivita.mailInvio", "");
            retVal.put("mailResponsabile", msg);
        }
        
        // Controllo Tipologia
        if ((schedaAtt.getTipologia() == null) || ("".equals(schedaAtt.getTipologia()))) {
            String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireTipologia", "");
            retVal.put("tipologia", msg);
        }
        
        // Controllo Contratto
        if ((schedaAtt.getContratto() == null) || ("".equals(schedaAtt.getContratto()))) {
            String msg = StringUtility.getStrLocale(rb, "gestAttivita.inserireContratto", "");
            retVal.put("contratto", msg);
        }
        
        return retVal;
    }
    
    /**
     * Returns the distinct contract codes used in the activity sheets.
     *
     * @param conn
     * @param rb
     *
     * @throws java.sql.SQLException
     *
     * @return
     */
    public LinkedList<String> getElencoCodiciContrattoUsati(Connection conn, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        
        try {
            // Ricavo tutti i contratti usati
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT DISTINCT(contratto) as contratto ");
            sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
            sth = conn.prepareStatement(sb.toString());
            
            rs = sth.executeQuery();
            
            while (rs.next()) {
                retVal.add(rs.getString("contratto"));
            }
        }
        finally {
            try {
                try {
                    sth.close();
                    sth = null;
                }
                catch (Exception e) {
                    sth = null;
                }
            }
            finally {
                sth = null;
            }
            try {
                try {
                    rs.close();
                    rs = null;
                }
                catch (Exception e) {
                    rs = null;
                }
            }
            finally {
                rs = null;
            }
        }
        return retVal;
    }
    
    /**
     * Returns the ids of the extra sheet records matching the filter object in mappaFiltri.
     *
     * @param conn
     * @param mappaFiltri
     *
     * @throws java.sql.SQLException
     *
     * @return
     */
    public LinkedList getElencoIdSchAttExtra(Connection conn, LinkedHashMap mappaFiltri) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        // Valori dei parametri della query, nell'ordine dei segnaposto
        LinkedList<String> parametri = new LinkedList<String>();
        
        try {
            // Filtro
            SchedaAttivitaExtra schAttExtraSearch = null;
            String orderBy = "";
            String operatore = "and";
            if (mappaFiltri != null) {
                schAttExtraSearch = (SchedaAttivitaExtra) mappaFiltri.get("fOggetto");
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id ");
            sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ");
            if (schAttExtraSearch != null) {
                if ("and".equalsIgnoreCase(operatore)) {
                    sb.append("WHERE 1=1 ");
                }
                else {
                    sb.append("WHERE 1!=1 ");
                }
                
                String filtroIdUser = schAttExtraSearch.getIdUser() != null ? schAttExtraSearch.getIdUser() : "";
                if (!"".equals(filtroIdUser)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("idUser", filtroIdUser, false, false));
                }
                
                String filtroData = schAttExtraSearch.getData() != null ? schAttExtraSearch.getData() : "";
                if (!"".equals(filtroData)) {
                    if (filtroData.contains("-")) {
                        // Intervallo di date "da-a"
                        String[] strTmp = filtroData.split("-");
                        
                        String fData1 = (strTmp.length > 0) ? strTmp[0] : "";
                        String fData2 = (strTmp.length > 1) ? strTmp[1] : "";
                        
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(" ( ");
                        
                        if ("".equals(fData1)) {
                            sb.append("1=1 ");
                        }
                        else {
                            sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
                            parametri.add(fData1);
                        }
                        sb.append(" and ");
                        if ("".equals(fData2)) {
                            sb.append("1=1 ");
                        }
                        else {
                            sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
                            parametri.add(fData2);
                        }
                        sb.append(" ) ");
                    }
                    else {
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(StringUtility.getSQLString("data", filtroData, false, false));
                    }
                }
                
                String filtroNomeObjectRif = schAttExtraSearch.getNomeObjectRif() != null ? schAttExtraSearch.getNomeObjectRif() : "";
                if (!"".equals(filtroNomeObjectRif)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("nomeObjectRif", filtroNomeObjectRif, false, false));
                }
                
                if (schAttExtraSearch.getIdObjectRif() != -1) {
                    String filtroIdObjectRif = Integer.toString(schAttExtraSearch.getIdObjectRif());
                    if (!"".equals(filtroIdObjectRif)) {
                        sb.append(" ").append(operatore).append(" ");
                        sb.append(StringUtility.getSQLString("idObjectRif", filtroIdObjectRif, false, false));
                    }
                }
                
                String filtroChiave = schAttExtraSearch.getChiave() != null ? schAttExtraSearch.getChiave() : "";
                if (!"".equals(filtroChiave)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("chiave", filtroChiave, false, false));
                }

                String filtroValoree = schAttExtraSearch.getValore() != null ? schAttExtraSearch.getValore() : "";
                if (!"".equals(filtroValoree)) {
                    sb.append(" ").append(operatore).append(" ");
                    sb.append(StringUtility.getSQLString("valore", filtroValoree, false, false));
                }
                
            }
            if ((orderBy != null) && (!"".equals(orderBy))) {
                sb.append(" order by " + orderBy);
            }
            else {
                sb.append(" order by id DESC ");
            }
            sth = conn.prepareStatement(sb.toString());
            int indiceParametro = 1;
            for (String parametro : parametri) {
                sth.setString(indiceParametro++, parametro);
            }
            
            rs = sth.executeQuery();
            
            while (rs.next()) {
                retVal.add(rs.getInt("id"));
            }
        }
        finally {
            try {
                try {
                    sth.close();
                    sth = null;
                }
                catch (Exception e) {
                    sth = null;
                }
            }
            finally {
                sth = null;
            }
            try {
                try {
                    rs.close();
                    rs = null;
                }
                catch (Exception e) {
                    rs = null;
                }
            }
            finally {
                rs = null;
            }
        }
        return retVal;
    }


//	metodi per il recupero dei dati
	public LinkedHashMap getMappaSchAttExtraFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {

		PreparedStatement sth = null; 
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idUser, data, chiave, valore, idObjectRif, nomeObjectRif, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()) {
				SchedaAttivitaExtra schAttExtra = new SchedaAttivitaExtra();
				schAttExtra.setId(rs.getInt("id"));
				schAttExtra.setIdUser(rs.getString("idUser"));
				schAttExtra.setData(rs.getString("data"));
				schAttExtra.setChiave(rs.getString("chiave"));
				schAttExtra.setValore(rs.getString("valore"));
				schAttExtra.setIdObjectRif(rs.getInt("idObjectRif"));
				schAttExtra.setNomeObjectRif(rs.getString("nomeObjectRif"));
				schAttExtra.setOwner(rs.getString("owner"));
				schAttExtra.setOwnerModifica(rs.getString("ownerModifica"));
				schAttExtra.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				schAttExtra.setTimeStampModifica(rs.getString("timeStampModifica"));
				retVal.put(schAttExtra.getId(), schAttExtra);
			}
		} finally {
			try{sth.close(); sth = null;}catch(Exception e){}
			try{rs.close(); rs = null;}catch(Exception e){}
		}
		return retVal;
	}

	public int insertSchedaAttivitaExtraReturnID(Connection conn, SchedaAttivitaExtra schAttExtra) throws SQLException {

		PreparedStatement sthInsert = null;
		int retVal;

		retVal = -1;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ");
			sb.append("(idUser, data, chiave, valore, idObjectRif, nomeObjectRif, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, schAttExtra.getIdUser());
			sthInsert.setString(2, schAttExtra.getData());
			sthInsert.setString(3, schAttExtra.getChiave());
			sthInsert.setString(4, schAttExtra.getValore());
			sthInsert.setInt(5, schAttExtra.getIdObjectRif());
			sthInsert.setString(6, schAttExtra.getNomeObjectRif());
			sthInsert.setString(7, schAttExtra.getOwner());
			sthInsert.setString(8, schAttExtra.getOwnerModifica());
			sthInsert.setString(9, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(10, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();

			if(rowsInsert > 0) {

				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
				}
			}
		} finally{
			try{sthInsert.close(); sthInsert = null;}catch(Exception e){}
		}
		return retVal;
	}

	public boolean updateSchedaAttivitaExtra(Connection conn, SchedaAttivitaExtra schAttExtra) throws SQLException {

		PreparedStatement sth = null;
		boolean retVal;

		retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" set ");
			sb.append("idUser=?, data=?, chiave=?, valore=?, idObjectRif=?, nomeObjectRif=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, schAttExtra.getIdUser());
			sth.setString(2, schAttExtra.getData());
			sth.setString(3, schAttExtra.getChiave());
			sth.setString(4, schAttExtra.getValore());
			sth.setInt(5, schAttExtra.getIdObjectRif());
			sth.setString(6, schAttExtra.getNomeObjectRif());
			sth.setString(7, schAttExtra.getOwnerModifica());
			sth.setString(8, Long.toString(System.currentTimeMillis()));
			sth.setInt(9, schAttExtra.getId());
			sth.setString(10, schAttExtra.getTimeStampModifica());
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0) {	
				retVal = true;
			}

		} finally{
			try{sth.close(); sth = null;}catch(Exception e){}
		}
		return retVal;
	}

	public boolean deleteSchedaAttivitaExtraFromId(Connection conn, int id) {

		boolean retVal = false;
		PreparedStatement sth = null;

		try {

			String sql = "delete from "+StringUtility.getNomeTable("schedaAttivitaExtra")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
			if(rows > 0) {
				retVal = true;
			}

		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally{
			try{sth.close(); sth = null;}catch(Exception e){}
		}

		return retVal;
	}

	public boolean deleteSchedaAttivitaExtraFromListaId(Connection conn, LinkedList listaID) {

		boolean retVal = false;
		PreparedStatement sth = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("DELETE ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");

			sth = conn.prepareStatement(sb.toString());
			int rows = sth.executeUpdate();
			if(rows > 0) {
				retVal = true;
			}

		} catch (SQLException sqE) {
			sqE.printStackTrace();
		} finally{
			try{sth.close(); sth = null;}catch(Exception e){}
		}

		return retVal;
	}

	public Long getMillsTotaliFromListaOrari(LinkedList<DueOggetti> listaOrari) {

		Long retVal = 0L;
		try {

			if(listaOrari != null) {

				for(Iterator iLista = listaOrari.iterator(); iLista.hasNext(); ) {
					DueOggetti obj = (DueOggetti)iLista.next();
					Long inizioLong = 0L;
					Long fineLong = 0L;

					if(obj.getUno() instanceof String) {
						String inizioTS = null;
						String fineTS = null;

						// solo orario: lo aggancio a una data fissa
						if(inizioTS == null) {
							try {
								inizioTS = StringUtility.getTimeStampFromData("01-01-2000 "+(String)obj.getUno(), "dd-MM-yyyy HH:mm");
								fineTS = StringUtility.getTimeStampFromData("01-01-2000 "+(String)obj.getDue(), "dd-MM-yyyy HH:mm");
							} catch (Exception e) {}
						}

						// data e orario completi
						if(inizioTS == null) {
							try {
								inizioTS = StringUtility.getTimeStampFromData((String)obj.getUno(), "dd-MM-yyyy HH:mm");
								fineTS = StringUtility.getTimeStampFromData((String)obj.getDue(), "dd-MM-yyyy HH:mm");
							} catch (Exception e) {}
						}

						try {
							inizioLong = Long.parseLong(inizioTS);
							fineLong = Long.parseLong(fineTS);
						} catch (Exception e) {	}

					} else if(obj.getUno() instanceof Long) {
						try {
							inizioLong = (Long)obj.getUno();
							fineLong = (Long)obj.getDue();
						} catch (Exception e) { }
					}

					retVal = retVal + (fineLong - inizioLong);
				}

			}
		} catch (Exception e) { }

		return retVal;
	}

	public String getStringHHMMFromMills(long mills) {

		String retVal = "";
		try {

			Long ore = mills/3600000;
			Long minuti = (mills%3600000)/60000;
			retVal = StringUtility.getStringFill(ore.toString(), "0", 2)+":"+StringUtility.getStringFill(minuti.toString(), "0", 2);

		} catch (Exception e) {	}

		return retVal;
	}

	public String getReplacePathFileTemplateConGetFileDB(String contextPath, String templateHtml, String tag, String nomeObjectRif) {
		String retVal = templateHtml;

		// 01. check template
		if(retVal != null) {

			// 02. ciclo e estraggo
			while(retVal.contains(tag)) {
				int pos = retVal.indexOf(tag);
				int posFine = retVal.indexOf("\"", pos);
				String nomeFile = retVal.substring(pos+tag.length(), posFine);
				String strPre, strPost;
				strPre = retVal.substring(0, pos);
				String sostituto = contextPath+"/utility/getFileDB.jsp?nomeFileOriginale="+nomeFile+"&nomeObjectRif="+nomeObjectRif;
				strPost = retVal.substring(posFine, retVal.length());

				retVal = strPre+sostituto+strPost;
			}
		}

		return retVal;
	}

	public HashMap getMappaDatiInvioMailSchedaAttivita(Connection c, HttpServletRequest request, ResourceBundle rb, Attivita attivita) {

		HashMap retVal = new HashMap();

		if(attivita != null) {
			if(attivita.getSchedaAttivita() != null) {
				
				// 00 init
				GestioneFileDB gestFileDB = new GestioneFileDB();

				// 01. estraggo i dati del template
				String template_subject = gestFileDB.getStringFromFileDB(c, "MAIL_SCH_ATT_SUBJECT.template", rb);
				String template_html_Corpo = gestFileDB.getStringFromFileDB(c, "MAIL_SCH_ATT_BODY.templateRiga", rb);
				template_html_Corpo = getReplacePathFileTemplateConGetFileDB(request.getContextPath(), template_html_Corpo, "{#pathFileTemplate}", "MAIL_FATTURA.fileTemplate");

				// 02. sostituisco
				
				// 02.01. sistemo i caratteri speciali
				attivita.setSchedaAttivita(sistemaCaratteriSpecialiSchAtt(attivita.getSchedaAttivita()));
				
				// 02.02. replace
				HashMap mappaReplace = getMappaReplaceSchedaAttivita(c, attivita, rb);
				template_subject = 		StringUtility.sostituisciValoriMappa(template_subject, mappaReplace);
				template_html_Corpo = 	StringUtility.sostituisciValoriMappa(template_html_Corpo, 	mappaReplace);

				// 03. init proprietà mail
				
				// 03.01. destinatario
				String mailInvio = attivita.getSchedaAttivita().getSedeAttivita().getMailResponsabile();

				// 03.02. ricevutaRitornoMail
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				String RRInviaMailSchAtt = "false";
				try {
					RRInviaMailSchAtt = gestConf.getConfigFromChiave(c, "*", "CHECK_RR_MAIL_INVIO_SCH_ATT");
				} catch (Exception e) { }
				
				// 03.03. link PDF
				String anno = attivita.getSchedaAttivita().getAnno();
				String linkPdf = attivita.getSchedaAttivita().getLinkPDF() != null ? attivita.getSchedaAttivita().getLinkPDF() : "NULL";
				if(!"ERR01".equals(linkPdf) && !"NULL".equals(linkPdf) && !"".equals(linkPdf)) {
					try {
						linkPdf = getLinkSchedaAttivitaPdfFromLinkPDF(c, anno, linkPdf);
					} catch (SQLException e) {	}
				}

				// 04. bind mappa
				retVal.put("mailTo", mailInvio);
				retVal.put("subject", template_subject);
				retVal.put("body", template_html_Corpo);
				retVal.put("linkAllegato", linkPdf);
				retVal.put("ricevutaRitornoMail", RRInviaMailSchAtt);
				
			}
		}

		return retVal;
	}

	public HashMap getMappaDatiSchedaAttivitaExtra(Connection c, Attivita attivita, LinkedHashMap mappaUtenti, ResourceBundle rb) {

		HashMap retVal = new HashMap();
		GestioneAttivita gestAtt = new GestioneAttivita();

		LinkedList<Long> listaDateTS = new LinkedList<Long>();
		LinkedList listaUserAbilitati = new LinkedList();
		if(attivita != null) {
			if(attivita.getListaIdUserAbilitati() != null) {
				
				String dataInizioTS = attivita.getDataInizio();
				String dataFineTS = attivita.getDataFine();
				
				listaDateTS = StringUtility.getListaDateTS(dataInizioTS, dataFineTS);
				
				for(Iterator iUa = attivita.getListaIdUserAbilitati().iterator(); iUa.hasNext();) {
					Utente userEnable = (Utente) mappaUtenti.get((String)iUa.next());
					if(userEnable != null) {
						listaUserAbilitati.add(userEnable);
					}
				}
			}
		}
		retVal.put("listaDateTS", listaDateTS);
		retVal.put("listaUserAbilitati", listaUserAbilitati);
		
		// 02. recupero lista scheda attivita extra
		SchedaAttivitaExtra schAttExtraSearch = new SchedaAttivitaExtra();
		schAttExtraSearch.setIdUser(null);
		schAttExtraSearch.setData(null);
		schAttExtraSearch.setIdObjectRif(attivita != null ? (attivita.getSchedaAttivita() != null ? attivita.getSchedaAttivita().getId() : -1) : -1);
		schAttExtraSearch.setNomeObjectRif("SchedaAttivita");
		schAttExtraSearch.setChiave(null);
		LinkedHashMap mappaFiltri = new LinkedHashMap();
		mappaFiltri.put("fOggetto", schAttExtraSearch);

		LinkedHashMap mappaSchAttExtra = new LinkedHashMap();
		try {
			mappaSchAttExtra = gestAtt.getMappaSchAttExtraFromListaID(c, gestAtt.getElencoIdSchAttExtra(c, mappaFiltri), rb);
		} catch (SQLException sqE) { }

		// 03. ciclo e riempo i dati in pagina
		LinkedHashMap<String, LinkedHashMap> mappaDateTime = new LinkedHashMap<String, LinkedHashMap>();
		LinkedHashMap<String, LinkedHashMap> mappaDatePP = new LinkedHashMap<String, LinkedHashMap>();
		LinkedHashMap<String, LinkedHashMap> mappaDateVV = new LinkedHashMap<String, LinkedHashMap>();

		if(mappaSchAttExtra != null && !mappaSchAttExtra.isEmpty()) {
			for(Iterator iMap = mappaSchAttExtra.keySet().iterator(); iMap.hasNext();) {
				SchedaAttivitaExtra schAttExtra = (SchedaAttivitaExtra)mappaSchAttExtra.get(iMap.next());
				if(schAttExtra != null) {
					
					// 03.01. estraggo e sistemo la mappa degli orari
					if ("SCH_ATT_TIME_INIZIO".equals(schAttExtra.getChiave()) || "SCH_ATT_TIME_FINE".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, TreeMap<Long, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDateTime.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, TreeMap<Long, SchedaAttivitaExtra>>();
						}
						TreeMap<Long, SchedaAttivitaExtra> mappaSchAttExtraOrdinata = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraOrdinata == null) {
							mappaSchAttExtraOrdinata = new TreeMap<Long, SchedaAttivitaExtra>();
						}

						String datatime = StringUtility.getDataFromTimeStamp(schAttExtra.getData(), "dd-MM-yyyy") + " " + schAttExtra.getValore();
						String datatimeTS = StringUtility.getTimeStampFromData(datatime, "dd-MM-yyyy HH:mm");

						mappaSchAttExtraOrdinata.put(Long.valueOf(datatimeTS), schAttExtra);

						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraOrdinata);
						mappaDateTime.put(schAttExtra.getData(), mappaSchAttIdUser);
					}

					// 03.02. estraggo e sistemo la mappa dei pasti e del pernottamento
					if ("SCH_ATT_PERNOTTAMENTO".equals(schAttExtra.getChiave()) || "SCH_ATT_PASTO".equals(schAttExtra.getChiave())) {
						LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDatePP.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>>();
						}
						LinkedHashMap<String, SchedaAttivitaExtra> mappaSchAttExtraPP = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraPP == null) {
							mappaSchAttExtraPP = new LinkedHashMap<String, SchedaAttivitaExtra>();
						}
						
						// spero di avere una chiave unica per il tipo di dato (Pernotta / Pasto / ip)
						// posso avere due pasti al di, ma allo stesso tempo avere due pasti in data diverse
						// quindi mappaDate -> idUser -> Tipo di dato
						mappaSchAttExtraPP.put(schAttExtra.getChiave(), schAttExtra);
						
						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraPP);						
						mappaDatePP.put(schAttExtra.getData(), mappaSchAttIdUser);
					}

					// 03.03. estraggo e sistemo la mappa dei viaggi in auto / aereo
					if ("SCH_ATT_VIAGGIO_KM_ANDATA".equals(schAttExtra.getChiave()) ||
						"SCH_ATT_VIAGGIO_KM_RITORNO".equals(schAttExtra.getChiave()) ||
						"SCH_ATT_VIAGGIO_ORE_ANDATA".equals(schAttExtra.getChiave()) ||
						"SCH_ATT_VIAGGIO_ORE_RITORNO".equals(schAttExtra.getChiave())) {

						LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>> mappaSchAttIdUser = mappaDateVV.get(schAttExtra.getData());
						if (mappaSchAttIdUser == null) {
							mappaSchAttIdUser = new LinkedHashMap<String, LinkedHashMap<String, SchedaAttivitaExtra>>();
						}
						LinkedHashMap<String, SchedaAttivitaExtra> mappaSchAttExtraVV = mappaSchAttIdUser.get(schAttExtra.getIdUser());
						if (mappaSchAttExtraVV == null) {
							mappaSchAttExtraVV = new LinkedHashMap<String, SchedaAttivitaExtra>();
						}
						
						// mappaDate -> idUser -> Tipo di dato
						mappaSchAttExtraVV.put(schAttExtra.getChiave(), schAttExtra);
						
						mappaSchAttIdUser.put(schAttExtra.getIdUser(), mappaSchAttExtraVV);						
						mappaDateVV.put(schAttExtra.getData(), mappaSchAttIdUser);
					}
				}
			}
		}
		
		retVal.put("mappaDateTime", mappaDateTime);
		retVal.put("mappaDatePP", mappaDatePP);
		retVal.put("mappaDateVV", mappaDateVV);
		
		return retVal;
	}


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
