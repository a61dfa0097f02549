/*
 * Loads, searches, validates, saves and deletes clients in the clienti table, and builds each
 * Cliente with its cost centre, state, legal and administrative sede and contabile. The related
 * records come from GestioneSettaggi, GestioneSede and GestioneContabile, which are queried in
 * bulk for a whole id list before the client rows are read. The two search methods return lists of
 * client ids in query order. They first collect an id-to-owner map and then hand it to
 * sistemaListaClientiVisibili, which drops clients the user may not see. Those id lists have the
 * shape that getMappaClientiFromListaID takes to build full objects. Removal goes through
 * checkDeleteCliente: it deletes the client only when isClienteUsato finds no reference in other
 * tables, and otherwise sets the client to state 2.
 */
package it.jalrara.logica;

import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Has no fields, so calls share nothing but the Connection passed in. Helper objects for sedi,
 * contabile, settings, users and permissions are created fresh inside each method that needs them.
 */
public class GestioneClienti {

	/**
	 * Questo metodo restituisce una mappa in cui chiave è id (del cliente), 
	 * valore è un Cliente 
	 * @param conn
	 * @param listaID
	 * @return
	 * @throws SQLException
	 */
	public LinkedHashMap getMappaClientiFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		// A LinkedHashMap keeps the row order produced by ORDER BY FIELD, so iterating the result
		// follows listaID.
		LinkedHashMap retVal = new LinkedHashMap();
		GestioneSede gestSede = new GestioneSede();
		GestioneContabile gestCont = new GestioneContabile();
		GestioneSettaggi gestSet = new GestioneSettaggi();
		
		// All cost centres are fetched once; rows look up theirs by idCentroCostoPref, so one
		// query serves the whole list.
		LinkedHashMap mappaCentriCosto = gestSet.getElencoCentriCosto(conn, rb, true, false);
		
