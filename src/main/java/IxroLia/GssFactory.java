/*
 * Finishes the client's JGSS context and turns it into a GssContext. createContext feeds the
 * server's AP-REP to the context through establish and maps the configured SASL QOP to a layer
 * with layerOf. buildWrappedResponse needs a context that is already established and answers the
 * layer offer with no security layer.
 */
package IxroLia;

import org.ietf.jgss.GSSContext;

/**
 * Completes the Kerberos security context of a KerberosClient and builds the answers to the
 * server's security layer offer.
 */
public final class GssFactory
{
   private GssFactory()
   {
   }

   /**
    * Takes the server's AP-REP (mutual authentication) and returns the established context, with
    * the security layer of the configured SASL QOP: auth, auth-int or auth-conf.
    */
   public static GssContext createContext(byte[] apRep, KerberosClient client, KerberosConfig config) throws Exception
   {
      GSSContext context = establish(apRep, client);
      // The configured principal is sent as the authorization id.
      return new GssContext(context, layerOf(config.getSaslQop()), config.getPrincipal());
   }

   /**
    * Answers the server's security layer offer with no security layer, as processToken does for
    * the QOP "auth". The input and output tokens of the caller are not needed by the JDK's
    * context, which keeps its own state.
    */
   public static byte[] buildWrappedResponse(byte[] challenge, byte[] inputToken, byte[] outToken,
                                             KerberosClient client, String authzId) throws Exception
   {
      GSSContext context = client.getContext();
      // The offer can only be unwrapped with an established context, so this is checked first.
      if (context == null || !context.isEstablished())
         throw new KerberosException(0, "No established Kerberos security context.");
      return new GssContext(context, GssContext.LAYER_NONE, authzId).processToken(challenge, 0, challenge.length);
   }

   private static GSSContext establish(byte[] apRep, KerberosClient client) throws Exception
   {
      GSSContext context = client.getContext();
      if (context == null)
         throw new KerberosException(0, "No Kerberos security context: the initial token was not built.");
      // The token is fed only while the context is incomplete, so a second call does not pass it
      // in again.
      if (!context.isEstablished())
         context.initSecContext(apRep, 0, apRep.length);
      // A reply that leaves the context incomplete is an error, not a further round.
      if (!context.isEstablished())
         throw new KerberosException(0, "The server's reply did not complete the Kerberos security context.");
      return context;
   }

   private static int layerOf(String qop)
   {
      // Any other QOP, including "auth" or null, gives no layer; equalsIgnoreCase is false for
      // null.
      if ("auth-conf".equalsIgnoreCase(qop))
         return GssContext.LAYER_CONFIDENTIALITY;
      if ("auth-int".equalsIgnoreCase(qop))
         return GssContext.LAYER_INTEGRITY;
      return GssContext.LAYER_NONE;
   }
}
