package it.jalrara.logica;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Stato;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ResourceBundle;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class GestioneFatture {
	
	public HashMap getMappaMaxDataArticoliFATTfromListaIdFATT(Connection conn, LinkedList listaIdFATT) throws SQLException {
		PreparedStatement sth = null;
		ResultSet rs = null;
		HashMap retVal = new HashMap();
		LinkedList listaDate = new LinkedList();
		
		try {
			
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT fattArt.idFattura as idFatt, art.timeStampCreazione as timeStampCreazione, ");
			sb.append("art.timeStampModifica as timeStampModifica ");
			sb.append("FROM ").append(StringUtility.getNomeTable("fattureArticoli")).append(" as fattArt, ");
			sb.append("").append(StringUtility.getNomeTable("articoli")).append(" as art ");
			sb.append("WHERE ").append(StringUtility.getSQLString("fattArt.idFattura", listaIdFATT, true, false)).append(" ");
			sb.append("and fattArt.tipo = 'ARTICOLO' and fattArt.idArticolo=art.id ");
			
			sth = conn.prepareStatement(sb.toString());
			rs = sth.executeQuery();

			while (rs.next()) {
				Integer idFatt = Integer.valueOf(rs.getInt("idFatt"));
				//Ultimo timestamp calcolato solo sulle date della fattura corrente
				listaDate.clear();
				listaDate.add(rs.getString("timeStampCreazione"));
				listaDate.add(rs.getString("timeStampModifica"));
				listaDate.add(retVal.get(idFatt));
				retVal.put(idFatt, Long.toString(StringUtility.getUltimoTimeStampFromListaTimeStamp(listaDate)));
			}
			
			
		} finally {
			try {
				sth.close();
				sth=null;
			} catch(Exception ex) {
				sth=null;
			} finally {
				try {

					rs.close();
					rs=null;
				} catch(Exception ex) {
					rs=null;
				}
			}
		}

		
		return retVal;
	}
	
	
	
	public boolean insertArticoloFattura(Connection conn, ArticoloFattura articoloFattura) throws SQLException {
		PreparedStatement sthInsert = null;
		boolean retVal = false;

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("INSERT INTO ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("(idFattura, idArticolo, codiceArticolo, tipo, descrizione, ");
			sb.append("idUnitaMisura, prezzo, ");
			sb.append("imponibile, sconto, qta, ");
			sb.append("idAliquotaIva, posizione, idMagazzino, ");
			sb.append("owner, ownerModifica, timeStampCreazione, timeStampModifica) ");
			
			sb.append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ");
			
			sthInsert = conn.prepareStatement(sb.toString());
			sthInsert.setInt(1, articoloFattura.getIdFattura());
			sthInsert.setInt(2, articoloFattura.getIdArticolo());
			sthInsert.setString(3, articoloFattura.getCodiceArticolo());
			sthInsert.setString(4, articoloFattura.getTipo());
			sthInsert.setString(5, articoloFattura.getDescrizione());
			
			int idUnitaMisura = -1;
			if (articoloFattura.getUnitaMisura()!=null) {
				idUnitaMisura = articoloFattura.getUnitaMisura().getId();
			}
			
			sthInsert.setInt(6, idUnitaMisura);
			
			sthInsert.setDouble(7, articoloFattura.getPrezzoBase());
			
			sthInsert.setDouble(8, articoloFattura.getImponibile());
			
			sthInsert.setDouble(9, articoloFattura.getSconto());
			sthInsert.setDouble(10, articoloFattura.getQta());
			
			int idAliquotaIva = -1;
			if (articoloFattura.getAliquotaIva()!=null) {
				idAliquotaIva = articoloFattura.getAliquotaIva().getId();
			}
			
			sthInsert.setInt(11, idAliquotaIva);
			sthInsert.setInt(12, articoloFattura.getPosizione());
			sthInsert.setInt(13, articoloFattura.getIdMagazzino());
			sthInsert.setString(14, articoloFattura.getOwner());
			sthInsert.setString(15, articoloFattura.getOwnerModifica());
			sthInsert.setString(16, articoloFattura.getTimeStampCreazione());
			sthInsert.setString(17, articoloFattura.getTimeStampModifica());
			
			int rowsInsert = sthInsert.executeUpdate();

			if (rowsInsert>0) {
				retVal = true;
			}
			
		} finally {
			try {
				sthInsert.close();
				sthInsert=null;
			} catch(Exception ex) {
				sthInsert=null;
			}
		}
		
		return retVal;
	}



	public boolean deleteArticoloFatturaFromId(Connection conn, int id) {
		boolean retVal = false;

		PreparedStatement sth = null;
		
		try {
			StringBuilder sb = new StringBuilder();
			sb.append("delete from ").append(StringUtility.getNomeTable("fattureArticoli")).append(" ");
			sb.append("where id=? ");
			
			sth = conn.prepareStatement(sb.toString());
			sth.setInt(1, id);
			int rows = sth.executeUpdate();
						
			if (rows>0) {
				retVal = true;				
			}
	    } catch (SQLException sqE) {
	    	sqE.printStackTrace();
	    } finally {
	    	try {
				sth.close();
				sth=null;
			} catch(Exception ex) {
				sth=null;
			}
	    }
		
		
		return retVal;
	}


	public HashMap getMappaDatiArticoloFatturaPerForm(ArticoloFattura artFATT) throws SQLException {
		HashMap retVal = new HashMap();
		
		if (artFATT!=null) {
			retVal.put("idARTFattura", 				Integer.toString(artFATT.getId()));
			retVal.put("codiceARTFattura",			(artFATT.getCodiceArticolo()!=null) 
													? artFATT.getCodiceArticolo().replaceAll(" ", "&nbsp;") 
													: "");
			retVal.put("tipoARTFattura", 			artFATT.getTipo());
			retVal.put("descrizioneARTFattura", 	artFATT.getDescrizione());
			
			if (artFATT.getUnitaMisura()!=null) {
				retVal.put("idUnitaMisuraARTFattura", Integer.toString(artFATT.getUnitaMisura().getId()));
			}
			
			//Substitute negative value with ""
			retVal.put("scontoARTFattura",			(artFATT.getSconto()<0d) 
													? "" 
													: StringUtility.getStrFromDouble(artFATT.getSconto()));
			
			retVal.put("prezzoARTFattura", 			StringUtility.getStrFromDouble(artFATT.getPrezzoBase()));
			
			retVal.put("imponibileARTFattura", 		StringUtility.getStrFromDouble(artFATT.getImponibile()));
			
			retVal.put("qtaARTFattura", 			StringUtility.getStrFromDouble(artFATT.getQta()));
			
			if (artFATT.getAliquotaIva()!=null) {
				retVal.put("idAliquotaIvaARTFattura", Integer.toString(artFATT.getAliquotaIva().getId()));
			}
			
			retVal.put("idMagazzinoARTFattura", 	Integer.toString(artFATT.getIdMagazzino()));
			retVal.put("owner", 					artFATT.getOwner());
			retVal.put("timeStampCreazione", 		artFATT.getTimeStampCreazione());
			retVal.put("timeModifica", 				artFATT.getTimeStampModifica());
		}
		
		return retVal;
	}



	public HashMap getElencoInfoArticoloFatturaNonValidi(ArticoloFattura artFATT, ResourceBundle rb) {
		HashMap retVal = new HashMap();
		
		try {
			if (isBlank(artFATT)) {
				String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloFattura.vuoto", "");
				retVal.put("nullo", msg);
			}			
		} catch (NullPointerException npE) {
			npE.printStackTrace();
			String msg = StringUtility.getStrLocale(rb, "salvaModificheArticoloFattura.nullo", "");
			retVal.put("nullo", msg);
		}
		
		return retVal;
	}



	public boolean isBlank(ArticoloFattura artFATT) {
		StringBuilder sb = new StringBuilder();
		sb.append(artFATT.getIdArticolo());
		sb.append(artFATT.getCodiceArticolo());
		sb.append(artFATT.getDescrizione());
		sb.append(artFATT.getPrezzoBase());
		
		sb.append(artFATT.getImponibile());
		
		sb.append(artFATT.getSconto());
		
		if(artFATT.getUnitaMisura()!=null && artFATT.getUnitaMisura().getId()!=-1) {
			sb.append(artFATT.getUnitaMisura().getId());
		}
		
		if(artFATT.getAliquotaIva()!=null && artFATT.getAliquotaIva().getId()!=-1) {
			sb.append(artFATT.getAliquotaIva().getId());
		}
		
		return (sb.length()==0) ? true : false ;
	}


	public HashMap getElencoStatoFattura(ResourceBundle rb) throws SQLException {
		HashMap retVal = new HashMap();
		Stato statoCli = new Stato();
		
		//4 = fattura aperta
		statoCli.setId(4);
		statoCli.setNome(StringUtility.getStrLocale(rb, "statoFatturaAperto.nome", ""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb, "statoFatturaAperto.descrizione", ""));
		retVal.put(Integer.valueOf(statoCli.getId()), statoCli);
		
		//5 = fattura chiusa
		statoCli = new Stato();
		statoCli.setId(5);
		statoCli.setNome(StringUtility.getStrLocale(rb, "statoFatturaChiuso.nome", ""));
		statoCli.setDescrizione(StringUtility.getStrLocale(rb, "statoFatturaChiuso.descrizione", ""));
		retVal.put(Integer.valueOf(statoCli.getId()), statoCli);		
		
		return retVal;
	}
	
	
	public Stato getStatoFatturaFromId(int id, ResourceBundle rb) {
		Stato retVal = new Stato();
		
		switch (id) {
			case 0: {
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoSearchAll.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoSearchAll.descrizione", ""));
			}break;
			
			case 4: {
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoFatturaAperto.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoFatturaAperto.descrizione", ""));
			}break;
			
			case 5: {
				retVal.setId(id);
				retVal.setNome(StringUtility.getStrLocale(rb, "statoFatturaChiuso.nome", ""));
				retVal.setDescrizione(StringUtility.getStrLocale(rb, "statoFatturaChiuso.descrizione", ""));
			}break;
						
			default: {
				retVal = null;
			}
		}
		
		return retVal;
	}
	


	//Creo PDF da template testo
	public ByteArrayOutputStream creaPDF(Connection c, String urlContext, String dirTemp, ResourceBundle rb, DocumentoFattura docFATT) {
		GestioneFileDB gestFileDB = new GestioneFileDB();
		GestioneTemplate gestTemp = new GestioneTemplate();
		
		//Creo stringa da template base recuperato dal DB
		String template_xhtml = 		gestFileDB.getStringFromFileDB(c, "FATT.template", rb);
		String template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "FATT.templateRiga", rb);
		String pathFileTemplate = gestTemp.caricaFileTemplateFATTFromFileDB(c, dirTemp, rb);
		
		if ("NOTACREDITO".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "NOTACREDITO.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "NOTACREDITO.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplateNOTACREDITOFromFileDB(c, dirTemp, rb);	
		} else if ("ACCOMPAGNATORIA".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "ACCOMPAGNATORIA.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "ACCOMPAGNATORIA.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplateACCOMPAGNATORIAFromFileDB(c, dirTemp, rb);	
		} else if ("ORDINE".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "ORD.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "ORD.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplateOrdineFromFileDB(c, dirTemp, rb);	
		} else if ("PREVENTIVO".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "PREVENTIVO.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "PREVENTIVO.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplatePreventivoFromFileDB(c, dirTemp, rb);	
		} else if ("CONSUNTIVO".equals(docFATT.getTipo())) {
			template_xhtml = 		gestFileDB.getStringFromFileDB(c, "CONSUNTIVO.template", rb);
			template_rigaCorpo = 	gestFileDB.getStringFromFileDB(c, "CONSUNTIVO.templateRiga", rb);
			pathFileTemplate = gestTemp.caricaFileTemplateConsuntivoFromFileDB(c, dirTemp, rb);	
		}
		
		
		ByteArrayOutputStream baosOut = new ByteArrayOutputStream();

		//Sistemo caratteri speciali e HTML
		docFATT = sistemaCaratteriSpecialiFATT(docFATT);
		
		//Object to store all the REPLACE to make
		HashMap mappaReplace = getMappaReplaceFattura(docFATT, rb);
		mappaReplace.put("{#pathFileTemplate}",		StringUtility.getPathPerHtml(pathFileTemplate));
		
		String htmlCorpo = getCorpoArticoliFattura(rb, docFATT, template_rigaCorpo);
		mappaReplace.put("{#divCorpo}",					htmlCorpo);
		
		
		//Setting up values for PDF Template
		aggiornaValoriCalcoli(c, rb, docFATT, mappaReplace);

		//Replace ALL placeholder into html Template
		template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);

		try {
			//This is a flag to obtain a FOOTER after the merge
			String htmlCompleto = 		StringUtility.replaceString(template_xhtml, "{#%#}", "%");
			String htmlSenzaFooter = 	StringUtility.replaceString(template_xhtml, "{#%#}", "&nbsp;");

			DocumentBuilder builder = 
				DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = null;
			ITextRenderer renderer = null;
			ITextFontResolver resolver = null;
		 
			doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
			renderer = new ITextRenderer();
			resolver = renderer.getFontResolver();
			resolver.addFontDirectory(pathFileTemplate, true);
			renderer.setDocument(doc, urlContext);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			renderer.layout();
			renderer.createPDF(baos);
			baos.close();
			
			
			//Conto le pagine del PDF generato
			PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
			int totalePagine = inputPDF.getNumberOfPages();
			Rectangle pageSize = inputPDF.getPageSize(1);
			
			//Con più pagine: pagine iniziali senza footer, ultima pagina con footer, poi merge dei PDF
			if (totalePagine>1) {
				builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			 
				//Senza footer
				doc = builder.parse(new ByteArrayInputStream(htmlSenzaFooter.getBytes("UTF-8")));
				renderer = new ITextRenderer();
				resolver = renderer.getFontResolver();
				resolver.addFontDirectory(pathFileTemplate, true);
				renderer.setDocument(doc, urlContext);
				ByteArrayOutputStream baosSenzaFooter = new ByteArrayOutputStream();
				renderer.layout();
				renderer.createPDF(baosSenzaFooter);
				baosSenzaFooter.close();
								
				// realizzo due pdf distinti
				ByteArrayOutputStream baosInizio = new ByteArrayOutputStream();
				ByteArrayOutputStream baosFine = new ByteArrayOutputStream();
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baosSenzaFooter.toByteArray()), baosInizio, 1, totalePagine-1);
				Utility.splitPDF(pageSize, new ByteArrayInputStream(baos.toByteArray()), baosFine, totalePagine, totalePagine);
				
				//Faccio Merge dei PDF. Listo da primo
				ArrayList pdfs = new ArrayList();
				pdfs.add(new ByteArrayInputStream(baosInizio.toByteArray()));
				pdfs.add(new ByteArrayInputStream(baosFine.toByteArray()));
				Utility.concatPDFs(pageSize, pdfs, baosOut, false);
				
			} else {
				PdfStamper stamper = new PdfStamper(inputPDF, baosOut );
				stamper.close(); 
			}
			
		}catch(Throwable t) {
			t.printStackTrace();
        }

		return baosOut;
	}

}
