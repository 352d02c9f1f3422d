/*
 * Acts as the client side of the SASL GSSAPI mechanism, driving a Kerberos client through a small
 * state machine. evaluateChallenge moves state from 1 to 2 to 5, with substate marking the step
 * inside a state; getResponse returns the current token, and isComplete turns true at state 5 with
 * substate 3. The first token comes from buildInitToken. It picks a credential source, configures
 * the principals, transport, encryption types, checksum and intermediate realms, and then walks
 * the KDC lists, retrying on timeouts and switching between TCP and UDP. Once a security context
 * exists, wrap and unwrap go through it; before that they hand back the caller's bytes.
 */
package IxroLia;

import java.util.ArrayList;

public class GssapiClient implements SaslMechanism
{

   /**
    * Bit flags; buildChecksum combines mutual, confidential and integrity into 0x32.
    */
   static final int FLAG_MUTUAL           = 0x00000002;
   static final int FLAG_REPLAY           = 0x00000004;
   static final int FLAG_SEQUENCE         = 0x00000008;
   static final int FLAG_CONFIDENTIAL     = 0x00000010;
   static final int FLAG_INTEGRITY        = 0x00000020;

   /**
    * Passed to buildWrappedResponse; it starts as an empty array.
    */
   private byte[] outToken = new byte[0];

   /**
    * Compared with KerberosException.getCode in the retry loop of buildInitToken. 201 and 700 mark
    * a KDC as unusable when the message also matches, and 952 stops the fallback from TCP to UDP.
    */
   private static final int ERR_SYSTEM           = 700;
   private static final int ERR_TIMEOUT          = 201;
   private static final int ERR_RESPONSE_TOO_BIG = 952;
    
   protected static final int DEFAULT_FLAGS      = 0;

   private KerberosClient client;
   private KerberosLogger logger;
   private KerberosConfig config;
   private byte[] token;	
   private byte[] inputToken;	
   private AuthState state;	

   private AuthSubstate substate;	
   private boolean pending;
   /**
    * Stays null until the first challenge in state 2 creates it. Until then wrap and unwrap return
    * their input.
    */
   private GssContext securityContext = null;
   private boolean wrapEnabled = false;

   public GssapiClient(KerberosConfig config)
   {
      super();
      this.config = config;
      client = new KerberosClient();
      // Both constructors start in state 1, substate 1, not pending. The token holds the bytes of
      // "GSSAPI" until a real token replaces it.
      state = AuthState.of((byte) 1);
      substate = AuthSubstate.of((byte) 1);
      token = this.getMechanismName().getBytes();
      this.pending = false;
   }
   /**
    * Same as the other constructor, but also keeps inputToken, which is read only when a wrapped
    * response is built.
    */
   public GssapiClient(KerberosConfig config, byte[] inputToken)
   {
      super();
      this.config = config;
      client = new KerberosClient();
      state = AuthState.of((byte) 1);
      substate = AuthSubstate.of((byte) 1);
      token = this.getMechanismName().getBytes();
      this.pending = false;
      this.inputToken = inputToken;
   }
   public void setWrapEnabled(boolean wrapEnabled) 
   {
      this.wrapEnabled = wrapEnabled;
   }
   public String getRealm() 
   {
      return config.getRealm();
   }
   @Override
   public void evaluateChallenge(byte[] challenge) throws Exception
   {
      switch (state.get())
      {
         case 1: 
         {
            // When not pending, getResponse has already built the first token, so the state moves
            // to 2 and the same challenge is handled there at once through recursion. When
            // pending, the first token is built here and the challenge itself is not processed.
            if (!pending)
            {
               state.set((byte) 2);
               this.evaluateChallenge(challenge);
            }
            else
            {
               token = this.buildInitToken();
               state.set((byte) 2);
            }
            break;
         }
         case 2:
         {			
            // Substate 2 is set only just after createContext runs, so it means the context from
            // an earlier challenge exists.
            if (substate.get() == 2)
            {
               if (wrapEnabled)
               {
                  // With wrapping enabled, the response comes from the factory instead of from the
                  // context.
                  token = GssFactory.buildWrappedResponse(challenge, inputToken, outToken, client, config.getPrincipal());
               }
               else
               {
                  token = securityContext.processToken(challenge, 0, challenge.length);
               }
               state.set((byte) 5);
            }
            else
            {
               // The first challenge in state 2 creates the context and answers with an empty
               // token. Staying in state 2 lets the next challenge take the substate 2 branch.
               securityContext = GssFactory.createContext(challenge, client, config);
               token = new byte[0];
               state.set((byte) 2);
               substate.set((byte) 2);
            }
            break;
         }
         case 5:
         {				
            // The last step answers with an empty token; state 5 with substate 3 is what
            // isComplete checks.
            substate.set((byte) 3);
            token = new byte[0];
            break;
         }
      }
   }

