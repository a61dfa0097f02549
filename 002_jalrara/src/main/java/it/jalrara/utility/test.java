/*
 * Holds static maintenance and diagnostic routines that run against the application's database and
 * beans. main opens a connection from a ConfigDB and reads the DDT rows linked to an invoice. It
 * then loads the warehouse movements recorded for those DDTs and for their invoices, and prints
 * the pairs of movement ids where both sides have one. The other methods stand on their own:
 * getHtmlSelezionaUser builds a nested HTML user list through the recursive appendUser, sistemaDB
 * repoints activity data objects, insertAzioni and insertMultilinguaAzioni write action rows and
 * their Italian and English labels, and printDocFattXML dumps an electronic invoice tree to
 * standard output. No static fields are shared, and the database helpers get an open Connection
 * from their caller, while main opens and closes its own.
 */
package it.jalrara.utility;

import it.jalrara.bean.AttivitaAssociaObj;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.bean.ConfigDB;
import it.jalrara.bean.Utente;
import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.logica.GestioneAttivita;
import it.jalrara.logica.GestioneFattureXML;
import it.jalrara.logica.GestioneSettaggi;
import it.jalrara.logica.GestioneUtente;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Only static methods are declared here, so no instance state exists and the no-argument
 * constructor does nothing.
 */
public class test {
	public test() {
	}

