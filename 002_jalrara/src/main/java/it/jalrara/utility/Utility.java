package it.jalrara.utility;

import it.jalrara.bean.Lingua;
import it.jalrara.logica.GestioneArticoli;
import it.jalrara.logica.GestioneCataloghi;
import it.jalrara.logica.GestioneCategoriaArticoli;
import it.jalrara.logica.GestioneClienti;
import it.jalrara.logica.GestioneCondizionePagamento;
import it.jalrara.logica.GestioneEventi;
import it.jalrara.logica.GestioneFornitori;
import it.jalrara.logica.GestioneMagazzini;
import it.jalrara.logica.GestioneMyBanca;
import it.jalrara.logica.GestioneTemplate;
import it.jalrara.logica.GestioneTrasportatori;
import it.sauronsoftware.ftp4j.FTPClient;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.pool.impl.GenericObjectPool;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;

public class Utility {

	// valori restituiti quando un numero non e' valido
	public static final Double DOUBLE_VAL_ERR = Double.valueOf(-9999);
	public static final Integer INT_VAL_ERR = Integer.valueOf(-9999);

	// indice di colonna di un campo dell'intestazione xls: non ancora trovato / trovato piu' volte
	public static final Integer INDEX_CAMPO_INIT = Integer.valueOf(-1);
	public static final Integer INDEX_CAMPO_MULTI = Integer.valueOf(-2);

	// file cifrato con le impostazioni del database; la chiave e' nella proprieta' di sistema indicata, impostata sul server
	public static final String NOME_CONFIG_XML = "configDB.xml";
	private static final String PROPRIETA_CHIAVE_CONFIG_XML = "jalrara.chiaveConfigDB";

	private static final String CATALINA_HOME = "<catalina.home>";

	// unita' di misura create dal programma (ore, giorni), il codice non si cambia e non si cancellano
	public static final List<String> LISTA_CODICE_UM_DI_SISTEMA = Collections.unmodifiableList(Arrays.asList("hh", "gg"));

	// tipologie e contratti predefiniti della scheda attivita'
	public static final LinkedHashMap<String, String> MAPPA_TIPOLOGIE = new LinkedHashMap<String, String>();
	public static final LinkedHashMap<String, String> MAPPA_CONTRATTI = new LinkedHashMap<String, String>();
	static {
		MAPPA_TIPOLOGIE.put("ORDINARIA", "Ordinaria");
		MAPPA_CONTRATTI.put("CONTRATTO", "Contratto");
	}

	/**
	 * Arrotonda (metà verso l'alto) al numero di decimali indicato
	 */
	public static double arrotonda(double valore, int decimali) {
		if (Double.isNaN(valore) || Double.isInfinite(valore)) {
			return valore;
		}
		return BigDecimal.valueOf(valore).setScale(decimali, RoundingMode.HALF_UP).doubleValue();
	}

	/**
	 * Copia profonda di un oggetto Serializable tramite serializzazione
	 * @return Object -> la copia, null in caso di errore
	 */
	public static Object clone(Object obj) {
		Object retVal = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			retVal = getObjectFromByteArray(baos.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Ricostruisce un oggetto serializzato
	 */
	public static Object getObjectFromByteArray(byte[] dati) throws IOException, ClassNotFoundException {
		ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(dati));
		try {
			return ois.readObject();
		} finally {
			ois.close();
		}
	}

	/**
	 * Mappa scritta con XMLEncoder (eventualmente cifrata) in stringa
	 * @return String -> xml della mappa, null in caso di errore
	 */
	@SuppressWarnings("rawtypes")
	public static String getXmlFromMappa(Map mappa, boolean crypted) {
		String retVal = getXml(mappa);
		if (crypted) {
			try {
				retVal = StringEncrypter.encrypt(System.getProperty(PROPRIETA_CHIAVE_CONFIG_XML), retVal);
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
				retVal = null;
			}
		}
		return retVal;
	}

	private static String getXml(Object obj) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XMLEncoder encoder = new XMLEncoder(baos);
		encoder.writeObject(obj);
		encoder.close();
		return new String(baos.toByteArray(), StandardCharsets.UTF_8);
	}