   @Override
   public String getMechanismName() 
   {
      return "GSSAPI";
   }

   @Override
   public boolean isComplete() 
   {
      if (state.get() == 5 && substate.get() == 3)
         return true;
      return false;
   }

   @Override
   public byte[] getResponse() 
   {
      // With pending unset, each call in state 1 runs the full KDC exchange again. With pending
      // set, the token is built in evaluateChallenge instead.
      if (!pending && state.get() == 1)
      {			
         token = this.buildInitToken();
      }		
      return token;
   }	

   @Override
   public void setPending(boolean pending)
   {
      this.pending = pending;
   }	

   @Override
   public byte[] unwrap(byte[] incoming, int offset, int len)
      throws Exception
   {
      // Without a context, the original array comes back whole, and offset and len are ignored.
      byte[] bytes = incoming;
      if (securityContext != null) bytes = securityContext.unwrap(incoming, offset, len);
      return bytes;
   }

   @Override
   public byte[] wrap(byte[] outgoing, int offset, int len)
      throws Exception
   {
      byte[] bytes = outgoing;
      if (securityContext != null) bytes = securityContext.wrap(outgoing, offset, len);
      return bytes;
   }

   /**
    * Builds a new initial token with full KDC negotiation, whatever the current state.
    */
   public byte[] getToken() throws Exception 
   {
      return buildInitToken();
   }

   public byte[] refreshToken()
   {
      try
      {
         client.config("RefreshToken");
         return client.getToken();
      }
      catch (KerberosException ex)
      {
         // The error is logged only when a listener has been set, and is then rethrown unchanged.
         if (logger != null)
            log(ex.getMessage(), logger.getLogLevel());
         throw ex;
      }
   }

   public void setListener(LogListener listener)
   {
      logger = new KerberosLogger(listener);
      client.setLogger(logger);

      // At a listener log level of 5 or more, the client's own log level is set to 3.
      if (logger.getLogLevel() >= 5) 
         client.config("LogLevel=3");
   }

   /**
    * An explicit intermediate KDC list wins. Otherwise each configured realm adds the first KDC
    * listed for it, as "host:port" or "host", at that realm's index. A realm with no KDCs still
    * counts in IntermediateTGSCount but leaves its index unset; for example, realms [A, B] with
    * none for B give a count of 2 and only index 0 set.
    */
   private void configureIntermediateRealms() throws Exception
   {
      ArrayList<KerberosConfig.IntermediateKdc> intermediates = config.getIntermediateKdcs();

      if (intermediates != null)
      {
         client.config("IntermediateTGSCount=" + intermediates.size());

         for (int i=0; i < intermediates.size(); i++) 
         {
            KerberosConfig.IntermediateKdc intermediate = intermediates.get(i);
            
            client.config("IntermediateTGSRealms[" + i + "]=" + intermediate.realm);
            client.config("IntermediateTGSKDCHosts[" + i + "]=" + intermediate.kdcHost);
            client.config("IntermediateTGSKDCPorts[" + i + "]=" + intermediate.port);
         }
      } 
      else
      {
         ArrayList<String> realms = config.getRealms();

         if ((realms != null) && (realms.size() > 0)) 
         {
            client.config("IntermediateTGSCount=" + realms.size());

            for (int i = 0; i < realms.size(); i++) 
            {
               String realm = realms.get(i);

               ArrayList<String> kdcHosts = config.getKdcsForRealm(realm);

               if ((kdcHosts != null) && (kdcHosts.size() > 0)) 
               {
                  // Exactly two parts give a host and a port, and one part gives only a host. Any
                  // other count sets nothing for that index.
                  String[] parts = PlatformUtils.split(kdcHosts.get(0), true, ":");

                  if (parts.length == 2) 
                  {
                     client.config("IntermediateTGSRealms[" + i + "]=" + realm);
                     client.config("IntermediateTGSKDCHosts[" + i + "]=" + parts[0]);
                     client.config("IntermediateTGSKDCPorts[" + i + "]=" + parts[1]);
                  }
                  else if (parts.length == 1)
                  {
                     client.config("IntermediateTGSRealms[" + i + "]=" + realm);
                     client.config("IntermediateTGSKDCHosts[" + i + "]=" + parts[0]);
                  }
               }
            }
         }
      }
   }