	/**
	 * Cross-checks delivery documents against their invoices in three queries and then joins the
	 * results in memory. Any exception, including a failed connection or a failed query, is
	 * printed by the catch at the end and ends the run; in that case the conn.close call further
	 * down is never reached.
	 */
	public static void main(String[] args) {
		try {
			long start;
			Connection conn;
			// The start time is taken before the connection is opened, so the elapsed milliseconds
			// printed on the FINE line include connecting and all three queries.
			start = System.currentTimeMillis();
			// The ConfigDB is filled with host, port, credentials and schema name before
			// DbUtility.getConnection reads it, so all setters must run first.
			ConfigDB configDB = new ConfigDB();
			configDB.setHost("localhost");
			configDB.setPort("3306");
			 configDB.setPassword("");
			 configDB.setUser("root");
			 configDB.setNomeDB("vacuumsm");
			 // This one connection serves every query below and is closed only on the success
			 // path.
			 conn = DbUtility.getConnection(configDB);
			// The messages bundle is loaded for the Italian locale; if it cannot be found,
			// getBundle throws MissingResourceException, which ends main through the outer catch
			// before any query runs.
			ResourceBundle rb = ResourceBundle.getBundle(
					"it.jalrara.config.messages", new Locale("it","IT"));

			System.out.println("INIZIO");
			GestioneFattureXML gestFattXML  = new GestioneFattureXML();
			PreparedStatement sth = null;
			ResultSet rs = null;
			StringBuilder sb = new StringBuilder();
			// Maps each DDT id to the id of its invoice; keys are unique, but several DDTs may
			// point to the same invoice, so values can repeat.
			HashMap mappaidDDTidFatt = new HashMap();
			sb.append("SELECT id , idfattura FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			// Only rows whose idFattura is 0 or above are kept; rows holding -1 or lower never
			// enter the map, and SQL NULL fails the comparison as well.
			sb.append("WHERE idFattura >-1 ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				// getInt results are boxed to Integer, and the later containsKey and get calls
				// rely on those same Integer keys.
				mappaidDDTidFatt.put(rs.getInt("id"), rs.getInt("idfattura"));
			}
			System.out.println("mappaidDDTidFatt:"+mappaidDDTidFatt.size());
			// Keyed by DDT id with the movement id as value; if a DDT has several movements, each
			// put overwrites the previous one, so only the last movement read survives.
			HashMap mappaidDDTidMovMag = new HashMap();	
			// Same layout as the DDT map but keyed by invoice id, with the same last-row-wins rule
			// for invoices that have several movements.
			HashMap mappaidFATTidMovMag = new HashMap();	
			sb = new StringBuilder();
			// The DDT ids are copied from the map's keys and handed to StringUtility.getSQLString,
			// whose output becomes the whole idDocumento condition, because the query text is
			// built by concatenation.
			LinkedList listaIdDDT = new LinkedList(mappaidDDTidFatt.keySet());
			System.out.print("	listaIdDDT:"+listaIdDDT.size());
			sb.append("SELECT id,idDocumento FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idDocumento",listaIdDDT,true,true)).append(" ");
			// The same idDocumento column holds ids of both document kinds, so filtering on
			// tipoIdDocumento keeps a DDT id from matching an invoice movement with the same
			// numeric id.
			sb.append("and  tipoIdDocumento='DDT' ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				mappaidDDTidMovMag.put(rs.getInt("idDocumento"),rs.getInt("id"));
			}
			System.out.println("  mappaidDDTidMovMag:"+mappaidDDTidMovMag.size());
			sb = new StringBuilder();
			// Built from the map's values, so it keeps duplicates: DDTs 10 and 11 both on invoice
			// 5 give a list holding 5 twice.
			LinkedList listaIdFATT = new LinkedList(mappaidDDTidFatt.values());
			System.out.print("	listaIdFATT:"+listaIdFATT.size());
			sb.append("SELECT id,idDocumento FROM ").append(StringUtility.getNomeTable("movimentiMagazzino")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idDocumento",listaIdFATT,true,true)).append(" ");
			// Restricts this second query to movements recorded against invoices, mirroring the
			// DDT filter above.
			sb.append("and  tipoIdDocumento='FATTURA' ");
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()) {
				mappaidFATTidMovMag.put(rs.getInt("idDocumento"),rs.getInt("id"));
			}
			System.out.print("  mappaidFATTidMovMag:"+mappaidFATTidMovMag.size());
			// The whole invoice-to-movement map is printed with HashMap.toString, so its entry
			// order is unspecified.
			System.out.println("  "+mappaidFATTidMovMag.toString());
			// count0 counts every DDT in the map, count1 those that have a DDT movement, and
			// count2 those whose invoice also has a movement, so count0 >= count1 >= count2 always
			// holds.
			int count0=0;
			int count1=0;
			int count2=0;
			// Receives movement ids in pairs, the DDT movement followed by the invoice movement,
			// so its length is always twice count2.
			LinkedList listaIdMovMagDoppi = new LinkedList();
			// HashMap iteration order is unspecified, so the order of the printed pairs can change
			// between runs.
			Iterator iMap = mappaidDDTidFatt.keySet().iterator();
			while (iMap.hasNext()) {
				Integer idDDT=(Integer)iMap.next();
				Integer idFATT= (Integer)mappaidDDTidFatt.get(idDDT);
				count0++;
				// The invoice side is checked only after the DDT side matches; with 3 DDTs of
				// which 2 have a movement and 1 also has an invoice movement, the output is
				// count0: 3 count1: 2 count2: 1.
				if(mappaidDDTidMovMag.containsKey(idDDT)){
					count1++;
					if(mappaidFATTidMovMag.containsKey(idFATT)) {
						count2++;
						// When two DDTs share one invoice, that invoice's movement id is appended
						// once for each DDT, so it shows up in both pairs.
						listaIdMovMagDoppi.add(mappaidDDTidMovMag.get(idDDT));
						listaIdMovMagDoppi.add(mappaidFATTidMovMag.get(idFATT));
					}
				}
			}
			
			System.out.println("count0: "+count0+" count1: "+count1+" count2: "+count2);
			System.out.println("-> : "+listaIdMovMagDoppi.toString());
			System.out.println("FINE ("+(System.currentTimeMillis() - start)+" ms.)");
			conn.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true for null, for the empty string and for text made only of characters that trim
	 * removes; for example "  " gives true and " a " gives false.
	 */
	private static boolean isBlank(String ptext) {
		return ptext == null || ptext.trim().length() == 0;
	}

	/**
	 * Appends one user as an HTML list item, then recurses into each child id, so the output
	 * mirrors the user tree below idUser. A user who cannot be loaded, is listed in
	 * listaIdNoViewFromIdUser, or is not in state 1 produces no markup, and none of that user's
	 * descendants are visited either. All output goes into the shared StringBuilder, which the
	 * caller owns.
	 */
	public static void appendUser(Connection conn, String idUser,
			LinkedList listaIdUserSel, LinkedList listaIdUserDisable,
			LinkedList listaIdNoViewFromIdUser, String tipoSelezione,
			StringBuilder sb, ResourceBundle rb, GestioneUtente gestUte) {
		Utente user = null;
		try {
			// Any exception from the lookup is swallowed and user stays null; a null return from
			// getUtenteFromId also ends here, because the getIdUser call throws inside this same
			// try.
			user = gestUte.getUtenteFromId(conn, idUser, rb);
			// Hiding a user only blocks this node and its subtree; the list is checked with
			// contains, so it must hold values equal to what getIdUser returns.
			if (listaIdNoViewFromIdUser.contains(user.getIdUser())) {
				user = null;
			}
		} catch (Exception e) {

		}
		// Only users whose state id is 1 are drawn; any other state, or a missing state, skips the
		// user and the whole subtree beneath it.
		if (user != null && user.getStato() != null
				&& user.getStato().getId() == 1) {
			sb.append("<li>");
			// Both multi-select modes produce the same markup here; for a user with id 7 and
			// username u1 who is selected, the output is a checkbox with id '7', value 'u1' and
			// the checked attribute, followed by the text u1.
			if ("multiSel".equals(tipoSelezione)
					|| "multiSelIndip".equals(tipoSelezione)) {
				String checkedStr = (listaIdUserSel.contains(user.getIdUser()) == true) ? "checked"
						: "";
				String disableStr = (listaIdUserDisable.contains(user
						.getIdUser()) == true) ? "disabled='disabled'" : "";
				sb.append("<input type='checkbox' id='" + user.getIdUser()
						+ "' value='" + user.getUsername() + "' " + checkedStr
						+ " " + disableStr + " />" + user.getUsername());
			} else if ("singleSel".equals(tipoSelezione)) {
				// Disabled takes precedence over selected: a user in both lists is printed as
				// plain text without the userSelected wrapper.
				if (listaIdUserDisable.contains(user.getIdUser())) {
					sb.append(user.getUsername());
				} else if (listaIdUserSel.contains(user.getIdUser())) {
					sb.append("<NOBR class='userSelected'>");
					sb.append(user.getUsername());
					sb.append("</NOBR>");
				} else {
					sb.append(user.getUsername());
					sb.append(" + ");
				}
			} else {
				sb.append(user.getUsername());
			}
			try {
				// Each child id is cast to String, so getElencoIdFigliFromIdUser must return a
				// list of Strings or the cast throws ClassCastException.
				for (Iterator iter = gestUte.getElencoIdFigliFromIdUser(conn,
						user.getIdUser()).iterator(); iter.hasNext();) {
					String idFiglio = (String) iter.next();
					// Each child gets its own ul element, so two children produce two separate
					// nested lists inside this li, not one shared list.
					sb.append("<ul>");
					appendUser(conn, idFiglio, listaIdUserSel,
							listaIdUserDisable, listaIdNoViewFromIdUser,
							tipoSelezione, sb, rb, gestUte);
					sb.append("</ul>");
				}
			} catch (SQLException sql) {

			}
			sb.append("</li>");
		}
	}

	/**
	 * Renders the user tree rooted at idUser, leaving out descendants that idUser may not see. The
	 * hidden set is every recursive descendant minus the visible users: with descendants {2,3,4}
	 * and visible users {2,4}, only 3 is hidden, and because appendUser skips a whole subtree, 4
	 * also disappears if it sits under 3.
	 */
	private static String getHtmlSelezionaUser(Connection conn,
			LinkedList listaIdUser, LinkedList listaIdUserDisable,
			String tipoSelezione, String idUser, ResourceBundle rb,
			GestioneUtente gestUte) {
		StringBuilder strHtml = new StringBuilder();
		boolean userTrovato = false;
		try {
			LinkedList listaFigli = gestUte
					.getElencoRicorsivoIdFigliFromIdUser(conn, idUser);
			LinkedHashMap mappaFigli_User = gestUte
					.getMappaUtentiFromListaID(conn, listaFigli, rb);
			LinkedHashMap mappaUser_Abilitati = gestUte.getMappaUtentiFromListaID(conn,
					gestUte.getElencoIDUtentiVisibiliFromIdUser(conn, idUser),
					rb);
			// Computed before any rendering; if the visible-user map is empty, the HTML built
			// below is thrown away and replaced by the localized message.
			userTrovato = (mappaUser_Abilitati.size() > 0);
			LinkedList listaIdNoViewFromIdUser = new LinkedList(
					mappaFigli_User.keySet());
			// removeAll matches by equals, so the ids from the two maps must be of the same type
			// for visible users to be taken out of the hidden list.
			listaIdNoViewFromIdUser.removeAll(new LinkedList(
					mappaUser_Abilitati.keySet()));
			appendUser(conn, idUser, listaIdUser, listaIdUserDisable,
					listaIdNoViewFromIdUser, tipoSelezione, strHtml, rb,
					gestUte);
		} catch (SQLException sqlE) {
			sqlE.printStackTrace();
		}
		if (userTrovato == false) {
			// The message text comes from the key user.nessunUser in the bundle, looked up through
			// StringUtility.getStrLocale with an empty string as the third argument.
			strHtml = new StringBuilder(StringUtility.getStrLocale(rb,
					"user.nessunUser", ""));
		}
		return strHtml.toString();
	}

	/**
	 * Prints a map recursively, indenting String values by numTab tab characters. Keys are cast to
	 * String, so any other key type throws ClassCastException.
	 */
	private static void stampaMappa(HashMap mappaKeyValue, int numTab) {
		Iterator iMap = mappaKeyValue.keySet().iterator();
		while (iMap.hasNext()) {
			String key = (String) iMap.next();
			Object value = mappaKeyValue.get(key);
			if (value instanceof String) {
				// The indent applies only to String values; nested maps print their Elenco header
				// with no indent.
				for (int i = 0; i < numTab; i++) {
					System.out.print("	");
				}
				System.out.println(key + " : " + value);
			} else if (value instanceof HashMap) {
				System.out.println("Elenco : ");
				// The pre-increment raises this call's own numTab before recursing, and the reset
				// on the next line then makes later String entries of this same map print with no
				// tabs: entering at 1, an entry before a nested map gets one tab, and one after it
				// gets none.
				stampaMappa(((HashMap) value), ++numTab);
				numTab = 0;
			} else {
				// Values that are neither String nor HashMap print only their class name.
				System.out.println("############### value :" + value.getClass());
			}

		}
	}

	/**
	 * Runs the system command arp -a and copies its output, line by line, to standard output and
	 * its error output to standard error. IOException from starting the process or reading its
	 * streams is printed, not thrown.
	 */
	private static void RealMacAddress() {
		try {
			// Runtime.exec with a single string splits it on whitespace, so the trailing space
			// adds no empty argument.
			Process proc = Runtime.getRuntime().exec(
					"arp -a ");

			BufferedReader stdInput = new BufferedReader(new InputStreamReader(
					proc.getInputStream()));

			BufferedReader stdError = new BufferedReader(new InputStreamReader(
					proc.getErrorStream()));

			String s = null;
			// The loop ends when the process closes its standard output.
			while ((s = stdInput.readLine()) != null) {
				System.out.println(s);
				// Standard error is drained to its end after the first output line; once it has
				// reached end of stream, this inner loop exits at once for every later line.
				while ((s = stdError.readLine()) != null) {
					System.err.println(s);

				}
			}
		} catch (IOException ex) {
			System.err.println(ex);
		}
	}

	/**
	 * Each element must be a String array of at least six entries: [1] is the action code, [2] and
	 * [3] are the Italian and English names, [4] and [5] the Italian and English descriptions. A
	 * shorter array throws ArrayIndexOutOfBoundsException. An SQLException from any insert
	 * propagates and leaves the remaining actions unprocessed.
	 */
	private static boolean insertMultilinguaAzioni(Connection conn,
			LinkedList listaAzioni, GestioneSettaggi gestSet)
			throws SQLException {
		boolean retVal = false;
		for (Iterator iListaAzioni = listaAzioni.iterator(); iListaAzioni
				.hasNext();) {
			String[] array = (String[]) iListaAzioni.next();
			String codicePadre = array[0];
			String codice = array[1];
			String nome = array[2];
			String descrizione = array[4];
			HashMap nomeLingue = new HashMap();
			// Locale.ITALIAN.getLanguage() and Locale.ENGLISH.getLanguage() give "it" and "en", so
			// each map is keyed by those language codes.
			nomeLingue.put(Locale.ITALIAN.getLanguage(), array[2]);
			nomeLingue.put(Locale.ENGLISH.getLanguage(), array[3]);
			HashMap descrLingue = new HashMap();
			descrLingue.put(Locale.ITALIAN.getLanguage(), array[4]);
			descrLingue.put(Locale.ENGLISH.getLanguage(), array[5]);
			// The table name is resolved once per action from the logical name azioni; both label
			// inserts target that same table.
			String nomeTabella = StringUtility.getNomeTable("azioni");
			// Keys are the code plus a suffix: code A1 writes one entry under "A1.nome" and
			// another under "A1.descrizione".
			String chiave = codice + ".nome";
			gestSet.insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
			chiave = codice + ".descrizione";
			gestSet.insertMultilingua(conn, nomeTabella, chiave, descrLingue);
		}
		return retVal;
	}

	/**
	 * Inserts one action row with its parent code, code, name, description and order through a
	 * parameterized statement; only the table name is concatenated into the SQL text. retVal
	 * becomes true once executeUpdate returns, and an SQLException propagates to the caller after
	 * the finally block runs.
	 */
	private static boolean insertAzioni(Connection conn, String codPadre,
			String codice, String nome, String descrizione, int ordine)
			throws SQLException {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO " + StringUtility.getNomeTable("azioni")
					+ " ");
			sb.append("(codPadre, codice, nome, descrizione, ordine) ");
			sb.append("VALUES(?,?,?,?,?)");
			sth = conn.prepareStatement(sb.toString());
			// Parameter positions follow the column list in the INSERT text; reordering either
			// side without the other puts values into the wrong columns.
			sth.setString(1, codPadre);
			sth.setString(2, codice);
			sth.setString(3, nome);
			sth.setString(4, descrizione);
			sth.setInt(5, ordine);
			int rowsInsert = sth.executeUpdate();
			if (rowsInsert >= 0) {
				retVal = true;
			}
		} finally {
			// If prepareStatement threw, sth is still null and close throws NullPointerException,
			// which the empty catch absorbs, so the original SQLException is the one that reaches
			// the caller.
			try {
				sth.close();
			} catch (Exception e) {
			}
			sth = null;
		}
		return retVal;
	}

