package it.jalrara.logica;
import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

public class GestioneFattureXML
{


	   public HashMap getElencoInfoDatiGeneraliDocumentoNonValidi(Connection conn,GestioneConfigurazione gestCong,DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento datiGeneraliDocumento, String prefix,ResourceBundle rb)
	   {
		  HashMap retVal = new HashMap();
		  if("".equals(datiGeneraliDocumento.getTipoDocumento()))
			  retVal.put(prefix+".TipoDocumento",StringUtility.getStrLocale(rb,"checkFattXml.mancaTipoDocumento",""));
		  else if(!gestCong.getElencoTipoDocumento(null).containsKey(datiGeneraliDocumento.getTipoDocumento()))
			  retVal.put(prefix+".TipoDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoTipoDocumento",""));
		  if("".equals(datiGeneraliDocumento.getDivisa())||(datiGeneraliDocumento.getDivisa().length() > 3))
			  retVal.put(prefix+".Divisa",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoDivisa",""));
		  if("".equals(datiGeneraliDocumento.getData())||!"".equals(StringUtility.getDataFromTimeStamp(datiGeneraliDocumento.getData(),"yyyy-MM-dd")))
			  retVal.put(prefix+".Data",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoData",""));
		  if("".equals(datiGeneraliDocumento.getNumero())||(datiGeneraliDocumento.getNumero().length() > 20))
			  retVal.put(prefix+".Numero",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoNumero",""));
		  if(!StringUtility.isVuoto(datiGeneraliDocumento.getDatiRitenuta()))
		  {
			  if("".equals(datiGeneraliDocumento.getDatiRitenuta().getTipoRitenuta()))
				  retVal.put(prefix+".TipoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.mancaTipoRitenuta",""));
			  else if(!gestCong.getElencoTipoRitenuta().containsKey(datiGeneraliDocumento.getDatiRitenuta().getTipoRitenuta()))
				  retVal.put(prefix+".TipoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoTipoRitenuta",""));
			  String strImporto=null;
			  try
			  {
				  strImporto = StringUtility.getStrFromDouble(datiGeneraliDocumento.getDatiRitenuta().getImportoRitenuta().doubleValue(), 2,".","");
			  }
			  catch (Exception e){}
			  if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strImporto)||(strImporto==null)||(strImporto.length() < 4)||(strImporto.length() > 15))
				  retVal.put(prefix+".ImportoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoImportoRitenuta",""));
			  String strAliquota=null;
			  try
			  {
				  strAliquota = StringUtility.getStrFromDouble(datiGeneraliDocumento.getDatiRitenuta().getAliquotaRitenuta().doubleValue(), 2,".","");
			  }
			  catch (Exception e){}
			  if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strAliquota)||(strAliquota==null)||(strAliquota.length() < 4)||(strAliquota.length() > 6))
				  retVal.put(prefix+".AliquotaRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoAliquotaRitenuta",""));
			  if("".equals(datiGeneraliDocumento.getDatiRitenuta().getCausalePagamento()))
				  retVal.put(prefix+".CausalePagamentoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.mancaCausalePagamentoRitenuta",""));
			  else if(datiGeneraliDocumento.getDatiRitenuta().getCausalePagamento().length() > 2)
				  retVal.put(prefix+".CausalePagamentoRitenuta",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCausalePagamentoRitenuta",""));			  
		  }
		  if(!StringUtility.isVuoto(datiGeneraliDocumento.getDatiBollo()) && !"".equals(datiGeneraliDocumento.getDatiBollo().getBolloVirtuale()) && "SI".equalsIgnoreCase(datiGeneraliDocumento.getDatiBollo().getBolloVirtuale()))
		  {
			  if(!"".equals(datiGeneraliDocumento.getDatiBollo().getBolloVirtuale()))
			  {
				  String strImporto=null;
				  try
				  {
					  strImporto = StringUtility.getStrFromDouble(datiGeneraliDocumento.getDatiBollo().getImportoBollo().doubleValue(), 2,".","");
				  }
				  catch (Exception e){}
				  if(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strImporto)||(strImporto==null)||(strImporto.length() < 4)||(strImporto.length() > 15))
					  retVal.put(prefix+".BolloVirtuale",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoImportoBolloVirtuale",""));
			  }			 
		  }
		  
		  if((datiGeneraliDocumento.getListaDatiCassaPrevidenziale() != null) && !datiGeneraliDocumento.getListaDatiCassaPrevidenziale().isEmpty())
		  {
		  		int idx = 1;
		  		Iterator i = datiGeneraliDocumento.getListaDatiCassaPrevidenziale().iterator();
		  		while(i.hasNext())
		  		{
		  			DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale datiCassaPrev = (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.DatiCassaPrevidenziale)i.next();
		  			HashMap retValCP = getElencoInfoCassaPrevidenzialeNonValidi(conn, gestCong, datiCassaPrev, prefix+".CassaPrevidenziale", rb);
		  			if(!retValCP.isEmpty())
		  				retVal.put(prefix+".CassaPrevidenziale_"+idx,retValCP);
				  idx ++;
		  		}
		  }
		  if((datiGeneraliDocumento.getListaScontoMaggiorazione() !=  null) && !datiGeneraliDocumento.getListaScontoMaggiorazione().isEmpty())
		  {
		  		int idx = 1;
		  		Iterator i = datiGeneraliDocumento.getListaScontoMaggiorazione().iterator();
		  		while(i.hasNext())
		  		{
		  			HashMap retValSM = new HashMap();
		  			DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione scontoMagg = (DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiGeneraliDocumento.ScontoMaggiorazione)i.next();
		  			if((scontoMagg == null)||"".equals(scontoMagg.getTipo())||!gestCong.getElencoTipoScontoMaggiorazione().containsKey(scontoMagg.getTipo()))
		  				retValSM.put(prefix+".ScontoMaggiorazione.Tipo",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoTipoScontoMaggiorazione",""));
		  			String strPercentuale=null;
		  			try
		  			{
		  				strPercentuale = StringUtility.getStrFromDouble(scontoMagg.getPercentuale().doubleValue(), 2,".","");
		  			}
		  			catch (Exception e){}
		  			if ((strPercentuale!=null)&&((strPercentuale.length() < 4)||(strPercentuale.length() > 6)||(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strPercentuale))))
		  				retValSM.put(prefix+".ScontoMaggiorazione.Percentuale",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoPercentualeScontoMaggiorazione",""));
		  			String strImporto=null;
		  			try
		  			{
		  				strImporto = StringUtility.getStrFromDouble(scontoMagg.getImporto().doubleValue(), 2,".","");
		  			}
		  			catch (Exception e){}
		  			if((strImporto!=null)&&((strImporto.length() < 4)||(strImporto.length() > 15)||(StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strImporto))))
		  				retValSM.put(prefix+".ScontoMaggiorazione.Importo",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoImportoScontoMaggiorazione",""));
		  			if(!retValSM.isEmpty())
		  				retVal.put(prefix+".ScontoMaggiorazione_"+idx,retValSM);
				  idx ++;				  
		  		}
		  }  
		  String strImportoTotaleDoc=null;
		  try
		  {
			  strImportoTotaleDoc = StringUtility.getStrFromDouble(datiGeneraliDocumento.getImportoTotaleDocumento().doubleValue(), 2,".","");
		  }
		  catch (Exception e){}
		  if((strImportoTotaleDoc!=null)&&((strImportoTotaleDoc.length() < 4)||(strImportoTotaleDoc.length() > 15)||StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strImportoTotaleDoc)))
			  retVal.put(prefix+".ImportoTotaleDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoImportoTotaleDocumento",""));
		  
		  String strArrotondamento=null;
		  try
		  {
			  strArrotondamento = StringUtility.getStrFromDouble(datiGeneraliDocumento.getArrotondamento().doubleValue(), 2,".","");
		  }
		  catch (Exception e){}
		  if((strArrotondamento!=null)&&((strArrotondamento.length() < 4)||(strArrotondamento.length() > 15)||StringUtility.getStrFromDouble(Utility.DOUBLE_VAL_ERR.doubleValue(),2).equals(strArrotondamento)))
			  retVal.put(prefix+".Arrotondamento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoArrotondamento",""));
		  if((datiGeneraliDocumento.getListaCausale() != null) && !datiGeneraliDocumento.getListaCausale().isEmpty())
		  {
		  		Iterator i = datiGeneraliDocumento.getListaCausale().iterator();
		  		while(i.hasNext())
		  		{
					String causale = (String)i.next();
					if((causale != null) && !"".equals(causale) && (causale.length() > 200))
						retVal.put(prefix+".Causale",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCausale",""));
		  		}
		  }
		  if(!"".equals(datiGeneraliDocumento.getArt73()) && !"SI".equalsIgnoreCase(datiGeneraliDocumento.getArt73()))
			  retVal.put(prefix+".Art73",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoArt73",""));  
		  return(retVal);
	   }


	   
	   public HashMap getElencoInfoDatiOrdineAcquistoNonValidi(Connection conn,GestioneConfigurazione gestCong,DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiOrdineAcquisto ordineAcquisto, String prefix,ResourceBundle rb)
	   {
		  HashMap retVal = new HashMap();
		  if(!StringUtility.isVuoto(ordineAcquisto))
		  {
			  LinkedList<Integer> listaRiferimentoNumeroLinea = ordineAcquisto.getListaRiferimentoNumeroLinea();
			  if(listaRiferimentoNumeroLinea != null)
			  {
				  for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++)
				  {
					  String strRiferimentoNumeroLinea=null;
					  try
					  {
						  strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i.intValue()));
					  }
					  catch (Exception e){}
					  if(Integer.toString(Utility.INT_VAL_ERR.intValue()).equals(strRiferimentoNumeroLinea)||(strRiferimentoNumeroLinea!=null && strRiferimentoNumeroLinea.length() > 4))
						  retVal.put(prefix+".RifNumeroLinea",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoRifNumeroLineaDatiOrdineAcquisto",""));
				  }	  
			  }
			  if("".equals(ordineAcquisto.getIdDocumento())||(ordineAcquisto.getIdDocumento().length() > 20))
				  retVal.put(prefix+".IdDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoIdDocumentoOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getData())&&!"".equals(StringUtility.getDataFromTimeStamp(ordineAcquisto.getData(),"yyyy-MM-dd")))
				  retVal.put(prefix+".Data",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoDataOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getNumItem())&&(ordineAcquisto.getNumItem().length() > 20))
				  retVal.put(prefix+".NumItem",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoNumItemOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getCodiceCommessaConvenzione())&&(ordineAcquisto.getCodiceCommessaConvenzione().length() > 100))
				  retVal.put(prefix+".CodiceCommessaConvenzione",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCommessaConvenzioneOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getCodiceCIG())&&(ordineAcquisto.getCodiceCIG().length() > 100))
				  retVal.put(prefix+".CodiceCIG",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCIGOrdineAcquisto",""));
			  if(!"".equals(ordineAcquisto.getCodiceCUP())&&(ordineAcquisto.getCodiceCUP().length() > 100))
				  retVal.put(prefix+".CodiceCUP",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCUPOrdineAcquisto",""));
		  }	  
		  return(retVal);
	   }

	
	   public HashMap getElencoInfoDatiContrattoNonValidi(Connection conn,GestioneConfigurazione gestCong,DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiContratto contratto, String prefix,ResourceBundle rb)
	   {
		  HashMap retVal = new HashMap();
		  if(!StringUtility.isVuoto(contratto))
		  {
			  LinkedList<Integer> listaRiferimentoNumeroLinea = contratto.getListaRiferimentoNumeroLinea();
			  if(listaRiferimentoNumeroLinea != null)
			  {
			  		for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++)
			  		{
			  			String strRiferimentoNumeroLinea=null;
			  			try
			  			{
			  				strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i.intValue()));
						}
			  			catch (Exception e){}
			  			if(Integer.toString(Utility.INT_VAL_ERR.intValue()).equals(strRiferimentoNumeroLinea)||(strRiferimentoNumeroLinea!=null && strRiferimentoNumeroLinea.length() > 4))
							retVal.put(prefix+".RifNumeroLinea",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoRifNumeroLineaDatiContratto",""));
			  		}	  
			  }
			  if("".equals(contratto.getIdDocumento())||(contratto.getIdDocumento().length() > 20))
				  retVal.put(prefix+".IdDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoIdDocumentoContratto",""));
			  if(!"".equals(contratto.getData())&&!"".equals(StringUtility.getDataFromTimeStamp(contratto.getData(),"yyyy-MM-dd")))
				  retVal.put(prefix+".Data",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoDataContratto",""));
			  if(!"".equals(contratto.getNumItem())&&(contratto.getNumItem().length() > 20))
				  retVal.put(prefix+".NumItem",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoNumItemContratto",""));
			  if(!"".equals(contratto.getCodiceCommessaConvenzione())&&(contratto.getCodiceCommessaConvenzione().length() > 100))
				  retVal.put(prefix+".CodiceCommessaConvenzione",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCommessaConvenzioneContratto",""));
			  if(!"".equals(contratto.getCodiceCIG())&&(contratto.getCodiceCIG().length() > 100))
				  retVal.put(prefix+".CodiceCIG",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCIGContratto",""));
			  if(!"".equals(contratto.getCodiceCUP())&&(contratto.getCodiceCUP().length() > 100))
				  retVal.put(prefix+".CodiceCUP",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCUPContratto",""));
		  }	  
		  return(retVal);
	   }
	   
	   
	   public HashMap getElencoInfoDatiConvenzioneNonValidi(Connection conn,GestioneConfigurazione gestCong,DocFattXML.FatturaElettronicaBody.DatiGenerali.DatiConvenzione convenzione, String prefix,ResourceBundle rb)
	   {
		  HashMap retVal = new HashMap();
		  if(!StringUtility.isVuoto(convenzione))
		  {
			  LinkedList<Integer> listaRiferimentoNumeroLinea = convenzione.getListaRiferimentoNumeroLinea();
			  if(listaRiferimentoNumeroLinea != null)
			  {
			  		for(Integer i=0; i<listaRiferimentoNumeroLinea.size(); i++)
			  		{
			  			String strRiferimentoNumeroLinea=null;
			  			try
			  			{
			  				strRiferimentoNumeroLinea = Integer.toString(listaRiferimentoNumeroLinea.get(i.intValue()));
						}
			  			catch (Exception e){}
			  			if(Integer.toString(Utility.INT_VAL_ERR.intValue()).equals(strRiferimentoNumeroLinea)||(strRiferimentoNumeroLinea!=null && strRiferimentoNumeroLinea.length() > 4))
							retVal.put(prefix+".RifNumeroLinea",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoRifNumeroLineaDatiConvenzione",""));
			  		}	  
			  }			  
			  if("".equals(convenzione.getIdDocumento())||(convenzione.getIdDocumento().length() > 20))
				  retVal.put(prefix+".IdDocumento",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoIdDocumentoConvenzione",""));
			  if(!"".equals(convenzione.getData())&&!"".equals(StringUtility.getDataFromTimeStamp(convenzione.getData(),"yyyy-MM-dd")))
				  retVal.put(prefix+".Data",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoDataConvenzione",""));
			  if(!"".equals(convenzione.getNumItem())&&(convenzione.getNumItem().length() > 20))
				  retVal.put(prefix+".NumItem",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoNumItemConvenzione",""));
			  if(!"".equals(convenzione.getCodiceCommessaConvenzione())&&(convenzione.getCodiceCommessaConvenzione().length() > 100))
				  retVal.put(prefix+".CodiceCommessa",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCommessaConvenzione",""));
			  if(!"".equals(convenzione.getCodiceCIG())&&(convenzione.getCodiceCIG().length() > 100))
				  retVal.put(prefix+".CodiceCIG",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCIGConvenzione",""));
			  if(!"".equals(convenzione.getCodiceCUP())&&(convenzione.getCodiceCUP().length() > 100))
				  retVal.put(prefix+".CodiceCUP",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoCodiceCUPConvenzione",""));
		  }	  
		  return(retVal);
	   }
	   
}
