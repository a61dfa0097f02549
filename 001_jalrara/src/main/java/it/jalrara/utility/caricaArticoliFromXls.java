/*
 * Imports articles from a spreadsheet into the warehouse database and records their starting
 * quantities as one stock movement. main opens a MySQL connection with fixed settings, loads a
 * user and the Italian message bundle, and hands the workbook and its expected column headers to
 * caricaArticoli. That method reads sheet "Foglio1" and maps each row's category and warehouse
 * codes to existing records. It validates and inserts each article, and then builds a single
 * movement under the cause "Inventario Iniziale", but only if no code was unknown and no error was
 * collected. Two further helpers undo an import by finding articles through the marker phrase in
 * their notes.
 */
package it.jalrara.utility;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloMovimentoMagazzino;
import it.jalrara.bean.CategoriaArticolo;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.ConfigDB;
import it.jalrara.bean.Magazzino;
import it.jalrara.bean.MovimentoMagazzino;
import it.jalrara.bean.Utente;
import it.jalrara.logica.GestioneArticoli;
import it.jalrara.logica.GestioneCategoriaArticoli;
import it.jalrara.logica.GestioneFileExcel;
import it.jalrara.logica.GestioneMagazzini;
import it.jalrara.logica.GestioneMovimentiMagazzino;
import it.jalrara.logica.GestioneSettaggi;
import it.jalrara.logica.GestioneUtente;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.ResourceBundle;

public class caricaArticoliFromXls{
	
