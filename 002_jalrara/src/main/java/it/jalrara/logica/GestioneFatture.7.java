package it.jalrara.logica;
import it.jalrara.bean.Cliente;
import it.jalrara.bean.Contabile;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Sede;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFatture {

	 
	public  HashMap getMappaReplaceFattura(DocumentoFattura docFATT, ResourceBundle rb){
		 
		HashMap retVal = new HashMap();
		
		if(docFATT!=null){
			retVal.put("{#pagenumber}","<span id='pagenumber'/>");
			retVal.put("{#pagecount}","<span id='pagecount'/>");
			
			retVal.put("{#numeroDoc}",docFATT.getNumero());
			retVal.put("{#annoDoc}",docFATT.getAnno());
					
			retVal.put("{#dataDoc}",StringUtility.getDataFromTimeStamp(docFATT.getData(),"dd-MM-yyyy"));
			
			retVal.put("{#vostroRif}", docFATT.getVostroRiferimento());
			
			retVal.put("{#annotazioni}",docFATT.getAnnotazioni());
			
			//indirizzi
			Sede sedeLegale = (docFATT.getCliente()!=null ? docFATT.getCliente().getSedeLegale() : null);
			retVal.put("{#indirizzoLeg}",(sedeLegale != null ? sedeLegale.getIndirizzo() : "&nbsp;"));
			retVal.put("{#cittaLeg}",(sedeLegale != null ? sedeLegale.getCitta() : "&nbsp;"));
			retVal.put("{#capLeg}",(sedeLegale != null ? sedeLegale.getCap() : "&nbsp;"));
			retVal.put("{#telefonoLeg}",(sedeLegale != null ? sedeLegale.getTelefono() : "&nbsp;"));
			retVal.put("{#provLeg}",(sedeLegale != null ? sedeLegale.getProvincia() : "&nbsp;"));
			retVal.put("{#faxLeg}",(sedeLegale != null ? sedeLegale.getFax() : "&nbsp;"));
			retVal.put("{#mailLeg}",(sedeLegale != null ? sedeLegale.getMail() : "&nbsp;"));
			retVal.put("{#mobileLeg}",(sedeLegale != null ? sedeLegale.getMobile() : "&nbsp;"));
			retVal.put("{#nazioneLeg}",(sedeLegale != null ? sedeLegale.getNazione() : "&nbsp;"));
			retVal.put("{#rifLeg}",(sedeLegale != null ? sedeLegale.getRiferimento() : "&nbsp;"));

			Sede sedeInvio = (docFATT.getCliente()!=null ? docFATT.getCliente().getSedeLegale() : null);
			if(docFATT.getCliente()!=null && docFATT.getCliente().getSedeAmministrativa()!=null
					&& "SI".equals(docFATT.getCliente().getSedeAmministrativa().getInvioDocumenti()))
				sedeInvio = docFATT.getCliente().getSedeAmministrativa();
			
			retVal.put("{#indirizzoInvio}",(sedeInvio != null ? sedeInvio.getIndirizzo() : "&nbsp;"));
			retVal.put("{#cittaInvio}",(sedeInvio != null ? sedeInvio.getCitta() : "&nbsp;"));
			retVal.put("{#capInvio}",(sedeInvio != null ? sedeInvio.getCap() : "&nbsp;"));
			retVal.put("{#telefonoInvio}",(sedeInvio != null ? sedeInvio.getTelefono() : "&nbsp;"));
			retVal.put("{#provInvio}",(sedeInvio != null ? sedeInvio.getProvincia() : "&nbsp;"));
			retVal.put("{#faxInvio}",(sedeInvio != null ? sedeInvio.getFax() : "&nbsp;"));
			retVal.put("{#mailInvio}",(sedeInvio != null ? sedeInvio.getMail() : "&nbsp;"));
			retVal.put("{#mobileInvio}",(sedeInvio != null ? sedeInvio.getMobile() : "&nbsp;"));
			retVal.put("{#nazioneInvio}",(sedeInvio != null ? sedeInvio.getNazione() : "&nbsp;"));
			retVal.put("{#rifInvio}",(sedeInvio != null ? sedeInvio.getRiferimento() : "&nbsp;"));			
			
			//agente
			Fornitore agente = docFATT.getAgente();
			retVal.put("{#codiceAgente}",(agente != null ? agente.getCodice() : "&nbsp;"));
			retVal.put("{#nomeAgente}",(agente != null ? agente.getNome() : "&nbsp;"));
			
			//cliente
			Cliente cliente = docFATT.getCliente();
			retVal.put("{#codiceCli}",(cliente != null ? cliente.getCodice() : "&nbsp;"));
			retVal.put("{#nomeCli}",(cliente != null ? cliente.getNome() : "&nbsp;"));
			retVal.put("{#cognomeCli}",(cliente != null ? cliente.getCognome() : "&nbsp;"));
			retVal.put("{#mailCli}",(cliente != null ? cliente.getMail() : "&nbsp;"));
			
			String strPiva = "";
		    if(cliente != null && !"".equals(cliente.getPartitaIVA()) && !"x".equalsIgnoreCase(cliente.getPartitaIVA()))
		    	strPiva = cliente.getPartitaIVA();
			retVal.put("{#pIVACli}",strPiva);
			
			String strCF = "";
		    if(cliente != null && !"".equals(cliente.getCodiceFiscale()) && !"x".equalsIgnoreCase(cliente.getCodiceFiscale()))
		    	strCF = cliente.getCodiceFiscale();
			retVal.put("{#CFCli}",strCF);
			
			String strPivaOCF = (!"".equals(strPiva) ? strPiva : (!"".equals(strCF) ? strCF : "&nbsp;"));
			
			retVal.put("{#pIVA_CFCli}",strPivaOCF);
			
			String strPec = "";
		    if(cliente != null && !"".equals(cliente.getPec()) && !"x".equalsIgnoreCase(cliente.getPec()))
		    	strPec = cliente.getPec();
			retVal.put("{#pecCli}",strPec);
			
			retVal.put("{#codiceSDICli}",(cliente != null ? cliente.getCodiceSDI() : ""));
			
			
			//contabile
			Contabile contabileCliente = docFATT.getContabile();
			retVal.put("{#bancaCli}",(contabileCliente != null ? contabileCliente.getBanca() : "&nbsp;"));
			retVal.put("{#IBANCli}",(contabileCliente != null ? contabileCliente.getIban() : "&nbsp;"));
			retVal.put("{#abiCli}",(contabileCliente != null ? contabileCliente.getAbi() : "&nbsp;"));
			retVal.put("{#cabcli}",(contabileCliente != null ? contabileCliente.getCab() : "&nbsp;"));			
			
			
			retVal.put("{#condPay}","&nbsp;");			
			if(contabileCliente != null && contabileCliente.getCondizioniPagamento()!=null)
				retVal.put("{#condPay}",contabileCliente.getCondizioniPagamento().getCodice());
			
			
			retVal.put("{#aliquotaCli}","&nbsp;");
			if(contabileCliente != null && contabileCliente.getAliquotaIva()!=null)
				retVal.put("{#aliquotaCli}",contabileCliente.getAliquotaIva().getNome());
			
			//mia contabile
			retVal.put("{#myIBAN}",(docFATT.getMyBanca() != null ? docFATT.getMyBanca().getIban() : "&nbsp;"));
			retVal.put("{#myABI}",(docFATT.getMyBanca() != null ? docFATT.getMyBanca().getAbi() : "&nbsp;"));
			retVal.put("{#myCAB}",(docFATT.getMyBanca() != null ? docFATT.getMyBanca().getCab() : "&nbsp;"));
			retVal.put("{#mySwift}",(docFATT.getMyBanca() != null ? docFATT.getMyBanca().getSwift() : "&nbsp;"));
			
			//pagamenti
			retVal.put("{#dataInizioCalcoloPagamenti}",StringUtility.getDataFromTimeStamp(docFATT.getDataInizioCalcoloPagamenti(),"dd-MM-yyyy HH:mm"));				
			retVal.put("{#speseBolli}",(docFATT.getSpeseBolli() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getSpeseBolli())));
			retVal.put("{#aliquotaIvaSpeseBolli}",(docFATT.getAliquotaIvaSpeseBolli()!=null ? docFATT.getAliquotaIvaSpeseBolli().getNome() : "&nbsp;"));
			retVal.put("{#speseBancarie}",(docFATT.getSpeseBancarie() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getSpeseBancarie())));
		    retVal.put("{#aliquotaIvaSpeseBancarie}",(docFATT.getAliquotaIvaSpeseBancarie()!=null ? docFATT.getAliquotaIvaSpeseBancarie().getNome() : "&nbsp;"));
			retVal.put("{#speseTrasporto}",(docFATT.getSpeseTrasporto() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getSpeseTrasporto())));
			retVal.put("{#aliquotaIvaSpeseTrasporto}",(docFATT.getAliquotaIvaSpeseTrasporto()!=null ? docFATT.getAliquotaIvaSpeseTrasporto().getNome() : "&nbsp;"));
			retVal.put("{#speseAccessorie}",(docFATT.getSpeseAccessorie() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getSpeseAccessorie())));
			retVal.put("{#aliquotaIvaSpeseAccessorie}",(docFATT.getAliquotaIvaSpeseAccessorie()!=null ? docFATT.getAliquotaIvaSpeseAccessorie().getNome() : "&nbsp;"));
			retVal.put("{#scontoSuDoc}",(docFATT.getScontoSuFattura() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getScontoSuFattura())));
			retVal.put("{#scontoSuDocDouble}",(docFATT.getScontoSuFattura() < 0 ? Double.toString(0) : Double.toString(docFATT.getScontoSuFattura())));
			
			retVal.put("{#scontoSuPagamento}",(docFATT.getScontoSuPagamento() < 0 ? StringUtility.getStrFromDouble(0.0) : StringUtility.getStrFromDouble(docFATT.getScontoSuPagamento())));
			retVal.put("{#scontoSuPagamentoDouble}",(docFATT.getScontoSuPagamento() < 0 ? Double.toString(0) : Double.toString(docFATT.getScontoSuPagamento())));
			
			retVal.put("{#acconto}",(docFATT.getAcconto() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getAcconto())));
			retVal.put("{#omaggio}",(docFATT.getOmaggio() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getOmaggio())));
			retVal.put("{#reso}",(docFATT.getReso() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getReso())));
			
			retVal.put("{#ritenutaDiAcconto}",(docFATT.getRitenutaDiAcconto() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getRitenutaDiAcconto())));
			
			retVal.put("{#contributoIntegrativoPerc}",(docFATT.getContributoIntegrativo() < 0 ? "&nbsp;" : StringUtility.getStrFromDouble(docFATT.getContributoIntegrativo())));
			retVal.put("{#aliquotaIvaContributoIntegrativo}",(docFATT.getAliquotaIvaContributoIntegrativo()!=null ? docFATT.getAliquotaIvaContributoIntegrativo().getNome() : "&nbsp;"));
			
			
			if( "ACCOMPAGNATORIA".equals(docFATT.getTipo()) ){
				retVal.put("{#porto}",(docFATT.getPorto() != null ? docFATT.getPorto().getNome() : ""));
				retVal.put("{#causaleMagazzino}",(docFATT.getCausaleMagazzino()!=null ? docFATT.getCausaleMagazzino().getNome() : "&nbsp;"));

				//indirizzo destinazione
				Sede sedeDest = docFATT.getSedeDestinazione();
				retVal.put("{#indirizzoDest}",(sedeDest != null ? sedeDest.getIndirizzo() : "&nbsp;"));
				retVal.put("{#cittaDest}",(sedeDest != null ? sedeDest.getCitta() : "&nbsp;"));
				retVal.put("{#capDest}",(sedeDest != null ? sedeDest.getCap() : "&nbsp;"));
				retVal.put("{#telefonoDest}",(sedeDest != null ? sedeDest.getTelefono() : "&nbsp;"));
				retVal.put("{#provDest}",(sedeDest != null ? sedeDest.getProvincia() : "&nbsp;"));
				retVal.put("{#faxDest}",(sedeDest != null ? sedeDest.getFax() : "&nbsp;"));
				retVal.put("{#mailDest}",(sedeDest != null ? sedeDest.getMail() : "&nbsp;"));
				retVal.put("{#mobileDest}",(sedeDest != null ? sedeDest.getMobile() : "&nbsp;"));
				retVal.put("{#nazioneDest}",(sedeDest != null ? sedeDest.getNazione() : "&nbsp;"));
				retVal.put("{#rifDest}",(sedeDest != null ? sedeDest.getRiferimento() : "&nbsp;"));
				
				
				retVal.put("{#numeroColli}",docFATT.getNumeroColli());
				retVal.put("{#PesoTotale}",docFATT.getPesoTotale());
				
				retVal.put("{#nomeTrasp}","&nbsp;");
				retVal.put("{#cognomeTrasp}","&nbsp;");
				retVal.put("{#numAlboTrasp}","&nbsp;");
				retVal.put("{#pivaTrasp}","&nbsp;");
				retVal.put("{#indirizzoTrasp}","&nbsp;");
				retVal.put("{#cittaTrasp}","&nbsp;");
				retVal.put("{#capTrasp}","&nbsp;");
				retVal.put("{#telefonoTrasp}","&nbsp;");
				retVal.put("{#provTrasp}","&nbsp;");
				retVal.put("{#faxTrasp}","&nbsp;");
				retVal.put("{#mailTrasp}","&nbsp;");
				retVal.put("{#mobileTrasp}","&nbsp;");
				retVal.put("{#nazioneTrasp}","&nbsp;");
				retVal.put("{#rifTrasp}","&nbsp;");
				retVal.put("{#tipoTrasp}","&nbsp;");
				
				int idVettore = (docFATT.getVettore() != null ? docFATT.getVettore().getId(): -1);
				try{					
					if(idVettore==-2){
						retVal.put("{#nomeTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.mittente", "&nbsp;"));
						retVal.put("{#tipoTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.mittente", "&nbsp;"));
					}else if(idVettore==-3){
						retVal.put("{#nomeTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.destinatario", "&nbsp;"));
						retVal.put("{#tipoTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.destinatario", "&nbsp;"));						
					}else if( idVettore > 0 && docFATT.getVettore() != null){
						retVal.put("{#nomeTrasp}",docFATT.getVettore().getNome());
						retVal.put("{#cognomeTrasp}",docFATT.getVettore().getCognome());
						retVal.put("{#numAlboTrasp}",docFATT.getVettore().getNumIscrizioneAlbo());
						retVal.put("{#pivaTrasp}",docFATT.getVettore().getPartitaIVA());
						retVal.put("{#tipoTrasp}",StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.vettore", "&nbsp;"));
						
						if(docFATT.getVettore().getSede()!=null){
							retVal.put("{#indirizzoTrasp}",docFATT.getVettore().getSede().getIndirizzo());
							retVal.put("{#cittaTrasp}",docFATT.getVettore().getSede().getCitta());
							retVal.put("{#capTrasp}",docFATT.getVettore().getSede().getCap());
							retVal.put("{#telefonoTrasp}",docFATT.getVettore().getSede().getTelefono());
							retVal.put("{#provTrasp}",docFATT.getVettore().getSede().getProvincia());
							retVal.put("{#faxTrasp}",docFATT.getVettore().getSede().getFax());
							retVal.put("{#mailTrasp}",docFATT.getVettore().getSede().getMail());
							retVal.put("{#mobileTrasp}",docFATT.getVettore().getSede().getMobile());
							retVal.put("{#nazioneTrasp}",docFATT.getVettore().getSede().getNazione());
							retVal.put("{#rifTrasp}",docFATT.getVettore().getSede().getRiferimento());
						}
					}
				}catch(Exception e){
					
				}
				
				
				String strPivaAlboTrasp = "&nbsp;";
				if(!"&nbsp;".equals(retVal.get("{#numAlboTrasp}"))){
					strPivaAlboTrasp = StringUtility.getStrLocale(rb,"getInfoTrasportatoreDDT.n_Albo", "") + " :" + retVal.get("{#numAlboTrasp}");
				}
				if(!"&nbsp;".equals(retVal.get("{#pivaTrasp}"))){
					strPivaAlboTrasp += " p.iva: "+ retVal.get("{#pivaTrasp}");
				}
				retVal.put("{#strPivaAlboTrasp}",strPivaAlboTrasp);
				
				
				
				
				
				retVal.put("{#dataPartenzaTr}","&nbsp;");				
				if(idVettore!=-1){
					String dataCheck = StringUtility.getDataFromTimeStamp(docFATT.getDataPartenza(), "HH:mm");
					if( "00:00".equals(dataCheck) ){
						retVal.put("{#dataPartenzaTr}",StringUtility.getDataFromTimeStamp(docFATT.getDataPartenza(),"dd-MM-yyyy"));
					}else{
						retVal.put("{#dataPartenzaTr}",StringUtility.getDataFromTimeStamp(docFATT.getDataPartenza(),"dd-MM-yyyy HH:mm"));
					}	
				}
				
				
				retVal.put("{#imballo}",(docFATT.getImballo() != null ? docFATT.getImballo().getNome() : "&nbsp;"));
			}	
			
		}//fine if docFatt null		

		return retVal;
	}
	
	public  HashMap getElencoInfoDocumentoFATTGiaPresenti(Connection conn, DocumentoFattura documentoFATT, ResourceBundle rb) throws SQLException{
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT numero ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fatture")).append(" ");
			sb.append("WHERE ( ");
			sb.append("numero = ? and anno = ?  ");
			LinkedList listaTipiFiltro = new LinkedList();
			if( "NOTACREDITO".equals(documentoFATT.getTipo()) || "STANDARD".equals(documentoFATT.getTipo())){
				listaTipiFiltro.add("STANDARD");
				listaTipiFiltro.add("NOTACREDITO");
				listaTipiFiltro.add("ACCOMPAGNATORIA");
			}
			else if( "PREVENTIVO".equals(documentoFATT.getTipo()))
				listaTipiFiltro.add("PREVENTIVO");
			else if( "ORDINE".equals(documentoFATT.getTipo()))
				listaTipiFiltro.add("ORDINE");
			else if( "CONSUNTIVO".equals(documentoFATT.getTipo()))
				listaTipiFiltro.add("CONSUNTIVO");	
			if(!listaTipiFiltro.isEmpty())
				sb.append("and ").append( StringUtility.getSQLString("tipo", listaTipiFiltro, false, false)).append(" ");
			
			sb.append(" ) and id != ? ");

			sth = conn.prepareStatement(sb.toString());
			sth.setString(1, documentoFATT.getNumero());
			sth.setString(2, documentoFATT.getAnno());
			sth.setInt(3, documentoFATT.getId());

			rs = sth.executeQuery();
			if(rs.next()){
				if(documentoFATT.getNumero().equalsIgnoreCase(rs.getString("numero"))){
					String msg = StringUtility.getStrLocale(rb, "gestFattura.numero", "");
					retVal.put("numeroFattura", msg);					
				}
			}
			
		}finally{
			try {
				sth.close();
	        } catch(Exception ec) {
	        	sth = null; 
	        }finally{
	        	sth = null;
	        }
			
			try {
				rs.close();
	        } catch(Exception ec) {
	        	rs = null; 
	        }finally{
	        	rs = null;
	        }
		}
		return retVal;
	}	
	
	
	
}
