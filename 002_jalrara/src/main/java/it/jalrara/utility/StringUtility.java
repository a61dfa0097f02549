package it.jalrara.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class StringUtility {

	private static final Pattern PATTERN_MAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	// nome file con MD5: nome_<32 cifre esadecimali>[.estensione]
	private static final Pattern PATTERN_MD5 = Pattern.compile("^(.*)_[0-9a-fA-F]{32}(\\.[^.]*)?$");

	public StringUtility() {
	}

	/* ---------------- messaggi e tabelle ---------------- */

	// testo della chiave nel bundle dei messaggi, valDefault se la chiave manca
	public static String getStrLocale(ResourceBundle rb, String chiave, String valDefault) {
		String retVal = valDefault;
		if (rb != null) {
			try {
				retVal = rb.getString(chiave);
			} catch (MissingResourceException e) {
				retVal = valDefault;
			}
		}
		return retVal;
	}

	// nome reale della tabella: il codice scrive le tabelle con maiuscole diverse (ddt/DDT), sul DB sono minuscole
	public static String getNomeTable(String nomeTabella) {
		return nomeTabella.toLowerCase();
	}

	/* ---------------- SQL ---------------- */

	// valore tra apici per una stringa SQL
	private static String getValoreSQL(Object valore) {
		// Backslashes and single quotes are doubled: O'Brien becomes 'O''Brien'. A null value
		// becomes the text 'null'.
		String str = String.valueOf(valore).replace("\\", "\\\\").replace("'", "''");
		return "'" + str + "'";
	}

	// confronto con il valore: "= 'v'", oppure "LIKE 'v'" se contiene caratteri jolly
	public static String getSQLString(String valore) {
		// Only '%' switches to LIKE. An '_' in the value still gives "=".
		return (valore.indexOf('%') >= 0 ? "LIKE " : "= ") + getValoreSQL(valore);
	}

	/*
	 * condizione su un valore: esatto -> colonna = 'v', altrimenti colonna LIKE 'v'
	 * (LIKE anche quando il valore contiene %)
	 */
	public static String getSQLString(String colonna, String valore, boolean esatto, boolean tuttiSeVuota) {
		// Not exact and with no '%', "ab" gives "colonna LIKE 'ab'", which still matches only ab
		// because no wildcard is added.
		String operatore = (!esatto || valore.indexOf('%') >= 0) ? " LIKE " : " = ";
		return colonna + operatore + getValoreSQL(valore);
	}

	/*
	 * condizione su una lista: colonna IN ('a','b');
	 * lista vuota -> 1=1 (nessun filtro) se tuttiSeVuota, altrimenti 1!=1 (nessuna riga)
	 */
	public static String getSQLString(String colonna, Collection lista, boolean esatto, boolean tuttiSeVuota) {
		if (lista == null || lista.isEmpty()) {
			return tuttiSeVuota ? "1=1" : "1!=1";
		}
		StringBuilder retVal = new StringBuilder();
		retVal.append(colonna).append(" IN (");
		for (Iterator iter = lista.iterator(); iter.hasNext();) {
			// Every element is quoted through String.valueOf, so numbers come out as IN ('1','2').
			retVal.append(getValoreSQL(iter.next()));
			if (iter.hasNext()) {
				retVal.append(",");
			}
		}
		retVal.append(")");
		return retVal.toString();
	}

	/* ---------------- mappe e liste ---------------- */

	public static String getValueFromKey(Map mappa, String chiave, String valDefault) {
		Object valore = mappa != null ? mappa.get(chiave) : null;
		return valore != null ? valore.toString() : valDefault;
	}

	// elementi della lista separati da separatore, ognuno racchiuso tra delimitatore (se non null)
	public static String getStringaFromLista(Collection lista, String separatore, String delimitatore) {
		String delim = delimitatore != null ? delimitatore : "";
		StringBuilder retVal = new StringBuilder();
		// lista vuota: un solo valore vuoto, perché la stringa resti valida in FIELD(...) e IN (...)
		if (lista.isEmpty()) {
			return delim + delim;
		}
		for (Iterator iter = lista.iterator(); iter.hasNext();) {
			retVal.append(delim).append(iter.next()).append(delim);
			if (iter.hasNext()) {
				retVal.append(separatore);
			}
		}
		return retVal.toString();
	}

	public static LinkedList<String> getListaFromString(String str, String separatore) {
		LinkedList<String> retVal = new LinkedList<String>();
		if (str != null) {
			// The separator is quoted, so "|" or "." is taken literally and not as a regex.
			// Elements are trimmed and blanks dropped: "a, ,b" gives [a, b].
			for (String elemento : str.split(Pattern.quote(separatore))) {
				if (!"".equals(elemento.trim())) {
					retVal.add(elemento.trim());
				}
			}
		}
		return retVal;
	}

	public static LinkedList<Integer> getListaIntegerFromString(String str, String separatore) {
		LinkedList<Integer> retVal = new LinkedList<Integer>();
		for (String elemento : getListaFromString(str, separatore)) {
			// Unlike getIntegerFromString, a non-numeric element throws NumberFormatException.
			retVal.add(Integer.valueOf(elemento));
		}
		return retVal;
	}

	public static boolean isOwnerPresenteInLista(List listaIdUtenti, String owner) {
		// contains uses equals, so the list must hold Strings. Integer ids never match.
		return listaIdUtenti.contains(owner);
	}

	public static String getKeyMappaArticolo(int idMagazzino, int idArticolo) {
		return idMagazzino + "_" + idArticolo;
	}

	// sostituisce nel testo ogni chiave della mappa con il suo valore (null -> "")
	public static String sostituisciValoriMappa(String testo, Map mappa) {
		String retVal = testo;
		// Replacements follow the map's iteration order. A value that contains a later key gets
		// replaced again.
		for (Iterator iter = mappa.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			String valore = entry.getValue() != null ? entry.getValue().toString() : "";
			retVal = retVal.replace(entry.getKey().toString(), valore);
		}
		return retVal;
	}

	/* ---------------- stringhe ---------------- */

	// vuoto: null, stringa vuota, collezione vuota o bean (es. blocchi di DocFattXML) con tutti i campi vuoti
	public static boolean isVuoto(Object obj) {
		// Whitespace-only strings count as empty.
		if (obj instanceof String) {
			return "".equals(((String) obj).trim());
		}
		if (obj instanceof Collection) {
			return ((Collection) obj).isEmpty();
		}
		// A non-null java.* object such as Integer 0 or a Date never counts as empty. Only other
		// classes are examined field by field.
		if (obj == null || obj.getClass().getName().startsWith("java.")) {
			return obj == null;
		}
		for (Field campo : obj.getClass().getDeclaredFields()) {
			if (campo.isSynthetic() || Modifier.isStatic(campo.getModifiers())) {
				continue;
			}
			try {
				campo.setAccessible(true);
				if (!isVuoto(campo.get(obj))) {
					return false;
				}
			} catch (IllegalAccessException e) {
				return false;
			}
		}
		return true;
	}

	public static boolean isValido(String valore, String regex) {
		return valore != null && valore.matches(regex);
	}

	public static boolean isValidEmailAddress(String mail) {
		return mail != null && PATTERN_MAIL.matcher(mail.trim()).matches();
	}

	public static String replaceString(String testo, String da, String a) {
		return testo.replace(da, a);
	}

	public static int countStringInString(String daCercare, String testo) {
		int retVal = 0;
		int indice = testo.indexOf(daCercare);
		// Counts without overlap: "aa" in "aaa" gives 1.
		while (indice >= 0) {
			retVal++;
			indice = testo.indexOf(daCercare, indice + daCercare.length());
		}
		return retVal;
	}

	// riempie a sinistra con riempimento fino alla lunghezza data
	public static String getStringFill(String str, String riempimento, int lunghezza) {
		// The fill is inserted whole, so a fill longer than one character can overshoot the
		// length. A longer str is never cut: ("7","0",3) gives "007".
		StringBuilder retVal = new StringBuilder(str);
		while (retVal.length() < lunghezza) {
			retVal.insert(0, riempimento);
		}
		return retVal.toString();
	}

	public static String getStringSenzaACapo(String str) {
		return str.replaceAll("\r\n|\r|\n", "");
	}

	// caratteri riservati di HTML/XML in entita' (quelle gia' scritte, come &nbsp;, restano)
	public static String sistemaCaratteriSpecialiHTML(String str) {
		if (str == null) {
			return null;
		}
		// "&" must be replaced first, or the "&" inside the entities added next would be escaped
		// again. The lookahead leaves text like "&#39;" or "&nbsp;" as it is.
		return str.replaceAll("&(?!#?\\w+;)", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public static String aCapoToBR_html(String str) {
		// Null gives "", whereas sistemaCaratteriSpecialiHTML returns null.
		return str != null ? str.replaceAll("\r\n|\r|\n", "<br/>") : "";
	}

	public static String myURLEncoder(String str) {
		String retVal = "";
		if (str != null) {
			try {
				// This is form encoding, so a space becomes "+", not "%20".
				retVal = URLEncoder.encode(str, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				retVal = str;
			}
		}
		return retVal;
	}

	/* ---------------- numeri ---------------- */

	// numero con 2 decimali, punto decimale e senza separatore delle migliaia
	public static String getStrFromDouble(double valore) {
		return getStrFromDouble(valore, 2);
	}

	public static String getStrFromDouble(double valore, int decimali) {
		return getStrFromDouble(valore, decimali, ".", "");
	}

	// arrotondamento HALF_UP a decimali cifre, con i separatori dati ("" = nessun separatore migliaia)
	public static String getStrFromDouble(double valore, int decimali, String sepDecimali, String sepMigliaia) {
		// BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds
		// HALF_UP to 2.68. For example, 1234567.891 with 2, "," and "." gives "1.234.567,89". NaN
		// or infinity throws NumberFormatException.
		String str = BigDecimal.valueOf(valore).setScale(decimali, RoundingMode.HALF_UP).toPlainString();
		String segno = "";
		if (str.startsWith("-")) {
			segno = "-";
			str = str.substring(1);
		}
		int punto = str.indexOf('.');
		String intero = punto >= 0 ? str.substring(0, punto) : str;
		String decimale = punto >= 0 ? str.substring(punto + 1) : "";
		StringBuilder retVal = new StringBuilder();
		for (int i = 0; i < intero.length(); i++) {
			// A group separator goes in wherever the digits still to write are a multiple of 3.
			if (i > 0 && (intero.length() - i) % 3 == 0) {
				retVal.append(sepMigliaia);
			}
			retVal.append(intero.charAt(i));
		}
		// With 0 decimals no decimal separator is written.
		if (decimali > 0) {
			retVal.append(sepDecimali).append(decimale);
		}
		return segno + retVal.toString();
	}

	/*
	 * numero (Double o stringa) come stringa con decimali cifre per l'XML;
	 * "" se il valore manca, o se vale zero e vuotoSeZero
	 */
	public static String getStrFromObject(Object valore, int decimali, boolean vuotoSeZero) {
		if (valore == null || "".equals(valore.toString().trim())) {
			return "";
		}
		// A non-numeric string comes back as Utility.DOUBLE_VAL_ERR and is then formatted as if it
		// were a number.
		Double numero = valore instanceof Number ? Double.valueOf(((Number) valore).doubleValue()) : getDoubleFromString(valore.toString());
		if (vuotoSeZero && numero.doubleValue() == 0) {
			return "";
		}
		return getStrFromDouble(numero.doubleValue(), decimali, ".", "");
	}

	// null se la stringa manca o e' vuota, Utility.DOUBLE_VAL_ERR se non e' un numero; accetta anche la virgola decimale
	public static Double getDoubleFromString(String str) {
		if (str == null || "".equals(str.trim())) {
			return null;
		}
		String numero = str.trim();
		// Only when a comma is present are dots treated as thousand separators: "1.234,5" gives
		// 1234.5, but "1.234" gives 1.234.
		if (numero.indexOf(',') >= 0) {
			numero = numero.replace(".", "").replace(',', '.');
		}
		try {
			return Double.valueOf(numero);
		} catch (NumberFormatException e) {
			return Utility.DOUBLE_VAL_ERR;
		}
	}

	// null se la stringa manca o e' vuota, Utility.INT_VAL_ERR se non e' un intero
	public static Integer getIntegerFromString(String str) {
		if (str == null || "".equals(str.trim())) {
			return null;
		}
		try {
			// The input is trimmed. "12.0" or a value beyond int range gives Utility.INT_VAL_ERR.
			return Integer.valueOf(str.trim());
		} catch (NumberFormatException e) {
			return Utility.INT_VAL_ERR;
		}
	}

	// ore decimali in HH:mm (7.5 -> 07:30)
	public static String getHHMMFromDouble(double ore) {
		// Rounds to the nearest minute: 7.999 gives 480 minutes, "08:00". Hours above 99 keep all
		// their digits.
		long minutiTotali = Math.round(ore * 60);
		return getStringFill(Long.toString(minutiTotali / 60), "0", 2) + ":" + getStringFill(Long.toString(minutiTotali % 60), "0", 2);
	}

	// durata in millisecondi secondo il formato (HH ore totali, mm minuti, ss secondi)
	public static String getStringFromMills(long mills, String formato) {
		// Leftover milliseconds are dropped and hours do not wrap at 24: 90061000 ms gives
		// "25:01:01". Only the tokens HH, mm and ss are replaced.
		long secondiTotali = mills / 1000;
		String ore = getStringFill(Long.toString(secondiTotali / 3600), "0", 2);
		String minuti = getStringFill(Long.toString((secondiTotali % 3600) / 60), "0", 2);
		String secondi = getStringFill(Long.toString(secondiTotali % 60), "0", 2);
		return formato.replace("HH", ore).replace("mm", minuti).replace("ss", secondi);
	}

	public static String getSizeLabelFromByte(long numByte) {
		// Steps of 1024: 1536 bytes gives "1.5 KB".
		if (numByte < 1024) {
			return numByte + " B";
		}
		if (numByte < 1024L * 1024) {
			return getStrFromDouble(numByte / 1024.0, 1) + " KB";
		}
		if (numByte < 1024L * 1024 * 1024) {
			return getStrFromDouble(numByte / (1024.0 * 1024), 1) + " MB";
		}
		return getStrFromDouble(numByte / (1024.0 * 1024 * 1024), 1) + " GB";
	}

	/* ---------------- date (timestamp = millisecondi in stringa) ---------------- */

	// data formattata dal timestamp; "" se il timestamp manca o non e' valido
	public static String getDataFromTimeStamp(String timeStamp, String formato) {
		String retVal = "";
		try {
			// Any failure gives "": a null or non-numeric timestamp, or a bad pattern. The default
			// time zone is used.
			retVal = new SimpleDateFormat(formato).format(new Date(Long.parseLong(timeStamp.trim())));
		} catch (Exception e) {
			retVal = "";
		}
		return retVal;
	}

	// timestamp della data nel formato dato; IllegalArgumentException se la data non e' valida
	public static String getTimeStampFromData(String data, String formato) {
		SimpleDateFormat sdf = new SimpleDateFormat(formato);
		// Non-lenient, so 31/02 is rejected. DateFormat.parse ignores any text after the date it
		// matched.
		sdf.setLenient(false);
		try {
			return Long.toString(sdf.parse(data.trim()).getTime());
		} catch (ParseException e) {
			throw new IllegalArgumentException("Data non valida: " + data + " (" + formato + ")", e);
		}
	}

	// anno del timestamp con le ultime cifre richieste (2 -> "24")
	public static String getYearFromTimeStamp(String timeStamp, int cifre) {
		String anno = getDataFromTimeStamp(timeStamp, "yyyy");
		return anno.length() > cifre ? anno.substring(anno.length() - cifre) : anno;
	}

	public static String getDataTSAddGGFromDataTS(String timeStamp, int giorni) {
		Calendar cal = Calendar.getInstance();
		// Adding days keeps the local clock time across daylight-saving changes. A negative value
		// goes back in time.
		cal.setTimeInMillis(Long.parseLong(timeStamp));
		cal.add(Calendar.DAY_OF_MONTH, giorni);
		return Long.toString(cal.getTimeInMillis());
	}

	// timestamp della mezzanotte di ogni giorno tra le due date (comprese)
	public static LinkedList<Long> getListaDateTS(String dataInizioTS, String dataFineTS) {
		LinkedList<Long> retVal = new LinkedList<Long>();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(Long.parseLong(dataInizioTS));
		// Only the start is moved to local midnight. An end at that same midnight is still
		// included, and an end before the start gives an empty list.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long fine = Long.parseLong(dataFineTS);
		while (cal.getTimeInMillis() <= fine) {
			retVal.add(cal.getTimeInMillis());
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		return retVal;
	}

	public static LinkedList<String> getListaDateFromListaDateTS(List listaDateTS, String formato) {
		LinkedList<String> retVal = new LinkedList<String>();
		for (Iterator iter = listaDateTS.iterator(); iter.hasNext();) {
			retVal.add(getDataFromTimeStamp(iter.next().toString(), formato));
		}
		return retVal;
	}

	// il timestamp piu' recente della lista (valori mancanti o non numerici ignorati), 0 se nessuno
	public static long getUltimoTimeStampFromListaTimeStamp(List listaTimeStamp) {
		long retVal = 0;
		for (Iterator iter = listaTimeStamp.iterator(); iter.hasNext();) {
			Object ts = iter.next();
			try {
				// Null elements throw inside the try and are skipped as well. If every value is
				// negative, the result is 0.
				retVal = Math.max(retVal, Long.parseLong(ts.toString().trim()));
			} catch (Exception e) {
				// valore non valido: ignorato
			}
		}
		return retVal;
	}

	/* ---------------- file e percorsi ---------------- */

	public static String getNomeFileFromPath(String path) {
		int indice = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		return path.substring(indice + 1);
	}

	public static String getEstensioneFromNomeFile(String nomeFile) {
		// Only the last extension is taken: "archivio.tar.gz" gives "gz". With no dot the result
		// is "".
		int indice = nomeFile.lastIndexOf('.');
		return indice >= 0 ? nomeFile.substring(indice + 1) : "";
	}

	public static String getNomeFileSenzaEstensione(String nomeFile) {
		int indice = nomeFile.lastIndexOf('.');
		return indice >= 0 ? nomeFile.substring(0, indice) : nomeFile;
	}

	// nome.ext -> nome_md5.ext
	public static String getNomeFileAddMD5(String nomeFile, String md5) {
		// getNomeFileSenzaMD5 reverses this only when md5 is 32 hex characters and the extension
		// has no further dot.
		int indice = nomeFile.lastIndexOf('.');
		if (indice < 0) {
			return nomeFile + "_" + md5;
		}
		return nomeFile.substring(0, indice) + "_" + md5 + nomeFile.substring(indice);
	}

	// nome_md5.ext -> nome.ext (invariato se non contiene l'MD5)
	public static String getNomeFileSenzaMD5(String nomeFile) {
		java.util.regex.Matcher m = PATTERN_MD5.matcher(nomeFile);
		if (m.matches()) {
			return m.group(1) + (m.group(2) != null ? m.group(2) : "");
		}
		return nomeFile;
	}

	// MD5 in esadecimale del contenuto
	public String getMD5Checksum(ByteArrayOutputStream baos) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(baos.toByteArray());
		} catch (NoSuchAlgorithmException e) {
			// MD5 e' sempre presente nella JVM
			throw new IllegalStateException(e);
		}
		StringBuilder retVal = new StringBuilder();
		for (byte b : digest) {
			// Byte formatting with %02x gives two lowercase digits even for negative bytes, so the
			// result is always 32 characters and matches PATTERN_MD5.
			retVal.append(String.format("%02x", b));
		}
		return retVal.toString();
	}

	// percorso remoto sul server FTP: separatori '/'
	public static String getPathRemoteFTP(String path) {
		return path.replace('\\', '/');
	}

	// cartelle del percorso nell'ordine; "/" come prima se il percorso e' assoluto
	public static String[] getElencoDirectoryFromPath(String path) {
		LinkedList<String> retVal = new LinkedList<String>();
		String percorso = getPathRemoteFTP(path);
		// Backslashes are turned into '/' first. Empty parts are dropped: "\\dati\\\\docs" gives
		// ["/", "dati", "docs"].
		if (percorso.startsWith("/")) {
			retVal.add("/");
		}
		for (String dir : percorso.split("/")) {
			if (!"".equals(dir)) {
				retVal.add(dir);
			}
		}
		return retVal.toArray(new String[0]);
	}

	// percorso locale come URL file: per i riferimenti (immagini, css) nei template html
	public static String getPathPerHtml(String path) {
		return new File(path).toURI().toString();
	}

	// nome univoco per un file caricato: tipo_idUtente_millisecondi_casuale
	public static String getNomeFileUpload(String contentType, String idUtente) {
		// "image/png" gives "image". A content type with no slash, or one starting with a slash,
		// gives "file". The UUID part is its first 8 hex characters.
		String tipo = (contentType != null && contentType.indexOf('/') > 0) ? contentType.substring(0, contentType.indexOf('/')) : "file";
		return tipo + "_" + idUtente + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
	}

	// cartella temporanea dell'applicazione web, con il separatore finale
	public static String getPathDirTemp(HttpServletRequest request) {
		// The servlet container provides this temp-directory attribute on the context.
		File dir = (File) request.getServletContext().getAttribute("javax.servlet.context.tempdir");
		return dir.getAbsolutePath() + File.separator;
	}

	// contenuto (UTF-8) di un file dell'applicazione web, "" se non esiste
	public static String getStringFromNomeFile(HttpServletRequest request, String nomeFile) {
		String retVal = "";
		InputStream in = request.getServletContext().getResourceAsStream(nomeFile);
		if (in != null) {
			try {
				retVal = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (IOException e) {
				// On a read error the result stays "".
				e.printStackTrace();
			} finally {
				try { in.close(); } catch (IOException e) { }
			}
		}
		return retVal;
	}

	// contenuto della URL come stringa, nella codifica data (null -> UTF-8)
	public static String getStringFromUrl(URL url, String codifica) throws IOException {
		URLConnection connessione = url.openConnection();
		InputStream in = connessione.getInputStream();
		try {
			// An unknown encoding name throws UnsupportedEncodingException, an IOException. The
			// stream is closed either way.
			return new String(in.readAllBytes(), codifica != null ? codifica : "UTF-8");
		} finally {
			in.close();
		}
	}

	/* ---------------- html ---------------- */

	// barra di avanzamento html (bytesLetti su totale), con le dimensioni se mostraDimensioni
	public static String getHtmlProgressBar(HttpServletRequest request, long bytesLetti, long totale, boolean mostraDimensioni, String nome) {
		// Integer percentage, truncated: 512 of 2048 gives 25. A total of 0 or less shows 0%.
		int percentuale = totale > 0 ? (int) (bytesLetti * 100 / totale) : 0;
		StringBuilder retVal = new StringBuilder();
		retVal.append("<div id='progressBar_").append(nome).append("' class='progressBar' style='width:100%;border:1px solid #999;'>");
		retVal.append("<div class='progressBarFill' style='width:").append(percentuale).append("%;background-color:#4a90d9;'>&nbsp;</div>");
		retVal.append("</div>");
		retVal.append("<div id='progressLabel_").append(nome).append("' class='progressLabel'>").append(percentuale).append("%");
		if (mostraDimensioni) {
			retVal.append(" (").append(getSizeLabelFromByte(bytesLetti)).append(" / ").append(getSizeLabelFromByte(totale)).append(")");
		}
		retVal.append("</div>");
		return retVal.toString();
	}
}
