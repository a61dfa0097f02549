/*
 * Reads, writes and formats position records from the "registraPos" table, and merges them with
 * punch records (Timbratura) per user in time order. getElencoIdRegistraPos picks the matching
 * ids, applying the filters, the sort and the caller's visible users, and
 * getElencoRegistraPosFromListaID turns those ids into full RegistraPosizione objects in the same
 * order. The single-record lookup and the two report methods at the end are built on that pair.
 * Insert, update and delete write single rows, and the update only succeeds if timeStampModifica
 * still matches the value the caller read. The remaining methods build a form map, a validation
 * map and an HTML summary from one record; nothing is kept between calls, and every query runs on
 * the Connection the caller passes in.
 */
package it.jalrara.logica;

import it.jalrara.bean.CausaleGeo;
import it.jalrara.bean.RegistraPosizione;
import it.jalrara.bean.Timbratura;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Has no fields, so an instance carries no state; each method creates whatever helper objects
 * (GestioneUtente, GestioneSettaggi, GestioneTimbrature) it needs.
 */
public class GestioneRegistraPos {

	public GestioneRegistraPos(){
		
	}

	/**
	 * Returns the Integer ids of matching records. The operator joins every filter to a seed
	 * condition: with "and" the seed is 1=1, so each filter narrows the result; with anything else
	 * (e.g. "or") the seed is 1!=1, so each filter widens it, and with no filters set no row
	 * matches at all.
	 */
	public LinkedList getElencoIdRegistraPos( Connection conn , LinkedHashMap mappaFiltri, String idUser, String operatore ) throws SQLException{

		PreparedStatement sth = null;
		ResultSet rs          = null;
		LinkedList retVal     = new LinkedList();

		try{

			// Stays null when idUser is null, and the row loop then keeps every id without any
			// visibility check.
			LinkedList listaIdUtentiVisibili = null; 

			if ( idUser != null ){

				GestioneUtente gestUtente = new GestioneUtente();

				// recupero gli id's visibili al mio utente
				listaIdUtentiVisibili = gestUtente.getElencoRicorsivoIdFigliFromIdUser( conn , idUser );

				//inserisco l'idUser dell'user corrente ...
				listaIdUtentiVisibili.add( idUser );
				
				// The returned user is dereferenced directly, so idUser must resolve to an
				// existing user.
				Utente utente = gestUtente.getUtenteFromId( conn , idUser , null );
				
				if ( utente.getCustomVisibilita() != null && utente.getCustomVisibilita().get( "viewTimbra" ) != null )
				{
					listaIdUtentiVisibili.addAll( (Collection)utente.getCustomVisibilita().get( "viewTimbra" ) );
				}
				
			}

			// Replacing a null map lets the lookups below run unchanged; as a result the later
			// mappaFiltri != null test always passes.
			if ( mappaFiltri == null )
				mappaFiltri = new LinkedHashMap();

			// FILTRI
			RegistraPosizione regPosSearch = (RegistraPosizione)mappaFiltri.get( "fOggetto" );

			// valori delle date passati come parametri della query
			LinkedList parametriData = new LinkedList();

			StringBuilder sb = new StringBuilder();
			sb.append( "SELECT id, idUser, owner " );
			sb.append( "FROM " + StringUtility.getNomeTable( "registraPos" ) + " " );

			if ( "and".equalsIgnoreCase( operatore ) )
				sb.append( "WHERE 1=1 " );
			else
				sb.append( "WHERE 1!=1 " );

			if ( regPosSearch != null ){

				// filtro TIPO
				String filtroTipo = ( regPosSearch.getTipo() != null )?regPosSearch.getTipo():"";
				if ( !"".equals( filtroTipo ) ){
					sb.append( " " + operatore + " " );
					sb.append( StringUtility.getSQLString( "tipo" ,  filtroTipo , false, false) );
				}
				
				// filtro CAUSALE
				String filtroIdCausale              = ( regPosSearch.getCausaleGeo() != null )?Integer.toString( regPosSearch.getCausaleGeo().getId() ):"";
				if ( !"".equals( filtroIdCausale ) ){
					sb.append( " " + operatore + " " );
					sb.append( StringUtility.getSQLString( "idCausaleGeo" ,  filtroIdCausale , false, false) );
				}

				// filtro USER
				String filtroIdUser                = ( regPosSearch.getUtente() != null )?regPosSearch.getUtente().getIdUser():"";
				if ( !"".equals( filtroIdUser ) ){
					sb.append( " " + operatore + " " );
					sb.append( StringUtility.getSQLString( "idUser" ,  filtroIdUser , false, false) );
				}
				
				// filtro TIMESTAMP
				String filtroRegistrazione = ( regPosSearch.getTimeStampRegistra() != null )?regPosSearch.getTimeStampRegistra():"";
				// A value containing "-" is read as a from-to range of millisecond timestamps.
				// "1000-2000" gives both bounds; "-2000" gives ["", "2000"], so the lower bound
				// becomes 1=1. "1000-" splits to just ["1000"] because split drops trailing empty
				// strings, so the upper bound becomes 1=1.
				if ( !"".equals( filtroRegistrazione ) ){
					// in questo caso l'input e' con "da" e/o "a" 
					if ( filtroRegistrazione.contains( "-" ) ){
						String fData1 = "";
						String fData2 = "";

						String[] strTmp = filtroRegistrazione.split( "-" );

						fData1 = ( strTmp.length > 0 )?strTmp[0]:"";
						fData2 = ( strTmp.length > 1 )?strTmp[1]:"";

						sb.append( " " + operatore + " " );
						sb.append( " ( " );

						// la prima data di inizio ricerca
						if ( "".equals( fData1 ) )
							sb.append( "1=1 " );
						else{
							// Both sides are divided by 1000 before FROM_UNIXTIME, so the stored
							// value and the parameter are both expected to be epoch milliseconds.
							sb.append( "FROM_UNIXTIME(timeStampRegistra/1000) >= FROM_UNIXTIME(?/1000) " );
							parametriData.add( fData1 );
						}
						// The two bounds are always joined with "and", whatever the operator, so a
						// range always means both bounds at once.
						sb.append( " and " );
						if ( "".equals( fData2 ) )
							sb.append( "1=1 " );
						else{
							sb.append( "FROM_UNIXTIME(timeStampRegistra/1000) <= FROM_UNIXTIME(?/1000) " );
							parametriData.add( fData2 );
						}

						sb.append( " ) " );

					}else{
						// Without "-" the value is matched exactly through getSQLString.
						sb.append( " " + operatore + " " );
						sb.append( StringUtility.getSQLString( "timeStampRegistra" , filtroRegistrazione , false, false ) );
					}
				}
			}

			// ORDINAMENTO
			String orderBy =  "";

			// Walks the keys in insertion order, so the order in which the caller put "oIdUser"
			// and "oData" sets the sort priority. The value "oDesc" gives DESC, "oNo" skips the
			// key, and any other non-null value gives ASC. For example, putting oIdUser then
			// oData, both "oAsc", yields "idUser ASC , timeStampRegistra ASC".
			if ( mappaFiltri != null ){
				// ordinamento (es: 1,2,3,4)
				Object[] keys = (Object[])mappaFiltri.keySet().toArray();				

				if( keys != null ){
					for (int index = 0; index < keys.length; index++) {
						String key    = (String)keys[index];
						Object value  = mappaFiltri.get( key );

						if ( "oData".equals( key ) && value != null && !"oNo".equals( value ) ){
							if ( !"".equals( orderBy ) ) orderBy = orderBy + " , ";
							orderBy = orderBy + " timeStampRegistra " + ( "oDesc".equals( value )?" DESC ":" ASC ") ;
						}
					
						if ( "oIdUser".equals( key ) && value != null && !"oNo".equals( value ) ){
							if ( !"".equals( orderBy ) ) orderBy = orderBy + " , ";
							orderBy = orderBy + " idUser " + ( "oDesc".equals( value )?" DESC ":" ASC ") ;
						}
					}
				}
			}

			sb.append( " " );
			if ( orderBy != null && !"".equals( orderBy ) )
				sb.append( " order by " + orderBy ) ;
			else
				sb.append( " order by lpad(timeStampRegistra,15,'0') DESC, id DESC " );

			sth     = conn.prepareStatement( sb.toString() );
			// JDBC parameters are 1-based, hence i + 1.
			for ( int i = 0; i < parametriData.size(); i++ )
				sth.setString( i + 1, (String)parametriData.get( i ) );
			rs      = sth.executeQuery();

			while ( rs.next() ) {
				String idUserRegPos    = rs.getString( "idUser" );
				int id                 = rs.getInt( "id" );

				// mi posso permettere di recuperare le timbrature dezli utenti visibili
				if ( listaIdUtentiVisibili != null ){
					if ( StringUtility.isOwnerPresenteInLista( listaIdUtentiVisibili , idUserRegPos ) ){
						retVal.add( new Integer( id ) );
					}
				}

				// recupero tutti gli id's
				else{
					retVal.add( new Integer( id ) );
				}

			}

		}catch (Throwable e) {
			// Rethrows whatever was caught; the finally block then closes the statement and the
			// result set, and any exception raised while closing is ignored.
			throw e;
		}finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}finally{
			}

