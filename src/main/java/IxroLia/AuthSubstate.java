/*
 * The same byte holder as AuthState under its own type; of returns an AuthSubstate.
 */
package IxroLia;

/**
 * The substate of an authentication exchange, held as a mutable byte like AuthState.
 */
public class AuthSubstate extends AuthState
{
   protected AuthSubstate(byte value)
   {
      super(value);
   }

   public static AuthSubstate of(byte initial)
   {
      return new AuthSubstate(initial);
   }
}