	/**
	 * Builds an insertion-ordered map whose keys are the list elements and whose values all refer
	 * to the same init object. A null list gives an empty map; duplicates collapse to one key kept
	 * at its first position, so [a, b, a] with init 0 gives {a=0, b=0}.
	 */
	@SuppressWarnings("unchecked")
	public static LinkedHashMap getMappaFromLista(LinkedList lista, Object init) {
		LinkedHashMap retVal = new LinkedHashMap();
		if (lista != null) {
			for (Iterator iter = lista.iterator(); iter.hasNext();) {
				Object obj = iter.next();
				retVal.put(obj, init);
			}
		}
		return retVal;
	}

	/*
	 * Ricollega gli AttivitaDatiObj riferiti ad Articolo agli
	 * AttivitaAssociaObj dell'attivita
	 */
	public static String sistemaDB(Connection conn, boolean eseguiUpdate) {
		// Finds every AttivitaDatiObj that refers to an Articolo, loads its AttivitaDati to learn
		// the activity, and looks among that activity's Articolo associations for the one whose
		// object id matches. On a match the object is repointed to the association's id and type;
		// the database is written only when eseguiUpdate is true, so false gives a dry run whose
		// report shows the planned changes.
		StringBuilder retVal = new StringBuilder();
		try {
			// Incremented for each object for which no matching association is found; it feeds the
			// final non trovati figure.
			int countTrovato = 0;
			GestioneAttivita gestAtt = new GestioneAttivita();
			AttivitaDatiObj attivitaDatiObjSearch = new AttivitaDatiObj();
			attivitaDatiObjSearch.setNomeObjectRif("Articolo");
			LinkedHashMap mappaFiltri = new LinkedHashMap();
			// The search bean goes into the filter map under the key fOggetto; how that key is
			// turned into a query is decided by GestioneAttivita.
			mappaFiltri.put("fOggetto",
					attivitaDatiObjSearch);
			// Ids are fetched first, with idAttivitaDati passed as the fourth argument, and then
			// turned into full objects through a second call.
			LinkedList listaAttivitaDatiObj = gestAtt
					.getElencoAttivitaDatiObjFromListaID(
							conn,
							gestAtt.getElencoIDAttivitaDatiObj(conn,
									mappaFiltri, null,
									"idAttivitaDati"),
							null);
			if (listaAttivitaDatiObj != null) {
				for (Iterator iter = listaAttivitaDatiObj.iterator(); iter
						.hasNext();) {
					AttivitaDatiObj attivitaDatiObj = (AttivitaDatiObj) iter
							.next();
					// Each report entry starts with the current type, the data id and the article
					// id, before any change is applied.
					retVal.append(attivitaDatiObj.getNomeObjectRif() + ","
							+ attivitaDatiObj.getIdAttivitaDati() + ",idARt:"
							+ attivitaDatiObj.getIdObjectRif());
					// cerco attivita
					LinkedList listaId = new LinkedList();
					listaId.add(new Integer(attivitaDatiObj.getIdAttivitaDati()));
					LinkedList listaAttivitaDati = gestAtt
							.getElencoAttivitaDatiFromListaID(conn, listaId,
									null);
					// getFirst throws NoSuchElementException when no AttivitaDati exists for the
					// id; the outer catch then stops the whole loop and the report built so far is
					// returned.
					AttivitaDati attivitaDati = (AttivitaDati) listaAttivitaDati
							.getFirst();
					int idObjectRifNew = 0;
					LinkedList<AttivitaAssociaObj> listaAttivitaAssociaObj = gestAtt
							.getListaObjAssociatiFromIdAttivita(conn,
									attivitaDati.getIdAttivita(), "Articolo");
					for (Iterator iLista = listaAttivitaAssociaObj.iterator(); iLista
							.hasNext();) {
						AttivitaAssociaObj objAssociato = (AttivitaAssociaObj) iLista
								.next();
						// The association stores its object id as a String, so it is parsed before
						// comparing; a non-numeric id throws NumberFormatException and ends the
						// loop through the outer catch. If several associations match, the last
						// one's id wins.
						if (Integer.parseInt(objAssociato.getIdObjectRif()) == attivitaDatiObj
								.getIdObjectRif()) {
							idObjectRifNew = objAssociato.getId();
						}
					}
					// Zero doubles as the not-found marker, so an association whose id is 0 would
					// be counted as not found as well.
					if (idObjectRifNew == 0) {
						countTrovato++;
						retVal.append("<br/>");
						continue;
					}
					// The bean is changed in memory even on a dry run; only the update call below
					// depends on eseguiUpdate.
					attivitaDatiObj.setIdObjectRif(idObjectRifNew);
					attivitaDatiObj.setNomeObjectRif("AttivitaAssociaObj");
					retVal.append("-->idAtt:" + attivitaDati.getIdAttivita()
							+ "," + attivitaDatiObj.getIdAttivitaDati() + ","
							+ attivitaDatiObj.getIdObjectRif());
					retVal.append("<br/>");
					// With eseguiUpdate false, the report lists the planned changes while the
					// stored rows stay as they were.
					if (eseguiUpdate) {
						gestAtt.updateAttivitaDatiObj(conn, attivitaDatiObj,
								false);
					}
				}
			}
			// With 10 objects of which 2 had no match, this appends size:10 non trovati:2.
			retVal.append("size:" + listaAttivitaDatiObj.size() + " non trovati:" + countTrovato);
		} catch (Exception e) {
			// Failures are only printed, so the caller gets a partial report without knowing that
			// processing stopped early.
			e.printStackTrace();
		}
		return retVal.toString();
	}
	
