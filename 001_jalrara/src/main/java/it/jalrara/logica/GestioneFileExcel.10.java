package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloQta;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DatiSheetXls;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFileExcel {

	
	@SuppressWarnings({ "rawtypes", "unchecked", "unused" })
	public LinkedList<DatiSheetXls> getListaDatiSheetXlsFromMappaAttivita(Connection conn, LinkedList listaID, LinkedHashMap mappaValoriExtra, Utente utente, ResourceBundle rb){
		//STRUTTURA DATI: LISTA DI SHEET, OGNUNO CON GRUPPI DI COLONNE, NOMI DI COLONNE E RIGHE
		LinkedList<DatiSheetXls> listaDatiSheet = new LinkedList<DatiSheetXls>();
	
		
		try{

			if (listaID!=null && !listaID.isEmpty()){
				GestioneAttivita gestAtt = new GestioneAttivita();
				GestioneUtente gestUtente = new GestioneUtente();
				LinkedHashMap mappaUtenti = gestUtente.getElencoUtenti(conn, rb);
				
				boolean viewCliente = utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
				boolean viewFornitore = utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;
				
				
				LinkedHashMap mappaFiltriAttivitaDati = (LinkedHashMap) mappaValoriExtra.get("mappaFiltriAttivitaDatiSearch");
				if (mappaFiltriAttivitaDati == null) mappaFiltriAttivitaDati = new LinkedHashMap();
				//--------------------- dati SHEET ---------------------------------//
				//dati generali attivita
				DatiSheetXls datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Generale");
				//dati gli header di colonna
				LinkedList<String> listaGruppoColonne = new LinkedList<String>();
				LinkedList<String> listaNomiColonne = new LinkedList<String>();
				//dati righe: per ogni riga una lista di valori
				LinkedList<LinkedList<Object>> listaRighe = new LinkedList<LinkedList<Object>>(); 
				//--------------------- FINE dati SHEET ----------------------------//
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.codice",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.nome",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.descrizione",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.contatto",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.stato",""));
				
				//scanDatiAttivita
				LinkedList listaAttivita = gestAtt.getElencoAttivitaFromListaID(conn, listaID, rb);
				if (listaAttivita.size()>0){
					Attivita attivita;
					Iterator iAtt = listaAttivita.iterator();
					while (iAtt.hasNext()){
						attivita = (Attivita)iAtt.next();
						if (attivita!=null){
							LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
							listaValoriRiga.add(attivita.getCodice());
							listaValoriRiga.add(attivita.getNome());
							listaValoriRiga.add(attivita.getDescrizione());
							String contatto = "";
							if (attivita.getContatto()!=null){
								if (attivita.getContatto() instanceof Cliente && viewCliente){
									Cliente cli = (Cliente)attivita.getContatto();
									try{ contatto = cli.getCodice() + 	"- " + cli.getNome() + " " + cli.getCognome();}catch(Exception e){}
								}
								else if (attivita.getContatto() instanceof Fornitore && viewFornitore){
									Fornitore forn = (Fornitore)attivita.getContatto();
									try{contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();}catch(Exception e){}
								}
							}
							listaValoriRiga.add(contatto);
							listaValoriRiga.add(attivita.getStato()!=null?attivita.getStato().getNome():"");
							
							//carico la lista
							listaRighe.add(listaValoriRiga);
						}
					}
				}
				
				//aggiungiamo alla lista dati il foglio corrente
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				//aggiungiamo alla lista totale
				listaDatiSheet.add(datiSheet);
				
				
				//dati attivita andamento
				datiSheet = new DatiSheetXls();
				datiSheet.setNomeSheet("Dati Attivita");
				listaGruppoColonne = new LinkedList<String>();
				listaNomiColonne = new LinkedList<String>();
				listaRighe = new LinkedList<LinkedList<Object>>(); 
				
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.codice",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.nome",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.descrizione",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.contatto",""));
				listaGruppoColonne.add("Generale");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivita.stato",""));
				
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.data",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.spese",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.stato",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.user",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.descSpese",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.note",""));
				
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.codice",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.nome",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.descrizione",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.unitaMisura",""));
				listaGruppoColonne.add("Attivita Dati");
				listaNomiColonne.add(StringUtility.getStrLocale(rb,"viewAttivitaDati.qta",""));
				
				//numero colonne sulla prima riga
				int numeroColonne = listaGruppoColonne.size();
				
				
				
				
				//scanDatiAttivitaObjRiepilogo
				if (listaAttivita.size()>0){
						AttivitaDati attivitaDatiSearch = (AttivitaDati) mappaFiltriAttivitaDati.get("fOggetto");
						//se fOggetto e' null
						if (attivitaDatiSearch==null){
							attivitaDatiSearch = new AttivitaDati();
							attivitaDatiSearch.setStato(gestAtt.getStatoAttivitaDatiFromId(4, rb));
						}
						Attivita attivita;
						Iterator iAtt = listaAttivita.iterator();
						while (iAtt.hasNext()){
							attivita = (Attivita)iAtt.next();
							
							if (attivita!=null){
								//dati generali
								LinkedList<Object> listaValoriRigaGenerale = new LinkedList<Object>(); 
								listaValoriRigaGenerale.add(attivita.getCodice());
								listaValoriRigaGenerale.add(attivita.getNome());
								listaValoriRigaGenerale.add(attivita.getDescrizione());
								String contatto = "";
								if (attivita.getContatto()!=null){
									if (attivita.getContatto() instanceof Cliente && viewCliente){
										Cliente cli = (Cliente)attivita.getContatto();
										try{ contatto = cli.getCodice() + 	"- " + cli.getNome() + " " + cli.getCognome();}catch(Exception e){}
									}
									else if (attivita.getContatto() instanceof Fornitore && viewFornitore){
										Fornitore forn = (Fornitore)attivita.getContatto();
										try{contatto = forn.getCodice() + "- " + forn.getNome() + " " + forn.getCognome();}catch(Exception e){}
									}
								}
								listaValoriRigaGenerale.add(contatto);
								listaValoriRigaGenerale.add(attivita.getStato()!=null?attivita.getStato().getNome():"");
								//fine dati generali
								
								
								
								attivitaDatiSearch.setIdAttivita(attivita.getId());
								mappaFiltriAttivitaDati.put("fOggetto", attivitaDatiSearch);
								String orderBy = "idUser DESC, lpad(data,15,'0') DESC, id DESC";
								
								LinkedList listaAttivitaDati =  new LinkedList();  
								try{listaAttivitaDati = gestAtt.getElencoAttivitaDatiFromListaID(conn, gestAtt.getElencoIDAttivitaDati(conn,mappaFiltriAttivitaDati,utente.getIdUser(),orderBy), rb);}catch(Exception e){e.printStackTrace();}	
								
								//se ci sono oggetti selezionati cancello quelli non presenti nella lista
								LinkedList listaIdObjSelezionati = (mappaFiltriAttivitaDati!=null?(LinkedList)mappaFiltriAttivitaDati.get("fListaIdObj"):null);
								if (listaIdObjSelezionati!=null && !listaIdObjSelezionati.isEmpty()) gestAtt.cancellaAttivitaDatiObjNonPresentiInLista(listaAttivitaDati, listaIdObjSelezionati);
								
								
								

								LinkedList<Object> listaValoriRiga = new LinkedList<Object>();
								if (listaAttivitaDati.size()>0){
									HashMap mappaRiepiloghi = gestAtt.getMappaRiepiloghiFromListaAttivitaDati(conn, listaAttivitaDati, utente.getIdUser(), rb);
									HashMap mappaRiepilogoPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaRiepilogo");
									HashMap mappaArtQtaServiziPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaServizi");
									HashMap mappaArtQtaArticoliPerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaArticoli");
									HashMap mappaArtQtaAssenzePerIdAttDati = (HashMap)mappaRiepiloghi.get("mappaListaAssenze");
									
									
									AttivitaDati attivitaDati;
									Iterator iDatiAtt = listaAttivitaDati.iterator();
									while (iDatiAtt.hasNext()){
										attivitaDati = (AttivitaDati)iDatiAtt.next();
										if (attivitaDati!=null){
											
											//dati generali attivita dati
											LinkedList<Object> listaValoriRigaAttDati = new LinkedList<Object>();
											listaValoriRigaAttDati.add(StringUtility.getDataFromTimeStamp(attivitaDati.getData(),"dd-MM-yyyy"));
											listaValoriRigaAttDati.add(StringUtility.getStrFromDouble(attivitaDati.getSpese(),2));
											listaValoriRigaAttDati.add(attivitaDati.getStato()!=null?attivitaDati.getStato().getNome():"");
											Utente user = (Utente)mappaUtenti.get(attivitaDati.getIdUser());
											listaValoriRigaAttDati.add(user!=null?user.getUsername():"");
											listaValoriRigaAttDati.add(attivitaDati.getDescSpese());
											listaValoriRigaAttDati.add(attivitaDati.getNote());
											//fine dati generali
											
											
											
											//creo la lista dei dati degli articoli
											LinkedList listaServizi = (LinkedList)mappaArtQtaServiziPerIdAttDati.get(attivitaDati.getId());
											LinkedList listaArticoli = (LinkedList)mappaArtQtaArticoliPerIdAttDati.get(attivitaDati.getId());
											LinkedList listaAssenze = (LinkedList)mappaArtQtaAssenzePerIdAttDati.get(attivitaDati.getId());
											LinkedList listaAllObj = new LinkedList();
											if (listaServizi!=null) listaAllObj.addAll(listaServizi);
											if (listaArticoli!=null) listaAllObj.addAll(listaArticoli);
											if (listaAssenze!=null) listaAllObj.addAll(listaAssenze);
											if (!listaAllObj.isEmpty()){
												Articolo articolo;
												ArticoloQta artQta;
												Iterator iObj = listaAllObj.iterator();
												while (iObj.hasNext()){
													artQta = (ArticoloQta)iObj.next();
													articolo = (Articolo)artQta.getArticolo();
													String strUnitaMisura = "";
													if (articolo.getUnitaMisura()!=null) strUnitaMisura = articolo.getUnitaMisura().getCodice();
													
													
													//dati articoli attivita
													LinkedList<Object> listaValoriRigaAttDatiObj = new LinkedList<Object>();
													listaValoriRigaAttDatiObj.add(articolo.getCodice());
													listaValoriRigaAttDatiObj.add(articolo.getNome());
													listaValoriRigaAttDatiObj.add(articolo.getDescrizione());
													listaValoriRigaAttDatiObj.add(strUnitaMisura);
													listaValoriRigaAttDatiObj.add(StringUtility.getStrFromDouble(artQta.getQta()));
													//fine dati articoli
													
													listaValoriRiga.addAll(listaValoriRigaGenerale);
													listaValoriRiga.addAll(listaValoriRigaAttDati);
													listaValoriRiga.addAll(listaValoriRigaAttDatiObj);
													
													//aggiungiamo la riga alla lista righe
													listaRighe.add(new LinkedList(listaValoriRiga));
													//cancello la lista per il nuovo inserimento
													listaValoriRiga.clear();
												}
											}
											else{
												//se e' vuota non c'e il dato dell' articolo
												listaValoriRiga.addAll(listaValoriRigaGenerale);
												listaValoriRiga.addAll(listaValoriRigaAttDati);
												for (int i=listaValoriRiga.size();i<numeroColonne;i++){
													listaValoriRiga.add("");
												}
												
												
												//aggiungiamo la riga alla lista righe
												listaRighe.add(new LinkedList(listaValoriRiga));
												//cancello la lista per il nuovo inserimento
												listaValoriRiga.clear();
											}
										}
									}
								}
								else{
									//se e' vuota non c'e il dato dell'attivita di dati
									
									//dati dell'attivita generale
									listaValoriRiga.addAll(listaValoriRigaGenerale);
									//dati dell'attivita dati vuoti
									for (int i=listaValoriRiga.size();i<numeroColonne;i++){
										listaValoriRiga.add("");
									}
								}
								
								//aggiungiamo la riga alla lista righe (vuota se i dati sono gia' stati inseriti)
								listaRighe.add(new LinkedList(listaValoriRiga));
								//cancello la lista per il nuovo inserimento
								listaValoriRiga.clear();
								
								
							}
						}
				}
				
				
				//aggiungiamo alla lista dati il foglio corrente
				datiSheet.setListaGruppoColonne(listaGruppoColonne);
				datiSheet.setListaNomiColonne(listaNomiColonne);
				datiSheet.setListaRighe(listaRighe);
				//aggiungiamo alla lista totale
				listaDatiSheet.add(datiSheet);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return listaDatiSheet;
	}
	
	
}