   private byte[] buildInitToken() throws InternalException
   {
      StringBuilder sb = new StringBuilder();
		
      // This builder only collects a summary for the log at priority 2; it never reaches the
      // client.
      sb.append("KerberosUser: ").append(config.getPrincipal()).append(", ");
      sb.append("Kerberos AuthType: ");

      boolean cacheSet = false;

      // The credential source is chosen in order: the cache file named by KRB5CCNAME, then the
      // configured ticket cache, then the keytab, then the password. A named cache file that does
      // not exist is logged and skipped.
      String cacheFile = System.getenv("KRB5CCNAME");

      if (!PlatformUtils.isEmpty(cacheFile)) 
      {
         if (PlatformUtils.fileExists(cacheFile)) 
         {
            client.config("CredentialsCacheFile=" + cacheFile);

            sb.append("Credentials Cache File [").append(cacheFile).append("], ");

            cacheSet = true;
         }
         else 
         {
            log("The credentials Cache file specified by the KRB5CCNAME environment variable does not exist.", 2);
         }
      }

      if (!cacheSet) 
      {
         cacheFile = config.getTicketCache();

         if (!PlatformUtils.isEmpty(cacheFile)) 
         {
            if (PlatformUtils.fileExists(cacheFile)) 
            {
               client.config("CredentialsCacheFile=" + cacheFile);

               sb.append("Credentials Cache File [").append(cacheFile).append("], ");

               cacheSet = true;
            }
            else 
            {
               log("The credentials Cache file specified by the KerberosTicketCache property does not exist.", 2);
            }
         }

         if (!cacheSet) 
         {
            if (!PlatformUtils.isEmpty(config.getKeytabFile())) 
            {
               client.config("KerberosKeytabFile=" + config.getKeytabFile());

               sb.append("Keytab File [").append(config.getKeytabFile()).append("], ");
            }
            else 
            {
               client.setPassword(config.getPassword());
               sb.append("Password").append(", ");
            }
         }
      }
		
      String servicePrincipal = null;
      String tgsRealm = null;
      String kdcHost = null;
		
      // With a service realm, the service name is given that realm and TGSRealm is set. Otherwise
      // the user's realm is used only in the logged name. The client always gets the service
      // principal without a realm suffix.
      if (!PlatformUtils.isEmpty(config.getServiceRealm())) 
      {
         servicePrincipal = (config.getServicePrincipal() + "@" + config.getServiceRealm());
         tgsRealm = config.getServiceRealm();

         client.config("TGSRealm=" + tgsRealm);

         sb.append("KerberosServiceSPN: ").append(servicePrincipal).append(", ");
      }
      else 
      {
         servicePrincipal = (config.getServicePrincipal() + "@" + config.getRealm());
         tgsRealm = null;
        
         sb.append("KerberosServiceSPN: ").append(servicePrincipal).append(", ");
      }

      client.setServicePrincipal(config.getServicePrincipal());
      client.setUser(config.getPrincipal());

      if (logger != null)
      {
         if (logger.getLogLevel() >= 5) 
         {
            client.config("LogKerberosPackets=true");
         }
      }
		
      // useTCP tracks the transport in use so the retry logic below knows which way to fall back.
      boolean useTCP = false;
		
      if (config.isUseTcp()) 
      {
         useTCP = true;

         client.config("USETCP=True");
      } 
      else 
      {
         useTCP = false;

         client.config("USETCP=False");
      }
	   
      // The KDCOptions value is set only when forwardable tickets are configured.
      if (config.isForwardable()) 
      {
         client.config("KDCOptions=0x40000000");
      }

      // The encryption types are listed in order of preference, and the same list is written to
      // the log summary.
      client.config("KerberosEncryptionTypes=aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96,rc4-hmac,des-cbc-md5");

      sb.append("Kerberos encryption types: aes256-cts-hmac-sha1-96,aes128-cts-hmac-sha1-96,rc4-hmac,des-cbc-md5");

      log(sb.toString(), 2);
		
      try 
      {
         client.config(buildChecksum());
         client.config("MaxAuthRetryCount=3");

         configureIntermediateRealms();

         ArrayList<String> kdcHosts = config.getKdcHosts();

         ArrayList<String> tgsKdcHosts = config.getServiceKdcs();

         int errorCode = 0;

         String currentTgsKdc = null;

         int i = 0;
         int j = 0;

         // i indexes the KDCs of the user's realm and j those of the service realm. The first
         // successful authenticate breaks out. When service KDCs are configured and j has run past
         // them, exec stays false and the loop ends.
         while (i < kdcHosts.size()) 
         {
            String currentKdc = kdcHosts.get(i);

            try 
            {
               boolean exec = false;

               if (tgsKdcHosts.size() > 0) 
               {
                  if (j < tgsKdcHosts.size()) 
                  {
                     currentTgsKdc = tgsKdcHosts.get(j);
						
                     configureKdc(currentKdc);
                     configureTgsKdc(currentTgsKdc);

                     log("KDC for Realm " + config.getRealm() + ": " + currentKdc, 2);
                     log("KDC for Realm " + config.getServiceRealm() + ": " + currentTgsKdc, 2);
						
                     client.authenticate();

                     exec = true;
                  }
               } 
               else 
               {
                  configureKdc(currentKdc);

                  log("KDC for Realm " + config.getRealm() + ": " + currentKdc, 2);
					
                  client.authenticate();

                  exec = true;
               }
					
               if (!exec) 
               {
                  // every KDC of the service realm has been tried
                  break; 
               }
				   
               break;
            }
            catch (Exception e)
            {				    	
               if (e instanceof KerberosException) 
               {
                  String msg = PlatformUtils.describe(e);
					    
                  errorCode = ((KerberosException)e).getCode();		
					    
                  // Over TCP, any error other than 952 gets one retry over UDP. On failure, TCP is
                  // restored, both messages are logged, and control falls through to the
                  // unusable-KDC check with the first error's code and message.
                  if (useTCP) 
                  {
                     if ((errorCode != ERR_RESPONSE_TOO_BIG))
                     {
                        useTCP = false;
						 
                        client.config("USETCP=False");	

                        try 
                        {
                           client.authenticate();

                           break;
                        }
                        catch (Exception udpError) 
                        {
                           useTCP = true;

                           client.config("USETCP=True");	

                           log(PlatformUtils.format("KDC:{0}. Failed to use TCP first, message:{1}. " +
                        		  "Then failed to use UDP, message:{2}",
                                 new String[] { client.getCurrentKdc(), msg, PlatformUtils.describe(udpError) }), 2);
                        }	
                     }
                  } 
                  else if (PlatformUtils.contains(msg, "KRB_ERR_REP_TOO_BIG", true) ||
                     PlatformUtils.contains(msg, "KRB_ERR_RESPONSE_TOO_BIG", true))
                  {		
                     // Over UDP, a "response too big" message gets one retry over TCP, handled the
                     // same way in reverse.
                     useTCP = true;

                     client.config("USETCP=True");

                     try 
                     {
                        client.authenticate();
							
                        break;
                     }
                     catch (Exception tcpError) 
                     {
                        useTCP = false;
							
                        client.config("USETCP=False");	

                        log(PlatformUtils.format("KDC:{0}. Failed to use UDP first, message:{1}. " +
                           "Then failed to use TCP, message:{2}",
                           new String[] { client.getCurrentKdc(), msg, PlatformUtils.describe(tcpError) }), 2);
                     }	
                  }   
					
                  // A KDC counts as unusable on code 201 with a message starting "Timeout", or on
                  // code 700 with a "System error" message that ends with the current KDC's name.
                  // Any other Kerberos error ends the search.
                  boolean kdcUnusable = ((errorCode == ERR_TIMEOUT) && msg.startsWith("Timeout"));
					
                  if (!kdcUnusable) 
                  {
                     kdcUnusable = ((errorCode == ERR_SYSTEM) && msg.startsWith("System error") && 
                        msg.endsWith(client.getCurrentKdc()));
                  }
					
                  if (kdcUnusable) 
                  {
                     String host = client.getCurrentKdc();

                     // A failing host matching the realm KDC, as "host" or "host:port", moves i to
                     // the next realm KDC. One matching the service KDC moves j. If it matches
                     // neither, the loop runs again with the same indices.
                     if (host.equals(currentKdc) || currentKdc.startsWith(host + ":")) 
                     {
                        i++;
                        continue;
                     }
                     else if (host.equals(currentTgsKdc) || (currentTgsKdc != null && currentTgsKdc.startsWith(host + ":"))) 
                     {
                        j++;
                     }
				     
                     continue;
                  }
                  else 
                  {
                     throw new InternalException(e);
                  }
               } 
               else 
               {
                  throw new InternalException(e);
               }
            }
         }
			
         // i reaches the list size only when every realm KDC was skipped, and this also holds for
         // an empty list. After the !exec break, j equals the service list size, so the second
         // check throws.
         if (i == kdcHosts.size()) 
         {
            throw KerberosConfig.noKdcError(config.getRealm());
         }
			
         if ((tgsKdcHosts.size() > 0) && (j == tgsKdcHosts.size())) 
         {
            throw KerberosConfig.noKdcError(config.getServiceRealm());
         }

         return client.getToken();
      }
      catch (Exception e)
      {
         // Every failure, including the no-KDC errors above, leaves this method wrapped in
         // InternalException.
         throw new InternalException(e);
      }
	}

