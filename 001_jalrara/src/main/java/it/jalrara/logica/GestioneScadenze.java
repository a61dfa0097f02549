/*
 * Builds and runs the SQL for the "scadenze" deadline table. Searches return lists of ids,
 * getElencoScadenzeFromListaID loads full DocumentoScadenze beans from them, and insert, update
 * and delete write single rows. Callers usually get ids from getElencoIdScadenze or one of the
 * range or contact searches, which drop rows whose owner is not among the user's visible users,
 * then pass those ids to the loader, which attaches contact, deadline type and reminder event.
 * Insert and update remove the events linked through idObjectRif and nomeObjectRif "Scadenze" and,
 * when a reminder is requested, insert the bean's event in their place. The other methods turn
 * beans into form maps, validate them and compare timestamps, and no method keeps state between
 * calls.
 */
package it.jalrara.logica;

import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoScadenze;
import it.jalrara.bean.Evento;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Sede;
import it.jalrara.bean.TipoScadenze;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

public class GestioneScadenze {

	/**
	 * Accepts one or more comma-separated column names made of letters, digits, underscores and
	 * dots, each optionally followed by asc or desc in any case, with free whitespace around them.
	 * For example "data desc, t.id" matches while "id)" or "id desc desc" do not, so only such a
	 * list can reach the ORDER BY text.
	 */
	private static final Pattern ORDINAMENTO = Pattern.compile(
			"\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][A-Za-z0-9_.]*(\\s+(?i:asc|desc))?)*\\s*");

	/**
	 * Returns false for null so callers can pass the raw request value; matches() requires the
	 * whole string, not just a prefix, to fit the pattern.
	 */
	private static boolean isOrdinamentoValido(String orderBy){
		return orderBy!=null && ORDINAMENTO.matcher(orderBy).matches();
	}

