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
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * Database access and validation for Cliente records, their sedi legale and amministrativa, and
 * their contabile data. Every method works on a Connection owned by the caller and closes only the
 * statements it opens itself. Related rows are tied to a cliente through nomeObjectRif 'Cliente'
 * and its id.
 */
public class GestioneClienti {
	
	
	/**
	 * Restituisce una mappa contenente gli oggetti Cliente con ID compreso nel
	 * parametro listaID
	 * 
	 * @param conn is the connection to the database
	 * @param listaID is the list of clienti's IDs requested
	 * @param rb is the locale resource bundle
	 * @return a linked hashmap key = clientID, value=cliente
	 * @exception SQLException thrown if there is an exception on database
	 */
	public LinkedHashMap getMappaClientiFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException{
			
		//prepared statement used to execute a usual query
		PreparedStatement sth = null;
		
		//resultset containing the requested data 
		ResultSet rs = null;
		
		LinkedHashMap retVal = new LinkedHashMap();
		
		// Temporary utility objects
		GestioneSede gestSede = new GestioneSede();
		GestioneContabile gestCont = new GestioneContabile();
		GestioneSettaggi gestSet = new GestioneSettaggi();
		
		// create the related objects maps
		LinkedHashMap mappaCentriCosto = gestSet.getElencoCentriCosto(conn, rb, true, false);
		// Sedi and contabile are fetched in bulk for all requested ids before the main query,
		// keyed by cliente id, so each row below needs only map lookups.
		HashMap mappaSediLegali = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Cliente", "SEDE_LEGALE"));
		HashMap mappaSediAmministrative = gestSede.getMappaSedeFromListaIdSede(conn, gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "Cliente", "SEDE_AMM"));
		HashMap mappaContabile = gestCont.getMappaContabileFromListaIdContabile(conn, gestCont.getElencoIdContabileFromListaIdObjRif(conn, listaID, "Cliente"), rb);
		
