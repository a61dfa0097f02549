/*
 * Builds the PDF report for one or more bills of materials (Distinta) and provides helpers for the
 * quantity keys used alongside it. creaPDF loads XHTML templates from the database. It takes a
 * single Distinta directly or merges several through getMappeRaggruppateFromMappaDistinte, then
 * fills header placeholders with getMappaReplaceDistintaChek. It appends body rows from
 * caricaElenco, caricaComponenti and caricaAlternativi, substitutes everything into the main
 * template and renders it with the XHTML renderer. The other public methods share string keys of
 * the form component_alternative_warehouse, built by getIdTagHtmlDistinta and split on "_"
 * elsewhere, to compute default inputs, residual stock, per-article totals and inputs that exceed
 * the requirement.
 */
package it.jalrara.logica;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import it.jalrara.bean.Articolo;
import it.jalrara.bean.ArticoloDistinta;
import it.jalrara.bean.Distinta;
import it.jalrara.bean.Magazzino;
import it.jalrara.bean.Stato;
import it.jalrara.bean.TreeObjDb;
import it.jalrara.bean.UnitaMisura;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xhtmlrenderer.pdf.ITextFontResolver;
import org.xhtmlrenderer.pdf.ITextRenderer;

/**
 * Classe per gestire i file template relativi al template generico del documento
 * DISTINTA alla generazione del PDF.
 */
public class GestioneDistinta {

  /**
   * Metodo pubblico che restituisce il PDF della Distinta.
   * 
   * @return ByteArrayOutputSteam -> null in caso di errore
   */
  public ByteArrayOutputStream creaPDF(Connection c, String urlContext, String dirTemp, ResourceBundle rb, LinkedHashMap mappaDistinte) {
    // Helper objects are created per call; nothing is kept between calls to creaPDF.
    GestioneFileDB gestFileDB = new GestioneFileDB();
    GestioneTemplate gestTemp = new GestioneTemplate();
    GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();

    // Four template strings are read by key from the database: the main page, the component row,
    // the alternative row and the list row used when several distinte are merged.
    String template_xhtml = gestFileDB.getStringFromFileDB(c, "DIST.template", rb);
    String template_rigaCorpo = gestFileDB.getStringFromFileDB(c, "DIST.templateRiga", rb);
    String template_rigaAlternativiCorpo = gestFileDB.getStringFromFileDB(c, "DIST.templateRigaAlternativi", rb);
    String template_rigaElencoCorpo = gestFileDB.getStringFromFileDB(c, "DIST.templateRigaElenco", rb);
    // The returned path is reused for the template image path placeholder and as the font
    // directory given to the renderer.
    String pathFileTemplate = gestTemp.caricaFileTemplateDISTINTAFromFileDB(c, dirTemp, rb);

    // The target stream is created up front so the PdfStamper can write into it; on any failure it
    // is replaced by null.
    ByteArrayOutputStream baosOut = new ByteArrayOutputStream();

    int numeroArticoli = 0;
    if (mappaDistinte != null) {
      // Key -1 is dropped before counting, so it never counts as a Distinta; removal happens on
      // the caller's map.
      mappaDistinte.remove(new Integer(-1));
      numeroArticoli = mappaDistinte.size();
    }
    Distinta distinta = null;
    // With exactly one Distinta it is used as is, taking the first key in insertion order.
    // Otherwise the distinte are merged, and their component quantities come back already
    // multiplied by each Distinta's quantity.
    if (numeroArticoli == 1) distinta = (Distinta) mappaDistinte.get(new LinkedList(mappaDistinte.keySet()).getFirst());
    else distinta = getMappeRaggruppateFromMappaDistinte(mappaDistinte);

    // numeroArticoli is passed on so header fields and row quantities know whether they describe
    // one Distinta or a merged set.
    HashMap mappaReplace = getMappaReplaceDistintaChek(c, distinta, numeroArticoli, rb);
    mappaReplace.put("{#pathFileTemplate}", StringUtility.getPathPerHtml(pathFileTemplate));

    StringBuilder htmlCorpo = new StringBuilder();
    // Rows are produced only when there are components. The list of source distinte comes first,
    // then each component row followed directly by the rows of its alternatives.
    if ((distinta != null) && (distinta.getListaComponenti() != null) && !distinta.getListaComponenti().isEmpty()) {
      caricaElenco(htmlCorpo, template_rigaElencoCorpo, mappaDistinte);
      Iterator iListaArt = distinta.getListaComponenti().iterator();
      while (iListaArt.hasNext()) {
        ArticoloDistinta artDistinta = (ArticoloDistinta) iListaArt.next();
        caricaComponenti(numeroArticoli, htmlCorpo, template_rigaCorpo, artDistinta, distinta, gestMovMag);
        caricaAlternativi(numeroArticoli, htmlCorpo, template_rigaAlternativiCorpo, artDistinta, distinta, gestMovMag);
      }
    }
    else {
      // An empty body still gets one blank table row, so the template's table stays well formed.
      htmlCorpo.append("<tr><td style='text-align: center;'>&nbsp;</td></tr>");
    }

    mappaReplace.put("{#divCorpo}", htmlCorpo.toString());

    // SETTO I VALORI ALLA MAPPA
    template_xhtml = StringUtility.sostituisciValoriMappa(template_xhtml, mappaReplace);

    try {

      // The {#%#} token becomes a literal percent sign as the last text step, after all
      // placeholders have been filled.
      String htmlCompleto = StringUtility.replaceString(template_xhtml, "{#%#}", "%");
      // The filled template is parsed as XML, so it must be well-formed XHTML. A parse error falls
      // into the catch below and yields null.
      DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      Document doc = builder.parse(new ByteArrayInputStream(htmlCompleto.getBytes("UTF-8")));
      ITextRenderer renderer = new ITextRenderer();
      ITextFontResolver resolver = renderer.getFontResolver();
      // Fonts are loaded from the template directory with the embedded flag set to true.
      resolver.addFontDirectory(pathFileTemplate, true);
      // urlContext acts as the base URL for resolving relative resources referenced in the XHTML.
      renderer.setDocument(doc, urlContext);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // layout must run before createPDF; the renderer needs the computed layout to write pages.
      renderer.layout();
      renderer.createPDF(baos);
      baos.close();
      // The rendered PDF is read back and written through a PdfStamper into baosOut without
      // changes. Closing the stamper completes the output.
      PdfReader inputPDF = new PdfReader(new ByteArrayInputStream(baos.toByteArray()));
      PdfStamper stamper = new PdfStamper(inputPDF, baosOut);
      stamper.close();
    }
    catch (Throwable t) {
      t.printStackTrace();
      baosOut = null;
    }

    return baosOut;

  }

