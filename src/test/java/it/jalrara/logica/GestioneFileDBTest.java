/*
 * Exercises the file archive kept in the database (GestioneFileDB), catalog templates
 * (GestioneTemplate) and zip import (ZipUtility) over the DbTest connection. nuovoFile builds a
 * FileDB with a content type and upload name derived from the original name. Each test stores
 * files with insertFileDBReturnID and reads them back by id or upload name. Files attached to
 * object id -1 count as temporary: duplication produces them, updateIdObjectRifFileDB attaches
 * them, and deleteArchivioFileTemporanei removes the remaining ones. The per-test temporary
 * directory holds the template download folder and the zip files.
 */
package it.jalrara.logica;

import static org.junit.jupiter.api.Assertions.*;

import it.jalrara.DbTest;
import it.jalrara.bean.FileDB;
import it.jalrara.bean.Template;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;
import it.jalrara.utility.ZipUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GestioneFileDBTest extends DbTest {

	final GestioneFileDB gestFileDB = new GestioneFileDB();

	/**
	 * Not static, so each test method gets a fresh directory.
	 */
	@TempDir
	Path dirTemp;

	// un file caricato come lo salva la pagina: nome di upload univoco dell'utente, idObjectRif -1 finche' l'oggetto non e' salvato
	FileDB nuovoFile(String nomeOriginale, String nomeObjectRif, int idObjectRif, byte[] dati) {
		FileDB file = new FileDB();
		file.setNomeFileOriginale(nomeOriginale);
		// Content type comes from the file name's extension; the upload name is then derived from
		// that type and the "1" argument, which for an image gives the "image_1_" prefix the zip
		// test checks.
		file.setContentType(gestFileDB.getMimeType(nomeOriginale));
		file.setNomeFileUpload(StringUtility.getNomeFileUpload(file.getContentType(), "1"));
		file.setIdObjectRif(idObjectRif);
		file.setNomeObjectRif(nomeObjectRif);
		// State with id 1, resolved through the resource bundle.
		file.setStato(gestFileDB.getStatoFileDBFromId(1, rb));
		file.setRisoluzione("original");
		file.setData(dati);
		// Size is taken from the byte array so it matches the data that is stored.
		file.setSize(dati.length);
		file.setOwner("1");
		file.setOwnerModifica("1");
		return file;
	}

	// file archiviato nel DB e riletto uguale, per id, per nome di upload e come testo
	@Test
	void archivioFileERilettura() throws Exception {
		// UTF-8 text with a newline, compared byte for byte and then read back as a string to show
		// the newline survives storage.
		byte[] dati = "Contratto di manutenzione\nriga 2".getBytes(StandardCharsets.UTF_8);
		FileDB file = nuovoFile("contratto.txt", "Cliente.allegato", 9042, dati);
		int id = gestFileDB.insertFileDBReturnID(conn, file);
		assertTrue(id > 0);

		FileDB letto = gestFileDB.getFileDBFromId(conn, id, true, rb);
		assertArrayEquals(dati, letto.getData());
		assertEquals("contratto.txt", letto.getNomeFileOriginale());
		// getMimeType maps the .txt name to "text/ascii", and that value is stored and returned
		// unchanged.
		assertEquals("text/ascii", letto.getContentType());
		assertEquals(dati.length, letto.getSize());
		assertEquals(1, letto.getStato().getId());
		// Lookup by upload name also needs the resolution, which matches the "original" set in
		// nuovoFile.
		assertArrayEquals(dati, gestFileDB.getFileDBFromNomeUpload(conn, file.getNomeFileUpload(), "original", true, rb).getData());
		// getStringFromFileDB finds the file by object id and object name, not by file id.
		assertEquals("Contratto di manutenzione\nriga 2", gestFileDB.getStringFromFileDB(conn, 9042, "Cliente.allegato", rb));
		LinkedList<Integer> idObj = new LinkedList<Integer>();
		idObj.add(9042);
		// Maps each requested object id to the list of original names of its files, here one name.
		assertEquals("[contratto.txt]", gestFileDB.getMappaNomeFileOriginaleFromListaIdObjectRif(conn, idObj, "Cliente.allegato").get(9042).toString());
	}

	// file temporanei: duplicati per un nuovo oggetto, agganciati all'oggetto salvato;
	// la pulizia cancella solo i temporanei dell'utente
	@Test
	void fileTemporaneiDuplicatiEPuliti() throws Exception {
		int idOrig = gestFileDB.insertFileDBReturnID(conn, nuovoFile("foto.png", "Articolo.foto", 9007, new byte[] { 1, 2, 3 }));
		Utente admin = new GestioneUtente().getUtenteFromId(conn, "1", rb);
		// Copies every file of object 9007 as temporary files and returns a raw list of the new
		// ids.
		LinkedList copie = gestFileDB.duplicaFileDB(conn, 9007, "Articolo.foto", admin, rb);
		assertEquals(1, copie.size());
		int idCopia = (Integer) copie.getFirst();
		FileDB copia = gestFileDB.getFileDBFromId(conn, idCopia, true, rb);
		// A copy is detached (-1) and gets its own upload name while keeping the same bytes.
		assertEquals(-1, copia.getIdObjectRif());
		assertArrayEquals(new byte[] { 1, 2, 3 }, copia.getData());
		assertNotEquals(gestFileDB.getFileDBFromId(conn, idOrig, false, rb).getNomeFileUpload(), copia.getNomeFileUpload());

		// Stays temporary, while the copy is attached to object 9008, so the cleanup below can
		// tell them apart.
		int idAltro = gestFileDB.insertFileDBReturnID(conn, nuovoFile("bozza.png", "Articolo.foto", -1, new byte[] { 9 }));
		assertTrue(gestFileDB.updateIdObjectRifFileDB(conn, idCopia, 9008));

		LinkedList<String> nomi = new LinkedList<String>();
		nomi.add("Articolo.foto");
		// Cleanup for owner "1" and the listed object names removes only the file still at -1; the
		// attached copy and the original remain.
		assertTrue(gestFileDB.deleteArchivioFileTemporanei(conn, "1", nomi));
		assertNull(gestFileDB.getFileDBFromId(conn, idAltro, false, rb));
		assertNotNull(gestFileDB.getFileDBFromId(conn, idCopia, false, rb));
		assertNotNull(gestFileDB.getFileDBFromId(conn, idOrig, false, rb));

		// deleteArchivioFile takes the object id as a string and removes that object's files.
		assertTrue(gestFileDB.deleteArchivioFile(conn, "9008", "Articolo.foto"));
		assertNull(gestFileDB.getFileDBFromId(conn, idCopia, false, rb));
	}

	// template del catalogo: salvato, riletto, modifica con dati vecchi rifiutata, file del template
	// scaricati nella cartella temporanea (mai fuori), cartella pulita, cancellazione del template libero
	@Test
	void templateSalvatoERiletto() throws Exception {
		GestioneTemplate gestTemplate = new GestioneTemplate();
		Template template = new Template();
		template.setNome("Scheda prodotto");
		template.setDescrizione("Una pagina per articolo");
		template.setNumeroObj(1);
		template.setStato(gestTemplate.getStatoTemplateFromId(1, rb));
		template.setTipo("CATALOGO");
		template.setOwner("1");
		template.setOwnerModifica("1");
		// An empty error map means the template passes validation before it is stored.
		assertTrue(gestTemplate.getElencoInfoTemplateNonValidi(template, rb).isEmpty());
		int id = gestTemplate.insertTemplateReturnID(conn, template);
		assertTrue(id > 0);

		Template letto = gestTemplate.getTemplateFromId(conn, id, rb);
		assertEquals("Scheda prodotto", letto.getNome());
		assertEquals(1, letto.getNumeroObj());
		assertTrue(gestTemplate.getElencoIDTemplate(conn, "1", new HashMap()).contains(id));

		String vecchioTS = letto.getTimeStampModifica();
		letto.setNome("Scheda prodotto v2");
		// The pause ensures the timestamp written by the update differs from the one read, so the
		// stale retry below can be told apart.
		Thread.sleep(2);
		assertTrue(gestTemplate.updateTemplate(conn, letto, false));
		assertEquals("Scheda prodotto v2", gestTemplate.getTemplateFromId(conn, id, rb).getNome());
		letto.setTimeStampModifica(vecchioTS);
		// Updating with the old modification timestamp is refused and returns false, so concurrent
		// edits do not overwrite each other.
		assertFalse(gestTemplate.updateTemplate(conn, letto, false));

		gestFileDB.insertFileDBReturnID(conn, nuovoFile("stile.css", "CATALOGO.fileTemplate", id, "p{color:red}".getBytes(StandardCharsets.UTF_8)));
		// A file whose name climbs out of the folder, used to check that the download stays inside
		// it.
		gestFileDB.insertFileDBReturnID(conn, nuovoFile("../fuori.css", "CATALOGO.fileTemplate", id, "x".getBytes(StandardCharsets.UTF_8)));
		// Writes the template's files into a new folder under the temporary directory and returns
		// that folder's path.
		String cartella = gestTemplate.caricaFileTemplateCATFromFileDB(conn, dirTemp.toString(), id, rb);
		assertEquals("p{color:red}", new String(Files.readAllBytes(new File(cartella, "stile.css").toPath()), StandardCharsets.UTF_8));
		assertFalse(new File(cartella, "../fuori.css").exists());
		gestTemplate.pulisciTempFromTemplate(conn, dirTemp.toString(), "CATALOGO.fileTemplate", id);
		// Cleanup deletes the whole folder, not just its files.
		assertFalse(new File(cartella).exists());

		Template vuoto = new Template();
		vuoto.setNome("");
		// The first key of the error map is "nome", the field that is empty.
		assertEquals("nome", gestTemplate.getElencoInfoTemplateNonValidi(vuoto, rb).keySet().iterator().next());
		assertTrue(gestTemplate.checkDeleteTemplateCatalogo(conn, id));
		assertNull(gestTemplate.getTemplateFromId(conn, id, rb));
	}

	// zip caricato: i file contenuti diventano file dell'archivio, e lo zip si estrae in una cartella
	@Test
	void importazioneZip() throws Exception {
		File zip = dirTemp.resolve("immagini.zip").toFile();
		// Arbitrary bytes; only an exact round trip through the zip and the database is checked.
		byte[] png = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			scriviVoce(out, "logo.png", png);
			scriviVoce(out, "leggimi.txt", "ciao".getBytes(StandardCharsets.UTF_8));
		}
		ZipUtility zipUtil = new ZipUtility();
		// Asserted true for a zip holding only two file entries.
		assertTrue(zipUtil.isOnlyFiles(zip.getPath()));
		// Returns a raw list of FileDB in zip order, each with its content type and upload name
		// already derived from the entry name.
		LinkedList lista = zipUtil.getListaFileDBFromZipFile(zip.getPath(), "1");
		assertEquals(2, lista.size());
		FileDB logo = (FileDB) lista.get(0);
		assertEquals("logo.png", logo.getNomeFileOriginale());
		assertEquals("image/x-png", logo.getContentType());
		assertTrue(logo.getNomeFileUpload().startsWith("image_1_"));
		// Object name and state are set on each entry before it is stored.
		for (Object o : lista) {
			FileDB f = (FileDB) o;
			f.setNomeObjectRif("Articolo.foto");
			f.setStato(gestFileDB.getStatoFileDBFromId(1, rb));
			assertTrue(gestFileDB.insertFileDBReturnID(conn, f) > 0);
		}
		assertArrayEquals(png, gestFileDB.getFileDBFromNomeUpload(conn, logo.getNomeFileUpload(), "original", true, rb).getData());

		File dest = dirTemp.resolve("estratto").toFile();
		dest.mkdirs();
		// The destination is passed as a path string ending in a separator.
		assertTrue(zipUtil.unZipFile(zip.getPath(), dest.getPath() + File.separator));
		assertEquals("ciao", new String(Files.readAllBytes(new File(dest, "leggimi.txt").toPath()), StandardCharsets.UTF_8));
	}

	// voce memorizzata con dimensione e CRC nell'intestazione, come la scrivono i programmi zip
	static void scriviVoce(ZipOutputStream out, String nome, byte[] dati) throws Exception {
		ZipEntry voce = new ZipEntry(nome);
		voce.setMethod(ZipEntry.STORED);
		voce.setSize(dati.length);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(dati);
		voce.setCrc(crc.getValue());
		out.putNextEntry(voce);
		out.write(dati);
		out.closeEntry();
	}
}
