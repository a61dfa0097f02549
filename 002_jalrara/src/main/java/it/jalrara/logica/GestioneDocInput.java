/*
 * Loads, searches, writes and deletes input documents together with their cost-centre rows and
 * payment-schedule rows, and turns them into form maps, signed totals and PDF reports. The two
 * search methods filter in SQL first, then drop rows in Java by owner visibility and contact-type
 * permission, and narrow the ID list with retainAll against secondary ID lookups.
 * getElencoDocInFromListaID then loads full documents in the order of the given IDs, attaching
 * child maps read in bulk. Inserts and updates write the header row and then delete and re-insert
 * every child row from the in-memory maps, so the maps passed in must be complete. Builder methods
 * create unsaved documents from invoices, sessions or electronic-invoice XML for a later insert.
 */
package it.jalrara.logica;

import it.jalrara.bean.Banca;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.utility.Utility;
import java.util.HashMap;
import it.jalrara.bean.Evento;
import java.sql.Statement;
import java.util.Iterator;
import it.jalrara.bean.Promemoria;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Seduta;
import it.jalrara.bean.ChiaveValore;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.fatturaXML.DocFattXML;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import it.jalrara.bean.Sede;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import org.xhtmlrenderer.resource.FSEntityResolver;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Database access methods that load, insert, update and delete the cost-centre and
 * payment-schedule rows attached to an input document.
 */
public class GestioneDocInput {

