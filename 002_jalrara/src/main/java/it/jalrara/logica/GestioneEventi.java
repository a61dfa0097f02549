/*
 * Stores and reads calendar events, their reminders (promemoria), one repetition rule per event
 * and the notifications derived from them, all through SQL built on a JDBC Connection supplied by
 * the caller and never closed here. Writes follow a fixed order: the event row first, then its
 * reminder and repetition rows keyed by the generated event id, then a reload of the event so that
 * notifications can reference the reminders' database ids. getDateRipetizioneInRangeDate expands
 * repetition rules in memory into millisecond timestamps, which feed both virtual event copies for
 * a date window and the notification rows. Search methods return id lists filtered by owner
 * visibility and sharing, and companion methods turn those ids into beans, form maps, HTML, JSON
 * or an email.
 */
package it.jalrara.logica;

import it.jalrara.bean.Cliente;
import it.jalrara.bean.Evento;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Notifica;
import it.jalrara.bean.Promemoria;
import it.jalrara.bean.Ripetizione;
import it.jalrara.bean.Stato;
import it.jalrara.bean.UnitaTempo;
import it.jalrara.utility.Mail;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Has no fields, so one instance can serve any number of calls; all state lives in the database
 * and in the beans passed in. Event, reminder and notification times are epoch milliseconds
 * carried as decimal strings and parsed with Long.parseLong where arithmetic is needed.
 */
public class GestioneEventi {
	
	/**
	 * Returns the ids of events matching the non-empty fields of the Evento stored under key
	 * "fOggetto", in the requested order, after dropping events idUser may not see. Each filled
	 * field adds one "and" condition. idObjectRif is only considered when nomeObjectRif is set,
	 * and idContatto only when tipoContatto is set. The id→owner map keeps insertion order, so the
	 * returned list still follows orderBy after filtering.
	 */
	public LinkedList getElencoIDEvento(Connection conn, HashMap mappaEventoSearch, String idUser, HashMap mappaCondivisione, String orderBy) throws SQLException {		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap mappaID_Owner = new LinkedHashMap();
		// A null search map or a missing "fOggetto" entry leaves only the always-true WHERE
		// clause, so every event row is read and only the visibility filter narrows the result.
		Evento eventoSearch = (mappaEventoSearch != null) ? (Evento)mappaEventoSearch.get("fOggetto") : null;
		// Fixed to "and", so the query always starts from WHERE 1=1 and each filter narrows it;
		// the 1!=1 branch is taken only for an operator other than "and".
		String operatore = "and";

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM ").append( StringUtility.getNomeTable("eventi") ).append(" ");
			if( "and".equalsIgnoreCase(operatore))
			{
				sb.append("WHERE 1=1 ");
			}
			else
			{
				sb.append("WHERE 1!=1 ");
			}

			if( eventoSearch != null ) {
				//filtro nomeObjectRif
				String filtroNomeObjectRif = ( eventoSearch.getNomeObjectRif() != null ) ? eventoSearch.getNomeObjectRif() : "";				
				if( !"".equals(filtroNomeObjectRif)) {	
					sb.append(" ").append(operatore).append(" ");
					sb.append( StringUtility.getSQLString("nomeObjectRif", filtroNomeObjectRif, false, false) );
					
					//filtro idObjectRif
					String filtroIdObjectRif = ( eventoSearch.getIdObjectRif() != -1 ) ? Integer.toString(eventoSearch.getIdObjectRif()) : "";
					if( !"".equals(filtroIdObjectRif)) {	
						sb.append(" ").append(operatore).append(" ");
						sb.append( StringUtility.getSQLString("idObjectRif", filtroIdObjectRif, false, false) );
					}
				}
				
				//filtro tipoContatto
				String filtroTipoContatto = ( eventoSearch.getTipoContatto() != null ) ? eventoSearch.getTipoContatto() : "";				
				if( !"".equals(filtroTipoContatto)) {	
					sb.append(" ").append(operatore).append(" ");
					sb.append( StringUtility.getSQLString("tipoContatto", filtroTipoContatto, false, false) );
					
					//filtro idContatto
					String filtroIdContatto = ( eventoSearch.getIdContatto() != -1 ) ? Integer.toString(eventoSearch.getIdContatto()) : "";
					if( !"".equals(filtroIdContatto)) {	
						sb.append(" ").append(operatore).append(" ");
						sb.append( StringUtility.getSQLString("idContatto", filtroIdContatto, false, false) );
					}
				}
				
				//filtro allDay
				String filtroAllDay = ( eventoSearch.getAllDay() != null ) ? eventoSearch.getAllDay() : "";				
				if( !"".equals(filtroAllDay)) {	
					sb.append(" ").append(operatore).append(" ");
					sb.append( StringUtility.getSQLString("allDay", filtroAllDay, false, false) );
				}

				//filtro owner
				String filtroOwner = ( eventoSearch.getOwner() != null ) ? eventoSearch.getOwner() : "";				
				if( !"".equals(filtroOwner)) {	
					sb.append(" ").append(operatore).append(" ");
					sb.append( StringUtility.getSQLString("owner", filtroOwner, false, false) );
				}
				
				//filtro titolo
				String filtroTitolo = ( eventoSearch.getTitolo() != null ) ? eventoSearch.getTitolo() : "";				
				if( !"".equals(filtroTitolo)) {	
					sb.append(" ").append(operatore).append(" ");
					// Titolo and descrizione are wrapped in % for a contains match, while the
					// other text filters are passed without wildcards and must match whole values.
					sb.append( StringUtility.getSQLString("titolo", "%"+filtroTitolo+"%", false, false) );
				}
				
				//filtro descrizione
				String filtroDescrizione = ( eventoSearch.getDescrizione() != null ) ? eventoSearch.getDescrizione() : "";				
				if( !"".equals(filtroDescrizione)) {	
					sb.append(" ").append(operatore).append(" ");
					sb.append( StringUtility.getSQLString("descrizione", "%"+filtroDescrizione+"%", false, false) );
				}
				
				//filtro data inizio + data fine
				String filtroData = "";
				if( eventoSearch.getDataInizio() != null && !"".equals(eventoSearch.getDataInizio())) {
					filtroData = eventoSearch.getDataInizio();
				}
				if( eventoSearch.getDataFine() != null && !"".equals(eventoSearch.getDataFine())) {
					filtroData = (filtroData.equals("")) ? eventoSearch.getDataFine() : filtroData + "-" + eventoSearch.getDataFine();
				}				
				if( !"".equals(filtroData)) {
					if( filtroData.contains("-") ) {
						String[] strTmp = (filtroData).split("-");
						// A missing side becomes 1=1 so the other bound still applies alone:
						// "-5000" splits into "" and "5000", while "1000-" splits into a single
						// element because split drops trailing empty strings, leaving fData2
						// empty.
						String fData1 = (strTmp.length>0) ? strTmp[0] : "";
						String fData2 = (strTmp.length>1) ? strTmp[1] : "";
						
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						if( "".equals(fData1) )
						{
							sb.append("1=1 ");
						}
						else
						{
							// Long.parseLong rejects a non-numeric bound with
							// NumberFormatException before any SQL runs, and only the parsed
							// number is appended to the text.
							sb.append("FROM_UNIXTIME(dataInizio/1000) >= FROM_UNIXTIME(").append(Long.parseLong(fData1)).append("/1000) ");
						}
						sb.append(" and ");
						if( "".equals(fData2) )
						{
							sb.append("1=1 ");
						}
						else
						{
							sb.append("FROM_UNIXTIME(dataFine/1000) <= FROM_UNIXTIME(").append(Long.parseLong(fData2)).append("/1000) ");
						}
						sb.append(" ) ");
					}
					else
					{
						//data unica
						sb.append(" ").append(operatore).append(" ");
						sb.append( StringUtility.getSQLString("dataInizio", filtroData, false, false) );
					}
				}
			}
			
			// orderBy is appended verbatim after the filters, so it must be a valid ORDER BY
			// expression for the eventi table.
			if( orderBy != null && !"".equals(orderBy) ) {
				sb.append(" order by ").append(orderBy);
			}
			
			sth = conn.prepareStatement(sb.toString());
			// The statement is complete text with no bind parameters, so every filter value is
			// already part of the SQL string at this point.
			rs = sth.executeQuery();

			while (rs.next()) {
				int idEvento = rs.getInt("id");
				String owner = rs.getString("owner");
				mappaID_Owner.put(idEvento, owner);
			} //while
		}
		finally {
			// Close failures, including a null handle when prepareStatement itself threw, are
			// caught and ignored so that the original exception, if any, propagates.
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
			try {rs.close(); rs=null;} catch(Exception e){rs=null;} finally {rs=null;}
		}	
		