  /**
   * Builds the header placeholder map. The date is always today's date in dd-MM-yyyy form, and the
   * page placeholders become span elements with the ids pagenumber and pagecount. When called from
   * creaPDF with several distinte, the merged Distinta has no articolo, so the article fields stay
   * empty. The "+" markers are produced only when a Distinta with an articolo is passed together
   * with a count other than 1.
   */
  public HashMap getMappaReplaceDistintaChek(Connection conn, Distinta distinta, int numeroArticoli, ResourceBundle rb) {
    HashMap retVal = new HashMap();

    String timeStampOra = Long.toString(System.currentTimeMillis());

    GestioneUtente gestUtente = new GestioneUtente();

    String nomeUtente = "";
    String strCodArtDist = "";
    String strNomeArtDist = "";
    String strDescDist = "";
    String strQtaArtDist = "";

    if (distinta != null) {

      // A failed user lookup, including a null owner as in the demo data, is swallowed and leaves
      // nomeUtente empty.
      try {
        Utente utente = gestUtente.getUtenteFromId(conn, distinta.getOwner(), rb);
        nomeUtente = utente.getUsername();
      }
      catch (Exception e) {

      }

      if (distinta.getArticolo() != null) {
        // Text fields are escaped for HTML before they go into the template, since the result is
        // later parsed as XML.
        Articolo artDist = sistemaCaratteriSpecialiArticolo(distinta.getArticolo());

        strQtaArtDist = StringUtility.getStrFromDouble(distinta.getQta());
        strCodArtDist = numeroArticoli == 1 ? artDist.getCodice() : "+";
        strNomeArtDist = numeroArticoli == 1 ? artDist.getNome() : "+";
        strDescDist = numeroArticoli == 1 ? StringUtility.aCapoToBR_html(artDist.getDescrizione()) : "+";
      }

    }

    retVal.put("{#pagenumber}", "<span id='pagenumber'/>");
    retVal.put("{#pagecount}", "<span id='pagecount'/>");

    retVal.put("{#nomeUtente}", nomeUtente);
    retVal.put("{#data}", StringUtility.getDataFromTimeStamp(timeStampOra, "dd-MM-yyyy"));

    retVal.put("{#qtaArtDist}", strQtaArtDist);
    retVal.put("{#codiceArtDist}", strCodArtDist);
    retVal.put("{#nomeArtDist}", strNomeArtDist);
    retVal.put("{#descrizioneArtDist}", strDescDist);

    return retVal;
  }

  /**
   * Appends one list row per source Distinta, but only when more than one was given. Entries that
   * are null or have no articolo are skipped, and insertion order decides the row order.
   */
  private void caricaElenco(StringBuilder htmlCorpo, String template_rigaElencoCorpo, LinkedHashMap mappaDistinte) {
    if ((mappaDistinte != null) && (mappaDistinte.size() > 1)) {
      Iterator iRag = mappaDistinte.keySet().iterator();
      while (iRag.hasNext()) {
        Distinta distArticolo = (Distinta) mappaDistinte.get(iRag.next());
        if ((distArticolo != null) && (distArticolo.getArticolo() != null)) {
          Articolo artElenco = sistemaCaratteriSpecialiArticolo(distArticolo.getArticolo());
          String codiceArtDist = artElenco.getCodice();
          String nomeArtDist = artElenco.getNome();
          String descArtDist = StringUtility.aCapoToBR_html(artElenco.getDescrizione());
          String qtaArtDist = StringUtility.getStrFromDouble(distArticolo.getQta());

          // REPLACE
          HashMap mappaReplaceCorpoElenco = new HashMap();
          mappaReplaceCorpoElenco.put("{#codiceArtDist}", codiceArtDist);
          mappaReplaceCorpoElenco.put("{#nomeArtDist}", nomeArtDist);
          mappaReplaceCorpoElenco.put("{#descArtDist}", descArtDist);
          mappaReplaceCorpoElenco.put("{#qtaArtDist}", qtaArtDist);

          String rigaElencoCorpo = template_rigaElencoCorpo;
          rigaElencoCorpo = StringUtility.sostituisciValoriMappa(rigaElencoCorpo, mappaReplaceCorpoElenco);

          htmlCorpo.append(rigaElencoCorpo);
        }

      }
    }
  }

