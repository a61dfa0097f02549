package it.jalrara.logica;

import it.jalrara.bean.ArticoloFattura;
import it.jalrara.bean.DocumentoFattura;
import it.jalrara.bean.Nazione;
import it.jalrara.utility.StringUtility;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;

public class GestioneFattureXML {

	public ByteArrayOutputStream creaXML(Connection c,String urlContext,String dirTemp,ResourceBundle rb, DocumentoFattura docFATT,HashMap<String, String> mappaConfigFatturaXml)
	{
		GestioneConfigurazione gestConf=new GestioneConfigurazione();
		GestioneFatture gestFatt=new GestioneFatture();
		String mailPecSDI=mappaConfigFatturaXml.get("FATTXML_MAIL_PEC_SDI");

		String pecAuthUser=mappaConfigFatturaXml.get("FATTXML_PEC_AUTH_USER");
		String pecAuthPwd=mappaConfigFatturaXml.get("FATTXML_PEC_AUTH_PWD");
		String pecPopHost=mappaConfigFatturaXml.get("FATTXML_PEC_POP_HOST");
		String pecPopPort=mappaConfigFatturaXml.get("FATTXML_PEC_POP_PORT");
		String pecSmtpHost=mappaConfigFatturaXml.get("FATTXML_PEC_SMTP_HOST");
		String pecSmtpPort=mappaConfigFatturaXml.get("FATTXML_PEC_SMTP_PORT");

		//Sistemo i caratteri speciali
		docFATT=gestFatt.sistemaCaratteriSpecialiFATT(docFATT);

		HashMap mappaReplace=gestFatt.getMappaReplaceFattura(docFATT, rb);
		//Calcolo tutti i valori numerici a partire dagli articoli presenti
		gestFatt.aggiornaValoriCalcoli(c, rb, docFATT, mappaReplace);

		//ATTENZIONE: metto vuoti i valori &nbsp;
		Iterator iMap=mappaReplace.keySet().iterator();
		while (iMap.hasNext())
		{
			String key=(String)iMap.next();
			if ("&nbsp;".equals(mappaReplace.get(key)))
			{
				mappaReplace.put(key, "");
			}
		}



		StringBuilder strXML=new StringBuilder();


		String vuoto="";
		String formatoTrasmissione="FPR12";
		String progressivo=StringUtility.getStringFill(Integer.toString(docFATT.getContatore()), "0", 5);

		//------------------------------------------------------------------------------------------------
		appendXML("<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"yes\" ?>",strXML,null);
		appendXML("<ns3:FatturaElettronica xmlns:ns2=\"http://www.w3.org/2000/09/xmldsig#\" xmlns:ns3=\"http://ivaservizi.agenziaentrate.gov.it/docs/xsd/fatture/v1.2\" versione=\"FPR12\">",strXML,null);

		//------------------------------------------------------------------------------------------------
		appendXML("<FatturaElettronicaHeader>",strXML,null);


		//------------------------------------------------------------------------------------------------
		String codicePaeseTrasmittente=mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE_TRASMITTENTE");
		if ("".equals(codicePaeseTrasmittente))
		{
			codicePaeseTrasmittente="IT";
		}


		String idCodiceTrasmittente=mappaConfigFatturaXml.get("FATTXML_ID_CODICE_TRASMITTENTE");
		String telefonoTrasmittente=mappaConfigFatturaXml.get("FATTXML_TELEFONO_TRASMITTENTE");
		String mailTrasmittente=mappaConfigFatturaXml.get("FATTXML_MAIL_TRASMITTENTE");

		appendXML(" <DatiTrasmissione>",strXML,null);
		appendXML("     <IdTrasmittente>",strXML,null);
		appendXML("         <IdPaese>"+codicePaeseTrasmittente+"</IdPaese>",strXML,null);
		appendXML("         <IdCodice>"+idCodiceTrasmittente+"</IdCodice>",strXML,null);
		appendXML("     </IdTrasmittente>",strXML,null);
		appendXML("     <ProgressivoInvio>"+progressivo+"</ProgressivoInvio>",strXML,null);
		appendXML("     <FormatoTrasmissione>"+formatoTrasmissione+"</FormatoTrasmissione>",strXML,new String[]{formatoTrasmissione});

		String codiceSDICliente=(String)mappaReplace.get("{#codiceSDICli}");

		String mailPecCliente=(String)mappaReplace.get("{#pecCli}");
		appendXML("     <CodiceDestinatario>"+codiceSDICliente+"</CodiceDestinatario>",strXML,new String[]{codiceSDICliente});
		appendXML("     <ContattiTrasmittente>",strXML,new String[]{telefonoTrasmittente,mailTrasmittente});
		appendXML("         <Telefono>"+telefonoTrasmittente+"</Telefono>",strXML,new String[]{telefonoTrasmittente});
		appendXML("         <Email>"+mailTrasmittente+"</Email>",strXML,new String[]{mailTrasmittente});
		appendXML("     </ContattiTrasmittente>",strXML,new String[]{telefonoTrasmittente,mailTrasmittente});

		appendXML("     <PECDestinatario>"+mailPecCliente+"</PECDestinatario>",strXML,new String[]{mailPecCliente});

		appendXML(" </DatiTrasmissione>",strXML,null);


		//------------------------------------------------------------------------------------------------
		String ragioneSocialeCedente=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_RAGIONE_SOCIALE"));
		String nomeCedente=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_NOME_CEDENTE"));
		String cognomeCedente=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_COGNOME_CEDENTE"));
		String codicePaeseCedente=mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE");
		if (codicePaeseCedente==null)
		{
			codicePaeseCedente="IT";
		}

		String partitaIvaCedente=mappaConfigFatturaXml.get("FATTXML_PARTITA_IVA");
		String codiceFiscaleCedente=mappaConfigFatturaXml.get("FATTXML_CODICE_FISCALE");
		String titoloCedente=mappaConfigFatturaXml.get("FATTXML_TITOLO_CEDENTE");
		String codEORICedente=mappaConfigFatturaXml.get("FATTXML_CODEROI_CEDENTE");

		String nazioneSedeCedente=mappaConfigFatturaXml.get("FATTXML_NAZIONE_SEDE_CEDENTE");
		String indirizzoSedeCedente=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_INDIRIZZO_SEDE_CEDENTE"));
		String cittaSedeCedente=mappaConfigFatturaXml.get("FATTXML_CITTA_SEDE_CEDENTE");
		String capSedeCedente=mappaConfigFatturaXml.get("FATTXML_CAP_SEDE_CEDENTE");
		String provinciaSedeCedente=mappaConfigFatturaXml.get("FATTXML_PROVINCIA_SEDE_CEDENTE");
		String numCivicoSedeCedente=mappaConfigFatturaXml.get("FATTXML_NUM_CIVICO_SEDE_CEDENTE");

		String alboProfessionaleCedente=mappaConfigFatturaXml.get("FATTXML_ALBO_CEDENTE");
		String provinciaAlboCedente=mappaConfigFatturaXml.get("FATTXML_PROV_ALBO_CEDENTE");
		String numeroIscrizioneAlboCedente=mappaConfigFatturaXml.get("FATTXML_NUM_ISCR_ALBO_CEDENTE");
		String dataIscrizioneAlboCedente=mappaConfigFatturaXml.get("FATTXML_DATA_ISCR_ALBO_CEDENTE");
		dataIscrizioneAlboCedente=StringUtility.getDataFromTimeStamp(dataIscrizioneAlboCedente, "yyyy-MM-dd");
		String codRegimeFiscaleCedente=mappaConfigFatturaXml.get("FATTXML_COD_REGIME_FISCALE_CEDENTE");
		String codEsigibilitaIVACedente=mappaConfigFatturaXml.get("FATTXML_COD_ESIGIBILITA_IVA_CEDENTE");


		String idUnivocoCedente=mappaConfigFatturaXml.get("FATTXML_ID_UNIVOCO");
		String codiceDestinatarioCedente=mappaConfigFatturaXml.get("FATTXML_CODICE_DESTINATARIO");
		String mailPecCedente=mappaConfigFatturaXml.get("FATTXML_MAIL_PEC");



		appendXML(" <CedentePrestatore>",strXML,null);
			appendXML("     <DatiAnagrafici>",strXML,null);
				appendXML("         <IdFiscaleIVA>",strXML,new String[]{codicePaeseCedente,partitaIvaCedente});
					appendXML("             <IdPaese>"+codicePaeseCedente+"</IdPaese>",strXML,new String[]{codicePaeseCedente});
					appendXML("             <IdCodice>"+partitaIvaCedente+"</IdCodice>",strXML,new String[]{partitaIvaCedente});
				appendXML("         </IdFiscaleIVA>",strXML,new String[]{codicePaeseCedente,partitaIvaCedente});
				appendXML("         <CodiceFiscale>"+codiceFiscaleCedente+"</CodiceFiscale>",strXML,new String[]{codiceFiscaleCedente});
				appendXML("         <Anagrafica>",strXML,new String[]{ragioneSocialeCedente,nomeCedente,cognomeCedente,titoloCedente,codEORICedente});
					appendXML("             <Denominazione>"+ragioneSocialeCedente+"</Denominazione>",strXML,new String[]{ragioneSocialeCedente});
					appendXML("             <Nome>"+nomeCedente+"</Nome>",strXML,new String[]{nomeCedente});
					appendXML("             <Cognome>"+cognomeCedente+"</Cognome>",strXML,new String[]{cognomeCedente});
					appendXML("             <Titolo>"+titoloCedente+"</Titolo>",strXML,new String[]{titoloCedente});
					appendXML("             <CodEORI>"+codEORICedente+"</CodEORI>",strXML,new String[]{codEORICedente});
				appendXML("         </Anagrafica>",strXML,new String[]{ragioneSocialeCedente,nomeCedente,cognomeCedente,titoloCedente,codEORICedente});
				appendXML("         <AlboProfessionale>"+alboProfessionaleCedente+"</AlboProfessionale>",strXML,new String[]{alboProfessionaleCedente});
				appendXML("         <ProvinciaAlbo>"+provinciaAlboCedente+"</ProvinciaAlbo>",strXML,new String[]{provinciaAlboCedente});
				appendXML("         <NumeroIscrizioneAlbo>"+numeroIscrizioneAlboCedente+"</NumeroIscrizioneAlbo>",strXML,new String[]{numeroIscrizioneAlboCedente});
				appendXML("         <DataIscrizioneAlbo>"+dataIscrizioneAlboCedente+"</DataIscrizioneAlbo>",strXML,new String[]{dataIscrizioneAlboCedente});
				appendXML("         <RegimeFiscale>"+codRegimeFiscaleCedente+"</RegimeFiscale>",strXML,new String[]{codRegimeFiscaleCedente});
			appendXML("     </DatiAnagrafici>",strXML,null);
			appendXML("     <Sede>",strXML,new String[]{indirizzoSedeCedente,numCivicoSedeCedente,capSedeCedente,cittaSedeCedente,provinciaSedeCedente,nazioneSedeCedente});
				appendXML("         <Indirizzo>"+indirizzoSedeCedente+"</Indirizzo>",strXML,new String[]{indirizzoSedeCedente});
				appendXML("         <NumeroCivico>"+numCivicoSedeCedente+"</NumeroCivico>",strXML,new String[]{numCivicoSedeCedente});
				appendXML("         <CAP>"+capSedeCedente+"</CAP>",strXML,new String[]{capSedeCedente});
				appendXML("         <Comune>"+cittaSedeCedente+"</Comune>",strXML,new String[]{cittaSedeCedente});
				appendXML("         <Provincia>"+provinciaSedeCedente+"</Provincia>",strXML,new String[]{provinciaSedeCedente});
				appendXML("         <Nazione>"+nazioneSedeCedente+"</Nazione>",strXML,new String[]{nazioneSedeCedente});
			appendXML("     </Sede>",strXML,new String[]{indirizzoSedeCedente,numCivicoSedeCedente,capSedeCedente,cittaSedeCedente,provinciaSedeCedente,nazioneSedeCedente});


			String nazioneStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_NAZIONE_STABILE_ORGANIZZAZIONE");
			String indirizzoStabileOrganizzazione=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_INDIRIZZO_STABILE_ORGANIZZAZIONE"));
			String cittaStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_CITTA_STABILE_ORGANIZZAZIONE");
			String capStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_CAP_STABILE_ORGANIZZAZIONE");
			String provinciaStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_PROVINCIA_STABILE_ORGANIZZAZIONE");
			String numCivicoStabileOrganizzazione=mappaConfigFatturaXml.get("FATTXML_NUM_CIVICO_STABILE_ORGANIZZAZIONE");

			appendXML("     <StabileOrganizzazione>",strXML,new String[]{indirizzoStabileOrganizzazione,numCivicoStabileOrganizzazione,capStabileOrganizzazione,cittaStabileOrganizzazione,provinciaStabileOrganizzazione,nazioneStabileOrganizzazione});
				appendXML("         <Indirizzo>"+indirizzoStabileOrganizzazione+"</Indirizzo>",strXML,new String[]{indirizzoStabileOrganizzazione});
				appendXML("         <NumeroCivico>"+numCivicoStabileOrganizzazione+"</NumeroCivico>",strXML,new String[]{numCivicoStabileOrganizzazione});
				appendXML("         <CAP>"+capStabileOrganizzazione+"</CAP>",strXML,new String[]{capStabileOrganizzazione});
				appendXML("         <Comune>"+cittaStabileOrganizzazione+"</Comune>",strXML,new String[]{cittaStabileOrganizzazione});
				appendXML("         <Provincia>"+provinciaStabileOrganizzazione+"</Provincia>",strXML,new String[]{provinciaStabileOrganizzazione});
				appendXML("         <Nazione>"+nazioneStabileOrganizzazione+"</Nazione>",strXML,new String[]{nazioneStabileOrganizzazione});
			appendXML("     </StabileOrganizzazione>",strXML,new String[]{indirizzoStabileOrganizzazione,numCivicoStabileOrganizzazione,capStabileOrganizzazione,cittaStabileOrganizzazione,provinciaStabileOrganizzazione,nazioneStabileOrganizzazione});



			String provinciaREACedente=mappaConfigFatturaXml.get("FATTXML_PROV_REA_CEDENTE");
			String codSocioUnicoREACedente=mappaConfigFatturaXml.get("FATTXML_COD_SOC_UNICO_REA_CEDENTE");
			String numeroIscrizioneREACedente=mappaConfigFatturaXml.get("FATTXML_NUM_ISCR_REA_CEDENTE");
			String statoLiquidazioneREACedente=mappaConfigFatturaXml.get("FATTXML_STA_LIQUIDA_REA_CEDENTE");

			String capitaleSocialeREACedente=mappaConfigFatturaXml.get("FATTXML_CAP_SOCIALE_REA_CEDENTE");
			capitaleSocialeREACedente=StringUtility.getStrFromObject(capitaleSocialeREACedente, 2, true);
			appendXML("     <IscrizioneREA>",strXML,new String[]{provinciaREACedente,numeroIscrizioneREACedente,capitaleSocialeREACedente,codSocioUnicoREACedente,statoLiquidazioneREACedente});
				appendXML("         <Ufficio>"+provinciaREACedente+"</Ufficio>",strXML,new String[]{provinciaREACedente});
				appendXML("         <NumeroREA>"+numeroIscrizioneREACedente+"</NumeroREA>",strXML,new String[]{numeroIscrizioneREACedente});
				appendXML("         <CapitaleSociale>"+capitaleSocialeREACedente+"</CapitaleSociale>",strXML,new String[]{capitaleSocialeREACedente});
				appendXML("         <SocioUnico>"+codSocioUnicoREACedente+"</SocioUnico>",strXML,new String[]{codSocioUnicoREACedente});
				appendXML("         <StatoLiquidazione>"+statoLiquidazioneREACedente+"</StatoLiquidazione>",strXML,new String[]{statoLiquidazioneREACedente});
			appendXML("     </IscrizioneREA>",strXML,new String[]{provinciaREACedente,numeroIscrizioneREACedente,capitaleSocialeREACedente,codSocioUnicoREACedente,statoLiquidazioneREACedente});


			String telefonoSedeCedente=mappaConfigFatturaXml.get("FATTXML_TELEFONO_SEDE_CEDENTE");
			String faxSedeCedente=mappaConfigFatturaXml.get("FATTXML_FAX_SEDE_CEDENTE");
			String mailSedeCedente=mappaConfigFatturaXml.get("FATTXML_MAIL_SEDE_CEDENTE");
			String riferimentoSedeCedente=mappaConfigFatturaXml.get("FATTXML_RIFERIMENTO_SEDE_CEDENTE");

			appendXML("     <Contatti>",strXML,new String[]{telefonoSedeCedente,faxSedeCedente,mailSedeCedente});
				appendXML("         <Telefono>"+telefonoSedeCedente+"</Telefono>",strXML,new String[]{telefonoSedeCedente});
				appendXML("         <Fax>"+faxSedeCedente+"</Fax>",strXML,new String[]{faxSedeCedente});
				appendXML("         <Email>"+mailSedeCedente+"</Email>",strXML,new String[]{mailSedeCedente});
			appendXML("     </Contatti>",strXML,new String[]{telefonoSedeCedente,faxSedeCedente,mailSedeCedente});

			appendXML("     <RiferimentoAmministrazione>"+riferimentoSedeCedente+"</RiferimentoAmministrazione>",strXML,new String[]{riferimentoSedeCedente});

		appendXML(" </CedentePrestatore>",strXML,null);


		//------------------------------------------------------------------------------------------------
		String ragioneSocialeRapFisc=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_RAGIONE_SOCIALE_RAPPRESENTANTE_FISCALE"));
		String nomeRapFisc=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_NOME_RAPPRESENTANTE_FISCALE"));
		String cognomeRapFisc=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_COGNOME_RAPPRESENTANTE_FISCALE"));
		String codicePaeseRapFisc=mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE_RAPPRESENTANTE_FISCALE");
		String partitaIvaRapFisc=mappaConfigFatturaXml.get("FATTXML_PARTITA_IVA_RAPPRESENTANTE_FISCALE");
		String codiceFiscaleRapFisc=mappaConfigFatturaXml.get("FATTXML_CODICE_FISCALE_RAPPRESENTANTE_FISCALE");
		String titoloRapFisc=mappaConfigFatturaXml.get("FATTXML_TITOLO_RAPPRESENTANTE_FISCALE");
		String codEORIRapFisc=mappaConfigFatturaXml.get("FATTXML_CODEROI_RAPPRESENTANTE_FISCALE");

		appendXML(" <RappresentanteFiscale>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc,codiceFiscaleRapFisc,ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
			appendXML("     <DatiAnagrafici>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc,codiceFiscaleRapFisc,ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
				appendXML("         <IdFiscaleIVA>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc});
					appendXML("             <IdPaese>"+codicePaeseRapFisc+"</IdPaese>",strXML,new String[]{codicePaeseRapFisc});
					appendXML("             <IdCodice>"+partitaIvaRapFisc+"</IdCodice>",strXML,new String[]{partitaIvaRapFisc});
				appendXML("         </IdFiscaleIVA>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc});
				appendXML("         <CodiceFiscale>"+codiceFiscaleRapFisc+"</CodiceFiscale>",strXML,new String[]{codiceFiscaleRapFisc});
				appendXML("         <Anagrafica>",strXML,new String[]{ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
					appendXML("             <Denominazione>"+ragioneSocialeRapFisc+"</Denominazione>",strXML,new String[]{ragioneSocialeRapFisc});
					appendXML("             <Nome>"+nomeRapFisc+"</Nome>",strXML,new String[]{nomeRapFisc});
					appendXML("             <Cognome>"+cognomeRapFisc+"</Cognome>",strXML,new String[]{cognomeRapFisc});
					appendXML("             <Titolo>"+titoloRapFisc+"</Titolo>",strXML,new String[]{titoloRapFisc});
					appendXML("             <CodEORI>"+codEORIRapFisc+"</CodEORI>",strXML,new String[]{codEORIRapFisc});
				appendXML("         </Anagrafica>",strXML,new String[]{ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
			appendXML("     </DatiAnagrafici>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc,codiceFiscaleRapFisc,ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});
		appendXML(" </RappresentanteFiscale>",strXML,new String[]{codicePaeseRapFisc,partitaIvaRapFisc,codiceFiscaleRapFisc,ragioneSocialeRapFisc,nomeRapFisc,cognomeRapFisc});

		//------------------------------------------------------------------------------------------------

		String codicePaeseCliente="";

		try
		{
		Nazione nazioneCli=gestConf.getNazioneFromNome(c, (String)mappaReplace.get("{#nazioneLeg}"));
		codicePaeseCliente=nazioneCli.getSigla();
		}
		catch (Exception e)
		{

		}
		String pIvaCliente=(String)mappaReplace.get("{#pIVACli}");
		String codiceFiscaleCliente=(String)mappaReplace.get("{#CFCli}");

		String nomeCliente=StringUtility.sistemaCaratteriSpecialiHTML((String)mappaReplace.get("{#nomeCli}"));
		String cognomeCliente=StringUtility.sistemaCaratteriSpecialiHTML((String)mappaReplace.get("{#cognomeCli}"));
		String titoloCliente="";
		String codEORICliente="";
		String denominazioneCliente=(nomeCliente+" "+cognomeCliente).trim();

		appendXML(" <CessionarioCommittente>",strXML,null);
			appendXML("     <DatiAnagrafici>",strXML,null);
				appendXML("         <IdFiscaleIVA>",strXML,new String[]{codicePaeseCliente,pIvaCliente});
					appendXML("             <IdPaese>"+codicePaeseCliente+"</IdPaese>",strXML,new String[]{codicePaeseCliente});
					appendXML("             <IdCodice>"+pIvaCliente+"</IdCodice>",strXML,new String[]{pIvaCliente});
				appendXML("         </IdFiscaleIVA>",strXML,new String[]{codicePaeseCliente,pIvaCliente});
				appendXML("         <CodiceFiscale>"+codiceFiscaleCliente+"</CodiceFiscale>",strXML,new String[]{codiceFiscaleCliente});
				appendXML("         <Anagrafica>",strXML,new String[]{denominazioneCliente,titoloCliente,codEORICliente});
					appendXML("             <Denominazione>"+denominazioneCliente+"</Denominazione>",strXML,new String[]{denominazioneCliente});
					appendXML("             <Titolo>"+titoloCliente+"</Titolo>",strXML,new String[]{titoloCliente});
					appendXML("             <CodEORI>"+codEORICliente+"</CodEORI>",strXML,new String[]{codEORICliente});
				appendXML("         </Anagrafica>",strXML,new String[]{denominazioneCliente,titoloCliente,codEORICliente});
			appendXML("     </DatiAnagrafici>",strXML,null);


			String indirizzoSedeCliente=StringUtility.sistemaCaratteriSpecialiHTML((String)mappaReplace.get("{#indirizzoLeg}"));
			String numeroCivicoCliente="";
			//Per i paesi diversi dall'Italia metto 00000 come cap
			String capCliente=(String)mappaReplace.get("{#capLeg}");
			if (!"IT".equalsIgnoreCase(codicePaeseCliente))
			{
				capCliente="00000";
			}
			String comuneCliente=(String)mappaReplace.get("{#cittaLeg}");
			String provinciaCliente=(String)mappaReplace.get("{#provLeg}");
			appendXML("     <Sede>",strXML,new String[]{indirizzoSedeCliente,numeroCivicoCliente,capCliente,comuneCliente,provinciaCliente,codicePaeseCliente});
				appendXML("         <Indirizzo>"+indirizzoSedeCliente+"</Indirizzo>",strXML,new String[]{indirizzoSedeCliente});
				appendXML("         <NumeroCivico>"+numeroCivicoCliente+"</NumeroCivico>",strXML,new String[]{numeroCivicoCliente});
				appendXML("         <CAP>"+capCliente+"</CAP>",strXML,new String[]{capCliente});
				appendXML("         <Comune>"+comuneCliente+"</Comune>",strXML,new String[]{comuneCliente});
				appendXML("         <Provincia>"+provinciaCliente+"</Provincia>",strXML,new String[]{provinciaCliente});
				appendXML("         <Nazione>"+codicePaeseCliente+"</Nazione>",strXML,new String[]{codicePaeseCliente});
			appendXML("     </Sede>",strXML,new String[]{indirizzoSedeCliente,numeroCivicoCliente,capCliente,comuneCliente,provinciaCliente,codicePaeseCliente});
		appendXML(" </CessionarioCommittente>",strXML,null);



		//------------------------------------------------------------------------------------------------
		String ragioneSocialeTerzoInterm=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_RAGIONE_SOCIALE_TERZO_INTERM"));
		String nomeTerzoInterm=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_NOME_TERZO_INTERM"));
		String cognomeTerzoInterm=StringUtility.sistemaCaratteriSpecialiHTML(mappaConfigFatturaXml.get("FATTXML_COGNOME_TERZO_INTERM"));
		String codicePaeseTerzoInterm=mappaConfigFatturaXml.get("FATTXML_CODICE_PAESE_TERZO_INTERM");
		String partitaIvaTerzoInterm=mappaConfigFatturaXml.get("FATTXML_PARTITA_IVA_TERZO_INTERM");
		String codiceFiscaleTerzoInterm=mappaConfigFatturaXml.get("FATTXML_CODICE_FISCALE_TERZO_INTERM");
		String titoloTerzoInterm=mappaConfigFatturaXml.get("FATTXML_TITOLO_TERZO_INTERM");
		String codEORITerzoInterm=mappaConfigFatturaXml.get("FATTXML_CODEROI_TERZO_INTERM");

		String codTipoSoggettoEmittente=mappaConfigFatturaXml.get("FATTXML_COD_TIPO_SOGGETTO_EMITTENTE");

		appendXML(" <TerzoIntermediarioOSoggettoEmittente>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm,codiceFiscaleTerzoInterm,ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
			appendXML("     <DatiAnagrafici>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm,codiceFiscaleTerzoInterm,ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
				appendXML("         <IdFiscaleIVA>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm});
					appendXML("             <IdPaese>"+codicePaeseTerzoInterm+"</IdPaese>",strXML,new String[]{codicePaeseTerzoInterm});
					appendXML("             <IdCodice>"+partitaIvaTerzoInterm+"</IdCodice>",strXML,new String[]{partitaIvaTerzoInterm});
				appendXML("         </IdFiscaleIVA>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm});
				appendXML("         <CodiceFiscale>"+codiceFiscaleTerzoInterm+"</CodiceFiscale>",strXML,new String[]{codiceFiscaleTerzoInterm});
				appendXML("         <Anagrafica>",strXML,new String[]{ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
					appendXML("             <Denominazione>"+ragioneSocialeTerzoInterm+"</Denominazione>",strXML,new String[]{ragioneSocialeTerzoInterm});
					appendXML("             <Nome>"+nomeTerzoInterm+"</Nome>",strXML,new String[]{nomeTerzoInterm});
					appendXML("             <Cognome>"+cognomeTerzoInterm+"</Cognome>",strXML,new String[]{cognomeTerzoInterm});
					appendXML("             <Titolo>"+titoloTerzoInterm+"</Titolo>",strXML,new String[]{titoloTerzoInterm});
					appendXML("             <CodEORI>"+codEORITerzoInterm+"</CodEORI>",strXML,new String[]{codEORITerzoInterm});
				appendXML("         </Anagrafica>",strXML,new String[]{ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
			appendXML("     </DatiAnagrafici>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm,codiceFiscaleTerzoInterm,ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
		appendXML(" </TerzoIntermediarioOSoggettoEmittente>",strXML,new String[]{codicePaeseTerzoInterm,partitaIvaTerzoInterm,codiceFiscaleTerzoInterm,ragioneSocialeTerzoInterm,nomeTerzoInterm,cognomeTerzoInterm,titoloTerzoInterm,codEORITerzoInterm});
		appendXML(" <SoggettoEmittente>"+codTipoSoggettoEmittente+"</SoggettoEmittente>",strXML,new String[]{codTipoSoggettoEmittente});

		appendXML("</FatturaElettronicaHeader>",strXML,null);


		//------------------------------------------------------------------------------------------------
		String tipoDocumento="";
		if ("STANDARD".equals(docFATT.getTipo()))
		{
			tipoDocumento="TD01";
		}
		else if ("NOTACREDITO".equals(docFATT.getTipo()))
		{
			tipoDocumento="TD04";
		}

		String divisa="EUR";
		String dataFattura=StringUtility.getDataFromTimeStamp(docFATT.getData(), "yyyy-MM-dd");
		String numeroFattura=(String)mappaReplace.get("{#numeroDoc}");

		String bolloVirtuale="";
		String importoBollo="";
		if (docFATT.getSpeseBolli()>0)
		{
			bolloVirtuale="SI";
			double ivaCalcolata=0.0;
			try
			{
				ivaCalcolata=((docFATT.getSpeseBolli()/100.0)*docFATT.getAliquotaIvaSpeseBolli().getValore());
			}
			catch (Exception e)
			{

			}
			importoBollo=StringUtility.getStrFromObject(docFATT.getSpeseBolli()+ivaCalcolata, 2, false);
		}

		appendXML("<FatturaElettronicaBody>",strXML,null);
			appendXML(" <DatiGenerali>",strXML,null);
				appendXML("     <DatiGeneraliDocumento>",strXML,null);
					appendXML("         <TipoDocumento>"+tipoDocumento+"</TipoDocumento>",strXML,new String[]{tipoDocumento});
					appendXML("         <Divisa>"+divisa+"</Divisa>",strXML,new String[]{divisa});
					appendXML("         <Data>"+dataFattura+"</Data>",strXML,new String[]{dataFattura});
					appendXML("         <Numero>"+numeroFattura+"</Numero>",strXML,new String[]{numeroFattura});

					String codTipoRitenutaCedente=mappaConfigFatturaXml.get("FATTXML_COD_TIPO_RITENUTA_CEDENTE");
					String aliquotaRitenutaCedente=mappaConfigFatturaXml.get("FATTXML_ALIQUOTA_RITENUTA_CEDENTE");
					String codCausalePayRitenutaCedente=mappaConfigFatturaXml.get("FATTXML_COD_CAUSALE_PAY_RITENUTA_CEDENTE");

					appendXML("         <DatiBollo>",strXML,new String[]{bolloVirtuale,importoBollo});
						appendXML("             <BolloVirtuale>"+bolloVirtuale+"</BolloVirtuale>",strXML,new String[]{bolloVirtuale});
						appendXML("             <ImportoBollo>"+importoBollo+"</ImportoBollo>",strXML,new String[]{importoBollo});
					appendXML("         </DatiBollo>",strXML,new String[]{bolloVirtuale,importoBollo});


					String codTipoCassa01Cedente=mappaConfigFatturaXml.get("FATTXML_COD_CASSA_PREV_1_CEDENTE");
					String aliquotaCassa01Cedente=mappaConfigFatturaXml.get("FATTXML_ALIQUOTA_CASSA_PREV_1_CEDENTE");
					String opzioneCassa01Cedente=mappaConfigFatturaXml.get("FATTXML_OPZIONE_CASSA_PREV_1_CEDENTE");
					String codIvaCassa01Cedente=mappaConfigFatturaXml.get("FATTXML_COD_IVA_CASSA_PREV_1_CEDENTE");

					String codTipoCassa02Cedente=mappaConfigFatturaXml.get("FATTXML_COD_CASSA_PREV_2_CEDENTE");
					String aliquotaCassa02Cedente=mappaConfigFatturaXml.get("FATTXML_ALIQUOTA_CASSA_PREV_2_CEDENTE");
					String opzioneCassa02Cedente=mappaConfigFatturaXml.get("FATTXML_OPZIONE_CASSA_PREV_2_CEDENTE");
					String codIvaCassa02Cedente=mappaConfigFatturaXml.get("FATTXML_COD_IVA_CASSA_PREV_2_CEDENTE");

					String codTipoCassa03Cedente=mappaConfigFatturaXml.get("FATTXML_COD_CASSA_PREV_3_CEDENTE");
					String aliquotaCassa03Cedente=mappaConfigFatturaXml.get("FATTXML_ALIQUOTA_CASSA_PREV_3_CEDENTE");
					String opzioneCassa03Cedente=mappaConfigFatturaXml.get("FATTXML_OPZIONE_CASSA_PREV_3_CEDENTE");
					String codIvaCassa03Cedente=mappaConfigFatturaXml.get("FATTXML_COD_IVA_CASSA_PREV_3_CEDENTE");




					String scontoSuDoc=StringUtility.getStrFromObject(mappaReplace.get("{#scontoSuDocDouble}"), 2, true);
					//Se lo sconto è presente setto SC altrimenti lascio vuoto
					String tipoScontoMaggiorazione="";
					if ("".equals(scontoSuDoc))
					{
						tipoScontoMaggiorazione="";
					}
					else
					{
						tipoScontoMaggiorazione="SC";
					}

					String totaleDoc=StringUtility.getStrFromObject(mappaReplace.get("{#totaleDocDouble}"), 2, true);

					String strCausale="Fattura del "+dataFattura+" N.ro "+numeroFattura;
					String vostroRiferimento=(String)mappaReplace.get("{#vostroRif}");
					appendXML("         <ScontoMaggiorazione>",strXML,new String[]{tipoScontoMaggiorazione});
						appendXML("             <Tipo>"+tipoScontoMaggiorazione+"</Tipo>",strXML,new String[]{tipoScontoMaggiorazione});
						appendXML("             <Percentuale>"+scontoSuDoc+"</Percentuale>",strXML,new String[]{scontoSuDoc});
						appendXML("             <Importo>"+vuoto+"</Importo>",strXML,new String[]{vuoto});
					appendXML("         </ScontoMaggiorazione>",strXML,new String[]{tipoScontoMaggiorazione});
					appendXML("         <ImportoTotaleDocumento>"+totaleDoc+"</ImportoTotaleDocumento>",strXML,new String[]{totaleDoc});
					appendXML("         <Arrotondamento>"+vuoto+"</Arrotondamento>",strXML,new String[]{vuoto});
					appendXML("         <Causale>"+strCausale+"</Causale>",strXML,new String[]{strCausale});
					appendXML("         <Art73>"+vuoto+"</Art73>",strXML,new String[]{vuoto});

				appendXML("     </DatiGeneraliDocumento>",strXML,null);

					appendXML("     <DatiOrdineAcquisto>",strXML,new String[]{vostroRiferimento,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
						appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
						appendXML("         <IdDocumento>"+vostroRiferimento+"</IdDocumento>",strXML,new String[]{vostroRiferimento});
						appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
						appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
						appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
						appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
						appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
					appendXML("     </DatiOrdineAcquisto>",strXML,new String[]{vostroRiferimento,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});


				appendXML("     <DatiContratto>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
					appendXML("         <IdDocumento>"+vuoto+"</IdDocumento>",strXML,new String[]{vuoto});
					appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
					appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
				appendXML("     </DatiContratto>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});

				appendXML("     <DatiConvenzione>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
					appendXML("         <IdDocumento>"+vuoto+"</IdDocumento>",strXML,new String[]{vuoto});
					appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
					appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
				appendXML("     </DatiConvenzione>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});

				appendXML("     <DatiRicezione>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
					appendXML("         <IdDocumento>"+vuoto+"</IdDocumento>",strXML,new String[]{vuoto});
					appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
					appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
				appendXML("     </DatiRicezione>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});

				appendXML("     <DatiFattureCollegate>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
					appendXML("         <IdDocumento>"+vuoto+"</IdDocumento>",strXML,new String[]{vuoto});
					appendXML("         <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
					appendXML("         <NumItem>"+vuoto+"</NumItem>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCommessaConvenzione>"+vuoto+"</CodiceCommessaConvenzione>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCUP>"+vuoto+"</CodiceCUP>",strXML,new String[]{vuoto});
					appendXML("         <CodiceCIG>"+vuoto+"</CodiceCIG>",strXML,new String[]{vuoto});
				appendXML("     </DatiFattureCollegate>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});

				appendXML("     <DatiSAL>",strXML,new String[]{vuoto});
					appendXML("         <RiferimentoFase>"+vuoto+"</RiferimentoFase>",strXML,new String[]{vuoto});
				appendXML("     </DatiSAL>",strXML,new String[]{vuoto});

				appendXML("     <DatiDDT>",strXML,new String[]{vuoto,vuoto,vuoto});
					appendXML("         <NumeroDDT>"+vuoto+"</NumeroDDT>",strXML,new String[]{vuoto});
					appendXML("         <DataDDT>"+vuoto+"</DataDDT>",strXML,new String[]{vuoto});
					appendXML("         <RiferimentoNumeroLinea>"+vuoto+"</RiferimentoNumeroLinea>",strXML,new String[]{vuoto});
				appendXML("     </DatiDDT>",strXML,new String[]{vuoto,vuoto,vuoto});

				appendXML("     <DatiTrasporto>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto});
					appendXML("         <DatiAnagraficiVettore>",strXML,new String[]{vuoto,vuoto,vuoto});
						appendXML("             <IdFiscaleIVA>",strXML,new String[]{vuoto,vuoto});
							appendXML("                 <IdPaese>"+vuoto+"</IdPaese>",strXML,new String[]{vuoto});
							appendXML("                 <IdCodice>"+vuoto+"</IdCodice>",strXML,new String[]{vuoto});
						appendXML("             </IdFiscaleIVA>",strXML,new String[]{vuoto,vuoto});
						appendXML("             <CodiceFiscale>"+vuoto+"</CodiceFiscale>",strXML,new String[]{vuoto});
						appendXML("             <Anagrafica>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto});
							appendXML("                 <Denominazione>"+vuoto+"</Denominazione>",strXML,new String[]{vuoto});
							appendXML("                 <Nome>"+vuoto+"</Nome>",strXML,new String[]{vuoto});
							appendXML("                 <Cognome>"+vuoto+"</Cognome>",strXML,new String[]{vuoto});
							appendXML("                 <Titolo>"+vuoto+"</Titolo>",strXML,new String[]{vuoto});
							appendXML("                 <CodEORI>"+vuoto+"</CodEORI>",strXML,new String[]{vuoto});
						appendXML("             </Anagrafica>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto});
						appendXML("             <NumeroLicenzaGuida>"+vuoto+"</NumeroLicenzaGuida>",strXML,new String[]{vuoto});
					appendXML("         </DatiAnagraficiVettore>",strXML,new String[]{vuoto,vuoto,vuoto});
					appendXML("         <MezzoTrasporto>"+vuoto+"</MezzoTrasporto>",strXML,new String[]{vuoto});
					appendXML("         <CausaleTrasporto>"+vuoto+"</CausaleTrasporto>",strXML,new String[]{vuoto});
					appendXML("         <NumeroColli>"+vuoto+"</NumeroColli>",strXML,new String[]{vuoto});
					appendXML("         <Descrizione>"+vuoto+"</Descrizione>",strXML,new String[]{vuoto});
					appendXML("         <UnitaMisuraPeso>"+vuoto+"</UnitaMisuraPeso>",strXML,new String[]{vuoto});
					appendXML("         <PesoLordo>"+vuoto+"</PesoLordo>",strXML,new String[]{vuoto});
					appendXML("         <PesoNetto>"+vuoto+"</PesoNetto>",strXML,new String[]{vuoto});
					appendXML("         <DataOraRitiro>"+vuoto+"</DataOraRitiro>",strXML,new String[]{vuoto});
					appendXML("         <DataInizioTrasporto>"+vuoto+"</DataInizioTrasporto>",strXML,new String[]{vuoto});
					appendXML("         <TipoResa>"+vuoto+"</TipoResa>",strXML,new String[]{vuoto});
					appendXML("         <IndirizzoResa>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
						appendXML("             <Indirizzo>"+vuoto+"</Indirizzo>",strXML,new String[]{vuoto});
						appendXML("             <NumeroCivico>"+vuoto+"</NumeroCivico>",strXML,new String[]{vuoto});
						appendXML("             <CAP>"+vuoto+"</CAP>",strXML,new String[]{vuoto});
						appendXML("             <Comune>"+vuoto+"</Comune>",strXML,new String[]{vuoto});
						appendXML("             <Provincia>"+vuoto+"</Provincia>",strXML,new String[]{vuoto});
						appendXML("             <Nazione>"+vuoto+"</Nazione>",strXML,new String[]{vuoto});
					appendXML("         </IndirizzoResa>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto,vuoto,vuoto});
					appendXML("         <DataOraConsegna>"+vuoto+"</DataOraConsegna>",strXML,new String[]{vuoto});
				appendXML("     </DatiTrasporto>",strXML,new String[]{vuoto,vuoto,vuoto,vuoto});


				appendXML("     <FatturaPrincipale>",strXML,new String[]{vuoto,vuoto});
					appendXML("         <NumeroFatturaPrincipale>"+vuoto+"</NumeroFatturaPrincipale>",strXML,new String[]{vuoto});
					appendXML("         <DataFatturaPrincipale>"+vuoto+"</DataFatturaPrincipale>",strXML,new String[]{vuoto});
				appendXML("     </FatturaPrincipale>",strXML,new String[]{vuoto,vuoto});


			appendXML(" </DatiGenerali>",strXML,null);

		appendXML(" <DatiBeniServizi>",strXML,null);

		//------------------------------------------------------------------------------------------------
		//GESTIONE ARTICOLI
		//------------------------------------------------------------------------------------------------
		int numeroLinee=1;
		Iterator iMappaArt=docFATT.getMappaArticoli().keySet().iterator();
		while (iMappaArt.hasNext())
		{
			ArticoloFattura artFATT=(ArticoloFattura)docFATT.getMappaArticoli().get(iMappaArt.next());

			String strNumeroLinee=Integer.toString(numeroLinee);
			numeroLinee++;

			String codiceArt="";
			String descrizioneArt="";
			String unitaMisuraArt="";
			String quantitaDoubleArt="";
			String prezzoUnitarioArt="";
			String scontoDoubleArt="";
			String prezzoTotaleArt="";
			String ivaValueDoubleArt="";
			String naturaIva="";


			HashMap mappaReplaceRiga=gestFatt.getMappaReplaceRigaFattura(docFATT, artFATT, rb);

			if ("NOTA".equals(artFATT.getTipo()))
			{
				descrizioneArt=(String)mappaReplaceRiga.get("{#descrizioneArtXML}");
				quantitaDoubleArt=StringUtility.getStrFromObject(1.0, 2, false);
				prezzoUnitarioArt=StringUtility.getStrFromObject(0.0, 2, false);
				prezzoTotaleArt=StringUtility.getStrFromObject(0.0, 2, false);
				String aliquotaIVAFirst=StringUtility.getStrFromObject(mappaReplace.get("{#aliquotaIVADouble_0}"), 2, false);
				String naturaFirst=(String)mappaReplace.get("{#natura_0}");
				ivaValueDoubleArt=aliquotaIVAFirst;
				naturaIva=naturaFirst;
			}
			else
			{
				codiceArt=(String)mappaReplaceRiga.get("{#codiceArt}");
				descrizioneArt=(String)mappaReplaceRiga.get("{#descrizioneArtXML}");
				unitaMisuraArt=(String)mappaReplaceRiga.get("{#unitaMisuraArt}");
				quantitaDoubleArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#qtaDouble}"), 2, false);
				prezzoUnitarioArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#prezzoDouble}"), 8, false);
				scontoDoubleArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#scontoDouble}"), 2, true);

				prezzoTotaleArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#importoDouble}"), 2, false);
				ivaValueDoubleArt=StringUtility.getStrFromObject(mappaReplaceRiga.get("{#ivaValueDouble}"), 2, false);
				naturaIva=(String)mappaReplaceRiga.get("{#naturaIvaArt}");
			}




			appendXML("     <DettaglioLinee>",strXML,null);
			appendXML("         <NumeroLinea>"+strNumeroLinee+"</NumeroLinea>",strXML,new String[]{strNumeroLinee});
			appendXML("         <TipoCessionePrestazione>"+vuoto+"</TipoCessionePrestazione>",strXML,new String[]{vuoto});
			appendXML("         <CodiceArticolo>",strXML,new String[]{vuoto});
			appendXML("             <CodiceTipo>"+vuoto+"</CodiceTipo>",strXML,new String[]{vuoto});
			appendXML("             <CodiceValore>"+vuoto+"</CodiceValore>",strXML,new String[]{vuoto});
			appendXML("         </CodiceArticolo>",strXML,new String[]{vuoto});
			appendXML("         <Descrizione>"+descrizioneArt+"</Descrizione>",strXML,new String[]{descrizioneArt});
			appendXML("         <Quantita>"+quantitaDoubleArt+"</Quantita>",strXML,new String[]{quantitaDoubleArt});
			appendXML("         <UnitaMisura>"+unitaMisuraArt+"</UnitaMisura>",strXML,new String[]{unitaMisuraArt});
			appendXML("         <DataInizioPeriodo>"+vuoto+"</DataInizioPeriodo>",strXML,new String[]{vuoto});
			appendXML("         <DataFinePeriodo>"+vuoto+"</DataFinePeriodo>",strXML,new String[]{vuoto});
			appendXML("         <PrezzoUnitario>"+prezzoUnitarioArt+"</PrezzoUnitario>",strXML,new String[]{prezzoUnitarioArt});

			//Se lo sconto è presente setto SC altrimenti lascio vuoto
			String tipoSC_MG_ART="";
			if ("".equals(scontoDoubleArt))
			{
				tipoSC_MG_ART="";
			}
			else
			{
				tipoSC_MG_ART="SC";
			}

			appendXML("         <ScontoMaggiorazione>",strXML,new String[]{tipoSC_MG_ART});
			appendXML("             <Tipo>"+tipoSC_MG_ART+"</Tipo>",strXML,new String[]{tipoSC_MG_ART});
			appendXML("             <Percentuale>"+scontoDoubleArt+"</Percentuale>",strXML,new String[]{scontoDoubleArt});
			appendXML("             <Importo>"+vuoto+"</Importo>",strXML,new String[]{vuoto});
			appendXML("         </ScontoMaggiorazione>",strXML,new String[]{tipoSC_MG_ART});
			appendXML("         <PrezzoTotale>"+prezzoTotaleArt+"</PrezzoTotale>",strXML,new String[]{prezzoTotaleArt});
			appendXML("         <AliquotaIVA>"+ivaValueDoubleArt+"</AliquotaIVA>",strXML,new String[]{ivaValueDoubleArt});
			appendXML("         <Ritenuta>"+vuoto+"</Ritenuta>",strXML,new String[]{vuoto});
			appendXML("         <Natura>"+naturaIva+"</Natura>",strXML,new String[]{naturaIva});
			appendXML("         <RiferimentoAmministrazione>"+vuoto+"</RiferimentoAmministrazione>",strXML,new String[]{vuoto});

			//Altri dati non usati: valori vuoti
			appendXML("         <AltriDatiGestionali>",strXML,new String[]{vuoto});
			appendXML("             <TipoDato>"+vuoto+"</TipoDato>",strXML,new String[]{vuoto});
			appendXML("             <RiferimentoTesto>"+vuoto+"</RiferimentoTesto>",strXML,new String[]{vuoto});
			appendXML("             <RiferimentoNumero>"+vuoto+"</RiferimentoNumero>",strXML,new String[]{vuoto});
			appendXML("             <RiferimentoData>"+vuoto+"</RiferimentoData>",strXML,new String[]{vuoto});
			appendXML("         </AltriDatiGestionali>",strXML,new String[]{vuoto});


			appendXML("     </DettaglioLinee>",strXML,null);
		}






		//------------------------------------------------------------------------------------------------
		//GESTIONE RIEPILOGO DATI IVA
		int indexDR=0;

		while (indexDR>=0)
		{

			if (mappaReplace.get("{#aliquotaIVADouble_"+indexDR+"}")!=null)
			{
				String aliquotaIVA=StringUtility.getStrFromObject(mappaReplace.get("{#aliquotaIVADouble_"+indexDR+"}"), 2, false);
				String natura=(String)mappaReplace.get("{#natura_"+indexDR+"}");
				String riferimentoNormativo="";
				if ("".equals(natura))
				{
					riferimentoNormativo="";
				}
				else
				{
					riferimentoNormativo=(String)mappaReplace.get("{#aliquotaIVADesc_"+indexDR+"}");
				}

				String imponibileImporto=StringUtility.getStrFromObject(mappaReplace.get("{#imponibileImportoDouble_"+indexDR+"}"), 2, false);
				String imposta=StringUtility.getStrFromObject(mappaReplace.get("{#impostaDouble_"+indexDR+"}"), 2, false);



				appendXML("     <DatiRiepilogo>",strXML,new String[]{aliquotaIVA,imponibileImporto});
					appendXML("         <AliquotaIVA>"+aliquotaIVA+"</AliquotaIVA>",strXML,new String[]{aliquotaIVA});
					appendXML("         <Natura>"+natura+"</Natura>",strXML,new String[]{natura});
					appendXML("         <SpeseAccessorie>"+vuoto+"</SpeseAccessorie>",strXML,new String[]{vuoto});
					appendXML("         <Arrotondamento>"+vuoto+"</Arrotondamento>",strXML,new String[]{vuoto});
					appendXML("         <ImponibileImporto>"+imponibileImporto+"</ImponibileImporto>",strXML,new String[]{imponibileImporto});
					appendXML("         <Imposta>"+imposta+"</Imposta>",strXML,new String[]{imposta});
					appendXML("         <EsigibilitaIVA>"+codEsigibilitaIVACedente+"</EsigibilitaIVA>",strXML,new String[]{codEsigibilitaIVACedente});
					appendXML("         <RiferimentoNormativo>"+riferimentoNormativo+"</RiferimentoNormativo>",strXML,new String[]{riferimentoNormativo});
				appendXML("     </DatiRiepilogo>",strXML,new String[]{aliquotaIVA,imponibileImporto});
				indexDR++;
			}
			else
			{
				indexDR=-1;
			}
		}
		//------------------------------------------------------------------------------------------------


		appendXML(" </DatiBeniServizi>",strXML,null);

		//------------------------------------------------------------------------------------------------
		appendXML(" <DatiVeicoli>",strXML,new String[]{vuoto,vuoto});
			appendXML("     <Data>"+vuoto+"</Data>",strXML,new String[]{vuoto});
			appendXML("     <TotalePercorso>"+vuoto+"</TotalePercorso>",strXML,new String[]{vuoto});
		appendXML(" </DatiVeicoli>",strXML,new String[]{vuoto,vuoto});

		//------------------------------------------------------------------------------------------------
		GestioneCondizionePagamento gestCond=new GestioneCondizionePagamento();
		int numeroRateCond=gestCond.getNumeroRateFromDistanzaRate(docFATT.getContabile().getCondizioniPagamento().getDistanzaRate());

		String condizioniPagamento=(numeroRateCond>1) ? "TP01" : "TP02";
		String modalitaPagamento=docFATT.getContabile().getCondizioniPagamento().getTipoPagamento().getCodice();

		String myIBAN=(String)mappaReplace.get("{#myIBAN}");
		String myABI=(String)mappaReplace.get("{#myABI}");
		String myCAB=(String)mappaReplace.get("{#myCAB}");
		String mySwift=(String)mappaReplace.get("{#mySwift}");

		//Se ho almeno una data scadenza setto datePresenti a "presente"
		String datePresenti=((String)mappaReplace.get("{#dataTerminiPagamento_0}")!=null) ? "presente" : "";

		appendXML(" <DatiPagamento>",strXML,new String[]{condizioniPagamento,datePresenti});
			appendXML("     <CondizioniPagamento>"+condizioniPagamento+"</CondizioniPagamento>",strXML,new String[]{condizioniPagamento});

			int indexDP=0;

			while (indexDP>=0)
			{
				String dataScadenzaPagamento=(String)mappaReplace.get("{#dataTerminiPagamento_"+indexDP+"}");

				if (dataScadenzaPagamento!=null)
				{
					String importoPagamento=StringUtility.getStrFromObject(mappaReplace.get("{#importoTermPayDouble_"+indexDP+"}"), 2, true);

					appendXML("     <DettaglioPagamento>",strXML,new String[]{modalitaPagamento,importoPagamento});
						appendXML("         <Beneficiario>"+vuoto+"</Beneficiario>",strXML,new String[]{vuoto});
						appendXML("         <ModalitaPagamento>"+modalitaPagamento+"</ModalitaPagamento>",strXML,new String[]{modalitaPagamento});
						appendXML("         <DataRiferimentoTerminiPagamento>"+vuoto+"</DataRiferimentoTerminiPagamento>",strXML,new String[]{vuoto});
						appendXML("         <GiorniTerminiPagamento>"+vuoto+"</GiorniTerminiPagamento>",strXML,new String[]{vuoto});
						appendXML("         <DataScadenzaPagamento>"+dataScadenzaPagamento+"</DataScadenzaPagamento>",strXML,new String[]{dataScadenzaPagamento});
						appendXML("         <ImportoPagamento>"+importoPagamento+"</ImportoPagamento>",strXML,new String[]{importoPagamento});
						appendXML("         <CodUfficioPostale>"+vuoto+"</CodUfficioPostale>",strXML,new String[]{vuoto});
						appendXML("         <CognomeQuietanzante>"+vuoto+"</CognomeQuietanzante>",strXML,new String[]{vuoto});
						appendXML("         <NomeQuietanzante>"+vuoto+"</NomeQuietanzante>",strXML,new String[]{vuoto});
						appendXML("         <CFQuietanzante>"+vuoto+"</CFQuietanzante>",strXML,new String[]{vuoto});
						appendXML("         <TitoloQuietanzante>"+vuoto+"</TitoloQuietanzante>",strXML,new String[]{vuoto});
						appendXML("         <IstitutoFinanziario>"+vuoto+"</IstitutoFinanziario>",strXML,new String[]{vuoto});
						appendXML("         <IBAN>"+myIBAN+"</IBAN>",strXML,new String[]{myIBAN});
						appendXML("         <ABI>"+myABI+"</ABI>",strXML,new String[]{myABI});
						appendXML("         <CAB>"+myCAB+"</CAB>",strXML,new String[]{myCAB});
						appendXML("         <BIC>"+mySwift+"</BIC>",strXML,new String[]{mySwift});
						appendXML("         <ScontoPagamentoAnticipato>"+vuoto+"</ScontoPagamentoAnticipato>",strXML,new String[]{vuoto});
						appendXML("         <DataLimitePagamentoAnticipato>"+vuoto+"</DataLimitePagamentoAnticipato>",strXML,new String[]{vuoto});
						appendXML("         <PenalitaPagamentiRitardati>"+vuoto+"</PenalitaPagamentiRitardati>",strXML,new String[]{vuoto});
						appendXML("         <DataDecorrenzaPenale>"+vuoto+"</DataDecorrenzaPenale>",strXML,new String[]{vuoto});
						appendXML("         <CodicePagamento>"+vuoto+"</CodicePagamento>",strXML,new String[]{vuoto});
					appendXML("     </DettaglioPagamento>",strXML,new String[]{modalitaPagamento,importoPagamento});
					indexDP++;
				}
				else
				{
					indexDP=-1;
				}
			}

		appendXML(" </DatiPagamento>",strXML,new String[]{condizioniPagamento,datePresenti});

		//------------------------------------------------------------------------------------------------
		appendXML(" <Allegati>",strXML,new String[]{vuoto,vuoto});
			appendXML("     <NomeAttachment>"+vuoto+"</NomeAttachment>",strXML,new String[]{vuoto});
			appendXML("     <AlgoritmoCompressione>"+vuoto+"</AlgoritmoCompressione>",strXML,new String[]{vuoto});
			appendXML("     <FormatoAttachment>"+vuoto+"</FormatoAttachment>",strXML,new String[]{vuoto});
			appendXML("     <DescrizioneAttachment>"+vuoto+"</DescrizioneAttachment>",strXML,new String[]{vuoto});
			appendXML("     <Attachment>"+vuoto+"</Attachment>",strXML,new String[]{vuoto});
		appendXML(" </Allegati>",strXML,new String[]{vuoto,vuoto});

		appendXML("</FatturaElettronicaBody>",strXML,null);


		//------------------------------------------------------------------------------------------------
		appendXML("</ns3:FatturaElettronica>",strXML,null);
		//------------------------------------------------------------------------------------------------

		//Genero il contenuto XML in memoria
		ByteArrayOutputStream baosOut=new ByteArrayOutputStream();
		try
		{
        DataOutputStream out=new DataOutputStream(baosOut);
        out.write(strXML.toString().getBytes(StandardCharsets.UTF_8));

        baosOut.flush();
        baosOut.close();
       }
		catch(Throwable t)
		{
        t.printStackTrace();
       }

		return baosOut;
	}

}