		try{
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, codice, nome, cognome, mail, pec, codiceSDI, partitaIVA, ");
			sb.append("codiceFiscale, idCentroCostoPref, contributoIntegrativo, ");
			sb.append("owner, ownerModifica, statoCliente, note, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("clienti")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			// FIELD() sorts the rows in the order of listaID, and the LinkedHashMap keeps that
			// order for the caller. Ids not found in the table are simply absent from the result.
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			
			while(rs.next()){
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
				
				// Any non-positive stored id is read as -1, the same value insert and update write
				// for "none". This includes SQL NULL, for which getInt returns 0. The map is
				// looked up with an Integer key; an id with no entry leaves centroCosto null.
				int idCentroCosto = (rs.getInt("idCentroCostoPref")<=0) ? -1 : rs.getInt("idCentroCostoPref");
				cliente.setCentroCosto((CentroCosto) mappaCentriCosto.get(idCentroCosto));
				
				cliente.setContributoIntegrativo(rs.getString("contributoIntegrativo"));
				
				cliente.setOwner(rs.getString("owner"));
				cliente.setOwnerModifica(rs.getString("ownerModifica"));
				cliente.setNote(rs.getString("note"));
				cliente.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				cliente.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				int idStatoCliente = rs.getInt("statoCliente");
				cliente.setStato(this.getStatoClienteFromId(idStatoCliente, rb));
				
				// A missing sede is replaced by an empty Sede carrying only its tipo, so callers
				// can use both sedi without null checks. Contabile gets no such default and may be
				// null.
				cliente.setSedeLegale((Sede) mappaSediLegali.get(cliente.getId()));
				if(cliente.getSedeLegale()==null){
					cliente.setSedeLegale(new Sede());
					cliente.getSedeLegale().setTipo("SEDE_LEGALE");
				}
				cliente.setSedeAmministrativa((Sede) mappaSediAmministrative.get(cliente.getId()));
				if(cliente.getSedeAmministrativa()==null){
					cliente.setSedeAmministrativa(new Sede());
					cliente.getSedeAmministrativa().setTipo("SEDE_AMM");
				}
				cliente.setContabile((Contabile) mappaContabile.get(cliente.getId()));
				
				retVal.put(cliente.getId(), cliente);
			}
			
		}
		finally{
			// The catch also absorbs the NullPointerException raised when prepareStatement failed
			// and sth is still null. Because of this, the original SQLException is the one that
			// propagates.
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
	 * Restituisce gli ID dei clienti che corrispondono alla chiave di ricerca
	 * 
	 * @param conn is the connection to the database
	 * @param keySearch is the string request
	 * @param idUser is th ID of the user requesting the information
	 * @param mappaCondivisione is used to pass information about the shared object in order to reloace the information
	 * @return a list containing the ID of the clienti matching the keySearcg parameters and that the idUser can access
	 * @exception SQLException thrown if there is an exception on database
	 */
	public LinkedList getElencoIdClientiFromKey(Connection conn, String keySearch, String idUser, HashMap mappaCondivisione) throws SQLException{
		
		//prepared statement used to execute a usual query
		PreparedStatement sth = null;
		
		//result set containing the data requested
		ResultSet rs = null;
		
		//map id_Cliente, owner of the cliente
		LinkedHashMap mappaID_Owner = new LinkedHashMap();
		
		try{
			
			// list of unique IDs of clienti found through sedi, contabile and unita locali
			LinkedHashSet listaUnivocaId = new LinkedHashSet();
			
			// The related tables are searched first so that their matching cliente ids can be
			// OR-ed into the main query below. The LinkedHashSet drops ids found by more than one
			// search.
			if(keySearch!=null && !"".equals(keySearch)){
				// create the utlity objects 
				GestioneSede gestSede = new GestioneSede();
				
				// ricerca nelle sedi legali e amministrative
				LinkedHashMap mappaFromSedeLegale = gestSede.getMappaIdObjRifFromKey(conn, keySearch, "Cliente", "SEDE_LEGALE");
				LinkedHashMap mappaFromSedeAmm = gestSede.getMappaIdObjRifFromKey(conn, keySearch, "Cliente", "SEDE_AMM");
				
				// ricerca nei dati contabili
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
			sb.append("FROM ").append(StringUtility.getNomeTable("clienti")).append(" as cli ");
			sb.append("WHERE 1=1 ");
			
			if(keySearch!=null && !"".equals(keySearch)){
				
				// sostituisco tutti i white space consecutivi con il simbolo %
				keySearch = keySearch.replaceAll("[\t\n\\x0B\f\r\\s]{1,}", "%");
				
				sb.append(" and ( ");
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
				// Clienti matched only through sedi, contabile or unita' locali enter the result
				// through this id list.
				sb.append(StringUtility.getSQLString("cli.id", new LinkedList(listaUnivocaId), true, false)).append(" ");
				sb.append(" ) ");
			}
			
			sb.append(" order by cli.nome ASC ");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			
			while(rs.next()){
				
				String owner= rs.getString("owner");
				
				int idCliente = rs.getInt("id");
				// A put on an existing key keeps its first position, so the order by nome from the
				// query survives.
				mappaID_Owner.put(idCliente, owner);
			}
		}
		finally{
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
		
		// Visibility is applied after the query: mappaID_Owner is pruned in place, and the
		// returned list keeps the query order.
		this.sistemaListaClientiVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);
		
		return new LinkedList(mappaID_Owner.keySet());
	}
	
	
	/**
	 * Restituisce la lista contenete gli ID dei clienti che soddisfano le condizioni imposte dai filtri passati
	 * I filtri sono contenuti in mappaFiltri 
	 * 
	 * Ordinamento (valori: oAsc, oDesc, oNo):
	 * oCodice, oNome, oMail
	 * 
	 * fOggetto== HashMap con i filtri di ricerca
	 * 			key= nomeFiltro, value= valore del filtro
	 * 			codiceSearch, nomeSearch, mailSearch, noteSearch, noteSedeSearch,
	 * 			pIvaSearch, pecSearch, codiceSDISearch, codFiscSearch,
	 * 			idCentroCostoPrefSearch, statoSearch,
	 * 			indirizzoSearch, cittaSearch, capSearch, provinciaSearch, nazioneSearch,
	 * 			telefonoSearch, faxSearch, mobileSearch, riferimentoSearch, urlSearch,
	 * 			bancaSearch, ibanSearch, abiSearch, cabSearch, condPaySearch,
	 * 			aliquotaIvaSearch, rifAliquotaIva8ASearch, inizio8ASearch, fine8ASearch
	 * 
	 * @param conn is the connection to the database
	 * @param mappaFiltri contiene i filtri di ricerca dei clienti
	 * @param idUser is the ID of the user requesting the information
	 * @param mappaCondivisione is used to pass information about the shared object in order to reloace the information
	 * @return a list containing the ID of the clienti matching the filters and that the idUser can access
	 * @exception SQLException thrown if there is an exception on database
	 */
	public LinkedList getElencoIdClienti(Connection conn, HashMap mappaFiltri, String idUser, HashMap mappaCondivisione) throws SQLException{
		
		//prepared statement used to execute a usual query
		PreparedStatement sth = null;
		
		//result set containing the data requested
		ResultSet rs = null;
		
		//map containing as a key the id of the cliente and as value the owner
		LinkedHashMap mappaID_Owner= new LinkedHashMap();
		
		String orderBy ="";

		
		// costruisco l'ordinamento
		if(mappaFiltri!=null){
		
			// The keys come from a HashMap. When more than one of oCodice, oNome and oMail is set,
			// their priority in ORDER BY follows the map's iteration order, not the order in which
			// they were put. Any value other than oNo or oDesc, oAsc included, sorts ascending.
			Object[] keys = mappaFiltri.keySet().toArray();			
			if(keys!=null){
				for(int index=0; index<keys.length; index++){
					
					String key = (String) keys[index];
					Object value = mappaFiltri.get(key);
					
					if("oCodice".equals(key) && value!=null && !"oNo".equals(value)){
						if(!"".equals(orderBy)){
							orderBy += " , ";
						}
						orderBy += " cli.codice " + ("oDesc".equals(value) ? " DESC " : " ASC ");
					}
					else if("oNome".equals(key) && value!=null && !"oNo".equals(value)){
						if(!"".equals(orderBy)){
							orderBy += " , ";
						}
						orderBy += " cli.nome " + ("oDesc".equals(value) ? " DESC " : " ASC ");
					}
					else if("oMail".equals(key) && value!=null && !"oNo".equals(value)){
						if(!"".equals(orderBy)){
							orderBy += " , ";
						}
						orderBy += " cli.mail " + ("oDesc".equals(value) ? " DESC " : " ASC ");
					}
				}
			}
			
		}
		
		// vari
		boolean contabileUsed= false;
		boolean sediUsed= false;
		boolean ulUsed = false;
		
		// Every filter is prefixed with this operator and appended after "WHERE 1=1", so the first
		// filter needs no special case.
		String operatore="and";
		
		StringBuilder sbFiltri = new StringBuilder();
		
		// RICERCA DEGLI OGGETTI NELLA STRUTTURA
		HashMap mappaDatiClienteSearch = (mappaFiltri!=null) ? (HashMap) mappaFiltri.get("fOggetto") : null;
		
		// An absent or empty value for any key below disables that filter.
		if(mappaDatiClienteSearch!=null){
			
			//filtro codiceSearch
			// aggiungo il filtro sul codice 
			String filtroCodice=StringUtility.getValueFromKey(mappaDatiClienteSearch, "codiceSearch", "");
			if(!"".equals(filtroCodice)){
				sbFiltri.append(" ").append(operatore).append(" ");
				
				sbFiltri.append(StringUtility.getSQLString("cli.codice", "%"+filtroCodice+"%", false, false));				
			}
			
			//filtro nomeSearch
			// aggiungo il filtro sul nome 
			String filtroNome=StringUtility.getValueFromKey(mappaDatiClienteSearch, "nomeSearch", "");
			if(!"".equals(filtroNome)){
				sbFiltri.append(" ").append(operatore).append(" ");
				
				// sostituisco tutti i white space consecutivi con il simbolo %
				filtroNome = filtroNome.replaceAll("[\t\n\\x0B\f\r\\s]{1,}", "%");
				
				sbFiltri.append(StringUtility.getSQLString("CONCAT(cli.nome,cli.cognome)", "%"+filtroNome+"%", false, false));				
			}
			
			//filtro mailSearch
			// aggiungo il filtro sulla mail 
			String filtroMail=StringUtility.getValueFromKey(mappaDatiClienteSearch, "mailSearch", "");
			if(!"".equals(filtroMail)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(" ( ");
				sbFiltri.append(StringUtility.getSQLString("cli.mail", "%"+filtroMail+"%", false, false));
				sbFiltri.append(" or ");
				sbFiltri.append(StringUtility.getSQLString("sedi.mail", "%"+filtroMail+"%", false, false));
				sbFiltri.append(" ) ");
				
				// These flags decide which tables enter the FROM clause below. A filter naming a
				// sedi or cont column without setting its flag would refer to an alias that is not
				// in the query.
				sediUsed= true;
			}
			
			//filtro noteSearch
	 		// aggiungo il filtro sulla note
			String filtroNote=StringUtility.getValueFromKey(mappaDatiClienteSearch, "noteSearch", "");
			if(!"".equals(filtroNote)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(" ( ");
				sbFiltri.append(StringUtility.getSQLString("cli.note", "%"+filtroNote+"%", false, false));
				sbFiltri.append(" or ");
				sbFiltri.append(StringUtility.getSQLString("sedi.note", "%"+filtroNote+"%", false, false));
				sbFiltri.append(" or ");
				sbFiltri.append(StringUtility.getSQLString("cont.note", "%"+filtroNote+"%", false, false));
				sbFiltri.append(" or ");
				sbFiltri.append(StringUtility.getSQLString("ul.descrizione", "%"+filtroNote+"%", false, false));
				sbFiltri.append(" ) ");
				
				sediUsed= true;
				contabileUsed= true;
			}
						
			//filtro noteSedeSearch
	 		// aggiungo il filtro sulla noteSede
			String filtroNoteSede=StringUtility.getValueFromKey(mappaDatiClienteSearch, "noteSedeSearch", "");
			if(!"".equals(filtroNoteSede)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.note", "%"+filtroNoteSede+"%", false, false));
				
				sediUsed= true;
			}
			
			//filtro partitaIVA
			String filtroPIva=StringUtility.getValueFromKey(mappaDatiClienteSearch, "pIvaSearch", "");
			if(!"".equals(filtroPIva)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cli.partitaIVA", "%"+filtroPIva+"%", false, false));
			}
			
			//filtro pec: due apici o virgolette vuote cercano i clienti senza pec
			String filtroPec=StringUtility.getValueFromKey(mappaDatiClienteSearch, "pecSearch", "");
			if(!"".equals(filtroPec)){
				sbFiltri.append(" ").append(operatore).append(" ");
				
				// The empty pair may arrive HTML-escaped, as two apostrophes, or as two double
				// quotes. All three ask for clienti whose pec is exactly the empty string.
				if("&quot;&quot;".equals(filtroPec) || "''".equals(filtroPec) || "\"\"".equals(filtroPec)){
					sbFiltri.append("cli.pec=''");
				}
				else{
					sbFiltri.append(StringUtility.getSQLString("cli.pec", "%"+filtroPec+"%", false, false));
				}
			}
			
			
			//filtro codiceSDI
			String filtroCodiceSDI=StringUtility.getValueFromKey(mappaDatiClienteSearch, "codiceSDISearch", "");
			if(!"".equals(filtroCodiceSDI)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cli.codiceSDI", "%"+filtroCodiceSDI+"%", false, false));
			}
			
			//filtro codiceFiscale
			String filtroCodiceFiscale=StringUtility.getValueFromKey(mappaDatiClienteSearch, "codFiscSearch", "");
			if(!"".equals(filtroCodiceFiscale)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cli.codiceFiscale", "%"+filtroCodiceFiscale+"%", false, false));
			}
			
			//filtro idCentroCostoPrefSearch
			String filtroCentroCosto=StringUtility.getValueFromKey(mappaDatiClienteSearch, "idCentroCostoPrefSearch", "");
			if(!"".equals(filtroCentroCosto)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cli.idCentroCostoPref", filtroCentroCosto, false, false));
			
				contabileUsed= true;
			}
			
			//filtro statoCliente
			String filtroStatoCliente=StringUtility.getValueFromKey(mappaDatiClienteSearch, "statoSearch", "");
			if(!"".equals(filtroStatoCliente)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cli.statoCliente", filtroStatoCliente, false, false));
			}
			
			
			// FILTRI SEDE
			
			//filtro indirizzoSearch
			String filtroIndirizzo=StringUtility.getValueFromKey(mappaDatiClienteSearch, "indirizzoSearch", "");
			if(!"".equals(filtroIndirizzo)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.indirizzo", "%"+filtroIndirizzo+"%", false, false));
				
				sediUsed= true;
			}
			
			//filtro cittaSearch
			String filtroCitta=StringUtility.getValueFromKey(mappaDatiClienteSearch, "cittaSearch", "");
			if(!"".equals(filtroCitta)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.citta", "%"+filtroCitta+"%", false, false));
				
				sediUsed= true;
			}
			
			//filtro capSerch
			String filtroCap=StringUtility.getValueFromKey(mappaDatiClienteSearch, "capSearch", "");
			if(!"".equals(filtroCap)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.cap", "%"+filtroCap+"%", false, false));
				
				sediUsed= true;
			}
			
			//filtro provinciaSearch
			String filtroProvincia=StringUtility.getValueFromKey(mappaDatiClienteSearch, "provinciaSearch", "");
			if(!"".equals(filtroProvincia)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.provincia", "%"+filtroProvincia+"%", false, false));
				
				sediUsed= true;
			}
			
			//filtro nazioneSearch
			String filtroNazione=StringUtility.getValueFromKey(mappaDatiClienteSearch, "nazioneSearch", "");
			if(!"".equals(filtroNazione)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.nazione", "%"+filtroNazione+"%", false, false));
				
				sediUsed= true;
			}
			
			//filtro telefonoSearch
			String filtroTelefono=StringUtility.getValueFromKey(mappaDatiClienteSearch, "telefonoSearch", "");
			if(!"".equals(filtroTelefono)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.telefono", "%"+filtroTelefono+"%", false, false));
				
				sediUsed= true;
				
			}
			
			//filtro faxSearch
			String filtroFax=StringUtility.getValueFromKey(mappaDatiClienteSearch, "faxSearch", "");
			if(!"".equals(filtroFax)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.fax", "%"+filtroFax+"%", false, false));
				
				sediUsed= true;
				
			}
			
			//filtro mobileSearch
			String filtroMobile=StringUtility.getValueFromKey(mappaDatiClienteSearch, "mobileSearch", "");
			if(!"".equals(filtroMobile)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.mobile", "%"+filtroMobile+"%", false, false));
				
				sediUsed= true;
				
			}
			
			//filtro riferimentoSearch
			String filtroRif=StringUtility.getValueFromKey(mappaDatiClienteSearch, "riferimentoSearch", "");
			if(!"".equals(filtroRif)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.riferimento", "%"+filtroRif+"%", false, false));
				
				sediUsed= true;
			}
			
			//filtro urlSearch
			String filtroUrl=StringUtility.getValueFromKey(mappaDatiClienteSearch, "urlSearch", "");
			if(!"".equals(filtroUrl)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("sedi.url", "%"+filtroUrl+"%", false, false));
				
				sediUsed= true;
			}
			
			
			
			
			// FILTRI INFO CONTABILE
			
			// filtro bancaSearch
			String filtroBanca = StringUtility.getValueFromKey(mappaDatiClienteSearch, "bancaSearch", "");
			if(!"".equals(filtroBanca)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cont.banca", "%"+filtroBanca+"%", false, false));
				
				contabileUsed= true;
			}
			
			// filtro ibanSearch
			String filtroIban = StringUtility.getValueFromKey(mappaDatiClienteSearch, "ibanSearch", "");
			if(!"".equals(filtroIban)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cont.IBAN", "%"+filtroIban+"%", false, false));
				
				contabileUsed= true;
			}
			
			// filtro abiSearch
			String filtroAbi = StringUtility.getValueFromKey(mappaDatiClienteSearch, "abiSearch", "");
			if(!"".equals(filtroAbi)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cont.ABI", "%"+filtroAbi+"%", false, false));
				
				contabileUsed= true;
			}
			
			// filtro cabSearch
			String filtroCab = StringUtility.getValueFromKey(mappaDatiClienteSearch, "cabSearch", "");
			if(!"".equals(filtroCab)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cont.CAB", "%"+filtroCab+"%", false, false));
				
				contabileUsed= true;
			}
			
			// filtro condPaySearch
			String filtroCondizioniPagamento = StringUtility.getValueFromKey(mappaDatiClienteSearch, "condPaySearch", "");
			if(!"".equals(filtroCondizioniPagamento)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cont.idCondizioniPagamento", filtroCondizioniPagamento, false, false));
				
				contabileUsed= true;
			}
			
			// filtro aliquotaIvaSearch
			String filtroAliquotaIva = StringUtility.getValueFromKey(mappaDatiClienteSearch, "aliquotaIvaSearch", "");
			if(!"".equals(filtroAliquotaIva)){
				sbFiltri.append(" ").append(operatore).append(" ");
				sbFiltri.append(StringUtility.getSQLString("cont.idAliquotaIva", filtroAliquotaIva, false, false));
				
				contabileUsed= true;
				
				// filtro rifAliquotaIva8ASearch
				String filtroRifAliquotaIva = StringUtility.getValueFromKey(mappaDatiClienteSearch, "rifAliquotaIva8ASearch", "");
				// The rif, inizio and fine filters apply only together with aliquotaIvaSearch, and
				// they always join with a literal "and".
				if(!"".equals(filtroRifAliquotaIva)){
					
					sbFiltri.append(" and ");
					sbFiltri.append(StringUtility.getSQLString("cont.rifAliquotaIva", "%"+filtroRifAliquotaIva+"%", false, false));
				}
				
				// filtro inizio8ASearch: accetto solo timestamp numerici
				String filtroInizioAliquotaIva = StringUtility.getValueFromKey(mappaDatiClienteSearch, "inizio8ASearch", "");
				// Only digit strings pass this check, because the value is concatenated into the
				// SQL as a number.
				if(!"".equals(filtroInizioAliquotaIva) && filtroInizioAliquotaIva.matches("\\d+")){
				
					// The stamps are stored as text, so the CAST makes the comparison numeric.
					// Compared as strings, "999" would sort after "1000".
					sbFiltri.append(" and CAST(cont.timeStampInizioAliquotaIva AS UNSIGNED) <= ").append(filtroInizioAliquotaIva).append(" ");
			    }
				 
				// filtro fine8ASearch: accetto solo timestamp numerici
				 String filtroFineAliquotaIva = StringUtility.getValueFromKey(mappaDatiClienteSearch, "fine8ASearch", "");
				 if(!"".equals(filtroFineAliquotaIva) && filtroFineAliquotaIva.matches("\\d+")){
				    sbFiltri.append(" and CAST(cont.timeStampFineAliquotaIva AS UNSIGNED) >= ").append(filtroFineAliquotaIva).append(" ");
				 }
			}
			
		}
		
		//HERE I START BUILDING THE QUERY
		try{
			
			//build the query
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT cli.id id, cli.owner owner ");
			sb.append("FROM ");
			if(contabileUsed){
				sb.append(StringUtility.getNomeTable("contabile")).append(" as cont, ");				
			}
			if(sediUsed || ulUsed){
				// unita' locali in LEFT JOIN: senza unita' locali il prodotto cartesiano sarebbe vuoto
				sb.append(StringUtility.getNomeTable("sedi")).append(" as sedi LEFT OUTER JOIN ");
				sb.append(StringUtility.getNomeTable("unitaLocali")).append(" as ul ON ul.id=sedi.idObjectRif and sedi.nomeObjectRif='UnitaLocali', ");
			}
			sb.append(StringUtility.getNomeTable("clienti")).append(" as cli ");
			
			sb.append("WHERE 1=1 ");
			if(contabileUsed){
				sb.append(" and (cont.idObjectRif = cli.id and cont.nomeObjectRif='Cliente') ");
			}
			
			// A cliente matches through its own sede or through a sede of one of its unita'
			// locali. With several sedi per cliente the query returns one row per match, and the
			// map below collapses them.
			if(sediUsed || ulUsed){
				sb.append(" and ( ");
				sb.append("      (sedi.idObjectRif = cli.id and sedi.nomeObjectRif='Cliente') ");
				sb.append("      or (ul.idObjectRif=cli.id and ul.id=sedi.idObjectRif and sedi.nomeObjectRif='UnitaLocali') ");
				sb.append("      ) ");
			}			
			sb.append(" ");
			sb.append(sbFiltri.toString());
			sb.append(" ");
			
			if(orderBy!=null && !"".equals(orderBy)){
				sb.append(" order by ").append(orderBy);
			}
			else {
				// Without an explicit order, the highest id comes first.
				sb.append(" order by cli.id DESC ");
			}		
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			
			while(rs.next()){
				String owner= rs.getString("owner");
				
			    int idCliente = rs.getInt("id");
				// Repeated ids from the joins overwrite the same key and keep their first
				// position, so each cliente appears once, in the chosen order.
				mappaID_Owner.put(idCliente, owner);
			}
			
		}
		finally{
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
		
		
		// modifico la lista di clienti in base all'utente che li richiede
		this.sistemaListaClientiVisibili(conn, idUser, mappaCondivisione, mappaID_Owner);
		
		return new LinkedList(mappaID_Owner.keySet());
	}
	
	
	/**
	 * Restituisce il codice del cliente avente ID uguale a id, stringa vuota altrimenti
	 * @param conn is the connection to the database
	 * @param id is the ID of the cliente
	 * @return the codice of the cliente
	 * @exception SQLException thrown if there is an exception on database
	 */
	public String getCodiceClienteFromId(Connection conn, int id) throws SQLException{
		
			//prepared statement used to execute a usual query
			PreparedStatement sth = null;
			
			//result of the select query on database
			ResultSet rs = null;
			
			String retVal = "";
			
			try{
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT codice ");
				sb.append("FROM ").append(StringUtility.getNomeTable("clienti")).append(" ");
				sb.append("WHERE id = ?");
				
				sth = conn.prepareStatement(sb.toString());
				sth.setInt(1, id);
				rs = sth.executeQuery();
				
				while(rs.next()){
					// The last matching row wins. With no match the result stays the empty string.
					retVal = rs.getString("codice");
				}
			}	
			finally{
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
	 * Restituisce l'id del cliente avente codice uguale al parametro codice, -1 altrimenti
	 * @param conn is the connection to the database
	 * @param codice is the code of the cliente
	 * @return the id of the cliente
	 * @exception SQLException thrown if there is an exception on database
	 */
	public int getIdClienteFromCodice(Connection conn, String codice) throws SQLException{
		//prepared statement used to execute a usual query
		PreparedStatement sth = null;
		
		//result of the select query on database
		ResultSet rs = null;
		
		int retVal = -1;
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("clienti")).append(" ");
			sb.append("WHERE codice = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, codice);
			rs = sth.executeQuery();
			
			while(rs.next()){
				// With no match, -1 is returned. If several rows share the codice, the last one
				// read wins.
				retVal = rs.getInt("id");
			}
		}	
		finally{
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
	 * Restituisce l'oggetto cliente associato a quell'id, null altrimenti
	 * @param conn is the connection to the database
	 * @param id is the ID of the cliente
	 * @param rb is the locale resource bundle
	 * @return the cliente associate to the id
	 * @exception SQLException thrown if there is an exception on database
	 */
	public Cliente getClienteFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		
		//create a list with a id of the cliente required inside
		LinkedList listaIdCliente = new LinkedList();
		listaIdCliente.add(id);
		
		//create a map containing as a key the clienti id and as a value the clients
		HashMap mappaClienti = this.getMappaClientiFromListaID(conn, listaIdCliente, rb);
		
		//return the cliente associated to the id passed as a parameter
		return (Cliente) mappaClienti.get(id);
	}
	
	
	/**
	 * Restituisce l'oggetto cliente associato al codice passato, null altrimenti
	 * 
	 * @param conn is the connection to the database
	 * @param codice is the code of the cliente
	 * @param rb is the locale resource bundle
	 * @return the cliente associated to the code
	 * @exception SQLException thrown if there is an exception on database
	 */
	public Cliente getClienteFromCodice(Connection conn, String codice, ResourceBundle rb) throws SQLException {
		
		int idCliente = this.getIdClienteFromCodice(conn, codice);
		
		// An unknown codice yields id -1. The lookup then finds nothing, and returns null, unless
		// a row has id -1.
		return this.getClienteFromId(conn, idCliente, rb);
	}
	
	
	/**
	 * Verifica se esiste gia' un altro cliente con stesso codice, partita iva, codice fiscale o pec ma id diverso da quello passato
	 * 
	 * @param conn is the connection to the database
	 * @param cliente is the cliente to check
	 * @param rb is the locale resource bundle
	 * @return a map containing the following informations:
	 * 		- codice: the text message listing the problems
	 * 		- pIva: the text message listing the problems
	 * 		- codFisc: the text message listing the problems
	 * 		- pec: the text message listing the problems
	 * @exception SQLException thrown if there is an exception on database
	 */
	public HashMap getElencoInfoClienteGiaPresenti(Connection conn, Cliente cliente, ResourceBundle rb) throws SQLException{
		//prepared statement used to execute a usual query
		PreparedStatement sth = null;
		
		//resultset containing the data
		ResultSet rs = null;
		
		HashMap retVal=new HashMap();
		
				
		try{
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT nome, cognome, codice, partitaIVA, codiceFiscale, codiceSDI, pec ");
			sb.append("FROM ").append(StringUtility.getNomeTable("clienti")).append(" ");
			sb.append("WHERE ( ");
			sb.append("codice = ? or ");
			// An empty partita IVA, codice fiscale or pec never counts as a duplicate; the codice
			// is compared even when empty.
			sb.append("(partitaIVA=? and partitaIVA!='')  or ");
			sb.append("(codiceFiscale=? and codiceFiscale!='') or ");
			sb.append("(pec=? and pec!='') ");
			sb.append(" ) and id != ? ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, cliente.getCodice());
			sth.setString(2, cliente.getPartitaIVA());
			sth.setString(3, cliente.getCodiceFiscale());
			sth.setString(4, cliente.getPec());
			sth.setInt(5, cliente.getId());
			
			rs = sth.executeQuery();
			
			boolean stop=false;
			// The scan ends after the first conflicting row that produced at least one message.
			// The map therefore reports conflicts with at most one other cliente.
			while(rs.next() && !stop){
				
				if(cliente.getCodice().equalsIgnoreCase(rs.getString("codice"))){
					String msg  = StringUtility.getStrLocale(rb, "gestCliente.codice","");					
					retVal.put("codice", msg);
					
					stop= true;
				}
				// The value "x", in any case, is never reported as a duplicate partita IVA, codice
				// fiscale or pec. Null fields on cliente throw NullPointerException in these
				// comparisons, which this method does not catch.
				if(cliente.getPartitaIVA().equals(rs.getString("partitaIVA")) && !"x".equalsIgnoreCase(cliente.getPartitaIVA())){
					String msg = StringUtility.getStrLocale(rb, "gestCliente.pIva","");					
					retVal.put("pIva", msg);
					
					stop= true;
				}
				if(cliente.getCodiceFiscale().equals(rs.getString("codiceFiscale")) && !"x".equalsIgnoreCase(cliente.getCodiceFiscale())){
					String msg = StringUtility.getStrLocale(rb, "gestCliente.codFisc","");					
					retVal.put("codFisc", msg);
					
					stop= true;
				}
				if(cliente.getPec().equals(rs.getString("pec")) && !"x".equalsIgnoreCase(cliente.getPec())){
					String msg = StringUtility.getStrLocale(rb, "gestCliente.pec","");					
					retVal.put("pec", msg);
					
					stop= true;
				}
				
			}
			
			
			
		}
		finally{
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
	 * Verifica che i dati passati come parametri sono sufficienti per poter inserire un nuovo cliente nel database
	 * 
	 * @param cliente is the cliente to insert
	 * @param rb is the locale resource bundle
	 * @return the map containing the informations invalid
	 */
	public HashMap getElencoInfoClienteNonValidi(Cliente cliente, ResourceBundle rb){
		
		HashMap retVal=new HashMap();
		
		try{
			// indica il fatto che se tutti gli indirizzi sono in italia posso richiedere codice fiscale e partita iva
			boolean nazioneItalia = true;
			
			// nazioneItalia stays true only if every non-null sede has nazione "italia", in any
			// case. A null nazione counts as not Italy.
			if(cliente.getSedeAmministrativa()!=null && !"italia".equalsIgnoreCase(cliente.getSedeAmministrativa().getNazione())){
				nazioneItalia = false;
			}
			if(cliente.getSedeLegale()!=null && !"italia".equalsIgnoreCase(cliente.getSedeLegale().getNazione())){
				nazioneItalia = false;
			}
			
				if("".equals(cliente.getNome()) && "".equals(cliente.getCognome())){
				
					String msg = StringUtility.getStrLocale(rb, "gestCliente.inserireNome","");					
					retVal.put("nome", msg);
				
				}
			
				
			
			// Only stato 1 gets the full check: codice, fiscal data, sedi and contabile. Any other
			// stato, or a null one, is checked for the name only.
			if(cliente.getStato()!=null && cliente.getStato().getId()==1){ // non e'provvisorio
				
				//verifico se ha inserito codice fiscale e partitaIva
				if(nazioneItalia){
					
					if("".equals(cliente.getCodiceFiscale()) && "".equals(cliente.getPartitaIVA())){
						
						String msg = StringUtility.getStrLocale(rb, "gestCliente.inserirePartitaIVAoCF","");					
						retVal.put("CFoPIVA", msg);
					}
					else{
						
						if(!"".equals(cliente.getPartitaIVA()) && !"x".equalsIgnoreCase(cliente.getPartitaIVA())){
							
							// Partita IVA rule: exactly 11 characters, all digits.
							if(cliente.getPartitaIVA().length()==11){
								if(!cliente.getPartitaIVA().matches("\\d{1,}")){
									
									String msg = StringUtility.getStrLocale(rb, "gestCliente.partitaIVANonValido","");					
									retVal.put("pIva", msg);
								}
							}
							else {
								
								String msg = StringUtility.getStrLocale(rb, "gestCliente.partitaIVANonValido","");					
								retVal.put("pIva", msg);
							}
						}
						
						if(!"".equals(cliente.getCodiceFiscale()) && !"x".equalsIgnoreCase(cliente.getCodiceFiscale())){
							
							// A digits-only codice fiscale must be 11 long; any other value must
							// be 16 alphanumeric characters.
							if(cliente.getCodiceFiscale().matches("\\d+")){
								if(cliente.getCodiceFiscale().length()!=11 || cliente.getCodiceFiscale().length()!=11){
									
									String msg = StringUtility.getStrLocale(rb, "gestCliente.CodiceFiscaleNonValido","");					
									retVal.put("codFisc", msg);	
								}
							}
							else {
								if(cliente.getCodiceFiscale().length()==16){
									if(!cliente.getCodiceFiscale().matches("[a-zA-Z0-9]{1,}")){
										
										String msg = StringUtility.getStrLocale(rb, "gestCliente.CodiceFiscaleNonValido","");					
										retVal.put("codFisc", msg);	
									}
								}
								else {
									String msg = StringUtility.getStrLocale(rb, "gestCliente.CodiceFiscaleNonValido","");					
									retVal.put("codFisc", msg);
								}
							}
						}
						
						
						
						//codiceSDI
						if(cliente.getCodiceSDI().length()==7){
							if(!cliente.getCodiceSDI().matches("[a-zA-Z0-9]{1,}")){
								String msg = StringUtility.getStrLocale(rb, "gestCliente.CodiceSDINonValido","");					
								retVal.put("codSDI", msg);
							}
							else if("0000000".equals(cliente.getCodiceSDI())){
								// verifico se ha inserito la pec
								if(cliente.getPec()==null || "".equals(cliente.getPec())){
									String msg = StringUtility.getStrLocale(rb, "gestCliente.inserirePec","");									
									retVal.put("pec", msg);
								}
							}
							
						}
						else{
							String msg = StringUtility.getStrLocale(rb, "gestCliente.CodiceSDINonValido","");					
							retVal.put("codSDI", msg);
						}
						
						
						//pec
						if(cliente.getPec()!=null && !("".equals(cliente.getPec())) && !"x".equalsIgnoreCase(cliente.getPec())){
							
							if(!StringUtility.isValidEmailAddress(cliente.getPec())){
								
								String msg = StringUtility.getStrLocale(rb, "gestCliente.pecNonValida","");					
								retVal.put("pec", msg);
							}
							
						}
						
					}
				}			
				
				
				if("".equals(cliente.getCodice())){
					
					String msg = StringUtility.getStrLocale(rb, "gestCliente.inserireCodice","");					
					retVal.put("codice", msg);
	
				}
				
				
				// verifico se ha inserito i dati della sede legale
				if(cliente.getSedeLegale()!=null){
					
					GestioneSede gestSede = new GestioneSede();
					
					// The suffix keeps the messages of the two sedi under different keys. putAll
					// overwrites any key already present.
					retVal.putAll(gestSede.getElencoInfoSedeNonValidi(cliente.getSedeLegale(), "Leg", rb));
					
				}
				
				// verifico se ha inserito i dati della sede AMMINISTRATIVA
				if(cliente.getSedeAmministrativa()!=null){
					
					GestioneSede gestSede = new GestioneSede();
					
					retVal.putAll(gestSede.getElencoInfoSedeNonValidi(cliente.getSedeAmministrativa(), "Amm", rb));
					
				}
				
				// verifico se ha inserito i dati del contabile
				if(cliente.getContabile()!=null){
					
					GestioneContabile gestCont = new GestioneContabile();
					
					retVal.putAll(gestCont.getElencoInfoContabileNonValidi(cliente.getContabile(), "", rb));
					
				}
			}
			
			
			
		}
		catch (NullPointerException npE) {
			npE.printStackTrace();
			
			String msg = StringUtility.getStrLocale(rb, "gestCliente.nullo","");
			retVal.put("nullo", msg);
		}
		
		return retVal;
		
	}
	
	
	/**
	 * Restituisce la mappa contenente gli stati che il cliente puo' avere
	 * 
	 * @param rb is the locale resource bundle
	 * @return HashMap tra l'id dello stato e l'oggetto stato identificato da quell'id - NB i valori sono già localizzati
	 */
	public HashMap getElencoStatoCliente(ResourceBundle rb) throws SQLException{
		
		// The keys are the Integer ids 1, 2 and 3. 2 is the value disabilitaCliente writes and
		// getElencoCodiciSimili can exclude.
		HashMap retVal= new HashMap();
		
		Stato statoCli = new Stato();
		
		statoCli.setId(1);
		statoCli.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		
		retVal.put(statoCli.getId(), statoCli);
		
		
		statoCli = new Stato();
		statoCli.setId(2);
		statoCli.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		
		retVal.put(statoCli.getId(), statoCli);
		
		
		statoCli = new Stato();
		statoCli.setId(3);
		statoCli.setNome(StringUtility.getStrLocale(rb, "statoProvvisorio.nome", ""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb, "statoProvvisorio.descrizione", ""));
		
		retVal.put(statoCli.getId(), statoCli);
		
		
		return retVal;
	}
	
	
	/**
	 * Restituisce stato identificato all'id passato come parametro
	 * 
	 * 
	 * @param id is the id referring to the stato requested
	 * @param rb is the locale resource bundle
	 * @return the stato associated to the id, null if the id is unknown - NB i valori sono già localizzati
	 */
	public Stato getStatoClienteFromId(int id, ResourceBundle rb){
		
		Stato retVal = new Stato();
		
		switch (id) {
			// 0 is only a search placeholder and is not offered by getElencoStatoCliente. Ids
			// outside 0..3 give null, so a cliente read with such a statoCliente has no stato.
			case 0: retVal.setId(id); 
					retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", "")); 
					retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", "")); 
					break;
					
			case 1: retVal.setId(id); 
					retVal.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", "")); 
					retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));  
					break;
			case 2: retVal.setId(id); 
					retVal.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", "")); 
					retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));  
					break;
			case 3: retVal.setId(id); 
					retVal.setNome(StringUtility.getStrLocale(rb, "statoProvvisorio.nome", "")); 
					retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoProvvisorio.descrizione", ""));  
					break;
			default: retVal= null;
				
		}
		
		return retVal;
	}
	
	
	/**
	 * Inserisce il cliente passato come parametro e ne restituisce l'id assegnato
	 * 
	 * 
	 * @param conn id the connection to the database
	 * @param cliente is the cliente to insert
	 * @return the new id assigned
	 * @exception SQLException thrown if there is an exception on database
	 */
	public int insertClienteReturnID(Connection conn, Cliente cliente) throws SQLException{
		
		PreparedStatement sthInsert=null;
		int retVal = -1;
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("clienti")).append(" ");
			sb.append("(codice, nome, cognome, mail, pec, codiceSDI, partitaIVA, ");
			sb.append("codiceFiscale, idCentroCostoPref, contributoIntegrativo, ");
			sb.append("owner, ownerModifica, statoCliente, note, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, cliente.getCodice());
			sthInsert.setString(2, cliente.getNome());
			sthInsert.setString(3, cliente.getCognome());
			sthInsert.setString(4, cliente.getMail());
			sthInsert.setString(5, cliente.getPec());
			sthInsert.setString(6, cliente.getCodiceSDI());
			sthInsert.setString(7, cliente.getPartitaIVA());
			sthInsert.setString(8, cliente.getCodiceFiscale());
			// -1 marks "no centro di costo". getMappaClientiFromListaID maps every stored value <=
			// 0 back to -1, so writing and reading agree.
			int idCentroCosto = (cliente.getCentroCosto()!=null) ? cliente.getCentroCosto().getId() : -1;
			sthInsert.setInt(9, idCentroCosto);
			sthInsert.setString(10, cliente.getContributoIntegrativo());
			sthInsert.setString(11, cliente.getOwner());
			sthInsert.setString(12, cliente.getOwnerModifica());
			// Unlike updateCliente, a null stato is not handled here; it throws
			// NullPointerException before the insert runs.
			sthInsert.setInt(13, cliente.getStato().getId());
			sthInsert.setString(14, cliente.getNote());
			// Both stamps are milliseconds since the epoch, stored as decimal strings; the two
			// calls may differ by a millisecond. updateCliente compares timeStampModifica as a
			// string, so the format must stay the same in both methods.
			sthInsert.setString(15, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(16, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert= sthInsert.executeUpdate();
			// The result stays -1 when no row was inserted or no generated key came back.
			if(rowsInsert>0){
				
				ResultSet rs = sthInsert.getGeneratedKeys();
				
				while(rs.next()){
					retVal = rs.getInt(1);
				}
			}
		}
		finally{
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
	 * Aggiorna il cliente; l'aggiornamento avviene solo se il timeStampModifica
	 * del cliente coincide con quello salvato nel database
	 * 
	 * @param conn is the connection to the database
	 * @param cliente is the cliente to update
	 * @return true if a row was updated, false otherwise
	 * @exception SQLException thrown if there is an exception on database
	 */
	public boolean updateCliente(Connection conn, Cliente cliente) throws SQLException{
		
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try{
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("clienti")).append(" set ");
			sb.append("codice=?, nome=?, cognome=?, mail=?, pec=?, codiceSDI=?, ");
			sb.append("partitaIVA=?, codiceFiscale=?, idCentroCostoPref=?, contributoIntegrativo=?, ");
			sb.append("ownerModifica=?, statoCliente=?, note=?, timeStampModifica=? ");
			// Optimistic lock: the row changes only if its stored timeStampModifica still equals
			// the value the caller loaded. After a concurrent save this update touches no row and
			// returns false. The new stamp is written only to the database; the cliente passed in
			// keeps the old one, so a second update with the same object also returns false until
			// it is reloaded.
			sb.append("WHERE id = ? and timeStampModifica=? ");

			
			
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, cliente.getCodice());
			sth.setString(2, cliente.getNome());
			sth.setString(3, cliente.getCognome());
			sth.setString(4, cliente.getMail());
			sth.setString(5, cliente.getPec());
			sth.setString(6, cliente.getCodiceSDI());
			sth.setString(7, cliente.getPartitaIVA());
			sth.setString(8, cliente.getCodiceFiscale());
			int idCentroCosto = (cliente.getCentroCosto()!=null) ? cliente.getCentroCosto().getId() : -1;
			sth.setInt(9, idCentroCosto);
			sth.setString(10, cliente.getContributoIntegrativo());
			sth.setString(11, cliente.getOwnerModifica());
			// A null stato is written as -1, which getStatoClienteFromId later turns into a null
			// stato.
			sth.setInt(12, cliente.getStato()!=null ? cliente.getStato().getId() : -1);
			sth.setString(13, cliente.getNote());
			sth.setString(14, Long.toString(System.currentTimeMillis()));
			sth.setInt(15, cliente.getId());
			sth.setString(16, cliente.getTimeStampModifica());
			
			int rowsUpdate= sth.executeUpdate();
			// false means no row had both this id and this timestamp; the caller cannot tell which
			// of the two failed.
			if(rowsUpdate!=0){
				retVal= true;
			}
		}
		finally{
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
	 * Deletes the contabile data and both sedi of the cliente, then the cliente row itself.
	 * Returns true only if the cliente row was removed. An SQLException is printed and gives
	 * false; deletions already executed are not undone here.
	 */
	public boolean deleteCliente(Connection conn, int id){
		
		boolean retVal = false;
		PreparedStatement sth = null;
			
		try{
			// create the utility objects
			GestioneContabile gestCont = new GestioneContabile();
			// delete the contabile info of the cliente
			gestCont.deleteContabileFromObj(conn, id, "Cliente");
			
			// delete the sedi of the cliente
			GestioneSede gestSede = new GestioneSede();
			gestSede.deleteSedeFromObj(conn, id, "Cliente", "SEDE_LEGALE");
			gestSede.deleteSedeFromObj(conn, id, "Cliente", "SEDE_AMM");
			
			String sql = "delete from "+StringUtility.getNomeTable("clienti")+" where id=? ";
			
			sth = conn.prepareStatement(sql);
			
			sth.setInt(1, id);
			
			int rows = sth.executeUpdate();
			
			if (rows>0)
				retVal= true;
		}
		catch(SQLException sqE){
			sqE.printStackTrace();
		}
		finally {
			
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
	 * Verifica che il cliente non sia in uso, in caso positivo lo cancella, altrimenti lo disabilita
	 * 
	 * 
	 * @param conn is the connection to the database
	 * @param id is the ID of the cliente requested
	 * @param rb is the locale resource bundle
	 * @return true if the operation was successful, false otherwise
	 */
	public boolean checkDeleteCliente(Connection conn, int id, ResourceBundle rb){
		
		boolean retVal= false;
		
		try{
			// verifico che il cliente non sia in uso
			if(!this.isClienteUsato(conn, id, rb)){
				
				retVal = this.deleteCliente(conn, id);
			}
			else {
				
				retVal = this.disabilitaCliente(conn, id);
			}	
			
		}
		catch (SQLException sqE) {
			sqE.printStackTrace();
		}

		return retVal;
	}
	
	
	/**
	 * Disabilita il cliente...
	 * 
	 * @param conn is the connection to the database
	 * @param id is the id of the cliente to disable
	 * @return true if the operation was succesful, false otherwise
	 * @exception SQLException thrown if there is an exception on database
	 */
	public boolean disabilitaCliente(Connection conn, int id) throws SQLException{
		
		PreparedStatement sth = null;
		boolean retVal = false;
		
		try{
			
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("clienti")).append(" set ");
			sb.append("statoCliente=?, timeStampModifica=? ");
			// There is no timestamp check here, and the stamp is renewed, so any form still
			// holding the previous timeStampModifica fails its next updateCliente.
			sb.append("WHERE id = ?");

			
			
			sth = conn.prepareStatement(sb.toString());
			// 2 = stato disabilitato
			sth.setInt(1, 2);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setInt(3, id);
			
			int rowsUpdate= sth.executeUpdate();
			if(rowsUpdate!=0){
				retVal= true;
			}
		}
		finally{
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
	 * Verifica che il cliente sia presente in tabelle utilizzate nella struttura del sito
	 * 
	 * 
	 * @param conn is the connection to the database
	 * @param id is the ID of the cliente requested
	 * @param rb is the locale resource bundle
	 * @return true if the cliente is used, false otherwise
	 */
	public boolean isClienteUsato(Connection conn, int id, ResourceBundle rb) throws SQLException{
		
		boolean retVal=false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		GestioneSettaggi gestSet = new GestioneSettaggi();
		
		// Every table is checked even after a match; the result is true if any count is positive.
		try{
			// cerco nei movimenti di magazzino
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
			sb.append("WHERE idCliente = ?");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			
			while(rs.next()){
				
				if(rs.getInt(1)>0){
					retVal=true;
				}
			}
			
			
			// DDT
			LinkedList listaCausaliConCliente = gestSet.getElencoIDCausaliMagazzinoFromTipoInsert(conn, "cli");
			
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idCausaleMagazzino", listaCausaliConCliente, true, false)).append(" ");
			sb.append("and idDestinatario = ? ");
			
			// Each new query first closes the previous result set and statement, because both
			// variables are reassigned.
			rs.close(); sth.close();
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			
			while(rs.next()){
				
				if(rs.getInt(1)>0){
					retVal=true;
				}
			}
			
			
			
			//cerco nelle fatture
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
			sb.append("WHERE idCliente = ?");
			
			rs.close(); sth.close();
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			
			while(rs.next()){
				
				if(rs.getInt(1)>0){
					retVal=true;
				}
			}
			
			
			//cerco nelle eventi
			sb = new StringBuilder();
			sb.append("SELECT count(idContatto) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("eventi")).append(" ");
			sb.append("WHERE idContatto = ? and tipoContatto='Cliente' ");
					
			rs.close(); sth.close();
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
					
			while(rs.next()){
						
				if(rs.getInt(1)>0){
					retVal=true;
				}
			}
			
			
			//cerco nelle documenti
			sb = new StringBuilder();
			sb.append("SELECT count(idContatto) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("docinput")).append(" ");
			sb.append("WHERE idContatto = ? and tipoContatto='Cliente' ");
							
			rs.close(); sth.close();
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
							
			while(rs.next()){
								
				if(rs.getInt(1)>0){
					retVal=true;
				}
			}	
			
			
			//cerco nelle seduta
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("seduta")).append(" ");
			sb.append("WHERE idCli = ?");
			
			rs.close(); sth.close();
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			
			while(rs.next()){
				
				if(rs.getInt(1)>0){
					retVal=true;
				}
			}
			
			
			//cerco nei costi/prezzi
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("costoPrezzoInput")).append(" ");
			sb.append("WHERE idContatto = ? and tipoContatto='Cliente' ");
							
			rs.close(); sth.close();
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
							
			while(rs.next()){
								
				if(rs.getInt(1)>0){
					retVal=true;
				}
			}
			
			
			//cerco nelle attivita
			sb = new StringBuilder();
			sb.append("SELECT count(idContatto) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivita")).append(" ");
			sb.append("WHERE idContatto = ? and tipoContatto='Cliente' ");
				
			rs.close(); sth.close();
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
				
			while(rs.next()){
					
				if(rs.getInt(1)>0){
					retVal=true;
				}
			}
			
			
			//cerco nei dati oggetto delle attivita
			sb = new StringBuilder();
			sb.append("SELECT count(id) ");
			sb.append("FROM ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ");
			sb.append("WHERE idObjectRif = ? and nomeObjectRif='Cliente' ");
			
			rs.close(); sth.close();
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			
			while(rs.next()){
			
				if(rs.getInt(1)>0){
					retVal=true;
				}
			}
			
		}
		finally{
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
	 * Returns an hashmap with keys fields names and values field values of the cliente object
	 * 
	 * @param cliente is the cliente to be record into the hasmap
	 * @return hashmap: nameField->field values
	 */
	public HashMap getMappaDatiClientePerForm(Cliente cliente){
		
		HashMap retVal = new HashMap();
		
		if(cliente!=null){
			// Keys follow the form field names, not the bean properties (pIva, codFisc,
			// timeModifica and so on), and values may be null. timeModifica carries the stamp that
			// updateCliente needs for its check.
			retVal.put("id", Integer.toString(cliente.getId()));
			
			retVal.put("nome", cliente.getNome());
			retVal.put("cognome", cliente.getCognome());
			retVal.put("codice", cliente.getCodice());
			
			retVal.put("mail", cliente.getMail());
			retVal.put("pec", cliente.getPec());
			retVal.put("codiceSDI", cliente.getCodiceSDI());
			retVal.put("pIva", cliente.getPartitaIVA());
			retVal.put("codFisc", cliente.getCodiceFiscale());
			
			if(cliente.getCentroCosto()!=null){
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
			retVal.put("timeModifica", cliente.getTimeStampModifica());
			
			if(cliente.getStato()!=null){
				retVal.put("stato", Integer.toString(cliente.getStato().getId()));
			}

			
			// sede legale
			if(cliente.getSedeLegale()!=null){
				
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
				retVal.put("timeModificaLeg",cliente.getSedeLegale().getTimeStampModifica());
			}
			
			// sede amministrativa
			if(cliente.getSedeAmministrativa()!=null){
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
				retVal.put("invioDocumentiAmm", cliente.getSedeAmministrativa().getInvioDocumenti());
				
				retVal.put("timeStampCreazioneAmm", cliente.getSedeAmministrativa().getTimeStampCreazione());
				retVal.put("timeModificaAmm", cliente.getSedeAmministrativa().getTimeStampModifica());
				
			}
			
			if(cliente.getContabile()!=null){
				retVal.put("bancaCont", cliente.getContabile().getBanca());
				retVal.put("ibanCont", cliente.getContabile().getIban());
				retVal.put("abiCont", cliente.getContabile().getAbi());
				retVal.put("cabCont", cliente.getContabile().getCab());
				
				retVal.put("noteCont", cliente.getContabile().getNote());
				
				if(cliente.getContabile().getCondizioniPagamento()!=null){
					retVal.put("condPay", Integer.toString(cliente.getContabile().getCondizioniPagamento().getId()));
				}
				
				if(cliente.getContabile().getAliquotaIva()!=null){
					retVal.put("aliquotaIvaCliente", cliente.getContabile().getAliquotaIva().getCodice());
				}
				
				
				retVal.put("timeStampCreazioneCont", cliente.getContabile().getTimeStampCreazione());
				retVal.put("timeModificaCont", cliente.getContabile().getTimeStampModifica());
				
			}
		}
		
		return retVal;
	}
	
	
	/**
	 * Restituisce la stringa html contenente gli attributi informativi del cliente
	 * 
	 *  
	 * @param cliente is the cliente to be displayed
	 * @param utente is the user who want to display the cliente
	 * @param rb is the locale resource bundle
	 * @return a String containing the html rapresentation of the information available to be displayed regarding the cliente
	 */
	public String getHtmlCliente(Cliente cliente, Utente utente, ResourceBundle rb){
		
		StringBuilder strHtml= new StringBuilder();
		
		// Without an utente, every field is shown. With an utente, the ViewCliente action is
		// needed, otherwise the fields are masked with "-". The stato row is shown either way.
		boolean viewCliente = (utente!=null) ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
		
	
		if(cliente!=null){
			strHtml.append("<table>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.codice",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? escapeHtml(cliente.getCodice()) : "-");
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.rag1",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? escapeHtml(cliente.getNome()) : "-");
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.rag2",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? escapeHtml(cliente.getCognome()) : "-");
			strHtml.append("</td></tr>");
			
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.mail",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? escapeHtml(cliente.getMail()) : "-");
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.pec",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? escapeHtml(cliente.getPec()) : "-");
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.codiceSDI",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? escapeHtml(cliente.getCodiceSDI()) : "-");
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.codiceFiscale",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? escapeHtml(cliente.getCodiceFiscale()) : "-");
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.partitaIva",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? escapeHtml(cliente.getPartitaIVA()) : "-");
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.stato",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			if(cliente.getStato()!=null){
				strHtml.append(cliente.getStato().getNome());
			}
			strHtml.append("</td></tr>");
			
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.note",""));
			strHtml.append("</td><td class=textTips> &nbsp;&nbsp;");
			strHtml.append(viewCliente ? escapeHtml(cliente.getNote()) : "-");
			strHtml.append("</td></tr>");
			
			strHtml.append("</table>");
		}
		else{

			strHtml.append("<table>");
		
			strHtml.append("<tr><td class=labelTips>");
			strHtml.append(StringUtility.getStrLocale(rb, "viewClienti.vuoto",""));
			strHtml.append("</td></tr>");
		
			strHtml.append("</table>");
		
		}
		
		return strHtml.toString();
	}


	/**
	 * Escapes the five HTML-significant characters: A<B & "C" becomes A&lt;B &amp; &quot;C&quot;.
	 * A null input is returned as null.
	 */
	private static String escapeHtml(String s){
		if(s==null){
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for(int i=0; i<s.length(); i++){
			char c = s.charAt(i);
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * Verifica che i clienti abbiano codice simile a quello passato
	 * (simile= il codice del cliente inizia con quello passato)
	 * 
	 * 
	 * @param conn is the connection to the database
	 * @param codice is the code to check
	 * @param escludiDisabilitati is true if the disabled customers won't be considered
	 * @return a list containing the list clienti's code similar to the one requested
	 * @exception SQLException thrown if there is an exception on database
	 */
	public LinkedList getElencoCodiciSimili(Connection conn,  String codice, boolean escludiDisabilitati) throws SQLException{
		//prepared statement used to execute a usual query
		PreparedStatement sth = null;
		
		//result of the select query on database
		ResultSet rs = null;
		
		LinkedList retVal= new LinkedList();
		
				
		try{
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("clienti")).append(" ");
			sb.append("WHERE UPPER(codice) like ? ");
			if(escludiDisabilitati){
				// 2 = stato disabilitato
				sb.append("and statoCliente <> ").append(2).append(" ");
			}
			
			sb.append("order by codice");
			
			sth = conn.prepareStatement(sb.toString());
			// Prefix match ignoring case: "ab" becomes the pattern AB%. A % or _ inside codice
			// also acts as a LIKE wildcard. A null codice throws NullPointerException.
			sth.setString(1, codice.toUpperCase() + "%");
			rs = sth.executeQuery();
			
			
			while(rs.next()){
				retVal.add(rs.getString("codice"));
			}
			
		}
		finally{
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
	 * Elimina dalla mappa i clienti che l'utente non puo' vedere: restano quelli il cui owner
	 * e' tra gli utenti visibili e quelli condivisi in lettura o scrittura
	 * 
	 * 
	 * @param conn is the connection to the database
	 * @param idUser is the ID of the user requesting the information, null to skip the check
	 * @param mappaCondivisione if not null, receives the shared clienti with the shared action
	 * @param mappaId_OwnerClienti is the map id cliente -> owner to filter
	 * @exception SQLException thrown if there is an exception on database
	 */
	public void sistemaListaClientiVisibili(Connection conn, String idUser, HashMap mappaCondivisione, LinkedHashMap mappaId_OwnerClienti) throws SQLException{
		
		// A null idUser means no visibility check; the map is left unchanged.
		if(idUser!=null){ // significa che qualcuno controlla i permessi di questo elemento
			
			// create the utility objects
			GestioneUtente gestUtente = new GestioneUtente();
			GestionePermessi gestPerm = new GestionePermessi();
			
			// indica gli idUtente che possono vedere gli oggetti
			LinkedList listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, idUser);
			
			if(mappaId_OwnerClienti!=null){
				
				//recupero la lista di oggeti condivisi
				LinkedList listaID = new LinkedList(mappaId_OwnerClienti.keySet());
				// mappaCondivisi is looked up with the id as a String, while mappaCondivisione
				// receives the Integer id.
				HashMap mappaCondivisi = gestPerm.getMappaCondivisione(conn, listaID, "Cliente");
				
				//ciclo per eliminare gli oggetti non visibili
				Iterator iter = mappaId_OwnerClienti.keySet().iterator();
				
				// Removal goes through the iterator so the map can be pruned during traversal
				// without ConcurrentModificationException.
				while(iter.hasNext()){
					Integer idCliente = (Integer) iter.next(); 
					String owner= (String) mappaId_OwnerClienti.get(idCliente);
					
					// controllo l'owner dell'oggetto
					if(!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)){
						// controllo l'eventuale condivisione dell'oggetto
						String azioneCondivisa= (String) mappaCondivisi.get(idCliente.toString());
						if(!"read".equals(azioneCondivisa) && !"write".equals(azioneCondivisa)){
							// non ha condivisione e non e' dell'utente richiedente... quindi lo elimino dalla mappa degli oggetti da restituire
							iter.remove();
						}
						else{
							// Only clienti visible through sharing are recorded in
							// mappaCondivisione; those owned by a visible user are not.
							if(mappaCondivisione!=null){
								// ho la condivisione... quindi lo inserisco nella mappa condivisione
								mappaCondivisione.put(idCliente, azioneCondivisa);
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Genera un nuovo codice cliente non ancora usato: numero a 5 cifre partendo dal
	 * numero di clienti presenti, seguito da "_" e dal gruppo in maiuscolo se indicato
	 * 
	 * @param conn is the connection to the database
	 * @param gruppo is the group appended to the code
	 * @return the new code
	 * @exception SQLException thrown if there is an exception on database
	 */
	public String getNuovoCodiceCliente(Connection conn, String gruppo) throws SQLException{
		String retVal = "";
		
		PreparedStatement sth = null;
		ResultSet rs=null;
		
		LinkedList listaCodici = new LinkedList();
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT codice ");
			sb.append("FROM ").append(StringUtility.getNomeTable("clienti")).append(" ");
			
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			
			while(rs.next()){
				listaCodici.add(rs.getString("codice"));
			}
		}
		finally{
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
		
		try{
			// Starts from the number of existing codici and counts up until the candidate is
			// unused. With 42 codici and gruppo "nord", the first candidate is 42 filled to 5
			// characters with "0", followed by "_NORD"; if that code exists, 43 is tried.
			int numeroClienti= listaCodici.size();
			do{
				
				retVal = StringUtility.getStringFill(Integer.toString(numeroClienti), "0", 5);
				
				// An empty gruppo gives a code made of the number alone.
				if(!"".equals(gruppo)){
					retVal += "_"+ gruppo.toUpperCase();
				}
				numeroClienti++;
			} while(listaCodici.contains(retVal));
		}
		catch (Exception e) {
			
		}
		
		return retVal;
	}
	
}