   /**
    * "kdc1:750" gives host "kdc1" and port 750. A plain "kdc1", or a string with more than one
    * colon, is used whole as the host with the configured service KDC port. A port of zero or less
    * becomes 88.
    */
   private void configureTgsKdc(String hostPort) throws Exception 
   {
		String[] parts = hostPort.split(":");

		String host = null;
		int port = 0;

		if (parts.length == 2) 
		{
			host = parts[0].trim();
			port = PlatformUtils.toInt(parts[1].trim(), 88);
		}
		else 
		{
			host = hostPort;
			port = config.getServiceKdcPort();
		}

		if (port <= 0) 
		{
			port = 88;
		}

		client.config("TGSKDCHost=" + host);
		client.config("TGSKDCPort=" + port);
	}

   /**
    * Same parsing as configureTgsKdc, but with the realm KDC port. The result is set on the client
    * rather than passed as config text.
    */
   private void configureKdc(String hostPort) throws Exception 
   {
		String[] parts = hostPort.split(":");

		String host = null;
		int port = 0;

		if (parts.length == 2) 
		{
			host = parts[0].trim();
			port = PlatformUtils.toInt(parts[1].trim(), 88);
		}
		else 
		{
			host = hostPort;
			port = config.getKdcPort();
		}

		if (port <= 0) 
		{
			port = 88;
		}

		client.setKdcHost(host);
		client.setKdcPort(port);
	}

   /**
    * Fills a 24-byte buffer: the first four bytes hold 16, bytes 20 to 23 hold the flags, and the
    * rest are zero. The result goes to the client as "GSSChecksum=" followed by the Base64 text.
    * The flags are 0x2 | 0x10 | 0x20 = 0x32, so the non-zero check always passes.
    */
   private static String buildChecksum() throws Exception
   {
      StringBuilder sb = new StringBuilder();

      byte[] bytes = new byte[24];
		
      BinaryUtils.putInt(16, bytes, 0, 4);
		
      int flags = FLAG_MUTUAL | FLAG_CONFIDENTIAL | FLAG_INTEGRITY;
		
      if (flags != 0) 
      {
         BinaryUtils.putInt(flags, bytes, 20, 4);
      }
		
      sb.append("GSSChecksum").append("=").append(new String(Base64Codec.encode(bytes, false)));

      return sb.toString();
   }

   /**
    * Does nothing until setListener has created a logger.
    */
   private void log(String message, int priority) {
		if (logger != null) {
			logger.log(message, priority);
		}
	}
}
