package it.jalrara.logica;

import it.jalrara.bean.AliquotaIva;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;

@SuppressWarnings("unchecked")
public class GestioneFatture
{
	public HashMap getElencoInfoDocumentoFATTNonValidi(Connection conn, DocumentoFattura documentoFATT, String permettiImponibileZero, ResourceBundle rb)
	{
		HashMap retVal = new HashMap();

		String timeStampDataFatturaPrec = null;
		String timeStampDataFatturaSucc = null;
		long tStampReadDate;
		String strDataPrec, strDataRead, strDatSucc;
		long tStampPrec;
		long tStampSucc;
		try
		{
			String msg;
			String msgDettaglio = "";
			if ("".equals(documentoFATT.getData()))
			{
				msg = StringUtility.getStrLocale(rb, "gestFattura.inserireDataFattura", msgDettaglio);
				retVal.put("dataFattura", msg);
			}
			else
			{
				if (documentoFATT.getId() == -1)
				{
					try
					{
						String anno = StringUtility.getYearFromTimeStamp(documentoFATT.getData(), 2);
						int idUltimaFatt = this.getUltimoIdFatturaInserito(conn, documentoFATT.getTipo(), anno);
						timeStampDataFatturaPrec = this.getDataFatturaFromId(conn, idUltimaFatt);
					}
					catch (SQLException sqlE)
					{
					}
				}
				else
				{
					try
					{
						DocumentoFattura docFATTOrig = getDocumentoFatturaFromId(conn, documentoFATT.getId(), rb);
						if (docFATTOrig != null)
						{
							String annoFATT = StringUtility.getYearFromTimeStamp(documentoFATT.getData(), 2);
							String annoORIG = StringUtility.getYearFromTimeStamp(docFATTOrig.getData(), 2);
							if (documentoFATT.getTipo().equals(docFATTOrig.getTipo()) && annoFATT.equals(annoORIG))
							{
								int idFatturaPrec = getIdFatturaPrecedente(conn, documentoFATT.getId(), rb);
								int idFatturaSucc = getIdFatturaSuccessivo(conn, documentoFATT.getId(), rb);
								timeStampDataFatturaPrec = getDataFatturaFromId(conn, idFatturaPrec);
								timeStampDataFatturaSucc = getDataFatturaFromId(conn, idFatturaSucc);
							}
							else
							{
								int ultimoIdFattInserito = getUltimoIdFatturaInserito(conn, docFATTOrig.getTipo(), annoORIG);
								if (ultimoIdFattInserito != docFATTOrig.getId())
								{
									msg = StringUtility.getStrLocale(rb, "gestFattura.nonUltimaFattura", msgDettaglio);
									retVal.put("dataFattura", msg);
								}
								else
								{
									int idUltimaFatt = getUltimoIdFatturaInserito(conn, documentoFATT.getTipo(), annoFATT);
									timeStampDataFatturaPrec = getDataFatturaFromId(conn, idUltimaFatt);
								}
							}
						}
					}
					catch (SQLException sqlE)
					{
					}
				}

				try
				{
					tStampReadDate = Long.parseLong(documentoFATT.getData());
					if (timeStampDataFatturaPrec != null)
					{
						tStampPrec = Long.parseLong(timeStampDataFatturaPrec);
						if (tStampReadDate < tStampPrec)
						{
							strDataPrec = StringUtility.getDataFromTimeStamp(timeStampDataFatturaPrec, "dd-MM-yyyy");
							strDataRead = StringUtility.getDataFromTimeStamp(documentoFATT.getData(), "dd-MM-yyyy");
							if (!strDataPrec.equals(strDataRead))
							{
								msg = StringUtility.getStrLocale(rb, "gestFattura.dataFatturaAntecedente", msgDettaglio);
								retVal.put("dataFattura", msg);
							}
						}
					}

					if (timeStampDataFatturaSucc != null)
					{
						tStampSucc = Long.parseLong(timeStampDataFatturaSucc);
						if (tStampReadDate > tStampSucc)
						{
							strDatSucc = StringUtility.getDataFromTimeStamp(timeStampDataFatturaSucc, "dd-MM-yyyy");
							strDataRead = StringUtility.getDataFromTimeStamp(documentoFATT.getData(), "dd-MM-yyyy");
							if (!strDatSucc.equals(strDataRead))
							{
								msg = StringUtility.getStrLocale(rb, "gestFattura.dataFatturasuccessiva", msgDettaglio);
								retVal.put("dataFattura", msg);
							}
						}
					}

				}
				catch (Exception e)
				{

					msg = StringUtility.getStrLocale(rb, "gestFattura.dataFatturanonConforme", msgDettaglio);
					retVal.put("dataFattura", msg);
				}
			}

			if (documentoFATT.getCliente() == null)
			{
				msg = StringUtility.getStrLocale(rb, "gestFattura.inserireCliente", msgDettaglio);
				retVal.put("idCliFattura", msg);
			}
			else
			{
				if ("".equals(documentoFATT.getCliente().getPartitaIVA()) && "".equals(documentoFATT.getCliente().getCodiceFiscale()))
				{
					msg = StringUtility.getStrLocale(rb, "gestFattura.inserirePartitaIVAoCF", msgDettaglio);
					retVal.put("idCliFattura", msg);
				}
				
				GestioneConfigurazione gestConf = new GestioneConfigurazione();
				boolean enableGeneraXML = false;
				try
				{
					enableGeneraXML = "SI".equalsIgnoreCase(gestConf.getConfigFromChiave(conn, "*", "ENABLE_GENERA_XML"));
				}
				catch (Exception e)
				{
				}

				if (enableGeneraXML == true)
				{
					boolean mancaCodiceSDI = false;
					boolean mancaPec = false;

					if (documentoFATT.getCliente().getCodiceSDI() == null || "".equals(documentoFATT.getCliente().getCodiceSDI()))
					{
						mancaCodiceSDI = true;
					}

					if ((documentoFATT.getCliente().getPec() == null || "".equals(documentoFATT.getCliente().getPec())) && !"x".equalsIgnoreCase(documentoFATT.getCliente().getPec()))
					{
						mancaPec = true;
					}

					if (mancaCodiceSDI == true && mancaPec == true)
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireCodiceSDIoPec", msgDettaglio);
						retVal.put("idCliFattura", msg);
					}
					else if (mancaCodiceSDI == true || "0000000".equals(documentoFATT.getCliente().getCodiceSDI()))
					{
						if (mancaPec == true)
						{
							msg = StringUtility.getStrLocale(rb, "gestCliente.inserirePec", msgDettaglio);
							retVal.put("idCliFattura", msg);
						}
					}
				}
			}

			if (documentoFATT.getContabile() != null)
			{
				GestioneContabile gestCont = new GestioneContabile();
				retVal.putAll(gestCont.getElencoInfoContabileNonValidi(documentoFATT.getContabile(), "CliFattura", rb));
			}

			if ("STANDARD".equals(documentoFATT.getTipo()) || "NOTACREDITO".equals(documentoFATT.getTipo()) || "ACCOMPAGNATORIA".equals(documentoFATT.getTipo()) || "CONSUNTIVO".equals(documentoFATT.getTipo()))
			{
				if (documentoFATT.getGeneraMovMag() != null && "SI".equalsIgnoreCase(documentoFATT.getGeneraMovMag()))
				{
					if (documentoFATT.getCausaleMagazzino() == null || -1 == documentoFATT.getCausaleMagazzino().getId())
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireCausaleMagazzino", msgDettaglio);
						retVal.put("idCausaleMagazzinoFattura", msg);
					}
				}

				if ("ACCOMPAGNATORIA".equals(documentoFATT.getTipo()))
				{
					if ("".equals(documentoFATT.getData()) == false && "".equals(documentoFATT.getDataPartenza()) == false)
					{
						try
						{
							long tSDataFATT = Long.parseLong(documentoFATT.getData());
							long tSPartenza = Long.parseLong(documentoFATT.getDataPartenza());
							if (tSPartenza < tSDataFATT)
							{
								msg = StringUtility.getStrLocale(rb, "gestFattura.dataPartenzaFATTantecedente", msgDettaglio);
								retVal.put("dataPartenzaFattura", msg);
							}
						}
						catch (Exception e)
						{
							msg = StringUtility.getStrLocale(rb, "gestFattura.dataPartenzaFATTnonConforme", msgDettaglio);
							retVal.put("dataPartenzaFattura", msg);
						}
					}

					if (documentoFATT.getVettore() == null || documentoFATT.getVettore().getId() == -1)
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireTrasportatore", msgDettaglio);
						retVal.put("idVettoreFattura", msg);
					}

					if ("".equals(documentoFATT.getNumeroColli()))
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireNumeroColli", msgDettaglio);
						retVal.put("numeroColliFattura", msg);
					}