	/**
	 * Returns ids of deadlines matching the DocumentoScadenze stored under "fOggetto", joined with
	 * operatore, then narrowed by permissions and by the optional lists "fListaIdClienti" and
	 * "fListaIdFornitori". With no "fOggetto" the query has no WHERE clause and every row is read.
	 * A null utente turns off both the owner check and the Cliente/Fornitore permission checks.
	 */
	public LinkedList getElencoIdScadenze(Connection conn, HashMap mappaFiltri,Utente utente,String operatore,String orderBy) throws SQLException{
		PreparedStatement	sth				= null;
		ResultSet			rs				= null;
		LinkedList			retVal			= new LinkedList();
		try{
			LinkedList 	listaIdUtentiVisibili	= null;
			
			// Both flags come from the user's allowed action codes; with no user they default to
			// true so no contact type is hidden.
			boolean viewCliente=utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
			boolean viewFornitore=utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;
			
			if(utente!=null){
				GestioneUtente gestUtente=new GestioneUtente();
				// Stays null without a user, and a null list is what skips the owner check in the
				// row loop below.
				listaIdUtentiVisibili	= gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			}
			
			// An empty map lets the later get calls run without null checks.
			if(mappaFiltri==null)mappaFiltri=new LinkedHashMap();
			
			DocumentoScadenze scadenzeSearch	= (DocumentoScadenze)mappaFiltri.get("fOggetto");
			
			/**
			 * Valori dei limiti di data passati come parametri della query
			 */
			LinkedList<String> parametri = new LinkedList<String>();
			
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, tipoContatto, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("scadenze")).append(" ");
			if(scadenzeSearch!=null){
				// Any operatore other than "and" in any case, null included, becomes "or". With
				// "and" the seed 1=1 is true and each appended "and cond" narrows the result; with
				// "or" the seed 1!=1 is false and each "or cond" widens it, so an "or" search with
				// no field set returns no rows.
				if("and".equalsIgnoreCase(operatore)){
					operatore="and";
					sb.append("WHERE 1=1 ");
				}else{
					operatore="or";
					sb.append("WHERE 1!=1 ");
				}
				
				
				String 	filtroCodiceDoc		= scadenzeSearch.getCodiceDoc()!=null?scadenzeSearch.getCodiceDoc():"";
				if(!"".equals(filtroCodiceDoc)){
					sb.append(" ").append(operatore).append(" ");
					sb.append("codiceDoc like ? ");
					// The value is bound with % on both sides, so a filter "12" matches codiceDoc
					// "A12B"; parametri must be filled in the same order the ? marks are appended,
					// because they are bound by position below.
					parametri.add("%"+filtroCodiceDoc+"%");
				}
				
				String 	filtroTipoScadenze		= scadenzeSearch.getTipoScadenze()!=null?Integer.toString(scadenzeSearch.getTipoScadenze().getId()):"";
				if(!"".equals(filtroTipoScadenze)){
					sb.append(" ").append(operatore).append(" ");
					// This clause is appended as text from StringUtility.getSQLString and adds no
					// entry to parametri, so it does not shift the positions of later parameters.
					sb.append(StringUtility.getSQLString("idTipoScadenza", filtroTipoScadenze, false,false));
				}
				
				String 	filtroData		= scadenzeSearch.getData()!=null?scadenzeSearch.getData():"";
				if(!"".equals(filtroData)){
					
					// A value holding "-" is a "from-to" range of millisecond timestamps.
					// "1000-2000" gives both bounds; "-2000" splits to ["", "2000"] and leaves the
					// lower bound open; "1000-" splits to ["1000"] because split drops trailing
					// empty strings, so the upper bound is open.
					if(filtroData.contains("-")){
						String 	strTmp[]	= filtroData.split("-");
						String 	fData1		= strTmp.length>0?strTmp[0]:"";
						String 	fData2		= strTmp.length>1?strTmp[1]:"";
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						if("".equals(fData1)){
							// An empty bound becomes 1=1 so the parenthesised pair stays valid
							// SQL.
							sb.append("1=1 ");
						}else{
							// Dividing by 1000 turns the stored millisecond value into seconds for
							// FROM_UNIXTIME, and the bound is treated the same way so both sides
							// compare as datetimes.
							sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
							parametri.add(fData1);
						}
						sb.append(" and ");
						if("".equals(fData2)){
							sb.append("1=1 ");
						}else{
							sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
							parametri.add(fData2);
						}
						sb.append(" ) ");
					}else{
						// Without a dash the stored value must equal the filter exactly.
						sb.append(" ").append(operatore).append(" ");
						sb.append("data = ? ");
						parametri.add(filtroData);
					}
					
					
				}
				
				String 	filtroIdContatto			= "";
				String 	filtroTipoContatto			= "";
				// Only Cliente and Fornitore contacts are recognised; any other contact type
				// leaves both strings empty and adds no contact clause.
				if (scadenzeSearch.getContatto()!=null){
					if(scadenzeSearch.getContatto() instanceof Cliente){
						filtroTipoContatto		= "Cliente";
						filtroIdContatto			= Integer.toString(((Cliente)scadenzeSearch.getContatto()).getId());
					}else if(scadenzeSearch.getContatto() instanceof Fornitore){
						filtroTipoContatto		= "Fornitore";
						filtroIdContatto			= Integer.toString(((Fornitore)scadenzeSearch.getContatto()).getId());
					}
				}
				
				if(!"".equals(filtroIdContatto) && !"".equals(filtroTipoContatto)){
					sb.append(" ").append(operatore).append(" ");
					sb.append(" ( ");
					sb.append(StringUtility.getSQLString("tipoContatto", filtroTipoContatto, false,false));
					sb.append(" and ");
					// Type and id sit in one pair of parentheses so that, under "or", both still
					// have to hold together.
					sb.append(StringUtility.getSQLString("idContatto", filtroIdContatto, true,false)).append(" ");
					sb.append(" ) ");
				}
				
				
				String 	filtroDataScad		= scadenzeSearch.getDataScadenza()!=null?scadenzeSearch.getDataScadenza():"";
				if(!"".equals(filtroDataScad)){
					
					// Same range rules as for data above, applied to dataScadenza.
					if(filtroDataScad.contains("-")){
						String 	strTmp[]	= filtroDataScad.split("-");
						String 	fData1		= strTmp.length>0?strTmp[0]:"";
						String 	fData2		= strTmp.length>1?strTmp[1]:"";
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						if("".equals(fData1)){
							sb.append("1=1 ");
						}else{
							sb.append("FROM_UNIXTIME(dataScadenza/1000) >= FROM_UNIXTIME(?/1000) ");
							parametri.add(fData1);
						}
						sb.append(" and ");
						if("".equals(fData2)){
							sb.append("1=1 ");
						}else{
							sb.append("FROM_UNIXTIME(dataScadenza/1000) <= FROM_UNIXTIME(?/1000) ");
							parametri.add(fData2);
						}
						sb.append(" ) ");
					}else{
						sb.append(" ").append(operatore).append(" ");
						sb.append("dataScadenza = ? ");
						parametri.add(filtroDataScad);
					}
					
					
				}
				
				
				String 	filtroDescrizione			= scadenzeSearch.getDescrizione()!=null?scadenzeSearch.getDescrizione():"";
				if(!"".equals(filtroDescrizione)){
					sb.append(" ").append(operatore).append(" ");
					sb.append("descrizione like ? ");
					parametri.add("%"+filtroDescrizione+"%");
				}
				
			}
			// An orderBy that is null, empty or rejected by ORDINAMENTO falls back to newest id
			// first; only a validated list is appended as raw text.
			if(orderBy!=null && !"".equals(orderBy) && isOrdinamentoValido(orderBy)){
				sb.append(" order by ").append(orderBy);
			}else{
				sb.append(" order by id desc ");
			}
			sth=conn.prepareStatement(sb.toString());
			int indice=1;
			// Parameters are bound in insertion order starting at index 1, matching the ? marks
			// from left to right.
			for(String parametro : parametri){
				sth.setString(indice++, parametro);
			}
		
			rs=sth.executeQuery();
			while(rs.next()){
				String	owner		= rs.getString("owner");
				int		idDoc		= rs.getInt("id");
				String	tipoContatto= rs.getString("tipoContatto");
				boolean	salvaID		= true;
				// A row is kept only if its owner is among the visible users (when a user is
				// given) and the user may see its contact type; rows with any other tipoContatto
				// pass the type check.
				if(listaIdUtentiVisibili!=null && !StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
					salvaID=false;
				}
				if("Cliente".equals(tipoContatto)){
					if(!viewCliente){
						salvaID=false;
					}
				}else if("Fornitore".equals(tipoContatto)){
					if(!viewFornitore){
						salvaID=false;
					}
				}
				
				if(salvaID){
					retVal.add(idDoc);
				}
			}

			// These filters run after the main query as separate queries by contact id; retainAll
			// keeps retVal's order while dropping ids not found, and a missing or empty list
			// leaves retVal unchanged.
			LinkedList			listaIdClienti				= (LinkedList)mappaFiltri.get("fListaIdClienti");
			LinkedList			listaIdFornitori			= (LinkedList)mappaFiltri.get("fListaIdFornitori");

			
			if(listaIdClienti!=null && !listaIdClienti.isEmpty()){
				LinkedList listaIdDocFromClientiFiltrati=	this.getElencoIdScadenzeFromListaIDContatto(conn, listaIdClienti, "Cliente",utente!=null?utente.getIdUser():null);
				
				/**
				 * Mi tengo solo gli id presenti in entrambe le liste
				 */
				retVal.retainAll(listaIdDocFromClientiFiltrati);
			}
			
			
			if(listaIdFornitori!=null && !listaIdFornitori.isEmpty()){
				LinkedList listaIdDocFromFornitoriFiltrati=	this.getElencoIdScadenzeFromListaIDContatto(conn, listaIdFornitori,"Fornitore",utente!=null?utente.getIdUser():null);
				
				/**
				 * Mi tengo solo gli id presenti in entrambe le liste
				 */
				retVal.retainAll(listaIdDocFromFornitoriFiltrati);
			}
			
		}finally{
			// Each close has its own try, so a handle still null after a failed prepare or
			// execute, or an error while closing, does not replace the exception already in
			// flight.
			try{sth.close();sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
			try{rs.close();rs=null;}catch(Exception e){rs=null;}finally{rs=null;}
		}
		return retVal;
	}
	/**
	 * Loads full beans for the given ids in the order of listaID, filling contact, deadline type
	 * and reminder event through batch lookups rather than one query per row.
	 */
	public LinkedList getElencoScadenzeFromListaID(Connection conn,LinkedList listaID,ResourceBundle rb) throws SQLException{
		PreparedStatement	sth				= null;
		ResultSet			rs				= null;
		LinkedList			retVal			= new LinkedList();
		try{
			GestioneClienti gestClienti	= new GestioneClienti();
			GestioneFornitori gestForn= new GestioneFornitori(); 
			GestioneEventi	gestEvent	= new GestioneEventi();
			
			HashMap <Integer,Evento>	mappaEventi	= new HashMap();
			/**
			 * Inizializzo la mappa degli eventi
			 */
			Evento			eventoSearch	= new Evento();
			// The events returned for this search (idObjectRif -1, nomeObjectRif "Scadenze") are
			// indexed by their idObjectRif; if two share the same idObjectRif, the later one in
			// the list wins.
			eventoSearch.setIdObjectRif(-1);
			eventoSearch.setNomeObjectRif("Scadenze");	
			
			LinkedHashMap	mappaFiltri		= new LinkedHashMap();
			mappaFiltri.put("fOggetto", eventoSearch);
			
			LinkedList listaEventi	= gestEvent.getElencoEventiFromListaID(conn,gestEvent.getElencoIDEvento(conn, mappaFiltri, null, null, null),rb);
			Iterator	iEv			= listaEventi.iterator();
			while(iEv.hasNext()){
				Evento evento	= (Evento)iEv.next();
				mappaEventi.put(evento.getIdObjectRif(), evento);
			}
			
			
			
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, codiceDoc, data, idTipoScadenza, dataScadenza, generaPromemoria, tipoContatto, idContatto, descrizione, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("scadenze")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true,false)).append(" ");
			// FIELD(id, ...) sorts rows by their position in listaID, so ids [7, 3] come back as
			// row 7 then row 3.
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			
			sth=conn.prepareStatement(sb.toString());
		
