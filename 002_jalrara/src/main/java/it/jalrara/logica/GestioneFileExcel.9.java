package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.Magazzino;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {

	// Genera l'elenco dei DatiSheetXls per la mappa passata in input
	// listaID: lista degli ID articoli da inserire nello sheet 
	// mappaValoriExtra: mappa di valori extra che contiene una dataFine di riferimento, l'utente e una lista di magazzini opzionale
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaGiacenzaArticoli(Connection conn,LinkedList listaID,LinkedHashMap mappaValoriExtra,ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try {
			if(listaID != null && !listaID.isEmpty()) {
				GestioneArticoli gestArt = new GestioneArticoli();
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Generale");

				LinkedList<String> listaGruppoColonne = new LinkedList<>();
				LinkedList<String> listaNomiColonne = new LinkedList<>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<>();
				
				String dataFineTS = (String )mappaValoriExtra.get("dataFineTS");
				String dataFine = StringUtility.getDataFromTimeStamp(dataFineTS, "dd-MM-yyyy");
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.codice",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.nome",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.descrizione",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.stato",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.magazzino",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewGiacenzaArticoli.giacenza",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"getGiacenzaPerMagazzino.giacenzaTotale",""));
				listaGruppoColonne.add("Generale - "+dataFine);
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewArticoli.unitaMisura",""));

				LinkedList listaIdMagFiltro = (LinkedList )mappaValoriExtra.get("listaIdMagFiltro");
				Utente utente = (Utente )mappaValoriExtra.get("utente");

				// recupero i dettagli articoli dalla lista ID passata in input
				LinkedHashMap mappaArticoli = gestArt.getMappaArticoliFromListaID(conn,listaID,utente,rb);
				if(mappaArticoli.size() > 0) {
					GestioneMagazzini gestMag = new GestioneMagazzini();
					GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();
					HashMap mappaMagazzini = gestMag.getElencoMagazzini(conn, utente, -1, null, rb);

					/**
					 * Recupero per ogni articolo la mappaGiacenzeArt
					 * e calcolo una volta la giacenza totale per articolo e una volta la giacenze per articolo per magazzino
					 */
					HashMap mappaGiacenzeTotalePerArticolo = new HashMap<>();
					HashMap mappaGiacenzePerMagazzinoPerArticolo = new HashMap<>();
					if(!mappaArticoli.isEmpty()) {
						// per ogni articolo recupero la mappa delle giacenze per magazzino
						// e la scrivo su una mappa
						Iterator iArticoli = mappaArticoli.keySet().iterator();
						while(iArticoli.hasNext()) {
							Articolo articolo = (Articolo )mappaArticoli.get(iArticoli.next());
							HashMap mappaGiacenzeArt = gestMovMag.getMappaGiacenzePerMagazzinoFromIdArticolo(conn,articolo.getId(), dataFineTS, utente,listaIdMagFiltro, rb);
							double giacenzaArt = gestMovMag.getGiacenzaTotaleArticolo(mappaGiacenzeArt);
							mappaGiacenzeTotalePerArticolo.put(articolo.getId(), giacenzaArt);
							
							// aggiungo la mappa delle giacenze per magazzino dell'articolo 
							// alla mappa delle giacenze per magazzino per articolo
							mappaGiacenzePerMagazzinoPerArticolo.put(articolo.getId(), mappaGiacenzeArt);
						}
					}
					
					// popolo il DatiSheetXls
					Iterator iArticoli = mappaArticoli.keySet().iterator();
					while(iArticoli.hasNext()) {
						Articolo articolo = (Articolo )mappaArticoli.get(iArticoli.next());
						if(articolo != null) {
							// recupero la giacenza totale per l'articolo corrente dalla mappa delle giacenze totali per articolo
							// e recupero l'unità di misura dell'articolo
							Double giacenza = (Double )mappaGiacenzeTotalePerArticolo.get(articolo.getId());
							String strGiacenzaTotale = StringUtility.getStrFromDouble(giacenza);
							String unitaMisura = articolo.getUnitaMisura() != null ? articolo.getUnitaMisura().getCodice() : "";

							// recupero la mappa delle giacenze per magazzino relative all'articolo corrente
							HashMap mappaGiacenzeMag = (HashMap )mappaGiacenzePerMagazzinoPerArticolo.get(articolo.getId());
							if(mappaGiacenzeMag.isEmpty()) {
								// se non esiste una giacenza per magazzino aggiungo solo la riga relativa all'articolo inserendo la giacenza totale
								LinkedList<Object> listaValoriRiga = new LinkedList<>();
								listaValoriRiga.add(articolo.getCodice());
								listaValoriRiga.add(articolo.getNome());
								listaValoriRiga.add(articolo.getDescrizione());
								listaValoriRiga.add(articolo.getStato().getNome());
								listaValoriRiga.add("");
								listaValoriRiga.add("");
								listaValoriRiga.add(strGiacenzaTotale);
								listaValoriRiga.add(unitaMisura);
								listaRighe.add(listaValoriRiga);
							} else {
								// se esiste una o più giacenze per magazzino
								// aggiungo una riga per ogni giacenza inserendo la giacenza per magazzino e la giacenza totale
								Iterator iMag = mappaGiacenzeMag.keySet().iterator();
								while(iMag.hasNext()) {
									Integer idMagazzino = (Integer )iMag.next();
									Double giacenzaMag = (Double )mappaGiacenzeMag.get(idMagazzino);
									Magazzino magazzino = (Magazzino )mappaMagazzini.get(idMagazzino);
									String strMagazzino = magazzino != null ? magazzino.getNome() : "";
									String strGiacenzaMag = StringUtility.getStrFromDouble(giacenzaMag);
									
									LinkedList<Object> listaValoriRiga = new LinkedList<>();
									listaValoriRiga.add(articolo.getCodice());
									listaValoriRiga.add(articolo.getNome());
									listaValoriRiga.add(articolo.getDescrizione());
									listaValoriRiga.add(articolo.getStato().getNome());
									listaValoriRiga.add(strMagazzino);
									listaValoriRiga.add(strGiacenzaMag);
									listaValoriRiga.add(strGiacenzaTotale);
									listaValoriRiga.add(unitaMisura);
									listaRighe.add(listaValoriRiga);
								}
							}
						}
					}
				}


				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				listaDatiSheet.add(datiSheet);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		return listaDatiSheet;
	}

	// Genera l'elenco dei DatiSheetXls per la mappa passata in input
	// la funzione riceve la mappa degli utenti da inserire nello sheet 
	// e ne recupera la lista timbrature nel periodo definito dalle mappaValoriExtra (dataInizioTS e dataFineTS)
	// mappaValoriExtra: mappa di valori extra che contiene una dataInizioTS e dataFineTS di riferimento e la configurazione della timbratrice
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaTimbrature(Connection conn,LinkedHashMap mappaUtenti,LinkedHashMap mappaValoriExtra,ResourceBundle rb) {
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
		try {
			if(mappaUtenti != null && !mappaUtenti.isEmpty()) {
				GestioneTimbrature gestTimbra = new GestioneTimbrature();
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Timbrature");

				LinkedList<String> listaGruppoColonne = new LinkedList<>();
				LinkedList<String> listaNomiColonne = new LinkedList<>();
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<>();

				String dataInizioTS = (String)mappaValoriExtra.get("dataInizioTS");
				String dataFineTS = (String )mappaValoriExtra.get("dataFineTS");
				HashMap<String,String> mappaConfigTimbratrice = (HashMap<String,String> )mappaValoriExtra.get("mappaConfigTimbratrice");
				String dataInizio = StringUtility.getDataFromTimeStamp(dataInizioTS, "dd-MM-yyyy");
				String dataFine = StringUtility.getDataFromTimeStamp(dataFineTS, "dd-MM-yyyy");

				LinkedList listaDateTS = StringUtility.getListaDateTS(dataInizioTS, dataFineTS);
				LinkedList listaDate = StringUtility.getListaDateFromListaDateTS(listaDateTS, "dd");
				String strGenerale = "Foglio Presenze ("+dataInizio+"-"+dataFine+")";
				// aggiunge le colonne fisse dell'intestazione
				listaGruppoColonne.add(strGenerale);
				listaNomiColonne.add("Utente");
				listaGruppoColonne.add(strGenerale);
				listaNomiColonne.add("");
				// aggiunge le colonne relative alle date del periodo
				for(int i = 0; i < listaDate.size(); i++) {
					listaGruppoColonne.add(strGenerale);
					listaNomiColonne.add("");
				}
				// aggiungo la colonna "Tot. Ore"
				listaGruppoColonne.add(strGenerale);
				listaNomiColonne.add("Tot. Ore");
				
				// scorro la l'elenco utenti
				// elaborando i dati relativi alle timbrature nel periodo selezionato
				Iterator iUte = mappaUtenti.keySet().iterator();
				while(iUte.hasNext()) {
					Utente user = (Utente )mappaUtenti.get(iUte.next());
					if(user != null) {
						// recupero la mappa delle ore lavorative per blocco del periodo in base alla configurazione della timbratrice
						LinkedHashMap<String,LinkedList> mappaListeOreLavPerBlocco = gestTimbra.getMappaListeOreLavPerBlocco(conn,dataInizioTS, dataFineTS, null, user,mappaConfigTimbratrice,rb);
						LinkedHashMap mappaOreContratto = gestTimbra.getMappaOreDaContrattoFromListaDate(listaDateTS, user, true);

						// Definisco le liste dei valori totali per ogni giorno del periodo
						LinkedList listaTimbrata = new LinkedList<>();
						LinkedList listaOrd = new LinkedList<>();
						LinkedList listaExtra = new LinkedList<>();
						LinkedList listaAssenza = new LinkedList<>();
						LinkedList listaContratto = new LinkedList<>();
						// recupero dalla mappaListeOreLavPerBlocco le ore lavorate per ogni data contrattuale
						Iterator iMappa = mappaListeOreLavPerBlocco.keySet().iterator();
						while(iMappa.hasNext()) {
							// recupero le ore fatte nella giornata di riferimento
							String  dataTS = (String )iMappa.next();
							double oreContratto = mappaOreContratto.get(dataTS) != null ? (double )mappaOreContratto.get(dataTS) : 0;
							LinkedList listaOreBloc = (LinkedList )mappaListeOreLavPerBlocco.get(dataTS);
							double oreTimbrate = 0;
							
							// scorro l'intera lista che contiene le ore lavorate nei vari blocchi del giorno di riferimento
							Iterator iLista = listaOreBloc.iterator();
							while(iLista.hasNext()) {
								Double ore = (Double )iLista.next();
								oreTimbrate = oreTimbrate+ore;
							}
							// aggiungo il totale ore giornaliero e le ore da contratto del giorno
							listaTimbrata.add(oreTimbrate);
							listaContratto.add(oreContratto);

							// se ho timbrato le stesse ore da contratto (ordinario)
							if(oreTimbrate == oreContratto) {
								// Ore ordinario = ore lavorate
								// Ore straordinario = 0
								//Ore assenza = 0
								listaOrd.add(oreTimbrate);
								listaExtra.add(new Double(0));
								listaAssenza.add(new Double(0));
							} else {
								// se ho fatto meno ore di quelle da contratto
								if(oreTimbrate < oreContratto) {
									// Ore ordinario = ore lavorate
									// Ore straordinario = 0
									// Ore assenza = (Ore da contratto) - (Ore timbrate)
									
									listaOrd.add(oreTimbrate);
									listaExtra.add(new Double(0));
									listaAssenza.add(oreContratto-oreTimbrate);
								} else {
									// se ho fatto più ore di quelle da contratto
									// Ore ordinario = Ore da contratto
									// Ore straordinario = (Ore timbrate) - (Ore da contratto) 
									// Ore assenza = 0
									listaOrd.add(oreContratto);
									listaExtra.add(oreTimbrate-oreContratto);
									listaAssenza.add(new Double(0));
								}

							}

						}
						
						// aggiungo la riga di intestazione per l'utente corrente
						LinkedList<Object> listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add(user.getUsername());
						listaValoriRiga.add("");
						// Usando la lista delle date del periodo 
						// inserisco in colonne ordinate i giorni del periodo
						for(int i = 0; i < listaDate.size(); i++) {
							listaValoriRiga.add((String )listaDate.get(i));
						}
						listaValoriRiga.add("");
						listaRighe.add(listaValoriRiga);

						// Riga timbrato
						listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add("");
						listaValoriRiga.add("Timbrature");
						double totOreTimPeriodo = 0;
						for(int i = 0; i < listaTimbrata.size(); i++) {
							Double oreTimbr = (Double )listaTimbrata.get(i);
							Double oreContratto = (Double )listaContratto.get(i);
							totOreTimPeriodo = totOreTimPeriodo+oreTimbr;
							String strOreTimbr = oreTimbr > 0 ? StringUtility.getHHMMFromDouble(oreTimbr) : "";
							if(oreTimbr == 0 && oreContratto == 0)
								strOreTimbr = "-";
							listaValoriRiga.add(strOreTimbr);
						}
						listaValoriRiga.add(StringUtility.getStrFromDouble(totOreTimPeriodo));
						listaRighe.add(listaValoriRiga);

						// Riga ordinario
						listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add("");
						listaValoriRiga.add("ordinario");
						double totOreOrdPeriodo = 0;
						for(int i = 0; i < listaOrd.size(); i++) {
							Double oreOrd = (Double )listaOrd.get(i);
							Double oreContratto = (Double )listaContratto.get(i);
							totOreOrdPeriodo = totOreOrdPeriodo+oreOrd;
							String strOreOrd = oreOrd > 0 ? StringUtility.getHHMMFromDouble(oreOrd) : "";
							if(oreOrd == 0 && oreContratto == 0)
								strOreOrd = "-";
							listaValoriRiga.add(strOreOrd);
						}
						listaValoriRiga.add(StringUtility.getStrFromDouble(totOreOrdPeriodo));
						listaRighe.add(listaValoriRiga);

						// Riga straordinario
						listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add("");
						listaValoriRiga.add("Straordinario");
						double totOreExtraPeriodo = 0;
						for(int i = 0; i < listaExtra.size(); i++) {
							Double oreExtra = (Double )listaExtra.get(i);
							Double oreContratto = (Double )listaContratto.get(i);
							totOreExtraPeriodo = totOreExtraPeriodo+oreExtra;
							String strOreExtra = oreExtra > 0 ? StringUtility.getHHMMFromDouble(oreExtra) : "";
							if(oreExtra == 0 && oreContratto == 0)
								strOreExtra = "-";
							listaValoriRiga.add(strOreExtra);
						}
						listaValoriRiga.add(StringUtility.getStrFromDouble(totOreExtraPeriodo));
						listaRighe.add(listaValoriRiga);

						// Riga Assenze
						listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add("");
						listaValoriRiga.add("Assenze");
						double totOreAssenzaPeriodo = 0;
						for(int i = 0; i < listaAssenza.size(); i++) {
							Double oreAssenza = (Double )listaAssenza.get(i);
							Double oreContratto = (Double )listaContratto.get(i);
							totOreAssenzaPeriodo = totOreAssenzaPeriodo+oreAssenza;
							String strOreAssenza = oreAssenza > 0 ? StringUtility.getHHMMFromDouble(oreAssenza) : "";
							if(oreAssenza == 0 && oreContratto == 0)
								strOreAssenza = "-";
							listaValoriRiga.add(strOreAssenza);
						}
						listaValoriRiga.add(StringUtility.getStrFromDouble(totOreAssenzaPeriodo));
						listaRighe.add(listaValoriRiga);

						// inserisco una riga vuota per separare i dati dei vari utenti
						listaValoriRiga = new LinkedList<>();
						listaValoriRiga.add("");
						listaValoriRiga.add("");
						for(int i = 0; i < listaDate.size(); i++) {
							listaValoriRiga.add("");
						}
						listaValoriRiga.add("");
						listaRighe.add(listaValoriRiga);
					}
				}


				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				listaDatiSheet.add(datiSheet);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		return listaDatiSheet;
	}
}