					if (documentoFATT.getCausaleMagazzino() == null)
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireCausaleMagazzino", msgDettaglio);
						retVal.put("idCausaleMagazzinoFattura", msg);
					}

					if (documentoFATT.getPorto() == null)
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserirePorto", msgDettaglio);
						retVal.put("idPortoFattura", msg);
					}

					if (documentoFATT.getSedeDestinazione() != null)
					{
						GestioneSede gestSede = new GestioneSede();
						retVal.putAll(gestSede.getElencoInfoSedeNonValidi(documentoFATT.getSedeDestinazione(), "DestinazioneFattura", rb));
					}
					else
					{
						msg = StringUtility.getStrLocale(rb, "gestFattura.inserireDestinazione", msgDettaglio);
						retVal.put("destinazioneFattura", msg);
					}

				}
			}
			
			if(documentoFATT.getMappaArticoli() != null)
			{
				Iterator iMappArt = documentoFATT.getMappaArticoli().keySet().iterator();
				while(iMappArt.hasNext())
				{
					ArticoloFattura artFATT = (ArticoloFattura)documentoFATT.getMappaArticoli().get(iMappArt.next());
					if(artFATT != null && "NOTA".equalsIgnoreCase(artFATT.getTipo()) == false)
					{
						if((artFATT.getQta() * artFATT.getPrezzoBase()) <= 0 && "SI".equals(permettiImponibileZero) == false)
						{
							msg = StringUtility.getStrLocale(rb, "gestFattura.qtaPrezzoArticoloNonValido", msgDettaglio);
							retVal.put("", msg);
						}
						
						if("SI".equalsIgnoreCase(documentoFATT.getGeneraMovMag()) && "ARTICOLO".equalsIgnoreCase(artFATT.getTipo()) && artFATT.getIdMagazzino() <= 0)
						{
							msg = StringUtility.getStrLocale(rb, "gestFattura.mancaMagazzinoPerMovMag", msgDettaglio);
							retVal.put("", msg);
						}						
					}
				}
			}
		}
		catch (NullPointerException npE)
		{
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "gestFattura.nullo", "");
			retVal.put("nullo", msg);
		}

		return retVal;
	}

	public LinkedList getElencoIdFatturaContenentiListaIdArticoli(Connection conn, LinkedList listaIdArticoli) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedList retVal = new LinkedList();
		try
		{
			StringBuilder sb = new StringBuilder();

			sb.append("SELECT idFattura, idArticolo ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("WHERE ").append(StringUtility.getSQLString("idArticolo", listaIdArticoli, true, false)).append(" ");

			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal.add(rs.getInt("idFattura"));
			}
		}
		finally
		{
			try
			{
				sth.close();
				sth = null;
			}
			catch (Exception e)
			{
				sth = null;
			}
			try
			{
				rs.close();
				rs = null;
			}
			catch (Exception e)
			{
				rs = null;
			}
		}

		return retVal;
	}

	public LinkedHashMap getElencoArticoliFatturafromIdFattura(Connection conn, int idFattura, ResourceBundle rb) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		LinkedHashMap retVal = new LinkedHashMap();
		try
		{
			GestioneSettaggi gestSet = new GestioneSettaggi();

			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();

			sb.append("SELECT id, idFattura, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("WHERE idFattura = ? ");
			sb.append("order by posizione");

			sth = conn.prepareStatement(sb.toString());

			sth.setInt(1, idFattura);

			rs = sth.executeQuery();
			while (rs.next())
			{
				ArticoloFattura artFATT = new ArticoloFattura();

				artFATT.setId(rs.getInt("id"));
				artFATT.setIdFattura(rs.getInt("idFattura"));
				artFATT.setIdArticolo(rs.getInt("idArticolo"));
				artFATT.setCodiceArticolo(rs.getString("codiceArticolo"));
				artFATT.setTipo(rs.getString("tipo"));
				artFATT.setDescrizione(rs.getString("descrizione"));

				int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0 ? -1 : rs.getInt("idUnitaMisura"));
				artFATT.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));

				artFATT.setPrezzoBase(rs.getDouble("prezzo"));
				artFATT.setImponibile(rs.getDouble("imponibile"));
				artFATT.setSconto(rs.getDouble("sconto"));
				artFATT.setQta(rs.getDouble("qta"));

				int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0 ? -1 : rs.getInt("idAliquotaIva"));
				artFATT.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));

				artFATT.setPosizione(rs.getInt("posizione"));

				artFATT.setIdMagazzino(rs.getInt("idMagazzino"));

				artFATT.setOwner(rs.getString("owner"));
				artFATT.setOwnerModifica(rs.getString("ownerModifica"));
				artFATT.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				artFATT.setTimeStampModifica(rs.getString("timeStampModifica"));

				String keyMappa = StringUtility.getKeyMappaArticolo(artFATT.getIdMagazzino(), artFATT.getIdArticolo());
				retVal.put(keyMappa, artFATT);
			}
		}
		finally
		{
			try
			{
				sth.close();
				sth = null;
			}
			catch (Exception e)
			{
				sth = null;
			}
			try
			{
				rs.close();
				rs = null;
			}
			catch (Exception e)
			{
				rs = null;
			}
		}

		return retVal;
	}

	public ArticoloFattura getArticoloFatturaFromId(Connection conn, int id, ResourceBundle rb) throws SQLException
	{
		PreparedStatement sth = null;
		ResultSet rs = null;
		ArticoloFattura retVal = null;
		try
		{
			GestioneSettaggi gestSet = new GestioneSettaggi();

			LinkedHashMap mappaUnitaMisura = gestSet.getElencoUnitaMisura(conn, rb, true);
			LinkedHashMap mappaAliquoteIva = gestSet.getElencoAliquoteIva(conn, rb, true);

			StringBuilder sb = new StringBuilder();

			sb.append("SELECT id, idFattura, idArticolo, codiceArticolo, tipo, descrizione, idUnitaMisura, ");
			sb.append("prezzo, imponibile, sconto, qta, idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("WHERE id = ?");

			sth = conn.prepareStatement(sb.toString());

			sth.setInt(1, id);

			rs = sth.executeQuery();
			while (rs.next())
			{
				retVal = new ArticoloFattura();

				retVal.setId(rs.getInt("id"));
				retVal.setIdFattura(rs.getInt("idFattura"));
				retVal.setIdArticolo(rs.getInt("idArticolo"));
				retVal.setCodiceArticolo(rs.getString("codiceArticolo"));
				retVal.setTipo(rs.getString("tipo"));
				retVal.setDescrizione(rs.getString("descrizione"));

				int idUnitaMisura = (rs.getInt("idUnitaMisura") <= 0 ? -1 : rs.getInt("idUnitaMisura"));
				retVal.setUnitaMisura((UnitaMisura) mappaUnitaMisura.get(idUnitaMisura));

				retVal.setPrezzoBase(rs.getDouble("prezzo"));
				retVal.setImponibile(rs.getDouble("imponibile"));
				retVal.setSconto(rs.getDouble("sconto"));
				retVal.setQta(rs.getDouble("qta"));

				int idAliquotaIva = (rs.getInt("idAliquotaIva") <= 0 ? -1 : rs.getInt("idAliquotaIva"));
				retVal.setAliquotaIva((AliquotaIva) mappaAliquoteIva.get(idAliquotaIva));

				retVal.setPosizione(rs.getInt("posizione"));

				retVal.setIdMagazzino(rs.getInt("idMagazzino"));

				retVal.setOwner(rs.getString("owner"));
				retVal.setOwnerModifica(rs.getString("ownerModifica"));
				retVal.setTimeStampCreazione(rs.getString("timeStampCreazione"));
				retVal.setTimeStampModifica(rs.getString("timeStampModifica"));

			}
		}
		finally
		{
			try
			{
				sth.close();
				sth = null;
			}
			catch (Exception e)
			{
				sth = null;
			}
			try
			{
				rs.close();
				rs = null;
			}
			catch (Exception e)
			{
				rs = null;
			}
		}

		return retVal;
	}
}
