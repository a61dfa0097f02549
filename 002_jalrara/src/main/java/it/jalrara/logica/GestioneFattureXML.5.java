package it.jalrara.logica;
import it.jalrara.bean.fatturaXML.DocFattXML;
import it.jalrara.utility.StringUtility;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ResourceBundle;
import java.util.regex.Matcher;

public class GestioneFattureXML {

    public LinkedHashMap getMappaCaratteriSpecialiXML() {
        LinkedHashMap mappaCharSpecial = new LinkedHashMap();
        mappaCharSpecial.put("&euro","E");
        mappaCharSpecial.put("&pound;","L");
        mappaCharSpecial.put("&amp;","E");
        mappaCharSpecial.put("&#36;","$");
        mappaCharSpecial.put("¢","c");
        mappaCharSpecial.put("£","L.");
        mappaCharSpecial.put("¤","");
        mappaCharSpecial.put("¥","");
        mappaCharSpecial.put("¦","");
        mappaCharSpecial.put("§","");
        mappaCharSpecial.put("¨","");
        mappaCharSpecial.put("©","C");
        mappaCharSpecial.put("ª","");
        mappaCharSpecial.put("«","");
        mappaCharSpecial.put("¬","");
        mappaCharSpecial.put("®","");
        mappaCharSpecial.put("¯","");
        mappaCharSpecial.put("°","");
        mappaCharSpecial.put("±","+-");
        mappaCharSpecial.put("²","");
        mappaCharSpecial.put("³","");
        mappaCharSpecial.put("´","'");
        mappaCharSpecial.put("µ","");
        mappaCharSpecial.put("¶","");
        mappaCharSpecial.put("·","");
        mappaCharSpecial.put("¸","");
        mappaCharSpecial.put("¹","");
        mappaCharSpecial.put("º","");
        mappaCharSpecial.put("»","");
        mappaCharSpecial.put("¼","");
        mappaCharSpecial.put("½","");
        mappaCharSpecial.put("¾","");
        mappaCharSpecial.put("¿","");
        mappaCharSpecial.put("À","A");
        mappaCharSpecial.put("Á","A");
        mappaCharSpecial.put("Â","A");
        mappaCharSpecial.put("Ã","A");
        mappaCharSpecial.put("Ä","A");
        mappaCharSpecial.put("Å","A");
        mappaCharSpecial.put("Æ","AE");
        mappaCharSpecial.put("Ç","C");
        mappaCharSpecial.put("È","E");
        mappaCharSpecial.put("É","E");
        mappaCharSpecial.put("Ê","E");
        mappaCharSpecial.put("Ë","E");
        mappaCharSpecial.put("Ì","I");
        mappaCharSpecial.put("Í","I");
        mappaCharSpecial.put("Î","I");
        mappaCharSpecial.put("Ï","I");
        mappaCharSpecial.put("Ð","");
        mappaCharSpecial.put("Ñ","N");
        mappaCharSpecial.put("Ò","O");
        mappaCharSpecial.put("Ó","O");
        mappaCharSpecial.put("Ô","O");
        mappaCharSpecial.put("Õ","O");
        mappaCharSpecial.put("Ö","O");
        mappaCharSpecial.put("×","x");
        mappaCharSpecial.put("Ø","O");
        mappaCharSpecial.put("Ù","U");
        mappaCharSpecial.put("Ú","U");
        mappaCharSpecial.put("Û","U");
        mappaCharSpecial.put("Ü","U");
        mappaCharSpecial.put("Ý","Y");
        mappaCharSpecial.put("Þ","");
        mappaCharSpecial.put("ß","");
        mappaCharSpecial.put("à","a");
        mappaCharSpecial.put("á","a");
        mappaCharSpecial.put("â","a");
        mappaCharSpecial.put("ã","a");
        mappaCharSpecial.put("ä","a");
        mappaCharSpecial.put("å","a");
        mappaCharSpecial.put("æ","ae");
        mappaCharSpecial.put("ç","c");
        mappaCharSpecial.put("è","e");
        mappaCharSpecial.put("é","e");
        mappaCharSpecial.put("ê","e");
        mappaCharSpecial.put("ë","e");
        mappaCharSpecial.put("ì","i");
        mappaCharSpecial.put("í","i");
        mappaCharSpecial.put("î","i");
        mappaCharSpecial.put("ï","i");
        mappaCharSpecial.put("ð","o");
        mappaCharSpecial.put("ñ","n");
        mappaCharSpecial.put("ò","o");
        mappaCharSpecial.put("ó","0");
        mappaCharSpecial.put("ô","o");
        mappaCharSpecial.put("ö","o");
        mappaCharSpecial.put("÷","");
        mappaCharSpecial.put("ø","o");
        mappaCharSpecial.put("ù","u");
        mappaCharSpecial.put("ú","u");
        mappaCharSpecial.put("û","u");
        mappaCharSpecial.put("ü","u");
        mappaCharSpecial.put("ý","y");
        mappaCharSpecial.put("þ","");
        mappaCharSpecial.put("ÿ","y");
        mappaCharSpecial.put("&","E");
        mappaCharSpecial.put("€","E");
        mappaCharSpecial.put("ˆ","");
        mappaCharSpecial.put("˜","");
        mappaCharSpecial.put("…","...");
        mappaCharSpecial.put("™","");
        return mappaCharSpecial;
    }

