// Sostituto di ftp4j scritto per questo progetto, sopra commons-net (org.apache.commons.net.ftp).
package it.sauronsoftware.ftp4j;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

import org.apache.commons.net.MalformedServerReplyException;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.parser.ParserInitializationException;

/** Client FTP: ogni operazione passa al FTPClient di commons-net. */
public class FTPClient {

	/** FTP in chiaro, la sola sicurezza gestita. */
	public static final int SECURITY_FTP = 0;

	/** Tipo scelto per ogni file: qui sempre binario, così i byte (e l'MD5 nel nome) restano quelli inviati. */
	public static final int TYPE_AUTO = 0;

	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();

	/** Trasferimenti compressi (MODE Z) richiesti. */
	private boolean compressione = false;

	/** Comando di commons-net: false o null vuol dire risposta negativa del server. */
	private interface Comando<T> {
		T esegui() throws IOException;
	}

	public void setSecurity(int security) {
		if (security != SECURITY_FTP) {
			throw new IllegalArgumentException("Sicurezza non gestita: " + security);
		}
	}

	public void connect(String host, int port) throws IOException, FTPIllegalReplyException, FTPException {
		try {
			esegui(() -> {
				client.connect(host, port);
				return FTPReply.isPositiveCompletion(client.getReplyCode());
			});
		} catch (FTPException e) {
			client.disconnect();
			throw e;
		}
		// modo passivo: la connessione dati la apre il client
		client.enterLocalPassiveMode();
	}

	public void login(String username, String password) throws IOException, FTPIllegalReplyException, FTPException {
		esegui(() -> client.login(username, password));
	}

	public void setType(int type) throws IOException, FTPIllegalReplyException, FTPException {
		if (type != TYPE_AUTO) {
			throw new IllegalArgumentException("Tipo non gestito: " + type);
		}
		esegui(() -> client.setFileType(FTP.BINARY_FILE_TYPE));
	}

	/** Vero se il server dichiara MODE Z nella risposta a FEAT. */
	public boolean isCompressionSupported() throws IOException, FTPIllegalReplyException {
		return rispostaDi(() -> client.hasFeature("MODE", "Z"));
	}

	public void setCompressionEnabled(boolean enabled) {
		compressione = enabled;
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public String currentDirectory() throws IOException, FTPIllegalReplyException, FTPException {
		return esegui(client::printWorkingDirectory);
	}

	public void changeDirectory(String path) throws IOException, FTPIllegalReplyException, FTPException {
		esegui(() -> client.changeWorkingDirectory(path));
	}

	public void createDirectory(String directoryName) throws IOException, FTPIllegalReplyException, FTPException {
		esegui(() -> client.makeDirectory(directoryName));
	}

	public void deleteFile(String path) throws IOException, FTPIllegalReplyException, FTPException {
		esegui(() -> client.deleteFile(path));
	}

	/** Elenco (LIST) della directory corrente. */
	public FTPFile[] list() throws IOException, FTPIllegalReplyException, FTPException, FTPListParseException {
		FTPListParseEngine engine;
		try {
			engine = esegui(() -> {
				FTPListParseEngine e = client.initiateListParsing();
				return FTPReply.isPositiveCompletion(client.getReplyCode()) ? e : null;
			});
		} catch (ParserInitializationException e) {
			throw new FTPListParseException(e.getMessage());
		}
		// con il filtro ALL le righe non riconosciute restano come null
		org.apache.commons.net.ftp.FTPFile[] voci = engine.getFiles(FTPFileFilters.ALL);
		FTPFile[] retVal = new FTPFile[voci.length];
		for (int i = 0; i < voci.length; i++) {
			if (voci[i] == null) {
				throw new FTPListParseException("Riga dell'elenco non riconosciuta");
			}
			retVal[i] = new FTPFile(voci[i].getName());
		}
		return retVal;
	}

	/**
	 * Carica lo stream nel file remoto della directory corrente.
	 * restartAt: byte gia' presenti sul server (REST), streamOffset: byte dello stream da saltare.
	 */
	public void upload(String fileName, InputStream inputStream, long restartAt, long streamOffset,
			FTPDataTransferListener listener) throws IOException, FTPIllegalReplyException, FTPException,
			FTPDataTransferException, FTPAbortedException {
		// con la compressione i dati di questo trasferimento viaggiano in MODE Z (deflate)
		boolean zip = compressione && isCompressionSupported();
		if (zip) {
			esegui(() -> FTPReply.isPositiveCompletion(client.sendCommand("MODE", "Z")));
		}
		try {
			inputStream.skip(streamOffset);
			client.setRestartOffset(restartAt);
			OutputStream out = esegui(() -> client.storeFileStream(fileName));
			listener.started();
			try (OutputStream dati = zip ? new DeflaterOutputStream(out) : out) {
				byte[] buffer = new byte[8192];
				int letti;
				while ((letti = inputStream.read(buffer)) != -1) {
					dati.write(buffer, 0, letti);
					listener.transferred(letti);
				}
			} catch (IOException e) {
				listener.failed();
				// legge la risposta finale del server, per restare allineati sulla connessione di controllo
				try {
					client.completePendingCommand();
				} catch (IOException e2) {
					e.addSuppressed(e2);
				}
				throw new FTPDataTransferException("Trasferimento di " + fileName + " non riuscito", e);
			}
			if (!rispostaDi(client::completePendingCommand)) {
				if (client.getReplyCode() == FTPReply.TRANSFER_ABORTED) {
					listener.aborted();
					throw new FTPAbortedException(client.getReplyString().trim());
				}
				listener.failed();
				throw new FTPException(client.getReplyString().trim());
			}
			listener.completed();
		} finally {
			if (zip) {
				esegui(() -> FTPReply.isPositiveCompletion(client.sendCommand("MODE", "S")));
			}
		}
	}

	/** Chiude la connessione, prima con QUIT se sendQuitCommand. */
	public void disconnect(boolean sendQuitCommand) throws IOException, FTPIllegalReplyException, FTPException {
		try {
			if (sendQuitCommand) {
				esegui(client::logout);
			}
		} finally {
			client.disconnect();
		}
	}

	/** Esegue il comando: risposta negativa -> FTPException. */
	private <T> T esegui(Comando<T> comando) throws IOException, FTPIllegalReplyException, FTPException {
		T retVal = rispostaDi(comando);
		if (retVal == null || Boolean.FALSE.equals(retVal)) {
			throw new FTPException(client.getReplyString().trim());
		}
		return retVal;
	}

	/** Esegue il comando: risposta fuori protocollo -> FTPIllegalReplyException. */
	private <T> T rispostaDi(Comando<T> comando) throws IOException, FTPIllegalReplyException {
		try {
			return comando.esegui();
		} catch (MalformedServerReplyException e) {
			throw new FTPIllegalReplyException(e.getMessage());
		}
	}
}