	public static void main(String[] args) {
		try{
			long timeStart = System.currentTimeMillis();
			
			ConfigDB configDB = new ConfigDB();
			configDB.setHost("localhost");
			configDB.setPort("3306");
			configDB.setNomeDB("magazzino");
			configDB.setPassword("");
			configDB.setUser("root");
			
			
			Connection conn = DbUtility.getConnection(configDB);
			// The bundle supplies the localized validation messages and alert titles that
			// caricaArticoli concatenates into its error report.
			ResourceBundle rb = ResourceBundle.getBundle("it.jalrara.config.messages", new Locale("it", "IT"));

			
			GestioneUtente gestUte = new GestioneUtente();
			// This user's id becomes the owner of every inserted article and of the movement, and
			// the user is also passed to the warehouse lookup.
			Utente utente = gestUte.getUtenteFromId(conn, "1705479112017", rb);
			
			File fileXls = new File("E:/Condensatori Riserva Completo.xlsx");
			
			// Appended to every imported article's note so the batch can later be found by
			// cancellaArticoliCaricati or stripped again by updateNoteArticolo.
			String fraseAggiunta = "##--inserito in automatico--##";
	    	// The header order fixes the row positions read in caricaArticoli: 0 code, 1 name, 2
	    	// description, 3 category, 4 note, 5 warehouse, 6 quantity, so reordering this list
	    	// changes which field receives which value.
	    	LinkedList<String> listaColonne = new LinkedList<String>(Arrays.asList("CODICE", "NOME", "DESCRIZIONE", "CATEGORIA","NOTE","magazzino","Qty"));
	    	caricaArticoli(conn, utente, fileXls, listaColonne, fraseAggiunta, rb);

			conn.close();
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
	
	/**
	 * Works in two stages: first every row is validated and inserted as an article, remembering
	 * its quantity and warehouse; then, only if the whole sheet went through cleanly, one movement
	 * carrying all inserted articles is built, validated and inserted.
	 */
	private static void caricaArticoli(Connection conn,Utente utente,File f,LinkedList<String> listaColonne,String fraseAggiunta,ResourceBundle rb) throws SQLException,IOException{
		
		GestioneArticoli gestArt = new GestioneArticoli();
		GestioneMagazzini gestMag = new GestioneMagazzini();
		GestioneCategoriaArticoli gestCA = new GestioneCategoriaArticoli();
		GestioneMovimentiMagazzino gestMag1 = new GestioneMovimentiMagazzino();
		GestioneSettaggi gestSett = new GestioneSettaggi();
		
		GestioneFileExcel gestXls = new GestioneFileExcel();
		InputStream fileExcel = new BufferedInputStream(new FileInputStream(f.getAbsolutePath()));
		LinkedList<LinkedList<Object>> readColonne = gestXls.readColonneFromFile(fileExcel, "Foglio1", listaColonne);
		// The stream is closed right after reading because the whole sheet is already held in
		// readColonne.
		fileExcel.close();
		
		
		HashMap<String,Magazzino> mappaCodiceMagazzini = new HashMap<String,Magazzino>();
		// Warehouses are re-indexed by code so rows can be matched by the code in column 5; if two
		// warehouses share a code, the later one overwrites the earlier.
		HashMap mappaMagazzini = gestMag.getElencoMagazzini(conn, utente, null, null,rb);
		Iterator iMag = mappaMagazzini.keySet().iterator();
		while(iMag.hasNext()){	
			Magazzino mag = (Magazzino)mappaMagazzini.get(iMag.next());
			mappaCodiceMagazzini.put(mag.getCodice(), mag);
		}
		
		
		HashMap<String,CategoriaArticolo> mappaCodiceCategorie = new HashMap<String,CategoriaArticolo>();
		// Categories are indexed by code the same way, for matching column 3.
		LinkedHashMap mappaCategorie = gestCA.getElencoCategorieArticoli(conn,null,null,rb);
		Iterator iCat = mappaCategorie.keySet().iterator();
		while(iCat.hasNext()){
			CategoriaArticolo categoria = (CategoriaArticolo)mappaCategorie.get(iCat.next());
			mappaCodiceCategorie.put(categoria.getCodice(), categoria);
		
		}
		
		// Insertion order is kept so the movement lines follow the sheet order; each value is a
		// two-element list of quantity and warehouse.
		LinkedHashMap<Articolo,LinkedList> mappaInfoArticoliInseriti = new LinkedHashMap<Articolo,LinkedList>();
		// Collects messages from every row; a non-empty value later blocks the whole movement
		// stage.
		String strErrori = "";
		LinkedHashSet listaMagazziniNonTrovati = new LinkedHashSet();
		LinkedHashSet listaCategorieNonTrovate = new LinkedHashSet();
		Iterator iLista = readColonne.iterator();
		while(iLista.hasNext()){
			LinkedList listaValori = (LinkedList)iLista.next();
			
			// Each cell is read with toString, so all seven columns must hold a value in every
			// row.
			String codice = listaValori.get(0).toString();
			String nome = listaValori.get(1).toString();
			String descrizione = listaValori.get(2).toString();

			String codCategoria = listaValori.get(3).toString();
			CategoriaArticolo categoriaArticolo = mappaCodiceCategorie.get(codCategoria);
			// Sets report each missing code once, in first-seen order.
			if(categoriaArticolo == null){listaCategorieNonTrovate.add(codCategoria);}
			
			String note = listaValori.get(4).toString();
			
			String codiceMagazzino = listaValori.get(5).toString();
			Magazzino magazzinoArticolo = mappaCodiceMagazzini.get(codiceMagazzino);
			// An unknown warehouse is recorded but does not stop the article from being inserted;
			// only the category decides whether the row is processed.
			if(magazzinoArticolo == null){listaMagazziniNonTrovati.add(codiceMagazzino);}
			
			if(categoriaArticolo != null){
				// The quantity stays -1 when the cell is neither a String nor a Double, and the
				// movement stage then loads one piece. For example, "5" is parsed to 5.0 and a
				// numeric 3.0 is taken as is.
				double qta = -1d;
				Object valore = listaValori.get(6);
				if(valore instanceof String){qta = StringUtility.getDoubleFromString((String)valore);}
				if(valore instanceof Double){qta = (Double)valore;}
				
				// Id -1 marks an unsaved article; it is replaced below by the id returned from the
				// insert.
				int idArt = -1;
				String strTime = Long.toString(System.currentTimeMillis());
				Articolo articolo = new Articolo();
				articolo.setId(idArt);
				articolo.setTimeStampModifica(strTime);
				articolo.setCodice(codice);
				articolo.setNome(nome);
				articolo.setDescrizione(descrizione);
				articolo.setStato(gestArt.getStatoArticoloFromId(1, rb));
				articolo.setTipo("ARTICOLO");
				articolo.setBarCode(gestArt.getNuovoBarCodeArticolo(conn));
				String strIdCA  = String.valueOf(categoriaArticolo.getId());
				// The single category id goes through the ";" splitter to become a list, so id 12
				// becomes "12" and then [12].
				articolo.setListaIdCategoriaArticolo(StringUtility.getListaIntegerFromString(strIdCA, ";"));
				// A note "rev A" is stored as "rev A##--inserito in automatico--##".
				articolo.setNote(note+fraseAggiunta);
				articolo.setUnitaMisura(gestSett.getUnitaMisuraFromId(conn, -1, rb));
				articolo.setImballo(gestSett.getImballoFromId(conn, -1, rb));
				articolo.setDescrizioneAspetto("");
				articolo.setDescrizioneImballo("");
				articolo.setPrezzoBase(-1d);
				articolo.setCostoBase(-1d);
				articolo.setAliquotaIva(gestSett.getAliquotaIvaFromId(conn, -1, rb));
				articolo.setScortaMin(-1d);
				
				HashMap mappaGiaPresenti = new HashMap();
				// Validation comes first; an invalid article is neither checked for duplicates nor
				// inserted, and each message is suffixed with ":" and the row code.
				HashMap mappaNonValidi =  (HashMap)gestArt.getElencoInfoArticoloNonValidi(articolo,rb);
				if(!mappaNonValidi.isEmpty()){
					Iterator iMappa = mappaNonValidi.keySet().iterator();
					while(iMappa.hasNext()){
						String key = (String)iMappa.next();
						String msg = (String)mappaNonValidi.get(key);
						strErrori = strErrori+msg+":"+codice+"\n";
					}
					if(!"".equals(strErrori)){strErrori = StringUtility.getStrLocale(rb, "gestArticolo.titoloAlertNonValidi", "")+"\n"+strErrori;}	
				}else{
					String msgDupplicati = "";
					// Only valid articles are compared against existing records; any match is
					// reported and the row is skipped.
					mappaGiaPresenti = gestArt.getElencoInfoArticoloGiaPresenti(conn, articolo, rb);
					if(!mappaGiaPresenti.isEmpty()){
						Iterator iMappa = mappaGiaPresenti.keySet().iterator();
						while(iMappa.hasNext()){
							String key = (String)iMappa.next();
							String msg = (String)mappaGiaPresenti.get(key);
							msgDupplicati = msgDupplicati+msg+":"+codice+"\n";
						}
						if(!"".equals(msgDupplicati)){msgDupplicati = StringUtility.getStrLocale(rb, "gestArticolo.titoloAlertDuplicati","")+"\n"+msgDupplicati;}
						strErrori = strErrori+msgDupplicati;
					}else{
						articolo.setOwner(utente.getIdUser());
						// Only a positive returned id puts the article into the movement list, so
						// an insert that yields no id is left out of the movement without a
						// message.
						int idArticolo = gestArt.insertArticoloReturnID(conn, articolo,new HashMap(),new HashMap());
						articolo.setId(idArticolo);
						if(articolo.getId()>0){
							LinkedList<Object> listaInfoMovMag = new LinkedList<Object>();
							listaInfoMovMag.add(qta);
							listaInfoMovMag.add(magazzinoArticolo);
							mappaInfoArticoliInseriti.put(articolo, listaInfoMovMag);
						}
					}
				}	
			}
		}
		
		if(listaMagazziniNonTrovati.size()>0){System.out.println("magazzini non trovati:"+listaMagazziniNonTrovati.toString());}
		if(listaCategorieNonTrovate.size()>0){System.out.println("categorie non trovate:"+listaCategorieNonTrovate.toString());}
		if(!"".equals(strErrori)){System.out.println(strErrori);}
		System.out.println("numero articoli inseriti anagrafica : "+mappaInfoArticoliInseriti.size());
		
		
		// All three conditions must hold; a single unknown warehouse anywhere skips the movement,
		// although the articles above are already inserted.
		if(listaMagazziniNonTrovati.isEmpty() && listaCategorieNonTrovate.isEmpty() && "".equals(strErrori)){
			CausaleMagazzino causaleMag = null;
			LinkedHashMap mappaCausaleMagazzino = gestSett.getElencoCausaliMagazzino(conn, rb,true);
			Iterator iMapCM = mappaCausaleMagazzino.keySet().iterator();
			while(iMapCM.hasNext()){
				CausaleMagazzino cm = (CausaleMagazzino)mappaCausaleMagazzino.get(iMapCM.next());
				// The cause is chosen by exact name; if several match, the last one iterated wins.
				if(cm.getNome().equals("Inventario Iniziale")){causaleMag = cm;}
			}
			
			// A cause named exactly "Inventario Iniziale" must exist, because causaleMag is
			// dereferenced here and in setIdCausaleMagazzino without a check.
			System.out.println("causale scelta: "+causaleMag.getNome());
			
			
			int count=0;
			LinkedHashMap<String,ArticoloMovimentoMagazzino> mappaArticoliMovimento = new LinkedHashMap<String,ArticoloMovimentoMagazzino>();
			Iterator iLA = mappaInfoArticoliInseriti.keySet().iterator();
			while(iLA.hasNext()){
				Articolo articolo = (Articolo)iLA.next();
				
				LinkedList<Object> listaInfoMovMag = mappaInfoArticoliInseriti.get(articolo);
				// Unboxes the Double stored at index 0 when the article was remembered.
				double qtaArticolo = (Double)listaInfoMovMag.get(0);
				Magazzino magazzinoArticolo = (Magazzino)listaInfoMovMag.get(1);
				
				ArticoloMovimentoMagazzino artMov = new ArticoloMovimentoMagazzino();
				artMov.setIdArticolo(articolo.getId());
				// Each line carries its own warehouse, while the movement header below uses -1.
				artMov.setIdMagazzino(magazzinoArticolo.getId());
				artMov.setIdMovimento(-1);
				// quantita' non indicata (-1): si carica un solo pezzo
				artMov.setQta(qtaArticolo != -1 ? qtaArticolo : 1);
				artMov.setTipo(articolo.getTipo());
				artMov.setOwner(utente.getIdUser());
				// Lines are keyed by article code, so a later article with the same code replaces
				// the earlier line.
				mappaArticoliMovimento.put(articolo.getCodice(), artMov);
			}
			
			System.out.println("numero articoli da inserire in movimento magazzino : "+mappaArticoliMovimento.size());
			
			String strTime = Long.toString(System.currentTimeMillis());
			
			String timeModifica = strTime;
			int idMovimento = -1;
			String tipoIdDocumentoMovMag = "";
			int idDocumentoMovMag = -1;
			
			GestioneMovimentiMagazzino gestMov = new GestioneMovimentiMagazzino();
			GestioneSettaggi gestS = new GestioneSettaggi();
			
			MovimentoMagazzino movMag = new MovimentoMagazzino();
			movMag.setIdDocumento(idDocumentoMovMag);
			movMag.setTipoIdDocumento(tipoIdDocumentoMovMag);
			movMag.setId(idMovimento);
			// Formatting the current timestamp as "dd-MM-yyyy" and parsing it back drops the time
			// of day, leaving the movement dated at the start of the day.
			movMag.setDataMovimento(StringUtility.getTimeStampFromData(StringUtility.getDataFromTimeStamp(timeModifica,"dd-MM-yyyy"), "dd-MM-yyyy"));
			movMag.setIdCausaleMagazzino(causaleMag.getId());
			movMag.setIdMagazzino(-1);
			movMag.setRiferimentoDoc("");
			movMag.setTimeStampModifica(timeModifica);
			movMag.setMappaArticoli(mappaArticoliMovimento);
			
			// Mirrors the article flow: validate, then check for duplicates, then insert. Messages
			// appended to strErrori from here on are not printed.
			HashMap mappaNonValidi =  (HashMap)gestMov.getElencoInfoMovimentoMagazzinoNonValidi(conn,movMag,rb);
			if(!mappaNonValidi.isEmpty()){
				Iterator iMappa = mappaNonValidi.keySet().iterator();
				while(iMappa.hasNext()){
					String key = (String)iMappa.next();
					String msg = (String)mappaNonValidi.get(key);
					strErrori = strErrori+msg+"\n";
				}
				strErrori = StringUtility.getStrLocale(rb, "gestMovimento.titoloAlertNonValidi", "")+"\n"+strErrori;
			}else{
				String msgDupplicati = "";
				HashMap mappaGiaPresenti = gestMov.getElencoInfoMovimentoMagazzinoGiaPresenti(conn, movMag,rb);
				if(!mappaGiaPresenti.isEmpty()){
					Iterator iMappa = mappaGiaPresenti.keySet().iterator();
					while(iMappa.hasNext()){
						String key = (String)iMappa.next();
						String msg = (String)mappaGiaPresenti.get(key);
						msgDupplicati = msgDupplicati+msg+"\n";
					}
					msgDupplicati = StringUtility.getStrLocale(rb, "gestMovimento.titoloAlertDuplicati","")+"\n"+msgDupplicati;
					strErrori = strErrori+msgDupplicati;	
				}else{
					movMag.setOwner(utente.getIdUser());
					// The returned id is printed only when it is positive.
					idMovimento = gestMov.insertMovimentoMagazzinoReturnID(conn, movMag);
					movMag.setId(idMovimento);
					if(movMag.getId()>0){System.out.println("movimento inserito id:"+movMag.getId());}
				}
			}
		}
	}
	
	
	/**
	 * Finds imported articles by searching with an Articolo whose note is the marker and whose
	 * prices and minimum stock are -1, the values the import set. Each article is passed to
	 * checkDeleteArticolo, and then a movement linked to the first found id is deleted.
	 */
	private static boolean cancellaArticoliCaricati(Connection conn,String fraseAggiunta){
		boolean retVal = true;
		try{
			GestioneArticoli gestArt = new GestioneArticoli();
			
			HashMap mappaCondivisione = new HashMap();
			
			LinkedHashMap mappaFiltri = new LinkedHashMap();
			Articolo articoloSearch = new Articolo();
			articoloSearch.setPrezzoBase(-1d);
			articoloSearch.setCostoBase(-1d);
			articoloSearch.setScortaMin(-1d);
			articoloSearch.setNote(fraseAggiunta);
			mappaFiltri.put("fOggetto", articoloSearch);
			LinkedList listaId = gestArt.getElencoIdArticoli(conn, mappaFiltri, null, mappaCondivisione);
			LinkedHashMap mappaArticoli = gestArt.getMappaArticoliFromListaID(conn, listaId,null,null);
			System.out.println("articoli trovati: "+mappaArticoli.size());

			if(mappaArticoli.size()>0){
				int countDel = 0; 
				String nonCancellati = "";
				Iterator iArticoli = mappaArticoli.keySet().iterator();
				while(iArticoli.hasNext()){
					Articolo articolo = (Articolo)mappaArticoli.get(iArticoli.next());
					// A true result counts as deleted; the codes of the others are collected for
					// printing.
					boolean result = gestArt.checkDeleteArticolo(conn, articolo.getId());
					if(result){
						countDel++;	
					}else{
						nonCancellati = nonCancellati+articolo.getCodice()+", ";
					}
				}
				System.out.println("articoli cancellati: "+countDel);
				System.out.println("articoli NON cancellati: "+nonCancellati);
			}
			
			//E' necessario cancellare il movimento inserito!!!
			GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();
			// The movement lookup uses only the first article id, since the import places all
			// articles in one movement. An empty id list makes getFirst throw, which the catch
			// below prints.
			LinkedList listaIdMovMagFromArticolo = gestMovMag.getElencoIDMovimentiMagazzinoFromIDArticolo(conn, (Integer)listaId.getFirst(), null);
			int idMovMagInserito = -1;
			if(listaIdMovMagFromArticolo!=null && !listaIdMovMagFromArticolo.isEmpty()){
				idMovMagInserito = (Integer)listaIdMovMagFromArticolo.getFirst();
				System.out.println("id MovMag inserito ("+listaIdMovMagFromArticolo.size()+"):"+idMovMagInserito);
				// Only the first movement id is deleted, even when the printed count shows more.
				if(gestMovMag.deleteMovimentoMagazzinoFromId(conn,(Integer)listaIdMovMagFromArticolo.getFirst())){
					System.out.println("movimento di magazzino cancellato");
				}else{System.out.println("NESSUN movimento di magazzino cancellato");}
			}else{System.out.println("nessun movimento di magazzino inserito");}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Returns true in every case, including after a caught exception.
		return retVal;
		
	}

	
	/**
	 * Removes the marker phrase from every note containing it and returns the number of rows the
	 * update changed.
	 */
	private static int updateNoteArticolo(Connection conn,String fraseReplace)throws SQLException {
		PreparedStatement sth = null ;
		int rowsUpdate = 0;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append(StringUtility.getNomeTable("articoli")).append(" set ");
			// REPLACE removes every occurrence, so "rev A##--inserito in automatico--##" becomes
			// "rev A".
			sb.append("note = REPLACE(note, ?, '') ");
			sb.append("WHERE note LIKE ? ");
			
			sth = conn.prepareStatement(sb.toString());
			
			sth.setString(1, fraseReplace);
			sth.setString(2, "%"+fraseReplace+"%");
			rowsUpdate = sth.executeUpdate();
			
		} finally {
			// If prepareStatement failed, sth is still null; the resulting exception is swallowed
			// here so the original SQLException propagates.
			try { sth.close(); sth = null;} catch(Exception e) {sth=null;}
		}
		return rowsUpdate;
	}
	
	
}
