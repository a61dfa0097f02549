/*
 * Reads and writes user accounts in the web_user table through JDBC, and builds the HTML used to
 * pick users from the account tree. The full-record loaders run one SELECT and map each row into
 * an Utente. For each row they attach a state from getStatoUserFromId, decode the menu and
 * visibility XML, and fill in the permission codes and the dated working-hours history kept in
 * orarioLavorativoCrono. Users form a tree through idPadre: the recursive methods walk children
 * downward and inheriting parents upward to decide which accounts a user can see. Updates use
 * timeStampModifica as a version check, and saving a user rewrites that user's working-hours rows
 * by delete then insert.
 */
package it.jalrara.logica;

import it.jalrara.bean.DueOggetti;
import it.jalrara.bean.OrarioLavorativo;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringEncrypter;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Holds no fields, so instances carry no state and several methods create fresh GestioneUtente,
 * GestioneSettaggi or GestionePermessi objects as they go. Every database method works on the
 * Connection passed in and neither closes it nor commits or rolls back.
 */
public class GestioneUtente {

	public GestioneUtente() {
		super();
	}


	/**
	 * Returns every web_user row as an Utente keyed by idUser, kept in idUser order by the
	 * LinkedHashMap. The working-hours catalog is loaded once and handed to
	 * getMappaOrarioLavorativoDB, so each user costs one extra query on orarioLavorativoCrono
	 * instead of also reloading the catalog. Permissions are fetched afterwards for all ids in one
	 * batch call.
	 */
	public LinkedHashMap getElencoUtenti(Connection conn,
								  ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneSettaggi gestSet = new GestioneSettaggi();
			GestionePermessi gestPerm = new GestionePermessi();
			LinkedHashMap mappaOreLav = gestSet.getElencoOrariLavorativi(conn, rb, true);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser, idPadre, user, password, gruppo, nome, cognome, mail, mobile, ruolo, idStato, ");
			sb.append("ereditaVisibilita, creaUtenti, lingua, menuAbilitati, customVisibilita, codiceAccesso, ");
			sb.append("owner, ownerModifica, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("order by idUser");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();			
			while (rs.next()) {
				Utente utente = new Utente();
				utente.setIdUser(rs.getString("idUser"));
				utente.setIdPadre(rs.getString("idPadre"));
				utente.setUsername(rs.getString("user"));
				utente.setPassword(rs.getString("password"));
				utente.setGruppo(rs.getString("gruppo"));
				utente.setNome(rs.getString("nome"));
				utente.setCognome(rs.getString("cognome"));
				utente.setMail(rs.getString("mail"));
				utente.setMobile(rs.getString("mobile"));
				utente.setRuolo(rs.getString("ruolo"));
				// rs.getInt returns 0 for a NULL idStato, which getStatoUserFromId maps to the
				// search-all state; any value outside 0 to 3 leaves the user with a null state.
				utente.setStato(getStatoUserFromId(rs.getInt("idStato"), rb));
				utente.setEreditaVisibilita(rs.getString("ereditaVisibilita"));
				utente.setCreaUtenti(rs.getString("creaUtenti"));
				utente.setLingua(rs.getString("lingua"));
				// menuAbilitati and customVisibilita hold XML that Utility turns into maps;
				// insertUser and updateUser write them back through the matching getXmlFromMappa
				// call.
				utente.setEnableMenu(Utility.getMappaFromXml(rs.getString("menuAbilitati"), false));
				utente.setCustomVisibilita(Utility.getMappaFromXml(rs.getString("customVisibilita"), false));
				utente.setMappaOrarioLavorativo(getMappaOrarioLavorativoDB(conn, utente.getIdUser(), mappaOreLav, rb));
				utente.setCodiceAccesso(rs.getString("codiceAccesso"));
				utente.setOwner(rs.getString("owner"));
				utente.setOwnerModifica(rs.getString("ownerModifica"));
				utente.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.put(utente.getIdUser(), utente);
			}
			
			/*
			 * Inizio Impostazione Permessi Utente 
			 */ 
			HashMap<String, LinkedHashSet> mappaUserCodici = gestPerm.getElencoCodiciPermessiListaUser(conn, new LinkedList(retVal.keySet()), 1);
			
			// This second pass runs once the id set is complete; a user absent from
			// mappaUserCodici receives null from HashMap.get rather than an empty set, so readers
			// of getCodAzioniPermesse must allow for null.
			Iterator iUser = retVal.keySet().iterator();
			while (iUser.hasNext()) {
				String idUser = (String)iUser.next();	
				((Utente)retVal.get(idUser)).setCodAzioniPermesse(mappaUserCodici.get(idUser));
			}
			/*
			 * Fine Impostazione Permessi Utente 
			 */
			
		} finally {
			// Closes the statement and then the result set, each in its own try so that a failure
			// on one does not skip the other. If prepareStatement or executeQuery threw, sth or rs
			// is still null; the NullPointerException from close is swallowed here while the
			// original SQLException keeps propagating.
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	
	/**
	 * Case-insensitive substring search on the username: both sides are upper-cased and the
	 * pattern is %NOME%, so 'ros' matches 'Rossi' and 'BROSS'. Because the value goes into LIKE, a
	 * % or _ inside nome acts as a wildcard. nome must be non-null, since toUpperCase runs before
	 * the query.
	 */
	public LinkedList<Utente> getElencoUtentiSimili(Connection conn,
			  							  String nome,
			  							  ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList<Utente> retVal = new LinkedList<Utente>();
		try {
			GestioneSettaggi gestSet = new GestioneSettaggi();
			GestionePermessi gestPerm = new GestionePermessi();
			// Gathers ids in row order for the single batch permission lookup made after the loop.
			LinkedList listaIdUser = new LinkedList();
			LinkedHashMap mappaOreLav = gestSet.getElencoOrariLavorativi(conn, rb, true);
			String nomeUpper = nome.toUpperCase();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser, idPadre, user, password, gruppo, nome, cognome, mail, mobile, ruolo, idStato, ");
			sb.append("ereditaVisibilita, creaUtenti, lingua, menuAbilitati, customVisibilita, codiceAccesso, ");
			sb.append("owner, ownerModifica, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE UPPER(user) like ? ");
			sb.append("order by idUser");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, "%" + nomeUpper + "%");
			rs = sth.executeQuery();			
			while (rs.next()) {
				Utente utente = new Utente();
				utente.setIdUser(rs.getString("idUser"));
				utente.setIdPadre(rs.getString("idPadre"));
				utente.setUsername(rs.getString("user"));
				utente.setPassword(rs.getString("password"));
				utente.setGruppo(rs.getString("gruppo"));
				utente.setNome(rs.getString("nome"));
				utente.setCognome(rs.getString("cognome"));
				utente.setMail(rs.getString("mail"));
				utente.setMobile(rs.getString("mobile"));
				utente.setRuolo(rs.getString("ruolo"));
				utente.setStato(getStatoUserFromId(rs.getInt("idStato"), rb));
				utente.setEreditaVisibilita(rs.getString("ereditaVisibilita"));
				utente.setCreaUtenti(rs.getString("creaUtenti"));
				utente.setLingua(rs.getString("lingua"));
				utente.setEnableMenu(Utility.getMappaFromXml(rs.getString("menuAbilitati"), false));
				utente.setCustomVisibilita(Utility.getMappaFromXml(rs.getString("customVisibilita"), false));
				utente.setMappaOrarioLavorativo(getMappaOrarioLavorativoDB(conn, utente.getIdUser(), mappaOreLav, rb));
				utente.setCodiceAccesso(rs.getString("codiceAccesso"));
				utente.setOwner(rs.getString("owner"));
				utente.setOwnerModifica(rs.getString("ownerModifica"));
				utente.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				listaIdUser.add(utente.getIdUser());
				retVal.add(utente);
			}
			
			/*
			 * Inizio Impostazione Permessi Utente 
			 */ 
			HashMap<String, LinkedHashSet> mappaUserCodici = gestPerm.getElencoCodiciPermessiListaUser(conn, listaIdUser, 1);
			
			// Same rule as in getElencoUtenti: a user without permission rows gets a null set.
			for (Utente ute : retVal) {
				ute.setCodAzioniPermesse(mappaUserCodici.get(ute.getIdUser()));
			}
			/*
			 * Fine Impostazione Permessi Utente 
			 */
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	
	/**
	 * Same loading path as getElencoUtenti, filtered by equality on ruolo and returned as a list
	 * in idUser order; ids are gathered during the loop for one batch permission lookup.
	 */
	public LinkedList<Utente> getElencoUtentiFromRuolo(Connection conn,
				 							 String ruolo,
				 							 ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList<Utente> retVal = new LinkedList<Utente>();
		try {
			GestioneSettaggi gestSet = new GestioneSettaggi();
			GestionePermessi gestPerm = new GestionePermessi();
			LinkedList listaIdUser = new LinkedList();
			LinkedHashMap mappaOreLav = gestSet.getElencoOrariLavorativi(conn, rb, true);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser, idPadre, user, password, gruppo, nome, cognome, mail, mobile, ruolo, idStato, ");
			sb.append("ereditaVisibilita, creaUtenti, lingua, menuAbilitati, customVisibilita, codiceAccesso, ");
			sb.append("owner, ownerModifica, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE ruolo = ? ");
			sb.append("order by idUser");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, ruolo);
			rs = sth.executeQuery();			
			while (rs.next()) {
				Utente utente = new Utente();
				utente.setIdUser(rs.getString("idUser"));
				utente.setIdPadre(rs.getString("idPadre"));
				utente.setUsername(rs.getString("user"));
				utente.setPassword(rs.getString("password"));
				utente.setGruppo(rs.getString("gruppo"));
				utente.setNome(rs.getString("nome"));
				utente.setCognome(rs.getString("cognome"));
				utente.setMail(rs.getString("mail"));
				utente.setMobile(rs.getString("mobile"));
				utente.setRuolo(rs.getString("ruolo"));
				utente.setStato(getStatoUserFromId(rs.getInt("idStato"), rb));
				utente.setEreditaVisibilita(rs.getString("ereditaVisibilita"));
				utente.setCreaUtenti(rs.getString("creaUtenti"));
				utente.setLingua(rs.getString("lingua"));
				utente.setEnableMenu(Utility.getMappaFromXml(rs.getString("menuAbilitati"), false));
				utente.setCustomVisibilita(Utility.getMappaFromXml(rs.getString("customVisibilita"), false));
				utente.setMappaOrarioLavorativo(getMappaOrarioLavorativoDB(conn, utente.getIdUser(), mappaOreLav, rb));
				utente.setCodiceAccesso(rs.getString("codiceAccesso"));
				utente.setOwner(rs.getString("owner"));
				utente.setOwnerModifica(rs.getString("ownerModifica"));
				utente.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				listaIdUser.add(utente.getIdUser());
				retVal.add(utente);
			}
			
			/*
			 * Inizio Impostazione Permessi Utente 
			 */ 
			HashMap<String, LinkedHashSet> mappaUserCodici = gestPerm.getElencoCodiciPermessiListaUser(conn, listaIdUser, 1);
			
			for (Utente ute : retVal) {
				ute.setCodAzioniPermesse(mappaUserCodici.get(ute.getIdUser()));
			}
			/*
			 * Fine Impostazione Permessi Utente 
			 */
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Loads the users whose idUser appears in listaID and returns them in listaID order, not
	 * idUser order. MySQL FIELD ranks each row by the position of its id in the quoted list built
	 * by getStringaFromLista. Example: listaID [u7, u2, u9] with no row for u9 gives a map ordered
	 * u7, u2. Both the id condition and the ORDER BY list are written into the SQL text by
	 * StringUtility, so no value is bound here.
	 */
	public LinkedHashMap getMappaUtentiFromListaID(Connection conn,
				 								   LinkedList listaID,
				 								   ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			GestioneSettaggi gestSet = new GestioneSettaggi();
			GestionePermessi gestPerm = new GestionePermessi();
			LinkedHashMap mappaOreLav = gestSet.getElencoOrariLavorativi(conn, rb, true);
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser, idPadre, user, password, gruppo, nome, cognome, mail, mobile, ruolo, idStato, ");
			sb.append("ereditaVisibilita, creaUtenti, lingua, menuAbilitati, customVisibilita, codiceAccesso, ");
			sb.append("owner, ownerModifica, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idUser", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(idUser,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();			
			while (rs.next()) {
				Utente utente = new Utente();
				utente.setIdUser(rs.getString("idUser"));
				utente.setIdPadre(rs.getString("idPadre"));
				utente.setUsername(rs.getString("user"));
				utente.setPassword(rs.getString("password"));
				utente.setGruppo(rs.getString("gruppo"));
				utente.setNome(rs.getString("nome"));
				utente.setCognome(rs.getString("cognome"));
				utente.setMail(rs.getString("mail"));
				utente.setMobile(rs.getString("mobile"));
				utente.setRuolo(rs.getString("ruolo"));
				utente.setStato(getStatoUserFromId(rs.getInt("idStato"), rb));
				utente.setEreditaVisibilita(rs.getString("ereditaVisibilita"));
				utente.setCreaUtenti(rs.getString("creaUtenti"));
				utente.setLingua(rs.getString("lingua"));
				utente.setEnableMenu(Utility.getMappaFromXml(rs.getString("menuAbilitati"), false));
				utente.setCustomVisibilita(Utility.getMappaFromXml(rs.getString("customVisibilita"), false));
				utente.setMappaOrarioLavorativo(getMappaOrarioLavorativoDB(conn, utente.getIdUser(), mappaOreLav, rb));
				utente.setCodiceAccesso(rs.getString("codiceAccesso"));
				utente.setOwner(rs.getString("owner"));
				utente.setOwnerModifica(rs.getString("ownerModifica"));
				utente.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.put(utente.getIdUser(), utente);
			}

			/*
			 * Inizio Impostazione Permessi Utente 
			 */ 
			HashMap<String, LinkedHashSet> mappaUserCodici = gestPerm.getElencoCodiciPermessiListaUser(conn, new LinkedList((retVal.keySet())), 1);
			
			// Permission codes are attached in a second pass; ids missing from mappaUserCodici get
			// null.
			Iterator iUser = retVal.keySet().iterator();
			while (iUser.hasNext()) {
				String idUser = (String)iUser.next();	
				((Utente)retVal.get(idUser)).setCodAzioniPermesse(mappaUserCodici.get(idUser));
			}
			/*
			 * Fine Impostazione Permessi Utente 
			 */
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	
	/**
	 * Returns only the direct children, meaning rows whose idPadre equals idUser, as a list of
	 * ids.
	 */
	public LinkedList getElencoIdFigliFromIdUser(Connection conn,
												 String idUser) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE idPadre = ? ");
			// abilitati, poi provvisori, poi disabilitati
			sb.append("ORDER BY FIELD(idstato, ");
			// FIELD(idstato,1,3,2) ranks state 1 first, then 3, then 2, but gives 0 to any state
			// not listed, so rows with an unlisted state sort ahead of all others; ties are broken
			// by cognome, then nome.
			sb.append(1).append(",");
			sb.append(3).append(",");
			sb.append(2).append(" )");
			sb.append(", cognome, nome ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, idUser);
			rs = sth.executeQuery();			
			while (rs.next()) {
				retVal.add(rs.getString("idUser"));
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Collects all descendants of idUser, but not idUser itself, in depth-first pre-order: each
	 * child is followed at once by its own subtree. Example: if A has children B and C and B has
	 * child D, the result for A is [B, D, C]. Errors are swallowed inside elencaFigli, so a
	 * failing query yields a shorter list rather than an exception.
	 */
	public LinkedList getElencoRicorsivoIdFigliFromIdUser(Connection conn,
																  String idUser) {
		LinkedList retVal = new LinkedList();
		elencaFigli(conn, this, idUser, retVal);
		
		return retVal;
	}
	
	/**
	 * Appends to the caller's list in place. Each child's children are queried once to test for
	 * emptiness and again inside the recursive call. No visited set is kept, so the walk relies on
	 * idPadre links forming a tree.
	 */
	private void elencaFigli(Connection conn, GestioneUtente gestUtente, String idUser, LinkedList listaFigli) {
		try {
			Iterator iter = gestUtente.getElencoIdFigliFromIdUser(conn, idUser).iterator();
			while (iter.hasNext()) {
				String idFiglio = (String)iter.next();
				if (listaFigli == null) {
					listaFigli = new LinkedList();
				}
				listaFigli.add(idFiglio);
				if (!gestUtente.getElencoIdFigliFromIdUser(conn, idFiglio).isEmpty()) {
					elencaFigli(conn, gestUtente, idFiglio, listaFigli);
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Returns the last id of the inheritance chain, i.e. the highest ancestor reached while
	 * ereditaVisibilita stays 'SI'; when idUser itself does not inherit, the result is idUser.
	 */
	public String getIdPrimoPadreRicorsivoConEredita(Connection conn,
												   String idUser,
												   ResourceBundle rb) {
		LinkedList retVal = getElencoIdPadriRicorsivoConEredita(conn, idUser, rb);
		
		return (String) retVal.getLast();
	}
	
	/**
	 * Builds the chain starting from idUser. A parent is added whenever the current user inherits,
	 * and the climb goes on only if that parent inherits too. Example: A(SI) with parent B(SI)
	 * with parent C(NO) gives [A, B, C]; if A is NO the list is just [A]. Any exception, including
	 * a missing row for idUser, is swallowed and keeps the chain built so far, so the list always
	 * holds at least idUser.
	 */
	public LinkedList getElencoIdPadriRicorsivoConEredita(Connection conn,
												   String idUser,
												   ResourceBundle rb) {
		LinkedList retVal = new LinkedList();
		retVal.add(idUser);
		
		try {
			GestioneUtente gestUtente = new GestioneUtente();
			Utente utente = gestUtente.getUtenteFromId(conn, idUser, rb);
			if ("SI".equals(utente.getEreditaVisibilita())) {
				do {
					utente = gestUtente.getUtenteFromId(conn, utente.getIdPadre(), rb);
					if (utente != null) {
						retVal.add(utente.getIdUser());
					}
				} while (utente != null && ("SI".equals(utente.getEreditaVisibilita())));
			}
		} catch (Exception e) {}
		
		return retVal;
	}
	
	public LinkedList getElencoIDUtentiVisibiliFromIdUser(Connection conn,
												 String idUser) {
		// Passes a null ResourceBundle; on this path only ids and the inheritance flags of the
		// loaded users are read.
		String idPrimoPadre = getIdPrimoPadreRicorsivoConEredita(conn, idUser, null);
		
		// The visible set is the top inheriting ancestor plus its whole subtree. The LinkedHashSet
		// keeps descendant order and drops repeats, and the ancestor is added last.
		LinkedHashSet retVal = new LinkedHashSet(getElencoRicorsivoIdFigliFromIdUser(conn, idPrimoPadre));
		retVal.add(idPrimoPadre);
		
		return new LinkedList(retVal);
	}
	
	
	/**
	 * True when at least one row matches the username and the MySQL PASSWORD() hash of the
	 * clear-text password; the stored column must therefore hold that same hash, which is how
	 * insertUser and updatePasswordUser write it.
	 */
	public boolean existUtenteFromUserPasswd(Connection conn,
													String username,
													String password) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE user = ? and password = PASSWORD(?)");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, username);
			sth.setString(2, password);
			rs = sth.executeQuery();			
			while (rs.next()) {
				retVal = true;
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	
	/**
	 * Loads the full user for a username and clear-text password, or returns null when no row
	 * matches. Permissions and working hours are loaded for this one user. Because null is passed
	 * as the catalog, getMappaOrarioLavorativoDB fetches the working-hours catalog itself.
	 */
	public Utente getUtenteFromUserPasswd(Connection conn,
										  String username,
										  String password,
										  ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		Utente retVal = null;
		
		try {
			boolean pwdMod = false;
			// se le credenziali non corrispondono e la password termina con i suoi primi 5 caratteri,
			// li rimuovo e l'utente viene caricato come non visibile
			if (!existUtenteFromUserPasswd(conn, username, password)) {
				try {
					// Example: 'abcde123abcde' fails as given; its first and last five characters
					// are both 'abcde', so the lookup below retries with 'abcde123'. A password
					// shorter than five characters makes substring throw, which is caught and
					// leaves the password unchanged, so the second query fails as well.
					if (password.substring(0, 5).equals(password.substring(password.length()-5, password.length()))) {
						password = password.substring(0, password.length()-5);
						pwdMod = true;
					}
				} catch (Exception e) {
				}
			}
			
			GestionePermessi gestPerm = new GestionePermessi();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser, idPadre, user, password, gruppo, nome, cognome, mail, mobile, ruolo, idStato, ");
			sb.append("ereditaVisibilita, creaUtenti, lingua, menuAbilitati, customVisibilita, codiceAccesso, ");
			sb.append("owner, ownerModifica, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE user = ? and password = PASSWORD(?)");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, username);
			sth.setString(2, password);
			rs = sth.executeQuery();			
			// If more than one row matched, the last one wins, since each pass replaces retVal.
			while (rs.next()) {
				retVal = new Utente();
				retVal.setIdUser(rs.getString("idUser"));
				retVal.setIdPadre(rs.getString("idPadre"));
				retVal.setUsername(rs.getString("user"));
				retVal.setPassword(rs.getString("password"));
				retVal.setGruppo(rs.getString("gruppo"));
				retVal.setNome(rs.getString("nome"));
				retVal.setCognome(rs.getString("cognome"));
				retVal.setMail(rs.getString("mail"));
				retVal.setMobile(rs.getString("mobile"));
				retVal.setRuolo(rs.getString("ruolo"));
				retVal.setStato(getStatoUserFromId(rs.getInt("idStato"), rb));
				retVal.setEreditaVisibilita(rs.getString("ereditaVisibilita"));
				// pwdMod is set only when the shortened password was used, so a normal login
				// leaves the Utente's default visibility as it is.
				if (pwdMod) {
					retVal.setVisibile(false);
				}
				retVal.setCreaUtenti(rs.getString("creaUtenti"));
				retVal.setLingua(rs.getString("lingua"));
				retVal.setEnableMenu(Utility.getMappaFromXml(rs.getString("menuAbilitati"), false));
				retVal.setCustomVisibilita(Utility.getMappaFromXml(rs.getString("customVisibilita"), false));
				retVal.setCodAzioniPermesse(gestPerm.getElencoCodiciPermessiUser(conn, retVal.getIdUser(), 1));
				retVal.setMappaOrarioLavorativo(getMappaOrarioLavorativoDB(conn, retVal.getIdUser(), null, rb));
				retVal.setCodiceAccesso(rs.getString("codiceAccesso"));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Returns null when no row has this idUser. The recursive visibility methods and appendUser
	 * call this once per node, and each call also runs the permission and working-hours queries
	 * for that user.
	 */
	public Utente getUtenteFromId(Connection conn,
										  String id,
										  ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		Utente retVal = null;
		
		try {
			GestionePermessi gestPerm = new GestionePermessi();
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser, idPadre, user, password, gruppo, nome, cognome, mail, mobile, ruolo, idStato, ");
			sb.append("ereditaVisibilita, creaUtenti, lingua, menuAbilitati, customVisibilita, codiceAccesso, ");
			sb.append("owner, ownerModifica, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE idUser = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, id);
			rs = sth.executeQuery();			
			while (rs.next()) {
				retVal = new Utente();
				retVal.setIdUser(rs.getString("idUser"));
				retVal.setIdPadre(rs.getString("idPadre"));
				retVal.setUsername(rs.getString("user"));
				retVal.setPassword(rs.getString("password"));
				retVal.setGruppo(rs.getString("gruppo"));
				retVal.setNome(rs.getString("nome"));
				retVal.setCognome(rs.getString("cognome"));
				retVal.setMail(rs.getString("mail"));
				retVal.setMobile(rs.getString("mobile"));
				retVal.setRuolo(rs.getString("ruolo"));
				retVal.setStato(getStatoUserFromId(rs.getInt("idStato"), rb));
				retVal.setEreditaVisibilita(rs.getString("ereditaVisibilita"));
				retVal.setCreaUtenti(rs.getString("creaUtenti"));
				retVal.setLingua(rs.getString("lingua"));
				retVal.setEnableMenu(Utility.getMappaFromXml(rs.getString("menuAbilitati"), false));
				retVal.setCustomVisibilita(Utility.getMappaFromXml(rs.getString("customVisibilita"), false));
				retVal.setCodAzioniPermesse(gestPerm.getElencoCodiciPermessiUser(conn, retVal.getIdUser(), 1));
				retVal.setMappaOrarioLavorativo(getMappaOrarioLavorativoDB(conn, retVal.getIdUser(), null, rb));
				retVal.setCodiceAccesso(rs.getString("codiceAccesso"));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * A null or empty code returns null without touching the database, so an empty code never
	 * matches accounts whose codiceAccesso is blank.
	 */
	public Utente getUtenteFromCodiceAccesso(Connection conn,
			  							  String codiceAccesso,
			  							  ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		Utente retVal = null;
		
		if (codiceAccesso != null && !"".equals(codiceAccesso)) {
			try {
				GestionePermessi gestPerm = new GestionePermessi();
				StringBuilder sb = new StringBuilder();
				sb.append("SELECT idUser, idPadre, user, password, gruppo, nome, cognome, mail, mobile, ruolo, idStato, ");
				sb.append("ereditaVisibilita, creaUtenti, lingua, menuAbilitati, customVisibilita, codiceAccesso, ");
				sb.append("owner, ownerModifica, timeStampModifica ");
				sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
				sb.append("WHERE codiceAccesso = ?");
				sth = conn.prepareStatement(sb.toString());
				sth.setString(1, codiceAccesso);
				rs = sth.executeQuery();			
				while (rs.next()) {
					retVal = new Utente();
					retVal.setIdUser(rs.getString("idUser"));
					retVal.setIdPadre(rs.getString("idPadre"));
					retVal.setUsername(rs.getString("user"));
					retVal.setPassword(rs.getString("password"));
					retVal.setGruppo(rs.getString("gruppo"));
					retVal.setNome(rs.getString("nome"));
					retVal.setCognome(rs.getString("cognome"));
					retVal.setMail(rs.getString("mail"));
					retVal.setMobile(rs.getString("mobile"));
					retVal.setRuolo(rs.getString("ruolo"));
					retVal.setStato(getStatoUserFromId(rs.getInt("idStato"), rb));
					retVal.setEreditaVisibilita(rs.getString("ereditaVisibilita"));
					retVal.setCreaUtenti(rs.getString("creaUtenti"));
					retVal.setLingua(rs.getString("lingua"));
					retVal.setEnableMenu(Utility.getMappaFromXml(rs.getString("menuAbilitati"), false));
					retVal.setCustomVisibilita(Utility.getMappaFromXml(rs.getString("customVisibilita"), false));
					retVal.setCodAzioniPermesse(gestPerm.getElencoCodiciPermessiUser(conn, retVal.getIdUser(), 1));
					retVal.setMappaOrarioLavorativo(getMappaOrarioLavorativoDB(conn, retVal.getIdUser(), null, rb));
					retVal.setCodiceAccesso(rs.getString("codiceAccesso"));
					retVal.setOwner(rs.getString("owner"));
					retVal.setOwnerModifica(rs.getString("ownerModifica"));
					retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
				}
				
			} finally {
				try {
					sth.close();
					sth = null;
				} catch (Exception e1) {
					sth = null;
				} finally {
					try {
						rs.close();
						rs = null;
					} catch (Exception e2) {
						rs = null;
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Tells whether another account already uses this username. The given user's own row is
	 * excluded, so saving an existing user does not flag itself. With a null utente the exclusion
	 * becomes idUser != '', which leaves out only a row whose idUser is the empty string.
	 */
	public boolean isUtenteGiaPresente(Connection conn,
													  String username,
													  Utente utente) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE user = ? ");
			sb.append("and idUser != ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, username);
			if (utente != null) {
				sth.setString(2, utente.getIdUser());
			} else {
				sth.setString(2, "");
			}
			rs = sth.executeQuery();			
			while (rs.next()) {
				retVal = true;
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Returns localized messages keyed 'user' and/or 'codiceAccesso' when a row other than the
	 * user's own shares the username or the access code; an empty map means no clash. The SQL
	 * keeps an empty-string code from matching, and a null code cannot match through '='.
	 */
	public HashMap getElencoInfoUserGiaPresenti(Connection conn,
											 Utente user,
											 ResourceBundle rb) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser, user, codiceAccesso ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE ( user = ? ");
			sb.append("or ( ");
			sb.append("codiceAccesso = ? and (codiceAccesso != '' or codiceAccesso is NULL) ");
			sb.append(" ) ");
			sb.append(" ) and idUser != ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, user.getUsername());
			sth.setString(2, user.getCodiceAccesso());
			sth.setString(3, user.getIdUser());
			rs = sth.executeQuery();			
			// Only the first matching row is examined, so if one account clashes on username and a
			// different one on access code, only the first row's clash is reported.
			if (rs.next()) {
				// The SQL decides which rows come back; this equalsIgnoreCase check on the
				// returned row decides which message is added.
				if (user.getUsername().equalsIgnoreCase(rs.getString("user"))) {
					String msg = StringUtility.getStrLocale(rb, "gestUser.username", "");
					retVal.put("user", msg);
				}
				
				if (user.getCodiceAccesso() != null && user.getCodiceAccesso().equalsIgnoreCase(rs.getString("codiceAccesso"))) {
					String msg = StringUtility.getStrLocale(rb, "gestUser.codiceAccesso", "");
					retVal.put("codiceAccesso", msg);
				}
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}


	/**
	 * Inserts the row with the password hashed by PASSWORD() and 'NO' as the default for the two
	 * flags. The working-hours history is written only when a row was actually inserted.
	 */
	public boolean insertUser(Connection conn,
							  Utente utente) throws SQLException {
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("(idUser, idPadre, user, password, gruppo, nome, cognome, mail, mobile, ruolo, idStato, ereditaVisibilita, creaUtenti, ");
			sb.append("lingua, menuAbilitati, customVisibilita, codiceAccesso, owner, ownerModifica, timeStampModifica) ");
			sb.append("values(?, ?, ?, PASSWORD(?), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			sthInsert.setString(1, utente.getIdUser());
			sthInsert.setString(2, utente.getIdPadre());
			sthInsert.setString(3, utente.getUsername());
			sthInsert.setString(4, utente.getPassword());
			sthInsert.setString(5, utente.getGruppo());
			sthInsert.setString(6, utente.getNome());
			sthInsert.setString(7, utente.getCognome());
			sthInsert.setString(8, utente.getMail());
			sthInsert.setString(9, utente.getMobile());
			sthInsert.setString(10, utente.getRuolo());
			// -1 matches no case in getStatoUserFromId, so a user saved without a state is read
			// back with a null state.
			sthInsert.setInt(11, utente.getStato() != null ? utente.getStato().getId() : -1);
			sthInsert.setString(12, utente.getEreditaVisibilita() != null ? utente.getEreditaVisibilita() : "NO");
			sthInsert.setString(13, utente.getCreaUtenti() != null ? utente.getCreaUtenti() : "NO");
			sthInsert.setString(14, utente.getLingua());
			sthInsert.setString(15, Utility.getXmlFromMappa(utente.getEnableMenu(), false));
			sthInsert.setString(16, Utility.getXmlFromMappa(utente.getCustomVisibilita(), false));
			sthInsert.setString(17, utente.getCodiceAccesso());
			sthInsert.setString(18, utente.getOwner());
			sthInsert.setString(19, utente.getOwnerModifica());
			// The current milliseconds as text become the row's version value: updateUser and
			// updatePasswordUser succeed only when they send this value back unchanged.
			sthInsert.setString(20, Long.toString(System.currentTimeMillis()));

			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				retVal = true;
				/*
				 * Inizio salvataggio orario lavorativo
				 */
				this.deleteMappaOrarioLavorativoFromIdUser(conn, utente.getIdUser());
				// Each map entry becomes one orarioLavorativoCrono row: the key is the start
				// timestamp and the value's id names the schedule, with utente's owner as the row
				// owner. Entries with a null value are skipped. The delete just before clears any
				// rows already stored under the same idUser.
				if (utente.getMappaOrarioLavorativo() != null && !utente.getMappaOrarioLavorativo().isEmpty()) {
					Iterator iMOL = utente.getMappaOrarioLavorativo().keySet().iterator();
					while (iMOL.hasNext()) {
						String timeStampOrarioLav = (String)iMOL.next();
						OrarioLavorativo orarioLav = (OrarioLavorativo)utente.getMappaOrarioLavorativo().get(timeStampOrarioLav);
						if (orarioLav != null) {
							this.insertInizioOrarioLav(conn, utente.getIdUser(), orarioLav.getId(), timeStampOrarioLav, utente.getOwner());
						}
					}
				}
				/*
				 * Fine salvataggio orario lavorativo
				 */
			}
			
		} finally {
			try {
				sthInsert.close();
				sthInsert = null;
			} catch (Exception e1) {
				sthInsert = null;
			}
		}
		return retVal;
	}

	/**
	 * Changes only the password, hashed with PASSWORD(), plus the modifier and the modification
	 * time. The WHERE clause also requires timeStampModifica to equal utente's value, so if the
	 * row was saved after utente was read, nothing matches and the method returns false. The new
	 * timestamp is not copied back into utente, so a second update with the same object also
	 * returns false.
	 */
	public boolean updatePasswordUser(Connection conn,
										 Utente utente) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("web_user")).append(" set ");
			sb.append("password=PASSWORD(?), ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE idUser = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, utente.getPassword());
			sth.setString(2, utente.getOwnerModifica());
			sth.setString(3, Long.toString(System.currentTimeMillis()));
			sth.setString(4, utente.getIdUser());
			sth.setString(5, utente.getTimeStampModifica());
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Writes the same enabled-menu XML to every user whose ruolo is exactly 'Admin', with no
	 * version check. Because timeStampModifica changes on each of those rows, any Utente already
	 * loaded for them fails its next updateUser or updatePasswordUser call.
	 */
	public boolean updateEnableMenuAdmin(Connection conn,
									  HashMap<String, Boolean> enableMenu) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("web_user")).append(" set ");
			sb.append("menuAbilitati=?, timeStampModifica=? ");
			sb.append("WHERE ruolo = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, Utility.getXmlFromMappa(enableMenu, false));
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setString(3, "Admin");
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Saves every editable column except password and owner, guarded by the same timeStampModifica
	 * version check as updatePasswordUser. The working-hours history is rewritten only if the row
	 * was updated, so a stale object leaves both the row and the history as they were.
	 */
	public boolean updateUser(Connection conn,
								 Utente utente) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("web_user")).append(" set ");
			sb.append("user=?, idPadre=?, mail=?, mobile=?, gruppo=?, nome=?, cognome=?, ruolo=?, idStato=?, ");
			sb.append("ereditaVisibilita=?, creaUtenti=?, lingua=?, menuAbilitati=?, customVisibilita=?, codiceAccesso=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE idUser = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, utente.getUsername());
			sth.setString(2, utente.getIdPadre());
			sth.setString(3, utente.getMail());
			sth.setString(4, utente.getMobile());
			sth.setString(5, utente.getGruppo());
			sth.setString(6, utente.getNome());
			sth.setString(7, utente.getCognome());
			sth.setString(8, utente.getRuolo());
			sth.setInt(9, utente.getStato() != null ? utente.getStato().getId() : -1);
			sth.setString(10, utente.getEreditaVisibilita() != null ? utente.getEreditaVisibilita() : "NO");
			sth.setString(11, utente.getCreaUtenti() != null ? utente.getCreaUtenti() : "NO");
			sth.setString(12, utente.getLingua());
			sth.setString(13, Utility.getXmlFromMappa(utente.getEnableMenu(), false));
			sth.setString(14, Utility.getXmlFromMappa(utente.getCustomVisibilita(), false));
			sth.setString(15, utente.getCodiceAccesso());
			sth.setString(16, utente.getOwnerModifica());
			sth.setString(17, Long.toString(System.currentTimeMillis()));
			sth.setString(18, utente.getIdUser());
			sth.setString(19, utente.getTimeStampModifica());
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
			// The history is replaced, not merged: all of the user's orarioLavorativoCrono rows
			// are deleted, then one is inserted per non-null map entry. A null or empty map
			// therefore leaves the user with no history.
			if (retVal) {
				/*
				 * Inizio salvataggio orario lavorativo
				 */
				this.deleteMappaOrarioLavorativoFromIdUser(conn, utente.getIdUser());
				if (utente.getMappaOrarioLavorativo() != null && !utente.getMappaOrarioLavorativo().isEmpty()) {
					Iterator iMOL = utente.getMappaOrarioLavorativo().keySet().iterator();
					while (iMOL.hasNext()) {
						String timeStampOrarioLav = (String)iMOL.next();
						OrarioLavorativo orarioLav = (OrarioLavorativo)utente.getMappaOrarioLavorativo().get(timeStampOrarioLav);
						if (orarioLav != null) {
							this.insertInizioOrarioLav(conn, utente.getIdUser(), orarioLav.getId(), timeStampOrarioLav, utente.getOwner());
						}
					}
				}
				/*
				 * Fine salvataggio orario lavorativo
				 */
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Returns the states offered for selection, keyed by Integer id: only 1 (enabled) and 2
	 * (disabled). State 3 and the search-all state 0, which getStatoUserFromId also recognizes,
	 * are not included.
	 */
	public HashMap getElencoStatoUser(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		Stato stato = new Stato();
		stato.setId(1);
		stato.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
		stato.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
		retVal.put(stato.getId(), stato);
		
		stato = new Stato();
		stato.setId(2);
		stato.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
		stato.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
		retVal.put(stato.getId(), stato);
	
		return retVal;
	}

	/**
	 * Builds a new Stato on every call, with localized name and description. Ids 0 to 3 are
	 * recognized; any other id returns null, and the loaders store that null as the user's state.
	 */
	public Stato getStatoUserFromId(int id,
							 		ResourceBundle rb) {
		Stato retVal = new Stato();
		switch (id) {
			case 0:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
				break;
			case 1:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoAbilitato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoAbilitato.descrizione", ""));
				break;
			case 2:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDisabilitato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDisabilitato.descrizione", ""));
				break;
			case 3:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoProvvisorio.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoProvvisorio.descrizione", ""));
				break;
			default:
				retVal = null;
				break;
		}
		
		return retVal;
	}
	
	/**
	 * Deletes the user row and, only if a row was removed, that user's working-hours history.
	 * Permission rows are left to the caller, as checkDeleteUesr handles them. An SQLException is
	 * printed and reported as false.
	 */
	public boolean deleteUserFromId(Connection conn,
									String id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			String sql = "delete from "+StringUtility.getNomeTable("web_user")+" where idUser=? ";
			sth = conn.prepareStatement(sql);
			sth.setString(1, id);
			int rows = sth.executeUpdate();		
			if (rows > 0) {
				retVal = true;
				/*
				 * Cancello l'orario lavorativo storico dell'utente
				 */
				this.deleteMappaOrarioLavorativoFromIdUser(conn, id);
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
	 * Deletes the user only when isUserUsato finds no table whose owner column holds this id;
	 * otherwise the account is kept and set to disabled. Permissions are removed only after a
	 * successful delete. The result is true when either the delete or the disable changed a row.
	 */
	public boolean checkDeleteUesr(Connection conn,
								   String id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			// web_user, permessiUser and orarioLavorativoCrono are among the checked tables, so a
			// user who owns another account, a permission row or a working-hours row counts as
			// used and is only disabled.
			boolean used = this.isUserUsato(conn, id);
			if (!used) {
				retVal = this.deleteUserFromId(conn, id);
				if (retVal) {
					/*
					 * Se ho cancellato l'utente cancello anche
					 * i suoi permessi
					 */
					GestionePermessi gestPerm = new GestionePermessi();
					gestPerm.deletePermessiUserFromIdUser(conn, id);
				}
			} else {
				retVal = this.disabilitaUser(conn, id);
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
	 * Every listed table is queried, even after a match is found, and the id is compared with each
	 * table's owner column. A table that is missing counts as not using the user, since
	 * isUserUsatoInTabella returns false on an SQLException.
	 */
	public boolean isUserUsato(Connection conn,
			   String id) throws SQLException {
		boolean retVal = false;
		LinkedList listaTabelleOwner = new LinkedList();
		listaTabelleOwner.add("archiviofile");
		listaTabelleOwner.add("articoli");
		listaTabelleOwner.add("categoriearticoli");
		listaTabelleOwner.add("clienti");
		listaTabelleOwner.add("condizionepagamento");
		listaTabelleOwner.add("config");
		listaTabelleOwner.add("contabile");
		listaTabelleOwner.add("ddt");
		listaTabelleOwner.add("ddtarticoli");
		listaTabelleOwner.add("ditte");
		listaTabelleOwner.add("fatture");
		listaTabelleOwner.add("fatturearticoli");
		listaTabelleOwner.add("fornitori");
		listaTabelleOwner.add("magazzini");
		listaTabelleOwner.add("mediemediate");
		listaTabelleOwner.add("movimentimagazzino");
		listaTabelleOwner.add("movimentimagazzinoarticoli");
		listaTabelleOwner.add("mybanca");
		listaTabelleOwner.add("permessiUser");
		listaTabelleOwner.add("sedi");
		listaTabelleOwner.add("trasportatori");
		listaTabelleOwner.add("treeObj");
		listaTabelleOwner.add("unitalocali");
		listaTabelleOwner.add("valorimediemediate");
		listaTabelleOwner.add("web_user");
		listaTabelleOwner.add("cataloghi");
		listaTabelleOwner.add("catalogoArticoli");
		listaTabelleOwner.add("template");
		listaTabelleOwner.add("eventi");
		listaTabelleOwner.add("attivita");
		listaTabelleOwner.add("attivitaDati");
		listaTabelleOwner.add("promemoria");
		listaTabelleOwner.add("ripetizioni");
		listaTabelleOwner.add("notifiche");
		listaTabelleOwner.add("docInput");
		listaTabelleOwner.add("docInputCentro");
		listaTabelleOwner.add("docInputScad");
		listaTabelleOwner.add("costoPrezzoInput");
		listaTabelleOwner.add("costoPrezzoInputArticoli");
		listaTabelleOwner.add("seduta");
		listaTabelleOwner.add("sedutaArticoli");
		listaTabelleOwner.add("timbrature");
		listaTabelleOwner.add("registraPos");
		listaTabelleOwner.add("orarioLavorativoCrono");
		listaTabelleOwner.add("ordineFornitore");
		listaTabelleOwner.add("ordineFornitoreArticoli");
		listaTabelleOwner.add("schedaAttivita");
		listaTabelleOwner.add("schedaAttivitaExtra");
		
		Iterator iter = listaTabelleOwner.iterator();
		while (iter.hasNext()) {
			String nomeTabella = (String)iter.next();
			if (this.isUserUsatoInTabella(conn, id, nomeTabella, "owner")) {
				retVal = true;
			}
		}
		
		return retVal;
	}

	/**
	 * Counts rows in the named table whose nomeColonna equals idUser. The table name passes
	 * through getNomeTable and the column name is placed directly into the SQL text; only idUser
	 * is bound. Any SQLException gives false.
	 */
	public boolean isUserUsatoInTabella(Connection conn,
										String idUser,
										String nomeTabella,
										String nomeColonna) {
		boolean retVal = false;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT count(*) as numero FROM "+StringUtility.getNomeTable(nomeTabella)+" WHERE "+nomeColonna+" = ? ";
			// A scrollable result set is requested so that absolute(1) can move onto the single
			// COUNT row.
			sth = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
			sth.setString(1, idUser);
			rs = sth.executeQuery();			
			rs.absolute(1);
			int rows = rs.getInt(1);			
			if (rows > 0) {
				// The count is read first by index and then by its alias; both read the same
				// column of that one row.
				if (rs.getInt("numero") > 0) {
					retVal = true;
				}
			}
			
		} catch (SQLException sqlE) {
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Sets idStato to 2, which getStatoUserFromId reads as disabled, and refreshes
	 * timeStampModifica without checking it. This overrides concurrent edits and makes any loaded
	 * copy of this user stale. ownerModifica is left unchanged.
	 */
	public boolean disabilitaUser(Connection conn,
			  					  String id) throws SQLException {
		PreparedStatement sth = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("web_user")).append(" set ");
			sb.append("idStato=?, timeStampModifica=? ");
			sb.append("WHERE idUser = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, 2);
			sth.setString(2, Long.toString(System.currentTimeMillis()));
			sth.setString(3, id);
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} 
		}
		return retVal;
	}
	
	/**
	 * Flattens an Utente into the string map a form reads; a null user gives an empty map. idStato
	 * is left out when there is no state, and gruppo, mail and mobile become empty strings when
	 * null. The modification time is stored under the key 'timeModifica', not 'timeStampModifica'.
	 */
	public HashMap getMappaDatiUtentePerForm(Utente utente) {
		HashMap mappaDatiUtente = new HashMap();
		if (utente != null) {
			mappaDatiUtente.put("idPadre", utente.getIdPadre());
			mappaDatiUtente.put("idUser", utente.getIdUser());
			mappaDatiUtente.put("username", utente.getUsername());
			mappaDatiUtente.put("password", utente.getPassword());
			mappaDatiUtente.put("ruolo", utente.getRuolo());
			if (utente.getStato() != null)
				mappaDatiUtente.put("idStato", Integer.toString(utente.getStato().getId()));
			mappaDatiUtente.put("codiceAccesso", utente.getCodiceAccesso());
			mappaDatiUtente.put("creaUtenti", utente.getCreaUtenti());
			mappaDatiUtente.put("ereditaVisibilita", utente.getEreditaVisibilita());
			mappaDatiUtente.put("gruppo", utente.getGruppo() == null ? "" : utente.getGruppo());
			mappaDatiUtente.put("nome", utente.getNome());
			mappaDatiUtente.put("cognome", utente.getCognome());
			mappaDatiUtente.put("lingua", utente.getLingua());
			mappaDatiUtente.put("mail", utente.getMail() == null ? "" : utente.getMail());
			mappaDatiUtente.put("mobile", utente.getMobile() == null ? "" : utente.getMobile());
			mappaDatiUtente.put("owner", utente.getOwner());
			mappaDatiUtente.put("ownerModifica", utente.getOwnerModifica());
			mappaDatiUtente.put("timeModifica", utente.getTimeStampModifica());
		}
		
		return mappaDatiUtente;
	}
	
	/**
	 * COUNT(idUser) counts only non-null idUser values; the result stays 0 if the query returns no
	 * row.
	 */
	public int getNumeroUtenti(Connection conn) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		int retVal = 0;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT count(idUser) as numeroUtenti ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();			
			while (rs.next()) {
				retVal = rs.getInt("numeroUtenti");
			}
			
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	

	/**
	 * DISTINCT applies to the (gruppo, idUser) pair, not to gruppo alone. The list therefore holds
	 * one group value per distinct pair, in idUser order, so the same group name can appear
	 * several times and null groups are added as null.
	 */
	public LinkedList getElencoGruppiUtente(Connection conn) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT distinct(gruppo), idUser ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("order by idUser ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();			
			while (rs.next()) {
				retVal.add(rs.getString("gruppo"));
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Ids of users in state 2, the value that disabilitaUser writes.
	 */
	public LinkedList getElencoIdUserDisabilitati(Connection conn) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idUser ");
			sb.append("FROM ").append(StringUtility.getNomeTable("web_user")).append(" ");
			sb.append("WHERE idStato =?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, 2);
			rs = sth.executeQuery();			
			while (rs.next()) {
				retVal.add(rs.getString("idUser"));
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	
	/**
	 * Appends one <li> for idUser and, recursively, one for each child, each child wrapped in its
	 * own <ul>. A user in a state other than 1, in listaIdNoViewFromIdUser, or whose lookup fails
	 * is skipped together with its whole subtree, because the recursion sits inside the same
	 * check. tipoSelezione picks checkboxes (multiSel, multiSelIndip), a plain, highlighted or
	 * clickable label (singleSel), or a plain name otherwise.
	 */
	public void appendUser(Connection conn,
						   String idUser,
						   LinkedList listaIdUserSel,
						   LinkedList listaIdUserDisable,
						   LinkedList listaIdNoViewFromIdUser,
						   String tipoSelezione,
						   StringBuilder sb,
						   HttpServletRequest request) {
		
		Utente user = null;
		try {
			ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
			user = getUtenteFromId(conn, idUser, rb);
			// If getUtenteFromId returns null, the contains call throws and the catch leaves user
			// null, so an unknown id renders nothing.
			if (listaIdNoViewFromIdUser.contains(user.getIdUser())) {
				user = null;
			}
		} catch (Exception e) {}
		
		// getStatoUserFromId returns null for unknown ids, hence the null test before getId.
		if (user != null && user.getStato() != null && user.getStato().getId() == 1) {
			sb.append("<li>");
			if ("multiSel".equals(tipoSelezione) || "multiSelIndip".equals(tipoSelezione)) {
				String checkedStr = (listaIdUserSel.contains(user.getIdUser()) ? "checked" : "");
				String disableStr = (listaIdUserDisable.contains(user.getIdUser()) ? "disabled='disabled'" : "");
				// The username is HTML-escaped in both the value attribute and the label; the id
				// attribute uses idUser exactly as stored.
				sb.append("<input type='checkbox' id='").append(user.getIdUser()).append("' value='").append(escapeHtml(user.getUsername())).append("' ").append(checkedStr).append(" ").append(disableStr).append(" />");
				sb.append(escapeHtml(user.getUsername()));
			} else if ("singleSel".equals(tipoSelezione)) {
				// In singleSel a disabled entry takes priority over a selected one: it shows only
				// the name, with no highlight and no add icon.
				if (listaIdUserDisable.contains(user.getIdUser())) {
					sb.append(escapeHtml(user.getUsername()));
				} else if (listaIdUserSel.contains(user.getIdUser())) {
					sb.append("<NOBR class='userSelected'>");
					sb.append(escapeHtml(user.getUsername()));
					sb.append("</NOBR>");
				} else {
					sb.append(escapeHtml(user.getUsername()));
					// escapeJs rewrites every character that is not a letter, digit, space,
					// underscore, dot or hyphen as a six-character unicode escape. For example, an
					// apostrophe becomes the escape with hex 0027, so it cannot end the
					// single-quoted argument or the double-quoted onClick attribute.
					sb.append("<img style='cursor:pointer;width:15px;height:15px;padding-left:3px;vertical-align: middle' src='").append(request.getContextPath()).append("/image/add.png' onClick=\"addUser('").append(user.getIdUser()).append("','").append(escapeJs(user.getUsername())).append("');\" alt='' title=''/>");
				}
			} else {
				sb.append(escapeHtml(user.getUsername()));
			}				
			
			try {
				// Children come from getElencoIdFigliFromIdUser, so siblings appear in its
				// state-then-surname order. An SQLException here only drops the children, and the
				// <li> is still closed.
				Iterator iter = getElencoIdFigliFromIdUser(conn, user.getIdUser()).iterator();
					
				while (iter.hasNext()) {
					String idFiglio = (String)iter.next();
					sb.append("<ul>");
					appendUser(conn, idFiglio, listaIdUserSel, listaIdUserDisable, listaIdNoViewFromIdUser, tipoSelezione, sb, request);
					sb.append("</ul>");
				}
			} catch (SQLException sql) {}
			sb.append("</li>");
		}
	}
	
	/**
	 * Renders the tree rooted at idUser. The visible set is the top inheriting ancestor of idUser
	 * with its whole subtree. Descendants of idUser that do not load into that set are passed to
	 * appendUser as hidden. When the visible set is empty, or an SQLException stops the work
	 * before the set is computed, the whole output is the localized 'user.nessunUser' text.
	 */
	public String getHtmlSelezionaUser(Connection conn,
							   LinkedList listaIdUser,
							   LinkedList listaIdUserDisable,
							   String tipoSelezione,
							   String idUser,
							   HttpServletRequest request) {
		StringBuilder strHtml = new StringBuilder();
		boolean userTrovato = false;
		
		
		try {
			ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
			
			LinkedList listaFigli = this.getElencoRicorsivoIdFigliFromIdUser(conn, idUser);
			LinkedHashMap mappaFigli_User = this.getMappaUtentiFromListaID(conn, listaFigli, rb);
			
			LinkedHashMap mappaUser_Abilitati = getMappaUtentiFromListaID(conn, getElencoIDUtentiVisibiliFromIdUser(conn, idUser), rb);
			userTrovato = mappaUser_Abilitati.size() > 0;
			// sottoposti che non rientrano tra gli utenti visibili
			LinkedList listaIdNoViewFromIdUser = new LinkedList(mappaFigli_User.keySet());
			// What remains after removing the visible ids are descendants of idUser that did not
			// load into the visible map.
			listaIdNoViewFromIdUser.removeAll(new LinkedList(mappaUser_Abilitati.keySet()));
			
			appendUser(conn, idUser, listaIdUser, listaIdUserDisable, listaIdNoViewFromIdUser, tipoSelezione, strHtml, request);
		} catch (SQLException sqlE) {
			sqlE.printStackTrace();
		}
		// The fallback depends only on the visible-set lookup. If appendUser renders nothing, for
		// instance because idUser is not in state 1, the result is an empty string rather than the
		// message.
		if (!userTrovato) {
			ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
			strHtml = new StringBuilder(StringUtility.getStrLocale(rb,"user.nessunUser",""));
		}
		
		return strHtml.toString();
	}
	

	/**
	 * Renders a flat list of the given ids in listaIdUser order, with no tree nesting and without
	 * the state filter that appendUser applies. The same selection modes are used, but no entry is
	 * ever disabled. A failed lookup or an empty result gives the localized 'user.nessunUser'
	 * text.
	 */
	public String getHtmlSelezionaUserElenco(Connection conn,
							   LinkedList listaIdUser,
							   LinkedList listaIdUserSel,
							   String tipoSelezione,
							   HttpServletRequest request) {
		
		ResourceBundle rb = Utility.setAndGetResourceBundle(request, null);
		StringBuilder strHtml = new StringBuilder();
		LinkedHashMap mappaUser = null;
		try {
			mappaUser = getMappaUtentiFromListaID(conn, listaIdUser, rb);
		} catch (SQLException e) {}
		
		if (mappaUser != null && !mappaUser.isEmpty()) {
			Iterator iMap = mappaUser.keySet().iterator();
			while (iMap.hasNext()) {
				Utente user = (Utente)mappaUser.get(iMap.next());
				strHtml.append("<li>");
				if ("multiSel".equals(tipoSelezione) || "multiSelIndip".equals(tipoSelezione)) {
					String checkedStr = (listaIdUserSel.contains(user.getIdUser()) ? "checked" : "");
					String disableStr = "";
					strHtml.append("<input type='checkbox' id='").append(user.getIdUser()).append("' value='").append(escapeHtml(user.getUsername())).append("' ").append(checkedStr).append(" ").append(disableStr).append(" />");
					strHtml.append(escapeHtml(user.getUsername()));
				} else if ("singleSel".equals(tipoSelezione)) {
					if (listaIdUserSel.contains(user.getIdUser())) {
						strHtml.append("<NOBR class='userSelected'>");
						strHtml.append(escapeHtml(user.getUsername()));
						strHtml.append("</NOBR>");
					} else {
						strHtml.append(escapeHtml(user.getUsername()));
						strHtml.append("<img style='cursor:pointer;width:15px;height:15px;padding-left:3px;vertical-align: middle' src='").append(request.getContextPath()).append("/image/add.png' onClick=\"addUser('").append(user.getIdUser()).append("','").append(escapeJs(user.getUsername())).append("');\" alt='' title=''/>");
					}
				} else {
					strHtml.append(escapeHtml(user.getUsername()));
				}
			
				strHtml.append("</li>");
			}
		} else {
			strHtml = new StringBuilder(StringUtility.getStrLocale(rb,"user.nessunUser",""));
		}
		
		return strHtml.toString();
	}
	
	
	/**
	 * mappa.Key = timeStampOrarioLavorativo String
	 * mappa.Value = OrarioLavorativo.class
	 */
	public LinkedHashMap getMappaOrarioLavorativoSorted(LinkedHashMap mappa,
												 boolean ascendente) {
		// Keys are parsed as longs, so the order is numeric: '900' sorts before '1000', whereas
		// string order would put '1000' first. The result rewrites keys with Long.toString, so
		// '0900' comes back as '900', and two keys with the same value collapse into one, the
		// later value winning. A non-numeric key throws in the first loop, and the catch returns
		// an empty map.
		LinkedHashMap retVal = new LinkedHashMap();
		try {
			TreeMap<Long, Object> sorted;
			if (ascendente){
				sorted = new TreeMap<Long, Object>();
			} else {
				// Collections.reverseOrder makes the TreeMap iterate from the newest timestamp to
				// the oldest.
				sorted = new TreeMap<Long, Object>(Collections.reverseOrder());
			}
			Iterator iter = mappa.keySet().iterator();
			while (iter.hasNext()) {
				String key = (String)iter.next();
				Object value = mappa.get(key);
				sorted.put(Long.parseLong(key), value);
			}
			iter = sorted.keySet().iterator();
			while (iter.hasNext()) {
				Long key = (Long)iter.next();
				Object value = sorted.get(key);
				retVal.put(key.toString(), value);
			}
		} catch (Exception e) {}
		return retVal;
	}
	
	/**
	 * Returns the entry in force at dataTS as (start timestamp, OrarioLavorativo): the latest
	 * entry whose start is not after dataTS. Example: with starts 1000 for A and 5000 for B,
	 * dataTS 3000 gives ('1000', A), 6000 gives ('5000', B), and 500 gives null. null is also
	 * returned when dataTS or a key is not a number.
	 */
	public DueOggetti getOrarioLavorativo(LinkedHashMap mappaOrarioLavorativo, String dataTS) {
		DueOggetti retVal = new DueOggetti(null, null);
		try {
			Long dataMills = Long.parseLong(dataTS);
			LinkedHashMap<String, OrarioLavorativo> sorted = this.getMappaOrarioLavorativoSorted(mappaOrarioLavorativo, true);
			
			Iterator iOL = sorted.keySet().iterator();
			while (iOL.hasNext()) {
				String timeStampOrarioLav = (String)iOL.next();
				// Keys come in ascending order, so each later match overwrites the earlier one and
				// the last start not after dataMills is what remains.
				if (Long.parseLong(timeStampOrarioLav) <= dataMills) {
					retVal.setUno(timeStampOrarioLav);
					retVal.setDue(sorted.get(timeStampOrarioLav));
				}
			}
		} catch (Exception e) {}
		
		if (retVal.getDue() == null) {
			retVal = null;
		}
		
		return retVal;
	}
	
	/**
	 * Returns the contract hours for the weekday of dataTS under the schedule in force at that
	 * moment. The weekday comes from a GregorianCalendar in the JVM default time zone. With
	 * outComeDouble the result is a Double in decimal hours, otherwise the stored value as it is.
	 * When no schedule applies, the day has no value or anything throws, the result is 0.0 or an
	 * empty string.
	 */
	public Object getOreContratto(Utente user, String dataTS, boolean outComeDouble) {
		Object retVal = null;
		try {
			GregorianCalendar dataCalcolo = new GregorianCalendar();
			dataCalcolo.setTimeInMillis(Long.parseLong(dataTS));
			
			DueOggetti cronoOrarioLavorativoInData = getOrarioLavorativo(user.getMappaOrarioLavorativo(), dataTS);
			
			if (cronoOrarioLavorativoInData != null && cronoOrarioLavorativoInData.getDue() != null) {
				OrarioLavorativo orarioLavorativoInData = (OrarioLavorativo)cronoOrarioLavorativoInData.getDue();
				switch (dataCalcolo.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					retVal = orarioLavorativoInData.getOreDomenica();
					break;
				case Calendar.MONDAY:
					retVal = orarioLavorativoInData.getOreLunedi();
					break;	
				case Calendar.TUESDAY:
					retVal = orarioLavorativoInData.getOreMartedi();
					break;	
				case Calendar.WEDNESDAY:
					retVal = orarioLavorativoInData.getOreMercoledi();
					break;	
				case Calendar.THURSDAY:
					retVal = orarioLavorativoInData.getOreGiovedi();
					break;	
				case Calendar.FRIDAY:
					retVal = orarioLavorativoInData.getOreVenerdi();
					break;	
				case Calendar.SATURDAY:
					retVal = orarioLavorativoInData.getOreSabato();
					break;
				default:
					retVal = null;
					break;
				}
				
				if (outComeDouble) {
					if (retVal == null) {
						retVal = new Double(0);
					} else {
						// formato "ore:minuti" convertito in ore decimali
						String[] strTmp = ((String)retVal).split(":");
						double ore = (strTmp.length > 0 ? Double.parseDouble(strTmp[0]) : 0);
						double minuti = (strTmp.length > 1 ? Double.parseDouble(strTmp[1]) : 0);
						// Example: '7:30' gives ore 7 and minuti 30, so (7*60+30)/60 = 7.5; '8'
						// has no minutes part and gives 8.0. A non-numeric part throws, and the
						// catch returns 0.0.
						retVal = ((ore*60)+minuti)/60;
					}
				}
			}
		} catch (Exception e) {
			retVal = (outComeDouble ? new Double(0) : "");
		}
		if (retVal == null) {
			retVal = (outComeDouble ? new Double(0) : "");
		}
		
		return retVal;
	}
	
	
	/**
	 * Reads the user id from the 'idUserCookieMaps' cookie, decrypts it with StringEncrypter and
	 * loads that user with the session's ResourceBundle. If several such cookies are sent, the
	 * last one decides. No cookies, no matching cookie, or any failure in decrypting or loading
	 * returns null. request.getSession() creates a session when none exists.
	 */
	public Utente getUtenteFromCookieMaps(Connection conn, HttpServletRequest request) {
		Utente retVal = null;
		HttpSession session = request.getSession();
		ResourceBundle rb = (ResourceBundle)session.getAttribute("resourceBundle");
		
		try {
            Cookie[] cookies = request.getCookies();

            if (cookies != null) {
                for (Cookie cookie : cookies){
                    if ("idUserCookieMaps".equals(cookie.getName())){
                    	String idUser = StringEncrypter.decrypt("CHANGE_ME_ENCRYPTION_KEY", cookie.getValue());
                    	GestioneUtente gestUtente = new GestioneUtente();
                    	retVal = gestUtente.getUtenteFromId(conn, idUser, rb);
                    }
                }
            } 
		} catch (Exception e) {}
		
		return retVal;
	}
	
	
	/**
	 * Adds one history row stating that schedule idOrarioLav applies to idUser from
	 * timeStampOrarioLav onward; the creation time is recorded separately as the current
	 * milliseconds.
	 */
	public boolean insertInizioOrarioLav(Connection conn,
		   String idUser,
		   int idOrarioLav,
		   String timeStampOrarioLav,
		   String owner) throws SQLException {
	
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("orarioLavorativoCrono")).append(" ");
			sb.append("(idUser, timeStampOrarioLav, idOrarioLav, owner, timeStampCreazione) ");
			sb.append("values(?, ?, ?, ?, ?) ");
			
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setString(1, idUser);
			sthInsert.setString(2, timeStampOrarioLav);
			sthInsert.setInt(3, idOrarioLav);
			sthInsert.setString(4, owner);
			sthInsert.setString(5, Long.toString(System.currentTimeMillis()));
			
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				retVal = true;
			}
		} finally {
			try {
				sthInsert.close();
				sthInsert = null;
			} catch (Exception e1) {
				sthInsert = null;
			}
		}
		return retVal;
	}
	
	/**
	 * Tramite questo metodo viene restituita la mappa degli orario effettuati dall'utente.
	 * il metodo è ordinato dalla data piu recente a quella più vecchia
	 * 
	 * LinkedHashMap.Key = timeStampOrarioLav String
	 * LinkedHashMap.Value = OrarioLavorativo.class
	 */
	public LinkedHashMap<String, OrarioLavorativo> getMappaOrarioLavorativoDB(Connection conn, String idUser,
				 				 			LinkedHashMap mappaOreLav, ResourceBundle rb) throws SQLException {
		// Builds the user's history newest first. mappaOreLav is the schedule catalog keyed by id;
		// when it is null it is loaded here, which is why the list loaders pass in one map they
		// loaded themselves. The catalog is queried with the Integer from rs.getInt, so its keys
		// must be Integer objects, and history rows naming an id not in the catalog are skipped.
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap<String, OrarioLavorativo> retVal = new LinkedHashMap<String, OrarioLavorativo>();
		try {
			if (mappaOreLav == null) {
				GestioneSettaggi gestSet = new GestioneSettaggi();
				mappaOreLav = gestSet.getElencoOrariLavorativi(conn, rb, true);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT timeStampOrarioLav, idOrarioLav ");
			sb.append("FROM ").append(StringUtility.getNomeTable("orarioLavorativoCrono")).append(" ");
			sb.append("WHERE idUser = ? ");
			// Timestamps are stored as text, so they are left-padded with zeros to 15 characters
			// to sort numerically: '999' becomes '000000000000999' and sorts below
			// '000000000001000'.
			sb.append("order by lpad(timeStampOrarioLav,15,'0') DESC");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, idUser);
			rs = sth.executeQuery();			
			while (rs.next()) {
				String timeStampOrarioLav = rs.getString("timeStampOrarioLav");
				OrarioLavorativo orarioLav = (OrarioLavorativo)mappaOreLav.get(rs.getInt("idOrarioLav"));
				
				if (orarioLav != null) {
					retVal.put(timeStampOrarioLav, orarioLav);
				}
			}
		} finally {
			try {
				sth.close();
				sth = null;
			} catch (Exception e1) {
				sth = null;
			} finally {
				try {
					rs.close();
					rs = null;
				} catch (Exception e2) {
					rs = null;
				}
			}
		}
		
		return retVal;
	}
	

		
	/**
	 * Removes the whole history of idUser. It returns false both when the user had no rows and
	 * when an SQLException occurred, which is printed; insertUser and updateUser ignore the
	 * result, so they do not tell these cases apart.
	 */
	public boolean deleteMappaOrarioLavorativoFromIdUser(Connection conn,
													String idUser) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			String sql = "DELETE from "+StringUtility.getNomeTable("orarioLavorativoCrono")+" where idUser=? ";
			sth = conn.prepareStatement(sql);
			sth.setString(1, idUser);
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
	 * Replaces the five HTML special characters with entities, e.g. Tom & 'Jo' becomes Tom &amp;
	 * &#39;Jo&#39;. A null input becomes an empty string, so the HTML builders never print the
	 * word null.
	 */
	private static String escapeHtml(String s) {
		if (s == null) return "";
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Keeps letters, digits, space, underscore, dot and hyphen, and writes every other char as a
	 * six-character unicode escape with four lower-case hex digits; null gives an empty string.
	 * toCharArray splits characters outside the basic plane into two UTF-16 units, and each unit
	 * is escaped on its own.
	 */
	private static String escapeJs(String s) {
		if (s == null) return "";
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '.' || c == '-') {
				out.append(c);
			} else {
				out.append(String.format("\\u%04x", (int) c));
			}
		}
		return out.toString();
	}

}