			LinkedList listaIdClienti	= new LinkedList();
			LinkedList listaIdFornitori	= new LinkedList();
			
			// The first pass only collects contact ids by type, so clients and suppliers can each
			// be fetched with one call before any bean is built.
			rs=sth.executeQuery();
			while(rs.next()){
				String 	tipoContatto= rs.getString("tipoContatto");
				int		idContatto	= rs.getInt("idContatto");
				
				if("Cliente".equals(tipoContatto)){
					listaIdClienti.add(idContatto);
				}else if("Fornitore".equals(tipoContatto)){
					listaIdFornitori.add(idContatto);
				}
			}
			
			LinkedHashMap mappaClienti		=gestClienti.getMappaClientiFromListaID(conn, listaIdClienti,rb);
			LinkedHashMap mappaFornitori	=gestForn.getMappaFornitoriFromListaID(conn, listaIdFornitori,rb);
			
			GestioneSettaggi gestSet=new GestioneSettaggi();
			LinkedHashMap 	 mappaTipiScadenze			= gestSet.getElencoTipiScadenze(conn, rb,true);
			
			// The statement is run a second time to build the beans once the contact and type maps
			// are ready.
			rs=sth.executeQuery();
			while(rs.next()){
				DocumentoScadenze scadenze	= new DocumentoScadenze();
				
				scadenze.setId(rs.getInt("id"));
				scadenze.setCodiceDoc(rs.getString("codiceDoc"));
				scadenze.setData(rs.getString("data"));
				// Any zero or negative type id is looked up under -1, so all of them share one
				// entry of mappaTipiScadenze.
				int idTipoScadenza=rs.getInt("idTipoScadenza")<=0?-1:rs.getInt("idTipoScadenza");
				scadenze.setTipoScadenze((TipoScadenze)mappaTipiScadenze.get(idTipoScadenza));
				scadenze.setDataScadenza(rs.getString("dataScadenza"));
				scadenze.setGeneraPromemoria(rs.getString("generaPromemoria"));
				
				String 	tipoContatto= rs.getString("tipoContatto");
				int		idContatto	= rs.getInt("idContatto");
				// A tipoContatto other than Cliente or Fornitore leaves the contact unset.
				if("Cliente".equals(tipoContatto)){
					scadenze.setContatto(mappaClienti.get(idContatto));
				}else if("Fornitore".equals(tipoContatto)){
					scadenze.setContatto(mappaFornitori.get(idContatto));
				}
				
				scadenze.setDescrizione(rs.getString("descrizione"));
				// Looked up by the deadline's own id, the same key mappaEventi was filled with
				// above.
				scadenze.setEvento(mappaEventi.get(scadenze.getId()));
				
				scadenze.setOwner(rs.getString("owner"));
				scadenze.setOwnerModifica(rs.getString("ownerModifica"));
				scadenze.setTimeStampModifica(rs.getString("timeStampModifica"));
				scadenze.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				
				retVal.add(scadenze);
			}
		}finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
			try{rs.close();rs=null;}catch(Exception e){rs=null;}finally{rs=null;}
		}
		return retVal;
	}
	

	/**
	 * Returns ids of deadlines whose idContatto is in listaID and whose tipoContatto equals the
	 * given type, grouped by contact in the order of listaID; with a non-null idUser only rows
	 * owned by a visible user are kept.
	 */
	public LinkedList getElencoIdScadenzeFromListaIDContatto(Connection conn, LinkedList listaID, String tipoContatto,String idUser) throws SQLException{
		PreparedStatement	sth		= null;
		ResultSet			rs		= null;
		LinkedList			retVal	= new LinkedList();
		try{
			LinkedList 	listaIdUtentiVisibili	= null;
			
			if(idUser!=null){
				GestioneUtente gestUtente=new GestioneUtente();
				listaIdUtentiVisibili	= gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			}
			
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("scadenze")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idContatto", listaID, true,false)).append(" ");
			// The type is the only bound parameter, at position 1.
			sb.append("and tipoContatto=? ");
			sb.append("ORDER BY FIELD(idContatto,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
		
			sth=conn.prepareStatement(sb.toString());
			sth.setString(1, tipoContatto);
			
			rs=sth.executeQuery();
			while(rs.next()){
				String	owner=rs.getString("owner");
				int		idDoc=rs.getInt("id");
				if(listaIdUtentiVisibili!=null){
					if(StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
						retVal.add(idDoc);
					}
				}else{
					retVal.add(idDoc);
				}
			}
		}finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
			try{rs.close();rs=null;}catch(Exception e){rs=null;}finally{rs=null;}
		}
		return retVal;
	}
	/**
	 * Returns ids of deadlines whose data lies in rangeDate under the same "from-to" rules as
	 * getElencoIdScadenze, or equals it when it has no dash; a null or empty range selects every
	 * row. The query has no ORDER BY, and a non-null idUser keeps only rows whose owners are
	 * visible to that user.
	 */
	public LinkedList getElencoIdScadenzeFromRangeData(Connection conn,String rangeDate, String idUser) throws SQLException{
		PreparedStatement	sth				= null;
		ResultSet			rs				= null;
		LinkedList 			retVal			= new LinkedList();
		try{
			LinkedList 	listaIdUtentiVisibili	= null;
			
			if(idUser!=null){
				GestioneUtente gestUtente=new GestioneUtente();
				listaIdUtentiVisibili	= gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			}
			
			LinkedList<String> parametri = new LinkedList<String>();
			
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("scadenze")).append(" ");
			// 1=1 lets each optional condition begin with "and" whether or not it comes first.
			sb.append("WHERE 1=1 ");
			
			if(rangeDate!=null && !"".equals(rangeDate)){
				
				
				if(rangeDate.contains("-")){
					String 	strTmp[]	=   rangeDate.split("-"); 	
					String 	fData1		= strTmp.length>0?strTmp[0]:"";
					String 	fData2		= strTmp.length>1?strTmp[1]:"";
					sb.append(" and ( ");
					if("".equals(fData1)){
						sb.append("1=1 ");	
					}else{
						sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
						parametri.add(fData1);
					}
					sb.append(" and ");
					if("".equals(fData2)){
						sb.append("1=1 ");	
					}else{
						sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
						parametri.add(fData2);
					}
					sb.append(" ) ");
		
				}else{
					sb.append(" and data = ? ");
					parametri.add(rangeDate);
				}
			}
			
		
			sth=conn.prepareStatement(sb.toString());
			int indice=1;
			for(String parametro : parametri){
				sth.setString(indice++, parametro);
			}
		
			rs=sth.executeQuery();
			while(rs.next()){
				String	owner=rs.getString("owner");
				int		idDoc=rs.getInt("id");
				if(listaIdUtentiVisibili!=null){
					if(StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
						retVal.add(idDoc);
					}
				}else{
					retVal.add(idDoc);
				}
			}
		}finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
			try{rs.close();rs=null;}catch(Exception e){rs=null;}finally{rs=null;}
		}
		return retVal;
	}
	/**
	 * Works like getElencoIdScadenzeFromRangeData but compares dataScadenza instead of data.
	 */
	public LinkedList getElencoIdscadenzeFromRangeScadenze(Connection conn,String rangeDate, String idUser) throws SQLException{
		PreparedStatement	sth				= null;
		ResultSet			rs				= null;
		LinkedList 			retVal			= new LinkedList();
		try{
			LinkedList 	listaIdUtentiVisibili	= null;
			
			if(idUser!=null){
				GestioneUtente gestUtente=new GestioneUtente();
				listaIdUtentiVisibili	= gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			}
			
			LinkedList<String> parametri = new LinkedList<String>();
			
			StringBuilder sb=new StringBuilder();
			sb.append("SELECT id, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("scadenze")).append(" ");
			sb.append("WHERE 1=1 ");
			
			if(rangeDate!=null && !"".equals(rangeDate)){
				
				
				if(rangeDate.contains("-")){
					String 	strTmp[]	=   rangeDate.split("-"); 	
					String 	fData1		= strTmp.length>0?strTmp[0]:"";
					String 	fData2		= strTmp.length>1?strTmp[1]:"";
					sb.append(" and ( ");
					if("".equals(fData1)){
						sb.append("1=1 ");	
					}else{
						sb.append("FROM_UNIXTIME(dataScadenza/1000) >= FROM_UNIXTIME(?/1000) ");
						parametri.add(fData1);
					}
					sb.append(" and ");
					if("".equals(fData2)){
						sb.append("1=1 ");	
					}else{
						sb.append("FROM_UNIXTIME(dataScadenza/1000) <= FROM_UNIXTIME(?/1000) ");
						parametri.add(fData2);
					}
					sb.append(" ) ");
		
				}else{
					sb.append(" and dataScadenza = ? ");
					parametri.add(rangeDate);
				}
			}
			
		
			sth=conn.prepareStatement(sb.toString());
			int indice=1;
			for(String parametro : parametri){
				sth.setString(indice++, parametro);
			}
		
			rs=sth.executeQuery();
			while(rs.next()){
				String	owner=rs.getString("owner");
				int		idDoc=rs.getInt("id");
				if(listaIdUtentiVisibili!=null){
					if(StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
						retVal.add(idDoc);
					}
				}else{
					retVal.add(idDoc);
				}
			}
		}finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
			try{rs.close();rs=null;}catch(Exception e){rs=null;}finally{rs=null;}
		}
		return retVal;
	}

	/**
	 * Reuses the list loader with a one-element list; returns null when no row has that id.
	 */
	public DocumentoScadenze getDocumentoScadenzeFromId(Connection conn,int id,ResourceBundle rb) throws SQLException{
		DocumentoScadenze 	retVal			= null;
		LinkedList		listaID			= new LinkedList();
		listaID.add(id);
		
		LinkedList	listaScadenze	= this.getElencoScadenzeFromListaID(conn, listaID,rb);
		
		if(listaScadenze!=null && !listaScadenze.isEmpty()){
			retVal	= (DocumentoScadenze)listaScadenze.getFirst();
		}
		
		return retVal;
	}
	/**
	 * Inserts the deadline, writes the generated id back into the bean and returns it, or -1 when
	 * no row was inserted, then replaces the linked reminder event.
	 */
	public int insertDocumentoScadenzeReturnID(Connection conn,DocumentoScadenze scadenze) throws SQLException{
		PreparedStatement sthInsert = null;
		int retVal=-1;
		try{
			StringBuilder sb=new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("scadenze")).append(" ");
			sb.append("(codiceDoc, data, idTipoScadenza, dataScadenza, generaPromemoria, tipoContatto, idContatto, descrizione, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString(),Statement.RETURN_GENERATED_KEYS);

			sthInsert.setString(1, scadenze.getCodiceDoc());
			sthInsert.setString(2, scadenze.getData());
			// A missing deadline type is stored as -1, which getElencoScadenzeFromListaID reads
			// back under the -1 key.
			sthInsert.setInt(3, scadenze.getTipoScadenze()!=null?scadenze.getTipoScadenze().getId():-1);
			sthInsert.setString(4, scadenze.getDataScadenza());
			sthInsert.setString(5, scadenze.getGeneraPromemoria());
			
			// Without a Cliente or Fornitore contact the row gets an empty type and id -1, which
			// the loaders leave without a contact.
			String 	tipoContatto	= "";
			int 	idContatto		= -1;
			
			if (scadenze.getContatto()!=null){
				if(scadenze.getContatto() instanceof Cliente){
					tipoContatto	= "Cliente";
					idContatto		= ((Cliente)scadenze.getContatto()).getId();
				}else if(scadenze.getContatto() instanceof Fornitore){
					tipoContatto	= "Fornitore";
					idContatto		= ((Fornitore)scadenze.getContatto()).getId();
				}
			}
			sthInsert.setString(6, tipoContatto);
			sthInsert.setInt(7, idContatto);
			
			sthInsert.setString(8, scadenze.getDescrizione());
			sthInsert.setString(9, scadenze.getOwner());
			sthInsert.setString(10, scadenze.getOwnerModifica());
			// Creation and modification stamps are both the current time in milliseconds, stored
			// as text; updateDocumentoScadenze later matches on the modification stamp.
			sthInsert.setString(11, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(12, Long.toString(System.currentTimeMillis()));
			int rowsInsert=sthInsert.executeUpdate();
			if(rowsInsert>0){
				ResultSet rs = sthInsert.getGeneratedKeys();
				
		        // If several keys are returned, retVal keeps the last one read.
		        while(rs.next()) {
		            retVal = rs.getInt(1);
		        }
		        
		        // The id has to be on the bean before the event steps, which link events through
		        // it.
		        scadenze.setId(retVal);
		        
		        // Errors while removing old events are caught and ignored, so they do not stop the
		        // insert from returning its id.
		        try{

					/**
					 * Cancello tutti gli eventi agganciati alla scadenza
					 */
					GestioneEventi	gestEvent	= new GestioneEventi();
					Evento 			eventoSearch= new Evento();
					eventoSearch.setIdObjectRif(scadenze.getId());
					eventoSearch.setNomeObjectRif("Scadenze");
					
					LinkedHashMap	mappaFiltri	= new LinkedHashMap();
					mappaFiltri.put("fOggetto", eventoSearch);
					LinkedList 		listaIDEventi=gestEvent.getElencoIDEvento(conn, mappaFiltri, null, null, null);
					if(listaIDEventi!=null){
						Iterator iDel=listaIDEventi.iterator();
						while(iDel.hasNext()){
							Integer idEvento=(Integer)iDel.next();
							gestEvent.deleteEventoFromId(conn, idEvento);
						}
					}
					}catch(Exception e){
						
					}
				
	        
				// A reminder event is added only when generaPromemoria is exactly "SI" and an
				// event is attached; the event is linked to this deadline and given the deadline's
				// owner before it is inserted.
				if( "SI".equals(scadenze.getGeneraPromemoria()) && scadenze.getEvento()!=null){
					Evento evento	= scadenze.getEvento();

						/**
						 * Agancio l'id dell'evento alla scadenza
						 */
						evento.setIdObjectRif(scadenze.getId());
						evento.setNomeObjectRif("Scadenze");
						evento.setOwner(scadenze.getOwner());
						
						GestioneEventi gestEvent=new GestioneEventi();
						gestEvent.insertEventoReturnID(conn, evento,null);
					}

				}
		}finally{
			try{sthInsert.close();sthInsert=null;}catch(Exception e){sthInsert=null;}finally{sthInsert=null;}
		}
		return retVal;
	}

	/**
	 * Updates the deadline and returns true when a row changed. The WHERE clause also requires the
	 * stored timeStampModifica to equal the bean's, so if another save changed the row after this
	 * bean was read, no row matches, false is returned and the events stay as they are. For
	 * example, a bean read with stamp 1000 fails once another save has written 1500.
	 */
	public boolean updateDocumentoScadenze(Connection conn,DocumentoScadenze scadenze) throws SQLException{
		PreparedStatement sth = null;
		boolean 	retVal=false;
		try{
			StringBuilder sb=new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("scadenze")).append(" set ");
			sb.append("codiceDoc=?, data=?, idTipoScadenza=?, dataScadenza=?, generaPromemoria=?, tipoContatto=?, idContatto=?, descrizione=?, ");
			// owner and timeStampCreazione are not in the SET list, so an update keeps the
			// original creator and creation time.
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
		
			sth=conn.prepareStatement(sb.toString());
			sth.setString(1, scadenze.getCodiceDoc());
			sth.setString(2, scadenze.getData());
			sth.setInt(3, scadenze.getTipoScadenze()!=null?scadenze.getTipoScadenze().getId():-1);
			sth.setString(4, scadenze.getDataScadenza());
			sth.setString(5, scadenze.getGeneraPromemoria());
			
			String 	tipoContatto	= "";
			int 	idContatto		= -1;
			
			if (scadenze.getContatto()!=null){
				if(scadenze.getContatto() instanceof Cliente){
					tipoContatto	= "Cliente";
					idContatto		= ((Cliente)scadenze.getContatto()).getId();
				}else if(scadenze.getContatto() instanceof Fornitore){
					tipoContatto	= "Fornitore";
					idContatto		= ((Fornitore)scadenze.getContatto()).getId();
				}
			}
			sth.setString(6, tipoContatto);
			sth.setInt(7, idContatto);
			sth.setString(8, scadenze.getDescrizione());
			
			
			sth.setString(9, scadenze.getOwnerModifica());
			// A new modification stamp is written, so the bean's old stamp no longer matches and a
			// second update with the same bean returns false.
			sth.setString(10, Long.toString(System.currentTimeMillis()));
			sth.setInt(11, scadenze.getId());
			sth.setString(12, scadenze.getTimeStampModifica());
			
			int rowsUpdate=sth.executeUpdate();
			if(rowsUpdate!=0){
				retVal=true;
				// On success the linked events are removed and, as in the insert, the bean's event
				// is inserted again when a reminder is requested; errors while removing are
				// ignored.
				try{

					/**
					 * Cancello tutti gli eventi agganciati alla scadenza
					 */
					GestioneEventi	gestEvent	= new GestioneEventi();
					Evento 			eventoSearch= new Evento();
					eventoSearch.setIdObjectRif(scadenze.getId());
					eventoSearch.setNomeObjectRif("Scadenze");
					
					LinkedHashMap	mappaFiltri	= new LinkedHashMap();
					mappaFiltri.put("fOggetto", eventoSearch);
					LinkedList 		listaIDEventi=gestEvent.getElencoIDEvento(conn, mappaFiltri, null, null, null);
					if(listaIDEventi!=null){
						Iterator iDel=listaIDEventi.iterator();
						while(iDel.hasNext()){
							Integer idEvento=(Integer)iDel.next();
							gestEvent.deleteEventoFromId(conn, idEvento);
						}
					}
					}catch(Exception e){
						
					}
				
		        
				if( "SI".equals(scadenze.getGeneraPromemoria()) && scadenze.getEvento()!=null){
					Evento evento	= scadenze.getEvento();

						/**
						 * Agancio l'id dell'evento alla scadenza
						 */
						evento.setIdObjectRif(scadenze.getId());
						evento.setNomeObjectRif("Scadenze");
						evento.setOwner(scadenze.getOwner());
						
						GestioneEventi gestEvent=new GestioneEventi();
						gestEvent.insertEventoReturnID(conn, evento,null);
					}
			} 
		}finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
		}
		return retVal;
	}


	/**
	 * Deletes the row and, only when a row was removed, the files archived under "Scadenze" and
	 * "DOCIN.fileInput" for this id, then the linked events. An SQLException is caught and printed
	 * rather than thrown, and retVal stays false if it happens before the row is deleted.
	 */
	public boolean deleteDocumentoScadenze(Connection conn,int id) {
		boolean 			retVal 		= false;
		PreparedStatement	sth      	= null;
		try{
       	 	String sql="delete from "+StringUtility.getNomeTable("scadenze")+" where id=? ";
	       	sth = conn.prepareStatement(sql);
        	sth.setInt(1, id);
	       	
	       	int rows = sth.executeUpdate();
	       	if(rows > 0 ){
	       		retVal=true;
	       		
		       	/**
		       	 * Se ho eseguita la delete mi occorre cancellare tutti i file
		       	 * 	associati alla scadenza
		       	 */
		       	GestioneFileDB gestFileDB=new GestioneFileDB();
		       	/**
		       	 * Cancello il file
		       	 */
	       		boolean result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "Scadenze");
		       	/**
		       	 * Cancello il file dal fileInput
		       	 */
	       		result = gestFileDB.deleteArchivioFile(conn, Integer.toString(id), "DOCIN.fileInput");
	       		
	       		/**
	       		 * Cancello l'evento del documento
	       		 */
	       		GestioneEventi gestEvent= new GestioneEventi();
	       		Evento eventoSearch= new Evento();
				eventoSearch.setIdObjectRif(id);
				eventoSearch.setNomeObjectRif("Scadenze");
				
				LinkedHashMap	mappaFiltri	= new LinkedHashMap();
				mappaFiltri.put("fOggetto", eventoSearch);
				LinkedList listaIDEventi=gestEvent.getElencoIDEvento(conn, mappaFiltri, null, null, null);
				if(listaIDEventi!=null){
					Iterator iDel=listaIDEventi.iterator();
					while(iDel.hasNext()){
						Integer idEvento=(Integer)iDel.next();
						gestEvent.deleteEventoFromId(conn, idEvento);
					}
				}
	       	}
        }catch(SQLException sqE){
        	sqE.printStackTrace();
        }finally{
			try{sth.close();sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
        }
        return retVal;
	}



	/**
	 * Flattens a deadline into string values keyed by form field name; a null bean gives an empty
	 * map, and an unset contact or type leaves those keys out.
	 */
	public HashMap getMappaDatiScadenzePerForm(DocumentoScadenze scadenze){
		HashMap	retVal	= new HashMap();
		
		if(scadenze!=null){
			retVal.put("id", Integer.toString(scadenze.getId()));
			retVal.put("codiceDoc", scadenze.getCodiceDoc());
			
			if (scadenze.getContatto()!=null){
				if(scadenze.getContatto() instanceof Cliente){
					retVal.put("tipoContatto", "Cliente");
					retVal.put("idContatto", Integer.toString(((Cliente)scadenze.getContatto()).getId()));
					retVal.put("codiceContatto", ((Cliente)scadenze.getContatto()).getCodice());
				}else if(scadenze.getContatto() instanceof Fornitore){
					retVal.put("tipoContatto", "Fornitore");
					retVal.put("idContatto", Integer.toString(((Fornitore)scadenze.getContatto()).getId()));
					retVal.put("codiceContatto", ((Fornitore)scadenze.getContatto()).getCodice());
				}
			}
			


			if(scadenze.getTipoScadenze()!=null){
				retVal.put("idTipoScadenza", Integer.toString(scadenze.getTipoScadenze().getId()));
			}
			
			// The same stored timestamp is formatted twice, as a day and as hour:minute, to fill
			// separate date and time fields.
			retVal.put("data", StringUtility.getDataFromTimeStamp(scadenze.getData(),"dd-MM-yyyy"));
			retVal.put("data_time", StringUtility.getDataFromTimeStamp(scadenze.getData(),"HH:mm"));
			retVal.put("dataScadenza", StringUtility.getDataFromTimeStamp(scadenze.getDataScadenza(),"dd-MM-yyyy"));
			retVal.put("dataScadenza_time", StringUtility.getDataFromTimeStamp(scadenze.getDataScadenza(),"HH:mm"));
			
			retVal.put("generaPromemoria", scadenze.getGeneraPromemoria());
			
			retVal.put("descrizione", scadenze.getDescrizione());
			
			retVal.put("owner", scadenze.getOwner());
			retVal.put("timeStampCreazione", scadenze.getTimeStampCreazione());
			// The modification stamp goes out under "timeModifica"; updateDocumentoScadenze only
			// succeeds when the bean carries the stamp that is still stored.
			retVal.put("timeModifica", scadenze.getTimeStampModifica());
		}
		
		return retVal;
	}

	/**
	 * Turns a search bean into search-form values; the client and supplier keys default to -1 and
	 * "" so both sets are present whichever contact type is set.
	 */
	public HashMap getMappaDatiScadenzeSearchPerForm(DocumentoScadenze scadenze){
		HashMap	retVal	= new HashMap();
		
		if(scadenze!=null){


			if(scadenze.getTipoScadenze()!=null){
				retVal.put("idTipoScadenzaSearch", Integer.toString(scadenze.getTipoScadenze().getId()));
			}
			retVal.put("codiceDocSearch", scadenze.getCodiceDoc());
			
			retVal.put("idClienteSearch",Integer.toString(-1));
			retVal.put("codiceClienteSearch","");
			retVal.put("idFornitoreSearch",Integer.toString(-1));
			retVal.put("codiceFornitoreSearch","");
			if (scadenze.getContatto()!=null){
				if(scadenze.getContatto() instanceof Cliente){
					retVal.put("tipoContattoSearch", "Cliente");
					retVal.put("idClienteSearch", Integer.toString(((Cliente)scadenze.getContatto()).getId()));
					retVal.put("codiceClienteSearch", ((Cliente)scadenze.getContatto()).getCodice());
				}else if(scadenze.getContatto() instanceof Fornitore){
					retVal.put("tipoContattoSearch", "Fornitore");
					retVal.put("idFornitoreSearch", Integer.toString(((Fornitore)scadenze.getContatto()).getId()));
					retVal.put("codiceFornitoreSearch", ((Fornitore)scadenze.getContatto()).getCodice());
				}
			}
			

			// dataScadenza may hold a "from-to" range that is split into start and end, and a
			// single value fills both, so "1000" gives 1000 for start and end while "1000-2000"
			// gives 1000 and 2000.
			String dataSca			= scadenze.getDataScadenza()!=null?scadenze.getDataScadenza():"";
			String dataSca2			= dataSca;
			if(dataSca.contains("-")){
				String 	strTmp[]	=  dataSca.split("-");
				dataSca				= strTmp.length>0?strTmp[0]:"";
				dataSca2			= strTmp.length>1?strTmp[1]:"";
			} 
			
			retVal.put("dataScadenzaIniSearch", StringUtility.getDataFromTimeStamp(dataSca,"dd-MM-yyyy"));
			retVal.put("dataScadenzaFineSearch", StringUtility.getDataFromTimeStamp(dataSca2,"dd-MM-yyyy"));
			retVal.put("descrizioneSearch", scadenze.getDescrizione());
		}
		
		return retVal;
	}
	
	

	public HashMap getElencoInfoDocumentoScadenzeGiaPresenti(Connection conn,DocumentoScadenze scadenze,ResourceBundle rb) throws SQLException{
		HashMap retVal = new HashMap();
		
		return retVal;
	}

	/**
	 * Returns messages keyed by the form field that failed; an empty map means the bean passed
	 * these checks.
	 */
	public HashMap getElencoInfoDocumentoScadenzeNonValidi(Connection conn,DocumentoScadenze scadenze,ResourceBundle rb){
		HashMap retVal=new HashMap();
		try{
			// Only an empty string is flagged; a null dataScadenza does not equal "" and raises no
			// message here.
			if("".equals(scadenze.getDataScadenza())){
				String msg=StringUtility.getStrLocale(rb, "gestScadenze.inserireDataScadenza", ""); 
				retVal.put("dataScadenza", msg);
			}
			
			
			if (scadenze.getContatto()==null){
				String msg=StringUtility.getStrLocale(rb, "gestScadenze.inserireContatto", ""); 
				retVal.put("idContatto", msg);
			}
			
			// A reminder needs an event, so generaPromemoria "SI" with no event is rejected.
			if("SI".equals(scadenze.getGeneraPromemoria()) && scadenze.getEvento()==null){
				String msg=StringUtility.getStrLocale(rb, "gestScadenze.inserireEvento", ""); 
				retVal.put("generaPromemoria", msg);
			}
		}catch(NullPointerException npE){
			// A null scadenze makes the first getter throw, and this catch reports it under the
			// "nullo" key instead.
			npE.printStackTrace();
			String msg=StringUtility.getStrLocale(rb, "gestScadenze.nullo", ""); 
			retVal.put("nullo", msg);
		}
		return retVal;
	}
	
	
	/**
	 * Builds a sample deadline in memory, with a client and a deadline type; nothing is read from
	 * or written to conn.
	 */
	public DocumentoScadenze getDocumentoScadenzaDemo(Connection conn) throws SQLException{
		DocumentoScadenze 	retVal 		= new DocumentoScadenze();
		
		Cliente cliente	= new Cliente();
		cliente.setCodice("00001");
		cliente.setPartitaIVA("12345678901");
		cliente.setCodiceFiscale("ABCDEF12G34H567I");
		cliente.setCognome("Cognome");
		cliente.setMail("mail@mail.it");
		cliente.setNome("nome");
		cliente.setNote("note cliente");
		Sede sede= new Sede();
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
		// One Sede object serves as both the legal and the administrative office.
		cliente.setSedeLegale(sede);
		cliente.setSedeAmministrativa(sede);

		retVal.setId(1);
		retVal.setContatto(cliente);
		retVal.setCodiceDoc("Codice Demo");
		// data and dataScadenza come from the same day, turned into the stored timestamp form.
		retVal.setData(StringUtility.getTimeStampFromData("01-01-2010","dd-MM-yyyy"));
		
		retVal.setDataScadenza(StringUtility.getTimeStampFromData("01-01-2010","dd-MM-yyyy"));
		
		
		TipoScadenze tipoScad	= new TipoScadenze();
		tipoScad.setCodice("Bollo");
		tipoScad.setDescrizione("Bollo");
		tipoScad.setNome("Bollo");
		retVal.setTipoScadenze(tipoScad);
		
		retVal.setDescrizione("descrizione demo");
		
		return retVal;
	}
	/**
	 * Returns true when the contact was created or changed after the deadline's own latest
	 * creation or modification. For example, deadline stamps 1000 and 2000 with client stamps 1500
	 * and 2500 compare 2000 < 2500 and give true; a null bean gives false.
	 */
	public boolean daAggiornare(DocumentoScadenze docScad){
		boolean 	retVal 		= false;
		LinkedList	listaDate	= new LinkedList();
		if(docScad!=null){
			listaDate.add(docScad.getTimeStampCreazione());
			listaDate.add(docScad.getTimeStampModifica());
			long ultimaDataSCAD=StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
			
			// The list is reused for the contact's stamps once the deadline's latest stamp has
			// been computed.
			listaDate.clear();
			if(docScad.getContatto()!=null){
				if(docScad.getContatto() instanceof Cliente){
					listaDate.add(((Cliente)docScad.getContatto()).getTimeStampCreazione());
					listaDate.add(((Cliente)docScad.getContatto()).getTimeStampModifica());
				}else if(docScad.getContatto() instanceof Fornitore){
					listaDate.add(((Fornitore)docScad.getContatto()).getTimeStampCreazione());
					listaDate.add(((Fornitore)docScad.getContatto()).getTimeStampModifica());
				}
			}
			
			long ultimaDataComponentiSCAD=StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
			
			if(ultimaDataSCAD<ultimaDataComponentiSCAD){
				retVal=true;
			}
		}
		return retVal;
	}
}
