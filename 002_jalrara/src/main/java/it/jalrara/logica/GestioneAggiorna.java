/*
 * Upgrades a MySQL database schema from the version stored under the VERSIONE_PRODOTTO
 * configuration key to the fixed target version, running a chain of upgrade steps in ascending
 * order. Each step sends DDL and data-migration SQL through GestioneConfigurazione.executeSQL, may
 * call one of the table-creation helpers below, and registers new permission actions with
 * insertAzioni and their Italian and English labels with insertMultilinguaAzioni. It then stores
 * its new version, so the next step's check matches. The stored version and the JDBC connection
 * passed into every call are the only shared state. Two more helpers write Windows batch files:
 * one dumps the database with mysqldump, the other runs that dump and swaps the deployed web
 * archive for a new one.
 */
package it.jalrara.logica;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Nazione;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import it.jalrara.bean.ConfigDB;
import it.jalrara.utility.DbUtility;
import it.jalrara.utility.Utility;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Has no fields, so every instance behaves the same. Each method takes the Connection it works on
 * and creates its own GestioneConfigurazione, GestioneSettaggi, GestioneClienti or
 * GestioneFornitori helpers as needed. The table-creation methods are public and return true only
 * when every statement they issue succeeds. aggiornaDBForVersione does not read those results, so
 * the later statements of the same step run either way.
 */
public class GestioneAggiorna {