	/**
	 * return la lista dei centri di costo per piu doc
	 * LinkedHashMap<IdDocInput, LinkedHashMap<IdProgressivo, DocumentoInputCentri>>
	 */
	public LinkedHashMap getElencoCentriCostoFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb)throws SQLException{
		// Returns an outer map keyed by document ID whose values are inner maps of that document's
		// cost-centre rows keyed by row ID, all read with one query for the whole list. A document
		// with no rows gets no outer entry, so callers see null for it rather than an empty map.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneSettaggi gestSet = new GestioneSettaggi();
			// The full cost-centre catalogue is loaded once up front so that each row resolves its
			// CentroCosto with a map lookup instead of a query per row.
			LinkedHashMap mappaCentriCosto = gestSet.getElencoCentriCosto(conn, rb, true, true);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDocInput, idCentroCosto, descrizione, imponibile, iva, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("docInputCentro")+" ");
			// No parameters are bound after prepareStatement, so the condition built by
			// StringUtility.getSQLString over listaID carries the ID values inside the statement
			// text itself.
			sb.append("WHERE "+StringUtility.getSQLString("idDocInput", listaID, true, false)+" ");
			// Ordering by row id fixes the iteration order of each inner LinkedHashMap, so a
			// document's centres come back in the order their rows were created.
			sb.append("order by id ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){
				DocumentoInputCentri docCentro = new DocumentoInputCentri();
				docCentro.setId(rs.getInt("id") );
				docCentro.setIdDocInput(rs.getInt("idDocInput"));
				// Stored centre IDs of zero or below are normalised to -1 before the lookup,
				// matching the -1 that insertDocCentroCosto writes for a row without a centre. The
				// int is boxed to Integer for get, so the catalogue must be keyed by Integer, and
				// a key it lacks leaves the centre null.
				int idCentroCosto = (rs.getInt("idCentroCosto")<=0)? -1:rs.getInt("idCentroCosto");
				docCentro.setCentroCosto((CentroCosto)mappaCentriCosto.get(idCentroCosto));
				docCentro.setDescrizione(rs.getString("descrizione"));
				docCentro.setImponibile(rs.getDouble("imponibile"));
				docCentro.setIva(rs.getDouble("iva"));
				docCentro.setOwner(rs.getString("owner"));
				docCentro.setOwnerModifica(rs.getString("ownerModifica"));
				docCentro.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				docCentro.setTimeStampModifica(rs.getString("timeStampModifica"));
				// riempio la mappa
				LinkedHashMap <Integer, DocumentoInputCentri>mappaDocCentro = (LinkedHashMap)retVal.get(docCentro.getIdDocInput());
				// Groups rows per document: the inner map for this document is fetched from the
				// outer map, created when absent, and put back below. For rows (id 5, doc 10), (id
				// 7, doc 10), (id 8, doc 12) the result is {10: {5, 7}, 12: {8}}, with boxed
				// Integer keys at both levels.
				if(mappaDocCentro == null){
					mappaDocCentro = new LinkedHashMap <Integer, DocumentoInputCentri> ();
				}
				mappaDocCentro.put(docCentro.getId(), docCentro);
				// Re-putting an inner map that is already present changes nothing; the put is what
				// registers a map created just above.
				retVal.put(docCentro.getIdDocInput(), mappaDocCentro);
			}
		} finally{
			// Statement and result set are closed in separately guarded blocks so that a close
			// failure, or the NullPointerException from a reference still null after an earlier
			// exception, never replaces the exception already propagating from the try. Per JDBC,
			// closing the statement already closes its current result set.
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
			finally{
				try{
					rs.close();
					rs = null;
				}catch(Exception e){
					rs = null;
				}
			}
		}
		return retVal;
	}


    
	/**
	 * return la lista dei centri di costo
	 * LinkedHashMap<IdProgressivo, DocumentoInputCentri>
	 */
	public LinkedHashMap getElencoCentriCostofromIdDoc(Connection conn, int idDoc, ResourceBundle rb)throws SQLException{
		// Single-document variant: binds idDoc as the one parameter and returns a flat map of that
		// document's centre rows keyed by row ID, in row-id order; an ID with no rows yields an
		// empty map.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaCentriCosto = gestSet.getElencoCentriCosto(conn, rb, true, true);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDocInput, idCentroCosto, descrizione, imponibile, iva, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("docInputCentro")+" ");
			sb.append("WHERE idDocInput = ? "); 
			sb.append("order by id");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDoc);
			rs = sth.executeQuery();
			while(rs.next()){
				DocumentoInputCentri docCentro = new DocumentoInputCentri();
				docCentro.setId(rs.getInt("id") );
				docCentro.setIdDocInput(rs.getInt("idDocInput"));
				// Same normalisation as in the list variant, so a row stored with 0 or -1 resolves
				// to the catalogue entry under -1, or to null.
				int idCentroCosto = (rs.getInt("idCentroCosto")<=0)? -1:rs.getInt("idCentroCosto");
				docCentro.setCentroCosto((CentroCosto)mappaCentriCosto.get(idCentroCosto));
				docCentro.setDescrizione(rs.getString("descrizione"));
				docCentro.setImponibile(rs.getDouble("imponibile"));
				docCentro.setIva(rs.getDouble("iva"));
				docCentro.setOwner(rs.getString("owner"));
				docCentro.setOwnerModifica(rs.getString("ownerModifica"));
				docCentro.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				docCentro.setTimeStampModifica(rs.getString("timeStampModifica"));
				// riempio la mappa
				retVal.put(docCentro.getId(), docCentro);
			}
		} finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
			finally{
				try{
					rs.close();
					rs = null;
				}catch(Exception e){
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Inserts one cost-centre row and returns true when the driver reports at least one row
	 * written; nothing here catches SQLException, so a failure reaches the caller as an exception.
	 */
	public boolean insertDocCentroCosto(Connection conn, DocumentoInputCentri docCentro)throws SQLException{
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO "+StringUtility.getNomeTable("docInputCentro")+" ");
			sb.append("(idDocInput, idCentroCosto, descrizione, imponibile, iva, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, docCentro.getIdDocInput());
			// A row without a centre is stored with idCentroCosto -1, which the load methods turn
			// back into a lookup under -1.
			int idCentroCosto = (docCentro.getCentroCosto() != null)? docCentro.getCentroCosto().getId():-1;
			sthInsert.setInt(2, idCentroCosto);
			sthInsert.setString(3, docCentro.getDescrizione());
			sthInsert.setDouble(4, docCentro.getImponibile());
			sthInsert.setDouble(5, docCentro.getIva());
			sthInsert.setString(6, docCentro.getOwner());
			sthInsert.setString(7, docCentro.getOwnerModifica());
			// The creation stamp is always the current time in milliseconds as text, whatever the
			// bean holds, while the modification stamp is copied from the bean unchanged.
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(9, docCentro.getTimeStampModifica());
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0){
				retVal = true;
			}
		} finally{
			try{
				sthInsert.close();
				sthInsert = null;
			}catch(Exception e){
				sthInsert = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Deletes every cost-centre row of one document. False covers both the case of no matching
	 * rows and a caught SQLException, which is only printed, so the return value alone cannot tell
	 * them apart.
	 */
	public boolean deleteDocCentroCostoFromIdDoc(Connection conn, int idDoc)throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM "+StringUtility.getNomeTable("docInputCentro")+" ");
			sb.append("WHERE idDocInput = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDoc);
			int rows = sth.executeUpdate();
			if(rows > 0){
				retVal = true;
			}
		}catch (SQLException sqE) {
			sqE.printStackTrace();

		}finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
		}
		return retVal;
	}
	
	/**
	 * return la lista dei scadenzi di piu doc
	 * LinkedHashMap<IdDocInput, LinkedHashMap<IdProgressivo, DocumentoInputScadenze>>
	 */
	public LinkedHashMap getElencoScadenzeFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneMyBanca gestMyBanca = new GestioneMyBanca();
			// All own banks are loaded once so each schedule row resolves its Banca by ID lookup;
			// the arguments are passed through to GestioneMyBanca as given.
			LinkedHashMap mappaBanche = gestMyBanca.getElencoMyBanche(conn, -1, null, null, rb, true);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDocInput, descrizione, dataScadenza, dataEvaso, totale, idBanca, generaPromemoria, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("docInputScad")+" ");
			sb.append("WHERE "+StringUtility.getSQLString("idDocInput", listaID, true, false)+" ");
			// dataScadenza is ordered as text, so it is left-padded with zeros to 15 characters to
			// make text order follow numeric order: 999 and 1000 become 000000000000999 and
			// 000000000001000 and sort correctly, whereas the bare strings would put 1000 first.
			// Each inner map therefore iterates by due date.
			sb.append("order by lpad(dataScadenza,15,'0') ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()){
				DocumentoInputScadenze docScad = new DocumentoInputScadenze();
				docScad.setId(rs.getInt("id") );
				docScad.setIdDocInput(rs.getInt("idDocInput"));
				docScad.setDescrizione(rs.getString("descrizione"));
				docScad.setDataScadenza(rs.getString("dataScadenza"));
				docScad.setDataEvaso(rs.getString("dataEvaso"));
				docScad.setTotale(rs.getDouble("totale"));
				// The boxed idBanca must match the bank map's Integer keys; a row stored with -1
				// for no bank gets the map's entry under -1, or null when there is none.
				docScad.setMyBanca((Banca)mappaBanche.get(rs.getInt("idBanca")));
				docScad.setGeneraPromemoria(rs.getString("generaPromemoria"));
				docScad.setOwner(rs.getString("owner"));
				docScad.setOwnerModifica(rs.getString("ownerModifica"));
				docScad.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				docScad.setTimeStampModifica(rs.getString("timeStampModifica"));
				// riempio la mappa
				LinkedHashMap <Integer, DocumentoInputScadenze>mappaDocScad = (LinkedHashMap)retVal.get(docScad.getIdDocInput());
				if(mappaDocScad == null){
					mappaDocScad = new LinkedHashMap <Integer, DocumentoInputScadenze> ();
				}
				mappaDocScad.put(docScad.getId(), docScad);
				retVal.put(docScad.getIdDocInput(), mappaDocScad);
			}
		} finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
			finally{
				try{
					rs.close();
					rs = null;
				}catch(Exception e){
					rs = null;
				}
			}
		}
		return retVal;
	}

	/**
	 * return la lista dei scadenzi da idDoc
	 * LinkedHashMap<IdProgressivo, DocumentoInputScadenze>
	 */
	public LinkedHashMap getElencoScadenzefromIdDoc(Connection conn, int idDoc, ResourceBundle rb)throws SQLException{
		// Single-document variant returning that document's schedules keyed by row ID and ordered
		// by due date through the same zero-padding; an ID with no schedules yields an empty map.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneMyBanca gestMyBanca = new GestioneMyBanca();
			LinkedHashMap mappaBanche = gestMyBanca.getElencoMyBanche(conn, -1, null, null, rb, true);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDocInput, descrizione, dataScadenza, dataEvaso, totale, idBanca, generaPromemoria, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("docInputScad")+" ");
			sb.append("WHERE idDocInput = ? "); 
			sb.append("order by lpad(dataScadenza,15,'0')");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDoc);
			rs = sth.executeQuery();
			while(rs.next()){
				DocumentoInputScadenze docScad = new DocumentoInputScadenze();
				docScad.setId(rs.getInt("id") );
				docScad.setIdDocInput(rs.getInt("idDocInput"));
				docScad.setDescrizione(rs.getString("descrizione"));
				docScad.setDataScadenza(rs.getString("dataScadenza"));
				docScad.setDataEvaso(rs.getString("dataEvaso"));
				docScad.setTotale(rs.getDouble("totale"));
				docScad.setMyBanca((Banca)mappaBanche.get(rs.getInt("idBanca")));
				docScad.setGeneraPromemoria(rs.getString("generaPromemoria"));
				docScad.setOwner(rs.getString("owner"));
				docScad.setOwnerModifica(rs.getString("ownerModifica"));
				docScad.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				docScad.setTimeStampModifica(rs.getString("timeStampModifica"));
				// riempio la mappa
				retVal.put(docScad.getId(), docScad);
			}
		} finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
			finally{
				try{
					rs.close();
					rs = null;
				}catch(Exception e){
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Inserts one schedule row; returns true when at least one row was written and lets
	 * SQLException propagate to the caller.
	 */
	public boolean insertDocScadenze(Connection conn, DocumentoInputScadenze docScad)throws SQLException{
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO "+StringUtility.getNomeTable("docInputScad")+" ");
			sb.append("(idDocInput, descrizione, dataScadenza, dataEvaso, totale, idBanca, generaPromemoria, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, docScad.getIdDocInput());
			sthInsert.setString(2, docScad.getDescrizione());
			sthInsert.setString(3, docScad.getDataScadenza());
			sthInsert.setString(4, docScad.getDataEvaso());
			sthInsert.setDouble(5, docScad.getTotale());
			// A schedule without a bank is written with idBanca -1, the same marker the search and
			// totals code treat as no bank.
			sthInsert.setInt(6, (docScad.getMyBanca()!=null)? docScad.getMyBanca().getId():-1);
			sthInsert.setString(7, docScad.getGeneraPromemoria());
			sthInsert.setString(8, docScad.getOwner());
			sthInsert.setString(9, docScad.getOwnerModifica());
			// As for centre rows, the creation stamp is always the current time, while the
			// modification stamp comes from the bean.
			sthInsert.setString(10, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(11, docScad.getTimeStampModifica());
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0){
				retVal = true;
			}
		} finally{
			try{
				sthInsert.close();
				sthInsert = null;
			}catch(Exception e){
				sthInsert = null;
			}
		}
		return retVal;
	}
	
	/**
	 * in base all'id scadenza, imposta la data evasione e l'owner della modifica
	 */
	public boolean setDataEvasoDocScadenze(Connection conn, int idDocScad, String dataEvaso, String idOwner)throws SQLException{
		// Sets the settled date of one schedule row, addressed by row ID rather than by document;
		// true when the driver reports a changed row. The string passed is stored as is, so an
		// empty string makes the row count as unsettled for the searches that test for NULL or
		// empty. timeStampModifica is not touched.
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE "+StringUtility.getNomeTable("docInputScad")+" set ");
			sb.append("dataEvaso=?, ownerModifica=?  ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, dataEvaso);
			sth.setString(2, idOwner);
			sth.setInt(3, idDocScad);
			int rowsUpdate = sth.executeUpdate();
			if(rowsUpdate != 0){
				retVal = true;
			}
		} finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Counterpart of deleteDocCentroCostoFromIdDoc for schedule rows, with the same return rule:
	 * false both when the document had no schedules and when an SQLException was caught and
	 * printed.
	 */
	public boolean deleteDocScadenzeFromIdDoc(Connection conn, int idDoc)throws SQLException{
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM "+StringUtility.getNomeTable("docInputScad")+" ");
			sb.append("WHERE idDocInput = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDoc);
			int rows = sth.executeUpdate();
			if(rows > 0){
				retVal = true;
			}
		}catch (SQLException sqE) {
			sqE.printStackTrace();

		}finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}
		}
		return retVal;
	}

	/**
	 * Carica e restituisce la lista contenente gli ID e altri parametri degli oggetti rispondenti al filtro
	 * o tutti gli oggetti se il filtro non è inizializzato (Statement risultante: SELECT id, ..., FROM [nomeTable]).
	 * 
	 * @param conn	Connessione DB
	 * @param docInSearch	Bean di ricerca  
	 * @param utente	Utente collegato (per ricerche limitate solo agli DocInput o contatti visibili). Se utente è null non effettua il filtro sugli utenti visibili.
	 * @param operatore	Operatore per la ricerca ("and", "or")
	 * @param orderBy	Stringa relativa il parametro di ordinamento da usare nella clausola order by
	 * @return Lista di tipo  <b>LinkedList</b> contenente i DocInput trovati
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public LinkedList getElencoIdDocInput(Connection conn,DocumentoInput docInSearch, Utente utente, String operatore,String orderBy) throws SQLException
	{	
		// Returns the IDs of documents matching the search bean, filtered in SQL by its fields and
		// then in Java by owner visibility and contact-type permission, and finally intersected
		// with the cost-centre lookup when the bean carries centres.
		PreparedStatement sth=null;
		ResultSet rs=null;
		LinkedList retVal=new LinkedList();
		
		try
		{		
			LinkedList listaIdUtentiVisibili=null;
			// A null user counts as allowed to see both clients and suppliers, and also imposes no
			// owner restriction, because the visible-user list is only fetched when a user is
			// given.
			boolean viewCliente=utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
			boolean viewFornitore=utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;
			
			if (utente!=null)
			{
				GestioneUtente gestUtente=new GestioneUtente();
				listaIdUtentiVisibili=gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			}			
			
			StringBuilder sb=new StringBuilder();
			//valori dei range di date, passati come parametri dello statement
			LinkedList<String> parametriSQL=new LinkedList<String>();
			// Only id, contact type and owner are selected because the checks after the query need
			// nothing else.
			sb.append("SELECT DOCIN.id as id, DOCIN.tipoContatto as tipoContatto, DOCIN.owner as owner ");
						
			sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" AS DOCIN ");
			// Without a search bean no WHERE clause is written, so the grouping and ordering below
			// apply to the whole document table.
			if (docInSearch!=null)
			{
				//verifica se join esterno da fare con tabella docinput scadenze
				boolean usoTabellaScadenze=false;
				// Schedule criteria live in the first entry of the bean's schedule map. The join
				// with the schedule table is added only when that entry carries a bank other than
				// -1, a due date or a settled date, because the bank and date conditions further
				// down refer to the SCA alias.
				if (docInSearch.getListaDocScadenze()!=null)
				{
					DocumentoInputScadenze docScadSearch=(DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docInSearch.getListaDocScadenze());
					if (docScadSearch!=null)
					{
						if (docScadSearch.getMyBanca()!=null && docScadSearch.getMyBanca().getId()!=-1) usoTabellaScadenze=true; 
						if (docScadSearch.getDataScadenza()!=null && !"".equals(docScadSearch.getDataScadenza())) usoTabellaScadenze=true;
						if (docScadSearch.getDataEvaso()!=null && !"".equals(docScadSearch.getDataEvaso())) usoTabellaScadenze=true;
					}
				}	
				if (usoTabellaScadenze)
				{
					// A document with several schedules yields one joined row per schedule; the
					// GROUP BY on DOCIN.id further down folds them back into one row per document.
					sb.append(" LEFT OUTER JOIN ").append(StringUtility.getNomeTable("docInputscad")).append(" AS SCA ");
					sb.append(" ON DOCIN.id=SCA.idDocInput ");
				}
				
				// The seed lets the chosen operator apply to every appended condition: with and,
				// WHERE 1=1 is neutral and each condition narrows; with any other value, WHERE
				// 1!=1 is false and each condition widens it. Under or with no filled field the
				// query therefore matches no document.
				if ("and".equalsIgnoreCase(operatore)) sb.append("WHERE 1=1 "); else sb.append("WHERE 1!=1 ");
				
				// Each field adds a condition only when filled: null and empty strings are
				// skipped, and for numeric IDs -1 means not set.
				String filtroNomeObjectRif=docInSearch.getNomeObjectRif()!=null?docInSearch.getNomeObjectRif():"";
				if (!"".equals(filtroNomeObjectRif))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("DOCIN.nomeObjectRif", filtroNomeObjectRif, false,false));
					
					// The object ID is considered only inside the name branch, so an idObjectRif
					// given without nomeObjectRif adds no condition.
					String filtroIdObjectRif=docInSearch.getIdObjectRif()!=-1?Integer.toString(docInSearch.getIdObjectRif()):"";
					if (!"".equals(filtroIdObjectRif))
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("DOCIN.idObjectRif", filtroIdObjectRif, false,false));
					}
				}
				
				String filtroCodiceDoc=docInSearch.getCodiceDoc()!=null?docInSearch.getCodiceDoc():"";
				if (!"".equals(filtroCodiceDoc))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("DOCIN.codiceDoc", "%"+filtroCodiceDoc+"%", false,false));
				}
				
				String filtroDataEmissione=docInSearch.getDataEmissione()!=null?docInSearch.getDataEmissione():"";
				if (!"".equals(filtroDataEmissione))
				{
					// A value containing a dash is a start-end range of millisecond timestamps,
					// and split drops trailing empty strings: 1000-5000 gives both bounds, -5000
					// gives an empty start and 5000, 1000- gives just 1000, and a lone dash gives
					// an empty array, which the length checks turn into two empty bounds.
					if (filtroDataEmissione.contains("-"))
					{
						String[] strTmp=filtroDataEmissione.split("-");
						String fData1=strTmp.length>0?strTmp[0]:"";
						String fData2=strTmp.length>1?strTmp[1]:"";
						
						sb.append(" ").append(operatore).append(" ");
						// Each side becomes either a bound placeholder or a neutral 1=1, so the
						// parenthesised pair stays well formed when one or both bounds are
						// missing.
						sb.append(" ( ");
						
						if ("".equals(fData1))
							sb.append("1=1 ");
						else
						{
							// Both sides go through FROM_UNIXTIME(x/1000), turning the stored
							// millisecond value and the bound millisecond string into datetimes
							// before the comparison.
							sb.append("FROM_UNIXTIME(DOCIN.dataEmissione/1000) >= FROM_UNIXTIME(").append("?/1000) ");
							// Values are collected in the same order as their placeholders are
							// appended, so any new placeholder added to this builder must add its
							// value to parametriSQL at the same point.
							parametriSQL.add(fData1);
						}
						
						sb.append(" and ");
						
						if ("".equals(fData2))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(DOCIN.dataEmissione/1000) <= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData2);
						}
						
						sb.append(" ) ");
					}
					else
					{
						sb.append(" ").append(operatore).append(" ");
						// Without a dash the value is handed to getSQLString as a single emission
						// value for DOCIN.dataEmissione.
						sb.append(StringUtility.getSQLString("DOCIN.dataEmissione", filtroDataEmissione, false,false));
					}
				}
				
				String filtroIdContatto="";
				String filtroTipoContatto="";
				// Only Cliente and Fornitore contacts produce a filter; a contact of any other
				// class leaves both strings empty and adds no condition.
				if (docInSearch.getContatto()!=null)
				{
					if (docInSearch.getContatto() instanceof Cliente)
					{
						filtroTipoContatto="Cliente";
						filtroIdContatto=Integer.toString(((Cliente)docInSearch.getContatto()).getId());
					}
					else
					if (docInSearch.getContatto() instanceof Fornitore)
					{
						filtroTipoContatto="Fornitore";
						filtroIdContatto=Integer.toString(((Fornitore)docInSearch.getContatto()).getId());	
					}
				}
				
				if (!"".equals(filtroIdContatto) && !"".equals(filtroTipoContatto)) 
				{
					sb.append(" ").append(operatore).append(" ");					
					// Type and ID are joined with a fixed and inside parentheses, so under or the
					// contact must still match on both together.
					sb.append(" ( ");
					sb.append(StringUtility.getSQLString("DOCIN.tipoContatto", filtroTipoContatto, false,false));
					sb.append(" and ");					
					sb.append(StringUtility.getSQLString("DOCIN.idContatto", filtroIdContatto, true,false)).append(" ");
					sb.append(" ) ");					
				}
								
				String filtroDescrizione=docInSearch.getDescrizione()!=null?docInSearch.getDescrizione():"";
				if (!"".equals(filtroDescrizione))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("DOCIN.descrizione", "%"+filtroDescrizione+"%", false,false));
				}
				
				//aggiunta gestione parametri lista banche (gestione locale in mappa)
				if (docInSearch.getListaDocScadenze()!=null)
				{
					// The bank condition needs no join check of its own: the same bank test
					// already set usoTabellaScadenze above, so the SCA alias exists whenever this
					// condition is added.
					DocumentoInputScadenze docScadSearch=(DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docInSearch.getListaDocScadenze());
					if (docScadSearch!=null)
					{
						if (docScadSearch.getMyBanca()!=null && docScadSearch.getMyBanca().getId()!=-1) 
						{
							String filtroMyBanca=Integer.toString(docScadSearch.getMyBanca().getId());					
							sb.append(" ").append(operatore).append(" ");
							sb.append(StringUtility.getSQLString("SCA.idBanca", filtroMyBanca, false,false));
						}
					}
				}
				
				// The due-date filter uses the same range syntax as the emission date but against
				// SCA.dataScadenza; a missing or empty value adds nothing.
				String filtroDataScad="";
				if (docInSearch.getListaDocScadenze()!=null)
				{
					DocumentoInputScadenze docScadSearch=(DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docInSearch.getListaDocScadenze());
					filtroDataScad=docScadSearch!=null && docScadSearch.getDataScadenza()!=null?docScadSearch.getDataScadenza():"";
				}
								
				if (!"".equals(filtroDataScad))
				{
					if (filtroDataScad.contains("-"))
					{
						String[] strTmp=filtroDataScad.split("-");
						String fData1=strTmp.length>0?strTmp[0]:"";
						String fData2=strTmp.length>1?strTmp[1]:"";
						
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						
						if ("".equals(fData1))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(SCA.dataScadenza/1000) >= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData1);
						}
						
						sb.append(" and ");
						
						if ("".equals(fData2))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(SCA.dataScadenza/1000) <= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData2);
						}
						
						sb.append(" ) ");
					}
					else
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("SCA.dataScadenza", filtroDataScad, false,false));
					}
				}
				
				String filtroDataEvaso="";
				if (docInSearch.getListaDocScadenze()!=null)
				{
					DocumentoInputScadenze docScadSearch=(DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docInSearch.getListaDocScadenze());
					filtroDataEvaso=docScadSearch!=null && docScadSearch.getDataEvaso()!=null?docScadSearch.getDataEvaso():"";
				}
								
				if (!"".equals(filtroDataEvaso))
				{
					if (filtroDataEvaso.contains("-"))
					{
						String[] strTmp=filtroDataEvaso.split("-");
						String fData1=strTmp.length>0?strTmp[0]:"";
						String fData2=strTmp.length>1?strTmp[1]:"";
						
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						
						// A lone dash, with both bounds empty, means unsettled here: the condition
						// selects schedules whose dataEvaso is NULL or empty instead of a date
						// interval.
						if ("".equals(fData1) && "".equals(fData2))
							sb.append("SCA.dataEvaso is NULL or SCA.dataEvaso='' ");
						else
						{
							if ("".equals(fData1))
								sb.append("1=1 ");
							else
							{
								sb.append("FROM_UNIXTIME(SCA.dataEvaso/1000) >= FROM_UNIXTIME(").append("?/1000) ");
								parametriSQL.add(fData1);
							}
							
							sb.append(" and ");
							
							if ("".equals(fData2))
								sb.append("1=1 ");
							else
							{
								sb.append("FROM_UNIXTIME(SCA.dataEvaso/1000) <= FROM_UNIXTIME(").append("?/1000) ");
								parametriSQL.add(fData2);
							}
						}
						
						sb.append(" ) ");
					}
					else
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("SCA.dataEvaso", filtroDataEvaso, false,false));
					}
				}
			}
				
			// Grouping also runs when no join was added; it then changes nothing because DOCIN.id
			// is already unique per row.
			sb.append(" GROUP BY DOCIN.id ");
			
			// orderBy is appended as given, so it must be a valid ORDER BY expression over the
			// selected columns; without it the highest IDs come first.
			if (orderBy!=null && !"".equals(orderBy))
				sb.append(" order by ").append(orderBy);
			else
				sb.append(" order by id desc ");
			
			sth=conn.prepareStatement(sb.toString());
			int indiceParametro=1;
			// Placeholders are bound as strings in collection order, which matches their textual
			// order in the statement.
			for (String parametro : parametriSQL) sth.setString(indiceParametro++, parametro);
			
			rs=sth.executeQuery();
			while (rs.next())
			{
				String owner=rs.getString("owner");
				int idDoc=rs.getInt("id");
				String tipoContatto=rs.getString("tipoContatto");
				
				// A row survives only if its owner is among the visible users, when that list
				// exists, and the user may view its contact type; rows whose contact type is
				// neither Cliente nor Fornitore pass the permission check unconditionally.
				boolean salvaID=true;
				
				//check sugli utenti (fase post query)
				if (listaIdUtentiVisibili!=null && !StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner))
					salvaID=false;
				
				//check sulle permission (fase post query)				
				if ("Cliente".equals(tipoContatto))
				{
					if (!viewCliente) salvaID=false;
				}
				else
				if ("Fornitore".equals(tipoContatto))
				{
					if (!viewFornitore) salvaID=false;
				}
				
				if (salvaID)
				{
					// IDs are stored as boxed Integer, which the retainAll calls here and in
					// callers rely on for equality.
					retVal.add(idDoc);
				}				
			}
			
			//Ricerca per lista centri di costo associata al documento
			if (docInSearch!=null && docInSearch.getListaDocCentriCosto()!=null)
			{
				// Keys of the bean's centre map are passed as centre IDs, so a search bean must
				// key that map by centre ID. retainAll keeps the current order and drops IDs not
				// found: [9, 7, 4] retained against [4, 9, 9] gives [9, 4].
				LinkedList listaIdDocFromCentriFiltrati=getElencoIdDocInFromListaIDCentroCosto(conn,new LinkedList(docInSearch.getListaDocCentriCosto().keySet()),utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromCentriFiltrati);
			}
		}
		finally
		{
			try{sth.close(); sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
			try{rs.close(); rs=null;}catch(Exception e){rs=null;}finally{rs=null;}
		}
		
		return retVal;
	}
	
	/**
	 * Carica e restituisce la lista contenente gli ID e altri parametri degli oggetti rispondenti al filtro
	 * o tutti gli oggetti se il filtro non è inizializzato (Statement risultante: SELECT id, ..., FROM [nomeTable]).
	 * 
	 * @param conn	Connessione DB
	 * @param mappaFiltri	Mappa contenente i filtri di ricerca (funziona anche con la mappa attributi di un Form Bean)
	 * @param utente	Utente collegato (per ricerche limitate solo agli DocInput visibili). Se utente è null non effettua il filtro sugli utenti visibili.
	 * @param operatore	Operatore per la ricerca ("and", "or")
	 * @param orderBy	Stringa relativa il parametro di ordinamento da usare nella clausola order by
	 * @return Lista di tipo  <b>LinkedList</b> contenente i DocInput trovati
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public LinkedList getElencoIdDocInput(Connection conn,HashMap mappaFiltri, Utente utente, String operatore,String orderBy) throws SQLException
	{	
		// Map-driven variant: the bean under fOggetto filters the document table alone with no
		// schedule join, and further keys of the map narrow the ID list afterwards through
		// separate lookups, each applied with retainAll.
		PreparedStatement sth=null;
		ResultSet rs=null;
		LinkedList retVal=new LinkedList();
		
		try
		{		
			LinkedList listaIdUtentiVisibili=null;
			boolean viewCliente=utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
			boolean viewFornitore=utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;
			
			if (utente!=null)
			{
				GestioneUtente gestUtente=new GestioneUtente();
				listaIdUtentiVisibili=gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			}			
			
			// A null filter map is replaced by an empty one so the get calls below need no null
			// checks; a missing fOggetto then means no WHERE clause at all.
			if (mappaFiltri==null) mappaFiltri=new LinkedHashMap();
			DocumentoInput docInSearch=(DocumentoInput)mappaFiltri.get("fOggetto");
			
			StringBuilder sb=new StringBuilder();
			//valori dei range di date, passati come parametri dello statement
			LinkedList<String> parametriSQL=new LinkedList<String>();
			// Without a join each document appears once, so no GROUP BY is needed here.
			sb.append("SELECT id, tipoContatto, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
			// Same field-by-field conditions as the bean search, but on unaliased columns of the
			// document table only; the schedule entries of the bean are not read in this variant.
			if (docInSearch!=null)
			{				
				if ("and".equalsIgnoreCase(operatore)) sb.append("WHERE 1=1 "); else sb.append("WHERE 1!=1 ");
				
				String filtroNomeObjectRif=docInSearch.getNomeObjectRif()!=null?docInSearch.getNomeObjectRif():"";
				if (!"".equals(filtroNomeObjectRif))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("nomeObjectRif", filtroNomeObjectRif, false,false));
					
					String filtroIdObjectRif=docInSearch.getIdObjectRif()!=-1?Integer.toString(docInSearch.getIdObjectRif()):"";
					if (!"".equals(filtroIdObjectRif))
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("idObjectRif", filtroIdObjectRif, false,false));
					}
				}
				
				String filtroCodiceDoc=docInSearch.getCodiceDoc()!=null?docInSearch.getCodiceDoc():"";
				if (!"".equals(filtroCodiceDoc))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("codiceDoc", "%"+filtroCodiceDoc+"%", false,false));
				}
				
				String filtroDataEmissione=docInSearch.getDataEmissione()!=null?docInSearch.getDataEmissione():"";
				if (!"".equals(filtroDataEmissione))
				{
					if (filtroDataEmissione.contains("-"))
					{
						String[] strTmp=filtroDataEmissione.split("-");
						String fData1=strTmp.length>0?strTmp[0]:"";
						String fData2=strTmp.length>1?strTmp[1]:"";
						
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						
						if ("".equals(fData1))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(dataEmissione/1000) >= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData1);
						}
						
						sb.append(" and ");
						
						if ("".equals(fData2))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(dataEmissione/1000) <= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData2);
						}
						
						sb.append(" ) ");
					}
					else
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("dataEmissione", filtroDataEmissione, false,false));
					}
				}
				
				String filtroIdContatto="";
				String filtroTipoContatto="";
				if (docInSearch.getContatto()!=null)
				{
					if (docInSearch.getContatto() instanceof Cliente)
					{
						filtroTipoContatto="Cliente";
						filtroIdContatto=Integer.toString(((Cliente)docInSearch.getContatto()).getId());
					}
					else
					if (docInSearch.getContatto() instanceof Fornitore)
					{
						filtroTipoContatto="Fornitore";
						filtroIdContatto=Integer.toString(((Fornitore)docInSearch.getContatto()).getId());	
					}
				}
				
				if (!"".equals(filtroIdContatto) && !"".equals(filtroTipoContatto)) 
				{
					sb.append(" ").append(operatore).append(" ");					
					sb.append(" ( ");
					sb.append(StringUtility.getSQLString("tipoContatto", filtroTipoContatto, false,false));
					sb.append(" and ");					
					sb.append(StringUtility.getSQLString("idContatto", filtroIdContatto, true,false)).append(" ");
					sb.append(" ) ");					
				}
								
				String filtroDescrizione=docInSearch.getDescrizione()!=null?docInSearch.getDescrizione():"";
				if (!"".equals(filtroDescrizione))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("descrizione", "%"+filtroDescrizione+"%", false,false));
				}
			}
			
			if (orderBy!=null && !"".equals(orderBy))
				sb.append(" order by ").append(orderBy);
			else
				sb.append(" order by id desc ");
			
			sth=conn.prepareStatement(sb.toString());
			int indiceParametro=1;
			for (String parametro : parametriSQL) sth.setString(indiceParametro++, parametro);
			
			rs=sth.executeQuery();
			while (rs.next())
			{
				String owner=rs.getString("owner");
				int idDoc=rs.getInt("id");
				String tipoContatto=rs.getString("tipoContatto");
				
				boolean salvaID=true;
				
				//check sugli utenti (fase post query)
				if (listaIdUtentiVisibili!=null && !StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner))
					salvaID=false;
				
				//check sulle permission (fase post query)				
				if ("Cliente".equals(tipoContatto))
				{
					if (!viewCliente) salvaID=false;
				}
				else
				if ("Fornitore".equals(tipoContatto))
				{
					if (!viewFornitore) salvaID=false;
				}
				
				if (salvaID)
				{
					retVal.add(idDoc);
				}				
			}
			
			//Ricerca per range emissione associato al documento
			String dataRangeEmesso=(String)mappaFiltri.get("fDataRangeEmesso");
			//Ricerca per liste id clienti e fornitori
			LinkedList listaIdClienti=(LinkedList)mappaFiltri.get("fListaIdClienti");
			LinkedList listaIdFornitori=(LinkedList)mappaFiltri.get("fListaIdFornitori");
			
			// Every secondary filter intersects the list, so these filters always combine with and
			// regardless of operatore, and the surviving IDs keep the order produced by the main
			// query.
			if (dataRangeEmesso!=null && !"".equals(dataRangeEmesso))
			{
				// The helper repeats a visibility check with the user's ID, or skips it when there
				// is no user.
				LinkedList listaIdDocFromRangeEmessoFiltrati=getElencoIdDocInFromRangeEmissione(conn, dataRangeEmesso, utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromRangeEmessoFiltrati);
			}
			
			// Client and supplier lookups bind their contact type, so an ID list never matches
			// documents whose contact is of the other type.
			if (listaIdClienti!=null && !listaIdClienti.isEmpty())
			{
				LinkedList listaIdDocFromClientiFiltrati=getElencoIdDocInFromListaIDContatto(conn,listaIdClienti,"Cliente",utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromClientiFiltrati);
			}
			
			if (listaIdFornitori!=null && !listaIdFornitori.isEmpty())
			{
				LinkedList listaIdDocFromFornitoriFiltrati=getElencoIdDocInFromListaIDContatto(conn,listaIdFornitori,"Fornitore",utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromFornitoriFiltrati);
			}
			
			
			//Ricerca per lista centri di costo associata al documento
			LinkedList listaIdCentriCosto=(LinkedList)mappaFiltri.get("fListaIdCentriCosto");
			// The centre lookup keeps a document if any one of its centre rows uses a listed
			// centre.
			if (listaIdCentriCosto!=null && !listaIdCentriCosto.isEmpty())
			{
				LinkedList listaIdDocFromCentriFiltrati=getElencoIdDocInFromListaIDCentroCosto(conn,listaIdCentriCosto,utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromCentriFiltrati);
			}
			
			//Ricerca per lista banche e range date di scadenza/evasione delle scadenze del documento
			LinkedList listaIdBanche=(LinkedList)mappaFiltri.get("fListaIdBanche");
			String dataRangeScad=(String)mappaFiltri.get("fDataRangeScad");
			String dataRangeEvaso=(String)mappaFiltri.get("fDataRangeEvaso");
			
			// The schedule lookup runs when banks, a due-date range or a settled-date range are
			// given; fEvaso on its own does not trigger it, even though
			// getElencoIdDocInFromDocInScad reads it.
			if ((listaIdBanche!=null && !listaIdBanche.isEmpty()) || 
				(dataRangeScad!=null && !"".equals(dataRangeScad)) ||
				(dataRangeEvaso!=null && !"".equals(dataRangeEvaso)))
			{
				LinkedList listaIdDocFromBancheFiltrati=getElencoIdDocInFromDocInScad(conn, mappaFiltri, utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromBancheFiltrati);
			}
		}
		finally
		{
			try{sth.close(); sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
			try{rs.close(); rs=null;}catch(Exception e){rs=null;}finally{rs=null;}
		}
		
		return retVal;
	}


    /**
     * Loads complete documents for the given IDs in the same order as listaID, each with its
     * contact, centre map and schedule map; IDs with no row are skipped.
     */
    public LinkedList getElencoDocInFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            GestioneClienti gestClienti = new GestioneClienti();
            GestioneFornitori gestForn = new GestioneFornitori();
            // Child rows are read for the whole ID list before the documents, one query each, and
            // attached by document ID in the second pass.
            LinkedHashMap mappaDocCentro = this.getElencoCentriCostoFromListaID(conn, listaID, rb);
            LinkedHashMap mappaDocScad = this.getElencoScadenzeFromListaID(conn, listaID, rb);
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, idObjectRif, nomeObjectRif, codiceDoc, dataEmissione, tipoContatto, idContatto, descrizione, totaleDoc, ");
            sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
            // FIELD returns each id's position among the listed values, so ordering by it returns
            // rows in listaID order: for [9, 4, 7] the rows come back as 9, 4, 7.
            sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            // First pass: collect the contact ids to load clients and suppliers in bulk
            LinkedList listaIdClienti = new LinkedList();
            LinkedList listaIdFornitori = new LinkedList();
            // The first pass over the result only gathers contact IDs by type, so clients and
            // suppliers can then be loaded with one query per type instead of one per document.
            while (rs.next()) {
                String tipoContatto = rs.getString("tipoContatto");
                int idContatto = rs.getInt("idContatto");
                if ("Cliente".equals(tipoContatto)) {
                    listaIdClienti.add(idContatto);
                } else if ("Fornitore".equals(tipoContatto)) {
                    listaIdFornitori.add(idContatto);
                }
            }
            // Both maps are keyed by contact ID and are consulted in the second pass according to
            // each row's contact type.
            LinkedHashMap mappaClienti = gestClienti.getMappaClientiFromListaID(conn, listaIdClienti, rb);
            LinkedHashMap mappaFornitori = gestForn.getMappaFornitoriFromListaID(conn, listaIdFornitori, rb);
            // Second pass: build the documents with the loaded contacts
            rs = sth.executeQuery();
            // The statement is executed again for the second pass; per JDBC, re-executing a
            // statement closes the result set it returned before, so the first pass must be
            // complete at this point.
            while (rs.next()) {
                DocumentoInput docIn = new DocumentoInput();
                docIn.setId(rs.getInt("id"));
                docIn.setIdObjectRif(rs.getInt("idObjectRif"));
                docIn.setNomeObjectRif(rs.getString("nomeObjectRif"));
                docIn.setCodiceDoc(rs.getString("codiceDoc"));
                docIn.setDataEmissione(rs.getString("dataEmissione"));
                String tipoContatto = rs.getString("tipoContatto");
                int idContatto = rs.getInt("idContatto");
                if ("Cliente".equals(tipoContatto)) {
                    // The int ID is boxed to Integer for the lookup; a contact missing from the
                    // bulk load, or a type other than Cliente or Fornitore, leaves the contact
                    // null.
                    docIn.setContatto(mappaClienti.get(idContatto));
                } else if ("Fornitore".equals(tipoContatto)) {
                    docIn.setContatto(mappaFornitori.get(idContatto));
                }
                docIn.setDescrizione(rs.getString("descrizione"));
                docIn.setTotaleDoc(rs.getDouble("totaleDoc"));
                // Documents without centre or schedule rows receive null here rather than an empty
                // map, so code that reads these documents must test for null.
                docIn.setListaDocCentriCosto((LinkedHashMap) mappaDocCentro.get(docIn.getId()));
                docIn.setListaDocScadenze((LinkedHashMap) mappaDocScad.get(docIn.getId()));
                docIn.setOwner(rs.getString("owner"));
                docIn.setOwnerModifica(rs.getString("ownerModifica"));
                docIn.setTimeStampModifica(rs.getString("timeStampModifica"));
                docIn.setTimeStampCreazione(rs.getString("timeStampCreazione"));
                retVal.add(docIn);
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Returns IDs of documents owning a cost-centre row whose centre is in listaID, ordered by
     * listaID position. A document appears once per matching row, so duplicates are possible; the
     * retainAll callers are not affected by them. Visibility is judged on the owner stored on the
     * centre row.
     */
    public LinkedList getElencoIdDocInFromListaIDCentroCosto(Connection conn, LinkedList listaID, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            // A null idUser skips the visibility filter entirely and every matching ID is
            // returned.
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputCentro")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("idCentroCosto", listaID, true, false)).append(" ");
            sb.append("ORDER BY FIELD(idCentroCosto,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Returns IDs of documents whose contact ID is in listaID and whose contact type equals
     * tipoContatto, which is bound as the single parameter while the IDs stay in the statement
     * text; visibility uses the document's owner.
     */
    public LinkedList getElencoIdDocInFromListaIDContatto(Connection conn, LinkedList listaID, String tipoContatto, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("idContatto", listaID, true, false)).append(" ");
            sb.append("and tipoContatto=? ");
            sb.append("ORDER BY FIELD(idContatto,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, tipoContatto);
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("id");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Returns IDs of documents owning a schedule row whose bank is in listaID, once per matching
     * schedule, with visibility judged on the schedule row's owner.
     */
    public LinkedList getElencoIdDocInFromListaIDBanche(Connection conn, LinkedList listaID, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
            sb.append("WHERE ").append(StringUtility.getSQLString("idBanca", listaID, true, false)).append(" ");
            sb.append("ORDER BY FIELD(idBanca,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
            sth = conn.prepareStatement(sb.toString());
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Returns IDs of documents with at least one schedule satisfying every given criterion within
     * that same schedule row: bank list, due-date range and settled-date range, each range in
     * start-end form.
     */
    public LinkedList getElencoIdDocInFromDocInScad(Connection conn, HashMap mappaFiltri, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            LinkedList listaIdBanche = (LinkedList) mappaFiltri.get("fListaIdBanche");
            String dataRangeScad = (String) mappaFiltri.get("fDataRangeScad");
            String dataRangeEvaso = (String) mappaFiltri.get("fDataRangeEvaso");
            Boolean docEvaso = (Boolean) mappaFiltri.get("fEvaso");
            // A range of "-" selects the documents not yet settled
            if (docEvaso != null && !docEvaso) {
                // fEvaso false overrides any fDataRangeEvaso with a lone dash, which the settled
                // branch below reads as unsettled; true or absent leaves the supplied range in
                // force.
                dataRangeEvaso = "-";
            }
            LinkedList<String> parametriDate = new LinkedList<>();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
            // The bank condition always opens the WHERE clause, so each later condition is
            // appended with a leading and; the date placeholders are numbered from 1, so this
            // condition is bound with no parameter of its own.
            sb.append("WHERE ").append(StringUtility.getSQLString("idBanca", listaIdBanche, true, true)).append(" ");
            // Each range is parsed like the emission range of the search: empty sides become 1=1,
            // and a value without a dash goes to getSQLString as a single value.
            if (dataRangeScad != null && !"".equals(dataRangeScad)) {
                if (dataRangeScad.contains("-")) {
                    String strTmp[] = dataRangeScad.split("-");
                    String fData1 = (strTmp.length > 0) ? strTmp[0] : "";
                    String fData2 = (strTmp.length > 1) ? strTmp[1] : "";
                    sb.append(" and ( ");
                    if ("".equals(fData1)) {
                        sb.append("1=1 ");
                    } else {
                        sb.append("FROM_UNIXTIME(dataScadenza/1000) >= FROM_UNIXTIME(?/1000) ");
                        parametriDate.add(fData1);
                    }
                    sb.append(" and ");
                    if ("".equals(fData2)) {
                        sb.append("1=1 ");
                    } else {
                        sb.append("FROM_UNIXTIME(dataScadenza/1000) <= FROM_UNIXTIME(?/1000) ");
                        parametriDate.add(fData2);
                    }
                    sb.append(" ) ");
                } else {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataScadenza", dataRangeScad, false, false));
                }
            }
            if (dataRangeEvaso != null && !"".equals(dataRangeEvaso)) {
                if (dataRangeEvaso.contains("-")) {
                    String strTmp[] = dataRangeEvaso.split("-");
                    String fData1 = (strTmp.length > 0) ? strTmp[0] : "";
                    String fData2 = (strTmp.length > 1) ? strTmp[1] : "";
                    sb.append(" and ( ");
                    // A lone dash splits to an empty array, both bounds are empty, and the
                    // condition becomes dataEvaso NULL or empty: the unsettled case that fEvaso
                    // false sets up above.
                    if ("".equals(fData1) && "".equals(fData2)) {
                        sb.append("dataEvaso is NULL or dataEvaso='' ");
                    } else {
                        if ("".equals(fData1)) {
                            sb.append("1=1 ");
                        } else {
                            sb.append("FROM_UNIXTIME(dataEvaso/1000) >= FROM_UNIXTIME(?/1000) ");
                            parametriDate.add(fData1);
                        }
                        sb.append(" and ");
                        if ("".equals(fData2)) {
                            sb.append("1=1 ");
                        } else {
                            sb.append("FROM_UNIXTIME(dataEvaso/1000) <= FROM_UNIXTIME(?/1000) ");
                            parametriDate.add(fData2);
                        }
                    }
                    sb.append(" ) ");
                } else {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataEvaso", dataRangeEvaso, false, false));
                }
            }
            sth = conn.prepareStatement(sb.toString());
            int indiceParametro = 1;
            for (String parametro : parametriDate) {
                sth.setString(indiceParametro++, parametro);
            }
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    /**
     * Returns visible document IDs whose emission timestamp lies in rangeDate; the WHERE 1=1 seed
     * lets the optional condition start with and, and a null or empty range returns every visible
     * document.
     */
    public LinkedList getElencoIdDocInFromRangeEmissione(Connection conn, String rangeDate, String idUser) throws SQLException {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        try {
            LinkedList listaIdUtentiVisibili = null;
            if (idUser != null) {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            LinkedList<String> parametriDate = new LinkedList<>();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id, owner ");
            sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
            sb.append("WHERE 1=1 ");
            if (rangeDate != null && !"".equals(rangeDate)) {
                if (rangeDate.contains("-")) {
                    String strTmp[] = rangeDate.split("-");
                    String fData1 = (strTmp.length > 0) ? strTmp[0] : "";
                    String fData2 = (strTmp.length > 1) ? strTmp[1] : "";
                    sb.append(" and ( ");
                    if ("".equals(fData1)) {
                        sb.append("1=1 ");
                    } else {
                        sb.append("FROM_UNIXTIME(dataEmissione/1000) >= FROM_UNIXTIME(?/1000) ");
                        parametriDate.add(fData1);
                    }
                    sb.append(" and ");
                    if ("".equals(fData2)) {
                        sb.append("1=1 ");
                    } else {
                        sb.append("FROM_UNIXTIME(dataEmissione/1000) <= FROM_UNIXTIME(?/1000) ");
                        parametriDate.add(fData2);
                    }
                    sb.append(" ) ");
                } else {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataEmissione", rangeDate, false, false));
                }
            }
            sth = conn.prepareStatement(sb.toString());
            int indiceParametro = 1;
            for (String parametro : parametriDate) {
                sth.setString(indiceParametro++, parametro);
            }
            rs = sth.executeQuery();
            while (rs.next()) {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("id");
                if (listaIdUtentiVisibili != null) {
                    if (StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
                        retVal.add(idDoc);
                    }
                } else {
                    retVal.add(idDoc);
                }
            }
        } finally {
            try {
                sth.close();
            } catch (Exception e) {
                sth = null;
            }
            try {
                rs.close();
            } catch (Exception e) {
                rs = null;
            }
        }
        return retVal;
    }

    
    /**
     * Like the emission-range lookup but over schedule due dates, returning the owning document ID
     * once per matching schedule, with visibility judged on the schedule's owner.
     */
    public LinkedList getElencoIdDocInFromRangeScaduta(Connection conn, String rangeDate, String idUser) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        
        try
        {
            LinkedList listaIdUtentiVisibili = null;
            
            if( idUser != null )
            {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner "); 
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
            
            sb.append("WHERE 1=1 ");
            
            // range bounds bound as statement parameters
            LinkedList<String> parametri = new LinkedList<>();
            
            if( rangeDate != null && !"".equals(rangeDate) )
            {
                if( rangeDate.contains("-") )
                {
                    String[] strTmp = rangeDate.split("-");
                    String fData1 = (strTmp.length>0) ?strTmp[0] :"";
                    String fData2 = (strTmp.length>1) ?strTmp[1] :"";
                    
                    sb.append(" and ( ");
                    if( "".equals(fData1) )
                        sb.append("1=1 ");
                    else
                    {
                        sb.append("FROM_UNIXTIME(dataScadenza/1000) >= FROM_UNIXTIME(?/1000) "); 
                        parametri.add(fData1);
                    }
                    sb.append(" and ");
                    if( "".equals(fData2) )
                        sb.append("1=1 ");
                    else
                    {
                        sb.append("FROM_UNIXTIME(dataScadenza/1000) <= FROM_UNIXTIME(?/1000) ");
                        parametri.add(fData2);
                    }
                    sb.append(" ) ");
                }
                else
                {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataScadenza", rangeDate, false, false));
                }
            }
            
            sth = conn.prepareStatement(sb.toString());
            int indice = 1;
            for( String parametro : parametri )
                sth.setString(indice++, parametro);
            rs = sth.executeQuery();
            while (rs.next()) 
            {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if( listaIdUtentiVisibili != null )
                {
                    if( StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner) )
                    {
                        retVal.add(idDoc); 
                    }
                }
                else
                {
                    retVal.add(idDoc);
                }
            }
        }
        finally 
        {
            try {
                sth.close();
                sth=null;
            } catch (Exception e) {
                sth=null;
            } finally {
                
                try {
                    rs.close();
                    rs=null;
                } catch (Exception e) {
                    rs=null;
                }
            }
        }
        return retVal;
    }
    
    /**
     * Settled-date counterpart of getElencoIdDocInFromRangeScaduta; a lone dash selects schedules
     * not yet settled instead of an interval.
     */
    public LinkedList getElencoIdDocInFromRangeEvaso(Connection conn, String rangeDate, String idUser) throws SQLException
    {
        PreparedStatement sth = null;
        ResultSet rs = null;
        LinkedList retVal = new LinkedList();
        
        try
        {
            LinkedList listaIdUtentiVisibili = null;
            
            if( idUser != null )
            {
                GestioneUtente gestUtente = new GestioneUtente();
                listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
            }
            
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT idDocInput, owner "); 
            sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
            
            sb.append("WHERE 1=1 ");
            
            // range bounds bound as statement parameters
            LinkedList<String> parametri = new LinkedList<>();
            
            if( rangeDate != null && !"".equals(rangeDate) )
            {
                if( rangeDate.contains("-") )
                {
                    String[] strTmp = rangeDate.split("-");
                    String fData1 = (strTmp.length>0) ?strTmp[0] :"";
                    String fData2 = (strTmp.length>1) ?strTmp[1] :"";
                    
                    sb.append(" and ( ");
                    if( "".equals(fData1) && "".equals(fData2) )
                        sb.append("dataEvaso is NULL or dataEvaso='' ");
                    else
                    {
                        if( "".equals(fData1) )
                            sb.append("1=1 ");
                        else
                        {
                            sb.append("FROM_UNIXTIME(dataEvaso/1000) >= FROM_UNIXTIME(?/1000) "); 
                            parametri.add(fData1);
                        }
                        sb.append(" and ");
                        if( "".equals(fData2) )
                            sb.append("1=1 ");
                        else
                        {
                            sb.append("FROM_UNIXTIME(dataEvaso/1000) <= FROM_UNIXTIME(?/1000) ");
                            parametri.add(fData2);
                        }
                    }
                    sb.append(" ) ");
                }
                else
                {
                    sb.append(" and ");
                    sb.append(StringUtility.getSQLString("dataEvaso", rangeDate, false, false));
                }
            }
            
            sth = conn.prepareStatement(sb.toString());
            int indice = 1;
            for( String parametro : parametri )
                sth.setString(indice++, parametro);
            rs = sth.executeQuery();
            while (rs.next()) 
            {
                String owner = rs.getString("owner");
                int idDoc = rs.getInt("idDocInput");
                if( listaIdUtentiVisibili != null )
                {
                    if( StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner) )
                    {
                        retVal.add(idDoc); 
                    }
                }
                else
                {
                    retVal.add(idDoc);
                }
            }
        }
        finally 
        {
            try {
                sth.close();
                sth=null;
            } catch (Exception e) {
                sth=null;
            } finally {
                
                try {
                    rs.close();
                    rs=null;
                } catch (Exception e) {
                    rs=null;
                }
            }
        }
        return retVal;
    }
    
    /**
     * Wraps the list loader for a single ID; returns null when no document has that ID.
     */
    public DocumentoInput getDocumentoInputFromId(Connection conn, int id, ResourceBundle rb) throws SQLException
    {
        DocumentoInput retVal = null;
        LinkedList listaID = new LinkedList();
        listaID.add(id);
        
        LinkedList listaDocIn = getElencoDocInFromListaID(conn, listaID, rb);
        if( listaDocIn != null && !listaDocIn.isEmpty() )
        {
            retVal = (DocumentoInput)listaDocIn.getFirst();
        }
        return retVal;
    }
    
    /**
     * Inserts a document header, takes the generated key as its ID, writes it into the bean, and
     * then writes all child rows; returns the new ID, or -1 when no header row was inserted or any
     * child row failed.
     */
    public int insertDocumentoInputReturnID(Connection conn, DocumentoInput docIn) throws SQLException
    {
        PreparedStatement sthInsert = null;
        
        int retVal = -1;
        
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("docInput")).append(" ");
            sb.append("(idObjectRif, nomeObjectRif, codiceDoc, dataEmissione, tipoContatto, idContatto, descrizione, totaleDoc, ");
            sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione) ");  
            sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?) ");
            
            // RETURN_GENERATED_KEYS is what makes getGeneratedKeys below return the auto-assigned
            // id.
            sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
            sthInsert.setInt(1, docIn.getIdObjectRif());
            sthInsert.setString(2, docIn.getNomeObjectRif());
            sthInsert.setString(3, docIn.getCodiceDoc());
            sthInsert.setString(4, docIn.getDataEmissione());
            // Contact type and ID are derived from the contact's class; a null or other contact is
            // stored as empty type and -1, which the loaders read back as no contact.
            String tipoContatto = "";
            int idContatto = -1;
            if( docIn.getContatto() != null )
            {
                if( docIn.getContatto() instanceof Cliente )
                {
                    tipoContatto = "Cliente";
                    idContatto = ((Cliente)docIn.getContatto()).getId();
                }
                else if( docIn.getContatto() instanceof Fornitore )
                {
                    tipoContatto = "Fornitore";
                    idContatto = ((Fornitore)docIn.getContatto()).getId();
                }
            }
            sthInsert.setString(5, tipoContatto);
            sthInsert.setInt(6, idContatto);
            sthInsert.setString(7, docIn.getDescrizione());
            sthInsert.setDouble(8, docIn.getTotaleDoc());
            sthInsert.setString(9, docIn.getOwner());
            sthInsert.setString(10, docIn.getOwnerModifica()); 
            // Modification and creation stamps both take the current time in milliseconds;
            // updateDocumentoInput later matches the modification stamp, so the document must be
            // reloaded to learn the stored value.
            sthInsert.setString(11, Long.toString(System.currentTimeMillis()));
            sthInsert.setString(12, Long.toString(System.currentTimeMillis()));
            
            int rowsInsert = sthInsert.executeUpdate();
            if( rowsInsert > 0 )
            {
                ResultSet rs = sthInsert.getGeneratedKeys();
                // The loop keeps the last generated key; a single-row insert produces one.
                while( rs.next() )
                {
                    retVal = rs.getInt(1);
                }
            }
            if( retVal >= 0 )
            {
                boolean result = true;
                docIn.setId(retVal);
                
                // Any child rows already carrying this ID are removed before the inserts, so the
                // stored children equal the bean's maps; exceptions from these deletes are
                // ignored.
                try{ 
                    deleteDocCentroCostoFromIdDoc(conn, docIn.getId());
                    deleteDocScadenzeFromIdDoc(conn, docIn.getId());
                }catch(Exception eee){}
                
                if( docIn.getListaDocCentriCosto() != null && !docIn.getListaDocCentriCosto().isEmpty() )
                {
                    java.util.Iterator iCentri = docIn.getListaDocCentriCosto().keySet().iterator();
                    while( iCentri.hasNext() )
                    {
                        DocumentoInputCentri docCentro = (DocumentoInputCentri)docIn.getListaDocCentriCosto().get(iCentri.next());
                        // Each child bean gets the new document ID in place, so the caller's
                        // objects change as a side effect and the provisional ID set by the
                        // builder methods is replaced.
                        docCentro.setIdDocInput(docIn.getId());
                        if( !insertDocCentroCosto(conn, docCentro) )
                        {
                            result = false;
                        }
                    }
                }
                
                if( docIn.getListaDocScadenze() != null && !docIn.getListaDocScadenze().isEmpty() )
                {
                    java.util.Iterator iScad = docIn.getListaDocScadenze().keySet().iterator();
                    while( iScad.hasNext() )
                    {
                        DocumentoInputScadenze docScad = (DocumentoInputScadenze)docIn.getListaDocScadenze().get(iScad.next());
                        docScad.setIdDocInput(docIn.getId());
                        if( !insertDocScadenze(conn, docScad) )
                        {
                            result = false;
                        }
                    }
                }
                
                // On a child failure -1 is returned, but the header row and the children already
                // written stay as they are; nothing here rolls them back.
                if( result == false ) retVal = -1;
            }
        }
        finally
        {
            try {
                sthInsert.close();
                sthInsert=null;
            } catch (Exception e) {
                sthInsert=null;
            }
        }
        return retVal;
    }
    
    /**
     * Updates the header only when the stored timeStampModifica still equals the bean's value,
     * then replaces all child rows. A document loaded with stamp 100 and meanwhile saved elsewhere
     * with stamp 200 matches no row, so false is returned and its children are not touched.
     */
    public boolean updateDocumentoInput(Connection conn, DocumentoInput docIn) throws SQLException
    {
        PreparedStatement sth = null;
        boolean retVal = false;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ").append(StringUtility.getNomeTable("docInput")).append(" set ");
            sb.append("idObjectRif=?, nomeObjectRif=?, codiceDoc=?, dataEmissione=?, tipoContatto=?, idContatto=?, descrizione=?, totaleDoc=?, ");
            // owner and timeStampCreazione are not in the SET list, so the creator and creation
            // time survive every update.
            sb.append("ownerModifica=?, timeStampModifica=? ");
            sb.append("WHERE id = ? and timeStampModifica=? ");
            sth = conn.prepareStatement(sb.toString());
            
            sth.setInt(1, docIn.getIdObjectRif());
            sth.setString(2, docIn.getNomeObjectRif());
            sth.setString(3, docIn.getCodiceDoc());
            sth.setString(4, docIn.getDataEmissione());
            
            String tipoContatto = "";
            int idContatto = -1;
            if( docIn.getContatto() != null )
            {
                if( docIn.getContatto() instanceof Cliente )
                {
                    tipoContatto = "Cliente";
                    idContatto = ((Cliente)docIn.getContatto()).getId();
                }
                else if( docIn.getContatto() instanceof Fornitore )
                {
                    tipoContatto = "Fornitore";
                    idContatto = ((Fornitore)docIn.getContatto()).getId();
                }
            }
            sth.setString(5, tipoContatto);
            sth.setInt(6, idContatto);
            
            sth.setString(7, docIn.getDescrizione());
            sth.setDouble(8, docIn.getTotaleDoc());
            sth.setString(9, docIn.getOwnerModifica());
            // The new stamp is not copied back into the bean, so the bean must be reloaded before
            // another update, or the WHERE clause will match no row.
            sth.setString(10, Long.toString(System.currentTimeMillis()));
            
            sth.setInt(11, docIn.getId()); 
            sth.setString(12, docIn.getTimeStampModifica()); 
            
            
            int rowsUpdate = sth.executeUpdate();
            if( rowsUpdate != 0 )
                retVal = true;
            
            // Children are replaced only after the header update matched; a failed child insert
            // turns the result false without undoing the header change or the inserts already
            // done.
            if(retVal)
            {
                try{ 
                    deleteDocCentroCostoFromIdDoc(conn, docIn.getId());
                    deleteDocScadenzeFromIdDoc(conn, docIn.getId());
                }catch(Exception eee){}
                
                if( docIn.getListaDocCentriCosto() != null && !docIn.getListaDocCentriCosto().isEmpty() )
                {
                    java.util.Iterator iCentri = docIn.getListaDocCentriCosto().keySet().iterator();
                    while( iCentri.hasNext() )
                    {
                        DocumentoInputCentri docCentro = (DocumentoInputCentri)docIn.getListaDocCentriCosto().get(iCentri.next());
                        docCentro.setIdDocInput(docIn.getId());
                        if( !insertDocCentroCosto(conn, docCentro) )
                        {
                            retVal = false;
                        }
                    }
                }
                
                if( docIn.getListaDocScadenze() != null && !docIn.getListaDocScadenze().isEmpty() )
                {
                    java.util.Iterator iScad = docIn.getListaDocScadenze().keySet().iterator();
                    while( iScad.hasNext() )
                    {
                        DocumentoInputScadenze docScad = (DocumentoInputScadenze)docIn.getListaDocScadenze().get(iScad.next());
                        docScad.setIdDocInput(docIn.getId());
                        if( !insertDocScadenze(conn, docScad) )
                        {
                            retVal = false;
                        }
                    }
                }
                
            }
            
        }
        finally
        {
            try {
                sth.close();
                sth=null;
            } catch (Exception e) {
                sth=null;
            }
        }
        return retVal;
    }
    
    /**
     * Deletes the header and, only when a header row was actually removed, its centre and schedule
     * rows, the archived files stored under two object names, and all events linked to the
     * document as DocInput.
     */
    public boolean deleteDocumentoInput(Connection conn, int id)
    {
        boolean retVal = false;
        
        String sql = "delete from "+StringUtility.getNomeTable("docInput")+" where id=? ";
        
        PreparedStatement sth = null;
        try 
        {
            sth = conn.prepareStatement(sql);
            sth.setInt(1, id);
            // The cleanup runs only when a header row was removed, so an unknown ID changes
            // nothing and returns false.
            int rows = sth.executeUpdate();
            if( rows > 0 )
            {
                retVal = true;
                
                // The child deletes return false when they find no rows, so a document without
                // centres or without schedules makes this method return false even after its
                // header row was deleted.
                if( !deleteDocCentroCostoFromIdDoc(conn, id) )
                {
                    retVal = false;
                }
                
                if( !deleteDocScadenzeFromIdDoc(conn, id) )
                {
                    retVal = false;
                }
                
                GestioneFileDB gestFileDB = new GestioneFileDB();
                boolean result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "DocInput");
                result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "DOCIN.fileInput");
                
                GestioneEventi gestEvent = new GestioneEventi();
                Evento eventoSearch = new Evento();
                eventoSearch.setIdObjectRif(id);
                eventoSearch.setNomeObjectRif("DocInput");
                
                LinkedHashMap mappaFiltri = new LinkedHashMap();
                // Events are found through the event search with a filter map holding the search
                // bean under fOggetto, the same convention the map-driven document search uses.
                mappaFiltri.put("fOggetto", eventoSearch);
                
                LinkedList listaIDEventi = gestEvent.getElencoIDEvento(conn, mappaFiltri, null, null, null);
                if( listaIDEventi != null )
                {
                    java.util.Iterator iDel = listaIDEventi.iterator();
                    while( iDel.hasNext() )
                    {
                        Integer idEvento = (Integer)iDel.next();
                        gestEvent.deleteEventoFromId(conn, idEvento);
                    }
                }
            }
        } 
        catch (SQLException sqE) 
        {
            // An SQLException is printed and swallowed, so the method reports false instead of
            // throwing; the statement is still closed below.
            sqE.printStackTrace();
        } 
        finally 
        {
            try {
                sth.close();
                sth=null;
            } catch (Exception e) {
                sth=null;
            }
        }
        
        return retVal;
    }
    
    /**
     * Flattens a document into the string map used by the edit form; a null document gives an
     * empty map.
     */
    public HashMap getMappaDatiDocInputPerForm(DocumentoInput docIn)
    {
        HashMap retVal = new HashMap();
        
        if( docIn != null )
        {
            retVal.put("id", Integer.toString(docIn.getId()));
            retVal.put("idObjectRif", Integer.toString(docIn.getIdObjectRif()));
            retVal.put("nomeObjectRif", docIn.getNomeObjectRif());
            retVal.put("codiceDoc", docIn.getCodiceDoc());
            
            if( docIn.getContatto() != null )
            {
                // Contact keys are written only for Cliente and Fornitore, so any other contact
                // leaves tipoContatto, idContatto and codiceContatto absent from the map.
                if( docIn.getContatto() instanceof Cliente )
                {
                    retVal.put("tipoContatto", "Cliente");
                    retVal.put("idContatto", Integer.toString(((Cliente)docIn.getContatto()).getId()));
                    retVal.put("codiceContatto", ((Cliente)docIn.getContatto()).getCodice());
                }
                else if( docIn.getContatto() instanceof Fornitore )
                {
                    retVal.put("tipoContatto", "Fornitore");
                    retVal.put("idContatto", Integer.toString(((Fornitore)docIn.getContatto()).getId()));
                    retVal.put("codiceContatto", ((Fornitore)docIn.getContatto()).getCodice());
                }
            }
            // The same emission timestamp is formatted twice, once as a date and once as hours and
            // minutes, to fill separate date and time fields.
            retVal.put("dataEmissione", StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
            retVal.put("dataEmissione_time", StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "HH:mm"));
            retVal.put("descrizione", docIn.getDescrizione());
            retVal.put("totaleDoc", StringUtility.getStrFromDouble(docIn.getTotaleDoc()));
            
            retVal.put("owner", docIn.getOwner());
            retVal.put("timeStampCreazione", docIn.getTimeStampCreazione());
            // The modification stamp is exposed under timeModifica; it is the value the optimistic
            // check in updateDocumentoInput compares against.
            retVal.put("timeModifica", docIn.getTimeStampModifica());
        }
        
        return retVal;
    }

	
	// ***** FORM *********
	
	public HashMap getMappaDatiDocInputSearchPerForm(DocumentoInput docIn)
	{
		// Turns a search bean back into search-form fields, splitting range strings into start and
		// end dates.
		HashMap retVal = new HashMap();
		
		if(docIn != null)
		{
			retVal.put("idObjectRifSearch", Integer.toString(docIn.getIdObjectRif()));
			retVal.put("nomeObjectRifSearch", docIn.getNomeObjectRif());
			
			retVal.put("codiceDocSearch", docIn.getCodiceDoc());
			
			// Client and supplier fields are both seeded with -1 and empty, so the map always
			// holds all four keys and only the matching contact type overwrites its pair.
			retVal.put("idClienteSearch", Integer.toString(-1));
			retVal.put("codiceClienteSearch", "");
			retVal.put("idFornitoreSearch", Integer.toString(-1));
			retVal.put("codiceFornitoreSearch", "");
			if(docIn.getContatto() != null)
			{
				if(docIn.getContatto() instanceof Cliente)
				{
					retVal.put("tipoContattoSearch", "Cliente");
					retVal.put("idClienteSearch", Integer.toString(((Cliente) docIn.getContatto()).getId()));
					retVal.put("codiceClienteSearch", ((Cliente) docIn.getContatto()).getCodice());
				}
				else if(docIn.getContatto() instanceof Fornitore)
				{
					retVal.put("tipoContattoSearch", "Fornitore");
					retVal.put("idFornitoreSearch", Integer.toString(((Fornitore) docIn.getContatto()).getId()));
					retVal.put("codiceFornitoreSearch", ((Fornitore) docIn.getContatto()).getCodice());
				}
			}
			
			// A value with a dash is a start-end range; a plain value fills both start and end
			// with the same date. For 1000-5000 the start is 1000 and the end 5000; for -5000 the
			// start is empty.
			String data = docIn.getDataEmissione() != null ? docIn.getDataEmissione() : "";
			String data2 = data;
			if(data.contains("-"))
	        {
	            String strTmp[] = data.split("-");
	            data = strTmp.length > 0 ? strTmp[0] : "";
	            data2 = strTmp.length > 1 ? strTmp[1] : "";
	        }
			retVal.put("dataEmissioneIni", StringUtility.getDataFromTimeStamp(data, "dd-MM-yyyy"));
			retVal.put("dataEmissioneFine", StringUtility.getDataFromTimeStamp(data2, "dd-MM-yyyy"));
			
			String dataSca = "";
			if(docIn.getListaDocScadenze() != null)
			{
				// Schedule criteria are read from the first entry of the schedule map, the same
				// entry the bean search reads them from.
				DocumentoInputScadenze docScadSearch = (DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docIn.getListaDocScadenze()); 
				dataSca = docScadSearch.getDataScadenza() != null ? docScadSearch.getDataScadenza() : "";
			}
			
			String dataSca2 = dataSca;
			if(dataSca.contains("-"))
	        {
	            String strTmp[] = dataSca.split("-");
	            dataSca = strTmp.length > 0 ? strTmp[0] : "";
	            dataSca2 = strTmp.length > 1 ? strTmp[1] : "";
	        }
			retVal.put("dataScadenzaIni", StringUtility.getDataFromTimeStamp(dataSca, "dd-MM-yyyy"));
			retVal.put("dataScadenzaFine", StringUtility.getDataFromTimeStamp(dataSca2, "dd-MM-yyyy"));
			
			String dataEvaso = "";
			if(docIn.getListaDocScadenze() != null)
			{
				DocumentoInputScadenze docScadSearch = (DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docIn.getListaDocScadenze());
				dataEvaso = docScadSearch.getDataEvaso() != null ? docScadSearch.getDataEvaso() : "";
			}
			
			String dataEvaso2 = dataEvaso;
			// dataEvasoNO becomes SI only when the settled value is a lone dash, the unsettled
			// marker that the search turns into a NULL-or-empty test.
			String filtroDataEvasoNO = "NO";
			if(dataEvaso.contains("-"))
	        {
	            String strTmp[] = dataEvaso.split("-");
	            dataEvaso = strTmp.length > 0 ? strTmp[0] : "";
	            dataEvaso2 = strTmp.length > 1 ? strTmp[1] : "";
	            if("".equals(dataEvaso) && "".equals(dataEvaso2)){
	            	filtroDataEvasoNO = "SI";
	            }
	            
	        }
			retVal.put("dataEvasoIni", StringUtility.getDataFromTimeStamp(dataEvaso, "dd-MM-yyyy"));
			retVal.put("dataEvasoFine", StringUtility.getDataFromTimeStamp(dataEvaso2, "dd-MM-yyyy"));
			retVal.put("dataEvasoNO", filtroDataEvasoNO);
			
			// -1 stands for no bank, as elsewhere in this class.
			int idMyBancaSearch = -1;
			if(docIn.getListaDocScadenze() != null)
			{
				DocumentoInputScadenze docScadSearch = (DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docIn.getListaDocScadenze());
				idMyBancaSearch = docScadSearch.getMyBanca() != null ? docScadSearch.getMyBanca().getId() : -1;
			}
			retVal.put("idMyBancaSearch", Integer.toString(idMyBancaSearch));
			
			retVal.put("descrizioneSearch", docIn.getDescrizione());
		}
		
		return retVal;
	}

	/**
	 * Flattens one cost-centre row for the form, adding the centre's code, name and description
	 * only when a centre is attached.
	 */
	public HashMap getMappaDatiCentriCostoPerForm(DocumentoInputCentri docCentri)
	throws SQLException
	{
		HashMap retVal = new HashMap();
		
		if(docCentri != null)
		{
			retVal.put("id", Integer.toString(docCentri.getId()));
			retVal.put("idDocInput", Integer.toString(docCentri.getIdDocInput()));
			
			if(docCentri.getCentroCosto() != null){
				retVal.put("idCentroCosto", Integer.toString(docCentri.getCentroCosto().getId()));
				retVal.put("codiceCentroCosto", docCentri.getCentroCosto().getCodice());
				retVal.put("nomeCentroCosto", docCentri.getCentroCosto().getNome());
				retVal.put("descrCentroCosto", docCentri.getCentroCosto().getDescrizione());
			}
			retVal.put("descrizione", docCentri.getDescrizione());
			retVal.put("imponibile", StringUtility.getStrFromDouble(docCentri.getImponibile()));
			retVal.put("iva", StringUtility.getStrFromDouble(docCentri.getIva()));
			retVal.put("totale", StringUtility.getStrFromDouble(docCentri.getTotale()));
			retVal.put("owner", docCentri.getOwner());
			retVal.put("timeStampCreazione", docCentri.getTimeStampCreazione());
			retVal.put("timeModifica", docCentri.getTimeStampModifica());
		}
		
		return retVal;
	}
	
	/**
	 * Flattens one schedule row for the form; bank keys are added only when a bank is attached.
	 */
	public HashMap getMappaDatiScadenzePerForm(DocumentoInputScadenze docScad)
	throws SQLException
	{
		HashMap retVal = new HashMap();
		
		if(docScad != null)
		{
			retVal.put("id", Integer.toString(docScad.getId()));
			retVal.put("idDocInput", Integer.toString(docScad.getIdDocInput()));
			retVal.put("descrizione", docScad.getDescrizione());
			retVal.put("dataScadenza", StringUtility.getDataFromTimeStamp(docScad.getDataScadenza(), "dd-MM-yyyy"));
			retVal.put("dataEvaso", StringUtility.getDataFromTimeStamp(docScad.getDataEvaso(), "dd-MM-yyyy"));
			retVal.put("totale", StringUtility.getStrFromDouble(docScad.getTotale()));
			if(docScad.getMyBanca() != null){
				retVal.put("idMyBanca", Integer.toString(docScad.getMyBanca().getId()));
				retVal.put("codiceBanca", docScad.getMyBanca().getCodice());
			}
			retVal.put("generaPromemoria", docScad.getGeneraPromemoria());
			retVal.put("owner", docScad.getOwner());
			retVal.put("timeStampCreazione", docScad.getTimeStampCreazione());
			retVal.put("timeModifica", docScad.getTimeStampModifica());
		}
		
		return retVal;
	}
	
	

	public HashMap getElencoInfoDocumentoInputGiaPresenti(Connection conn, DocumentoInput docIn, ResourceBundle rb)
	throws SQLException
	{
		HashMap retVal = new HashMap();
		
		return retVal;
	}

	
	/**
	 * Validates a document before saving and returns a map from form field key to localised
	 * message; an empty map means every check passed. A NullPointerException anywhere stops the
	 * remaining checks and records a single nullo message.
	 */
	public HashMap getElencoInfoDocumentoInputNonValidi(Connection conn, DocumentoInput docIn, ResourceBundle rb)
	{
		HashMap retVal = new HashMap();
		try
		{
			// 1) data di emissione mancante o scadenze precedenti alla data di emissione
			if("".equals(docIn.getDataEmissione()))
			{
				// Messages come from the bundle with an empty default, so a missing key still
				// records the field, with empty text.
				String msg = StringUtility.getStrLocale(rb, "gestDocIn.inserireDataEmissione", "");
				retVal.put("dataEmissione", msg);
			}
			else
			{
				// Dates are millisecond strings parsed as long, so the emission date and every due
				// date must be numeric; one due date earlier than the emission date is enough to
				// flag the schedules.
				long dataEmissioneTS = Long.parseLong(docIn.getDataEmissione());
				boolean dataScadPecedente = false;
				if (docIn.getListaDocScadenze() != null)
				{
					Iterator iSC = docIn.getListaDocScadenze().keySet().iterator();
					while (iSC.hasNext()) 
					{
						DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iSC.next());
						long dataScadenzaTS = Long.parseLong(docScad.getDataScadenza());
						if(dataScadenzaTS < dataEmissioneTS){
							dataScadPecedente = true;
						}
					}
				}
				if(dataScadPecedente)
				{
					String msg = StringUtility.getStrLocale(rb, "gestDocIn.dataScadenzePrecedenti", "");
					retVal.put("dataScadenza_1", msg);
				}
			}
			
			// 2) centri di costo sono di tipo diverso
			GestioneSettaggi gestSett = new GestioneSettaggi();
			// If the catalogue cannot be loaded the map stays empty, each type lookup below then
			// fails, and the per-row catch skips the type comparison.
			LinkedHashMap mappaCentriCosto = new LinkedHashMap();
			try
			{
				mappaCentriCosto = gestSett.getElencoCentriCosto(conn, rb, true, true);
			}
			catch(SQLException sql)
			{
				sql.printStackTrace();
			}
			double totaleDoc = docIn.getTotaleDoc();
			double totaleCentri = 0.0;
			String tipoCentro = "";
			boolean tipoCentroDiversi = false;
			if (docIn.getListaDocCentriCosto() != null)
			{
				Iterator iCC = docIn.getListaDocCentriCosto().keySet().iterator();	
				while (iCC.hasNext()) 
				{
					DocumentoInputCentri docCentro = (DocumentoInputCentri) docIn.getListaDocCentriCosto().get(iCC.next());
					// The centre total adds taxable and VAT per row, passing each running sum
					// through Utility.arrotonda with 2 so it can be compared with the document
					// total.
					totaleCentri = Utility.arrotonda(totaleCentri + docCentro.getImponibile() + docCentro.getIva(), 2);
					
					try
					{
						// tipoCentro holds the previous row's type and any change sets the flag:
						// types USCITA, USCITA, ENTRATA flag a mix at the third row. A row whose
						// centre is null or missing from the catalogue throws, is printed and is
						// skipped for this check, though its amounts were already added.
						String tipoRead = ((CentroCosto) mappaCentriCosto.get(docCentro.getCentroCosto().getId())).getTipo();
						if("".equals(tipoCentro)){
							tipoCentro = tipoRead;
						}
						if(!tipoCentro.equals(tipoRead)){
							tipoCentroDiversi = true;
						}
						tipoCentro = tipoRead;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			if(tipoCentroDiversi)
			{
				String msg = StringUtility.getStrLocale(rb, "gestDocIn.centriDiCostoTipiDiversi", "");
				retVal.put("input_centro", msg);
			}
			
			// 3) la somma delle scadenze non e' uguale al totale documento
			double totaleScadenze = 0.0;
			// The schedule sum is built the same way as the centre sum, so both compare against
			// the document total on equal terms.
			if (docIn.getListaDocScadenze() != null){
				Iterator iSC = docIn.getListaDocScadenze().keySet().iterator();	
				while (iSC.hasNext()) 
				{
					DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iSC.next());
					totaleScadenze = Utility.arrotonda(totaleScadenze + docScad.getTotale(), 2);
				}
			}
			
			// Both sums must equal the document total exactly: a document of 122.00 with centres
			// 100.00 + 22.00 and schedules 61.00 + 61.00 passes, while a document without centres
			// leaves 0.0 and fails unless its total is 0.
			if(totaleDoc != totaleCentri || totaleDoc != totaleScadenze)
			{
				String msg = StringUtility.getStrLocale(rb, "gestDocIn.totaliIncongruenti", "");
				retVal.put("totaleDoc", msg);
			}
			
		}
		catch(NullPointerException npE)
		{
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestDocIn.nullo", "");
			retVal.put("nullo", msg);
		}
		
		return retVal;
	}
	
	/**
	 * For each schedule flagged SI, inserts an all-day event on its due date, linked to the
	 * document and its contact, with four reminders. Returns false if any insert failed or
	 * returned no positive ID, but still processes the remaining schedules. Each call inserts new
	 * events without looking for existing ones.
	 */
	public boolean generaPromemoriaScadenze(Connection conn, DocumentoInput docIn, Utente user)
	{
		boolean retVal = true;
		
		// All reminders built in one call share the same creation stamp.
		String strTime = Long.toString(System.currentTimeMillis());
		
		GestioneEventi gestEvent = new GestioneEventi();
		if(docIn != null && docIn.getListaDocScadenze() != null)
		{
			Iterator iScad = docIn.getListaDocScadenze().keySet().iterator();
			while (iScad.hasNext()) 
			{
				DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iScad.next());
				// Only schedules whose generaPromemoria is exactly SI get an event; NO, empty or
				// null values are skipped.
				if("SI".equals(docScad.getGeneraPromemoria()))
				{
					// **** EVENTO ***************************************************************
					Evento evento = new Evento();
					// The reminders are built while the event ID is still -1, so they carry -1 as
					// their event ID when handed to insertEventoReturnID.
					evento.setId(-1);
					evento.setIdObjectRif(docIn.getId());
					evento.setNomeObjectRif("DocInput");
					evento.setTitolo(docIn.getCodiceDoc());
					evento.setAllDay("SI");
					evento.setDataInizio(docScad.getDataScadenza());
					evento.setDataFine(docScad.getDataScadenza());
					
					evento.setTipoContatto("");
					evento.setIdContatto(-1);
					if(docIn.getContatto() != null)
					{
						if(docIn.getContatto() instanceof Cliente)
						{
							evento.setTipoContatto("Cliente");
							evento.setIdContatto(((Cliente) docIn.getContatto()).getId());
						}
						else if(docIn.getContatto() instanceof Fornitore)
						{
							evento.setTipoContatto("Fornitore");
							evento.setIdContatto(((Fornitore) docIn.getContatto()).getId());
						}
					}
					
					LinkedList listaPromemoria = new LinkedList();
					
					Promemoria promMail1gg = new Promemoria();
					promMail1gg.setIdEvento(evento.getId());
					promMail1gg.setTipo("MAIL_PROM");
					// The user must be non-null: mail address and owner are read from it.
					promMail1gg.setParametro(user.getMail());
					promMail1gg.setIdUnitaMisuraAnticipo(4);
					promMail1gg.setValoreAnticipo(1);
					promMail1gg.setOwner(user.getIdUser());
					promMail1gg.setTimeStampCreazione(strTime);
					listaPromemoria.add(promMail1gg);
					
					// The other three reminders are clones of the first, each changing only type,
					// parameter or advance, giving mail at 1 and 7 and notification at 1 and 7,
					// all with the same unit.
					Promemoria promMail7gg = (Promemoria) Utility.clone(promMail1gg);
					promMail7gg.setValoreAnticipo(7);
					listaPromemoria.add(promMail7gg);
					
					Promemoria promNoty1gg = (Promemoria) Utility.clone(promMail1gg);
					promNoty1gg.setTipo("NOTIFY_PROM");
					promNoty1gg.setParametro("");
					promNoty1gg.setValoreAnticipo(1);
					listaPromemoria.add(promNoty1gg);
					
					Promemoria promNoty7gg = (Promemoria) Utility.clone(promNoty1gg);
					promNoty7gg.setValoreAnticipo(7);
					listaPromemoria.add(promNoty7gg);
					
					evento.setListaPromemoria(listaPromemoria);
					evento.setRipetizione(null);
					evento.setDescrizione(docIn.getDescrizione());
					evento.setOwner(user.getIdUser());
					try
					{
						int idEvento =  gestEvent.insertEventoReturnID(conn, evento, null);
						evento.setId(idEvento);
						
						// A non-positive returned ID counts as a failure, the same as an
						// SQLException.
						if(evento.getId() <= 0)
						{
							retVal = false;
						}
					}
					catch(SQLException sqlE)
					{
						retVal = false;
						sqlE.printStackTrace();
					}
				}// fine if generaPromemoria
			}
		}
		
		return retVal;
	}
	
	
	
	
	
	// ***** UTILITY ***********************************************************
	
	
	
	public String getDataInizioDocInTS(Connection conn)
	throws SQLException
	{
		// Returns the earliest emission value as text. The aggregate always yields one row, so on
		// an empty table the value is the database's UNIX_TIMESTAMP(NOW()) and the Java default is
		// only a starting value.
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	
    	String retVal = Long.toString(System.currentTimeMillis());
    	
    	StringBuilder sb = null;
    	try {
    		sb = new StringBuilder();
    		sb.append("SELECT IFNULL(MIN(dataEmissione), UNIX_TIMESTAMP(NOW())) AS dataInizio ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
    		
    		sth = conn.prepareStatement(sb.toString());
    		rs = sth.executeQuery();
    		
    		while (rs.next()) 
    		{
    			retVal = rs.getString("dataInizio");
    		}
    	}
    	catch(Throwable t) 
    	{
	    	// Catching Throwable and rethrowing compiles under the throws SQLException clause
	    	// because Java's precise rethrow lets only SQLException and unchecked exceptions out
	    	// of this try.
	    	throw t;
	    } 
	    finally 
	    {
	    	if(sth != null) {
	    		try{sth.close(); sth = null;} catch(Exception e) {sth = null;} 
	    	}
	    	if(rs != null) {
	    		try{rs.close(); rs = null;} catch(Exception e) {rs = null;}
	    	}
	    }
    	
		return retVal;
	}
	
	/**
	 * Latest emission value, with the same empty-table fallback as getDataInizioDocInTS.
	 */
	public String getDataUltimaDocInTS(Connection conn)
	throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	
    	String retVal = Long.toString(System.currentTimeMillis());
    	
    	StringBuilder sb = null;
    	try {
    		sb = new StringBuilder();
    		sb.append("SELECT IFNULL(MAX(dataEmissione), UNIX_TIMESTAMP(NOW())) AS dataUltima ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
    		
    		sth = conn.prepareStatement(sb.toString());
    		rs = sth.executeQuery();
    		
    		while (rs.next()) 
    		{
    			retVal = rs.getString("dataUltima");
    		}
    	}
    	catch(Throwable t) 
    	{
	    	throw t;
	    } 
	    finally 
	    {
	    	if(sth != null) {
	    		try{sth.close(); sth = null;} catch(Exception e) {sth = null;} 
	    	}
	    	if(rs != null) {
	    		try{rs.close(); rs = null;} catch(Exception e) {rs = null;}
	    	}
	    }
    	
		return retVal;
	}
	
	/**
	 * Latest due date over all schedules; without IFNULL an empty table yields SQL NULL, so the
	 * method then returns null rather than the current time.
	 */
	public String getDataScadUltimaDocInTS(Connection conn)
	throws SQLException
	{
		PreparedStatement sth = null;
    	ResultSet rs = null;
    	
    	String retVal = Long.toString(System.currentTimeMillis());
    	
    	StringBuilder sb = null;
    	try {
    		sb = new StringBuilder();
    		sb.append("SELECT MAX(dataScadenza) AS dataUltima ");
    		sb.append("FROM ").append(StringUtility.getNomeTable("docInputScad")).append(" ");
    		
    		sth = conn.prepareStatement(sb.toString());
    		rs = sth.executeQuery();
    		
    		while (rs.next()) 
    		{
    			retVal = rs.getString("dataUltima");
    		}
    	}
    	catch(Throwable t) 
    	{
	    	throw t;
	    } 
	    finally 
	    {
	    	if(sth != null) {
	    		try{sth.close(); sth = null;} catch(Exception e) {sth = null;} 
	    	}
	    	if(rs != null) {
	    		try{rs.close(); rs = null;} catch(Exception e) {rs = null;}
	    	}
	    }
    	
		return retVal;
	}
	
	/**
	 * The type of a document is the type of its first cost-centre row's centre; it decides whether
	 * amounts are added (ENTRATA) or subtracted (USCITA) in the totals, and is empty when there
	 * are no centres or the first has none.
	 */
	public String getTipoDocIn(DocumentoInput docIn)
	{
		String retVal = "";
		
		if(docIn != null && docIn.getListaDocCentriCosto() != null && !docIn.getListaDocCentriCosto().isEmpty())
		{
			DocumentoInputCentri docCentro = (DocumentoInputCentri) Utility.getFirstObjectFromMappa(docIn.getListaDocCentriCosto());
			if(docCentro != null && docCentro.getCentroCosto() != null) {
				retVal = docCentro.getCentroCosto().getTipo();
			}
		}
		
		return retVal;
	}


    /**
     * Aggregates already loaded documents into signed totals under the same filter keys the search
     * uses: emission, taxable and VAT totals, the last two also per centre, plus forecast and
     * settled totals per bank and unsettled amounts when fEvaso is false. ENTRATA adds, USCITA
     * subtracts, any other type counts nowhere.
     */
    public HashMap getValorizzazioneConFiltri(LinkedList listaDocIn, HashMap mappaFiltri) {
        HashMap retVal = new HashMap();

        //// FILTRI //////////////////////////
        LinkedList listaIdCentriCosto = (LinkedList) mappaFiltri.get("fListaIdCentriCosto");
        LinkedList listaIdClienti = (LinkedList) mappaFiltri.get("fListaIdClienti");
        LinkedList listaIdFornitori = (LinkedList) mappaFiltri.get("fListaIdFornitori");
        LinkedList listaIdBanche = (LinkedList) mappaFiltri.get("fListaIdBanche");

        // An absent or empty ID list disables its filter, so every centre or bank counts.
        boolean filtroCC = listaIdCentriCosto != null && !listaIdCentriCosto.isEmpty();
        boolean filtroCli = listaIdClienti != null && !listaIdClienti.isEmpty();
        boolean filtroForn = listaIdFornitori != null && !listaIdFornitori.isEmpty();
        boolean filtroBank = listaIdBanche != null && !listaIdBanche.isEmpty();

        String dataRangeEmesso = (String) mappaFiltri.get("fDataRangeEmesso");
        // Missing range bounds default to -1 and Long.MAX_VALUE so every real timestamp passes:
        // 1000-5000 gives [1000, 5000], -5000 gives [-1, 5000] and 1000- gives [1000,
        // Long.MAX_VALUE].
        long dataEmessoInizioTS = -1;
        long dataEmessoEndTS = Long.MAX_VALUE;
        if (dataRangeEmesso != null && !"".equals(dataRangeEmesso) && dataRangeEmesso.contains("-")) {
            String strTmp[] = dataRangeEmesso.split("-");
            dataEmessoInizioTS = (strTmp.length > 0 && !"".equals(strTmp[0]))
                            ? Long.parseLong(strTmp[0]) : -1;
            dataEmessoEndTS = (strTmp.length > 1 && !"".equals(strTmp[1]))
                            ? Long.parseLong(strTmp[1]) : Long.MAX_VALUE;
        }

        String dataRangeScad = (String) mappaFiltri.get("fDataRangeScad");
        long dataScadInizioTS = -1;
        long dataScadEndTS = Long.MAX_VALUE;
        if (dataRangeScad != null && !"".equals(dataRangeScad) && dataRangeScad.contains("-")) {
            String strTmp[] = dataRangeScad.split("-");
            dataScadInizioTS = (strTmp.length > 0 && !"".equals(strTmp[0]))
                            ? Long.parseLong(strTmp[0]) : -1;
            dataScadEndTS = (strTmp.length > 1 && !"".equals(strTmp[1]))
                            ? Long.parseLong(strTmp[1]) : Long.MAX_VALUE;
        }

        String dataRangeEvaso = (String) mappaFiltri.get("fDataRangeEvaso");
        Boolean docEvaso = (Boolean) mappaFiltri.get("fEvaso");
        // As in the schedule search, fEvaso false replaces the settled range with a lone dash.
        if (docEvaso != null && !docEvaso) {
            dataRangeEvaso = "-";
        }
        long dataEvasoInizioTS = -1;
        long dataEvasoEndTS = Long.MAX_VALUE;
        // Unlike the other two ranges, both settled bounds default to -1: a lone dash splits to an
        // empty array, both bounds become -1, and only a settled timestamp equal to -1 would fall
        // inside, so the settled totals stay 0 when fEvaso is false.
        if (dataRangeEvaso != null && !"".equals(dataRangeEvaso) && dataRangeEvaso.contains("-")) {
            String strTmp[] = dataRangeEvaso.split("-");
            dataEvasoInizioTS = Long.parseLong((strTmp.length > 0)
                            ? strTmp[0] : "-1");
            dataEvasoEndTS = Long.parseLong((strTmp.length > 1)
                            ? strTmp[1] : "-1");
        }

        double totaleEmesso = 0;
        double totaleEmessoIN = 0;
        double totaleEmessoOUT = 0;

        HashMap totaleEvasoPerBanca = new HashMap();
        HashMap totalePrevistoPerBanca = new HashMap();
        HashMap totaleImponibilePerCC = new HashMap();
        HashMap totaleIvaPerCC = new HashMap();

        double totaleImponibile = 0;
        double totaleImponibileIN = 0;
        double totaleImponibileOUT = 0;
        double totaleIva = 0;
        double totaleIvaIN = 0;
        double totaleIvaOUT = 0;

        double totaleEvaso = 0;
        double totalePrevisto = 0;
        double totDaPagare = 0;
        double totDaIncassare = 0;
        double saldoNonEvaso = 0;

        Iterator iter = listaDocIn.iterator();
        while (iter.hasNext()) {
            DocumentoInput docIn = (DocumentoInput) iter.next();
            if (docIn != null) {
                String tipoDocIn = getTipoDocIn(docIn);

                // Emission dates must be numeric millisecond strings; Long.parseLong throws
                // otherwise.
                long dataEmessoTS = Long.parseLong(docIn.getDataEmissione());
                // The emission range gates only the document and centre totals; the schedule block
                // further down runs for every document regardless of its emission date.
                if (dataEmessoTS >= dataEmessoInizioTS && dataEmessoTS <= dataEmessoEndTS) {
                    // FILTRATO PER DATA EMISSIONE
                    if ("USCITA".equals(tipoDocIn)) {
                        // Every step passes through Utility.arrotonda with 2, so the overall and
                        // the IN or OUT totals stay at two decimals, and OUT totals accumulate as
                        // negative values.
                        totaleEmesso = Utility.arrotonda(totaleEmesso - docIn.getTotaleDoc(), 2);
                        totaleEmessoOUT = Utility.arrotonda(totaleEmessoOUT - docIn.getTotaleDoc(), 2);
                    } else if ("ENTRATA".equals(tipoDocIn)) {
                        totaleEmesso = Utility.arrotonda(totaleEmesso + docIn.getTotaleDoc(), 2);
                        totaleEmessoIN = Utility.arrotonda(totaleEmessoIN + docIn.getTotaleDoc(), 2);
                    }

                    // Lista CC
                    if (docIn.getListaDocCentriCosto() != null && !docIn.getListaDocCentriCosto().isEmpty()) {
                        Iterator iCC = docIn.getListaDocCentriCosto().keySet().iterator();
                        while (iCC.hasNext()) {
                            DocumentoInputCentri docCC = (DocumentoInputCentri) docIn.getListaDocCentriCosto().get(iCC.next());
                            if (docCC.getCentroCosto() != null) {
                                // contains receives a boxed Integer, so the filter list must hold
                                // Integer IDs; the null test is already implied by filtroCC.
                                if (!filtroCC || (listaIdCentriCosto != null && listaIdCentriCosto.contains(docCC.getCentroCosto().getId()))) {
                                    Integer idCC = docCC.getCentroCosto().getId();
                                    if ("USCITA".equals(tipoDocIn)) {
                                        totaleImponibile = Utility.arrotonda(totaleImponibile - docCC.getImponibile(), 2);
                                        totaleImponibileOUT = Utility.arrotonda(totaleImponibileOUT - docCC.getImponibile(), 2);
                                        // Per-centre maps start from 0 the first time a centre
                                        // appears and store rounded Double values keyed by centre
                                        // ID, signed like the overall totals.
                                        double totImpTmp = totaleImponibilePerCC.get(idCC) == null ? 0
                                                        : ((Double) totaleImponibilePerCC.get(idCC)).doubleValue();
                                        totaleImponibilePerCC.put(idCC, Utility.arrotonda(totImpTmp - docCC.getImponibile(), 2));

                                        totaleIva = Utility.arrotonda(totaleIva - docCC.getIva(), 2);
                                        totaleIvaOUT = Utility.arrotonda(totaleIvaOUT - docCC.getIva(), 2);
                                        double totIvaTmp = totaleIvaPerCC.get(idCC) == null ? 0
                                                        : ((Double) totaleIvaPerCC.get(idCC)).doubleValue();
                                        totaleIvaPerCC.put(idCC, Utility.arrotonda(totIvaTmp - docCC.getIva(), 2));
                                    } else if ("ENTRATA".equals(tipoDocIn)) {
                                        totaleImponibile = Utility.arrotonda(totaleImponibile + docCC.getImponibile(), 2);
                                        totaleImponibileIN = Utility.arrotonda(totaleImponibileIN + docCC.getImponibile(), 2);
                                        double totImpTmp = totaleImponibilePerCC.get(idCC) == null ? 0
                                                        : ((Double) totaleImponibilePerCC.get(idCC)).doubleValue();
                                        totaleImponibilePerCC.put(idCC, Utility.arrotonda(totImpTmp + docCC.getImponibile(), 2));
                                        totaleIva = Utility.arrotonda(totaleIva + docCC.getIva(), 2);
                                        totaleIvaIN = Utility.arrotonda(totaleIvaIN + docCC.getIva(), 2);
                                        double totIvaTmp = totaleIvaPerCC.get(idCC) == null ? 0
                                                        : ((Double) totaleIvaPerCC.get(idCC)).doubleValue();
                                        totaleIvaPerCC.put(idCC, Utility.arrotonda(totIvaTmp + docCC.getIva(), 2));
                                    }
                                }
                            }
                        }
                    }
                }

                // Lista Scadenze
                if (docIn.getListaDocScadenze() != null && !docIn.getListaDocScadenze().isEmpty()) {
                    Iterator iSca = docIn.getListaDocScadenze().keySet().iterator();
                    while (iSca.hasNext()) {
                        DocumentoInputScadenze docScad = (DocumentoInputScadenze) docIn.getListaDocScadenze().get(iSca.next());
                        // Schedules without a bank, or with bank -1, are ignored entirely, so they
                        // count in no forecast, settled or outstanding total.
                        if (docScad.getMyBanca() != null && docScad.getMyBanca().getId() != -1 && (!filtroBank || (listaIdBanche != null && listaIdBanche.contains(docScad.getMyBanca().getId())))) {
                            Integer idBanca = docScad.getMyBanca().getId();

                            long dataScadTS = Long.parseLong(docScad.getDataScadenza());
                            if (dataScadTS >= dataScadInizioTS && dataScadTS <= dataScadEndTS) {
                                // FILTRATO PER DATA SCADENZA
                                if ("USCITA".equals(tipoDocIn)) {
                                    // Forecast totals use the due date and also feed the per-bank
                                    // forecast map.
                                    totalePrevisto = Utility.arrotonda(totalePrevisto - docScad.getTotale(), 2);
                                    double totBancaTmp = totalePrevistoPerBanca.get(idBanca) == null ? 0
                                                    : ((Double) totalePrevistoPerBanca.get(idBanca)).doubleValue();
                                    totalePrevistoPerBanca.put(idBanca, Utility.arrotonda(totBancaTmp - docScad.getTotale(), 2));

                                    // Outstanding amounts are computed only when fEvaso is false
                                    // and the schedule has no settled date. totDaPagare and
                                    // totDaIncassare grow as positive values, while saldoNonEvaso
                                    // is signed: 100 to collect and 40 to pay give 100, 40 and a
                                    // balance of 60.
                                    if (docEvaso != null && !docEvaso) {
                                        if (docScad.getDataEvaso() == null || "".equals(docScad.getDataEvaso())) {
                                            totDaPagare = Utility.arrotonda(totDaPagare + docScad.getTotale(), 2);
                                            saldoNonEvaso = Utility.arrotonda(saldoNonEvaso - docScad.getTotale(), 2);
                                        }
                                    }
                                } else if ("ENTRATA".equals(tipoDocIn)) {
                                    totalePrevisto = Utility.arrotonda(totalePrevisto + docScad.getTotale(), 2);
                                    double totBancaTmp = totalePrevistoPerBanca.get(idBanca) == null ? 0
                                                    : ((Double) totalePrevistoPerBanca.get(idBanca)).doubleValue();
                                    totalePrevistoPerBanca.put(idBanca, Utility.arrotonda(totBancaTmp + docScad.getTotale(), 2));

                                    if (docEvaso != null && !docEvaso) {
                                        if (docScad.getDataEvaso() == null || "".equals(docScad.getDataEvaso())) {
                                            totDaIncassare = Utility.arrotonda(totDaIncassare + docScad.getTotale(), 2);
                                            saldoNonEvaso = Utility.arrotonda(saldoNonEvaso + docScad.getTotale(), 2);
                                        }
                                    }
                                }
                            }

                            // FILTRATO PER DATA EVASO
                            if (docScad.getDataEvaso() != null && !"".equals(docScad.getDataEvaso())) {
                                // Settled totals use the settled date, not the due date, so one
                                // schedule can count in the forecast of one period and as settled
                                // in another.
                                long dataEvasoTS = Long.parseLong(docScad.getDataEvaso());
                                if (dataEvasoTS >= dataEvasoInizioTS && dataEvasoTS <= dataEvasoEndTS) {
                                    if ("USCITA".equals(tipoDocIn)) {
                                        totaleEvaso = Utility.arrotonda(totaleEvaso - docScad.getTotale(), 2);
                                        double totBancaTmp = totaleEvasoPerBanca.get(idBanca) == null ? 0
                                                        : ((Double) totaleEvasoPerBanca.get(idBanca)).doubleValue();
                                        totaleEvasoPerBanca.put(idBanca, Utility.arrotonda(totBancaTmp - docScad.getTotale(), 2));
                                    } else if ("ENTRATA".equals(tipoDocIn)) {
                                        totaleEvaso = Utility.arrotonda(totaleEvaso + docScad.getTotale(), 2);
                                        double totBancaTmp = totaleEvasoPerBanca.get(idBanca) == null ? 0
                                                        : ((Double) totaleEvasoPerBanca.get(idBanca)).doubleValue();
                                        totaleEvasoPerBanca.put(idBanca, Utility.arrotonda(totBancaTmp + docScad.getTotale(), 2));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Per-bank and per-centre totals are put as maps and the rest as Double;
        // getMappaDatiDocInFiltrati relies on this split to format only the Double values.
        retVal.put("totaleEvasoPerBanca", totaleEvasoPerBanca);
        retVal.put("totalePrevistoPerBanca", totalePrevistoPerBanca);
        retVal.put("totaleImponibilePerCC", totaleImponibilePerCC);
        retVal.put("totaleIvaPerCC", totaleIvaPerCC);

        retVal.put("totaleEmesso", totaleEmesso);
        retVal.put("totaleEmessoIN", totaleEmessoIN);
        retVal.put("totaleEmessoOUT", totaleEmessoOUT);

        retVal.put("totaleEvaso", totaleEvaso);
        retVal.put("totalePrevisto", totalePrevisto);

        retVal.put("totaleImponibile", totaleImponibile);
        retVal.put("totaleImponibileIN", totaleImponibileIN);
        retVal.put("totaleImponibileOUT", totaleImponibileOUT);

        retVal.put("totaleIva", totaleIva);
        retVal.put("totaleIvaIN", totaleIvaIN);
        retVal.put("totaleIvaOUT", totaleIvaOUT);

        retVal.put("totDaPagare", totDaPagare);
        retVal.put("totDaIncassare", totDaIncassare);
        retVal.put("saldoNonEvaso", saldoNonEvaso);

        return retVal;
    }

    /**
     * Builds an unsaved document from an invoice: one centre row with the invoice's preferred
     * centre and computed amounts, and schedules split over the payment terms. As a side effect it
     * deletes every existing document linked to the invoice's sessions.
     */
    public DocumentoInput creaDocInputFromFattura(Connection conn, Utente utente, DocumentoFattura docFATT, ResourceBundle rb) throws SQLException {
        DocumentoInput docIn = new DocumentoInput();
        String idUser = (utente != null ? utente.getIdUser() : null);

        // The code reads Fatt.<number>-<year>, for example Fatt.12-2020; the description adds the
        // client's name and surname.
        String codiceDoc = "Fatt." + docFATT.getNumero() + "-" + docFATT.getAnno();

        docIn.setIdObjectRif(docFATT.getId());
        docIn.setNomeObjectRif("Fattura");

        docIn.setCodiceDoc(codiceDoc);
        docIn.setContatto(docFATT.getCliente());
        docIn.setDataEmissione(docFATT.getData());

        // The client's name is read without a null check, so the invoice must carry a client.
        String descrizione = codiceDoc + " " + docFATT.getCliente().getNome() + " " + docFATT.getCliente().getCognome();
        docIn.setDescrizione(descrizione);

        docIn.setListaDocCentriCosto(null);
        docIn.setListaDocScadenze(null);

        docIn.setOwner(idUser);

        GestioneFatture gestFatt = new GestioneFatture();

        HashMap mappaDatiFattura = gestFatt.getMappaReplaceFattura(docFATT, rb);
        // aggiornaValoriCalcoli fills the replace map with computed values; the Double keys read
        // below go through Double.parseDouble, so they must hold numeric text.
        gestFatt.aggiornaValoriCalcoli(conn, rb, docFATT, mappaDatiFattura);

        StringUtility.getValueFromKey(mappaDatiFattura, "{#numeroDoc}", "-");
        StringUtility.getValueFromKey(mappaDatiFattura, "{#numeroArticoli}", "");
        String imponibile = StringUtility.getValueFromKey(mappaDatiFattura, "{#imponibileTotDouble}", "");
        String ivaTot = StringUtility.getValueFromKey(mappaDatiFattura, "{#ivaTotDouble}", "");
        String totaleDoc = StringUtility.getValueFromKey(mappaDatiFattura, "{#totaleDocDouble}", "");

        double importoTotale = Double.parseDouble(totaleDoc);
        docIn.setTotaleDoc(importoTotale);

        LinkedHashMap mappaCentro = new LinkedHashMap();
        DocumentoInputCentri docCentro = new DocumentoInputCentri();
        // The document has no ID yet, so the child row receives its current value;
        // insertDocumentoInputReturnID later overwrites it with the real ID.
        docCentro.setIdDocInput(docIn.getId());

        // CC PREFERITO
        LinkedList listaFatt = new LinkedList();
        listaFatt.add(docFATT);
        HashMap mappaCCPref = gestFatt.getMappaCCPreferitoFromListaFatture(conn, listaFatt, rb);
        docCentro.setCentroCosto((CentroCosto) mappaCCPref.get(docFATT.getId()));

        docCentro.setDescrizione(descrizione);
        docCentro.setImponibile(Double.parseDouble(imponibile));
        docCentro.setIva(Double.parseDouble(ivaTot));
        docCentro.setTotale(importoTotale);
        docCentro.setOwner(idUser);

        mappaCentro.put(1, docCentro);
        docIn.setListaDocCentriCosto(mappaCentro);

        // BANCA PREFERITA
        Banca myBanca = null;
        // The invoice's own bank is used unless absent or -1; otherwise the bank marked as
        // preferred in the settings is loaded.
        if (docFATT.getMyBanca() != null && -1 != docFATT.getMyBanca().getId()) {
            myBanca = docFATT.getMyBanca();
        } else {
            GestioneMyBanca gestMyBanca = new GestioneMyBanca();
            myBanca = gestMyBanca.getMyBancaFromId(conn, gestMyBanca.getIdBancaPreferita(conn), rb);
        }

        // Verifico se è stato pagato tutto
        GestioneSedute gestSedute = new GestioneSedute();
        Seduta sedutaSearch = new Seduta();
        sedutaSearch.setIdFattura((docFATT != null ? docFATT.getId() : -1));

        LinkedHashMap mappaFiltri = new LinkedHashMap();
        mappaFiltri.put("fOggetto", sedutaSearch);
        // Sessions linked to the invoice are found by ID search with the session bean under
        // fOggetto and then loaded in full.
        LinkedList listaSedute = gestSedute.getElencoSedutaFromListaID(conn, gestSedute.getElencoIdSedute(conn, mappaFiltri, "", "and", ""), rb);

        boolean seduteTuttePagate = true;
        Iterator iSed = listaSedute.iterator();
        while (iSed.hasNext()) {
            Seduta seduta = (Seduta) iSed.next();

            // A single session with an empty payment date makes the invoice count as unpaid.
            if ("".equals(seduta.getDataPagamento())) {
                seduteTuttePagate = false;
            }

            // Cancellazione documenti collegati
            DocumentoInput docInSearch = new DocumentoInput();
            // Each session's own generated documents, linked as Seduta, are looked up within the
            // user's visibility and deleted.
            docInSearch.setIdObjectRif(seduta.getId());
            docInSearch.setNomeObjectRif("Seduta");

            LinkedList listaIdDocIn = getElencoIdDocInput(conn, docInSearch, utente, "and", "");
            Iterator iDel = listaIdDocIn.iterator();
            while (iDel.hasNext()) {
                Integer idDocIn = (Integer) iDel.next();
                deleteDocumentoInput(conn, idDocIn);
            }
        }

        // An invoice without sessions counts as not paid, so its schedules stay unsettled.
        if (!listaSedute.isEmpty() && seduteTuttePagate) {
            seduteTuttePagate = true;
        } else {
            seduteTuttePagate = false;
        }

        //  Previsione
        LinkedHashMap mappaScadenze = new LinkedHashMap();

        // controllo se ho la condizione di pagamento collegata
        GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
        LinkedList listaDate = new LinkedList();
        // With payment conditions on the invoice's accounting data, due dates come from them
        // starting at the invoice's payment start date; otherwise a single schedule falls on the
        // emission date.
        if (docFATT.getContabile() != null && docFATT.getContabile().getCondizioniPagamento() != null) {
            listaDate = gestCond.getTerminiPagamento(docFATT.getContabile().getCondizioniPagamento(), docFATT.getDataInizioCalcoloPagamenti());
        } else {
            listaDate.add(docIn.getDataEmissione());
        }

        if (listaDate != null && !listaDate.isEmpty()) {
            // Each instalment is the total divided by the number of dates and rounded, and the
            // last takes the remainder: 100.00 over three dates gives 33.33, 33.33 and 100.00 -
            // 66.66 = 33.34. A total of 0 or less makes every instalment but the last 0.
            double importoRata = (importoTotale > 0 ? Utility.arrotonda(importoTotale / listaDate.size(), 2) : 0);
            double totalePagato = 0;
            for (int i = 0; i < listaDate.size(); i++) {
                String dataScadenza = (String) listaDate.get(i);
                // l'ultima rata assorbe il resto degli arrotondamenti
                if (i == listaDate.size() - 1) {
                    importoRata = Utility.arrotonda(importoTotale - totalePagato, 2);
                }
                totalePagato += importoRata;

                DocumentoInputScadenze docScad = new DocumentoInputScadenze();
                docScad.setIdDocInput(docIn.getId());
                docScad.setGeneraPromemoria("SI");
                docScad.setDataScadenza(dataScadenza);
                // Fully paid sessions mark each schedule settled on its own due date; otherwise
                // dataEvaso stays empty.
                docScad.setDataEvaso((seduteTuttePagate ? dataScadenza : ""));
                docScad.setDescrizione(descrizione);
                docScad.setTotale(importoRata);
                docScad.setMyBanca(myBanca);
                docScad.setOwner(idUser);

                // Schedules are keyed 0, 1, 2 and so on in date order, while the single centre row
                // above uses key 1.
                mappaScadenze.put(i, docScad);
            }
        }

        docIn.setListaDocScadenze(mappaScadenze);

        return docIn;
    }


    /**
     * Builds an unsaved document from a session, with the centre row from
     * creaDocInputCentroFromSeduta, the preferred bank, and schedules split over the client's
     * payment terms.
     */
    public DocumentoInput creaDocInputFromSeduta(Connection conn, String idUser
            , Seduta seduta
            , ResourceBundle rb) throws SQLException {
        DocumentoInput docIn = new DocumentoInput();

        //posso creare un documento input anche da seduta
        String strDataSeduta = StringUtility.getDataFromTimeStamp(seduta.getData(), "dd-MM-yyyy");
        // Session date, centre and client are used without null checks, so all three must be
        // present.
        String strCentroCosto = seduta.getCentroCosto().getCodice();

        // The code reads <centre code> <client code>-<session date as dd-MM-yyyy>.
        String codiceDoc = strCentroCosto + " " + seduta.getCliente().getCodice() + "-" + strDataSeduta;

        docIn.setIdObjectRif(seduta.getId());
        docIn.setNomeObjectRif("Seduta");
        docIn.setCodiceDoc(codiceDoc);
        docIn.setContatto(seduta.getCliente());
        docIn.setDataEmissione(seduta.getData());

        String descrizione = strCentroCosto + " " + seduta.getCliente().getNome() + " " + seduta.getCliente().getCognome();
        docIn.setDescrizione(descrizione);

        docIn.setListaDocCentriCosto(null);
        docIn.setListaDocScadenze(null);
        docIn.setOwner(idUser);

        //Calcolo Lista Centri di Costo
        LinkedHashMap mappaCentro = new LinkedHashMap();

        // The child row receives the unsaved document's current ID, which is replaced when the
        // document is inserted.
        DocumentoInputCentri docCentro = creaDocInputCentroFromSeduta(conn, idUser, seduta, docIn.getId(), rb);

        // The document total is the centre row's computed total, or 0 without one.
        double importoTotale = docCentro != null ? docCentro.getTotale() : 0;
        mappaCentro.put(1, docCentro);
        docIn.setListaDocCentriCosto(mappaCentro);

        docIn.setTotaleDoc(importoTotale);

        //Calcolo Lista Scadenze
        LinkedHashMap mappaScadenze = new LinkedHashMap();
        GestioneMyBanca gestMyBanca = new GestioneMyBanca();
        Banca myBanca = gestMyBanca.getMyBancaFromId(conn, gestMyBanca.getIdBancaPreferita(conn), rb); //Banca Preferita da Settaggi
        // A non-empty payment date on the session settles every schedule on its own due date.
        boolean seduteTuttePagate = !"".equals(seduta.getDataPagamento()) ? true : false;

        Contabile contabile = seduta.getCliente() != null ? seduta.getCliente().getContabile() : null;

        GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
        //Se il cliente non ha una condizione pagamento, scadenza = dataEmissione
        LinkedList listaDate = new LinkedList();

        if (contabile != null && contabile.getCondizioniPagamento() != null) {
            // Payment terms are computed from the client's conditions starting at the session
            // date; a client without conditions gets one schedule on the emission date, which is
            // the session date.
            listaDate = gestCond.getTerminiPagamento(contabile.getCondizioniPagamento(), seduta.getData());
        } else {
            listaDate.add(docIn.getDataEmissione());
        }

        if (listaDate != null && !listaDate.isEmpty()) {
            // Same instalment rule as for invoices: equal rounded parts, with the remainder on the
            // last.
            double importoRata = importoTotale > 0 ? Utility.arrotonda(importoTotale / listaDate.size(), 2) : 0;
            double totalePagato = 0;

            for (int i = 0; i < listaDate.size(); i++) {
                String dataScadenza = (String)listaDate.get(i);
                //Sull'ultima scadenza va il residuo dell'importo
                if (i == listaDate.size() - 1) {
                    importoRata = Utility.arrotonda(importoTotale - totalePagato, 2);
                }
                totalePagato = totalePagato + importoRata;

                DocumentoInputScadenze docScad = new DocumentoInputScadenze();
                docScad.setIdDocInput(docIn.getId());
                docScad.setGeneraPromemoria("SI");
                docScad.setDataScadenza(dataScadenza);
                docScad.setDataEvaso(seduteTuttePagate ? dataScadenza : "");
                docScad.setDescrizione(descrizione);
                docScad.setTotale(importoRata);
                docScad.setMyBanca(myBanca);
                docScad.setOwner(idUser);
                mappaScadenze.put(i, docScad);
            }
        }
        docIn.setListaDocScadenze(mappaScadenze);

        return docIn;
    }

    /**
     * Computes one centre row for a session by building a temporary invoice dated today with an
     * empty number, only to run the invoice calculations on it; nothing is stored.
     */
    public DocumentoInputCentri creaDocInputCentroFromSeduta(Connection conn, String idUser
            , Seduta seduta, int idDocInput
            , ResourceBundle rb) throws SQLException {
        DocumentoInputCentri docCentro = new DocumentoInputCentri();
        docCentro.setIdDocInput(idDocInput);

        GestioneFatture gestFatt = new GestioneFatture();
        String dataFatturaTmp = StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy");
        DocumentoFattura docFattTmp = gestFatt.getDocumentoFatturaFromSeduta(conn, "", dataFatturaTmp, seduta, rb);
        //Completo Documento Fattura
        HashMap mappaDatiFattura = gestFatt.getMappaReplaceFattura(docFattTmp, rb);
        gestFatt.aggiornaValoriCalcoli(conn, rb, docFattTmp, mappaDatiFattura);

        StringUtility.getValueFromKey(mappaDatiFattura, "{#numeroDoc}", "-");
        StringUtility.getValueFromKey(mappaDatiFattura, "{#numeroArticoli}", "");
        String imponibile = StringUtility.getValueFromKey(mappaDatiFattura, "{#imponibileTotDouble}", "");
        String ivaTot = StringUtility.getValueFromKey(mappaDatiFattura, "{#ivaTotDouble}", "");
        String totaleDoc = StringUtility.getValueFromKey(mappaDatiFattura, "{#totaleDocDouble}", "");

        double importoTotale = Double.parseDouble(totaleDoc);

        GestioneSettaggi gestSet = new GestioneSettaggi();
        // The centre stored is the one configured to be invoiced for the session's centre, not the
        // session's centre itself.
        int idCentroCostoDaFatt = gestSet.getIDCCDaFatturareFromIDCC(conn, seduta.getCentroCosto().getId());
        docCentro.setCentroCosto(gestSet.getCentroCostoFromId(conn, idCentroCostoDaFatt, rb));

        String descrizione = seduta.getCentroCosto().getCodice() + " " + seduta.getCliente().getNome() + " " + seduta.getCliente().getCognome();
        docCentro.setDescrizione(descrizione);
        docCentro.setImponibile(Double.parseDouble(imponibile));
        docCentro.setIva(Double.parseDouble(ivaTot));
        docCentro.setTotale(importoTotale);
        docCentro.setOwner(idUser);

        return docCentro;
    }

    /**
     * Builds an unsaved document from a parsed electronic invoice stored as file idFileDB:
     * supplier matched by VAT identifier, first body only, one centre row per VAT summary and one
     * schedule per payment detail, with defaults where the XML has none.
     */
    public DocumentoInput creaDocInputFromDocFattXML(Connection conn
            , int idFileDB
            , Utente utente
            , DocFattXML docFattXml
            , ResourceBundle rb) throws SQLException {

        DocumentoInput docIn = new DocumentoInput();
        String idUser = utente != null ? utente.getIdUser() : null;

        GestioneSettaggi gestSet = new GestioneSettaggi();
        CentroCosto centroCostoPreferito = gestSet.getCentroCostoFromId(conn, gestSet.getIdCentroCostoPreferito(conn), rb); //Centro Costo Preferito da Settaggi
        GestioneMyBanca gestMyBanca = new GestioneMyBanca();
        Banca myBanca = gestMyBanca.getMyBancaFromId(conn, gestMyBanca.getIdBancaPreferita(conn), rb); //Banca Preferita da Settaggi

        //Cerco il Fornitore, se esiste, nei miei fornitori
        Fornitore fornitore = null;
        // Any failure in the supplier lookup, including no match, since getFirst on an empty list
        // throws, leaves fornitore null and is ignored; the contact then becomes an empty
        // Fornitore.
        try {
            HashMap mappaFornitoreSearch = new HashMap();
            // Suppliers are searched by the VAT identifier of the invoice's cedente, passed as
            // pIvaSearch in a map stored under fOggetto.
            mappaFornitoreSearch.put("pIvaSearch", docFattXml.getCedentePrestatore().getDatiAnagrafici().getIdCodicePiva());

            GestioneFornitori gestForn = new GestioneFornitori();
            LinkedHashMap mappaFiltri = new LinkedHashMap();
            mappaFiltri.put("fOggetto", mappaFornitoreSearch);
            int idFornitore = (Integer)gestForn.getElencoIdFornitori(conn, mappaFiltri, null, null).getFirst();
            fornitore = gestForn.getFornitoreFromId(conn, idFornitore, rb);
        } catch (Exception ex) {
        }

        //Fornitore del cedente prestatore come contatto
        docIn.setContatto(fornitore != null ? fornitore : new Fornitore());

        //fatturaElettronicaBody
        LinkedList listaFatturaElettronicaBody = docFattXml.getListaFatturaElettronicaBody();
        // Only the first body is read; an invoice without bodies returns a document holding only
        // the contact.
        Integer index = 0;
        if (index < listaFatturaElettronicaBody.size()) {

            String descrizione = "";

            String dataFatturaTS = "";
            DocFattXML.FatturaElettronicaBody fatturaElettronicaBody = (DocFattXML.FatturaElettronicaBody)listaFatturaElettronicaBody.get(index);
            //DatiGenerali
            if (fatturaElettronicaBody != null && fatturaElettronicaBody.getDatiGenerali() != null) {
                DocFattXML.FatturaElettronicaBody.DatiGenerali datiGenerali = fatturaElettronicaBody.getDatiGenerali();
                if (datiGenerali != null && datiGenerali.getDatiGeneraliDocumento() != null) {
                    String numeroFattura = datiGenerali.getDatiGeneraliDocumento().getNumero();
                    //Tronco la data alla lunghezza del formato yyyy-MM-dd
                    String dataRead = datiGenerali.getDatiGeneraliDocumento().getData();
                    // The date is cut to the length of yyyy-MM-dd, ten characters, so a value with
                    // a time part still parses with that pattern.
                    dataRead = dataRead != null ? dataRead.substring(0, "yyyy-MM-dd".length()) : dataRead;
                    // The parsed timestamp serves as emission date and, through
                    // getYearFromTimeStamp, gives the year used in the code.
                    dataFatturaTS = StringUtility.getTimeStampFromData(dataRead, "yyyy-MM-dd");

                    String annoFattura = StringUtility.getYearFromTimeStamp(dataFatturaTS, 2);

                    // The document total stays 0 when reading the XML total throws.
                    double importoTotaleDoc = 0d;
                    try {
                        importoTotaleDoc = datiGenerali.getDatiGeneraliDocumento().getImportoTotaleDocumento();
                    } catch (Exception ex) {
                    }

                    //getListaCausale
                    String causale = "";
                    LinkedList<String> listaCausale = datiGenerali.getDatiGeneraliDocumento().getListaCausale();
                    Integer ii = 0;
                    while (ii < listaCausale.size()) {
                        // Causal lines are joined with a comma and space: A and B become A, B.
                        causale = causale + ("".equals(causale) ? listaCausale.get(ii) : ", " + listaCausale.get(ii));
                        ii++;
                    }

                    String codiceDoc = "Fatt.Xml " + numeroFattura + "-" + annoFattura;

                    // ID -1 marks an unsaved document; idObjectRif links it to the stored XML file
                    // under FATTXML.ricevuta.DOCIN, the pairing
                    // getElencoIdFileXml_IdDocInputRegistrati maps back.
                    docIn.setId(-1); // E' una nuova fattura
                    docIn.setIdObjectRif(idFileDB);
                    docIn.setNomeObjectRif("FATTXML.ricevuta.DOCIN");
                    docIn.setCodiceDoc(codiceDoc);

                    docIn.setDataEmissione(dataFatturaTS);
                    docIn.setTotaleDoc(importoTotaleDoc);

                    // The description holds code and supplier name on its first line and the
                    // causal text on a second line.
                    descrizione = codiceDoc + " " + (fornitore != null ? fornitore.getNome() : "") + " " + (fornitore != null ? fornitore.getCognome() : "")
                            + "\n" + causale;
                    docIn.setDescrizione(descrizione);
                }
            }
            docIn.setListaDocCentriCosto(null);
            docIn.setListaDocScadenze(null);
            docIn.setOwner(idUser);

            //Calcoli finali
            //Il centro Costo e proposto quello del Fornitore
            CentroCosto centroCosto = centroCostoPreferito;
            // The supplier's own centre replaces the preferred one only when set and not -1.
            if (fornitore != null && fornitore.getCentroCosto() != null && -1 != fornitore.getCentroCosto().getId()) {
                centroCosto = fornitore.getCentroCosto();
            }

            //Fase1 Inizializzo docCentro
            DocumentoInputCentri docCentro = new DocumentoInputCentri();
            docCentro.setIdDocInput(docIn.getId());
            docCentro.setCentroCosto(centroCosto);
            docCentro.setDescrizione(descrizione);
            docCentro.setOwner(idUser);

            //getDatiBeniServizi
            if (fatturaElettronicaBody != null && fatturaElettronicaBody.getDatiBeniServizi() != null) {
                LinkedHashMap mappaCentro = new LinkedHashMap();
                DocFattXML.FatturaElettronicaBody.DatiBeniServizi datiBeniServizi = fatturaElettronicaBody.getDatiBeniServizi();
                //Passo ai dati Riepilogo
                LinkedList listaDatiRiepilogo = datiBeniServizi.getListaDatiRiepilogo();
                Integer ii = 0;
                while (ii < listaDatiRiepilogo.size()) {
                    DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo datiRiepilogo = (DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo)listaDatiRiepilogo.get(ii);
                    // Each summary line gets its own clone of the template row, so rows share no
                    // state; the row total is taxable plus tax, e.g. 100.00 + 22.00 = 122.00.
                    DocumentoInputCentri docCC = (DocumentoInputCentri)Utility.clone(docCentro);
                    docCC.setImponibile(datiRiepilogo.getImponibileImporto());
                    docCC.setIva(datiRiepilogo.getImposta());
                    docCC.setTotale(docCC.getImponibile() + docCC.getIva());
                    mappaCentro.put(ii, docCC);
                    ii++;
                }
                docIn.setListaDocCentriCosto(mappaCentro);
            }
            //Se non ha impostato il Centro
            if (docIn.getListaDocCentriCosto() == null || docIn.getListaDocCentriCosto().isEmpty()) {
                // Without summary lines the template row, which carries no amounts, is used alone.
                LinkedHashMap mappaCentro = new LinkedHashMap();
                mappaCentro.put(1, docCentro);
                docIn.setListaDocCentriCosto(mappaCentro);
            }

            //getDatiPagamento
            DocumentoInputScadenze docScadDefault = new DocumentoInputScadenze();
            // The default schedule covers the whole document total on the emission date; it is the
            // clone template for each payment detail and the only schedule when there are none.
            docScadDefault.setIdDocInput(docIn.getId());
            docScadDefault.setGeneraPromemoria("SI");
            docScadDefault.setDataScadenza(docIn.getDataEmissione());
            docScadDefault.setDataEvaso("");
            docScadDefault.setTotale(docIn.getTotaleDoc());
            docScadDefault.setDescrizione(descrizione);
            docScadDefault.setMyBanca(myBanca);
            docScadDefault.setOwner(idUser);

            if (fatturaElettronicaBody != null && fatturaElettronicaBody.getListaDatiPagamento() != null) {
                LinkedHashMap mappaScadenze = new LinkedHashMap();
                //Gestione scadenze
                LinkedList listaDatiPagamento = fatturaElettronicaBody.getListaDatiPagamento();
                Integer ii = 0;
                while (ii < listaDatiPagamento.size()) {
                    DocFattXML.FatturaElettronicaBody.DatiPagamento datiPagamento = (DocFattXML.FatturaElettronicaBody.DatiPagamento)listaDatiPagamento.get(ii);
                    if (datiPagamento != null) {
                        //Dettaglio Pagamento
                        LinkedList listaDettaglioPagamento = datiPagamento.getListaDettaglioPagamento();
                        Integer iii = 0;
                        while (iii < listaDettaglioPagamento.size()) {
                            DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento dettaglioPagamento = (DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento)listaDettaglioPagamento.get(iii);
                            if (dettaglioPagamento != null) {
                                double importoRata = dettaglioPagamento.getImportoPagamento();
                                String dataScadenzaTS = StringUtility.getTimeStampFromData(dettaglioPagamento.getDataScadenzaPagamento(), "yyyy-MM-dd");
                                // When the parsed due date is empty the default due date is used
                                // instead.
                                if ("".equals(dataScadenzaTS)) {
                                    dataScadenzaTS = docScadDefault.getDataScadenza();
                                }
                                DocumentoInputScadenze docScad = (DocumentoInputScadenze)Utility.clone(docScadDefault);
                                docScad.setDataScadenza(dataScadenzaTS);
                                docScad.setTotale(importoRata);
                                // Keys come from the current map size, so schedules are numbered
                                // 0, 1, 2 and so on across all payment blocks in reading order.
                                mappaScadenze.put(mappaScadenze.size(), docScad);
                            }
                            iii++;
                        }
                    }
                    ii++;
                }
                docIn.setListaDocScadenze(mappaScadenze);
            }
            //Se non ha impostato scadenze
            if (docIn.getListaDocScadenze() == null || docIn.getListaDocScadenze().isEmpty()) {
                LinkedHashMap mappaScadenze = new LinkedHashMap();
                mappaScadenze.put(1, docScadDefault);
                docIn.setListaDocScadenze(mappaScadenze);
            }

        }

        return docIn;
    }

    /**
     * Turns a grouping choice into search filters: the key is the group label, the value a list of
     * centres, clients, suppliers or banks, and the class of the objects picks which filter list
     * and label keys are written.
     */
    public void setMappaFiltriFromRaggruppa(ChiaveValore cvGruppo, HashMap mappaFiltri) {
        if (cvGruppo == null || mappaFiltri == null) {
            return;
        }
        String gruppoSel = ((String)cvGruppo.getChiave());
        String strGruppoSel = "";

        LinkedList listaGruppo = (LinkedList)cvGruppo.getValore();
        if (listaGruppo == null || listaGruppo.isEmpty()) {
            return;
        }
        int numeroObj = listaGruppo.size();
        // The label reads label(count), e.g. Clienti(2); a list with one object replaces it with
        // that object's name or bank code.
        strGruppoSel = numeroObj > 0 ? gruppoSel + "(" + listaGruppo.size() + ")" : "";

        LinkedList listaIdObjSearch = new LinkedList();
        String nomeFiltroListaID = "";
        String nomeGruppoSel = "";
        String nomeStrGruppoSel = "";

        Iterator iter = listaGruppo.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj != null) {
                if (obj instanceof CentroCosto) {
                    CentroCosto ccSearch = (CentroCosto)obj;
                    // Each object class fixes the three keys later read back by the search and the
                    // report description: the fListaId list, the gruppo label and the strGruppo
                    // text.
                    strGruppoSel = numeroObj == 1 ? ccSearch.getNome() : strGruppoSel;
                    nomeFiltroListaID = "fListaIdCentriCosto";
                    nomeGruppoSel = "gruppoCC";
                    nomeStrGruppoSel = "strGruppoCC";
                    listaIdObjSearch.add(ccSearch.getId());

                } else if (obj instanceof Cliente) {
                    Cliente clienteSearch = (Cliente)obj;
                    strGruppoSel = numeroObj == 1 ? (clienteSearch.getNome() + " " + clienteSearch.getCognome()) : strGruppoSel;
                    nomeFiltroListaID = "fListaIdClienti";
                    nomeGruppoSel = "gruppoCli";
                    nomeStrGruppoSel = "strGruppoCli";
                    listaIdObjSearch.add(clienteSearch.getId());

                } else if (obj instanceof Fornitore) {
                    Fornitore fornitoreSearch = (Fornitore)obj;
                    strGruppoSel = numeroObj == 1 ? (fornitoreSearch.getNome() + " " + fornitoreSearch.getCognome()) : strGruppoSel;
                    nomeFiltroListaID = "fListaIdFornitori";
                    nomeGruppoSel = "gruppoFor";
                    nomeStrGruppoSel = "strGruppoFor";
                    listaIdObjSearch.add(fornitoreSearch.getId());

                } else if (obj instanceof Banca) {
                    Banca bancaSearch = (Banca)obj;
                    strGruppoSel = numeroObj == 1 ? bancaSearch.getCodice() : strGruppoSel;
                    nomeFiltroListaID = "fListaIdBanche";
                    nomeGruppoSel = "gruppoBank";
                    nomeStrGruppoSel = "strGruppoBank";
                    listaIdObjSearch.add(bancaSearch.getId());

                }
            }
        }

        // The keys come from the last recognised object, so a list mixing classes files all its
        // IDs under one filter.
        mappaFiltri.put(nomeFiltroListaID, listaIdObjSearch);
        mappaFiltri.put(nomeGruppoSel, gruppoSel);
        mappaFiltri.put(nomeStrGruppoSel, strGruppoSel);
    }


	/**
	 * Builds a fixed in-memory sample document with a client, two centre rows of opposite types
	 * and two schedules on one bank, without any query.
	 */
	public DocumentoInput getDocumentoInputDemo(Connection conn) throws SQLException{
		DocumentoInput retVal = new DocumentoInput();
		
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
		
		retVal.setId(1);		
		retVal.setContatto(cliente);
		retVal.setCodiceDoc("Codice Demo");
		retVal.setDataEmissione(StringUtility.getTimeStampFromData("01-01-2010", "dd-MM-yyyy"));
		retVal.setDescrizione("descrizione demo");
		retVal.setNomeObjectRif("");
		retVal.setTotaleDoc(123.89);
		
		CentroCosto cc1 = new CentroCosto();
		cc1.setId(1);
		cc1.setCodice("CC1");
		cc1.setDescrizione("centro costo 1");
		cc1.setNome("Centro 1");
		cc1.setTipo("USCITA");
		
		CentroCosto cc2 = new CentroCosto();
		cc2.setId(2);
		cc2.setCodice("CC2");
		cc2.setDescrizione("centro costo 2");
		cc2.setNome("Centro 2");
		cc2.setTipo("ENTRATA");
		
		
		DocumentoInputCentri docCC1 = new DocumentoInputCentri();
		docCC1.setCentroCosto(cc1);
		docCC1.setId(1);
		docCC1.setIdDocInput(1);
		docCC1.setDescrizione("descrizione Documento CC1");
		docCC1.setTotale(10.);
		docCC1.setImponibile(8.);
		docCC1.setIva(2.);
		
		DocumentoInputCentri docCC2 = new DocumentoInputCentri();
		docCC2.setCentroCosto(cc2);
		docCC2.setId(2);
		docCC2.setIdDocInput(1);
		docCC2.setDescrizione("descrizione Documento CC2");
		docCC2.setTotale(100.);
		docCC2.setImponibile(80.);
		docCC2.setIva(20.);
		
		LinkedHashMap listaCC = new LinkedHashMap();
		listaCC.put(docCC1.getId(), docCC1);
		listaCC.put(docCC2.getId(), docCC2);		
		retVal.setListaDocCentriCosto(listaCC);
		
		Banca myBanca = new Banca();
		myBanca.setId(1);
		myBanca.setBanca("BANCA");
		myBanca.setCodice("BAN1");
		myBanca.setIban("IT12A3456789000000000987654");
		
		DocumentoInputScadenze docScad = new DocumentoInputScadenze();
		docScad.setId(1);
		docScad.setIdDocInput(1);
		docScad.setDescrizione("descrizione Scadenza 1");
		docScad.setDataScadenza(StringUtility.getTimeStampFromData("20-01-2011", "dd-MM-yyyy"));
		docScad.setDataEvaso("");
		docScad.setTotale(10.);
		docScad.setMyBanca(myBanca);
		docScad.setGeneraPromemoria("SI");
		
		DocumentoInputScadenze docScad2 = new DocumentoInputScadenze();
		docScad2.setId(2);
		docScad2.setIdDocInput(1);
		docScad2.setDescrizione("descrizione Scadenza 2");
		docScad2.setDataScadenza(StringUtility.getTimeStampFromData("20-02-2011", "dd-MM-yyyy"));
		docScad2.setDataEvaso("");
		docScad2.setTotale(20.);
		docScad2.setMyBanca(myBanca);
		docScad2.setGeneraPromemoria("NO");
		
		LinkedHashMap listaScad = new LinkedHashMap();
		listaScad.put(docScad.getId(), docScad);
		listaScad.put(docScad2.getId(), docScad2);
		retVal.setListaDocScadenze(listaScad);
		
		return retVal;
	}
	
	/**
	 * Renders the accounting summary PDF: templates come from stored files, values from
	 * getMappaDatiDocInFiltrati, and the XHTML is rendered once, or twice when it spans several
	 * pages. Errors are printed and the stream is returned as it stands, possibly empty.
	 */
	public ByteArrayOutputStream creaPDFRiepilogoContabilita(Connection c, String urlContext, String dirTemp, ResourceBundle rb, LinkedList listaDocIn, HashMap mappaFiltri){
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		
		String template_xhtml = gestFileDB.getStringFromFileDB(c, "REP_CONTAB.template", rb);
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "REP_CONTAB.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateRep_ContFromFileDB(c, dirTemp, rb);
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		
		// With sistemaHtml true the value maps escape special characters and use &nbsp; for
		// blanks, as the XHTML template needs.
		HashMap mappaDati = getMappaDatiDocInFiltrati(listaDocIn, mappaFiltri, true, rb);
		HashMap mappaDatiDocIn = (HashMap) mappaDati.get("elencoMappeDocInput");
		HashMap mappaReplaceFiltri = (HashMap) mappaDati.get("mappaReplaceFiltri");
		HashMap mappaReplaceTotali = (HashMap) mappaDati.get("mappaReplaceTotali");
		
		
		HashMap mappaReplace = new HashMap();
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		mappaReplace.put("{#pagenumber}", "<span id='pagenumber'/>");
		mappaReplace.put("{#pagecount}", "<span id='pagecount'/>");		
		mappaReplace.put("{#dataOggi}", StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy"));
		
		// The body rows are built first and placed under {#divCorpo}, then the filter and total
		// placeholders join the same replace map.
		String htmlCorpo = getCorpoDocInRiepilogoContabilita(rb, mappaDatiDocIn, template_rigaCorpo);
		
		mappaReplace.put("{#divCorpo}", htmlCorpo);			
		mappaReplace.putAll(mappaReplaceFiltri);
		mappaReplace.putAll(mappaReplaceTotali);			
		
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);	
		
		try{
			// The {#%#} marker produces two versions: % in the full one and &nbsp; in the one used
			// for the earlier pages.
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");
			
			DocumentBuilder builder = creaDocumentBuilder();
			// Parsing goes through creaDocumentBuilder, whose resolver answers every external
			// entity request itself.
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
            ITextRenderer renderer = new ITextRenderer();
            ITextFontResolver resolver = renderer.getFontResolver();
            // Fonts in the template directory are registered so the renderer can embed them.
            resolver.addFontDirectory(pathFileTemplate, true);
            
            renderer.setDocument(doc, urlContext);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            renderer.layout();
            renderer.createPDF(baos);
            baos.close();
            			
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			int totalePagine = inputPDF.getNumberOfPages();
			
			// The size of the first page is reused for splitting and concatenating, so all pages
			// are treated as sharing it.
			Rectangle pageSize = inputPDF.getPageSize(1);
			// With three pages, pages 1-2 are taken from the footer-less render and page 3 from
			// the full render, then joined; this relies on both renders having the same page
			// count.
			if(totalePagine > 1){
				// all pages but the last come from the version without the footer marker
				builder = creaDocumentBuilder();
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
	            
	            
	            Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
	            Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
	            
	            ArrayList pdfs = new ArrayList();
	            pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
	            pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
	            
	            Utility.concatPDFs(pageSize, pdfs, baosOut, false);
			}else{
				// A single page is copied through PdfStamper into the output stream unchanged.
				PdfStamper stamper = new PdfStamper(inputPDF,baosOut);				
				stamper.close();
			}
		}catch (Throwable t) {
			t.printStackTrace();
		}

		return baosOut;
	}
	
	/**
	 * Emits one template row per listed cost centre of each document; after a document's first row
	 * its document-level fields become &nbsp; so they appear only once. Documents with an empty
	 * centre list emit no row.
	 */
	public String getCorpoDocInRiepilogoContabilita(ResourceBundle rb, HashMap mappaDocInput, String template_rigaCorpo){
		StringBuilder retVal = new StringBuilder();
		if((mappaDocInput != null) && (mappaDocInput.size() > 0)){			
			Iterator iDocIn = mappaDocInput.keySet().iterator();
			while(iDocIn.hasNext()){				
				HashMap mappaValoriDocIn = (HashMap) mappaDocInput.get(iDocIn.next());	
				
				String idDoc = (String) mappaValoriDocIn.get("{#idDoc}");
				// Spaces in the code become &nbsp; so the code stays on one line in its cell.
				String codiceDoc = ((String) mappaValoriDocIn.get("{#codiceDoc}")).replaceAll(" ", "&nbsp;");				
				String nomeContatto = (String) mappaValoriDocIn.get("{#nomeContatto}");
				String cognomeContatto = (String) mappaValoriDocIn.get("{#cognomeContatto}");
				String tipoContatto = (String) mappaValoriDocIn.get("{#tipoContatto}");
				String totaleDoc = (String) mappaValoriDocIn.get("{#totaleDoc}");
				String strDataEmissione = (String) mappaValoriDocIn.get("{#dataEmissione}");
				int numeroCC = (Integer) mappaValoriDocIn.get("{#numeroCC}");
				if(numeroCC > 0){
					int row = 1;
					Iterator iCC = ((LinkedList)mappaValoriDocIn.get("{#elencoCC}")).iterator();
					while(iCC.hasNext()){
						HashMap mappaValoriCC = (HashMap) iCC.next();					
						
						String strCC = (String) mappaValoriCC.get("{#nomeCC}");
						String tipoCC = (String) mappaValoriCC.get("{#tipoCC}");
						String imponibileCC = (String) mappaValoriCC.get("{#imponibileCC}");
						String ivaCC = (String) mappaValoriCC.get("{#ivaCC}");
						
						// Only the taxable amount of outgoing centres gets a minus sign; VAT is
						// shown unsigned.
						if("USCITA".equals(tipoCC)){
							imponibileCC = "-"+imponibileCC;
						}
						
						if(row > 1){
							idDoc = "&nbsp;";							
							codiceDoc = "&nbsp;";
							nomeContatto = "&nbsp;";
							cognomeContatto = "&nbsp;";
							tipoContatto = "&nbsp;";
							totaleDoc = "&nbsp;";
							strDataEmissione = "&nbsp;";					
						}
						
						HashMap mappaReplaceCorpo = new HashMap();
						mappaReplaceCorpo.put("{#idDoc}", idDoc);
						mappaReplaceCorpo.put("{#codiceDoc}", codiceDoc);
						mappaReplaceCorpo.put("{#nomeContatto}", nomeContatto);
						mappaReplaceCorpo.put("{#cognomeContatto}", cognomeContatto);
						mappaReplaceCorpo.put("{#tipoContatto}", tipoContatto);
						mappaReplaceCorpo.put("{#totaleDoc}", totaleDoc);
						mappaReplaceCorpo.put("{#dataEmissione}", strDataEmissione);																							
						mappaReplaceCorpo.put("{#nomeCC}", strCC);
						mappaReplaceCorpo.put("{#tipoCC}", tipoCC);
						mappaReplaceCorpo.put("{#imponibileCC}", imponibileCC);
						mappaReplaceCorpo.put("{#ivaCC}", ivaCC);
						
						String rigaCorpo = template_rigaCorpo;
						rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
						
						retVal.append(rigaCorpo);
						
						row++;
					}
				}
			}
		}else{
			// An empty or null map still returns one empty table row so the template's table keeps
			// a body.
			retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		return retVal.toString();
	}
	
	/**
	 * Same rendering pipeline as creaPDFRiepilogoContabilita, using the schedule templates and
	 * getCorpoDocInScadenzario for the body.
	 */
	public ByteArrayOutputStream creaPDFScadenzario(Connection c, String urlContext, String dirTemp, ResourceBundle rb, LinkedList listaDocIn, HashMap mappaFiltri){
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		
		String template_xhtml = gestFileDB.getStringFromFileDB(c, "SCADENZARIO.template", rb);
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "SCADENZARIO.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateScadenzarioFromFileDB(c, dirTemp, rb);
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		
		HashMap mappaDati = getMappaDatiDocInFiltrati(listaDocIn, mappaFiltri, true, rb);
		HashMap mappaDatiDocIn = (HashMap) mappaDati.get("elencoMappeDocInput");
		HashMap mappaReplaceFiltri = (HashMap) mappaDati.get("mappaReplaceFiltri");
		HashMap mappaReplaceTotali = (HashMap) mappaDati.get("mappaReplaceTotali");
		
		
		HashMap mappaReplace = new HashMap();
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		mappaReplace.put("{#pagenumber}", "<span id='pagenumber'/>");
		mappaReplace.put("{#pagecount}", "<span id='pagecount'/>");		
		mappaReplace.put("{#dataOggi}", StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()), "dd-MM-yyyy"));
		
		String htmlCorpo = getCorpoDocInScadenzario(rb, mappaDatiDocIn, template_rigaCorpo);
		
		mappaReplace.put("{#divCorpo}", htmlCorpo);			
		mappaReplace.putAll(mappaReplaceFiltri);
		mappaReplace.putAll(mappaReplaceTotali);			
		
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);	
		
		try{
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");
			
			DocumentBuilder builder = creaDocumentBuilder();
			Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
            ITextRenderer renderer = new ITextRenderer();
            ITextFontResolver resolver = renderer.getFontResolver();
            resolver.addFontDirectory(pathFileTemplate, true);
            
            renderer.setDocument(doc, urlContext);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            renderer.layout();
            renderer.createPDF(baos);
            baos.close();
            			
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			int totalePagine = inputPDF.getNumberOfPages();
			
			Rectangle pageSize = inputPDF.getPageSize(1);
			// Same page assembly as the accounting report: earlier pages from the footer-less
			// render, the last from the full one.
			if(totalePagine > 1){
				// all pages but the last come from the version without the footer marker
				builder = creaDocumentBuilder();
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
	            
	            
	            Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
	            Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
	            
	            ArrayList pdfs = new ArrayList();
	            pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
	            pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
	            
	            Utility.concatPDFs(pageSize, pdfs, baosOut, false);
			}else{
				PdfStamper stamper = new PdfStamper(inputPDF,baosOut);				
				stamper.close();
			}
		}catch (Throwable t) {
			t.printStackTrace();
		}

		return baosOut;
	}
	
	/**
	 * Emits one template row per listed schedule; the sign comes from the document's general
	 * centre type, so every schedule of an outgoing document shows a negative amount.
	 */
	public String getCorpoDocInScadenzario(ResourceBundle rb, HashMap mappaDocInput, String template_rigaCorpo){
		StringBuilder retVal = new StringBuilder();
		if((mappaDocInput != null) && (mappaDocInput.size() > 0)){			
			Iterator iDocIn = mappaDocInput.keySet().iterator();
			while(iDocIn.hasNext()){				
				HashMap mappaValoriDocIn = (HashMap) mappaDocInput.get(iDocIn.next());	
				
				String idDoc = (String) mappaValoriDocIn.get("{#idDoc}");
				String codiceDoc = ((String) mappaValoriDocIn.get("{#codiceDoc}")).replaceAll(" ", "&nbsp;");				
				String nomeContatto = (String) mappaValoriDocIn.get("{#nomeContatto}");
				String cognomeContatto = (String) mappaValoriDocIn.get("{#cognomeContatto}");
				String tipoContatto = (String) mappaValoriDocIn.get("{#tipoContatto}");
				String totaleDoc = (String) mappaValoriDocIn.get("{#totaleDoc}");
				String strDataEmissione = (String) mappaValoriDocIn.get("{#dataEmissione}");				
				String tipoCC = (String) mappaValoriDocIn.get("{#tipoCentriCostoGEN}");
				
				// Documents with no listed schedules emit nothing, and each document's fields are
				// read afresh, so blanking never carries into the next document.
				int numeroScad = (Integer) mappaValoriDocIn.get("{#numeroScad}");
				if(numeroScad > 0){
					int row = 1;
					Iterator iScad = ((LinkedList)mappaValoriDocIn.get("{#elencoScad}")).iterator();
					while(iScad.hasNext()){
						HashMap mappaValoriScad = (HashMap) iScad.next();
						
						String codiceBank = (String) mappaValoriScad.get("{#codiceBank}");
						String strDataScadenza = (String) mappaValoriScad.get("{#dataScadenza}");
						String importo = (String) mappaValoriScad.get("{#importoScad}");
						String descrizione = (String) mappaValoriScad.get("{#descrizioneScad}");
						
						if("USCITA".equals(tipoCC)){
							importo = "-"+importo;
						}
						
						// Later rows of the same document blank the ID, bank code, contact fields
						// and emission date, while the document code and total repeat on every
						// row.
						if(row > 1){
							idDoc = "&nbsp;";							
							codiceBank = "&nbsp;";
							nomeContatto = "&nbsp;";
							cognomeContatto = "&nbsp;";
							tipoContatto = "&nbsp;";							
							strDataEmissione = "&nbsp;";					
						}
						
						HashMap mappaReplaceCorpo = new HashMap();
						mappaReplaceCorpo.put("{#idDoc}", idDoc);
						mappaReplaceCorpo.put("{#codiceDoc}", codiceDoc);
						mappaReplaceCorpo.put("{#nomeContatto}", nomeContatto);
						mappaReplaceCorpo.put("{#cognomeContatto}", cognomeContatto);
						mappaReplaceCorpo.put("{#tipoContatto}", tipoContatto);
						mappaReplaceCorpo.put("{#totaleDoc}", totaleDoc);
						mappaReplaceCorpo.put("{#dataEmissione}", strDataEmissione);																							
						mappaReplaceCorpo.put("{#codiceBank}", codiceBank);
						mappaReplaceCorpo.put("{#dataScadenza}", strDataScadenza);
						mappaReplaceCorpo.put("{#importoScad}", importo);
						mappaReplaceCorpo.put("{#descrizione}", descrizione);
						
						String rigaCorpo = template_rigaCorpo;
						rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
						
						retVal.append(rigaCorpo);
						
						row++;
					}
				}
			}
		}else{
			retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		return retVal.toString();
	}
	
	/**
	 * Builds the parser for the report XHTML: external general entities and XInclude are switched
	 * off, and the resolver returns what FSEntityResolver provides or else an empty source, so an
	 * unknown DTD reads as empty text.
	 */
	private static DocumentBuilder creaDocumentBuilder() throws ParserConfigurationException{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setXIncludeAware(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		builder.setEntityResolver(new EntityResolver(){
			public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException{
				InputSource source = FSEntityResolver.instance().resolveEntity(publicId, systemId);
				return (source != null) ? source : new InputSource(new StringReader(""));
			}
		});
		return builder;
	}


  // Costruisce le mappe (filtri, totali, documenti) da sostituire nei template dei report
  public HashMap getMappaDatiDocInFiltrati(LinkedList listaDocIn, HashMap mappaFiltri, boolean sistemaHtml, ResourceBundle rb){
    // Produces the three maps the PDF builders consume: filter placeholders, total placeholders
    // and, keyed by document ID in list order, per-document value maps holding centre and schedule
    // sublists.
    HashMap retVal=new HashMap();

    // mappa con elementi da sostituire nel template
    HashMap mappaReplaceFiltri=new HashMap();

    // **************************************************************************
    // Elaboro range di date come filtro
    // {#rangeDataDocumento}, {#dataInizioDocumento} e {#dataFineDocumento}
    // **************************************************************************
    // Range di date come filtro: ATTENZIONE = il testo si basa sul LOCALE (ResourceBundle)
    String dataRangeEmesso=(String)mappaFiltri.get("fDataRangeEmesso");
    if (dataRangeEmesso!=null && dataRangeEmesso.contains("-")){
      String[] strTmp=dataRangeEmesso.split("-");
      String dataInizioTS=strTmp.length>0?strTmp[0]:"";
      String dataFineTS=strTmp.length>1?strTmp[1]:"";

      String dataInizio=StringUtility.getDataFromTimeStamp(dataInizioTS,"dd-MM-yyyy");
      String dataFine=StringUtility.getDataFromTimeStamp(dataFineTS,"dd-MM-yyyy");

      // testo formattato con data inizio/fine nel filtro
      String labelPeriodo=StringUtility.getStrLocale(rb, "viewRiepilogoContabilita.periodo","");
      // The localised label holds $DATAINIZIO and $DATAFINE; the backslash makes replaceAll match
      // the dollar sign literally instead of as a regex anchor.
      labelPeriodo=labelPeriodo.replaceAll("\\$DATAINIZIO", dataInizio);
      labelPeriodo=labelPeriodo.replaceAll("\\$DATAFINE", dataFine);

      // {#rangeDataDocumento}, {#dataInizioDocumento} e {#dataFineDocumento}
      mappaReplaceFiltri.put("{#rangeDataDocumento}",labelPeriodo);
      mappaReplaceFiltri.put("{#dataInizioDocumento}",dataInizio);
      mappaReplaceFiltri.put("{#dataFineDocumento}",dataFine);
    }

    // Range di date scadenza come filtro: ATTENZIONE = il testo si basa sul LOCALE (ResourceBundle)
    String dataRangeScadenza=(String)mappaFiltri.get("fDataRangeScad");
    if (dataRangeScadenza!=null && dataRangeScadenza.contains("-")){
      String[] strTmp=dataRangeScadenza.split("-");
      String dataInizioTS=strTmp.length>0?strTmp[0]:"";
      String dataFineTS=strTmp.length>1?strTmp[1]:"";

      String dataInizio=StringUtility.getDataFromTimeStamp(dataInizioTS,"dd-MM-yyyy");
      String dataFine=StringUtility.getDataFromTimeStamp(dataFineTS,"dd-MM-yyyy");

      // testo formattato con data inizio/fine nel filtro
      String labelPeriodo=StringUtility.getStrLocale(rb, "viewScadenzario.periodo","");
      labelPeriodo=labelPeriodo.replaceAll("\\$DATAINIZIO", dataInizio);
      labelPeriodo=labelPeriodo.replaceAll("\\$DATAFINE", dataFine);

      // {#rangeDataScadenza}, {#dataInizioScadenza} e {#dataFineScadenza}
      mappaReplaceFiltri.put("{#rangeDataScadenza}",labelPeriodo);
      mappaReplaceFiltri.put("{#dataInizioScadenza}",dataInizio);
      mappaReplaceFiltri.put("{#dataFineScadenza}",dataFine);
    }

    // **************************************************************************
    // Elaboro elenco filtri come testo (centri di costo, clienti, fornitori, banche)
    // {#descrizioneFiltri} = stringa con tutti i filtri impostati
    // **************************************************************************
    String filtroCC=mappaFiltri.get("strGruppoCC")!=null?(String)mappaFiltri.get("strGruppoCC"):"";
    String filtroCLI=mappaFiltri.get("strGruppoCli")!=null?(String)mappaFiltri.get("strGruppoCli"):"";
    String filtroFOR=mappaFiltri.get("strGruppoFor")!=null?(String)mappaFiltri.get("strGruppoFor"):"";
    String filtroBANK=mappaFiltri.get("strGruppoBank")!=null?(String)mappaFiltri.get("strGruppoBank"):"";
    String descrizioneFiltri="";
    // Active filter labels are joined in the order clients, suppliers, centres, banks: Clienti(3)
    // and BAN1 give Clienti(3), BAN1.
    descrizioneFiltri+="".equals(filtroCLI)?"":"".equals(descrizioneFiltri)?filtroCLI:", "+filtroCLI;
    descrizioneFiltri+="".equals(filtroFOR)?"":"".equals(descrizioneFiltri)?filtroFOR:", "+filtroFOR;
    descrizioneFiltri+="".equals(filtroCC)?"":"".equals(descrizioneFiltri)?filtroCC:", "+filtroCC;
    descrizioneFiltri+="".equals(filtroBANK)?"":"".equals(descrizioneFiltri)?filtroBANK:", "+filtroBANK;
    // se NON ho filtri in HTML metto uno spazio non separabile al posto della stringa vuota
    descrizioneFiltri=(!"".equals(descrizioneFiltri)?descrizioneFiltri:(sistemaHtml?"&nbsp;":""));

    // {#descrizioneFiltri}
    mappaReplaceFiltri.put("{#descrizioneFiltri}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(descrizioneFiltri):descrizioneFiltri);

    retVal.put("mappaReplaceFiltri",mappaReplaceFiltri);

    //*****************************************************************************
    // Elaboro mappa totali documento
    //*****************************************************************************
    HashMap mappaTotali=getValorizzazioneConFiltri(listaDocIn, mappaFiltri);
    // Each Double total k yields {#kDouble} with the raw value and {#k} formatted with two
    // decimals; the per-bank and per-centre maps go in unchanged under {#k}. For totaleEmesso that
    // gives {#totaleEmessoDouble} and {#totaleEmesso}.
    HashMap mappaReplaceTotali=new HashMap();
    Iterator iMapTot=mappaTotali.keySet().iterator();
    while(iMapTot.hasNext()){
      String key=(String)iMapTot.next();
      if (mappaTotali.get(key) instanceof Double){
        // CASO: valore Double quindi faccio 2 elementi
        // sotto la chiave {#<key>Double} metto il Double
        mappaReplaceTotali.put("{#"+key+"Double}",mappaTotali.get(key));
        // sotto la chiave {#<key>} metto la versione stringa del valore con 2 decimali (formattata)
        mappaReplaceTotali.put("{#"+key+"}",StringUtility.getStrFromDouble((Double)mappaTotali.get(key),2));
      } else {
        // caso generico: metto il valore così com'è
        mappaReplaceTotali.put("{#"+key+"}", mappaTotali.get(key));
      }
    }

    retVal.put("mappaReplaceTotali",mappaReplaceTotali);

    //*****************************************************************************
    // PREPARO i filtri da usare per limitare l'elaborazione
    //*****************************************************************************
    // centri di costo
    LinkedList listaIdCentroCosto=mappaFiltri.get("fListaIdCentriCosto")!=null?(LinkedList)mappaFiltri.get("fListaIdCentriCosto"):new LinkedList();
    // Banche
    LinkedList listaIdBanche=mappaFiltri.get("fListaIdBanche")!=null?(LinkedList)mappaFiltri.get("fListaIdBanche"):new LinkedList();
    // Evaso/NonEvaso
    Boolean docEvaso=(Boolean)mappaFiltri.get("fEvaso");
    //Range data scadenza
    String dataScadINI_TS="0";
    // Schedule date bounds default to 0 and Long.MAX_VALUE as text, so every parsable due date
    // passes when no range is set.
    String dataScadEND_TS=Long.toString(Long.MAX_VALUE);
    String rangeDataSCAD=(String)mappaFiltri.get("fDataRangeScad");
    if (rangeDataSCAD!=null && rangeDataSCAD.contains("-")){
      String[] strTmp=rangeDataSCAD.split("-");
      dataScadINI_TS=strTmp.length>0 && !"".equals(strTmp[0])?strTmp[0]:"0";
      dataScadEND_TS=strTmp.length>1 && !"".equals(strTmp[1])?strTmp[1]:Long.toString(Long.MAX_VALUE);
    }

    //*****************************************************************************
    // Costruisco mappa con i documenti e relative (sotto)mappe
    //*****************************************************************************
    LinkedHashMap elencoMappeDocInput=new LinkedHashMap();
    // An empty list gives an empty document map, which the body builders render as one blank row.
    if (listaDocIn.size()>0){

      //*****************************************************************************
      // ------> ciclo i documenti <------
      //*****************************************************************************
      Iterator iDocIn=listaDocIn.iterator();
      while (iDocIn.hasNext()){
        DocumentoInput docIn=(DocumentoInput)iDocIn.next();

        // Blanks become &nbsp; in HTML mode; a document whose contact is neither Cliente nor
        // Fornitore shows blanks for all contact fields.
        String id=Integer.toString(docIn.getId());
        String codiceDoc=docIn.getCodiceDoc()!=null?docIn.getCodiceDoc():(sistemaHtml?"&nbsp;":"");
        String tipoContatto=(sistemaHtml?"&nbsp;":"");
        String nomeContatto=(sistemaHtml?"&nbsp;":"");
        String cognomeContatto=(sistemaHtml?"&nbsp;":"");
        if (docIn.getContatto()!=null){
          if (docIn.getContatto() instanceof Cliente) {
            nomeContatto=((Cliente)docIn.getContatto()).getNome();
            cognomeContatto=((Cliente)docIn.getContatto()).getCognome();
            tipoContatto="Cliente";
          }else if (docIn.getContatto() instanceof Fornitore) {
            nomeContatto=((Fornitore)docIn.getContatto()).getNome();
            cognomeContatto=((Fornitore)docIn.getContatto()).getCognome();
            tipoContatto="Fornitore";
          }
        }
        String totaleDoc=StringUtility.getStrFromDouble(docIn.getTotaleDoc());
        String strDataEmissione=StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy");

        //*************************************************************************
        // Elaboro mappa con i valori del DOCUMENTO SINGOLO
        //*************************************************************************
        HashMap mappaValoriDocIn=new HashMap();
        // {#idDoc}
        mappaValoriDocIn.put("{#idDoc}",id);
        // {#codiceDoc}
        mappaValoriDocIn.put("{#codiceDoc}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(codiceDoc):codiceDoc);
        // {#nomeContatto}
        mappaValoriDocIn.put("{#nomeContatto}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(nomeContatto):nomeContatto);
        // {#cognomeContatto}
        mappaValoriDocIn.put("{#cognomeContatto}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(cognomeContatto):cognomeContatto);
        // {#tipoContatto}
        mappaValoriDocIn.put("{#tipoContatto}",tipoContatto);
        // {#descrizione}
        mappaValoriDocIn.put("{#descrizione}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(docIn.getDescrizione()):docIn.getDescrizione());
        // {#totaleDoc} e {#totaleDocDouble}
        mappaValoriDocIn.put("{#totaleDocDouble}",docIn.getTotaleDoc());
        mappaValoriDocIn.put("{#totaleDoc}",totaleDoc);
        // {#dataEmissione} (senza ore) e {#dataEmissioneTS}
        mappaValoriDocIn.put("{#dataEmissione}",strDataEmissione);
        mappaValoriDocIn.put("{#dataEmissioneTS}",docIn.getDataEmissione());
        // {#tipoCentriCostoGEN}
        String tipoCentriCosto="";
        // The general type comes from the first centre row; any exception here, such as no centre
        // rows, leaves it empty.
        try{
          // valorizzato solo se ho i centri di costo caricati per questo documento
          tipoCentriCosto=((DocumentoInputCentri)Utility.getFirstObjectFromMappa(docIn.getListaDocCentriCosto())).getCentroCosto().getTipo();
        }catch(Exception e){};
        mappaValoriDocIn.put("{#tipoCentriCostoGEN}",tipoCentriCosto);

        //*************************************************************************
        // Elaboro mappe con dettagli CENTRO COSTO
        //*************************************************************************
        // elenco con i centri di costo associati al documento
        LinkedList listaCC = new LinkedList();
        if (docIn.getListaDocCentriCosto()!=null && !docIn.getListaDocCentriCosto().isEmpty()){
          Iterator iCC = docIn.getListaDocCentriCosto().keySet().iterator();
          while (iCC.hasNext()){
            DocumentoInputCentri docCC = (DocumentoInputCentri)docIn.getListaDocCentriCosto().get(iCC.next());
            // **************************************************************************
            // considero il centro di costo SOLO SE è tra quelli filtrati
            // oppure se non è filtrato alcun centro di costo
            // **************************************************************************
            if(listaIdCentroCosto.contains(docCC.getCentroCosto().getId()) || listaIdCentroCosto.isEmpty()){
              // A centre row is listed when no centre filter is set or its centre ID is in the
              // filter, the same rule getValorizzazioneConFiltri applies to the totals.
              String strCC=docCC.getCentroCosto().getNome();
              String tipoCC=docCC.getCentroCosto().getTipo();
              String imponibileCC=StringUtility.getStrFromDouble(docCC.getImponibile());
              String ivaCC=StringUtility.getStrFromDouble(docCC.getIva());
              HashMap mappaValoriCC=new HashMap();
              // {#nomeCC}
              mappaValoriCC.put("{#nomeCC}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(strCC):strCC);
              // {#tipoCC}
              mappaValoriCC.put("{#tipoCC}",tipoCC);
              // {#imponibileCCDouble}
              mappaValoriCC.put("{#imponibileCCDouble}",docCC.getImponibile());
              // {#imponibileCC}
              mappaValoriCC.put("{#imponibileCC}",imponibileCC);
              // {#ivaCCDouble}
              mappaValoriCC.put("{#ivaCCDouble}",docCC.getIva());
              // {#ivaCC}
              mappaValoriCC.put("{#ivaCC}",ivaCC);

              // ** aggiungo mappa associata a questo centro di costo
              listaCC.add(mappaValoriCC);
            }
          }
        }
        // INSERISCO l'ELENCO con le mappe
        // {#elencoCC}
        mappaValoriDocIn.put("{#elencoCC}", listaCC);
        // {#numeroCC}
        mappaValoriDocIn.put("{#numeroCC}",listaCC.size());

        //*************************************************************************
        // Elaboro mappe con dettagli SCADENZE (codice banca)
        //*************************************************************************
        LinkedList listaScad = new LinkedList();
        if (docIn.getListaDocScadenze()!=null && !docIn.getListaDocScadenze().isEmpty()){
          Iterator iScad = docIn.getListaDocScadenze().keySet().iterator();
          while (iScad.hasNext()){
            DocumentoInputScadenze docScad = (DocumentoInputScadenze)docIn.getListaDocScadenze().get(iScad.next());
            // A schedule is listed only when it has a bank other than -1 inside the bank filter,
            // fEvaso is false and the schedule is unsettled, and its due date lies in the range.
            // With fEvaso true or absent every document gets numeroScad 0, so the due-date report
            // lists no schedule rows.
            if (docScad!=null && docScad.getMyBanca()!=null && docScad.getMyBanca().getId()!=-1 && 
            (listaIdBanche.contains(docScad.getMyBanca().getId()) || listaIdBanche.isEmpty()) &&   // banca tra quelle selezionate o nessuna banca selezionata
            (docEvaso!=null && !docEvaso && (docScad.getDataEvaso()==null || "".equals(docScad.getDataEvaso())))&&  // scadenze non evase
            (Long.parseLong(docScad.getDataScadenza())>=Long.parseLong(dataScadINI_TS) && Long.parseLong(docScad.getDataScadenza())<=Long.parseLong(dataScadEND_TS))){  // filtro date

              String strBank=docScad.getMyBanca()!=null?docScad.getMyBanca().getCodice():"";
              String strDataScadenza=StringUtility.getDataFromTimeStamp(docScad.getDataScadenza(), "dd-MM-yyyy");
              String importo=StringUtility.getStrFromDouble(docScad.getTotale());
              String descrizione=docScad.getDescrizione();
              // mappa associata alla scadenza corrente
              HashMap mappaValoriBanche = new HashMap();

              // **************************************************************
              // Creo i valori delle labels
              // **************************************************************
              // {#codiceBank}
              mappaValoriBanche.put("{#codiceBank}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(strBank):strBank);
              // {#dataScadenza} = data scadenza senza ore
              mappaValoriBanche.put("{#dataScadenza}",strDataScadenza);
              // {#dataScadenzaTS} -> timestamp
              mappaValoriBanche.put("{#dataScadenzaTS}",docScad.getDataScadenza());
              // {#importoScad} e {#importoScadDouble}
              mappaValoriBanche.put("{#importoScadDouble}",docScad.getTotale());
              mappaValoriBanche.put("{#importoScad}",importo);
              // {#descrizioneScad}
              mappaValoriBanche.put("{#descrizioneScad}",sistemaHtml?StringUtility.sistemaCaratteriSpecialiHTML(descrizione):descrizione);

              // ** aggiungo mappa associata a questa scadenza
              listaScad.add(mappaValoriBanche);
            }
          }
        }
        // INSERISCO l'ELENCO con le mappe
        // {#elencoScad}
        mappaValoriDocIn.put("{#elencoScad}", listaScad);
        // {#numeroScad}
        mappaValoriDocIn.put("{#numeroScad}",listaScad.size());

        // mappa del documento indicizzata per id documento
        elencoMappeDocInput.put(docIn.getId(), mappaValoriDocIn);
      }
    }
    retVal.put("elencoMappeDocInput",elencoMappeDocInput);

    return retVal;
  }

  //Data la connessione mi restituisce l'id del centro di costo associato a più documenti di input
  public int getIdCentroCostoDocInputDefault(Connection conn) throws SQLException {
    // Returns the centre ID used by the most cost-centre rows, or -1 when the table is empty; ties
    // go to whichever row the database returns first, and rows stored with -1 are counted like any
    // other ID.
    PreparedStatement sth=null;
    ResultSet rs=null;
    int retVal=-1;
    try {
      StringBuilder sb=new StringBuilder();
      sb.append("SELECT idCentroCosto, count(idCentroCosto) AS quanti ");
      sb.append("FROM "+StringUtility.getNomeTable("docInputCentro")+" ");
      sb.append("GROUP BY idCentroCosto ");
      sb.append("ORDER BY quanti DESC ");
      sb.append("LIMIT 1 ");
      sth=conn.prepareStatement(sb.toString());
      rs=sth.executeQuery();
      if (rs.next()){
        retVal=rs.getInt("idCentroCosto");
      }
    }
    finally{
      try { sth.close(); sth = null; } catch (Exception ign) {sth = null; };
      try { rs.close(); rs = null; } catch (Exception ign) {rs = null; };
    }
    return retVal;
  }
  //Metodo che mappa l'id dell'oggetto collegato con l'id del documento di input, per una tipologia specifica
  public LinkedHashMap getElencoIdFileXml_IdDocInputRegistrati(Connection conn, String nomeObjectRif) throws SQLException {
    // Maps each linked object ID to the document ID for one nomeObjectRif; when several documents
    // share an object ID the later row in result order overwrites the earlier, and the query sets
    // no order.
    PreparedStatement sth=null;
    ResultSet rs=null;
    LinkedHashMap retVal=new LinkedHashMap();
    try {
      StringBuilder sb=new StringBuilder();
      sb.append("SELECT id, idObjectRif ");
      sb.append("FROM "+StringUtility.getNomeTable("docInput")+" ");
      sb.append("WHERE nomeObjectRif=? ");
      sth=conn.prepareStatement(sb.toString());
      sth.setString(1,nomeObjectRif);
      rs=sth.executeQuery();
      while (rs.next()){
        retVal.put(rs.getInt("idObjectRif"),rs.getInt("id"));
      }
    }
    finally{
      try { sth.close(); sth = null; } catch (Exception ign) {sth = null; };
      try { rs.close(); rs = null; } catch (Exception ign) {rs = null; };
    }
    return retVal;
  }
  //Data la connessione mi restituisce gli id dei documenti di input duplicati (stessa data, contatto e totale)
  public LinkedList getElencoIdDocInputDuplicati(Connection conn) throws SQLException {
    // Returns IDs of documents with a contact that share emission value, contact type, contact ID
    // and total with at least one other document. GROUP_CONCAT yields each group as text like 3,8,
    // which is split back into [3, 8], so every member of a group is returned, the first one
    // included.
    PreparedStatement sth=null;
    ResultSet rs=null;
    LinkedList retVal=new LinkedList();
    try {
      StringBuilder sb=new StringBuilder();
      sb.append("SELECT GROUP_CONCAT( id ) as listaIdDuplicati ");
      sb.append("FROM "+StringUtility.getNomeTable("docInput")+" ");
      sb.append("WHERE tipoContatto!='' ");
      sb.append("GROUP BY dataEmissione, tipoContatto, idContatto, totaleDoc  ");
      sb.append("HAVING COUNT(*) > 1 ");
      sb.append("ORDER BY dataEmissione DESC ");
      sth=conn.prepareStatement(sb.toString());
      rs=sth.executeQuery();
      while (rs.next()){
        retVal.addAll(StringUtility.getListaIntegerFromString(rs.getString("listaIdDuplicati"),","));
      }
    }
    finally{
      try { sth.close(); sth = null; } catch (Exception ign) {sth = null; };
      try { rs.close(); rs = null; } catch (Exception ign) {rs = null; };
    }
    return retVal;
  }
}