		// Runs after the result set is closed and removes entries from mappaID_Owner in place, so
		// only ids that survive it are returned.
		sistemaListaEventiVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);		
		
		return new LinkedList( mappaID_Owner.keySet() );
	}
	
	/**
	 * Loads full Evento beans for the given ids, in the same order as listaID. Each event triggers
	 * two more queries on the same connection, for its promemoria and its repetition, so n ids
	 * cost 1 + 2n statements. Ids with no row are simply absent from the result.
	 */
	public LinkedList getElencoEventiFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idObjectRif, nomeObjectRif, titolo, allDay, dataInizio, dataFine, tipoContatto, idContatto, descrizione, "); 
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append( StringUtility.getNomeTable("eventi") ).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			// MySQL FIELD(id, ...) sorts by each id's position in the quoted list, e.g. for ids
			// 7,3 it returns 7 before 3, which the id condition alone would not guarantee.
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while (rs.next()) {
				Evento evento = new Evento();

				//dati tabella
                evento.setId( rs.getInt("id") );
                evento.setIdObjectRif( rs.getInt("idObjectRif") );
                evento.setNomeObjectRif( rs.getString("nomeObjectRif") );
                evento.setTitolo( rs.getString("titolo") );
                evento.setAllDay( rs.getString("allDay") );
                evento.setDataInizio( rs.getString("dataInizio") );
                evento.setDataFine( rs.getString("dataFine") );
                evento.setTipoContatto( rs.getString("tipoContatto") );
                evento.setIdContatto( rs.getInt("idContatto") );
                evento.setDescrizione( rs.getString("descrizione") );
                evento.setOwner( rs.getString("owner") );
                evento.setOwnerModifica( rs.getString("ownerModifica") );
                evento.setTimeStampModifica( rs.getString("timeStampCreazione") );
                evento.setTimeStampModifica( rs.getString("timeStampModifica") );
                
                //carica anche i Promemoria dell'evento
                evento.setListaPromemoria( getElencoPromemoriaFromIdEvento(conn, evento.getId(), rb) );
                
                //carica anche la Ripetizione dell'evento
                evento.setRipetizione( getRipetizioneFromIdEvento(conn, evento.getId(), rb) );

				retVal.add(evento);
			} //while
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
			try {rs.close(); rs=null;} catch(Exception e){rs=null;} finally {rs=null;}
		}	

		return retVal;
	}
	
	/**
	 * Wraps the id in a one-element list and reuses the bulk loader; returns null when no row has
	 * that id, and the returned event includes its promemoria and repetition.
	 */
	public Evento getEventoFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {		
		Evento retVal = null;
		
		LinkedList listaIdEvento = new LinkedList();
		listaIdEvento.add(id);
		
		LinkedList listaEvento = getElencoEventiFromListaID(conn, listaIdEvento, rb);
		
		if( listaEvento != null && !listaEvento.isEmpty()) {
			retVal = (Evento)listaEvento.getFirst();
		}

		return retVal;
	}
	
	/**
	 * Inserts the event and returns its generated id, or -1 when nothing was inserted or no key
	 * came back. Both creation and modification timestamps are set to the current time here,
	 * whatever the bean holds. On success the id is written into evento, each promemoria and the
	 * repetition receive it as idEvento before their own inserts, and notifications are built
	 * last.
	 */
	public int insertEventoReturnID(Connection conn, Evento evento, ResourceBundle rb) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("eventi")).append(" ");
			sb.append("(idObjectRif, nomeObjectRif, titolo, allDay, dataInizio, dataFine, tipoContatto, idContatto, descrizione, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			
			// RETURN_GENERATED_KEYS is what lets getGeneratedKeys below return the auto-increment
			// id of the new row.
			sthInsert = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);			
			sthInsert.setInt(1, evento.getIdObjectRif() );
			sthInsert.setString(2, evento.getNomeObjectRif() );
			sthInsert.setString(3, evento.getTitolo() );
			sthInsert.setString(4, evento.getAllDay() );
			sthInsert.setString(5, evento.getDataInizio() );
			sthInsert.setString(6, evento.getDataFine() );
			sthInsert.setString(7, evento.getTipoContatto() );
			sthInsert.setInt(8, evento.getIdContatto() );
			sthInsert.setString(9, evento.getDescrizione() );
			sthInsert.setString(10, evento.getOwner() );
			sthInsert.setString(11, evento.getOwnerModifica() );
			sthInsert.setString(12, Long.toString(System.currentTimeMillis()) );
			sthInsert.setString(13, Long.toString(System.currentTimeMillis()) );
			
			int rowsInsert = sthInsert.executeUpdate();
			
			if( rowsInsert>0 ) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				// A single inserted row yields one generated key; the loop keeps the last key
				// read.
				while( rs.next() )
				{
					retVal = rs.getInt(1);
				}
			}
			
			// Children and notifications are written only when a key was obtained. Notifications
			// are built from a copy reloaded by id rather than from evento, because the in-memory
			// promemoria never receive their ids (insertPromemoriaReturnID's result is not stored)
			// and each notification must reference its promemoria's id.
			if (retVal != -1) {
				evento.setId(retVal);
				
				if( evento.getListaPromemoria() != null ) {
					Iterator iProm = evento.getListaPromemoria().iterator();
					while( iProm.hasNext() )
					{
						Promemoria prom = (Promemoria)iProm.next();
						prom.setIdEvento(retVal);						
						insertPromemoriaReturnID(conn, prom);
					}
				}
				
				if( evento.getRipetizione() != null ) {
					evento.getRipetizione().setIdEvento(retVal);
					insertRipetizioneReturnID(conn, evento.getRipetizione() );
				}
				
				//inserimento delle notifiche relative al promemoria
				insertNotificaPromemoriaFromEvento(conn, getEventoFromId(conn, retVal, rb), rb);
			}
		}
		finally {
			try {sthInsert.close(); sthInsert=null;} catch(Exception e){sthInsert=null;} finally {sthInsert = null;}
		}
		
		return retVal;
	}

	/**
	 * Saves the edited event only if its timeStampModifica still equals the stored value; a
	 * concurrent save that changed the row makes this update zero rows and return false, leaving
	 * children untouched. On success all notifications, promemoria and the repetition of the event
	 * are deleted and recreated from the bean, then notifications are rebuilt from a reloaded
	 * copy. owner and timeStampCreazione are not in the SET list, so they keep their stored
	 * values.
	 */
	public boolean updateEvento(Connection conn, Evento evento, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try {		
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append( StringUtility.getNomeTable("eventi") ).append(" set " );			
			sb.append("idObjectRif=?, nomeObjectRif=?, titolo=?, allDay=?, dataInizio=?, dataFine=?, tipoContatto=?, idContatto=?, descrizione=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			// Both the id and the previously read modification time must match; this is the
			// optimistic lock the whole method relies on.
			sb.append("WHERE id = ? and timeStampModifica=? ");

			sth = conn.prepareStatement(sb.toString());

			sth.setInt(1, evento.getIdObjectRif() );
			sth.setString(2, evento.getNomeObjectRif() );
			sth.setString(3, evento.getTitolo() );
			sth.setString(4, evento.getAllDay() );
			sth.setString(5, evento.getDataInizio() );
			sth.setString(6, evento.getDataFine() );
			sth.setString(7, evento.getTipoContatto() );
			sth.setInt(8, evento.getIdContatto() );
			sth.setString(9, evento.getDescrizione() );
			sth.setString(10, evento.getOwnerModifica() );
			sth.setString(11, Long.toString(System.currentTimeMillis()) );
			sth.setInt(12, evento.getId() );
			// This is the value read when the event was loaded, while parameter 11 writes a fresh
			// one, so a second update with the same unchanged bean no longer matches and returns
			// false.
			sth.setString(13, evento.getTimeStampModifica());
			
			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) {
				retVal = true;
			}
			
			if( retVal ) {
				//eliminazione di notifiche, promemoria e ripetizioni dell'evento originale
				deleteNotificheFromIdEvento(conn, evento.getId());
				// Runs after the notification delete, which locates notifications by joining
				// through these promemoria rows; removing the promemoria first would leave those
				// notifications unmatched.
				deletePromemoriaFromIdEvento(conn, evento.getId());
				deleteRipetizioniFromIdEvento(conn, evento.getId());
				
				//inserimento i nuovi promemoria e ripetizioni
				if( evento.getListaPromemoria() != null ) {
					Iterator iProm = evento.getListaPromemoria().iterator();
					while( iProm.hasNext() )
					{
						Promemoria prom = (Promemoria)iProm.next();
						// Each promemoria must already carry this event's id as idEvento, since
						// unlike insertEventoReturnID nothing sets it here; the same holds for the
						// repetition inserted below.
						insertPromemoriaReturnID(conn, prom);
					}
				}
				if( evento.getRipetizione() != null ) {
					insertRipetizioneReturnID(conn, evento.getRipetizione() );
				}
				
				//inserimento delle notifiche relative al promemoria
				insertNotificaPromemoriaFromEvento(conn, getEventoFromId(conn, evento.getId(), rb), rb);
			}
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
		}

		return retVal;		
	}

	/**
	 * Deletes the event row and, only if one was removed, its promemoria, repetition and
	 * notification rows. SQL errors are printed and reported as false instead of being thrown. The
	 * child deletes catch their own errors and their results are not checked, so true means only
	 * that the event row itself was removed.
	 */
	public boolean deleteEventoFromId(Connection conn, int idEvento) {
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try {
			String sql = "delete from " + StringUtility.getNomeTable("eventi") + " where id=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, idEvento);

			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
				
				//eliminazione di notifiche, promemoria e ripetizioni dell'evento originale
				deletePromemoriaFromIdEvento(conn, idEvento);
				deleteRipetizioniFromIdEvento(conn, idEvento);
				deleteNotificheFromIdEvento(conn, idEvento);
			}
		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
		}
		
		return retVal;	
	}
	
	/**
	 * Removes one promemoria by its own id; true only when a row was deleted, false also on an SQL
	 * error, which is printed. Notifications that point at it are not touched here.
	 */
	public boolean deletePromemoriaFromId(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try {
			String sql = "delete from " + StringUtility.getNomeTable("promemoria") + " where id=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);

			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
			}
		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
		}
		
		return retVal;	
	}
	
	/**
	 * Removes every promemoria of an event; false both when the event had none and on SQL error,
	 * so the flag cannot tell these apart.
	 */
	public boolean deletePromemoriaFromIdEvento(Connection conn, int idEvento) {
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try {
			String sql = "delete from " + StringUtility.getNomeTable("promemoria") + " where idEvento=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, idEvento);

			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
			}
		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
		}
		
		return retVal;	
	}
	
	/**
	 * Removes one repetition by its own id, using the same true/false convention as the other
	 * deletes.
	 */
	public boolean deleteRipetizioniFromId(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try {
			String sql = "delete from " + StringUtility.getNomeTable("ripetizioni") + " where id=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);

			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
			}
		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
		}
		
		return retVal;	
	}
	
	/**
	 * Removes the repetition rows of an event; false also when there were none.
	 */
	public boolean deleteRipetizioniFromIdEvento(Connection conn, int idEvento) {
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try {
			String sql = "delete from " + StringUtility.getNomeTable("ripetizioni") + " where idEvento=? ";

			sth = conn.prepareStatement(sql);
			sth.setInt(1, idEvento);

			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
			}
		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
		}
		
		return retVal;	
	}

	/**
	 * Deletes the notifications created for the promemoria of one event. Notifications reach
	 * events only through promemoria, via idObjectRif with nomeObjectRif 'EVENTO.Promemoria'. The
	 * WHERE on PROM.idEvento discards unmatched rows, so the outer join behaves as an inner one.
	 * The promemoria must therefore still exist when this runs.
	 */
	public boolean deleteNotificheFromIdEvento(Connection conn, int idEvento) {
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE NOTY.* from ").append(StringUtility.getNomeTable("notifiche")).append(" AS NOTY "); 
			sb.append("LEFT OUTER JOIN ").append(StringUtility.getNomeTable("promemoria")).append(" AS PROM ");
			sb.append("ON PROM.id = NOTY.idObjectRif and NOTY.nomeObjectRif = 'EVENTO.Promemoria' "); 
			sb.append("WHERE PROM.idEvento = ? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idEvento);

			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
			}
		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
		}
		
		return retVal;	
	}
	
	/**
	 * Deletes notifications whose promemoria no longer exists or has no event. Because the join
	 * also requires nomeObjectRif = 'EVENTO.Promemoria', any notification with a different
	 * nomeObjectRif finds no match and is deleted too. Returns true when at least one row was
	 * removed.
	 */
	public boolean cancellaNotificheInconsistenti(Connection conn) {
		boolean retVal = false;
		PreparedStatement sth = null;
		
		try {			
			StringBuilder sb = new StringBuilder();
			sb.append("DELETE NOTY.* FROM ").append(StringUtility.getNomeTable("notifiche")).append(" AS NOTY ");
			sb.append("LEFT OUTER JOIN ").append(StringUtility.getNomeTable("promemoria")).append(" AS PROM ");
			sb.append("ON PROM.id = NOTY.idObjectRif and NOTY.nomeObjectRif = 'EVENTO.Promemoria' ");
			sb.append("WHERE PROM.id is NULL or PROM.idEvento is NULL ");
			
			sth = conn.prepareStatement(sb.toString());

			int rows = sth.executeUpdate();
			if (rows > 0) {
				retVal = true;
			}
		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
		}
		
		return retVal;	
	}
	
	/**
	 * Creates one notification per pair of occurrence date and promemoria, timed earlier by the
	 * promemoria's lead time, and skips pairs already stored. Occurrences are the event start plus
	 * the repetition dates computed without a range, so an END_MAI_RIP rule contributes none here;
	 * aggiornaInDBNotificheSenzaTermina adds those per window. Errors, including a null promemoria
	 * list, are printed and stop the loop; the result is false on every path.
	 */
	public boolean insertNotificaPromemoriaFromEvento(Connection conn, Evento evento, ResourceBundle rb)
	{
		boolean retVal = false;
		
		try {
			if( evento != null) { 
				//lista delle date delle notifiche per l'evento in questione
				LinkedList listaDateNotifiche = new LinkedList();
				// The event's own start counts as the first occurrence, because the repetition
				// dates computed below never include the rule's starting date.
				listaDateNotifiche.add(evento.getDataInizio());		//data unica
				
				if( evento.getRipetizione() != null ) { //date ripetizioni evento
					// Null bounds make getDateRipetizioneInRangeDate return every occurrence of a
					// count- or date-terminated rule.
					listaDateNotifiche.addAll(getDateRipetizioneInRangeDate(evento.getRipetizione(),null,null));
				}
				
				Iterator iDateNoty = listaDateNotifiche.iterator();
				
				//ciclo per le date degli eventi
				while( iDateNoty.hasNext() ) {
					String dataNotificaTS = (String)iDateNoty.next();
					
					//ciclo per i promemoria dell'evento
					Iterator iProm = evento.getListaPromemoria().iterator();
					while( iProm.hasNext() )
					{
						Promemoria prom = (Promemoria)iProm.next();
						
						// Unit ids outside 1–4 leave millsSub at 0, so the notification falls
						// exactly at the occurrence time. Example: unit 2 with value 15 gives 15 ×
						// 60,000 = 900,000 ms, and an occurrence at 10,000,000 gets notification
						// data 9,100,000.
						long millsSub = 0;
						if( prom != null ) {
							//unita' di misura: 1=secondi, 2=minuti, 3=ore, 4=giorni
							if( prom.getIdUnitaMisuraAnticipo() == 1) {
								// The cast to long happens before the multiplication by the value,
								// so large day counts are computed in long arithmetic; the
								// constant factor 86,400,000 itself fits in an int.
								millsSub = 1000 * ((long)prom.getValoreAnticipo());
							}
							else if( prom.getIdUnitaMisuraAnticipo() == 2) {
								millsSub = 1000 * 60 * ((long)prom.getValoreAnticipo());
							}
							else if( prom.getIdUnitaMisuraAnticipo() == 3) {
								millsSub = 1000 * 60 * 60 * ((long)prom.getValoreAnticipo());
							}
							else if( prom.getIdUnitaMisuraAnticipo() == 4) {
								millsSub = 1000 * 60 * 60 * 24 * ((long)prom.getValoreAnticipo());
							}

							Notifica notify = new Notifica();
							notify.setData( Long.toString(Long.parseLong(dataNotificaTS) - millsSub) );
							notify.setIdObjectRif( prom.getId() );
							notify.setNomeObjectRif("EVENTO.Promemoria");
							// Both recipient and owner are the event owner, whoever owns the
							// promemoria.
							notify.setIdUser( evento.getOwner() );
							notify.setOwner( evento.getOwner() );
							// New notifications start in state 10, the one with the statoAttesa
							// locale keys; setNotificaLetta later moves a notification to state
							// 12.
							notify.setStato( getStatoNotificaFromId(10, rb) );

							// The duplicate check on user, time, promemoria id and object name
							// lets aggiornaInDBNotificheSenzaTermina call this repeatedly for
							// overlapping windows and add only missing rows.
							if( !isNotificaPresente(conn, notify)) {
								insertNotificaReturnID(conn, notify);
							}
						}
					}		
				}
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return retVal;	
	}
	
	/**
	 * Flattens an event into string values keyed by form field name, splitting each timestamp into
	 * a dd-MM-yyyy day and an HH:mm time. A null event yields an empty map. The reminder and
	 * repetition entries are localized summary sentences, not raw data.
	 */
	public HashMap getMappaDatiEventoPerForm(Evento evento, ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();

		if( evento != null ) {
			retVal.put("id", Integer.toString(evento.getId()) );
			retVal.put("idObjectRif", Integer.toString(evento.getIdObjectRif()) );
			retVal.put("nomeObjectRif", evento.getNomeObjectRif() );
			retVal.put("titolo", evento.getTitolo() );
			retVal.put("allDay", evento.getAllDay() );
			retVal.put("dataInizio",  StringUtility.getDataFromTimeStamp(evento.getDataInizio(),"dd-MM-yyyy") );
			retVal.put("dataFine", StringUtility.getDataFromTimeStamp(evento.getDataFine(),"dd-MM-yyyy") );
			// All-day events get a fixed "10:00" for both times instead of the stored hour.
			if( "SI".equals(evento.getAllDay()) ) {
				retVal.put("timeInizio", "10:00");
				retVal.put("timeFine", "10:00");
			}
			else {
				retVal.put("timeInizio",  StringUtility.getDataFromTimeStamp(evento.getDataInizio(),"HH:mm") );
				retVal.put("timeFine",  StringUtility.getDataFromTimeStamp(evento.getDataFine(),"HH:mm") );
			}
			retVal.put("tipoContatto", evento.getTipoContatto() );
			retVal.put("descrizione", evento.getDescrizione() );
			retVal.put("idContatto", Integer.toString(evento.getIdContatto()) );
			retVal.put("owner", evento.getOwner() );
			retVal.put("timeStampCreazione", evento.getTimeStampCreazione() );
			// Stored under "timeModifica", the same key the promemoria and repetition form maps
			// use.
			retVal.put("timeModifica", evento.getTimeStampModifica() );
			retVal.put("msgPromemoria", getMsgRiepilogoPromemoria(evento.getListaPromemoria(),rb) );
			retVal.put("msgRipetizioni", getMsgRiepilogoRpetizione(evento.getRipetizione(),rb) );
		}
		
		return retVal;
	}
	
	/**
	 * Counts promemoria by tipo and fills the counts into the locale template
	 * gestEvento.msgPromemoria at $SMS, $MAIL and $NOTY; other tipi are not counted. Example: two
	 * SMS_PROM and one MAIL_PROM give 2, 1 and 0. A null or empty list returns the
	 * gestEvento.nessunPromemoria text instead.
	 */
	public String getMsgRiepilogoPromemoria(LinkedList listaPromemoria, ResourceBundle rb) {
		String retVal = StringUtility.getStrLocale(rb, "gestEvento.nessunPromemoria", "");

		if( listaPromemoria == null || listaPromemoria.isEmpty() ) {
			//nessun promemoria valorizzato
		}
		else {
			int countSMS = 0;
			int countMail = 0;
			int countNoty = 0;
			
			Iterator iMP = listaPromemoria.iterator();
			
			while( iMP.hasNext() ) {
				Promemoria prom = (Promemoria)iMP.next();
				
				if( "SMS_PROM".equals(prom.getTipo()) ) {
					countSMS++;
				}
				else if( "MAIL_PROM".equals(prom.getTipo()) ) {
					countMail++;
				}
				else if( "NOTIFY_PROM".equals(prom.getTipo()) ) {
					countNoty++;
				}
			}
			
			retVal = StringUtility.getStrLocale(rb, "gestEvento.msgPromemoria", "");
			// replaceAll takes a regex, so the dollar sign in the pattern is escaped; the
			// replacement is a plain number and needs no escaping.
			retVal = retVal.replaceAll("\\$SMS", Integer.toString(countSMS));
			retVal = retVal.replaceAll("\\$MAIL", Integer.toString(countMail));
			retVal = retVal.replaceAll("\\$NOTY", Integer.toString(countNoty));			
		}
		
		return retVal;
	}
	
	/**
	 * Builds a one-line summary of the form "every N <unit> <weekdays>, <end>" by filling
	 * placeholders in a fixed template with locale words. A null rule or an empty tipoRipetizione
	 * returns the gestEvento.nessunaRipetizioni text. With an unrecognised tipoRipetizione,
	 * including null, the $STR_TIPO_RIP and $SEL_GG_RIP markers stay in the text.
	 */
	public String getMsgRiepilogoRpetizione(Ripetizione ripetizione, ResourceBundle rb) {
		String retVal = StringUtility.getStrLocale(rb, "gestEvento.nessunaRipetizioni", "");

		if( ripetizione == null || "".equals(ripetizione.getTipoRipetizione())) {
			//nessuna ripetizione valorizzata
		}
		else {
			retVal = "$OGNI $VAL_RIP $STR_TIPO_RIP $SEL_GG_RIP $TERMINA";
			retVal = retVal.replaceAll("\\$OGNI", StringUtility.getStrLocale(rb, "gestEvento.msgRiepilogo.ogni", ""));
			retVal = retVal.replaceAll("\\$VAL_RIP", Integer.toString(ripetizione.getValoreRipetizione()));
			
			//termina
			String strTermina = "";
			// END_OCCORRENZE_RIP appends the count, e.g. ", 5 " plus the volte word; END_DATA_RIP
			// appends the end date as dd-MM-yyyy; any other tipoTermina appends nothing.
			if( "END_OCCORRENZE_RIP".equals(ripetizione.getTipoTermina())) {
				strTermina = ", " + ripetizione.getValoreTermina() + " " + StringUtility.getStrLocale(rb, "gestEvento.msgRiepilogo.volte", "");
			}
			else if( "END_DATA_RIP".equals(ripetizione.getTipoTermina())) {
				strTermina = ", " + StringUtility.getStrLocale(rb, "gestEvento.msgRiepilogo.finoal", "") + " " 
							 + StringUtility.getDataFromTimeStamp(ripetizione.getValoreTermina(),"dd-MM-yyyy");
			}
			retVal = retVal.replaceAll("\\$TERMINA", strTermina);
			
			//gestione ripetizione
			if( "GIORNO_RIP".equals(ripetizione.getTipoRipetizione())) {
				retVal = retVal.replaceAll("\\$STR_TIPO_RIP", StringUtility.getStrLocale(rb, "gestEvento.msgRiepilogo.giorni", ""));
				retVal = retVal.replaceAll("\\$SEL_GG_RIP", "");
			}
			else if( "MESE_RIP".equals(ripetizione.getTipoRipetizione())) {
				retVal = retVal.replaceAll("\\$STR_TIPO_RIP", StringUtility.getStrLocale(rb, "gestEvento.msgRiepilogo.mesi", ""));
				retVal = retVal.replaceAll("\\$SEL_GG_RIP", "");
			}
			else if( "WEEK_RIP".equals(ripetizione.getTipoRipetizione())) {
				retVal = retVal.replaceAll("\\$STR_TIPO_RIP", StringUtility.getStrLocale(rb, "gestEvento.msgRiepilogo.weeks", ""));
				String elencoGgWeekSelezionati = "";
				
				// Weekday names come from one comma-separated locale string indexed from 0. The
				// selection "0,2" picks the first and third names, which are listed in locale
				// order whatever the stored order.
				String[] giorniWeek = StringUtility.getStrLocale(rb, "gestEvento.giorniSettimana", "").split(",");
				LinkedList listaIndexDayWeekSel = StringUtility.getListaFromString(ripetizione.getSelezionePerRipetizione(),",");
				
				for(int iDay = 0; iDay < giorniWeek.length; iDay++) {
					if( listaIndexDayWeekSel.contains(Integer.toString(iDay))) {
						elencoGgWeekSelezionati = elencoGgWeekSelezionati + ("".equals(elencoGgWeekSelezionati) ? giorniWeek[iDay] : "," + giorniWeek[iDay]);
					}
				}
				
				retVal = retVal.replaceAll("\\$SEL_GG_RIP", elencoGgWeekSelezionati);
			}
			else if( "ANNO_RIP".equals(ripetizione.getTipoRipetizione())) {
				retVal = retVal.replaceAll("\\$STR_TIPO_RIP", StringUtility.getStrLocale(rb, "gestEvento.msgRiepilogo.anni", ""));
				retVal = retVal.replaceAll("\\$SEL_GG_RIP", "");
			}
		}
		
		return retVal;
	}
	
	/**
	 * Copies a promemoria into form strings; a null promemoria gives an empty map.
	 */
	public HashMap getMappaDatiPromemoriaPerForm(Promemoria promemoria) throws SQLException {
		HashMap retVal = new HashMap();

		if( promemoria != null ) {
			retVal.put("id", Integer.toString(promemoria.getId()) );
			retVal.put("idEvento", Integer.toString(promemoria.getIdEvento()) );
			retVal.put("tipo", promemoria.getTipo() );
			retVal.put("parametro", promemoria.getParametro() );
			retVal.put("idUnitaMisuraAnticipo", Integer.toString(promemoria.getIdUnitaMisuraAnticipo()) );
			retVal.put("valoreAnticipo", Integer.toString(promemoria.getValoreAnticipo()) );
			retVal.put("owner", promemoria.getOwner() );
			retVal.put("timeStampCreazione", promemoria.getTimeStampCreazione() );
			retVal.put("timeModifica", promemoria.getTimeStampModifica() );
		}
			
		return retVal;
	}
	
	/**
	 * Copies the event's repetition rule into form strings, formatting its start as dd-MM-yyyy; an
	 * empty map when there is no event or no rule.
	 */
	public HashMap getMappaDatiRipetizioniPerForm(Evento evento) throws SQLException {
		HashMap retVal = new HashMap();

		if( evento != null && evento.getRipetizione() != null ) {
			Ripetizione ripetizione = evento.getRipetizione();
			
			retVal.put("id", Integer.toString(ripetizione.getId()) );
			retVal.put("idEvento", Integer.toString(ripetizione.getIdEvento()) );
			retVal.put("dataInizio",  StringUtility.getDataFromTimeStamp(ripetizione.getDataInizio(),"dd-MM-yyyy") );
			retVal.put("tipoRipetizione", ripetizione.getTipoRipetizione() );
			retVal.put("valoreRipetizione", Integer.toString(ripetizione.getValoreRipetizione()) );
			retVal.put("selezionePerRipetizione", ripetizione.getSelezionePerRipetizione() );
			retVal.put("tipoTermina", ripetizione.getTipoTermina() );
			// valoreTermina defaults to empty. A count goes there, while an end date is formatted
			// into the separate key valoreDataTermina, so each form field receives only the kind
			// of value it expects.
			retVal.put("valoreTermina", "");
			if( "END_DATA_RIP".equals(ripetizione.getTipoTermina()) ) {
				retVal.put("valoreDataTermina",  StringUtility.getDataFromTimeStamp(ripetizione.getValoreTermina(),"dd-MM-yyyy") );
			}
			else if( "END_OCCORRENZE_RIP".equals(ripetizione.getTipoTermina()) ) {
				retVal.put("valoreTermina", ripetizione.getValoreTermina() );
			}
			retVal.put("owner", ripetizione.getOwner() );
			retVal.put("timeStampCreazione", ripetizione.getTimeStampCreazione() );
			retVal.put("timeModifica", ripetizione.getTimeStampModifica() );
		}
			
		return retVal;
	}
	
	/**
	 * Validates an event before saving and returns field key → localized message; an empty map
	 * means no problem was found. A later check writing the same key overwrites the earlier
	 * message. A missing or non-numeric timestamp, or a null reached by a check, jumps to the
	 * handlers, which add the key "nullo" alongside any messages already collected and skip the
	 * remaining checks.
	 */
	public HashMap getElencoInfoEventoNonValidi(Connection conn, Evento evento, ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		
		try {			
			//controlli EVENTO
			if( "".equals(evento.getDataInizio()) ) {
				// Without a start date none of the other checks run.
				String msg = StringUtility.getStrLocale(rb, "gestEvento.inserireDataInizio", "");
				retVal.put("datatInizio", msg);
			}
			else {
				// An empty end date passes here; the end-before-start comparison only runs when
				// both timestamps are present.
				if( !"".equals(evento.getDataFine()) ) {
					long timeStampDataInizio = Long.parseLong(evento.getDataInizio());
					long timeStampDataFine = Long.parseLong(evento.getDataFine());
					
					if( timeStampDataFine < timeStampDataInizio) {
						String msg = StringUtility.getStrLocale(rb, "gestEvento.dataFinePrecedente", "");
						retVal.put("dataFine", msg);
					}
				}

				//controlli PROMEMORIA
				if( evento.getListaPromemoria() != null ) {
					Iterator iterProm = evento.getListaPromemoria().iterator();
					
					while( iterProm.hasNext()) {
						Promemoria prom = (Promemoria)iterProm.next();
						
						if( "SMS_PROM".equals(prom.getTipo()) ) {
							//verifica se inserito un numero di cellulare valido
							if( !prom.getParametro().matches("\\d{1,}")) {
								String msg = StringUtility.getStrLocale(rb, "gestEvento.mobileNonValido", "");
								retVal.put("parametro", msg);
							}
							
							//verifico che l'utente abbia l'abilitazione allo specifico permesso InvioSms
							if( !new GestionePermessi().isUserAbilitato(conn, prom.getOwner(), "InvioSms",rb) ) {
								String msg = StringUtility.getStrLocale(rb, "gestEvento.nonAutorizzatoSMS", "");
								// The permission message uses "parametro_1" so it does not
								// overwrite a number-format message stored under "parametro".
								retVal.put("parametro" + "_" + "1", msg);
							}
						}
						else if( "MAIL_PROM".equals(prom.getTipo()) ) {
							// Requires a local part, an @ and a domain whose last label has at
							// least two letters.
							if( !prom.getParametro().matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
								String msg = StringUtility.getStrLocale(rb, "gestEvento.MailNonValida", "");
								retVal.put("parametro", msg);
							}
							
							//verifico che l'utente abbia l'abilitazione allo specifico permesso InvioMail
							if( !new GestionePermessi().isUserAbilitato(conn, prom.getOwner(), "InvioMail",rb) ) {
								String msg = StringUtility.getStrLocale(rb, "gestEvento.nonAutorizzatoMail", "");
								// Same key as the format message, so for mail a missing permission
								// replaces the format error instead of adding to it.
								retVal.put("parametro", msg);
							}
						}
					}
				}
				
				//controlli RIPETIZIONI
				if( evento.getRipetizione() != null ) {
					//TERMINA 
					if( "END_OCCORRENZE_RIP".equals(evento.getRipetizione().getTipoTermina()) ) {
						try {
							// Only checks that the count parses as an int; the value itself is
							// discarded.
							Integer.parseInt(evento.getRipetizione().getValoreTermina());
						} 
						catch(Exception e) {
							String msg = StringUtility.getStrLocale(rb, "gestEvento.valoreTerminaNonNumero", "");
							retVal.put("valoreTermina", msg);
						}						
					}
					else if( "END_DATA_RIP".equals(evento.getRipetizione().getTipoTermina()) ) {
						try { 
							// Only checks that the end date parses in dd-MM-yyyy; the timestamp is
							// discarded.
							StringUtility.getTimeStampFromData(evento.getRipetizione().getValoreTermina(), "dd-MM-yyyy");
						}
						catch(Exception e) {
							String msg = StringUtility.getStrLocale(rb, "gestEvento.valoreTerminaNonData", "");
							retVal.put("dataTerminaRepit", msg);
						}
					}
					
					// Unlike the first comparison, an empty dataFine is not skipped here:
					// Long.parseLong("") throws and the NumberFormatException handler adds
					// "nullo".
					long timeStampDataInizio = Long.parseLong(evento.getDataInizio());
					long timeStampDataFine = Long.parseLong(evento.getDataFine());
					
					if( timeStampDataFine < timeStampDataInizio) {
						String msg = StringUtility.getStrLocale(rb, "gestEvento.dataFinePrecedente", "");
						retVal.put("dataFine", msg);
					}
				}
			}
		}
		catch(NumberFormatException nfE) {
			nfE.printStackTrace();
			
			String msg = StringUtility.getStrLocale(rb, "gestEvento.nullo", "");
			retVal.put("nullo", msg);
		}
		catch(NullPointerException npE) {
			npE.printStackTrace();
			
			String msg = StringUtility.getStrLocale(rb, "gestEvento.nullo", "");
			retVal.put("nullo", msg);			
		}
		
		return retVal;
	}
	
	/**
	 * Returns the promemoria of one event in database order, or an empty list when it has none.
	 */
	public LinkedList getElencoPromemoriaFromIdEvento(Connection conn, int idEvento, ResourceBundle rb) throws SQLException {		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idEvento, tipo, parametro, idUnitaMisuraAnticipo, valoreAnticipo, "); 
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append( StringUtility.getNomeTable("promemoria") ).append(" ");
			sb.append("WHERE idEvento=? ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idEvento);
			
			rs = sth.executeQuery();

			while (rs.next()) {
				Promemoria promemoria = new Promemoria();

				//dati tabella
				promemoria.setId( rs.getInt("id") );
                promemoria.setIdEvento( rs.getInt("idEvento") );
                promemoria.setTipo( rs.getString("tipo") );
                promemoria.setParametro( rs.getString("parametro") );
                promemoria.setIdUnitaMisuraAnticipo( rs.getInt("idUnitaMisuraAnticipo") );
                promemoria.setValoreAnticipo( rs.getInt("valoreAnticipo") );
                promemoria.setOwner( rs.getString("owner") );
                promemoria.setOwnerModifica( rs.getString("ownerModifica") );
                promemoria.setTimeStampModifica( rs.getString("timeStampCreazione") );
                promemoria.setTimeStampModifica( rs.getString("timeStampModifica") );
                
				retVal.add(promemoria);
			} //while
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
			try {rs.close(); rs=null;} catch(Exception e){rs=null;} finally {rs=null;}
		}	

		return retVal;
	}
	
	/**
	 * Inserts one promemoria with fresh creation and modification times and returns its generated
	 * id, or -1 when no row or key came back. The id is not written back into the bean, so callers
	 * that need it must use the return value or reload the event.
	 */
	public int insertPromemoriaReturnID(Connection conn, Promemoria promemoria) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
				
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("promemoria")).append(" ");
			sb.append("(idEvento, tipo, parametro, idUnitaMisuraAnticipo, valoreAnticipo, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?) ");

			sthInsert = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);			
			sthInsert.setInt(1, promemoria.getIdEvento() );
			sthInsert.setString(2, promemoria.getTipo() );
			sthInsert.setString(3, promemoria.getParametro() );
			sthInsert.setInt(4, promemoria.getIdUnitaMisuraAnticipo() );
			sthInsert.setInt(5, promemoria.getValoreAnticipo() );
			sthInsert.setString(6, promemoria.getOwner() );
			sthInsert.setString(7, promemoria.getOwnerModifica() );
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()) );
			sthInsert.setString(9, Long.toString(System.currentTimeMillis()) );
			
			int rowsInsert = sthInsert.executeUpdate();
			
			if( rowsInsert>0 ) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while( rs.next() )
				{
					retVal = rs.getInt(1);
				}
			}			
		}
		finally {
			try {sthInsert.close(); sthInsert=null;} catch(Exception e){sthInsert=null;} finally {sthInsert = null;}
		}
		
		return retVal;
	}
	
	
	/**
	 * Returns the event's repetition rule, or null when it has none; if several rows match, the
	 * loop keeps the last one read.
	 */
	public Ripetizione getRipetizioneFromIdEvento(Connection conn, int idEvento, ResourceBundle rb) throws SQLException {		
		PreparedStatement sth = null;
		ResultSet rs = null;
		Ripetizione retVal = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idEvento, tipoRipetizione, valoreRipetizione, "); 
			sb.append("dataInizio, selezionePerRipetizione, tipoTermina, valoreTermina, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append( StringUtility.getNomeTable("ripetizioni") ).append(" ");
			sb.append("WHERE idEvento=? ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idEvento);
			
			rs = sth.executeQuery();

			while (rs.next()) {
				retVal = new Ripetizione();

				//dati tabella
				retVal.setId( rs.getInt("id") );
                retVal.setIdEvento( rs.getInt("idEvento") );
                retVal.setTipoRipetizione( rs.getString("tipoRipetizione") );
                retVal.setValoreRipetizione( rs.getInt("valoreRipetizione") );
                retVal.setDataInizio( rs.getString("dataInizio") );
                retVal.setSelezionePerRipetizione( rs.getString("selezionePerRipetizione") );
                retVal.setTipoTermina( rs.getString("tipoTermina") );
                retVal.setValoreTermina( rs.getString("valoreTermina") );
                retVal.setOwner( rs.getString("owner") );
                retVal.setOwnerModifica( rs.getString("ownerModifica") );
                retVal.setTimeStampModifica( rs.getString("timeStampCreazione") );
                retVal.setTimeStampModifica( rs.getString("timeStampModifica") );
			} //while
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
			try {rs.close(); rs=null;} catch(Exception e){rs=null;} finally {rs=null;}
		}	

		return retVal;
	}
	
	/**
	 * Lists repetition rules that start on or before dataFine (epoch ms as a string), optionally
	 * limited to one owner and one tipoTermina. There is no lower bound, because a rule that began
	 * long ago can still produce occurrences inside the window; getDateRipetizioneInRangeDate does
	 * the exact filtering.
	 */
	public LinkedList getElencoRipetizioniFromRangeDate(Connection conn, String dataFine, String owner, String tipoTermina) throws SQLException {		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idEvento, tipoRipetizione, valoreRipetizione, "); 
			sb.append("dataInizio, selezionePerRipetizione, tipoTermina, valoreTermina, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append( StringUtility.getNomeTable("ripetizioni") ).append(" ");
			sb.append("WHERE ( ");
			sb.append("FROM_UNIXTIME(dataInizio/1000) <= FROM_UNIXTIME(?/1000) ");
			sb.append(" ) ");
			
			//filtro su owner
			boolean filtroOwner = owner != null  && !"".equals(owner);
			if( filtroOwner ) {
				sb.append(" and owner = ?  ");
			}
			
			//filtro su tipo Termina
			boolean filtroTipoTermina = tipoTermina != null && !"".equals(tipoTermina);
			if( filtroTipoTermina ) {
				sb.append(" and tipoTermina = ? ");
			}
			
			sth = conn.prepareStatement(sb.toString());
			// The index advances only for placeholders actually appended, so with owner null and
			// tipoTermina "END_MAI_RIP" the tipoTermina value binds to parameter 2.
			int indiceParametro = 1;
			sth.setString(indiceParametro++, dataFine);
			if( filtroOwner ) {
				sth.setString(indiceParametro++, owner);
			}
			if( filtroTipoTermina ) {
				sth.setString(indiceParametro++, tipoTermina);
			}
			
			rs = sth.executeQuery();

			while (rs.next()) {
				Ripetizione ripetizione = new Ripetizione();

				//dati tabella
				ripetizione.setId( rs.getInt("id") );
                ripetizione.setIdEvento( rs.getInt("idEvento") );
                ripetizione.setTipoRipetizione( rs.getString("tipoRipetizione") );
                ripetizione.setValoreRipetizione( rs.getInt("valoreRipetizione") );
                ripetizione.setDataInizio( rs.getString("dataInizio") );
                ripetizione.setSelezionePerRipetizione( rs.getString("selezionePerRipetizione") );
                ripetizione.setTipoTermina( rs.getString("tipoTermina") );
                ripetizione.setValoreTermina( rs.getString("valoreTermina") );
                ripetizione.setOwner( rs.getString("owner") );
                ripetizione.setOwnerModifica( rs.getString("ownerModifica") );
                ripetizione.setTimeStampModifica( rs.getString("timeStampCreazione") );
                ripetizione.setTimeStampModifica( rs.getString("timeStampModifica") );
                
				retVal.add(ripetizione);
			} //while
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
			try {rs.close(); rs=null;} catch(Exception e){rs=null;} finally {rs=null;}
		}	

		return retVal;		
	}
	
	/**
	 * Expands a repetition rule into occurrence timestamps (epoch ms strings), starting from the
	 * rule's dataInizio and stepping by its type and value. The starting date itself is never
	 * included; callers add the event's own start separately. When both bounds are non-empty only
	 * dates within them are kept, and END_MAI_RIP rules produce dates only in that case, since
	 * they have no end of their own. A null rule gives an empty list.
	 */
	public LinkedList getDateRipetizioneInRangeDate(Ripetizione ripetizione, String dataInizioTS, String dataFineTS) throws SQLException {
		LinkedList retVal = new LinkedList();
		
		boolean rangeDate = false;
		long tsRangeInizio = 0; 
		long tsRangeFine = 0;
		// Either bound null or empty disables range filtering altogether.
		if( dataInizioTS != null && dataFineTS != null && !"".equals(dataInizioTS) && !"".equals(dataFineTS) ) {
			rangeDate = true;
			tsRangeInizio = Long.parseLong(dataInizioTS);
			tsRangeFine = Long.parseLong(dataFineTS);
		}
		
		if( ripetizione != null) {			
			// GregorianCalendar uses the default time zone and locale, so day, week, month and
			// year steps follow local calendar rules, including daylight-saving shifts.
			GregorianCalendar dataCalcolo = new GregorianCalendar();
			//inizializzo la data calcolo con la data di inizio dell'evento
			dataCalcolo.setTimeInMillis(Long.parseLong(ripetizione.getDataInizio()));
			
			LinkedList listaIndexDayWeekSel = StringUtility.getListaIntegerFromString(ripetizione.getSelezionePerRipetizione(),",");
			//incremento di due i valori della lista dei giorni selezionati (compatibilita':java.util.Calendar,GregorianCalendar), la domenica (6) diventa 1
			for(int i=0; i<listaIndexDayWeekSel.size(); i++) {
				// Stored indices 0–6 start from Monday; (i+1)%7+1 maps them to Calendar constants:
				// 0 → 2 (MONDAY), 5 → 7 (SATURDAY), 6 → 7%7+1 = 1 (SUNDAY).
				listaIndexDayWeekSel.set(i, new Integer( (((Integer)listaIndexDayWeekSel.get(i)).intValue()+1)%7+1 ));
			}
			
			// Count termination. The loop runs from 1 to occorrenze-1, so a count of 3 with
			// GIORNO_RIP value 2 from day D yields D+2 and D+4, the event start being the first
			// occurrence. An unparseable count stays 0 and yields no dates.
			if( "END_OCCORRENZE_RIP".equals(ripetizione.getTipoTermina())) {
				int occorrenze = 0;
				try {
					occorrenze = Integer.parseInt(ripetizione.getValoreTermina());
				}
				catch (Exception e) {
					//in caso di errore lascio come valore per le occorrenze 0				
					e.printStackTrace();
				}
				
				//calcolo nuova data incrementando tot volte il valore della ripetizione del tipo di ripetizioni
				for(int i=1; i<occorrenze; i++ ) {
					//calcolo la nuova data
					if( "GIORNO_RIP".equals(ripetizione.getTipoRipetizione())) {
						dataCalcolo.add(Calendar.DAY_OF_MONTH, ripetizione.getValoreRipetizione());
					}
					else if( "WEEK_RIP".equals(ripetizione.getTipoRipetizione())) {
						// With weekdays selected, the value is not used: the date moves one day at
						// a time to the next selected weekday, e.g. from a Monday with Monday and
						// Thursday selected it lands on Thursday. Without a selection it jumps
						// whole weeks by the value.
						if( !"".equals(ripetizione.getSelezionePerRipetizione()) ) {
							//la ripetizione riguarda i giorni della settimana specifiche
							dataCalcolo.add(Calendar.DAY_OF_MONTH, 1);
							while( !listaIndexDayWeekSel.contains(dataCalcolo.get(Calendar.DAY_OF_WEEK))) {
								//gg non selezionato
								dataCalcolo.add(Calendar.DAY_OF_MONTH, 1);
							}
						}
						else {
							//ripetizione SETTIMANA
							dataCalcolo.add(Calendar.WEEK_OF_MONTH, ripetizione.getValoreRipetizione());
						}
					}
					else if( "MESE_RIP".equals(ripetizione.getTipoRipetizione())) {
						dataCalcolo.add(Calendar.MONTH, ripetizione.getValoreRipetizione());
					}
					else if( "ANNO_RIP".equals(ripetizione.getTipoRipetizione())) {
						dataCalcolo.add(Calendar.YEAR, ripetizione.getValoreRipetizione());
					}
					
					//devo verificare se la data rientra nel range selezionato
					long tsDataCal = dataCalcolo.getTimeInMillis();
					// Without a range every computed date is kept; with one, dates outside it are
					// skipped but still count towards occorrenze.
					if( !rangeDate ||
						(tsDataCal >= tsRangeInizio && tsDataCal <= tsRangeFine) ) {
						retVal.add(Long.toString(tsDataCal));
					}
				}
			}
			else if( "END_DATA_RIP".equals(ripetizione.getTipoTermina())) {
				// The stored end timestamp is moved to 23:59 of its day, so an occurrence at any
				// earlier time on the last day is still included.
				String dataFine = StringUtility.getDataFromTimeStamp(ripetizione.getValoreTermina(),"dd-MM-yyyy");
				long tsFineRip = Long.parseLong(StringUtility.getTimeStampFromData(dataFine + " 23:59","dd-MM-yyyy HH:mm"));

				//calcolo nuova data incrementando tot volte il valore della ripetizione del tipo di ripetizioni
				while( dataCalcolo.getTimeInMillis() <= tsFineRip ) {
					//calcolo la nuova data
					if( "GIORNO_RIP".equals(ripetizione.getTipoRipetizione())) {
						// The step comes before the check, so the loop ends right after a computed
						// date passes tsFineRip; that last date is dropped by the condition below.
						dataCalcolo.add(Calendar.DAY_OF_MONTH, ripetizione.getValoreRipetizione());
					}
					else if( "WEEK_RIP".equals(ripetizione.getTipoRipetizione())) {
						if( !"".equals(ripetizione.getSelezionePerRipetizione()) ) {
							//la ripetizione riguarda i giorni della settimana specifiche
							dataCalcolo.add(Calendar.DAY_OF_MONTH, 1);
							while( !listaIndexDayWeekSel.contains(dataCalcolo.get(Calendar.DAY_OF_WEEK))) {
								//gg non selezionato
								dataCalcolo.add(Calendar.DAY_OF_MONTH, 1);
							}
						}
						else {
							//ripetizione SETTIMANA
							dataCalcolo.add(Calendar.WEEK_OF_MONTH, ripetizione.getValoreRipetizione());
						}
					}
					else if( "MESE_RIP".equals(ripetizione.getTipoRipetizione())) {
						dataCalcolo.add(Calendar.MONTH, ripetizione.getValoreRipetizione());
					}
					else if( "ANNO_RIP".equals(ripetizione.getTipoRipetizione())) {
						dataCalcolo.add(Calendar.YEAR, ripetizione.getValoreRipetizione());
					}
					
					//devo verificare se la data rientra nel range selezionato e non supera la data di termine
					long tsDataCal = dataCalcolo.getTimeInMillis();
					if( tsDataCal <= tsFineRip &&
					   (!rangeDate ||
					   (tsDataCal >= tsRangeInizio && tsDataCal <= tsRangeFine)) ) {
						retVal.add(Long.toString(tsDataCal));
					}
				}
			}
			else if( "END_MAI_RIP".equals(ripetizione.getTipoTermina())) {
				//La ripetizione e' solo nel range selezionato
				if( rangeDate ) {
					//calcolo nuova data incrementando tot volte il valore della ripetizione del tipo di ripetizioni
					while( dataCalcolo.getTimeInMillis() <= tsRangeFine ) {
						//calcolo la nuova data
						if( "GIORNO_RIP".equals(ripetizione.getTipoRipetizione())) {
							dataCalcolo.add(Calendar.DAY_OF_MONTH, ripetizione.getValoreRipetizione());
						}
						else if( "WEEK_RIP".equals(ripetizione.getTipoRipetizione())) {
							if( !"".equals(ripetizione.getSelezionePerRipetizione()) ) {
								//la ripetizione riguarda i giorni della settimana specifiche
								dataCalcolo.add(Calendar.DAY_OF_MONTH, 1);
								while( !listaIndexDayWeekSel.contains(dataCalcolo.get(Calendar.DAY_OF_WEEK))) {
									//gg non selezionato
									dataCalcolo.add(Calendar.DAY_OF_MONTH, 1);
								}
							}
							else {
								//ripetizione SETTIMANA
								dataCalcolo.add(Calendar.WEEK_OF_MONTH, ripetizione.getValoreRipetizione());
							}
						}
						else if( "MESE_RIP".equals(ripetizione.getTipoRipetizione())) {
							dataCalcolo.add(Calendar.MONTH, ripetizione.getValoreRipetizione());
						}
						else if( "ANNO_RIP".equals(ripetizione.getTipoRipetizione())) {
							dataCalcolo.add(Calendar.YEAR, ripetizione.getValoreRipetizione());
						}
						
						//devo verificare se la data rientra nel range selezionato
						long tsDataCal = dataCalcolo.getTimeInMillis();
						// The loop stops once a date passes tsRangeFine; dates before
						// tsRangeInizio are stepped through but not kept, so a rule that started
						// long before the window costs one step per skipped occurrence.
						if( tsDataCal >= tsRangeInizio && tsDataCal <= tsRangeFine ) {
							retVal.add(Long.toString(tsDataCal));
						}
					}
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Produces virtual Evento copies for the occurrences of repeating events inside the window, to
	 * be shown alongside stored events. Each copy keeps the original's id, title and duration but
	 * has its start moved to the occurrence and its repetition removed, so it is not expanded
	 * again. owner limits the rules to one owner; null or empty reads every owner's rules.
	 */
	public LinkedList getElencoEventiFromRipetizioneInRangeDate(Connection conn, String dataInizioTS, String dataFineTS, String owner, ResourceBundle rb) throws SQLException {
		LinkedList retVal = new LinkedList();
		
		LinkedList listaRipRange = getElencoRipetizioniFromRangeDate(conn,dataFineTS,owner,null);
		Iterator iRip = listaRipRange.iterator();
		
		while( iRip.hasNext() ) {
			Ripetizione ripetizione = (Ripetizione)iRip.next();
			
			//ottengo la lista delle date ottenute dalla ripetizione compatibili alla data inizio e fine
			LinkedList listaDateRipetizione = getDateRipetizioneInRangeDate(ripetizione, dataInizioTS, dataFineTS);
			
			Evento eventoOrig = getEventoFromId(conn, ripetizione.getIdEvento(),rb);
			if( eventoOrig != null ) {
				// Duration is preserved: an event from 10,000,000 to 13,600,000 lasts 3,600,000
				// ms, so a copy starting at 20,000,000 ends at 23,600,000.
				long diffIniEnd = Long.parseLong(eventoOrig.getDataFine()) - Long.parseLong(eventoOrig.getDataInizio());
				
				//ciclo su lista date
				Iterator iDateRip = listaDateRipetizione.iterator();
				while( iDateRip.hasNext() ) {
					String dataTS = (String)iDateRip.next();
					
					// The copy is modified right after, so this relies on Utility.clone returning
					// an object separate from eventoOrig, keeping the original unchanged across
					// iterations.
					Evento evento = (Evento)Utility.clone(eventoOrig);
					evento.setDataInizio(dataTS);
					evento.setDataFine(Long.toString(Long.parseLong(dataTS) + diffIniEnd));
					evento.setRipetizione(null);
					
					retVal.add(evento);
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Writes notifications for open-ended (END_MAI_RIP) repetitions within one window, since
	 * insertNotificaPromemoriaFromEvento cannot enumerate an endless rule by itself. For each
	 * occurrence it builds a shifted copy of the event and passes it in; existing notifications
	 * are skipped there, so overlapping windows add only new rows. Each rule's event must exist,
	 * because a null event makes the duration computation throw.
	 */
	public void aggiornaInDBNotificheSenzaTermina(Connection conn, String dataInizioTS, String dataFineTS, ResourceBundle rb) throws SQLException {
		LinkedList listaRipRangeMAI = getElencoRipetizioniFromRangeDate(conn,dataFineTS,null, "END_MAI_RIP");
		
		Iterator iRip = listaRipRangeMAI.iterator();
		while( iRip.hasNext() ) {
			Ripetizione ripetizione = (Ripetizione)iRip.next();
			
			//ottengo la lista delle date ottenute dalla ripetizione compatibili alla data inizio e fine
			LinkedList listaDateRipetizione = getDateRipetizioneInRangeDate(ripetizione, dataInizioTS, dataFineTS);
			
			Evento eventoOrig = getEventoFromId(conn, ripetizione.getIdEvento(),rb);
			long diffIniEnd = Long.parseLong(eventoOrig.getDataFine()) - Long.parseLong(eventoOrig.getDataInizio());
			
			//ciclo su lista date
			Iterator iDateRip = listaDateRipetizione.iterator();
			while( iDateRip.hasNext() ) {
				String dataTS = (String)iDateRip.next();
				
				Evento evento = (Evento)Utility.clone(eventoOrig);
				evento.setDataInizio(dataTS);
				evento.setDataFine(Long.toString(Long.parseLong(dataTS) + diffIniEnd));
				evento.setRipetizione(null);
				
				//inserimento delle notifiche relative al promemoria
				insertNotificaPromemoriaFromEvento(conn, evento, rb);
			}
		}
	}
	
	/**
	 * True when a notification for the same user, timestamp, object id and object name already
	 * exists; this keeps notification generation from creating duplicates.
	 */
	public boolean isNotificaPresente(Connection conn, Notifica notifica) throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		try {			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append( StringUtility.getNomeTable("notifiche") ).append(" ");
			sb.append("WHERE idUser = ? ");
			sb.append("and data = ? ");
			sb.append("and idObjectRif = ? ");
			sb.append("and nomeObjectRif=? ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, notifica.getIdUser());
			sth.setString(2, notifica.getData());
			sth.setInt(3, notifica.getIdObjectRif());
			sth.setString(4, notifica.getNomeObjectRif());
			
			rs = sth.executeQuery();

			while (rs.next()) {
				if( rs.getInt(1) > 0 ) {
					retVal = true;
				}
			} //while
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
			try {rs.close(); rs=null;} catch(Exception e){rs=null;} finally {rs=null;}
		}	
		
		return retVal;
	}
	
	/**
	 * Inserts one repetition rule with fresh timestamps and returns the generated id, or -1; as
	 * with promemoria, the id is not stored in the bean.
	 */
	public int insertRipetizioneReturnID(Connection conn, Ripetizione ripetizione) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
				
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("ripetizioni")).append(" ");
			sb.append("(idEvento, tipoRipetizione, valoreRipetizione, dataInizio, ");
			sb.append("selezionePerRipetizione, tipoTermina, valoreTermina, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?) ");

			sthInsert = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);			
			sthInsert.setInt(1, ripetizione.getIdEvento() );
			sthInsert.setString(2, ripetizione.getTipoRipetizione() );
			sthInsert.setInt(3, ripetizione.getValoreRipetizione() );
			sthInsert.setString(4, ripetizione.getDataInizio() );
			sthInsert.setString(5, ripetizione.getSelezionePerRipetizione() );
			sthInsert.setString(6, ripetizione.getTipoTermina() );
			sthInsert.setString(7, ripetizione.getValoreTermina() );
			sthInsert.setString(8, ripetizione.getOwner() );
			sthInsert.setString(9, ripetizione.getOwnerModifica() );
			sthInsert.setString(10, Long.toString(System.currentTimeMillis()) );
			sthInsert.setString(11, Long.toString(System.currentTimeMillis()) );
			
			int rowsInsert = sthInsert.executeUpdate();
			
			if( rowsInsert>0 ) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while( rs.next() )
				{
					retVal = rs.getInt(1);
				}
			}			
		}
		finally {
			try {sthInsert.close(); sthInsert=null;} catch(Exception e){sthInsert=null;} finally {sthInsert = null;}
		}
		
		return retVal;
	}
	
	
	
	/**
	 * Returns ids of notifications matching the search filters, keeping only those whose event
	 * idUser may see. Visibility is decided on the owner of the promemoria behind each
	 * notification, through the same sistemaListaEventiVisibili filter used for events. The
	 * "fTipoPromemoria" entry restricts the result to one promemoria tipo.
	 */
	public LinkedList getElencoIDNotifiche(Connection conn, HashMap mappaNotificheSearch, String idUser, HashMap mappaCondivisione, String orderBy) throws SQLException {		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap mappaID_IdEvento = new LinkedHashMap();
		LinkedHashMap mappaIdEvento_Owner = new LinkedHashMap();
		Notifica notificaSearch = (mappaNotificheSearch != null) ? (Notifica)mappaNotificheSearch.get("fOggetto") : null;
		String tipoPromemoria = (mappaNotificheSearch != null) ? (String)mappaNotificheSearch.get("fTipoPromemoria") : null;
		String operatore = "and";

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT NOTY.id, PROM.owner, PROM.idEvento ");			
			sb.append("FROM ").append(StringUtility.getNomeTable("notifiche")).append(" AS NOTY LEFT OUTER JOIN ").append(StringUtility.getNomeTable("promemoria")).append(" AS PROM ");
			sb.append("ON PROM.id = NOTY.idObjectRif and NOTY.nomeObjectRif = 'EVENTO.Promemoria' ");
			
			if( "and".equalsIgnoreCase(operatore))
			{
				sb.append("WHERE 1=1 ");
			}
			else
			{
				sb.append("WHERE 1!=1 ");
			}

			// Filtering on PROM.tipo also drops notifications without a matching promemoria, since
			// their PROM columns are NULL.
			if( tipoPromemoria != null ) {
				sb.append(" ").append(operatore).append(" ");
				sb.append( StringUtility.getSQLString("PROM.tipo", tipoPromemoria, false, false) );
				
			}
			
			if( notificaSearch != null ) {
				//filtro idUser
				String filtroUser = (notificaSearch.getIdUser() != null) ? notificaSearch.getIdUser() : "";				
				if( !"".equals(filtroUser)) {	
					sb.append(" ").append(operatore).append(" ");
					sb.append( StringUtility.getSQLString("NOTY.idUser", filtroUser, false, false) );
				}
				
				//filtro idStato
				String filtroStato = (notificaSearch.getStato() != null) ? Integer.toString(notificaSearch.getStato().getId()) : "";				
				if( !"".equals(filtroStato)) {	
					sb.append(" ").append(operatore).append(" ");
					sb.append( StringUtility.getSQLString("NOTY.idStato", filtroStato, false, false) );
				}
				
				//filtro data
				String filtroData = "";
				if( notificaSearch.getData() != null && !"".equals(notificaSearch.getData())) {
					filtroData = notificaSearch.getData();
				}
				if( !"".equals(filtroData)) {
					// Same "start-end" convention as in getElencoIDEvento, here applied to
					// NOTY.data for both bounds.
					if( filtroData.contains("-") ) {
						String[] strTmp = (filtroData).split("-");
						String fData1 = (strTmp.length>0) ? strTmp[0] : "";
						String fData2 = (strTmp.length>1) ? strTmp[1] : "";
						
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						if( "".equals(fData1) )
						{
							sb.append("1=1 ");
						}
						else
						{
							sb.append("FROM_UNIXTIME(NOTY.data/1000) >= FROM_UNIXTIME(").append(Long.parseLong(fData1)).append("/1000) ");
						}
						sb.append(" and ");
						if( "".equals(fData2) )
						{
							sb.append("1=1 ");
						}
						else
						{
							sb.append("FROM_UNIXTIME(NOTY.data/1000) <= FROM_UNIXTIME(").append(Long.parseLong(fData2)).append("/1000) ");
						}
						sb.append(" ) ");
					}
					else
					{
						//data unica
						sb.append(" ").append(operatore).append(" ");
						sb.append( StringUtility.getSQLString("NOTY.data", filtroData, false, false) );
					}
				}
			}
			
			if( orderBy != null && !"".equals(orderBy) ) {
				sb.append(" order by ").append(orderBy);
			}
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while (rs.next()) {
				// Rows without a promemoria read idEvento as 0 and owner as null, since getInt
				// returns 0 for SQL NULL. Several notifications of one event collapse to a single
				// entry in mappaIdEvento_Owner.
				int idNotifica = rs.getInt("id");
				String owner = rs.getString("owner");
				mappaID_IdEvento.put(idNotifica, rs.getInt("idEvento"));
				mappaIdEvento_Owner.put(rs.getInt("idEvento"), owner);
			} //while
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
			try {rs.close(); rs=null;} catch(Exception e){rs=null;} finally {rs=null;}
		}	
			
		//la visibilita' e la condivisione sono quelle dell'evento del promemoria
		sistemaListaEventiVisibili(conn, idUser, mappaCondivisione, mappaIdEvento_Owner);
		// Removing through values() deletes the whole entry, so a notification is dropped whenever
		// the visibility filter dropped its event id; with idUser null nothing is dropped.
		Iterator iter = mappaID_IdEvento.values().iterator();
		while( iter.hasNext() ) {
			if( !mappaIdEvento_Owner.containsKey(iter.next()) ) {
				iter.remove();
			}
		}
		
		return new LinkedList( mappaID_IdEvento.keySet() );
	}
	
	/**
	 * Loads Notifica beans for the ids in the order of listaID, turning idStato into a localized
	 * Stato; an idStato that getStatoNotificaFromId does not know leaves the state null.
	 */
	public LinkedList getElencoNotificheFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idUser, data, idObjectRif, nomeObjectRif, idStato, "); 
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append( StringUtility.getNomeTable("notifiche") ).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while (rs.next()) {
				Notifica notify = new Notifica();

				//dati tabella
				notify.setId( rs.getInt("id") );
                notify.setIdUser( rs.getString("idUser") );
                notify.setData( rs.getString("data") );
                notify.setIdObjectRif( rs.getInt("idObjectRif") );
                notify.setNomeObjectRif( rs.getString("nomeObjectRif") );
                notify.setStato( getStatoNotificaFromId(rs.getInt("idStato"), rb) );
                notify.setOwner( rs.getString("owner") );
                notify.setOwnerModifica( rs.getString("ownerModifica") );
                notify.setTimeStampModifica( rs.getString("timeStampCreazione") );
                notify.setTimeStampModifica( rs.getString("timeStampModifica") );

				retVal.add(notify);
			} //while
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
			try {rs.close(); rs=null;} catch(Exception e){rs=null;} finally {rs=null;}
		}	

		return retVal;
	}
	
	/**
	 * One-id wrapper over the bulk loader; null when the id is not found.
	 */
	public Notifica getNotificaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException {		
		Notifica retVal = null;
		
		LinkedList listaIdNotifica = new LinkedList();
		listaIdNotifica.add(id);
		
		LinkedList listaNotifica = getElencoNotificheFromListaID(conn, listaIdNotifica, rb);
		
		if( listaNotifica != null && !listaNotifica.isEmpty()) {
			retVal = (Notifica)listaNotifica.getFirst();
		}

		return retVal;
	}
	
	/**
	 * Maps each notification id, in listaID order, to the full event of its promemoria. Each row
	 * triggers a full event load with its own promemoria and repetition queries. A notification
	 * without a promemoria reads idEvento as 0 and gets whatever loading event id 0 returns.
	 */
	public LinkedHashMap getMappaEventiFromListaIDNotifica(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT PROM.idEvento AS idEvento, NOTY.id AS idNotify ");
			sb.append("FROM ").append(StringUtility.getNomeTable("notifiche")).append(" AS NOTY LEFT OUTER JOIN ").append(StringUtility.getNomeTable("promemoria")).append(" AS PROM ");
			sb.append("ON PROM.id = NOTY.idObjectRif and NOTY.nomeObjectRif = 'EVENTO.Promemoria' ");			
			sb.append("WHERE ").append(StringUtility.getSQLString("NOTY.id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(NOTY.id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while (rs.next()) {
				Integer idEvento = rs.getInt("idEvento");
				Integer idNotifica = rs.getInt("idNotify");
				retVal.put(idNotifica,getEventoFromId(conn,idEvento,rb));
			} //while
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
			try {rs.close(); rs=null;} catch(Exception e){rs=null;} finally {rs=null;}
		}	

		return retVal;
	}
	
	/**
	 * Moves a notification to state 12 and refreshes its modification time; true when the id
	 * existed. No timestamp check is made, so the last write wins.
	 */
	public boolean setNotificaLetta(Connection conn, int id) throws SQLException {		
		PreparedStatement sth = null;
		boolean retVal = false;

		try {		
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append( StringUtility.getNomeTable("notifiche") ).append(" set " );			
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());

			//stato 12 = notificata
			sth.setInt(1, 12);
			sth.setString(2, Long.toString(System.currentTimeMillis()) );
			sth.setInt(3, id );

			int rowsUpdate = sth.executeUpdate();

			if (rowsUpdate != 0) {
				retVal = true;
			}
								
		}
		finally {
			try {sth.close(); sth=null;} catch(Exception e){sth=null;} finally {sth=null;}
		}
		
		return retVal;	
	}
	
	/**
	 * Inserts a notification and returns its generated id or -1. The Stato must be set, since its
	 * id is read unconditionally; ownerModifica is taken from the bean as given.
	 */
	public int insertNotificaReturnID(Connection conn, Notifica notifica) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal = -1;
				
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("notifiche")).append(" ");
			sb.append("(idUser, data, idObjectRif, nomeObjectRif, idStato, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?) ");

			sthInsert = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);			
			sthInsert.setString(1, notifica.getIdUser() );
			sthInsert.setString(2, notifica.getData() );
			sthInsert.setInt(3, notifica.getIdObjectRif() );
			sthInsert.setString(4, notifica.getNomeObjectRif() );
			sthInsert.setInt(5, notifica.getStato().getId() );
			sthInsert.setString(6, notifica.getOwner() );
			sthInsert.setString(7, notifica.getOwnerModifica() );
			sthInsert.setString(8, Long.toString(System.currentTimeMillis()) );
			sthInsert.setString(9, Long.toString(System.currentTimeMillis()) );
			
			int rowsInsert = sthInsert.executeUpdate();
			
			if( rowsInsert>0 ) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while( rs.next() )
				{
					retVal = rs.getInt(1);
				}
			}			
		}
		finally {
			try {sthInsert.close(); sthInsert=null;} catch(Exception e){sthInsert=null;} finally {sthInsert = null;}
		}
		
		return retVal;
	}
	
	
	/**
	 * Renders the event behind a notification as an HTML table styled per promemoria tipo, or as
	 * plain text for SMS. The notification tells which promemoria fired, and that promemoria's
	 * lead time is added back to the notification time to show when the occurrence happens.
	 * Exceptions are printed and whatever was built so far is returned.
	 */
	public String getHtmlEvento(Connection conn, Evento evento, int idNotifica, ResourceBundle rb) {
		StringBuilder strHtml = new StringBuilder();
		
		try {
			String tipoPromemoria = "";
			String dataNotificaTS = "";
			if( evento != null) {			
				//cerco il promemoria interessato 
				Notifica notifica = getNotificaFromId(conn, idNotifica, rb);
				// Only notifications of kind EVENTO.Promemoria are matched against the event's
				// promemoria; for others tipoPromemoria stays empty and the table keeps its plain
				// classes.
				if( notifica != null && "EVENTO.Promemoria".equals(notifica.getNomeObjectRif()) ) {					
					Iterator iProm = evento.getListaPromemoria().iterator();
					while(iProm.hasNext()) {
						Promemoria prom = (Promemoria)iProm.next();
						if( prom != null && prom.getId() == notifica.getIdObjectRif()) {
							tipoPromemoria = prom.getTipo();
							
							long millsAdd = 0;
							if( prom != null ) {
								//unita' di misura: 1=secondi, 2=minuti, 3=ore, 4=giorni
								if( prom.getIdUnitaMisuraAnticipo() == 1) {
									millsAdd = 1000 * ((long)prom.getValoreAnticipo());
								}
								else if( prom.getIdUnitaMisuraAnticipo() == 2) {
									millsAdd = 1000 * 60 * ((long)prom.getValoreAnticipo());
								}
								else if( prom.getIdUnitaMisuraAnticipo() == 3) {
									millsAdd = 1000 * 60 * 60 * ((long)prom.getValoreAnticipo());
								}
								else if( prom.getIdUnitaMisuraAnticipo() == 4) {
									millsAdd = 1000 * 60 * 60 * 24 * ((long)prom.getValoreAnticipo());
								}
								
								// Reverses the subtraction done when notifications are created: a
								// 900,000 ms lead with notification data 9,100,000 shows
								// 10,000,000. That is the actual occurrence, which for a repeated
								// event differs from evento's dataInizio.
								dataNotificaTS = Long.toString(Long.parseLong(notifica.getData()) + millsAdd);
							}							
						}
					}
				}
				
				String tableTips = "";
				String labelTips = "class="+"labelTips";
				String titoloTips = "class="+"textTips";
				String textTips = "class="+"textTips";
				
				// MAIL_PROM replaces the class attributes with inline style attributes;
				// NOTIFY_PROM keeps the classes and adds a bold dark blue title; any other tipo,
				// including no match, keeps the plain classes.
				if( !"SMS_PROM".equals(tipoPromemoria) ) {
					if( "MAIL_PROM".equals(tipoPromemoria) ) {
						tableTips = "style=" + "'text-align:left;font-family: Arial;font-size: 12px;font-weight: normal;border: 0px solid black;color: black;'";
						labelTips = "style=" + "'vertical-align:top;font-size: 12px;font-weight: normal;border: 0px solid black;color: gray;'";
						textTips = "style=" + "'vertical-align:top;text-align:left;font-family: Arial;font-size: 12px;font-weight:bold;border: 0px solid black;'";
						titoloTips = "style=" + "'vertical-align:top;font-size: 16px;font-weight:bold;border: 0px solid black;color:blue;'";
					}
					else if( "NOTIFY_PROM".equals(tipoPromemoria) ) {
						titoloTips = titoloTips + " style=" + "'font-weight:bold;color:darkblue;'";
					}
				}
				
				strHtml.append("<table ").append(tableTips).append(">");
				
				strHtml.append("<tr><td ").append(labelTips).append(">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.titolo", ""));
				strHtml.append("</td><td ").append(titoloTips).append(">");
				// The title is HTML-escaped before newlines become <br />, so the inserted tag is
				// not itself escaped.
				strHtml.append(escapeHtml(evento.getTitolo()).replaceAll("\n", "<br />"));
				strHtml.append("</td></tr>");
				
				String dataInizio = StringUtility.getDataFromTimeStamp(evento.getDataInizio(), "dd-MM-yyyy");
				String dataFine = StringUtility.getDataFromTimeStamp(evento.getDataFine(), "dd-MM-yyyy");
				String dataQuando = StringUtility.getDataFromTimeStamp(dataNotificaTS, "dd-MM-yyyy");
				
				if( !"SI".equals(evento.getAllDay()) ) {
					dataInizio = StringUtility.getDataFromTimeStamp(evento.getDataInizio(), "dd-MM-yyyy HH:mm");
					dataFine = StringUtility.getDataFromTimeStamp(evento.getDataFine(), "dd-MM-yyyy HH:mm");
					dataQuando = StringUtility.getDataFromTimeStamp(dataNotificaTS, "dd-MM-yyyy HH:mm");
				}
				
				strHtml.append("<tr><td ").append(labelTips).append(">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.quando", ""));
				strHtml.append("</td><td " + textTips + ">");
				strHtml.append( dataQuando );
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td colspan='2'>&nbsp;</td></tr>");
				
				strHtml.append("<tr><td ").append(labelTips).append(">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.dataInizio", ""));
				strHtml.append("</td><td " + textTips + ">");
				strHtml.append( dataInizio );
				strHtml.append("</td></tr>");

				strHtml.append("<tr><td ").append(labelTips).append(">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.dataFine", ""));
				strHtml.append("</td><td ").append(textTips).append(">");
				strHtml.append( dataFine );
				strHtml.append("</td></tr>");
				
				//**Controllo se è presente un contatto (cliente o fornitore)
				if( "Cliente".equals(evento.getTipoContatto()) ) {
					// A failed contact lookup only drops the contact row; the rest of the table is
					// still built.
					try {
						GestioneClienti gestCli = new GestioneClienti();
						Cliente contattoCliente = gestCli.getClienteFromId(conn, evento.getIdContatto(), rb);
						
						if( contattoCliente != null) {							
							strHtml.append("<tr><td ").append(labelTips).append(">");
							strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.contatto", ""));
							strHtml.append("<br />(");
							strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.cliente", ""));
							strHtml.append(")");
							strHtml.append("</td><td ").append(textTips).append(">");
							strHtml.append( contattoCliente.getNome());
							strHtml.append("&nbsp;");
							strHtml.append( contattoCliente.getCognome() );
							strHtml.append("</td></tr>");
						}							
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				else if( "Fornitore".equals(evento.getTipoContatto()) ) {
					try {
						GestioneFornitori gestFor = new GestioneFornitori();
						Fornitore contattoFornitore = gestFor.getFornitoreFromId(conn, evento.getIdContatto(), rb);
						
						if( contattoFornitore != null) {							
							strHtml.append("<tr><td ").append(labelTips).append(">");
							strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.contatto", ""));
							strHtml.append("<br />(");
							strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.fornitore", ""));
							strHtml.append(")");
							strHtml.append("</td><td ").append(textTips).append(">");
							strHtml.append( contattoFornitore.getNome());
							strHtml.append("&nbsp;");
							strHtml.append( contattoFornitore.getCognome() );
							strHtml.append("</td></tr>");
						}							
					}
					catch(Exception e) {}
				}
				
				//Descrizione
				strHtml.append("<tr><td ").append(labelTips).append(">");
				strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.descrizione", ""));
				strHtml.append("</td><td ").append(textTips).append(">");
				strHtml.append( escapeHtml(evento.getDescrizione()).replaceAll("\n", "<br />") );
				strHtml.append("</td></tr>");
				
				//** Tipo promemoria 
				if( "NOTIFY_PROM".equals(tipoPromemoria) ) {
					//Promemoria
					strHtml.append("<tr><td ").append(labelTips).append(">");
					// Only in-app notifications show the promemoria and repetition summaries.
					strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.promemoria", ""));
					strHtml.append("</td><td ").append(textTips).append(">");
					strHtml.append( getMsgRiepilogoPromemoria(evento.getListaPromemoria(),rb) );
					strHtml.append("</td></tr>");
					
					//Ripetizioni
					strHtml.append("<tr><td ").append(labelTips).append(">");
					strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.ripetizioni", ""));
					strHtml.append("</td><td ").append(textTips).append(">");
					strHtml.append( getMsgRiepilogoRpetizione(evento.getRipetizione(), rb) );
					strHtml.append("</td></tr>");
				}
				
				strHtml.append("</table>");
				
				// For SMS the whole HTML table is discarded and replaced by the title, the Quando
				// label and the occurrence time separated by newlines; the title is not
				// HTML-escaped in this form.
				if( "SMS_PROM".equals(tipoPromemoria) ) {
					strHtml = new StringBuilder();
					strHtml.append(evento.getTitolo());
					strHtml.append("\n");
					strHtml.append(StringUtility.getStrLocale(rb, "gestEvento.quando", ""));
					strHtml.append(":\n");
					strHtml.append( dataQuando );
				}
			} 
			else if( "SMS_PROM".equals(tipoPromemoria) ) {
				strHtml = new StringBuilder(StringUtility.getStrLocale(rb, "getNotificaView.nonTrovata", ""));
			}
			else {
				// A null event yields a one-cell table with the not-found message.
				strHtml.append("<table>");
				strHtml.append("<tr><td align=left class=textTips>");
				strHtml.append(StringUtility.getStrLocale(rb, "getNotificaView.nonTrovata", ""));
				strHtml.append("</td></tr>");
				strHtml.append("</table>");
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return strHtml.toString();
	}
	
	/**
	 * Removes, in place, the events idUser may not see. An event stays if its owner is among the
	 * users visible to idUser, or if the event is shared as "read" or "write". For kept shared
	 * events the share mode is recorded in mappaCondivisione under the event id, when that map is
	 * given. A null idUser or a null event map skips all filtering.
	 */
	public void sistemaListaEventiVisibili(Connection conn, String idUser, HashMap mappaCondivisione, LinkedHashMap mappaId_OwnerEvento) throws SQLException {
		if( idUser != null ) {
			GestioneUtente gestUtente = new GestioneUtente();
			GestionePermessi gestPerm = new GestionePermessi();
			
			//IDUSER DEGLI UTENTI PER CUI IDUSER E' ABILITATO			
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			
			if( mappaId_OwnerEvento != null ) {
				LinkedList listaID = new LinkedList(mappaId_OwnerEvento.keySet());
				// Sharing entries are keyed by the event id as a String, hence the
				// idEvento.toString() lookup below.
				HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Evento");
			
				Iterator iter = mappaId_OwnerEvento.keySet().iterator();
				while( iter.hasNext() ) {
					Integer idEvento = (Integer)iter.next();
					String owner = (String)mappaId_OwnerEvento.get(idEvento);
	
					if( !StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner) ) {
						String azioneCondivisa = (String)mappaCondivisi.get(idEvento.toString());
						
						if( "read".equals(azioneCondivisa) || 
							"write".equals(azioneCondivisa) ) {
							
							if( mappaCondivisione != null ) {
								mappaCondivisione.put(idEvento, azioneCondivisa);
							}
						}
						else {
							// Iterator.remove on the keySet deletes the entry from the caller's
							// map, which is how callers receive the filtered result.
							iter.remove();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the lead-time units offered for choice, keyed by id in the order minutes (2), hours
	 * (3), days (4). Seconds (1) are handled by getUnitaTempoFromId and by the notification
	 * arithmetic but are not offered here.
	 */
	public LinkedHashMap getElencoUnitaTempo(ResourceBundle rb) throws SQLException {
		LinkedHashMap retVal = new LinkedHashMap();
		UnitaTempo unitaTempo = null;
	
		unitaTempo = new UnitaTempo();
		unitaTempo.setId(2);
		unitaTempo.setCodice("mm");
		unitaTempo.setNome(StringUtility.getStrLocale(rb, "minuti.nome", ""));
		unitaTempo.setDescrizione(StringUtility.getStrLocale(rb, "minuti.descrizione", ""));
		retVal.put(unitaTempo.getId(), unitaTempo);
		
		unitaTempo = new UnitaTempo();
		unitaTempo.setId(3);
		unitaTempo.setCodice("hh");
		unitaTempo.setNome(StringUtility.getStrLocale(rb, "ore.nome", ""));
		unitaTempo.setDescrizione(StringUtility.getStrLocale(rb, "ore.descrizione", ""));
		retVal.put(unitaTempo.getId(), unitaTempo);
		
		unitaTempo = new UnitaTempo();
		unitaTempo.setId(4);
		unitaTempo.setCodice("gg");
		unitaTempo.setNome(StringUtility.getStrLocale(rb, "giorni.nome", ""));
		unitaTempo.setDescrizione(StringUtility.getStrLocale(rb, "giorni.descrizione", ""));
		retVal.put(unitaTempo.getId(), unitaTempo);
		
		return retVal;
	}
	
	/**
	 * Builds the unit for ids 1–4 with localized texts; any other id gives null.
	 */
	public UnitaTempo getUnitaTempoFromId(int id, ResourceBundle rb) {
		UnitaTempo retVal = new UnitaTempo();
		
		switch( id ) {
			case 1 :
				retVal.setId(id);
				retVal.setCodice("ss");
				retVal.setNome(StringUtility.getStrLocale(rb, "secondi.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "secondi.descrizione", ""));
				break;
				
			case 2 :
				retVal.setId(id);
				retVal.setCodice("mm");
				retVal.setNome(StringUtility.getStrLocale(rb, "minuti.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "minuti.descrizione", ""));
				break;
				
			case 3 :
				retVal.setId(id);
				retVal.setCodice("hh");
				retVal.setNome(StringUtility.getStrLocale(rb, "ore.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "ore.descrizione", ""));
				break;
				
			case 4 :
				retVal.setId(id);
				retVal.setCodice("gg");
				retVal.setNome(StringUtility.getStrLocale(rb, "giorni.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "giorni.descrizione", ""));
				break;
				
			default : 
				retVal = null;
		}
		
		return retVal;
	}
	
	/**
	 * Returns the three notification states 10, 11 and 12 with localized texts; it is a HashMap,
	 * so iteration order is not fixed.
	 */
	public HashMap getElencoStatoNotifica(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		Stato statoNotif = null;
	
		statoNotif = new Stato();
		statoNotif.setId(10);
		statoNotif.setNome(StringUtility.getStrLocale(rb, "statoAttesa.nome", ""));
		statoNotif.setDescrizione(StringUtility.getStrLocale(rb, "statoAttesa.descrizione", ""));
		retVal.put(statoNotif.getId(), statoNotif);
		
		statoNotif = new Stato();
		statoNotif.setId(11);
		statoNotif.setNome(StringUtility.getStrLocale(rb, "statoPerso.nome", ""));
		statoNotif.setDescrizione(StringUtility.getStrLocale(rb, "statoPerso.descrizione", ""));
		retVal.put(statoNotif.getId(), statoNotif);
		
		statoNotif = new Stato();
		statoNotif.setId(12);
		statoNotif.setNome(StringUtility.getStrLocale(rb, "statoNotificato.nome", ""));
		statoNotif.setDescrizione(StringUtility.getStrLocale(rb, "statoNotificato.descrizione", ""));
		retVal.put(statoNotif.getId(), statoNotif);
		
		return retVal;
	}
	
	/**
	 * Builds the state for ids 0, 10, 11 or 12, where 0 is the search-all entry rather than a
	 * stored state. Other ids give null, which getElencoNotificheFromListaID then stores as the
	 * notification's state.
	 */
	public Stato getStatoNotificaFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();
		
		switch( id ) {
			case 0 :
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
				break;
				
			case 10 :
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAttesa.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAttesa.descrizione", ""));
				break;
				
			case 11 :
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoPerso.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoPerso.descrizione", ""));
				break;
				
			case 12 :
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoNotificato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoNotificato.descrizione", ""));
				break;
				
			default : 
				retVal = null;
		}
		
		return retVal;
	}
	
	/**
	 * Serialises events to a JSON array of objects with id, title and start, plus end and colours
	 * for multi-day items. Times are formatted as local yyyy-MM-dd'T'HH:mm:ss with no zone. A null
	 * or empty list gives an empty string rather than "[]".
	 */
	public String getJSONEventi( LinkedList listaEventi, ResourceBundle rb ) {
		StringBuilder strJSON = new StringBuilder();
		
		if( listaEventi != null && !listaEventi.isEmpty() ) {
			strJSON.append("[");
			
			for( int index=0; index < listaEventi.size(); index++ ) {
				Evento evento = (Evento)listaEventi.get(index);
				
				if( evento != null ) {
					StringBuilder sb = new StringBuilder();

					// A comma precedes every element after the first position of the list.
					if( index> 0 ) {
						sb.append(", ");
					}					
					
					String dataInizio = StringUtility.getDataFromTimeStamp(evento.getDataInizio(), "yyyy-MM-dd");
					String dataFine = StringUtility.getDataFromTimeStamp(evento.getDataFine(), "yyyy-MM-dd");				
					sb.append("{");					
					sb.append(" \"id\": \"").append(evento.getId()).append("\" ");
					sb.append(", ");
					sb.append(" \"title\": \"").append(escapeJSON(evento.getTitolo())).append("\" ");
					
					if( "SI".equals(evento.getAllDay()) ) {
						// All-day starts are moved to midnight by formatting the day and parsing
						// it back, dropping the stored time of day.
						String dataInizioJSON = StringUtility.getDataFromTimeStamp(
										StringUtility.getTimeStampFromData(dataInizio,"yyyy-MM-dd"),
										"yyyy-MM-dd'T'HH:mm:ss");
						sb.append(", ");
						sb.append(" \"start\": \"").append(dataInizioJSON).append("\" ");						
						// A multi-day all-day event gets an exclusive end at midnight after its
						// last day: from day A to day C the end is day C+1 at 00:00. A single-day
						// all-day event gets no end.
						if( !dataInizio.equals( dataFine ) ) {
							String dataFineMulti = StringUtility.getDataFromTimeStamp(
												   StringUtility.getDataTSAddGGFromDataTS(evento.getDataFine(), 1), 
												   "yyyy-MM-dd");
							String dataFineMultiJSON = StringUtility.getDataFromTimeStamp(
												   StringUtility.getTimeStampFromData(dataFineMulti,"yyyy-MM-dd"),
												   "yyyy-MM-dd'T'HH:mm:ss");
							sb.append(", ");
							sb.append(" \"end\": \"").append(dataFineMultiJSON).append("\" ");
							
							//colore dell'evento periodo di piu' di un giorno
							sb.append(", ");
							sb.append(" \"backgroundColor\": \"#9BCB74\" ");
							sb.append(", ");
							sb.append(" \"textColor\": \"white\" ");
						}
						
						//colore del bordo per l'evento giornaliero
						sb.append(", ");
						sb.append(" \"borderColor\": \"orange\" ");
						
					}
					else {	//evento con orario
						String dataTimeInizioJSON = StringUtility.getDataFromTimeStamp(evento.getDataInizio(), "yyyy-MM-dd'T'HH:mm:ss");
						String dataTimeFineJSON = StringUtility.getDataFromTimeStamp(evento.getDataFine(), "yyyy-MM-dd'T'HH:mm:ss");
						
						sb.append(", ");
						sb.append(" \"start\": \"").append(dataTimeInizioJSON).append("\" ");						
						// Timed events only get an end when they cross days; a same-day timed
						// event is sent with start only.
						if( !dataInizio.equals( dataFine ) ) {
							sb.append(", ");
							sb.append(" \"end\": \"").append(dataTimeFineJSON).append("\" ");
							
							//colore dell'evento periodo di piu' di un giorno
							sb.append(", ");
							sb.append(" \"backgroundColor\": \"#9BCB74\" ");
							sb.append(", ");
							sb.append(" \"textColor\": \"white\" ");
						}
					}					
					sb.append("}");					
					strJSON.append(sb.toString());
				}
			}			
			strJSON.append("]");
		}
		
		return strJSON.toString();
	}
	
	/**
	 * Replaces & first so the entities introduced afterwards are not escaped twice; "a<b" becomes
	 * "a&lt;b". Null stays null.
	 */
	private String escapeHtml(String s) {
		if( s == null ) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}
	
	/**
	 * Escapes double quote and backslash with a preceding backslash and each control character
	 * below 0x20 as backslash-u with four hex digits, e.g. a newline becomes 000a after the u;
	 * other characters, including non-ASCII ones, pass through unchanged. Null stays null.
	 */
	private String escapeJSON(String s) {
		if( s == null ) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for( int i = 0; i < s.length(); i++ ) {
			char c = s.charAt(i);
			if( c == '"' || c == '\\' ) {
				sb.append('\\').append(c);
			}
			else if( c < 0x20 ) {
				sb.append(String.format("\\u%04x", (int)c));
			}
			else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Emails the event summary for a MAIL_PROM promemoria whose owner has the InvioMail
	 * permission, to the address held in parametro. Any other promemoria, null included, sends
	 * nothing and returns true; an exception anywhere returns false. If the event cannot be
	 * loaded, the mail is still sent with empty title, dates and description.
	 */
	public boolean sendMailNotificaEvento(Connection conn, Promemoria promemoria, ResourceBundle rb) {
		boolean retVal = true;
		
		try
		{
			//verifico che sia un promemoria del tipo MAIL e che il proprietario abbia il permesso di invio mail
			if(promemoria != null && 
			   "MAIL_PROM".equals(promemoria.getTipo()) && 
			   new GestionePermessi().isUserAbilitato(conn, promemoria.getOwner(), "InvioMail",rb) )
			{
				String titoloEvento = "";
				String strDateRange = "";
				String descrizione = "";
				String tipoContatto = "";
				String infoContatto = "";
				
				String mailDestinatario = promemoria.getParametro();		
				Evento evento = getEventoFromId(conn, promemoria.getIdEvento(),rb);
				
				if( evento != null ) {
					titoloEvento = evento.getTitolo();
					descrizione = evento.getDescrizione();
					
					//** controllo se e' stato impostato un contatto per l'evento (cliente o fornitore)
					if( "Cliente".equals(evento.getTipoContatto()) ) {
						tipoContatto = StringUtility.getStrLocale(rb, "gestEvento.cliente", "");
						
						GestioneClienti gestClienti = new GestioneClienti();
						Cliente cliente = gestClienti.getClienteFromId(conn, evento.getIdContatto(), rb);
						// If the contact cannot be loaded, cliente is null and the resulting
						// exception sends control to the catch, so no mail goes out and false is
						// returned.
						infoContatto = StringUtility.getStrLocale(rb, "getInfoCliente.ragioneSociale", "") + " : " + cliente.getNome() + " " + cliente.getCognome();
					}
					else if( "Fornitore".equals(evento.getTipoContatto()) ) {
						tipoContatto = StringUtility.getStrLocale(rb, "gestEvento.fornitore", "");
						
						GestioneFornitori gestForn = new GestioneFornitori();
						Fornitore fornitore = gestForn.getFornitoreFromId(conn, evento.getIdContatto(), rb);
						infoContatto = StringUtility.getStrLocale(rb, "getInfoFornitore.ragioneSociale", "") + " : " + fornitore.getNome() + " " + fornitore.getCognome();
					}
					
					//** controllo la data dell'evento
					String dataInizio = StringUtility.getDataFromTimeStamp(evento.getDataInizio(), "dd-MM-yyyy");
					String timeInizio = StringUtility.getDataFromTimeStamp(evento.getDataInizio(), "HH:mm");
					
					String dataFine = StringUtility.getDataFromTimeStamp(evento.getDataFine(), "dd-MM-yyyy");
					String timeFine = StringUtility.getDataFromTimeStamp(evento.getDataFine(), "HH:mm");
					
					// Same day with the same times gives only the date; same day with different
					// times gives "dd-MM-yyyy HH:mm-HH:mm"; different days give both full
					// date-times joined by a dash.
					if(dataInizio.equals(dataFine) ) {
						strDateRange = dataInizio;
						if( !timeInizio.equals(timeFine) ) {
							strDateRange = strDateRange + " " + timeInizio + "-" + timeFine;
						}
					}
					else {
						strDateRange = dataInizio + " " + timeInizio + "-" + dataFine + " " + timeFine;
					}
				}			
				
				Mail mail = new Mail(conn,null);
				String subject = StringUtility.getStrLocale(rb, "notificaMail.subject", "");
				subject = subject.replaceAll("\\$TITOLO",titoloEvento);
				subject = subject.replaceAll("\\$RANGE_DATE",strDateRange);
				
				String body = StringUtility.getStrLocale(rb, "notificaMail.body", "");
				// The locale body uses <br /> line breaks; they become newlines first, so the
				// placeholders below are filled into a plain-text body.
				body = body.replaceAll("<br />", "\n");
				body = body.replaceAll("\\$TITOLO",titoloEvento);
				body = body.replaceAll("\\$DESCRIZIONE",descrizione);
				body = body.replaceAll("\\$RANGE_DATE",strDateRange);
				body = body.replaceAll("\\$TIPO_CONTATTO",tipoContatto);
				body = body.replaceAll("\\$INFO_CONTATTO",infoContatto);
				// The mail helper's result becomes the return value, with empty strings for the
				// other address and attachment arguments.
				retVal = mail.sendMail("", mailDestinatario, "", "", subject, body, "", false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			retVal = false;
		}
		
		return retVal;
	}
}
