package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloDDT;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.CondizionePagamento;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.DocumentoDDT;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Imballo;
import it.jalrara.bean.Porto;
import it.jalrara.bean.Sede;
import it.jalrara.bean.Stato;
import it.jalrara.bean.Trasportatore;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.utility.StringUtility;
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

public class GestioneDDT {


	public LinkedList getElencoDDTFromListaID(
			Connection conn, 
			LinkedList listaID, 
			ResourceBundle rb
			) throws SQLException {

		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();

		try {
			GestioneConfigurazione gestConf = new GestioneConfigurazione();
			GestioneSede gestSede = new GestioneSede();
			GestioneContabile gestCont = new GestioneContabile();
			GestioneFatture gestFatt = new GestioneFatture();
			GestioneSettaggi gestSet = new GestioneSettaggi();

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

			LinkedHashSet<Integer> listaIdFornitori = new LinkedHashSet<Integer>(); /* Lista che contiene: Fornitori, Agenti */
			LinkedHashSet<Integer> listaIdClienti = new LinkedHashSet<Integer>(); /* Lista che contiene: Clienti */
			LinkedHashSet<Integer> listaIdTrasportatori = new LinkedHashSet<Integer>(); /* Lista che contiene 2 differenti tipi di dati: Vettore1 e Vettore2 */

			sth = conn.prepareStatement( sb.toString() );
			rs = sth.executeQuery();

			CausaleMagazzino causale;
			while( rs.next() ) {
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
			try { rs.close(); } catch( Exception ex ) { }
			try { sth.close(); } catch( Exception ex ) { }

			/* Si caricano solo i clienti, i fornitori (anche agenti) e i trasportatori associati ai DDT */
			GestioneClienti gestCli = new GestioneClienti();
			GestioneFornitori gestForn = new GestioneFornitori();
			GestioneTrasportatori gestTrasp = new GestioneTrasportatori();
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
				int idStatoDDT = rs.getInt("statoDDT") <= 0 ? -1 : rs.getInt("statoDDT");
				docDDT.setStato( (Stato) mappaStati.get(idStatoDDT) );
				int idPorto = rs.getInt("idPorto") <= 0 ? -1 : rs.getInt("idPorto");
				docDDT.setPorto( (Porto) mappaPorto.get(idPorto) );
				int idCausaleMagazzino = rs.getInt("idCausaleMagazzino") <= 0 ? -1 : rs.getInt("idCausaleMagazzino");
				docDDT.setCausaleMagazzino( (CausaleMagazzino) mappaCausale.get( idCausaleMagazzino ) );
				docDDT.setSegueFattura( rs.getString("segueFattura") );
				docDDT.setGeneraMovMag( rs.getString("generaMovMag") );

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
				docDDT.setAgente( (Fornitore) mappaFornitori.get(rs.getInt("idAgente")) );

				int idDestinatario = rs.getInt("idDestinatario");
				if( docDDT.getCausaleMagazzino().isForDDT() && "for".equals(docDDT.getCausaleMagazzino().getClienteFornitore()) ) {
					docDDT.setDestinatario( (Fornitore) mappaFornitori.get(idDestinatario) );
				} else if( docDDT.getCausaleMagazzino().isForDDT() && "cli".equals(docDDT.getCausaleMagazzino().getClienteFornitore()) ) {
					docDDT.setDestinatario( (Cliente) mappaClienti.get(idDestinatario) );
				}

				docDDT.setContabile( (Contabile) mappaContabile.get(docDDT.getId()) );
				docDDT.setSedeDestinazione( (Sede) mappaSediDestinazione.get(docDDT.getId()) );
				docDDT.setLinkPDF( rs.getString("linkPDF") );
				docDDT.setIdFattura( rs.getInt("idFattura") );
				docDDT.setNumeroFattura("-");
				if( docDDT.getIdFattura() != -1 ) {
					docDDT.setNumeroFattura( gestFatt.getNumeroFatturaFromId(conn, docDDT.getIdFattura()) );
				}
				docDDT.setOwner( rs.getString("owner") );
				docDDT.setOwnerModifica( rs.getString("ownerModifica") );
				docDDT.setTimeStampModifica( rs.getString("timeStampModifica") );
				docDDT.setTimeStampCreazione( rs.getString("timeStampCreazione") );
				
				docDDT.setMappaArticoli( this.getElencoArticoliDDTfromIdDDT(conn, docDDT.getId(), rb) );
				retVal.add( docDDT );
			}

		} finally {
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

		try {			
			GestioneSettaggi gestSet = new GestioneSettaggi();
			GestioneCondizionePagamento gestCond = new GestioneCondizionePagamento();
			
			LinkedHashMap mappaCausaleDDT = gestSet.getElencoCausaliMagazzino(conn, rb, true);
			HashMap mappaCondPay = gestCond.getElencoCondizioniPagamento(conn, -1, null, null, false, rb);
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT ddt.id as id, ddt.idDestinatario as idDestinatario, ddt.data as data, ");
			sb.append("ddt.idCausaleMagazzino as idCausale, ddt.data as dataDDT,  ");
			sb.append("cont.idCondizioniPagamento as idCondizioniPagamento ");
			sb.append("FROM ").append(StringUtility.getNomeTable("ddt")).append(" as ddt, ")
							  .append(StringUtility.getNomeTable("contabile")).append(" as cont ");
			sb.append("WHERE ");
			sb.append(" cont.nomeObjectRif='DDT' and cont.idObjectRif=ddt.id ");
			sb.append(" and ").append(StringUtility.getSQLString("ddt.id", listaID, true, false)).append(" ");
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
				String strDatePay = gestCond.getStringFromDateTerminiPagamento(
						gestCond.getTerminiPagamento( (CondizionePagamento) mappaCondPay.get(idCondPay), dataDDT) );
				
				// Ogni riga di DDT per ogni destinatario, per ogni condizione di pagamento, per ogni data.
				String unire = strDatePay + "_" + idDestinatario + "_" + tipo + "_" + idCondPay;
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
		
		LinkedHashMap retVal = new LinkedHashMap();
		int rif = 0;
		LinkedHashMap mappaIdUniti = this.getMappaUnisciDDTperFatturaListaID(conn, listaID, rb);
		Iterator iMappaUniti = mappaIdUniti.keySet().iterator();
		while( iMappaUniti.hasNext() ) {

			String key = (String) iMappaUniti.next();
			LinkedList listaIdUniti = (LinkedList) mappaIdUniti.get(key);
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

		DocumentoDDT retVal = new DocumentoDDT();

		retVal.setData( Long.toString(System.currentTimeMillis()) );

		String anno = StringUtility.getYearFromTimeStamp( retVal.getData(), 2 );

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
		
		LinkedHashMap listaArticoli = new LinkedHashMap();
		listaArticoli.put( StringUtility.getKeyMappaArticolo(1, 1), artDDT );
		listaArticoli.put( StringUtility.getKeyMappaArticolo(1, 2), artDDT2 );
		retVal.setMappaArticoli(listaArticoli);

		return retVal;
	}


}