  /**
   * Appends one row for a component. Nothing is added if its article id is missing from
   * getMappaArticoliBeanAll.
   */
  private void caricaComponenti(int numeroArticoli, StringBuilder htmlCorpo, String template_rigaCorpo, ArticoloDistinta artDistinta, Distinta distinta, GestioneMovimentiMagazzino gestMovMag) {
    if ((artDistinta != null) && (distinta != null)) {
      Articolo art = (Articolo) distinta.getMappaArticoliBeanAll().get(new Integer(artDistinta.getIdArticolo()));
      if (art != null) {

        String strCodArt = "";
        String strNomeArt = "";
        String strDesc = "";
        String strUm = "";
        String strQtaNeed = "";

        String strQtaDisp = "";
        String strMagDisp = "";
        String strCheck = "ok";

        art = sistemaCaratteriSpecialiArticolo(art);

        Double qtaNeed = null;
        Double qtaTotDisp = null;

        try {
          // Row quantities are multiplied by the Distinta quantity only in the single case.
          // Example: component quantity 3 with Distinta quantity 2 gives a requirement of 6. In
          // the merged case this multiplication already happened during grouping.
          double qta = artDistinta.getQta();
          if (numeroArticoli == 1) qta = artDistinta.getQta() * distinta.getQta();
          qtaNeed = new Double(qta);
          strQtaNeed = StringUtility.getStrFromDouble(qtaNeed.doubleValue());
        }
        catch (Exception e) {
          // NIENTE DA FARE
        }

        try {
          // Available stock is the total over the per-warehouse map for this article. A missing
          // map is passed to getGiacenzaTotaleArticolo as null.
          HashMap mappaQtaPerIdMag = (HashMap) distinta.getMappaQtaDisponibiliAll().get(new Integer(art.getId()));
          qtaTotDisp = new Double(gestMovMag.getGiacenzaTotaleArticolo(mappaQtaPerIdMag));
          strQtaDisp = StringUtility.getStrFromDouble(qtaTotDisp.doubleValue());

          // With exactly one warehouse holding the article, its code is shown, but only if its
          // Stato id is 1; otherwise the cell stays empty. With zero or several warehouses the
          // count is shown instead, for example "0" or "3".
          int numeroMagDisp = mappaQtaPerIdMag != null ? mappaQtaPerIdMag.size() : 0;
          if (numeroMagDisp == 1) {
            Iterator iMag = mappaQtaPerIdMag.keySet().iterator();
            while (iMag.hasNext()) {
              Magazzino magazzino = (Magazzino) distinta.getMappaMagazzini().get(iMag.next());
              if ((magazzino != null) && (magazzino.getStato().getId() == 1)) {
                strMagDisp = magazzino.getCodice();
              }
            }
          }
          else {
            strMagDisp = Integer.toString(numeroMagDisp);
          }
        }
        catch (Exception e) {
          // An error here leaves qtaTotDisp null, which turns the check column into "?".
          e.printStackTrace();
        }
        // The check shows "ok" unless stock falls short. Example: need 6 and available 4 gives -2,
        // so the shortfall of -2 is printed. Need 6 and available 10 gives 4, which stays "ok".
        if ((qtaNeed != null) && (qtaTotDisp != null)) {
          double check = qtaTotDisp.doubleValue() - qtaNeed.doubleValue();
          if (check < 0) strCheck = StringUtility.getStrFromDouble(check);
        }
        else strCheck = "?";

        strCodArt = art.getCodice();
        strNomeArt = art.getNome();
        strDesc = StringUtility.aCapoToBR_html(art.getDescrizione());
        strUm = art.getUnitaMisura() != null ? art.getUnitaMisura().getCodice() : "";

        // REPLACE
        HashMap mappaReplaceCorpo = new HashMap();
        mappaReplaceCorpo.put("{#codiceArt}", strCodArt);
        mappaReplaceCorpo.put("{#nomeArt}", strNomeArt);
        mappaReplaceCorpo.put("{#descrizioneArt}", strDesc);
        mappaReplaceCorpo.put("{#unitaMisuraArt}", strUm);
        mappaReplaceCorpo.put("{#quantitaNecessaria}", strQtaNeed);
        mappaReplaceCorpo.put("{#quantitaDisponibile}", strQtaDisp);
        mappaReplaceCorpo.put("{#magazzinoDisponibile}", strMagDisp);
        mappaReplaceCorpo.put("{#check}", strCheck);

        String rigaCorpo = template_rigaCorpo;

        rigaCorpo = StringUtility.sostituisciValoriMappa(rigaCorpo, mappaReplaceCorpo);

        htmlCorpo.append(rigaCorpo);
      }
    }
  }