	/* INIZIO GESTIONE AGGIORNAMENTO DB */
	public boolean aggiornaDBForVersione(Connection conn){
		// Runs every pending upgrade step in one call. Example: a database stored at 3.8.0 passes
		// over every check up to the 3.8.0 block, then runs 3.8.0, 3.9.0, 3.9.5 and 3.9.6 and
		// stops at 3.9.7. A database with no stored version starts in the first-time block and
		// walks the whole chain. retVal is not assigned again below, so callers learn of a failure
		// only from the stack trace printed in the catch at the end.
		boolean retVal =true;

		GestioneConfigurazione gestConf= new GestioneConfigurazione();
		// The stored string decides where the chain starts. Null means the key has never been
		// written, and that sends control into the first-time block. Any other value is matched
		// against the version checks one by one.
		String versioneDB=gestConf.getConfigFromChiave(conn, "*", "VERSIONE_PRODOTTO");
		// Target version for this code. A new upgrade step needs two changes: a block appended
		// after the last one that moves versioneDB from 3.9.7 to a new value, and this constant
		// raised to that value. If the constant is raised without such a block, no check matches,
		// nothing runs, and every later call compares and finds the same mismatch.
		String versioneWar="3.9.7";
		try{
			// When the stored version already equals the target, nothing runs, and the read above
			// is the only database access. Any other value enters the block. A value that is newer
			// than the target, or that is not in the chain, matches none of the checks and leaves
			// the database untouched.
			if(!versioneWar.equals(versioneDB)) {
				// A missing version key marks a database that has never been upgraded by this
				// code. It gets the baseline changes and is stamped 1.0.0. No block sets
				// versioneDB back to null, so this branch is taken only when the key is absent at
				// the start of the call.
				if(versioneDB==null){
					//imposto i nuovi settaggi
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					// Each array is laid out for insertMultilinguaAzioni: parent code, action
					// code, Italian name, English name, Italian description, English description.
					// The same codes are passed to insertAzioni separately, so the two must be
					// kept in step by hand. An action missing from one side ends up either with no
					// azioni row or with no translations.
					listaAzioni.add(new String[]{"SaveAll","SaveSetting","Salva Settaggi","Save Settings","Salva Settaggi","Save Settings"});
					listaAzioni.add(new String[]{"CancAll","CancSetting","Cancella Settaggi","Delete Settings","Cancella Settaggi","Delete Settings"});
					// ordine sets where the action sorts among its siblings. Save actions start at
					// 85 and delete actions at 180. Later steps continue both sequences in steps
					// of five (90, 95, 100… and 185, 190, 195…) before jumping to higher numbers,
					// so each new action sorts after the existing ones.
					insertAzioni(conn, "SaveAll","SaveSetting","Salva Settaggi","Salva Settaggi",85);
					insertAzioni(conn, "CancAll","CancSetting","Cancella Settaggi","Cancella Settaggi",180);
					// Writes the labels for the two actions just inserted. If it throws, the
					// exception leaves the chain after the azioni rows are already in place and
					// before any version is stored. A rerun then attempts those inserts again.
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);
					//default pass
					LinkedList listaModifiche= new LinkedList();
					// MySQL's PASSWORD() replaces every stored password with its hash. This sits
					// in the first-time block, so it runs only while no version is stored. Running
					// it a second time would hash the hashes.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("web_user")+" set password=PASSWORD(password) ");
					// Clears the admin user's permission rows so the next INSERT can grant the
					// full set without piling onto existing rows. The scalar subquery expects
					// exactly one user with ruolo 'Admin'. MySQL rejects an '=' comparison against
					// a subquery that returns several rows.
					listaModifiche.add("DELETE FROM "+StringUtility.getNomeTable("permessiUser")+" where idUser=(SELECT idUser FROM "+StringUtility.getNomeTable("web_user")+" where ruolo='"+"Admin"+"') ");
					// Grants that admin one permission row per action whose codPadre is not '-',
					// so top-level grouping actions get no row. The two actions inserted at the
					// start of this block are already in azioni, so they are included. Every row
					// gets idStato 1, the admin as owner, and a creation time in milliseconds:
					// UNIX_TIMESTAMP(NOW()) returns seconds, so 1000 seconds is stored as 1000000.
					listaModifiche.add("INSERT INTO "+StringUtility.getNomeTable("permessiUser")+" (idUser, codice, idStato, owner, timeStampCreazione) "+
							"SELECT (SELECT idUser FROM "+StringUtility.getNomeTable("web_user")+" where ruolo='"+"Admin"+"'), codice, '"+1+"', (SELECT idUser FROM "+StringUtility.getNomeTable("web_user")+" where ruolo='"+"Admin"+"'), (select UNIX_TIMESTAMP(NOW())*1000) FROM  "+StringUtility.getNomeTable("azioni")+" where codPadre!='-' order by ordine ");
					// Adds tipo to config right after valore. The next statement moves owner to
					// after tipo, so the two must run in this order, or its AFTER clause would
					// name a column that does not exist yet.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("config")+" ADD COLUMN tipo  varchar(15) NULL DEFAULT '' AFTER valore");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("config")+" MODIFY COLUMN owner  varchar(15) NULL DEFAULT NULL AFTER tipo");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("tipopagamento")+" MODIFY COLUMN nome  varchar(25) NULL DEFAULT NULL AFTER codice");
					// Rows with rif 'F' are deleted before the rif column is dropped. After the
					// drop there would be no column left to select them by.
					listaModifiche.add("DELETE FROM "+StringUtility.getNomeTable("tipopagamento")+" WHERE rif = 'F'");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("tipopagamento")+" DROP COLUMN rif");
					// The old UNIQUE_COD index is dropped and then rebuilt on codice alone. The
					// drop must come first because an index name can exist only once per table.
					// The rebuild fails if the remaining payment types hold duplicate codes.
					listaModifiche.add("DROP INDEX UNIQUE_COD ON "+StringUtility.getNomeTable("tipopagamento"));
					listaModifiche.add("CREATE UNIQUE INDEX UNIQUE_COD USING BTREE ON "+StringUtility.getNomeTable("tipopagamento")+"(codice)");
					// Widens the phone, fax and mobile columns of trasportatori to 25 characters,
					// keeping their positions through the AFTER clauses.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("trasportatori")+" MODIFY COLUMN telefono  varchar(25) NULL DEFAULT NULL AFTER provincia");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("trasportatori")+" MODIFY COLUMN fax  varchar(25) NULL DEFAULT NULL AFTER telefono");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("trasportatori")+" MODIFY COLUMN mobile  varchar(25) NULL DEFAULT NULL AFTER url");
					// Sends each statement to executeSQL in list order. The loop checks no result
					// and never stops early. How a failing statement is reported depends on
					// executeSQL.
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}

					// The local value moves to 1.0.0 only after every baseline change has been
					// sent. This lets the next check in the chain match, so the upgrade continues
					// within the same call.
					versioneDB="1.0.0";
					// Storing the version after each step lets a later call resume from here if a
					// following step throws. Every block below ends with the same pair of writes,
					// and the second one stores a fixed build string under BUILD_PRODOTTO.
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					// Stores the remote check address under URL_CHECK. Only this first-time block
					// writes that key.
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "URL_CHECK", "http://check.example/checkWeb/check.jsp","");
				}
				// Each check tests the value left by the block before it, not the value read from
				// the database, so a single call walks from the starting version through every
				// later step. The blocks must stay in ascending order. A block placed above the
				// one that produces its input version would never run.
				if("1.0.0".equals(versioneDB)){

					LinkedList listaModifiche= new LinkedList();
					// contatore starts at 0 for every invoice and is filled from numero a few
					// statements below. tipo starts as STANDARD.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN contatore int(11) NOT NULL DEFAULT '"+0+"' AFTER numero");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN tipo varchar(15) NOT NULL DEFAULT '"+"STANDARD"+"' AFTER contatore");
					// anno is added empty and is filled from the invoice date only after the
					// unique constraint that includes it has been created.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN anno varchar(15) NOT NULL DEFAULT '' AFTER data");
					// Drops the invoice-number index so the constraint can be recreated under the
					// same name with the year included.
					listaModifiche.add("DROP INDEX UNIQUE_COD ON "+StringUtility.getNomeTable("fatture"));
					// From here on the pair (numero, anno) must be unique, so the same number may
					// recur in different years. At this moment every row still has anno '', so the
					// constraint can be added only if no two existing invoices share a numero.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD CONSTRAINT UNIQUE_COD UNIQUE (numero,anno)");
					// Copies each invoice's current number into contatore. numero itself is left
					// as it is.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("fatture")+" SET contatore=numero ");
					// Sets every existing invoice to STANDARD explicitly. This is the same value
					// the column default gives new rows.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("fatture")+" SET tipo='"+"STANDARD"+"'");
					// data holds milliseconds since the epoch, so it is divided by 1000 before
					// FROM_UNIXTIME, and '%y' keeps the last two digits of the year. Example: data
					// 0 becomes second 0, which in a UTC session falls in 1970, so anno is '70'.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("fatture")+" SET anno=DATE_FORMAT(FROM_UNIXTIME(data/1000), '%y')");
					// Removes idCausaleMagazzino from invoices. The 1.0.2 step adds a column with
					// the same name back, nullable and defaulting to -1.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" DROP COLUMN idCausaleMagazzino");
					// Replaces the text numeroFattura link on delivery notes with a numeric
					// idFattura. The next three statements must stay in order: every row is reset
					// to -1, rows whose numeroFattura is not '-' then receive that value, and only
					// after that is the old column dropped.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("ddt")+" ADD COLUMN idFattura int(11) NOT NULL DEFAULT '"+-1+"' AFTER statoDDT");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("ddt")+" SET idFattura="+-1+" ");
					// The copy relies on MySQL turning the numeroFattura text into an integer.
					// Rows holding '-' are skipped and keep the -1 set just above.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("ddt")+" SET idFattura=numeroFattura where numeroFattura!='-' ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("ddt")+" DROP COLUMN numeroFattura");
					// Corrects the stored country name for the nation with sigla 'FO'.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("nazioni")+" SET nome='Far Oer' where sigla ='FO' ");
					// Replaces every occurrence of the first literal with the second in every
					// unit-of-measure description. The next statement applies the same replacement
					// to the Italian column of multilingua.
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("unitamisura") + "  SET descrizione=replace(descrizione, 'Ã', 'à') ");
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("multilingua") + "  SET it=replace(it, 'Ã', 'à') ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}

					// From here on each block ends the same way: it sets the next version locally,
					// then stores that version together with the build string.
					versioneDB="1.0.1";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				// A step with no database work. It only advances the version, which keeps the
				// chain unbroken so databases stored at 1.0.1 still reach the later steps.
				if("1.0.1".equals(versioneDB)){
					versioneDB="1.0.2";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				// The new tables are created before the statement list because several statements
				// below insert into associaCategorieArticoli, sedi and contabile. creaSedi and
				// creaContabile use CREATE TABLE IF NOT EXISTS. The other three fail on an
				// existing table and return false, and this step does not check that.
				if("1.0.2".equals(versioneDB)){
					creaCategorieArticoli(conn);
					creaAssociaCategorieArticoli(conn);

					creaCondivisione(conn);
					creaSedi(conn);
					creaContabile(conn);

					LinkedList listaModifiche= new LinkedList();
					// Adds a per-user language column that defaults to 'italiano'.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("web_user")+" ADD COLUMN lingua varchar(25) NULL DEFAULT '"+"italiano"+"' AFTER creaUtenti ");
					// Moves each article's single category into the association table, one row per
					// article. It runs before the source column is dropped two statements later.
					// An article whose category is -1 still gets a row carrying -1.
					listaModifiche.add("INSERT INTO "+StringUtility.getNomeTable("associaCategorieArticoli")+"(idArticolo, idCategoriaArticolo) "+
							"select id, idCategoriaArticolo from "+StringUtility.getNomeTable("articoli"));
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("articoli")+" DROP COLUMN idCategoriaArticolo");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("articoli")+" DROP COLUMN noteDisponibilita");
					// Adds back the column the 1.0.0 step dropped, now nullable with default -1,
					// together with a generaMovMag flag that defaults to 'NO'.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN idCausaleMagazzino int(11) NULL DEFAULT '"+-1+"' AFTER statoFattura");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN generaMovMag varchar(15) NULL DEFAULT '"+"NO"+"'  AFTER idCausaleMagazzino");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("causaleMagazzino")+" ADD COLUMN forOrdine varchar(15) NULL DEFAULT '"+"NO"+"' AFTER forFattura");
					// The new forOrdine column takes each causale's current forDDT value, so both
					// columns start out equal on every row.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("causaleMagazzino")+" SET forOrdine=forDDT ");
					// valorizzazione defaults to 'NO'. The loop below sets it to 'SI' only for the
					// listed codes, with one UPDATE per code, so a code that is not in the table
					// updates no rows.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("causaleMagazzino")+" ADD COLUMN valorizzazione varchar(15) NULL DEFAULT '"+"NO"+"' AFTER forOrdine");
					String[] listaCodiciDaValorizzare={"INV","R-CLI","ACQ","ACQ-O","R-PFIN","VEND","VEN-O","SOS","S-VEND","R-FORN","R-PRO","OMAGGIO-F","OMAGGIO_C","RESO-C"};
					for (String listaCodiciDaValorizzare1 : listaCodiciDaValorizzare) {
						listaModifiche.add("UPDATE " + StringUtility.getNomeTable("causaleMagazzino") + " SET valorizzazione='" + "SI" + "' where codice='" + listaCodiciDaValorizzare1 + "' ");
					}
					// The next two statements rename azione values: 'avere' becomes 'carico' and
					// 'dare' becomes 'scarico'. MOV-DEP is cleared first, so whatever azione it
					// had is not renamed.
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("causaleMagazzino") + " SET azione='' where codice='MOV-DEP' ");
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("causaleMagazzino") + " SET azione='" + "carico" + "' where azione='avere' ");
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("causaleMagazzino") + " SET azione='" + "scarico" + "' where azione='dare' ");
					// Merges the four per-party address tables into the shared sedi table. Each
					// row is tagged with tipo (SEDE_LEGALE or SEDE_AMM), the source row id as
					// idObjectRif, and 'Cliente' or 'Fornitore' as nomeObjectRif. The four DROP
					// TABLE statements come after all four copies, so each source is read before
					// it is removed.
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '" + "SEDE_LEGALE" + "', indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"  mobile, note, owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimento,id, '" + "Cliente" + "', url, '' FROM " + StringUtility.getNomeTable("sedeLegaleCliente") + " ) ");
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '" + "SEDE_LEGALE" + "', indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"  mobile, note, owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimento,id, '" + "Fornitore" + "', url, '' FROM " + StringUtility.getNomeTable("sedeLegaleFornitore") + " ) ");
					// The administrative-seat copies take invioDocumenti from the source and write
					// '' for url. The legal-seat copies above do the reverse: they take url and
					// write '' for invioDocumenti.
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '" + "SEDE_AMM" + "', indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"  mobile, note, owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimento,id, '" + "Cliente" + "', '', invioDocumenti FROM " + StringUtility.getNomeTable("sedeAmministrativaCliente") + " ) ");
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '" + "SEDE_AMM" + "', indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"  mobile, note, owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimento,id, '" + "Fornitore" + "', '', invioDocumenti FROM " + StringUtility.getNomeTable("sedeAmministrativaFornitore") + " ) ");
					// Each source table is dropped only after its copy has been queued ahead of it
					// in the list.
					listaModifiche.add("DROP TABLE " + StringUtility.getNomeTable("sedeLegaleCliente"));
					listaModifiche.add("DROP TABLE " + StringUtility.getNomeTable("sedeLegaleFornitore"));
					listaModifiche.add("DROP TABLE " + StringUtility.getNomeTable("sedeAmministrativaCliente"));
					listaModifiche.add("DROP TABLE " + StringUtility.getNomeTable("sedeAmministrativaFornitore"));
					// Bank, carrier and local-unit addresses are copied with an empty tipo. Their
					// source columns are dropped further down, once every copy is done.
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '', indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"  mobile, note, owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimento,id, '" + "Banca" + "', '', '' FROM " + StringUtility.getNomeTable("myBanca") + " ) ");
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '', indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"  mobile, note, owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimento,id, '" + "Trasportatore" + "', url, '' FROM " + StringUtility.getNomeTable("trasportatori") + " ) ");
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '', indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"  mobile, note, owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimento,id, '" + "UnitaLocali" + "', '', '' FROM " + StringUtility.getNomeTable("unitaLocali") + " ) ");
					// Delivery-note destination addresses, and the invoice legal and
					// administrative addresses in the next two statements, become sedi rows tied
					// to the document id and tagged 'DDT' or 'Fattura'. The note column gets ''
					// because these sources have none.
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '" + "SEDE_DESTINAZIONE" + "', indirizzoDestinazione, cittaDestinazione, capDestinazione, provinciaDestinazione, telefonoDestinazione, faxDestinazione, nazioneDestinazione, mailDestinazione, mobileDestinazione, '', owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimentoDestinazione, id, '" + "DDT" + "', '', '' FROM " + StringUtility.getNomeTable("ddt") + " ) ");
					// The invoice legal address moves into sedi as a SEDE_LEGALE row for each
					// invoice. The next statement adds the administrative address as a SEDE_AMM
					// row.
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '" + "SEDE_LEGALE" + "', indirizzoCliLeg, cittaCliLeg, capCliLeg, provinciaCliLeg, telefonoCliLeg, faxCliLeg, nazioneCliLeg, mailCliLeg, mobileCliLeg, '', owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimentoCliLeg, id, '" + "Fattura" + "', '', '' FROM " + StringUtility.getNomeTable("fatture") + " ) ");
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("sedi") + " (tipo, indirizzo, citta, cap, provincia, telefono, fax, nazione, mail," +
							"mobile, note, owner, ownerModifica, timeStampModifica, timeStampCreazione, riferimento, idObjectRif, nomeObjectRif,  url, invioDocumenti) " +
							"(SELECT '" + "SEDE_AMM" + "', indirizzoCliAmm, cittaCliAmm, capCliAmm, provinciaCliAmm, telefonoCliAmm, faxCliAmm, nazioneCliAmm, mailCliAmm, mobileCliAmm, '', owner, ownerModifica," +
							"timeStampModifica, timeStampCreazione, riferimentoCliAmm, id, '" + "Fattura" + "', '', '' FROM " + StringUtility.getNomeTable("fatture") + " ) ");
					// Drops the address columns from myBanca now that their values are in sedi.
					// The statements below do the same for trasportatori, unitaLocali, ddt and
					// fatture. Each ALTER drops several columns at once, so if any named column is
					// missing, the whole statement fails and none of its columns are dropped.
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("mybanca") + " " +
							"DROP COLUMN indirizzo, " +
							"DROP COLUMN citta, " +
							"DROP COLUMN cap, " +
							"DROP COLUMN provincia, " +
							"DROP COLUMN telefono, " +
							"DROP COLUMN fax, " +
							"DROP COLUMN nazione, " +
							"DROP COLUMN mail, " +
							"DROP COLUMN mobile, " +
							"DROP COLUMN note , " +
							"DROP COLUMN riferimento ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("trasportatori") + " " +
							"DROP COLUMN idRif, " +
							"DROP COLUMN indirizzo, " +
							"DROP COLUMN citta, " +
							"DROP COLUMN cap, " +
							"DROP COLUMN provincia, " +
							"DROP COLUMN telefono, " +
							"DROP COLUMN fax, " +
							"DROP COLUMN nazione, " +
							"DROP COLUMN mail, " +
							"DROP COLUMN mobile, " +
							"DROP COLUMN url, " +
							"DROP COLUMN note , " +
							"DROP COLUMN riferimento ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("unitaLocali") + " " +
							"DROP COLUMN indirizzo, " +
							"DROP COLUMN citta, " +
							"DROP COLUMN cap, " +
							"DROP COLUMN provincia, " +
							"DROP COLUMN telefono, " +
							"DROP COLUMN fax, " +
							"DROP COLUMN nazione, " +
							"DROP COLUMN mail, " +
							"DROP COLUMN mobile, " +
							"DROP COLUMN note , " +
							"DROP COLUMN riferimento ");
					// Only the destination group of ddt was copied into sedi above. This statement
					// drops the recipient legal group, which has no copy; the next one drops the
					// destination group.
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("ddt") + " " +
							"DROP COLUMN indirizzoDestinatarioLeg, " +
							"DROP COLUMN cittaDestinatarioLeg, " +
							"DROP COLUMN capDestinatarioLeg, " +
							"DROP COLUMN provinciaDestinatarioLeg, " +
							"DROP COLUMN telefonoDestinatarioLeg, " +
							"DROP COLUMN faxDestinatarioLeg, " +
							"DROP COLUMN nazioneDestinatarioLeg, " +
							"DROP COLUMN mailDestinatarioLeg, " +
							"DROP COLUMN mobileDestinatarioLeg, " +
							"DROP COLUMN riferimentoDestinatarioLeg ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("ddt") + " " +
							"DROP COLUMN nomeDestinazione, " +
							"DROP COLUMN indirizzoDestinazione, " +
							"DROP COLUMN cittaDestinazione, " +
							"DROP COLUMN capDestinazione, " +
							"DROP COLUMN provinciaDestinazione, " +
							"DROP COLUMN telefonoDestinazione, " +
							"DROP COLUMN faxDestinazione, " +
							"DROP COLUMN nazioneDestinazione, " +
							"DROP COLUMN mailDestinazione, " +
							"DROP COLUMN mobileDestinazione, " +
							"DROP COLUMN riferimentoDestinazione ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("fatture") + " " +
							"DROP COLUMN indirizzoCliLeg," +
							"DROP COLUMN cittaCliLeg," +
							"DROP COLUMN capCliLeg," +
							"DROP COLUMN provinciaCliLeg," +
							"DROP COLUMN telefonoCliLeg," +
							"DROP COLUMN faxCliLeg," +
							"DROP COLUMN nazioneCliLeg," +
							"DROP COLUMN mailCliLeg," +
							"DROP COLUMN mobileCliLeg," +
							"DROP COLUMN riferimentoCliLeg ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("fatture") + " " +
							"DROP COLUMN indirizzoCliAmm, " +
							"DROP COLUMN cittaCliAmm, " +
							"DROP COLUMN capCliAmm, " +
							"DROP COLUMN provinciaCliAmm, " +
							"DROP COLUMN telefonoCliAmm, " +
							"DROP COLUMN faxCliAmm, " +
							"DROP COLUMN nazioneCliAmm, " +
							"DROP COLUMN mailCliAmm, " +
							"DROP COLUMN mobileCliAmm, " +
							"DROP COLUMN riferimentoCliAmm ");
					// Merges client and supplier banking data into contabile with nomeObjectRif
					// 'Cliente' or 'Fornitore', then drops the two source tables. The inserts must
					// stay ahead of the drops.
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("contabile") + " (idObjectRif, nomeObjectRif, banca, IBAN, ABI, CAB, idCondizioniPagamento, " +
							"idAliquotaIva, rifAliquotaIva, timeStampInizioAliquotaIva, timeStampFineAliquotaIva, owner, ownerModifica, " +
							"note, timeStampCreazione, timeStampModifica ) " +
							"SELECT id, '" + "Cliente" + "', " +
							"banca, IBAN, ABI, CAB, idCondizioniPagamento, " +
							"idAliquotaIva, rifAliquotaIva, timeStampInizioAliquotaIva, timeStampFineAliquotaIva, owner, ownerModifica, " +
							"note, timeStampCreazione, timeStampModifica FROM " + StringUtility.getNomeTable("contabileCliente"));
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("contabile") + " (idObjectRif, nomeObjectRif, banca, IBAN, ABI, CAB, idCondizioniPagamento, " +
							"idAliquotaIva, rifAliquotaIva, timeStampInizioAliquotaIva, timeStampFineAliquotaIva, owner, ownerModifica, " +
							"note, timeStampCreazione, timeStampModifica ) " +
							"SELECT id, '" + "Fornitore" + "', " +
							"banca, IBAN, ABI, CAB, idCondizioniPagamento, " +
							"idAliquotaIva, rifAliquotaIva, timeStampInizioAliquotaIva, timeStampFineAliquotaIva, owner, ownerModifica, " +
							"note, timeStampCreazione, timeStampModifica FROM " + StringUtility.getNomeTable("contabileFornitore"));
					listaModifiche.add("DROP TABLE " + StringUtility.getNomeTable("contabileCliente"));
					listaModifiche.add("DROP TABLE " + StringUtility.getNomeTable("contabileFornitore"));
					// Delivery-note banking fields become one contabile row per ddt, tagged 'DDT'
					// and with note set to ''. The columns are dropped by the next statement.
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("contabile") + " (idObjectRif, nomeObjectRif, banca, IBAN, ABI, CAB, idCondizioniPagamento, " +
							"idAliquotaIva, rifAliquotaIva, timeStampInizioAliquotaIva, timeStampFineAliquotaIva, owner, ownerModifica, " +
							"note, timeStampCreazione, timeStampModifica ) " +
							"SELECT id, '" + "DDT" + "', " +
							"bancaDestinatarioCont," +
							"IBANDestinatarioCont, " +
							"ABIDestinatarioCont, " +
							"CABDestinatarioCont, " +
							"idCondizioniPagamentoDestinatarioCont, " +
							"idAliquotaIvaDestinatarioCont," +
							"rifAliquotaIvaDestinatarioCont, " +
							"timeStampInizioAliquotaIvaDestinatarioCont, " +
							"timeStampFineAliquotaIvaDestinatarioCont, " +
							"owner, ownerModifica, '', timeStampCreazione, timeStampModifica FROM " + StringUtility.getNomeTable("ddt"));
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("ddt") + " " +
							"DROP COLUMN bancaDestinatarioCont, " +
							"DROP COLUMN IBANDestinatarioCont, " +
							"DROP COLUMN ABIDestinatarioCont, " +
							"DROP COLUMN CABDestinatarioCont, " +
							"DROP COLUMN idCondizioniPagamentoDestinatarioCont, " +
							"DROP COLUMN idAliquotaIvaDestinatarioCont, " +
							"DROP COLUMN rifAliquotaIvaDestinatarioCont, " +
							"DROP COLUMN timeStampInizioAliquotaIvaDestinatarioCont, " +
							"DROP COLUMN timeStampFineAliquotaIvaDestinatarioCont ");
					// Replaces the agent code and name on delivery notes with idAgente, the id of
					// the supplier whose codice equals codiceAgente.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("ddt")+" ADD COLUMN idAgente int(11) NOT NULL DEFAULT '"+-1+"' AFTER vostroRiferimento ");
					String searchCodiceAgente = ("select forn.id from " + StringUtility.getNomeTable("fornitori") + " as forn where forn.codice=codiceAgente");
					// The subquery text appears twice: once in the IS NULL test and once as the
					// value. Example: a note whose agent code matches supplier id 7 gets idAgente
					// 7, and a code with no match gets -1. If two suppliers share the code, the
					// scalar subquery returns two rows and MySQL rejects the statement.
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("ddt") + " SET idAgente=IF((" + searchCodiceAgente + ") IS NULL, " + -1 + ", (" + searchCodiceAgente + ")) ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("ddt") + " " +
							"DROP COLUMN codiceAgente, " +
							"DROP COLUMN nomeAgente ");
					// idDestinatario is resolved through four lookups built below: by code or by
					// name, among clients or among suppliers. Each lookup is limited to notes
					// whose causale has clienteFornitore 'cli' or 'for' respectively, so a note is
					// matched only against the kind of party its causale names.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("ddt")+" ADD COLUMN idDestinatario int(11) NOT NULL DEFAULT '"+-1+"' AFTER idAgente ");
					String searchDestCliente = new StringBuilder().append("select cli.id from ").append(StringUtility.getNomeTable("clienti")).append(" as cli where cli.codice=codiceDestinatario "
																				  + "and idCausaleMagazzino in (SELECT id FROM ")
																				.append(StringUtility.getNomeTable("causalemagazzino"))
																				.append(" where clienteFornitore='").append("cli").append("')").toString();
					String searchDestFornitore = new StringBuilder().append("select forn.id from ").append(StringUtility.getNomeTable("fornitori")).append(" as forn where forn.codice=codiceDestinatario "
																				  + "and idCausaleMagazzino in (SELECT id FROM ")
																				.append(StringUtility.getNomeTable("causalemagazzino"))
																				.append(" where clienteFornitore='").append("for").append("')").toString();
					String searchDestClienteNome = new StringBuilder().append("select cli.id from ").append(StringUtility.getNomeTable("clienti")).append(" as cli where cli.nome=nomeDestinatario "
																						+ "and idCausaleMagazzino in (SELECT id FROM ")
																					  .append(StringUtility.getNomeTable("causalemagazzino"))
																					  .append(" where clienteFornitore='").append("cli").append("')").toString();
					String searchDestFornitoreNome = new StringBuilder().append("select forn.id from ").append(StringUtility.getNomeTable("fornitori")).append(" as forn where forn.nome=nomeDestinatario "
																						  + "and idCausaleMagazzino in (SELECT id FROM ")
																						.append(StringUtility.getNomeTable("causalemagazzino"))
																						.append(" where clienteFornitore='").append("for").append("')").toString();
					// The client pass: a match on code wins, a match on name is the fallback, and
					// otherwise the column keeps its current value. Example: a note with a client
					// causale, no client with that code, and one client with that name gets that
					// client's id.
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("ddt") + " SET idDestinatario=IF((" + searchDestCliente + ") IS NULL, " +
									   "IF((" + searchDestClienteNome + ") IS NULL, idDestinatario, (" + searchDestClienteNome + ")), " +
									   "(" + searchDestCliente + ")) ");
					// The supplier pass uses the same order of precedence. For a note with a
					// client causale, the supplier lookups return NULL, so the inner IF keeps the
					// id the client pass set. Supplier notes work the other way round, and a note
					// that matches neither pass keeps -1.
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("ddt") + " SET idDestinatario=IF((" + searchDestFornitore + ") IS NULL, " +
									   "IF((" + searchDestFornitoreNome + ") IS NULL, idDestinatario, (" + searchDestFornitoreNome + ")), " +
									   "(" + searchDestFornitore + ")) ");
					// The recipient text columns are dropped only after both passes, because the
					// lookups read codiceDestinatario and nomeDestinatario.
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("ddt") + " " +
							"DROP COLUMN codiceDestinatario, " +
							"DROP COLUMN nomeDestinatario, " +
							"DROP COLUMN cognomeDestinatario, " +
							"DROP COLUMN mailDestinatario, " +
							"DROP COLUMN pIVA_CFDestinatario ");
					// Invoices get idAgente and idCliente the same way, reusing the agent lookup
					// built for delivery notes. A client code with no match leaves -1. The text
					// columns are dropped after both updates.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN idAgente int(11) NOT NULL DEFAULT '"+-1+"' AFTER vostroRiferimento ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN idCliente int(11) NOT NULL DEFAULT '"+-1+"' AFTER idAgente ");
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("fatture") + " SET idAgente=IF((" + searchCodiceAgente + ") IS NULL, " + -1 + ", (" + searchCodiceAgente + ")) ");
					String searchCodiceCli = ("select cli.id from " + StringUtility.getNomeTable("clienti") + " as cli where cli.codice=codiceCli");
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("fatture") + " SET idCliente=IF((" + searchCodiceCli + ") IS NULL, " + -1 + ", (" + searchCodiceCli + ")) ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("fatture") + " " +
							"DROP COLUMN codiceAgente, " +
							"DROP COLUMN nomeAgente, " +
							"DROP COLUMN codiceCli, " +
							"DROP COLUMN nomeCli, " +
							"DROP COLUMN cognomeCli, " +
							"DROP COLUMN mailCli, " +
							"DROP COLUMN pIVA_CFCli ");
					// Invoice banking fields move into contabile tagged 'Fattura', with note set
					// to ''. The next statement drops those columns, as was done for delivery
					// notes.
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("contabile") + " (idObjectRif, nomeObjectRif, banca, IBAN, ABI, CAB, idCondizioniPagamento, " +
							"idAliquotaIva, rifAliquotaIva, timeStampInizioAliquotaIva, timeStampFineAliquotaIva, owner, ownerModifica, " +
							"note, timeStampCreazione, timeStampModifica ) " +
							"SELECT id, '" + "Fattura" + "', " +
							"bancaCliCont, " +
							"IBANCliCont, " +
							"ABICliCont, " +
							"CABCliCont, " +
							"idCondizioniPagamentoCliCont, " +
							"idAliquotaIvaCliCont, " +
							"rifAliquotaIvaCliCont, " +
							"timeStampInizioAliquotaIvaCliCont, " +
							"timeStampFineAliquotaIvaCliCont, " +
							"owner, ownerModifica, '', timeStampCreazione, timeStampModifica FROM " + StringUtility.getNomeTable("fatture"));
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("fatture") + " " +
							"DROP COLUMN bancaCliCont, " +
							"DROP COLUMN IBANCliCont, " +
							"DROP COLUMN ABICliCont, " +
							"DROP COLUMN CABCliCont, " +
							"DROP COLUMN idCondizioniPagamentoCliCont, " +
							"DROP COLUMN idAliquotaIvaCliCont, " +
							"DROP COLUMN rifAliquotaIvaCliCont, " +
							"DROP COLUMN timeStampInizioAliquotaIvaCliCont, " +
							"DROP COLUMN timeStampFineAliquotaIvaCliCont  ");
					// Adds creation and modification timestamps to five lookup tables. In each
					// table, timeStampCreazione goes after ordine and timeStampModifica after
					// timeStampCreazione, so each pair must be added in this order.
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("aliquotaIva") + " ADD COLUMN timeStampCreazione varchar(15) NULL DEFAULT NULL AFTER ordine ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("aliquotaIva") + " ADD COLUMN timeStampModifica varchar(15) NULL DEFAULT NULL AFTER timeStampCreazione ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("imballo") + " ADD COLUMN timeStampCreazione varchar(15) NULL DEFAULT NULL AFTER ordine ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("imballo") + " ADD COLUMN timeStampModifica varchar(15) NULL DEFAULT NULL AFTER timeStampCreazione ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("unitaMisura") + " ADD COLUMN timeStampCreazione varchar(15) NULL DEFAULT NULL AFTER ordine ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("unitaMisura") + " ADD COLUMN timeStampModifica varchar(15) NULL DEFAULT NULL AFTER timeStampCreazione ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("causaleMagazzino") + " ADD COLUMN timeStampCreazione varchar(15) NULL DEFAULT NULL AFTER ordine ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("causaleMagazzino") + " ADD COLUMN timeStampModifica varchar(15) NULL DEFAULT NULL AFTER timeStampCreazione ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("tipoPagamento") + " ADD COLUMN timeStampCreazione varchar(15) NULL DEFAULT NULL AFTER ordine ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("tipoPagamento") + " ADD COLUMN timeStampModifica varchar(15) NULL DEFAULT NULL AFTER timeStampCreazione ");

					// Back-fills each lookup table's creation time with the earliest delivery-note
					// creation time, so all existing rows share one starting value. If ddt is
					// empty, MIN returns NULL and the columns stay NULL.
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("aliquotaIva") + " SET timeStampCreazione=(select MIN(timeStampCreazione) from  " + StringUtility.getNomeTable("ddt") + " ) ");
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("imballo") + " SET timeStampCreazione=(select MIN(timeStampCreazione) from  " + StringUtility.getNomeTable("ddt") + " ) ");
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("unitaMisura") + " SET timeStampCreazione=(select MIN(timeStampCreazione) from  " + StringUtility.getNomeTable("ddt") + " ) ");
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("causaleMagazzino") + " SET timeStampCreazione=(select MIN(timeStampCreazione) from  " + StringUtility.getNomeTable("ddt") + " ) ");
					listaModifiche.add("UPDATE " + StringUtility.getNomeTable("tipoPagamento") + " SET timeStampCreazione=(select MIN(timeStampCreazione) from  " + StringUtility.getNomeTable("ddt") + " ) ");

					// Runs the whole 1.0.2 list in order. The copies depend on the source columns
					// that later statements in the same list drop.
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}

					versioneDB="1.0.3";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				// Creates the template and catalog tables, then registers save and delete catalog
				// actions under SaveAll and CancAll with orders 90 and 185.
				if("1.0.3".equals(versioneDB)){
					creaTemplate(conn);
					creaCataloghi(conn);
					creaCatalogoArticoli(conn);
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					listaAzioni.add(new String[]{"SaveAll","SaveCatalogo","Salva Catalogo","Save Catalog","Salva Catalogo","Save Catalog"});
					listaAzioni.add(new String[]{"CancAll","CancCatalogo","Cancella Catalogo","Delete Catalog","Cancella Catalogo","Delete Catalog"});
					insertAzioni(conn, "SaveAll","SaveCatalogo","Salva Catalogo","Salva Catalogo",90);
					insertAzioni(conn, "CancAll","CancCatalogo","Cancella Catalogo","Cancella Catalogo",185);
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);
					versioneDB="1.0.4";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				// The next four blocks only advance the version, from 1.0.4 to 1.1.1, one link at
				// a time. Removing any of them would leave databases stored at its input version
				// stuck there.
				if("1.0.4".equals(versioneDB)){
					versioneDB="1.0.5";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.0.5".equals(versioneDB)){
					versioneDB="1.0.6";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.0.6".equals(versioneDB)){
					versioneDB="1.1.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.1.0".equals(versioneDB)){
					versioneDB="1.1.1";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				// Creates the activity tables and registers activity save and delete actions with
				// orders 95 and 190. The 2.6.0 step drops the association table created first
				// here.
				if("1.1.1".equals(versioneDB)){
					creaAssociaAttivitaUser(conn);
					creaAttivita(conn);
					creaAttivitaDati(conn);
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					listaAzioni.add(new String[]{"SaveAll","SaveAttivita","Salva Attivita","Save Activities","Salva Attivita","Save Activities"});
					listaAzioni.add(new String[]{"CancAll","CancAttivita","Cancella Attivita","Delete Activities","Cancella Attivita","Delete Activities"});
					insertAzioni(conn, "SaveAll","SaveAttivita","Salva Attivita","Salva Attivita",95);
					insertAzioni(conn, "CancAll","CancAttivita","Cancella Attivita","Cancella Attivita",190);
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);
					versioneDB="1.1.2";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.1.2".equals(versioneDB)){
					// This ALTER is sent directly rather than through the list. It widens three
					// archiviofile columns to 255 characters in one statement. CHANGE COLUMN
					// repeats each name because it could also rename the column.
					StringBuilder sb= new StringBuilder();
					sb.append("ALTER TABLE "+StringUtility.getNomeTable("archiviofile"));
					sb.append(" CHANGE COLUMN nomeFileOriginale nomeFileOriginale VARCHAR(255) NULL DEFAULT NULL AFTER id, ");
					sb.append(" CHANGE COLUMN nomeFileUpload nomeFileUpload VARCHAR(255) NULL DEFAULT NULL AFTER nomeFileOriginale, ");
					sb.append(" CHANGE COLUMN contentType contentType VARCHAR(255) NULL DEFAULT NULL AFTER nomeObjectRif");
					gestConf.executeSQL(conn, sb.toString());
					// The first statement switches forFattura to 'NO' only for supplier causali
					// that currently have it set to 'SI'. Client causali are not touched. The
					// second adds a mobile column to users after mail.
					LinkedList listaModifiche= new LinkedList();
					// MODIFICA CAUSALE MAGAZZINO NO FATTURA PER FORNITORE
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("causalemagazzino")+" SET forFattura='"+"NO"+"' WHERE clienteFornitore='"+"for"+"' and forFattura='"+"SI"+"' ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("web_user")+" ADD COLUMN mobile VARCHAR(15) NULL DEFAULT NULL AFTER mail ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					// Creates the event, reminder, repetition and notification tables after the
					// column changes. None of the list statements above use them.
					creaEventi(conn);
					creaPromemoria(conn);
					creaRipetizioni(conn);
					creaNotifiche(conn);

					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					listaAzioni.add(new String[]{"SaveAll","SaveEvento","Salva Evento","Save Event","Salva Evento","Save Event"});
					listaAzioni.add(new String[]{"CancAll","CancEvento","Cancella Evento","Delete Event","Cancella Evento","Delete Event"});
					// InvioAll is a new top-level action with parent '-', and the SMS and mail
					// actions are its children. insertAzioni is called for the parent before the
					// children, with orders 200, 205 and 210.
					listaAzioni.add(new String[]{"-","InvioAll","Invia Tutto","Send All","Invia Tutto","Send All"});
					listaAzioni.add(new String[]{"InvioAll","InvioSms","Invia SMS","Send SMS","Invia SMS","Send SMS"});
					listaAzioni.add(new String[]{"InvioAll","InvioMail","Invia Mail","Send Mail","Invia Mail","Send Mail"});
					insertAzioni(conn, "SaveAll","SaveEvento","Salva Evento","Salva Evento",100);
					insertAzioni(conn, "CancAll","CancEvento","Cancella Evento","Cancella Evento",195);
					insertAzioni(conn, "-","InvioAll","Invia Tutto","Invia Tutto",200);
					insertAzioni(conn, "InvioAll","InvioSms","Invia SMS","Invia SMS",205);
					insertAzioni(conn, "InvioAll","InvioMail","Invia Mail","Invia Mail",210);
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);
					versioneDB="1.2.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.2.0".equals(versioneDB)){
					// Creates cost centers and the three incoming-document tables, then registers
					// incoming-document actions with orders 105 and 220.
					creaCentriCosto(conn);
					creaDocInput(conn);
					creaDocInputCentro(conn);
					creaDocInputScad(conn);

					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					listaAzioni.add(new String[]{"SaveAll","SaveDocIn","Salva Doc Ingresso","Save Doc Input","Salva Doc Ingresso","Save Doc Input"});
					listaAzioni.add(new String[]{"CancAll","CancDocIn","Cancella Doc Ingresso","Delete Doc Input","Cancella Doc Ingresso","Delete Doc Input"});
					insertAzioni(conn, "SaveAll","SaveDocIn","Salva Doc Ingresso","Salva Doc Ingresso",105);
					insertAzioni(conn, "CancAll","CancDocIn","Cancella Doc Ingresso","Cancella Doc Ingresso",220);
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);
					versioneDB="1.3.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.3.0".equals(versioneDB)){
					LinkedList listaModifiche= new LinkedList();
					// MODIFICA EVENTI AGGIUNGENDO ID E NOME OBJECT RIF
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("eventi")+" ADD COLUMN idObjectRif  INT(11) NOT NULL DEFAULT '-1' AFTER id");
					// The NOT NULL defaults give every existing event idObjectRif -1 and
					// nomeObjectRif ''. nomeObjectRif goes after idObjectRif, which is added by
					// the statement before it.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("eventi")+" ADD COLUMN nomeObjectRif  varchar(100) NOT NULL DEFAULT '' AFTER idObjectRif");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					versioneDB="1.4.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.4.0".equals(versioneDB)){
					LinkedList listaModifiche= new LinkedList();
					// Adds dataEvaso after dataScadenza on incoming-document due dates, and a
					// generaPromemoria flag that defaults to 'SI'.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("docinputscad")+" ADD COLUMN dataEvaso VARCHAR(15) NULL DEFAULT NULL AFTER dataScadenza");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("docinputscad")+" ADD COLUMN generaPromemoria VARCHAR(15) NOT NULL DEFAULT '"+"SI"+"' AFTER totale");
					// MODIFICA CONTROLLO UNIQUE SU NUMERO, ANNO E TIPO
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" DROP INDEX UNIQUE_COD, ADD UNIQUE INDEX UNIQUE_COD (numero, anno, tipo) ");
					// The unique index above is dropped and re-added in one ALTER so its name can
					// be reused. From now on a number and year may appear once per invoice type.
					// idRifDoc defaults to -1 for every existing invoice.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN idRifDoc INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER tipo ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					versioneDB="1.5.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.5.0".equals(versioneDB)){
					// The list turns descrizione into TEXT in eight tables. Each CHANGE COLUMN
					// keeps the name and fixes the position with AFTER, which must name a column
					// that exists in that table.
					LinkedList listaModifiche= new LinkedList();
					// MODIFICA DESCRIZIONE IN TEXT
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("ddtarticoli")+" CHANGE COLUMN descrizione descrizione TEXT NULL DEFAULT NULL AFTER tipo");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("docinputcentro")+" CHANGE COLUMN descrizione descrizione TEXT NULL DEFAULT NULL AFTER idCentroCosto");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("docinputscad")+" CHANGE COLUMN descrizione descrizione TEXT NULL DEFAULT NULL AFTER idDocInput");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatturearticoli")+" CHANGE COLUMN descrizione descrizione TEXT NULL DEFAULT NULL AFTER tipo");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("articoli")+" CHANGE COLUMN descrizione descrizione TEXT NULL DEFAULT NULL AFTER nome");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("catalogoarticoli")+" CHANGE COLUMN descrizione descrizione TEXT NULL DEFAULT NULL AFTER nome");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("causalemagazzino")+" CHANGE COLUMN descrizione descrizione TEXT NULL DEFAULT NULL AFTER nome");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("tipopagamento")+" CHANGE COLUMN descrizione descrizione TEXT NULL DEFAULT NULL AFTER nome");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					versioneDB="1.6.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.6.0".equals(versioneDB)){
					// Adds idBanca to incoming documents. The 1.9.0 step copies it onto the
					// due-date rows and then drops it here.
					LinkedList listaModifiche= new LinkedList();
					// MODIFICA DOC INGRESSO AGGIUNGENDO BANCA
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("docinput")+" ADD COLUMN idBanca INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER totaleDoc ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					versioneDB="1.7.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.7.0".equals(versioneDB)){
					// Creates the cost-price input tables and registers their actions with orders
					// 110 and 225.
					creaCostoPrezzoInput(conn);
					creaCostoPrezzoInputArticoli(conn);
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					listaAzioni.add(new String[]{"SaveAll","SaveCostoPrezzoIn","Salva Costo-Prezzo Ingresso","Save Cost-Price Input","Salva Costo-Prezzo Ingresso","Save Cost-Price Input"});
					listaAzioni.add(new String[]{"CancAll","CancCostoPrezzoIn","Cancella Costo-Prezzo Ingresso","Delete Cost-Price Input","Cancella Costo-Prezzo Ingresso","Delete Cost-Price Input"});
					insertAzioni(conn, "SaveAll","SaveCostoPrezzoIn","Salva Costo-Prezzo Ingresso","Salva Costo-Prezzo Ingresso",110);
					insertAzioni(conn, "CancAll","CancCostoPrezzoIn","Cancella Costo-Prezzo Ingresso","Cancella Costo-Prezzo Ingresso",225);
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);
					versioneDB="1.8.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				// Another step that only advances the version.
				if("1.8.0".equals(versioneDB)){
					versioneDB="1.9.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("1.9.0".equals(versioneDB)){

					// Creates the session tables before the column changes. The 2.0.0 step renames
					// a column of seduta.
					creaSedute(conn);
					creaSedutaArticoli(conn);

					// The list gives clients and suppliers idCentroCostoPref with default -1,
					// reshapes unitalocali, numbers the banks, moves idBanca onto due dates, and
					// adds ritenutaDiAcconto to invoices.
					LinkedList listaModifiche= new LinkedList();
					// MODIFICA CLIENTE AGGIUNGENDO IDCENTROCOSTO PREFERITO
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("clienti")+" ADD COLUMN idCentroCostoPref INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER codiceFiscale ");
					// MODIFICA fornitori AGGIUNGENDO IDCENTROCOSTO PREFERITO
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fornitori")+" ADD COLUMN idCentroCostoPref INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER codiceFiscale ");
					// MODIFICA UNITALOCALI: idRif DIVENTA idObjectRif, AGGIUNTO nomeObjectRif
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("unitalocali")+" CHANGE COLUMN idRif idObjectRif INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER id ");
					// nomeObjectRif is added as a nullable column after idObjectRif, which the
					// statement before it renamed from idRif while keeping the values.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("unitalocali")+" ADD COLUMN nomeObjectRif VARCHAR(100) NULL AFTER idObjectRif ");
					// Drop and re-add in one ALTER keep the index name. Uniqueness now spans
					// codice together with both reference columns, so a code may repeat across
					// different referenced objects. At this point every row has NULL
					// nomeObjectRif, and MySQL unique indexes allow repeated rows when any part is
					// NULL.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("unitalocali")+" DROP INDEX UNIQUE_COD, ADD UNIQUE INDEX UNIQUE_COD (codice, idObjectRif, nomeObjectRif) ");
					// Tags every existing local unit as belonging to a client. The rename above
					// kept the former idRif values in idObjectRif.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("unitalocali")+" SET nomeObjectRif = '"+"Cliente"+"' ");
					// MODIFICA MYBANCA AGGIUNGENDO CODICE UNIVOCO
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("myBanca")+" ADD COLUMN codice VARCHAR(100) NULL AFTER id ");
					// @a is a MySQL session variable, so this SET and the UPDATE after it must run
					// on the same connection. The UPDATE increments it once per row: the first row
					// updated gets 'BAN1', the second 'BAN2', and so on. The unique index on
					// codice is added only after every row has its code.
					listaModifiche.add("SET @a = 0;");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("myBanca")+" SET codice = CONCAT('BAN', (@a:=@a+1)); ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("myBanca")+" ADD UNIQUE INDEX UNIQUE_COD (codice) ");
					// Each due-date row takes its parent document's bank through the join on
					// idDocInput. A row whose parent is missing keeps -1. docInput.idBanca is
					// dropped only after this copy.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("docInputScad")+" ADD COLUMN idBanca INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER totale ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("docInputScad")+" AS sca INNER JOIN "+StringUtility.getNomeTable("docInput")+" AS doc "+
									   "ON sca.idDocInput=doc.id SET sca.idBanca=doc.idBanca ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("docInput")+" DROP COLUMN idBanca ");
					// docInput gains an object reference pair, with -1 and NULL for existing rows.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("docInput")+" ADD COLUMN idObjectRif INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER id ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("docInput")+" ADD COLUMN nomeObjectRif VARCHAR(100) NULL AFTER idObjectRif ");

					// Adds ritenutaDiAcconto to invoices after reso, defaulting to 0.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN ritenutaDiAcconto DOUBLE NULL DEFAULT '0' AFTER reso ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					// Session save and delete actions go under SaveAll and CancAll with orders 115
					// and 230.
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					listaAzioni.add(new String[]{"SaveAll","SaveSeduta","Salva Seduta","Save Session","Salva Seduta","Save Session"});
					listaAzioni.add(new String[]{"CancAll","CancSeduta","Cancella Seduta","Delete Session","Cancella Seduta","Delete Session"});
					insertAzioni(conn, "SaveAll","SaveSeduta","Salva Seduta","Salva Seduta",115);
					insertAzioni(conn, "CancAll","CancSeduta","Cancella Seduta","Cancella Seduta",230);
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);
					versioneDB="2.0.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.0.0".equals(versioneDB)){

					LinkedList listaModifiche= new LinkedList();
					// MODIFICA ID SEDE CON ID CENTRO COSTO
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("seduta")+" CHANGE COLUMN idSede idCentroCosto INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER dataPagamento ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("seduta")+" SET idCentroCosto="+-1+" ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					versioneDB="2.1.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.1.0".equals(versioneDB)){
					versioneDB="2.2.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.2.0".equals(versioneDB)){
					versioneDB="2.3.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.3.0".equals(versioneDB)){
					// The list adds an index on archiviofile.nomeObjectRif, a reference pair on
					// costoPrezzoInput after codiceDoc, and a generaCostoPrezzo flag on invoices
					// that defaults to 'NO'.
					LinkedList listaModifiche= new LinkedList();
					// MODIFICA TABELLA FILE AGGIUNDO INDICE SU OBJECTRIF
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("archiviofile")+"  ADD INDEX nomeObjectRif (nomeObjectRif) ");
					// AGGIUNGO CAMPO ID E NOME OBJECT RIF ALLA TABELLA costoPrezzoInput
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("costoPrezzoInput")+" ADD COLUMN idObjectRif INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER codiceDoc ");
					// nomeObjectRif goes after idObjectRif, added by the statement before it, so
					// the two must stay in this order.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("costoPrezzoInput")+" ADD COLUMN nomeObjectRif VARCHAR(100) NULL AFTER idObjectRif ");
					// AGGIUNGO IL CAMPO NEL DOC FATTURA PER GENERARE COSTI E PREZZI
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN generaCostoPrezzo varchar(15) NULL DEFAULT '"+"NO"+"'  AFTER generaMovMag ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					versioneDB="2.4.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.4.0".equals(versioneDB)){
					LinkedList listaModifiche= new LinkedList();
					// menuAbilitati is a nullable TEXT column after lingua. The 3.6.0 step adds
					// customVisibilita right after it.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("web_user")+" ADD COLUMN menuAbilitati TEXT NULL AFTER lingua");
					// MODIFICA FATTURA AGGIUNGENDO CONTRIBUTO INTEGRATIVO
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN contributoIntegrativo DOUBLE NULL DEFAULT '0' AFTER ritenutaDiAcconto ");
					// idAliquotaIvaContributoIntegrativo goes after contributoIntegrativo, added
					// by the statement before it, and defaults to -1.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN idAliquotaIvaContributoIntegrativo int(11) NOT NULL DEFAULT '"+-1+"' AFTER contributoIntegrativo ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					// ViewAll is new and top-level, and ViewPrezzo and ViewCosto are its children.
					// SaveMenuUser goes under the existing SaveUser action. The orders run from
					// 235 to 250.
					listaAzioni.add(new String[]{"-","ViewAll","Visualizza Tutto","View All","Visualizza Tutto","View All"});
					listaAzioni.add(new String[]{"ViewAll","ViewPrezzo","Visualizza Prezzo","View Price","Visualizza Prezzo","View Price"});
					listaAzioni.add(new String[]{"ViewAll","ViewCosto","Visualizza Costo","View Cost","Visualizza Costo","View Cost"});
					listaAzioni.add(new String[]{"SaveUser","SaveMenuUser","Salva Menu User","Save User Menu","Salva Menu User","Save User Menu"});
					insertAzioni(conn,"-","ViewAll","Visualizza Tutto","Visualizza Tutto",235);
					insertAzioni(conn,"ViewAll","ViewPrezzo","Visualizza Prezzo","Visualizza Prezzo",240);
					insertAzioni(conn,"ViewAll","ViewCosto","Visualizza Costo","Visualizza Costo",245);
					insertAzioni(conn,"SaveUser","SaveMenuUser","Salva Menu User","Save User Menu",250);
					insertMultilinguaAzioni(conn,listaAzioni, gestSet);
					versioneDB="2.5.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.5.0".equals(versioneDB)){
					// Creates the working-hours table before users get idOrarioLav. The 3.3.0 step
					// copies that link into orarioLavorativoCrono and then drops the column.
					creaOrarioLavorativo(conn);
					// The list gives clients a contributoIntegrativo flag defaulting to 'NO',
					// articles a tipo defaulting to 'ARTICOLO', and users an idOrarioLav
					// defaulting to -1.
					LinkedList listaModifiche= new LinkedList();
					// MODIFICA ANGARFICA CLIENTE AGGIUNGENDO CONTRIBUTO INTEGRATIVO
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("clienti")+" ADD COLUMN contributoIntegrativo varchar(15) NOT NULL DEFAULT '"+"NO"+"' AFTER idCentroCostoPref");
					// MODIFICA ANGARFICA ARTICOLI AGGIUNGENDO tipo
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("articoli")+" ADD COLUMN tipo varchar(25) NOT NULL DEFAULT '"+"ARTICOLO"+"' AFTER idStato");

					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("web_user")+" ADD COLUMN idOrarioLav INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER menuAbilitati ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					versioneDB="2.6.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.6.0".equals(versioneDB)){
					// Creates the object-association, object-data and clock-in tables first. The
					// list below then reshapes attivita and drops the associaAttivitaUser table
					// created in the 1.1.1 step.
					creaAssociaAttivitaObj(conn);
					creaAttivitaDatiObj(conn);
					creaTimbrature(conn);
					// The list reshapes attivita and attivitaDati, drops associaAttivitaUser,
					// gives users a codiceAccesso, and adds two indexes to archiviofile.
					LinkedList listaModifiche= new LinkedList();
					// MODIFICA ATTIVITA
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" MODIFY COLUMN descrizione TEXT NULL ");
					// idCliente becomes idContatto and keeps its values. tipoContatto,
					// obbligatorio, anagrafica and popUp follow it, each placed after the one
					// before. The 3.5.0 step renames obbligatorio to pianificabile.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" CHANGE COLUMN idCliente idContatto INT(11) NOT NULL DEFAULT '"+-1+"'  AFTER idStato ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" ADD COLUMN tipoContatto VARCHAR(25) NOT NULL DEFAULT '' AFTER idContatto ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" ADD COLUMN obbligatorio varchar(15) NOT NULL DEFAULT '"+"NO"+"' AFTER tipoContatto");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" ADD COLUMN anagrafica varchar(15) NOT NULL DEFAULT '"+"NO"+"' AFTER obbligatorio");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" ADD COLUMN popUp TEXT NULL AFTER anagrafica");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" ADD COLUMN dataInizio varchar(15) NULL AFTER note");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" ADD COLUMN dataFine varchar(15) NULL AFTER dataInizio");
					// idUnitaTempo is dropped from attivita. The DROP TABLE IF EXISTS that follows
					// does not fail when associaAttivitaUser is already missing.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" DROP COLUMN idUnitaTempo");
					listaModifiche.add("DROP TABLE IF EXISTS "+StringUtility.getNomeTable("associaAttivitaUser") +" ");
					// MODIFICA ATTIVITA DATI
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivitaDati")+" DROP COLUMN descQta");
					// qta and descQta leave attivitaDati. attivitaDatiObj, created above, has its
					// own qta column.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivitaDati")+" DROP COLUMN qta");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivitaDati")+" MODIFY COLUMN descSpese TEXT NULL ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("web_user")+" ADD COLUMN codiceAccesso TEXT NULL AFTER idOrarioLav");
					// Every user's codiceAccesso starts out equal to their idUser.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("web_user")+" SET codiceAccesso = idUser ");
					// Indexes archiviofile on idObjectRif and on nomeFileUpload. The 2.3.0 step
					// already added an index named nomeObjectRif, so all three index names are
					// different.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("archiviofile")+"  ADD INDEX idObjectRif (idObjectRif) ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("archiviofile")+"  ADD INDEX nomeFileUpload (nomeFileUpload) ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					listaAzioni.add(new String[]{"SaveAll","SaveTimbratura","Salva Timbratura","Save Stamp","Salva Timbratura","Save Stamp"});
					listaAzioni.add(new String[]{"CancAll","CancTimbratura","Cancella Timbratura","Delete Stamp","Cancella Timbratura","Delete Stamp"});
					// CreaModificaAttivita is top-level here. The 2.9.0 step moves it under
					// CreaAll, and the 3.5.0 step deletes it and re-creates it under Attivita.
					listaAzioni.add(new String[]{"-","CreaModificaAttivita","Crea/modifica Attivita","Create / Edit Activity","Crea/modifica Attivita","Create / Edit Activity"});
					insertAzioni(conn, "SaveAll","SaveTimbratura","Salva Timbratura","Salva Timbratura",255);
					insertAzioni(conn, "CancAll","CancTimbratura","Cancella Timbratura","Cancella Timbratura",260);
					insertAzioni(conn, "-","CreaModificaAttivita","Crea/modifica Attivita","Crea/modifica Attivita",265);
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);
					versioneDB="2.7.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.7.0".equals(versioneDB)){
					LinkedList listaModifiche= new LinkedList();
					// qtaMin and qtaMax both default to 0. qtaMax goes after qtaMin, so the order
					// of the two statements matters.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("associaattivitaobj")+" ADD COLUMN qtaMin DOUBLE NULL DEFAULT '0' AFTER newObjDescrizione ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("associaattivitaobj")+" ADD COLUMN qtaMax DOUBLE NULL DEFAULT '0' AFTER qtaMin ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					// Registers four view actions under ViewAll with orders 270 to 285. The 2.9.0
					// step deletes these same four codes and their translations.
					listaAzioni.add(new String[]{"ViewAll","ViewNomeCli","Visualizza Nome Cliente","View Client Name","Visualizza Nome Cliente","View Client Name"});
					listaAzioni.add(new String[]{"ViewAll","ViewDettaglioCli","Visualizza Dettaglio Cliente","View Client Detail","Visualizza Dettaglio Cliente","View Client Detail"});
					listaAzioni.add(new String[]{"ViewAll","ViewNomeForn","Visualizza Nome Fornitore","View Supplier Name","Visualizza Nome Fornitore","View Supplier Name"});
					listaAzioni.add(new String[]{"ViewAll","ViewDettaglioForn","Visualizza Dettaglio Fornitore","View Supplier Detail","Visualizza Dettaglio Fornitore","View Supplier Detail"});
					insertAzioni(conn,"ViewAll","ViewNomeCli","Visualizza Nome Cliente","Visualizza Nome Cliente",270);
					insertAzioni(conn,"ViewAll","ViewDettaglioCli","Visualizza Dettaglio Cliente","Visualizza Dettaglio Cliente",275);
					insertAzioni(conn,"ViewAll","ViewNomeForn","Visualizza Nome Fornitore","Visualizza Nome Fornitore",280);
					insertAzioni(conn,"ViewAll","ViewDettaglioForn","Visualizza Dettaglio Fornitore","Visualizza Dettaglio Fornitore",285);
					insertMultilinguaAzioni(conn,listaAzioni,gestSet);
					versioneDB="2.8.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.8.0".equals(versioneDB)){
					versioneDB="2.9.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("2.9.0".equals(versioneDB)){
					LinkedList listaModifiche= new LinkedList();
					// Updating codPadre only rewrites a text value, so it can run before CreaAll
					// exists. The CreaAll row is inserted after the statement list.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("azioni")+" SET codPadre = 'CreaAll' where codice='"+"CreaModificaAttivita"+"' ");
					// MODIFICA FATTURA AGGIUNGENDO DATI DI TRASPORTO
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN idPorto int(11) NOT NULL DEFAULT '"+-1+"' AFTER idAliquotaIvaContributoIntegrativo");
					// The transport columns are chained with AFTER, each naming the one added
					// before it, so their order in the list matters.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN idVettore int(11) NOT NULL DEFAULT '"+-1+"' AFTER idPorto");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN dataPartenza varchar(15) NULL AFTER idVettore");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN idImballo int(11) NOT NULL DEFAULT '"+-1+"' AFTER dataPartenza");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN numeroColli varchar(25) NULL AFTER idImballo");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN pesoTotale varchar(25) NULL AFTER numeroColli");
					// Removes the four view actions registered in 2.8.0 and their translation
					// rows. '&&' is MySQL's AND, and the keys follow the '<code>.nome' and
					// '<code>.descrizione' pattern that insertMultilinguaAzioni writes.
					listaModifiche.add("DELETE FROM " + StringUtility.getNomeTable("azioni") + " where codice in ('ViewNomeCli','ViewDettaglioCli','ViewNomeForn','ViewDettaglioForn')");
					listaModifiche.add("DELETE FROM " + StringUtility.getNomeTable("multilingua") + " where nometabella='" + StringUtility.getNomeTable("azioni")
									   + "' && chiave in "
									   + "('ViewNomeForn.descrizione',"
									   + "'ViewNomeForn.nome',"
									   + "'ViewNomeCli.descrizione',"
									   + "'ViewNomeCli.nome',"
									   + "'ViewDettaglioForn.descrizione',"
									   + "'ViewDettaglioForn.nome',"
									   + "'ViewDettaglioCli.descrizione',"
									   + "'ViewDettaglioCli.nome')");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					// CreaAll is top-level with parent '-'. ViewCliente and ViewFornitore take the
					// place of the four removed view actions under ViewAll, with orders 290 to
					// 300.
					listaAzioni.add(new String[]{"-","CreaAll","Crea Tutto","Create All","Crea Tutto","Create All"});
					listaAzioni.add(new String[]{"ViewAll","ViewCliente","Visualizza Cliente","View Client","Visualizza Cliente","View Client"});
					listaAzioni.add(new String[]{"ViewAll","ViewFornitore","Visualizza Fornitore","View Supplier","Visualizza Fornitore","View Supplier"});
					insertAzioni(conn,"-","CreaAll","Crea Tutto","Crea Tutto",290);
					insertAzioni(conn,"ViewAll","ViewCliente","Visualizza Cliente","Visualizza Cliente",295);
					insertAzioni(conn,"ViewAll","ViewFornitore","Visualizza Fornitore","Visualizza Fornitore",300);
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);
					versioneDB="3.0.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("3.0.0".equals(versioneDB)){
					// Creates the mail-log table. The table statement uses IF NOT EXISTS, but its
					// index statements still fail if the indexes already exist.
					creaInvioMail(conn);
					versioneDB="3.1.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("3.1.0".equals(versioneDB)){
					LinkedList listaModifiche= new LinkedList();
					// attivitaDati gains a contact pair after data and an index on idAttivita.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivitaDati")+" ADD COLUMN idContatto int(11) NOT NULL DEFAULT '"+-1+"' AFTER data ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivitaDati")+" ADD COLUMN tipoContatto VARCHAR(255) NOT NULL DEFAULT '' AFTER idContatto ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivitaDati")+" ADD INDEX idAttivita (idAttivita) ");
					// A multi-table UPDATE joins attivitaDati to a derived table holding the
					// client and supplier links from attivitadatiobj. For each match on dest.id =
					// src.idAttivitaDati, the link's id and kind move onto the data row. Example:
					// data row 12 with a link to Cliente 5 ends with idContatto 5 and tipoContatto
					// 'Cliente'.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("attivitaDati")+" dest, "+
									   "(SELECT idAttivitaDati,idObjectRif,nomeObjectRif FROM "+StringUtility.getNomeTable("attivitadatiobj")+" where (nomeObjectRif='Cliente' or nomeObjectRif='Fornitore')) src "+
									   "SET dest.idContatto = src.idObjectRif, dest.tipoContatto = src.nomeObjectRif "+
									   "WHERE dest.id=src.idAttivitaDati; ");
					// Those client and supplier links are deleted only after the copy. Links to
					// other kinds of object stay in attivitaDatiObj.
					listaModifiche.add("DELETE FROM "+StringUtility.getNomeTable("attivitaDatiObj")+" where (nomeObjectRif='Cliente' or nomeObjectRif='Fornitore') ");

					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					versioneDB="3.2.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("3.2.0".equals(versioneDB)){
					// Creates geo reasons, geo sites and position logs, then registers position
					// save and delete actions with orders 305 and 310.
					creaCausaliGeo(conn);
					creaSediGeo(conn);
					creaRegistraPos(conn);
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					listaAzioni.add(new String[]{"SaveAll","SaveRegPos","Salva Registra Posizione","Save Record Location","Salva Registra Posizione","Save Record Location"});
					listaAzioni.add(new String[]{"CancAll","CancRegPos","Cancella Registra Posizione","Delete Record Location","Cancella Registra Posizione","Delete Record Location"});
					insertAzioni(conn, "SaveAll","SaveRegPos","Salva Registra Posizione","Salva Registra Posizione",305);
					insertAzioni(conn, "CancAll","CancRegPos","Cancella Registra Posizione","Cancella Registra Posizione",310);
					insertMultilinguaAzioni(conn, listaAzioni, gestSet);

					versioneDB="3.3.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("3.3.0".equals(versioneDB)){
					// orarioLavorativoCrono must exist before the INSERT below fills it from
					// users.
					creaOrarioLavorativoCrono(conn);
					LinkedList listaModifiche= new LinkedList();
					// A fixed start timestamp is parsed once in Java with the pattern dd-MM-yyyy
					// HH:mm and embedded as a quoted literal, so every copied row gets the same
					// start.
					String inizioOrarioLavDefault = StringUtility.getTimeStampFromData("01-01-2000 00:00", "dd-MM-yyyy HH:mm");
					// Inserts one row per user with that user's current idOrarioLav, the first
					// Admin user (LIMIT 1) as owner, and the current time in milliseconds as the
					// creation time. The column is dropped from web_user only after this copy.
					listaModifiche.add("INSERT INTO " + StringUtility.getNomeTable("orarioLavorativoCrono") + " (idUser, timeStampOrarioLav, idOrarioLav, owner, timeStampCreazione) "
									   + "SELECT UTE.idUser,'" + inizioOrarioLavDefault + "',UTE.idOrarioLav, "
									   + "(SELECT idUser FROM "
									   + StringUtility.getNomeTable("web_user")
									   + " where ruolo='" + "Admin" + "' LIMIT 1) ,'"
									   + Long.toString(System.currentTimeMillis()) + "' "
									   + "FROM " + StringUtility.getNomeTable("web_user")
									   + " as UTE");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("web_user")+" DROP COLUMN idOrarioLav");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					GestioneSettaggi gestSet= new GestioneSettaggi();
					// The hours unit is inserted only when no unit with code 'hh' is found and
					// isCodiceUnitaMisuraGiaUsato also reports the code as unused. Its name and
					// description each carry Italian and English texts under the keys 'it' and
					// 'en'.
					if(gestSet.getUnitaMisuraFromCodice(conn, "hh",null)==null){
						UnitaMisura unitaMisura= new UnitaMisura();
						unitaMisura.setCodice("hh");
						unitaMisura.setNome("Ore");
						unitaMisura.setDescrizione("Unità espressa in ore");
						HashMap nomeLingue=new HashMap();
						nomeLingue.put("it", unitaMisura.getNome());
						nomeLingue.put("en", "Hours");
						HashMap descLingue=new HashMap();
						descLingue.put("it", unitaMisura.getDescrizione());
						descLingue.put("en", "Units in hours");
						boolean codiceGiaUsato=gestSet.isCodiceUnitaMisuraGiaUsato(conn, unitaMisura);
						if(!codiceGiaUsato)
							gestSet.insertUnitaMisuraReturnID(conn, unitaMisura, nomeLingue, descLingue, false);
					}
					// The same guarded insert for the days unit with code 'gg'.
					if(gestSet.getUnitaMisuraFromCodice(conn, "gg",null)==null){
						UnitaMisura unitaMisura= new UnitaMisura();
						unitaMisura.setCodice("gg");
						unitaMisura.setNome("Giorni");
						unitaMisura.setDescrizione("Unità espressa in giorni");
						HashMap nomeLingue=new HashMap();
						nomeLingue.put("it", unitaMisura.getNome());
						nomeLingue.put("en", "Days");
						HashMap descLingue=new HashMap();
						descLingue.put("it", unitaMisura.getDescrizione());
						descLingue.put("en", "Units in days");
						boolean codiceGiaUsato=gestSet.isCodiceUnitaMisuraGiaUsato(conn, unitaMisura);
						if(!codiceGiaUsato)
							gestSet.insertUnitaMisuraReturnID(conn, unitaMisura, nomeLingue, descLingue, false);
					}
					versioneDB="3.4.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("3.4.0".equals(versioneDB)){
					LinkedList listaModifiche= new LinkedList();
					// pec defaults to 'x' and codiceSDI to '0000000' for clients and suppliers.
					// initCodiceSDI, called after this list, rewrites codiceSDI for parties
					// outside Italy, so these columns must exist first.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("clienti")+" ADD COLUMN pec VARCHAR(255) NULL DEFAULT '"+"x"+"' AFTER mail ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("clienti")+" ADD COLUMN codiceSDI VARCHAR(255) NULL DEFAULT '"+"0000000" +"' AFTER pec ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fornitori")+" ADD COLUMN pec VARCHAR(255) NULL DEFAULT '"+"x"+"' AFTER mail ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fornitori")+" ADD COLUMN codiceSDI VARCHAR(255) NULL DEFAULT '"+"0000000" +"' AFTER pec ");

					// The list also adds linkXML after linkPDF on invoices, gives geo reasons
					// idStato 1, widens config.chiave and moves it to the first position, adds
					// tipo and a wider nome to tipopagamento, and adds codiceNatura to
					// aliquotaiva.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("fatture")+" ADD COLUMN linkXML VARCHAR(255) NULL DEFAULT NULL AFTER linkPDF ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("causaligeo")+" ADD COLUMN idStato INT(11) NOT NULL DEFAULT '"+1+"' AFTER descrizione ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("config")+" CHANGE COLUMN chiave chiave VARCHAR(50) NULL DEFAULT NULL FIRST ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("tipopagamento")+" ADD COLUMN tipo VARCHAR(50) NULL DEFAULT '"+"x"+"' AFTER descrizione ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("tipopagamento")+" CHANGE COLUMN nome nome VARCHAR(50) NULL DEFAULT NULL AFTER codice");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("aliquotaiva")+" ADD COLUMN codiceNatura VARCHAR(15) NULL DEFAULT '' AFTER valore ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					// Runs after the new columns exist. It sits outside the statement list because
					// it goes through the client and supplier beans rather than raw SQL.
					initCodiceSDI(conn);
					versioneDB="3.5.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("3.5.0".equals(versioneDB)){
					LinkedList listaModifiche= new LinkedList();
					// Widens client VAT and tax codes to 28 characters. The 3.8.0 step does the
					// same for suppliers.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("clienti")+" CHANGE COLUMN partitaIVA partitaIVA VARCHAR(28) NULL DEFAULT NULL AFTER codiceSDI ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("clienti")+" CHANGE COLUMN codiceFiscale codiceFiscale VARCHAR(28) NULL DEFAULT NULL AFTER partitaIVA ");
					// obbligatorio becomes pianificabile and keeps its values. colore is added
					// after it.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" CHANGE COLUMN obbligatorio pianificabile VARCHAR(15) NOT NULL DEFAULT '"+"NO"+"'  AFTER tipoContatto ");
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("attivita")+" ADD COLUMN colore VARCHAR(15) NOT NULL DEFAULT '' AFTER pianificabile ");
					// Deletes four actions and their translations, then moves permission rows for
					// CreaAll to the code 'Attivita'. That action is registered again at the end
					// of the step, so users who held CreaAll keep a permission row under the new
					// code.
					listaModifiche.add("DELETE FROM "+StringUtility.getNomeTable("azioni")+" where codice in "+
									   "('CreaAll','CreaModificaAttivita','CancAttivita','SaveAttivita')");
					listaModifiche.add("DELETE FROM "+StringUtility.getNomeTable("multilingua")+" where nometabella='"+StringUtility.getNomeTable("azioni")+"' && chiave in "+
									   "('CreaAll.nome','CreaAll.descrizione',"+
									   "'CreaModificaAttivita.nome','CreaModificaAttivita.descrizione',"+
									   "'CancAttivita.nome','CancAttivita.descrizione',"+
									   "'SaveAttivita.nome','SaveAttivita.descrizione')");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("permessiUser")+" SET codice='"+"Attivita"+"' where codice = 'CreaAll' ");
					// Renames the calendar-event, clock-in and position actions in azioni and in
					// both translation columns. The multilingua rows are located by table name and
					// by the '<code>.nome' or '<code>.descrizione' key.
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("azioni")+" SET nome='Salva Evento Calendario', descrizione='Salva Evento Calendario' where codice='"+"SaveEvento"+"' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("azioni")+" SET nome='Cancella Evento Calendario', descrizione='Cancella Evento Calendario' where codice='"+"CancEvento"+"' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Salva Evento Calendario', en='Save Event Calendar' "
														+ "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && chiave='"+"SaveEvento"+".nome'  ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Salva Evento Calendario', en='Save Event Calendar' "
														+ "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && chiave='"+"SaveEvento"+".descrizione'  ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Cancella Evento Calendario', en='Delete Event Calendar' "
														+ "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && chiave='"+"CancEvento"+".nome'  ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Cancella Evento Calendario', en='Delete Event Calendar' "
														+ "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && chiave='"+"CancEvento"+".descrizione'  ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("azioni")+" SET nome='Salva Evento Calendario', descrizione='Salva Evento Calendario' where codice='"+"SaveEvento"+"' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("azioni")+" SET nome='Cancella Evento Calendario', descrizione='Cancella Evento Calendario' where codice='"+"CancEvento"+"' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Salva Evento Calendario', en='Save Event Calendar' "
														+ "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && chiave='"+"SaveEvento"+".nome' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Salva Evento Calendario', en='Save Event Calendar' "
														+ "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && chiave='"+"SaveEvento"+".descrizione' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Cancella Evento Calendario', en='Delete Event Calendar' "
														+ "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && chiave='"+"CancEvento"+".nome' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Cancella Evento Calendario', en='Delete Event Calendar' "
														+ "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && chiave='"+"CancEvento"+".descrizione' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("azioni")+" SET nome='Salva Modifica a Timbratura', descrizione='Salva Modifica a Timbratura' where codice='"+"SaveTimbratura"+"' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("azioni")+" SET nome='Cancella Modifica a Timbratura', descrizione='Cancella Modifica a Timbratura' where codice='"+"CancTimbratura"+"' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Salva Modifica a Timbratura', en='Save Edit to Stamping' "
									   + "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && "
									   + "chiave='"+"SaveTimbratura"+".nome' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Salva Modifica a Timbratura', en='Save Edit to Stamping' "
									   + "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && "
									   + "chiave='"+"SaveTimbratura"+".descrizione' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Cancella Modifica a Timbratura', en='Delete Change to Stamping' "
									   + "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && "
									   + "chiave='"+"CancTimbratura"+".nome' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Cancella Modifica a Timbratura', en='Delete Change to Stamping' "
									   + "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && "
									   + "chiave='"+"CancTimbratura"+".descrizione' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("azioni")+" SET nome='Salva Modifica a Registra Posizione', descrizione='Salva Modifica a Registra Posizione' where codice='"+"SaveRegPos"+"' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("azioni")+" SET nome='Cancella Modifica a Registra Posizione', descrizione='Cancella Modifica a Registra Posizione' where codice='"+"CancRegPos"+"' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Salva Modifica a Registra Posizione', en='Save Edit to Record Location' "
									   + "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && "
									   + "chiave='"+"SaveRegPos"+".nome' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Salva Modifica a Registra Posizione', en='Save Edit to Record Location' "
									   + "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && "
									   + "chiave='"+"SaveRegPos"+".descrizione' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Cancella Modifica a Registra Posizione', en='Delete Change to Record Position' "
									   + "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && "
									   + "chiave='"+"CancRegPos"+".nome' ");
					listaModifiche.add("UPDATE "+StringUtility.getNomeTable("multilingua")+" SET it='Cancella Modifica a Registra Posizione', en='Delete Change to Record Position' "
									   + "where nometabella='"+StringUtility.getNomeTable("azioni")+"' && "
									   + "chiave='"+"CancRegPos"+".descrizione' ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					// Attivita is the new top-level action. CreaModificaAttivita, SaveAttivita and
					// CancAttivita are re-created as its children with orders 320 to 335, after
					// their old rows were deleted above.
					listaAzioni.add(new String[]{"-","Attivita","Attivita","Activities","Attivita","Activities"});
					listaAzioni.add(new String[]{"Attivita","CreaModificaAttivita","Crea/modifica Attivita","Create/Edit Activity","Crea/modifica Attivita","Create/Edit Activity"});
					listaAzioni.add(new String[]{"Attivita","SaveAttivita","Salva Dati Attivita (Compila)","Save Activity Data (Compile)","Salva Dati Attivita (Compila)","Save Activity Data (Compile)"});
					listaAzioni.add(new String[]{"Attivita","CancAttivita","Cancella Dati Attivita (Compila)","Delete Activity Data (Compile)","Cancella Dati Attivita (Compila)","Delete Activity Data (Compile)"});
					insertAzioni(conn,"-","Attivita","Attivita","Attivita",320);
					insertAzioni(conn,"Attivita","CreaModificaAttivita","Crea/modifica Attivita","Crea/modifica Attivita",325);
					insertAzioni(conn,"Attivita","SaveAttivita","Salva Dati Attivita (Compila)","Salva Dati Attivita (Compila)",330);
					insertAzioni(conn,"Attivita","CancAttivita","Cancella Dati Attivita (Compila)","Cancella Dati Attivita (Compila)",335);
					insertMultilinguaAzioni(conn,listaAzioni, gestSet);
					versioneDB="3.6.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("3.6.0".equals(versioneDB)){
					LinkedList listaModifiche= new LinkedList();
					// customVisibilita goes after menuAbilitati on users.
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("web_user")+" ADD COLUMN customVisibilita TEXT NULL AFTER menuAbilitati ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					versioneDB="3.7.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if("3.7.0".equals(versioneDB)){
					// Creates supplier orders and their lines, adds posizioneRif to stock-movement
					// lines, and registers supplier-order actions with orders 340 and 345.
					creaOrdineFornitore(conn);
					creaOrdineFornitoreArticoli(conn);
					LinkedList listaModifiche= new LinkedList();
					listaModifiche.add("ALTER TABLE "+StringUtility.getNomeTable("movimentimagazzinoarticoli")+" ADD COLUMN posizioneRif INT(11) NULL DEFAULT NULL AFTER qta ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					listaAzioni.add(new String[]{"SaveAll","SaveOrdForn","Salva Ordine Fornitore","Save Supplier Order","Salva Ordine Fornitore","Save Supplier Order"});
					listaAzioni.add(new String[]{"CancAll","CancOrdForn","Cancella Ordine Fornitore","Delete Supplier Order","Cancella Ordine Fornitore","Delete Supplier Order"});
					insertAzioni(conn,"SaveAll","SaveOrdForn","Salva Ordine Fornitore","Salva Ordine Fornitore",340);
					insertAzioni(conn,"CancAll","CancOrdForn","Cancella Ordine Fornitore","Cancella Ordine Fornitore",345);
					insertMultilinguaAzioni(conn,listaAzioni, gestSet);
					versioneDB="3.8.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if ("3.8.0".equals(versioneDB)) {
					// Creates the activity sheet and its key-value extra table before the column
					// changes.
					creaSchedaAttivita(conn);
					creaExtraSchedaAttivita(conn);
					LinkedList listaModifiche = new LinkedList();
					// tipoAttivita defaults to 'ATT_INTERNA', idUserCapoAtt to '' and idDocFatture
					// to -1. Each AFTER names the column added just before it.
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("attivita") + " "
									   + "ADD COLUMN tipoAttivita VARCHAR(255) NOT NULL DEFAULT '" + "ATT_INTERNA" + "' AFTER colore ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("attivita") + " "
									   + "ADD COLUMN idUserCapoAtt VARCHAR(15) NOT NULL DEFAULT '' AFTER tipoAttivita ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("attivita") + " "
									   + "ADD COLUMN idDocFatture INT(11) NOT NULL DEFAULT '" + -1 + "' AFTER idUserCapoAtt ");
					// sedi gains distanzaKm, oreViaggio, responsabile and mailResponsabile,
					// chained in that order after note.
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("sedi") + " ADD COLUMN distanzaKm DOUBLE NULL DEFAULT '0' AFTER note ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("sedi") + " ADD COLUMN oreViaggio DOUBLE NULL DEFAULT '0' AFTER distanzaKm ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("sedi") + " ADD COLUMN responsabile VARCHAR(255) NULL DEFAULT NULL AFTER oreViaggio ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("sedi") + " ADD COLUMN mailResponsabile VARCHAR(255) NULL DEFAULT NULL AFTER responsabile ");
					// Users get nome and cognome after gruppo. Suppliers and carriers get
					// 28-character VAT fields, matching clients.
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("web_user") + " ADD COLUMN nome VARCHAR(255) NULL DEFAULT '' AFTER gruppo ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("web_user") + " ADD COLUMN cognome VARCHAR(255) NULL DEFAULT '' AFTER nome ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("fornitori") + " CHANGE COLUMN partitaIVA partitaIVA VARCHAR(28) NULL DEFAULT NULL AFTER codiceSDI ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("fornitori") + " CHANGE COLUMN codiceFiscale codiceFiscale VARCHAR(28) NULL DEFAULT NULL AFTER partitaIVA ");
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("trasportatori") + " CHANGE COLUMN partitaIVA partitaIVA VARCHAR(28) NULL DEFAULT NULL AFTER ownerModifica ");
					// Restates colore with the same definition and position it got in 3.5.0.
					listaModifiche.add("ALTER TABLE " + StringUtility.getNomeTable("attivita") + " CHANGE COLUMN colore colore VARCHAR(15) NOT NULL DEFAULT '' AFTER pianificabile ");
					Iterator iter = listaModifiche.iterator();
					while(iter.hasNext()){
						String sql = (String) iter.next();
						gestConf.executeSQL(conn, sql);
					}
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					// Activity-sheet save and delete actions go under Attivita with orders 350 and
					// 355.
					listaAzioni.add(new String[]{"Attivita","SaveSchAtt","Salva Scheda Attivita","Save Activity sheet","Salva Scheda Attivita","Save Activity sheet"});
					listaAzioni.add(new String[]{"Attivita","CancSchAtt","Cancella Scheda Attivita","Delete Activity sheet","Cancella Scheda Attivita","Delete Activity sheet"});
					insertAzioni(conn,"Attivita","SaveSchAtt","Salva Scheda Attivita","Salva Scheda Attivita",350);
					insertAzioni(conn,"Attivita","CancSchAtt","Cancella Scheda Attivita","Cancella Scheda Attivita",355);
					insertMultilinguaAzioni(conn,listaAzioni, gestSet);
					versioneDB="3.9.0";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if ("3.9.0".equals(versioneDB)) {
					versioneDB="3.9.5";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				if ("3.9.5".equals(versioneDB)) {
					GestioneSettaggi gestSet= new GestioneSettaggi();
					LinkedList listaAzioni= new LinkedList();
					// Order 327 places the clone action between CreaModificaAttivita (325) and
					// SaveAttivita (330).
					listaAzioni.add(new String[]{"Attivita","ClonaSchedaAttivita","Clona Scheda Attivita","Clone Activity Tab","Clona Scheda Attivita","Clone Activity Tab"});
					insertAzioni(conn,"Attivita","ClonaSchedaAttivita","Clona Scheda Attivita","Clona Scheda Attivita",327);
					insertMultilinguaAzioni(conn,listaAzioni, gestSet);
					versioneDB="3.9.6";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
				// The last link of the chain. Its target must equal versioneWar, otherwise the
				// comparison at the start would find a mismatch on every call.
				if ("3.9.6".equals(versioneDB)) {
					versioneDB="3.9.7";
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "VERSIONE_PRODOTTO", versioneDB,"");
					gestConf.updateInsertConfigFromChiave(conn, "-", "-", "BUILD_PRODOTTO", "15-06-2021","");
				}
			}
		}catch (Exception e) {
			// An exception from any step lands here and ends the chain for this call. Steps
			// finished earlier have already stored their version. The failing step's version was
			// not stored, so the next call reruns that step from its first statement, against
			// whatever the step had already changed.
			e.printStackTrace();
		}
		return retVal;
	}
	/* FINE GESTIONE AGGIORNAMENTO DB */


    private boolean insertMultilinguaAzioni(Connection conn, LinkedList listaAzioni, GestioneSettaggi gestSet) throws SQLException {
        // Writes Italian and English labels for each action array into multilingua through
        // GestioneSettaggi.insertMultilingua, under the azioni table name. Each action gets two
        // keys: '<code>.nome' from elements 2 and 3, and '<code>.descrizione' from elements 4 and
        // 5. Example: an array whose code is SaveSetting produces the keys SaveSetting.nome and
        // SaveSetting.descrizione. An SQLException from either call propagates to the caller. The
        // returned value is false on every path.
        boolean retVal = false;

        Iterator iListaAzioni = listaAzioni.iterator();
        while(iListaAzioni.hasNext()) {
            // Each element must be a String array with at least six entries. A shorter array
            // throws ArrayIndexOutOfBoundsException, and any other element type throws
            // ClassCastException.
            String[] array = (String[]) iListaAzioni.next();
            String codicePadre = array[0];
            String codice = array[1];
            String nome = array[2];
            String descrizione = array[4];
            HashMap nomeLingue = new HashMap();
                nomeLingue.put("it", array[2]);
                nomeLingue.put("en", array[3]);
            HashMap descrLingue = new HashMap();
                descrLingue.put("it", array[4]);
                descrLingue.put("en", array[5]);

            // The table name is the same for every action. Only the key changes between the two
            // inserts.
            String nomeTabella = StringUtility.getNomeTable("azioni");
            String chiave = codice + ".nome";
            gestSet.insertMultilingua(conn, nomeTabella, chiave, nomeLingue);
            chiave = codice + ".descrizione";
            gestSet.insertMultilingua(conn, nomeTabella, chiave, descrLingue);
        }

    return retVal;
    }

    /**
     * Inserts one azioni row with a parameterised statement, so the codes and labels are sent as
     * values rather than as SQL text. There is no existence check, so a repeated code is inserted
     * again unless a constraint on azioni rejects it.
     */
    private boolean insertAzioni(Connection conn, String codPadre, String codice, String nome, String descrizione, int ordine) throws SQLException {
        boolean retVal = false;

        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ").append(StringUtility.getNomeTable("azioni")).append(" ");
            sb.append("(codPadre, codice, nome, descrizione, ordine) ");
            sb.append("VALUES(?,?,?,?,?)");
            sth = conn.prepareStatement(sb.toString());
            sth.setString(1, codPadre);
            sth.setString(2, codice);
            sth.setString(3, nome);
            sth.setString(4, descrizione);
            sth.setInt(5, ordine);
            int rowsInsert = sth.executeUpdate();
            // executeUpdate returns a count of zero or more, so reaching this line always gives
            // true. A failed insert throws SQLException to the caller instead.
            if(rowsInsert >= 0)
                retVal = true;
        }
        finally {
            // Closes the statement whether or not the insert threw. Any error from closing is
            // ignored.
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    /**
     * For every client, then every supplier, reads the nation from the legal seat. It falls back
     * to the administrative seat when the legal seat or its nation is missing, and compares the
     * result with the name of the nation whose sigla is 'IT'. A party with a different or missing
     * nation gets codiceSDI 'XXXXXXX'; a match keeps its code. Every party is written back,
     * changed or not. Any exception ends the work with nothing printed, and false is returned on
     * every path.
     */
    public boolean initCodiceSDI(Connection conn)
    {
        boolean retVal = false;

        try
        {
            GestioneClienti gestCli = new GestioneClienti();
            GestioneConfigurazione gestConf = new GestioneConfigurazione();
            // The comparison below uses this nation's name, so seats must store their nation by
            // name to match.
            Nazione nazioneItalia = gestConf.getNazioneFromSigla(conn, "IT");
            LinkedList listaIdCli = gestCli.getElencoIdClienti(conn, null, null, null);
            // The id list is turned into a map of Cliente beans in one call. The loop then walks
            // that map's keys in insertion order.
            LinkedHashMap mappaClienti = gestCli.getMappaClientiFromListaID(conn, listaIdCli, null);
            Iterator iCli = mappaClienti.keySet().iterator();
            while(iCli.hasNext())
            {
                Cliente cliente = (Cliente) mappaClienti.get(iCli.next());
                // Example: a client whose legal seat has a null nation, and whose administrative
                // seat holds the Italian name, keeps its code. A client with neither seat gets the
                // placeholder.
                String nazione = cliente.getSedeLegale() != null ? cliente.getSedeLegale().getNazione() : null;
                if(nazione == null)
                {
                    nazione = cliente.getSedeAmministrativa() != null ? cliente.getSedeAmministrativa().getNazione() : null;
                }
                // equals is called on the Italian name, so a null nation here compares false
                // rather than throwing.
                if(!nazioneItalia.getNome().equals(nazione))
                    cliente.setCodiceSDI("XXXXXXX");
                // The update runs for every client. Those that matched are rewritten with their
                // unchanged code.
                gestCli.updateCliente(conn, cliente);
            }
            // Suppliers go through the same steps with their own manager. A failure among the
            // clients skips the suppliers entirely.
            GestioneFornitori gestForn = new GestioneFornitori();
            LinkedList listaIdForn = gestForn.getElencoIdFornitori(conn, null, null, null);
            LinkedHashMap mappaFornitori = gestForn.getMappaFornitoriFromListaID(conn, listaIdForn, null);
            Iterator iForn = mappaFornitori.keySet().iterator();
            while(iForn.hasNext())
            {
                Fornitore fornitore = (Fornitore) mappaFornitori.get(iForn.next());
                String nazione = fornitore.getSedeLegale() != null ? fornitore.getSedeLegale().getNazione() : null;
                if(nazione == null)
                {
                    nazione = fornitore.getSedeAmministrativa() != null ? fornitore.getSedeAmministrativa().getNazione() : null;
                }
                if(!nazioneItalia.getNome().equals(nazione))
                    fornitore.setCodiceSDI("XXXXXXX");
                gestForn.updateFornitore(conn, fornitore);
            }
        }
        catch(Exception e)
        {

        }

    return retVal;
    }

    /**
     * Creates categorieArticoli with idPadre defaulting to -1, then an index on id and a unique
     * constraint on codice. The three statements run in sequence and stop at the first
     * SQLException, which is swallowed. True is returned only when all three succeed. Without IF
     * NOT EXISTS, an existing table makes the first statement fail and nothing else runs.
     */
    public boolean creaCategorieArticoli(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("categorieArticoli")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idPadre                  int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("codice                   varchar(25) NULL, ");
            sb.append("nome                     varchar(100) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("note                     text NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            // Adds a separate index named id on the primary-key column. Most helpers below repeat
            // this pattern.
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("categorieArticoli")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            // From here on codice must be unique among categories. MySQL allows any number of rows
            // with NULL codice.
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("categorieArticoli")).append(" ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            // If prepareStatement failed on its first call, sth is still null. The resulting
            // NullPointerException is caught here and the method returns false.
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    /**
     * Creates the article-category link table, with -1 as the default for both ends and an index
     * on id. The 1.0.2 step fills it from articoli right after calling this.
     */
    public boolean creaAssociaCategorieArticoli(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("associaCategorieArticoli")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idArticolo               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("idCategoriaArticolo      int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("associaCategorieArticoli")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    /**
     * Creates condivisione with an index on the (idObj, tipo) pair. idObj is a varchar column.
     */
    public boolean creaCondivisione(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("condivisione")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idObj                    varchar(100) NULL, ");
            sb.append("tipo                     varchar(100) NULL, ");
            sb.append("azioneCondivisa          varchar(100) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX idObjTipo ON ").append(StringUtility.getNomeTable("condivisione")).append(" (idObj,tipo)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    /**
     * Creates centriCosto with a unique codice and ordine defaulting to -1. It follows the same
     * three-statement pattern as creaCategorieArticoli.
     */
    public boolean creaCentriCosto(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("centriCosto")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codice                   varchar(25) NULL, ");
            sb.append("nome                     varchar(100) NULL, ");
            sb.append("tipo                     varchar(100) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("timeStampCreazione\tvarchar(15) NULL, ");
            sb.append("timeStampModifica \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("centriCosto")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("centriCosto")).append(" ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    /**
     * Creates docInput with totaleDoc defaulting to 0 and a contact given by tipoContatto and
     * idContatto. Later steps add idBanca, move it to the due dates, and add an object reference
     * pair.
     */
    public boolean creaDocInput(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("docInput")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codiceDoc                varchar(255) NULL, ");
            sb.append("dataEmissione            varchar(15) NULL, ");
            sb.append("tipoContatto             varchar(25) NULL, ");
            sb.append("idContatto               int(11) NULL, ");
            sb.append("descrizione              text NULL, ");
            sb.append("totaleDoc                double NULL DEFAULT '0', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("docInput")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    /**
     * Creates docInputCentro, which links an incoming document (idDocInput) to a cost center
     * (idCentroCosto). Its imponibile and iva amounts default to 0.
     */
    public boolean creaDocInputCentro(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("docInputCentro")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idDocInput               int(11) NULL, ");
            sb.append("idCentroCosto            int(11) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("imponibile               double NULL DEFAULT '0', ");
            sb.append("iva                      double NULL DEFAULT '0', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("docInputCentro")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }

    /**
     * Creates docInputScad: due dates tied to idDocInput, with totale defaulting to 0. Later steps
     * add columns here and turn descrizione into TEXT.
     */
    public boolean creaDocInputScad(Connection conn)
    {
        boolean retVal = false;

        PreparedStatement sth = null;
        try
        {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("docInputScad")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idDocInput               int(11) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("dataScadenza             varchar(15) NULL, ");
            sb.append("totale                   double NULL DEFAULT '0', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("docInputScad")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal = true;
        }
        catch(SQLException sqlE)
        {

        }
        finally
        {
            try { sth.close(); sth = null; } catch(Exception e) {sth = null;}
        }

    return retVal;
    }


    /**
     * Creates sedi, the shared address table keyed by the (idObjectRif, nomeObjectRif) pair, if it
     * does not already exist. IF NOT EXISTS guards only the table. On a rerun the CREATE INDEX for
     * idObjNome fails because the name exists, and the method returns false.
     */
    public boolean creaSedi(Connection conn) 
	{
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE IF NOT EXISTS " ).append(StringUtility.getNomeTable("sedi")).append(" ( " );
            sb.append( "id                       int(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "nomeObjectRif            varchar(100) NULL, " );
            sb.append( "tipo                     varchar(100) NULL, " );
            sb.append( "indirizzo         \tvarchar(255) NULL, " );
            sb.append( "citta             \tvarchar(255) NULL, " );
            sb.append( "cap               \tvarchar(25) NULL, " );
            sb.append( "provincia         \tvarchar(25) NULL, " );
            sb.append( "telefono          \tvarchar(25) NULL, " );
            sb.append( "fax               \tvarchar(25) NULL, " );
            sb.append( "nazione           \tvarchar(50) NULL, " );
        	sb.append( "mail              \tvarchar(255) NULL, " );
            sb.append( "url               \tvarchar(255) NULL, " );
        	sb.append( "mobile            \tvarchar(25) NULL, " );
        	sb.append( "invioDocumenti     \tvarchar(15) NULL, " );
        	sb.append( "note              \ttext NULL, " );
        	sb.append( "owner             \tvarchar(15) NULL, " );
            sb.append( "ownerModifica            varchar(15) NULL, " );
        	sb.append( "timeStampModifica \tvarchar(15) NULL, " );
        	sb.append( "timeStampCreazione\tvarchar(15) NULL, " );
            sb.append( "riferimento       \tvarchar(255) NULL, " );
        	sb.append( "PRIMARY KEY(id) " );
            sb.append( ")" );
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            // The composite index covers the same pair that every copy in the 1.0.2 step writes.
            sb.append("CREATE INDEX idObjNome ON ").append(StringUtility.getNomeTable("sedi")).append(" (idObjectRif,nomeObjectRif)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    /**
     * Creates contabile, the shared banking and VAT table, keyed like sedi with an index on
     * (idObjectRif, nomeObjectRif). A rerun behaves as it does in creaSedi.
     */
    public boolean creaContabile(Connection conn) 
	{
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE IF NOT EXISTS " ).append(StringUtility.getNomeTable("contabile")).append(" ( " );
            sb.append( "id                               int(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "idObjectRif                      int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "nomeObjectRif                    varchar(100) NULL, " ); 
            sb.append( "banca                    \tvarchar(255) NULL, " );
            sb.append( "IBAN                     \tvarchar(30) NULL, " );
            sb.append( "ABI                      \tvarchar(5) NULL, " );
            sb.append( "CAB                      \tvarchar(5) NULL, " );
            sb.append( "idCondizioniPagamento    \tint(11) NULL, " );
            sb.append( "idAliquotaIva             \tint(11) NULL, " );
            sb.append( "rifAliquotaIva             \tvarchar(30) NULL, " );
            sb.append( "timeStampInizioAliquotaIva\tvarchar(15) NULL, " );
            sb.append( "timeStampFineAliquotaIva  \tvarchar(15) NULL, " );
            sb.append( "owner                    \tvarchar(15) NULL, " );
            sb.append( "ownerModifica                    varchar(15) NULL, " );
            sb.append( "note                     \ttext NULL, " );
            sb.append( "timeStampCreazione       \tvarchar(15) NULL, " );
            sb.append( "timeStampModifica        \tvarchar(15) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ") " );
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX idObjNome ON ").append(StringUtility.getNomeTable("contabile")).append(" (idObjectRif,nomeObjectRif)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    /**
     * Creates cataloghi with idTemplateDefault and ordine defaulting to -1. The 1.0.3 step calls
     * it after creaTemplate.
     */
    public boolean creaCataloghi(Connection conn) 
    {
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE IF NOT EXISTS " ).append(StringUtility.getNomeTable("cataloghi")).append(" ( " );
            sb.append( "id                \tint(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "nome                     varchar(255) NULL, " );
            sb.append( "descrizione              varchar(255) NULL, " );
            sb.append( "idTemplateDefault        int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "owner             \tvarchar(15) NULL, " ); 
            sb.append( "ownerModifica            varchar(15) NULL, " );
            sb.append( "timeStampModifica \tvarchar(15) NULL, " );
            sb.append( "timeStampCreazione\tvarchar(15) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ")" );
        
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("cataloghi")).append(" (id)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    /**
     * Creates template with numeroObj, idStato and ordine defaulting to -1. IF NOT EXISTS guards
     * only the table, not the index that follows.
     */
    public boolean creaTemplate(Connection conn) 
    {
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE IF NOT EXISTS " ).append(StringUtility.getNomeTable("template")).append(" ( " );
            sb.append( "id                \tint(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "nome                     varchar(255) NULL, " );
            sb.append( "descrizione              varchar(255) NULL, " );
            sb.append( "numeroObj                int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "idStato                  int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "tipo                     varchar(25) NULL, " );
            sb.append( "ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "owner             \tvarchar(15) NULL, " );
            sb.append( "ownerModifica            varchar(15) NULL, " );
            sb.append( "timeStampModifica \tvarchar(15) NULL, " );
            sb.append( "timeStampCreazione\tvarchar(15) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ")" );
        
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("template")).append(" (id)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    /**
     * Creates catalogoArticoli, rows carrying idArtOriginale, idCatalogo and idTemplate (all
     * defaulting to -1), with prezzo and sconto defaulting to 0. There is no IF NOT EXISTS, so a
     * rerun fails at the first statement.
     */
    public boolean creaCatalogoArticoli(Connection conn) 
	{
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE " ).append(StringUtility.getNomeTable("catalogoArticoli")).append(" ( " );
            sb.append( "id                       int(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "idArtOriginale           int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "idCatalogo               int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "idTemplate               int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "codice                   varchar(25) NULL, " );
            sb.append( "nome                     varchar(255) NULL, " );
            sb.append( "descrizione              varchar(255) NULL, " );
            sb.append( "marca                    varchar(255) NULL, " );
            sb.append( "barCode                  varchar(255) NULL, " );
            sb.append( "idUnitaMisura            int(11) NULL, " );
            sb.append( "idImballo                int(11) NULL, " );
            sb.append( "descrizioneAspetto       varchar(255) NULL, " );
            sb.append( "descrizioneImballo       varchar(255) NULL, " );
            sb.append( "prezzo                   double NULL DEFAULT '0', " );
            sb.append( "sconto                   double NULL DEFAULT '0', " );
            sb.append( "idAliquotaIva            int(11) NULL, " );
            sb.append( "ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "owner                    varchar(15) NULL, " ); 
            sb.append( "ownerModifica            varchar(15) NULL, " );
            sb.append( "timeStampCreazione       varchar(15) NULL, " );
            sb.append( "timeStampModifica        varchar(15) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ") " );
        
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("catalogoArticoli")).append(" (id)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }
    
    /**
     * Writes a Windows batch file, backup_db.bat, that runs mysqldump with the stored database
     * credentials. Nothing is written when getCredenziali returns null or the commands folder is
     * missing, and true is still returned. Only an IOException while writing yields false.
     */
    public boolean creaFileBatchBackupDB() 
    {
        boolean retVal = true;
        try {
            ConfigDB configDB = DbUtility.getCredenziali();
            if (configDB != null)
            {
                // Each missing credential becomes an empty string, so the concatenation below
                // never writes 'null' into the script.
                String dbName = configDB.getNomeDB() != null ? configDB.getNomeDB() : ""; 
                String dbUser = configDB.getUser() != null ? configDB.getUser() : ""; 
                String dbPassword = configDB.getPassword() != null ? configDB.getPassword() : ""; 
                String dbHost = configDB.getHost() != null ? configDB.getHost() : ""; 
                String dbPort = configDB.getPort() != null ? configDB.getPort() : ""; 
                
                StringBuilder sb = new StringBuilder();
                sb.append( "@echo off\n" );
                sb.append( "REM  mysqldump -u<user> -p<password> --host=<hostname> --port <port> <database> > <fileDump>\n" );
                // The current folder is saved so the last line can return to it. The script
                // expects to start in the commands folder: cd .. and the next cd enter the MySQL
                // folder beside it, and from bin the dump goes to ..\..\BackupDB, a BackupDB
                // folder that also sits beside commands.
                sb.append( "set PATHCMD=%CD%\n" );
                sb.append( "cd ..\n" );
                sb.append( "cd mysql-noinstall-5.1.62-win32\n" );
                sb.append( "cd bin\n" );
                // The dump name is built from substrings of the Windows DATE and TIME values, so
                // the pieces it picks depend on the date and time format those values use on the
                // machine.
                sb.append( "set mydate=%DATE:~6,4%%DATE:~3,2%%DATE:~0,2%_%TIME:~0,2%%TIME:~3,2%%TIME:~6,2%\n" );
                sb.append( "set nameDUMP=mysql.dump-%mydate%.sql\n" );
                sb.append("REM mysqldump --hex-blob -uroot -p --host=localhost --port 3316 MAGAZZINO > ../../BackupDB/%nameDUMP%\n");
                // The -p flag is written only when a password is set. Without one, mysqldump is
                // called with no password option.
                String strPwd = !"".equals(dbPassword) ? ("-p" + dbPassword) : ""; 
                // --hex-blob makes mysqldump write binary columns as hexadecimal. The user, host,
                // port and database name are written into the script as plain text.
                sb.append( "mysqldump --hex-blob -u").append(dbUser).append(" ").append(strPwd).append(" --host=").append(dbHost).append(" --port ").append(dbPort).append(" ").append(dbName).append(" > ..").append(File.separator).append("..").append(File.separator).append("BackupDB").append(File.separator).append("%nameDUMP%\n" );
                sb.append( "cd %PATHCMD%\n" );
                // The script goes into the folder resolved from '<catalina.home>../commands'. That
                // is the folder the script from creaFileBatchAggiornaVersione calls backup_db.bat
                // from.
                File file = new File(Utility.getRealPathReplaceDINAMIC_CATALINA_HOME("<catalina.home>../commands"));
                if (file.exists() && file.isDirectory()) 
                {
                    String fileBackupDB = file.getAbsolutePath() + File.separator + "backup_db.bat";
                    // FileWriter replaces any existing backup_db.bat in that folder.
                    FileWriter out = new FileWriter(fileBackupDB);
                    out.write(sb.toString());
                    out.close();
                }
            }
        } catch (IOException e) {
            retVal = false;
        }
        
        return retVal;
    }
    
    /**
     * Writes aggiornaVersione.bat into the Update folder, but only when that folder and the
     * replacement war file inside it both exist; otherwise nothing is written and true is
     * returned. The script backs up the database through backup_db.bat, removes the deployed
     * application from the webapps folder, and copies the new war there. Any exception is printed
     * and yields false.
     */
    public boolean creaFileBatchAggiornaVersione() 
    {
        boolean retVal = true;
        try {
            File file = new File(Utility.getRealPathReplaceDINAMIC_CATALINA_HOME("<catalina.home>../Update"));
            if (file.exists()) 
            {
                File fileWar = new File(file.getAbsolutePath() + File.separator + "PortableMag.war"); 
                if (fileWar.exists()) 
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append( "@echo off\n" );
                    // The script starts in Update, moves to the sibling commands folder and
                    // remembers it in PATHCMD. backup_db.bat and start_mysql_server.bat are then
                    // called by that full path.
                    sb.append( "cd .." ).append("\n");
                    sb.append( "cd commands" ).append("\n");
                    sb.append( "set PATHCMD=%CD%\n" );
                    // Retry loop with count running from 1 to 5. Each pass looks for mysqld.exe in
                    // the task list. 'if errorlevel 0 if not errorlevel 1' is true only for
                    // errorlevel exactly 0, meaning find matched, and then jumps to IsRunning. On
                    // the first miss the script starts the server, then waits two seconds.
                    // Example: a server seen on the third check means two waits; after five misses
                    // the script goes to END and skips the backup.
                    sb.append( "set /a count = 1\n" );
                    sb.append( ":while1\n" );
                    sb.append( "if %count% leq 5 (\tREM 5 tentativi\n" );
                    sb.append( "\ttasklist | find /i \"mysqld.exe\" > nul\n" );
                    sb.append( "\tif errorlevel 0 if not errorlevel 1 goto :IsRunning\n" );
                    sb.append( "\tif %count% equ 1 call %PATHCMD%").append(File.separator).append("start_mysql_server.bat\n" );
                    sb.append( "\tset /a count=count+1\n" );
                    sb.append( "\tTIMEOUT /T 2 /NOBREAK > nul\t\tREM attendo 2 secondi\n" );
                    sb.append( "    goto :while1\n" );
                    sb.append( ")\n" );
                    sb.append( "goto :END\n" );
                    sb.append( ":IsRunning\n" );
                    // The backup runs only when the database server was seen running.
                    sb.append( "call %PATHCMD%").append(File.separator ).append("backup_db.bat").append(" \n" );
                    sb.append( ":END\n" );
                    sb.append( "cd %PATHCMD%\n" );
                    sb.append( "cd ..\n" );
                    sb.append( "cd apache-tomcat-7.0.27\n" );
                    sb.append( "cd webapps\n" );
                    sb.append( "set PATHWEBAPPS=%CD%\n" );
                    // Deletes both the deployed war and its unpacked folder. rd /s /q removes the
                    // whole folder tree without asking.
                    sb.append( "del PortableMag.war" ).append("\n");
                    sb.append( "rd /s /q PortableMag\n" );
                    sb.append( "cd %PATHCMD%\n" );
                    sb.append( "cd ..\n" );
                    sb.append( "cd Update" ).append("\n");
                    // copy /y overwrites without asking and targets the webapps path saved earlier
                    // in PATHWEBAPPS.
                    sb.append( "copy /y PortableMag.war" ).append(" %PATHWEBAPPS%\n");
                    sb.append( "cd %PATHCMD%\n" );
                    // exit ends the command interpreter the script runs in once the copy is done.
                    sb.append( "exit\n" );
                    
                    String fileAggiona = file.getAbsolutePath() + File.separator + "aggiornaVersione.bat";
                    FileWriter out = new FileWriter(fileAggiona);
                    out.write(sb.toString());
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            retVal = false;
        }
        
        return retVal;
    }
    
    /**
     * Creates associaAttivitaUser, which links an activity to a user id with a tipo and an
     * ultimoAccesso value. The 2.6.0 step drops this table.
     */
    public boolean creaAssociaAttivitaUser(Connection conn) 
	{
        boolean retVal = false;
        PreparedStatement sth = null;
        try 
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "CREATE TABLE " ).append(StringUtility.getNomeTable("associaAttivitaUser")).append(" ( " );
            sb.append( "id                       int(11) AUTO_INCREMENT NOT NULL, " );
            sb.append( "idAttivita               int(11) NOT NULL DEFAULT '").append(-1).append("', " );
            sb.append( "idUser                   varchar(15) NULL, " ); 
            sb.append( "ultimoAccesso            varchar(15) NULL, " );
            sb.append( "tipo                     varchar(25) NULL, " );
            sb.append( "PRIMARY KEY(id) " );
            sb.append( ") " );
        
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            // Creo l'indice
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("associaAttivitaUser")).append(" (id)");
            
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception e1) {}
        }
        
        return retVal;
    }


    /**
     * Creates attivita with a NOT NULL codice that the final statement makes unique. The 2.6.0
     * step drops idUnitaTempo and renames idCliente.
     */
    public boolean creaAttivita(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("attivita") +" ( ");
            sb.append("id                	int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codice                   VARCHAR(50) NOT NULL, ");
            sb.append("nome                     varchar(255) NULL, ");
            sb.append("descrizione              TEXT NULL, ");
            sb.append("idUnitaTempo             int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("idCliente                int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("note                     TEXT NULL, ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(")");

            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("attivita") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE " + StringUtility.getNomeTable("attivita") + " ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    /**
     * Creates attivitaDati, with one row per idAttivita and idUser entry. Java renders (-1.0) as
     * '-1.0' inside the quotes, so qta defaults to -1, while spese defaults to 0.
     */
    public boolean creaAttivitaDati(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("attivitaDati") +" ( ");
            sb.append("id                	int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idAttivita               int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("idUser                   varchar(15) NULL, ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("qta                      double NULL DEFAULT '"+(-1.0)+"', ");
            sb.append("descQta                  varchar(255) NULL, ");
            sb.append("spese                    double NULL DEFAULT '0', ");
            sb.append("descSpese                varchar(255) NULL, ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("note                     text NULL, ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(")");

            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("attivitaDati") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    /**
     * Creates eventi with allDay defaulting to 'SI' and a contact pair. The 1.3.0 step adds
     * idObjectRif and nomeObjectRif.
     */
    public boolean creaEventi(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("eventi") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("titolo                   varchar(255) NULL, ");
            sb.append("allDay                   varchar(15) NULL DEFAULT 'SI', ");
            sb.append("dataInizio               varchar(15) NULL, ");
            sb.append("dataFine                 varchar(15) NULL, ");
            sb.append("tipoContatto             varchar(255) NULL, ");
            sb.append("idContatto               int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("descrizione              text NULL, ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("eventi") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    /**
     * Creates promemoria tied to an event by idEvento, with valoreAnticipo defaulting to 0 and
     * idUnitaMisuraAnticipo defaulting to -1.
     */
    public boolean creaPromemoria(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("promemoria") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idEvento                 int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("tipo                     varchar(255) NULL, ");
            sb.append("parametro                varchar(255) NULL, ");
            sb.append("idUnitaMisuraAnticipo    int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("valoreAnticipo           int(11) NULL DEFAULT '0', ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("promemoria") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }

    /**
     * Creates ripetizioni tied to an event by idEvento. Every column is text except the integer
     * valoreRipetizione, which defaults to 0.
     */
    public boolean creaRipetizioni(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("ripetizioni") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idEvento                 int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("tipoRipetizione          varchar(255) NULL, ");
            sb.append("valoreRipetizione        int(11) NULL DEFAULT '0', ");
            sb.append("dataInizio               varchar(15) NULL, ");
            sb.append("selezionePerRipetizione  varchar(255) NULL, ");
            sb.append("tipoTermina              varchar(255) NULL, ");
            sb.append("valoreTermina            varchar(15) NULL, ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("ripetizioni") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    /**
     * Creates notifiche, each tied to an idUser and an object reference pair, with idStato
     * defaulting to -1.
     */
    public boolean creaNotifiche(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS "+ StringUtility.getNomeTable("notifiche") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idUser                   varchar(15) NULL, ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("idObjectRif              int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("nomeObjectRif            varchar(100) NULL, ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("owner             	varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione	varchar(15) NULL, ");
            sb.append("timeStampModifica 	varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("notifiche") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }

    /**
     * Creates costoPrezzoInput. The 2.3.0 step adds an idObjectRif and nomeObjectRif pair after
     * codiceDoc. Without IF NOT EXISTS a rerun fails at the first statement.
     */
    public boolean creaCostoPrezzoInput(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE "+ StringUtility.getNomeTable("costoPrezzoInput") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codiceDoc                varchar(255) NULL, ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("tipoContatto             varchar(25) NULL, ");
            sb.append("idContatto               int(11) NULL, ");
            sb.append("descrizione              text NULL, ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("costoPrezzoInput") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    /**
     * Creates the line table for costoPrezzoInput, linked by idCPInput. prezzo, imponibile, sconto
     * and qta default to 0. The seduta and supplier-order line tables below use the same set of
     * columns.
     */
    public boolean creaCostoPrezzoInputArticoli(Connection conn){
        boolean retVal=false;
        PreparedStatement sth = null;
        try{
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE "+ StringUtility.getNomeTable("costoPrezzoInputArticoli") +" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idCPInput                int(11) NOT NULL DEFAULT '"+(-1)+"', ");
            sb.append("idArticolo               int(11) NOT NULL DEFAULT '" + (-1) + "', ");
            sb.append("codiceArticolo           varchar(100) NULL, ");
            sb.append("tipo                     varchar(25) NULL, ");
            sb.append("descrizione              text NULL, ");
            sb.append("idUnitaMisura            int(11) NULL, ");
            sb.append("prezzo                   double NULL DEFAULT '0', ");
            sb.append("imponibile               double NULL DEFAULT '0', ");
            sb.append("sconto                   double NULL DEFAULT '0', ");
            sb.append("qta                      double NULL DEFAULT '0', ");
            sb.append("posizione                int(11) NULL, ");
            sb.append("idAliquotaIva            int(11) NULL, ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON " + StringUtility.getNomeTable("costoPrezzoInputArticoli") + " (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();

            retVal=true;
        }catch(SQLException sqlE){

        }finally{
            try{
                sth.close();
                sth=null;
            }catch(Exception e){
                sth=null;
            }
        }
        return retVal;

    }


    /**
     * Creates seduta with idCli and idFattura defaulting to -1. idSede is nullable here, and the
     * 2.0.0 step renames it to idCentroCosto.
     */
    public boolean creaSedute(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("seduta")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idCli                    int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("idFattura                int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("note                     text NULL, ");
            sb.append("durata                   varchar(15) NULL, ");
            sb.append("dataPagamento            varchar(15) NULL, ");
            sb.append("idSede                   int(11) NULL, ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("seduta")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
        }
        return retVal;
    }

    /**
     * Creates sedutaArticoli, linked to a seduta by idSeduta, with the same columns as the
     * cost-price lines.
     */
    public boolean creaSedutaArticoli(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idSeduta                 int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("idArticolo               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("codiceArticolo           varchar(100) NULL, ");
            sb.append("tipo                     varchar(25) NULL, ");
            sb.append("descrizione              text NULL, ");
            sb.append("idUnitaMisura            int(11) NULL, ");
            sb.append("prezzo                   double NULL DEFAULT '0', ");
            sb.append("imponibile               double NULL DEFAULT '0', ");
            sb.append("sconto                   double NULL DEFAULT '0', ");
            sb.append("qta                      double NULL DEFAULT '0', ");
            sb.append("posizione                int(11) NULL, ");
            sb.append("idAliquotaIva            int(11) NULL, ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("sedutaArticoli")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
            }
        return retVal;
    }

    /**
     * Creates orarioLavorativo with one text column per weekday, ordine defaulting to -1, and a
     * unique codice.
     */
    public boolean creaOrarioLavorativo(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codice                   varchar(25) NULL, ");
            sb.append("nome                     varchar(100) NULL, ");
            sb.append("oreLunedi                varchar(15) NULL, ");
            sb.append("oreMartedi               varchar(15) NULL, ");
            sb.append("oreMercoledi             varchar(15) NULL, ");
            sb.append("oreGiovedi               varchar(15) NULL, ");
            sb.append("oreVenerdi               varchar(15) NULL, ");
            sb.append("oreSabato                varchar(15) NULL, ");
            sb.append("oreDomenica              varchar(15) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("timeStampCreazione\tvarchar(15) NULL, ");
            sb.append("timeStampModifica \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("orarioLavorativo")).append(" ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
            } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    /**
     * Creates associaAttivitaObj with indexes on idAttivita and nomeObjectRif. The 2.7.0 step adds
     * qtaMin and qtaMax after newObjDescrizione.
     */
    public boolean creaAssociaAttivitaObj(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idAttivita               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            // idObjectRif is declared varchar here, while the other tables declare it int. Its
            // default is the text '-1'.
            sb.append("idObjectRif              varchar(25) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("nomeObjectRif            varchar(100) NULL, ");
            sb.append("newObjNome               varchar(255) NULL, ");
            sb.append("newObjDescrizione        varchar(255) NULL, ");
            sb.append("tipo                     varchar(25) NULL, ");
            sb.append("elencoIdUserAbilitati    TEXT NULL, ");
            sb.append("timeStampAccesso \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ADD INDEX idAttivita (idAttivita) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("associaAttivitaObj")).append(" ADD INDEX nomeObjectRif (nomeObjectRif) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
} finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    /**
     * Creates attivitaDatiObj, which links an attivitaDati row to an object with a quantity. The
     * 3.1.0 step moves its client and supplier links onto attivitaDati.
     */
    public boolean creaAttivitaDatiObj(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idAttivitaDati           int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("nomeObjectRif            varchar(100) NULL, ");
            sb.append("qta                      double NULL DEFAULT '0', ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ADD INDEX idAttivitaDati (idAttivitaDati) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("attivitaDatiObj")).append(" ADD INDEX nomeObjectRif (nomeObjectRif) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
} finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    /**
     * Creates timbrature with indexes on idUser and tipo. idUser is NOT NULL, with '' as its
     * default.
     */
    public boolean creaTimbrature(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("timbrature")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("idUser                   varchar(15) NOT NULL DEFAULT '', ");
            sb.append("timeStampTimbrata        varchar(15) NULL, ");
            sb.append("tipo                     varchar(25) NULL, ");
            sb.append("owner                    varchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione       varchar(15) NULL, ");
            sb.append("timeStampModifica        varchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("timbrature")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("timbrature")).append(" ADD INDEX idUser (idUser) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("timbrature")).append(" ADD INDEX tipo (tipo) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
            } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    /**
     * Creates invioMail with indexes on both object reference columns. On a rerun the table is
     * kept, the first index statement fails, and false is returned.
     */
    public boolean creaInvioMail(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(StringUtility.getNomeTable("invioMail")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("data                     varchar(15) NULL, ");
            sb.append("mailTo                   varchar(100) NULL, ");
            sb.append("idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("nomeObjectRif            varchar(100) NULL, ");
            sb.append("idStato                  int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("owner             \tvarchar(15) NULL, ");
            sb.append("ownerModifica            varchar(15) NULL, ");
            sb.append("timeStampCreazione\tvarchar(15) NULL, ");
            sb.append("timeStampModifica \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("invioMail")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("invioMail")).append(" ADD INDEX idObjectRif (idObjectRif) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("invioMail")).append(" ADD INDEX nomeObjectRif (nomeObjectRif) ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
            } finally {
            try { sth.close(); sth = null; } catch (Exception localException) { }
                }
        return retVal;
    }

    /**
     * Creates causaliGeo with a unique codice. The 3.4.0 step adds idStato.
     */
    public boolean creaCausaliGeo(Connection conn) {
        boolean retVal = false;
        PreparedStatement sth = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("causaliGeo")).append(" ( ");
            sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
            sb.append("codice                   varchar(25) NULL, ");
            sb.append("nome                     varchar(100) NULL, ");
            sb.append("tipo                     varchar(100) NULL, ");
            sb.append("descrizione              varchar(255) NULL, ");
            sb.append("ordine                   int(11) NOT NULL DEFAULT '").append(-1).append("', ");
            sb.append("timeStampCreazione\tvarchar(15) NULL, ");
            sb.append("timeStampModifica \tvarchar(15) NULL, ");
            sb.append("PRIMARY KEY(id) ");
            sb.append(") ");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("causaliGeo")).append(" (id)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            sb = new StringBuilder();
            sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("causaliGeo")).append(" ADD CONSTRAINT UNIQUE_COD UNIQUE (codice)");
            sth = conn.prepareStatement(sb.toString());
            sth.execute();
            retVal = true;
        } catch (SQLException sqlE) {
        } finally {
            try {
                sth.close();
                sth = null;
            } catch (Exception localException) {
            }
        }
        return retVal;
    }


	/**
	 * Creates registraPos with coordinates stored as text, idCausaleGeo defaulting to -1, and
	 * indexes on idUser and tipo. The catch sets retVal to false explicitly, which is the value it
	 * already held.
	 */
	public boolean creaRegistraPos(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("registraPos")).append(" ( ");
			sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("idUser                   varchar(15) NOT NULL DEFAULT '', ");
			sb.append("timeStampRegistra        varchar(15) NULL, ");
			sb.append("latitudine               varchar(50) NULL, ");
			sb.append("longitudine              varchar(50) NULL, ");
			sb.append("indirizzo                varchar(255) NULL, ");
			sb.append("myIndirizzo              varchar(255) NULL, ");
			sb.append("tipo                     varchar(25) NULL, ");
			sb.append("idCausaleGeo             int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("owner                    varchar(15) NULL, ");
			sb.append("ownerModifica            varchar(15) NULL, ");
			sb.append("timeStampCreazione       varchar(15) NULL, ");
			sb.append("timeStampModifica        varchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("registraPos")).append(" (id)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("registraPos"));
			sb.append(" ADD INDEX idUser (idUser) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("registraPos"));
			sb.append(" ADD INDEX tipo (tipo) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}
	
/**
 * Creates sediGeo, keyed by the same object reference pair as sedi, with raggio defaulting to 0.
 */
public boolean creaSediGeo(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(StringUtility.getNomeTable("sediGeo")).append(" ( ");
			sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("nomeObjectRif            varchar(100) NULL, ");
			sb.append("latitudine               varchar(50) NULL, ");
			sb.append("longitudine              varchar(50) NULL, ");
			sb.append("indirizzo                varchar(255) NULL, ");
			sb.append("raggio                   double NULL DEFAULT '0', ");
			sb.append("timeStampCreazione\tvarchar(15) NULL, ");
			sb.append("timeStampModifica \tvarchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(")");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX idObjNome ON ").append(StringUtility.getNomeTable("sediGeo")).append(" (idObjectRif,nomeObjectRif)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}
	
	/**
	 * Creates orarioLavorativoCrono, with rows of idUser, timeStampOrarioLav and idOrarioLav,
	 * indexed on idUser. The 3.3.0 step fills it before dropping web_user.idOrarioLav.
	 */
	public boolean creaOrarioLavorativoCrono(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("orarioLavorativoCrono")).append(" ( ");
			sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("idUser                   varchar(15) NOT NULL DEFAULT '', ");
			sb.append("timeStampOrarioLav       varchar(15) NULL, ");
			sb.append("idOrarioLav              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("owner                    varchar(15) NULL, ");
			sb.append("ownerModifica            varchar(15) NULL, ");
			sb.append("timeStampCreazione       varchar(15) NULL, ");
			sb.append("timeStampModifica        varchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("orarioLavorativoCrono")).append(" (id)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("orarioLavorativoCrono"));
			sb.append(" ADD INDEX idUser (idUser) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
						
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}
	
/**
 * Creates ordineFornitore with the same numbering columns the invoice table has: numero,
 * contatore, anno, and tipo defaulting to 'ORDINEFORN'.
 */
public boolean creaOrdineFornitore(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE IF NOT EXISTS ").append(StringUtility.getNomeTable("ordineFornitore")).append(" ( ");
			sb.append("id                \tint(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("numero                   varchar(15) NULL, ");
			sb.append("contatore                int(11) NOT NULL DEFAULT '").append(0).append("', ");
			sb.append("tipo                     varchar(15) NOT NULL DEFAULT 'ORDINEFORN', ");
			sb.append("data                     varchar(15) NULL, ");
			sb.append("anno                     varchar(15) NOT NULL DEFAULT '', ");
			sb.append("statoOrdine           \tint(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("idCausaleMagazzino     \tint(11) NULL DEFAULT '").append(-1).append("', ");
			sb.append("generaMovMag     \tvarchar(15) NULL DEFAULT 'NO', ");
			sb.append("generaCostoPrezzo     \tvarchar(15) NULL DEFAULT 'NO', ");
			sb.append("annotazioni              text NULL, ");
			sb.append("tempiConsegna            varchar(255) NULL, ");
			sb.append("vostroRiferimento        varchar(255) NULL, ");
			sb.append("idFornitore           \tint(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("idCliente           \tint(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("idMyBanca                int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("dataInizioCalcoloPagamenti   varchar(15) NULL, ");
			sb.append("linkPDF                  varchar(255) NULL, ");
			sb.append("owner             \tvarchar(15) NULL, ");
			sb.append("ownerModifica            varchar(15) NULL, ");
			sb.append("timeStampModifica \tvarchar(15) NULL, ");
			sb.append("timeStampCreazione\tvarchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(")");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("ordineFornitore")).append(" (id)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("ordineFornitore"));
			// Unique on (numero, anno, tipo), the same combination invoices use since 1.4.0, so a
			// number can recur in another year or under another type.
			sb.append(" ADD ").append("CONSTRAINT UNIQUE_COD UNIQUE (numero, anno, tipo)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}	

/**
 * Creates ordineFornitoreArticoli, the supplier-order lines, which add idMagazzino (default -1) to
 * the usual line columns.
 */
public boolean creaOrdineFornitoreArticoli(Connection conn)
{
	boolean retVal=false;
	PreparedStatement sth = null;
	
	try
	{
		StringBuilder sb  = new StringBuilder();
		sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("ordineFornitoreArticoli")).append(" ( ");
		sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
		sb.append("idOrdineFornitore        int(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("idArticolo               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("codiceArticolo           varchar(100) NULL, ");
		sb.append("tipo                     varchar(25) NULL, ");
		sb.append("descrizione              text NULL, ");
		sb.append("idUnitaMisura            int(11) NULL, ");
		sb.append("prezzo                   double NULL DEFAULT '0', ");
		sb.append("imponibile               double NULL DEFAULT '0', ");
		sb.append("sconto                   double NULL DEFAULT '0', ");
		sb.append("qta                      double NULL DEFAULT '0', ");
		sb.append("idAliquotaIva            int(11) NULL, ");
		sb.append("posizione                int(11) NULL, ");
		sb.append("idMagazzino              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("owner                    varchar(15) NULL, ");
		sb.append("ownerModifica            varchar(15) NULL, ");
		sb.append("timeStampCreazione       varchar(15) NULL, ");
		sb.append("timeStampModifica        varchar(15) NULL, ");
		sb.append("PRIMARY KEY(id) ");
		sb.append(") ");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		sb = new StringBuilder();
		sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("ordineFornitoreArticoli")).append(" (id)");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		retVal = true;
	} catch (SQLException sqlE)
	{
		retVal = false;
	} finally 
	{
		try
		{
	        sth.close();
	        sth=null; 
	      }
	    catch(Exception e){sth=null;}
	}
	
	return retVal;
	
}	
	
/**
 * Creates schedaAttivita tied to an activity by idAttivita. Many text fields default to '' and
 * stato defaults to -1.
 */
public boolean creaSchedaAttivita(Connection conn)
{
	boolean retVal=false;
	PreparedStatement sth = null;
	
	try
	{
		StringBuilder sb  = new StringBuilder();
		sb.append("CREATE TABLE IF NOT EXISTS ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ( ");
		sb.append("id                \tint(11) AUTO_INCREMENT NOT NULL, ");
		sb.append("idAttivita               int(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("numero                   varchar(15) NULL, ");
		sb.append("contatore                int(11) NOT NULL DEFAULT '").append(0).append("', ");
		sb.append("data                     varchar(15) NULL, ");
		sb.append("anno                     varchar(15) NOT NULL DEFAULT '', ");
		sb.append("tecnico                  varchar(255) NOT NULL DEFAULT '', ");
		sb.append("tipologia                varchar(255) NOT NULL DEFAULT '', ");
		sb.append("contratto                varchar(255) NOT NULL DEFAULT '', ");
		sb.append("problema                 text NULL, ");
		sb.append("impianto                 varchar(255) NOT NULL DEFAULT '', ");
		sb.append("modello                  varchar(255) NOT NULL DEFAULT '', ");
		sb.append("serialNumber             varchar(255) NOT NULL DEFAULT '', ");
		sb.append("descIntervento           text NULL, ");
		sb.append("descRicambiExtra         text NULL, ");
		sb.append("numeroDDT                varchar(255) NOT NULL DEFAULT '', ");
		sb.append("dataDDT                  varchar(255) NOT NULL DEFAULT '', ");
		sb.append("stato               \tint(11) NOT NULL DEFAULT '").append(-1).append("', ");
		sb.append("descStato                text NULL, ");
		sb.append("linkFirma                varchar(255) NULL, ");
		sb.append("linkPDF                  varchar(255) NULL, ");
		sb.append("owner             \tvarchar(15) NULL, ");
		sb.append("ownerModifica            varchar(15) NULL, ");
		sb.append("timeStampModifica \tvarchar(15) NULL, ");
		sb.append("timeStampCreazione\tvarchar(15) NULL, ");
		sb.append("PRIMARY KEY(id) ");
		sb.append(")");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		sb = new StringBuilder();
		sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("schedaAttivita")).append(" (id)");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		
		sb = new StringBuilder();
		sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivita"));
		// Sheets are unique by (numero, anno) alone, because the table has no type column.
		sb.append(" ADD ").append("CONSTRAINT UNIQUE_COD UNIQUE (numero, anno)");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		sb = new StringBuilder();
		sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivita"));
		sb.append(" ADD INDEX idAttivita (idAttivita) ");
		
		sth = conn.prepareStatement(sb.toString());
		sth.execute();
		
		retVal = true;
	} catch (SQLException sqlE)
	{
		retVal = false;
	} finally 
	{
		try
		{
	        sth.close();
	        sth=null; 
	      }
	    catch(Exception e){sth=null;}
	}
	
	return retVal;
	
}	

	/**
	 * Creates schedaAttivitaExtra, a key-value table (chiave, valore) tied to a user and an object
	 * reference, with indexes on idUser, chiave and nomeObjectRif.
	 */
	public boolean creaExtraSchedaAttivita(Connection conn)
	{
		boolean retVal=false;
		PreparedStatement sth = null;
		
		try
		{
			StringBuilder sb  = new StringBuilder();
			sb.append("CREATE TABLE ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" ( ");
			sb.append("id                       int(11) AUTO_INCREMENT NOT NULL, ");
			sb.append("idUser                   varchar(15) NOT NULL DEFAULT '', ");
			sb.append("data                     varchar(15) NULL, ");
			sb.append("chiave                   varchar(50) NULL DEFAULT NULL, ");
			sb.append("valore                   text NULL, ");
			sb.append("idObjectRif              int(11) NOT NULL DEFAULT '").append(-1).append("', ");
			sb.append("nomeObjectRif            varchar(100) NULL, ");
			sb.append("owner                    varchar(15) NULL, ");
			sb.append("ownerModifica            varchar(15) NULL, ");
			sb.append("timeStampCreazione       varchar(15) NULL, ");
			sb.append("timeStampModifica        varchar(15) NULL, ");
			sb.append("PRIMARY KEY(id) ");
			sb.append(") ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("CREATE INDEX id ON ").append(StringUtility.getNomeTable("schedaAttivitaExtra")).append(" (id)");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivitaExtra"));
			sb.append(" ADD INDEX idUser (idUser) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivitaExtra"));
			sb.append(" ADD INDEX chiave (chiave) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			sb = new StringBuilder();
			sb.append("ALTER TABLE ").append(StringUtility.getNomeTable("schedaAttivitaExtra"));
			sb.append(" ADD INDEX nomeObjectRif (nomeObjectRif) ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.execute();
			
			retVal = true;
		} catch (SQLException sqlE)
		{
			retVal = false;
		} finally 
		{
			try
			{
		        sth.close();
		        sth=null; 
		      }
		    catch(Exception e){sth=null;}
		}
		
		return retVal;
		
	}
}
