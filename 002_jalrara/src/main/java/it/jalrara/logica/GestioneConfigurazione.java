package it.jalrara.logica;

import it.jalrara.bean.Cap;
import it.jalrara.bean.Comune;
import it.jalrara.bean.ConfigSmtp;
import it.jalrara.bean.Nazione;
import it.jalrara.bean.Porto;
import it.jalrara.bean.Provincia;
import it.jalrara.bean.Regione;
import it.jalrara.bean.Utente;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.StringEncrypter;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.beans.XMLDecoder;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Classe di utilità per permettere la gestione della tabella di configurazione generica CONFIG
 */
public class GestioneConfigurazione {

	/**
	 * The class has no fields, so instances are interchangeable and methods create new ones
	 * freely, as getValoreFromKey does.
	 */
	public GestioneConfigurazione(){
	}

	/**
	 * Metodo per la definizione del package in cui risiedono i file sorgenti (configurazioni ed immagini)
	 * @return String -> package da utilizzare - vuoto in caso di problemi
	 */
	public String getSourcePackage(){
		// Keeps the first two package segments as a resource path, so "it.jalrara.logica" gives
		// "/it/jalrara". A package of two segments or fewer yields "", and resources are then
		// looked up from the root.
		String retVal = "";
		String pckGestioneConfig = this.getClass().getPackage().getName();
		String[] strTmp = pckGestioneConfig.split("\\."); 
		if(strTmp.length>2){
			retVal="/"+strTmp[0]+"/"+strTmp[1];
		}
		return retVal;
	}

	/**
	 * Metodo per ottenere il valore dal file config .properties
	 * @param key -> chiave sulla quale effettuare la ricerca
	 * @return String di risposta con il valore associato alla chiave - vuoto in caso di problemi
	 */
	public String getValoreFromKey(String key){
		String retVal = "";
		Properties props = new Properties();
		try {
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			String prefixSourcePck = gestConf.getSourcePackage();
			// The file is loaded again on every call. A key that is not in the file gives null,
			// not "".
			props.load(getClass().getResourceAsStream(prefixSourcePck+"/config/configValue.properties"));
			retVal = props.getProperty(key);
		} catch (IOException ioE) {
			ioE.printStackTrace();
		}
		
		return retVal;
	}
	
	/**
	 * Metodo per ottenere il path del file assoluto relativo al source package
	 * @param pathRelativo -> path del file da utilizzare
	 * @return String -> risposta -> null in caso di errore
	 */
	public String getRealPathFileSourcePkg(String pathRelativo){
		String retVal = null;
		try{
			String prefixSourcePck = getSourcePackage();
			// Any failure, including a resource that does not exist, gives null.
			retVal = new File(getClass().getResource(prefixSourcePck+pathRelativo).getPath()).getAbsolutePath();
		}catch (Exception e) {
		
		}
		
		return retVal;
	}
	
