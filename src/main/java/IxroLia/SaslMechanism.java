/*
 * Defines the steps of a SASL exchange: each challenge goes to evaluateChallenge and the reply is
 * read with getResponse until isComplete holds. After that, wrap and unwrap protect a range of a
 * buffer.
 */
package IxroLia;

/**
 * A SASL authentication mechanism. The response to send is fetched with getResponse() after each
 * challenge; wrap and unwrap protect payloads once the exchange is complete.
 */
public interface SaslMechanism
{
   void evaluateChallenge(byte[] challenge) throws Exception;

   String getMechanismName();

   boolean isComplete();

   byte[] getResponse();

   void setPending(boolean pending);

   byte[] unwrap(byte[] incoming, int offset, int len) throws Exception;

   byte[] wrap(byte[] outgoing, int offset, int len) throws Exception;
}
