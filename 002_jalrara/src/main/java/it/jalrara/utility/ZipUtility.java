/*
 * Reads zip archives from a path on disk in three ways: checking for top-level directory entries,
 * extracting entries below a destination folder, and loading each entry's bytes into FileDB
 * objects owned by a user. Each method opens its own ZipInputStream, walks entries in order with
 * getNextEntry and closes each entry before the next. No state is kept between calls, and
 * exceptions are caught inside, so callers see only a boolean or a list.
 */
package it.jalrara.utility;

import it.jalrara.bean.FileDB;
import it.jalrara.logica.GestioneFileDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtility {

	public ZipUtility() {
	}

	/**
	 * Check if there are only files in the zip
	 * 
	 * @param sourcefile
	 * @return
	 */
	public boolean isOnlyFiles(String sourcefile) {
		boolean result = true;
		ZipInputStream zipinputstream = null;
		try {
			zipinputstream = new ZipInputStream(new FileInputStream(sourcefile));
			ZipEntry zipentry = zipinputstream.getNextEntry();
			// An entry name with no parent, such as "docs/", is top-level; if that entry is a
			// directory the scan stops with false, while nested folders such as "a/b/" pass.
			while (zipentry != null) {
				File newFile = new File(zipentry.getName());
				String directory = newFile.getParent();
				if (directory == null) {
					if (zipentry.isDirectory()) {
						result = false;
						break;
					}
				}
				zipinputstream.closeEntry();
				zipentry = zipinputstream.getNextEntry();
			}
			zipinputstream.close();
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Extract an archive in the destination path.
	 * 
	 * @param sourcefile
	 * @param destinationPath
	 * @return
	 */
	public boolean unZipFile(String sourcefile, String destinationPath) {
		boolean result = false;
		try {
			FileOutputStream fileoutputstream;
			byte[] buf = new byte[1024];
			ZipInputStream zipinputstream = null;
			ZipEntry zipentry;
			zipinputstream = new ZipInputStream(new FileInputStream(sourcefile));
			zipentry = zipinputstream.getNextEntry();
			while (zipentry != null) {
				String entryName = zipentry.getName();
				File newFile = new File(entryName);
				String directory = newFile.getParent();
				if (directory == null) {
					if (newFile.isDirectory())
						break;
				}
				// The entry name is appended directly, so destinationPath must end with a
				// separator: "/tmp/out/" plus "a.txt" gives "/tmp/out/a.txt".
				File outFile = new File(destinationPath + entryName);
				// Canonical paths resolve ".." segments, so an entry such as "../x" falls outside
				// the destination and is rejected; the exception reaches the catch, result stays
				// false, and files already written remain.
				if (!outFile.getCanonicalPath().startsWith(new File(destinationPath).getCanonicalPath() + File.separator)) {
					throw new IOException("Entry outside destination: " + entryName);
				}
				if (zipentry.isDirectory()) {
					outFile.mkdirs();
					zipinputstream.closeEntry();
					zipentry = zipinputstream.getNextEntry();
					continue;
				}
				// Parent folders are created here because an archive may list a file before, or
				// without, its directory entry.
				File parentDir = outFile.getParentFile();
				if (parentDir != null) {
					parentDir.mkdirs();
				}
				fileoutputstream = new FileOutputStream(outFile);
				int n;
				while ((n = zipinputstream.read(buf, 0, 1024)) > -1) {
					fileoutputstream.write(buf, 0, n);
				}
				fileoutputstream.close();
				zipinputstream.closeEntry();
				zipentry = zipinputstream.getNextEntry();
			}
			zipinputstream.close();
			// Reached only when every entry was processed without an exception.
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Lista dei FileDB costruiti a partire dai file contenuti nello zip.
	 * 
	 * @param sourcefile
	 *            percorso dello zip da analizzare
	 * @param idUtente
	 *            proprietario dei file
	 * @return
	 */
	public LinkedList getListaFileDBFromZipFile(String sourcefile, String idUtente) {
		LinkedList retVal = new LinkedList();
		try {
			ZipInputStream zipinputstream = new ZipInputStream(new FileInputStream(sourcefile));
			int file_size;
			int bytes_read;
			byte[] byteData;
			ZipEntry zipentry = zipinputstream.getNextEntry();
			GestioneFileDB gestFileDB = new GestioneFileDB();
			while (zipentry != null) {
				String entryName = zipentry.getName();
				File newFile = new File(entryName);
				String directory = newFile.getParent();
				// A top-level directory entry ends the whole scan, so entries after it are not
				// added.
				if (directory == null) {
					if (zipentry.isDirectory())
						break;
				}
				// getSize returns -1 when the header carries no size, so the data is then buffered
				// through a growing stream; otherwise the array is filled exactly, looping because
				// one read may return fewer bytes than asked.
				file_size = (int) zipentry.getSize();
				if (file_size < 0) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[1024];
					int n;
					while ((n = zipinputstream.read(buf, 0, buf.length)) > -1) {
						bos.write(buf, 0, n);
					}
					byteData = bos.toByteArray();
				} else {
					byteData = new byte[file_size];
					bytes_read = 0;
					int offset = 0;
					while (offset < file_size && (bytes_read = zipinputstream.read(byteData, offset, file_size - offset)) != -1) {
						offset += bytes_read;
					}
				}
				// Istanzio il dummy file
				FileDB fileDB = new FileDB();
				// Imposto l'id dell'oggetto di riferimento a -1
				fileDB.setIdObjectRif(-1);
				// Imposto il nome dell'oggetto di riferimento
				fileDB.setNomeObjectRif("");
				fileDB.setNomeFileOriginale(entryName);
				/* Set the media type following the filename extension. */
				String contentType = gestFileDB.getMimeType(entryName);
				fileDB.setNomeFileUpload(StringUtility.getNomeFileUpload(contentType, idUtente));
				fileDB.setContentType(contentType);
				// Risoluzione
				fileDB.setRisoluzione("original");
				fileDB.setData(byteData);
				fileDB.setOwner(idUtente);
				fileDB.setSize(zipentry.getSize());
				retVal.add(fileDB);
				zipinputstream.closeEntry();
				zipentry = zipinputstream.getNextEntry();
			}
			zipinputstream.close();
		} catch (Exception e){
			// On failure the FileDB objects built so far are still returned.
			e.printStackTrace();
		}
		return retVal;
	}
}