    public String sistemaCaratteriSpecialiXML(String xml) {
        String retVal = "";
        if (xml!=null) {
        String KEY_ATTACH = "allegato-";
        retVal = xml;
        try
        {
            String key,value;
            HashMap<String,String> mappaAttachment = new HashMap<String,String>();
            // gli allegati vengono sostituiti da segnaposto per non alterarli e ripristinati alla fine
            int inizioAllegati,fineTagChiusura,inizioAttach,fineAttach;
            inizioAllegati = retVal.toLowerCase().indexOf("<Allegati>".toLowerCase());
            if (inizioAllegati!=-1) {
                fineTagChiusura = retVal.toLowerCase().lastIndexOf("</Allegati>".toLowerCase())+"</Allegati>".length();
                String bloccoAllegati = retVal.substring(inizioAllegati,fineTagChiusura);
                String attach;
                int count = 1;
                inizioAttach = -1;
                do {
                    inizioAttach = bloccoAllegati.toLowerCase().indexOf("<Attachment>".toLowerCase());
                    fineAttach = bloccoAllegati.toLowerCase().indexOf("</Attachment>".toLowerCase())+"</Attachment>".length();
                    if (inizioAttach!=-1 && fineAttach!=-1) {
                        attach = bloccoAllegati.substring(inizioAttach,fineAttach);
                        mappaAttachment.put(KEY_ATTACH+count, attach);
                        bloccoAllegati = bloccoAllegati.substring(0,inizioAttach).concat(KEY_ATTACH+count).concat(bloccoAllegati.substring(fineAttach));
                        count++;
                    }
                } while (inizioAttach!=-1);
                retVal = retVal.substring(0,inizioAllegati).concat(bloccoAllegati).concat(retVal.substring(fineTagChiusura));
            }

            LinkedHashMap mappaCharSpecialXML = new LinkedHashMap(getMappaCaratteriSpecialiXML());
            Iterator iter = mappaCharSpecialXML.keySet().iterator();
            while(iter.hasNext())
            {
                key=(String)iter.next();
                value=(String)mappaCharSpecialXML.get(key);
                retVal=retVal.replaceAll(key,Matcher.quoteReplacement(value));
            }

            Iterator iMap = mappaAttachment.keySet().iterator();
            while (iMap.hasNext()) {
                key = (String)iMap.next();
                String attachment = mappaAttachment.get(key);
                inizioAllegati = retVal.indexOf(key);
                if (inizioAllegati!=-1) {
                    retVal = retVal.substring(0,inizioAllegati).concat(attachment).concat(retVal.substring(inizioAllegati+key.length()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }}
        return retVal;
    }

    public HashMap getElencoInfoDatiTrasmissioneNonValidi(Connection conn, DocFattXML.DatiTrasmissione datiTrasmissione, String prefix, ResourceBundle rb) {
        HashMap retVal = new HashMap();
        if ("".equals(datiTrasmissione.getIdPaese())) // '<IdPaese>',
            retVal.put(prefix+".IdPaese",StringUtility.getStrLocale(rb,"checkFattXml.mancaPaeseTrasmittente",""));
        if ("".equals(datiTrasmissione.getIdCodicePiva())) // '<IdCodice>'
            retVal.put(prefix+".IdCodicePiva",StringUtility.getStrLocale(rb,"checkFattXml.mancaIdentificativoFiscaleTrasmittente",""));
        else if("IT".equalsIgnoreCase(datiTrasmissione.getIdPaese())) {
            if(!StringUtility.isValido(datiTrasmissione.getIdCodicePiva(), "^[a-zA-Z0-9]{11,16}$"))
                retVal.put(prefix+".IdCodicePiva",StringUtility.getStrLocale(rb,"checkFattXml.IdCodicePiva.alfanum11_16",""));
        }
        else {
            if(!StringUtility.isValido(datiTrasmissione.getIdCodicePiva(), "^[a-zA-Z0-9]{1,28}$"))
                retVal.put(prefix+".IdCodicePiva",StringUtility.getStrLocale(rb,"checkFattXml.IdCodicePiva.alfanum_28",""));
        }
        if ("".equals(datiTrasmissione.getProgressivoInvio())) // '<ProgressivoInvio>',
            retVal.put(prefix+".ProgressivoInvio",StringUtility.getStrLocale(rb,"checkFattXml.mancaProgressivoInvio",""));
        else {
            if (!"".equals(datiTrasmissione.getProgressivoInvio()) && datiTrasmissione.getProgressivoInvio().length()>10)
                retVal.put(prefix+".ProgressivoInvio",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoProgressivoInvio",""));
        }
        if ("".equals(datiTrasmissione.getFormatoTrasmissione()) || (!"FPA12".equalsIgnoreCase(datiTrasmissione.getFormatoTrasmissione()) && !"FPR12".equalsIgnoreCase(datiTrasmissione.getFormatoTrasmissione()))) // '<FormatoTrasmissione>',
            retVal.put(prefix+".FormatoTrasmissione",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoFormatoTrasmissione",""));

        if ("".equals(datiTrasmissione.getCodiceDestinatario())) { // '<CodiceDestinatario>',
            retVal.put(prefix + ".CodiceDestinatario", StringUtility.getStrLocale(rb, "checkFattXml.mancaCodiceDestinatario", ""));
        } else {
            if (!StringUtility.isValido(datiTrasmissione.getCodiceDestinatario(), "^[a-zA-Z0-9]{6,7}$"))
                retVal.put(prefix + ".CodiceDestinatario", StringUtility.getStrLocale(rb, "checkFattXml.nonValidoCodiceDestinatario", ""));
        }

        if (!"".equals(datiTrasmissione.getTelefono()) && (datiTrasmissione.getTelefono().length()<5 || datiTrasmissione.getTelefono().length()>12)) // '<Telefono>'
            retVal.put(prefix+".ContattiTelefono",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoContattiTelefonoTrasmittente",""));
        if (!"".equals(datiTrasmissione.getEmail()) && !StringUtility.isValidEmailAddress(datiTrasmissione.getEmail())) // '<Email>'
            retVal.put(prefix+".ContattiEmail",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoContattiEmailTrasmittente",""));
        if (!"".equals(datiTrasmissione.getPecDestinatario()) && !StringUtility.isValidEmailAddress(datiTrasmissione.getPecDestinatario())) // '<PECDestinatario>'
            retVal.put(prefix+".ContattiEmailPec",StringUtility.getStrLocale(rb,"checkFattXml.nonValidoContattiEmailPecTrasmittente",""));

        return retVal;
    }




}