			try{
				rs.close();
				rs = null;
			}catch( Exception e ){
				rs = null;
			}finally{
			}
		}

		return retVal;

	}

	/**
	 * Loads full records for the given ids. ORDER BY FIELD(id, ...) returns the rows in the order
	 * of listaID, so [7, 3] gives record 7 first and then 3. This is what keeps the sort chosen by
	 * getElencoIdRegistraPos.
	 */
	public LinkedList getElencoRegistraPosFromListaID( Connection conn , LinkedList listaID , ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs          = null;
		LinkedList retVal     = new LinkedList();
		GestioneSettaggi gestSet = new GestioneSettaggi();

		try {

			GestioneUtente gestUte = new GestioneUtente();

			// recupero la lista di utenti
			LinkedHashMap mappaUtenti = gestUte.getElencoUtenti( conn , rb );

			StringBuilder sb = new StringBuilder();
			sb.append( "SELECT id, idUser, timeStampRegistra, latitudine, longitudine, indirizzo, myIndirizzo, tipo, idCausaleGeo, " );
			sb.append( "owner, ownerModifica, timeStampModifica, timeStampCreazione  " );
			sb.append( "FROM " + StringUtility.getNomeTable( "registraPos" ) + " " );
			sb.append( "WHERE " + StringUtility.getSQLString( "id" ,  listaID , true, false ) + " " );
			sb.append( "ORDER BY FIELD(id," + StringUtility.getStringaFromLista( listaID , "," , "'" ) + ") " );

			sth = conn.prepareStatement( sb.toString() );
			rs  = sth.executeQuery();

			while ( rs.next() ) {
				RegistraPosizione regPos = new RegistraPosizione();

				// l'idUser usato qui per filtrare l'oggetto
				String idUser = rs.getString( "idUser" );
				regPos.setUtente( (Utente)mappaUtenti.get( idUser ) );

				// mandiamo solo timbrature valide
				if ( regPos.getUtente() != null ){
					regPos.setId( rs.getInt( "id" ) );
					regPos.setTimeStampRegistra( rs.getString( "timeStampRegistra" ) );
					regPos.setLatitudine( rs.getString( "latitudine" ) );
					regPos.setLongitudine( rs.getString( "longitudine" ) );
					regPos.setIndirizzo( rs.getString( "indirizzo" ) );
					regPos.setMyIndirizzo( rs.getString( "myIndirizzo" ) );
					regPos.setTipo( rs.getString( "tipo" ) );
					
					int idCausaleGeo = rs.getInt( "idCausaleGeo" );
					// One CausaleGeo lookup is made per row, using the same connection and
					// resource bundle.
					CausaleGeo causaleGeo = gestSet.getCausaleGeoFromId( conn , idCausaleGeo , rb );
					regPos.setCausaleGeo( causaleGeo );
					
					regPos.setOwner( rs.getString( "owner" ) );
					regPos.setOwnerModifica( rs.getString( "ownerModifica" ) );
					regPos.setTimeStampModifica( rs.getString( "timeStampModifica" ) );
					regPos.setTimeStampCreazione( rs.getString( "timeStampCreazione" ) );

					retVal.add( regPos );
				}
			}

		}catch (Throwable e) {
			throw e;
		}finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}finally{
			}

			try{
				rs.close();
				rs = null;
			}catch( Exception e ){
				rs = null;
			}finally{
			}
		}

		return retVal;

	}

	/**
	 * Returns null when the id does not exist or its user is not in the user map, since both cases
	 * leave the list empty.
	 */
	public RegistraPosizione getRegistraPosFromId( Connection conn , int id , ResourceBundle rb) throws SQLException {
		RegistraPosizione retVal = null;

		LinkedList listaID = new LinkedList();
		listaID.add( new Integer( id ) );

		LinkedList listaRegistraPos = getElencoRegistraPosFromListaID( conn , listaID , rb );

		if ( listaRegistraPos != null && !listaRegistraPos.isEmpty() ){
			retVal = (RegistraPosizione)listaRegistraPos.getFirst();
		}

		return retVal;
	}

	/**
	 * Inserts one row and returns the generated key, or -1 if no row was inserted. The record's
	 * user must be non-null because its id is read directly; a missing causale is stored as -1.
	 */
	public int insertRegistraPosReturnID( Connection conn , RegistraPosizione registraPos ) throws SQLException {
		PreparedStatement sthInsert = null;
		int retVal                  = -1;


		try{

			StringBuilder sb = new StringBuilder();
			sb.append( "INSERT INTO " + StringUtility.getNomeTable( "registraPos" ) + " " );
			sb.append( "(idUser, timeStampRegistra, latitudine, longitudine, indirizzo, myIndirizzo, tipo, idCausaleGeo, " );
			sb.append( "owner, ownerModifica, timeStampModifica, timeStampCreazione) " );
			sb.append( "values(?,?,?,?,?,?,?,?,?,?,?,?) " );

			sthInsert = conn.prepareStatement( sb.toString() , Statement.RETURN_GENERATED_KEYS );

			sthInsert.setString( 1, registraPos.getUtente().getIdUser() );
			sthInsert.setString( 2, registraPos.getTimeStampRegistra() );
			sthInsert.setString( 3, registraPos.getLatitudine() );
			sthInsert.setString( 4, registraPos.getLongitudine() );
			sthInsert.setString( 5, registraPos.getIndirizzo() );
			sthInsert.setString( 6, registraPos.getMyIndirizzo() );
			sthInsert.setString( 7, registraPos.getTipo() );
			int idCausaleGeo = (registraPos.getCausaleGeo() != null)?registraPos.getCausaleGeo().getId():-1;
			sthInsert.setInt( 8, idCausaleGeo );
			sthInsert.setString( 9, registraPos.getOwner() );
			sthInsert.setString( 10, registraPos.getOwnerModifica() );
			// Creation and modification timestamps are both set to the current epoch milliseconds,
			// read by two separate calls.
			sthInsert.setString( 11, Long.toString( System.currentTimeMillis() ) );
			sthInsert.setString( 12, Long.toString( System.currentTimeMillis() ) );

			int rowsInsert  = sthInsert.executeUpdate();

			if ( rowsInsert > 0 ){
				// Keeps the last generated key read; a single-row insert produces exactly one.
				ResultSet rs = sthInsert.getGeneratedKeys();

				while ( rs.next() ) {
					retVal = rs.getInt( 1 );
				}
			}

		}catch (Throwable e) {
			throw e;
		}finally{
			try{
				sthInsert.close();
				sthInsert = null;
			}catch(Exception e){
				sthInsert = null;
			}finally{
			}
		}

		return retVal;

	}

	/**
	 * Returns true only if a row matched both the id and the timeStampModifica the caller loaded.
	 * If another update has changed timeStampModifica in the meantime, no row matches and false is
	 * returned. owner and timeStampCreazione are never rewritten.
	 */
	public boolean updateRegistraPos( Connection conn , RegistraPosizione registraPos  ) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal        = false;

		try{
			StringBuilder sb = new StringBuilder();
			sb.append( "UPDATE " + StringUtility.getNomeTable( "registraPos" ) + " set " );

			sb.append( "idUser=?, timeStampRegistra=?, latitudine=?, longitudine=?, indirizzo=?, myIndirizzo=?, tipo=?, idCausaleGeo=?, " );
			sb.append( "ownerModifica=?, timeStampModifica=? " );
			sb.append( "WHERE id = ? and timeStampModifica=? " );

			sth = conn.prepareStatement( sb.toString() );

			// set data
			sth.setString( 1, registraPos.getUtente().getIdUser() );
			sth.setString( 2, registraPos.getTimeStampRegistra() );
			sth.setString( 3, registraPos.getLatitudine() );
			sth.setString( 4, registraPos.getLongitudine() );
			sth.setString( 5, registraPos.getIndirizzo() );
			sth.setString( 6, registraPos.getMyIndirizzo() );
			sth.setString( 7, registraPos.getTipo() );
			int idCausaleGeo = (registraPos.getCausaleGeo() != null)?registraPos.getCausaleGeo().getId():-1;
			sth.setInt( 8, idCausaleGeo );
			sth.setString( 9, registraPos.getOwnerModifica() );
			// The new modification time is the current epoch milliseconds; a caller that wants to
			// update again must reload the record to get this value.
			sth.setString( 10, Long.toString( System.currentTimeMillis() ) );

			// where
			sth.setInt( 11, registraPos.getId() );
			sth.setString( 12, registraPos.getTimeStampModifica() );
			int rowsUpdate = sth.executeUpdate();

			if ( rowsUpdate != 0 )
				retVal = true;


		}catch (Throwable e) {
			throw e;
		}finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}finally{
			}
		}



		return retVal;
	}

	/**
	 * Returns true if at least one row was removed; an SQLException is printed and turned into
	 * false rather than thrown.
	 */
	public boolean deleteRegistraPos( Connection conn , int id  ) {

		boolean retVal = false;
		PreparedStatement sth = null;

		try {
			String sql = "delete from " + StringUtility.getNomeTable( "registraPos" ) + " where id=? ";
			sth        = conn.prepareStatement( sql );
			sth.setInt( 1 , id );
			int rows   = sth.executeUpdate();
			if ( rows > 0 )
				retVal = true;

		} catch ( SQLException sqE ) {
			sqE.printStackTrace();
		}finally{
			try{
				sth.close();
				sth = null;
			}catch(Exception e){
				sth = null;
			}finally{
			}
		}

		return retVal;

	}
	
	/**
	 * Builds a map of display strings for a form; a null record yields an empty map, and a missing
	 * causale gives idCausale "-1" and empty code, name and description.
	 */
	public HashMap getMappaDatiRegistraPosPerForm( RegistraPosizione registraPos , ResourceBundle rb ){
		HashMap retVal = new HashMap();
		
		if ( registraPos != null ){
			retVal.put( "id" , Integer.toString( registraPos.getId() ) );
			retVal.put( "latitudine" , registraPos.getLatitudine() );
			retVal.put( "longitudine" , registraPos.getLongitudine() );
			retVal.put( "indirizzo" , registraPos.getIndirizzo() );
			retVal.put( "myIndirizzo" , registraPos.getMyIndirizzo() );
			retVal.put( "tipo" , registraPos.getTipo() );
			
			retVal.put( "idCausale" , Integer.toString( (registraPos.getCausaleGeo() != null)?registraPos.getCausaleGeo().getId():-1 ) );
			retVal.put( "codCausale" , ( registraPos.getCausaleGeo() != null )?registraPos.getCausaleGeo().getCodice():"" );
			retVal.put( "nomeCausale" , ( registraPos.getCausaleGeo() != null )?registraPos.getCausaleGeo().getNome():"" );
			
			String nomeCausale = "";
			String strTipoReg = "";

			// costruisco la stringa dinamica da visualizzare
			if ( "INIZIO".equals( registraPos.getTipo() ) )
				strTipoReg = StringUtility.getStrLocale( rb , "viewRegPosizione.tipoInizio" , "" );
			else if ( "FINE".equals( registraPos.getTipo() ) )
				strTipoReg = StringUtility.getStrLocale( rb , "viewRegPosizione.tipoFine" , "" );

			// With a causale, its name is added to the type label. Example: tipo "INIZIO" with
			// causale 5 named "Cliente" gives the tipoInizio text followed by " Cliente". For
			// causale id -2, the label switches to the entrata/uscita text and the name goes
			// first, e.g. "Cliente " followed by the entrata text.
			if ( registraPos.getCausaleGeo() != null ){
				nomeCausale = registraPos.getCausaleGeo().getNome();
				if( -2 == registraPos.getCausaleGeo().getId() ){
					// costruisco la stringa della causale
					if ( "INIZIO".equals( registraPos.getTipo() ) )
						strTipoReg = StringUtility.getStrLocale( rb , "timbratura.entrata" , "" );
					else if ( "FINE".equals( registraPos.getTipo() ) )
						strTipoReg = StringUtility.getStrLocale( rb , "timbratura.uscita" , "" );
					
					// viene aggiunto il nome della causa ( nello strTipoReg riportato il TIPO )
					strTipoReg = nomeCausale + " " + strTipoReg ;
				}else{
					strTipoReg = strTipoReg + " " + nomeCausale;
				}
			}

			retVal.put( "strTipoReg" , strTipoReg );
			
			
			retVal.put( "nomeDescrizione" , ( registraPos.getCausaleGeo() != null )?registraPos.getCausaleGeo().getDescrizione():"" );
			retVal.put( "idUser" , ( registraPos.getUtente() != null )?registraPos.getUtente().getIdUser():"" );
			retVal.put( "username" , ( registraPos.getUtente() != null )?registraPos.getUtente().getUsername():"" );
			retVal.put( "timeStampRegistra" , registraPos.getTimeStampRegistra() );
			// Date and time are formatted separately from the same timestamp, as "dd-MM-yyyy" and
			// "HH:mm".
			retVal.put( "dataRegistrazione" , StringUtility.getDataFromTimeStamp( registraPos.getTimeStampRegistra() , "dd-MM-yyyy" ) );
			retVal.put( "oraRegistrazione" , StringUtility.getDataFromTimeStamp( registraPos.getTimeStampRegistra() , "HH:mm" ) );

			retVal.put( "owner" , registraPos.getOwner() );
			retVal.put( "timeStampCreazione" , registraPos.getTimeStampCreazione() );
			retVal.put( "timeModifica" , registraPos.getTimeStampModifica() );
		}
		
		return retVal;
	}
	
	/**
	 * Returns a new, empty map; none of its arguments are read.
	 */
	public HashMap getElencoInfoRegistraPosGiaPresenti( Connection conn , RegistraPosizione registraPos , ResourceBundle rb ) throws SQLException{
		HashMap retVal = new HashMap();
		return retVal;
	}
	
	/**
	 * Returns field key to localized message; an empty map means both checks passed. A null record
	 * throws NullPointerException on the first check, which is caught and reported under "nullo"
	 * instead.
	 */
	public HashMap getElencoInfoRegistraPosNonValidi( Connection conn , RegistraPosizione registraPos , ResourceBundle rb ){
		HashMap retVal = new HashMap(); 
		
		try{
			
			// utente
			if ( registraPos.getUtente() == null ){
				String msg = StringUtility.getStrLocale( rb , "gestRegistraPos.inserireUtente" ,"" );
				retVal.put( "idUser" , msg );
			}
			
			// time stampo registra
			if ( registraPos.getTimeStampRegistra() == null || "".equals( registraPos.getTimeStampRegistra() ) ){
				String msg = StringUtility.getStrLocale( rb , "gestRegistraPos.inserireRegistra" ,"" );
				retVal.put( "registra" , msg );
			}
			
		}catch( NullPointerException npE ){
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale( rb , "gestRegistraPos.nullo" ,"" );
			retVal.put( "nullo" , msg );
		}
		
		return retVal;
	}
	
	/**
	 * Renders a record as an HTML table with a title row followed by user, date, type and position
	 * rows. A null record gives a single-row table with the "nessunRegistrazione" text; a non-null
	 * record must have a user, because its username is read directly.
	 */
	public String getHtmlRiepilogogestRegPos( RegistraPosizione regPos , ResourceBundle rb ) {
		StringBuilder strHtml = new StringBuilder();

		if ( regPos != null ){

			String username = regPos.getUtente().getUsername();
			
			String nomeCausale = "";
			String strTipo = "";

			// costruisco la stringa dinamica da visualizzare
			if ( "INIZIO".equals( regPos.getTipo() ) )
				strTipo = StringUtility.getStrLocale( rb , "viewRegPosizione.tipoInizio" , "" );
			else if ( "FINE".equals( regPos.getTipo() ) )
				strTipo = StringUtility.getStrLocale( rb , "viewRegPosizione.tipoFine" , "" );

			if ( regPos.getCausaleGeo() != null ){
				nomeCausale = regPos.getCausaleGeo().getNome();
				if( -2 == regPos.getCausaleGeo().getId() ){
					// costruisco la stringa della causale
					if ( "INIZIO".equals( regPos.getTipo() ) )
						strTipo = StringUtility.getStrLocale( rb , "timbratura.entrata" , "" );
					else if ( "FINE".equals( regPos.getTipo() ) )
						strTipo = StringUtility.getStrLocale( rb , "timbratura.uscita" , "" );
					
					// viene aggiunto il nome della causa ( nello strTipoReg riportato il TIPO )
					strTipo = nomeCausale + " " + strTipo ;
				}else{
					strTipo = strTipo + " " + nomeCausale;
				}
			}
			
			String dataRegPos = StringUtility.getDataFromTimeStamp( regPos.getTimeStampRegistra(), "dd-MM-yyyy HH:mm" );
			
			String strGeo = regPos.getIndirizzo();
			// Falls back to "(lat,lon)" when no address is stored, e.g. "(45.1,9.2)".
			if ( regPos.getIndirizzo() == null || "".equals( regPos.getIndirizzo() ) ){
				strGeo = "(" + regPos.getLatitudine() + "," + regPos.getLongitudine() + ")";
			}
			
			strHtml.append( "<table class='riepilogo' width='100%' border='0' align='center' cellpadding='0' cellspacing='0'>" );
			// intestazione
			strHtml.append( "<tr>" );
				strHtml.append( "<td align='left' style='color:gray' colspan='2'>" );
				strHtml.append( StringUtility.getStrLocale( rb , "gestRegPosizione.titoloMail" , "" ) );
				strHtml.append( "</td>" );
			strHtml.append( "</tr>" );
			// nome utente
			strHtml.append( "<tr>" ); 
				strHtml.append( "<td align='left' style='color:gray'>" );
				strHtml.append( StringUtility.getStrLocale( rb , "gestRegPosizione.user" , "" ) );
				strHtml.append( "</td>" );
				strHtml.append( "<td align='left'>" );
				strHtml.append( escapeHtml( username ) );
				strHtml.append( "</td>" );
			strHtml.append( "</tr>" );
			// data registrazione
			strHtml.append( "<tr>" ); 
				strHtml.append( "<td align='left' style='color:gray'>" );
				strHtml.append( StringUtility.getStrLocale( rb , "gestRegPosizione.data" , "" ) );
				strHtml.append( "</td>" );
				strHtml.append( "<td align='left'>" );
				strHtml.append( dataRegPos );
				strHtml.append( "</td>" );
			strHtml.append( "</tr>" );
			// tipo
			strHtml.append( "<tr>" ); 
				strHtml.append( "<td align='left' style='color:gray'>" );
				strHtml.append( StringUtility.getStrLocale( rb , "gestRegPosizione.tipo" , "" ) );
				strHtml.append( "</td>" );
				strHtml.append( "<td align='left'>" );
				strHtml.append( strTipo );
				strHtml.append( "</td>" );
			strHtml.append( "</tr>" );
			
			// posizione
			strHtml.append( "<tr>" ); 
				strHtml.append( "<td align='left' style='color:gray'>" );
				strHtml.append( StringUtility.getStrLocale( rb , "gestRegPosizione.posizione" , "" ) );
				strHtml.append( "</td>" );
				strHtml.append( "<td align='left'>" );
				strHtml.append( escapeHtml( strGeo ) );
				strHtml.append( "</td>" );
			strHtml.append( "</tr>" );
			
		} else{
			strHtml.append( "<table class='riepilogo' width='100%' border='0' align='center' cellpadding='0' cellspacing='0'>" );
			// nessun oggetto
			strHtml.append( "<tr>" );
				strHtml.append( "<td>" );
				strHtml.append( StringUtility.getStrLocale( rb , "viewRegPosizione.nessunRegistrazione" , "" ) );
				strHtml.append( "</td>" );
			strHtml.append( "</tr>" );
		}

		strHtml.append( "</table>" );

		return strHtml.toString();
	}

	/**
	 * Replaces "&" first so the ampersands added by the later replacements are not escaped again;
	 * "<a&b>" becomes "&lt;a&amp;b&gt;". Null input returns null.
	 */
	private static String escapeHtml( String s ){
		if ( s == null )
			return null;
		return s.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" )
				.replace( "\"", "&quot;" ).replace( "'", "&#39;" );
	}

	/**
	 * Maps each punch id to the position records that fall from that punch up to the same user's
	 * next punch, in time order. Positions of users with no punch in the list go under key -1. An
	 * SQLException is printed and the map built so far is returned.
	 */
	public LinkedHashMap getUnisciIdTimbrateListaIdRegPos( Connection conn , LinkedHashMap mappaFiltriTimbra , LinkedList listaIdTimbrature , Utente utente , ResourceBundle rb ){
				
		LinkedHashMap<Integer,LinkedList<RegistraPosizione>> retVal = new LinkedHashMap();

		try{
			
			GestioneTimbrature gestTimb = new GestioneTimbrature();
			
			// recupero le registrazioni valide
			LinkedHashMap mappaFiltri = new LinkedHashMap();
			
			// forzo la search di quelle dell'utente di riferimento del report ...
			// compresi tipo e data ...
			Timbratura timbraSearch   = (Timbratura)mappaFiltriTimbra.get( "fOggetto" );
			
			RegistraPosizione regPosSearch = new RegistraPosizione();
			regPosSearch.setUtente( timbraSearch.getUtente() );
			regPosSearch.setTipo( timbraSearch.getTipo() );
			regPosSearch.setTimeStampRegistra( timbraSearch.getTimeStampTimbrata() );
			
			// ordinamento
			mappaFiltri.put( "oIdUser" , "oAsc" );
			mappaFiltri.put( "oData" , "oAsc" );
			mappaFiltri.put( "fOggetto" , regPosSearch );
			
			// "and" makes every copied filter narrow the search, and utente's visible users limit
			// the rows returned.
			LinkedList listaIDRegPos  = getElencoIdRegistraPos( conn , mappaFiltri , utente.getIdUser() , "and" );

			LinkedList listaTimbrature = gestTimb.getElencoTimbratureFromListaID( conn , listaIdTimbrature , rb );
			
			LinkedList listaRegPos = getElencoRegistraPosFromListaID( conn , listaIDRegPos , rb );
			
			// preparo una mappa intermendia con gli oggetti raggruppati per utenti
			HashMap<String,LinkedList<Object>> mappaUtente = new HashMap();
			
			LinkedHashMap<Integer,Timbratura> mappaTimbrature   = new LinkedHashMap();
			
			// 1. costruisco la mappa prendendo le stamp recuperate 
			Iterator iTimb = listaTimbrature.iterator();
			while ( iTimb.hasNext() ) {
				Timbratura timbr = (Timbratura)iTimb.next();
				
				mappaTimbrature.put( timbr.getId() , timbr );
				
				String idUser = timbr.getUtente().getIdUser();
				// inserisco la valore nella posizione corretta ( ordinato )
				double stampInsert = Double.parseDouble( timbr.getTimeStampTimbrata() );
				
				LinkedList listaObj  = new LinkedList();
				int indexIns         = 0;
				
				// potrebbe essere senza l'utente ...
				if ( mappaUtente.containsKey( idUser ) ){
					listaObj = (LinkedList)mappaUtente.get( idUser );
					
					indexIns = listaObj.size();
					
					try{
					
						for ( int i=0;i<listaObj.size();i++ ){
							Timbratura timbrRead = (Timbratura)listaObj.get( i );
							
							double stampRead = Double.parseDouble( timbrRead.getTimeStampTimbrata() );
							
							if ( stampInsert < stampRead ){
								indexIns = i;
								break;
							}
							
						}
					
					}catch( Exception e ){
						e.printStackTrace();
					}
					
				}
				
				// inserisco oggetto di tipo timb , all'interno della mappa temporanea ...
				listaObj.add( indexIns , timbr );
				mappaUtente.put( idUser , listaObj );
				
			}
			
			// 2. mi inserisco le registrazioni recuperate
			Iterator iReg = listaRegPos.iterator();
			while ( iReg.hasNext() ){
				RegistraPosizione reg = (RegistraPosizione)iReg.next();
				
				String idUser = reg.getUtente().getIdUser();
				// inserisco la valore nella posizione corretta ( ordinato )
				double stampInsert = Double.parseDouble( reg.getTimeStampRegistra() );
				
				LinkedList listaObj  = new LinkedList();
				int indexIns         = 0;
				
				// potrebbe essere senza l'utente ...
				if ( mappaUtente.containsKey( idUser ) ){
					listaObj = (LinkedList)mappaUtente.get( idUser );
					
					indexIns = listaObj.size();
					
					try{
					
						for ( int i=0;i<listaObj.size();i++ ){
							Object objRead = listaObj.get( i );
							
							double stampRead = 0d;
							if (  objRead instanceof Timbratura )
								stampRead = Double.parseDouble( ((Timbratura)objRead).getTimeStampTimbrata() );
							else if (  objRead instanceof RegistraPosizione )
								stampRead = Double.parseDouble( ((RegistraPosizione)objRead).getTimeStampRegistra() );
							
							if ( stampInsert < stampRead ){
								indexIns = i;
								break;
							}
							
						}
					
					}catch( Exception e ){
						e.printStackTrace();
					}
					
				}
				
				// inserisco la registrazione esaminata ...
				listaObj.add( indexIns , reg );
				mappaUtente.put( idUser , listaObj );
			}
			
			// a questo punto con la mappa intermedia ordinata per tipo
			// dobbiamo riordinare gli oggetti ...
			//  --------------------------
			// | a1 | a2 | b1 | b2 | a3 |
			//  --------------------------
			// in a2 non ha il secondo oggetto non dovra ereditare la a1
			// il risultato dovra' essere 
			//  --------------------------
			// | a1 | a2 | b1 | b2 | a3 |
			// | - | a1 | | a2 | | - |
			Iterator iMap = mappaUtente.keySet().iterator();
			while( iMap.hasNext() ){
				LinkedList listaObj = (LinkedList)( mappaUtente.get( iMap.next() ) );
				// riordino
				LinkedHashMap<Integer,LinkedList<RegistraPosizione>> retValUtente = new LinkedHashMap();
				LinkedList <RegistraPosizione>listaRecFirst = new LinkedList();
				for (Object object : listaObj ) {
					if ( object instanceof Timbratura ){
						Integer idTimbr = ((Timbratura)object).getId();
						if ( listaRecFirst.isEmpty() ){
							retValUtente.put( idTimbr ,new LinkedList() );
						}else{
							retValUtente.put( idTimbr ,listaRecFirst );
							// reset lista (nuova: quella messa nella mappa non va svuotata)
							listaRecFirst = new LinkedList();
						}
					}
					// altrimenti un REG
					else if ( object instanceof RegistraPosizione ){
						// Utility.getEndObjectFromMappa returns the list of the most recently
						// added punch, which is where a following position belongs.
						if ( retValUtente.isEmpty() ){
							listaRecFirst.add( (RegistraPosizione)object );
						}else{
							((LinkedList<RegistraPosizione>)Utility.getEndObjectFromMappa( retValUtente )).add( (RegistraPosizione)object );
						}
					}
				}

				// eletti tutti vediamo cosa rimane con lista REG
				if ( !listaRecFirst.isEmpty() ){
					// controllo che non ci siano altri con idTimb negativo
					LinkedList listaRecSenzaTimbrRead = (LinkedList)retVal.get( -1 );
					// unisco...
					if ( listaRecSenzaTimbrRead != null && !listaRecSenzaTimbrRead.isEmpty() )
						listaRecFirst.addAll( listaRecSenzaTimbrRead );
					// inserisco gli orfani con Id -1 (in testa)
					retVal.put( -1 , listaRecFirst );
				}
				// ora che ho ricostruito correttamente ( a3 eredita da a2 )
				// aggiungo mappa
				retVal.putAll( retValUtente );
			}
			
		}catch ( SQLException sqlE ){
			sqlE.printStackTrace();
		}
		
		return retVal;
		
	}

	/**
	 * Returns, as Long values, the timestamps of utente's position records between the two bounds.
	 * Joining the bounds with "-" produces the range format that getElencoIdRegistraPos splits, so
	 * an empty start leaves the lower bound open.
	 */
	public LinkedList getElencoDataTSConRegPos(Connection conn, String dataInizioTS, String dataFineTS, Utente utente, ResourceBundle rb) {
		LinkedList retVal = new LinkedList();
		try{
			
			LinkedHashMap mappaFiltri = new LinkedHashMap();
			RegistraPosizione regPosSearch = new RegistraPosizione();
			regPosSearch.setUtente( utente );
			regPosSearch.setTimeStampRegistra( dataInizioTS + "-" + dataFineTS );
			
			// ordinamento
			mappaFiltri.put( "oIdUser" , "oAsc" );
			mappaFiltri.put( "oData" , "oAsc" );
			mappaFiltri.put( "fOggetto" , regPosSearch );
			
			// utente serves both as the record filter and as the source of the visible-user list.
			LinkedList listaIDRegPos  = getElencoIdRegistraPos( conn , mappaFiltri , utente.getIdUser() , "and" );
			
			LinkedList listaRegPos = getElencoRegistraPosFromListaID( conn , listaIDRegPos , rb );
			
			Iterator iReg = listaRegPos.iterator();
			while ( iReg.hasNext() ){
				RegistraPosizione reg = (RegistraPosizione)iReg.next();

				// Each stored timestamp must be a plain integer string; only SQLException is
				// caught, so a NumberFormatException from new Long reaches the caller.
				retVal.add( new Long( reg.getTimeStampRegistra() ) );
			}
			
		}catch ( SQLException sqlE ){
			sqlE.printStackTrace();
		}
		
		return retVal;
	}

}