		// Two steps: the sede ids of type SEDE_LEGALE are first resolved for the given client ids,
		// then loaded as Sede objects. Each row later reads this map with the client id as key.
		HashMap mappaSediLegali = gestSede.getMappaSedeFromListaIdSede(conn, 
				gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Cliente", "SEDE_LEGALE"));
		HashMap mappaSediAmministrative = gestSede.getMappaSedeFromListaIdSede(conn, 
				gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Cliente", "SEDE_AMM"));
		
		// Contabile records are resolved the same way, by client id, with the object type
		// "Cliente" and no sede type.
		HashMap mappaContabile = gestCont.getMappaContabileFromListaIdContabile(conn, 
				gestCont.getElencoIdContabileFromListaIdObjRif(conn, listaID, "Cliente"), rb);
				
		// Nothing is open yet when the helper queries above run, so an SQLException from them
		// needs no cleanup here.
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, cognome, mail, pec, codiceSDI, partitaIVA, ");
			sb.append("codiceFiscale, idCentroCostoPref, contributoIntegrativo, ");
			sb.append("owner, ownerModifica, statoCliente, note, timeStampCreazione, timeStampModifica ");
			sb.append("FROM "+StringUtility.getNomeTable("clienti")+" ");
			// Every id value is written into the SQL text, so the statement below has no bind
			// parameters.
			sb.append("WHERE "+StringUtility.getSQLString("id", listaID, true, false)+" ");
			// Mantengo l'ordine della lista di id
			sb.append("ORDER BY FIELD(id,"+StringUtility.getStringaFromLista(listaID, ",", "'")+") ");
			// With MySQL FIELD, listaID [7, 3, 9] returns rows 7, 3, 9 in that order, whatever
			// their order in the table.
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()) {
				Cliente cliente = new Cliente();
				cliente.setId(rs.getInt("id"));
				cliente.setCodice(rs.getString("codice"));
				cliente.setNome(rs.getString("nome"));
				cliente.setCognome(rs.getString("cognome"));
				cliente.setMail(rs.getString("mail"));
				cliente.setPec(rs.getString("pec"));
				cliente.setCodiceSDI(rs.getString("codiceSDI"));
				cliente.setPartitaIVA(rs.getString("partitaIVA"));
				cliente.setCodiceFiscale(rs.getString("codiceFiscale"));
				
				// A zero or negative preference becomes -1, and so does SQL NULL, which getInt
				// reads as 0. No preference therefore always looks up key -1. If the map has no
				// entry for that key, the cost centre is null; for example 0 becomes -1 and 5
				// stays 5.
				int idCentroCosto = (rs.getInt("idCentroCostoPref") <= 0?-1:rs.getInt("idCentroCostoPref"));
				cliente.setCentroCosto((CentroCosto) mappaCentriCosto.get(idCentroCosto));
				
				cliente.setContributoIntegrativo(rs.getString("contributoIntegrativo"));
				cliente.setOwner(rs.getString("owner"));
				cliente.setOwnerModifica(rs.getString("ownerModifica"));
				cliente.setNote(rs.getString("note"));
				cliente.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				cliente.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				// A NULL state reads as 0. getStatoClienteFromId turns 0 to 3 into a Stato and
				// gives null for any other value.
				int idStatoCliente = rs.getInt("statoCliente");
				cliente.setStato(getStatoClienteFromId(idStatoCliente, rb));
				
				// Recupero le Sedi
				cliente.setSedeLegale((Sede) mappaSediLegali.get(cliente.getId()));
				// When no legal sede exists, an empty Sede tagged SEDE_LEGALE replaces null, so a
				// loaded client always has a legal sede object that carries its type. The
				// administrative sede gets the same treatment below; the contabile can stay null.
				if (cliente.getSedeLegale() == null) {
					cliente.setSedeLegale(new Sede());
					cliente.getSedeLegale().setTipo("SEDE_LEGALE");
				}
				
				cliente.setSedeAmministrativa((Sede) mappaSediAmministrative.get(cliente.getId()));
				if (cliente.getSedeAmministrativa() == null) {
					cliente.setSedeAmministrativa(new Sede());
					cliente.getSedeAmministrativa().setTipo("SEDE_AMM");
				}
				
				// Recupero la Contabile
				cliente.setContabile((Contabile) mappaContabile.get(cliente.getId()));
					
				// The key is the boxed id. getClienteFromId reads it back with get(id), which
				// boxes the id the same way; ids missing from the table are simply absent.
				retVal.put(cliente.getId(), cliente);
			}
		}
		finally {
			// The statement is closed first, and under JDBC this also closes its ResultSet. Each
			// close swallows its own exception, including the NullPointerException when
			// prepareStatement never ran, so cleanup never hides the original SQLException.
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
			finally { try { rs.close(); rs = null; } catch (Exception e2) { rs = null; } }
		}
		return retVal;
	}
	
	/**
	 * Questo metodo restituisce la lista degli id dei clienti che corrispondono alla chiave di ricerca
	 * e che sono visibili all'utente
	 * @param conn
	 * @param keySearch
	 * @param idUser
	 * @param mappaCondivisione
	 * @return
	 * @throws SQLException
	 */
	public LinkedList getElencoIdClientiFromKey(Connection conn, String keySearch, String idUser, HashMap mappaCondivisione) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		// Keeps the owner for each id for the visibility step, in the order the query returns the
		// rows.
		LinkedHashMap mappaID_Owner = new LinkedHashMap();
		
		try{
			// A set merges the ids found through related records, so a client found in several of
			// them is listed once, at its first position.
			LinkedHashSet listaUnivocaId = new LinkedHashSet();
			// A null or empty key skips both the related searches and the text conditions, so
			// every client is read and only the visibility filter limits the result.
			if (keySearch != null && !"".equals(keySearch)) {
				
				GestioneSede gestSede = new GestioneSede();
				// The helper searches receive the key as typed; the whitespace replacement below
				// only affects the conditions on the clienti columns.
				LinkedHashMap mappaFromSedeLegale = gestSede.getMappaIdObjRifFromKey(conn, keySearch, "Cliente", "SEDE_LEGALE");
				LinkedHashMap mappaFromSedeAmm = gestSede.getMappaIdObjRifFromKey(conn, keySearch, "Cliente", "SEDE_AMM");
				
				GestioneContabile gestCont = new GestioneContabile();
				LinkedHashMap mappaFromContabile = gestCont.getMappaIdObjRifFromKey(conn, keySearch, "Cliente");
				
				GestioneUnitaLocali gestUl = new GestioneUnitaLocali();
				LinkedHashMap mappaUl = gestUl.getMappaIdObjRifFromKey(conn, keySearch, "Cliente");
				
				listaUnivocaId.addAll(mappaFromSedeLegale.keySet());
				listaUnivocaId.addAll(mappaFromSedeAmm.keySet());
				listaUnivocaId.addAll(mappaFromContabile.keySet());
				listaUnivocaId.addAll(mappaUl.keySet());
			}
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT cli.id id, cli.owner owner ");
			
			sb.append("FROM "+StringUtility.getNomeTable("clienti")+" as cli ");
			sb.append("WHERE 1=1 ");
			
			if (keySearch != null && !"".equals(keySearch)) {
				// Each run of whitespace becomes %. For example, "Mario  Rossi" becomes
				// "Mario%Rossi", which matches CONCAT(nome,cognome) "MarioRossi" and also text
				// with anything between the two words.
				keySearch = keySearch.replaceAll("[\t\n\\x0B\f\r\\s]{1,}", "%");
				sb.append(" and ( ");
				
				// Each column gets a %key% pattern. The nine conditions are ORed inside one
				// parenthesised group, and that group is ANDed after "WHERE 1=1".
				sb.append(StringUtility.getSQLString("cli.codice", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				
				sb.append(StringUtility.getSQLString("CONCAT(cli.nome,cli.cognome)", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				
				sb.append(StringUtility.getSQLString("cli.mail", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				
				sb.append(StringUtility.getSQLString("cli.pec", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				
				sb.append(StringUtility.getSQLString("cli.codiceSDI", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				
				sb.append(StringUtility.getSQLString("cli.partitaIVA", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				
				sb.append(StringUtility.getSQLString("cli.codiceFiscale", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				
				sb.append(StringUtility.getSQLString("cli.note", "%"+keySearch+"%", false, false));
				sb.append(" or ");
				
				// This adds the ids found through sedi, contabile and unità locali, so a client
				// also matches when only a related record contains the key.
				sb.append(StringUtility.getSQLString("cli.id", new LinkedList(listaUnivocaId), true, false)+" ");

				sb.append(" ) ");
			}
			
			// This order by nome is kept in the returned list: the LinkedHashMap preserves it and
			// the visibility filter only removes entries.
			sb.append(" order by cli.nome ASC ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()) {
				String owner = rs.getString("owner");
				int idCliente = rs.getInt("id");
				mappaID_Owner.put(idCliente, owner);
			}
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
			finally { try { rs.close(); rs = null; } catch (Exception e2) { rs = null; } }
		}
		
		// Tengo solo i clienti visibili all'utente in base a owner e condivisioni
		sistemaListaClientiVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);
		
		// The list holds the ids left after sistemaListaClientiVisibili, still in nome order.
		return new LinkedList(mappaID_Owner.keySet());
	}
	
	/**
	 * Questo metodo restituisce la lista degli id dei clienti che rispettano i filtri e gli ordinamenti
	 * indicati e che sono visibili all'utente
	 * @param conn
	 * @param mappaFiltri
	 * @param idUser
	 * @param mappaCondivisione
	 * @return
	 * @throws SQLException
	 */
	public LinkedList getElencoIdClienti(Connection conn, HashMap mappaFiltri, String idUser, HashMap mappaCondivisione) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap mappaID_Owner = new LinkedHashMap();
		// Ordering comes from the keys oCodice, oNome and oMail. The value oDesc gives DESC, oNo
		// or null skips the key, and any other value gives ASC. For example, {oNome: oDesc} yields
		// " cli.nome DESC ".
		String orderBy = "";
		if (mappaFiltri != null) {
			// The keys are iterated in HashMap order. With several ordering keys, their priority
			// in the ORDER BY follows that iteration order, not the order in which they were put.
			Object[] keys = (Object[]) mappaFiltri.keySet().toArray();
			if (keys != null) {
				for (int index=0;index < keys.length; index++) {
					String key = (String) keys[index];
					Object value = mappaFiltri.get(key);
					if ("oCodice".equals(key) && value != null && !"oNo".equals(value)) {
						if (!"".equals(orderBy)) {
							orderBy += " , ";
						}
						// Terms after the first are joined with a comma. For example, oCodice=oAsc
						// followed by oMail=oDesc yields " cli.codice ASC , cli.mail DESC ".
						orderBy += " cli.codice "+("oDesc".equals(value) ? " DESC " : " ASC ");
					}
					else if  ("oNome".equals(key) && value != null && !"oNo".equals(value)) {
						if (!"".equals(orderBy)) {
							orderBy += " , ";
						}
						orderBy += " cli.nome "+("oDesc".equals(value) ? " DESC " : " ASC ");
					}
					else if  ("oMail".equals(key) && value != null && !"oNo".equals(value)) {
						if (!"".equals(orderBy)) {
							orderBy += " , ";
						}
						orderBy += " cli.mail "+("oDesc".equals(value) ? " DESC " : " ASC ");
					}
					
				}
			}
		}
	
		// These flags record which other tables the conditions refer to, so the FROM clause and
		// the joins are added only when a condition needs them.
		boolean contabileUsed = false;
		boolean sediUsed = false;
		boolean ulUsed = false;
		// Every condition fragment starts with this operator, so fragments append directly after
		// "WHERE 1=1" with no check for being first.
		String operatore = "and";
		StringBuilder sbFiltri = new StringBuilder();
		// A missing fOggetto entry, or a null mappaFiltri, leaves sbFiltri empty, and every client
		// is listed in the chosen order.
		HashMap mappaDatiClienteSearch = 
			mappaFiltri != null ? (HashMap) mappaFiltri.get("fOggetto") : null;	
		if (mappaDatiClienteSearch != null) {
			// Each filter is read with "" as its default, and a result of "" means that condition
			// is not added.
			String filtroCodice = StringUtility.getValueFromKey(mappaDatiClienteSearch, "codiceSearch", "");
			if (!"".equals(filtroCodice)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cli.codice", "%"+filtroCodice+"%", false, false));
			}
			
			String filtroNome= StringUtility.getValueFromKey(mappaDatiClienteSearch, "nomeSearch", "");
			if (!"".equals(filtroNome)) {
				sbFiltri.append(" "+operatore+" ");
				// Whitespace in the name filter becomes %, as in the key search, so first and last
				// name can be typed with a space between them.
				filtroNome = filtroNome.replaceAll("[\t\n\\x0B\f\r\\s]{1,}", "%");
				sbFiltri.append(StringUtility.getSQLString("CONCAT(cli.nome,cli.cognome)", "%"+filtroNome+"%", false, false));
			}
			
			String filtroMail = StringUtility.getValueFromKey(mappaDatiClienteSearch, "mailSearch", "");
			// The mail filter matches either the client's own mail or the mail of any joined sede,
			// which is why it sets sediUsed.
			if (!"".equals(filtroMail)) {
				sbFiltri.append(" "+operatore+" ");
				
				sbFiltri.append(" ( ");
				sbFiltri.append(StringUtility.getSQLString("cli.mail", "%"+filtroMail+"%", false, false));
				sbFiltri.append(" or ");
				sbFiltri.append(StringUtility.getSQLString("sedi.mail", "%"+filtroMail+"%", false, false));
				sbFiltri.append(" ) ");
				sediUsed = true;
			}
			
			String filtroNote= StringUtility.getValueFromKey(mappaDatiClienteSearch, "noteSearch", "");
			// The note filter spans four tables. ul.descrizione is usable only because the sedi
			// join also adds the unità locali join, and contabileUsed adds the contabile table.
			if (!"".equals(filtroNote)) {
				sbFiltri.append(" "+operatore+" ");
				
				sbFiltri.append(" ( ");
				sbFiltri.append(StringUtility.getSQLString("cli.note", "%"+filtroNote+"%", false, false));
				sbFiltri.append(" or ");
				sbFiltri.append(StringUtility.getSQLString("sedi.note", "%"+filtroNote+"%", false, false));
				sbFiltri.append(" or ");
				sbFiltri.append(StringUtility.getSQLString("cont.note", "%"+filtroNote+"%", false, false));
				sbFiltri.append(" or ");
				sbFiltri.append(StringUtility.getSQLString("ul.descrizione", "%"+filtroNote+"%", false, false));
				sbFiltri.append(" ) ");
				sediUsed = true;
				contabileUsed = true;
			}
			
			String filtroNoteSede= StringUtility.getValueFromKey(mappaDatiClienteSearch, "noteSedeSearch", "");
			if (!"".equals(filtroNoteSede)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.note", "%"+filtroNoteSede+"%", false, false));
				sediUsed = true;
			}
				
			String filtroPIva = StringUtility.getValueFromKey(mappaDatiClienteSearch, "pIvaSearch", "");
			if (!"".equals(filtroPIva)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cli.partitaIVA", "%"+filtroPIva+"%", false, false));
			}
			
			String filtroPec = StringUtility.getValueFromKey(mappaDatiClienteSearch, "pecSearch", "");
			if (!"".equals(filtroPec)) {
				sbFiltri.append(" "+operatore+" ");
				// A value of two quotes, whether HTML-escaped, single or double, asks for clients
				// with an empty pec. For example, pecSearch "''" produces cli.pec='' instead of a
				// LIKE on the quotes themselves.
				if (!"&quot;&quot;".equals(filtroPec) && !"''".equals(filtroPec) && !"\"\"".equals(filtroPec))
					sbFiltri.append(StringUtility.getSQLString("cli.pec", "%"+filtroPec+"%", false, false));
				else
					sbFiltri.append("cli.pec=''");
			}
			
			String filtroCodiceSDI = StringUtility.getValueFromKey(mappaDatiClienteSearch, "codiceSDISearch", "");
			if (!"".equals(filtroCodiceSDI)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cli.codiceSDI", "%"+filtroCodiceSDI+"%", false, false));
			}
				
			String filtroCodiceFiscale = StringUtility.getValueFromKey(mappaDatiClienteSearch, "codFiscSearch", "");
			if (!"".equals(filtroCodiceFiscale)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cli.codiceFiscale", "%"+filtroCodiceFiscale+"%", false, false));
			}
						
			String filtroCentroCosto= StringUtility.getValueFromKey(mappaDatiClienteSearch, "idCentroCostoPrefSearch", "");
			// The cost centre, state, payment terms and VAT rate filters are passed without %
			// wildcards, unlike the text filters.
			if (!"".equals(filtroCentroCosto)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cli.idCentroCostoPref", filtroCentroCosto, false, false));
				contabileUsed = true;
			}
			
			String filtroStatoCliente = StringUtility.getValueFromKey(mappaDatiClienteSearch, "statoSearch", "");
			if (!"".equals(filtroStatoCliente)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cli.statoCliente", filtroStatoCliente, false, false));
			}
			
			
			String filtroIndirizzo = StringUtility.getValueFromKey(mappaDatiClienteSearch, "indirizzoSearch", "");
			// The address, city, cap, province, nation, phone, fax, mobile, riferimento and url
			// filters all read sede columns, and each sets sediUsed.
			if (!"".equals(filtroIndirizzo)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.indirizzo", "%"+filtroIndirizzo+"%", false, false));
				sediUsed = true;
			}
			
			String filtroCitta = StringUtility.getValueFromKey(mappaDatiClienteSearch, "cittaSearch", "");
			if (!"".equals(filtroCitta)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.citta", "%"+filtroCitta+"%", false, false));
				sediUsed = true;
			}
			
			String filtroCap = StringUtility.getValueFromKey(mappaDatiClienteSearch, "capSearch", "");
			if (!"".equals(filtroCap)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.cap", "%"+filtroCap+"%", false, false));
				sediUsed = true;
			}
			
			String filtroProvincia = StringUtility.getValueFromKey(mappaDatiClienteSearch, "provinciaSearch", "");
			if (!"".equals(filtroProvincia)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.provincia", "%"+filtroProvincia+"%", false, false));
				sediUsed = true;
			}
			
			String filtroNazione = StringUtility.getValueFromKey(mappaDatiClienteSearch, "nazioneSearch", "");
			if (!"".equals(filtroNazione)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.nazione", "%"+filtroNazione+"%", false, false));
				sediUsed = true;
			}
			
			String filtroTelefono = StringUtility.getValueFromKey(mappaDatiClienteSearch, "telefonoSearch", "");
			if (!"".equals(filtroTelefono)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.telefono", "%"+filtroTelefono+"%", false, false));
				sediUsed = true;
			}
			
			String filtroFax = StringUtility.getValueFromKey(mappaDatiClienteSearch, "faxSearch", "");
			if (!"".equals(filtroFax)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.fax", "%"+filtroFax+"%", false, false));
				sediUsed = true;
			}
			
			String filtroMobile = StringUtility.getValueFromKey(mappaDatiClienteSearch, "mobileSearch", "");
			if (!"".equals(filtroMobile)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.mobile", "%"+filtroMobile+"%", false, false));
				sediUsed = true;
			}
			
			String filtroRif = StringUtility.getValueFromKey(mappaDatiClienteSearch, "riferimentoSearch", "");
			if (!"".equals(filtroRif)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.riferimento", "%"+filtroRif+"%", false, false));
				sediUsed = true;
			}
			
			String filtroUrl = StringUtility.getValueFromKey(mappaDatiClienteSearch, "urlSearch", "");
			if (!"".equals(filtroUrl)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.url", "%"+filtroUrl+"%", false, false));
				sediUsed = true;
			}
			
			String filtroBanca = StringUtility.getValueFromKey(mappaDatiClienteSearch, "bancaSearch", "");
			// The bank, IBAN, ABI and CAB filters read contabile columns, and each sets
			// contabileUsed.
			if (!"".equals(filtroBanca)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cont.banca", "%"+filtroBanca+"%", false, false));
				contabileUsed = true;
			}
			
			String filtroIban = StringUtility.getValueFromKey(mappaDatiClienteSearch, "ibanSearch", "");
			if (!"".equals(filtroIban)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cont.IBAN", "%"+filtroIban+"%", false, false));
				contabileUsed = true;
			}
			
			String filtroAbi= StringUtility.getValueFromKey(mappaDatiClienteSearch, "abiSearch", "");
			if (!"".equals(filtroAbi)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cont.ABI", "%"+filtroAbi+"%", false, false));
				contabileUsed = true;
			}
			
			String filtroCab= StringUtility.getValueFromKey(mappaDatiClienteSearch, "cabSearch", "");
			if (!"".equals(filtroCab)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cont.CAB", "%"+filtroCab+"%", false, false));
				contabileUsed = true;
			}
					
			String filtroCondizioniPagamento = StringUtility.getValueFromKey(mappaDatiClienteSearch, "condPaySearch", "");
			if (!"".equals(filtroCondizioniPagamento)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cont.idCondizioniPagamento", filtroCondizioniPagamento, false, false));
				contabileUsed = true;
			}
			
			String filtroAliquotaIva = StringUtility.getValueFromKey(mappaDatiClienteSearch, "aliquotaIvaSearch", "");
			// The rif and validity-date conditions below are added only when a VAT rate filter is
			// present. They join with a literal "and" instead of operatore.
			if (!"".equals(filtroAliquotaIva)) {
				sbFiltri.append(" "+operatore+" ");
				sbFiltri.append(StringUtility.getSQLString("cont.idAliquotaIva", filtroAliquotaIva, false, false));
				contabileUsed = true;
				
				String filtroRifAliquotaIva = StringUtility.getValueFromKey(mappaDatiClienteSearch, "rifAliquotaIva8ASearch", "");
				if (!"".equals(filtroRifAliquotaIva)) {
					sbFiltri.append(" and ");
					sbFiltri.append(StringUtility.getSQLString("cont.rifAliquotaIva", "%"+filtroRifAliquotaIva+"%", false, false));
				}
				
				// I timestamp vengono accodati alla query solo se numerici
				String filtroInizioAliquotaIva = StringUtility.getValueFromKey(mappaDatiClienteSearch, "inizio8ASearch", "");
				// Only all-digit values are appended, so the text placed directly in the SQL is
				// always a plain integer.
				if (!"".equals(filtroInizioAliquotaIva) && filtroInizioAliquotaIva.matches("\\d+")) {
					// Casting to UNSIGNED compares the stored strings as numbers, so "9" is below
					// "10". A row passes when its start is at or before inizio8ASearch and its end
					// is at or after fine8ASearch.
					sbFiltri.append(" and CAST(cont.timeStampInizioAliquotaIva AS UNSIGNED) <= ");
					sbFiltri.append(filtroInizioAliquotaIva);
					sbFiltri.append(" ");
				}
				
				String filtroFineAliquotaIva = StringUtility.getValueFromKey(mappaDatiClienteSearch, "fine8ASearch", "");
				if (!"".equals(filtroFineAliquotaIva) && filtroFineAliquotaIva.matches("\\d+")) {
					sbFiltri.append(" and CAST(cont.timeStampFineAliquotaIva AS UNSIGNED) >= ");
					sbFiltri.append(filtroFineAliquotaIva);
					sbFiltri.append(" ");
				}
			}			
		}

			try {
				StringBuilder sb = new StringBuilder();
				
				sb.append("SELECT cli.id id, cli.owner owner ");
				sb.append("FROM ");
				// The contabile table joins through a plain comma. Its link to the client is the
				// condition added to the WHERE clause further down.
				if (contabileUsed) {
					sb.append(StringUtility.getNomeTable("contabile")+" as cont, ");
				}
				sb.append(StringUtility.getNomeTable("clienti")+" as cli ");
				// Sedi are left-joined both as the client's own sedi and as sedi of its unità
				// locali. A client with several matching sedi therefore comes back once per match.
				if (sediUsed || ulUsed) {
					sb.append("LEFT JOIN "+StringUtility.getNomeTable("unitaLocali")+" as ul ON ul.idObjectRif=cli.id ");
					sb.append("LEFT JOIN "+StringUtility.getNomeTable("sedi")+" as sedi ON ( ");
					sb.append("      (sedi.idObjectRif = cli.id and sedi.nomeObjectRif='Cliente') ");
					sb.append("      or (ul.id=sedi.idObjectRif and sedi.nomeObjectRif='UnitaLocali') ");
					sb.append("      ) ");
				}
				sb.append("WHERE 1=1 ");
				if (contabileUsed) {
					sb.append(" and (cont.idObjectRif = cli.id and cont.nomeObjectRif='Cliente') ");
				}
				// Repeating the join condition in WHERE drops rows where no sede matched. For
				// example, a client with no sede at all is excluded whenever any sede filter is
				// active.
				if (sediUsed || ulUsed) {
					sb.append(" and ( ");
					sb.append("      (sedi.idObjectRif = cli.id and sedi.nomeObjectRif='Cliente') ");
					sb.append("      or (ul.idObjectRif=cli.id and ul.id=sedi.idObjectRif and sedi.nomeObjectRif='UnitaLocali') ");
					sb.append("      ) ");
				}
				
				// Filtri
				sb.append(" ");
				sb.append(sbFiltri.toString());
				sb.append(" ");
				
				// Ordinamenti
				if (orderBy != null && !"".equals(orderBy)) {
					sb.append(" order by "+ orderBy);
				} else {
					// Without ordering keys the newest ids come first.
					sb.append(" order by cli.id DESC ");
				}
				
				
				sth = conn.prepareStatement(sb.toString());
				rs = sth.executeQuery();
				while(rs.next()) {
					String owner = rs.getString("owner");
					int idCliente = rs.getInt("id");
					// Duplicate rows from the joins collapse here: putting an existing key into a
					// LinkedHashMap keeps its first position and only replaces the owner.
					mappaID_Owner.put(idCliente, owner);
				}
			}
			finally {
				try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
				finally { try { rs.close(); rs = null; } catch (Exception e2) { rs = null; } }
			}
		

		// Tengo solo i clienti visibili all'utente in base a owner e condivisioni
		sistemaListaClientiVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);
		
		return new LinkedList(mappaID_Owner.keySet());
	}
	
	/**
	 * Questo metodo si occupa di restituire il CODICE/IDENTIFICATIVO del Cliente a partire dall'id
	 * @param conn
	 * @param id: id del cliente 
	 * restituisce il codice del cliente
	 */
	public String getCodiceClienteFromId(Connection conn, int id) throws SQLException {
		// If no row matches, "" is returned; if several match, the last one read wins.
		String retVal = "";
		PreparedStatement sth = null;
		ResultSet rs = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM "+StringUtility.getNomeTable("clienti")+" ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				retVal = rs.getString("codice");
			}
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
			finally { try { rs.close(); rs = null; } catch (Exception e2) { rs = null; } }
		}
		return retVal;
	}
	
	/**
	 * Questo metodo si occupa di restituire l'ID del Cliente a partire dal codice
	 * @param conn
	 * @param codice
	 * @return
	 * @throws SQLException
	 */
	public int getIdClienteFromCodice(Connection conn, String codice) throws SQLException {
		// If no row matches, -1 is returned. getClienteFromCodice passes it on, and the lookup of
		// id -1 finds no row and yields null.
		int retVal = -1;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM "+StringUtility.getNomeTable("clienti")+" ");
			sb.append("WHERE codice = ?");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, codice);
			rs = sth.executeQuery();
			while(rs.next()) {
				retVal = rs.getInt("id");
			}
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
			finally { try { rs.close(); rs = null; } catch (Exception e2) { rs = null; } }
		}
		return retVal;
	}
	
	/**
	 * Questo metodo serve per recuperare cliente a partire dall'id
	 * @param conn
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public Cliente getClienteFromId (Connection conn, int id, ResourceBundle rb) throws SQLException {
		// A one-element list reuses the bulk loader, so loading a single client still reads all
		// cost centres.
		LinkedList listaIdCliente = new LinkedList();
		listaIdCliente.add(id);
		HashMap mappaClienti = getMappaClientiFromListaID(conn, listaIdCliente, rb);
		// The boxed id matches the keys put by getMappaClientiFromListaID; null means no such
		// client.
		return (Cliente) mappaClienti.get(id);
	}
	
	/**
	 * Questo metodo si occupa di recuperare un cliente a partire dal codice
	 * @param conn
	 * @param codice: codice (univoco) del cliente
	 * @return
	 * @throws SQLException
	 */
	public Cliente getClienteFromCodice (Connection conn, String codice, ResourceBundle rb) throws SQLException {
		// Two queries: code to id, then a full load. An unknown code ends up as a lookup of id -1
		// and returns null.
		int idCliente = getIdClienteFromCodice(conn, codice);
		return getClienteFromId(conn, idCliente, rb);
	}
	
	/**
	 * Questo metodo serve per capire se CODICE, PARTITAIVA, CODICEFISCALE o PEC del cliente sono già presenti nel DB
	 * per un altro cliente
	 * @param conn
	 * @param cliente
	 * @return
	 * @throws SQLException
	 */
	public HashMap getElencoInfoClienteGiaPresenti(Connection conn, Cliente cliente, ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		// The map goes from a field key (codice, pIva, codFisc, pec) to a localized message. An
		// empty map means no other client shares these values.
		HashMap retVal = new HashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT nome, cognome, codice, partitaIVA, codiceFiscale, codiceSDI, pec ");
			sb.append("FROM "+StringUtility.getNomeTable("clienti")+" ");
			// Empty partitaIVA, codiceFiscale and pec never count as matches, so clients with
			// blank values do not collide, but codice is compared even when empty. "id != ?"
			// excludes the client's own row, so an update is not reported against itself.
			sb.append("WHERE ( ");
			sb.append("codice = ? or ");
			sb.append("(partitaIVA=? and partitaIVA!='')  or ");
			sb.append("(codiceFiscale=? and codiceFiscale!='') or ");
			sb.append("(pec=? and pec!='') ");
			sb.append(" ) and id != ? ");

			
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, cliente.getCodice());
			sth.setString(2, cliente.getPartitaIVA());
			sth.setString(3,  cliente.getCodiceFiscale());
			sth.setString(4, cliente.getPec());
			sth.setInt(5, cliente.getId());
			rs = sth.executeQuery();
			// The loop stops after the first row where a Java-side check matches. For example, if
			// row A shares the partita IVA and row B shares the code, only the row read first is
			// reported.
			boolean stop=false;
			while(rs.next() && !stop) {
				// The code is compared ignoring case, the other fields exactly. For partita IVA,
				// codice fiscale and pec, a value of "x" in any case is never reported as a
				// duplicate.
				if (cliente.getCodice().equalsIgnoreCase(rs.getString("codice"))) {
					// Codice già presente
					String msg = StringUtility.getStrLocale(rb,"gestCliente.codice","");
					retVal.put("codice",msg);
					stop=true;
				}
				if (cliente.getPartitaIVA().equals(rs.getString("partitaIVA")) && !"x".equalsIgnoreCase(cliente.getPartitaIVA()) ) {
					// Partita IVA già presente
					String msg = StringUtility.getStrLocale(rb,"gestCliente.pIva","");
					retVal.put("pIva",msg);
					stop=true;
				}
				if (cliente.getCodiceFiscale().equals(rs.getString("codiceFiscale")) && !"x".equalsIgnoreCase(cliente.getCodiceFiscale())) {
					// Codice Fiscale già presente
					String msg = StringUtility.getStrLocale(rb,"gestCliente.codFisc","");
					retVal.put("codFisc",msg);
					stop=true;
				}
				if (cliente.getPec().equals(rs.getString("pec")) && !"x".equalsIgnoreCase(cliente.getPec())) {
					// Pec già presente
					String msg = StringUtility.getStrLocale(rb,"gestCliente.pec","");
					retVal.put("pec",msg);
					stop=true;
				}
			}
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
			finally { try { rs.close(); rs = null; } catch (Exception e2) { rs = null; } }
		}
		return retVal;
	}
	
	/**
	 * Questo metodo serve per capire se cliente è valido, se i dati obbligatori inseriti sono tali
	 * @param cliente
	 * @return
	 */
	public HashMap getElencoInfoClienteNonValidi(Cliente cliente, ResourceBundle rb) {
		// The map goes from a field key to a localized message, and an empty map means the client
		// passed every check. Messages from sede and contabile validation are merged into the same
		// map.
		HashMap retVal = new HashMap();
		
		try {
			// Either sede with a nation other than "italia" (any case) turns off the Italian
			// fiscal checks. A null nation counts as non-Italian; two null sedi leave the checks
			// on.
			boolean nazioneItalia = true;
			
			// Se una delle sedi non è in Italia non si validano Partita IVA, Codice Fiscale, Codice SDI e Pec
			if (cliente.getSedeAmministrativa() != null && !"italia".equalsIgnoreCase(cliente.getSedeAmministrativa().getNazione())) {
				nazioneItalia = false;
			}
			
			if (cliente.getSedeLegale() != null && !"italia".equalsIgnoreCase(cliente.getSedeLegale().getNazione())) {
				nazioneItalia = false;
			}
			
			// Se almeno uno tra Nome e Cognome ci sono allora ok
			if ("".equals(cliente.getNome()) && "".equals(cliente.getCognome())) {
				String msg = StringUtility.getStrLocale(rb,"gestCliente.inserireNome","");
				retVal.put("nome",msg);
			}
			
			// Every remaining check runs only for state 1. A client in state 2 or 3, or with no
			// state, gets only the name check.
			if (cliente.getStato() != null && cliente.getStato().getId()==1) {
				if (nazioneItalia){
					
					// This runs only for Italian clients. At least one of codice fiscale and
					// partita IVA is required, and the SDI and pec checks below run only when one
					// is present.
					if ("".equals(cliente.getCodiceFiscale()) && "".equals(cliente.getPartitaIVA()))  {
						// Se partita iva e codice fiscale sono entrambi vuoti si forza ad inserire uno dei due
						String msg = StringUtility.getStrLocale(rb,"gestCliente.inserirePartitaIVAoCF","");
						retVal.put("CFoPIVA",msg);
					}
					else {
						// Valido le 2
						if (!"".equals(cliente.getPartitaIVA()) && !"x".equalsIgnoreCase(cliente.getPartitaIVA())) {
							// Valido la partita iva
							if (cliente.getPartitaIVA().length() == 11) {
								if (!cliente.getPartitaIVA().matches("\\d{1,}")) {
									// partita iva Non valida.
									String msg = StringUtility.getStrLocale(rb,"gestCliente.partitaIVANonValido","");
									retVal.put("pIva",msg);
								}
							}
							else {
								// partita iva Non valida.
								String msg = StringUtility.getStrLocale(rb,"gestCliente.partitaIVANonValido","");
								retVal.put("pIva",msg);
							}
						}
						
						// check per CF di persone giuridiche -> 11 caratteri numerici
						// CF di persone fisiche -> 16 caratteri alfanumerici
						if (!"".equals(cliente.getCodiceFiscale()) && !"x".equalsIgnoreCase(cliente.getCodiceFiscale())) {
							// An all-digit codice fiscale must be 11 long, a 16-character one must
							// be letters and digits only, and any other length is rejected. For
							// example, "12345" is rejected and "RSSMRA80A01H501U" passes.
							if( cliente.getCodiceFiscale().matches("\\d+") ){
								if(cliente.getCodiceFiscale().length()!= 11 || cliente.getCodiceFiscale().length() != 11){
									String msg = StringUtility.getStrLocale(rb,"gestCliente.CodiceFiscaleNonValido","");
									retVal.put("codFisc",msg);
								}
							}else if(cliente.getCodiceFiscale().length() == 16){
								if(!cliente.getCodiceFiscale().matches("[a-zA-Z0-9]{1,}")){
									String msg = StringUtility.getStrLocale(rb,"gestCliente.CodiceFiscaleNonValido","");
									retVal.put("codFisc",msg);
								}
							}else{
								String msg = StringUtility.getStrLocale(rb,"gestCliente.CodiceFiscaleNonValido","");
								retVal.put("codFisc",msg);
							}
						}
						
						// The SDI code must be 7 letters or digits, so an empty one is rejected
						// here. The value "0000000" additionally requires a pec.
						if (cliente.getCodiceSDI().length() == 7) {
							if (!cliente.getCodiceSDI().matches("[a-zA-Z0-9]{1,}")) {
								// codice SDI Non valido.
								String msg = StringUtility.getStrLocale(rb,"gestCliente.CodiceSDINonValido","");
								retVal.put("codSDI",msg);
							}
							else if ("0000000".equals(cliente.getCodiceSDI())) {
								if (cliente.getPec()== null || "".equals(cliente.getPec())) {
									String msg = StringUtility.getStrLocale(rb,"gestCliente.inserirePec","");
									retVal.put("pec",msg);
								}
							}
						}
						else {
							// codice SDI Non valido.
							String msg = StringUtility.getStrLocale(rb,"gestCliente.CodiceSDINonValido","");
							retVal.put("codSDI",msg);
						}
									
						// A pec that is non-empty and not "x" must pass isValidEmailAddress. This
						// cannot clash with the missing-pec message above, which only applies to
						// an empty pec.
						if (cliente.getPec() != null && !"".equals(cliente.getPec())  && !"x".equalsIgnoreCase(cliente.getPec())) {
							if(!StringUtility.isValidEmailAddress(cliente.getPec())) {
								// PEC Non valida.
								String msg = StringUtility.getStrLocale(rb,"gestCliente.pecNonValida","");
								retVal.put("pec",msg);
							}
						}
					}
				}
				
				// The client code is required for every state-1 client, whatever the nation.
				if ("".equals(cliente.getCodice())) {
					// Codice Cliente (identificativo Univoco) del cliente non inserito
					String msg = StringUtility.getStrLocale(rb,"gestCliente.inserireCodice","");
					retVal.put("codice",msg);
				}
				
				if (cliente.getSedeLegale() != null) {
					GestioneSede gestSede = new GestioneSede();
					// Sede messages are merged with the suffix Leg or Amm. putAll replaces any
					// earlier entry under the same key.
					retVal.putAll(gestSede.getElencoInfoSedeNonValidi(cliente.getSedeLegale(), "Leg", rb));
				}
				
				if (cliente.getSedeAmministrativa() != null) {
					GestioneSede gestSede = new GestioneSede();
					retVal.putAll(gestSede.getElencoInfoSedeNonValidi(cliente.getSedeAmministrativa(), "Amm", rb));
				}
				
				if (cliente.getContabile() != null) {
					GestioneContabile gestCont = new GestioneContabile();
					retVal.putAll(gestCont.getElencoInfoContabileNonValidi(cliente.getContabile(), "", rb));
				}
			}
		}
		catch (NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb,"gestCliente.nullo","");
			retVal.put("nullo",msg);
		}
		
		return retVal;
	}
	
	/**
	 * Questo metodo restituisce un elenco dei possibili stati del cliente
	 * @return
	 * @throws SQLException
	 */
	public HashMap getElencoStatoCliente(ResourceBundle rb) throws SQLException {
		// Lists states 1 to 3 keyed by Integer id. State 0, which getStatoClienteFromId also
		// knows, is not included. No database access happens despite the throws clause.
		HashMap retVal = new HashMap();
		Stato statoCli = new Stato();
		statoCli.setId(1);
		statoCli.setNome(StringUtility.getStrLocale(rb,"statoAbilitato.nome",""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb,"statoAbilitato.descrizione",""));
		retVal.put(statoCli.getId(), statoCli);
		statoCli = new Stato();
		statoCli.setId(2);
		statoCli.setNome(StringUtility.getStrLocale(rb,"statoDisabilitato.nome",""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb,"statoDisabilitato.descrizione",""));
		retVal.put(statoCli.getId(), statoCli);
		statoCli = new Stato();
		statoCli.setId(3);
		statoCli.setNome(StringUtility.getStrLocale(rb,"statoProvvisorio.nome",""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb,"statoProvvisorio.descrizione",""));
		retVal.put(statoCli.getId(), statoCli);
		return retVal;
	}
	
	/**
	 * Builds a fresh Stato with localized name and description. Id 0 uses the search-all keys, so
	 * a row with NULL state (read as 0) still gets a Stato. Any id outside 0 to 3 returns null.
	 */
	public Stato getStatoClienteFromId(int id, ResourceBundle rb){
		Stato retVal = new Stato();
		switch(id){
		case 0:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
			break;
		case 1:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb,"statoAbilitato.nome",""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb,"statoAbilitato.descrizione",""));
			break;
		case 2:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb,"statoDisabilitato.nome",""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb,"statoDisabilitato.descrizione",""));
			break;
		case 3:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb,"statoProvvisorio.nome",""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb,"statoProvvisorio.descrizione",""));
			break;
		default:
			retVal = null;
		}
		
		return retVal;
	}
	
	/**
	 * Metodo cui passo il cliente e mi restituisce l'id con cui è stato registrato nel DB
	 * @param conn
	 * @param cliente
	 * @return
	 * @throws SQLException
	 */
	public int insertClienteReturnID(Connection conn, Cliente cliente) throws SQLException {
		PreparedStatement sthInsert = null;
		// Stays -1 when no row is inserted or no generated key is returned.
		int retVal = -1;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO "+StringUtility.getNomeTable("clienti")+" ");
			sb.append("(codice, nome, cognome, mail, pec, codiceSDI, partitaIVA, ");
			sb.append("codiceFiscale, idCentroCostoPref, contributoIntegrativo, ");
			sb.append("owner, ownerModifica, statoCliente, note, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), PreparedStatement.RETURN_GENERATED_KEYS);					
			sthInsert.setString(1, cliente.getCodice());
			sthInsert.setString(2, cliente.getNome());
			sthInsert.setString(3, cliente.getCognome());
			sthInsert.setString(4,  cliente.getMail());
			sthInsert.setString(5, cliente.getPec());
			sthInsert.setString(6, cliente.getCodiceSDI());
			sthInsert.setString(7, cliente.getPartitaIVA());
			sthInsert.setString(8, cliente.getCodiceFiscale());
			
			// No cost centre is stored as -1. On reload this maps back to the -1 lookup in
			// getMappaClientiFromListaID.
			int idCentroCosto = (cliente.getCentroCosto() != null ? cliente.getCentroCosto().getId() : -1);
			sthInsert.setInt(9, idCentroCosto);
			
			sthInsert.setString(10, cliente.getContributoIntegrativo());
			sthInsert.setString(11,  cliente.getOwner());
			sthInsert.setString(12, cliente.getOwnerModifica());
			// The state must be set: unlike updateCliente, there is no null fallback, and a null
			// Stato throws here.
			sthInsert.setInt(13, cliente.getStato().getId());
			sthInsert.setString(14, cliente.getNote());
			// Creation and modification stamps are epoch milliseconds as decimal strings. They
			// come from two separate clock reads, so they can differ by a millisecond.
			sthInsert.setString(15, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(16, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				// This ResultSet belongs to the statement, so closing sthInsert in finally closes
				// it as well.
				ResultSet rs = sthInsert.getGeneratedKeys();
				while(rs.next()) {
					retVal = rs.getInt(1);
				}
			}
		}
		finally {
			try { sthInsert.close(); sthInsert = null; } catch (Exception e2) { sthInsert = null; }
		}
		return retVal;
	}
	
	/**
	 * Metodo che si occupa di aggiornare il cliente
	 * @param conn
	 * @param cliente
	 * @return
	 * @throws SQLException
	 */
	public boolean updateCliente(Connection conn, Cliente cliente) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			
			sb.append("UPDATE "+StringUtility.getNomeTable("clienti")+" set ");
			sb.append("codice=?, nome=?, cognome=?, mail=?, pec=?, codiceSDI=?, ");
			sb.append("partitaIVA=?, codiceFiscale=?, idCentroCostoPref=?, contributoIntegrativo=?, ");
			sb.append("ownerModifica=?, statoCliente=?, note=?, timeStampModifica=? ");
			// Matching on the timeStampModifica the caller loaded acts as an optimistic check. For
			// example, if the object was loaded at "1700" and another save moved the row to
			// "1800", no row matches and false is returned. Owner and creation stamp are never
			// changed here.
			sb.append("WHERE id = ? and timeStampModifica=? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, cliente.getCodice());
			sth.setString(2, cliente.getNome());
			sth.setString(3, cliente.getCognome());
			sth.setString(4,  cliente.getMail());
			sth.setString(5, cliente.getPec());
			sth.setString(6,  cliente.getCodiceSDI());
			
			sth.setString(7, cliente.getPartitaIVA());
			sth.setString(8, cliente.getCodiceFiscale());
			
			int idCentroCosto = (cliente.getCentroCosto() != null ? cliente.getCentroCosto().getId() : -1);
			sth.setInt(9, idCentroCosto);
			
			sth.setString(10, cliente.getContributoIntegrativo());
			
			sth.setString(11, cliente.getOwnerModifica());

			// A missing state is stored as -1, which getStatoClienteFromId turns into null on
			// reload.
			sth.setInt(12, cliente.getStato() != null ? cliente.getStato().getId() : -1);
			
			sth.setString(13, cliente.getNote());
			
			// The new stamp is written only to the row, not to the Cliente object. Reusing the
			// same object for a second update therefore matches no row unless it is reloaded
			// first.
			sth.setString(14, Long.toString(System.currentTimeMillis()));
			
			sth.setInt(15,  cliente.getId());
			sth.setString(16, cliente.getTimeStampModifica());

			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){
				retVal = true;
			}
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
		}
		return retVal;
	}
	
	/**
	 * Metodo che effettua la cancellazione del cliente, della sua contabile e delle sue sedi
	 * @param conn
	 * @param id
	 * @return
	 */
	public boolean deleteCliente(Connection conn, int id) {
		// No SQLException escapes: any failure is printed and the method returns false.
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			
			// Cancello contabile e sedi associate
			GestioneContabile gestCont = new GestioneContabile();
			// Contabile and both sedi are removed before the client row. No transaction is opened
			// here, so if a later step fails, what the earlier deletes leave depends on the
			// connection's commit mode.
			gestCont.deleteContabileFromObj(conn, id, "Cliente");
			
			GestioneSede gestSede = new GestioneSede();
			gestSede.deleteSedeFromObj(conn, id, "Cliente", "SEDE_LEGALE");
			gestSede.deleteSedeFromObj(conn, id, "Cliente", "SEDE_AMM");
			
			String sql = "delete from "+StringUtility.getNomeTable("clienti")+" where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			
			int rows = sth.executeUpdate();
			
			if (rows > 0) {
				retVal = true;
			}
		} catch (SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
		}
		return retVal;
	}
	
	/**
	 * Metodo generico che si occupa della cancellazione del cliente. Non conoscendo la tipologia (utilizzato o meno DA COINVOLGERE IN ALTRI OGGETTI)
	 * sarà il metodo stesso a verificare tutti i vari oggetti 
	 * @param id
	 */
	public boolean checkDeleteCliente(Connection conn, int id, ResourceBundle rb) {
		// Returns true when the client was either deleted or disabled; the caller cannot tell
		// which happened. An SQLException from the usage check is printed and yields false.
		boolean retVal = false;
		try{
			// Controllo se è usato o meno
			if (!isClienteUsato(conn, id, rb)) {
				// Se non è usato allora posso cancellare
				retVal = deleteCliente(conn, id);
			}
			else {
				// Se invece è già utilizzato, si forza la disabilitazione
				retVal = disabilitaCliente(conn, id);
			}
		}
		catch (SQLException sqE){
			sqE.printStackTrace();
		}
		return retVal;
	}
	
	/**
	 * Metodo che disabilita il cliente
	 * @param conn
	 * @param id
	 * @return
	 * @throws SQLException 
	 */
	public boolean disabilitaCliente(Connection conn, int id) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try{
			StringBuilder sb = new StringBuilder();
			
			sb.append("UPDATE "+StringUtility.getNomeTable("clienti")+" set ");
			sb.append("statoCliente=?, timeStampModifica=? ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());
			// State 2 is the one getStatoClienteFromId labels with the disabled keys. The
			// modification stamp changes without the check used in updateCliente, so an edit
			// loaded earlier will then fail its update.
			sth.setInt(1,  2);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, id);

			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0){
				retVal = true;
			}
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
		}
		return retVal;
	}
	
	/**
	 * Metodo che si occupa di controllare se il cliente in esame è utilizzato o meno all'interno del database
	 * In caso di cancellazione del cliente nel caso che il cliente è utilizzato non lo puoi cancellare. Piuttosto viene disabilitato
	 * @param conn
	 * @param id
	 * @return
	 * @throws SQLException
	 */
	public boolean isClienteUsato(Connection conn, int id, ResourceBundle rb) throws SQLException {
		// Becomes true when any of the count queries finds at least one row. All queries run even
		// after the first hit.
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		GestioneSettaggi gestSet = new GestioneSettaggi();
		try{
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM "+StringUtility.getNomeTable("movimentiMagazzino")+" ");
			sb.append("WHERE idCliente = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1) > 0) {
					retVal = true;
				}
			}
			
			// Only DDT whose causale has insert type "cli" are counted against idDestinatario.
			LinkedList listaCausaliConCliente = gestSet.getElencoIDCausaliMagazzinoFromTipoInsert(conn,
					"cli");
			
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM "+StringUtility.getNomeTable("ddt")+" ");
			sb.append("WHERE "+StringUtility.getSQLString("idCausaleMagazzino", listaCausaliConCliente, true, false)+" ");
			sb.append("and idDestinatario = ? ");
			// The previous ResultSet and statement are closed before the variables are reused. The
			// finally block closes only the last pair.
			chiudiRisorse(sth, rs);
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1) > 0) {
					retVal = true;
				}
			}
			
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM "+StringUtility.getNomeTable("fatture")+" ");
			sb.append("WHERE idCliente = ?");
			chiudiRisorse(sth, rs);
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1) > 0) {
					retVal = true;
				}
			}
			
			
			sb = new StringBuilder();
			sb.append("SELECT count(idContatto) ");
			sb.append("FROM "+StringUtility.getNomeTable("eventi")+" ");
			sb.append("WHERE idContatto = ? and tipoContatto='Cliente' ");
			chiudiRisorse(sth, rs);
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1) > 0) {
					retVal = true;
				}
			}
			
			sb = new StringBuilder();
			sb.append("SELECT count(idContatto) ");
			sb.append("FROM "+StringUtility.getNomeTable("docinput")+" ");
			sb.append("WHERE idContatto = ? and tipoContatto='Cliente' ");
			chiudiRisorse(sth, rs);
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1) > 0) {
					retVal = true;
				}
			}
			
			// Check seduta
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM "+StringUtility.getNomeTable("seduta")+" ");
			sb.append("WHERE idCli = ?");
			chiudiRisorse(sth, rs);
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1) > 0) {
					retVal = true;
				}
			}
			
			//Check Costo/Prezzo
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM "+StringUtility.getNomeTable("costoPrezzoInput")+" ");
			sb.append("WHERE idContatto = ? and tipoContatto='Cliente' ");
			chiudiRisorse(sth, rs);
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1) > 0) {
					retVal = true;
				}
			}
			
			//Check Attività
			sb = new StringBuilder();
			sb.append("SELECT count(idContatto) ");
			sb.append("FROM "+StringUtility.getNomeTable("attivita")+" ");
			sb.append("WHERE idContatto = ? and tipoContatto='Cliente' ");
			chiudiRisorse(sth, rs);
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1) > 0) {
					retVal = true;
				}
			}
			
			//Check attivitaDatiObj
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM "+StringUtility.getNomeTable("attivitaDatiObj")+" ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif='Cliente' ");
			chiudiRisorse(sth, rs);
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			while(rs.next()) {
				if(rs.getInt(1) > 0) {
					retVal = true;
				}
			}
			
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
			finally { try { rs.close(); rs = null; } catch (Exception e2) { rs = null; } }
		}
		return retVal;
	}

	/**
	 * Closes the ResultSet, then the statement, ignoring a null value or a failing close, so one
	 * bad resource does not stop the other from being closed.
	 */
	private void chiudiRisorse(PreparedStatement sth, ResultSet rs) {
		try { rs.close(); } catch (Exception e2) { }
		try { sth.close(); } catch (Exception e2) { }
	}

	/**
	 * Questo metodo restituisce un HashMap di Stringhe il quale contiene tutti i dati del cliente,
	 * delle sue sedi e della sua contabile
	 * @param cliente
	 * @return
	 */
	public HashMap getMappaDatiClientePerForm(Cliente cliente) {
		HashMap retVal = new HashMap();
		
		if (cliente != null) {
			// Dati clienti
			retVal.put("id", Integer.toString(cliente.getId()));
			retVal.put("nome", cliente.getNome());
			retVal.put("cognome", cliente.getCognome());
			retVal.put("codice", cliente.getCodice());
			retVal.put("mail", cliente.getMail());
			retVal.put("pec", cliente.getPec());
			retVal.put("codiceSDI", cliente.getCodiceSDI());
			retVal.put("pIva", cliente.getPartitaIVA());
			retVal.put("codFisc", cliente.getCodiceFiscale());
			if (cliente.getCentroCosto() !=  null){ 
				retVal.put("idCC", Integer.toString(cliente.getCentroCosto().getId()));
				retVal.put("codiceCC", cliente.getCentroCosto().getCodice());
				retVal.put("nomeCC", cliente.getCentroCosto().getNome());
				retVal.put("descrizioneCC", cliente.getCentroCosto().getDescrizione());
				retVal.put("tipoCC", cliente.getCentroCosto().getTipo());
			}
			retVal.put("contributoIntegrativo", cliente.getContributoIntegrativo());
			retVal.put("note", cliente.getNote());
			retVal.put("owner", cliente.getOwner());
			retVal.put("timeStampCreazione", cliente.getTimeStampCreazione());
			// The key timeModifica carries the stamp that updateCliente compares in its WHERE
			// clause.
			retVal.put("timeModifica", cliente.getTimeStampModifica());
			
			// Dati stato
			if (cliente.getStato() != null) {
				retVal.put("stato", Integer.toString(cliente.getStato().getId()));
			}
			
			// Dati sede legale
			if (cliente.getSedeLegale() != null) {
				retVal.put("indirizzoLeg", cliente.getSedeLegale().getIndirizzo());
				retVal.put("cittaLeg", cliente.getSedeLegale().getCitta());
				retVal.put("capLeg", cliente.getSedeLegale().getCap());
				retVal.put("provinciaLeg", cliente.getSedeLegale().getProvincia());
				retVal.put("telefonoLeg", cliente.getSedeLegale().getTelefono());
				retVal.put("faxLeg", cliente.getSedeLegale().getFax());
				retVal.put("nazioneLeg", cliente.getSedeLegale().getNazione());
				retVal.put("mailLeg", cliente.getSedeLegale().getMail());
				retVal.put("urlLeg", cliente.getSedeLegale().getUrl());
				retVal.put("mobileLeg", cliente.getSedeLegale().getMobile());
				retVal.put("riferimentoLeg", cliente.getSedeLegale().getRiferimento());
				retVal.put("noteLeg", cliente.getSedeLegale().getNote());
				retVal.put("timeStampCreazioneLeg", cliente.getSedeLegale().getTimeStampCreazione());
				retVal.put("timeModificaLeg", cliente.getSedeLegale().getTimeStampModifica());
			}
			
			// Dati sede amministrativa
			if (cliente.getSedeAmministrativa() != null) {
				retVal.put("indirizzoAmm", cliente.getSedeAmministrativa().getIndirizzo());
				retVal.put("cittaAmm", cliente.getSedeAmministrativa().getCitta());
				retVal.put("capAmm", cliente.getSedeAmministrativa().getCap());
				retVal.put("provinciaAmm", cliente.getSedeAmministrativa().getProvincia());
				retVal.put("telefonoAmm", cliente.getSedeAmministrativa().getTelefono());
				retVal.put("faxAmm", cliente.getSedeAmministrativa().getFax());
				retVal.put("nazioneAmm", cliente.getSedeAmministrativa().getNazione());
				retVal.put("mailAmm", cliente.getSedeAmministrativa().getMail());
				retVal.put("mobileAmm", cliente.getSedeAmministrativa().getMobile());
				retVal.put("riferimentoAmm", cliente.getSedeAmministrativa().getRiferimento());
				retVal.put("noteAmm", cliente.getSedeAmministrativa().getNote());
				// Only the administrative sede exports invioDocumenti, and only the legal sede
				// exports url.
				retVal.put("invioDocumentiAmm", cliente.getSedeAmministrativa().getInvioDocumenti());
				retVal.put("timeStampCreazioneAmm", cliente.getSedeAmministrativa().getTimeStampCreazione());
				retVal.put("timeModificaAmm", cliente.getSedeAmministrativa().getTimeStampModifica());
			}
			
			// Dati contabile
			if (cliente.getContabile() != null) {
				retVal.put("bancaCont", cliente.getContabile().getBanca());
				retVal.put("ibanCont", cliente.getContabile().getIban());
				retVal.put("abiCont", cliente.getContabile().getAbi());
				retVal.put("cabCont", cliente.getContabile().getCab());
				retVal.put("noteCont", cliente.getContabile().getNote());
				
				if (cliente.getContabile().getCondizioniPagamento() != null) {
					// Payment terms are exported by id, and the VAT rate by its codice.
					retVal.put("condPay", Integer.toString(cliente.getContabile().getCondizioniPagamento().getId()));
				}
				
				if (cliente.getContabile().getAliquotaIva() != null) {
					retVal.put("aliquotaIvaCliente", cliente.getContabile().getAliquotaIva().getCodice());
				}
				retVal.put("timeStampCreazioneCont", cliente.getContabile().getTimeStampCreazione());
				retVal.put("timeModificaCont", cliente.getContabile().getTimeStampModifica());
			}
		}
		return retVal;
	}
	
	/**
	 * Metodo che genera html di tooltips in base al cliente
	 * @return
	 */
	public String getHtmlCliente(Cliente cliente, Utente utente, ResourceBundle rb) {
		StringBuilder strHtml =  new StringBuilder();
		
		// With no utente, all fields are shown. Otherwise the permission ViewCliente is required,
		// and without it each value is replaced by "-".
		boolean viewCliente = (utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true);
		if (cliente != null) {
			// Dati cliente
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.codice",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? StringUtility.sistemaCaratteriSpecialiHTML(cliente.getCodice()) : "-");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.rag1",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? StringUtility.sistemaCaratteriSpecialiHTML(cliente.getNome()) : "-");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.rag2",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? StringUtility.sistemaCaratteriSpecialiHTML(cliente.getCognome()) : "-");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.mail",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? StringUtility.sistemaCaratteriSpecialiHTML(cliente.getMail()) : "-");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.pec",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? StringUtility.sistemaCaratteriSpecialiHTML(cliente.getPec()) : "-");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.codiceSDI",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? StringUtility.sistemaCaratteriSpecialiHTML(cliente.getCodiceSDI()) : "-");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.codiceFiscale",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? StringUtility.sistemaCaratteriSpecialiHTML(cliente.getCodiceFiscale()) : "-");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.partitaIva",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? StringUtility.sistemaCaratteriSpecialiHTML(cliente.getPartitaIVA()) : "-");
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.stato",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			if (cliente.getStato() != null){
				// The state name is written for every user and is not passed through
				// sistemaCaratteriSpecialiHTML, unlike the other values.
				strHtml.append(cliente.getStato().getNome());
			}
			strHtml.append("</td></tr>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.note",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? StringUtility.sistemaCaratteriSpecialiHTML(cliente.getNote()) : "-");
			strHtml.append("</td></tr>");
			strHtml.append("</table>");
		}
		else {
			// A null client yields a one-cell table with the localized "empty" label.
			strHtml.append("<table>");
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb,"viewClienti.vuoto",""));
			strHtml.append("</td></tr>");
			strHtml.append("</table>");
		}
		
		return strHtml.toString();
	}
	
	/**
	 * Restituisce una lista di stringhe corrispondente dei codici che cominciano come quello in input
	 * ESCLUDE I CLIENTI DISABILITATI (se richiesto)
	 * @param codice
	 * @return
	 */
	public LinkedList getElencoCodiciSimili(Connection conn, String codice, boolean escludiDisabilitati) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM "+StringUtility.getNomeTable("clienti")+" ");
			// Prefix match that ignores case. For example, "ab" is bound as "AB%" and matches
			// "ABC01"; any % or _ typed in codice also acts as a wildcard.
			sb.append("WHERE UPPER(codice) like ? ");
			if (escludiDisabilitati) {
				// State 2 is excluded only on request, so states 1 and 3 are always kept.
				sb.append("and statoCliente <> 2 ");
			}
			sb.append("order by codice");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, codice.toUpperCase()+"%");
			rs = sth.executeQuery();
			while(rs.next()) {
				retVal.add(rs.getString("codice"));
			}
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
			finally { try { rs.close(); rs = null; } catch (Exception e2) { rs = null; } }
		}
		return retVal;
	}
	
	/**
	 * Metodo che si occupa di verificare se l'utente ha i permessi per vedere clienti
	 * @param conn
	 * @param idUser
	 * @param mappaCondivisione: mappa di condivisioni dei clienti
	 * @param mappaId_OwnerClienti: mappa id Cliente e owner Cliente
	 * @throws SQLException
	 */
	public void sistemaListaClientiVisibili(Connection conn, String idUser, HashMap mappaCondivisione, LinkedHashMap mappaId_OwnerClienti) throws SQLException {
		// A null idUser leaves the map unchanged, so every client stays visible.
		if (idUser != null) {
			GestioneUtente gestUtente = new GestioneUtente();
			GestionePermessi gestPerm = new GestionePermessi();
			// Recupero l'utente in sessione e la sua lista di id visibli
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			if (mappaId_OwnerClienti != null) {
				LinkedList listaID = new LinkedList(mappaId_OwnerClienti.keySet());
				// Sharing settings are fetched once for all candidate ids and looked up below by
				// the id's string form.
				HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Cliente");	
				Iterator iter = mappaId_OwnerClienti.keySet().iterator();
				while(iter.hasNext()) {
					// The keys are Integer because the callers put autoboxed values from
					// rs.getInt.
					Integer idCliente = (Integer) iter.next();
					String owner = (String) mappaId_OwnerClienti.get(idCliente);
					if (!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						// L'utente in sessione NON è owner dell'elemento
						// L'utente ha vista sull'oggetto se quest'ultimo è presente nella lista.
						// CONTROLLIAMO SE E' PRESENTE O MENO IN QUELLA CONDIVISIONE
						String azioneCondivisa = (String) mappaCondivisi.get(idCliente.toString());
						if (!"read".equals(azioneCondivisa) && !"write".equals(azioneCondivisa)) {
							// Removing through the iterator avoids a
							// ConcurrentModificationException while the key set is being walked.
							iter.remove();
						} else {
							// Se è in read o in scrittura -> posso vedere
							if (mappaCondivisione !=  null){
								// The share level is recorded under the Integer id, while the
								// lookup above used its string form.
								mappaCondivisione.put(idCliente, azioneCondivisa);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Metodo che restituisce un nuovo codice Cliente non ancora presente nella tabella
	 * @param conn
	 * @param gruppo: suffisso aggiunto al codice (se non vuoto)
	 * @return
	 */
	public String getNuovoCodiceCliente(Connection conn, String gruppo) throws SQLException {
		// The candidate starts from the number of existing codes, is filled by getStringFill with
		// "0" to width 5, and gets "_" plus the upper-cased gruppo when gruppo is not empty. The
		// number then grows by one until the candidate is not among the codes read. For example,
		// with 42 codes and gruppo "nord", the first candidate is 42 filled to five places plus
		// "_NORD".
		String retVal = "";
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		LinkedList listaCodici = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM "+StringUtility.getNomeTable("clienti")+" ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while(rs.next()) {
				listaCodici.add(rs.getString("codice"));
			}
		}
		finally {
			try { sth.close(); sth = null; } catch (Exception e2) { sth = null; } 
			finally { try { rs.close(); rs = null; } catch (Exception e2) { rs = null; } }
		}
		
		
		try {
			int numeroClienti = listaCodici.size();
			do {
				retVal = StringUtility.getStringFill(Integer.toString(numeroClienti),"0",5);
				if (!"".equals(gruppo)) {
					retVal+="_"+gruppo.toUpperCase();
				}
				numeroClienti++;
			} while (listaCodici.contains(retVal));
		}
		catch (Exception e) {
		}
		
		return retVal;
	}
}
