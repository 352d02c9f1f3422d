/*
 * Wraps a single byte so the state of an exchange can be shared and changed in place; of creates
 * one.
 */
package IxroLia;

/**
 * The state of an authentication exchange, held as a mutable byte.
 */
public class AuthState
{
   private byte value;

   /**
    * Protected so that AuthSubstate can extend it.
    */
   protected AuthState(byte value)
   {
      this.value = value;
   }

   public static AuthState of(byte initial)
   {
      return new AuthState(initial);
   }

   public byte get()
   {
      return value;
   }

   public void set(byte value)
   {
      this.value = value;
   }
}
