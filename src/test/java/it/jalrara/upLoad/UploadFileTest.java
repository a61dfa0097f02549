/*
 * Tests the multipart upload handler without a servlet container, using dynamic proxies for the
 * request, session and context. The session and context proxies read and write plain maps. The
 * request proxy serves a real multipart body from memory. The session map is one per test instance
 * and is shared by every request built here, so what doFileUpload stores is still there for the
 * later doStatus calls. The test checks the FileUpload bean left in the session, the files written
 * to the temp directory, and the status replies before and after the listener is removed.
 */
package it.jalrara.upLoad;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.bean.FileUpload;
import it.jalrara.bean.Utente;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Upload multipart. Senza un contenitore servlet la richiesta e' un Proxy sull'interfaccia
 * HttpServletRequest che legge un corpo multipart vero; sessione e contesto sono mappe di attributi.
 */
class UploadFileTest {

	/**
	 * The same boundary string is used in the Content-Type header returned by richiesta and in the
	 * delimiters written by corpoMultipart, so the parser can split the parts.
	 */
	static final String BOUNDARY = "----jalraraBoundary7";

	/**
	 * JUnit gives each test a fresh directory; richiesta publishes it as the servlet temp dir, and
	 * the test asserts the uploaded files land directly in it.
	 */
	@TempDir
	Path dirTemp;

	/**
	 * Kept as a field so every request proxy sees the same attributes across doFileUpload and
	 * doStatus.
	 */
	final Map<String, Object> sessione = new HashMap<String, Object>();

	/**
	 * Any other method returns null; for a method with a primitive return type the proxy mechanism
	 * turns that into a NullPointerException, so callers may use only methods that return
	 * references besides the ones listed.
	 */
	static Object attributi(Class<?> tipo, Map<String, Object> mappa) {
		return Proxy.newProxyInstance(tipo.getClassLoader(), new Class[] { tipo }, (p, m, a) -> {
			switch (m.getName()) {
			case "getAttribute": return mappa.get(a[0]);
			case "setAttribute": mappa.put((String) a[0], a[1]); return null;
			case "removeAttribute": mappa.remove(a[0]); return null;
			// Identity-based hashCode and equals let the proxy be used as a map key or compared
			// without hitting the null return of the default case.
			case "hashCode": return System.identityHashCode(p);
			case "equals": return p == a[0];
			default: return null;
			}
		});
	}

	/**
	 * Each call wraps a new stream over corpo and a new context map, but reuses the shared session
	 * map.
	 */
	HttpServletRequest richiesta(byte[] corpo) {
		Map<String, Object> contesto = new HashMap<String, Object>();
		// This is the standard servlet context attribute for the container temp directory, which
		// is where the uploaded files are expected to go.
		contesto.put("javax.servlet.context.tempdir", dirTemp.toFile());
		HttpSession session = (HttpSession) attributi(HttpSession.class, sessione);
		ServletContext servletContext = (ServletContext) attributi(ServletContext.class, contesto);
		ByteArrayInputStream in = new ByteArrayInputStream(corpo);
		ServletInputStream stream = new ServletInputStream() {
			public int read() { return in.read(); }
			// Bulk reads are delegated so the parser need not read one byte at a time; isFinished
			// becomes true once the buffer is drained.
			public int read(byte[] b, int off, int len) { return in.read(b, off, len); }
			public boolean isFinished() { return in.available() == 0; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener l) { }
		};
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class[] { HttpServletRequest.class }, (p, m, a) -> {
					switch (m.getName()) {
					case "getSession": return session;
					case "getServletContext": return servletContext;
					case "getMethod": return "POST";
					case "getContentType": return "multipart/form-data; boundary=" + BOUNDARY;
					// Both the int and long forms report the actual body size, since a parser may
					// call either.
					case "getContentLength": return corpo.length;
					case "getContentLengthLong": return (long) corpo.length;
					case "getInputStream": return stream;
					case "hashCode": return System.identityHashCode(p);
					default: return null;
					}
				});
	}

	/**
	 * The body has one text field and two file parts, each opened by "--" plus the boundary, then
	 * headers, a blank line and the content; the final delimiter ends with an extra "--".
	 */
	static byte[] corpoMultipart() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		String campo = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"descrizione\"\r\n\r\nfoto prodotto\r\n";
		out.write(campo.getBytes(StandardCharsets.UTF_8));
		// The filename carries a Windows path, and the test expects only "logo.png" to be stored
		// as the name.
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"C:\\Documenti\\logo.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 13, 10 });
		// The CRLF before the next delimiter belongs to the delimiter, not to the file, so the
		// first file keeps exactly its seven bytes.
		out.write(("\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file2\"; filename=\"note.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nciao!\r\n--" + BOUNDARY + "--\r\n").getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	// i file del form finiscono nella cartella temporanea, i loro dati nella sessione; lo stato riporta il 100%
	@Test
	void uploadMultipartEStato() throws Exception {
		// The upload reads this user from the session: idUser is expected as the owner, and
		// username appears in the saved file-name prefix.
		Utente utente = new Utente();
		utente.setIdUser("1");
		utente.setUsername("admin");
		sessione.put("utente", utente);
		UploadFile upload = new UploadFile();

		String risposta = upload.doFileUpload(richiesta(corpoMultipart()));
		// The total size is 7 bytes from the first file plus 5 from "ciao!", which gives 12 B.
		assertTrue(risposta.contains("window.parent.killUpdate('12 B')"), risposta);

		// The bean joins the values of the files with ";" in the order of the parts.
		FileUpload caricati = (FileUpload) sessione.get("dettagliFileUploaded");
		assertEquals("logo.png;note.txt", caricati.getNomeFile());
		assertEquals("image/png;text/plain", caricati.getContentType());
		assertEquals(12, caricati.getSize());
		assertEquals("1", caricati.getOwner());
		String[] percorsi = caricati.getAbsolutePath().split(";");
		assertEquals(2, percorsi.length);
		assertTrue(new File(percorsi[0]).getName().startsWith("UPLOAD_admin_"));
		assertEquals(dirTemp.toFile(), new File(percorsi[0]).getParentFile());
		assertArrayEquals(new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 13, 10 }, Files.readAllBytes(new File(percorsi[0]).toPath()));
		assertEquals("ciao!", new String(Files.readAllBytes(new File(percorsi[1]).toPath()), StandardCharsets.UTF_8));

		// An empty body is enough here, because the status is read from the session and not from
		// the request.
		String stato = upload.doStatus(richiesta(new byte[0]));
		assertTrue(stato.contains(">100%"), stato);
		// a upload finito il listener si toglie dalla sessione
		assertNull(sessione.get("LISTENER"));
		// Once the listener has been removed, a second status call has nothing to report and
		// returns an empty string.
		assertEquals("", upload.doStatus(richiesta(new byte[0])));
	}
}