	/**
	 * Metodo per ottenere il tipo di configurazione (CRYPT se il valore è criptato)
	 * @param conn -> connessione al database
	 * @param chiave -> chiave da ricercare 
	 * @return String con il tipo da utilizzare per la configurazione
	 * @throws SQLException 
	 */
	@SuppressWarnings("resource")
	public String getTipoFromChiave(Connection conn, String chiave)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		String retVal = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT tipo ");
			sb.append("FROM ").append(StringUtility.getNomeTable("config")).append(" ");
			sb.append("WHERE chiave = ?");
			sth = conn.prepareStatement(sb.toString()); 
			sth.setString(1, chiave);
			rs = sth.executeQuery();
			// There is no owner filter. If the key exists for several owners, the tipo of the row
			// read last is returned; with no row the result is null.
			while (rs.next())
			{
				retVal = rs.getString("tipo");
			}
		}finally{
			// Each close has its own try. A null reference, left when prepareStatement threw, or a
			// failing close then neither skips the next close nor replaces the exception already
			// leaving the try block.
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}
		return retVal;
	}

	
	/** 
	 * Metodo che recupera dal database il valore di configurazione associato alla chiave
	 * @param conn -> connessione al database
	 * @param owner -> proprietario della chiave alla quale risponde il valore
	 * @param chiave -> chiave di cui recuperare il valore
	 * @return String -> risposta con il valore ricercato (null se non trovato)
	 */
	public String getConfigFromChiave(Connection conn, String owner, String chiave){
		String retVal = null;
		
		try{
			LinkedList listaChiavi = new LinkedList();
			listaChiavi.add(chiave);
			// A single key goes through the list lookup. An absent key and any exception both end
			// as null.
			HashMap mappaConfig = getConfigFromListaChiave(conn, owner, listaChiavi);
			retVal = (String)mappaConfig.get(chiave);	
		}catch (Exception e){

		}
		return retVal;
	}

	/** 
	 * Metodo che recupera dal database i valori di configurazione associati alle chiavi
	 * @param conn -> connessione al database
	 * @param owner -> proprietario delle chiavi alle quali risponde il valore - se * allora li recupero tutti indipendentemente dal proprietario
	 * @param listaChiavi -> chiavi di cui recuperare il valore 
	 * @return HashMap -> mappa chiave/valore dei valori trovati
	 */
	@SuppressWarnings("resource")
	public HashMap<String, String> getConfigFromListaChiave(Connection conn, String owner, LinkedList<String> listaChiavi){
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap<String, String> retVal = new HashMap<String, String>();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT chiave, ");
			// Decryption happens in the query, so callers always receive plain text. Rows whose
			// tipo is not CRYPT pass valore through unchanged.
			sb.append("IF(tipo='CRYPT', AES_DECRYPT(valore, 'AES_KEY_PLACEHOLDER'), valore) as valore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("config")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("chiave", listaChiavi, false, false)).append(" ");
			// With owner "*" neither the owner clause nor its parameter is added. The same test
			// before setString must stay in step, so that placeholder 1 exists exactly when it is
			// bound.
			if(!"*".equals(owner)){
				sb.append("and owner = ? ");	
			}
			sth = conn.prepareStatement(sb.toString()); 
			if(!"*".equals(owner)){
				sth.setString(1, owner);
			}
			rs = sth.executeQuery();
			// When the same chiave exists for several owners, which happens with "*", the row read
			// last overwrites the earlier ones.
			while (rs.next())
			{
				String chiave = rs.getString("chiave");
				String valore = rs.getString("valore");
				retVal.put(chiave, valore);
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}
		return retVal;
	}

	/** 
	 * Metodo che ottiene dal database la configurazione necessaria per l'utilizzo dello SMTP messo a disposizione dall'amministratore
	 * Non filtra per owner per recuperare la configurazione dell'amministratore indipendentemente dal tipo di autenticazione effettuata poi
	 * @param conn -> connessione al database
	 * @return ConfigSmtp -> risposta con la configurazione da utilizzare
	 * @throws SQLException 
	 */
	public ConfigSmtp getConfigurazioneSmtp(Connection conn) throws SQLException{
		ConfigSmtp retVal = new ConfigSmtp();
		// Each key is a separate query without an owner filter. An absent key leaves that field
		// null.
		String username = getConfigFromChiave(conn, "*", "SMTP_AUTH_USER");
		String pwd = getConfigFromChiave(conn, "*", "SMTP_AUTH_PWD");
		String host = getConfigFromChiave(conn, "*", "SMTP_HOST");
		String port = getConfigFromChiave(conn, "*", "SMTP_PORT");
		retVal.setUsername(username);
		retVal.setPassword(pwd);
		retVal.setHost(host);
		retVal.setPort(port);
		return retVal;
	}

	/** 
	 * Metodo che inserisce o aggiorna sul database il valore di una chiave di configurazione
	 *  @param conn -> connessione al database
	 *  @param idUser -> id dell'utente per cui salvare l'informazione
	 *  @param owner -> proprietario della chiave per la quale salvare l'informazione 
	 *  @param chiave -> chiave per cui salvare il valore
	 *  @param valore -> valore da salvare per la chiave
	 *  @param tipo -> tipo di configurazione di salvataggio (CRYPT per il valore criptato)
	 * @return boolean -> esito dell'operazione
	 * @throws SQLException 
	 * */
	public boolean updateInsertConfigFromChiave(Connection conn, String idUser, String owner, String chiave, String valore, String tipo) throws SQLException{
		PreparedStatement sth = null;
		// retVal starts true and is never set false, so the method returns true whenever it
		// returns at all. A failing statement reaches the caller as SQLException instead.
		boolean retVal = true;
		try{
			StringBuilder sb = new StringBuilder();
			// An existing value selects UPDATE and a null selects INSERT. getConfigFromChiave
			// returns null both when no row matches and when its lookup fails, so either case
			// leads to the INSERT branch.
			String value = getConfigFromChiave(conn, owner, chiave);
			if(value!=null){
				sb.append("UPDATE ").append(StringUtility.getNomeTable("config")).append(" set ");
				sb.append("valore=");
				// The CRYPT branch wraps the placeholder in AES_ENCRYPT with the same key literal
				// used by the AES_DECRYPT reads in getConfigFromListaChiave and
				// getMappaConfigurazioneOwner. The three literals have to stay identical or stored
				// values stop decrypting.
				sb.append("CRYPT".equals(tipo)?" AES_ENCRYPT(?, 'AES_KEY_PLACEHOLDER') ":" ? ");
				sb.append(" ,ownerModifica=?, tipo=? ");
				sb.append("WHERE chiave = ? ");
				if(!"*".equals(owner)){
					sb.append("and owner = ? ");
				}
			}else{
				sb.append("INSERT INTO ").append(StringUtility.getNomeTable("config")).append(" ");
				// The INSERT column list is ordered valore, owner, tipo, chiave so that its first
				// four placeholders line up with the UPDATE's valore, ownerModifica, tipo, chiave.
				// The single set of setString calls below serves both statements, so reordering
				// either list shifts every value into the wrong column.
				sb.append("( valore, owner, tipo, chiave ) ");
				sb.append("VALUES( ");
				sb.append("CRYPT".equals(tipo)?" AES_ENCRYPT(?, 'AES_KEY_PLACEHOLDER') ":" ? ");
				sb.append(" ,?,?,?)");
			}
			sth = conn.prepareStatement(sb.toString());

			sth.setString(1, valore);
			// Placeholder 2 is the owner column on an INSERT with a real owner. On an UPDATE it is
			// ownerModifica and receives idUser, and an INSERT with owner "*" also records idUser
			// as owner.
			sth.setString(2, value==null && !"*".equals(owner) ? owner : idUser);
			sth.setString(3, tipo);
			sth.setString(4, chiave);
			// Placeholder 5 exists only in the UPDATE built with an owner filter, so this
			// condition must mirror the one that appends "and owner = ?". With owner "*" the
			// UPDATE has no owner clause and rewrites the key for every owner at once.
			if(value!=null && !"*".equals(owner)){
				sth.setString(5, owner);
			}

			int rows = sth.executeUpdate();
			if(rows!=0){
				retVal = true;
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
		}
		return retVal;
	}

	/** 
	 * Metodo che salva sul database la configurazione necessaria per l'utilizzo dello SMTP messo a disposizione dall'amministratore
	 *  @param conn -> connessione al database
	 *  @param idUser -> id dell'utente per cui salvare l'informazione
	 *  @param configSmtp -> configurazione smtp da salvare
	 * @return boolean -> true se l'operazione è stata effettuata con successo
	 * @throws SQLException 
	 * */
	public boolean updateConfigurazioneSmtp(Connection conn, String idUser, ConfigSmtp configSmtp) throws SQLException{
		boolean retVal = true;

		// Each key is written even when an earlier call returned false, and only the password is
		// stored as CRYPT. An SQLException stops the sequence and leaves the keys already written
		// in place.
		if(!updateInsertConfigFromChiave(conn,idUser,configSmtp.getOwner(),"SMTP_AUTH_USER",configSmtp.getUsername(), "")){
			retVal = false;
		}
		if(!updateInsertConfigFromChiave(conn,idUser,configSmtp.getOwner(),"SMTP_AUTH_PWD",configSmtp.getPassword(), "CRYPT")){
			retVal = false;
		}
		if(!updateInsertConfigFromChiave(conn,idUser, configSmtp.getOwner(),"SMTP_HOST",configSmtp.getHost(),"")){
			retVal = false;
		}
		if(!updateInsertConfigFromChiave(conn,idUser,configSmtp.getOwner(),"SMTP_PORT",configSmtp.getPort(), "")){
			retVal = false;
		}
		return retVal;
	}

	/** 
	 * Metodo che restituisce la mappa delle configurazioni di uno specifico owner memorizzati nella tabella config
	 * @param conn -> connessione al database
	 * @param owner -> identificativo dell'utente i cui parametri di configurazione si cercano
	 * @return HashMap -> mappa dei parametri di configurazione salvati per l'owner
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public HashMap getMappaConfigurazioneOwner(Connection conn, String owner)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();

		try{
			StringBuilder sb = new StringBuilder();
			// AES_DECRYPT is computed for every row, but its result is used only for CRYPT rows;
			// the others keep valore as stored. The owner must match exactly, because "*" is not a
			// wildcard here.
			sb.append("SELECT chiave, valore, AES_DECRYPT(valore, 'AES_KEY_PLACEHOLDER') as valoreDecript, tipo ");
			sb.append("FROM ").append(StringUtility.getNomeTable("config")).append(" ");
			sb.append("WHERE owner = ?");
			sth = conn.prepareStatement(sb.toString()); 
			sth.setString(1, owner);
			rs = sth.executeQuery();
			while (rs.next())
			{
				String chiave = rs.getString("chiave");
				String valore = rs.getString("valore");
				if("CRYPT".equals(rs.getString("tipo"))){
					valore = rs.getString("valoreDecript");	
				}
				retVal.put(chiave, valore);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce la mappa delle nazioni memorizzate nella tabella Nazioni con le relative sigle
	 * @param conn -> connessione al database
	 * @return LinkedHashMap -> mappa delle nazioni con indicata la corrispondente sigla
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public LinkedHashMap getMappaNazioni(Connection conn)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		// The LinkedHashMap keyed by sigla keeps the alphabetical order by nome from the query. A
		// repeated sigla replaces the earlier value but keeps the first position.
		LinkedHashMap retVal = new LinkedHashMap();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT nome, sigla ");
			sb.append("FROM ").append(StringUtility.getNomeTable("nazioni")).append(" ");
			sb.append("order by nome ASC ");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				Nazione nazione = new Nazione();
				nazione.setNome(rs.getString("nome"));
				nazione.setSigla(rs.getString("sigla"));
				retVal.put(nazione.getSigla(), nazione);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce l'oggetto nazione con il nome richiesto dalla tabella nazioni
	 * @param conn -> connessione al database
	 * @param nomeNazione -> nome della nazione da ricercare
	 * @return Nazione -> restituisce l'oggetto Nazione con il nome richiesto (null se il nome non e' stato trovato)
	 * @throws SQLException 
	 */
	@SuppressWarnings("resource")
	public Nazione getNazioneFromNome(Connection conn, String nomeNazione)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		Nazione retVal = null;
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT nome, sigla ");
			sb.append("FROM ").append(StringUtility.getNomeTable("nazioni")).append(" ");
			// Exact match on the name, ignoring letter case. Single quotes are doubled so that a
			// name like "Cote d'Ivoire" stays one literal. A null name throws NullPointerException
			// before any query runs. If several rows match, the last one read is returned.
			sb.append("WHERE UPPER(nome) = '").append(nomeNazione.toUpperCase().replaceAll("'","''")).append("' ");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = new Nazione();
				retVal.setNome(rs.getString("nome"));
				retVal.setSigla(rs.getString("sigla"));
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}
		return retVal;
	}

	/** 
	 * Metodo che restituisce l'oggetto nazione con la sigla richiesta dalla tabella nazioni
	 * @param conn -> connessione al database
	 * @param siglaNazione -> sigla della nazione da ricercare
	 * @return Nazione -> restituisce l'oggetto Nazione con la sigla richiesta (null se la sigla non e' stata trovata)
	 * @throws SQLException 
	 */
	@SuppressWarnings("resource")
	public Nazione getNazioneFromSigla(Connection conn, String siglaNazione)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		Nazione retVal = null;

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT nome, sigla ");
			sb.append("FROM ").append(StringUtility.getNomeTable("nazioni")).append(" ");
			// Same matching rules as getNazioneFromNome, applied to the sigla.
			sb.append("WHERE UPPER(sigla) = '").append(siglaNazione.toUpperCase().replaceAll("'","''")).append("' ");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = new Nazione();
				retVal.setNome(rs.getString("nome"));
				retVal.setSigla(rs.getString("sigla"));
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce la mappa delle regioni memorizzate nella tabella regioni
	 * @param conn -> connessione al database
	 * @return HashMap -> mappa delle regioni 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public HashMap getMappaRegioni(Connection conn)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT siglaNazione, siglaRegione, nome  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("regioni")).append(" ");
			sth = conn.prepareStatement(sb.toString()); 

			rs = sth.executeQuery();
			while (rs.next())
			{
				Regione regione = new Regione();
				regione.setSiglaNazione(rs.getString("siglaNazione"));
				regione.setSiglaRegione(rs.getString("siglaRegione"));
				regione.setNome(rs.getString("nome"));
				// Keyed by siglaRegione alone, so regions of different nations sharing a code
				// collapse to the row read last. The HashMap gives no iteration order.
				retVal.put(regione.getSiglaRegione(), regione);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce l'oggetto regione con la sigla richiesta dalla tabella regioni
	 * @param conn -> connessione al database
	 * @param siglaRegione -> sigla della regione da ricercare
	 * @param siglaNazione -> sigla della nazione di appartenenza della regione
	 * @return Regione -> restituisce l'oggetto Regione con la sigla richiesta (null se la sigla non e' stata trovata)
	 * @throws SQLException 
	 */
	@SuppressWarnings("resource")
	public Regione getRegioneFromSigla(Connection conn, String siglaRegione, String siglaNazione)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		Regione retVal = null;

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT siglaNazione, siglaRegione, nome  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("regioni")).append(" ");
			// LIKE with % on both sides is a substring match. The code "LA" also matches any
			// longer code containing LA, and % or _ in the input act as wildcards. There is no
			// ORDER BY, so when several rows match, the one returned depends on the database's row
			// order. A null siglaNazione drops the nation filter; a null siglaRegione throws
			// NullPointerException.
			sb.append("WHERE UPPER(siglaRegione) like '%").append(siglaRegione.toUpperCase().replaceAll("'","''")).append("%' ");
			if(siglaNazione!=null){
				sb.append("and UPPER(siglaNazione) like '%").append(siglaNazione.toUpperCase().replaceAll("'","''")).append("%' ");	
			}
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = new Regione();
				retVal.setSiglaNazione(rs.getString("siglaNazione"));
				retVal.setSiglaRegione(rs.getString("siglaRegione"));
				retVal.setNome(rs.getString("nome"));
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce la mappa delle province memorizzate nella tabella province
	 * @param conn -> connessione al database
	 * @return HashMap -> mappa delle province 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public HashMap getMappaProvince(Connection conn)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT siglaNazione, siglaRegione, siglaProvincia, nome ");
			sb.append("FROM ").append(StringUtility.getNomeTable("province")).append(" ");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				Provincia provincia = new Provincia();
				provincia.setNome(rs.getString("nome"));
				provincia.setSiglaNazione(rs.getString("siglaNazione"));
				provincia.setSiglaRegione(rs.getString("siglaRegione"));
				provincia.setSiglaProvincia(rs.getString("siglaProvincia"));
				// Keyed by siglaProvincia alone; a code repeated across regions or nations keeps
				// the row read last.
				retVal.put(provincia.getSiglaProvincia(), provincia);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce l'oggetto provincia con la sigla richiesta dalla tabella province
	 * @param conn -> connessione al database
	 * @param siglaRegione -> sigla della regione di appartenenza di riferimento
	 * @param siglaNazione -> sigla della nazione di appartenenza della regione
	 * @param siglaProvincia -> sigla della provincia da ricercare
	 * @return Provincia -> restituisce l'oggetto Provincia con la sigla richiesta (null se la sigla non e' stata trovata)
	 * @throws SQLException 
	 */
	@SuppressWarnings("resource")
	public Provincia getProvinciaFromSigla(Connection conn, String siglaRegione, String siglaNazione, String siglaProvincia)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		Provincia retVal = null;

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT siglaNazione, siglaRegione, siglaProvincia, nome ");
			sb.append("FROM ").append(StringUtility.getNomeTable("province")).append(" ");
			// Substring matching as in getRegioneFromSigla. siglaProvincia is required;
			// siglaRegione and siglaNazione are optional filters.
			sb.append("WHERE UPPER(siglaProvincia) like '%").append(siglaProvincia.toUpperCase().replaceAll("'","''")).append("%' ");
			if(siglaRegione!=null){
				sb.append("and UPPER(siglaRegione) like '%").append(siglaRegione.toUpperCase().replaceAll("'","''")).append("%' ");	
			}
			if(siglaNazione!=null){
				sb.append("and UPPER(siglaNazione) like '%").append(siglaNazione.toUpperCase().replaceAll("'","''")).append("%' ");	
			}
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = new Provincia();
				retVal.setNome(rs.getString("nome"));
				retVal.setSiglaNazione(rs.getString("siglaNazione"));
				retVal.setSiglaRegione(rs.getString("siglaRegione"));
				retVal.setSiglaProvincia(rs.getString("siglaProvincia"));
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce l'oggetto provincia corrispondente alle sigle richieste dalla tabella province
	 * @param conn -> connessione al database
	 * @param siglaNazione -> sigla della nazione di appartenenza della regione
	 * @param siglaRegione -> sigla della regione di appartenenza di riferimento
	 * @param siglaProvincia -> sigla della provincia di appartenenza di riferimento
	 * @param nomeComune -> nome della città (non utilizzato nella ricerca)
	 * @return Provincia -> restituisce l'oggetto Provincia trovato (null se non e' stato trovato)
	 * @throws SQLException 
	 */
	@SuppressWarnings("resource")
	public Provincia getComuneFromNome(Connection conn, String siglaNazione, String siglaRegione, String siglaProvincia, String nomeComune)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		Provincia retVal = null;

		try{
			StringBuilder sb = new StringBuilder();
			// nomeComune takes no part in the query. It matches getProvinciaFromSigla with the
			// same three codes, so the result is a Provincia.
			sb.append("SELECT siglaNazione, siglaRegione, siglaProvincia, nome ");
			sb.append("FROM ").append(StringUtility.getNomeTable("province")).append(" ");
			sb.append("WHERE UPPER(siglaProvincia) like '%").append(siglaProvincia.toUpperCase().replaceAll("'","''")).append("%' ");
			if(siglaRegione!=null){
				sb.append("and UPPER(siglaRegione) like '%").append(siglaRegione.toUpperCase().replaceAll("'","''")).append("%' ");	
			}
			if(siglaNazione!=null){
				sb.append("and UPPER(siglaNazione) like '%").append(siglaNazione.toUpperCase().replaceAll("'","''")).append("%' ");	
			}
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = new Provincia();
				retVal.setNome(rs.getString("nome"));
				retVal.setSiglaNazione(rs.getString("siglaNazione"));
				retVal.setSiglaRegione(rs.getString("siglaRegione"));
				retVal.setSiglaProvincia(rs.getString("siglaProvincia"));
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce la mappa delle città memorizzate nella tabella comuni
	 * @param conn -> connessione al database
	 * @return HashMap -> mappa delle città 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public HashMap getMappaComuni(Connection conn)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, nome, siglaProvincia, siglaNazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("comuni")).append(" ");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				Comune comune = new Comune();
				comune.setId(rs.getInt("id"));
				comune.setNome(rs.getString("nome"));
				comune.setSiglaProvincia(rs.getString("siglaProvincia"));
				comune.setSiglaNazione(rs.getString("siglaNazione"));
				// Keyed by the upper-cased name, so towns with the same name in different
				// provinces keep only the row read last. A null name throws NullPointerException.
				retVal.put(comune.getNome().toUpperCase(), comune);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce l'elenco  delle nazioni con nome simile memorizzate nella tabella nazioni
	 * @param conn -> connessione al database
	 * @param nomeNazione -> nome nazione da cercare
	 * @return LinkedList -> elenco delle nazioni 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public LinkedList getElencoNazioniSimili(Connection conn, String nomeNazione)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT sigla, nome ");
			sb.append("FROM ").append(StringUtility.getNomeTable("nazioni")).append(" ");
			sb.append("WHERE UPPER(nome) like '%").append(nomeNazione.toUpperCase().replaceAll("'","''")).append("%' ");
			sb.append("order by nome");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				Nazione nazione = new Nazione();
				nazione.setNome(rs.getString("nome"));
				nazione.setSigla(rs.getString("sigla"));
				retVal.add(nazione);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}


	/** 
	 * Metodo che restituisce l'elenco delle regioni con nome simile memorizzate nella tabella regioni
	 * @param conn -> connessione al database
	 * @param nomeRegione -> nome regione da cercare
	 * @return LinkedList -> elenco delle regioni 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public LinkedList getElencoRegioniSimili(Connection conn, String nomeRegione)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT siglaNazione, siglaRegione, nome  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("regioni")).append(" ");
			sb.append("WHERE UPPER(nome) like '%").append(nomeRegione.toUpperCase().replaceAll("'","''")).append("%' ");
			sb.append("order by nome");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				Regione regione = new Regione();
				regione.setNome(rs.getString("nome"));
				regione.setSiglaNazione(rs.getString("siglaNazione"));
				regione.setSiglaRegione(rs.getString("siglaRegione"));
				retVal.add(regione);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce l'elenco delle provincie con nome simile memorizzate nella tabella provincie
	 * @param conn -> connessione al database
	 * @param nomeNazione -> nome della nazione da cercare
	 * @param siglaRegione -> sigla della regione di appartenenza
	 * @param nomeProvince -> nome della provincia da cercare
	 * @return LinkedList -> elenco delle province 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public LinkedList getElencoProvinceSimili(Connection conn, String nomeNazione, String siglaRegione, String nomeProvince)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT siglaNazione, siglaRegione, siglaProvincia, nome ");
			sb.append("FROM ").append(StringUtility.getNomeTable("province")).append(" ");
			// Unlike the other searches this is a prefix match. "MI" finds only names that start
			// with MI.
			sb.append("WHERE UPPER(nome) like '").append(nomeProvince.toUpperCase().replaceAll("'","''")).append("%' ");
			if(nomeNazione!=null){
				// The nation name is resolved to its sigla by a second query on the same
				// connection. An unknown name still adds a nation condition, so the search narrows
				// instead of dropping the filter.
				Nazione nazTmp = getNazioneFromNome(conn, nomeNazione);
				if(nazTmp!=null){
					// The sigla comes from the nazioni table and is inserted as read, without
					// quote doubling.
					sb.append("and siglaNazione='").append(nazTmp.getSigla()).append("' ");	
				}else{
					sb.append("and siglaNazione='' ");
				}
			}
			if(siglaRegione!=null){
				// siglaRegione is compared for equality and is not upper-cased, unlike the
				// province code in the town searches.
				sb.append("and siglaRegione='").append(siglaRegione.replaceAll("'","''")).append("' ");	
			}
			sb.append("order by nome");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				Provincia provincia = new Provincia();
				provincia.setNome(rs.getString("nome"));
				provincia.setSiglaNazione(rs.getString("siglaNazione"));
				provincia.setSiglaProvincia(rs.getString("siglaProvincia"));
				provincia.setSiglaRegione(rs.getString("siglaRegione"));
				retVal.add(provincia);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce l'elenco delle città con nome simile memorizzate nella tabella comuni
	 * @param conn -> connessione al database
	 * @param nomeCitta -> città da cercare
	 * @param siglaProvincia -> sigla della provincia di appartenenza della città da cercare
	 * @param nomeNazione -> nome della nazione di appartenenza della città da cercare
	 * @return LinkedList -> elenco delle città 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public LinkedList getElencoCittaSimili(Connection conn, String nomeCitta, String siglaProvincia, String nomeNazione)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, nome, siglaProvincia, siglaNazione ");
			sb.append("FROM ").append(StringUtility.getNomeTable("comuni")).append(" ");
			// The name is the only bound parameter and every other condition is written inline.
			// Placeholder 1 therefore stays the name even when filters are added after it.
			sb.append("WHERE UPPER(nome) like ? ");
			if(nomeNazione!=null){
				Nazione nazTmp = getNazioneFromNome(conn, nomeNazione);
				if(nazTmp!=null){
					sb.append("and siglaNazione='").append(nazTmp.getSigla()).append("' ");	
				}else{
					sb.append("and siglaNazione='' ");
				}
			}
			if(siglaProvincia!=null){
				sb.append("and siglaProvincia = '").append(siglaProvincia.toUpperCase().replaceAll("'","''")).append("' ");	
			}
			sb.append("order by nome");
			sth = conn.prepareStatement(sb.toString()); 
			// The wildcards are added to the bound value. Quotes in the name need no doubling
			// here, while % or _ typed in the input still act as wildcards.
			sth.setString(1, "%"+nomeCitta.toUpperCase()+"%");
			rs = sth.executeQuery();
			while (rs.next())
			{
				Comune comune = new Comune();
				comune.setId(rs.getInt("id"));
				comune.setNome(rs.getString("nome"));
				comune.setSiglaNazione(rs.getString("siglaNazione"));
				comune.setSiglaProvincia(rs.getString("siglaProvincia"));
				retVal.add(comune);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}
	
	/** 
	 * Metodo che restituisce l'elenco delle città con nome simile memorizzate nella tabella comuni, filtrabili per cap
	 * @param conn -> connessione al database
	 * @param nomeCitta -> città da cercare
	 * @param siglaProvincia -> sigla della provincia di appartenenza della città da cercare
	 * @param nomeNazione -> nome della nazione di appartenenza della città da cercare
	 * @param cap -> cap restituito dal sistema dati cap
	 * @return LinkedList -> elenco delle città 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public LinkedList getElencoCittaSimili(Connection conn, String nomeCitta, String siglaProvincia, String nomeNazione, String cap)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT COM.id, COM.nome, COM.siglaProvincia, COM.siglaNazione, CAP.cap  ");
			sb.append("FROM ").append(StringUtility.getNomeTable("comuni")).append(" AS COM ");
			sb.append("LEFT OUTER JOIN ").append(StringUtility.getNomeTable("cap")).append(" AS CAP ");
			// The join uses the town name only, so cap rows of a same-named town in another
			// province join as well.
			sb.append("ON COM.nome = CAP.nomeComune ");
			sb.append("WHERE UPPER(COM.nome) like '%").append(nomeCitta.toUpperCase().replaceAll("'","''")).append("%' ");
			if(nomeNazione!=null){
				Nazione nazTmp = getNazioneFromNome(conn, nomeNazione);
				if(nazTmp!=null){
					sb.append("and COM.siglaNazione='").append(nazTmp.getSigla()).append("' ");	
				}else{
					sb.append("and COM.siglaNazione='' ");
				}
			}
			if(siglaProvincia!=null){
				sb.append("and COM.siglaProvincia = '").append(siglaProvincia.toUpperCase().replaceAll("'","''")).append("' ");	
			}
			if(cap!=null){
				// like '%cap' is a suffix match. When a cap is given, towns without any cap row
				// fail this condition, so the outer join then behaves like an inner join.
				sb.append("and CAP.cap like '%").append(cap.replaceAll("'","''")).append("' ");	
			}
			// GROUP BY COM.nome returns one row per name, merging the several cap rows of a town
			// and also towns sharing a name. The non-aggregated id and codes come from one of the
			// grouped rows, chosen by the database. CAP.cap is selected but not copied into the
			// result.
			sb.append("GROUP BY  COM.nome order by COM.nome ");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				Comune comune = new Comune();
				comune.setId(rs.getInt("id"));
				comune.setNome(rs.getString("nome"));
				comune.setSiglaNazione(rs.getString("siglaNazione"));
				comune.setSiglaProvincia(rs.getString("siglaProvincia"));
				retVal.add(comune);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}
	

	/** 
	 * Metodo che restituisce l'elenco delle frazioni con nome simile memorizzate nella tabella cap
	 * @param conn -> connessione al database
	 * @param nomeFrazione -> nome frazione da cercare
	 * @param siglaProvincia -> sigla della provincia di appartenenza della frazione da cercare
	 * @param nomeNazione -> nome della nazione di appartenenza della frazione da cercare
	 * @return LinkedList -> elenco dei cap delle frazioni 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public LinkedList getElencoFrazioniSimili(Connection conn, String nomeFrazione, String siglaProvincia, String nomeNazione)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT siglaNazione, siglaProvincia, nomeComune, nomeComune2, nomeFrazione, "); 
			sb.append("nomeFrazione2, zona, zona2, tipoZona, numCivico, cap "); 
			sb.append("FROM ").append(StringUtility.getNomeTable("cap")).append(" ");
			sb.append("WHERE UPPER(nomeFrazione) like '%").append(nomeFrazione.toUpperCase().replaceAll("'","''")).append("%' ");
			if(nomeNazione!=null){
				Nazione nazTmp = getNazioneFromNome(conn, nomeNazione);
				if(nazTmp!=null){
					sb.append("and siglaNazione='").append(nazTmp.getSigla()).append("' ");	
				}else{
					sb.append("and siglaNazione='' ");
				}
			}
			if(siglaProvincia!=null){
				sb.append("and siglaProvincia = '").append(siglaProvincia.toUpperCase().replaceAll("'","''")).append("' ");	
			}
			sb.append("order by nomeFrazione");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				Cap cap = new Cap();
				cap.setSiglaNazione(rs.getString("siglaNazione"));
				cap.setSiglaProvincia(rs.getString("siglaProvincia"));
				cap.setNomeComune(rs.getString("nomeComune"));
				cap.setNomeComune2(rs.getString("nomeComune2"));
				cap.setNomeFrazione(rs.getString("nomeFrazione"));
				cap.setNomeFrazione2(rs.getString("nomeFrazione2"));
				cap.setZona(rs.getString("zona"));
				cap.setZona2(rs.getString("zona2"));
				cap.setTipoZona(rs.getString("tipoZona"));
				cap.setNumeroCivico(rs.getString("numCivico"));
				cap.setCap(rs.getString("cap"));
				retVal.add(cap);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/** 
	 * Metodo che restituisce l'elenco  dei cap con cap simile memorizzate nella tabella cap
	 * @param conn -> connessione al database
	 * @param cap -> cap da cercare
	 * @param nomeCitta -> nome di frazione o citta' da cercare
	 * @param siglaProvincia -> sigla della provincia di appartenenza della città da cercare
	 * @param nomeNazione -> nome della nazione di appartenenza della città da cercare
	 * @return LinkedList -> elenco dei cap 
	 * @throws SQLException 
	 */
	@SuppressWarnings({ "resource", "rawtypes" })
	public LinkedList getElencoCapSimili(Connection conn, String cap, String nomeCitta, String siglaProvincia, String nomeNazione)throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT siglaNazione, siglaProvincia, nomeComune, nomeComune2, nomeFrazione, "); 
			sb.append("nomeFrazione2, zona, zona2, tipoZona, numCivico, cap "); 
			sb.append("FROM ").append(StringUtility.getNomeTable("cap")).append(" ");
			// cap is matched as a prefix: "201" finds every cap starting with 201.
			sb.append("WHERE cap like '").append(cap==null ? null : cap.replaceAll("'","''")).append("%' ");
			if(nomeCitta!=null){
				// The OR between town and fraction is wrapped in parentheses so that it cannot
				// bypass the nation and province conditions that follow.
				sb.append("and ( ");
				sb.append("UPPER(nomeComune) like '%").append(nomeCitta.toUpperCase().replaceAll("'","''")).append("%' ");
				sb.append("or UPPER(nomeFrazione) like '%").append(nomeCitta.toUpperCase().replaceAll("'","''")).append("%' ");
				sb.append(" ) ");
			}
			if(nomeNazione!=null){
				Nazione nazTmp = getNazioneFromNome(conn, nomeNazione);
				if(nazTmp!=null){
					sb.append("and siglaNazione='").append(nazTmp.getSigla()).append("' ");	
				}else{
					sb.append("and siglaNazione='' ");
				}
			}
			if(siglaProvincia!=null){
				sb.append("and siglaProvincia = '").append(siglaProvincia.toUpperCase().replaceAll("'","''")).append("' ");	
			}
			sb.append("order by cap");
			sth = conn.prepareStatement(sb.toString()); 
			rs = sth.executeQuery();
			while (rs.next())
			{
				Cap capTmp = new Cap();
				capTmp.setSiglaNazione(rs.getString("siglaNazione"));
				capTmp.setSiglaProvincia(rs.getString("siglaProvincia"));
				capTmp.setNomeComune(rs.getString("nomeComune"));
				capTmp.setNomeComune2(rs.getString("nomeComune2"));
				capTmp.setNomeFrazione(rs.getString("nomeFrazione"));
				capTmp.setNomeFrazione2(rs.getString("nomeFrazione2"));
				capTmp.setZona(rs.getString("zona"));
				capTmp.setZona2(rs.getString("zona2"));
				capTmp.setTipoZona(rs.getString("tipoZona"));
				capTmp.setNumeroCivico(rs.getString("numCivico"));
				capTmp.setCap(rs.getString("cap"));
				retVal.add(capTmp);
			}
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
			try{
				rs.close();
				rs=null;
			}catch (Exception e) {
				rs=null;
			}
		}

		return retVal;
	}

	/**
	 * Metodo per avere la lista di porti  
	 * @param rb -> resource bundle per ottenere il testo corretto del menù
	 * @return HashMap -> mappa porti
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap getElencoPorto(ResourceBundle rb){
		HashMap retVal = new HashMap();
		Porto porto = new Porto();
		porto.setId(1);
		porto.setNome(StringUtility.getStrLocale(rb, "portoPartenza.nome",""));
		porto.setDescrizione(StringUtility.getStrLocale(rb, "portoPartenza.descrizione",""));
		if("LOCAL".equals("INCES")){
			porto.setNome(StringUtility.getStrLocale(rb, "portoAssegnato.nome",""));
			porto.setDescrizione(StringUtility.getStrLocale(rb, "portoAssegnato.descrizione",""));
		}
		// The key is the autoboxed Integer id, so lookups must use an Integer, not a String. Ids 1
		// and 2 must stay in step with getPortoFromId.
		retVal.put(porto.getId(), porto);

		porto = new Porto();
		porto.setId(2);
		porto.setNome(StringUtility.getStrLocale(rb, "portoDestino.nome",""));
		porto.setDescrizione(StringUtility.getStrLocale(rb, "portoDestino.descrizione",""));
		if("LOCAL".equals("INCES")){
			porto.setNome(StringUtility.getStrLocale(rb, "portoFranco.nome",""));
			porto.setDescrizione(StringUtility.getStrLocale(rb, "portoFranco.descrizione",""));
		}
		retVal.put(porto.getId(), porto);
		
		return retVal;
	}
	
	/**
	 * Metodo per avere un tipo di porto dato un id, 0 viene utilizzato per la ricerca
	 * @param id -> identificativo del porto da recuperare
	 * @param rb -> resource bundle per ottenere il testo corretto del menù
	 * @return Porto -> null di ritorno se l'id non e' gestito
	 */
	public Porto getPortoFromId(int id, ResourceBundle rb){
		Porto retVal = new Porto();
		// Id 0 is the search-all entry that getElencoPorto does not list. Any id other than 0, 1
		// or 2 gives null.
		switch (id) {
		case 0:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "portoSearchAll.nome",""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "portoSearchAll.descrizione",""));
			break;
		case 1:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "portoPartenza.nome",""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "portoPartenza.descrizione",""));
			break;
		case 2:
			retVal.setId(id);
			retVal.setNome(StringUtility.getStrLocale(rb, "portoDestino.nome",""));
			retVal.setDescrizione(StringUtility.getStrLocale(rb, "portoDestino.descrizione",""));
			break;
		
		default:
			retVal = null;
			break;
		}
		return retVal;
	}
	
	/**
	 * Metodo per controllare il check che viene effettuato online
	 * @param conn -> connessione al database
	 * @return boolean -> true se il controllo ha OK
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean isCheckedOK(Connection conn){
		boolean retVal = true;
		
		GestioneAggiorna gestAggiorna = new GestioneAggiorna();
		// This runs on every call, before URL_CHECK and PRODUCTKEY are read, and regardless of how
		// the check turns out.
		gestAggiorna.aggiornaDBForVersione(conn);
		
		String urlCheck = getConfigFromChiave(conn, "*", "URL_CHECK");
		String productKey = getConfigFromChiave(conn, "*", "PRODUCTKEY");
		// Both URL_CHECK and PRODUCTKEY must be configured. If either is missing nothing is
		// contacted, the result is false and the expiry keys are cleared below.
		if(urlCheck!=null && productKey!=null){
			try{
				GestioneUtente gestUte = new GestioneUtente();
				String pars = "productKey="+StringUtility.myURLEncoder(productKey);
				pars+="&numeroUtenti="+gestUte.getNumeroUtenti(conn);
				pars+="&versione="+StringUtility.myURLEncoder("3.9.7");
				URL u = new URL(urlCheck+"?"+pars);
				// The response is decrypted with the same key as in getMappaFromActivation and
				// sendMessage, then read with XMLDecoder as a single HashMap. Any failure in the
				// request, the decryption, the decoding or the cast jumps to the offline branch
				// below.
				String responseXml = StringEncrypter.decrypt("CHIAVE_PLACEHOLDER", StringUtility.getStringFromUrl(u, null));
				XMLDecoder decoder =  new XMLDecoder(new BufferedInputStream(new ByteArrayInputStream(responseXml.getBytes())));
				HashMap mappaAttributi = (HashMap)decoder.readObject();
				decoder.close();

				if(mappaAttributi!=null){
					String productKeyResp = (String)mappaAttributi.get("productKey");
					String dataScadenzaResp = (String)mappaAttributi.get("dataScadenza");
					String ultimaVersioneResp = (String)mappaAttributi.get("ultimaVersione");
					String linkLastVersion = (String)mappaAttributi.get("linkLastVersion");
					
					// The latest version and its link are stored before the product key is
					// compared, so they are refreshed even when the key does not match.
					updateInsertConfigFromChiave(conn, "-", "-", "LAST_VERSION", ultimaVersioneResp, "");
					updateInsertConfigFromChiave(conn, "-", "-", "LINK_LAST_VERSION", linkLastVersion, "");

					// se ho una productkey configurata la controllo con quella ottenuta dalla risposta
					if(productKey!=null && productKey.equals(productKeyResp)){
						String strGGMancanti = (String)mappaAttributi.get("giorniMancanti");
						try{
							// A giorniMancanti that is not a number is ignored. PROX_UPDATE and
							// DATA_SCADENZA keep their previous values and the result is not
							// changed here.
							int ggMancanti = Integer.parseInt(strGGMancanti);
							updateInsertConfigFromChiave(conn, "-", "-", "PROX_UPDATE", strGGMancanti, "");
							updateInsertConfigFromChiave(conn, "-", "-", "DATA_SCADENZA", dataScadenzaResp, "");

							// licenza scaduta
							if(ggMancanti<=0){
								retVal = false;
							}
						}catch (NumberFormatException nfE) {
						}
					}else{
						// product key non corrispondente
						retVal = false;
					}

					// MENU_ENABLE is rewritten from the response on every completed online check,
					// whether or not the product key matched.
					String mappaMenuXml = StringEncrypter.fromHex((String)mappaAttributi.get("strMappaMenu"));
					updateInsertConfigFromChiave(conn, "-", "-", "MENU_ENABLE", mappaMenuXml, "");
				}
			}catch (Exception e) {
				try{
					// DATA_SCADENZA must hold epoch milliseconds as text, since it is read back
					// with Long.parseLong. It is the dataScadenza value stored by the last online
					// check that got a numeric giorniMancanti.
					String strScadenza = getConfigFromChiave(conn, "*", "DATA_SCADENZA");
					if(strScadenza==null){
						retVal = false;
					}else{
						// giorni rimanenti calcolati in offline
						String strOggi = StringUtility.getDataFromTimeStamp(Long.toString(System.currentTimeMillis()),"dd-MM-yyyy");
						long millsOggi = Long.parseLong(StringUtility.getTimeStampFromData(strOggi,"dd-MM-yyyy"));
						long millsScadenza = Long.parseLong(strScadenza);
						// Whole days, truncated toward zero. An expiry 1,728,000,000 ms ahead
						// gives 20; one 43,200,000 ms ahead (half a day) gives 0, which counts as
						// expired below.
						long ggMancantiLocale = (millsScadenza-millsOggi)/86400000L;
						updateInsertConfigFromChiave(conn, "-", "-", "PROX_UPDATE", Long.toString(ggMancantiLocale), "");
						// licenza scaduta
						if(ggMancantiLocale<=0){
							retVal = false;
						}
					}
				}catch (Exception ex) {
				}
			}
		}else{
			
			retVal = false;
		}
		

		// ATTENZIONE ATTENZIONE - ATTENZIONE
		if(!retVal){
			// in caso di errore blocco la schermata per aggiornare da parte dell'utente.
			deleteChiave(conn, "PROX_UPDATE");
			deleteChiave(conn, "DATA_SCADENZA");
		}
		return retVal;
	}

	/**
	 * Metodo per contattare la url di attivazione del programma
	 * @param nomeCliente -> nome del cliente - richiesto
	 * @param mailCliente  -> mail cliente - richiesta
	 * @param productKey -> productKey ottenuta in fase di download da email - se null richiede una nuova productKey
	 * @return HashMap -> mappa di risposta - null in caso di errore
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap getMappaFromActivation(String nomeCliente, String mailCliente, String productKey){
		HashMap retVal = null;
		String pars = "nomeCliente="+StringUtility.myURLEncoder(nomeCliente);
		pars += "&mailCliente="+StringUtility.myURLEncoder(mailCliente);
		// A null or empty product key is left out of the query string. Any failure of the request,
		// decryption or decoding is printed and gives null.
		if(productKey!=null && !"".equals(productKey)){
			pars+="&productKey="+StringUtility.myURLEncoder(productKey);
		}
		try{
			URL u = new URL("http://www.license-check.example/checkWeb/activation.jsp?"+pars);
			String responseXml = StringEncrypter.decrypt("CHIAVE_PLACEHOLDER", StringUtility.getStringFromUrl(u, null));
			XMLDecoder decoder =  new XMLDecoder(new BufferedInputStream(new ByteArrayInputStream(responseXml.getBytes())));
			retVal = (HashMap)decoder.readObject();
			decoder.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/** 
	 * Metodo che effettua il controllo sui possibili blocchi all'esecuzione dell'applicazione
	 * @param conn -> connessione al database
	 * @param utente -> utente di cui controllare i dati
	 * @param enableMenu -> mappa delle voci di menù abilitate
	 * @param rb -> resource bundle per i testi da recuperare
	 * @return LinkedList -> elenco testuale dei problemi da mostrare impossibilita' operativita'
	 * */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedList checkConfig(Connection conn, Utente utente, HashMap<String, Boolean> enableMenu, ResourceBundle rb){
		LinkedList retVal = new LinkedList();
		GestioneMenu gestMenu = new GestioneMenu();
		GestioneFileDB gestFileDB = new GestioneFileDB();
		try{
			// Every key later unboxed with (Boolean) is seeded here with false, so each cast finds
			// an entry. A new template check needs its key added to this list.
			HashMap existTemplate = new HashMap();
			existTemplate.put("DDT.template",false);
			existTemplate.put("DDT.templateRiga",false);
			existTemplate.put("FATT.template",false);
			existTemplate.put("FATT.templateRiga",false);
			existTemplate.put("ACCOMPAGNATORIA.template",false);
			existTemplate.put("ACCOMPAGNATORIA.templateRiga",false);
			existTemplate.put("NOTACREDITO.template",false);
			existTemplate.put("NOTACREDITO.templateRiga",false);
			existTemplate.put("ORD.template",false);
			existTemplate.put("ORD.templateRiga",false);
			existTemplate.put("PREVENTIVO.template",false);
			existTemplate.put("PREVENTIVO.templateRiga",false);
			existTemplate.put("CONSUNTIVO.template",false);
			existTemplate.put("CONSUNTIVO.templateRiga",false);
			existTemplate.put("ORD_FORN.template",false);
			existTemplate.put("ORD_FORN.templateRiga",false);
			existTemplate.put("CATALOGO.template",false);
			existTemplate.put("CARRELLO.template",false);
			existTemplate.put("CARRELLO.templateRiga",false);
			existTemplate.put("DIST.template",false);
			existTemplate.put("DIST.templateRiga",false);
			existTemplate.put("REP_CONTAB.template",false);
			existTemplate.put("REP_CONTAB.templateRiga",false);
			existTemplate.put("SCADENZARIO.template",false);
			existTemplate.put("SCADENZARIO.templateRiga",false);
			existTemplate.put("ATTIVITA_DATI.template",false);
			existTemplate.put("ATTIVITA_DATI_GIORNO.templateRiga",false);
			existTemplate.put("MAIL_FATTURA_SUBJECT.template",false);
			existTemplate.put("MAIL_FATTURA_BODY.templateRiga",false);
			existTemplate.put("SCH_ATT.template",false);
			existTemplate.put("SCH_ATT.templateRiga",false);
			existTemplate.put("MAIL_SCH_ATT_SUBJECT.template",false);
			existTemplate.put("MAIL_SCH_ATT_BODY.templateRiga",false);
			gestFileDB.caricaCheckTemplate(conn, existTemplate);


			
			if(gestMenu.isEnable(enableMenu, "DDT") && gestMenu.isEnable(enableMenu, "nuovoDDT")){
				String repositoryDDT = getConfigFromChiave(conn, "*", "PATH_REPOSITORY_DDT");
				// An empty path counts as missing, just like an absent key.
				if(repositoryDDT==null || "".equals(repositoryDDT)){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryDDTvuoto",""));
				}
				// The row template is reported only once the main template exists, so each
				// document type yields at most one template message.
				if(!(Boolean)existTemplate.get("DDT.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateDDTvuoto",""));
				}else if(!(Boolean)existTemplate.get("DDT.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateRigaDDTvuoto",""));
				}
			}
			// Any one of the four invoice menus enables these checks. The accompanying-invoice and
			// credit-note templates are checked further down only when their own menu is enabled.
			if(gestMenu.isEnable(enableMenu, "fatture") || gestMenu.isEnable(enableMenu, "nuovaFattura") ||
					gestMenu.isEnable(enableMenu, "nuovaNotaCredito") ||
					gestMenu.isEnable(enableMenu, "nuovaFatturaAccompagnatoria")){
				String repositoryFATT = getConfigFromChiave(conn, "*", "PATH_REPOSITORY_FATT");
				if(repositoryFATT==null || "".equals(repositoryFATT)){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryFATTvuoto",""));
				}
				if(!(Boolean)existTemplate.get("FATT.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateFATTvuoto",""));
				}else if(!(Boolean)existTemplate.get("FATT.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryRigaFATTvuoto",""));
				}
				// configurazione fattura XML
				boolean enableGeneraXML = false;
				if(gestMenu.isEnable(enableMenu, utente, "generaFatturaXML")){
					try{
						// Only the text SI, in any letter case, enables XML generation; an absent
						// key gives false.
						enableGeneraXML = "SI".equalsIgnoreCase(getConfigFromChiave(conn, "*", "ENABLE_GENERA_XML"));
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				if(enableGeneraXML){
					// lettura del path del file XML e dei dati dell'emittente
					getConfigFromChiave(conn, "*", "PATH_REPOSITORY_XML");
					getConfigFromChiave(conn, "*", "FATTXML_RAGIONE_SOCIALE");
					getConfigFromChiave(conn, "*", "FATTXML_CODICE_FISCALE");
					getConfigFromChiave(conn, "*", "FATTXML_PARTITA_IVA");
					GestioneFattureXML gestFattXML = new GestioneFattureXML();
					gestFattXML.getConfigurazioneFatturaXML(conn,this);
				}
				if(gestMenu.isEnable(enableMenu, "nuovaFatturaAccompagnatoria")){
					if(!(Boolean)existTemplate.get("ACCOMPAGNATORIA.template")){
						retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateAccompagnatoriaVuoto",""));
					}else if(!(Boolean)existTemplate.get("ACCOMPAGNATORIA.templateRiga")){
						retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryRigaAccompagnatoriaVuoto",""));
					}
				}
				if(gestMenu.isEnable(enableMenu, "nuovaNotaCredito")){
					if(!(Boolean)existTemplate.get("NOTACREDITO.template")){
						retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateNotaCreditoVuoto",""));
					}else if(!(Boolean)existTemplate.get("NOTACREDITO.templateRiga")){
						retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryRigaNotaCreditoVuoto",""));
					}
				}
			} 

			if(gestMenu.isEnable(enableMenu, "viewStampaInviaFattura")){
				if(!(Boolean)existTemplate.get("MAIL_FATTURA_SUBJECT.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateSubjectMailFatturaVuoto",""));
				}else if(!(Boolean)existTemplate.get("MAIL_FATTURA_BODY.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateBodyMailFatturaVuoto",""));
				}
			}
			if(gestMenu.isEnable(enableMenu, "documentiCliente") && gestMenu.isEnable(enableMenu,"nuovoOrdine")){
				String repositoryOrdini = getConfigFromChiave(conn, "*", "PATH_REPOSITORY_ORDINI");
				if(repositoryOrdini==null || "".equals(repositoryOrdini)){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryOrdiniVuoto",""));
				}
				if(!(Boolean)existTemplate.get("ORD.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateOrdineVuoto",""));
				}else if(!(Boolean)existTemplate.get("ORD.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryRigaOrdineVuoto",""));
				}
			}
			if(gestMenu.isEnable(enableMenu, "documentiCliente") && gestMenu.isEnable(enableMenu,"nuovoPreventivo")){
				String repositoryPreventivi = getConfigFromChiave(conn, "*", "PATH_REPOSITORY_PREVENT");
				if(repositoryPreventivi==null || "".equals(repositoryPreventivi)){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryPreventiviVuoto",""));
				}
				if(!(Boolean)existTemplate.get("PREVENTIVO.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templatePreventiviVuoto",""));
				}else if(!(Boolean)existTemplate.get("PREVENTIVO.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryRigaPreventivoVuoto",""));
				}
			}
			if(gestMenu.isEnable(enableMenu, "documentiCliente") && gestMenu.isEnable(enableMenu,"nuovoConsuntivo")){
				String repositoryConsuntivi = getConfigFromChiave(conn, "*", "PATH_REPOSITORY_CONSUNT");
				if(repositoryConsuntivi==null || "".equals(repositoryConsuntivi)){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryConsuntiviVuoto",""));
				}
				if(!(Boolean)existTemplate.get("CONSUNTIVO.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateConsuntivoVuoto",""));
				}else if(!(Boolean)existTemplate.get("CONSUNTIVO.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryRigaConsuntivoVuoto",""));
				}
			}
			if(gestMenu.isEnable(enableMenu, "documentiFornitore") && gestMenu.isEnable(enableMenu,"nuovoOrdineFornitore")){
				String repositoryOrdini = getConfigFromChiave(conn, "*", "PATH_REPOSITORY_ORDINI_FORNITORI");
				if(repositoryOrdini==null || "".equals(repositoryOrdini)){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryOrdiniFornitoriVuoto",""));
				}
				if(!(Boolean)existTemplate.get("ORD_FORN.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateOrdineFornitoreVuoto",""));
				}else if(!(Boolean)existTemplate.get("ORD_FORN.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryRigaOrdineFornitoreVuoto",""));
				}
			}
			if(gestMenu.isEnable(enableMenu, "titoloCataloghi")){
				String repositoryCAT = getConfigFromChiave(conn, "*", "PATH_REPOSITORY_CATALOGO");
				if(repositoryCAT==null || "".equals(repositoryCAT)){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.repositoryCATvuoto",""));
				}
				if(!(Boolean)existTemplate.get("CATALOGO.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateCATvuoto",""));
				}
			}
			if(gestMenu.isEnable(enableMenu, "titoloCarrello")){
				if(!(Boolean)existTemplate.get("CARRELLO.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateCarrellovuoto",""));
				}else if(!(Boolean)existTemplate.get("CARRELLO.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateRigaCarrellovuoto",""));
				}
			}
			if( gestMenu.isEnable(enableMenu, "articoli") && gestMenu.isEnable(enableMenu, "checkDispArticoli") ){
				if(!(Boolean)existTemplate.get("DIST.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateDISTINTAvuoto",""));
				}else if(!(Boolean)existTemplate.get("DIST.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateRigaDISTINTAvuoto",""));
				}
			}
			if(gestMenu.isEnable(enableMenu, "viewAttivita")){
				if(!(Boolean)existTemplate.get("ATTIVITA_DATI.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateAttivitaDativuoto",""));
				}else if(!(Boolean)existTemplate.get("ATTIVITA_DATI_GIORNO.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateRigaAttivitaDativuoto",""));
				}

				if(gestMenu.isEnable(enableMenu, "integraSchedaAttivita")){
					if(!(Boolean)existTemplate.get("SCH_ATT.template")){
						retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateSchedaAttivitavuoto",""));
					}else if(!(Boolean)existTemplate.get("SCH_ATT.templateRiga")){
						retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateRigaSchedaAttivitavuoto",""));
					}
					if(!(Boolean)existTemplate.get("MAIL_SCH_ATT_SUBJECT.template")){
						retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateSubjectMailSchedaAttVuoto",""));
					}else if(!(Boolean)existTemplate.get("MAIL_SCH_ATT_BODY.templateRiga")){
						retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateBodyMailSchedaAttVuoto",""));
					}
				}

			}
			
			// controllo esistenza di utenti con ruolo User
			GestioneUtente gestUtente = new GestioneUtente();
			// A message is added when no user has role User, regardless of which menus are
			// enabled.
			int numeroUser = gestUtente.getElencoUtentiFromRuolo(conn, "User", rb).size();
			if(numeroUser==0){
				retVal.add(StringUtility.getStrLocale(rb, "checkConfig.nessunUtenteCreato",""));
			}
			
			// controllo esistenza magazzino per utente non Admin
			if(gestMenu.isEnable(enableMenu, "magazzini") && utente!=null && !"Admin".equals(utente.getRuolo())){
				GestioneMagazzini gestMag = new GestioneMagazzini();
				int numeroMagazzini = gestMag.getElencoMagazzini(conn, utente, null, null, rb).size();
				if(numeroMagazzini==0){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.nessunMagazzinoCreatoPerUser",""));
				}
			}
			

			if(gestMenu.isEnable(enableMenu, "riepilogoContabilita")){
				if(!(Boolean)existTemplate.get("REP_CONTAB.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateRiepilogoContabilitaVuoto",""));
				}else if(!(Boolean)existTemplate.get("REP_CONTAB.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateRigaRiepilogoContabilitaVuoto",""));
				}
			}
			
			if(gestMenu.isEnable(enableMenu, "scadenzario")){
				if(!(Boolean)existTemplate.get("SCADENZARIO.template")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateScadenzarioVuoto",""));
				}else if(!(Boolean)existTemplate.get("SCADENZARIO.templateRiga")){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.templateRigaScadenzarioVuoto",""));
				}
			}
			if(gestMenu.isEnable(enableMenu, "areaPaziente") && utente!=null && !"Admin".equals(utente.getRuolo())){
				// controllo esistenza banca per utente non Admin
				GestioneMyBanca gestMyBanca = new GestioneMyBanca();
				int numeroMyBanca = gestMyBanca.getElencoMyBanche(conn, 1, utente.getIdUser(), null, rb, true).size();
				if(numeroMyBanca==0){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.nessunaBancaCreataPerUser",""));
				}
				// A return of -1 is read as no preferred bank; the cost-centre check below uses
				// the same convention.
				if(-1==gestMyBanca.getIdBancaPreferita(conn)){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.nessunaBancaPreferita",""));
				}
				
				// controllo esistenza centro di costo per utente non Admin
				GestioneSettaggi gestSet = new GestioneSettaggi();
				int numeroCentriCosto = gestSet.getElencoCentriCosto(conn, rb, true, false).size();
				if(numeroCentriCosto==0){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.nessunCentroCostoCreatoPerUser",""));
				}
				if(-1==gestSet.getIdCentroCostoPreferito(conn)){
					retVal.add(StringUtility.getStrLocale(rb, "checkConfig.nessunCentroCostoPreferito",""));
				}
			}
		}catch (SQLException sqlE) {
			retVal.add(StringUtility.getStrLocale(rb, "checkConfig.SQLException",""));
		}
		return retVal;
	}

	
	/**
	 * Metodo che si occupa di eliminare dalla tabella configurazione i record di una determinata chiave
	 * @param conn -> connessione al database
	 * @param chiave -> chiave dei record da eliminare
	 * @return boolean -> true se è stato eliminato almeno un record
	 */
	@SuppressWarnings("resource")
	public boolean deleteChiave(Connection conn, String chiave){
		boolean retVal = false;
		PreparedStatement sth = null;
		try{
			// Deletes the key for every owner. SQL errors are printed and give false, the same as
			// when no row matched.
			String sql = "delete from "+StringUtility.getNomeTable("config")+" where chiave=? ";
			sth = conn.prepareStatement(sql);
			sth.setString(1, chiave);
			int rows = sth.executeUpdate();
			if(rows>0){
				retVal = true;
			}
		}catch(SQLException sqE){
			sqE.printStackTrace();
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
		}
		return retVal;
	}

	/**
	 * Metodo che definisce se il programma e' in fase di attivazione
	 * @param conn -> connessione al database
	 * @return boolean -> true in caso positivo
	 */
	public boolean isFaseAttivazione(Connection conn){
		boolean retVal = false;

		String productKey = getConfigFromChiave(conn, "*", "PRODUCTKEY");
		// A null or empty PRODUCTKEY means the program is in activation phase.
		if(productKey==null || "".equals(productKey)){
			retVal = true;
		}
		return retVal;
	}
	
	/**
	 * Metodo che esegue una sql sulla connessione in input
	 * @param conn -> connessione al database
	 * @param sql -> sql da eseguire 
	 * @return boolean -> true se eseguita; false in caso di errore SQL, che viene stampato
	 * @throws SQLException 
	 */
	@SuppressWarnings("resource")
	public boolean executeSQL(Connection conn,String sql)throws SQLException{
		PreparedStatement sth = null;
		boolean retVal = true;
		try{
			sth = conn.prepareStatement(sql);
			// A statement touching no rows still yields true. A statement that returns a result
			// set makes executeUpdate throw SQLException, which yields false.
			int rows = sth.executeUpdate();
			if(rows!=0){
				retVal = true;
			}
		}catch(SQLException sqlE){
			sqlE.printStackTrace();
			retVal = false;
		}finally{
			try{
				sth.close();
				sth=null;
			}catch (Exception e) {
				sth=null;
			}
		}
		return retVal;
	}

	/** 
	 * Metodo che ritorna il path reale del file di configurazione xml
	 * @return String -> percorso del file di configurazione - vuoto in caso di errore
	 * */
	public String getRealPathXmlConfigDB(){
		String retVal = getRealPathDirectoryAccessoConsentito(null);
		// An empty result means no writable directory was found. The file name is appended only to
		// a real directory, which already ends with File.separator.
		if(!"".equals(retVal)){
			retVal = retVal + Utility.NOME_CONFIG_XML;	
		}
		return retVal;
	}
	
	/**
	 * Verifico i diritti di scrittura sulla directory della property indicata; senza property provo con catalina home e poi con la home dell'utente
	 * @param property -> property passata per ottenere il valore
	 * @return String path assoluto a cui ho ottenuto l'accesso alla scrittura - stringa vuota in caso di errore
	 */
	public String getRealPathDirectoryAccessoConsentito(String property){
		String retVal  = "";
		File checkFile = null;
		try{
			if(property!=null && !"".equals(property)){
				// Writability is probed by creating and deleting a file named after the current
				// time in milliseconds. Only an exception marks the directory unusable, because
				// createNewFile returning false does not throw. With an explicit property there is
				// no fallback.
				checkFile = new File(System.getProperty(property)+File.separator+System.currentTimeMillis());
				try{
					checkFile.createNewFile();
					checkFile.delete();
					retVal = System.getProperty(property)+File.separator;
				}catch (Exception  e) {
					retVal  = "";
				}
			}else{
				// Without a property, catalina.home is tried first and user.home second.
				// System.getProperty gives null for an unset property, so the probe path then
				// begins with the text null.
				checkFile = new File(System.getProperty("catalina.home")+File.separator+System.currentTimeMillis());
				try{
					checkFile.createNewFile();
					checkFile.delete();
					retVal = System.getProperty("catalina.home")+File.separator;
				}catch (Exception  e) {
					checkFile = new File(System.getProperty("user.home")+File.separator+System.currentTimeMillis());
					try{
						checkFile.createNewFile();
						checkFile.delete();
						retVal = System.getProperty("user.home")+File.separator;
					}catch (Exception  e2) {
						retVal  = "";
					}
				}
			}
		}catch (Exception e) {
			retVal = "";
		}
		return retVal;
	}
	
	
	/** 
	 * Metodo per il cambio della password dell'utente definito nel file di configurazione del database
	 * @param conn -> connessione al database
	 * @param newPassword -> nuova password da utilizzare
	 * @return boolean -> true se l'operazione è andata a buon fine 
	 * */
	public boolean modificaPassworeDBUser(Connection conn, String newPassword){
		boolean retVal = true;

		try{
			HashMap mappaAttributi = Utility.getMappaFromFileXml(getRealPathXmlConfigDB(), true);
			String user = (String)mappaAttributi.get("dbUser");
			String host = (String)mappaAttributi.get("dbHost");
			mappaAttributi.put("dbPassword", newPassword);

			// apici raddoppiati per l'inserimento nella stringa SQL
			String pwdSql = newPassword==null ? null : newPassword.replaceAll("'","''");
			LinkedList listaModifiche = new LinkedList();
			listaModifiche.add("SET PASSWORD FOR '"+user+"'@'"+host+"' = PASSWORD('"+pwdSql+"')");

			// Every statement in the list must succeed; the first failure ends the method.
			for (Iterator iter = listaModifiche.iterator(); iter.hasNext();) {
				String sql = (String) iter.next();
				// The server password is changed first. If that fails, the method returns false
				// before the file is rewritten, so file and server both keep the old password.
				if(!executeSQL(conn, sql)){
					return false;
				}
			}

			// The file is saved only after the server accepted the change, and then the ConnDB
			// pool is deregistered. If saving fails, the server already has the new password and
			// the method returns false.
			Utility.cryptAndSaveXmlFromHashMap(mappaAttributi, getRealPathXmlConfigDB(), true);
			DbUtility.deRegistraPool("ConnDB");
		}catch (Exception e) {
			retVal = false;
		}
		return retVal;
	}
	

	/**
	 * Metodo per inviare un messaggio al servizio remoto
	 * @param tipo -> tipo di messaggio da inviare
	 * @param msg -> messaggio da inviare
	 * @param mail -> mail del mittente
	 * @param productKey -> productKey
	 * @return HashMap -> mappa di risposta - null in caso di errore
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public HashMap sendMessage(String tipo, String msg, String mail, String productKey){
		HashMap retVal = null;
		// tipo goes into the query string without encoding, so it must already be URL-safe; the
		// other values are encoded.
		String pars = "tipo="+tipo;
		pars += "&msg="+StringUtility.myURLEncoder(msg);
		pars += "&mail="+StringUtility.myURLEncoder(mail);
		if(productKey!=null && !"".equals(productKey)){
			pars+="&productKey="+StringUtility.myURLEncoder(productKey);
		}
		try{
			URL u = new URL("http://www.license-check.example/checkWeb/sendMsg.jsp?"+pars);
			String responseXml = StringEncrypter.decrypt("CHIAVE_PLACEHOLDER", StringUtility.getStringFromUrl(u, null));
			XMLDecoder decoder =  new XMLDecoder(new BufferedInputStream(new ByteArrayInputStream(responseXml.getBytes())));
			retVal = (HashMap)decoder.readObject();
			decoder.close();
		}catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Metodo per otteenree l'elenco dei regimi fiscali disponibili per la fatturazione elettronica
	 * @return LinkedHashMap -> mappa del regime con descrizione
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoRegimiFiscali(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		// Insertion order is the order callers get; keys are the codes, values the labels.
		retVal.put("RF01","Ordinario");
		retVal.put("RF02","Contribuenti minimi (art. 1, c.96-117, L. 244/2007)");
		retVal.put("RF04","Agricoltura e attività connesse e pesca (artt. 34 e 34-bis, D.P.R. 633/1972)");
		retVal.put("RF05","Vendita sali e tabacchi (art. 74, c.1, D.P.R. 633/1972)");
		retVal.put("RF06","Commercio dei fiammiferi (art. 74, c.1, D.P.R. 633/1972)");
		retVal.put("RF07","Editoria (art. 74, c.1, D.P.R. 633/1972)");
		retVal.put("RF08","Gestione di servizi di telefonia pubblica (art. 74, c.1, D.P.R. 633/1972)");
		retVal.put("RF09","Rivendita di documenti di trasporto pubblico e di sosta (art. 74, c.1, D.P.R. 633/1972)");
		retVal.put("RF10","Intrattenimenti, giochi e altre attività di cui alla tariffa allegata al D.P.R. n. 640/72 (art. 74, c.6, D.P.R. 633/1972)");
		retVal.put("RF11","Agenzie di viaggi e turismo (art. 74-ter, D.P.R. 633/1972)");
		retVal.put("RF12","Agriturismo (art. 5, c.2, L. 413/1991)");
		retVal.put("RF13","Vendite a domicilio (art. 25-bis, c.6, D.P.R. 600/1973)");
		retVal.put("RF14","Rivendita di beni usati, di oggetti d’arte, d’antiquariato o da collezione (art. 36, D.L. 41/1995)");
		retVal.put("RF15","Agenzie di vendite all’asta di oggetti d’arte, antiquariato o da collezione (art. 40-bis, D.L. 41/1995)");
		retVal.put("RF16","IVA per cassa P.A. (art. 6, c.5, D.P.R. 633/1972)");
		retVal.put("RF17","IVA per cassa (art. 32-bis, D.L. 83/2012)");
		retVal.put("RF18","Altro");
		retVal.put("RF19","Forfettario (art.1, c. 54-89, L. 190/2014)");
		return retVal;
	}
	
	/**
	 * Metodo per ritornare il tipo di esigibilità IVA
	 * @return LinkedHashMap -> tipo di esigibilità IVA
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoEsigibilitaIVA(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("I","IVA ad esigibilità immediata");
		retVal.put("D","IVA ad esigibilità differita");
		retVal.put("S","Scissione dei pagamenti");
		return retVal;
	}
	
	/**
	 * Metodo per ritornare il tipo di società
	 * @return LinkedHashMap -> tipo di società
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoTipoSocieta(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("SU","Socio Unico");
		retVal.put("SM","Piu' Soci");
		return retVal;
	}
	
	/**
	 * Metodo per ottenere il valore dello stato liquidazione della società
	 * @return LinkedHashMap -> stato liquidazione della società
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoStatoLiquidazione(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("LS","In liquidazione");
		retVal.put("LN","NON in liquidazione");
		return retVal;
	}
	
	/**
	 * Metodo per otteenre il tipo documento
	 * @param listaCodiciAbilitati -> lista dei codici da filtrare
	 * @return LinkedHashMap -> elenco del tipo di documento
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoTipoDocumento(LinkedList listaCodiciAbilitati){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("TD01","Fattura");
		retVal.put("TD02","Acconto/Anticipo su fattura");
		retVal.put("TD03","Acconto/Anticipo su parcella");
		retVal.put("TD04","Nota di Credito");
		retVal.put("TD05","Nota di Debito");
		retVal.put("TD06","Parcella");
		retVal.put("TD16","Integrazione fattura reverse charge interno");
		retVal.put("TD17","Integrazione/autofattura per acquisto servizi dall'estero");
		retVal.put("TD18","Integrazione per acquisto di beni intracomunitari");
		retVal.put("TD19","Integrazione/autofattura per acquisto di beni ex art.17 c.2 DPR 633/72");
		retVal.put("TD20","Autofattura");
		retVal.put("TD21","Autofattura per splafonamento");
		retVal.put("TD22","Estrazione beni" +
				"" +
				"" +
				"" +
				"da Deposito IVA");
		retVal.put("TD23","Estrazione beni da Deposito IVA con versamento dell'IVA");
		retVal.put("TD24","Fattura differita di cui all'art.21, comma 4, lett. a)");
		retVal.put("TD25","Fattura differita di cui all'art.21, comma 4, terzo periodo lett. b)");
		retVal.put("TD26","Cessione di beni ammortizzabili e per passaggi interni (ex art.36 DPR 633/72)");
		retVal.put("TD27","Fattura per autoconsumo o per cessioni gratuite senza rivalsa");

		// A null or empty list returns every code. Otherwise only the listed codes remain, in
		// table order, and listed codes missing from the table are ignored.
		if(listaCodiciAbilitati!=null && !listaCodiciAbilitati.isEmpty()){
			for (Iterator iEnable = retVal.keySet().iterator(); iEnable.hasNext();) {
				String cod = (String) iEnable.next();
				if(!listaCodiciAbilitati.contains(cod)){
					// Removing through the key-set iterator deletes the entry from the map without
					// a ConcurrentModificationException.
					iEnable.remove();
				}
			}
		}
		
		return retVal;
	}
	
	/**
	 * Metodo per ottenre il tipo di ritenuta
	 * @return LinkedHashMap -> elenco del tipo di ritenuta
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoTipoRitenuta(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("RT01","Ritenuta persone fisiche");
		retVal.put("RT02","Ritenuta persone giuridiche");
		retVal.put("RT03","Contributo INPS");
		retVal.put("RT04","Contributo ENASARCO");
		retVal.put("RT05","Contributo ENPAM");
		retVal.put("RT06","Altro contributo previdenziale.");
		return retVal;
	}
	
	/**
	 * Metodo per ottenre il tipo cassa
	 * @return LinkedHashMap -> elenco del tipo cassa
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoTipoCassa(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("TC01","Cassa Nazionale Previdenza e Assistenza Avvocati e Procuratori Legali");
		retVal.put("TC02","Cassa Previdenza Dottori Commercialisti");
		retVal.put("TC03","Cassa Previdenza e Assistenza Geometri");
		retVal.put("TC04","Cassa Nazionale Previdenza e Assistenza Ingegneri e Architetti Liberi Professionisti");
		retVal.put("TC05","Cassa Nazionale del Notariato");
		retVal.put("TC06","Cassa Nazionale Previdenza e Assistenza Ragionieri e Periti Commerciali");
		retVal.put("TC07","Ente Nazionale Assistenza Agenti e Rappresentanti di Commercio (ENASARCO)");
		retVal.put("TC08","Ente Nazionale Previdenza e Assistenza Consulenti del Lavoro (ENPACL)");
		retVal.put("TC09","Ente Nazionale Previdenza e Assistenza Medici (ENPAM)");
		retVal.put("TC10","Ente Nazionale Previdenza e Assistenza Farmacisti (ENPAF)");
		retVal.put("TC11","Ente Nazionale Previdenza e Assistenza Veterinari (ENPAV)");
		retVal.put("TC12","Ente Nazionale Previdenza e Assistenza Impiegati dell'Agricoltura (ENPAIA)");
		retVal.put("TC13","Fondo Previdenza Impiegati Imprese di Spedizione e Agenzie Marittime");
		retVal.put("TC14","Istituto Nazionale Previdenza Giornalisti Italiani (INPGI)");
		retVal.put("TC15","Opera Nazionale Assistenza Orfani Sanitari Italiani (ONAOSI)");
		retVal.put("TC16","Cassa Autonoma Assistenza Integrativa Giornalisti Italiani (CASAGIT)");
		retVal.put("TC17","Ente Previdenza Periti Industriali e Periti Industriali Laureati (EPPI)");
		retVal.put("TC18","Ente Previdenza e Assistenza Pluricategoriale (EPAP)");
		retVal.put("TC19","Ente Nazionale Previdenza e Assistenza Biologi (ENPAB)");
		retVal.put("TC20","Ente Nazionale Previdenza e Assistenza Professione Infermieristica (ENPAPI)");
		retVal.put("TC21","Ente Nazionale Previdenza e Assistenza Psicologi (ENPAP)");
		retVal.put("TC22","INPS");
		return retVal;
	}
	
	/**
	 * Metodo per ottenre l'elenco della natura della fattura
	 * @param listaCodiciAbilitati -> lista dei codici da filtrare
	 * @return LinkedHashMap -> elenco della natura della fattura
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoNaturaFattura(LinkedList listaCodiciAbilitati){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("N1","escluse ex art.15");
		retVal.put("N2","Non soggette");
		retVal.put("N2.1","Non soggette ad IVA ai sensi degli artt. da 7 a 7-septies del DPR 633/72");
		retVal.put("N2.2","Non soggette - altri casi");
		retVal.put("N3","Non imponibili");
		retVal.put("N3.1","Non imponibili - esportazioni");
		retVal.put("N3.2","Non imponibili - cessioni intracomunitarie");
		retVal.put("N3.3","Non imponibili - cessioni verso San Marino");
		retVal.put("N3.4","Non imponibili - operazioni assimilate alle cessioni all'esportazione");
		retVal.put("N3.5","Non imponibili - a seguito di dichiarazioni d'intento");
		retVal.put("N3.6","Non imponibili - altre operazioni che non concorrono alla formazione del plafond");
		retVal.put("N4","esenti");
		retVal.put("N5","regime del margine / IVA non esposta in fattura");
		retVal.put("N6","Inversione contabile (per le operazioni in reverse charge ovvero nei casi di autofatturazione per acquisti extra UE di servizi ovvero per importazioni di beni nei soli casi previsti)");
		retVal.put("N6.1","Inversione contabile - cessione di rottami e altri materiali di recupero");
		retVal.put("N6.2","Inversione contabile - cessione di oro e argento puro");
		retVal.put("N6.3","Inversione contabile - subappalto nel settore edile");
		retVal.put("N6.4","Inversione contabile - cessione di fabbricati");
		retVal.put("N6.5","Inversione contabile - cessione di telefoni cellulari");
		retVal.put("N6.6","Inversione contabile - cessione di prodotti elettronici");
		retVal.put("N6.7","Inversione contabile - prestazioni comparto edile e settori connessi");
		retVal.put("N6.8","Inversione contabile - operazioni settore energetico");
		retVal.put("N6.9","Inversione contabile - altri casi");
		retVal.put("N7","IVA assolta in altro stato UE (vendite a distanza ex art. 40 commi 3 e 4 e art. 41 comma 1 lett. b, DL 331/93; prestazione di servizi di telecomunicazioni, tele-radiodiffusione ed elettronici ex art. 7-sexies lett. f, g, DPR 633/72 e art. 74-sexies, DPR 633/72)");

		// Same filter as getElencoTipoDocumento: a null or empty list keeps every code.
		if(listaCodiciAbilitati!=null && !listaCodiciAbilitati.isEmpty()){
			for (Iterator iEnable = retVal.keySet().iterator(); iEnable.hasNext();) {
				String cod = (String) iEnable.next();
				if(!listaCodiciAbilitati.contains(cod)){
					iEnable.remove();
				}
			}
		}
		
		return retVal;
	
	}
	
	/**
	 * Metodo per ottenere tipo tipo di sconto o maggiorazione
	 * @return LinkedHashMap -> tipo di sconto o maggiorazione
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoTipoScontoMaggiorazione(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("SC","sconto");
		retVal.put("MG","maggiorazione");
		return retVal;
	}
	
	/**
	 * Metodo per ottenere il tipo della cassa
	 * @return LinkedHashMap -> tipo cassa
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoOpzioneCassa(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("RV","Rivalsa");
		retVal.put("TR","Trattenuta");
		return retVal;
	}
	
	/**
	 * Metodo per ottenere la causale pagamento
	 * @return LinkedHashMap -> causale di pagamento
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoCausalePagamento(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		// Only the codes are listed; every description is left empty.
		retVal.put("A","");
		retVal.put("B","");
		retVal.put("C","");
		retVal.put("D","");
		retVal.put("E","");
		retVal.put("G","");
		retVal.put("H","");
		retVal.put("I","");
		retVal.put("L","");
		retVal.put("M","");
		retVal.put("N","");
		retVal.put("O","");
		retVal.put("P","");
		retVal.put("Q","");
		retVal.put("R","");
		retVal.put("S","");
		retVal.put("T","");
		retVal.put("U","");
		retVal.put("V","");
		retVal.put("W","");
		retVal.put("X","");
		retVal.put("Y","");
		retVal.put("Z","");
		retVal.put("L1","");
		retVal.put("M1","");
		retVal.put("O1","");
		retVal.put("V1","");
		return retVal;
	}
	
	/**
	 * Metodo per ottenere il tipo di soggetto emittente
	 * @return LinkedHashMap -> tipo di soggetto emittente
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoTipoSoggettoEmittente(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("CC","Cessionario/Committente");
		retVal.put("TZ","Soggetto Terzo");
		return retVal;
	}
	
	/**
	 * Metodo per ottenere le condizioni di pagamento
	 * @return LinkedHashMap -> condizioni di pagamento
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoCondizioniPagamento(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("TP01","pagamento a rate");
		retVal.put("TP02","pagamento completo");
		retVal.put("TP03","anticipo");
		return retVal;
	}

	/**
	 * Metodo per ottenere il tipo di cessione o prestazione
	 * @return LinkedHashMap -> tipo di cessione o prestazione
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoTipoCessionePrestazione(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("SC","Sconto");
		retVal.put("PR","Premio");
		retVal.put("AB","Abbuono");
		retVal.put("AC","Spesa accessoria");
		return retVal;
	}

	/**
	 * Metodo per ottenere l'elenco dei codici IVA Cassa previdenziale
	 * @return LinkedHashMap -> elenco dei codici IVA cassa previdenziale
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LinkedHashMap<String,String> getElencoCodiciIVACassaPrev(){
		LinkedHashMap retVal = new LinkedHashMap<String,String>();
		retVal.put("22","22 %");
		retVal.put("10","10 %");
		retVal.put("4","4 %");
		// Rates come first, then every nature code unfiltered. The keys cannot collide, since
		// nature codes start with N.
		retVal.putAll(getElencoNaturaFattura(null));
		return retVal;
	}
}
