/*
 * Receives a multipart file upload through Apache Commons FileUpload and reports its progress.
 * doFileUpload puts a FileUploadListener in the session under "LISTENER" and attaches it to the
 * parser. It writes each non-empty file part to a temp directory and stores the names, content
 * types, paths, total size and owner in a FileUpload bean under "dettagliFileUploaded". doStatus,
 * polled on the same session, reads that listener to build an HTML progress bar. doFileUpload
 * replies with a page whose onload passes the total size label to killUpdate on the parent window.
 */
package it.jalrara.upLoad;

import it.jalrara.bean.FileUpload;
import it.jalrara.bean.Utente;
import it.jalrara.utility.StringUtility;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileItemFactory;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class UploadFile
{

    public UploadFile()
    {
    }

    public String doStatus(HttpServletRequest request) throws ServletException, IOException {
        HttpSession session = request.getSession();
        FileUploadListener listener = null;
        StringBuilder sb = new StringBuilder();
        long bytesRead = 0L;
        long contentLength = 0L;
        if(session == null)
            return sb.toString();
        listener = (FileUploadListener)session.getAttribute("LISTENER");
        // With no listener in the session, such as before an upload starts or after a finished one
        // was cleared, the status is an empty string.
        if(listener == null)
        {
            return sb.toString();
        } else
        {
            bytesRead = listener.getBytesRead();
            contentLength = listener.getContentLength();
            sb.append(StringUtility.getHtmlProgressBar(request, bytesRead, contentLength, true, "upload"));
            // Once every byte is read (for example 1024 of 1024), the listener is dropped so later
            // polls return an empty string.
            if(bytesRead == contentLength) {
                session.setAttribute("LISTENER", null);
            }
            return sb.toString();
        }
    }

    public String doFileUpload(HttpServletRequest request) throws ServletException, IOException{
        FileItemFactory factory = new DiskFileItemFactory();
        ServletFileUpload upload = new ServletFileUpload(factory);
        FileUploadListener listener = new FileUploadListener();
        HttpSession session = request.getSession();
        // The listener is stored before parsing starts, so doStatus requests running alongside
        // this one can read progress while bytes arrive.
        session.setAttribute("LISTENER", listener);
        Utente utente = (Utente)session.getAttribute("utente");
        // Without a logged-in user, temp names use "guest" and the owner is left as an empty
        // string.
        String nomeUtente = utente != null ? utente.getUsername() : "guest";
        String idUtente = utente != null ? utente.getIdUser() : "";
        upload.setProgressListener(listener);
        // A bean already in the session is reused and all five of its fields are overwritten
        // below.
        FileUpload fileUpload = (FileUpload)session.getAttribute("dettagliFileUploaded");
        try
        {
            FileItem fileItem = null;
            List uploadedItems = upload.parseRequest(request);
            if(uploadedItems != null)
            {
                String elencoNomeFile = "";
                String elencoContentType = "";
                String elencoAbsolutePath = "";
                long sizeTotale = 0L;
                int count = 0;
                for(Iterator i = uploadedItems.iterator(); i.hasNext();)
                {
                    fileItem = (FileItem)i.next();
                    // Form fields and empty file parts are skipped, so they add no name, type,
                    // path or size.
                    if(!fileItem.isFormField() && fileItem.getSize() > 0L)
                    {
                        String dirTemp = StringUtility.getPathDirTemp(request);
                        // The counter is appended right after the milliseconds with no separator,
                        // so two files in one request differ in their last digit, as in
                        // UPLOAD_guest_<millis>0 and UPLOAD_guest_<millis>1.
                        String nomeFileTmp = (new StringBuilder()).append("UPLOAD_").append(nomeUtente).append("_").append(System.currentTimeMillis()).append(count++).toString();
                        File file = new File(dirTemp + nomeFileTmp);
                        // Each list is joined with ";" and has no leading separator, so two files
                        // give a value like "a.txt;b.pdf".
                        if(!"".equals(elencoNomeFile))
                            elencoNomeFile = elencoNomeFile + ";";
                        elencoNomeFile = elencoNomeFile + StringUtility.getNomeFileFromPath(fileItem.getName());
                        if(!"".equals(elencoContentType))
                            elencoContentType = elencoContentType + ";";
                        elencoContentType = elencoContentType + fileItem.getContentType();
                        if(!"".equals(elencoAbsolutePath))
                            elencoAbsolutePath = elencoAbsolutePath + ";";
                        elencoAbsolutePath = elencoAbsolutePath + file.getAbsolutePath();
                        sizeTotale += fileItem.getSize();
                        fileItem.write(file);
                    }
                }
                // If every part was skipped, the bean still gets empty lists and a size of 0.
                if(fileUpload == null)
                    fileUpload = new FileUpload();
                fileUpload.setNomeFile(elencoNomeFile);
                fileUpload.setContentType(elencoContentType);
                fileUpload.setSize(sizeTotale);
                fileUpload.setAbsolutePath(elencoAbsolutePath);
                fileUpload.setOwner(idUtente);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // Any parse or write failure clears both the bean and the listener, so the session
            // holds no upload details and the reply reports 0 bytes.
            fileUpload = null;
            session.setAttribute("LISTENER", null);
        }
        session.setAttribute("dettagliFileUploaded", fileUpload);
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head><script type='text/javascript'>function killUpdate()");
        sb.append("{ window.parent.killUpdate('");
        sb.append(StringUtility.getSizeLabelFromByte(fileUpload != null ? fileUpload.getSize() : 0L));
        sb.append("'); }</script></head><body onload='killUpdate();'></body></html>");
        return sb.toString();
    }
}