	public static void printDocFattXML(DocFattXML docFattXml){
		// Dati Di Trasmissione
		DocFattXML.DatiTrasmissione dt = docFattXml.getDatiTrasmissione();
		// Every section is read through its getters with no null checks, so a missing section or
		// sub-object throws NullPointerException and stops the dump partway through.
		System.out.println("CodiceDestinatario:"+dt.getCodiceDestinatario());
		System.out.println("Email:"+dt.getEmail());
		System.out.println("FormatoTrasmissione:"+dt.getFormatoTrasmissione());
		System.out.println("IdCodicePiva:"+dt.getIdCodicePiva());
		System.out.println("IdPaese:"+dt.getIdPaese());
		System.out.println("PecDestinatario:"+dt.getPecDestinatario());
		System.out.println("ProgressivoInvio:"+dt.getProgressivoInvio());
		System.out.println("Telefono:"+dt.getTelefono());
		
		// Cedente Prestatore
		DocFattXML.CedentePrestatore cp = docFattXml.getCedentePrestatore();
		// Rows of hashes mark the start of a section; the nested getters below are called again
		// for each field rather than kept in locals.
		System.out.println("CedentePrestatore           :######"); 
		System.out.println("RiferimentoAmministrazione  :"+cp.getRiferimentoAmministrazione()); 
		System.out.println("getEmail                    :"+cp.getContatti().getEmail());
		System.out.println("getFax                      :"+cp.getContatti().getFax());
		System.out.println("getTelefono                 :"+cp.getContatti().getTelefono());
		System.out.println("DatiAnagrafici              :######"); 
		System.out.println("getAlboProfessionale        :"+cp.getDatiAnagrafici().getAlboProfessionale());
		System.out.println("getCodEORI                  :"+cp.getDatiAnagrafici().getCodEORI());
		System.out.println("getCodiceFiscale            :"+cp.getDatiAnagrafici().getCodiceFiscale());
		System.out.println("getCognome                  :"+cp.getDatiAnagrafici().getCognome());
		System.out.println("getDataIscrizioneAlbo       :"+cp.getDatiAnagrafici().getDataIscrizioneAlbo());
		System.out.println("getDenominazione            :"+cp.getDatiAnagrafici().getDenominazione());
		System.out.println("getIdCodicePiva             :"+cp.getDatiAnagrafici().getIdCodicePiva());
		System.out.println("getIdPaese                  :"+cp.getDatiAnagrafici().getIdPaese());
		System.out.println("getNome                     :"+cp.getDatiAnagrafici().getNome());
		System.out.println("getNumeroIscrizioneAlbo     :"+cp.getDatiAnagrafici().getNumeroIscrizioneAlbo());
		System.out.println("getProvinciaAlbo            :"+cp.getDatiAnagrafici().getProvinciaAlbo());
		System.out.println("getRegimeFiscale            :"+cp.getDatiAnagrafici().getRegimeFiscale());
		System.out.println("CodiceDestinatario          :"+cp.getDatiAnagrafici().getTitolo()); 				
		System.out.println("IscrizioneREA               :######"); 
		System.out.println("getTitolo                   :"+cp.getIscrizioneREA().getCapitaleSociale());
		System.out.println("getNumeroREA                :"+cp.getIscrizioneREA().getNumeroREA());
		System.out.println("getSocioUnico               :"+cp.getIscrizioneREA().getSocioUnico());
		System.out.println("getStatoLiquidazione        :"+cp.getIscrizioneREA().getStatoLiquidazione());
		System.out.println("getUfficio                  :"+cp.getIscrizioneREA().getUfficio());
		System.out.println("Sede                        :######"); 
		System.out.println("getCap                      :"+cp.getSede().getCap());
		System.out.println("getComune                   :"+cp.getSede().getComune());
		System.out.println("getIndirizzo                :"+cp.getSede().getIndirizzo());
		System.out.println("getNazione                  :"+cp.getSede().getNazione());
		System.out.println("getNumeroCivico             :"+cp.getSede().getNumeroCivico());
		System.out.println("getProvincia                :"+cp.getSede().getProvincia());
		System.out.println("StabileOrganizzazione       :######"); 
		System.out.println("getCap                      :"+cp.getStabileOrganizzazione().getCap());
		System.out.println("getComune                   :"+cp.getStabileOrganizzazione().getComune());
		System.out.println("getIndirizzo                :"+cp.getStabileOrganizzazione().getIndirizzo());
		System.out.println("getNazione                  :"+cp.getStabileOrganizzazione().getNazione());
		System.out.println("getNumeroCivico             :"+cp.getStabileOrganizzazione().getNumeroCivico());
		System.out.println("getProvincia                :"+cp.getStabileOrganizzazione().getProvincia());
		
		// RappresentanteFiscale
		DocFattXML.RappresentanteFiscale rf = docFattXml.getRappresentanteFiscale();
		// The document-level fiscal representative is printed before the buyer, whose own
		// representative follows further down.
		System.out.println("RappresentanteFiscale       :######");
		System.out.println("getCodEORI                  :"+rf.getCodEORI());
		System.out.println("getCodiceFiscale            :"+rf.getCodiceFiscale());
		System.out.println("getCognome                  :"+rf.getCognome());
		System.out.println("getDenominazione            :"+rf.getDenominazione());
		System.out.println("getIdCodicePiva             "+rf.getIdCodicePiva());
		System.out.println("getIdPaese                  :"+rf.getIdPaese());
		System.out.println("getNome                     :"+rf.getNome());
		System.out.println("getTitolo                   :"+rf.getTitolo());
		
		// CessionarioCommittente
		DocFattXML.CessionarioCommittente cc =  docFattXml.getCessionarioCommittente();
		
		// The buyer block reads its personal data, representative, head office and permanent
		// establishment in turn, each through its own getter.
		System.out.println("CessionarioCommittente      :######");
		System.out.println("getCodEORI                  :"+cc.getDatiAnagrafici().getCodEORI());
		System.out.println("getCodiceFiscale            :"+cc.getDatiAnagrafici().getCodiceFiscale());
		System.out.println("getCognome                  :"+cc.getDatiAnagrafici().getCognome());
		System.out.println("getDenominazione            :"+cc.getDatiAnagrafici().getDenominazione());
		System.out.println("getIdCodicePiva             :"+cc.getDatiAnagrafici().getIdCodicePiva());
		System.out.println("getIdPaese                  :"+cc.getDatiAnagrafici().getIdPaese());
		System.out.println("getNome                     :"+cc.getDatiAnagrafici().getNome());
		System.out.println("getTitolo                   :"+cc.getDatiAnagrafici().getTitolo());
		System.out.println("RappresentanteFiscale       :######");
		System.out.println("getCognome                  :"+cc.getRappresentanteFiscale().getCognome());
		System.out.println("getDenominazione            :"+cc.getRappresentanteFiscale().getDenominazione());
		System.out.println("getIdCodicePiva             :"+cc.getRappresentanteFiscale().getIdCodicePiva());
		System.out.println("getIdPaese                  :"+cc.getRappresentanteFiscale().getIdPaese());
		System.out.println("getNome                     :"+cc.getRappresentanteFiscale().getNome());
		System.out.println("Sede                        :######");
		System.out.println("getCap                      :"+cc.getSede().getCap());
		System.out.println("getComune                   :"+cc.getSede().getComune());
		System.out.println("getIndirizzo                :"+cc.getSede().getIndirizzo());
		System.out.println("getNazione                  :"+cc.getSede().getNazione());
		System.out.println("getNumeroCivico             :"+cc.getSede().getNumeroCivico());
		System.out.println("Sede                        :######");
		System.out.println("getCap                      :"+cc.getStabileOrganizzazione().getCap());
		System.out.println("getComune                   :"+cc.getStabileOrganizzazione().getComune());
		System.out.println("getIndirizzo                :"+cc.getStabileOrganizzazione().getIndirizzo());
		System.out.println("getNazione                  :"+cc.getStabileOrganizzazione().getNazione());
		System.out.println("getNumeroCivico             :"+cc.getStabileOrganizzazione().getNumeroCivico());
		System.out.println("getProvincia                :"+cc.getStabileOrganizzazione().getProvincia());
		
		
		
		// TerzoIntermediarioOSoggettoEmittente
		DocFattXML.TerzoIntermediarioOSoggettoEmittente tz = docFattXml.getTerzoIntermediarioOSoggettoEmittente();
		// The third party is printed field by field, and the issuing party that follows is a
		// single value printed as it stands.
		System.out.println("TerzoIntermediario          :######");
		System.out.println("getCognome                  :"+tz.getCognome());
		System.out.println("getDenominazione            :"+tz.getDenominazione());
		System.out.println("getIdCodicePiva             :"+tz.getIdCodicePiva());
		System.out.println("getIdPaese                  :"+tz.getIdPaese());
		System.out.println("getNome                     :"+tz.getNome());
		System.out.println("getTitolo                   :"+tz.getTitolo());
		
		System.out.println("soggettoEmittente           :"+docFattXml.getSoggettoEmittente());
		
		LinkedList listaFatturaElettronicaBody =docFattXml.getListaFatturaElettronicaBody();
		// The Integer counters are unboxed for each comparison and increment; each body in the
		// list is printed in full before the next one starts.
		Integer index= 0;
		while(index<listaFatturaElettronicaBody.size()) {
		
			System.out.println("FatturaElettronicaBody      :"+index+"    #############");
			// The body list is raw, so each element is cast; any element of another type throws
			// ClassCastException.
			DocFattXML.FatturaElettronicaBody fatturaElettronicaBody=(DocFattXML.FatturaElettronicaBody)listaFatturaElettronicaBody.get(index);
				DocFattXML.FatturaElettronicaBody.DatiGenerali datiGenerali=fatturaElettronicaBody.getDatiGenerali();
				System.out.println("datiGenerali                :######");
							// The general document data holds the stamp duty record and several
							// lists, each printed after its header with a running index.
							DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento datiGeneraliDocumento=datiGenerali.getDatiGeneraliDocumento();
							System.out.println("DatiGeneraliDocumento       :######");
							System.out.println("getArrotondamento           :"+datiGeneraliDocumento.getArrotondamento());
							System.out.println("getArt73                    :"+datiGeneraliDocumento.getArt73());
							System.out.println("getData                     :"+datiGeneraliDocumento.getData());
							System.out.println("getDivisa                   :"+datiGeneraliDocumento.getDivisa());
							System.out.println("ImportoTotaleDoc            :"+datiGeneraliDocumento.getImportoTotaleDocumento());
							System.out.println("getNumero                   :"+datiGeneraliDocumento.getNumero());
							System.out.println("getTipoDocumento            :"+datiGeneraliDocumento.getTipoDocumento());
										// Stamp duty data is a single object, printed without an
										// index.
										DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiBollo datiBollo=datiGeneraliDocumento.getDatiBollo();
										System.out.println("DatiBollo                   :######");
										System.out.println("getBolloVirtuale            :"+datiBollo.getBolloVirtuale());
										System.out.println("getImportoBollo             :"+datiBollo.getImportoBollo());
										// This list and the following discount list are generic,
										// so their elements need no cast; ii is reset to 0 before
										// every list in this body.
										LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale> listaDatiCassaPrevidenziale=datiGeneraliDocumento.getListaDatiCassaPrevidenziale();
										Integer ii = 0;
										while(ii<listaDatiCassaPrevidenziale.size()) {
											System.out.println("DatiCassaPrevidenziale      :"+ii+"    #############");
											DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale datiCassaPrevidenziale=listaDatiCassaPrevidenziale.get(ii);
											System.out.println("getAlCassa                  :"+datiCassaPrevidenziale.getAlCassa());
											System.out.println("getAliquotaIVA              :"+datiCassaPrevidenziale.getAliquotaIVA());
											System.out.println("getImponibileCassa          :"+datiCassaPrevidenziale.getImponibileCassa());
											System.out.println("getImportoContributoCassa   :"+datiCassaPrevidenziale.getImportoContributoCassa());
											System.out.println("getNatura                   :"+datiCassaPrevidenziale.getNatura());
											System.out.println("RiferimentoAmministrazione  :"+datiCassaPrevidenziale.getRiferimentoAmministrazione());
											System.out.println("getRitenuta                 :"+datiCassaPrevidenziale.getRitenuta());
											System.out.println("getTipoCassa                :"+datiCassaPrevidenziale.getTipoCassa());
											ii++;
										}
										LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione> listaScontoMaggiorazioneDGD=datiGeneraliDocumento.getListaScontoMaggiorazione();
										 ii = 0;
										while(ii<listaScontoMaggiorazioneDGD.size()) {
											System.out.println("ScontoMaggiorazione         :"+ii+"    #############");
											DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione scontoMaggiorazione=listaScontoMaggiorazioneDGD.get(ii);
											System.out.println("getImporto                  :"+scontoMaggiorazione.getImporto());
											System.out.println("getPercentuale              :"+scontoMaggiorazione.getPercentuale());
											System.out.println("getTipo                     :"+scontoMaggiorazione.getTipo());
											ii++;
										}
							// The reasons are plain strings, printed one per indexed entry.
							LinkedList<String> listaCausale=datiGeneraliDocumento.getListaCausale();
							ii = 0;
							while(ii<listaCausale.size()) {
								System.out.println("ListaCausale                :"+ii+"    #############");
								System.out.println("causale                     :"+listaCausale.get(ii));
								ii++;
							}
							// Order, contract, agreement, receipt and linked-invoice entries share
							// the same fields and each carries a list of referenced line numbers,
							// printed with the inner counter iii.
							LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto> listaDatiOrdineAcquisto=datiGenerali.getListaDatiOrdineAcquisto();
							ii = 0;
							while (ii<listaDatiOrdineAcquisto.size()) {
								System.out.println("DatiOrdineAcquisto          :"+ii+"    #############");
								DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto datiOrdineAcquisto=listaDatiOrdineAcquisto.get(ii);
								System.out.println("getCodiceCIG                :"+datiOrdineAcquisto.getCodiceCIG());
								System.out.println("getCodiceCUP                :"+datiOrdineAcquisto.getCodiceCUP());
								System.out.println("CodiceCommessaConvenzione   :"+datiOrdineAcquisto.getCodiceCommessaConvenzione());
								System.out.println("getData                     :"+datiOrdineAcquisto.getData());
								System.out.println("getIdDocumento              :"+datiOrdineAcquisto.getIdDocumento());
								System.out.println("getNumItem                  :"+datiOrdineAcquisto.getNumItem());
									LinkedList<Integer> listaRiferimentoNumeroLinea=datiOrdineAcquisto.getListaRiferimentoNumeroLinea();
									// iii is declared inside each while block, so every block gets
									// its own counter starting at 0.
									Integer iii = 0;
									while(iii<listaRiferimentoNumeroLinea.size()) {
										System.out.println("RiferimentoNumeroLinea "+iii+"    :"+listaRiferimentoNumeroLinea.get(iii));
										iii++;
									}
								ii++;
							}
							
							LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto> listaDatiContratto=datiGenerali.getListaDatiContratto();
							ii = 0;
							while (ii<listaDatiContratto.size()) {
								System.out.println("DatiContratto               :"+ii+"    #############");
								DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto datiContratto=listaDatiContratto.get(ii);
								System.out.println("getCodiceCIG                :"+datiContratto.getCodiceCIG());
								System.out.println("getCodiceCUP                :"+datiContratto.getCodiceCUP());
								System.out.println("CodiceCommessaConvenzione   :"+datiContratto.getCodiceCommessaConvenzione());
								System.out.println("getData                     :"+datiContratto.getData());
								System.out.println("getIdDocumento              :"+datiContratto.getIdDocumento());
								System.out.println("getNumItem                  :"+datiContratto.getNumItem());
								LinkedList<Integer> listaRiferimentoNumeroLinea=datiContratto.getListaRiferimentoNumeroLinea();
								Integer iii = 0;
										while(iii<listaRiferimentoNumeroLinea.size()) {
											System.out.println("RiferimentoNumeroLinea "+iii+"    :"+listaRiferimentoNumeroLinea.get(iii));
											iii++;
										}
								ii++;
							}
							LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione> listaDatiConvenzione=datiGenerali.getListaDatiConvenzione();
							ii = 0;
							while (ii<listaDatiConvenzione.size()) {
								System.out.println("DatiConvenzione             :"+ii+"    #############");
								DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione datiConvenzione=listaDatiConvenzione.get(ii);
								System.out.println("getCodiceCIG                :"+datiConvenzione.getCodiceCIG());
								System.out.println("getCodiceCUP                :"+datiConvenzione.getCodiceCUP());
								System.out.println("CodiceCommessaConvenzione   :"+datiConvenzione.getCodiceCommessaConvenzione());
								System.out.println("getData                     :"+datiConvenzione.getData());
								System.out.println("getIdDocumento              :"+datiConvenzione.getIdDocumento());
								System.out.println("getNumItem                  :"+datiConvenzione.getNumItem());
								LinkedList<Integer> listaRiferimentoNumeroLinea=datiConvenzione.getListaRiferimentoNumeroLinea();
								Integer iii = 0;
										while(iii<listaRiferimentoNumeroLinea.size()) {
											System.out.println("RiferimentoNumeroLinea "+iii+"    :"+listaRiferimentoNumeroLinea.get(iii));
											iii++;
										}
								ii++;
							}
							LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione> listaDatiRicezione=datiGenerali.getListaDatiRicezione();
							ii = 0;
							while (ii<listaDatiRicezione.size()) {
								System.out.println("DatiRicezione               :"+ii+"    #############");
								DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiRicezione datiRicezione=listaDatiRicezione.get(ii);
								System.out.println("getCodiceCIG                :"+datiRicezione.getCodiceCIG());
								System.out.println("getCodiceCUP                :"+datiRicezione.getCodiceCUP());
								System.out.println("CodiceCommessaConvenzione   :"+datiRicezione.getCodiceCommessaConvenzione());
								System.out.println("getData                     :"+datiRicezione.getData());
								System.out.println("getIdDocumento              :"+datiRicezione.getIdDocumento());
								System.out.println("getNumItem                  :"+datiRicezione.getNumItem());
								LinkedList<Integer> listaRiferimentoNumeroLinea=datiRicezione.getListaRiferimentoNumeroLinea();
								Integer iii = 0;
										while(iii<listaRiferimentoNumeroLinea.size()) {
											System.out.println("RiferimentoNumeroLinea "+iii+"    :"+listaRiferimentoNumeroLinea.get(iii));
											iii++;
										}
								ii++;
							}
							LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate> listaDatiFattureCollegate=datiGenerali.getListaDatiFattureCollegate();
							ii = 0;
							while (ii<listaDatiFattureCollegate.size()) {
								System.out.println("DatiFattureCollegate        :"+ii+"    #############");
								DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiFattureCollegate datiFattureCollegate=listaDatiFattureCollegate.get(ii);
								System.out.println("getCodiceCIG                :"+datiFattureCollegate.getCodiceCIG());
								System.out.println("getCodiceCUP                :"+datiFattureCollegate.getCodiceCUP());
								System.out.println("CodiceCommessaConvenzione   :"+datiFattureCollegate.getCodiceCommessaConvenzione());
								System.out.println("getData                     :"+datiFattureCollegate.getData());
								System.out.println("getIdDocumento              :"+datiFattureCollegate.getIdDocumento());
								System.out.println("getNumItem                  :"+datiFattureCollegate.getNumItem());
								LinkedList<Integer> listaRiferimentoNumeroLinea=datiFattureCollegate.getListaRiferimentoNumeroLinea();
								Integer iii = 0;
										while(iii<listaRiferimentoNumeroLinea.size()) {
											System.out.println("RiferimentoNumeroLinea "+iii+"    :"+listaRiferimentoNumeroLinea.get(iii));
											iii++;
										}
								ii++;
							}
							

							// Each progress-state entry prints just one field.
							LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL> listaDatiSAL=datiGenerali.getListaDatiSAL();
							ii = 0;
							while (ii<listaDatiSAL.size()) {
								System.out.println("DatiSAL                     :"+ii+"    #############");
								DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiSAL datiSAL=listaDatiSAL.get(ii);
								System.out.println("getCodiceCIG                :"+datiSAL.getRiferimentoFase());
								ii++;
							}
							// Each DDT entry prints its date and number, then the line numbers it
							// refers to.
							LinkedList<DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT> listaDatiDDT=datiGenerali.getListaDatiDDT();
							ii = 0;
							while (ii<listaDatiDDT.size()) {
								System.out.println("DatiDDT                     :"+ii+"    #############");
								DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiDDT datiDDT=listaDatiDDT.get(ii);
								System.out.println("getDataDDT                  :"+datiDDT.getDataDDT());
								System.out.println("getNumeroDDT                :"+datiDDT.getNumeroDDT());
								LinkedList<Integer> listaRiferimentoNumeroLinea=datiDDT.getListaRiferimentoNumeroLinea();
								Integer iii = 0;
										while(iii<listaRiferimentoNumeroLinea.size()) {
											System.out.println("RiferimentoNumeroLinea "+iii+"    :"+listaRiferimentoNumeroLinea.get(iii));
											iii++;
										}
								ii++;
							}
							// The transport data is one object, followed by its carrier and
							// delivery-address sub-objects, which must also be non-null.
							DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto datiTrasporto=datiGenerali.getDatiTrasporto();
							System.out.println("DatiTrasporto               :######");
							System.out.println("getCausaleTrasporto         :"+datiTrasporto.getCausaleTrasporto());				
							System.out.println("getDataInizioTrasporto      :"+datiTrasporto.getDataInizioTrasporto());
							System.out.println("getDataOraConsegna          :"+datiTrasporto.getDataOraConsegna());
							System.out.println("getDataOraRitiro            :"+datiTrasporto.getDataOraRitiro());
							System.out.println("getDescrizione              :"+datiTrasporto.getDescrizione());
							System.out.println("getMezzoTrasporto           :"+datiTrasporto.getMezzoTrasporto());
							System.out.println("getNumeroColli              :"+datiTrasporto.getNumeroColli());
							System.out.println("getPesoLordo                :"+datiTrasporto.getPesoLordo());
							System.out.println("getPesoNetto                :"+datiTrasporto.getPesoNetto());
							System.out.println("getTipoResa                 :"+datiTrasporto.getTipoResa());
							System.out.println("getUnitaMisuraPeso          :"+datiTrasporto.getUnitaMisuraPeso());
							
							//   DatiAnagraficiVettore
							System.out.println("DatiAnagraficiVettore       :######");
							DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.DatiAnagraficiVettore  datiAnagraficiVettore=datiTrasporto.getDatiAnagraficiVettore();
							System.out.println("getCodEORI                  :"+datiAnagraficiVettore.getCodEORI());
							System.out.println("getCodiceFiscale            :"+datiAnagraficiVettore.getCodiceFiscale());
							System.out.println("getCognome                  :"+datiAnagraficiVettore.getCognome());
							System.out.println("getDenominazione            :"+datiAnagraficiVettore.getDenominazione());
							System.out.println("getIdCodicePiva             :"+datiAnagraficiVettore.getIdCodicePiva());
							System.out.println("getIdPaese                  :"+datiAnagraficiVettore.getIdPaese());
							System.out.println("getNome                     :"+datiAnagraficiVettore.getNome());
							System.out.println("getNumeroLicenzaGuida       :"+datiAnagraficiVettore.getNumeroLicenzaGuida());
							System.out.println("getTitolo                   :"+datiAnagraficiVettore.getTitolo());
							System.out.println("indirizzoResa       :######");
							DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiTrasporto.IndirizzoResa indirizzoResa =datiTrasporto.getIndirizzoResa();
							System.out.println("getCap                      :"+indirizzoResa.getCap());
							System.out.println("getComune                   :"+indirizzoResa.getComune());
							System.out.println("getIdPaese                  :"+indirizzoResa.getIdPaese());
							System.out.println("getIndirizzo                :"+indirizzoResa.getIndirizzo());
							System.out.println("getNazione                  :"+indirizzoResa.getNazione());
							System.out.println("getNumeroCivico             :"+indirizzoResa.getNumeroCivico());
							System.out.println("getProvincia                :"+indirizzoResa.getProvincia());
							// The main-invoice reference is a single object that closes the
							// general-data part of this body.
							DocFattXML.FatturaElettronicaBody.DatiGenerali.FatturaPrincipale fatturaPrincipale=datiGenerali.getFatturaPrincipale();
							
							System.out.println("FatturaPrincipale           :######");
							System.out.println("DataFatturaPrincipale       :"+fatturaPrincipale.getDataFatturaPrincipale());
							System.out.println("NumFatturaPrincipale        :"+fatturaPrincipale.getNumeroFatturaPrincipale());
			
			// Line details and summary entries come from raw lists, so each element is cast to its
			// nested type.
			DocFattXML.FatturaElettronicaBody.DatiBeniServizi datiBeniServizi=fatturaElettronicaBody.getDatiBeniServizi();
			System.out.println("DatiBeniServizi             :######");
			
			LinkedList listaDettaglioLinee=datiBeniServizi.getListaDettaglioLinee();
			ii = 0;
			while(ii<listaDettaglioLinee.size()) {
				System.out.println("DettaglioLinee              :"+ii+"    #############");
				DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee dettaglioLinee=(DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee) listaDettaglioLinee.get(ii);
				System.out.println("getAliquotaIVA              :"+dettaglioLinee.getAliquotaIVA());
				System.out.println("getDataFinePeriodo          :"+dettaglioLinee.getDataFinePeriodo());
				System.out.println("getDataInizioPeriodo        :"+dettaglioLinee.getDataInizioPeriodo());
				System.out.println("getDescrizione              :"+dettaglioLinee.getDescrizione());
				System.out.println("getNatura                   :"+dettaglioLinee.getNatura());
				System.out.println("getNumeroLinea              :"+dettaglioLinee.getNumeroLinea());
				System.out.println("getPrezzoTotale             :"+dettaglioLinee.getPrezzoTotale());
				System.out.println("getPrezzoUnitario           :"+dettaglioLinee.getPrezzoUnitario());
				System.out.println("getQuantita                 :"+dettaglioLinee.getQuantita());
				System.out.println("RiferimentoAmministrazione  :"+dettaglioLinee.getRiferimentoAmministrazione());
				System.out.println("getRitenuta                 :"+dettaglioLinee.getRitenuta());
				System.out.println("getTipoCessionePrestazione  :"+dettaglioLinee.getTipoCessionePrestazione());
				System.out.println("getUnitaMisura              :"+dettaglioLinee.getUnitaMisura());
				// Each line carries three inner lists, other management data, article codes and
				// discounts, all printed with iii reset to 0 before each.
				LinkedList listaAltriDatiGestionali=dettaglioLinee.getListaAltriDatiGestionali();
				Integer iii = 0;
				while(iii<listaAltriDatiGestionali.size()) {
					System.out.println("DatiGestionali              :"+iii+"    #############");
					DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali AltriDatiGestionali=(DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.AltriDatiGestionali) listaAltriDatiGestionali.get(iii);
					System.out.println("getRiferimentoData          :"+AltriDatiGestionali.getRiferimentoData());
					System.out.println("getRiferimentoNumero        :"+AltriDatiGestionali.getRiferimentoNumero());
					System.out.println("getRiferimentoTesto         :"+AltriDatiGestionali.getRiferimentoTesto());
					System.out.println("getTipoDato                 :"+AltriDatiGestionali.getTipoDato());
					iii++;
				}
				LinkedList listaCodiceArticolo=dettaglioLinee.getListaCodiceArticolo();
				iii = 0;
				while(iii<listaCodiceArticolo.size()) {
					System.out.println("DatiGestionali              :"+iii+"    #############");
					DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo codiceArticolo=(DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.CodiceArticolo) listaCodiceArticolo.get(iii);
					System.out.println("getCodiceTipo               :"+codiceArticolo.getCodiceTipo());
					System.out.println("getCodiceValore             :"+codiceArticolo.getCodiceValore());
					iii++;
				}
				LinkedList listaScontoMaggiorazione=dettaglioLinee.getListaScontoMaggiorazione();
				iii = 0;
				while(iii<listaScontoMaggiorazione.size()) {
					System.out.println("DatiGestionali              :"+iii+"    #############");
					DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione scontoMaggiorazione=(DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DettaglioLinee.ScontoMaggiorazione) listaScontoMaggiorazione.get(iii);
					System.out.println("getImporto                  :"+scontoMaggiorazione.getImporto());
					System.out.println("getPercentuale              :"+scontoMaggiorazione.getPercentuale());
					System.out.println("getTipo                     :"+scontoMaggiorazione.getTipo());
					iii++;
				}
				
				ii++;
			}
			
			// Summary entries are printed after all line details of this body.
			LinkedList listaDatiRiepilogo=datiBeniServizi.getListaDatiRiepilogo();
			ii = 0;
			while(ii<listaDatiRiepilogo.size()) {
				System.out.println("DatiRiepilogo               :"+ii+"    #############");
				DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo datiRiepilogo=(DocFattXML.FatturaElettronicaBody.DatiBeniServizi.DatiRiepilogo) listaDatiRiepilogo.get(ii);
				System.out.println("getAliquotaIVA              :"+datiRiepilogo.getAliquotaIVA());
				System.out.println("getArrotondamento           :"+datiRiepilogo.getArrotondamento());
				System.out.println("getEsigibilitaIVA           :"+datiRiepilogo.getEsigibilitaIVA());
				System.out.println("getImponibileImporto        :"+datiRiepilogo.getImponibileImporto());
				System.out.println("getImposta                  :"+datiRiepilogo.getImposta());
				System.out.println("getNatura                   :"+datiRiepilogo.getNatura());
				System.out.println("getRiferimentoNormativo     :"+datiRiepilogo.getRiferimentoNormativo());
				System.out.println("getSpeseAccessorie          :"+datiRiepilogo.getSpeseAccessorie());
				ii++;
			}
			
			// The vehicle data is a single object, so it must be non-null even when it carries no
			// values.
			DocFattXML.FatturaElettronicaBody.DatiVeicoli datiVeicoli=fatturaElettronicaBody.getDatiVeicoli();
			System.out.println("DatiVeicoli                :######");
			System.out.println("getData                     :"+datiVeicoli.getData());
			System.out.println("getTotalePercorso           :"+datiVeicoli.getTotalePercorso());
			// Each payment entry prints its conditions, then every payment detail in its inner
			// list.
			LinkedList listaDatiPagamento=fatturaElettronicaBody.getListaDatiPagamento();
			ii = 0;
			while (ii<listaDatiPagamento.size()) {
				System.out.println("DatiPagamento               :"+ii+"    #############");
				DocFattXML.FatturaElettronicaBody.DatiPagamento datiPagamento=(DocFattXML.FatturaElettronicaBody.DatiPagamento) listaDatiPagamento.get(ii);
				System.out.println("getCondizioniPagamento      :"+datiPagamento.getCondizioniPagamento());
						LinkedList listaDettaglioPagamento=datiPagamento.getListaDettaglioPagamento();
						Integer iii=0;
						while (iii<listaDettaglioPagamento.size()) {
								System.out.println("dettaglioPagamento          :"+iii+"    #############");
								DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento dettaglioPagamento=(DocFattXML.FatturaElettronicaBody.DatiPagamento.DettaglioPagamento) listaDettaglioPagamento.get(iii);
								System.out.println("getABI                      :"+dettaglioPagamento.getABI());
								System.out.println("getBIC                      :"+dettaglioPagamento.getBIC());
								System.out.println("getBeneficiario             :"+dettaglioPagamento.getBeneficiario());
								System.out.println("getCAB                      :"+dettaglioPagamento.getCAB());
								System.out.println("getCodUfficioPostale        :"+dettaglioPagamento.getCodUfficioPostale());
								System.out.println("getCodicePagamento          :"+dettaglioPagamento.getCodicePagamento());
								System.out.println("getCognomeQuietanzante      :"+dettaglioPagamento.getCognomeQuietanzante());
								System.out.println("getDataDecorrenzaPenale     :"+dettaglioPagamento.getDataDecorrenzaPenale());
								System.out.println("DataLimitePagaAnticipato    :"+dettaglioPagamento.getDataLimitePagamentoAnticipato());
								System.out.println("DataRifTerminiPagamento     :"+dettaglioPagamento.getDataRiferimentoTerminiPagamento());
								System.out.println("getDataScadenzaPagamento    :"+dettaglioPagamento.getDataScadenzaPagamento());
								System.out.println("getGiorniTerminiPagamento   :"+dettaglioPagamento.getGiorniTerminiPagamento());
								System.out.println("getIBAN                     :"+dettaglioPagamento.getIBAN());
								System.out.println("getImportoPagamento         :"+dettaglioPagamento.getImportoPagamento());
								System.out.println("getIstitutoFinanziario      :"+dettaglioPagamento.getIstitutoFinanziario());
								System.out.println("getModalitaPagamento        :"+dettaglioPagamento.getModalitaPagamento());
								System.out.println("getNomeQuietanzante         :"+dettaglioPagamento.getNomeQuietanzante());
								System.out.println("PenalitaPagamentiRitardati  :"+dettaglioPagamento.getPenalitaPagamentiRitardati());
								System.out.println("gScontoPagamentoAnticipato  :"+dettaglioPagamento.getScontoPagamentoAnticipato());
								System.out.println("getTitoloQuietanzante       :"+dettaglioPagamento.getTitoloQuietanzante());
								System.out.println("getcFQuietanzante           :"+dettaglioPagamento.getCFQuietanzante());
								iii++;
						}
				ii++;
			}
			// Attachments are printed through string concatenation, so each field appears as its
			// toString result.
			LinkedList listaAllegati=fatturaElettronicaBody.getListaAllegati();
			ii = 0;
			while(ii<listaAllegati.size()) {
				System.out.println("Allegati                    :"+ii+"    #############");
				DocFattXML.FatturaElettronicaBody.Allegati allegati=(DocFattXML.FatturaElettronicaBody.Allegati)listaAllegati.get(ii);
				System.out.println("getAlgoritmoCompressione    :"+allegati.getAlgoritmoCompressione());
				System.out.println("getAttachment               :"+allegati.getAttachment());
				System.out.println("getDescrizioneAttachment    :"+allegati.getDescrizioneAttachment());
				System.out.println("getFormatoAttachment        :"+allegati.getFormatoAttachment());
				System.out.println("getNomeAttachment           :"+allegati.getNomeAttachment());
				ii++;
			}
			// Advancing the index moves the dump to the next body; the loop ends after the last
			// one.
			index++;
		}
	}
}
