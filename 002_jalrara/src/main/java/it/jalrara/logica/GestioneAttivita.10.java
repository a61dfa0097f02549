package it.jalrara.logica;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloQta;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaAssociaObj;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.bean.SchedaAttivita;
import it.jalrara.bean.Sede;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneAttivita {

	//codifica i caratteri speciali html di un testo semplice
	private static String escapeHtml(String s) {
		if (s == null) return null;
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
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

	//righe html di riepilogo per utente con il dettaglio di servizi, articoli e assenze
	public String getCorpoAttivitaDatiRiepilogo(ResourceBundle rb, LinkedList listaAttivitaDati, HashMap mappaRiepiloghi, 
			String template_rigaRiepilogo, 
			String template_rigaRiepilogoDettaglio){
		
		StringBuilder retVal = new StringBuilder();
		if( (listaAttivitaDati != null) && (listaAttivitaDati.size() > 0) ){
			
			HashMap mappaUtenti = (HashMap)mappaRiepiloghi.get("mappaUserAttivi");
			
			HashMap mappaArtQtaServiziPerIdUser = (HashMap)mappaRiepiloghi.get("mappaTotaliServiziPerUser");
			HashMap mappaArtQtaArticoliPerIdUser = (HashMap)mappaRiepiloghi.get("mappaTotaliArticoliPerUser");
			HashMap mappaArtQtaAssenzePerIdUser = (HashMap)mappaRiepiloghi.get("mappaTotaliAssenzePerUser");

			String usernamePre = "";
			Iterator iUte = mappaUtenti.keySet().iterator();
			while (iUte.hasNext()) {
				Utente user = (Utente)mappaUtenti.get(iUte.next());
				String strUser = (user != null ? user.getUsername() : "");
				String strUserUnico = strUser;
				if (usernamePre.equals(strUser)){
					strUserUnico = "";
				}
				else{
					usernamePre = strUser;
				}
				
				HashMap mappaReplaceRiepilogo = new HashMap();
				mappaReplaceRiepilogo.put("{#righeRiepilogoDettaglio}", "<tr><td style='text-align: center;'>&nbsp;</td></tr>");//default
				//per ogni "cosa" inserisco riga in tabella
				StringBuilder righeDettagli = new StringBuilder();

				LinkedList listaServizi = new LinkedList(((HashMap)mappaArtQtaServiziPerIdUser.get(user.getIdUser())).values());
				LinkedList listaArticoli = new LinkedList(((HashMap)mappaArtQtaArticoliPerIdUser.get(user.getIdUser())).values());
				LinkedList listaAssenze = new LinkedList(((HashMap)mappaArtQtaAssenzePerIdUser.get(user.getIdUser())).values());
				LinkedList listaAllObj = new LinkedList();
				
				if (listaServizi!=null) listaAllObj.addAll(listaServizi);
				if (listaArticoli!=null) listaAllObj.addAll(listaArticoli);
				if (listaAssenze!=null) listaAllObj.addAll(listaAssenze);
				
				if (!listaAllObj.isEmpty()){
					
					Iterator iObj = listaAllObj.iterator();
					while (iObj.hasNext()){
						
						ArticoloQta artQta = (ArticoloQta)iObj.next();
						Articolo articolo = (Articolo)artQta.getArticolo();
						
						String strCodiceArticolo = escapeHtml(articolo.getCodice()).replaceAll(" ", "&nbsp;");
						String strNomeArticolo = escapeHtml(articolo.getNome()).replaceAll(" ", "&nbsp;");
						String strDescrizione = StringUtility.aCapoToBR_html(escapeHtml(articolo.getDescrizione()));
						String strQta =  StringUtility.getStrFromDouble(artQta.getQta());
						String strUnitaMisura = "&nbsp;";
						if (articolo.getUnitaMisura()!=null) strUnitaMisura = escapeHtml(articolo.getUnitaMisura().getCodice());
						
						String nomeImmagineIcona = "";
						if ("SERVIZIO".equals(articolo.getTipo()))
							nomeImmagineIcona = "servizio.png";
						else if ("ASSENZA".equals(articolo.getTipo()))
							nomeImmagineIcona = "assenze.png";
						
						//riga dettaglio utente/articolo
						String rigaRiepilogoDettaglio = template_rigaRiepilogoDettaglio;
						HashMap mappaReplaceRiepilogoDettaglio = new HashMap();
						mappaReplaceRiepilogoDettaglio.put("{#userRiepilogoDettaglio}", "".equals(strUser) ? "&nbsp;" : escapeHtml(strUser));
						mappaReplaceRiepilogoDettaglio.put("{#userUnicoRiepilogoDettaglio}", "".equals(strUserUnico) ? "&nbsp;" : escapeHtml(strUserUnico));
						mappaReplaceRiepilogoDettaglio.put("{#iconaObjRiepilogoDettaglio}", nomeImmagineIcona);
						mappaReplaceRiepilogoDettaglio.put("{#codiceObjRiepilogoDettaglio}", strCodiceArticolo);
						mappaReplaceRiepilogoDettaglio.put("{#nomeObjRiepilogoDettaglio}", strNomeArticolo);
						mappaReplaceRiepilogoDettaglio.put("{#descrObjRiepilogoDettaglio}", strDescrizione);
						mappaReplaceRiepilogoDettaglio.put("{#umObjRiepilogoDettaglio}", strUnitaMisura);
						mappaReplaceRiepilogoDettaglio.put("{#qtaObjRiepilogoDettaglio}", strQta);
						
						rigaRiepilogoDettaglio = StringUtility.sostituisciValoriMappa(rigaRiepilogoDettaglio, mappaReplaceRiepilogoDettaglio);
						
						//aggiungo alle righe
						righeDettagli.append(rigaRiepilogoDettaglio);
					}
				}
				//sostituisco le righe dettaglio
				mappaReplaceRiepilogo.put("{#righeRiepilogoDettaglio}", righeDettagli.toString());
				
				//sostituisco i valori sulla riga del riepilogo
				String rigaRiepilogo = template_rigaRiepilogo;
				rigaRiepilogo = StringUtility.sostituisciValoriMappa(rigaRiepilogo, mappaReplaceRiepilogo);
				
				retVal.append(rigaRiepilogo);
			}
		}
		else{
			retVal.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
		}
		
		return retVal.toString();
	}
	
	
	//data una mappa di AttivitaDatiObj ritorno servizi, articoli, assenze e informazioni sulle unità di misura
	public HashMap getInfoMappaAttivitaDatiObj(Connection conn, LinkedHashMap mappaAttivitaDatiObj, Utente utente, ResourceBundle rb) throws SQLException{
		
		HashMap retVal = new HashMap();
		if (mappaAttivitaDatiObj != null){

			//ottengo la mappa degli articoli viene fuori anche per le attivita associate e le ricerco dall'anagrafica
			GestioneArticoli gestArt = new GestioneArticoli();
			
			//raccolgo gli id degli articoli da ricercare
			LinkedHashSet listaIdArt = new LinkedHashSet();
			Iterator iAtt = mappaAttivitaDatiObj.keySet().iterator();
			while (iAtt.hasNext()) {
				
				AttivitaDatiObj attDatiObj = (AttivitaDatiObj)mappaAttivitaDatiObj.get(iAtt.next());
				if (attDatiObj!=null){
					
					if ("Articolo".equals(attDatiObj.getNomeObjectRif())){
						listaIdArt.add(attDatiObj.getIdObjectRif());
					}
					else if ("AttivitaAssociaObj".equals(attDatiObj.getNomeObjectRif())){
						
						//recupero info articolo a cascata
						AttivitaAssociaObj attObj = getObjAssociatiFromId(conn, attDatiObj.getIdObjectRif());
						if ((attObj != null) && ("Articolo".equals(attObj.getNomeObjectRif()))){
							listaIdArt.add(Integer.parseInt(attObj.getIdObjectRif()));
						}
					}
				}
			}
			//recupero dal DB l'articolo di anagrafica quello "originale"
			LinkedHashMap mappaArticoliAnagrafica = gestArt.getMappaArticoliFromListaID(conn, new LinkedList(listaIdArt), utente, rb);
			
			LinkedHashMap mappaServizi = new LinkedHashMap();
			LinkedHashMap mappaAssenze = new LinkedHashMap();
			LinkedHashMap mappaArticoli = new LinkedHashMap();

			LinkedHashSet listaCodUm = new LinkedHashSet();
			double qtaUMgg = 0.0;
			
			//mappa che associa a ogni idObjectRif la sua unità di misura
			//questa va bene per entrambi i tipi di estrazione (da attività dati o ricorsiva da oggetti associati)
			LinkedHashMap mappaAttDatiObj_getIdObjectRif_UM = new LinkedHashMap();
			
			//parso la mappaAttivitaDatiObj
			Iterator iAttDatiObj = mappaAttivitaDatiObj.keySet().iterator();
			while (iAttDatiObj.hasNext()) {
				
				String keyMappa = (String)iAttDatiObj.next();
				AttivitaDatiObj attDatiObj = (AttivitaDatiObj)mappaAttivitaDatiObj.get(keyMappa);
				
				//questa la aggiungo sempre
				mappaAttDatiObj_getIdObjectRif_UM.put(attDatiObj.getIdObjectRif(), null);
				
				Articolo articolo = null;
				if (attDatiObj != null){
					
					if ("Articolo".equals(attDatiObj.getNomeObjectRif())){
						articolo = (Articolo)Utility.clone(mappaArticoliAnagrafica.get(attDatiObj.getIdObjectRif()));
					}
					else if ("AttivitaAssociaObj".equals(attDatiObj.getNomeObjectRif())){
						
						//recupero info articolo a cascata
						AttivitaAssociaObj attObj = getObjAssociatiFromId(conn, attDatiObj.getIdObjectRif());
						if ((attObj != null) && ("Articolo".equals(attObj.getNomeObjectRif()))){
							articolo = (Articolo)Utility.clone(mappaArticoliAnagrafica.get(Integer.parseInt(attObj.getIdObjectRif())));
							
							if (articolo!=null){
								
								//ci potrebbe essere qualcosa di modificato però 
								//questi due attributi li cambio solo
								if ((attObj.getNewObjNome()!=null) && (!"".equals(attObj.getNewObjNome())))
									articolo.setNome(attObj.getNewObjNome());
									
								if ((attObj.getNewObjDescrizione()!=null) && (!"".equals(attObj.getNewObjDescrizione())))
									articolo.setDescrizione(attObj.getNewObjDescrizione());
							}
						}
					}
				}
				
				//costruisco la mappa con gli articoli e relative QTA dopo aver trovato l'oggetto
				if (articolo!=null){
					
					//creo una nuova istanza di ArticoloQta
					ArticoloQta artQta = new ArticoloQta();
					artQta.setArticolo(articolo);
					artQta.setQta(attDatiObj!=null ? attDatiObj.getQta().doubleValue() : 0.0);
					
					//inserisco il riferimento nella mappa idonea  
					if ("SERVIZIO".equals(articolo.getTipo()))
						mappaServizi.put(keyMappa, artQta);
					else if ("ASSENZA".equals(articolo.getTipo()))
						mappaAssenze.put(keyMappa, artQta);
					else if ("ARTICOLO".equals(articolo.getTipo()))
						mappaArticoli.put(keyMappa, artQta);

					//costruisco la lista dei codici delle unità di misura
					if (articolo.getUnitaMisura()!=null){					

						mappaAttDatiObj_getIdObjectRif_UM.put(attDatiObj.getIdObjectRif(), articolo.getUnitaMisura());
						
						listaCodUm.add(articolo.getUnitaMisura().getCodice());
						//conteggio i giorni in un'apposita qta
						if ("gg".equals(articolo.getUnitaMisura().getCodice()))
							qtaUMgg += artQta.getQta();
					}
				}
			}
			
			//da ritornare
			retVal.put("mappaServizi", mappaServizi);
			retVal.put("mappaArticoli", mappaArticoli);
			retVal.put("mappaAssenze", mappaAssenze);
			retVal.put("listaCodiciUM", listaCodUm);
			retVal.put("qtaUMgg", qtaUMgg);
			retVal.put("mappaArticoliAnagrafica", mappaArticoliAnagrafica);
			retVal.put("mappaAttDatiObj_getIdObjectRif_UM", mappaAttDatiObj_getIdObjectRif_UM);
			
		}
		
		return retVal;
	}
	
	//dato un id attività ricerco tutti gli oggetti associati e mi calcolo le info
	public HashMap getInfoMappaObjAssociati(Connection conn, int idAttivita, String idUser, Utente utente, ResourceBundle rb) throws SQLException{
		
		//ricerco l'attività da id attività
		Attivita attivita = getAttivitaFromId(conn, idAttivita, rb);
		HashMap retVal = getInfoMappaObjAssociati(conn, attivita, idUser, utente, rb);
		
		return retVal;
	}
	
	public HashMap getInfoMappaObjAssociati(Connection conn, Attivita attivita, String idUser, Utente utente, ResourceBundle rb) throws SQLException{
		
		HashMap retVal = new HashMap();
		if (attivita!=null){
		
			//recupero gli id degli articoli abilitati
			LinkedHashSet listaIdArtAbilitati = new LinkedHashSet();
			LinkedHashMap mappaArtAbilitatiAttivita = getMappaArtAbilitatiAttivita(attivita.getListaArticoliAbilitati());
			
			//tengo solo gli oggetti abilitati per l'utente (o per tutti se la lista è vuota)
			Iterator iAtt = mappaArtAbilitatiAttivita.keySet().iterator();
			while (iAtt.hasNext()) {
				
				AttivitaAssociaObj attObj = (AttivitaAssociaObj)mappaArtAbilitatiAttivita.get(iAtt.next());
				if (attObj.getListaIdUserAbilitati().contains(idUser) || attObj.getListaIdUserAbilitati().isEmpty()){
					listaIdArtAbilitati.add(Integer.parseInt(attObj.getIdObjectRif()));
				}
				else{
					//da eliminare se non abilitato
					iAtt.remove(); 
				}
			}

			//recupero gli articoli dall'anagrafica
			GestioneArticoli gestArt = new GestioneArticoli();
			LinkedHashMap mappaArticoliAnagrafica = gestArt.getMappaArticoliFromListaID(conn, new LinkedList(listaIdArtAbilitati), utente, rb);
			
			int numeroArticoli = 0;
			int numeroServizi = 0;
			int numeroAssenze = 0;
			
			//per ogni articolo estraggo il tipo e incremento l'apposito conteggio
			iAtt = mappaArtAbilitatiAttivita.keySet().iterator();
			while (iAtt.hasNext()) {

				AttivitaAssociaObj attObj = (AttivitaAssociaObj)mappaArtAbilitatiAttivita.get(iAtt.next());
				Articolo art = (Articolo)mappaArticoliAnagrafica.get(Integer.parseInt(attObj.getIdObjectRif()));
				if (art!=null){
					if ("ARTICOLO".equals(art.getTipo())) numeroArticoli++;					
					if ("SERVIZIO".equals(art.getTipo())) numeroServizi++;
					if ("ASSENZA".equals(art.getTipo())) numeroAssenze++;
				}
			}
			
			//riempio la hashmap di ritorno
			retVal.put("numeroArticoli", numeroArticoli);
			retVal.put("numeroServizi", numeroServizi);
			retVal.put("numeroAssenze", numeroAssenze);
		}
		
		return retVal;
	}

	
	//ottengo le ore in funzione di unità di misura e quantità
	
	public double getOreFromUnitaMisura(UnitaMisura unitaMisura, double qta, double oreContratto){
		double retVal = 0;
		
		if (unitaMisura != null){
			if ("gg".equals(unitaMisura.getCodice())) retVal = oreContratto;
			if ("hh".equals(unitaMisura.getCodice())) retVal = qta;
		}
		return retVal;
	}
	
	
	
	//recupero le schede attività da un LinkedList di ID
	public LinkedList getElencoSchedaAttivitaFromListaID(Connection conn, LinkedList listaID, ResourceBundle rb) throws SQLException {
		
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try {
			
			GestioneSede gestSede = new GestioneSede();
			//preparo la mappa con le sedi 
			HashMap mappaSediSchedaAttivita = gestSede.getMappaSedeFromListaIdSede(conn, 
					gestSede.getElencoIdSedeFromListaIdObjRif(conn, listaID, "SchedaAttivita", ""));
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id, idAttivita, numero, contatore , data, anno, ");
			sb.append("tecnico, tipologia, contratto, problema, impianto, modello, serialNumber, ");
			sb.append("descIntervento, descRicambiExtra, numeroDDT, dataDDT, stato, descStato, ");
			sb.append("linkFirma, linkPDF, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("id", listaID, true, false)).append(" ");
			sb.append("ORDER BY FIELD(id,").append(StringUtility.getStringaFromLista(listaID, ",", "'")).append(") ");
			sth = conn.prepareStatement(sb.toString());			

			rs = sth.executeQuery();
			while (rs.next()) {
				
				SchedaAttivita schAtt = new SchedaAttivita();
				schAtt.setId(rs.getInt("id"));
				schAtt.setIdAttivita(rs.getInt("idAttivita"));
				schAtt.setNumero(rs.getString("numero"));
				schAtt.setContatore(rs.getInt("contatore"));
				schAtt.setData(rs.getString("data"));
				schAtt.setAnno(rs.getString("anno"));
				schAtt.setTecnico(rs.getString("tecnico"));
				schAtt.setTipologia(rs.getString("tipologia"));
				schAtt.setContratto(rs.getString("contratto"));
				schAtt.setProblema(rs.getString("problema"));
				schAtt.setImpianto(rs.getString("impianto"));
				schAtt.setModello(rs.getString("modello"));
				schAtt.setSerialNumber(rs.getString("serialNumber"));
				schAtt.setDescIntervento(rs.getString("descIntervento"));
				schAtt.setDescRicambiExtra(rs.getString("descRicambiExtra"));
				schAtt.setNumeroDDT(rs.getString("numeroDDT"));
				schAtt.setDataDDT(rs.getString("dataDDT"));
				schAtt.setStato(getStatoSchedaAttivitaFromId(rs.getInt("stato"), rb));
				schAtt.setDescStato(rs.getString("descStato"));
				schAtt.setLinkFirma(rs.getString("linkFirma"));
				schAtt.setLinkPDF(rs.getString("linkPDF"));
				//setto la sede
				schAtt.setSedeAttivita((Sede)mappaSediSchedaAttivita.get(schAtt.getId()));
				
				schAtt.setOwner(rs.getString("owner"));
				schAtt.setOwnerModifica(rs.getString("ownerModifica"));
				schAtt.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				schAtt.setTimeStampModifica(rs.getString("timeStampModifica"));
				
				retVal.add(schAtt);
			}
		}
		finally{
			try{sth.close();sth = null;}catch(Exception e){sth=null;}
			try{rs.close();rs = null;}catch(Exception e){rs=null;}
		}
		
		return retVal;
	}
	
	//scheda attività da id scheda
	public SchedaAttivita getSchedaAttivitaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException{
		
		SchedaAttivita retVal = null;
    	
		//preparo una lista con il solo id scheda
		LinkedList listaIdSchAttivita = new LinkedList();
		listaIdSchAttivita.add(id);
		 
		//ricavo le schede attività
		LinkedList listaSchAttivita = getElencoSchedaAttivitaFromListaID(conn, listaIdSchAttivita, rb);
		if ((listaSchAttivita != null) && (!listaSchAttivita.isEmpty())){
			retVal = (SchedaAttivita)listaSchAttivita.getFirst();
		}
		
		return retVal;
	}
	
	//id scheda attività da id attività (-1 se non trovata)
	public int getIdSchedaAttivitaFromIdAttivita(Connection conn, int idAttivita, ResourceBundle rb) throws SQLException{
		
		int retVal = -1;
		PreparedStatement sth = null;
		ResultSet rs = null;
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT id ");
			sb.append("FROM ").append(StringUtility.getNomeTable("schedaAttivita")).append(" ");
			sb.append("WHERE idAttivita = ? ");
			
			sth = conn.prepareStatement(sb.toString());			
			sth.setInt(1, idAttivita);
			
			rs = sth.executeQuery();
			while (rs.next()) {
				
				retVal = rs.getInt("id"); 
			}
		}
		finally{
			try{sth.close();sth = null;}catch(Exception e){sth=null;}
			try{rs.close();rs = null;}catch(Exception e){rs=null;}
		}
		
		return retVal;
	}
}