  /**
   * Appends one row per alternative of the component. The requirement is scaled the same way as in
   * caricaComponenti, and the warehouse column follows the same one-warehouse-or-count rule.
   */
  private void caricaAlternativi(int numeroArticoli, StringBuilder htmlCorpo, String template_rigaAlternativiCorpo, ArticoloDistinta artDistinta, Distinta distinta, GestioneMovimentiMagazzino gestMovMag) {
    if ((distinta != null) && (artDistinta != null) && (artDistinta.getListaAlternativi() != null) && !artDistinta.getListaAlternativi().isEmpty()) {
      String strCodiceAlter = "";
      String strNomeAlter = "";
      String strDescAlter = "";
      String unitaMisuraAlter = "";
      String strNeedAlter = "";
      String strDispAlter = "";
      String strMagDispAlter = "";

      Iterator iterAlt = artDistinta.getListaAlternativi().iterator();
      while (iterAlt.hasNext()) {
        ArticoloDistinta artAlternativo = (ArticoloDistinta) iterAlt.next();
        int idArticoloAlter = artAlternativo.getIdArticolo();
        Articolo artAlter = (Articolo) distinta.getMappaArticoliBeanAll().get(new Integer(idArticoloAlter));
        if (artAlter != null) {
          artAlter = sistemaCaratteriSpecialiArticolo(artAlter);
          strCodiceAlter = artAlter.getCodice();
          strNomeAlter = artAlter.getNome();
          strDescAlter = StringUtility.aCapoToBR_html(artAlter.getDescrizione());
          unitaMisuraAlter = artAlter.getUnitaMisura() != null ? artAlter.getUnitaMisura().getCodice() : "";
        }
        // In the merged case the alternatives' quantities were already multiplied during grouping,
        // so only the single case multiplies here.
        double qtaNeedAlter = artAlternativo.getQta();
        if (numeroArticoli == 1) qtaNeedAlter = artAlternativo.getQta() * distinta.getQta();

        HashMap mappaQtaPerIdMagAlter = (HashMap) distinta.getMappaQtaDisponibiliAll().get(new Integer(idArticoloAlter));
        int numeroMagDispAlter = mappaQtaPerIdMagAlter != null ? mappaQtaPerIdMagAlter.size() : 0;
        if (numeroMagDispAlter == 1) {
          Iterator iMag = mappaQtaPerIdMagAlter.keySet().iterator();
          while (iMag.hasNext()) {

            Magazzino magazzino = (Magazzino) distinta.getMappaMagazzini().get(iMag.next());
            if ((magazzino != null) && (magazzino.getStato().getId() == 1)) {
              strMagDispAlter = magazzino.getCodice();
            }
          }
        }
        else {
          strMagDispAlter = Integer.toString(numeroMagDispAlter);
        }

        // The total is computed from the same map used for the warehouse count, so both columns
        // describe the same stock data.
        double qtaTotDispAlter = gestMovMag.getGiacenzaTotaleArticolo(mappaQtaPerIdMagAlter);

        strNeedAlter = StringUtility.getStrFromDouble(qtaNeedAlter);
        strDispAlter = StringUtility.getStrFromDouble(qtaTotDispAlter);

        // REPLACE CORPO ALTERNATIVO
        HashMap mappaReplaceCorpoAlter = new HashMap();
        mappaReplaceCorpoAlter.put("{#codiceArtAlter}", strCodiceAlter);
        mappaReplaceCorpoAlter.put("{#nomeArtAlter}", strNomeAlter);
        mappaReplaceCorpoAlter.put("{#descrizioneArtAlter}", strDescAlter);
        mappaReplaceCorpoAlter.put("{#unitaMisuraArtAlter}", unitaMisuraAlter);
        mappaReplaceCorpoAlter.put("{#quantitaNecessariaAlter}", strNeedAlter);
        mappaReplaceCorpoAlter.put("{#quantitaDisponibileAlter}", strDispAlter);
        mappaReplaceCorpoAlter.put("{#magazzinoDisponibileAlter}", strMagDispAlter);

        String rigaAlternativiCorpo = template_rigaAlternativiCorpo;

        rigaAlternativiCorpo = StringUtility.sostituisciValoriMappa(rigaAlternativiCorpo, mappaReplaceCorpoAlter);

        htmlCorpo.append(rigaAlternativiCorpo);

      }
    }
  }

