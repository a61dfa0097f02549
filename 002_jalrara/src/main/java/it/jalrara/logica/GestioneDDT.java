/*
 * Manages transport documents (DDT) stored in the ddt table and their lines stored in DDTarticoli.
 * It covers per-series numbering, filtered search, loading into DocumentoDDT beans, insert, update
 * and delete, validation messages, form and print maps, and PDF rendering. Numbering flows from
 * getUltimoIdDDTInserito through getUltimoContatoreDDTInserito to getNumeroDDT. Loading flows from
 * getElencoIdDDT, which yields ids, to getElencoDDTFromListaID, which builds full beans. Insert
 * and update write the DDT row and then rebuild its destination seat, contabile, article lines and
 * warehouse movement; delete removes them. The class holds no state, and every method works on a
 * caller-supplied Connection that it never closes.
 */
package it.jalrara.logica;

import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ResourceBundle;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.utility.Utility;
import java.util.LinkedList;
import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.CondizionePagamento;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.Imballo;
import it.jalrara.bean.Porto;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Trasportatore;
import it.jalrara.bean.UnitaMisura;
import java.util.Iterator;
import java.util.LinkedHashSet;
import it.jalrara.bean.MovimentoMagazzino;
import java.sql.Statement;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;
import it.jalrara.bean.ArticoloFattura;

/**
 * Raw HashMap, LinkedList and LinkedHashMap types are used throughout, keyed by Integer ids or by
 * form and placeholder names, so raw-type and unchecked warnings are silenced for the whole class.
 * Collaborating Gestione helpers are created inside each call rather than held in fields.
 */
@SuppressWarnings({"rawtypes", "unchecked"})

public class GestioneDDT {

	//Restituisce l'ID dell'ultimo DDT per contatore in assoluto per un gruppo, un tipo ed un anno specificati
	public int getUltimoIdDDTInserito(Connection conn, String gruppo, String tipoDDT, String annoDDT) throws SQLException {
		
		// Returns the id of the DDT with the highest contatore in one numbering series (group,
		// type and possibly year), or -1 when the series has no row with a positive counter.
		PreparedStatement sth = null;
		ResultSet rs = null;

		int retVal = -1;

		try {

			// Year-based numbering stays on unless the BREAK_NUM_DDT setting reads exactly
			// "false", in any case. A missing value (null fails equalsIgnoreCase) or any exception
			// while reading it keeps the per-year break.
			boolean breakNumDDT = true;
			try
			{
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				breakNumDDT = !"false".equalsIgnoreCase(gestConf.getConfigFromChiave(conn,"*","BREAK_NUM_DDT"));
			}
			catch(Exception e)
			{
				breakNumDDT = true;
			}

			//Valori dei parametri della query, nell'ordine dei segnaposto
			List<String> params = new ArrayList<String>();

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE 1=1 ");
			// With the break off, no year condition is added at all, so counters run on across
			// years within a group and type.
			if (breakNumDDT)
			{
				// annoDDT is a two-digit year compared against data, which holds epoch
				// milliseconds, hence the division by 1000 before FROM_UNIXTIME and the '%y'
				// format. An empty annoDDT selects the highest two-digit year present anywhere in
				// the table, whatever the group or type; for stored years '23' and '24' that is
				// '24'.
				if (!"".equals(annoDDT)) {
					sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
					params.add(annoDDT);
				}
				else
				{
					sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ");
					sb.append(" (select max(DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y')) from ").append(StringUtility.getNomeTable("ddt")).append(") ");
				}
			}
			// A null tipoDDT or gruppo drops that condition. An empty string still filters on
			// equality, matching only rows whose column is empty.
			if (tipoDDT != null) {
				sb.append("and tipo = ? ");
				params.add(tipoDDT);
			}
			if (gruppo != null) {
				sb.append("and gruppo = ? ");
				params.add(gruppo);
			}
			
			// Placeholders are bound in the order the conditions were appended, so params must
			// grow in step with the SQL text. The index is i+1 because JDBC parameters start at 1.
			sth = conn.prepareStatement(sb.toString());
			for (int i = 0; i < params.size(); i++)
				sth.setString(i + 1, params.get(i));
			rs = sth.executeQuery();
			
			// The scan starts from 0 and keeps the first row with the strictly largest contatore,
			// so rows with counters of 0 or below are never chosen and retVal stays -1. Example:
			// rows (id 7, counter 3), (id 9, counter 5), (id 4, counter 5) give 9, because the
			// later tie does not replace it.
			int count = 0;
			while (rs.next()) {

				int idDDT = rs.getInt("id");
				int contatore = rs.getInt("contatore");
				
				if (contatore > count)
				{
					retVal = idDDT;
					count = contatore;
				}

			}

		} finally {
			// Statement and result set are closed separately with all errors swallowed. This
			// includes the NullPointerException raised when preparing the statement failed and sth
			// is still null.
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}

	//Restituisce l'ID del DDT per contatore, un gruppo, un tipo ed un anno specificati
	private int getIdDDTFromContatore(Connection conn, int contatore, String gruppo, String tipoDDT, String annoDDT) throws SQLException {
		
		// Looks up a DDT by its exact counter within one series; the neighbour lookups below use
		// it.
		PreparedStatement sth = null;
		ResultSet rs = null;

		int retVal = -1;

		try {

			//Valori dei parametri della query dopo il contatore, nell'ordine dei segnaposto
			List<String> params = new ArrayList<String>();

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE ");
			// The counter takes placeholder 1, so the optional string values are bound from index
			// 2. Unlike getUltimoIdDDTInserito, this method ignores BREAK_NUM_DDT: an empty
			// annoDDT simply drops the year condition.
			sb.append("contatore = ? ");
			if (!"".equals(annoDDT)) {
				sb.append("and DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y') = ? ");
				params.add(annoDDT);
			}
			if (tipoDDT != null) {
				sb.append("and tipo = ? ");
				params.add(tipoDDT);
			}
			if (gruppo != null) {
				sb.append("and gruppo = ? ");
				params.add(gruppo);
			}
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, contatore);
			for (int i = 0; i < params.size(); i++)
				sth.setString(i + 2, params.get(i));
			rs = sth.executeQuery();

			// If several rows share the counter in the same series, the last one returned wins;
			// with no match the result stays -1.
			while (rs.next()) {

				retVal = rs.getInt("id");

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}

	//Restituisce l'ID del DDT precedente al DDT di cui è specificato l'ID
	private int getIdDDTPrecedente(Connection conn, int idDDT, ResourceBundle rb) {

		int retVal = -1;

		try {

			// The whole document is loaded, with related parties and articles, only to read its
			// counter, date, group and type. The previous DDT is the one with counter minus one in
			// the same group, type and two-digit year, so counter 12 in year '24' looks up counter
			// 11. A missing document and any SQLException both yield -1.
			DocumentoDDT docDDT = this.getDocumentoDDTFromId(conn, idDDT, rb);
			if (docDDT != null) {

				int contatorePrecc = docDDT.getContatore() - 1;
				String anno = StringUtility.getYearFromTimeStamp(docDDT.getData(), 2);
				retVal = this.getIdDDTFromContatore(conn, contatorePrecc, docDDT.getGruppo(), docDDT.getTipo(), anno);

			}

		} catch (SQLException sqlE) {

			;

		}

		return retVal;

	}

	//Restituisce l'ID del DDT successivo al DDT di cui è specificato l'ID
	private int getIdDDTSuccessivo(Connection conn, int idDDT, ResourceBundle rb) {

		int retVal = -1;

		try {

			DocumentoDDT docDDT = this.getDocumentoDDTFromId(conn, idDDT, rb);
			if (docDDT != null) {

				// Mirrors getIdDDTPrecedente with counter plus one, so counter 12 looks up 13. A
				// DDT that is last in its series gets -1.
				int contatoreSucc = docDDT.getContatore() + 1;
				String anno = StringUtility.getYearFromTimeStamp(docDDT.getData(), 2);
				retVal = this.getIdDDTFromContatore(conn, contatoreSucc, docDDT.getGruppo(), docDDT.getTipo(), anno);

			}

		} catch (SQLException sqlE) {

			;

		}

		return retVal;

	}

	//Restituisce il contatore del DDT corrispondente all'ultimo documento di quel gruppo, tipo ed anno più alto (l'ultimo in assoluto)
	public int getUltimoContatoreDDTInserito(Connection conn, String gruppo, String tipoDDT, String annoDDT) throws SQLException {

		// Stays 0 when the series has a last id but its counter cannot be read, which makes the
		// next counter 1.
		int retVal = 0;

		//Prelevo l'ultimo ID DDT per gruppo, tipo ed anno
		int ultimoIdDDTInserito = this.getUltimoIdDDTInserito(conn, gruppo, tipoDDT, annoDDT);
		// The counter is read again by id. A negative result, which getContatoreDDTFromId returns
		// when the row is gone, leaves 0.
		if (ultimoIdDDTInserito != -1) {

			int contatore = this.getContatoreDDTFromId(conn, ultimoIdDDTInserito);	
			if (contatore >= 0)
				retVal = contatore;

		}
		//Non ho trovato DDT, probabilmente non esiste per quel gruppo un doc inserito nell'anno specificato
		else {

			// Stays 0 unless the configured start value applies below.
			int numInitDDT = 0;

			//Controllo se esiste un DDT per quel gruppo ed in caso non esista uso il valore di NUMERO_INIT_DDT rimuovendo sempre 1
			//(l'ID iniziale del DDT).
			DocumentoDDT ddtSearch = new DocumentoDDT();
			// The search bean has only its group set explicitly, and getElencoIdDDT is called
			// without a user, so any DDT of that group counts whatever its type, year or owner.
			// With an empty group no group condition is added, so any DDT in the table disables
			// the start value.
			ddtSearch.setGruppo(gruppo);
			if (this.getElencoIdDDT(conn, ddtSearch, null, "and", "").isEmpty()) {				

				GestioneConfigurazione gestConf = new GestioneConfigurazione();

				try {

					// The start value is read from NUMERO_INIT_DDT, or from
					// NUMERO_INIT_DDT_<group> for a non-empty group. It is reduced by one because
					// callers add one to get the next counter: NUMERO_INIT_DDT_A = 100 returns 99,
					// so group A's first DDT gets counter 100. A missing or non-numeric value
					// makes parseInt throw and the result is 0.
					String sep = !"".equals(gruppo) ? "_" : "";					
					String nomeColonnaConfig = "NUMERO_INIT_DDT" + sep + gruppo;
					numInitDDT = Integer.parseInt(gestConf.getConfigFromChiave(conn,"*",nomeColonnaConfig));
					numInitDDT--;

				} catch (Exception e) {

					numInitDDT = 0;

				}

			}

			// Once a group has any DDT, an empty series (a new year or type) returns 0 here and
			// restarts at counter 1. The start value only seeds a group's very first document.
			retVal = numInitDDT;

		}

		return retVal;

	}

	//Restituisce il numero del DDT così come mi deve essere fornito in Emissioni DDT
	public String getNumeroDDT(Connection conn, int contatore, String gruppo, String tipoDDT, String annoDDT) throws SQLException {

		String retVal = "";

		//Riempio con zeri
		try {

			// StringUtility.getStringFill pads the counter with '0' characters to width 4. If that
			// throws, the number starts empty and only the tag, prefix and suffix remain.
			retVal = StringUtility.getStringFill(Integer.toString(contatore), "0", 4);

		} catch (Exception e) { ; }

		//Se è un S.I. anticipo con 'SI'
		String tipo = tipoDDT.equals("SI") ? "SI" : "";

		// tipoDDT must be non-null because equals is called on it above, and only type "SI"
		// contributes a tag. The tag then gains the group: type SI with group A gives "SI-A",
		// another type with group A gives "A", type SI with no group gives "SI", and no SI type
		// and no group give an empty tag.
		tipo += !"".equals(gruppo) ? !"".equals(tipo) ? "-" + gruppo : gruppo : "";

		// A non-empty tag is appended after a slash, so the number reads <padded counter>/SI-A; an
		// empty tag adds nothing.
		retVal += !"".equals(tipo) ? "/" + tipo : "";

		GestioneConfigurazione gestConf = new GestioneConfigurazione();

		//Prefisso
		String prefissoDDT = gestConf.getConfigFromChiave(conn,"*","PREFISSO_DDT");
		// $YYYY must be replaced before $YY because $YY is also the start of $YYYY; the other
		// order would turn $YYYY into the two-digit year followed by "YY". The century is fixed as
		// "20", so with annoDDT "24" a prefix "DDT-$YYYY/" becomes "DDT-2024/". A null setting
		// skips the prefix.
		if (prefissoDDT != null) {

			prefissoDDT = prefissoDDT.replaceAll("\\$YYYY", "20"+annoDDT);
			prefissoDDT = prefissoDDT.replaceAll("\\$YY", annoDDT);
			retVal = prefissoDDT + retVal;

		}

		//Suffisso
		String suffissoDDT = gestConf.getConfigFromChiave(conn,"*","SUFFISSO_DDT");
		// The suffix follows the same substitution rules as the prefix and is appended at the very
		// end.
		if (suffissoDDT != null) {

			suffissoDDT = suffissoDDT.replaceAll("\\$YYYY", "20"+annoDDT);
			suffissoDDT = suffissoDDT.replaceAll("\\$YY", annoDDT);
			retVal += suffissoDDT;

		}
		
		return retVal;

	}		

	//Restituisce il contatore del prossimo DDT con annessa stringa del numero così come deve essere fornito
	public HashMap getNuovoContatoreAndNumeroDDT(Connection conn, int id, String gruppo, String tipo, String anno, ResourceBundle rb) throws SQLException {

		// Both values are returned as Strings under the keys "contatore" and "numero".
		HashMap retVal = new HashMap();

		//Prelevo l'ultimo contatore inserito per un doc di quel tipo e gruppo e nell'anno richiesto
		int nuovoContatore = this.getUltimoContatoreDDTInserito(conn, gruppo, tipo, anno)+1;

		// By default the caller gets the next free counter of the requested series and its
		// formatted number.
		String nuovoNumeroDDT = this.getNumeroDDT(conn, nuovoContatore, gruppo, tipo, anno);

		// For an existing DDT (any id other than -1) whose group, type and two-digit year are
		// unchanged, the stored counter and number are kept, so saving it again does not renumber
		// it. Changing any of the three gives the next free number of the new series. gruppo, tipo
		// and anno must be non-null because equals is called on them.
		if (-1 != id) {

			DocumentoDDT docDDT = this.getDocumentoDDTFromId(conn, id, rb);
			if (docDDT != null) {

				String annoORIG = StringUtility.getYearFromTimeStamp(docDDT.getData(), 2);

				//Se ero in un ddt del medesimo gruppo, tipo ed anno non lo cambio!!! 
				if (gruppo.equals(docDDT.getGruppo()) && tipo.equals(docDDT.getTipo()) && anno.equals(annoORIG)) {

					nuovoContatore = docDDT.getContatore();
					nuovoNumeroDDT = docDDT.getNumero();

				}

			}

		}

		retVal.put("contatore",Integer.toString(nuovoContatore));
		retVal.put("numero",nuovoNumeroDDT);

		return retVal;

	}

	//Verifica se numero e contatore del DDT fornito sono allineati con quanto previsto dall'aggiornamento
	public boolean isNumeroDDTAllineato(Connection conn, DocumentoDDT docDDT, ResourceBundle rb) {

		boolean retVal = false;

		try {

			// The expected values come from getNuovoContatoreAndNumeroDDT. For a saved DDT still
			// in its stored series they are the stored counter and number; otherwise they are the
			// next free ones. The bean matches only if both its counter and its number equal them,
			// and any exception, such as a null number, yields false.
			String annoDDT = StringUtility.getYearFromTimeStamp(docDDT.getData(), 2);
			HashMap mappaNewCount = this.getNuovoContatoreAndNumeroDDT(conn, docDDT.getId(), docDDT.getGruppo(), docDDT.getTipo(), annoDDT, rb);
			int nuovoContatore = Integer.parseInt((String)mappaNewCount.get("contatore"));
			String numeroDDT = (String)mappaNewCount.get("numero");
			if (nuovoContatore == docDDT.getContatore() && docDDT.getNumero().equals(numeroDDT)) {

				retVal = true;

			}

		} catch (Exception e) { retVal = false; }

		return retVal;

	}
	
	//Restituisce la data in formato testo del DDT di cui si passa l'ID
	public String getDataDDTFromId(Connection conn, int id) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;

		String retVal = null;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT data ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			// data holds epoch milliseconds as text. null is returned when no row has the id, and
			// callers treat null as no bound to compare against.
			while (rs.next()) {

				retVal = rs.getString("data");

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}
	
	//Restituisce il contatore del DDT di cui si passa l'ID
	public int getContatoreDDTFromId(Connection conn, int id) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;

		int retVal = -1;

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT contatore ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			// Returns -1 when no row has the id; otherwise returns the counter as stored.
			while (rs.next()) {

				retVal = rs.getInt("contatore");

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}
	
	//Restituisce l'anno ed il link del pdf del DDT di cui si passa l'ID
	public HashMap getAnnoLinkPDFDDTFromId(Connection conn, int id) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;

		HashMap retVal = new HashMap();

		try {

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT anno, linkPDF ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			// The map is empty when no row matches; otherwise "anno" and "linkPDF" hold the stored
			// strings, which may be null.
			while (rs.next()) {

				retVal.put("anno",rs.getString("anno"));
				retVal.put("linkPDF",rs.getString("linkPDF"));

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}
	
	//Restituisce il tipo di destinatario del DDT di cui si passa l'ID
	public String getTipoDestinatarioDDTFromId(Connection conn, int id) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;

		String retVal = new String();

		try {

			//Prelevo la mappa delle causali per capire se gestiscono i ddt
			GestioneSettaggi gestSet = new GestioneSettaggi();
			// All warehouse causali are loaded, keyed by Integer id. They decide whether the
			// recipient is a client or a supplier, which the idDestinatario column alone cannot
			// say.
			LinkedHashMap mappaCausale = gestSet.getElencoCausaliMagazzino(conn, null, false);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idCausaleMagazzino, idDestinatario ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);

			rs = sth.executeQuery();

			while (rs.next()) {

				int idDestinatario = rs.getInt("idDestinatario");
				//Prelevo l'ID primario della causale di magazzino del DDT
				int idCausaleMagazzino = rs.getInt("idCausaleMagazzino") <= 0 ? -1 : rs.getInt("idCausaleMagazzino");
				//Ricavo l'oggetto causale magazzino corrispondente all'ID
				CausaleMagazzino causMag = (CausaleMagazzino)mappaCausale.get(new Integer(idCausaleMagazzino));

				// The result is "Fornitore" or "Cliente" only when the causale manages DDTs, its
				// clienteFornitore code is "for" or "cli", and the recipient id is not -1. A
				// causale id of 0 or below is looked up as -1. In every other case an empty string
				// is returned.
				if (causMag != null) {

					//Controllo se l'oggetto causale di magazzino gestisce i propri DDT
					if (causMag.isForDDT() && "for".equals(causMag.getClienteFornitore()) && -1 != idDestinatario) {

						retVal = "Fornitore";

					}
					else if (causMag.isForDDT() && "cli".equals(causMag.getClienteFornitore()) && -1 != idDestinatario) {

						retVal = "Cliente";

					}

				}

			}

		} finally {
			try { sth.close(); sth = null; } catch (Exception e) { sth = null; }
			try { rs.close(); rs = null; } catch (Exception e) { rs = null; }
		}

		return retVal;

	}
	
	//Restituisce il nome da voler dare all'archivio PDF del DDT corrispondente (es. DDT_I01_13.pdf)
	public String getNomePdfDDT(DocumentoDDT docDDT) {

		String retVal = "DDT.pdf";

		if (docDDT != null) {

			// Slashes in the number become underscores so the number can be part of a file name:
			// number "0012/SI-A" with anno "24" gives "DDT_0012_SI-A_24.pdf". A null document
			// gives "DDT.pdf"; a null number throws.
			String numeroDDT = docDDT.getNumero().replaceAll("/","_");

			retVal = "DDT_" + numeroDDT + "_" + docDDT.getAnno() + ".pdf";

		}

		return retVal;
		
	}



	/*
	 * FUNZIONI DI RECUPERO DATI
	 */
	public LinkedList getElencoIdDDT(
			Connection conn,
			DocumentoDDT ddtSearch,
			Utente utente,
			String operatore,
			String orderBy) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try {
			// Builds one SELECT from the filled fields of ddtSearch, then drops rows the user may
			// not see, returning the remaining DDT ids as Integers.
			LinkedList listaIdUtentiVisibili = null;
			//recupero i permessi dell'utente
			boolean viewCliente = utente != null ? utente.getCodAzioniPermesse().contains("ViewCliente") : true;
			boolean viewFornitore = utente != null ? utente.getCodAzioniPermesse().contains("ViewFornitore") : true;
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaCausale = gestSet.getElencoCausaliMagazzino(conn, null, false);
			if (utente != null) {
				GestioneUtente gestUtente = new GestioneUtente();
				// Owner visibility applies only when a user is given; rows whose owner is not
				// among the user ids returned here are dropped later.
				listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			}
			StringBuilder sb = new StringBuilder();
			//valori delle date passati come parametri della query
			LinkedList parametriData = new LinkedList();
			// owner, idCausaleMagazzino and idDestinatario are selected only for the permission
			// checks after the query.
			sb.append("SELECT ").append("id, idCausaleMagazzino, idDestinatario, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			if (ddtSearch != null) {
				// The operator decides how the filters combine. "and" starts from WHERE 1=1 so
				// each "and cond" narrows; any other value starts from WHERE 1!=1 so each "or
				// cond" widens. With "or" and no filled field no row is returned; with a null
				// ddtSearch there is no WHERE and every row is a candidate.
				if ("and".equalsIgnoreCase(operatore)) {
					sb.append("WHERE 1=1 ");
				} else {
					sb.append("WHERE 1!=1 ");
				}
				String filtroNumero = ddtSearch.getNumero() != null ? ddtSearch.getNumero() : "";
				if (!"".equals(filtroNumero)) {
					sb.append(" ").append(operatore).append(" ");
					// Free-text fields (numero, segueFattura, numeroColli, pesoTotale,
					// annotazioni, vostroRiferimento) are wrapped in '%' on both sides before
					// StringUtility.getSQLString builds the condition. anno, tipo, gruppo and the
					// id fields pass their value unchanged.
					sb.append(StringUtility.getSQLString("numero", "%" + filtroNumero + "%", false, false));
				}
				String filtroAnno = ddtSearch.getAnno() != null ? ddtSearch.getAnno() : "";
				if (!"".equals(filtroAnno)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("anno", filtroAnno, false, false));
				}
				// Type "ALL" or null means no type filter.
				if (ddtSearch.getTipo() != null && !"ALL".equals(ddtSearch.getTipo())) {
					String filtroTipo = ddtSearch.getTipo();
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("tipo", filtroTipo, false, false));
				}
				String filtroGruppo = ddtSearch.getGruppo() != null ? ddtSearch.getGruppo() : "";
				if (!"".equals(filtroGruppo)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("gruppo", filtroGruppo, false, false));
				}
				String filtroData = ddtSearch.getData() != null ? ddtSearch.getData() : "";
				if (!"".equals(filtroData)) {
					// A data containing '-' is a range "from-to" of epoch milliseconds. An empty
					// side becomes 1=1, so the range is open there: "1700000000000-" keeps only
					// the lower bound and "-1710000000000" only the upper one. These are the only
					// values bound as placeholders, collected in parametriData in SQL order.
					if (filtroData.contains("-")) {
						String[] strTmp = filtroData.split("-");
						String fData1 = strTmp.length > 0 ? strTmp[0] : "";
						String fData2 = strTmp.length > 1 ? strTmp[1] : "";
						//ricerca tra le due date
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						if ("".equals(fData1)) {
							sb.append("1=1 ");
						} else {
							sb.append("FROM_UNIXTIME(data/1000) >= FROM_UNIXTIME(?/1000) ");
							parametriData.add(fData1.trim());
						}
						sb.append(" and ");
						if ("".equals(fData2)) {
							sb.append("1=1 ");
						} else {
							sb.append("FROM_UNIXTIME(data/1000) <= FROM_UNIXTIME(?/1000) ");
							parametriData.add(fData2.trim());
						}
						sb.append(" ) ");
					} else {
						// A single value without '-' is passed whole to getSQLString.
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("data", filtroData, false, false));
					}
				}
				//stato
				if (ddtSearch.getStato() != null && ddtSearch.getStato().getId() != -1) {
					String filtroStato = Integer.toString(ddtSearch.getStato().getId());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("statoDDT", filtroStato, false, false));
				}
				// Both -1 and 0 mean no invoice-link filter.
				if (ddtSearch.getIdFattura() != -1 && ddtSearch.getIdFattura() != 0) {
					String filtroIdFattura = Integer.toString(ddtSearch.getIdFattura());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idFattura", filtroIdFattura, false, false));
				}
				//dati fattura
				if (ddtSearch.getNumeroFattura() != null && !"".equals(ddtSearch.getNumeroFattura())) {
					GestioneFatture gestFatt = new GestioneFatture();
					DocumentoFattura searchFatt = new DocumentoFattura();
					searchFatt.setNumero(ddtSearch.getNumeroFattura());
					LinkedList listaIdFatt = gestFatt.getElencoIdFatture(conn, searchFatt, (utente != null ? utente.getIdUser() : null), "and", "");
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idFattura", listaIdFatt, true, false)).append(" ");
				}
				
				//set di vari attributi
				if (ddtSearch.getPorto() != null && ddtSearch.getPorto().getId() != -1) {
					String filtroPorto = Integer.toString(ddtSearch.getPorto().getId());
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idPorto", filtroPorto, false, false));
				}
				String filtroSegueFattura = ddtSearch.getSegueFattura() != null ? ddtSearch.getSegueFattura() : "";
				if (!"".equals(filtroSegueFattura)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("segueFattura", "%" + filtroSegueFattura + "%", false, false));
				}
				String filtroIdVettore1 = "";
				// Carrier ids -1 and 0 count as unset.
				if (ddtSearch.getVettore1() != null && ddtSearch.getVettore1().getId() != -1 && ddtSearch.getVettore1().getId() != 0) {
					filtroIdVettore1 = Integer.toString(ddtSearch.getVettore1().getId());
				}
				String filtroIdVettore2 = "";
				if (ddtSearch.getVettore2() != null && ddtSearch.getVettore2().getId() != -1 && ddtSearch.getVettore2().getId() != 0) {
					filtroIdVettore2 = Integer.toString(ddtSearch.getVettore2().getId());
				}
				// When both carrier filters hold the same id, a DDT matches if that carrier runs
				// either leg (idVettore1 or idVettore2). Different ids are applied as two separate
				// conditions joined by the operator.
				if (filtroIdVettore1.equals(filtroIdVettore2) && !"".equals(filtroIdVettore1)) {
					sb.append(" ").append(operatore).append(" ( ");
					sb.append(StringUtility.getSQLString("idVettore1", filtroIdVettore1, false, false));
					sb.append(" or ");
					sb.append(StringUtility.getSQLString("idVettore2", filtroIdVettore2, false, false));
					sb.append(" ) ");
				} else {
					if (!"".equals(filtroIdVettore1)) {
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("idVettore1", filtroIdVettore1, false, false));
					}
					if (!"".equals(filtroIdVettore2)) {
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("idVettore2", filtroIdVettore2, false, false));
					}
				}
				String filtroDataPartenza1 = ddtSearch.getDataPartenza1() != null ? ddtSearch.getDataPartenza1() : "";
				String filtroDataPartenza2 = ddtSearch.getDataPartenza2() != null ? ddtSearch.getDataPartenza2() : "";
				// Departure timestamps are cut to midnight by formatting them as dd-MM-yyyy and
				// parsing them back, then compared by calendar day in SQL, so any time on the same
				// day matches. As with carriers, two equal values match either leg and different
				// values each filter their own leg. These values are written into the SQL text and
				// take no placeholder.
				if (filtroDataPartenza1.equals(filtroDataPartenza2) && !"".equals(filtroDataPartenza1)) {
					sb.append(" ").append(operatore).append(" ( ");
					String dataSenzaOre = StringUtility.getDataFromTimeStamp(filtroDataPartenza1, "dd-MM-yyyy");
					filtroDataPartenza1 = StringUtility.getTimeStampFromData(dataSenzaOre, "dd-MM-yyyy");
					sb.append("DATE_FORMAT(FROM_UNIXTIME(dataPartenza1/1000), '%d-%m-%Y') ");
					sb.append("=DATE_FORMAT(FROM_UNIXTIME(").append(filtroDataPartenza1).append("/1000), '%d-%m-%Y') ");
					sb.append(" or ");
					dataSenzaOre = StringUtility.getDataFromTimeStamp(filtroDataPartenza2, "dd-MM-yyyy");
					filtroDataPartenza2 = StringUtility.getTimeStampFromData(dataSenzaOre, "dd-MM-yyyy");
					sb.append("DATE_FORMAT(FROM_UNIXTIME(dataPartenza2/1000), '%d-%m-%Y') ");
					sb.append("=DATE_FORMAT(FROM_UNIXTIME(").append(filtroDataPartenza2).append("/1000), '%d-%m-%Y') ");
					sb.append(" ) ");
				} else {
					if (!"".equals(filtroDataPartenza1)) {
						sb.append(" ").append(operatore).append(" ");
						String dataSenzaOre = StringUtility.getDataFromTimeStamp(filtroDataPartenza1, "dd-MM-yyyy");
						filtroDataPartenza1 = StringUtility.getTimeStampFromData(dataSenzaOre, "dd-MM-yyyy");
						sb.append("DATE_FORMAT(FROM_UNIXTIME(dataPartenza1/1000), '%d-%m-%Y') ");
						sb.append("=DATE_FORMAT(FROM_UNIXTIME(").append(filtroDataPartenza1).append("/1000), '%d-%m-%Y') ");
					}
					if (!"".equals(filtroDataPartenza2)) {
						sb.append(" ").append(operatore).append(" ");
						String dataSenzaOre = StringUtility.getDataFromTimeStamp(filtroDataPartenza2, "dd-MM-yyyy");
						filtroDataPartenza2 = StringUtility.getTimeStampFromData(dataSenzaOre, "dd-MM-yyyy");
						sb.append("DATE_FORMAT(FROM_UNIXTIME(dataPartenza2/1000), '%d-%m-%Y') ");
						sb.append("=DATE_FORMAT(FROM_UNIXTIME(").append(filtroDataPartenza2).append("/1000), '%d-%m-%Y') ");
					}
				}
				// Any non-null imballo adds a filter on its id.
				String filtroImballo = ddtSearch.getImballo() != null ? Integer.toString(ddtSearch.getImballo().getId()) : "";
				if (!"".equals(filtroImballo)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idImballo", filtroImballo, false, false));
				}
				String filtroNumeroColli = ddtSearch.getNumeroColli() != null ? ddtSearch.getNumeroColli() : "";
				if (!"".equals(filtroNumeroColli)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("numeroColli", "%" + filtroNumeroColli + "%", false, false));
				}
				String filtroPesoTotale = ddtSearch.getPesoTotale() != null ? ddtSearch.getPesoTotale() : "";
				if (!"".equals(filtroPesoTotale)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("pesoTotale", "%" + filtroPesoTotale + "%", false, false));
				}
				
				String filtroAnnotazioni = ddtSearch.getAnnotazioni() != null ? ddtSearch.getAnnotazioni() : "";
				if (!"".equals(filtroAnnotazioni)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("annotazioni", "%" + filtroAnnotazioni + "%", false, false));
				}
				
				String filtroVostroRiferimento = ddtSearch.getVostroRiferimento() != null ? ddtSearch.getVostroRiferimento() : "";
				if (!"".equals(filtroVostroRiferimento)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("vostroRiferimento", "%" + filtroVostroRiferimento + "%", false, false));
				}
				
				
				String filtroCausaleMagazzino = "";
				if (ddtSearch.getCausaleMagazzino() != null && ddtSearch.getCausaleMagazzino().getId() != -1) {
					filtroCausaleMagazzino = Integer.toString(ddtSearch.getCausaleMagazzino().getId());
				}
				if (!"".equals(filtroCausaleMagazzino)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idCausaleMagazzino", filtroCausaleMagazzino, false, false));
				}
				
				
