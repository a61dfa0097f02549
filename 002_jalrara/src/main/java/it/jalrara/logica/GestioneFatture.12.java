package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.Attivita;
import it.jalrara.bean.AttivitaAssociaObj;
import it.jalrara.bean.AttivitaDati;
import it.jalrara.bean.AttivitaDatiObj;
import it.jalrara.bean.Banca;
import it.jalrara.bean.CausaleMagazzino;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFatture {

	public String getReplacePathFileTemplateConGetFileDB(String contextPath, String templateHtml, String tag, String nomeObjectRif) {
		String retVal = templateHtml;
		if(retVal!=null) {
			while(retVal.contains(tag)) {
				int pos = retVal.indexOf(tag);
				int posFine = retVal.indexOf("\"", pos);
				String nomeFile = retVal.substring( pos + tag.length(), posFine);
				String strPre = retVal.substring(0,pos);
				String sostituto = contextPath + "/utility/getFileDB.jsp?nomeFileOriginale=" + nomeFile + "&nomeObjectRif=" + nomeObjectRif; 
				String strPost = retVal.substring(posFine, retVal.length() ); 
				retVal = strPre + sostituto + strPost;
			}
		}
		return retVal;
	}
	public String getMailInvioFromFattura( DocumentoFattura docFATT ) {
		String retVal = "";
		if ( docFATT != null && docFATT.getCliente() != null  && docFATT.getCliente().getSedeAmministrativa() != null 
			&&	"SI".equals(docFATT.getCliente().getSedeAmministrativa().getInvioDocumenti()) ) {
			retVal = docFATT.getCliente().getSedeAmministrativa().getMail();
		}
		return retVal;
	}
	
	public DocumentoFattura getDocumentoFatturaFromAttivita( Connection conn, String idUser, String dataFattura, Attivita attivita, ResourceBundle rb ) throws SQLException {
		DocumentoFattura docFATT = new DocumentoFattura();
		docFATT.setId(-1);
		docFATT.setTipo("STANDARD");
		docFATT.setData( StringUtility.getTimeStampFromData(dataFattura, "dd-MM-yyyy"));
		docFATT.setDataInizioCalcoloPagamenti(docFATT.getData());
		docFATT.setVostroRiferimento("");
		docFATT.setAnnotazioni("");
		docFATT.setStato( getStatoFatturaFromId(4,rb) );
		docFATT.setAgente(null);
		if ( attivita != null && attivita.getContatto() != null && attivita.getContatto() instanceof Cliente) {
			docFATT.setCliente( (Cliente)attivita.getContatto() );
			docFATT.setContabile (  ((Cliente)attivita.getContatto()).getContabile() );
		}
		String annoFATT = StringUtility.getYearFromTimeStamp(docFATT.getData(),2);
		HashMap mappaNewCount = this.getNuovoContatoreAndNumeroFattura(conn,docFATT.getId(),docFATT.getTipo(),annoFATT,rb);
		docFATT.setNumero( (String)mappaNewCount.get("numero") );
		docFATT.setContatore(Integer.parseInt( (String)mappaNewCount.get("contatore") ) );
		docFATT.setTimeStampCreazione( Long.toString(System.currentTimeMillis() ) );
		docFATT.setOwner(idUser);
		docFATT.setGeneraMovMag("SI");
		docFATT.setGeneraCostoPrezzo("NO");
		GestioneSettaggi gestSet = new GestioneSettaggi();
		CausaleMagazzino causalePreferita = gestSet.getCausaleMagazzinoFromId(conn, gestSet.getIdCausaleMagazzinoPreferita(conn) , rb );
		docFATT.setCausaleMagazzino(null);
		if (causalePreferita!=null && causalePreferita.isForFattura()) {
			docFATT.setCausaleMagazzino(causalePreferita);
		}
		Banca myBanca = null;
		if ( docFATT.getMyBanca() != null && -1 != docFATT.getMyBanca().getId() ) {
			myBanca = docFATT.getMyBanca();
		}else {
			GestioneMyBanca gestMyBanca = new GestioneMyBanca();
			myBanca = gestMyBanca.getMyBancaFromId(conn, gestMyBanca.getIdBancaPreferita(conn), rb );
		}
		docFATT.setMyBanca( myBanca );
		docFATT.setSpeseBolli(0.0);
		docFATT.setSpeseBancarie(0.0);
		docFATT.setSpeseTrasporto(0.0);
		docFATT.setSpeseAccessorie(0.0);
		docFATT.setAliquotaIvaSpeseBolli(null);
		docFATT.setAliquotaIvaSpeseBancarie(null);
		docFATT.setAliquotaIvaSpeseTrasporto(null);
		docFATT.setAliquotaIvaSpeseAccessorie(null);
		docFATT.setScontoSuFattura(0.0);
		docFATT.setScontoSuPagamento(0.0);
		docFATT.setAcconto(0.0);
		docFATT.setOmaggio(0.0);
		docFATT.setReso(0.0);
		docFATT.setRitenutaDiAcconto(0.0);
		GestioneConfigurazione gestConf = new GestioneConfigurazione();
		LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva( conn, rb, true);
		docFATT.setContributoIntegrativo( 0.0 );
		docFATT.setAliquotaIvaContributoIntegrativo( mappaAliquoteIva != null ? (AliquotaIva)mappaAliquoteIva.get(-1) : null);
		if (docFATT.getCliente() != null && "SI".equals(docFATT.getCliente().getContributoIntegrativo()) ) {
			try {
				docFATT.setContributoIntegrativo( Double.parseDouble(gestConf.getConfigFromChiave(conn, "*", "CONTRIBUTO_INTEGRATIVO")) );
				int idIvaContributo = Integer.parseInt ( gestConf.getConfigFromChiave(conn, "*", "ID_IVA_CONTRIB_INTEGR") ); 
				docFATT.setAliquotaIvaContributoIntegrativo( mappaAliquoteIva != null ? (AliquotaIva)mappaAliquoteIva.get(idIvaContributo) : null);
			}catch (Exception e) {}
		}
		
		LinkedHashMap mappaArticoliFattura = new LinkedHashMap();
		if (attivita!=null) {
			GestioneAttivita gestAtt = new GestioneAttivita();
			GestioneArticoli gestArt = new GestioneArticoli();
			GestioneMagazzini gestMag = new GestioneMagazzini();
			int idMagazzinoPreferito = gestMag.getIdMagazzinoPreferito(conn);
			AttivitaDati attivitaDatiSearch = new AttivitaDati();
			attivitaDatiSearch.setIdAttivita(attivita.getId());
			LinkedHashMap mappaFiltri = new LinkedHashMap();
			mappaFiltri.put("fOggetto", attivitaDatiSearch);
			LinkedList listaAttivitaDati = gestAtt.getElencoAttivitaDatiFromListaID(conn, gestAtt.getElencoIDAttivitaDati(conn, mappaFiltri, idUser, null) , rb);
			if ( listaAttivitaDati != null ) {
				LinkedList listaIdArticoli = gestAtt.getListaIdArticoliInListaAttivitaDati(conn, listaAttivitaDati) ;
				LinkedHashMap mappaArticoliAnagrafica = gestArt.getMappaArticoliFromListaID(conn, listaIdArticoli, null, rb);
				if ( listaIdArticoli != null && !listaIdArticoli.isEmpty() && "ATT_ESTERNA".equals( attivita.getTipoAttivita() ) ) {
					String numeroSchAtt = "";
					String dataSchAtt = "";
					if (attivita.getSchedaAttivita()!=null) {
						numeroSchAtt = attivita.getSchedaAttivita().getNumero();
						dataSchAtt = StringUtility.getDataFromTimeStamp(attivita.getSchedaAttivita().getData(),"dd-MM-yyyy");
					}
					ArticoloFattura notaRifAtt = new ArticoloFattura();
					notaRifAtt.setIdFattura( -1 );
					notaRifAtt.setIdArticolo( getIdArticoloTempForArticoloFattura()+mappaArticoliFattura.size() );
					notaRifAtt.setTipo("NOTA");
					notaRifAtt.setCodiceArticolo(StringUtility.getStrLocale(rb, "gestFattura.articoloNota",""));
					notaRifAtt.setDescrizione("Attivita : " + numeroSchAtt + " del " + dataSchAtt );
					notaRifAtt.setQta( 1.0 );
					notaRifAtt.setPosizione( mappaArticoliFattura.size() );
					notaRifAtt.setOwner(idUser);
					mappaArticoliFattura.put(Integer.toString(notaRifAtt.getIdArticolo()),notaRifAtt);
				}
				LinkedHashMap mappaIdArticoloQtaAttivita = new LinkedHashMap();
				Iterator iDatiAtt = listaAttivitaDati.iterator();
				while( iDatiAtt.hasNext() ) {
					AttivitaDati attivitaDati = (AttivitaDati)iDatiAtt.next();
					Iterator iLista = attivitaDati.getListaObject().iterator();
					while( iLista.hasNext() ) {
						AttivitaDatiObj attDatiObj = (AttivitaDatiObj)iLista.next();
						if ( attDatiObj!=null ) {
							Articolo artAnagr = null;
							if ( "Articolo".equals(attDatiObj.getNomeObjectRif()) ) {
								artAnagr = (Articolo)mappaArticoliAnagrafica.get( attDatiObj.getIdObjectRif() );
							}
							else if("AttivitaAssociaObj".equals(attDatiObj.getNomeObjectRif()) ) {
								try {
									AttivitaAssociaObj attObj = gestAtt.getObjAssociatiFromId(conn, attDatiObj.getIdObjectRif());
									if ( attObj!=null && "Articolo".equals( attObj.getNomeObjectRif()) ) {
										artAnagr = (Articolo)mappaArticoliAnagrafica.get( Integer.parseInt ( attObj.getIdObjectRif() ) );
									}
								}catch(SQLException sqlE) {}
							}
							if ( artAnagr != null ) {
								double qtaArt = attDatiObj.getQta();
								if ( mappaIdArticoloQtaAttivita.get( artAnagr.getId() ) != null ) {
									qtaArt += (Double)mappaIdArticoloQtaAttivita.get( artAnagr.getId() );
								}
								mappaIdArticoloQtaAttivita.put(artAnagr.getId(), qtaArt );
							}
						}
					}
				}
				Iterator iMap = mappaIdArticoloQtaAttivita.keySet().iterator();
				while( iMap.hasNext() ) {
					Integer idArt = (Integer)iMap.next();
					Double qta = (Double)mappaIdArticoloQtaAttivita.get( idArt );
					int posizione = mappaArticoliFattura.size();
					Articolo artAnagr = (Articolo)mappaArticoliAnagrafica.get( idArt );
					ArticoloFattura artFATT = getArticoloFatturaFromArticoloAttivita( conn, artAnagr, qta, posizione, rb );
					artFATT.setIdMagazzino(idMagazzinoPreferito);
					String keyMappa = StringUtility.getKeyMappaArticolo(artFATT.getIdMagazzino(),artFATT.getIdArticolo());
					mappaArticoliFattura.put(keyMappa,artFATT);
				}
			}
		}
		docFATT.setMappaArticoli(mappaArticoliFattura);
		return docFATT;
	}
	
	public boolean deleteIdFatturaInAttivita(Connection conn, int idFattura) {
		boolean retVal = false;
		PreparedStatement stmt = null;
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("UPDATE ").append( StringUtility.getNomeTable("attivita") ).append(" set ");
			sb.append("idDocFatture=? ");
			sb.append("WHERE idDocFatture = ? ");
			stmt = conn.prepareStatement(sb.toString());
			stmt.setInt(1,-1);
			stmt.setInt(2,idFattura);
			int rowsUpdate = stmt.executeUpdate();
			if (rowsUpdate!=0) {
				retVal = true;
			}
		}catch(SQLException sqE) {
			sqE.printStackTrace();
		}
		finally {
			try {
				stmt.close();
				stmt=null;
			}catch( Exception e ) {
				stmt=null;
			}
		}
		return retVal;
	}
	
}
