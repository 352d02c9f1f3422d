/*
 * Wraps an established JGSS context with one chosen security layer. processToken answers the
 * server's layer offer once after authentication, and wrap and unwrap then protect later messages.
 * Only wrap depends on the layer: confidentiality is requested only for the confidentiality layer.
 */
package IxroLia;

import java.nio.charset.StandardCharsets;
import org.ietf.jgss.GSSContext;
import org.ietf.jgss.MessageProp;

/**
 * An established Kerberos security context: answers the server's security layer offer (RFC 4752
 * section 3.1) and protects later messages.
 */
public class GssContext
{
   /** Security layer bits: none, integrity, confidentiality. */
   static final int LAYER_NONE = 1;
   /**
    * The values are bit flags, so they can be tested against the offer's bitmask.
    */
   static final int LAYER_INTEGRITY = 2;
   static final int LAYER_CONFIDENTIALITY = 4;

   private final GSSContext context;
   private final int layer;
   private final String authzId;

   GssContext(GSSContext context, int layer, String authzId)
   {
      this.context = context;
      this.layer = layer;
      this.authzId = authzId;
   }

   /**
    * Unwraps the server's offer (one byte of layers, three of maximum message size) and returns
    * the wrapped reply: the chosen layer, the maximum size (0 without a layer) and the
    * authorization id.
    */
   public byte[] processToken(byte[] token, int off, int len) throws Exception
   {
      // The offer is protected by the context and must be unwrapped before it can be read.
      byte[] offer = context.unwrap(token, off, len, new MessageProp(0, false));
      // Exactly four bytes: the layer bitmask and a three-byte maximum size.
      if (offer.length != 4)
         throw new KerberosException(0, "Invalid security layer offer from the server.");
      // The configured layer's bit must be among the offered bits; an offer byte of 0x07 allows
      // all three.
      if ((offer[0] & layer) == 0)
         throw new KerberosException(0, "The server does not offer the security layer " + layer + ".");
      // A null authorization id sends none, so the reply is just four bytes.
      byte[] authz = authzId == null ? new byte[0] : authzId.getBytes(StandardCharsets.UTF_8);
      byte[] reply = new byte[4 + authz.length];
      reply[0] = (byte) layer;
      // Without a layer the size bytes stay 0; otherwise the server's maximum size is echoed back.
      if (layer != LAYER_NONE)
         System.arraycopy(offer, 1, reply, 1, 3);
      System.arraycopy(authz, 0, reply, 4, authz.length);
      return context.wrap(reply, 0, reply.length, new MessageProp(0, false));
   }

   public byte[] unwrap(byte[] in, int off, int len) throws Exception
   {
      return context.unwrap(in, off, len, new MessageProp(0, false));
   }

   public byte[] wrap(byte[] out, int off, int len) throws Exception
   {
      // The second MessageProp argument requests encryption, set only for the confidentiality
      // layer; the other layers wrap with integrity only.
      return context.wrap(out, off, len, new MessageProp(0, layer == LAYER_CONFIDENTIALITY));
   }
}