//	 			Destinatario
				String filtroIdDestinatario = "";
				// idDestinatario holds either a client or a supplier id. The recipient's class
				// therefore selects both the id and the list of causali whose insert type is "cli"
				// or "for".
				LinkedList listaIdCausali = new LinkedList();
				if (ddtSearch.getDestinatario() != null) {
					if (ddtSearch.getDestinatario() instanceof Cliente) {
						filtroIdDestinatario = Integer.toString(((Cliente)ddtSearch.getDestinatario()).getId());
						listaIdCausali = gestSet.getElencoIDCausaliMagazzinoFromTipoInsert(conn, "cli");
					} else if (ddtSearch.getDestinatario() instanceof Fornitore) {
						filtroIdDestinatario = Integer.toString(((Fornitore)ddtSearch.getDestinatario()).getId());
						listaIdCausali = gestSet.getElencoIDCausaliMagazzinoFromTipoInsert(conn, "for");
					}
				}
				if (!"".equals(filtroIdDestinatario)) {
					sb.append(" ").append(operatore).append(" ");
					// Without an explicit causale filter, the recipient id is paired with
					// idCausaleMagazzino being in that causale list, so a client and a supplier
					// sharing a numeric id are not confused. When a causale filter is already
					// present, only the id is added.
					if ("".equals(filtroCausaleMagazzino)) {
						sb.append(" ( ");
						sb.append(StringUtility.getSQLString("idDestinatario", filtroIdDestinatario, false, false)); 
						sb.append(" and ");
						sb.append(StringUtility.getSQLString("idCausaleMagazzino", listaIdCausali, true, false)).append(" ");
						sb.append(" ) ");
					} else {
						sb.append(StringUtility.getSQLString("idDestinatario", filtroIdDestinatario, false, false)); 
					}
				}

				// The agent is always cast to Fornitore.
				String filtroIdAgente = ddtSearch.getAgente() != null ? Integer.toString(((Fornitore)ddtSearch.getAgente()).getId()) : "";
				if (!"".equals(filtroIdAgente)) {
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("idAgente", filtroIdAgente, false, false)); 
				}
			}
			// The default order is id descending, newest first; any other orderBy text is appended
			// as given.
			if (orderBy == null || "".equals(orderBy)) {
				sb.append(" order by id desc ");
			} else {
				sb.append(" order by ").append(orderBy);
			}
			sth = conn.prepareStatement(sb.toString());
			// Only the range dates occupy placeholders, so binding starts at index 1 in their
			// collection order.
			for (int i = 0; i < parametriData.size(); i++) {
				sth.setString(i + 1, (String) parametriData.get(i));
			}
			rs = sth.executeQuery();
			while (rs.next()) {
				String owner = rs.getString("owner");

				int idDDT = rs.getInt("id");
				int idDestinatario = rs.getInt("idDestinatario");
				// Causale ids of 0 or below are looked up under -1.
				int idCausaleMagazzino = rs.getInt("idCausaleMagazzino") <= 0 ? -1 : rs.getInt("idCausaleMagazzino");
				boolean salvaID = true;
				// A row is kept only if two conditions hold. First, when a user is given, its
				// owner must be among the user's visible ids. Second, for a DDT whose causale
				// manages supplier or client documents with a set recipient, the user must hold
				// ViewFornitore or ViewCliente respectively.
				if (listaIdUtentiVisibili != null) {
					if (!StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner)) {
						salvaID = false;
					}
				}
				//controllo l'idDestinatario se esistono i permessi
				CausaleMagazzino causMag = (CausaleMagazzino)mappaCausale.get(idCausaleMagazzino);
				if (causMag != null) {
					if (causMag.isForDDT() && "for".equals(causMag.getClienteFornitore()) && -1 != idDestinatario) {
						if (!viewFornitore) {
							salvaID = false;
						}
					} else if (causMag.isForDDT() && "cli".equals(causMag.getClienteFornitore()) && -1 != idDestinatario) {
						if (!viewCliente) {
							salvaID = false;
						}
					}
				}
				
				if (salvaID) {
					retVal.add(new Integer(idDDT));
				}
			}
		} finally {
			// The statement is closed first and the result set in a nested finally; failures of
			// both are swallowed.
			try {
				sth.close(); sth = null;
			} catch (Exception e) {
				sth = null;
			} finally {
				try {
					rs.close(); rs = null;
				} catch (Exception e) {
					rs = null;
				}
			}
		}
		return retVal;
	}
	
	public LinkedList getElencoIdDDTFromIdFattura( Connection conn, int idFattura, String idUser) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try
		{
			// A null idUser disables owner filtering, so every DDT linked to the invoice is
			// returned, newest id first.
			LinkedList listaIdUtentiVisibili = null;
			if(idUser != null)
			{
			    GestioneUtente gestUtente = new GestioneUtente();
				listaIdUtentiVisibili = gestUtente.getElencoIDUtentiVisibiliFromIdUser( conn, idUser );
			}
            
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append( "id, owner " );
			sb.append( "FROM " ).append( StringUtility.getNomeTable( "ddt" ) ).append( " " );
			sb.append( "WHERE idFattura = ? " );
			sb.append( " order by id desc " );
            
    		sth = conn.prepareStatement( sb.toString() );
    		sth.setInt( 1, idFattura );
    		
			rs = sth.executeQuery();
			while( rs.next() )
			{
				String owner = rs.getString( "owner" );

				int idDDT = rs.getInt( "id" );
				if( listaIdUtentiVisibili != null )
				{
					if( StringUtility.isOwnerPresenteInLista( listaIdUtentiVisibili, owner ))
					{
						retVal.add(new Integer( idDDT ));
					}
				}
				else
				{
					retVal.add(new Integer( idDDT ));
				}
			}
		}
		finally
		{
			try{ sth.close(); sth = null; } catch( Exception e ){ sth = null; }
			try{ rs.close(); rs= null; } catch( Exception e ){ rs = null; }
		}
		return retVal;
	}
	
	public HashMap getStrNumeroDDTRifFromListaIdFattura( Connection conn, LinkedList listaIDFattura ) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		// The map is replaced by the one Utility.getMappaFromLista builds from the invoice ids
		// with "" as its second argument. Invoices with no DDT keep whatever value that call
		// assigned them.
		retVal = Utility.getMappaFromLista(listaIDFattura, "");
		
		try
		{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ").append( "idFattura, numero " );
			sb.append( "FROM " ).append( StringUtility.getNomeTable( "ddt" ) ).append( " " );
			sb.append( "WHERE " ).append( StringUtility.getSQLString( "idFattura", listaIDFattura, true, false ) ).append( " " );
            
    		sth = conn.prepareStatement( sb.toString() );
			rs = sth.executeQuery();
			while( rs.next() )
			{
				Integer idFattura = rs.getInt( "idFattura" );
				// Spaces become &nbsp; and numbers are joined with ",<br />" for HTML display:
				// invoice 5 with DDT numbers "12 A" then "13" yields "12&nbsp;A,<br />13". The
				// order within an invoice is whatever the query returns, since it has no ORDER BY.
				String numero = rs.getString( "numero" ).replaceAll(" ", "&nbsp;");
				String strNumeriDDT = retVal.get( idFattura ) != null ? (String)retVal.get( idFattura ) : "";
				strNumeriDDT += (strNumeriDDT.equals( "" ) ? numero : ",<br />" + numero );
				retVal.put( idFattura, strNumeriDDT );
			}
		}
		finally
		{
			try{ sth.close(); sth = null; } catch( Exception e ){ sth = null; }
			try{ rs.close(); rs= null; } catch( Exception e ){ rs = null; }
		}
		return retVal;
	}



	public LinkedList getElencoDDTFromListaID(
			Connection conn, 
			LinkedList listaID, 
			ResourceBundle rb
			) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try {
			// Works in two passes over the same id list. The first pass collects the ids of
			// related parties; the second builds one DocumentoDDT per row from lookup maps loaded
			// once for the whole list.
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			GestioneSede gestSede = new GestioneSede();
			GestioneContabile gestCont = new GestioneContabile();
			GestioneFatture gestFatt = new GestioneFatture();
			GestioneSettaggi gestSet = new GestioneSettaggi();

			// Imballi, states, porti, causali, destination seats and contabile records are loaded
			// in bulk. Seats and contabile are looked up below by DDT id.
			LinkedHashMap mappaImballo = gestSet.getElencoImballi(conn, rb, true);

			HashMap mappaStati = this.getElencoStatoDDT(rb);
			HashMap mappaPorto = gestConf.getElencoPorto(rb);

			LinkedHashMap mappaCausale = gestSet.getElencoCausaliMagazzino(conn, rb, true);

			HashMap mappaSediDestinazione = gestSede.getMappaSedeFromListaIdSede(conn, 
					gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "DDT", "SEDE_DESTINAZIONE"));

			HashMap mappaContabile = gestCont.getMappaContabileFromListaIdContabile(conn, 
					gestCont.getElencoIdContabileFromListaIdObjRif(conn, listaID, "DDT"), rb);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT idAgente, idDestinatario, idCausaleMagazzino, idVettore1, idVettore2 ");
			sb.append("FROM ").append( StringUtility.getNomeTable("ddt") ).append(" ");
			sb.append("WHERE ").append( StringUtility.getSQLString("id", listaID, true, false) ).append(" ");

			// The sets drop duplicates, so each client, supplier or carrier is loaded once. Agents
			// and supplier recipients share the supplier set.
			LinkedHashSet<Integer> listaIdFornitori = new LinkedHashSet<Integer>(); /* Lista che contiene: Fornitori, Agenti */
			LinkedHashSet<Integer> listaIdClienti = new LinkedHashSet<Integer>(); /* Lista che contiene: Clienti */
			LinkedHashSet<Integer> listaIdTrasportatori = new LinkedHashSet<Integer>(); /* Lista che contiene 2 differenti tipi di dati: Vettore1 e Vettore2 */

			sth = conn.prepareStatement( sb.toString() );
			rs = sth.executeQuery();

			CausaleMagazzino causale;
			while( rs.next() ) {
				// The causale decides where the recipient id goes: "for" sends it to suppliers,
				// "cli" to clients, and a causale that does not manage DDTs adds neither. The
				// agent and both carrier ids are added for every row, unset ones included.
				causale = (CausaleMagazzino) mappaCausale.get( rs.getInt("idCausaleMagazzino") );
				listaIdFornitori.add( rs.getInt("idAgente") );
					
				int idDestinatario = rs.getInt("idDestinatario");
				if( causale.isForDDT() && "for".equals(causale.getClienteFornitore()) ) {
						listaIdFornitori.add( idDestinatario );
				} else if( causale.isForDDT() && "cli".equals(causale.getClienteFornitore()) ) {
						listaIdClienti.add( idDestinatario );
				}
				listaIdTrasportatori.add( rs.getInt("idVettore1") );
				listaIdTrasportatori.add( rs.getInt("idVettore2") );
			}
			// The first cursor is closed before the variables are reused for the second query.
			try { rs.close(); } catch( Exception ex ) { }
			try { sth.close(); } catch( Exception ex ) { }

			/* Si caricano solo i clienti, i fornitori (anche agenti) e i trasportatori associati ai DDT */
			GestioneClienti gestCli = new GestioneClienti();
			GestioneFornitori gestForn = new GestioneFornitori();
			GestioneTrasportatori gestTrasp = new GestioneTrasportatori();
			// Only the collected parties are fetched, one call per kind, instead of one query per
			// DDT.
			LinkedHashMap mappaClienti = gestCli.getMappaClientiFromListaID(conn, new LinkedList(listaIdClienti), rb);
			LinkedHashMap mappaFornitori = gestForn.getMappaFornitoriFromListaID(conn, new LinkedList(listaIdFornitori), rb);
			HashMap mappaTrasportatori = gestTrasp.getElencoTrasportatoriFromListaID(conn, new LinkedList(listaIdTrasportatori), rb);

			sb = new StringBuilder();
			sb.append("SELECT id, numero, contatore, tipo, data, gruppo, statoDDT, idPorto, idCausaleMagazzino, ");
			sb.append("segueFattura, generaMovMag, idVettore1, dataPartenza1, idVettore2, dataPartenza2, idImballo, ");
			sb.append("numeroColli, pesoTotale, annotazioni, vostroRiferimento, idAgente, idDestinatario, ");
			sb.append("linkPDF, idFattura, owner, ownerModifica, timeStampModifica, timeStampCreazione  ");
			sb.append("FROM ").append( StringUtility.getNomeTable("ddt") ).append(" ");
			sb.append("WHERE ").append( StringUtility.getSQLString("id", listaID, true, false) ).append(" ");
			// FIELD(id, ...) returns rows in the order of listaID, so callers receive documents in
			// the order they asked for them, not by id.
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");

			sth = conn.prepareStatement( sb.toString() );
			rs = sth.executeQuery();
			while( rs.next() ) {

				DocumentoDDT docDDT = new DocumentoDDT();
				docDDT.setId( rs.getInt("id") );
				docDDT.setNumero( rs.getString("numero") );
				docDDT.setContatore( rs.getInt("contatore") );
				docDDT.setTipo( rs.getString("tipo") );
				docDDT.setData( rs.getString("data") );
				docDDT.setGruppo( rs.getString("gruppo") );
				// Ids of 0 or below are normalised to -1 before each lookup; a missing key leaves
				// that property null.
				int idStatoDDT = rs.getInt("statoDDT") <= 0 ? -1 : rs.getInt("statoDDT");
				docDDT.setStato( (Stato) mappaStati.get(idStatoDDT) );
				int idPorto = rs.getInt("idPorto") <= 0 ? -1 : rs.getInt("idPorto");
				docDDT.setPorto( (Porto) mappaPorto.get(idPorto) );
				int idCausaleMagazzino = rs.getInt("idCausaleMagazzino") <= 0 ? -1 : rs.getInt("idCausaleMagazzino");
				docDDT.setCausaleMagazzino( (CausaleMagazzino) mappaCausale.get( idCausaleMagazzino ) );
				docDDT.setSegueFattura( rs.getString("segueFattura") );
				docDDT.setGeneraMovMag( rs.getString("generaMovMag") );

				// A positive carrier id takes the loaded carrier. Zero or a negative code is kept
				// on an empty Trasportatore so special values survive loading; getMappaReplaceDDT
				// prints -2 as the sender and -3 as the recipient.
				int idVettore1 = rs.getInt("idVettore1");
				if( idVettore1 > 0 ) {
					docDDT.setVettore1( (Trasportatore) mappaTrasportatori.get(idVettore1) );
				} else {
					docDDT.setVettore1( new Trasportatore() );
					docDDT.getVettore1().setId( idVettore1 );
				}

				docDDT.setDataPartenza1( rs.getString("dataPartenza1") );

				int idVettore2 = rs.getInt("idVettore2");
				if( idVettore2 > 0 ) {
					docDDT.setVettore2( (Trasportatore) mappaTrasportatori.get(idVettore2) );
				} else {
					docDDT.setVettore2( new Trasportatore() );
					docDDT.getVettore2().setId( idVettore2 );
				}

				docDDT.setDataPartenza2( rs.getString("dataPartenza2") );
				int idImballo = rs.getInt("idImballo") <= 0 ? -1 : rs.getInt("idImballo");
				docDDT.setImballo( (Imballo) mappaImballo.get(idImballo) );
				docDDT.setNumeroColli( rs.getString("numeroColli") );
				docDDT.setPesoTotale( rs.getString("pesoTotale") );
				docDDT.setAnnotazioni( rs.getString("annotazioni") );
				docDDT.setVostroRiferimento( rs.getString("vostroRiferimento") );
				// The agent is looked up by its raw id among the loaded suppliers.
				docDDT.setAgente( (Fornitore) mappaFornitori.get(rs.getInt("idAgente")) );

				int idDestinatario = rs.getInt("idDestinatario");
				// The recipient is typed by the causale, as in the first pass. With a causale that
				// does not manage DDTs it stays unset.
				if( docDDT.getCausaleMagazzino().isForDDT() && "for".equals(docDDT.getCausaleMagazzino().getClienteFornitore()) ) {
					docDDT.setDestinatario( (Fornitore) mappaFornitori.get(idDestinatario) );
				} else if( docDDT.getCausaleMagazzino().isForDDT() && "cli".equals(docDDT.getCausaleMagazzino().getClienteFornitore()) ) {
					docDDT.setDestinatario( (Cliente) mappaClienti.get(idDestinatario) );
				}

				docDDT.setContabile( (Contabile) mappaContabile.get(docDDT.getId()) );
				docDDT.setSedeDestinazione( (Sede) mappaSediDestinazione.get(docDDT.getId()) );
				docDDT.setLinkPDF( rs.getString("linkPDF") );
				docDDT.setIdFattura( rs.getInt("idFattura") );
				// The invoice number defaults to "-". It costs one extra query for each DDT whose
				// idFattura is not -1.
				docDDT.setNumeroFattura("-");
				if( docDDT.getIdFattura() != -1 ) {
					docDDT.setNumeroFattura( gestFatt.getNumeroFatturaFromId(conn, docDDT.getIdFattura()) );
				}
				docDDT.setOwner( rs.getString("owner") );
				docDDT.setOwnerModifica( rs.getString("ownerModifica") );
				docDDT.setTimeStampModifica( rs.getString("timeStampModifica") );
				docDDT.setTimeStampCreazione( rs.getString("timeStampCreazione") );
				
				// Article lines are loaded with one more query per DDT.
				docDDT.setMappaArticoli( this.getElencoArticoliDDTfromIdDDT(conn, docDDT.getId(), rb) );
				retVal.add( docDDT );
			}

		} finally {
			// Both closes are wrapped so that neither failure escapes the finally block.
			try { try { sth.close(); sth = null; } catch( Exception ex ) { sth = null; } } finally { sth = null; } 
			try { try { rs.close(); rs = null; } catch( Exception ex ) { rs = null; } } finally { rs = null; } 			
		}

		return retVal;
	}



	public LinkedHashMap getMappaUnisciDDTperFatturaListaID(
			Connection conn, 
			LinkedList listaID, 
			ResourceBundle rb
			) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();

		// Groups DDTs that can be invoiced together: same recipient, recipient kind, payment
		// condition and computed payment dates.
		try {			
			GestioneSettaggi gestSet = new GestioneSettaggi();
			GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
			
			LinkedHashMap mappaCausaleDDT = gestSet.getElencoCausaliMagazzino(conn, rb, true);
			// Payment conditions are loaded once for all rows and looked up by the contabile's
			// condition id.
			HashMap mappaCondPay = gestCond.getElencoCondizioniPagamento(conn, -1, null, null, false, rb);
			
			// The inner join with contabile (nomeObjectRif 'DDT') means a DDT without a contabile
			// row is not grouped at all.
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ddt.id as id, ddt.idDestinatario as idDestinatario, ddt.data as data, ");
			sb.append("ddt.idCausaleMagazzino as idCausale, ddt.data as dataDDT,  ");
			sb.append("cont.idCondizioniPagamento as idCondizioniPagamento ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" as ddt, ")
							  .append(StringUtility.getNomeTable("contabile")).append(" as cont ");
			sb.append("WHERE ");
			sb.append(" cont.nomeObjectRif='DDT' and cont.idObjectRif=ddt.id ");
			sb.append(" and ").append(StringUtility.getSQLString("ddt.id", listaID, true, false)).append(" ");
			// Sorting pads data to 15 characters with zeros so timestamp strings compare like
			// numbers, newest first within each recipient and payment condition.
			sb.append(" order by ddt.idDestinatario DESC, cont.idCondizioniPagamento DESC, lpad(ddt.data,15,'0') DESC ");

			sth = conn.prepareStatement( sb.toString() );
			rs = sth.executeQuery();
			while( rs.next() ) {
				
				int idDDT = rs.getInt("id");
				int idDestinatario = rs.getInt("idDestinatario");
				int idCondPay = rs.getInt("idCondizioniPagamento");
				String dataDDT = rs.getString("dataDDT");
				
				CausaleMagazzino causaleMag = (CausaleMagazzino) mappaCausaleDDT.get( rs.getInt("idCausale") );
				String tipo = (causaleMag != null) ? causaleMag.getClienteFornitore() : "";
				// Due dates are computed from the payment condition and the DDT date, then turned
				// into text, so DDTs whose terms fall on the same dates share a key.
				String strDatePay = gestCond.getStringFromDateTerminiPagamento(
						gestCond.getTerminiPagamento( (CondizionePagamento) mappaCondPay.get(idCondPay), dataDDT) );
				
				// Ogni riga di DDT per ogni destinatario, per ogni condizione di pagamento, per ogni data.
				String unire = strDatePay + "_" + idDestinatario + "_" + tipo + "_" + idCondPay;
				// The key format is <dates>_<recipient id>_<cli|for>_<condition id>, and a missing
				// causale leaves the kind part empty. Each DDT id is appended to its key's list in
				// query order, and the LinkedHashMap keeps keys in first-seen order.
				LinkedList listaIdDDT = (LinkedList) retVal.get(unire);
				if( listaIdDDT == null ) {
					listaIdDDT = new LinkedList();
				}
				listaIdDDT.add( idDDT );
				retVal.put(unire, listaIdDDT);
			}
			
		} finally {
			try { try { sth.close(); sth = null; } catch( Exception ex ) { sth = null; } } finally { sth = null; } 
			try { try { rs.close(); rs = null; } catch( Exception ex ) { rs = null; } } finally { rs = null; } 			
		}

		return retVal;
	}



	/**
	 * @param conn
	 * @param listaID
	 * @return MappaIDStrRif, dove la chiave principale è idDDT
	 * @throws SQLException
	 */
	public LinkedHashMap getMappaIDStrRifUnisciDDTperFatturaListaID(
			Connection conn, 
			LinkedList listaID, 
			ResourceBundle rb
			) throws SQLException {
		
		// Turns the groups into per-DDT references: each group gets the next number from 1, and
		// each member gets its position k/n within the group.
		LinkedHashMap retVal = new LinkedHashMap();
		int rif = 0;
		LinkedHashMap mappaIdUniti = this.getMappaUnisciDDTperFatturaListaID(conn, listaID, rb);
		Iterator iMappaUniti = mappaIdUniti.keySet().iterator();
		while( iMappaUniti.hasNext() ) {

			String key = (String) iMappaUniti.next();
			LinkedList listaIdUniti = (LinkedList) mappaIdUniti.get(key);
			// Example: a first group with DDTs 10, 11 and 12 gives 10 -> [1, "1/3"], 11 -> [1,
			// "2/3"], 12 -> [1, "3/3"]. A second group holding only 20 gives 20 -> [2, "1/1"].
			rif++;

			if( listaIdUniti != null ) {				
				int numeroTot = listaIdUniti.size();
				int numeroDDT = 0;
				Iterator iLista = listaIdUniti.iterator();
				while( iLista.hasNext() ) {
					Integer idDDT = (Integer) iLista.next();
					numeroDDT++;
					LinkedList listaDettaglio = new LinkedList();
					listaDettaglio.add( rif );
					listaDettaglio.add( numeroDDT + "/" + numeroTot );
					retVal.put( idDDT, listaDettaglio );
				}
			}
		}
		return retVal;
	}
	
	public DocumentoDDT getDocumentoDDTFromId(
			Connection conn, 
			int id, 
			ResourceBundle rb
			) throws SQLException {

		// Returns null when no document has the id; otherwise returns the single bean built by
		// getElencoDDTFromListaID.
		DocumentoDDT retVal = null;
		LinkedList listaID = new LinkedList();
		listaID.add( id );
		LinkedList listaDDT = this.getElencoDDTFromListaID(conn, listaID, rb);
		if( listaDDT != null && !listaDDT.isEmpty() ) {
			retVal = (DocumentoDDT) listaDDT.getFirst();
		}

		return retVal;
	}

	public DocumentoDDT getDocumentoDDTDemo(Connection conn, ResourceBundle rb) throws SQLException {

		// Builds an unsaved sample document for template previews, filled with fixed sample values
		// except for the numbering and the carriers, which come from the database.
		DocumentoDDT retVal = new DocumentoDDT();

		retVal.setData( Long.toString(System.currentTimeMillis()) );

		String anno = StringUtility.getYearFromTimeStamp( retVal.getData(), 2 );

		// The counter is the next free one for empty group and type in the current two-digit year.
		int nuovoContatore = this.getUltimoContatoreDDTInserito(conn, "", "", anno) + 1;
		retVal.setContatore( nuovoContatore );
		retVal.setNumero( this.getNumeroDDT(conn, nuovoContatore, "", "", anno) );
		retVal.setTipo( "STANDARD" );

		CausaleMagazzino causaleMagazzino = new CausaleMagazzino();
		causaleMagazzino.setCodice("S-VEND");
		causaleMagazzino.setNome("Scarico per vendita");
		retVal.setCausaleMagazzino( causaleMagazzino );
		retVal.setAnnotazioni( "Annotazioni su Fattura" );
		retVal.setVostroRiferimento( "Nome Cognome" );
		retVal.setAgente( null );
		
		Porto porto = new Porto();
		porto.setNome( StringUtility.getStrLocale(rb, "portoPartenza.nome", "") );
		retVal.setPorto( porto );
		
		Cliente cliente = new Cliente();
		cliente.setCodice( "00001" );
		cliente.setCodiceFiscale("ABCDEF12G34H567I");
		cliente.setCognome("Cognome");
		cliente.setMail("mail@mail.it");
		cliente.setNome("nome");
		cliente.setNote("note cliente");
		Sede sedeLegaleCli = new Sede();
		sedeLegaleCli.setIndirizzo("via indirizzo");
		sedeLegaleCli.setCitta("nome Citta");
		sedeLegaleCli.setCap("12345");
		sedeLegaleCli.setProvincia("AB");
		sedeLegaleCli.setTelefono("012.345.678");
		sedeLegaleCli.setFax("012.345.678");
		sedeLegaleCli.setNazione("Italia");
		sedeLegaleCli.setMail("mailEsempio@telecom.com");
		sedeLegaleCli.setMobile("012.345.678");
		sedeLegaleCli.setRiferimento("riferimento");
		cliente.setSedeLegale(sedeLegaleCli);
		
		retVal.setDestinatario( cliente );
		
		Contabile contabile = new Contabile();
		contabile.setBanca("Nome Banca Cliente");
		contabile.setIban("IT12A3456789000000000987654");
		contabile.setAbi("00000");
		contabile.setCab("00000");
		AliquotaIva aliquotaIva = new AliquotaIva();
		aliquotaIva.setNome("20%");
		aliquotaIva.setCodice("20%");
		contabile.setAliquotaIva( aliquotaIva );
		CondizionePagamento condPay = new CondizionePagamento();
		condPay.setCodice("RIBA 30 + 30 gg");
		contabile.setCondizioniPagamento( condPay );
		retVal.setContabile( contabile );
		
		retVal.setNumeroColli( "12" );
		retVal.setPesoTotale( "10 kg." );
		
		Imballo imballo = new Imballo();
		imballo.setNome("Scatole");
		retVal.setImballo( imballo );
		
		retVal.setDataPartenza1( Long.toString(System.currentTimeMillis()) );
		retVal.setDataPartenza2( Long.toString(System.currentTimeMillis()) );
		
		Sede sedeDestinazione = new Sede();
		sedeDestinazione.setIndirizzo("via indirizzo");
		sedeDestinazione.setCitta("nome Citta");
		sedeDestinazione.setCap("12345");
		sedeDestinazione.setProvincia("AB");
		sedeDestinazione.setTelefono("012.345.678");
		sedeDestinazione.setFax("012.345.678");
		sedeDestinazione.setNazione("Italia");
		sedeDestinazione.setMail("mailEsempio@telecom.com");
		sedeDestinazione.setMobile("012.345.678");
		sedeDestinazione.setRiferimento("riferimento");
		retVal.setSedeDestinazione( sedeDestinazione );
		
		retVal.setVettore1( null );
		retVal.setVettore2( null );
		
		GestioneTrasportatori gestTrasp = new GestioneTrasportatori();
		HashMap mappaTrasportatori = gestTrasp.getElencoTrasportatoriFromListaID( conn,
				gestTrasp.getElencoIdTrasportatoriFromKey(conn, null, null, null, rb),
				rb);
		// The first two carriers the map iteration yields fill vettore1 and vettore2; the break
		// stops after the second.
		Iterator iter = mappaTrasportatori.keySet().iterator();
		while( iter.hasNext() ) {
			Trasportatore trasp = (Trasportatore) mappaTrasportatori.get(iter.next());
			if( retVal.getVettore1() != null ) {
				retVal.setVettore2( trasp );
				break;
			} else {
				retVal.setVettore1( trasp );
			}
		}
		// Missing carriers get codes -2 and -3, which getMappaReplaceDDT prints as sender and
		// recipient.
		if( retVal.getVettore1() == null ) {
			retVal.setVettore1( new Trasportatore() );
			retVal.getVettore1().setId( -2 );
		}
		if( retVal.getVettore2() == null ) {
			retVal.setVettore2( new Trasportatore() );
			retVal.getVettore2().setId( -3 );
		}
		
		UnitaMisura um = new UnitaMisura();
		um.setCodice( "pz." );
		
		ArticoloDDT artDDT = new ArticoloDDT();
		artDDT.setTipo("ARTICOLO");
		artDDT.setCodiceArticolo( "316A612" );
		artDDT.setDescrizione( "Descrizione Primo Articolo" );
		artDDT.setUnitaMisura( um );
		artDDT.setQta( 1.0 );

		ArticoloDDT artDDT2 = new ArticoloDDT();
		artDDT2.setTipo("ARTICOLO");
		artDDT2.setCodiceArticolo( "43t34tw" );
		artDDT2.setDescrizione( "Descrizione Secondo Articolo" );
		artDDT2.setUnitaMisura( um );
		artDDT2.setQta( 3.0 );
		
		// Sample lines are keyed like stored articles, by warehouse 1 and article 1 or 2.
		LinkedHashMap listaArticoli = new LinkedHashMap();
		listaArticoli.put( StringUtility.getKeyMappaArticolo(1, 1), artDDT );
		listaArticoli.put( StringUtility.getKeyMappaArticolo(1, 2), artDDT2 );
		retVal.setMappaArticoli(listaArticoli);

		return retVal;
	}


	public int getIdDDTFromNumero(Connection conn, String numeroDDT) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		
		int retVal = -1;
		
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM " + StringUtility.getNomeTable("ddt") + " ");
			sb.append("WHERE numero = ?");
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, numeroDDT);
			
			rs = sth.executeQuery();
			
			// Numbers are not unique across years or groups, so with several matches the last row
			// read wins; the result is -1 when none matches.
			while (rs.next()) {
				retVal = rs.getInt("id");
			}
			
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
			try {	rs.close(); rs = null; } catch (Exception e2) {	rs = null; }
		}
		
		
		return retVal;
	}
	
	public DocumentoDDT getDocumentoDDTFromNumero(Connection conn, String numeroDDT, ResourceBundle rb) throws SQLException {
		
		// The id from getIdDDTFromNumero, -1 included, goes straight to getDocumentoDDTFromId.
		int idDDT = this.getIdDDTFromNumero(conn, numeroDDT);
		
		DocumentoDDT retVal = this.getDocumentoDDTFromId(conn, idDDT, rb);
		

		return retVal;
	}
	

	public int insertDocumentoDDTReturnID(Connection conn, DocumentoDDT documentoDDT) throws SQLException {
		
		// Inserts the DDT row, then writes its children under the generated id.
		PreparedStatement sthInsert = null;
		
		int retVal = -1;
		
		try {

			// The 28 placeholders follow the column list; null sub-objects are stored as -1.
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO " + StringUtility.getNomeTable("ddt") + " ");
			sb.append("(numero, contatore, tipo, data, anno, gruppo, statoDDT, idFattura, idPorto, idCausaleMagazzino, segueFattura, ");
			sb.append("generaMovMag, idVettore1, dataPartenza1, idVettore2, dataPartenza2, idImballo, numeroColli, pesoTotale, annotazioni, ");
			sb.append("vostroRiferimento, idAgente, idDestinatario, linkPDF, ");
			sb.append("owner, ownerModifica, timeStampModifica, timeStampCreazione) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString(), Statement.RETURN_GENERATED_KEYS);
			
			sthInsert.setString(1, documentoDDT.getNumero());
			sthInsert.setInt(2, documentoDDT.getContatore());
			sthInsert.setString(3, documentoDDT.getTipo());
			sthInsert.setString(4, documentoDDT.getData());
			sthInsert.setString(5, documentoDDT.getAnno());
			sthInsert.setString(6, documentoDDT.getGruppo());
			sthInsert.setInt(7, documentoDDT.getStato() != null ? documentoDDT.getStato().getId() : -1);
			sthInsert.setInt(8, documentoDDT.getIdFattura());
			sthInsert.setInt(9, documentoDDT.getPorto() != null ? documentoDDT.getPorto().getId() : -1);
			sthInsert.setInt(10, documentoDDT.getCausaleMagazzino() != null ? documentoDDT.getCausaleMagazzino().getId() : -1);
			sthInsert.setString(11, documentoDDT.getSegueFattura());
			sthInsert.setString(12, documentoDDT.getGeneraMovMag());
			sthInsert.setInt(13, documentoDDT.getVettore1() != null ? documentoDDT.getVettore1().getId() : -1);
			sthInsert.setString(14, documentoDDT.getDataPartenza1());
			sthInsert.setInt(15, documentoDDT.getVettore2() != null ? documentoDDT.getVettore2().getId() : -1);
			sthInsert.setString(16, documentoDDT.getDataPartenza2());
			sthInsert.setInt(17, documentoDDT.getImballo() != null ? documentoDDT.getImballo().getId() : -1);
			sthInsert.setString(18, documentoDDT.getNumeroColli());
			sthInsert.setString(19, documentoDDT.getPesoTotale());
			sthInsert.setString(20, documentoDDT.getAnnotazioni());
			sthInsert.setString(21, documentoDDT.getVostroRiferimento());
			sthInsert.setInt(22, documentoDDT.getAgente() != null ? ((Fornitore)documentoDDT.getAgente()).getId() : -1);
			
			int idDestinatario = -1;
			// The recipient column takes the client or supplier id, or -1 otherwise.
			if (documentoDDT.getDestinatario() != null) {
				if (documentoDDT.getDestinatario() instanceof Cliente) {
					idDestinatario = ((Cliente)documentoDDT.getDestinatario()).getId();
				} else if (documentoDDT.getDestinatario() instanceof Fornitore) {
					idDestinatario = ((Fornitore)documentoDDT.getDestinatario()).getId();
				}
			}
			
			sthInsert.setInt(23, idDestinatario);
			sthInsert.setString(24, documentoDDT.getLinkPDF());
			sthInsert.setString(25, documentoDDT.getOwner());
			sthInsert.setString(26, documentoDDT.getOwnerModifica());
			// Creation and modification stamps are both set to the current time, ignoring those on
			// the bean.
			sthInsert.setString(27, Long.toString(System.currentTimeMillis()));
			sthInsert.setString(28, Long.toString(System.currentTimeMillis()));
			
			// The generated key becomes the id; it stays -1 if nothing was inserted.
			int rowsInsert = sthInsert.executeUpdate();
			if (rowsInsert > 0) {
				ResultSet rs = sthInsert.getGeneratedKeys();
				while (rs.next()) {
					retVal = rs.getInt(1);
				}
			}
			
			// Child rows are written only for a new row: the destination seat and contabile are
			// deleted by id and inserted, then the article lines are added. The method returns the
			// new id, -2 if the seat or contabile insert reported failure (the DDT row remains),
			// or -1.
			if (retVal >= 0) {
				
				boolean result = true;
				
				// The id is written back on the bean so that the children and the caller share it.
				documentoDDT.setId(retVal);
				
				GestioneSede gestSede = new GestioneSede();
				gestSede.deleteSedeFromObj(conn, documentoDDT.getId(), "DDT", "SEDE_DESTINAZIONE");
				if (documentoDDT.getSedeDestinazione() != null) {
					documentoDDT.getSedeDestinazione().setIdObjectRif(documentoDDT.getId());
					documentoDDT.getSedeDestinazione().setNomeObjectRif("DDT");
					documentoDDT.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
					boolean resultSede = gestSede.insertSede(conn, documentoDDT.getSedeDestinazione());
					if (!resultSede) {
						result = false;
					}
				}
				
				
				GestioneContabile gestCont = new GestioneContabile();
				gestCont.deleteContabileFromObj(conn, documentoDDT.getId(), "DDT");
				if (documentoDDT.getContabile() != null) {
					documentoDDT.getContabile().setIdObjectRif(documentoDDT.getId());
					documentoDDT.getContabile().setNomeObjectRif("DDT");
					
					boolean resultContabile = gestCont.insertContabile(conn, documentoDDT.getContabile());
					if (!resultContabile) {
						result = false;
					}
				}
				
				if (documentoDDT.getMappaArticoli() != null && !documentoDDT.getMappaArticoli().isEmpty()) {
					int posizione = 0;
					Iterator iCar = documentoDDT.getMappaArticoli().keySet().iterator();
					while (iCar.hasNext()) {
						ArticoloDDT artDDT = (ArticoloDDT)documentoDDT.getMappaArticoli().get(iCar.next());
						artDDT.setIdDDT(documentoDDT.getId());
						// posizione advances only after a successful insert, so stored positions
						// run 0, 1, 2 and so on without gaps. Lines are inserted in map iteration
						// order, and a failed line does not change the returned value.
						artDDT.setPosizione(posizione);
						boolean resultArticoloDDT = insertArticoloDDT(conn, artDDT);
						if (resultArticoloDDT) {
							posizione++;
						}
					}
					
					// A warehouse movement is generated only when generaMovMag is "SI", the state
					// is not 6 (statoDDTAnnullato) and the DDT has articles, since this check sits
					// inside the articles block. getStato() must be non-null when generaMovMag is
					// "SI". The movement is stored only if it has lines.
					if ("SI".equals(documentoDDT.getGeneraMovMag()) && documentoDDT.getStato().getId() != 6) {
						GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
						MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromDDT(conn, documentoDDT);
						if (movMag != null && !movMag.getMappaArticoli().isEmpty()) {
							int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
							movMag.setId(idMovimento);
						}
					}
					
				}
				
				
				if (!result) {
					retVal = -2;
				}
				
			}
			
		} finally {
			try {	sthInsert.close(); sthInsert = null; } catch (Exception e2) {	sthInsert = null; }
		}
		
		return retVal;
	}
	
	
	public boolean sbloccaDocumentoDDT(Connection conn, int idDDT, String idOwner, ResourceBundle rb) throws SQLException {
		
		boolean retVal = false;
		
		// The DDT must exist. A DDT in state 6 is moved to state 4 through a full update, so
		// updateDocumentoDDT also regenerates its warehouse movement, and its timestamp check uses
		// the value just loaded. Any other DDT only gets state 4 and the owner written.
		DocumentoDDT docDDT = getDocumentoDDTFromId(conn, idDDT, rb);
		if (docDDT.getStato() != null && docDDT.getStato().getId() == 6) {
			docDDT.setOwnerModifica(idOwner);
			docDDT.setStato(this.getStatoDDTFromId(4, rb));
			retVal = this.updateDocumentoDDT(conn, docDDT);
		} else {
			retVal = this.setIDStatoDocumentoDDT(conn, idDDT, 4, idOwner);
		}
		
		return retVal;
	}
	
	
	public boolean setLinkPDFDocumentoDDT(Connection conn, int idDDT, String linkPdfDDT, String idOwner) throws SQLException {
		
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
		try {
			
			// Sets only linkPDF and ownerModifica. Unlike updateDocumentoDDT, it neither checks
			// nor refreshes timeStampModifica.
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("ddt") + " set " );
			sb.append("linkPDF=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, linkPdfDDT);
			sth.setString(2, idOwner);
			sth.setInt(3, idDDT);
			
			// Returns true when at least one row changed.
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
		}
		
		return retVal;
	}
	
	
	public boolean setIdFatturaDocumentoDDT(Connection conn, int idDDT, int idFattura, String idOwner) throws SQLException {
		
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
		try {
			
			// Sets only idFattura and ownerModifica, with no timestamp check or refresh; the
			// result is true when a row matched.
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("ddt") + " set " );
			sb.append("idFattura=?, ownerModifica=? ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idFattura);
			sth.setString(2, idOwner);
			sth.setInt(3, idDDT);
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
		}
		
		return retVal;
	}
	
	
	public boolean setIDStatoDocumentoDDT(Connection conn, int idDDT, int idStato, String idOwner) throws SQLException {
		
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
		try {
			
			// Sets only statoDDT and ownerModifica. Child rows and the warehouse movement are left
			// as they are.
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("ddt") + " set " );
			sb.append("statoDDT=?, ownerModifica=?  ");
			sb.append("WHERE id = ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idStato);
			sth.setString(2, idOwner);
			sth.setInt(3, idDDT);
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
		}
		
		return retVal;
	}
	

	public boolean updateDocumentoDDT(Connection conn, DocumentoDDT documentoDDT) throws SQLException {
		
		PreparedStatement sth = null;
		
		boolean retVal = false;
		
		try {
			
			// the row is updated only if its timeStampModifica still matches the one read
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE " + StringUtility.getNomeTable("ddt") + " set " );
			sb.append("numero=?, contatore=?, tipo=?, data=?, anno=?, gruppo=?, statoDDT=?, idFattura=?, idPorto=?, idCausaleMagazzino=?, ");
			sb.append("segueFattura=?, generaMovMag=?, idVettore1=?, dataPartenza1=?, idVettore2=?, ");
			sb.append("dataPartenza2=?, idImballo=?, numeroColli=?, ");
			sb.append("pesoTotale=?, annotazioni=?, vostroRiferimento=?, idAgente=?, idDestinatario=?, linkPDF=?, ");
			sb.append("ownerModifica=?, timeStampModifica=? ");
			sb.append("WHERE id = ? and timeStampModifica=? ");
			sth = conn.prepareStatement(sb.toString());
			
			// Placeholders 1 to 26 carry the new values, 27 the id, and 28 the timestamp the
			// caller read.
			sth.setString(1, documentoDDT.getNumero());
			sth.setInt(2, documentoDDT.getContatore());
			sth.setString(3, documentoDDT.getTipo());
			sth.setString(4, documentoDDT.getData());
			sth.setString(5, documentoDDT.getAnno());
			sth.setString(6, documentoDDT.getGruppo());
			sth.setInt(7, documentoDDT.getStato() != null ? documentoDDT.getStato().getId() : -1);
			sth.setInt(8, documentoDDT.getIdFattura());
			sth.setInt(9, documentoDDT.getPorto() != null ? documentoDDT.getPorto().getId() : -1);
			sth.setInt(10, documentoDDT.getCausaleMagazzino() != null ? documentoDDT.getCausaleMagazzino().getId() : -1);
			sth.setString(11, documentoDDT.getSegueFattura());
			sth.setString(12, documentoDDT.getGeneraMovMag());
			sth.setInt(13, documentoDDT.getVettore1() != null ? documentoDDT.getVettore1().getId() : -1);
			sth.setString(14, documentoDDT.getDataPartenza1());
			sth.setInt(15, documentoDDT.getVettore2() != null ? documentoDDT.getVettore2().getId() : -1);
			sth.setString(16, documentoDDT.getDataPartenza2());
			sth.setInt(17, documentoDDT.getImballo() != null ? documentoDDT.getImballo().getId() : -1);
			sth.setString(18, documentoDDT.getNumeroColli());
			sth.setString(19, documentoDDT.getPesoTotale());
			sth.setString(20, documentoDDT.getAnnotazioni());
			sth.setString(21, documentoDDT.getVostroRiferimento());
			sth.setInt(22, documentoDDT.getAgente() != null ? ((Fornitore)documentoDDT.getAgente()).getId() : -1);
			
			int idDestinatario = -1;
			if (documentoDDT.getDestinatario() != null) {
				if (documentoDDT.getDestinatario() instanceof Cliente) {
					idDestinatario = ((Cliente)documentoDDT.getDestinatario()).getId();
				} else if (documentoDDT.getDestinatario() instanceof Fornitore) {
					idDestinatario = ((Fornitore)documentoDDT.getDestinatario()).getId();
				}
			}
			
			sth.setInt(23, idDestinatario);
			sth.setString(24, documentoDDT.getLinkPDF());
			sth.setString(25, documentoDDT.getOwnerModifica());
			// The new timeStampModifica is not copied to the bean. Updating the same bean again
			// therefore matches no row and returns false until the bean is reloaded.
			sth.setString(26, Long.toString(System.currentTimeMillis()));
			sth.setInt(27, documentoDDT.getId());
			sth.setString(28, documentoDDT.getTimeStampModifica());
			
			int rowsUpdate = sth.executeUpdate();
			if (rowsUpdate != 0) {
				retVal = true;
			}
			
			// Children are rebuilt only when the row matched. The seat, contabile and article
			// lines are deleted and reinserted, then the movement tagged "DDT" for this id is
			// deleted and regenerated. Failures of these inserts do not change the result.
			if (retVal) {
				GestioneSede gestSede = new GestioneSede();
				gestSede.deleteSedeFromObj(conn, documentoDDT.getId(), "DDT", "SEDE_DESTINAZIONE");
				if (documentoDDT.getSedeDestinazione() != null) {
					documentoDDT.getSedeDestinazione().setIdObjectRif(documentoDDT.getId());
					documentoDDT.getSedeDestinazione().setNomeObjectRif("DDT");
					documentoDDT.getSedeDestinazione().setTipo("SEDE_DESTINAZIONE");
					gestSede.insertSede(conn, documentoDDT.getSedeDestinazione());
				}
				
				GestioneContabile gestCont = new GestioneContabile();
				gestCont.deleteContabileFromObj(conn, documentoDDT.getId(), "DDT");
				if (documentoDDT.getContabile() != null) {
					documentoDDT.getContabile().setIdObjectRif(documentoDDT.getId());
					documentoDDT.getContabile().setNomeObjectRif("DDT");
					gestCont.insertContabile(conn, documentoDDT.getContabile());
				}
				
				deleteArticoliDDTFromIdDDT(conn, documentoDDT.getId());
			
				if (documentoDDT.getMappaArticoli() != null && !documentoDDT.getMappaArticoli().isEmpty()) {
					int posizione = 0;
					Iterator iCar = documentoDDT.getMappaArticoli().keySet().iterator();
					while (iCar.hasNext()) {
						ArticoloDDT artDDT = (ArticoloDDT)documentoDDT.getMappaArticoli().get(iCar.next());

						artDDT.setIdDDT(documentoDDT.getId());
						artDDT.setPosizione(posizione);
						boolean resultArticolo = insertArticoloDDT(conn, artDDT);
						if (resultArticolo) {
							posizione++;
						}
					}
				}
				
				GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
				gestMov.deleteMovimentoMagazzino(conn, documentoDDT.getId(), "DDT");
				
				// Unlike the insert, the movement here is regenerated even when the articles map
				// is empty, under the same "SI" and state-6 rule.
				if ("SI".equals(documentoDDT.getGeneraMovMag()) && documentoDDT.getStato().getId() != 6) {
					MovimentoMagazzino movMag = gestMov.getMovimentoMagazzinoFromDDT(conn, documentoDDT);
					if (movMag != null && !movMag.getMappaArticoli().isEmpty()) {
						int idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
						movMag.setId(idMovimento);
					}
				}
				
			}
			
		} finally {
			try {	sth.close(); sth = null; } catch (Exception e2) {	sth = null; }
		}
		
		return retVal;
	}

	
	
	public boolean deleteDocumentoDDT(Connection con, int id) {
		boolean retVal = false;
		PreparedStatement st = null;
        try {
    		// The DDT row is deleted first, and children are cleaned up only if it existed; both
    		// seat kinds, SEDE_LEGALE and SEDE_DESTINAZIONE, are removed.
    		String sql = "delete from "+StringUtility.getNomeTable("ddt")+" where id=? ";
        	st = con.prepareStatement(sql);
        	st.setInt(1, id);
        	int i = st.executeUpdate(); 
        	if(i>0) {
        		retVal = true;
        		//DELETE IF EXISTS SEDE_LEGALE
                GestioneSede gestSede=new GestioneSede();
                gestSede.deleteSedeFromObj(con, id, "DDT", "SEDE_LEGALE");
                //DELETE IF EXISTS SEDE_DESTINAZIONE
                gestSede.deleteSedeFromObj(con, id, "DDT", "SEDE_DESTINAZIONE");
                // deleteArticoliDDTFromIdDDT returns true only when it removed at least one line,
                // so the movement and contabile are deleted only for DDTs that had articles. SQL
                // errors are printed, and the result reflects only whether the DDT row was
                // deleted.
                boolean result=deleteArticoliDDTFromIdDDT(con, id);
                //DELETE MOVIMENTO MAGAZZINO AND CONTABILE
            	if(result) {
            		GestioneMovimentiMagazzino gestMov=new GestioneMovimentiMagazzino();
                	gestMov.deleteMovimentoMagazzino(con, id, "DDT");
                	GestioneContabile gestCont=new GestioneContabile();
                	gestCont.deleteContabileFromObj(con, id, "DDT");
            	}
            }
        } catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { st.close(); st = null; } catch (Exception ignore) { st = null; }
        }
        
          	
		return retVal;

	}
	
	public boolean deleteArticoliDDTFromIdDDT(Connection con, int idDDT) {
		boolean retVal = false;
		PreparedStatement st = null;
        try {
    		String sql = "delete from "+StringUtility.getNomeTable("DDTarticoli")+" where idDDT=? ";
        	st = con.prepareStatement(sql);
        	st.setInt(1, idDDT);
        	int i = st.executeUpdate(); 
        	// Returns false both when the DDT had no lines and on error.
        	if(i>0) retVal = true;
        } catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try { st.close(); st = null; } catch (Exception ignore) { st = null; }
        }
		return retVal;
	}
	
	public HashMap getMappaDatiDDTPerForm(DocumentoDDT documentoDDT) throws SQLException {
		HashMap retVal = new HashMap();
		
		if(documentoDDT!=null) {
			// Keys are form field names. Optional parts (porto, causale, carriers, imballo, state,
			// agent, recipient, seat, contabile) are left out entirely when null, while plain
			// fields are put even when null.
			retVal.put("idDDT", Integer.toString(documentoDDT.getId()));
			retVal.put("numeroDDT", documentoDDT.getNumero());
			retVal.put("contatoreDDT", Integer.toString(documentoDDT.getContatore()));
			retVal.put("tipoDDT", documentoDDT.getTipo());
			retVal.put("annoDDT", documentoDDT.getAnno());
			retVal.put("gruppoDDT", documentoDDT.getGruppo());			
			retVal.put("dataDDT",documentoDDT.getData());
			if (documentoDDT.getPorto() != null) retVal.put("idPortoDDT", Integer.toString(documentoDDT.getPorto().getId()));
			if (documentoDDT.getCausaleMagazzino() != null) retVal.put("idCausaleMagazzinoDDT", Integer.toString(documentoDDT.getCausaleMagazzino().getId()));			
			retVal.put("segueFatturaDDT", documentoDDT.getSegueFattura());
			retVal.put("generaMovMagDDT", documentoDDT.getGeneraMovMag());
			if (documentoDDT.getVettore1() != null) retVal.put("idVettore1DDT", Integer.toString(documentoDDT.getVettore1().getId()));
			retVal.put("dataPartenza1DDT", documentoDDT.getDataPartenza1());
			if (documentoDDT.getVettore2() != null) retVal.put("idVettore2DDT", Integer.toString(documentoDDT.getVettore2().getId()));
			retVal.put("dataPartenza2DDT", documentoDDT.getDataPartenza2());
			if (documentoDDT.getImballo() != null) retVal.put("idImballoDDT", Integer.toString(documentoDDT.getImballo().getId()));
			retVal.put("numeroColliDDT", documentoDDT.getNumeroColli());		
			retVal.put("pesoTotaleDDT", documentoDDT.getPesoTotale());			
			retVal.put("annotazioniDDT", documentoDDT.getAnnotazioni());
			retVal.put("vostroRiferimentoDDT", documentoDDT.getVostroRiferimento());
			if (documentoDDT.getStato() != null) retVal.put("statoDDT", Integer.toString(documentoDDT.getStato().getId()));
			retVal.put("idFatturaDDT", Integer.toString(documentoDDT.getIdFattura()));
			retVal.put("numeroFatturaDDT", documentoDDT.getNumeroFattura());
			if (documentoDDT.getAgente() != null) {
				retVal.put("idAgenteDDT", Integer.toString(((Fornitore)documentoDDT.getAgente()).getId()));
				retVal.put("codiceAgenteDDT", ((Fornitore)documentoDDT.getAgente()).getCodice());
				retVal.put("nomeAgenteDDT", ((Fornitore)documentoDDT.getAgente()).getNome());
				retVal.put("cognomeAgenteDDT", ((Fornitore)documentoDDT.getAgente()).getCognome());
			}
			// Client and supplier recipients fill the same six keys.
			if (documentoDDT.getDestinatario() != null) {
				if (documentoDDT.getDestinatario() instanceof Cliente) {
					Cliente destinatario = ((Cliente)documentoDDT.getDestinatario());
					retVal.put("idDestinatarioDDT", Integer.toString(destinatario.getId()));
					retVal.put("codiceDestinatarioDDT", destinatario.getCodice());
					retVal.put("nomeDestinatarioDDT", destinatario.getNome());
					retVal.put("cognomeDestinatarioDDT", destinatario.getCognome());
					retVal.put("mailDestinatarioDDT", destinatario.getMail());
					retVal.put("pIVA_CFDestinatarioDDT", destinatario.getPartitaIVA());
				} else {
					if (documentoDDT.getDestinatario() instanceof Fornitore) {
						Fornitore destinatario = ((Fornitore)documentoDDT.getDestinatario());
						retVal.put("idDestinatarioDDT", Integer.toString(destinatario.getId()));
						retVal.put("codiceDestinatarioDDT", destinatario.getCodice());
						retVal.put("nomeDestinatarioDDT", destinatario.getNome());
						retVal.put("cognomeDestinatarioDDT", destinatario.getCognome());
						retVal.put("mailDestinatarioDDT", destinatario.getMail());
						retVal.put("pIVA_CFDestinatarioDDT", destinatario.getPartitaIVA());
					}
				}
			}
			if(documentoDDT.getSedeDestinazione()!=null){
   				retVal.put("indirizzoDestinazioneDDT", documentoDDT.getSedeDestinazione().getIndirizzo());
   				retVal.put("cittaDestinazioneDDT", documentoDDT.getSedeDestinazione().getCitta());
   				retVal.put("capDestinazioneDDT", documentoDDT.getSedeDestinazione().getCap());
   				retVal.put("provinciaDestinazioneDDT", documentoDDT.getSedeDestinazione().getProvincia());
   				retVal.put("telefonoDestinazioneDDT", documentoDDT.getSedeDestinazione().getTelefono());
   				retVal.put("faxDestinazioneDDT", documentoDDT.getSedeDestinazione().getFax());
   				retVal.put("nazioneDestinazioneDDT", documentoDDT.getSedeDestinazione().getNazione());
   				retVal.put("mailDestinazioneDDT", documentoDDT.getSedeDestinazione().getMail());
   				retVal.put("mobileDestinazioneDDT", documentoDDT.getSedeDestinazione().getMobile());
   				retVal.put("riferimentoDestinazioneDDT", documentoDDT.getSedeDestinazione().getRiferimento());
   			}
			if(documentoDDT.getContabile()!=null){
				retVal.put("bancaDestinatarioDDT", documentoDDT.getContabile().getBanca());
				retVal.put("ibanDestinatarioDDT", documentoDDT.getContabile().getIban());
				retVal.put("abiDestinatarioDDT", documentoDDT.getContabile().getAbi());
				retVal.put("cabDestinatarioDDT", documentoDDT.getContabile().getCab());
				if (documentoDDT.getContabile().getCondizioniPagamento() != null) retVal.put("idCondizioniPagamentoDestinatarioContDDT", Integer.toString(documentoDDT.getContabile().getCondizioniPagamento().getId()));
				if (documentoDDT.getContabile().getAliquotaIva() != null) retVal.put("codAliquotaIvaDestinatarioContDDT", documentoDDT.getContabile().getAliquotaIva().getCodice());
				retVal.put("rifAliquotaIvaDestinatarioContDDT", documentoDDT.getContabile().getRifAliquotaIva());
				retVal.put("timeStampInizioAliquotaIvaDestinatarioContDDT", documentoDDT.getContabile().getTimeStampInizioAliquotaIva());
				retVal.put("timeStampFineAliquotaIvaDestinatarioContDDT", documentoDDT.getContabile().getTimeStampFineAliquotaIva());			
			}
			retVal.put("owner", documentoDDT.getOwner());
			retVal.put("timeStampCreazione", documentoDDT.getTimeStampCreazione());
			retVal.put("timeModifica", documentoDDT.getTimeStampModifica());			
		}
		
		return retVal;
	}
	
	public HashMap getMappaDatiDDTSearchPerForm(DocumentoDDT documentoDDT) throws SQLException {
		HashMap retVal = new HashMap();
		
		if (documentoDDT!=null) {
			retVal.put("idDDTSearch", Integer.toString(documentoDDT.getId()));
			retVal.put("numeroDDTSearch", documentoDDT.getNumero());			
			// a date range is stored as "from-to"
			String data = (documentoDDT.getData() != null ? documentoDDT.getData() :"");
			// A single date fills both keys, while "from-to" is split. "100-200" gives "100" and
			// "200", "-200" gives "" and "200", and "100-" gives "100" and "" because split drops
			// the trailing empty part.
			String data2 = data;
			if (data.contains("-")) {
				String[] strTmp = data.split("-");
				data = (strTmp.length > 0 ? strTmp[0] : "");
				data2 = (strTmp.length > 1 ? strTmp[1] : "");
			}						
			retVal.put("dataDDTSearch",data);
			retVal.put("dataDDTSearch2",data2);
			retVal.put("contatoreDDTSearch", Integer.toString(documentoDDT.getContatore()));
			retVal.put("tipoDDTSearch", documentoDDT.getTipo());
			retVal.put("annoDDTearch", documentoDDT.getAnno());
			retVal.put("gruppoDDTearch", documentoDDT.getGruppo());						
			if (documentoDDT.getPorto() != null) retVal.put("idPortoDDTSearch", Integer.toString(documentoDDT.getPorto().getId()));
			if (documentoDDT.getCausaleMagazzino() != null) retVal.put("idCausaleMagazzinoDDTSearch", Integer.toString(documentoDDT.getCausaleMagazzino().getId()));			
			retVal.put("segueFatturaDDTSearch", documentoDDT.getSegueFattura());
			retVal.put("generaMovMagSearch", documentoDDT.getGeneraMovMag());
			if (documentoDDT.getVettore1() != null) retVal.put("idVettoreDDTSearch", Integer.toString(documentoDDT.getVettore1().getId()));
			retVal.put("dataPartenzaDDTSearch", documentoDDT.getDataPartenza1());
			if (documentoDDT.getImballo() != null) retVal.put("idImballoDDTSearch", Integer.toString(documentoDDT.getImballo().getId()));
			retVal.put("numeroColliDDTSearch", documentoDDT.getNumeroColli());		
			retVal.put("pesoTotaleDDTSearch", documentoDDT.getPesoTotale());			
			retVal.put("annotazioniDDTSearch", documentoDDT.getAnnotazioni());
			retVal.put("vostroRiferimentoDDTSearch", documentoDDT.getVostroRiferimento());
			if (documentoDDT.getStato() != null) retVal.put("statoDDTSearch", Integer.toString(documentoDDT.getStato().getId()));						
			if (documentoDDT.getAgente() != null) {
				retVal.put("idAgenteDDTSearch", Integer.toString(((Fornitore)documentoDDT.getAgente()).getId()));
			}
			// Client and supplier keys are always present, defaulting to -1 and "", and only the
			// matching kind is overwritten.
			retVal.put("idClienteDDTSearch", Integer.toString(-1));
			retVal.put("codiceClienteDDTSearch", "");
			retVal.put("idFornitoreDDTSearch", Integer.toString(-1));
			retVal.put("codiceFornitoreDDTSearch", "");
			if (documentoDDT.getDestinatario() != null) {
				if (documentoDDT.getDestinatario() instanceof Cliente) {
					retVal.put("idClienteDDTSearch", Integer.toString(((Cliente)documentoDDT.getDestinatario()).getId()));
					retVal.put("codiceClienteDDTSearch", ((Cliente)documentoDDT.getDestinatario()).getCodice());
				} else {
					if (documentoDDT.getDestinatario() instanceof Fornitore) {
						retVal.put("idFornitoreDDTSearch", Integer.toString(((Fornitore)documentoDDT.getDestinatario()).getId()));
						retVal.put("codiceFornitoreDDTSearch", ((Fornitore)documentoDDT.getDestinatario()).getCodice());
					}
				}
			}
			
			Sede sedeDestinazione = documentoDDT.getSedeDestinazione();
			if (sedeDestinazione !=null){
				retVal.put("indirizzoSearch", sedeDestinazione.getIndirizzo());
				retVal.put("cittaSearch", sedeDestinazione.getCitta());
				retVal.put("capSearch", sedeDestinazione.getCap());
				retVal.put("provinciaSearch", sedeDestinazione.getProvincia());
				retVal.put("telefonoSearch", sedeDestinazione.getTelefono());
				retVal.put("faxSearch", sedeDestinazione.getFax());
				retVal.put("nazioneSearch", sedeDestinazione.getNazione());
				retVal.put("mailSearch", sedeDestinazione.getMail());
				retVal.put("mobileSearch", sedeDestinazione.getMobile());
				retVal.put("riferimentoSearch", sedeDestinazione.getRiferimento());
			}
			Contabile contabile = documentoDDT.getContabile(); 
			if (contabile != null) {
				retVal.put("bancaDestinatarioDDTSearch", contabile.getBanca());
				retVal.put("ibanDestinatarioDDTSearch", contabile.getIban());
				retVal.put("abiDestinatarioDDTSearch", contabile.getAbi());
				retVal.put("cabDestinatarioDDTSearch", contabile.getCab());
				if (contabile.getCondizioniPagamento() != null) retVal.put("idCondizioniPagamentoDestinatarioContDDTSearch", Integer.toString(contabile.getCondizioniPagamento().getId()));
				if (contabile.getAliquotaIva() != null) retVal.put("codAliquotaIvaDestinatarioContDDTSearch", contabile.getAliquotaIva().getCodice());
				retVal.put("rifAliquotaIvaDestinatarioContDDTSearch", contabile.getRifAliquotaIva());
				retVal.put("timeStampInizioAliquotaIvaDestinatarioContDDTSearch", contabile.getTimeStampInizioAliquotaIva());
				retVal.put("timeStampFineAliquotaIvaDestinatarioContDDTSearch", contabile.getTimeStampFineAliquotaIva());						
			}
			// The invoice number key is set only when it is non-empty.
			if (documentoDDT.getNumeroFattura() != null && !("".equals(documentoDDT.getNumeroFattura()))) retVal.put("numeroFatturaDDTSearch", documentoDDT.getNumeroFattura());			
		}
		
		return retVal;
	}


    /**
     * Prendo tutte le informazioni necessarie alla stampa del DDT e metto nelle chiavi
     * i valori da sostituire per la stampa
     */
    public HashMap getMappaReplaceDDT(DocumentoDDT docDDT, ResourceBundle rb) {
        // Keys are template placeholders of the form {#name}; values are HTML fragments, with
        // &nbsp; for most missing data.
        HashMap retVal = new HashMap();
        //gestione della struttura, inserisco le informazioni testa
        if (docDDT != null) {

            // Numero progressivo di pagina
            retVal.put("{#pagenumber}", "<span id='pagenumber'/>");
            // Page numbers are not computed here; the placeholders become span elements with the
            // ids pagenumber and pagecount in the HTML.
            retVal.put("{#pagecount}", "<span id='pagecount'/>");

            retVal.put("{#numeroDDT}", docDDT.getNumero());
            // data holds epoch milliseconds and is shown as dd-MM-yyyy.
            retVal.put("{#dataDDT}", StringUtility.getDataFromTimeStamp(docDDT.getData(), "dd-MM-yyyy"));
            retVal.put("{#porto}", docDDT.getPorto() != null ? docDDT.getPorto().getNome() : "");
            
            // ONLY FOR INCES
            if ("LOCAL".equals("INCES")){
                retVal.put("{#descPorto}",  "");

                if (docDDT.getPorto()!=null){
                    if (docDDT.getPorto().getId()==1){
                        retVal.put("{#descPorto}","Assegnato");
                    } 
                    if (docDDT.getPorto().getId()==2){
                        retVal.put("{#descPorto}","Franco");
                    }
                }      
            }
            // END -  ONLY FOR INCES
            

            retVal.put("{#causaleMagazzino}", docDDT.getCausaleMagazzino() != null ? docDDT.getCausaleMagazzino().getNome() : "&nbsp;");
            // An empty reference becomes &nbsp;, while annotazioni is passed through as is.
            retVal.put("{#vostroRif}", !"".equals(docDDT.getVostroRiferimento()) ? docDDT.getVostroRiferimento() : "&nbsp;");
            retVal.put("{#annotazioni}", docDDT.getAnnotazioni());
            Sede sedeDest = docDDT.getSedeDestinazione();
            retVal.put("{#indirizzoDest}", sedeDest != null ? sedeDest.getIndirizzo() : "&nbsp;");
            retVal.put("{#cittaDest}", sedeDest != null ? sedeDest.getCitta() : "&nbsp;");
            retVal.put("{#capDest}", sedeDest != null ? sedeDest.getCap() : "&nbsp;");
            retVal.put("{#telefonoDest}", sedeDest != null ? sedeDest.getTelefono() : "&nbsp;");
            retVal.put("{#provDest}", sedeDest != null ? sedeDest.getProvincia() : "&nbsp;");
            retVal.put("{#faxDest}", sedeDest != null ? sedeDest.getFax() : "&nbsp;");
            retVal.put("{#mailDest}", sedeDest != null ? sedeDest.getMail() : "&nbsp;");
            retVal.put("{#mobileDest}", sedeDest != null ? sedeDest.getMobile() : "&nbsp;");
            retVal.put("{#nazioneDest}", sedeDest != null ? sedeDest.getNazione() : "&nbsp;");
            retVal.put("{#rifDest}", sedeDest != null ? sedeDest.getRiferimento() : "&nbsp;");

            // Informazioni sull'agente collegato
            retVal.put("{#codiceAgente}", docDDT.getAgente() != null ? ((Fornitore) docDDT.getAgente()).getCodice() : "&nbsp;");
            retVal.put("{#nomeAgente}", docDDT.getAgente() != null ? ((Fornitore) docDDT.getAgente()).getNome() : "&nbsp;");

            if (docDDT.getDestinatario() != null) {
                Sede sedeLegale = null;
                if (docDDT.getDestinatario() instanceof Cliente) {
                    Cliente cliDest = (Cliente) docDDT.getDestinatario();
                    retVal.put("{#codiceDestinatario}", cliDest.getCodice());
                    retVal.put("{#nomeDestinatario}", cliDest.getNome());
                    retVal.put("{#cognomeDestinatario}", cliDest.getCognome());
                    retVal.put("{#mailDestinatario}", cliDest.getMail());
                    // Partita IVA e codice fiscale
                    String strPiva = (!"".equals(cliDest.getPartitaIVA()) && !"x".equalsIgnoreCase(cliDest.getPartitaIVA())) ? cliDest.getPartitaIVA() : "";
                    retVal.put("{#pIVADestinatario}", strPiva);
                    String strCF = (!"".equals(cliDest.getCodiceFiscale()) && !"x".equalsIgnoreCase(cliDest.getCodiceFiscale())) ? cliDest.getCodiceFiscale() : "";
                    retVal.put("{#CFDestinatario}", strCF);
                    String strPivaOCF = !"".equals(strPiva) ? strPiva : (!"".equals(strCF) ? strCF : "&nbsp;");
                    retVal.put("{#pIVA_CFDestinatario}", strPivaOCF);

                    // Pec
                    String strPec = (!"".equals(cliDest.getPec()) && !"x".equalsIgnoreCase(cliDest.getPec())) ? cliDest.getPec() : "";
                    retVal.put("{#pecDestinatario}", strPec);

                    //Codice SDI
                    retVal.put("{#codiceSDIDestinatario}", cliDest.getCodiceSDI());

                    sedeLegale = ((Cliente) docDDT.getDestinatario()).getSedeLegale();
                } else if (docDDT.getDestinatario() instanceof Fornitore) {
                    Fornitore fornDest = (Fornitore) docDDT.getDestinatario();
                    retVal.put("{#codiceDestinatario}", fornDest.getCodice());
                    retVal.put("{#nomeDestinatario}", fornDest.getNome());
                    retVal.put("{#cognomeDestinatario}", fornDest.getCognome());
                    retVal.put("{#mailDestinatario}", fornDest.getMail());
                    // Partita IVA e codice fiscale
                    String strPiva = (!"".equals(fornDest.getPartitaIVA()) && !"x".equalsIgnoreCase(fornDest.getPartitaIVA())) ? fornDest.getPartitaIVA() : "";
                    retVal.put("{#pIVADestinatario}", strPiva);
                    String strCF = (!"".equals(fornDest.getCodiceFiscale()) && !"x".equalsIgnoreCase(fornDest.getCodiceFiscale())) ? fornDest.getCodiceFiscale() : "";
                    retVal.put("{#CFDestinatario}", strCF);
                    String strPivaOCF = !"".equals(strPiva) ? strPiva : (!"".equals(strCF) ? strCF : "&nbsp;");
                    retVal.put("{#pIVA_CFDestinatario}", strPivaOCF);
                    // Pec
                    String strPec = (!"".equals(fornDest.getPec()) && !"x".equalsIgnoreCase(fornDest.getPec())) ? fornDest.getPec() : "";
                    retVal.put("{#pecDestinatario}", strPec);

                    //Codice SDI
                    retVal.put("{#codiceSDIDestinatario}", fornDest.getCodiceSDI());
                    sedeLegale = ((Fornitore) docDDT.getDestinatario()).getSedeLegale();
                }

                // Legal seat keys are filled only when there is a recipient. Address, city and
                // reference are HTML-escaped here; the other seat fields are not.
                retVal.put("{#indirizzoLeg}", sedeLegale != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeLegale.getIndirizzo()) : "&nbsp;");
                retVal.put("{#cittaLeg}", sedeLegale != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeLegale.getCitta()) : "&nbsp;");
                retVal.put("{#capLeg}", sedeLegale != null ? sedeLegale.getCap() : "&nbsp;");
                retVal.put("{#telefonoLeg}", sedeLegale != null ? sedeLegale.getTelefono() : "&nbsp;");
                retVal.put("{#provLeg}", sedeLegale != null ? sedeLegale.getProvincia() : "&nbsp;");
                retVal.put("{#faxLeg}", sedeLegale != null ? sedeLegale.getFax() : "&nbsp;");
                retVal.put("{#mailLeg}", sedeLegale != null ? sedeLegale.getMail() : "&nbsp;");
                retVal.put("{#mobileLeg}", sedeLegale != null ? sedeLegale.getMobile() : "&nbsp;");
                retVal.put("{#nazioneLeg}", sedeLegale != null ? sedeLegale.getNazione() : "&nbsp;");
                retVal.put("{#rifLeg}", sedeLegale != null ? StringUtility.sistemaCaratteriSpecialiHTML(sedeLegale.getRiferimento()) : "&nbsp;");

            }

            // Informazioni sulla contabilita' del destinatario
            Contabile contabile = docDDT.getContabile();
            if (contabile != null) {
                retVal.put("{#bancaDestinatario}", contabile.getBanca());
                retVal.put("{#IBANDestinatario}", contabile.getIban());
                retVal.put("{#abiDestinatario}", contabile.getAbi());
                retVal.put("{#cabDestinatario}", contabile.getCab());
                // Without a contabile, none of these keys is set.
                retVal.put("{#condPay}", contabile.getCondizioniPagamento() != null ? contabile.getCondizioniPagamento().getCodice() : "&nbsp;");
                retVal.put("{#aliquotaDestinatario}", contabile.getAliquotaIva() != null ? contabile.getAliquotaIva().getNome() : "&nbsp;");
            }

            retVal.put("{#numeroColli}", docDDT.getNumeroColli());
            retVal.put("{#PesoTotale}", docDDT.getPesoTotale());

            // Every carrier-1 key is first set to &nbsp;, so its placeholder is replaced even when
            // there is no carrier or the fill below throws.
            retVal.put("{#nomeTrasp1}", "&nbsp;");
            retVal.put("{#cognomeTrasp1}", "&nbsp;");
            retVal.put("{#numAlboTrasp1}", "&nbsp;");
            retVal.put("{#pivaTrasp1}", "&nbsp;");
            retVal.put("{#indirizzoTrasp1}", "&nbsp;");
            retVal.put("{#cittaTrasp1}", "&nbsp;");
            retVal.put("{#capTrasp1}", "&nbsp;");
            retVal.put("{#telefonoTrasp1}", "&nbsp;");
            retVal.put("{#provTrasp1}", "&nbsp;");
            retVal.put("{#faxTrasp1}", "&nbsp;");
            retVal.put("{#mailTrasp1}", "&nbsp;");
            retVal.put("{#mobileTrasp1}", "&nbsp;");
            retVal.put("{#nazioneTrasp1}", "&nbsp;");
            retVal.put("{#rifTrasp1}", "&nbsp;");
            retVal.put("{#tipoTrasp1}", "&nbsp;");
            int idVettore1 = docDDT.getVettore1() != null ? docDDT.getVettore1().getId() : -1;
            try {
                // Code -2 prints the localized sender label and -3 the recipient label in the name
                // and type cells. A positive id copies the carrier's data and, when present, its
                // seat. Any exception is swallowed, leaving the defaults or a partial fill.
                if (idVettore1 == -2) {
                    // è stato impostato il mittente come vettore 1
                    retVal.put("{#nomeTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "&nbsp;"));
                    retVal.put("{#tipoTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "&nbsp;"));
                } else if (idVettore1 == -3) {
                    // è stato impostato il destinatario come vettore 1
                    retVal.put("{#nomeTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
                    retVal.put("{#tipoTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
                } else if (idVettore1 > 0 && docDDT.getVettore1() != null) {
                    retVal.put("{#nomeTrasp1}", docDDT.getVettore1().getNome());
                    retVal.put("{#cognomeTrasp1}", docDDT.getVettore1().getCognome());
                    retVal.put("{#numAlboTrasp1}", docDDT.getVettore1().getNumIscrizioneAlbo());
                    retVal.put("{#pivaTrasp1}", docDDT.getVettore1().getPartitaIVA());
                    retVal.put("{#tipoTrasp1}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.vettore", "&nbsp;"));
                    if (docDDT.getVettore1().getSede() != null) {
                        retVal.put("{#indirizzoTrasp1}", docDDT.getVettore1().getSede().getIndirizzo());
                        retVal.put("{#cittaTrasp1}", docDDT.getVettore1().getSede().getCitta());
                        retVal.put("{#capTrasp1}", docDDT.getVettore1().getSede().getCap());
                        retVal.put("{#telefonoTrasp1}", docDDT.getVettore1().getSede().getTelefono());
                        retVal.put("{#provTrasp1}", docDDT.getVettore1().getSede().getProvincia());
                        retVal.put("{#faxTrasp1}", docDDT.getVettore1().getSede().getFax());
                        retVal.put("{#mailTrasp1}", docDDT.getVettore1().getSede().getMail());
                        retVal.put("{#mobileTrasp1}", docDDT.getVettore1().getSede().getMobile());
                        retVal.put("{#nazioneTrasp1}", docDDT.getVettore1().getSede().getNazione());
                        retVal.put("{#rifTrasp1}", docDDT.getVettore1().getSede().getRiferimento());
                    }
                }
            } catch (Exception e) {
            }
            String strPivaAlboTrasp1 = "&nbsp;";
            // Builds the register and VAT line. Register "123" and VAT "456" give "<n_Albo label>
            // :123 p.iva: 456"; a VAT number alone gives "&nbsp; p.iva: 456"; neither leaves
            // "&nbsp;".
            if (!"&nbsp;".equals(retVal.get("{#numAlboTrasp1}"))) {
                strPivaAlboTrasp1 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.n_Albo", "") + " :" + retVal.get("{#numAlboTrasp1}");
            }
            if (!"&nbsp;".equals(retVal.get("{#pivaTrasp1}"))) {
                strPivaAlboTrasp1 = strPivaAlboTrasp1 + " p.iva: " + retVal.get("{#pivaTrasp1}");
            }
            retVal.put("{#strPivaAlboTrasp1}", strPivaAlboTrasp1);

            // Carrier 2 follows exactly the same rules, using the Trasp2 keys.
            retVal.put("{#nomeTrasp2}", "&nbsp;");
            retVal.put("{#cognomeTrasp2}", "&nbsp;");
            retVal.put("{#numAlboTrasp2}", "&nbsp;");
            retVal.put("{#pivaTrasp2}", "&nbsp;");
            retVal.put("{#indirizzoTrasp2}", "&nbsp;");
            retVal.put("{#cittaTrasp2}", "&nbsp;");
            retVal.put("{#capTrasp2}", "&nbsp;");
            retVal.put("{#telefonoTrasp2}", "&nbsp;");
            retVal.put("{#provTrasp2}", "&nbsp;");
            retVal.put("{#faxTrasp2}", "&nbsp;");
            retVal.put("{#mailTrasp2}", "&nbsp;");
            retVal.put("{#mobileTrasp2}", "&nbsp;");
            retVal.put("{#nazioneTrasp2}", "&nbsp;");
            retVal.put("{#rifTrasp2}", "&nbsp;");
            retVal.put("{#tipoTrasp2}", "&nbsp;");
            int idVettore2 = docDDT.getVettore2() != null ? docDDT.getVettore2().getId() : -1;
            try {
                if (idVettore2 == -2) {
                    // è stato impostato il mittente come vettore 2
                    retVal.put("{#nomeTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "&nbsp;"));
                    retVal.put("{#tipoTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.mittente", "&nbsp;"));
                } else if (idVettore2 == -3) {
                    // è stato impostato il destinatario come vettore 2
                    retVal.put("{#nomeTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
                    retVal.put("{#tipoTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
                } else if (idVettore2 > 0 && docDDT.getVettore2() != null) {
                    retVal.put("{#nomeTrasp2}", docDDT.getVettore2().getNome());
                    retVal.put("{#cognomeTrasp2}", docDDT.getVettore2().getCognome());
                    retVal.put("{#numAlboTrasp2}", docDDT.getVettore2().getNumIscrizioneAlbo());
                    retVal.put("{#pivaTrasp2}", docDDT.getVettore2().getPartitaIVA());
                    retVal.put("{#tipoTrasp2}", StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.vettore", "&nbsp;"));
                    if (docDDT.getVettore2().getSede() != null) {
                        retVal.put("{#indirizzoTrasp2}", docDDT.getVettore2().getSede().getIndirizzo());
                        retVal.put("{#cittaTrasp2}", docDDT.getVettore2().getSede().getCitta());
                        retVal.put("{#capTrasp2}", docDDT.getVettore2().getSede().getCap());
                        retVal.put("{#telefonoTrasp2}", docDDT.getVettore2().getSede().getTelefono());
                        retVal.put("{#provTrasp2}", docDDT.getVettore2().getSede().getProvincia());
                        retVal.put("{#faxTrasp2}", docDDT.getVettore2().getSede().getFax());
                        retVal.put("{#mailTrasp2}", docDDT.getVettore2().getSede().getMail());
                        retVal.put("{#mobileTrasp2}", docDDT.getVettore2().getSede().getMobile());
                        retVal.put("{#nazioneTrasp2}", docDDT.getVettore2().getSede().getNazione());
                        retVal.put("{#rifTrasp2}", docDDT.getVettore2().getSede().getRiferimento());
                    }
                }
            } catch (Exception e) {
            }
            String strPivaAlboTrasp2 = "&nbsp;";
            if (!"&nbsp;".equals(retVal.get("{#numAlboTrasp2}"))) {
                strPivaAlboTrasp2 = StringUtility.getStrLocale(rb, "getInfoTrasportatoreDDT.n_Albo", "") + " :" + retVal.get("{#numAlboTrasp2}");
            }
            if (!"&nbsp;".equals(retVal.get("{#pivaTrasp2}"))) {
                strPivaAlboTrasp2 = strPivaAlboTrasp2 + " p.iva: " + retVal.get("{#pivaTrasp2}");
            }
            retVal.put("{#strPivaAlboTrasp2}", strPivaAlboTrasp2);

            // Data di partenza
            retVal.put("{#dataPartenzaTr1}", "&nbsp;");
            // The departure date appears for any carrier id other than -1, so also for codes -2
            // and -3. A time of exactly 00:00 is dropped, while 14:30 prints as dd-MM-yyyy 14:30.
            if (idVettore1 != -1) {
                // il vettore esiste controllo la data
                String dataCheck = StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza1(), "HH:mm");
                if ("00:00".equals(dataCheck)) {
                    // non devo inserire l'ora
                    retVal.put("{#dataPartenzaTr1}", StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza1(), "dd-MM-yyyy"));
                } else {
                    retVal.put("{#dataPartenzaTr1}", StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza1(), "dd-MM-yyyy HH:mm"));
                }
            }
            retVal.put("{#dataPartenzaTr2}", "&nbsp;");
            if (idVettore2 != -1) {
                // il vettore esiste controllo la data
                String dataCheck = StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza2(), "HH:mm");
                if ("00:00".equals(dataCheck)) {
                    // non devo inserire l'ora
                    retVal.put("{#dataPartenzaTr2}", StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza2(), "dd-MM-yyyy"));
                } else {
                    retVal.put("{#dataPartenzaTr2}", StringUtility.getDataFromTimeStamp(docDDT.getDataPartenza2(), "dd-MM-yyyy HH:mm"));
                }
            }

            // ONLY FOR INCES
            if ("LOCAL".equals("INCES")) {
                // se non è stato impostato il vettore vanno inseriti i dati nella cella/riga dei vettori
                retVal.put("{#tipoNoVettore}", "");
                retVal.put("{#dataNoVettore}", "");
                if (idVettore1 < 0) {
                    // devo sostituire
                    retVal.put("{#tipoNoVettore}", retVal.get("{#tipoTrasp1}"));
                    String dataPartTr1 = (String) retVal.get("{#dataPartenzaTr1}");
                    retVal.put("{#dataNoVettore}", "data                        ora".replaceAll(" ", "&nbsp;"));
                    if (!"".equals(dataPartTr1.trim())) {
                        retVal.put("{#dataNoVettore}", retVal.get("{#dataPartenzaTr1}"));
                    }

                    retVal.put("{#tipoTrasp1}", "");
                    retVal.put("{#nomeTrasp1}", "");
                    retVal.put("{#cognomeTrasp1}", "");
                    retVal.put("{#capTrasp1}", "");
                    retVal.put("{#cittaTrasp1}", "");
                    retVal.put("{#provTrasp1}", "");
                    retVal.put("{#indirizzoTrasp1}", "");
                    retVal.put("{#dataPartenzaTr1}", "");

                }

            }

            // END -  ONLY FOR INCES



            // Informazioni sull'imballo
            retVal.put("{#imballo}", docDDT.getImballo() != null ? docDDT.getImballo().getNome() : "&nbsp;");
        }
        return retVal;
    }


	public HashMap getElencoInfoDocumentoDDTGiaPresenti(Connection conn, DocumentoDDT documentoDDT, ResourceBundle rb) throws SQLException{

		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" ");
			sb.append("WHERE ( ");
			// A clash is the same number in the same year and group on a different id; a new DDT
			// with id -1 is compared against all rows.
			sb.append("numero = ? and anno = ? and gruppo = ? ");
			sb.append(" ) and id != ? ");
			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, documentoDDT.getNumero());
			sth.setString(2, documentoDDT.getAnno());
			sth.setString(3, documentoDDT.getGruppo());
			sth.setInt(4, documentoDDT.getId());
			rs = sth.executeQuery();
			if (rs.next()){
				// The number is compared again ignoring case, and the localized message goes under
				// "numeroDDT". Only the first matching row is checked, and an empty map means no
				// clash.
				if (documentoDDT.getNumero().equalsIgnoreCase(rs.getString("numero"))){
					String msg = StringUtility.getStrLocale(rb, "gestDDT.numero", "");
					retVal.put("numeroDDT", msg);
				}
			}
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){
				sth = null;
			}
			try{
				rs.close();
				rs = null;
			} catch (Exception e){
				rs = null;
			}
		}
		return retVal;
	}
	
	public HashMap getElencoInfoDocumentoDDTNonValidi(Connection conn, DocumentoDDT documentoDDT, ResourceBundle rb){
		// Each entry maps a form field name to a localized message, and an empty map means the
		// document passed every check. A later check on the same field overwrites an earlier
		// message.
		HashMap retVal = new HashMap();
		try{
			if ("".equals(documentoDDT.getData())){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireDataDDT", "");
				retVal.put("dataDDT", msg);
			} else {
				String timeStampDataDDTPrec = null;
				String timeStampDataDDTSucc = null;
				// A new DDT (id -1) must not be dated before the last DDT of its series. If that
				// series is empty, the date lookup returns null and no bound applies.
				if (documentoDDT.getId() == -1){
					try{
						String anno = StringUtility.getYearFromTimeStamp(documentoDDT.getData(), 2);
						int idUltimoDDT = getUltimoIdDDTInserito(conn, documentoDDT.getGruppo(), documentoDDT.getTipo(), anno);
						timeStampDataDDTPrec = getDataDDTFromId(conn, idUltimoDDT);
					} catch (SQLException sqlE){
					}

				} else {
					// SQL errors while finding neighbours are swallowed, so the date is checked
					// only against the bounds actually found.
					try{
						DocumentoDDT docDDTOrig = getDocumentoDDTFromId(conn, documentoDDT.getId(), rb);
						if (docDDTOrig != null){
							String annoDDT = StringUtility.getYearFromTimeStamp(documentoDDT.getData(), 2);
							String annoORIG = StringUtility.getYearFromTimeStamp(docDDTOrig.getData(), 2);
							//caso semplice: stesso anno e stesso gruppo / tipo
							if (documentoDDT.getGruppo().equals(docDDTOrig.getGruppo())
									&& documentoDDT.getTipo().equals(docDDTOrig.getTipo()) 
									&& annoDDT.equals(annoORIG)){
								// In an unchanged series the date must lie between the previous
								// and next DDT by counter. A missing neighbour gives id -1, a null
								// date and no bound on that side.
								int idDDTPrec = getIdDDTPrecedente(conn, documentoDDT.getId(), rb);
								int idDDTSucc = getIdDDTSuccessivo(conn, documentoDDT.getId(), rb);
								timeStampDataDDTPrec = getDataDDTFromId(conn, idDDTPrec);
								timeStampDataDDTSucc = getDataDDTFromId(conn, idDDTSucc);										
							} else {
								//verificare che il ddt originale sia l'ultimo per il suo gruppo, tipo e anno:
								//se lo e' allora si potrà usarlo per l'anno attuale!
								int ultimoIdDDTInserito = getUltimoIdDDTInserito(conn, docDDTOrig.getGruppo(), docDDTOrig.getTipo(), annoORIG);
								// Moving a DDT to another group, type or year is refused unless it
								// is the last of its old series. If it is the last, it must not
								// predate the last DDT of the new series.
								if (ultimoIdDDTInserito != docDDTOrig.getId()){
									String msg = StringUtility.getStrLocale(rb, "gestDDT.nonUltimoDDT", "");
									retVal.put("dataDDT", msg);
								} else {
									int idUltimoDDT = getUltimoIdDDTInserito(conn, documentoDDT.getGruppo(), documentoDDT.getTipo(), annoDDT);
									timeStampDataDDTPrec = getDataDDTFromId(conn, idUltimoDDT);
								}
							}

						} 
					} catch (SQLException sqlE){
					}
				}
				try{
					// An earlier timestamp is still accepted on the same calendar day: a previous
					// DDT at 10:00 and this one at 09:00 on the same day pass, but the day before
					// fails. A date that is not a number gives dataDDTnonConforme, replacing any
					// earlier message for that field.
					long tStampReadDate = Long.parseLong(documentoDDT.getData());
					if (timeStampDataDDTPrec != null){
						long tStampPrec = Long.parseLong(timeStampDataDDTPrec);
						if (tStampReadDate < tStampPrec){
							String strDataPrec = StringUtility.getDataFromTimeStamp(timeStampDataDDTPrec, "dd-MM-yyyy");
							String strDataRead = StringUtility.getDataFromTimeStamp(documentoDDT.getData(), "dd-MM-yyyy");
							if (!strDataPrec.equals(strDataRead)){
								String msg = StringUtility.getStrLocale(rb, "gestDDT.dataDDTantecedente", "");
								retVal.put("dataDDT", msg);
							}
						}
					}
					if (timeStampDataDDTSucc != null){
						long tStampSucc = Long.parseLong(timeStampDataDDTSucc);
						if (tStampReadDate > tStampSucc){
							String strDatSucc = StringUtility.getDataFromTimeStamp(timeStampDataDDTSucc, "dd-MM-yyyy");
							String strDataRead = StringUtility.getDataFromTimeStamp(documentoDDT.getData(), "dd-MM-yyyy");
							if (!strDatSucc.equals(strDataRead)){
								String msg = StringUtility.getStrLocale(rb, "gestDDT.dataDDTsuccessiva", "");
								retVal.put("dataDDT", msg);
							}
						}					
					}
				} catch (Exception e){
					String msg = StringUtility.getStrLocale(rb, "gestDDT.dataDDTnonConforme", "");
					retVal.put("dataDDT", msg);
				}
			}
			// Each departure date must not fall before the DDT date; non-numeric values give the
			// dataPartenzaDDTnonConforme message.
			if (!"".equals(documentoDDT.getData()) && !"".equals(documentoDDT.getDataPartenza1())){
				try{
					long tSDataDDT = Long.parseLong(documentoDDT.getData());
					long tSPartenza1 = Long.parseLong(documentoDDT.getDataPartenza1());
					if (tSPartenza1 < tSDataDDT){
						String msg = StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDTantecedente", "");
						retVal.put("dataPartenza1DDT", msg);
					}
				} catch (Exception e){
					String msg = StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDTnonConforme", "");
					retVal.put("dataPartenza1DDT", msg);
				}
			}			
			if (!"".equals(documentoDDT.getData()) && !"".equals(documentoDDT.getDataPartenza2())){
				try{
					long tSDataDDT = Long.parseLong(documentoDDT.getData());
					long tSPartenza2 = Long.parseLong(documentoDDT.getDataPartenza2());
					if (tSPartenza2 < tSDataDDT){
						String msg = StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDTantecedente", "");
						retVal.put("dataPartenza2DDT", msg);
					}
				} catch (Exception e){
					String msg = StringUtility.getStrLocale(rb, "gestDDT.dataPartenzaDDTnonConforme", "");
					retVal.put("dataPartenza2DDT", msg);
				}
			}			
			// A recipient, at least one carrier, the number of packages, a causale, a porto and a
			// destination seat are required. Seat and contabile details are checked by
			// GestioneSede and GestioneContabile with the suffixes DestinazioneDDT and
			// DestinatarioDDT.
			if (documentoDDT.getDestinatario() == null){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireDestinatario", "");
				retVal.put("idDestinatarioDDT", msg);
			}
			// At least one carrier must have an id other than -1; codes -2 and -3 count as set.
			if ((documentoDDT.getVettore1() == null || documentoDDT.getVettore1().getId() == -1) &&
					(documentoDDT.getVettore2() == null || documentoDDT.getVettore2().getId() == -1)){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireTrasportatore", "");
				retVal.put("idVettore1DDT", msg);
			}
			if ("".equals(documentoDDT.getNumeroColli())){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireNumeroColli", "");
				retVal.put("numeroColliDDT", msg);
			}
			if (documentoDDT.getCausaleMagazzino() == null){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireCausaleMagazzino", "");
				retVal.put("idCausaleMagazzinoDDT", msg);
			}
			if (documentoDDT.getPorto() == null){
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserirePorto", "");
				retVal.put("idPortoDDT", msg);
			}
			if (documentoDDT.getSedeDestinazione() != null){
				GestioneSede gestSede = new GestioneSede();
				retVal.putAll(gestSede.getElencoInfoSedeNonValidi(documentoDDT.getSedeDestinazione(), "DestinazioneDDT", rb));
			} else {
				String msg = StringUtility.getStrLocale(rb, "gestDDT.inserireDestinazione", "");
				retVal.put("destinazioneDDT", msg);
			}
			if (documentoDDT.getContabile() != null){
				GestioneContabile gestCont = new GestioneContabile();
				retVal.putAll(gestCont.getElencoInfoContabileNonValidi(documentoDDT.getContabile(), "DestinatarioDDT", rb));
			}

			if (documentoDDT.getMappaArticoli() != null){
				Iterator iMappArt = documentoDDT.getMappaArticoli().keySet().iterator();
				while (iMappArt.hasNext()){
					ArticoloDDT artDDT = (ArticoloDDT)documentoDDT.getMappaArticoli().get(iMappArt.next());
					if (artDDT != null){
						// A quantity of exactly 0 is rejected. All such lines share the key "", so
						// one message is shown however many there are.
						if (artDDT.getQta() == 0){
							String msg = StringUtility.getStrLocale(rb, "gestDDT.qtaArticoloNonValido", "");
							retVal.put("", msg);
						}
					}
				}
			}

		} catch (NullPointerException npE){
			// A null dereferenced during the checks, such as a null group or type when editing,
			// aborts the remaining checks and adds only "nullo" to the messages already collected.
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestDDT.nullo", "");
			retVal.put("nullo", msg);
		}
		return retVal;
	}

	public LinkedHashMap getElencoArticoliDDTfromIdDDT(Connection conn, int idDDT, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try{
			GestioneSettaggi gestSet = new GestioneSettaggi();
			// Units and VAT rates are looked up from maps loaded once per call; ids of 0 or below
			// map to -1.
			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDDT, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDTarticoli")).append(" ");
			sb.append("WHERE idDDT = ? ");
			// Lines come back ordered by posizione, the order the insert methods assign.
			sb.append("order by posizione");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, idDDT);
			rs = sth.executeQuery();
			while (rs.next()){			
				ArticoloDDT artDDT = new ArticoloDDT();
				artDDT.setId(rs.getInt("id"));
				artDDT.setIdDDT(rs.getInt("idDDT"));
				artDDT.setIdArticolo(rs.getInt("idArticolo"));
				artDDT.setCodiceArticolo(rs.getString("codiceArticolo"));
				artDDT.setTipo(rs.getString("tipo"));
				artDDT.setDescrizione(rs.getString("descrizione"));
				int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0) ? -1 : rs.getInt("idUnitaMisura");
				artDDT.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));
				artDDT.setPrezzoBase(rs.getDouble("prezzo"));
				artDDT.setImponibile(rs.getDouble("imponibile"));
				artDDT.setSconto(rs.getDouble("sconto"));
				artDDT.setQta(rs.getDouble("qta"));
				int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0) ? -1 : rs.getInt("idAliquotaIva"); 
				artDDT.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));
				artDDT.setPosizione(rs.getInt("posizione"));
				artDDT.setIdMagazzino(rs.getInt("idMagazzino"));
				artDDT.setOwner(rs.getString("owner"));
				artDDT.setOwnerModifica(rs.getString("ownerModifica"));
				artDDT.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				artDDT.setTimeStampModifica(rs.getString("timeStampModifica"));
				// Lines are keyed by warehouse and article id. Two lines with the same pair
				// collapse into one entry, which keeps the first line's place in the map but holds
				// the later row's values.
				String keyMappa = StringUtility.getKeyMappaArticolo(artDDT.getIdMagazzino(), artDDT.getIdArticolo());
				retVal.put(keyMappa, artDDT);										
			}
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){
				sth = null;
			}
			try{
				rs.close();
				rs = null;
			} catch (Exception e){
				rs = null;
			}
		}
		return retVal;

	}


	public ArticoloDDT getArticoloDDTFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		ArticoloDDT retVal = null;
		try{
			GestioneSettaggi gestSet = new GestioneSettaggi();
			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idDDT, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDTarticoli")).append(" ");
			sb.append("WHERE id = ?");
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			rs = sth.executeQuery();
			// Returns null when no line has the id.
			while (rs.next()){			
				retVal = new ArticoloDDT();
				retVal.setId(rs.getInt("id"));
				retVal.setIdDDT(rs.getInt("idDDT"));
				retVal.setIdArticolo(rs.getInt("idArticolo"));
				retVal.setCodiceArticolo(rs.getString("codiceArticolo"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setDescrizione(rs.getString("descrizione"));
				int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0) ? -1 : rs.getInt("idUnitaMisura");
				retVal.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));
				retVal.setPrezzoBase(rs.getDouble("prezzo"));
				retVal.setImponibile(rs.getDouble("imponibile"));
				retVal.setSconto(rs.getDouble("sconto"));
				retVal.setQta(rs.getDouble("qta"));
				int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0) ? -1 : rs.getInt("idAliquotaIva"); 
				retVal.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));
				retVal.setPosizione(rs.getInt("posizione"));
				retVal.setIdMagazzino(rs.getInt("idMagazzino"));
				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));
			}
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){
				sth = null;
			}
			try{
				rs.close();
				rs = null;
			} catch (Exception e){
				rs = null;
			}
		}
		return retVal;

	}
	
	public HashMap getMappaMaxDataArticoliDDTfromListaIdDDT(Connection conn, LinkedList listaIdDDT) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		LinkedList listaDate = new LinkedList();
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ddtArt.idDDT as idDDT, art.timeStampCreazione as timeStampCreazione, ");
			sb.append("art.timeStampModifica as timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("DDTarticoli")).append(" as ddtArt, ");
			sb.append(StringUtility.getNomeTable("articoli")).append(" as art ");
			// Only ARTICOLO lines joined to the articoli table count; a DDT without such lines
			// gets no entry.
			sb.append("WHERE ").append(StringUtility.getSQLString("ddtArt.idDDT", listaIdDDT, true, false)).append(" ");
			sb.append("and ddtArt.tipo = 'ARTICOLO' and ddtArt.idArticolo=art.id ");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next()){
				Integer idDDT = rs.getInt("idDDT");
//				gestisco le date: devo andare a prendere l'articolo con timestamp massimo
				listaDate.clear();
				listaDate.add(rs.getString("timeStampCreazione"));
				listaDate.add(rs.getString("timeStampModifica"));
				listaDate.add(retVal.get(idDDT));
				
				retVal.put(idDDT, Long.toString(StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate)));
			}
		} finally {
			try{
				sth.close();
				sth = null;
			} catch (Exception e){
				sth = null;
			}
			try{
				rs.close();
				rs = null;
			} catch (Exception e){
				rs = null;
			}
		}
		return retVal;
	}


	//id temporaneo ricavato dai millisecondi correnti senza le prime 4 cifre
	public int getIdArticoloTempForArticoloDDT() {
		// The first four digits of the millisecond clock are dropped: "1000123456789" becomes
		// 123456789, which fits in an int. The value repeats every 10^9 ms, about 11.6 days, and
		// two calls in the same millisecond return the same id.
		int retVal = Integer.parseInt(Long.toString(System.currentTimeMillis()).substring(4));
		return retVal;
	}

	/*DELETE METHODS*/
	public boolean deleteArticoloDDTFromId(Connection conn, int id) {
		boolean retVal = false;
		PreparedStatement sth = null;
		try {
			String sql = "delete from " + StringUtility.getNomeTable("DDTarticoli") + " where id=? ";
			sth = conn.prepareStatement(sql);
			sth.setInt(1, id);
			// Returns true only when a row was deleted; SQL errors are printed and give false.
			int rows = sth.executeUpdate();
			if(rows > 0) {
				retVal = true;
			}
		} catch(SQLException sqE) {
			sqE.printStackTrace();
		} finally {
			try{ sth.close(); sth = null; }catch(Exception e){sth = null; }
		}
		return retVal;
	}

	/*INSERT METHODS*/
	public boolean insertArticoloDDT(Connection conn, ArticoloDDT articoliDDT) throws SQLException {
		PreparedStatement sthInsert = null;
		boolean retVal = false;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("DDTarticoli")).append(" ");
			sb.append("(idDDT, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, prezzo, ");
			sb.append("imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			sthInsert = conn.prepareStatement(sb.toString());
			// count++ binds each value to the next placeholder in column order, and a missing unit
			// or VAT rate is stored as -1. Owners and timestamps come from the bean as given,
			// unlike the DDT insert, which stamps the current time.
			int count = 1;
			sthInsert.setInt(count++, articoliDDT.getIdDDT());
			sthInsert.setInt(count++, articoliDDT.getIdArticolo());
			sthInsert.setString(count++, articoliDDT.getCodiceArticolo());
			sthInsert.setString(count++, articoliDDT.getTipo());
			sthInsert.setString(count++, articoliDDT.getDescrizione());
			int idUnitaMisura = -1;
			if(articoliDDT.getUnitaMisura() != null) {
				idUnitaMisura = articoliDDT.getUnitaMisura().getId();
			}
			sthInsert.setInt(count++, idUnitaMisura);
			sthInsert.setDouble(count++, articoliDDT.getPrezzoBase());
			sthInsert.setDouble(count++, articoliDDT.getImponibile());
			sthInsert.setDouble(count++, articoliDDT.getSconto());
			sthInsert.setDouble(count++, articoliDDT.getQta());
			int idAliquotaIva = -1;
			if(articoliDDT.getAliquotaIva() != null) {
				idAliquotaIva = articoliDDT.getAliquotaIva().getId();
			}
			sthInsert.setInt(count++, idAliquotaIva);
			sthInsert.setInt(count++, articoliDDT.getPosizione());
			sthInsert.setInt(count++, articoliDDT.getIdMagazzino());
			sthInsert.setString(count++, articoliDDT.getOwner());
			sthInsert.setString(count++, articoliDDT.getOwnerModifica());
			sthInsert.setString(count++, articoliDDT.getTimeStampCreazione());
			sthInsert.setString(count++, articoliDDT.getTimeStampModifica());
			int rowsInsert = sthInsert.executeUpdate();
			if(rowsInsert > 0) {
				retVal = true;
			}
		} finally {
			try{ sthInsert.close(); sthInsert = null; }catch(Exception e){ sthInsert = null; }
		}
		return retVal;

	}

	/*GET METHODS*/
	public String getLinkDDTPdfFromLinkPDF(Connection conn, String anno, String linkPDF) throws SQLException {
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		// The path is the PATH_REPOSITORY_DDT setting after
		// Utility.getRealPathReplaceDINAMIC_CATALINA_HOME rewrites it, followed by the year folder
		// and the file name. With '/' as separator, repository /data/ddt, year "24" and
		// "DDT_12_24.pdf" give /data/ddt/24/DDT_12_24.pdf.
		String pathRepositoryDDT = gestConf.getConfigFromChiave(conn, "*", "PATH_REPOSITORY_DDT");
		pathRepositoryDDT = Utility.getRealPathReplaceDINAMIC_CATALINA_HOME(pathRepositoryDDT);
		String retVal = pathRepositoryDDT + File.separator + anno + File.separator + linkPDF;
		return retVal;
	}

	/*GET FORM METHODS*/
	//ArticoloDDT
	public HashMap getMappaDatiArticoloDDTPerForm(ArticoloDDT artDDT) throws SQLException {
		HashMap retVal = new HashMap();
		if(artDDT != null) {
			retVal.put("idARTDDT", Integer.toString(artDDT.getId()));
			// Spaces in the code become &nbsp;, and a null code gives "".
			retVal.put("codiceARTDDT", (artDDT.getCodiceArticolo() != null) ? artDDT.getCodiceArticolo().replaceAll(" ","&nbsp;") : "");
			retVal.put("tipoARTDDT", artDDT.getTipo());
			retVal.put("descrizioneARTDDT", artDDT.getDescrizione());
			if(artDDT.getUnitaMisura() != null) {
				retVal.put("idUnitaMisuraARTDDT", Integer.toString(artDDT.getUnitaMisura().getId()));
			}
			// A negative price, discount or taxable amount shows as empty, and a negative quantity
			// as "0". Other values go through StringUtility.getStrFromDouble.
			retVal.put("prezzoARTDDT", (artDDT.getPrezzoBase() < 0) ? "" :  StringUtility.getStrFromDouble(artDDT.getPrezzoBase()) );
			retVal.put("scontoARTDDT", (artDDT.getSconto() < 0) ? "" :  StringUtility.getStrFromDouble(artDDT.getSconto()) );
			retVal.put("imponibileARTDDT", (artDDT.getImponibile() < 0) ? "" : StringUtility.getStrFromDouble(artDDT.getImponibile()));
			retVal.put("qtaARTDDT", (artDDT.getQta() < 0) ? "0" : StringUtility.getStrFromDouble(artDDT.getQta()));
			if(artDDT.getAliquotaIva() != null) {
				retVal.put("idAliquotaIvaARTDDT", Integer.toString(artDDT.getAliquotaIva().getId()));
			}
			retVal.put("idMagazzinoARTDDT", Integer.toString(artDDT.getIdMagazzino()));
			retVal.put("owner", artDDT.getOwner());
			retVal.put("timeStampCreazione", artDDT.getTimeStampCreazione());
			retVal.put("timeModifica", artDDT.getTimeStampModifica());
		}
		return retVal;
	}

	public HashMap getElencoInfoArticoloDDTNonValidi(ArticoloDDT artDDT, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		try {
			// A blank line gets the salvaModificheArticoloDDT.vuoto message. A null line throws
			// inside isBlank and gets the .nullo message under the same key.
			if(isBlank(artDDT)) {
				String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloDDT.vuoto", "");
				retVal.put("nullo", msg);
			}
		} catch(NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloDDT.nullo", "");
			retVal.put("nullo",msg);
		}
		return retVal;
	}

	public boolean isBlank(ArticoloDDT artDDT) {
		StringBuilder sb = new StringBuilder();
		// A line is blank when nothing identifying or priced is set: an article id above 0, a
		// non-empty code or description, a non-zero price or taxable amount, a discount above 0,
		// or a unit or VAT rate with an id other than -1. Empty strings append nothing, so code ""
		// still counts as blank; quantity and type are ignored.
		if(artDDT.getIdArticolo() > 0)sb.append(artDDT.getIdArticolo());
		if(artDDT.getCodiceArticolo() != null)sb.append(artDDT.getCodiceArticolo());
		if(artDDT.getDescrizione() != null)sb.append(artDDT.getDescrizione());
		if(artDDT.getPrezzoBase() != 0)sb.append(artDDT.getPrezzoBase());
		if(artDDT.getImponibile() != 0)sb.append(artDDT.getImponibile());
		if(artDDT.getSconto() > 0)sb.append(artDDT.getSconto());
		if(artDDT.getUnitaMisura() != null && artDDT.getUnitaMisura().getId() != -1) {
			sb.append(artDDT.getUnitaMisura().getId());
		}
		if(artDDT.getAliquotaIva() != null && artDDT.getAliquotaIva().getId() != -1) {
			sb.append(artDDT.getAliquotaIva().getId());
		}
		return (sb.length() == 0);
	}

	//RelazioneStato
	public HashMap getElencoStatoDDT(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		// Builds the three DDT states, keyed by Integer id: 4 (statoDDTAperto), 5 (statoDDTChiuso)
		// and 6 (statoDDTAnnullato), with localized names and descriptions.
		Stato statoDDT = new Stato();
		statoDDT.setId(4);
		statoDDT.setNome(StringUtility.getStrLocale(rb, "statoDDTAperto.nome", ""));
		statoDDT.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTAperto.descrizione", ""));
		retVal.put(statoDDT.getId(), statoDDT);
		statoDDT = new Stato();
		statoDDT.setId(5);
		statoDDT.setNome(StringUtility.getStrLocale(rb, "statoDDTChiuso.nome", ""));
		statoDDT.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTChiuso.descrizione", ""));
		retVal.put(statoDDT.getId(), statoDDT);
		statoDDT = new Stato();
		statoDDT.setId(6);
		statoDDT.setNome(StringUtility.getStrLocale(rb, "statoDDTAnnullato.nome", ""));
		statoDDT.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTAnnullato.descrizione", ""));
		retVal.put(statoDDT.getId(), statoDDT);
		return retVal;
	}

	//Stato
	public Stato getStatoDDTFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();
		// Besides the three DDT states, id 0 gives the statoSearchAll entry; any other id returns
		// null.
		switch (id) {
			case 0:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
				break;
			case 4:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDDTAperto.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTAperto.descrizione", ""));
				break;
			case 5:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDDTChiuso.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTChiuso.descrizione", ""));
				break;
			case 6:
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoDDTAnnullato.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoDDTAnnullato.descrizione", ""));
				break;
			default :
				retVal=null;
			}
		return retVal;
	}

	public ByteArrayOutputStream creaPDF(Connection c, String urlContext, String dirTemp, ResourceBundle rb, DocumentoDDT docDDT) {
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		String strFileDB = "DDT.template";
		// The page template and the per-line template are read from the file store.
		// caricaFileTemplateDDTFromFileDB returns a directory used both for {#pathFileTemplate}
		// and as the font directory.
		String template_xhtml = gestFileDB.getStringFromFileDB(c, strFileDB, rb);
		String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "DDT.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateDDTFromFileDB(c, dirTemp, rb);
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();
		//sistemo i caratteri speciali del documento
		docDDT = sistemaCaratteriSpecialiDDT(c, docDDT);
		HashMap mappaReplace = getMappaReplaceDDT(docDDT, rb);
		mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));
		//FINE -- SEGUE CORPO
		//corpo
		StringBuilder htmlCorpo = new StringBuilder();
		// Builds one row per article line in map order. NOTA lines show only the description,
		// MERCE lines hide the code, and descriptions turn line breaks into <br>. With no lines, a
		// single empty row keeps the table body.
		if(docDDT != null && docDDT.getMappaArticoli() != null && docDDT.getMappaArticoli().size() > 0) {
			Iterator iMappaArt = docDDT.getMappaArticoli().keySet().iterator();
			while(iMappaArt.hasNext()) {
				ArticoloDDT artDDT = (ArticoloDDT) docDDT.getMappaArticoli().get(iMappaArt.next());
				String strCodArt = "",
					   strDesc = "",
					   strUm = "",
					   strqta = "";
				if(artDDT != null) {
					if("NOTA".equals(artDDT.getTipo())) {
						strDesc	= StringUtility.aCapoToBR_html(artDDT.getDescrizione());
					} else {
						strCodArt = ("MERCE".equals(artDDT.getTipo())) ? "&nbsp;" : artDDT.getCodiceArticolo();
						strDesc	= StringUtility.aCapoToBR_html(artDDT.getDescrizione());
						strUm = (artDDT.getUnitaMisura() != null) ? artDDT.getUnitaMisura().getCodice() : "";
						strqta = StringUtility.getStrFromDouble(artDDT.getQta());
					}
				}
				HashMap mappaReplaceCorpo = new HashMap();
				mappaReplaceCorpo.put("{#codiceArt}", strCodArt);
				mappaReplaceCorpo.put("{#descrizioneArt}", strDesc);
				mappaReplaceCorpo.put("{#unitaMisuraArt}", strUm);
				mappaReplaceCorpo.put("{#quantitaArt}", strqta);
				String rigaCorpo = template_rigaCorpo;
				rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);
				htmlCorpo.append(rigaCorpo);
			}
		} else {
			htmlCorpo.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		mappaReplace.put("{#divCorpo}", htmlCorpo.toString());
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);
		//creazione effettiva pdf a partire dal template_xhtml
		try {
			// {#%#} becomes "%" in the full version and &nbsp; in the version without footer. A
			// multi-page result takes pages 1 to n-1 from the footerless rendering and page n from
			// the full one, so with 3 pages only page 3 shows the "%" text.
			String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");
			//costruzione intestazioni per eventuali copie aggiuntive
			LinkedList listaCopie = new LinkedList();
			HashMap mappaReplaceCopie = new HashMap();
			// Each map in listaCopie renders one copy with its own {#descrizioneCopia} and
			// {#coloreCopia} values; an empty map leaves those placeholders untouched.
			if("LOCAL".equals("INCES")) {
				mappaReplaceCopie.put("{#descrizioneCopia}", "ORIGINALE PER IL DESTINATARIO");
				mappaReplaceCopie.put("{#coloreCopia}", "black");
				listaCopie.add(mappaReplaceCopie);
				mappaReplaceCopie = new HashMap();
				mappaReplaceCopie.put("{#descrizioneCopia}", "COPIA PER IL MITTENTE");
				mappaReplaceCopie.put("{#coloreCopia}", "#FF8A00");
				listaCopie.add(mappaReplaceCopie);
				mappaReplaceCopie = new HashMap();
				mappaReplaceCopie.put("{#descrizioneCopia}", "COPIA PER IL VETTORE");
				mappaReplaceCopie.put("{#coloreCopia}", "red");
				listaCopie.add(mappaReplaceCopie);
				mappaReplaceCopie = new HashMap();
				mappaReplaceCopie.put("{#descrizioneCopia}", "COPIA PER USO INTERNO AMMINISTRATIVO");
				mappaReplaceCopie.put("{#coloreCopia}", "green");
				listaCopie.add(mappaReplaceCopie);
			} else {
				listaCopie.add(mappaReplaceCopie);
			}
			ArrayList pdfsCopie = new ArrayList();
			String htmlCompletoOrig = htmlCompleto;
			String htmlSenzaFooterOrig = htmlSenzaFooter;
			Rectangle A4 = PageSize.A4;
			Iterator iCopie = listaCopie.iterator();
			while(iCopie.hasNext()) {
				htmlCompleto = htmlCompletoOrig;
				htmlSenzaFooter = htmlSenzaFooterOrig;
				HashMap mappaRepCopy = (HashMap)iCopie.next();
				htmlCompleto = StringUtility.sostituisciValoriMappa(htmlCompleto, mappaRepCopy);
				htmlSenzaFooter = StringUtility.sostituisciValoriMappa(htmlSenzaFooter, mappaRepCopy);
				// The XHTML is parsed with a DOM parser, so the filled template must be
				// well-formed XML in UTF-8. urlContext is the base for relative links, and fonts
				// come from the template directory.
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
				PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
				int totalePagine = inputPDF.getNumberOfPages();
				// The first page's size is reused for all later splitting and joining.
				A4 = inputPDF.getPageSize(1);
				if(totalePagine > 1) {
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
					// Pages 1 to n-1 are cut from the footerless PDF and page n from the full one,
					// then both parts are joined into baosOut.
					Utility.splitPDF(A4, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
					Utility.splitPDF(A4, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
					ArrayList pdfs = new ArrayList();
					pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
					pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
					Utility.concatPDFs(A4, pdfs, baosOut, false);
				} else {
					// A single-page result is copied unchanged into baosOut through a PdfStamper.
					PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
					stamper.close();
				}
				pdfsCopie.add(new ByteArrayInputStream(baosOut.toByteArray()));
			}
			if(pdfsCopie.size() > 1) {
				Utility.concatPDFs(A4, pdfsCopie, baosOut, false);
			}
		} catch(Throwable t) {
			t.printStackTrace();
		}
		return baosOut;
	}


	/**
	 * Rimpiazza i caratteri speciali con l'equivalente html nei valori di una copia del DocumentoDDT.
	 * @param conn
	 * @param docDDT documento di partenza, non modificato
	 * @return la copia con i valori sistemati, oppure null
	 */

	public DocumentoDDT sistemaCaratteriSpecialiDDT(Connection conn, DocumentoDDT docDDT) {
		DocumentoDDT retVal = (DocumentoDDT) Utility.clone(docDDT);

		// Only text printed as HTML is escaped: notes, names, addresses, bank, packaging, porto,
		// VAT number and article descriptions. Article codes, ids and dates are left unchanged.
		if (retVal != null) {
			retVal.setAnnotazioni(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAnnotazioni()));
			if (retVal.getCausaleMagazzino() != null) {
				retVal.getCausaleMagazzino().setDescrizione(StringUtility
						.sistemaCaratteriSpecialiHTML(retVal.getCausaleMagazzino().getDescrizione()));
			}
			if (retVal.getImballo() != null) {
				retVal.getImballo().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getNome()));
				retVal.getImballo().setDescrizione(
						StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getDescrizione()));
			}
			if (retVal.getAgente() != null) {
				((Fornitore) retVal.getAgente())
						.setNome(StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getAgente()).getNome()));
				((Fornitore) retVal.getAgente()).setCognome(
						StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getAgente()).getCognome()));
			}
			if (retVal.getDestinatario() != null) {
				if (retVal.getDestinatario() instanceof Cliente) {
					((Cliente) retVal.getDestinatario())
							.setNome(StringUtility.sistemaCaratteriSpecialiHTML(((Cliente) retVal.getDestinatario()).getNome()));
					((Cliente) retVal.getDestinatario()).setCognome(
							StringUtility.sistemaCaratteriSpecialiHTML(((Cliente) retVal.getDestinatario()).getCognome()));
					((Cliente) retVal.getDestinatario()).setPartitaIVA(
							StringUtility.sistemaCaratteriSpecialiHTML(((Cliente) retVal.getDestinatario()).getPartitaIVA()));
				} else if (retVal.getDestinatario() instanceof Fornitore) {
					((Fornitore) retVal.getDestinatario())
							.setNome(StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getDestinatario()).getNome()));
					((Fornitore) retVal.getDestinatario()).setCognome(
							StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getDestinatario()).getCognome()));
					((Fornitore) retVal.getDestinatario()).setPartitaIVA(
							StringUtility.sistemaCaratteriSpecialiHTML(((Fornitore) retVal.getDestinatario()).getPartitaIVA()));
				}

			}
			if (retVal.getVettore1() != null) {
				retVal.getVettore1().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore1().getNome()));
				retVal.getVettore1()
						.setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore1().getCognome()));
			}
			if (retVal.getVettore2() != null) {
				retVal.getVettore2().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore2().getNome()));
				retVal.getVettore2()
						.setCognome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVettore2().getCognome()));
			}
			if (retVal.getContabile() != null) {
				if (retVal.getContabile().getAliquotaIva() != null) {
					retVal.getContabile().getAliquotaIva().setNome(StringUtility
							.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getNome()));
					retVal.getContabile().getAliquotaIva().setDescrizione(StringUtility
							.sistemaCaratteriSpecialiHTML(retVal.getContabile().getAliquotaIva().getDescrizione()));
				}
				retVal.getContabile()
						.setBanca(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getContabile().getBanca()));
				if (retVal.getContabile().getCondizioniPagamento() != null) {
					retVal.getContabile().getCondizioniPagamento().setDescrizione(StringUtility
							.sistemaCaratteriSpecialiHTML(retVal.getContabile().getCondizioniPagamento().getDescrizione()));
				}
			}
			retVal.setNumeroColli(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNumeroColli()));
			retVal.setPesoTotale(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPesoTotale()));
			if (retVal.getPorto() != null) {
				retVal.getPorto().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPorto().getNome()));
				retVal.getPorto().setDescrizione(
						StringUtility.sistemaCaratteriSpecialiHTML(retVal.getPorto().getDescrizione()));
			}
			if (retVal.getSedeDestinazione() != null) {
				retVal.getSedeDestinazione().setCap(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCap()));
				retVal.getSedeDestinazione().setCitta(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getCitta()));
				retVal.getSedeDestinazione().setFax(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getFax()));
				retVal.getSedeDestinazione()
						.setIndirizzo(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getIndirizzo()));
				retVal.getSedeDestinazione().setMobile(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getMobile()));
				retVal.getSedeDestinazione().setNazione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNazione()));
				retVal.getSedeDestinazione().setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getNote()));
				retVal.getSedeDestinazione()
						.setRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getRiferimento()));
				retVal.getSedeDestinazione().setTelefono(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getSedeDestinazione().getTelefono()));
			}
			retVal.setVostroRiferimento(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getVostroRiferimento()));
			if (retVal.getMappaArticoli() != null) {
				if (retVal.getMappaArticoli().size() > 0) {
					Iterator iMappaArt = retVal.getMappaArticoli().keySet().iterator();
					while (iMappaArt.hasNext()) {
						ArticoloDDT artDDT = (ArticoloDDT) retVal.getMappaArticoli().get(iMappaArt.next());
						if (artDDT != null) {
							artDDT.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(artDDT.getDescrizione()));
						}
					}
				}
			}

		}
		return retVal;
	}

	/**
	 * Metodo che verifica se il record relativo al documento (DocumentoDDT) deve essere aggiornato
	 * perche presenta uno dei componenti piu recente.
	 * 
	 * @param docDDT
	 * @param timeStampMaxArticoli
	 * @return true se un componente e piu recente del documento
	 */
	public boolean daAggiornare(DocumentoDDT docDDT, String timeStampMaxArticoli) {
		boolean retVal = false;
		// Compares the newest of the DDT's own creation and modification stamps with the newest
		// across several components: causale, carriers, packaging, agent, recipient, and contabile
		// with its VAT rate and payment condition, plus timeStampMaxArticoli. Example: a DDT
		// modified at 100 whose client was modified at 150 gives true. A null document gives
		// false.
		long ultimaDataDDT = -1;
		long ultimaDataComponentiDDT = -1;
		LinkedList listaDate = new LinkedList();
		if (docDDT != null) {
			listaDate.add(docDDT.getTimeStampCreazione());
			listaDate.add(docDDT.getTimeStampModifica());
			ultimaDataDDT = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
			listaDate.clear();

			if (docDDT.getCausaleMagazzino() != null) {
				listaDate.add(docDDT.getCausaleMagazzino().getTimeStampCreazione());
				listaDate.add(docDDT.getCausaleMagazzino().getTimeStampModifica());
			}
			if (docDDT.getVettore1() != null) {
				listaDate.add(docDDT.getVettore1().getTimeStampCreazione());
				listaDate.add(docDDT.getVettore1().getTimeStampModifica());
			}
			if (docDDT.getVettore2() != null) {
				listaDate.add(docDDT.getVettore2().getTimeStampCreazione());
				listaDate.add(docDDT.getVettore2().getTimeStampModifica());
			}
			if (docDDT.getImballo() != null) {
				listaDate.add(docDDT.getImballo().getTimeStampCreazione());
				listaDate.add(docDDT.getImballo().getTimeStampModifica());
			}
			if (docDDT.getAgente() != null) {
				listaDate.add(((Fornitore) docDDT.getAgente()).getTimeStampCreazione());
				listaDate.add(((Fornitore) docDDT.getAgente()).getTimeStampModifica());
			}
			if (docDDT.getDestinatario() != null) {
				if (docDDT.getDestinatario() instanceof Cliente) {
					listaDate.add(((Cliente) docDDT.getDestinatario()).getTimeStampCreazione());
					listaDate.add(((Cliente) docDDT.getDestinatario()).getTimeStampModifica());
				} else if (docDDT.getDestinatario() instanceof Fornitore) {
					listaDate.add(((Fornitore) docDDT.getDestinatario()).getTimeStampCreazione());
					listaDate.add(((Fornitore) docDDT.getDestinatario()).getTimeStampModifica());
				}
			}
			if (docDDT.getContabile() != null) {
				listaDate.add(docDDT.getContabile().getTimeStampCreazione());
				listaDate.add(docDDT.getContabile().getTimeStampModifica());
				if (docDDT.getContabile().getAliquotaIva() != null) {
					listaDate.add(docDDT.getContabile().getAliquotaIva().getTimeStampCreazione());
					listaDate.add(docDDT.getContabile().getAliquotaIva().getTimeStampModifica());
				}
				if (docDDT.getContabile().getCondizioniPagamento() != null) {
					listaDate.add(docDDT.getContabile().getCondizioniPagamento().getTimeStampCreazione());
					listaDate.add(docDDT.getContabile().getCondizioniPagamento().getTimeStampModifica());
				}
			}
			listaDate.add(timeStampMaxArticoli);
			ultimaDataComponentiDDT = StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate);
			if (ultimaDataDDT < ultimaDataComponentiDDT) {
				retVal = true;
			}
		}
		return retVal;
	}

	public ArticoloDDT getArticoloDDTFromArticoloFattura(Connection conn, ArticoloFattura artFATT, ResourceBundle rb) {
		ArticoloDDT retVal = new ArticoloDDT();
		// Ids -1 mark the line as unsaved and not yet tied to a DDT. The unit and VAT rate are the
		// same objects as on the invoice line, not copies.
		retVal.setId(-1);
		retVal.setIdDDT(-1);
		retVal.setIdArticolo(artFATT.getIdArticolo());
		retVal.setCodiceArticolo(artFATT.getCodiceArticolo());
		retVal.setTipo(artFATT.getTipo());
		retVal.setDescrizione(artFATT.getDescrizione());
		retVal.setUnitaMisura(artFATT.getUnitaMisura());
		retVal.setPrezzoBase(artFATT.getPrezzoBase());
		retVal.setImponibile(artFATT.getImponibile());
		retVal.setSconto(artFATT.getSconto());
		retVal.setQta(artFATT.getQta());
		retVal.setAliquotaIva(artFATT.getAliquotaIva());
		retVal.setPosizione(artFATT.getPosizione());
		retVal.setIdMagazzino(artFATT.getIdMagazzino());
		retVal.setOwner(artFATT.getOwner());
		retVal.setOwnerModifica(artFATT.getOwnerModifica());
		retVal.setTimeStampModifica(artFATT.getTimeStampModifica());
		retVal.setTimeStampCreazione(artFATT.getTimeStampCreazione());

		return retVal;
	}

	/**
	 *
	 * Funzione che, a partire dal DocumentoFattura completo e dai dati del cliente, compila un nuovo
	 * DocumentoDDT di conseguenza.
	 * 
	 * @param conn
	 * @param idUser
	 * @param dataFattura
	 * @param doc
	 * @param rb
	 * @return il nuovo DocumentoDDT, oppure null se doc e null
	 * @throws SQLException
	 */
	public DocumentoDDT getDocumentoDDTFromGruppoPRE(Connection conn, String idUser, String dataFattura,
			DocumentoFattura doc, ResourceBundle rb) throws SQLException {
		DocumentoDDT retVal = null;

		if (doc != null) {
			// The new DDT is dated now, has type STANDARD in the empty group, and is numbered as
			// the next free one in that series for the current year. Header data come from the
			// invoice, and the recipient is the invoice's client. The destination seat is the
			// client's legal seat object itself, so getCliente() must be non-null.
			retVal = new DocumentoDDT();
			retVal.setId(-1);
			retVal.setIdFattura(-1);
			retVal.setTipo("STANDARD");
			retVal.setData(Long.toString(System.currentTimeMillis()));
			String anno = StringUtility.getYearFromTimeStamp(retVal.getData(), 2);
			int nuovoContatore = getUltimoContatoreDDTInserito(conn, "", retVal.getTipo(), anno) + 1;
			retVal.setContatore(nuovoContatore);
			retVal.setNumero(getNumeroDDT(conn, nuovoContatore, "", retVal.getTipo(), anno));
			retVal.setCausaleMagazzino(doc.getCausaleMagazzino());
			retVal.setVostroRiferimento(doc.getVostroRiferimento());
			retVal.setAnnotazioni(doc.getAnnotazioni());
			retVal.setAgente(doc.getAgente());
			retVal.setContabile(doc.getContabile());
			retVal.setDestinatario(doc.getCliente());
			retVal.setSedeDestinazione(doc.getCliente().getSedeLegale());
			retVal.setOwner(idUser);
			LinkedHashMap<String, ArticoloDDT> mappaArticoliDDT = new LinkedHashMap<String, ArticoloDDT>();
			if (doc.getMappaArticoli() != null) {
				if (!doc.getMappaArticoli().isEmpty()) {
					Iterator iArtFATT = doc.getMappaArticoli().keySet().iterator();
					while (iArtFATT.hasNext()) {
						ArticoloFattura artFATT = (ArticoloFattura) doc.getMappaArticoli().get(iArtFATT.next());
						ArticoloDDT artDDT = getArticoloDDTFromArticoloFattura(conn, artFATT, rb);
						// Invoice lines are keyed by warehouse and article id like stored DDT
						// lines, so two lines with the same pair keep only the later line's
						// values.
						String keyMappa = StringUtility.getKeyMappaArticolo(artDDT.getIdMagazzino(), artDDT.getIdArticolo());
						mappaArticoliDDT.put(keyMappa, artDDT);

					}
				}
			}
			// An invoice without lines still gives a non-null, empty article map.
			retVal.setMappaArticoli(mappaArticoliDDT);
		}
		return retVal;
	}
} // end class
