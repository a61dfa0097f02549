/*
 * Turns spreadsheet exports of account, card and advance movements into DocumentoInput records for
 * one fixed user. main opens a database connection, loads the Italian message bundle and the user,
 * then passes the connection, user, file and bundle to one of the private readers and prints what
 * comes back. Each reader pulls a named sheet's columns through GestioneFileExcel, resolves
 * supplier, cost-centre and bank objects, and builds, for each kept row, a document with one
 * cost-centre line and one payment line, both stored at key 0. Cells equal to "---" or -9999 count
 * as empty, amounts are made positive, and only documents for which
 * getElencoInfoDocumentoInputNonValidi reports nothing are returned.
 */
package it.jalrara.utility;

import it.jalrara.bean.Banca;
import it.jalrara.bean.CentroCosto;
import it.jalrara.bean.ConfigDB;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputCentri;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.logica.GestioneClienti;
import it.jalrara.logica.GestioneConfigurazione;
import it.jalrara.logica.GestioneDocInput;
import it.jalrara.logica.GestioneFileExcel;
import it.jalrara.logica.GestioneFornitori;
import it.jalrara.logica.GestioneMyBanca;
import it.jalrara.logica.GestioneSettaggi;
import it.jalrara.logica.GestioneUtente;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Holds only static members, so it runs as a program through main and keeps no state between
 * calls.
 */
public class caricaDocInputFromXlsFineco 
{