  /**
   * Returns the object produced by Utility.clone with its text fields escaped through
   * sistemaCaratteriSpecialiHTML. This covers code, original code, description, appearance
   * description, brand, name and notes, plus name and description of the VAT rate and packaging
   * when present. A null input gives null back.
   */
  public Articolo sistemaCaratteriSpecialiArticolo(Articolo articolo) {
    Articolo retVal = (Articolo) Utility.clone(articolo);

    if ((retVal != null) && (retVal != null)) {

      if (retVal.getAliquotaIva() != null) {
        retVal.getAliquotaIva().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIva().getNome()));
        retVal.getAliquotaIva().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getAliquotaIva().getDescrizione()));
      }

      retVal.setCodice(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCodice()));
      retVal.setCodiceOriginale(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getCodiceOriginale()));
      retVal.setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescrizione()));
      retVal.setDescrizioneAspetto(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getDescrizioneAspetto()));
      retVal.setMarca(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getMarca()));
      retVal.setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNome()));

      if (retVal.getImballo() != null) {
        retVal.getImballo().setNome(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getNome()));
        retVal.getImballo().setDescrizione(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getImballo().getDescrizione()));
      }

      retVal.setNote(StringUtility.sistemaCaratteriSpecialiHTML(retVal.getNote()));

    }

    return retVal;
  }

  /**
   * Builds fixed sample data: article 1 is the Distinta's article, and articles 2 and 3 are
   * components. Article 2 is also listed as the alternative of article 3. Both components share
   * one stock map of 10 units in warehouse MAG01, whose Stato id is 1. Rendered alone, component 2
   * needs 3 x 1 = 3 against 10 available, so its check is "ok".
   */
  public Distinta getDistintaDemo() {
    // PER DEMO

    Distinta retVal = new Distinta();

    UnitaMisura um = new UnitaMisura();
    um.setCodice("pz.");

    Articolo artDist = new Articolo();
    artDist.setId(1);
    artDist.setCodice("43523523");
    artDist.setNome("Articolo Distinta");
    artDist.setDescrizione("Descrizione Articolo Distinta");
    artDist.setUnitaMisura(um);
    artDist.setPrezzoBase(456);

    Articolo art = new Articolo();
    art.setId(2);
    art.setCodice("316A612");
    art.setNome("Articolo 1");
    art.setDescrizione("Descrizione Primo Articolo");
    art.setUnitaMisura(um);
    art.setPrezzoBase(123);

    Articolo art2 = new Articolo();
    art2.setId(3);
    art2.setCodice("32234FS");
    art2.setNome("Articolo 2");
    art2.setDescrizione("Descrizione Secondo Articolo");
    art2.setUnitaMisura(um);
    art2.setPrezzoBase(23);

    LinkedHashMap mappaArticoliBeanAll = new LinkedHashMap();
    mappaArticoliBeanAll.put(new Integer(artDist.getId()), artDist);
    mappaArticoliBeanAll.put(new Integer(art.getId()), art);
    mappaArticoliBeanAll.put(new Integer(art2.getId()), art2);

    Magazzino magazzino = new Magazzino();
    magazzino.setId(1);
    magazzino.setDescrizione("Magazzino");
    magazzino.setCodice("MAG01");
    magazzino.setNome("MAGAZZINO");
    Stato stato = new Stato();
    stato.setId(1);
    magazzino.setStato(stato);

    LinkedHashMap mappaMagazzini = new LinkedHashMap();
    mappaMagazzini.put(new Integer(magazzino.getId()), magazzino);

    HashMap mappaGiacenzeArt = new HashMap();
    mappaGiacenzeArt.put(new Integer(magazzino.getId()), new Double(10));

    LinkedHashMap mappaQtaDisponibiliAll = new LinkedHashMap();
    mappaQtaDisponibiliAll.put(new Integer(art.getId()), mappaGiacenzeArt);
    mappaQtaDisponibiliAll.put(new Integer(art2.getId()), mappaGiacenzeArt);

    ArticoloDistinta artComp2 = new ArticoloDistinta();
    artComp2.setIdArticolo(2);
    artComp2.setIdMagazzino(1);
    artComp2.setQta(3);
    artComp2.setListaAlternativi(new LinkedList());

    ArticoloDistinta artComp = new ArticoloDistinta();
    artComp.setIdArticolo(3);
    artComp.setIdMagazzino(1);
    artComp.setQta(5);
    LinkedList listaAlternativiDistinta = new LinkedList();
    listaAlternativiDistinta.add(artComp2);
    artComp.setListaAlternativi(listaAlternativiDistinta);

    LinkedList listaComponentiDistinta = new LinkedList();
    listaComponentiDistinta.add(artComp2);
    listaComponentiDistinta.add(artComp);

    retVal.setArticolo(artDist);
    retVal.setQta(1);
    retVal.setOwner(null);
    retVal.setMappaMagazzini(mappaMagazzini);
    retVal.setMappaArticoliBeanAll(mappaArticoliBeanAll);
    retVal.setMappaQtaDisponibiliAll(mappaQtaDisponibiliAll);
    retVal.setListaComponenti(listaComponentiDistinta);

    return retVal;
  }

  /**
   * Maps each article id, in list order, to its per-warehouse stock map from
   * GestioneMovimentiMagazzino. A null or empty list gives an empty map, and SQL errors propagate
   * to the caller.
   */
  public LinkedHashMap getMappaQtaDisponibiliFromListaIdArticoli(Connection c, LinkedList listaIdArticoli, Utente utente, ResourceBundle rb) throws SQLException {
    LinkedHashMap mappaQtaDisponibiliAlternativi = new LinkedHashMap();

    if ((listaIdArticoli != null) && !listaIdArticoli.isEmpty()) {
      GestioneMovimentiMagazzino gestMovMag = new GestioneMovimentiMagazzino();
      Iterator iter = listaIdArticoli.iterator();
      while (iter.hasNext()) {
        Integer idArt = (Integer) iter.next();
        HashMap mappaGiacenzeArt = gestMovMag.getMappaGiacenzePerMagazzinoFromIdArticolo(c, idArt, "", utente, null, rb);
        mappaQtaDisponibiliAlternativi.put(idArt, mappaGiacenzeArt);

      }
    }

    return mappaQtaDisponibiliAlternativi;
  }

  /**
   * Turns tree records into ArticoloDistinta components, in the map's key order. mappaComponenti
   * must not be null. getIdObj must hold an integer, or Integer.parseInt throws.
   */
  public LinkedList getlistaComponentiDistintaFromMappaComponenti(Connection conn, LinkedHashMap mappaComponenti) throws SQLException {
    LinkedList retVal = new LinkedList();

    GestioneTreeObj gestTree = new GestioneTreeObj();

    Iterator iter = mappaComponenti.keySet().iterator();
    while (iter.hasNext()) {
      TreeObjDb treeObjDb = (TreeObjDb) mappaComponenti.get(iter.next());
      if (treeObjDb != null) {
        ArticoloDistinta artDist = new ArticoloDistinta();
        artDist.setIdArticolo(Integer.parseInt(treeObjDb.getIdObj()));
        artDist.setQta(treeObjDb.getQta());

        // Warehouse -1 means no warehouse chosen. The alternative list stays null unless at least
        // one child record is found.
        artDist.setIdMagazzino(-1);
        artDist.setListaAlternativi(null);

        // A record with id -1 is not looked up in the database, so it never gets alternatives.
        if (treeObjDb.getId() != -1) {

          // Children of type DistintaArticoloAlternativa become the component's alternatives, each
          // with its own quantity and no further nesting.
          LinkedList listaFigli = gestTree.getElencoIdFigliFromDB(conn, treeObjDb.getId(), "DistintaArticoloAlternativa");
          Iterator iterFigli = listaFigli.iterator();
          while (iterFigli.hasNext()) {
            TreeObjDb treeObjDbFigli = gestTree.getTreeObjDBFromId(conn, (Integer) iterFigli.next());
            if (treeObjDbFigli != null) {
              if (artDist.getListaAlternativi() == null) artDist.setListaAlternativi(new LinkedList());

              ArticoloDistinta artAlter = new ArticoloDistinta();
              artAlter.setIdArticolo(Integer.parseInt(treeObjDbFigli.getIdObj()));
              artAlter.setQta(treeObjDbFigli.getQta());

              artAlter.setIdMagazzino(-1);
              artAlter.setListaAlternativi(null);

              artDist.getListaAlternativi().add(artAlter);
            }

          }

        }

        retVal.add(artDist);
      }
    }
    return retVal;
  }

  /**
   * Collects the ids of all components and their alternatives without duplicates, keeping
   * first-seen order. Example: component 2 with alternative 5, then component 3 with alternative
   * 2, gives {2, 5, 3}.
   */
  public LinkedHashSet getListaIdArticoliFromListaComponenti(LinkedList listaComponenti) {
    LinkedHashSet retVal = new LinkedHashSet();

    if ((listaComponenti != null) && !listaComponenti.isEmpty()) {
      Iterator iter1 = listaComponenti.iterator();
      while (iter1.hasNext()) {
        ArticoloDistinta artDistinta = (ArticoloDistinta) iter1.next();
        if (artDistinta != null) {
          retVal.add(new Integer(artDistinta.getIdArticolo()));

          if (artDistinta.getListaAlternativi() != null) {
            Iterator iter2 = artDistinta.getListaAlternativi().iterator();
            while (iter2.hasNext()) {
              ArticoloDistinta artAlter = (ArticoloDistinta) iter2.next();
              if (artDistinta != null) retVal.add(new Integer(artAlter.getIdArticolo()));
            }
          }
        }
      }
    }

    return retVal;
  }

  /**
   * Proposes a default input for each component: its quantity times the Distinta quantity, in the
   * preferred warehouse. Example: component 7 with quantity 2, Distinta quantity 3 and warehouse 4
   * gives "7_X_4" -> 6.0. With idMagPreferito -1 the key becomes "7_X_X". Alternatives get no
   * default.
   */
  public LinkedHashMap getMappaQtaInputDefaultFromlistaComponenti(LinkedList listaComponenti, double qtaDistinta, int idMagPreferito) {
    LinkedHashMap retVal = new LinkedHashMap();

    if ((listaComponenti != null) && !listaComponenti.isEmpty()) {
      Iterator iter1 = listaComponenti.iterator();
      while (iter1.hasNext()) {
        ArticoloDistinta artDistinta = (ArticoloDistinta) iter1.next();
        if (artDistinta != null) {

          // PER AGGIUNGERE QUANTITA DI DEFAULT A PRINCIPALE
          String chiaveComp = getIdTagHtmlDistinta(artDistinta.getIdArticolo(), -1, idMagPreferito);
          retVal.put(chiaveComp, new Double(artDistinta.getQta() * qtaDistinta));
        }
      }
    }

    return retVal;
  }

  /**
   * Subtracts each input quantity from the stock map returned by Utility.clone, charging the
   * alternative's article when one is present and otherwise the component's. Example: "7_X_4" = 6
   * with 10 in stock gives 4. "7_12_4" charges article 12 instead. Missing articles or warehouses
   * start from 0 and go negative.
   */
  public LinkedHashMap getMappaQtaDisponibiliAllAggiornata(LinkedHashMap mappaQtaInput, LinkedHashMap mappaQtaDisponibiliAll) {
    LinkedHashMap retVal = (LinkedHashMap) Utility.clone(mappaQtaDisponibiliAll);

    if ((mappaQtaInput != null) && !mappaQtaInput.isEmpty()) {
      Iterator iter = mappaQtaInput.keySet().iterator();
      while (iter.hasNext()) {
        String idTagHtml = (String) iter.next();
        double qtaInput = ((Double) mappaQtaInput.get(idTagHtml)).doubleValue();

        // Segments written as "X", and segments that are absent, fail to parse and stay -1; the
        // catch blocks turn those failures into the default.
        String[] str = idTagHtml.split("_");

        int idComponente = -1;
        int idAlternativo = -1;
        int idMagazzino = -1;

        try {
          idComponente = Integer.parseInt(str[0]);
        }
        catch (Exception e) {
        }

        try {
          idAlternativo = Integer.parseInt(str[1]);
        }
        catch (Exception e) {
        }

        try {
          idMagazzino = Integer.parseInt(str[2]);
        }
        catch (Exception e) {
        }

        int idArtAggiorna = idAlternativo != -1 ? idAlternativo : idComponente;

        // Inputs without a warehouse leave the stock unchanged.
        if (idMagazzino != -1) {

          HashMap mappaQtaPerIdMag = (HashMap) retVal.get(new Integer(idArtAggiorna));
          if (mappaQtaPerIdMag != null) {
            Double qtaRead = (Double) mappaQtaPerIdMag.get(new Integer(idMagazzino));
            if (qtaRead != null) {
              double qtaNew = qtaRead.doubleValue() - qtaInput;
              ((HashMap) retVal.get(new Integer(idArtAggiorna))).put(new Integer(idMagazzino), new Double(qtaNew));
            }
            else {
              ((HashMap) retVal.get(new Integer(idArtAggiorna))).put(new Integer(idMagazzino), new Double(0 - qtaInput));
            }
          }
          else {
            mappaQtaPerIdMag = new HashMap();
            mappaQtaPerIdMag.put(new Integer(idMagazzino), new Double(0 - qtaInput));
            retVal.put(new Integer(idArtAggiorna), mappaQtaPerIdMag);

          }
        }
      }
    }

    return retVal;
  }

  /**
   * Sums inputs per article and warehouse under the key article_warehouse. Here an unset warehouse
   * is written as -1 rather than X. Example: "7_X_4" = 2 and "9_7_4" = 3 both charge article 7 in
   * warehouse 4, giving "7_4" = 5.
   */
  public LinkedHashMap getMappaQtaInputRaggruppataPerIdArticolo(LinkedHashMap mappaQtaInput) {
    LinkedHashMap retVal = new LinkedHashMap();

    if ((mappaQtaInput != null) && !mappaQtaInput.isEmpty()) {
      Iterator iter = mappaQtaInput.keySet().iterator();
      while (iter.hasNext()) {
        String idTagHtml = (String) iter.next();
        double qtaInput = ((Double) mappaQtaInput.get(idTagHtml)).doubleValue();

        String[] str = idTagHtml.split("_");

        int idComponente = -1;
        int idAlternativo = -1;
        int idMagazzino = -1;

        try {
          idComponente = Integer.parseInt(str[0]);
        }
        catch (Exception e) {
        }

        try {
          idAlternativo = Integer.parseInt(str[1]);
        }
        catch (Exception e) {
        }

        try {
          idMagazzino = Integer.parseInt(str[2]);
        }
        catch (Exception e) {
        }

        int idArtArticolo = idAlternativo != -1 ? idAlternativo : idComponente;

        String newKey = idArtArticolo + "_" + idMagazzino;
        if (retVal.containsKey(newKey)) {
          double qtaRead = ((Double) retVal.get(newKey)).doubleValue();
          qtaInput = qtaRead + qtaInput;
        }
        // Only positive sums are written, so zero or negative inputs never create a key.
        if (qtaInput > 0) {
          retVal.put(newKey, new Double(qtaInput));
        }
      }
    }

    return retVal;
  }

  /**
   * Returns, keyed by tag, a localized message for each component or alternative whose input
   * exceeds the requirement. Inputs are summed over all warehouses. Example: requirement 3 x 2 = 6
   * with inputs "7_X_1" = 4 and "7_X_4" = 3 gives a total of 7, so key "7_X_X" is reported. Inputs
   * equal to or below the requirement are not reported.
   */
  public HashMap getMappaIdTagIncongruenti(LinkedHashMap mappaQtaInput, LinkedList listaComponenti, double qtaDistinta, LinkedHashMap mappaArticoliBeanAll, ResourceBundle rb) {
    HashMap retVal = new HashMap();

    if ((listaComponenti != null) && !listaComponenti.isEmpty()) {
      Iterator iter1 = listaComponenti.iterator();
      while (iter1.hasNext()) {
        ArticoloDistinta artDistinta = (ArticoloDistinta) iter1.next();
        if (artDistinta != null) {
          double qtaNeed = artDistinta.getQta() * qtaDistinta;
          double qtaInput = getQtaFromMappaIdTag(mappaQtaInput, artDistinta.getIdArticolo(), -1);

          if (qtaNeed < qtaInput) {
            String key = getIdTagHtmlDistinta(artDistinta.getIdArticolo(), -1, -1);
            String desc = StringUtility.getStrLocale(rb, "prodDispArticoli.descIncongruenza", "");
            Articolo artDesc = (Articolo) mappaArticoliBeanAll.get(new Integer(artDistinta.getIdArticolo()));
            // $CODICE, $QTA and $INPUT in the resource text are filled with the article code
            // (empty if unknown), the requirement and the summed input.
            if (artDesc != null) desc = desc.replaceAll("\\$CODICE", artDesc.getCodice());
            else desc = desc.replaceAll("\\$CODICE", "");

            desc = desc.replaceAll("\\$QTA", StringUtility.getStrFromDouble(qtaNeed));
            desc = desc.replaceAll("\\$INPUT", StringUtility.getStrFromDouble(qtaInput));
            retVal.put(key, desc);
          }

          if (artDistinta.getListaAlternativi() != null) {
            Iterator iter2 = artDistinta.getListaAlternativi().iterator();
            while (iter2.hasNext()) {
              ArticoloDistinta artAlter = (ArticoloDistinta) iter2.next();
              if (artDistinta != null) {
                double qtaNeedAlter = artAlter.getQta() * qtaDistinta;
                // Alternative inputs are matched by the pair of component id and alternative id,
                // so the same article used under two components is checked separately.
                double qtaInputAlter = getQtaFromMappaIdTag(mappaQtaInput, artDistinta.getIdArticolo(), artAlter.getIdArticolo());

                if (qtaNeedAlter < qtaInputAlter) {

                  String key = getIdTagHtmlDistinta(artDistinta.getIdArticolo(), artAlter.getIdArticolo(), -1);
                  String desc = StringUtility.getStrLocale(rb, "prodDispArticoli.descIncongruenzaAlternativo", "");

                  Articolo artDesc = (Articolo) mappaArticoliBeanAll.get(new Integer(artAlter.getIdArticolo()));
                  if (artDesc != null) desc = desc.replaceAll("\\$CODICE", artDesc.getCodice());
                  else desc = desc.replaceAll("\\$CODICE", "");

                  desc = desc.replaceAll("\\$QTA", StringUtility.getStrFromDouble(qtaNeedAlter));
                  desc = desc.replaceAll("\\$INPUT", StringUtility.getStrFromDouble(qtaInputAlter));

                  retVal.put(key, desc);
                }
              }
            }
          }
        }
      }
    }

    return retVal;
  }

  /**
   * Adds up the values of every key whose first two segments match the given ids, with -1 written
   * as "X", regardless of warehouse. Example: "7_X_1" = 2 and "7_X_4" = 3 give 5 for (7, -1).
   * Every key must have at least two segments, as produced by getIdTagHtmlDistinta.
   */
  public double getQtaFromMappaIdTag(LinkedHashMap mappaQtaInput, int idComponente, int idAlternativo) {
    double retVal = 0;

    if ((mappaQtaInput != null) && !mappaQtaInput.isEmpty()) {
      Iterator iter = mappaQtaInput.keySet().iterator();
      while (iter.hasNext()) {
        String idTagHtml = (String) iter.next();
        String[] str = idTagHtml.split("_");
        String strIdComp = -1 == idComponente ? "X" : Integer.toString(idComponente);
        String strIdAlter = -1 == idAlternativo ? "X" : Integer.toString(idAlternativo);
        if (strIdComp.equalsIgnoreCase(str[0]) && strIdAlter.equals(str[1])) {
          retVal += ((Double) mappaQtaInput.get(idTagHtml)).doubleValue();
        }
      }
    }

    return retVal;
  }

  // Chiave "idComponente_idAlternativo_idMagazzino", con X al posto di -1
  public String getIdTagHtmlDistinta(int idComponente, int idAlternativo, int idMagazzino) {
    // Example: (7, -1, 4) gives "7_X_4". The other methods split on "_" and read "X" back as -1
    // because it does not parse as an integer.
    StringBuilder sb = new StringBuilder();

    sb.append(-1 == idComponente ? "X" : Integer.toString(idComponente));
    sb.append("_");
    sb.append(-1 == idAlternativo ? "X" : Integer.toString(idAlternativo));
    sb.append("_");
    sb.append(-1 == idMagazzino ? "X" : Integer.toString(idMagazzino));

    return sb.toString();
  }

  /**
   * Merges several distinte into one Distinta without an articolo, with quantity equal to their
   * count and owner taken from the last non-empty one. Article, stock and warehouse maps are
   * combined with putAll, so later distinte win on equal keys. Components and alternatives are
   * summed by article id. Example: Distinta A with quantity 2 has component 5 with quantity 3, and
   * Distinta B with quantity 1 has component 5 with quantity 4, giving 6 + 4 = 10.
   */
  public Distinta getMappeRaggruppateFromMappaDistinte(LinkedHashMap mappaDistinteRead) {
    LinkedHashMap mappaDistinte = (LinkedHashMap) Utility.clone(mappaDistinteRead);

    Distinta retVal = null;

    if (mappaDistinte != null) {
      // Key -1 is excluded here as well, so only real distinte are merged.
      mappaDistinte.remove(new Integer(-1));

      if (!mappaDistinte.isEmpty()) {
        retVal = new Distinta();
        retVal.setOwner("");
        retVal.setArticolo(null);
        retVal.setQta(mappaDistinte.size());
        retVal.setMappaMagazzini(new LinkedHashMap());
        retVal.setMappaArticoliBeanAll(new LinkedHashMap());
        retVal.setMappaQtaDisponibiliAll(new LinkedHashMap());

        LinkedHashMap mappaListaComponenti = new LinkedHashMap();
        LinkedHashMap mappaListaAlternativi = new LinkedHashMap();

        Iterator iRag = mappaDistinte.keySet().iterator();
        while (iRag.hasNext()) {
          Distinta distinta = (Distinta) mappaDistinte.get(iRag.next());
          if ((distinta != null) && !distinta.getListaComponenti().isEmpty()) {

            retVal.setOwner(distinta.getOwner());

            retVal.getMappaArticoliBeanAll().putAll(distinta.getMappaArticoliBeanAll());
            retVal.getMappaQtaDisponibiliAll().putAll(distinta.getMappaQtaDisponibiliAll());
            retVal.getMappaMagazzini().putAll(distinta.getMappaMagazzini());

            if ((distinta.getListaComponenti() != null) && !distinta.getListaComponenti().isEmpty()) {

              Iterator iterCom = distinta.getListaComponenti().iterator();
              while (iterCom.hasNext()) {
                ArticoloDistinta artDist = (ArticoloDistinta) iterCom.next();
                // The scaled quantity is written back onto the ArticoloDistinta taken from the map
                // returned by Utility.clone, and that object is kept as the merged entry.
                double qtaNew = artDist.getQta() * distinta.getQta();
                if (mappaListaComponenti.containsKey(new Integer(artDist.getIdArticolo()))) {
                  double qtaOld = ((ArticoloDistinta) mappaListaComponenti.get(new Integer(artDist.getIdArticolo()))).getQta();
                  qtaNew = qtaOld + qtaNew;
                }
                artDist.setQta(qtaNew);
                mappaListaComponenti.put(new Integer(artDist.getIdArticolo()), artDist);

                if ((artDist.getListaAlternativi() != null) && !artDist.getListaAlternativi().isEmpty()) {
                  Iterator iterAlter = artDist.getListaAlternativi().iterator();
                  while (iterAlter.hasNext()) {
                    ArticoloDistinta artAlter = (ArticoloDistinta) iterAlter.next();
                    // Alternatives are pooled across all components and distinte, not kept per
                    // component.
                    double qtaNewAlter = artAlter.getQta() * distinta.getQta();
                    if (mappaListaAlternativi.containsKey(new Integer(artAlter.getIdArticolo()))) {
                      double qtaOldAlter = ((ArticoloDistinta) mappaListaAlternativi.get(new Integer(artAlter.getIdArticolo()))).getQta();
                      qtaNewAlter = qtaOldAlter + qtaNewAlter;
                    }
                    artAlter.setQta(qtaNewAlter);
                    mappaListaAlternativi.put(new Integer(artAlter.getIdArticolo()), artAlter);
                  }
                }

                // Alternatives are removed from the component once pooled, so caricaAlternativi
                // does not print them under each component.
                artDist.setListaAlternativi(null);
              }

            }
          }
        }

        retVal.setListaComponenti(new LinkedList());

        Iterator iterUni = mappaListaComponenti.keySet().iterator();
        while (iterUni.hasNext()) {
          ArticoloDistinta artDis = (ArticoloDistinta) mappaListaComponenti.get(iterUni.next());
          retVal.getListaComponenti().add(artDis);
        }

        if ((mappaListaAlternativi != null) && !mappaListaAlternativi.isEmpty()) {
          // The pooled alternatives hang off one extra component with article id -1, placed last.
          // When no article is stored under -1, caricaComponenti adds no row for it while
          // caricaAlternativi still renders its alternatives.
          ArticoloDistinta artDistForAlter = new ArticoloDistinta();
          artDistForAlter.setIdArticolo(-1);
          artDistForAlter.setIdMagazzino(-1);
          artDistForAlter.setQta(-1);
          artDistForAlter.setListaAlternativi(new LinkedList());
          Iterator iterAlt = mappaListaAlternativi.keySet().iterator();
          while (iterAlt.hasNext()) {
            ArticoloDistinta artDis = (ArticoloDistinta) mappaListaAlternativi.get(iterAlt.next());
            artDistForAlter.getListaAlternativi().add(artDis);
          }
          retVal.getListaComponenti().add(artDistForAlter);
        }
      }
    }

    return retVal;
  }

}