	/**
	 * Mappa letta con XMLDecoder da una stringa (eventualmente cifrata)
	 * @return LinkedHashMap -> mappa letta, null se la stringa e' vuota o non valida
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static LinkedHashMap getMappaFromXml(String xml, boolean crypted) {
		LinkedHashMap retVal = null;
		if (xml != null && !"".equals(xml)) {
			try {
				if (crypted) {
					xml = StringEncrypter.decrypt(System.getProperty(PROPRIETA_CHIAVE_CONFIG_XML), xml);
				}
				XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
				Map mappa = (Map) decoder.readObject();
				decoder.close();
				if (mappa != null) {
					retVal = new LinkedHashMap(mappa);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Legge la mappa salvata nel file indicato
	 * @return HashMap -> mappa letta, null se il file non esiste o non e' leggibile
	 */
	@SuppressWarnings("rawtypes")
	public static HashMap getMappaFromFileXml(String path, boolean crypted) {
		HashMap retVal = null;
		File file = new File(path);
		if (file.isFile()) {
			try {
				String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				retVal = getMappaFromXml(xml.trim(), crypted);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return retVal;
	}

	/**
	 * Salva la mappa nel file indicato (cifrata se richiesto)
	 */
	@SuppressWarnings("rawtypes")
	public static void cryptAndSaveXmlFromHashMap(HashMap mappa, String path, boolean crypted) throws IOException, GeneralSecurityException {
		String xml = getXml(mappa);
		if (crypted) {
			xml = StringEncrypter.encrypt(System.getProperty(PROPRIETA_CHIAVE_CONFIG_XML), xml);
		}
		Files.write(new File(path).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sostituisce il segnaposto <catalina.home> con la directory di Tomcat
	 */
	public static String getRealPathReplaceDINAMIC_CATALINA_HOME(String path) {
		String retVal = path;
		if (path != null) {
			retVal = path.replace(CATALINA_HOME, System.getProperty("catalina.home") + File.separator);
		}
		return retVal;
	}

	/**
	 * Cancella una directory con tutto il suo contenuto
	 */
	public static boolean deleteDirectory(String path) {
		return deleteDirectory(new File(path));
	}

	private static boolean deleteDirectory(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDirectory(file);
				} else {
					file.delete();
				}
			}
		}
		return dir.delete();
	}

	/**
	 * Cancella un file del repository documenti, su FTP o su file system secondo TIPO_SAVE
	 */
	public static boolean delRepositoryFile(String tipoSave, HttpServletRequest request, String pathFile) {
		boolean retVal = false;
		if ("FTP".equals(tipoSave)) {
			FtpUtility ftpUtil = new FtpUtility();
			GenericObjectPool pool = ftpUtil.setAndGetPoolFTP(request);
			FTPClient ftp = ftpUtil.getFTP(pool);
			try {
				retVal = ftp != null && ftpUtil.cancellaFile(ftp, pathFile);
			} finally {
				ftpUtil.closeFTP(pool, ftp);
			}
		} else if ("FS".equals(tipoSave)) {
			retVal = new File(pathFile).delete();
		}
		return retVal;
	}

	/**
	 * Restituisce il ResourceBundle dei messaggi tenuto in sessione; con un locale lo ricarica in quella lingua
	 * @param locale -> lingua da impostare, null per usare quella gia' in sessione (o della richiesta)
	 */
	public static ResourceBundle setAndGetResourceBundle(HttpServletRequest request, Locale locale) {
		HttpSession session = request.getSession();
		ResourceBundle retVal = (ResourceBundle) session.getAttribute("resourceBundle");
		if (locale != null || retVal == null) {
			retVal = ResourceBundle.getBundle("it.jalrara.config.messages", locale != null ? locale : request.getLocale());
			session.setAttribute("resourceBundle", retVal);
		}
		return retVal;
	}

	/**
	 * Lingue gestite, per codice lingua; nomeColonna e' la colonna della tabella multilingua
	 */
	public static LinkedHashMap<String, Lingua> getLocaleSupportati() {
		LinkedHashMap<String, Lingua> retVal = new LinkedHashMap<String, Lingua>();
		Lingua lingua = new Lingua();
		lingua.setNome("Italiano");
		lingua.setLocale(new Locale("it", "IT"));
		lingua.setNomeColonna("it");
		retVal.put(lingua.getNomeColonna(), lingua);
		lingua = new Lingua();
		lingua.setNome("English");
		lingua.setLocale(Locale.ENGLISH);
		lingua.setNomeColonna("en");
		retVal.put(lingua.getNomeColonna(), lingua);
		return retVal;
	}

	/**
	 * Estrae le pagine da daPagina ad aPagina (comprese) di un pdf
	 */
	public static void splitPDF(Rectangle pageSize, InputStream pdf, OutputStream out, int daPagina, int aPagina) throws DocumentException, IOException {
		PdfReader reader = new PdfReader(pdf);
		Document document = new Document(pageSize);
		PdfCopy copy = new PdfCopy(document, out);
		document.open();
		for (int i = daPagina; i <= aPagina; i++) {
			copy.addPage(copy.getImportedPage(reader, i));
		}
		document.close();
	}

	/**
	 * Unisce in ordine i pdf della lista
	 * @param paginate -> true per scrivere in fondo a ogni pagina "n / totale"
	 */
	@SuppressWarnings("rawtypes")
	public static void concatPDFs(Rectangle pageSize, List listaPdf, OutputStream out, boolean paginate) throws DocumentException, IOException {
		List<PdfReader> readers = new ArrayList<PdfReader>();
		int totalePagine = 0;
		for (Iterator iter = listaPdf.iterator(); iter.hasNext();) {
			PdfReader reader = new PdfReader((InputStream) iter.next());
			readers.add(reader);
			totalePagine += reader.getNumberOfPages();
		}
		Document document = new Document(pageSize);
		PdfCopy copy = new PdfCopy(document, out);
		document.open();
		int numPagina = 0;
		for (PdfReader reader : readers) {
			for (int i = 1; i <= reader.getNumberOfPages(); i++) {
				PdfImportedPage page = copy.getImportedPage(reader, i);
				numPagina++;
				if (paginate) {
					PdfCopy.PageStamp stamp = copy.createPageStamp(page);
					ColumnText.showTextAligned(stamp.getOverContent(), Element.ALIGN_CENTER,
							new Phrase(numPagina + " / " + totalePagine), page.getWidth() / 2, 15, 0);
					stamp.alterContents();
				}
				copy.addPage(page);
			}
		}
		document.close();
	}

	/**
	 * Primo valore di una mappa ordinata, null se vuota
	 */
	@SuppressWarnings("rawtypes")
	public static Object getFirstObjectFromMappa(Map mappa) {
		Iterator iter = mappa.values().iterator();
		return iter.hasNext() ? iter.next() : null;
	}

	/**
	 * Ultimo valore di una mappa ordinata, null se vuota
	 */
	@SuppressWarnings("rawtypes")
	public static Object getEndObjectFromMappa(Map mappa) {
		Object retVal = null;
		for (Iterator iter = mappa.values().iterator(); iter.hasNext();) {
			retVal = iter.next();
		}
		return retVal;
	}

	/**
	 * Mappa che ha per chiavi gli elementi della lista, tutti con lo stesso valore
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static LinkedHashMap getMappaFromLista(List lista, Object valore) {
		LinkedHashMap retVal = new LinkedHashMap();
		for (Iterator iter = lista.iterator(); iter.hasNext();) {
			retVal.put(iter.next(), valore);
		}
		return retVal;
	}

	/**
	 * Copia della mappa ordinata per valore
	 * @param crescente -> true ordine crescente, false decrescente
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static LinkedHashMap sortHashMapByValues(Map mappa, boolean crescente) {
		List<Map.Entry> entries = new ArrayList<Map.Entry>(mappa.entrySet());
		Collections.sort(entries, (e1, e2) -> ((Comparable) e1.getValue()).compareTo(e2.getValue()));
		if (!crescente) {
			Collections.reverse(entries);
		}
		LinkedHashMap retVal = new LinkedHashMap();
		for (Map.Entry entry : entries) {
			retVal.put(entry.getKey(), entry.getValue());
		}
		return retVal;
	}

	/**
	 * Porta la chiave indicata (se presente) in testa alla mappa ordinata
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void spostaKeyComePrimo(Map mappa, Object key) {
		if (mappa.containsKey(key)) {
			LinkedHashMap altri = new LinkedHashMap(mappa);
			Object valore = altri.remove(key);
			mappa.clear();
			mappa.put(key, valore);
			mappa.putAll(altri);
		}
	}

	/**
	 * Oggetto condivisibile (vedi condivisione) dal tipo e dall'id
	 * @return Object -> oggetto letto, null se il tipo non e' gestito o in caso di errore
	 */
	public static Object getObject(Connection conn, String idObj, String tipo, ResourceBundle rb) {
		Object retVal = null;
		try {
			int id = Integer.parseInt(idObj);
			if ("Articolo".equals(tipo)) {
				retVal = new GestioneArticoli().getArticoloFromId(conn, id, null, rb);
			} else if ("Articolo.catalogo".equals(tipo)) {
				retVal = new GestioneCataloghi().getArticoloCatalogoFromId(conn, id, rb);
			} else if ("Catalogo".equals(tipo)) {
				retVal = new GestioneCataloghi().getCatalogoFromId(conn, id, rb);
			} else if ("CATALOGO.template".equals(tipo)) {
				retVal = new GestioneTemplate().getTemplateFromId(conn, id, rb);
			} else if ("CategoriaArticolo".equals(tipo)) {
				retVal = new GestioneCategoriaArticoli().getCategoriaArticoloFromId(conn, id, rb);
			} else if ("Cliente".equals(tipo)) {
				retVal = new GestioneClienti().getClienteFromId(conn, id, rb);
			} else if ("Fornitore".equals(tipo)) {
				retVal = new GestioneFornitori().getFornitoreFromId(conn, id, rb);
			} else if ("Magazzino".equals(tipo)) {
				retVal = new GestioneMagazzini().getMagazzinoFromId(conn, id, rb);
			} else if ("Banca".equals(tipo)) {
				retVal = new GestioneMyBanca().getMyBancaFromId(conn, id, rb);
			} else if ("Evento".equals(tipo)) {
				retVal = new GestioneEventi().getEventoFromId(conn, id, rb);
			} else if ("Trasportatore".equals(tipo)) {
				retVal = new GestioneTrasportatori().getTrasportatoreFromId(conn, id, rb);
			} else if ("CondPay".equals(tipo)) {
				retVal = new GestioneCondizionePagamento().getCondizionePagamentoFromId(conn, id, rb);
			}
		} catch (NumberFormatException | SQLException e) {
			e.printStackTrace();
		}
		return retVal;
	}
}