	/**
	 * Any exception from setup or from the reader is printed and ends the run, and in that case
	 * the connection is not closed.
	 */
	public static void main(String[] args) {
		try {
			long start = System.currentTimeMillis();

			ConfigDB configDB = new ConfigDB();
			
			configDB.setHost("localhost");
			// The port comes from the dbPort system property and falls back to the default written
			// here when the property is absent; host, schema and user are fixed.
			configDB.setPort(System.getProperty("dbPort", "3316"));
			configDB.setNomeDB("resocasa");
			configDB.setPassword("");
			configDB.setUser("root");

			Connection conn = DbUtility.getConnection(configDB);
			Locale locale = new Locale("it", "IT");
			ResourceBundle rb = ResourceBundle.getBundle("it.jalrara.config.messages", locale);
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			// The returned configuration is not kept; the call only runs against the open
			// connection before the user is loaded.
			gestConf.getConfigFromChiave(conn, "*", "PRODUCTKEY");
			
			GestioneUtente gestUte = new GestioneUtente();
			// This user supplies the owner id stamped on every document, cost-centre line and
			// payment line that the readers build, and it also selects which suppliers they can
			// match.
			Utente utente = gestUte.getUtenteFromId(conn, "1587063902213", rb);
			
			File f = new File("E:/fineco04.01.2019-04.01.2023.xlsx");
			// Only the account-movements reader is called here, and its result feeds every
			// printing loop below.
			LinkedList<DocumentoInput> listaDocIn = getListaDocInFromResoFineco(conn, utente, f, rb);
			
			// Each printed line holds a running index from zero, the document code, the total, the
			// emission date re-formatted as dd-MM-yyyy and the description.
			int count = 0;
			for (DocumentoInput docIn : listaDocIn) {
				String dataEmissione = StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy");
				
				System.out.println(count++ +":"+ docIn.getCodiceDoc() +" "+ docIn.getTotaleDoc() +" "+ dataEmissione +" "+ docIn.getDescrizione() +" ");
			}
			
			f = new File("E:/finecoCC_LEO01.01.2022-31.12.2022.xlsx");

			count = 0;
			for (DocumentoInput docIn : listaDocIn) {
				String dataEmissione = StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy");
			}
			
			f = new File("E:/finecoCC_ADA01.01.2022-31.12.2022.xlsx");

			count = 0;
			for (DocumentoInput docIn : listaDocIn) {
				String dataEmissione = StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy");
			}
			
			f = new File("E:/anticipiLeo-daFEB.2020.xlsx");

			// count was reset just above, so this printout numbers the documents of listaDocIn
			// from zero again.
			count = 0;
			for (DocumentoInput docIn : listaDocIn) {
				String dataEmissione = StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy");
				
				System.out.println(count++ +":"+ docIn.getCodiceDoc() +" "+ docIn.getTotaleDoc() +" "+ dataEmissione +" "+ docIn.getDescrizione() +" ");
			}
			
			conn.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Reads the "Focus" sheet and turns each row with a usable value in the "Manut." column into a
	 * document charged to one fixed supplier, bank and cost centre. Any exception, including one
	 * raised by a single row, is printed and stops the loop, so the documents accepted up to that
	 * point are returned.
	 */
	private static LinkedList<DocumentoInput> getListaDocInFromResoCasa(Connection conn, Utente utente, File f, ResourceBundle rb) {
		
		LinkedList<DocumentoInput> retVal = new LinkedList<DocumentoInput>();
		InputStream fileExcel;
		GestioneDocInput gestDocIn = new GestioneDocInput();
		GestioneClienti gestClienti = new GestioneClienti();
		GestioneFornitori gestForn = new GestioneFornitori();
		GestioneMyBanca gestMyBanca = new GestioneMyBanca();
		GestioneSettaggi gestSett = new GestioneSettaggi();
		GestioneFileExcel gestXls = new GestioneFileExcel();
		
		try {
			fileExcel = new BufferedInputStream(new FileInputStream(f.getAbsolutePath()));
			
			// Row values follow the order of this list, so index 0 is the date, 1 the description
			// and 2 the amount; entry 2 of the list also becomes the prefix of each document code.
			LinkedList<String> listaColonne = new LinkedList<String>(Arrays.asList("DATA", "DESCRIZIONE", "Manut."));
			
			// Returns one list of cell values per row, in listaColonne order, which the loop below
			// reads by position.
			LinkedList<LinkedList<Object>> readColonne = gestXls.readColonneFromFile(fileExcel, "Focus", listaColonne);
		
			// The stream is closed right after reading, so the lookups and the row loop work only
			// on the rows already held in memory.
			fileExcel.close();
			
			// Supplier, bank and cost centre are fetched once, by fixed code and ids, and the same
			// objects are shared by every document built from this sheet.
			Fornitore fornitore = gestForn.getFornitoreFromCodice(conn, "MA002", rb);
			Banca myBanca = gestMyBanca.getMyBancaFromId(conn, 4, rb);

			CentroCosto myCC = gestSett.getCentroCostoFromId(conn, 14, rb);

			int count = 0;
			Iterator iLista = readColonne.iterator();
			while (iLista.hasNext()) {
				LinkedList listaValori = (LinkedList) iLista.next();
				
				String data = listaValori.get(0).toString();
				String descrizione = listaValori.get(1).toString();
				Object valore = listaValori.get(2);
					
				// Since && binds tighter than ||, a row is kept when the value is a String other
				// than "---" or a Double other than -9999; a value of any other type, a missing
				// cell included, is skipped as well.
				if (!(valore instanceof String && !"---".equals(valore) || 
					valore instanceof Double && -9999d != (double) valore)) {
					continue;
				}
				
				// count grows only for kept rows, so codes run Manut._1, Manut._2 and so on, with
				// no gaps left by skipped rows.
				count++;
				String dataTS = StringUtility.getTimeStampFromData(data, "dd-MM-yyyy");

				// -1 would remain only for a value of neither type, which the filter above has
				// already turned away.
				double value = -1;
				if (valore instanceof String) {
					value = StringUtility.getDoubleFromString((String) valore);
				}
				if (valore instanceof Double) {
					value = (double) valore;
				}
				
				// Every document starts with id -1, and the cost-centre and payment lines copy
				// that id because nothing here assigns a real one.
				int idDocIn = -1;
				
				// One timestamp per row is shared by the document's modification time and by the
				// creation time of both child lines.
				String strTime = Long.toString(System.currentTimeMillis());
				
				DocumentoInput docIn = new DocumentoInput();
				
				docIn.setId(idDocIn);
				
				docIn.setTimeStampModifica(strTime);
				docIn.setCodiceDoc(listaColonne.get(2)+"_"+count);
				docIn.setDataEmissione(dataTS);
				docIn.setTotaleDoc(value);
				docIn.setContatto(fornitore);
				docIn.setDescrizione(descrizione);
				
				// -- DOCINCENTRI
				
				int index = 0;
				
				LinkedHashMap mappaCentro = new LinkedHashMap();
				
				DocumentoInputCentri docCentro = new DocumentoInputCentri();
				
				docCentro.setIdDocInput(docIn.getId());
				docCentro.setCentroCosto(myCC);
				docCentro.setDescrizione(descrizione);
				docCentro.setImponibile(value);
				docCentro.setIva(0d);
				// With VAT fixed at 0 the line total equals the taxable amount, e.g. 80.0 + 0.0 =
				// 80.0, and so matches the document total.
				docCentro.setTotale(docCentro.getImponibile() + docCentro.getIva());
				docCentro.setOwner(utente.getIdUser());
				
				docCentro.setTimeStampCreazione(strTime);
				
				mappaCentro.put(index, docCentro);
				
				docIn.setListaDocCentriCosto(mappaCentro);
				
				
				// -- DOCINSCADENZE
				
				index = 0;
				
				// The payment line uses key 0 in its own map; its due date and settled date are
				// both the movement date, and no reminder is generated.
				LinkedHashMap mappaScadenze = new LinkedHashMap();
				
				DocumentoInputScadenze docScad = new DocumentoInputScadenze();
				
				docScad.setIdDocInput(docIn.getId());
				docScad.setGeneraPromemoria("NO");
				docScad.setDataScadenza(dataTS);
				docScad.setDataEvaso(dataTS);
				docScad.setDescrizione(descrizione);
				docScad.setTotale(value);
				docScad.setMyBanca(myBanca);
				docScad.setOwner(utente.getIdUser());
				
				docScad.setTimeStampCreazione(strTime);
				
				
				mappaScadenze.put(index, docScad);
				
				docIn.setListaDocScadenze(mappaScadenze);
				
				
				// An empty map from validation means the document is accepted and given the user
				// as owner; otherwise it is left out of the result.
				HashMap mappaNonValidi = gestDocIn.getElencoInfoDocumentoInputNonValidi(conn, docIn, rb);
				
				if (mappaNonValidi.isEmpty()) {
					docIn.setOwner(utente.getIdUser());
					retVal.add(docIn);
				} 
				else {
					Iterator iMappa = mappaNonValidi.keySet().iterator();
					while (iMappa.hasNext()) {
						String key = (String) iMappa.next();
						String msg = (String) mappaNonValidi.get(key);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		return retVal;
	}
	
	/**
	 * Reads the "Movimenti" sheet of a current-account export and builds one document per
	 * movement, matching suppliers and cost centres by name and charging every payment to one
	 * fixed bank. Codes are numbered fineco_1, fineco_2 and so on, in the order of kept rows.
	 */
	private static LinkedList<DocumentoInput> getListaDocInFromResoFineco(Connection conn, Utente utente, File f, ResourceBundle rb) {
		
		LinkedList<DocumentoInput> retVal = new LinkedList<DocumentoInput>();
		InputStream fileExcel;
		GestioneDocInput gestDocIn = new GestioneDocInput();
		GestioneFornitori gestForn = new GestioneFornitori();
		GestioneMyBanca gestMyBanca = new GestioneMyBanca();
		GestioneSettaggi gestSett = new GestioneSettaggi();
		GestioneFileExcel gestXls = new GestioneFileExcel();
		// Declared outside the first try so the row loop can reach it; if reading fails it stays
		// null, the iterator call below throws, the second catch prints the error and an empty
		// list is returned.
		LinkedList<LinkedList<Object>> readColonne = null;
		
		try {
			fileExcel = new BufferedInputStream(new FileInputStream(f.getAbsolutePath()));
			
			// Row values arrive in this order: date at 0, income at 1, outgoing at 2, supplier
			// name at 3, cost-centre name at 4, short description at 5 and full description at 6.
			LinkedList<String> listaColonne = new LinkedList<String>(Arrays.asList("Data", 
																				   "Entrate",
																				   "Uscite",
																				   "Nome Fornitori",
																				   "CC",
																				   "Descrizione",
																				   "Descrizione_Completa"));
			
			readColonne = gestXls.readColonneFromFile(fileExcel, "Movimenti", listaColonne);
		
			fileExcel.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			Fornitore fornitore = null;
			// Suppliers of this user are indexed by trimmed name; when two share a name, the one
			// loaded later replaces the earlier one.
			HashMap mappaFornitoreNome = new HashMap();
			
			LinkedList listaIdFornitori = gestForn.getElencoIdFornitori(conn, null, utente.getIdUser(), null);
			
			Iterator iList = listaIdFornitori.iterator();
			while (iList.hasNext()) {
				Integer idForn = (Integer) iList.next();
				
				Fornitore forn = gestForn.getFornitoreFromId(conn, idForn, rb);
				
				mappaFornitoreNome.put(forn.getNome().trim(), forn);
			}

			HashMap mappaCCnome = new HashMap();
			
			// Cost centres are indexed the same way, by trimmed name, so a cell must match a name
			// exactly once both are trimmed.
			LinkedHashMap mappaCentriCosto = gestSett.getElencoCentriCosto(conn, rb, false, false);
			
			Iterator iCC = mappaCentriCosto.keySet().iterator();
			while (iCC.hasNext()) {
				CentroCosto centroCosto = (CentroCosto) mappaCentriCosto.get(iCC.next());
				
				mappaCCnome.put(centroCosto.getNome().trim(), centroCosto);
			}

			// The same fixed bank is set on the payment line of every movement.
			Banca myBanca = gestMyBanca.getMyBancaFromId(conn, 4, rb);

			int count = 0;
			Iterator iLista = readColonne.iterator();
			while (iLista.hasNext()) {
				String msgError = "";
				
				LinkedList listaValori = (LinkedList) iLista.next();
				
				String data = listaValori.get(0).toString();
				double valore = 0;
				
				Object entrateRead = listaValori.get(1);
				// An empty income cell leaves valore at 0; otherwise the cell's number is taken,
				// whether it arrived as text or as a Double.
				if (entrateRead instanceof String && "---".equals(entrateRead) || 
					entrateRead instanceof Double && -9999d == (double) entrateRead) {
					// -- Niente 
				}
				else {
					if (entrateRead instanceof String) {
						valore = StringUtility.getDoubleFromString((String) entrateRead);
					}
					if (entrateRead instanceof Double) {
						valore = (double) entrateRead;
					}
				}	

				// -- le uscite si leggono solo se non ci sono entrate
				Object usciteRead = listaValori.get(2);
				// Outgoing is read only when income gave 0, so a row with both columns filled
				// keeps the income. For example, income "---" and outgoing -45.5 give -45.5, which
				// the abs call below turns into 45.5.
				if ((valore == 0) && 
					((usciteRead instanceof String && !"---".equals(usciteRead)) || 
					(usciteRead instanceof Double && -9999d != (double) usciteRead))) {
					if (usciteRead instanceof String) {
						valore = StringUtility.getDoubleFromString((String) usciteRead);
					}
					if (usciteRead instanceof Double) {
						valore = (double) usciteRead;
					}
				}	
				// Income and outgoing both end up as a positive total, so the sign no longer shows
				// which column the amount came from.
				valore = Math.abs(valore);
				String nomeFornitore = listaValori.get(3).toString().trim();
				fornitore = null;
				try {
					// A name missing from the map yields null rather than an exception, so the row
					// goes on with a null supplier.
					fornitore = (Fornitore) mappaFornitoreNome.get(nomeFornitore);
				} catch (Exception e) {
					e.printStackTrace();
					msgError += "/n## "+nomeFornitore+" NON trovato  ("+mappaFornitoreNome.size()+")";
				}
				
				String nomeCC = listaValori.get(4).toString().trim();
				CentroCosto myCC = null;
				try {
					myCC = (CentroCosto) mappaCCnome.get(nomeCC);
				} catch (Exception e) {
					e.printStackTrace();
					msgError += "/n## "+nomeCC+" NON trovato  ("+mappaCCnome.size()+")";
				}
				// A missing cost centre is only printed along with the row's position; the row is
				// not skipped here and reaches validation with a null centre.
				if (myCC == null) {
					System.out.println("Riga:"+count +" CentroCosto NULLO");
				}
				String descrizione = listaValori.get(5).toString().trim();
				String descrizioneCompleta = listaValori.get(6).toString().trim();
				
				// The printed index is count before it is raised for this row, so the same index
				// repeats across skipped rows.
				System.out.print(count +" : "+msgError+" -> "+StringUtility.getDataFromTimeStamp(data, "dd-MM-yyyy"));
				System.out.print("totale:"+valore+" ("+nomeFornitore+")");
				System.out.println(" ("+nomeCC+")");
				
				// Any collected lookup error causes the row to be skipped after the error is
				// printed.
				if (!"".equals(msgError)) {
					System.out.println(msgError);
					continue;
				}
					
				// The test asks whether the fixed phrase starts with the description, so the full
				// phrase or any leading part of it is skipped, while a description with extra text
				// after the phrase is kept.
				if ("Utilizzo carta di credito".startsWith(descrizione)) {
					continue;
				}
				
				count++;
				int idDocIn = -1;
				String dataTS = StringUtility.getTimeStampFromData(data, "dd-MM-yyyy");
				
				String strTime = Long.toString(System.currentTimeMillis());
				
				DocumentoInput docIn = new DocumentoInput();
				
				docIn.setId(idDocIn);
				
				docIn.setTimeStampModifica(strTime);
				// count was raised just above, so the first kept movement gets the code fineco_1.
				docIn.setCodiceDoc("fineco_"+count);
				docIn.setDataEmissione(dataTS);
				docIn.setTotaleDoc(valore);
				docIn.setContatto(fornitore);
				// The document and both of its lines carry the full description, not the short one
				// read at index 5.
				docIn.setDescrizione(descrizioneCompleta);
				
				// -- DOCINCENTRI
				
				int index = 0;
				
				LinkedHashMap mappaCentro = new LinkedHashMap();
				
				DocumentoInputCentri docCentro = new DocumentoInputCentri();
				
				docCentro.setIdDocInput(docIn.getId());
				docCentro.setCentroCosto(myCC);
				docCentro.setDescrizione(descrizioneCompleta);
				docCentro.setImponibile(valore);
				docCentro.setIva(0d);
				docCentro.setTotale(docCentro.getImponibile() + docCentro.getIva());
				docCentro.setOwner(utente.getIdUser());
				
				docCentro.setTimeStampCreazione(strTime);
				
				mappaCentro.put(index, docCentro);
				
				docIn.setListaDocCentriCosto(mappaCentro);
				
				
				// -- DOCINSCADENZE
				
				index = 0;
				
				LinkedHashMap mappaScadenze = new LinkedHashMap();
				
				DocumentoInputScadenze docScad = new DocumentoInputScadenze();
				
				docScad.setIdDocInput(docIn.getId());
				docScad.setGeneraPromemoria("NO");
				docScad.setDataScadenza(dataTS);
				docScad.setDataEvaso(dataTS);
				docScad.setDescrizione(descrizioneCompleta);
				docScad.setTotale(valore);
				docScad.setMyBanca(myBanca);
				docScad.setOwner(utente.getIdUser());
				
				docScad.setTimeStampCreazione(strTime);
				
				
				mappaScadenze.put(index, docScad);
				
				docIn.setListaDocScadenze(mappaScadenze);
				
				// Validation has its own try, so a failure here drops only this movement and the
				// loop carries on; an exception earlier in the row still ends the whole loop.
				try {
					HashMap mappaNonValidi = gestDocIn.getElencoInfoDocumentoInputNonValidi(conn, docIn, rb);
					
					if (mappaNonValidi.isEmpty()) {
						docIn.setOwner(utente.getIdUser());
						retVal.add(docIn);
					} 
					else {
						Iterator iMappa = mappaNonValidi.keySet().iterator();
						while (iMappa.hasNext()) {
							String key = (String) iMappa.next();
							String msg = (String) mappaNonValidi.get(key);
							// Each reason for rejection is printed with the movement date, so the
							// rejected row can be located in the sheet.
							System.out.println("############################"+msg+" data:"+StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Reads a credit-card export from its "Movimenti" sheet and builds one document per VISA
	 * movement, using the registration date, the amount column and name lookups for supplier and
	 * cost centre. Any exception ends the loop and returns the documents built so far.
	 */
	private static LinkedList<DocumentoInput> getListaDocInFromResoFinecoCC(Connection conn, Utente utente, File f, ResourceBundle rb) {
		
		LinkedList<DocumentoInput> retVal = new LinkedList<DocumentoInput>();
		InputStream fileExcel;
		GestioneDocInput gestDocIn = new GestioneDocInput();
		GestioneFornitori gestForn = new GestioneFornitori();
		GestioneMyBanca gestMyBanca = new GestioneMyBanca();
		GestioneSettaggi gestSett = new GestioneSettaggi();
		GestioneFileExcel gestXls = new GestioneFileExcel();
		
		try {
			fileExcel = new BufferedInputStream(new FileInputStream(f.getAbsolutePath()));
			
			// Twelve columns are read in this order, so the amount sits at index 11 and the card
			// number at index 1; several of the other values are only read into locals.
			LinkedList<String> listaColonne = new LinkedList<String>(Arrays.asList("Intestatario carta",
																				   "Numero carta", 
																				   "Data operazione",
																				   "Data registrazione",
																				   "Nome Fornitori",
																				   "CC", 
																				   "Descrizione",
																				   "Stato operazione",
																				   "Tipo operazione",
																				   "Circuito",
																				   "Tipo rimborso",
																				   "Importo"
																				   ));
			
			LinkedList<LinkedList<Object>> readColonneCC = gestXls.readColonneFromFile(fileExcel, "Movimenti", listaColonne);
		
			fileExcel.close();
			
			HashMap mappaFornitoreNome = new HashMap();
			
			LinkedList listaIdFornitori = gestForn.getElencoIdFornitori(conn, null, utente.getIdUser(), null);
			
			Iterator iList = listaIdFornitori.iterator();
			while (iList.hasNext()) {
				Integer idForn = (Integer) iList.next();
				
				Fornitore forn = gestForn.getFornitoreFromId(conn, idForn, rb);
				
				mappaFornitoreNome.put(forn.getNome().trim(), forn);
			}

			HashMap mappaCCnome = new HashMap();
			
			LinkedHashMap mappaCentriCosto = gestSett.getElencoCentriCosto(conn, rb, false, false);
			
			Iterator iCC = mappaCentriCosto.keySet().iterator();
			while (iCC.hasNext()) {
				CentroCosto centroCosto = (CentroCosto) mappaCentriCosto.get(iCC.next());
				
				mappaCCnome.put(centroCosto.getNome().trim(), centroCosto);
			}

			Banca myBanca = gestMyBanca.getMyBancaFromId(conn, 4, rb);

			int count = 0;
			int cc = 0;
			Iterator iLista = readColonneCC.iterator();
			while (iLista.hasNext()) {
				String msgError = "";
				
				LinkedList listaValori = (LinkedList) iLista.next();
				
				String propCC = listaValori.get(0).toString();
				String numeroCC = listaValori.get(1).toString();
				String dataOperazione = listaValori.get(2).toString();
				String dataRegistrazione = listaValori.get(3).toString();
				String nomeFornitore = listaValori.get(4).toString().trim();
				String nomeCC = listaValori.get(5).toString().trim();
				String descrizione = listaValori.get(6).toString().trim();
				String statoOp = listaValori.get(7).toString().trim();
				String tipoOp = listaValori.get(8).toString().trim();
				String circuito = listaValori.get(9).toString().trim();
				String tipoRimb = listaValori.get(10).toString().trim();
				double importo = 0;
				
				Object importoRead = listaValori.get(11);
				// Same empty-cell rule as for income: "---" or -9999 leaves the amount at 0, and
				// any other String or Double value is taken and then made positive.
				if (importoRead instanceof String && "---".equals(importoRead) || 
					importoRead instanceof Double && -9999d == (double) importoRead) {
					// -- Niente 
				}	
				else {
					if (importoRead instanceof String) {
						importo = StringUtility.getDoubleFromString((String) importoRead);
					}
					if (importoRead instanceof Double) {
						importo = (double) importoRead;
					}
				}	
				importo = Math.abs(importo);
				
				Fornitore fornitore = null;
				try {
					fornitore = (Fornitore) mappaFornitoreNome.get(nomeFornitore);
				} catch (Exception e) {
					e.printStackTrace();
					msgError += "/n## "+nomeFornitore+" NON trovato  ("+mappaFornitoreNome.size()+")";
				}
				
				CentroCosto myCC = null;
				try {
					myCC = (CentroCosto) mappaCCnome.get(nomeCC);
				} catch (Exception e) {
					e.printStackTrace();
					msgError += "/n## "+nomeCC+" NON trovato  ("+mappaCCnome.size()+")";
				}
				// Unlike the account reader, a missing cost centre here adds an error, so the row
				// is skipped.
				if (myCC == null) {
					msgError += "/n## nomeCC:"+nomeCC+" NULLO";
				}
				
				// cc counts every row read, while count below counts only the documents built, so
				// the two numbers drift apart once rows are skipped.
				System.out.print(msgError+cc++ +" -> "+StringUtility.getDataFromTimeStamp(dataRegistrazione, "dd-MM-yyyy"));
				System.out.print("importo:"+importo+" ("+nomeFornitore+")");
				System.out.println(" ("+(myCC != null ? myCC.getNome() : null)+")");
				
				if (!"".equals(msgError)) {
					System.out.println(msgError);
					continue;
				}
				
				// The fixed word is tested against the circuit, so "VISA" or any leading part of
				// it passes, and other circuits produce no document.
				if ("VISA".startsWith(circuito)) {
					count++;
					int idDocIn = -1;
					// Dates come from the registration column, not from the operation column.
					String dataTS = StringUtility.getTimeStampFromData(dataRegistrazione, "dd-MM-yyyy");
					
					String strTime = Long.toString(System.currentTimeMillis());
					
					DocumentoInput docIn = new DocumentoInput();
					
					docIn.setId(idDocIn);
					
					docIn.setTimeStampModifica(strTime);
					// The code joins the card number with the running count; for example, card
					// 1234 and the third document built give carta_1234_3.
					docIn.setCodiceDoc("carta_"+numeroCC+"_"+count);
					docIn.setDataEmissione(dataTS);
					docIn.setTotaleDoc(importo);
					docIn.setContatto(fornitore);
					docIn.setDescrizione(descrizione);
					
					// -- DOCINCENTRI
					
					int index = 0;
					
					LinkedHashMap mappaCentro = new LinkedHashMap();
					
					DocumentoInputCentri docCentro = new DocumentoInputCentri();
					
					docCentro.setIdDocInput(docIn.getId());
					docCentro.setCentroCosto(myCC);
					docCentro.setDescrizione(descrizione);
					docCentro.setImponibile(importo);
					docCentro.setIva(0d);
					docCentro.setTotale(docCentro.getImponibile() + docCentro.getIva());
					docCentro.setOwner(utente.getIdUser());
					
					docCentro.setTimeStampCreazione(strTime);
					
					mappaCentro.put(index, docCentro);
					
					docIn.setListaDocCentriCosto(mappaCentro);
					
					
					// -- DOCINSCADENZE
					
					index = 0;
					
					LinkedHashMap mappaScadenze = new LinkedHashMap();
					
					DocumentoInputScadenze docScad = new DocumentoInputScadenze();
					
					docScad.setIdDocInput(docIn.getId());
					docScad.setGeneraPromemoria("NO");
					docScad.setDataScadenza(dataTS);
					docScad.setDataEvaso(dataTS);
					docScad.setDescrizione(descrizione);
					docScad.setTotale(importo);
					docScad.setMyBanca(myBanca);
					docScad.setOwner(utente.getIdUser());
					
					docScad.setTimeStampCreazione(strTime);
					
					
					mappaScadenze.put(index, docScad);
					
					docIn.setListaDocScadenze(mappaScadenze);
					
					
					HashMap mappaNonValidi = gestDocIn.getElencoInfoDocumentoInputNonValidi(conn, docIn, rb);
					
					if (mappaNonValidi.isEmpty()) {
						docIn.setOwner(utente.getIdUser());
						retVal.add(docIn);
					} 
					else {
						Iterator iMappa = mappaNonValidi.keySet().iterator();
						while (iMappa.hasNext()) {
							String key = (String) iMappa.next();
							String msg = (String) mappaNonValidi.get(key);
							System.out.println("############################"+msg+" data:"+StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
						}
					}
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Reads advance movements from the "Movimenti" sheet using the shared input-document column
	 * list, and builds one document per row with its own document number, with supplier, cost
	 * centre and bank all resolved by lookup. A row whose cost centre or bank cannot be found is
	 * printed and skipped, and any exception ends the loop.
	 */
	private static LinkedList<DocumentoInput> getListaDocInFromAnticipiMassimo(Connection conn, Utente utente, File f, ResourceBundle rb) {
		
		LinkedList<DocumentoInput> retVal = new LinkedList<DocumentoInput>();
		InputStream fileExcel;
		GestioneDocInput gestDocIn = new GestioneDocInput();
		GestioneFornitori gestForn = new GestioneFornitori();
		GestioneMyBanca gestMyBanca = new GestioneMyBanca();
		GestioneSettaggi gestSett = new GestioneSettaggi();
		GestioneFileExcel gestXls = new GestioneFileExcel();
		
		try {
			fileExcel = new BufferedInputStream(new FileInputStream(f.getAbsolutePath()));
			
			// The column list is the one shared by GestioneFileExcel; the loop reads date, number,
			// amount, supplier, cost centre, description and bank code at indexes 0 to 6.
			LinkedList<String> listaColonne = GestioneFileExcel.LISTA_COLONNE_XLS_INPUTDOC;
			
			LinkedList<LinkedList<Object>> readColonneMatico = gestXls.readColonneFromFile(fileExcel, "Movimenti", listaColonne);
		
			fileExcel.close();
			
			HashMap mappaFornitoreNome = new HashMap();
			
			LinkedList listaIdFornitori = gestForn.getElencoIdFornitori(conn, null, utente.getIdUser(), null);
			
			Iterator iList = listaIdFornitori.iterator();
			while (iList.hasNext()) {
				Integer idForn = (Integer) iList.next();
				
				Fornitore forn = gestForn.getFornitoreFromId(conn, idForn, rb);
				
				mappaFornitoreNome.put(forn.getNome().trim(), forn);
			}

			HashMap mappaCCnome = new HashMap();

			LinkedHashMap mappaCentriCosto = gestSett.getElencoCentriCosto(conn, rb, false, false);
			
			Iterator iCC = mappaCentriCosto.keySet().iterator();
			while (iCC.hasNext()) {
				CentroCosto centroCosto = (CentroCosto) mappaCentriCosto.get(iCC.next());
				
				mappaCCnome.put(centroCosto.getNome().trim(), centroCosto);
			}

			HashMap mappaBancaCodice = new HashMap();

			// Banks are indexed by trimmed code, so each row picks its own bank instead of one
			// fixed bank.
			LinkedHashMap mappaBanche = gestMyBanca.getElencoMyBanche(conn, -1, utente.getIdUser(), null, rb, true);
			Iterator iBa = mappaBanche.keySet().iterator();
			while (iBa.hasNext()) {
				Banca banca = (Banca) mappaBanche.get(iBa.next());
				
				mappaBancaCodice.put(banca.getCodice().trim(), banca);
			}

			int count = 0;
			int cc = 0;
			Iterator iLista = readColonneMatico.iterator();
			while (iLista.hasNext()) {
				String msgError = "";
		
				LinkedList listaValori = (LinkedList) iLista.next();
				
				String data       = listaValori.get(0).toString();
				String nrDoc      = listaValori.get(1).toString();
				
				Object importoRead = listaValori.get(2);
				String nomeFornitore     = listaValori.get(3).toString().trim();
				// Unlike the other text cells, this value is not trimmed, so it must match a
				// trimmed centre name exactly, including any spaces around it.
				String nomeCC     = listaValori.get(4).toString();
				String descrizione = listaValori.get(5).toString().trim();
				String codiceBanca = listaValori.get(6).toString().trim();
				
				double importo = 0;
				// Only a String other than "---" or a Double other than -9999 gives an amount;
				// anything else leaves it at 0 before abs is applied.
				if ((importoRead instanceof String && !"---".equals(importoRead)) || 
					(importoRead instanceof Double && -9999d != (double) importoRead)) {
					if (importoRead instanceof String) {
						importo = StringUtility.getDoubleFromString((String) importoRead);
					}
					if (importoRead instanceof Double) {
						importo = (double) importoRead;
					}
				}	
				importo = Math.abs(importo);
				
				Fornitore fornitore = null;
				try {
					fornitore = (Fornitore) mappaFornitoreNome.get(nomeFornitore);
				} catch (Exception e) {
					e.printStackTrace();
					msgError += "/n## "+nomeFornitore+" NON trovato  ("+mappaFornitoreNome.size()+")";
				}
				
				CentroCosto myCC = null;
				try {
					myCC = (CentroCosto) mappaCCnome.get(nomeCC);
				} catch (Exception e) {
					e.printStackTrace();
					msgError += "/n## "+nomeCC+" NON trovato  ("+mappaCCnome.size()+")";
				}
				if (myCC == null) {
					msgError += "/n## nomeCC:"+nomeCC+" NULLO";
				}	
				
				Banca myBanca = null;
				try {
					myBanca = (Banca) mappaBancaCodice.get(codiceBanca);
				} catch (Exception e) {
					e.printStackTrace();
					msgError += "/n## "+codiceBanca+" NON trovato  ("+mappaCCnome.size()+")";
				}
				// A row without a matching bank code is rejected in the same way as one without a
				// cost centre.
				if (myBanca == null) {
					msgError += "/n## codiceBanca:"+codiceBanca+" NULLO";
				}	
				
				System.out.print(msgError+cc++ +" -> "+StringUtility.getDataFromTimeStamp(data, "dd-MM-yyyy"));
				System.out.print("importo:"+importo+" ("+nomeFornitore+")");
				System.out.print(" ("+(myCC != null ? myCC.getNome() : null)+")");
				System.out.println(" ("+(myBanca != null ? myBanca.getCodice() : null)+")");
				
				if (!"".equals(msgError)) {
					System.out.println(msgError);
					continue;
				}
					
				count++;
				int idDocIn = -1;
				String dataTS = StringUtility.getTimeStampFromData(data, "dd-MM-yyyy");
				
				String strTime = Long.toString(System.currentTimeMillis());
				
				DocumentoInput docIn = new DocumentoInput();
				
				docIn.setId(idDocIn);
				
				docIn.setTimeStampModifica(strTime);
				// The document code is the number read from the sheet, taken as it stands; count
				// here only tracks how many documents were built.
				docIn.setCodiceDoc(nrDoc);
				docIn.setDataEmissione(dataTS);
				docIn.setTotaleDoc(importo);
				docIn.setContatto(fornitore);
				docIn.setDescrizione(descrizione);
				
				// -- DOCINCENTRI
				
				int index = 0;
				
				LinkedHashMap mappaCentro = new LinkedHashMap();
				
				DocumentoInputCentri docCentro = new DocumentoInputCentri();
				
				docCentro.setIdDocInput(docIn.getId());
				docCentro.setCentroCosto(myCC);
				docCentro.setDescrizione(descrizione);
				docCentro.setImponibile(importo);
				docCentro.setIva(0d);
				docCentro.setTotale(docCentro.getImponibile() + docCentro.getIva());
				docCentro.setOwner(utente.getIdUser());
				
				docCentro.setTimeStampCreazione(strTime);
				
				mappaCentro.put(index, docCentro);
				
				docIn.setListaDocCentriCosto(mappaCentro);
				
				
				// -- DOCINSCADENZE
				
				index = 0;
				
				LinkedHashMap mappaScadenze = new LinkedHashMap();
				
				DocumentoInputScadenze docScad = new DocumentoInputScadenze();
				
				docScad.setIdDocInput(docIn.getId());
				docScad.setGeneraPromemoria("NO");
				docScad.setDataScadenza(dataTS);
				docScad.setDataEvaso(dataTS);
				docScad.setDescrizione(descrizione);
				docScad.setTotale(importo);
				// The payment line gets the bank found for this row, not a fixed one.
				docScad.setMyBanca(myBanca);
				docScad.setOwner(utente.getIdUser());
				
				docScad.setTimeStampCreazione(strTime);
				
				
				mappaScadenze.put(index, docScad);
				
				docIn.setListaDocScadenze(mappaScadenze);
				
				
				HashMap mappaNonValidi = gestDocIn.getElencoInfoDocumentoInputNonValidi(conn, docIn, rb);
				
				if (mappaNonValidi.isEmpty()) {
					docIn.setOwner(utente.getIdUser());
					retVal.add(docIn);
				} 
				else {
					Iterator iMappa = mappaNonValidi.keySet().iterator();
					while (iMappa.hasNext()) {
						String key = (String) iMappa.next();
						String msg = (String) mappaNonValidi.get(key);
						System.out.println("############################"+msg+" data:"+StringUtility.getDataFromTimeStamp(docIn.getDataEmissione(), "dd-MM-yyyy"));
					}
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}


}
