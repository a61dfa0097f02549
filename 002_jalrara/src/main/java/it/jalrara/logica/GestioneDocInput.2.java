package it.jalrara.logica;

import it.jalrara.bean.Cliente;
import it.jalrara.bean.DocumentoInput;
import it.jalrara.bean.DocumentoInputScadenze;
import it.jalrara.bean.Fornitore;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

public class GestioneDocInput 
{
	/**
	 * Carica e restituisce la lista contenente gli ID e altri parametri degli oggetti rispondenti al filtro
	 * o tutti gli oggetti se il filtro non è inizializzato (Statement risultante: SELECT id, ..., FROM [nomeTable]).
	 * 
	 * @param conn	Connessione DB
	 * @param docInSearch	Bean di ricerca  
	 * @param utente	Utente collegato (per ricerche limitate solo agli DocInput o contatti visibili). Se utente è null non effettua il filtro sugli utenti visibili.
	 * @param operatore	Operatore per la ricerca ("and", "or")
	 * @param orderBy	Stringa relativa il parametro di ordinamento da usare nella clausola order by
	 * @return Lista di tipo  <b>LinkedList</b> contenente i DocInput trovati
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public LinkedList getElencoIdDocInput(Connection conn,DocumentoInput docInSearch, Utente utente, String operatore,String orderBy) throws SQLException
	{	
		PreparedStatement sth=null;
		ResultSet rs=null;
		LinkedList retVal=new LinkedList();
		
		try
		{		
			LinkedList listaIdUtentiVisibili=null;
			boolean viewCliente=utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
			boolean viewFornitore=utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;
			
			if (utente!=null)
			{
				GestioneUtente gestUtente=new GestioneUtente();
				listaIdUtentiVisibili=gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			}			
			
			StringBuilder sb=new StringBuilder();
			//valori dei range di date, passati come parametri dello statement
			LinkedList<String> parametriSQL=new LinkedList<String>();
			sb.append("SELECT DOCIN.id as id, DOCIN.tipoContatto as tipoContatto, DOCIN.owner as owner ");
						
			sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" AS DOCIN ");
			if (docInSearch!=null)
			{
				//verifica se join esterno da fare con tabella docinput scadenze
				boolean usoTabellaScadenze=false;
				if (docInSearch.getListaDocScadenze()!=null)
				{
					DocumentoInputScadenze docScadSearch=(DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docInSearch.getListaDocScadenze());
					if (docScadSearch!=null)
					{
						if (docScadSearch.getMyBanca()!=null && docScadSearch.getMyBanca().getId()!=-1) usoTabellaScadenze=true; 
						if (docScadSearch.getDataScadenza()!=null && !"".equals(docScadSearch.getDataScadenza())) usoTabellaScadenze=true;
						if (docScadSearch.getDataEvaso()!=null && !"".equals(docScadSearch.getDataEvaso())) usoTabellaScadenze=true;
					}
				}	
				if (usoTabellaScadenze)
				{
					sb.append(" LEFT OUTER JOIN ").append(StringUtility.getNomeTable("docInputscad")).append(" AS SCA ");
					sb.append(" ON DOCIN.id=SCA.idDocInput ");
				}
				
				if ("and".equalsIgnoreCase(operatore)) sb.append("WHERE 1=1 "); else sb.append("WHERE 1!=1 ");
				
				String filtroNomeObjectRif=docInSearch.getNomeObjectRif()!=null?docInSearch.getNomeObjectRif():"";
				if (!"".equals(filtroNomeObjectRif))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("DOCIN.nomeObjectRif", filtroNomeObjectRif, false,false));
					
					String filtroIdObjectRif=docInSearch.getIdObjectRif()!=-1?Integer.toString(docInSearch.getIdObjectRif()):"";
					if (!"".equals(filtroIdObjectRif))
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("DOCIN.idObjectRif", filtroIdObjectRif, false,false));
					}
				}
				
				String filtroCodiceDoc=docInSearch.getCodiceDoc()!=null?docInSearch.getCodiceDoc():"";
				if (!"".equals(filtroCodiceDoc))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("DOCIN.codiceDoc", "%"+filtroCodiceDoc+"%", false,false));
				}
				
				String filtroDataEmissione=docInSearch.getDataEmissione()!=null?docInSearch.getDataEmissione():"";
				if (!"".equals(filtroDataEmissione))
				{
					if (filtroDataEmissione.contains("-"))
					{
						String[] strTmp=filtroDataEmissione.split("-");
						String fData1=strTmp.length>0?strTmp[0]:"";
						String fData2=strTmp.length>1?strTmp[1]:"";
						
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						
						if ("".equals(fData1))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(DOCIN.dataEmissione/1000) >= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData1);
						}
						
						sb.append(" and ");
						
						if ("".equals(fData2))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(DOCIN.dataEmissione/1000) <= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData2);
						}
						
						sb.append(" ) ");
					}
					else
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("DOCIN.dataEmissione", filtroDataEmissione, false,false));
					}
				}
				
				String filtroIdContatto="";
				String filtroTipoContatto="";
				if (docInSearch.getContatto()!=null)
				{
					if (docInSearch.getContatto() instanceof Cliente)
					{
						filtroTipoContatto="Cliente";
						filtroIdContatto=Integer.toString(((Cliente)docInSearch.getContatto()).getId());
					}
					else
					if (docInSearch.getContatto() instanceof Fornitore)
					{
						filtroTipoContatto="Fornitore";
						filtroIdContatto=Integer.toString(((Fornitore)docInSearch.getContatto()).getId());	
					}
				}
				
				if (!"".equals(filtroIdContatto) && !"".equals(filtroTipoContatto)) 
				{
					sb.append(" ").append(operatore).append(" ");					
					sb.append(" ( ");
					sb.append(StringUtility.getSQLString("DOCIN.tipoContatto", filtroTipoContatto, false,false));
					sb.append(" and ");					
					sb.append(StringUtility.getSQLString("DOCIN.idContatto", filtroIdContatto, true,false)).append(" ");
					sb.append(" ) ");					
				}
								
				String filtroDescrizione=docInSearch.getDescrizione()!=null?docInSearch.getDescrizione():"";
				if (!"".equals(filtroDescrizione))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("DOCIN.descrizione", "%"+filtroDescrizione+"%", false,false));
				}
				
				//aggiunta gestione parametri lista banche (gestione locale in mappa)
				if (docInSearch.getListaDocScadenze()!=null)
				{
					DocumentoInputScadenze docScadSearch=(DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docInSearch.getListaDocScadenze());
					if (docScadSearch!=null)
					{
						if (docScadSearch.getMyBanca()!=null && docScadSearch.getMyBanca().getId()!=-1) 
						{
							String filtroMyBanca=Integer.toString(docScadSearch.getMyBanca().getId());					
							sb.append(" ").append(operatore).append(" ");
							sb.append(StringUtility.getSQLString("SCA.idBanca", filtroMyBanca, false,false));
						}
					}
				}
				
				String filtroDataScad="";
				if (docInSearch.getListaDocScadenze()!=null)
				{
					DocumentoInputScadenze docScadSearch=(DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docInSearch.getListaDocScadenze());
					filtroDataScad=docScadSearch!=null && docScadSearch.getDataScadenza()!=null?docScadSearch.getDataScadenza():"";
				}
								
				if (!"".equals(filtroDataScad))
				{
					if (filtroDataScad.contains("-"))
					{
						String[] strTmp=filtroDataScad.split("-");
						String fData1=strTmp.length>0?strTmp[0]:"";
						String fData2=strTmp.length>1?strTmp[1]:"";
						
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						
						if ("".equals(fData1))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(SCA.dataScadenza/1000) >= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData1);
						}
						
						sb.append(" and ");
						
						if ("".equals(fData2))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(SCA.dataScadenza/1000) <= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData2);
						}
						
						sb.append(" ) ");
					}
					else
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("SCA.dataScadenza", filtroDataScad, false,false));
					}
				}
				
				String filtroDataEvaso="";
				if (docInSearch.getListaDocScadenze()!=null)
				{
					DocumentoInputScadenze docScadSearch=(DocumentoInputScadenze) Utility.getFirstObjectFromMappa(docInSearch.getListaDocScadenze());
					filtroDataEvaso=docScadSearch!=null && docScadSearch.getDataEvaso()!=null?docScadSearch.getDataEvaso():"";
				}
								
				if (!"".equals(filtroDataEvaso))
				{
					if (filtroDataEvaso.contains("-"))
					{
						String[] strTmp=filtroDataEvaso.split("-");
						String fData1=strTmp.length>0?strTmp[0]:"";
						String fData2=strTmp.length>1?strTmp[1]:"";
						
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						
						if ("".equals(fData1) && "".equals(fData2))
							sb.append("SCA.dataEvaso is NULL or SCA.dataEvaso='' ");
						else
						{
							if ("".equals(fData1))
								sb.append("1=1 ");
							else
							{
								sb.append("FROM_UNIXTIME(SCA.dataEvaso/1000) >= FROM_UNIXTIME(").append("?/1000) ");
								parametriSQL.add(fData1);
							}
							
							sb.append(" and ");
							
							if ("".equals(fData2))
								sb.append("1=1 ");
							else
							{
								sb.append("FROM_UNIXTIME(SCA.dataEvaso/1000) <= FROM_UNIXTIME(").append("?/1000) ");
								parametriSQL.add(fData2);
							}
						}
						
						sb.append(" ) ");
					}
					else
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("SCA.dataEvaso", filtroDataEvaso, false,false));
					}
				}
			}
				
			sb.append(" GROUP BY DOCIN.id ");
			
			if (orderBy!=null && !"".equals(orderBy))
				sb.append(" order by ").append(orderBy);
			else
				sb.append(" order by id desc ");
			
			sth=conn.prepareStatement(sb.toString());
			int indiceParametro=1;
			for (String parametro : parametriSQL) sth.setString(indiceParametro++, parametro);
			
			rs=sth.executeQuery();
			while (rs.next())
			{
				String owner=rs.getString("owner");
				int idDoc=rs.getInt("id");
				String tipoContatto=rs.getString("tipoContatto");
				
				boolean salvaID=true;
				
				//check sugli utenti (fase post query)
				if (listaIdUtentiVisibili!=null && !StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner))
					salvaID=false;
				
				//check sulle permission (fase post query)				
				if ("Cliente".equals(tipoContatto))
				{
					if (!viewCliente) salvaID=false;
				}
				else
				if ("Fornitore".equals(tipoContatto))
				{
					if (!viewFornitore) salvaID=false;
				}
				
				if (salvaID)
				{
					retVal.add(idDoc);
				}				
			}
			
			//Ricerca per lista centri di costo associata al documento
			if (docInSearch!=null && docInSearch.getListaDocCentriCosto()!=null)
			{
				LinkedList listaIdDocFromCentriFiltrati=getElencoIdDocInFromListaIDCentroCosto(conn,new LinkedList(docInSearch.getListaDocCentriCosto().keySet()),utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromCentriFiltrati);
			}
		}
		finally
		{
			try{sth.close(); sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
			try{rs.close(); rs=null;}catch(Exception e){rs=null;}finally{rs=null;}
		}
		
		return retVal;
	}
	
	/**
	 * Carica e restituisce la lista contenente gli ID e altri parametri degli oggetti rispondenti al filtro
	 * o tutti gli oggetti se il filtro non è inizializzato (Statement risultante: SELECT id, ..., FROM [nomeTable]).
	 * 
	 * @param conn	Connessione DB
	 * @param mappaFiltri	Mappa contenente i filtri di ricerca (funziona anche con la mappa attributi di un Form Bean)
	 * @param utente	Utente collegato (per ricerche limitate solo agli DocInput visibili). Se utente è null non effettua il filtro sugli utenti visibili.
	 * @param operatore	Operatore per la ricerca ("and", "or")
	 * @param orderBy	Stringa relativa il parametro di ordinamento da usare nella clausola order by
	 * @return Lista di tipo  <b>LinkedList</b> contenente i DocInput trovati
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public LinkedList getElencoIdDocInput(Connection conn,HashMap mappaFiltri, Utente utente, String operatore,String orderBy) throws SQLException
	{	
		PreparedStatement sth=null;
		ResultSet rs=null;
		LinkedList retVal=new LinkedList();
		
		try
		{		
			LinkedList listaIdUtentiVisibili=null;
			boolean viewCliente=utente!=null?utente.getCodAzioniPermesse().contains("ViewCliente"):true;
			boolean viewFornitore=utente!=null?utente.getCodAzioniPermesse().contains("ViewFornitore"):true;
			
			if (utente!=null)
			{
				GestioneUtente gestUtente=new GestioneUtente();
				listaIdUtentiVisibili=gestUtente.getElencoIDUtentiVisibiliFromIdUser(conn, utente.getIdUser());
			}			
			
			if (mappaFiltri==null) mappaFiltri=new LinkedHashMap();
			DocumentoInput docInSearch=(DocumentoInput)mappaFiltri.get("fOggetto");
			
			StringBuilder sb=new StringBuilder();
			//valori dei range di date, passati come parametri dello statement
			LinkedList<String> parametriSQL=new LinkedList<String>();
			sb.append("SELECT id, tipoContatto, owner ");
			sb.append("FROM ").append(StringUtility.getNomeTable("docInput")).append(" ");
			if (docInSearch!=null)
			{				
				if ("and".equalsIgnoreCase(operatore)) sb.append("WHERE 1=1 "); else sb.append("WHERE 1!=1 ");
				
				String filtroNomeObjectRif=docInSearch.getNomeObjectRif()!=null?docInSearch.getNomeObjectRif():"";
				if (!"".equals(filtroNomeObjectRif))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("nomeObjectRif", filtroNomeObjectRif, false,false));
					
					String filtroIdObjectRif=docInSearch.getIdObjectRif()!=-1?Integer.toString(docInSearch.getIdObjectRif()):"";
					if (!"".equals(filtroIdObjectRif))
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("idObjectRif", filtroIdObjectRif, false,false));
					}
				}
				
				String filtroCodiceDoc=docInSearch.getCodiceDoc()!=null?docInSearch.getCodiceDoc():"";
				if (!"".equals(filtroCodiceDoc))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("codiceDoc", "%"+filtroCodiceDoc+"%", false,false));
				}
				
				String filtroDataEmissione=docInSearch.getDataEmissione()!=null?docInSearch.getDataEmissione():"";
				if (!"".equals(filtroDataEmissione))
				{
					if (filtroDataEmissione.contains("-"))
					{
						String[] strTmp=filtroDataEmissione.split("-");
						String fData1=strTmp.length>0?strTmp[0]:"";
						String fData2=strTmp.length>1?strTmp[1]:"";
						
						sb.append(" ").append(operatore).append(" ");
						sb.append(" ( ");
						
						if ("".equals(fData1))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(dataEmissione/1000) >= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData1);
						}
						
						sb.append(" and ");
						
						if ("".equals(fData2))
							sb.append("1=1 ");
						else
						{
							sb.append("FROM_UNIXTIME(dataEmissione/1000) <= FROM_UNIXTIME(").append("?/1000) ");
							parametriSQL.add(fData2);
						}
						
						sb.append(" ) ");
					}
					else
					{
						sb.append(" ").append(operatore).append(" ");
						sb.append(StringUtility.getSQLString("dataEmissione", filtroDataEmissione, false,false));
					}
				}
				
				String filtroIdContatto="";
				String filtroTipoContatto="";
				if (docInSearch.getContatto()!=null)
				{
					if (docInSearch.getContatto() instanceof Cliente)
					{
						filtroTipoContatto="Cliente";
						filtroIdContatto=Integer.toString(((Cliente)docInSearch.getContatto()).getId());
					}
					else
					if (docInSearch.getContatto() instanceof Fornitore)
					{
						filtroTipoContatto="Fornitore";
						filtroIdContatto=Integer.toString(((Fornitore)docInSearch.getContatto()).getId());	
					}
				}
				
				if (!"".equals(filtroIdContatto) && !"".equals(filtroTipoContatto)) 
				{
					sb.append(" ").append(operatore).append(" ");					
					sb.append(" ( ");
					sb.append(StringUtility.getSQLString("tipoContatto", filtroTipoContatto, false,false));
					sb.append(" and ");					
					sb.append(StringUtility.getSQLString("idContatto", filtroIdContatto, true,false)).append(" ");
					sb.append(" ) ");					
				}
								
				String filtroDescrizione=docInSearch.getDescrizione()!=null?docInSearch.getDescrizione():"";
				if (!"".equals(filtroDescrizione))
				{
					sb.append(" ").append(operatore).append(" ");
					sb.append(StringUtility.getSQLString("descrizione", "%"+filtroDescrizione+"%", false,false));
				}
			}
			
			if (orderBy!=null && !"".equals(orderBy))
				sb.append(" order by ").append(orderBy);
			else
				sb.append(" order by id desc ");
			
			sth=conn.prepareStatement(sb.toString());
			int indiceParametro=1;
			for (String parametro : parametriSQL) sth.setString(indiceParametro++, parametro);
			
			rs=sth.executeQuery();
			while (rs.next())
			{
				String owner=rs.getString("owner");
				int idDoc=rs.getInt("id");
				String tipoContatto=rs.getString("tipoContatto");
				
				boolean salvaID=true;
				
				//check sugli utenti (fase post query)
				if (listaIdUtentiVisibili!=null && !StringUtility.isOwnerPresenteInLista(listaIdUtentiVisibili, owner))
					salvaID=false;
				
				//check sulle permission (fase post query)				
				if ("Cliente".equals(tipoContatto))
				{
					if (!viewCliente) salvaID=false;
				}
				else
				if ("Fornitore".equals(tipoContatto))
				{
					if (!viewFornitore) salvaID=false;
				}
				
				if (salvaID)
				{
					retVal.add(idDoc);
				}				
			}
			
			//Ricerca per range emissione associato al documento
			String dataRangeEmesso=(String)mappaFiltri.get("fDataRangeEmesso");
			//Ricerca per liste id clienti e fornitori
			LinkedList listaIdClienti=(LinkedList)mappaFiltri.get("fListaIdClienti");
			LinkedList listaIdFornitori=(LinkedList)mappaFiltri.get("fListaIdFornitori");
			
			if (dataRangeEmesso!=null && !"".equals(dataRangeEmesso))
			{
				LinkedList listaIdDocFromRangeEmessoFiltrati=getElencoIdDocInFromRangeEmissione(conn, dataRangeEmesso, utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromRangeEmessoFiltrati);
			}
			
			if (listaIdClienti!=null && !listaIdClienti.isEmpty())
			{
				LinkedList listaIdDocFromClientiFiltrati=getElencoIdDocInFromListaIDContatto(conn,listaIdClienti,"Cliente",utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromClientiFiltrati);
			}
			
			if (listaIdFornitori!=null && !listaIdFornitori.isEmpty())
			{
				LinkedList listaIdDocFromFornitoriFiltrati=getElencoIdDocInFromListaIDContatto(conn,listaIdFornitori,"Fornitore",utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromFornitoriFiltrati);
			}
			
			
			//Ricerca per lista centri di costo associata al documento
			LinkedList listaIdCentriCosto=(LinkedList)mappaFiltri.get("fListaIdCentriCosto");
			if (listaIdCentriCosto!=null && !listaIdCentriCosto.isEmpty())
			{
				LinkedList listaIdDocFromCentriFiltrati=getElencoIdDocInFromListaIDCentroCosto(conn,listaIdCentriCosto,utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromCentriFiltrati);
			}
			
			//Ricerca per lista banche e range date di scadenza/evasione delle scadenze del documento
			LinkedList listaIdBanche=(LinkedList)mappaFiltri.get("fListaIdBanche");
			String dataRangeScad=(String)mappaFiltri.get("fDataRangeScad");
			String dataRangeEvaso=(String)mappaFiltri.get("fDataRangeEvaso");
			
			if ((listaIdBanche!=null && !listaIdBanche.isEmpty()) || 
				(dataRangeScad!=null && !"".equals(dataRangeScad)) ||
				(dataRangeEvaso!=null && !"".equals(dataRangeEvaso)))
			{
				LinkedList listaIdDocFromBancheFiltrati=getElencoIdDocInFromDocInScad(conn, mappaFiltri, utente!=null?utente.getIdUser():null);
				retVal.retainAll(listaIdDocFromBancheFiltrati);
			}
		}
		finally
		{
			try{sth.close(); sth=null;}catch(Exception e){sth=null;}finally{sth=null;}
			try{rs.close(); rs=null;}catch(Exception e){rs=null;}finally{rs=null;}
		}
		
		return retVal;
	}

}
